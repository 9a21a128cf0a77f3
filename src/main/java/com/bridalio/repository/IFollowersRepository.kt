package com.bridalio.repository

import androidx.lifecycle.LiveData
import com.bridalio.model.followers.FollowerDTO

interface IFollowersRepository {
    /**
     * The LiveData carries null when the server reply is unusable.
     */
    fun getFollowers(memberID: String): LiveData<ArrayList<FollowerDTO>?>?
}
