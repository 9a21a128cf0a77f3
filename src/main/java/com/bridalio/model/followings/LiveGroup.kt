/*
 * Describes a group stream: status 0 with a non-empty group name is live, and status 1 ended
 * within 24 hours is recent, both fixed at construction.
 */
package com.bridalio.model.followings

import com.bridalio.model.upstream.LiveUserDTO

import java.io.Serializable

data class LiveGroup(val iboID: String,
                     val iboName: String,
                     val groupName: String,
                     val streamStatus: Long,
                     val streamLastUpdated: Long) : Serializable {
    var liveUser: LiveUserDTO? = null
    val isRecent = streamStatus == 1L && FollowingsListData.isStreamed(streamLastUpdated)
    val isLive = streamStatus == 0L && groupName.isNotEmpty()
}
