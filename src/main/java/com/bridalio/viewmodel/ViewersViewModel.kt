/*
 * Fetches the viewers of one stream from ViewersRepository on request and exposes them as
 * LiveData.
 */
package com.bridalio.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.bridalio.model.upstream.ViewersDTO
import com.bridalio.repository.ViewersRepository

class ViewersViewModel(application: Application) : AndroidViewModel(application) {
    private val repository: ViewersRepository? = ViewersRepository.getInstance(application)

    /**
     * Null until getViewers runs, and also null if the repository instance is null. Each call
     * swaps in a new LiveData, so observers attached to the previous one stop getting that
     * stream's viewers.
     */
    var viewersLiveData: LiveData<ArrayList<ViewersDTO>>? = null

    fun getViewers(streamID: String) {
        viewersLiveData = repository?.getViewers(streamID)
    }

    /**
     * Always builds ViewersViewModel, ignoring modelClass.
     */
    @Suppress("UNCHECKED_CAST")
    class Factory(private val application: Application) : ViewModelProvider.NewInstanceFactory() {
        override fun <T : ViewModel> create(modelClass: Class<T>): T = ViewersViewModel(application) as T
    }
}
