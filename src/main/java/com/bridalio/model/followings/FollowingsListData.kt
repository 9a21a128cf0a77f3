/*
 * Holds the followings and suggestions lists and, on construction, links each following to its
 * live user by matching IDs. It also marks those whose stream ended within the last 24 hours.
 */
package com.bridalio.model.followings

import com.google.gson.annotations.SerializedName
import com.instacart.library.truetime.TrueTime
import com.bridalio.model.upstream.LiveUserDTO

class FollowingsListData(
    @field:SerializedName(value = "followings") var followings: ArrayList<FollowingDTO>?,
    @field:SerializedName(value = "suggestions")
    var suggestions: ArrayList<SuggestionDTO>?,
    var liveUsers: ArrayList<LiveUserDTO>?
) {

    init {
        initializeLiveUserStatus()
    }

    /**
     * Compares every following with every live user, so a later duplicate ID overwrites an earlier
     * match; nothing happens if either list is null.
     */
    private fun initializeLiveUserStatus() {
        if (followings != null && liveUsers != null) {
            for (following in followings!!) {
                for (liveUserDTO in liveUsers!!) {
                    if (following.userId.equals(liveUserDTO.userID, ignoreCase = true)) {
                        following.liveUser = liveUserDTO
                        // An endedAt of null or 0 means not recently streamed.
                        following.isRecentlyStreamed =
                            liveUserDTO.endedAt?.let { it != 0L && isStreamed(it) } ?: false
                    }
                }
            }
        }
    }

    companion object {

        // True when the given time lies within the last 24 hours; falls back to the device clock if TrueTime is not initialized.
        fun isStreamed(timeLogged: Long): Boolean {
            var booleanResult = false
            try {
                val currentTime = TrueTime.now()
                // The window is 86,400,000 ms; e.g. a stream that ended one hour ago (3,600,000
                // ms) gives true.
                booleanResult = currentTime.time - timeLogged < (1000 * 24 * 60 * 60).toLong()
            } catch (ex: IllegalStateException) {
                booleanResult = System.currentTimeMillis() - timeLogged < (1000 * 24 * 60 * 60).toLong()
            }

            return booleanResult
        }
    }
}
