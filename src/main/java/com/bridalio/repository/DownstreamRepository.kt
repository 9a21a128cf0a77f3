package com.bridalio.repository

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.bridalio.listener.FirebaseResponseListener
import com.bridalio.model.upstream.StreamDTO
import com.bridalio.model.upstream.LiveUserDTO
import com.bridalio.model.upstream.ViewersDTO
import com.bridalio.model.mystrean.LiveStreamDTO
import com.bridalio.model.reactions.ReactionDTO
import com.bridalio.model.comments.CommentDTO
import com.bridalio.utilities.LSFirebaseUtility

import firebase.mobile.client.listener.DataListener
import firebase.mobile.client.model.Snapshot

/**
 * Singleton; the instance is the listener only for getStream's channel read. Other subscriptions
 * get their own anonymous listeners.
 */
class DownstreamRepository(private val context: Context) : IDownstreamRepository, DataListener {

    companion object {
        private var instance: DownstreamRepository? = null

        /**
         * Synchronized so concurrent first calls build one instance; later context arguments are
         * ignored.
         */
        @Synchronized
        fun getInstance(context: Context): DownstreamRepository {
            if (instance == null) {
                instance = DownstreamRepository(context)
            }
            return instance!!
        }
    }

    private var streamLiveData: MutableLiveData<StreamDTO>? = null

    /**
     * Each call replaces streamLiveData, so a LiveData from an earlier call stops receiving
     * results. The read reports back to this instance through onDataRetrieved.
     */
    override fun getStream(channelID: String): LiveData<StreamDTO> {
        streamLiveData = MutableLiveData()
        LSFirebaseUtility.readDataFromChannelNode(channelID, this)
        return streamLiveData!!
    }

    /**
     * Relies on getStream having set streamLiveData first; the !! throws if this runs without it.
     */
    override fun onDataRetrieved(snapshot: Snapshot?) {
        // A missing snapshot or an empty node posts null, the same value onError posts, so
        // observers cannot tell the two apart.
        if (snapshot != null && snapshot.value != null) {
            // The channel node's value is expected to be a map of field names to values.
            val map = snapshot.value as HashMap<String, Any>
            val newValue = StreamDTO(map)
            streamLiveData!!.value = newValue
        } else {
            streamLiveData!!.value = null
        }
    }

    override fun onError(message: String) {
        streamLiveData!!.value = null
    }


    /*
* Adding user into viewers list of the stream.
* */
    fun addUserIntoViewersListOnFirebase(streamID: String, memberID : String, data : Any) {
        LSFirebaseUtility.addDataOnViewersNode(streamID, memberID, data)
    }

    /*
* Adding user into live viewers list of the stream.
* */
    fun addUserIntoLiveViewersListOnFirebase(streamID: String, memberID: String, data : Any) {
        LSFirebaseUtility.addDataOnLiveViewersNode(streamID,memberID, data)
    }

    /**
     * Remove user from the existing live viewers list.
     * @param streamID streamID.
     * @param memberID memberID.
     */
    fun removeUserFromLiveViewersListOnFirebase(streamID: String, memberID: String) {
        LSFirebaseUtility.removeUserFromLiveViewersNode(streamID, memberID)
    }

    /*
* Live viewers observer on that stream.
* */
    fun addLiveViewersObserverOnFirebase(streamID: String, listener: FirebaseResponseListener) {
        // The anonymous listener keeps this subscription from touching streamLiveData. Results go
        // only to the caller's listener.
        LSFirebaseUtility.subscribeToLiveViewersNode(streamID, object :
            DataListener {
            override fun onDataRetrieved(snapshot: Snapshot) {
                listener.onSuccess(ViewersDTO.getViewersListFromSnapShot(snapshot))
            }

            override fun onError(message: String) {
                listener.onFailure(message)
            }
        })
    }

    /**
     * Detach observer from live viewers node.
     * @param streamID streamID.
     */
    fun removeLiveViewersObserverOnFirebase(streamID: String) {
        LSFirebaseUtility.unSubscribeFromLiveViewersNode(streamID)
    }


    /*
* Observer on the member's live user node.
* */
    fun addLiveUserObserverOnFirebase(memberID: String, listener: FirebaseResponseListener) {
        LSFirebaseUtility.subscribeToLiveUserNode(memberID, object : DataListener {
            override fun onDataRetrieved(snapshot: Snapshot) {
                val data = LiveUserDTO.getLiveUserFromSnapShot(snapshot)
                // A snapshot that yields no live user is not forwarded and does not call
                // onFailure, so the listener hears nothing for it.
                if (data != null) {
                    listener.onSuccess(data)
                }
            }

            override fun onError(message: String) {
                listener.onFailure(message)
            }
        })
    }

    /**
     * Detach observer from live user.
     * @param memberID memberID.
     */
    fun removeLiveUserObserverOnFirebase(memberID: String) {
        LSFirebaseUtility.unSubscribeToLiveUserNode(memberID)
    }

