/*
 * Transaction that sets the following flag on every stored row with the given userId and gives the
 * notification flag the same value.
 */
package com.bridalio.database

import com.bridalio.model.database.LiveStreamFollowingUser
import io.realm.Realm

class UpdateFollowingStatusTransaction(
    private val memberId: String,
    private val status: Boolean
) :
    Realm.Transaction {

    override fun execute(realm: Realm) {

        val userStatus = realm.where(LiveStreamFollowingUser::class.java)?.equalTo("userId", memberId)?.findAll()
        userStatus?.setBoolean("isFollowing", status)
        // Notifications track the following state, so unfollowing also turns them off.
        userStatus?.setBoolean("notificationStatus", status)
    }
}
