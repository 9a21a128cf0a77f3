/*
 * Exposes the signed-in member's followers as LiveData from FollowersRepository and lets the
 * screen ask for a forced refetch. The LiveData is obtained once in init, using the member id read
 * from preferences. performForcedRefresh passes true to the repository's server fetch for the same
 * member id.
 */
package com.bridalio.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.bridalio.misc.LSAppPreference
import com.bridalio.model.followers.FollowerDTO
import com.bridalio.repository.FollowersRepository

class FollowersViewModel(application: Application) : AndroidViewModel(application) {

    private val repository : FollowersRepository? = FollowersRepository.getInstance(application)
    private var memberId : String? = LSAppPreference.getString(application, "member_id")
    /**
     * Null when the repository is null. It is assigned only in init.
     */
    var followersLiveData : LiveData<ArrayList<FollowerDTO>?>?

    init {
        // Requires a stored member_id, because the !! throws otherwise.
        followersLiveData = repository?.getFollowers(memberId!!)
    }

    fun performForcedRefresh() {
        repository?.fetchFollowersFromServer(true, memberId!!)
    }

    class Factory(private val application: Application) : ViewModelProvider.NewInstanceFactory() {

        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return FollowersViewModel(application) as T
        }
    }

}
