package com.bridalio.repository

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.bridalio.listener.FollowingStateChangeResponseListener
import com.bridalio.model.followings.FollowingsListData

interface IFollowingRepository {

    fun getFollowings(memberID: String): MutableLiveData<FollowingsListData>?

    /**
     * status is 1 to follow targetMemberId and 0 to unfollow; the outcome goes to listener.
     */
    fun updateFollowingStatus(
        memberID: String,
        targetMemberId: String,
        status: Int,
        listener: FollowingStateChangeResponseListener,
        context: Context
    )
}

/**
 * The server's 0/1 flags as booleans: 1 is true, anything else false.
 */
internal fun Int.getBoolean(): Boolean = this == 1

internal fun Boolean.getInt(): Int = if (this) 1 else 0
