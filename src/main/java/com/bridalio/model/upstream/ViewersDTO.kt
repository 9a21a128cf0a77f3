/*
 * Builds ViewersDTO lists from a snapshot: getViewersListFromSnapShot uses each key of the
 * snapshot's map as userID and hands its value map to initialize, which reads the name and the
 * optional view flags.
 */
package com.bridalio.model.upstream

import firebase.mobile.client.model.Snapshot

class ViewersDTO {
    var userName: String? = null
        private set
    var userID: String? = null
    var viewedLive: Boolean? = null
        private set
    var viewRecorded: Boolean? = null
        private set

    fun initialize(dataMap: Map<String, Any>?) {
        if (dataMap != null) {
            this.userName = dataMap["name"] as String
            // Each flag is set only when its key exists, so an absent key leaves null rather than
            // false.
            if (dataMap.containsKey("is_viewed_live"))
                this.viewedLive = dataMap["is_viewed_live"] as Boolean
            if (dataMap.containsKey("is_viewed_recorded"))
                this.viewRecorded = dataMap["is_viewed_recorded"] as Boolean
        }
    }

    companion object {
        fun getViewersListFromSnapShot(snapshot: Snapshot?): List<ViewersDTO> {
            val viewersList = ArrayList<ViewersDTO>()
            // A null snapshot or null value gives an empty list; otherwise there is one viewer per
            // map key, in the map's iteration order.
            if (snapshot != null && snapshot.value != null) {
                val dataMap = snapshot.value
                for ((key, value1) in dataMap as HashMap<String, Any>) {
                    val viewersDTO = ViewersDTO()
                    viewersDTO.userID = key
                    viewersDTO.initialize(value1 as HashMap<String, Any>)
                    viewersList.add(viewersDTO)
                }
            }
            return viewersList
        }
    }
}
