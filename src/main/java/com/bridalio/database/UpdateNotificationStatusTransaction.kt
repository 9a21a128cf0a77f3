/*
 * Transaction that sets only the notification flag on every stored following row whose userId
 * matches, leaving other fields alone.
 */
package com.bridalio.database

import com.bridalio.model.database.LiveStreamFollowingUser
import io.realm.Realm

class UpdateNotificationStatusTransaction(
    private val memberId: String,
    private val status: Boolean
) :
    Realm.Transaction {

    override fun execute(realm: Realm) {

        val userStatus =
            realm.where(LiveStreamFollowingUser::class.java)?.equalTo("userId", memberId)?.findAll()
        userStatus?.setBoolean("notificationStatus", status)
    }
}
