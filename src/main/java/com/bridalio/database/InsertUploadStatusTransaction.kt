/*
 * Transaction that inserts one upload status record for a live stream thumbnail.
 */
package com.bridalio.database

import com.bridalio.model.database.LiveStreamStatus
import io.realm.Realm

class InsertUploadStatusTransaction(
    private val status: LiveStreamStatus
) : Realm.Transaction {

    override fun execute(realm: Realm) {
        realm.insert(status)
    }
}