    /*
* Observer on the member's live stream node.
* */
    fun addLiveStreamObserverOnFirebase(streamID: String, memberID: String, listener: FirebaseResponseListener) {
        // This subscription is keyed by both stream and member, so removal must pass the same
        // pair.
        LSFirebaseUtility.subscribeToLiveStreamNode(streamID, memberID, object :
            DataListener {
            override fun onDataRetrieved(snapshot: Snapshot) {
                listener.onSuccess(LiveStreamDTO.getLiveStreamsDataFromSnapShot(snapshot))
            }

            override fun onError(message: String) {
                listener.onFailure(message)
            }
        })
    }

    /*
* Detach observer from the member's live stream node.
* */
    fun removeLiveStreamObserverOnFirebase(streamID: String, memberID: String) {
        LSFirebaseUtility.unSubscribeFromLiveStreamNode(streamID, memberID)
    }


    /*
 * Adding comment on the stream.
 * */
    fun addCommentOnTheStreamOnFirebase(streamID: String?, commentData: HashMap<String, Any?>) {
        LSFirebaseUtility.addDataOnCommentsNode(streamID, commentData)
    }

    /*
     * Logs a stream setup error for the member's stream.
     * */
    fun logStreamSetupErrorInfoOnFirebase(memberID: String, streamID: String, message: String){
        LSFirebaseUtility.logStreamSetupErrorInfoOnFirebase(memberID, streamID, message)
    }


    /*
* Comments observer on that stream.
* */
    fun addCommentsObserverOnFirebase(streamID: String, listener: FirebaseResponseListener) {
        LSFirebaseUtility.subscribeToCommentsNode(streamID, object : DataListener {
            override fun onDataRetrieved(snapshot: Snapshot) {
                listener.onSuccess(CommentDTO.getCommentsListFromSnapShot(snapshot))
            }

            override fun onError(message: String) {
                listener.onFailure(message)
            }
        })
    }

    /**
     * Detach observer from comments node
     * @param streamID streamID.
     */
    fun removeCommentsObserverOnFirebase(streamID: String) {
        LSFirebaseUtility.unSubscribeFromCommentsNode(streamID)
    }

    /*
 * Reading the member's reaction state for this stream.
 * */
    fun hasReactedToThisStream(streamID: String, memberID : String, listener: DataListener) {
        // The result goes straight to the caller's listener and is not converted to a DTO here.
        LSFirebaseUtility.readReactionStateForSpecificUser(streamID, memberID, listener)
    }

    /*
 * Adding reaction on the stream.
 * */
    fun addReactionToStreamOnFirebase(streamID: String?, userID: String?, reactionData: HashMap<String, Any?>) {
        // A null userID skips the write silently. A null streamID is passed on unchecked.
        if (userID != null) {
            LSFirebaseUtility.addDataOnReactionsNode(streamID, userID, reactionData)
        }
    }

    /*
  * Remove reaction on the stream.
  * */
    fun removeReactionFromStreamOnFireabse(streamID: String?, memberID : String?) {
        // Unlike the add, both IDs are passed on even when null.
        LSFirebaseUtility.removeDataFromReactionsNode(streamID, memberID)
    }

    /*
  * Reaction observer on that stream.
  * */
    fun addReactionsObserverOnFirebase(streamID: String, listener: FirebaseResponseListener) {
        LSFirebaseUtility.subscribeToReactionsNode(streamID, object : DataListener {
            override fun onDataRetrieved(snapshot: Snapshot) {
                listener.onSuccess(ReactionDTO.getReactionsListFromSnapShot(snapshot))
            }

            override fun onError(message: String) {
                listener.onFailure(message)
            }
        })
    }

    /**
     * Detach observer from reaction node
     * @param streamID streamID.
     */
    fun removeReactionsObserverOnFirebase(streamID: String) {
        LSFirebaseUtility.unSubscribeFromReactionsNode(streamID)
    }


    /*
* Viewers observer on that stream.
* */
    fun addViewersObserverOnFirebase(streamID: String, listener: FirebaseResponseListener) {
        LSFirebaseUtility.subscribeToViewersNode(streamID, object : DataListener {
            override fun onDataRetrieved(snapshot: Snapshot) {
                listener.onSuccess(ViewersDTO.getViewersListFromSnapShot(snapshot))
            }

            override fun onError(message: String) {
                listener.onFailure(message)
            }
        })
    }

    /**
     * Detach observer from viewers node
     * @param streamID streamID.
     */
    fun removeViewersObserverOnFirebase(streamID: String) {
        LSFirebaseUtility.unSubscribeFromViewersNode(streamID)
    }


    /*
 * Updates the given node of the member's live stream entry.
 * */
    fun updateLiveStreamNodeOnFirebase(memberID: String, streamID: String, node: String, data : Any) {
        // Unlike CommentsRepository's Int-only version, data may be any value the node accepts.
        LSFirebaseUtility.updateDataOnLiveStreamsNode(memberID, streamID, node, data)
    }



}
