/*
 * Base screen for following and suggestion lists. onCreate runs the subclass hooks initUI and
 * setupRV, then sets up the action bar. onStart gets the FollowingsViewModel and observes its
 * followings LiveData, passing each value to the abstract doActionOnObserverCallBack; onStop
 * removes that observer. Following and unfollowing a suggestion go through the same pattern: a
 * blocking loader, up to three cloud-function attempts five seconds apart, then a view-model
 * update and an analytics event. The search view is created in the options menu with this activity
 * as its query listener, so subclasses must implement the query callbacks.
 */
package com.bridalio.view.activity

import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.example.livestream.R
import com.bridalio.customviews.LSProgressDialog
import com.bridalio.listener.FollowStateListener
import com.bridalio.misc.LiveStreamConfigurations
import com.bridalio.model.followings.FollowingDTO
import com.bridalio.model.followings.FollowingsListData
import com.bridalio.model.followings.SuggestionDTO
import com.bridalio.tracker.LSFBAdapter
import com.bridalio.utilities.AlertDialogAndToastUtility
import com.bridalio.viewmodel.FollowingsViewModel
import com.splunk.mint.Mint

abstract class AllFollowingsSuggestionsBaseActivity : AppCompatActivity(), SearchView.OnQueryTextListener, FollowStateListener {


    protected var viewModel: FollowingsViewModel? = null
    protected var followingsAndSuggestionsRV: RecyclerView? = null
    private lateinit var searchView: SearchView
    private var progressDialog: LSProgressDialog? = null
    /**
     * Attempt budget shared by follow and unfollow; each operation starts from this value, which
     * is never changed.
     */
    private var retryCount = 3
    /**
     * Subclasses keep the latest search text here and reapply it whenever the list data changes.
     */
    protected var searchQuery: String? = ""


    /**
     * Subclasses that call findViewById in initUI must call setContentView before this runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initUI()
        setupRV()
        setupActionBar()
    }

    abstract fun initUI()
    abstract fun setupRV()

    private fun setupActionBar() {
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }


    /**
     * Runs on every onStart. ViewModelProviders returns the same view-model instance across
     * restarts, but list initialization is repeated each time. The observer added here is removed
     * in onStop, so observers do not pile up.
     */
    protected open fun observeViewModel() {
        val factory = FollowingsViewModel.Factory(application)
        viewModel = ViewModelProviders.of(this, factory).get(FollowingsViewModel::class.java)
        viewModel?.initializeFollowingsAndSuggestionsList()
        viewModel?.followingsLiveData!!.observe(this, Observer<FollowingsListData> { followingsData -> doActionOnObserverCallBack(followingsData) })
    }

    /**
     * Error-dialog button handler that performs no action of its own.
     */
    private object NoOpClickListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, i: Int) {
        }
    }

    abstract fun doActionOnObserverCallBack(listData: FollowingsListData?)

    private fun unobserveViewModel() {
        viewModel?.followingsLiveData?.removeObservers(this)
    }

    protected fun showLoader() {
        // A new dialog replaces the field each time, so hideLoaderIfNotAlready can dismiss only
        // the latest one.
        progressDialog = LSProgressDialog(this)
        progressDialog?.setCancelable(false)
        progressDialog?.show()
        progressDialog?.setMessage(getString(R.string.please_wait_msg))
    }

    protected fun hideLoaderIfNotAlready() {
        progressDialog?.also {
            if (it.isShowing) {
                it.dismiss()
            }
        }
    }

    protected fun showLoaderErrorMessage() {
        hideLoaderIfNotAlready()
        AlertDialogAndToastUtility.showAlertDialogueWithPositiveButton(this, getString(R.string.msg_something_went_wrong), NoOpClickListener)
    }

    override fun onStart() {
        super.onStart()
        observeViewModel()
    }

    override fun onStop() {
        super.onStop()
        unobserveViewModel()
    }

    override fun onStartFollowing(dto: SuggestionDTO) {
        /*
            calling the cloud function to subscribe for the notification of streamer
         */
        showLoader()
        retryFollow(retryCount, dto)
    }

    // Each failure retries after 5 seconds until the remaining attempts reach zero
    private fun retryFollow(retriesLeft: Int, dto: SuggestionDTO) {
        val remaining = retriesLeft - 1
        viewModel?.callFollowOrUnMuteCloudFunction(this, dto.userId, {
            hideLoaderIfNotAlready()
            viewModel?.also {
                // Throws if the configuration or the member id is missing, which happens after the
                // cloud call has already succeeded.
                val memberId = LiveStreamConfigurations.getInstance(this)!!.getMemberId()!!
                it.followUser(memberId, dto)
            }
            LSFBAdapter.logFollowedEvent(this, dto.userId)
        }, { exception: Exception ->
            if (remaining == 0) {
                showLoaderErrorMessage()
                Mint.logException(exception)
            } else {
                Handler().postDelayed({
                    this.retryFollow(remaining, dto)
                }, 5000L)
            }
        })
    }

    override fun onUnfollow(dto: FollowingDTO) {
        /*
            calling the cloud function to unsubscribe for the notification of streamer
         */
        showLoader()
        retryUnfollow(retryCount, dto)
    }

    /**
     * Uses the same three-attempt, five-second retry countdown as retryFollow.
     */
    private fun retryUnfollow(retriesLeft: Int, dto: FollowingDTO) {
        val remaining = retriesLeft - 1
        viewModel?.callUnFollowOrMuteCloudFunction(this, dto.userId, {
            hideLoaderIfNotAlready()
            // Unlike retryFollow, this asserts a non-null view model, so a null here throws
            // instead of skipping the update.
            val currentViewModel = viewModel!!
            val memberId = LiveStreamConfigurations.getInstance(this)!!.getMemberId()!!
            currentViewModel.unfollowUser(memberId, dto)
            LSFBAdapter.logUnFollowedEvent(this, dto.userId)
        }, { exception: Exception ->
            if (remaining == 0) {
                showLoaderErrorMessage()
                Mint.logException(exception)
            } else {
                Handler().postDelayed({
                    this.retryUnfollow(remaining, dto)
                }, 5000L)
            }
        })

    }

    override fun onSupportNavigateUp(): Boolean {
        // The action-bar up arrow behaves exactly like the back button.
        onBackPressed()
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.ls_dashboard_menu, menu)
        val searchItem = menu.findItem(R.id.ls_toolbar_search)

        // searchView is lateinit and gets its value only here, once the menu is inflated.
        searchView = searchItem.actionView as SearchView
        searchView.setOnQueryTextListener(this)

        return super.onCreateOptionsMenu(menu)
    }


}
