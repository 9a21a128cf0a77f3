/*
 * Transaction that deletes one upload status record, or does nothing when it is null.
 */
package com.bridalio.database

import com.bridalio.model.database.LiveStreamStatus
import io.realm.Realm

class DeleteUploadStatusTransaction(private val status: LiveStreamStatus?) :
    Realm.Transaction {

    override fun execute(realm: Realm) {
        status?.deleteFromRealm()
    }
}
