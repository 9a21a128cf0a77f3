package com.bridalio.repository

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.bridalio.model.reactions.ReactionDTO
import com.bridalio.utilities.LSFirebaseUtility

import firebase.mobile.client.listener.DataListener
import firebase.mobile.client.model.Snapshot

/**
 * The constructor is public, and every construction initialises the Firebase client again in init.
 */
class ReactionsRepository(context: Context) : DataListener {

    companion object {
        private var instance: ReactionsRepository? = null

        /**
         * Gives single instance of the repository class, which is thread safe
         *
         * @return returns a repository instance
         */
        @Synchronized
        fun getInstance(context: Context) : ReactionsRepository? {
            if (instance == null) {
                instance = ReactionsRepository(context)
            }
            return instance
        }
    }

    init {
        LSFirebaseUtility.initFirebaseClientWithAuth(context)
    }

    private var reactionsLiveData : MutableLiveData<ArrayList<ReactionDTO>>? = null

    /**
     * Each call replaces the LiveData. Because this repository is the single listener for every
     * read, a result arriving later is posted to the newest LiveData, whatever stream it was for.
     */
    fun getReactions(streamID : String) : LiveData<ArrayList<ReactionDTO>>? {
        reactionsLiveData = MutableLiveData()
        LSFirebaseUtility.readDataFromReactionsNode(streamID, this)

        return reactionsLiveData
    }

    /**
     * Firebase read callback
     *
     * @param data: retrieved data from firebase, which is raw and hence needs to be formatted
     */
    override fun onDataRetrieved(data: Snapshot) {
        // The cast throws if the parsed list is not an ArrayList.
        reactionsLiveData?.value = ReactionDTO.getReactionsListFromSnapShot(data) as ArrayList<ReactionDTO>
    }

    /**
     * Firebase read error callback
     *
     * @param errorMsg: error message if any occurred during firebase operation
     */
    override fun onError(errorMsg: String) {
        reactionsLiveData?.value = null
    }

}
