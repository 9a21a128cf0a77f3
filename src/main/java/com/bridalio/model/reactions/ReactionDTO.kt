/*
 * Turns a snapshot of reactions keyed by member ID into ReactionDTO objects, one per map-valued
 * child, with added time, type and username filled from that child's map.
 */
package com.bridalio.model.reactions

import firebase.mobile.client.model.Snapshot

data class ReactionDTO (
    // Defaults on every parameter also generate a no-arg constructor
    var memberID: String = "",
    var addedTime : Long = 0,
    var type: Long = 0,
    var userName: String = ""
) {
    /**
     * A null map leaves the fields unchanged; a missing key or a value of another type makes its
     * cast throw. The memberID is not touched here because it comes from the entry key.
     */
    fun initialize(dataMap: Map<String, Any?>?) {
        dataMap?.let {
            addedTime = it["added_time"] as Long
            type = it["type"] as Long
            userName = it["username"] as String
        }
    }

    companion object {
        /**
         * For example, {"u1": {"added_time": 5, "type": 2, "username": "a"}} gives one
         * ReactionDTO("u1", 5, 2, "a"). A null snapshot or value gives an empty list, and non-map
         * children are skipped. The order follows HashMap iteration.
         */
        fun getReactionsListFromSnapShot(snapshot: Snapshot?): List<ReactionDTO> {
            val list = ArrayList<ReactionDTO>()
            snapshot?.let { s ->
                if (s.value != null) {
                    s.value.let {
                        val items = (it as HashMap<String, Any>)
                        for (entry in items.entries) {
                            val key = entry.key
                            val item = entry.value
                            val dto = ReactionDTO(memberID = key)
                            if (item is HashMap<*, *>) {
                                dto.initialize(item as HashMap<String, Any?>)
                                list.add(dto)
                            }
                        }
                    }
                }
            }
            return list
        }

    }
}
