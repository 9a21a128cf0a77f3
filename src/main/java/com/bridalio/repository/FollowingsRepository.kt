/*
 * Provides the followings-and-suggestions list as LiveData and merges into it the users a Firebase
 * live-users node reports as live. getFollowings creates a fresh LiveData, sets a non-empty
 * database copy, and starts a server fetch gated by a stored expiry; a good response sets the
 * data, saves it and renews the expiry. Follow and notification status changes are sent to the
 * server and written to the database at once, without waiting for the reply. Every successful
 * response, and each change on the subscribed live-users node, rebuilds the value from the current
 * followings and suggestions plus the snapshot's live users.
 */
package com.bridalio.repository

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.bridalio.database.LSDatabaseHelper
import com.bridalio.listener.FollowingStateChangeResponseListener
import com.bridalio.listener.NetworkResponseListener
import com.bridalio.misc.LSAppPreference
import com.bridalio.misc.LSRequestManager
import com.bridalio.misc.LiveStreamConfigurations
import com.bridalio.model.followings.FollowingsListData
import com.bridalio.model.followings.FollowingsListResponseHolder
import com.bridalio.model.followingstatus.FollowingStatusResponseHolder
import com.bridalio.model.notifications.NotificationStatusResponseHolder
import com.bridalio.model.upstream.LiveUserDTO
import com.bridalio.network.NetworkError
import com.bridalio.network.RestCallback
import com.bridalio.utilities.LSFirebaseUtility
import firebase.mobile.client.listener.DataListener
import firebase.mobile.client.model.Snapshot
import retrofit2.Call

internal class FollowingsRepository(context: Context) : NetworkResponseListener, IFollowingRepository {

    /**
     * Holds only the listener from the latest updateFollowingStatus call; a second call before the
     * first reply replaces it, so both results reach the newer listener.
     */
    private var stateChangeListener: FollowingStateChangeResponseListener? = null

    private var followingsCallback: RestCallback<FollowingsListResponseHolder>? = null
    private var statusCallback: RestCallback<FollowingStatusResponseHolder>? = null
    private var notificationCallback: RestCallback<NotificationStatusResponseHolder>? = null

    private var followingsCall: Call<FollowingsListResponseHolder>? = null
    private var statusCall: Call<FollowingStatusResponseHolder>? = null
    private var notificationCall: Call<NotificationStatusResponseHolder>? = null

    /**
     * Replaced on every getFollowings call, so callbacks and live-user updates reach only the most
     * recently returned LiveData.
     */
    private var followingsLiveData: MutableLiveData<FollowingsListData>? = null
    private var context: Context? = null

    init {
        this.context = context
    }

    override fun getFollowings(memberID: String): MutableLiveData<FollowingsListData>? {

        // A new LiveData per call means observers of an earlier call stop getting updates.
        followingsLiveData = MutableLiveData()
        // An empty cache (first use) is not posted: the first emission, which acts on a live-stream
        // push, is then the server's list.
        LSDatabaseHelper.getFollowingsAndSuggestionsFromDB().takeIf { !it.followings.isNullOrEmpty() || !it.suggestions.isNullOrEmpty() }
            ?.let { followingsLiveData?.value = it }

        fetchFollowingsAndSuggestionsFromServer(false, memberID)

        return followingsLiveData
    }

    fun fetchFollowingsAndSuggestionsFromServer(isForceRefresh: Boolean, memberID: String) {

        // A forced refresh bypasses the expiry preference; otherwise the request is made only once
        // the stored expiry has passed.
        if (isForceRefresh || LSAppPreference.listTimeExpired(context!!, "followings_list_expiry_time_pref")) {

            followingsCallback = RestCallback(this, LSRequestManager.GET_FOLLOWINGS_CALL)

            // If any link in this chain is null, the call stays null and the enqueue below is
            // skipped.
            followingsCall = LiveStreamConfigurations.getInstance(context!!)?.getCmlmServerClient()?.let { cmlmRestService ->
                cmlmRestService?.apiService?.getFollowingsViaNetwork(memberID, 0, 50, LiveStreamConfigurations.getInstance(context!!)?.getQueryMaptForCmlmAuth(memberID)!!)
            }


            followingsCall?.enqueue(followingsCallback)
        }
    }

    override fun updateFollowingStatus(memberID: String, targetMemberId: String, status: Int, listener: FollowingStateChangeResponseListener, context: Context) {
        this.stateChangeListener = listener
        this.statusCallback = RestCallback(this, LSRequestManager.UPDATE_FOLLOWING_STATUS_CALL)
        // Uses the context passed in rather than the stored one.
        this.statusCall = LiveStreamConfigurations.getInstance(context)?.getCmlmServerClient()?.let { cmlmRestService ->
            cmlmRestService?.apiService?.updateFollowingStatus(memberID, targetMemberId, status, LiveStreamConfigurations.getInstance(context)!!.getQueryMaptForCmlmAuth(memberID))
        }
        this.statusCall?.enqueue(statusCallback)
        // The database row changes immediately; onFailure only tells the listener and does not
        // restore the previous status.
        LSDatabaseHelper.updateFollowingStatusInDatabase(targetMemberId, status.getBoolean())
    }

