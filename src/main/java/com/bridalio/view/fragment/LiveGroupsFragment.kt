/*
 * Lists live groups from a LiveGroupsViewModel and re-queries the live users node on each resume,
 * every 10 seconds while resumed, and whenever the network returns; all of this stops on pause.
 * Each list emission reapplies the current search query, handles any pending push arguments, and
 * updates the progress dialog and the empty view. A push bundle carrying LIVE_USER_ID makes the
 * fragment ask the view model whether that stream may open. It then either launches
 * DownstreamActivity or shows a stream-ended dialog.
 */
package com.bridalio.view.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.example.livestream.R
import com.example.livestream.databinding.FragmentLiveGroupsBinding
import com.bridalio.constants.LSBundleConstants
import com.bridalio.customviews.LSProgressDialog
import com.bridalio.listener.LSNetworkStateListener
import com.bridalio.model.followings.AllowedLiveUser
import com.bridalio.model.followings.LiveGroup
import com.bridalio.model.upstream.LiveUserDTO
import com.bridalio.tracker.LSFBAdapter
import com.bridalio.utilities.AlertDialogAndToastUtility
import com.bridalio.utilities.NetworkUtility
import com.bridalio.view.activity.DownstreamActivity
import com.bridalio.view.adapter.LiveGroupAdapter
import com.bridalio.viewmodel.LiveGroupsViewModel
import java.io.Serializable
import java.util.Timer
import java.util.TimerTask

class LiveGroupsFragment : LSDashboardBaseFragment(), LSNetworkStateListener {
    private var refreshTimer: Timer? = null
    private lateinit var binding: FragmentLiveGroupsBinding
    /**
     * Both values are in milliseconds: the first tick comes 10 s after resume, then one every 10
     * s.
     */
    private val refreshPeriod: Long = 10000
    private val initialDelay: Long = 10000
    private val viewModel: LiveGroupsViewModel by lazy {
        // Built once on first access by calling the factory's create directly, so the instance
        // belongs to this fragment object rather than to a ViewModelStore.
        ViewModelProvider.AndroidViewModelFactory(activity!!.application)
                .create(LiveGroupsViewModel::class.java)
    }
    private var alertDialog: AlertDialog? = null
    private var searchQuery: String? = null
    private var liveGroupsList: List<LiveGroup> = emptyList()
    private var progressDialog: LSProgressDialog? = null
    private var handledAllowedLiveUser: AllowedLiveUser? = null
    /**
     * Looked up in the binding root on every access rather than cached.
     */
    private val no_live_groups: View get() = binding.root.findViewById(R.id.no_live_groups)

    override fun logOpenEvent() {
        LSFBAdapter.logLiveInvitedOpened(context)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        binding = DataBindingUtil.inflate(
                inflater, R.layout.fragment_live_groups, container, false
        )
        binding.adapter = LiveGroupAdapter(emptyList())
        viewModel.liveGroups.observe(viewLifecycleOwner, Observer<List<LiveGroup>> {
            liveGroupsList = it
            isTheInitialDataLoaded = true
            // Passing searchQuery keeps an active filter applied when new data arrives.
            binding.adapter!!.setList(searchQuery, it)
            // Push arguments are handled here, so they wait for the first list; doActionOnPush
            // clears the arguments, so each bundle is acted on once.
            doActionOnPush(arguments)
            dismissProgress()
            updateEmptyState()
        })
        return binding.root
    }

    private fun updateEmptyState() {
        if (liveGroupsList.isEmpty()) {
            no_live_groups.visibility = View.VISIBLE
        } else {
            no_live_groups.visibility = View.GONE
        }
    }

    private fun showFetchingProgress() {
        // The dialog appears only before the first emission and only with a network; when offline
        // before the first load, the empty view is shown instead.
        if (!isTheInitialDataLoaded && NetworkUtility.isNetworkAvailable(context!!)) {
            progressDialog = LSProgressDialog(context!!)
            progressDialog?.setCancelable(false)
            progressDialog?.show()
            progressDialog?.setTitle(getString(R.string.please_wait_msg))
            progressDialog?.setMessage(getString(R.string.fetching_Live_Groups))
        } else {
            updateEmptyState()
        }
    }

    private fun dismissProgress() {
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
        }
    }

    override fun onResume() {
        super.onResume()
        showFetchingProgress()
        viewModel.observeLiveUsersNode()
        startRefreshTimer()
    }

    override fun onPause() {
        super.onPause()
        dismissProgress()
        viewModel.stopObservingFirebase()
        stopRefreshTimer()
    }

    fun doActionOnPush(bundle: Bundle?) {
        if (bundle != null && bundle[LSBundleConstants.LIVE_USER_ID] != null) {
            viewModel.shouldOpenStreamOnPush(bundle[LSBundleConstants.LIVE_USER_ID] as String)
            // Earlier observers are removed first so that repeated pushes don't stack handlers.
            viewModel.allowedLiveUser.removeObservers(viewLifecycleOwner)
            viewModel.allowedLiveUser.observe(
                    viewLifecycleOwner, Observer<AllowedLiveUser> {
                // This identity check skips an object already handled, for example when LiveData
                // redelivers its last value to a new observer.
                if (it === handledAllowedLiveUser) return@Observer
                handledAllowedLiveUser = it
                when {
                    it.isAllowed -> openDownstream(it.liveUserDTO!!)
                    else -> showStreamEndedDialog()
                }
            })
        }
        this.arguments = null
    }

    private fun openDownstream(liveUserDTO: LiveUserDTO) {
        val intent = Intent(context, DownstreamActivity::class.java)
        intent.putExtra("live_user", liveUserDTO as Serializable)
        context!!.startActivity(intent)
    }

    private fun showStreamEndedDialog() {
        alertDialog?.let {
            if (it.isShowing) {
                return
            }
        }
        alertDialog = AlertDialogAndToastUtility.getAlertDialogueWithPositiveButton(context!!,
                getString(R.string.stream_already_ended), null
        )
        alertDialog?.show()
    }

    fun updateFragmentArguments(bundle: Bundle?) {
        this.arguments = bundle
    }

    private fun startRefreshTimer() {
        // A cancelled Timer can't be scheduled again, so each resume creates a new one; its task
        // runs on the Timer's background thread.
        refreshTimer = Timer()
        refreshTimer!!.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                viewModel.observeLiveUsersNode()
            }
        }, initialDelay, refreshPeriod)
    }

    private fun stopRefreshTimer() {
        // Relies on startRefreshTimer having run in the matching onResume.
        refreshTimer!!.cancel()
        refreshTimer!!.purge()
    }

    override fun initUI(v: View) {
    }

    override fun onQueryTextSubmit(query: String): Boolean {
        return applySearchQuery(query)
    }

    override fun onQueryTextChange(newText: String): Boolean {
        return applySearchQuery(newText)
    }

    private fun applySearchQuery(query: String): Boolean {
        // Search callbacks can arrive before onCreateView assigns binding; the query is stored
        // only once the binding exists, and later setList calls reuse it.
        if (this::binding.isInitialized) {
            searchQuery = query
            binding.adapter!!.search(query)
        }
        return true
    }

    override fun onNetworkConnected() {
        viewModel.observeLiveUsersNode()
    }

    override fun onNetworkDisconnected() {
        // Closes any fetching dialog and shows the empty view if no groups have loaded yet.
        dismissProgress()
        updateEmptyState()
    }

    companion object {
        @JvmStatic
        fun getInstance(
                params: Bundle?
        ): LiveGroupsFragment {
            return LiveGroupsFragment().apply {
                arguments = params
            }
        }
    }
}
