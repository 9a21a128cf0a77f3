/*
 * Fetches the reactions of one stream from ReactionsRepository on request and exposes them as
 * LiveData.
 */
package com.bridalio.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.bridalio.model.reactions.ReactionDTO
import com.bridalio.repository.ReactionsRepository

class ReactionsViewModel(application: Application) : AndroidViewModel(application) {
    private val repository: ReactionsRepository? = ReactionsRepository.getInstance(application)

    /**
     * Null until getReactions runs, and also null if the repository instance is null. Each call
     * replaces the reference, so observers must be attached to the new LiveData after every call.
     */
    var reactionsLiveData: LiveData<ArrayList<ReactionDTO>>? = null

    fun getReactions(streamID: String) {
        reactionsLiveData = repository?.getReactions(streamID)
    }

    /**
     * Always builds ReactionsViewModel whatever class is requested.
     */
    @Suppress("UNCHECKED_CAST")
    class Factory(private val application: Application) : ViewModelProvider.NewInstanceFactory() {
        override fun <T : ViewModel> create(modelClass: Class<T>): T = ReactionsViewModel(application) as T
    }
}