    override fun onSuccess(response: Any, requestCode: Int) {

        if (requestCode == LSRequestManager.GET_FOLLOWINGS_CALL) {

            val followingListResponseHolder = response as FollowingsListResponseHolder

            // Unlike the followers list, missing data is not checked here, so a successful status
            // with null data sets null.
            if (followingListResponseHolder.response == null || !followingListResponseHolder.response!!.isStatusSuccessful) {
                followingsLiveData!!.value = null
            } else {
                followingsLiveData!!.value = followingListResponseHolder.response!!.data
                LSDatabaseHelper.saveFollowingsAndSuggestionsIntoDatabase(followingListResponseHolder?.response?.data)
                LSAppPreference.updateListExpiryTime(context!!, "followings_list_expiry_time_pref", 86400000L)

            }

        } else if (requestCode == LSRequestManager.UPDATE_FOLLOWING_STATUS_CALL) {
            val followingStatusResponseHolder = response as FollowingStatusResponseHolder

            // An unsuccessful or empty reply calls neither listener method, so the caller hears
            // nothing back.
            if (followingStatusResponseHolder.response != null && followingStatusResponseHolder.response!!.isStatusSuccessful) {
                stateChangeListener?.let {
                    stateChangeListener?.onOperationSuccess(followingStatusResponseHolder?.response?.data?.targetMemberId, followingStatusResponseHolder
                            ?.response?.data?.isFollowingStatus!!.getInt())
                }
            }
        }

        // Runs after every success, including status and notification replies, so live users are
        // read again once the list may have changed.
        readLiveUsersOnce()
    }


    override fun onFailure(error: NetworkError, requestCode: Int) {
        if (requestCode == LSRequestManager.GET_FOLLOWINGS_CALL) {
            // A failed notification status request matches neither branch and is ignored.
            followingsLiveData!!.value = null
        } else if (requestCode == LSRequestManager.UPDATE_FOLLOWING_STATUS_CALL) {
            stateChangeListener?.let {
                stateChangeListener?.onOperationFailure()
            }
        }
    }

    /*Subscribes to the live users node and refreshes the live users of the current list on each change*/
    fun addLiveUsersObserverOnFirebase() {
        LSFirebaseUtility.subscribeToLiveUsersNode(object : DataListener {
            override fun onDataRetrieved(snapshot: Snapshot) {
                updateLiveUsers(snapshot)

            }

            // Errors are ignored; the LiveData keeps its last value.
            override fun onError(s: String) {

            }
        })
    }

    /**
     * Reads the live-users node once instead of subscribing, using the same merge as the live
     * observer.
     */
    private fun readLiveUsersOnce() {

        LSFirebaseUtility.readDataFromLiveUsersNode(object : DataListener {
            override fun onDataRetrieved(snapshot: Snapshot) {
                updateLiveUsers(snapshot)
            }

            override fun onError(s: String) {

            }
        })
    }

    fun removeLiveUsersObserverOnFirebase() {
        LSFirebaseUtility.unSubscribeFromLiveUsersNode()
    }

    /**
     * Does nothing until getFollowings has run and followingsLiveData holds a value.
     */
    private fun updateLiveUsers(snapshot: Snapshot) {

        // With no list yet the snapshot is dropped, since there are no followings or suggestions
        // to attach live users to.
        if (followingsLiveData?.value != null) {

            // Building a new FollowingsListData keeps the followings and suggestions and replaces
            // only the live users, so observers receive a fresh value.
            followingsLiveData!!.value = FollowingsListData(followingsLiveData!!.value!!.followings, followingsLiveData!!.value!!.suggestions, LiveUserDTO.getLiveUsersArrayFromSnapShot(snapshot))
        }
    }

    /**
     * One-off read of a single user's entry, delivered straight to the caller's listener without
     * touching the LiveData.
     */
    fun checkLiveUserStatusOn(userID: String, listener: DataListener) {
        LSFirebaseUtility.readDataFromSpecificLiveUsersNode(userID, listener)

    }

    /**
     * No listener is kept: on success the live users are reread, and a failure is ignored while
     * the database keeps the new status.
     */
    fun updateNotificationStatus(memberID: String, targetMemberId: String, status: Int, context: Context) {
        this.notificationCallback = RestCallback(this, LSRequestManager.UPDATE_NOTIFICATION_STATUS_CALL)

        this.notificationCall = LiveStreamConfigurations.getInstance(context)?.getCmlmServerClient()?.let { cmlmRestService ->
            cmlmRestService?.apiService?.updateNotificationStatus(memberID, targetMemberId, status, LiveStreamConfigurations.getInstance(context)!!.getQueryMaptForCmlmAuth(memberID))
        }
        this.notificationCall?.enqueue(notificationCallback)
        LSDatabaseHelper.updateNotificationStatusInDatabase(targetMemberId, status.getBoolean())


    }

    companion object {
        private var instance: FollowingsRepository? = null


        /**
         * Only the first call creates the instance and initializes the Firebase client with auth;
         * later calls ignore their context.
         */
        @Synchronized
        fun getInstance(context: Context): FollowingsRepository? {
            if (instance == null) {
                instance = FollowingsRepository(context)
                LSFirebaseUtility.initFirebaseClientWithAuth(context)


            }
            return instance
        }
    }


}
