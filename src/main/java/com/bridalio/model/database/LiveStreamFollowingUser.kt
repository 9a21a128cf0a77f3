/*
 * Stores one followed user as a Realm row keyed by userId. It holds the same fields as a follower
 * plus notificationStatus and isFollowing, and both flags default to false.
 */
package com.bridalio.model.database

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class LiveStreamFollowingUser(userId: String = "",
                                   firstName: String = "",
                                   lastName: String = "",
                                   followingSince: String = "",
                                   thumbnailURL: String = "",
                                   notificationStatus: Boolean = false,
                                   isFollowing: Boolean = false): RealmObject() {
    @PrimaryKey
    var userId: String = userId
        internal set
    var firstName: String = firstName
        internal set
    var lastName: String = lastName
        internal set
    var followingSince: String = followingSince
        internal set
    var thumbnailURL: String = thumbnailURL
        internal set
    var notificationStatus: Boolean = notificationStatus
        internal set
    var isFollowing: Boolean = isFollowing
        internal set
}
