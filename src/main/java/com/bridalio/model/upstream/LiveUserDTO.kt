package com.bridalio.model.upstream

import firebase.mobile.client.model.Snapshot
import java.io.Serializable

/**
 * Represents an object holding information of currently live users
 */
class LiveUserDTO : Serializable {
    //List of all the properties used to represent a live user in firebase

    /**
     * Represents the ID of the user
     */
    var userID: String? = null

    /**
     * Represents the username of the user
     */
    var username: String? = null

    /**
     * Represents the ID of the conference the user is in
     */
    var conferenceID: String? = null

    /**
     * Represents the alias of the conference the user is in
     */
    var conferenceAlias: String? = null

    /**
     * Represents the HLS stream url of the conference that the user is currently in
     */
    var conferenceHlsUrl: String? = null

    /**
     * Represents the ID of the stream the user is currently is in
     */
    var streamID: String? = null

    /**
     * Represents whether the user is live or not
     */
    var isLive: Long? = null

    /**
     * Represents the epoch time in milli-seconds that marks
     * when the user ended the stream
     */
    var endedAt: Long? = null

    /**
     * Represents the epoch time of the last update of the stream the user is in
     */
    var updatedAt: Long? = null

    /**
     * Represents the name of the group this user was part of when streaming
     */
    var groupName:String = ""

    /**
     * Represents the array of recent streams for the user broadcasting
     */
    var recentStreams:ArrayList<RecentStreamDTO> = arrayListOf()

    /**
     * Represents the type of the stream, such as "following" or "custom"
     */
    var streamType:String = ""

    /**
     * Initializes an instance of this class from a [dataMap]
     * that contains all the values to represent this object.
     */
    fun initialize(dataMap: Map<String, Any?>?) {
        //Set the values for this item
        if (dataMap != null) {
            if (dataMap["username"] != null) {
                this.username = dataMap["username"] as String
            }
            if (dataMap["conference_id"] != null) {
                this.conferenceID = dataMap["conference_id"] as String
            }
            if (dataMap["conference_alias"] != null) {
                this.conferenceAlias = dataMap["conference_alias"] as String
            }
            if (dataMap["conference_hls_url"] != null) {
                this.conferenceHlsUrl = dataMap["conference_hls_url"] as String
            }
            if (dataMap["stream_id"] != null) {
                this.streamID = dataMap["stream_id"] as String
            }
            if (dataMap["is_live"] != null) {
                this.isLive = dataMap["is_live"] as Long
            }
            this.endedAt = if (dataMap["ended_at"] != null) {
                dataMap["ended_at"] as Long
            } else {
                0
            }
            this.updatedAt = if (dataMap["updated_at"] != null) {
                dataMap["updated_at"] as Long
            } else {
                0
            }
            if (dataMap["group_name"] != null) {
                this.groupName = dataMap["group_name"] as String
            }
            if(dataMap["recent_streams"] != null){
                val recentStreams = dataMap["recent_streams"] as HashMap<String, Any>
                for (recentStreamData in recentStreams.entries.iterator()) {
                    //The value of the current data point
                    val currentDataPointValues = recentStreamData.value

                    //Create a new recent stream
                    val recentStreamDTO = RecentStreamDTO()
                    recentStreamDTO.initialize(currentDataPointValues as HashMap<String, Any>)

                    this.recentStreams.add(recentStreamDTO)
                }
            }
            if(dataMap["stream_type"] != null){
                this.streamType = dataMap["stream_type"] as String
            }
        }
    }

    /**
     * Checks whether the [isLive] flag is set to 1 meaning the user on the
     * stream is live
     * @return Value that shows if the live flag is set
     */
    fun isLiveFlagSet():Boolean{
        return isLive == 1L
    }

    /**
     * Checks whether this is a following stream, which is the case when the
     * stream type is empty or "following"
     */
    fun isFollowingStream():Boolean{
        return streamType.isEmpty() || streamType == "following"
    }

    /**
     * Checks whether this stream was started from the context of a custom group
     */
    fun isCustomGroupStream():Boolean{
        return streamType == "custom"
    }

    companion object {


        /**
         * Creates an array of [LiveUserDTO] from the snapshot
         *
         * @param snapshot This is the snapshot of the items from firebase
         *
         * @return [ArrayList] of [LiveUserDTO] objects
         */
        fun getLiveUsersArrayFromSnapShot(snapshot: Snapshot?): ArrayList<LiveUserDTO> {
            //List to be returned
            val listToBeReturned = arrayListOf<LiveUserDTO>()

            //Check if the snapshot holds any values
            if (snapshot != null && snapshot.value != null) {
                //A list containing all the data of the items emitted for every data point in the array
                val list = snapshot.value as HashMap<String, Any>

                //Go through the list and extract all the data needed for every object
                list.entries.forEach { k ->
                    //Get the key and the values for the current data point
                    val userID = k.key
                    val dataValues = k.value

                    //Create a new item
                    val dto = LiveUserDTO()
                    dto.userID = userID

                    //The data values should be a map
                    if (dataValues is HashMap<*, *>) {

                        //Initialize the live user object
                        dto.initialize(dataValues as HashMap<String,Any?>)

                        //Add to the list
                        listToBeReturned.add(dto)
                    }
                }
            }
            //Return the response
            return listToBeReturned
        }

        /**
         * Creates a [LiveUserDTO] from the snapshot
         *
         * @param snapshot This is the snapshot of the items from firebase
         *
         * @return [LiveUserDTO] objects or null if no value exists
         */
        fun getLiveUserFromSnapShot(snapshot: Snapshot?): LiveUserDTO? {

            //Check if the snapshot holds any values
            if (snapshot != null && snapshot.value != null) {
                //Create a new item
                val dto = LiveUserDTO()
                dto.userID = snapshot.key

                //The data values should be a map
                val value = snapshot.value
                if (value is HashMap<*, *>) {

                    //Initialize the live user object
                    dto.initialize(value as HashMap<String,Any?>)

                    return dto
                }
            }
            return null
        }
    }
}
