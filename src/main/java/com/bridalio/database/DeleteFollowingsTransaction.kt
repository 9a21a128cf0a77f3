/*
 * Transaction that deletes a given result set of following and suggestion rows, or does nothing
 * when the set is null.
 */
package com.bridalio.database

import com.bridalio.model.database.LiveStreamFollowingUser
import io.realm.Realm
import io.realm.RealmResults

class DeleteFollowingsTransaction(
    private val followings: RealmResults<LiveStreamFollowingUser>?
) :
    Realm.Transaction {

    override fun execute(realm: Realm) {
        followings?.deleteAllFromRealm()
    }
}
