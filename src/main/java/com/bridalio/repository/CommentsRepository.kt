/*
 * Exposes a stream's Firebase comments to observers as LiveData holding a list of CommentDTO, from
 * one shared repository. Constructing it initialises the authenticated Firebase client. Callers
 * should call getCommentsList before subscribing, because retrieved data is published only once
 * that LiveData exists. Each snapshot replaces the whole list, and an error publishes null.
 */
package com.bridalio.repository

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.bridalio.model.comments.CommentDTO
import com.bridalio.utilities.LSFirebaseUtility

import firebase.mobile.client.listener.DataListener
import firebase.mobile.client.model.Snapshot

class CommentsRepository(context: Context) : DataListener {

    companion object {
        private var instance: CommentsRepository? = null

        /**
         * Synchronized so that concurrent first calls create only one instance; later calls ignore
         * their context argument.
         */
        @Synchronized
        fun getInstance(context: Context): CommentsRepository {
            if (instance == null) {
                instance = CommentsRepository(context)
            }
            return instance!!
        }
    }

    private var commentsLiveData: MutableLiveData<ArrayList<CommentDTO>>? = null

    init {
        LSFirebaseUtility.initFirebaseClientWithAuth(context)
    }

    fun getCommentsList(): LiveData<ArrayList<CommentDTO>> {
        // Each call swaps in a new LiveData, so observers of a previously returned object stop
        // receiving updates.
        commentsLiveData = MutableLiveData()
        return commentsLiveData!!
    }

    fun addCommentsObserverOnFirebase(streamID: String) {
        // Registers this repository as the listener, so results arrive in onDataRetrieved and
        // onError.
        LSFirebaseUtility.subscribeToCommentsNode(streamID, this)
    }

    fun removeCommentsObserverOnFirebase(streamID: String) {
        LSFirebaseUtility.unSubscribeFromCommentsNode(streamID)
    }

    fun addCommentOnTheStreamOnFirebase(streamID: String?, commentData: HashMap<String, Any?>) {
        LSFirebaseUtility.addDataOnCommentsNode(streamID, commentData)
    }

    override fun onDataRetrieved(snapshot: Snapshot?) {
        // Snapshots that arrive before getCommentsList has been called are dropped.
        if (commentsLiveData != null) {
            commentsLiveData!!.value =
                CommentDTO.getCommentsListFromSnapShot(snapshot) as ArrayList<CommentDTO>
        }
    }

    override fun onError(error: String?) {
        if (commentsLiveData != null) {
            commentsLiveData!!.value = null
        }
    }


    /*
 * Updates the given node of the member's live stream entry.
 * */
    fun updateLiveStreamNodeOnFirebase(memberID: String, streamID: String, node: String, data : Int) {
        LSFirebaseUtility.updateDataOnLiveStreamsNode(memberID, streamID, node, data)
    }
}
