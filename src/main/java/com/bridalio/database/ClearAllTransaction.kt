/*
 * Transaction that deletes every object from the Realm it runs on.
 */
package com.bridalio.database

import io.realm.Realm

object ClearAllTransaction : Realm.Transaction {

    override fun execute(realm: Realm) {
        realm.deleteAll()
    }
}
