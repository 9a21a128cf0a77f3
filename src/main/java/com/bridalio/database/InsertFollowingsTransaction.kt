/*
 * Transaction that inserts prepared following and suggestion rows in a single write.
 */
package com.bridalio.database

import com.bridalio.model.database.LiveStreamFollowingUser
import com.splunk.mint.Mint
import io.realm.Realm
import java.util.ArrayList

class InsertFollowingsTransaction(private val followings: ArrayList<LiveStreamFollowingUser>) :
    Realm.Transaction {

    override fun execute(realm: Realm) {
        try {
            realm.insert(followings)
        } catch (exception: Exception) {
            Mint.logException(exception)
        }
    }
}
