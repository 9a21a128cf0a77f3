/*
 * Holds one live stream record and fills it from a key-value map read from a database snapshot.
 * The companion factories build a default object, copy the snapshot key into streamID, then call
 * initialize to copy fields from their snake_case keys. The list factory keeps only objects that
 * pass isValid against server time. The single-object factory returns whatever it parsed, without
 * that check. Objects are mutable and Serializable.
 */
package com.bridalio.model.mystrean

import com.bridalio.utilities.LSDateUtility
import firebase.mobile.client.model.Snapshot
import java.io.Serializable

/**
 * Every field has a default, so the no-argument constructor that the factories use yields empty
 * strings and zeros until initialize overwrites them.
 */
data class LiveStreamDTO(

    var streamID: String = "",
    var streamTitle: String? = "",
    var conferenceID: String = "",
    var createdAt: Long = 0,
    var streamStatus: Long = 0,
    var thumbnailBucket: String = "",
    var thumbnailKey: String = "",
    var totalDuration: Long = 0,
    var viewersCount: Long = 0,
    var reactionsCount: Long = 0,
    var commentsCount: Long = 0,
    var recordingID: String = "",
    var conferenceUrl: String = "",
    var conferenceKey: String = "",
    var conferenceHlsUrl: String = "",
    var updatedAt: Long = 0,
    var groupId: Long = 0,
    var groupName: String = "",
    var recentStreamID: String = "",
    var streamType: String = ""

) : Serializable {

    /**
     * A blank streamType counts as following. Blank is also the default when the map has no
     * stream_type key.
     */
    fun isFollowing(): Boolean = streamType == "following" || streamType.isEmpty()

    fun isCustomGroupStream(): Boolean = streamType == "custom"

    /**
     * Only keys present in the map overwrite fields, so absent keys leave current values and a
     * null map changes nothing. streamID is never set here; callers assign it separately. Each
     * value is cast to its field's type, so a value of another type makes the cast throw.
     */
    fun initialize(dataMap: Map<String, Any>?) {
        if (dataMap != null) {

            if (dataMap.containsKey("conference_id")) {
                this.conferenceID = dataMap["conference_id"] as String
            }

            if (dataMap.containsKey("stream_status")) {
                this.streamStatus = dataMap["stream_status"] as Long
            }

            if (dataMap.containsKey("total_duration")) {
                this.totalDuration = dataMap["total_duration"] as Long
            }

            if (dataMap.containsKey("created_at")) {
                this.createdAt = dataMap["created_at"] as Long
            }

            if (dataMap.containsKey("viewers_count")) {
                this.viewersCount = dataMap["viewers_count"] as Long
            }

            if (dataMap.containsKey("reactions_count")) {
                this.reactionsCount = dataMap["reactions_count"] as Long
            }

            if (dataMap.containsKey("comments_count")) {
                this.commentsCount = dataMap["comments_count"] as Long
            }

            if (dataMap.containsKey("stream_title")) {
                this.streamTitle = dataMap["stream_title"] as String
            }

            if (dataMap.containsKey("thumbnail_bucket")) {
                this.thumbnailBucket = dataMap["thumbnail_bucket"] as String
            }

            if (dataMap.containsKey("thumbnail_key")) {
                this.thumbnailKey = dataMap["thumbnail_key"] as String
            }

            if (dataMap.containsKey("recording_id")) {
                this.recordingID = dataMap["recording_id"] as String
            }

            if (dataMap.containsKey("conference_url")) {
                this.conferenceUrl = dataMap["conference_url"] as String
            }

            if (dataMap.containsKey("conference_key")) {
                this.conferenceKey = dataMap["conference_key"] as String
            }

            if (dataMap.containsKey("conference_hls_url")) {
                this.conferenceHlsUrl = dataMap["conference_hls_url"] as String
            }

            if (dataMap.containsKey("updated_at")) {
                this.updatedAt = dataMap["updated_at"] as Long
            }

            if (dataMap.containsKey("group_id")) {
                // Converted through its string form, so both a Long and a numeric string are
                // accepted: "42" becomes 42L, while non-numeric text throws NumberFormatException.
                this.groupId = dataMap["group_id"].toString().toLong()
            }

            if (dataMap.containsKey("group_name")) {
                this.groupName = dataMap["group_name"] as String
            }

            if (dataMap.containsKey("stream_type")) {
                this.streamType = dataMap["stream_type"] as String
            }

            if (dataMap.containsKey("recent_stream_node_id")) {
                this.recentStreamID = dataMap["recent_stream_node_id"] as String
            }

        }
    }

    /**
     * Valid means status 1, a non-empty conferenceUrl, and an age no greater than
     * streamExpiryInterval. Example: createdAt 1000 and server time 86401000 give an age of
     * 86400000, equal to the limit, so the check still passes; one unit later it fails.
     */
    fun isValid(): Boolean {
        val currentTime = LSDateUtility.getServerTime()
        val notExpired = currentTime - createdAt <= streamExpiryInterval
        return streamStatus == 1L && notExpired && (conferenceUrl != "")
    }

    companion object {

        private const val streamExpiryInterval = 86400000L

        /**
         * Each top-level entry of the snapshot map is one stream: its key becomes streamID and its
         * value is that stream's field map. Streams failing isValid are dropped. A null snapshot
         * or null value yields an empty list, and the order follows HashMap iteration.
         */
        fun getLiveStreamsListFromSnapShot(snapshot: Snapshot?): ArrayList<LiveStreamDTO> {
            val liveStreamsList: ArrayList<LiveStreamDTO> = ArrayList()
            if (snapshot != null && snapshot.value != null) {
                val dataValue = snapshot.value as HashMap<String, Any>
                for (data in dataValue.entries) {
                    val childKey = data.key
                    val childData = data.value
                    val liveStreamDTO = LiveStreamDTO()
                    liveStreamDTO.streamID = childKey
                    liveStreamDTO.initialize(childData as HashMap<String, Any>)
                    if (liveStreamDTO.isValid()) {
                        liveStreamsList.add(liveStreamDTO)
                    }
                }
            }
            return liveStreamsList
        }

        /**
         * This factory reads the snapshot itself as a single stream and applies no isValid check.
         * A null snapshot or null value returns a default object with an empty streamID.
         */
        fun getLiveStreamsDataFromSnapShot(snapshot: Snapshot?): LiveStreamDTO {
            val liveStreamDTO = LiveStreamDTO()
            if (snapshot != null && snapshot.value != null) {
                val childData = snapshot.value as HashMap<String, Any>
                val childKey = snapshot.key
                liveStreamDTO.streamID = childKey
                liveStreamDTO.initialize(childData)
            }
            return liveStreamDTO
        }

    }

}
