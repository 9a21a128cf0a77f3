package com.bridalio.repository

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.bridalio.listener.NetworkResponseListener
import com.bridalio.misc.LSRequestManager
import com.bridalio.misc.LiveStreamConfigurations
import com.bridalio.model.mystrean.LiveStreamDTO
import com.bridalio.model.upstream.SetUPLiveResponseHolder
import com.bridalio.network.NetworkError
import com.bridalio.network.RestCallback
import com.bridalio.utilities.LSFirebaseUtility

import firebase.mobile.client.listener.DataListener
import firebase.mobile.client.model.Snapshot

import retrofit2.Call

/**
 * Repository class to manage firebase and network communications for the member's own streams
 *
 * Uses singleton pattern to create only one instance
 */
class MyStreamsRepository private constructor(private val context: Context) : NetworkResponseListener {

    companion object {
        /**
         * Gives single instance of the repository class, which is thread safe
         *
         * @return returns a repository instance
         */
        var instance: MyStreamsRepository? = null
        /**
         * Only the first call builds the instance and sets up the Firebase client; the context
         * passed on later calls is ignored.
         */
        @Synchronized
        fun getInstance(context: Context) : MyStreamsRepository {
            if (instance == null) {
                instance = MyStreamsRepository(context)
                LSFirebaseUtility.initFirebaseClientWithAuth(context)
            }
            return instance as MyStreamsRepository
        }
    }

    private var updateLiveUserCall : Call<SetUPLiveResponseHolder>? = null

    private var updateLiveUserCallback : RestCallback<SetUPLiveResponseHolder>? = null

    /**
     * Live streams information of the observed member
     */
    private var myStreamsLiveData : MutableLiveData<ArrayList<LiveStreamDTO>>? = null

    /**
     * Each call replaces the LiveData, so a LiveData returned earlier stops getting updates. Call
     * this before observeLiveUserStreamsNodeOnFirebase, or snapshots are dropped while the field
     * is null.
     */
    fun getMyStreamsList() : LiveData<ArrayList<LiveStreamDTO>> {
        myStreamsLiveData = MutableLiveData()
        return myStreamsLiveData!!
    }

    fun observeLiveUserStreamsNodeOnFirebase(memberID : String) {
        LSFirebaseUtility.subscribeToLiveStreamsNode(memberID, object : DataListener {
            override fun onDataRetrieved(data: Snapshot) {
                // LiveData value assignment must run on the main thread.
                myStreamsLiveData?.value = LiveStreamDTO.getLiveStreamsListFromSnapShot(data)
            }

            override fun onError(errorMessage: String) {
                // Errors are published as null, so observers must treat null as a failed read
                // rather than an empty list.
                myStreamsLiveData?.value = null
            }
        })
    }

    fun stopObservingLiveStreamsNodeOnFirebase(memberID: String) {
        LSFirebaseUtility.unSubscribeFromLiveStreamsNode(memberID)
    }

    /**
     * Delete recorded stream on live streams node in firebase by updating streams status
     *
     * @param memberID: id of member to perform query on
     * @param streamID: id of current stream to be updated
     */
    fun deleteRecordedStreamOnLiveStreamNode(memberID: String, streamID: String) {
        // Deletion is a status write of 2, not removal of the entry; the recent streams node uses
        // the same value.
        LSFirebaseUtility.updateDataOnLiveStreamsNode(
                memberID, streamID,
                "stream_status", 2)
    }

    /**
     * Delete recorded stream on recent stream node in firebase by updating streams status
     *
     * @param memberID: id of member to perform query on
     * @param recentStreamId: id of recent stream to be updated
     */
    fun deleteRecordedStreamOnRecentStreamNode(memberID: String, recentStreamId : String) {
        LSFirebaseUtility.updateRecentStreamsStatus(memberID, recentStreamId, 2)
    }

    /**
     * Trigger the cloud function that updates live user information
     *
     * @param memberID: id of member to perform query on
     */
    fun triggerUpdateLiveUserCloudFunction(memberID : String?) {

        // Request code 11 is passed back to onSuccess and onFailure for this call.
        updateLiveUserCallback = RestCallback(this, LSRequestManager.UPDATE_LIVE_USER)
        // The URL is the configured cloud function base plus "/updateLiveUser". A null memberID
        // fails the String cast and throws before any request is made.
        updateLiveUserCall = LiveStreamConfigurations.getInstance(context)?.getMessagingServerClient()!!
            .apiService.triggerCloudFunctionUpdateLiveUser(
                (LiveStreamConfigurations.getInstance(context)?.getfbCloudFunctionUrl() as String) +
                        "/updateLiveUser",
                LiveStreamConfigurations.getInstance(context)!!.getQueryUpdateLiveUserCloudFunction(memberID as String)
            )

        // The request runs asynchronously; a new trigger overwrites the stored call and callback.
        updateLiveUserCall!!.enqueue(updateLiveUserCallback)
    }

    override fun onFailure(error: NetworkError, requestCode: Int) {
        // Failure of the cloud function trigger is ignored
    }

    /**
     * Add new data to live streams node of [memberID]
     *
     * @param data: HashMap containing stream details
     * @param memberID: Member ID which goes into firebase path
     */
    fun addStreamLiveInformationOnFirebase(data: HashMap<String, Any>, memberID: String) : String {
        return LSFirebaseUtility.addStreamInformationOnFirebase(data, memberID)
    }

    // dummy implementation of NetworkResponseListener
    override fun onSuccess(response: Any, requestCode: Int) {
    }

}
