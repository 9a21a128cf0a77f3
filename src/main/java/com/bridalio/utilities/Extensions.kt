/*
 * Adds a group's fields to an event map. With a null group it writes group_id 0, an empty
 * group_name and stream_type "following"; otherwise it writes the group's id and name with
 * stream_type "custom".
 */
package com.bridalio.utilities

import com.bridalio.model.upstream.UserGroup

fun HashMap<String, Any>.addGroupData(group: UserGroup?) {
    var groupId = 0
    var groupName = ""
    var type = "following"
    group?.let {
        groupId = it.groupId
        groupName = it.groupName
        type = "custom"
    }
    put("group_id", groupId)
    put("group_name", groupName)
    put("stream_type", type)
}
