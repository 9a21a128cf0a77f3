/*
 * Transaction that sets the title on the first upload status record with a matching streamID.
 */
package com.bridalio.database

import com.bridalio.model.database.LiveStreamStatus
import io.realm.Realm

class UpdateStreamTitleTransaction(private val streamID: String, private val title: String) :
    Realm.Transaction {

    override fun execute(realm: Realm) {

        val streamStatus =
            realm.where(LiveStreamStatus::class.java)?.equalTo("streamID", streamID)?.findFirst()
        // When no record matches, nothing is changed.
        streamStatus?.streamTitle = title
    }
}
