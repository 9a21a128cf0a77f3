/*
 * Transaction that deletes a given result set of follower rows, or does nothing when the set is
 * null.
 */
package com.bridalio.database

import com.bridalio.model.database.LiveStreamFollowerUser
import io.realm.Realm
import io.realm.RealmResults

class DeleteFollowersTransaction(
    private val followers: RealmResults<LiveStreamFollowerUser>?
) :
    Realm.Transaction {

    override fun execute(realm: Realm) {
        followers?.deleteAllFromRealm()
    }
}
