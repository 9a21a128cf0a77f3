/*
 * Serves a member's follower list as LiveData. getFollowers first sets the value to the database
 * copy, then asks fetchFollowersFromServer for a network refresh, which runs only when forced or
 * when the stored expiry preference reports the list as expired. The Retrofit call is enqueued
 * with a RestCallback that routes the result back to this object's onSuccess or onFailure, tagged
 * with GET_FOLLOWERS_CALL. A usable response replaces the value, saves the list to the database
 * and renews the expiry; anything else sets null. Callers of getInstance share one instance and
 * therefore one LiveData.
 */
package com.bridalio.repository

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.bridalio.database.LSDatabaseHelper
import com.bridalio.listener.NetworkResponseListener
import com.bridalio.misc.LSAppPreference
import com.bridalio.misc.LSRequestManager
import com.bridalio.misc.LiveStreamConfigurations
import com.bridalio.model.followers.FollowerDTO
import com.bridalio.model.followers.FollowersListResponseHolder
import com.bridalio.network.NetworkError
import com.bridalio.network.RestCallback
import retrofit2.Call

internal class FollowersRepository(context: Context) : NetworkResponseListener, IFollowersRepository {

    private var followersCallback: RestCallback<FollowersListResponseHolder>? = null

    private var followersCall: Call<FollowersListResponseHolder>? = null

    /**
     * Created once in init and reused, so every getFollowers call returns the same LiveData and
     * earlier observers keep receiving updates.
     */
    private var followersLiveData: MutableLiveData<ArrayList<FollowerDTO>?>? = null
    private var context: Context? = null

    init {
        this.context = context
        followersLiveData = MutableLiveData()
    }

    override fun getFollowers(memberID: String): LiveData<ArrayList<FollowerDTO>?>? {

        // Setting the cached list before the fetch lets observers show data at once while the
        // network request is in flight.
        followersLiveData?.value = LSDatabaseHelper.getFollowersFromDB()
        fetchFollowersFromServer(false, memberID)

        return followersLiveData
    }

    fun fetchFollowersFromServer(isForceRefresh: Boolean, memberID: String) {

        // A forced refresh skips the expiry check; otherwise nothing is requested until the expiry
        // saved on the last success has passed.
        if (isForceRefresh || LSAppPreference.listTimeExpired(context!!, "followers_list_expiry_time_pref")) {

            followersCallback = RestCallback(this, LSRequestManager.GET_FOLLOWERS_CALL)
            // If the configuration instance, server client or API service is null, this stays null
            // and the enqueue below does nothing, leaving the cached value in place.
            followersCall = LiveStreamConfigurations.getInstance(context!!)?.getCmlmServerClient()?.let { cmlmRestService ->
                cmlmRestService?.apiService?.getFollowersViaNetwork(memberID, 0, 100000, LiveStreamConfigurations.getInstance(context!!)!!.getQueryMaptForCmlmAuth(memberID))
            }

            followersCall?.enqueue(followersCallback)
        }
    }

    override fun onSuccess(response: Any, requestCode: Int) {

        if (requestCode == LSRequestManager.GET_FOLLOWERS_CALL) {
            // The cast holds because only the callback created in fetchFollowersFromServer carries
            // GET_FOLLOWERS_CALL.
            val followerListResponseHolder = response as FollowersListResponseHolder

            // A missing body, an unsuccessful status or missing data all count as no list.
            if (followerListResponseHolder.response == null
                    || !followerListResponseHolder.response!!.isStatusSuccessful
                    || followerListResponseHolder.response!!.data == null) {
                followersLiveData!!.value = null
            } else {
                followersLiveData!!.value = followerListResponseHolder.response!!.data!!.myFollowers
                LSDatabaseHelper.saveFollowersIntoDatabase(followerListResponseHolder.response?.data?.myFollowers)
                // The expiry is renewed only after a good response, under the same key that
                // fetchFollowersFromServer checks.
                LSAppPreference.updateListExpiryTime(context!!, "followers_list_expiry_time_pref", 86400000L)
            }
        }
    }

    override fun onFailure(error: NetworkError, requestCode: Int) {
        if (requestCode == LSRequestManager.GET_FOLLOWERS_CALL) {
            // Failure posts null, so the cached rows stay, and leaves the expiry unchanged, so the
            // next call fetches again.
            followersLiveData!!.value = null
        }
    }

    companion object {

        private var instance: FollowersRepository? = null

        /**
         * The lock makes check-and-create atomic, so concurrent first calls build one instance;
         * later calls ignore their context.
         */
        @Synchronized
        fun getInstance(context: Context): FollowersRepository? {
            if (instance == null) {
                instance = FollowersRepository(context)
            }
            return instance
        }
    }
}
