package com.bridalio.repository

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.bridalio.model.upstream.ViewersDTO
import com.bridalio.utilities.LSFirebaseUtility

import firebase.mobile.client.listener.DataListener
import firebase.mobile.client.model.Snapshot

/**
 * The constructor is public, and every construction initialises the Firebase client again in init.
 */
class ViewersRepository(context: Context) : DataListener {

    companion object {
        private var instance: ViewersRepository? = null

        /**
         * Gives single instance of the repository class, which is thread safe
         *
         * @return returns a repository instance
         */
        @Synchronized
        fun getInstance(context: Context) : ViewersRepository? {
            if (instance == null) {
                instance = ViewersRepository(context)
            }
            return instance
        }
    }

    private var context: Context = context

    init {
        LSFirebaseUtility.initFirebaseClientWithAuth(this.context)
    }

    private var viewersLiveData : MutableLiveData<ArrayList<ViewersDTO>>? = null

    /**
     * Each call replaces the LiveData. Because this repository is the single listener for every
     * read, a result arriving later is posted to the newest LiveData, whatever stream it was for.
     */
    fun getViewers(streamID : String) : LiveData<ArrayList<ViewersDTO>>? {
        viewersLiveData = MutableLiveData()
        LSFirebaseUtility.readDataFromViewersNode(streamID, this)

        return viewersLiveData
    }

    /**
     * Firebase read callback
     *
     * @param data: retrieved data from firebase, which is raw and hence needs to be formatted
     */
    override fun onDataRetrieved(data: Snapshot) {
        viewersLiveData?.value = ViewersDTO.getViewersListFromSnapShot(data) as ArrayList<ViewersDTO>
    }

    /**
     * Firebase read error callback
     *
     * @param errorMsg: error message if any occurred during firebase operation
     */
    override fun onError(errorMsg: String) {
        // Null signals a failed read, distinct from an empty viewer list.
        viewersLiveData?.value = null
    }

}
