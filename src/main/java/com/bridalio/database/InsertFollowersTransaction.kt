/*
 * Transaction that inserts a prepared list of follower rows in a single write.
 */
package com.bridalio.database

import com.bridalio.model.database.LiveStreamFollowerUser
import io.realm.Realm
import java.util.ArrayList

class InsertFollowersTransaction(private val followers: ArrayList<LiveStreamFollowerUser>) :
    Realm.Transaction {

    override fun execute(realm: Realm) {
        realm.insert(followers)
    }
}
