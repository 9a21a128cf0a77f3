/*
 * Reads a recent stream's fields from a string-keyed map and decides whether it counts as a
 * finished group stream. Every field starts empty or zero.
 */
package com.bridalio.model.upstream

import com.bridalio.model.followings.FollowingsListData
import java.io.Serializable

data class RecentStreamDTO(var streamID : String = "",
                           var updatedAt : Long = 0,
                           var endedAt : Long = 0,
                           var streamStatus : Long = 0,
                           var groupName : String = ""): Serializable{
    /**
     * group_name and stream_id keep their previous value when missing, while the other three
     * fields reset to 0. A present value of the wrong type makes its cast throw.
     */
    fun initialize(dataMap : HashMap<String, Any>) {
        updatedAt = if (dataMap.containsKey("updated_at")) (dataMap["updated_at"] as Long) else 0
        if (dataMap.containsKey("group_name")){
            groupName = dataMap["group_name"] as String
        }
        if (dataMap["stream_id"] != null)
            streamID = dataMap["stream_id"] as String
        endedAt = if (dataMap["ended_at"] != null) (dataMap["ended_at"] as Long) else 0
        streamStatus = if (dataMap.containsKey("stream_status")) (dataMap["stream_status"] as Long) else 0
    }
    fun isGroup() : Boolean = groupName.isNotEmpty()

    /**
     * All four conditions must hold: a group name, a status of exactly 1, a nonzero end time, and
     * isStreamed accepting that end time.
     */
    fun isValid() : Boolean {
        return isGroup() && streamStatus == 1L && endedAt != 0L && FollowingsListData.isStreamed(endedAt)
    }
}
