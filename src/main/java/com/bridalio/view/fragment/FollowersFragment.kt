/*
 * Shows the user's followers in a list fed by a FollowersViewModel LiveData, with swipe-to-refresh
 * and search filtering through the adapter. Views are bound in onViewCreated. The view model is
 * created and observed in onActivityCreated, and every resume forces a refresh. Each emission
 * switches between the list and an empty-message view, then dismisses the blocking progress dialog
 * and stops the refresh spinner, so the first result ends both loading indicators.
 */
package com.bridalio.view.fragment

import android.app.Application
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.example.livestream.R
import com.bridalio.customviews.LSProgressDialog
import com.bridalio.model.followers.FollowerDTO
import com.bridalio.tracker.LSFBAdapter
import com.bridalio.view.adapter.FollowersRVAdapter
import com.bridalio.viewmodel.FollowersViewModel

class FollowersFragment : LSDashboardBaseFragment() {
    private var listRV: RecyclerView? = null
    private var noFollowerMessageTV: TextView? = null
    private var followersAdapter: FollowersRVAdapter? = null
    /**
     * Handed to the adapter when it is built, then reassigned on every non-null emission; after
     * that, the adapter only gets newer lists through setFollowers.
     */
    private var followers: ArrayList<FollowerDTO> = ArrayList()
    private var progressDialog: LSProgressDialog? = null
    private var swipeRefreshContainer: SwipeRefreshLayout? = null
    private var viewModel: FollowersViewModel? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.followers_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initUI must run first, because setupRecyclerView dereferences listRV, which initUI looks
        // up.
        initUI(view)
        setupRecyclerView()
    }

    override fun onResume() {
        super.onResume()
        // By this point onActivityCreated has set viewModel, so each return to the fragment
        // reloads the data; the base class also logs the open event here.
        viewModel?.performForcedRefresh()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val application: Application = activity!!.application
        val followersViewModelFactory = FollowersViewModel.Factory(application)
        // The factory passes the Application to the view model, and ViewModelProviders keeps one
        // instance per fragment across configuration changes.
        viewModel = ViewModelProviders.of(this, followersViewModelFactory).get(FollowersViewModel::class.java)
        observeFollowers(viewModel)
    }

    private fun observeFollowers(viewModel: FollowersViewModel?) {
        // Throws if followersLiveData is null. The view is the lifecycle owner, so updates
        // stop when the fragment's view is destroyed.
        viewModel?.followersLiveData!!.observe(viewLifecycleOwner, Observer<ArrayList<FollowerDTO>?> { followersDTOS ->
            if (followersDTOS != null) {
                // A null emission skips this block but still falls through to stop both loading
                // indicators.
                followers = followersDTOS
                // Only a non-empty list reaches the adapter; an empty one just hides the
                // RecyclerView and shows the message.
                if (followersDTOS.isEmpty()) {
                    noFollowerMessageTV!!.visibility = View.VISIBLE
                    listRV!!.visibility = View.GONE
                } else {
                    followersAdapter!!.setFollowers(followers)
                    noFollowerMessageTV!!.visibility = View.GONE
                    listRV!!.visibility = View.VISIBLE
                }
            }
            progressDialog!!.dismiss()
            if (swipeRefreshContainer != null) {
                swipeRefreshContainer!!.isRefreshing = false
            }
        })
    }

    private fun setupRecyclerView() {
        listRV!!.layoutManager = LinearLayoutManager(context)
        followersAdapter = FollowersRVAdapter(context!!, followers)
        listRV!!.adapter = followersAdapter
    }

    override fun initUI(v: View) {
        listRV = v.findViewById(R.id.followers_rv)
        noFollowerMessageTV = v.findViewById(R.id.no_follower_msg)
        progressDialog = LSProgressDialog(context!!)
        // The dialog can't be cancelled, so it stays until the first emission dismisses it; it is
        // shown only when isFragmentVisible reports the fragment as visible.
        progressDialog!!.setCancelable(false)
        if (isFragmentVisible()) {
            progressDialog!!.show()
            progressDialog!!.setTitle(getString(R.string.please_wait_msg))
            progressDialog!!.setMessage(getString(R.string.loading_followers_msg))
        }
        swipeRefreshContainer = v.findViewById(R.id.followers_swipe_refresh)
        setupSwipeRefresh()
    }

    private fun setupSwipeRefresh() {
        swipeRefreshContainer?.setOnRefreshListener {
            // The observer clears isRefreshing once the new data arrives.
            viewModel?.performForcedRefresh()
        }
    }

    override fun onQueryTextSubmit(query: String): Boolean {
        // Submit and text change filter the same way, so results update on every keystroke.
        followersAdapter!!.filter.filter(query)
        return true
    }

    override fun onQueryTextChange(query: String): Boolean {
        followersAdapter!!.filter.filter(query)
        return true
    }

    override fun logOpenEvent() {
        LSFBAdapter.logLiveFollowersOpened(context)
    }

    companion object {
        fun getInstance(params: Bundle?): FollowersFragment {
            val followersFragment = FollowersFragment()
            followersFragment.arguments = params
            return followersFragment
        }
    }
}
