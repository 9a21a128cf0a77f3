/*
 * Turns a feed of live users from a realtime database into an ordered list of groups the current
 * user may watch, and answers one-off questions about whether a pushed stream may be opened.
 * observeLiveUsersNode posts each snapshot into liveUsers, and the mediator set up in init reacts
 * by cancelling any running build and starting loadGroups on the IO dispatcher, which posts its
 * result into liveGroups. Every access decision is a suspended single read of an allowed-streams
 * entry keyed by stream and user. shouldOpenStreamOnPush reads one user's node and posts one
 * AllowedLiveUser verdict. stopObservingFirebase ends the subscription that observeLiveUsersNode
 * starts.
 */
package com.bridalio.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.instacart.library.truetime.TrueTime
import com.bridalio.model.followings.AllowedLiveUser
import com.bridalio.model.followings.LiveGroup
import com.bridalio.model.upstream.LiveUserDTO
import com.bridalio.utilities.CrashLogHelper
import com.bridalio.utilities.LSFirebaseUtility
import com.bridalio.utilities.LSGeneralUtility
import com.bridalio.utilities.SingleLiveEvent
import firebase.mobile.client.listener.DataListener
import firebase.mobile.client.model.Snapshot
import java.util.Collections
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class LiveGroupsViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Holds groups whose current stream is watchable first, then groups built from a recent
     * stream, each part sorted by iboName ignoring case; on a subscription error it is set to an
     * empty list.
     */
    val liveGroups: MediatorLiveData<List<LiveGroup>>
    val allowedLiveUser: SingleLiveEvent<AllowedLiveUser>
    private val liveUsers: MutableLiveData<List<LiveUserDTO>>
    /**
     * Read once at construction; it is used both to skip the user's own entry and as the key for
     * every access lookup.
     */
    private val userIboId: String
    /**
     * Only the newest build is kept; a new snapshot cancels the previous one.
     */
    private var loadGroupsJob: Job? = null

    init {
        liveGroups = MediatorLiveData()
        allowedLiveUser = SingleLiveEvent()
        liveUsers = MutableLiveData()
        userIboId = LSGeneralUtility.getUserIboId(application)

        // Cancelling before launching stops an older, slower build from overwriting a newer list,
        // because loadGroups posts only while its job is still active.
        liveGroups.addSource(liveUsers) { liveUsers: List<LiveUserDTO>? ->
            loadGroupsJob?.cancel()
            loadGroupsJob = this.loadGroups(liveUsers)
        }
    }

    fun observeLiveUsersNode() {
        LSFirebaseUtility.subscribeToLiveUsersNode(object : DataListener {
            override fun onDataRetrieved(snap: Snapshot) {
                // postValue is used because the listener may call back off the main thread.
                liveUsers.postValue(LiveUserDTO.getLiveUsersArrayFromSnapShot(snap))
            }

            override fun onError(error: String) {
                liveGroups.postValue(listOf())
            }
        })
    }

    fun stopObservingFirebase() {
        LSFirebaseUtility.unSubscribeFromLiveUsersNode()
    }

    fun shouldOpenStreamOnPush(userID: String) {
        LSFirebaseUtility.readDataFromSpecificLiveUsersNode(userID, object : DataListener {
            override fun onDataRetrieved(snapshot: Snapshot) {
                val liveUser = LiveUserDTO.getLiveUserFromSnapShot(snapshot)
                if (liveUser == null) {
                    allowedLiveUser.postValue(AllowedLiveUser(false, null))
                } else {
                    val streamIsLive =
                        liveUser.isLive != null && liveUser.isLive!!.toInt() == 1
                    if (streamIsLive && liveUser.isCustomGroupStream()) {
                        // Only a live custom-group stream needs an access lookup; every other case
                        // is answered at once as not allowed.
                        launchAccessCheck(liveUser)
                    } else {
                        allowedLiveUser.postValue(AllowedLiveUser(false, liveUser))
                    }
                }
            }

            // A read error answers as not live, so the push still gets a reply.
            override fun onError(s: String) {
                allowedLiveUser.postValue(AllowedLiveUser(false, null))
            }
        })
    }

    /**
     * Expects streamID to be non-null, which the caller does not check first; the verdict is
     * posted from the IO dispatcher.
     */
    private fun launchAccessCheck(dto: LiveUserDTO): Job {
        return viewModelScope.launch(Dispatchers.IO) {
            allowedLiveUser.postValue(
                AllowedLiveUser(
                    userHasAccess(dto.streamID!!),
                    dto
                )
            )
        }
    }

    /**
     * Runs one access read after another for each entry, so the time taken grows with the number
     * of users and recent streams.
     */
    private fun loadGroups(liveUsers: List<LiveUserDTO>?): Job {
        return viewModelScope.launch(Dispatchers.IO) {
            val liveGroups: MutableList<LiveGroup> = ArrayList()
            val customGroups: MutableList<LiveGroup> = ArrayList()
            val recentGroups: MutableList<LiveGroup> = ArrayList()

            for (dto in liveUsers.orEmpty()) {
                try {
                    //Basic validation
                    if (dto.userID == null || dto.userID == userIboId || dto.updatedAt == null || dto.streamID == null) {
                        continue
                    }

                    val groupTypeResult = hasGroupOrCustomType(dto)
                    val freshResult = isLiveAndFresh(dto)
                    var accessResult: Boolean?
                    if (groupTypeResult && freshResult) {
                        accessResult = userHasAccess(dto.streamID!!)
                        //Current user is allowed to watch current stream
                        if (accessResult) {
                            //Current active stream
                            val liveGroup = LiveGroup(
                                dto.userID!!,
                                dto.username!!,
                                dto.groupName,
                                0,
                                dto.updatedAt!!
                            )
                            liveGroup.liveUser = dto
                            customGroups.add(liveGroup)
                            // Skips the recent-stream fallback, so each user yields at most one
                            // group.
                            continue  //We're done with current iteration
                            //Current user is not allowed to watch current group stream
                        }
                    }

                    //At this point - current live user is inappropriate, fall back to recent streams
                    for (stream in dto.recentStreams) {
                        if (!stream.isValid()) {
                            continue
                        }

                        //User isn't allowed to watch archived stream
                        accessResult = userHasAccess(stream.streamID)
                        if (!accessResult) {
                            continue
                        }

                        //Select first stream that user can watch
                        val liveGroup = LiveGroup(
                            dto.userID!!,
                            dto.username!!,
                            stream.groupName,
                            stream.streamStatus,
                            stream.updatedAt
                        )
                        liveGroup.liveUser = dto
                        recentGroups.add(liveGroup)
                        break
                    }
                } catch (e: Exception) {
                    CrashLogHelper.printException(e)
                }
            }

            sortByIboName(customGroups)
            sortByIboName(recentGroups)
            liveGroups.addAll(customGroups)
            liveGroups.addAll(recentGroups)

            // A build cancelled by a newer snapshot finishes its loop but never publishes.
            if (isActive) {
                this@LiveGroupsViewModel.liveGroups.postValue(liveGroups)
            }
        }
    }

    private fun hasGroupOrCustomType(dto: LiveUserDTO): Boolean {
        // False only when the group name is empty and the type is not "custom"; for example an
        // empty name with type "custom" passes.
        return !(dto.groupName.isEmpty() && dto.streamType != "custom")
    }

    private fun isLiveAndFresh(dto: LiveUserDTO): Boolean {
        return dto.isLiveFlagSet() && dto.updatedAt != null && isUpdatedRecently(dto.updatedAt!!)
    }

    private suspend fun userHasAccess(streamID: String): Boolean {
        // Turns the single callback into a suspension; each path resumes exactly once, and a read
        // error or a non-Boolean value counts as no access.
        return suspendCoroutine { cont ->
            LSFirebaseUtility.readDataFromAllowedStreams(
                streamID,
                userIboId,
                object : DataListener {
                    override fun onDataRetrieved(snap: Snapshot) {
                        cont.resume(readBooleanValue(snap))
                    }

                    override fun onError(error: String) {
                        cont.resume(false)
                    }

                    private fun readBooleanValue(snapshot: Snapshot?): Boolean {
                        val value = snapshot?.value

                        if (value is Boolean) {
                            return value
                        }

                        return false
                    }
                })
        }
    }

    private fun sortByIboName(groups: MutableList<LiveGroup>) {
        Collections.sort(groups, LiveGroupNameComparator.instance)
    }

    /**
     * The window is 20000 ms: an update 15 s old gives true and one 25 s old gives false. Synced
     * time is preferred, and the device clock is used when TrueTime returns null or throws
     * IllegalStateException.
     */
    private fun isUpdatedRecently(updatedAt: Long): Boolean {
        try {
            val trueTimeNow = TrueTime.now()

            if (trueTimeNow != null) {
                return trueTimeNow.time - updatedAt < 20000
            }
        } catch (e: IllegalStateException) {
            // Fall back to the device clock below
        }

        return System.currentTimeMillis() - updatedAt < 20000
    }

    /**
     * Orders groups by iboName without regard to case, so "anna" sorts before "Bob".
     */
    private class LiveGroupNameComparator : Comparator<LiveGroup> {
        private fun compareByIboName(g1: LiveGroup, g2: LiveGroup): Int {
            val n1 = g1.iboName
            val n2 = g2.iboName

            return n1.compareTo(n2, ignoreCase = true)
        }

        override fun compare(o1: LiveGroup, o2: LiveGroup): Int {
            return compareByIboName(o1, o2)
        }

        companion object {
            /**
             * A single stateless instance is shared by both sorts.
             */
            val instance: LiveGroupNameComparator = LiveGroupNameComparator()
        }
    }
}
