/*
 * Shows the user's followings in a searchable list and lets each entry's notifications be muted or
 * unmuted. The base activity drives setup and observation and hands each list update to
 * doActionOnObserverCallBack, which swaps the adapter data and reapplies the current search. Mute
 * and unmute each show a blocking loader and then call a cloud function up to maxAttempts times.
 * Only on success do they update the stored notification status and log the event.
 */
package com.bridalio.view.activity

import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.livestream.R
import com.bridalio.listener.MuteUnMuteListener
import com.bridalio.listener.MuteUnMuteResponseListener
import com.bridalio.model.followings.FollowingDTO
import com.bridalio.model.followings.FollowingsListData
import com.bridalio.tracker.LSFBAdapter
import com.bridalio.view.adapter.FollowingsRVAdapter
import com.splunk.mint.Mint

class AllFollowingsActivity : AllFollowingsSuggestionsBaseActivity(), MuteUnMuteListener {


    private var adapter: FollowingsRVAdapter? = null
    private var followings: ArrayList<FollowingDTO>? = ArrayList()
    /**
     * Total number of cloud-function calls for one mute or unmute, not the number of retries after
     * the first.
     */
    private var maxAttempts = 3

    override fun onCreate(savedInstanceState: Bundle?) {
        // The content view must be set before super.onCreate, because the base onCreate calls
        // initUI, whose findViewById would otherwise find no view.
        setContentView(R.layout.activity_all_followings)
        super.onCreate(savedInstanceState)
    }

    override fun initUI() {
        followingsAndSuggestionsRV = findViewById(R.id.ui_all_followings_list_rv)
    }

    override fun setupRV() {
        followingsAndSuggestionsRV!!.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // The adapter starts with the empty list. Real data arrives later through setFollowings
        // when the observer fires.
        adapter = FollowingsRVAdapter(this, followings, this, this)
        followingsAndSuggestionsRV!!.adapter = adapter
    }

    override fun doActionOnObserverCallBack(listData: FollowingsListData?) {
        // A null update keeps the previously held list rather than clearing it.
        if (listData != null) {
            followings = listData.followings
        }

        if (followings != null && followings!!.isNotEmpty()) {
            adapter?.setFollowings(followings!!)
            followingsAndSuggestionsRV?.visibility = View.VISIBLE
        } else {
            followingsAndSuggestionsRV?.visibility = View.GONE
        }

        // Fresh data would otherwise show unfiltered even while the search box still holds a
        // query.
        if (!searchQuery.isNullOrEmpty()) {
            adapter?.filter?.filter(searchQuery)
        }

    }

    override fun onStart() {
        super.onStart()
        // viewModel is created by the base onStart inside super.onStart, so this call must come
        // after super to avoid a null on the first start.
        viewModel!!.observeLiveUsersOnFirebase()
    }

    override fun onStop() {
        super.onStop()
        viewModel!!.stopObservingLiveUsersOnFirebase()
    }

    override fun unMuteFollowingUser(dto: FollowingDTO, responseListener: MuteUnMuteResponseListener) {
    /*
            calling the cloud function to unmute the notification for the streamer
        */
        showLoader()
        // The loader shown above stays up across all retries and is hidden only on success or
        // final failure.
        retryUnmute(maxAttempts, dto, responseListener)
    }

    // Each failure retries after 5 seconds until the remaining attempts reach zero
    private fun retryUnmute(retriesLeft: Int, dto: FollowingDTO, listener: MuteUnMuteResponseListener) {
        // With maxAttempts 3, the calls run with retriesLeft 3, 2 and 1, so remaining is 2, 1 and
        // 0, and the error shows after the third failure.
        val remaining = retriesLeft - 1
        viewModel?.callFollowOrUnMuteCloudFunction(this, dto.userId, {
            listener.onUnMuteOperationSuccess()
            hideLoaderIfNotAlready()
            // Notification status becomes 1 after an unmute and 0 after a mute.
            viewModel?.updateNotificationStatusForUser(dto, 1)
            LSFBAdapter.logUnMutedEvent(applicationContext, dto.userId)
        }, { exception: Exception ->
            if (remaining == 0) {
                showLoaderErrorMessage()
                Mint.logException(exception)
            } else {
                Handler().postDelayed({
                    this.retryUnmute(remaining, dto, listener)
                }, 5000L)
            }
        })
    }

    override fun muteFollowingUser(dto: FollowingDTO, responseListener: MuteUnMuteResponseListener) {
    /*
        calling the cloud function to mute the notification for the streamer
     */
        showLoader()
        retryMute(maxAttempts, dto, responseListener)
    }

    private fun retryMute(retriesLeft: Int, dto: FollowingDTO, listener: MuteUnMuteResponseListener) {
        // Same countdown as retryUnmute: three attempts five seconds apart, then an error dialog
        // and exception log.
        val remaining = retriesLeft - 1
        viewModel?.callUnFollowOrMuteCloudFunction(this, dto.userId, {
            listener.onMuteOperationSuccess()
            hideLoaderIfNotAlready()
            // Status 0 marks the user as muted, the counterpart of the 1 written on unmute.
            viewModel?.updateNotificationStatusForUser(dto, 0)
            LSFBAdapter.logMutedEvent(applicationContext, dto.userId)
        }, { exception: java.lang.Exception ->
            if (remaining == 0) {
                showLoaderErrorMessage()
                Mint.logException(exception)
            } else {
                Handler().postDelayed({
                    this.retryMute(remaining, dto, listener)
                }, 5000L)
            }
        })
    }

    override fun onQueryTextSubmit(query: String): Boolean {
        return applySearchQuery(query)
    }

    override fun onQueryTextChange(query: String): Boolean {
        return applySearchQuery(query)
    }

    private fun applySearchQuery(query: String): Boolean {
        // The query is stored so doActionOnObserverCallBack can reapply it when new data arrives.
        searchQuery = query
        adapter?.filter?.filter(query)
        // Returning true reports the query event as handled by this listener.
        return true
    }


}
