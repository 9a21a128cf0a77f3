/*
 * Shows the member's followed users and suggested users in two lists, and runs follow, unfollow,
 * mute and unmute actions on them. FollowingsViewModel feeds a FollowingsListData observer
 * registered in onResume. Each emission replaces both lists, trims each section to ten rows,
 * reapplies any search text and then checks the fragment arguments for a pushed live-user id.
 * While the fragment is resumed, a Timer asks the view model to re-observe live users every ten
 * seconds; onPause removes the observer, stops that observation and cancels the timer. Each
 * follow-type action shows a blocking progress dialog and calls a cloud function up to three
 * times, five seconds apart, before showing an error alert.
 */
package com.bridalio.view.fragment

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.example.livestream.R
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.bridalio.constants.LSBundleConstants
import com.bridalio.customviews.LSProgressDialog
import com.bridalio.listener.FollowStateListener
import com.bridalio.listener.MuteUnMuteListener
import com.bridalio.listener.MuteUnMuteResponseListener
import com.bridalio.misc.LiveStreamConfigurations
import com.bridalio.model.followings.FollowingDTO
import com.bridalio.model.followings.FollowingsListData
import com.bridalio.model.followings.SuggestionDTO
import com.bridalio.model.upstream.LiveUserDTO
import com.bridalio.repository.FollowingsRepository
import com.bridalio.tracker.LSFBAdapter
import com.bridalio.utilities.AlertDialogAndToastUtility
import com.bridalio.view.activity.AllFollowingsActivity
import com.bridalio.view.activity.AllSuggestionsActivity
import com.bridalio.view.activity.DownstreamActivity
import com.bridalio.view.adapter.FollowingsRVAdapter
import com.bridalio.view.adapter.SuggestionsRVAdapter
import com.bridalio.viewmodel.FollowingsViewModel
import com.splunk.mint.Mint
import firebase.mobile.client.listener.DataListener
import firebase.mobile.client.model.Snapshot
import java.io.Serializable
import java.util.Collections
import java.util.Timer
import java.util.TimerTask

/**
 * <h1>FollowingFragment</h1>
 * <p>
 * Following fragment to show following user's with stream status of each user
 */

class FollowingFragment: LSDashboardBaseFragment(), FollowStateListener, MuteUnMuteListener {
    /**
     * Replaced wholesale by each live-data emission; shouldOpenStreamOnPush searches it with !!,
     * so it must be non-null when a push is handled.
     */
    private var followingsList: ArrayList<FollowingDTO>? = ArrayList()
    private var suggestionsList: ArrayList<SuggestionDTO>? = ArrayList()
    private var followingsRecyclerView: RecyclerView? = null
    private var suggestionsRecyclerView: RecyclerView? = null
    private var followingsAdapter: FollowingsRVAdapter? = null
    private var suggestionsAdapter: SuggestionsRVAdapter? = null
    private var viewAllFollowingsButton: Button? = null
    private var viewAllSuggestionsButton: Button? = null
    private var suggestionsLabel: LinearLayout? = null
    private var loadingDialog: LSProgressDialog? = null
    private var swipeRefreshContainer: SwipeRefreshLayout? = null
    /**
     * Holds the last search text so the observer can re-filter both adapters after fresh data
     * replaces their contents; empty means no filtering.
     */
    private var searchQuery = ""
    /**
     * Shared by all four follow-type actions; each new action overwrites it with a fresh dialog,
     * so only the latest one can be reached for dismissal.
     */
    private var followProgressDialog: LSProgressDialog? = null
    private var viewModel: FollowingsViewModel? = null
    private var refreshTimer: Timer? = null
    /**
     * Total attempts per action, including the first: with 3, newRetries runs 2, 1, 0, and a
     * failure of the third call shows the error alert.
     */
    private var maxRetries = 3

    companion object {
        /**
         * Both constants are passed to scheduleAtFixedRate, so the first timed live-status refresh
         * fires ten seconds after onResume and then every ten seconds.
         */
        private const val refreshPeriodMillis: Long = 10_000
        private const val refreshDelayMillis: Long = 10_000

        /**
         * Creates the fragment with the given bundle as its arguments; a bundle holding
         * LIVE_USER_ID makes the first data load try to open that user's stream.
         */
        fun getInstance(args: Bundle?): FollowingFragment {
            val f = FollowingFragment()
            f.arguments = args
            return f
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.following_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initUI must run first because setupRecyclerViews dereferences the recycler views with
        // !!, and they stay null until findViewById assigns them.
        initUI(view)
        setupRecyclerViews()
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Needs a non-null host activity for its application. The provider is keyed to this
        // fragment, so later lookups with this fragment return the same view model.
        val factory = FollowingsViewModel.Factory(
            activity!!.application
        )

        viewModel = ViewModelProviders.of(this, factory)
            .get(FollowingsViewModel::class.java)

        // observeFollowings calls this again on every resume, so it runs more than once for each
        // fragment.
        viewModel?.initializeFollowingsAndSuggestionsList()
    }

    /**
     * To set up RecyclerView
     * Creating adapter for following items and suggested users
     */
    private fun setupRecyclerViews(){
        // Both lists start with empty adapters that the observer fills later; orientation 1 is
        // LinearLayoutManager's vertical constant.
        followingsRecyclerView!!.layoutManager = LinearLayoutManagerWrapper(context!!, 1, false)
        // The fragment is passed as both the follow-state listener and the mute/unmute listener,
        // so row actions in the list reach the overrides below.
        followingsAdapter = FollowingsRVAdapter(
            context!!,
            ArrayList(),
            this@FollowingFragment,
            this@FollowingFragment
        )
        followingsRecyclerView!!.adapter = followingsAdapter
        suggestionsRecyclerView!!.layoutManager = LinearLayoutManagerWrapper(context!!, 1, false)
        suggestionsAdapter = SuggestionsRVAdapter(context!!, ArrayList(), this@FollowingFragment)
        suggestionsRecyclerView!!.adapter = suggestionsAdapter
    }

    /**
     * To show follow process dialog
     */
    private fun showFollowProgress(){
        // A new dialog is built on every call. It cannot be cancelled, so it stays up through any
        // retries until success dismisses it or showErrorAlert runs after the last failed attempt.
        followProgressDialog = LSProgressDialog(context!!)
        followProgressDialog?.apply {
            setCancelable(false)
            show()
            setMessage(getString(R.string.please_wait_msg))
        }
    }

    /**
     * To dismiss followProgressDialog
     */
    private fun dismissFollowProgress(){
        // Checks both for a missing dialog and for one already closed, so a second call does
        // nothing.
        if(followProgressDialog != null && followProgressDialog!!.isShowing){
            followProgressDialog?.dismiss()
        }
    }

    /**
     * To show error message in case of failure in following/unfollowing process
     */
    private fun showErrorAlert(){
        dismissFollowProgress()

        // Shown only after the final attempt fails; the progress dialog is dismissed first so it
        // does not remain behind this alert.
        AlertDialogAndToastUtility.showAlertDialogueWithPositiveButton(
            context!!,
            getString(R.string.msg_something_went_wrong),
            DialogInterface.OnClickListener { dialog, which ->

            })
    }

    /**
     * Called from onViewCreated before setupRecyclerViews; it only looks up views and attaches
     * click listeners.
     */
    override fun initUI(v: View) {
        followingsRecyclerView = v.findViewById(R.id.followings_rv)
        suggestionsRecyclerView = v.findViewById(R.id.suggestions_rv)
        suggestionsLabel = v.findViewById(R.id.suggestions_lbl)
        swipeRefreshContainer = v.findViewById(R.id.followings_swipe_refresh)
        viewAllFollowingsButton = v.findViewById(R.id.view_all_followings)
        viewAllSuggestionsButton = v.findViewById(R.id.view_all_suggestions)
        setupClickListeners()
    }

    /**
     *  To set up click listener
     */
    private fun setupClickListeners(){
        // viewModel is read when the user pulls, not here, so the listener works even though
        // viewModel is still null when initUI runs. The followings observer clears the spinner
        // once new data arrives.
        swipeRefreshContainer?.setOnRefreshListener {
            viewModel?.performForcedRefresh()
        }
        viewAllFollowingsButton?.setOnClickListener {
            activity?.apply {
                // Both buttons do nothing when the fragment is detached, because activity is then
                // null.
                val intent = Intent(this, AllFollowingsActivity::class.java)
                startActivity(intent)
            }
        }
        viewAllSuggestionsButton?.setOnClickListener {
            activity?.apply {
                val intent = Intent(this, AllSuggestionsActivity::class.java)
                startActivity(intent)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The order is: register the observer, show the loading dialog (only before the first
        // emission), start live-user observation, start the timer, then force a refresh. onPause
        // undoes the first four in the same order.
        observeFollowings()
        showFollowingsLoading()
        viewModel!!.observeLiveUsersOnFirebase()
        startRefreshTimer()
        viewModel?.performForcedRefresh()
    }

    /**
     * To remove onResume() method observers and
     * stop fetching live users streams status
     */
    override fun onPause() {
        // Each resume adds a new observer and creates a new Timer, so both are removed here to
        // keep them from accumulating across resume cycles.
        super.onPause()
        removeFollowingsObserver()
        dismissFollowingsLoading()
        viewModel!!.stopObservingLiveUsersOnFirebase()
        stopRefreshTimer()
    }

    /**
     * To observe the followings list from FollowingViewModel
     */
    private fun observeFollowings(){
        // Skipped when the fragment is detached; otherwise the lists are re-initialised and an
        // observer is added with this fragment as lifecycle owner.
        if(activity != null){
            viewModel?.initializeFollowingsAndSuggestionsList()

            viewModel?.followingsLiveData?.observe(this,
                Observer<FollowingsListData> { result ->
                    isTheInitialDataLoaded = true
                    // A null result keeps the previous lists, and both sections are still redrawn
                    // from them.
                    result?.let {
                        followingsList = it.followings
                        suggestionsList = it.suggestions
                    }
                    updateFollowingsSection()
                    updateSuggestionsSection()
                    dismissFollowingsLoading()
                    swipeRefreshContainer?.isRefreshing = false
                    // New adapter contents arrive unfiltered, so a non-empty saved query is
                    // applied again; an empty query skips this and shows everything.
                    if(searchQuery.isNotEmpty()){
                        followingsAdapter!!.filter.filter(searchQuery)
                        suggestionsAdapter!!.filter.filter(searchQuery)
                    }
                    // Runs on every emission. Because isTheInitialDataLoaded is already true here,
                    // it clears the arguments, so a pushed stream opens only once.
                    doActionOnPush(arguments)
                })
        }

    }

    /**
     * To show loading dialog till the data is fetched
     */
    private fun showFollowingsLoading(){
        // Shown only before the first emission; later resumes refresh without a dialog.
        if(!isTheInitialDataLoaded){
            loadingDialog = LSProgressDialog(context!!)
            loadingDialog?.apply {
                setCancelable(false)
                show()
                setTitle(getString(R.string.please_wait_msg))
                setMessage(getString(R.string.loading_followings_msg))
            }
        }
    }

    /**
     * To dismiss the loading dialog
     */
    private fun dismissFollowingsLoading(){
        if(loadingDialog != null && loadingDialog!!.isShowing){
            loadingDialog?.dismiss()
        }
    }

    /**
     * Update Suggestions recyclerview section, hide in case if no suggestions available
     */
    private fun updateSuggestionsSection() {
        // A null or empty list hides the list, its label and its view-all button together.
        if(suggestionsList == null || suggestionsList!!.isEmpty()){
            suggestionsRecyclerView?.visibility = View.GONE
            suggestionsLabel?.visibility = View.GONE
            viewAllSuggestionsButton?.visibility = View.GONE
        } else{
            // With more than ten suggestions, say 14, suggestionsList is sorted in place by last
            // name and a copy of the first ten goes to the adapter, with the view-all button
            // shown. Ten or fewer are shown in received order and the button is hidden.
            if (suggestionsList!!.size>10){
                Collections.sort(suggestionsList, SuggestionLastNameComparator.lastNameComparator)
                suggestionsAdapter?.setSuggestions(ArrayList(suggestionsList!!.subList(0,10)))
                viewAllSuggestionsButton?.visibility = View.VISIBLE
            } else {
                suggestionsAdapter?.setSuggestions(suggestionsList!!)
                viewAllSuggestionsButton?.visibility = View.GONE
            }
            suggestionsRecyclerView!!.visibility = View.VISIBLE
            suggestionsLabel!!.visibility = View.VISIBLE
        }
    }

    /**
     * Update Followings recyclerview section, hide in case if no followings available
     */
    private fun updateFollowingsSection() {
        if(followingsList == null || followingsList!!.isEmpty()){
            followingsRecyclerView?.visibility = View.GONE
            viewAllFollowingsButton?.visibility = View.GONE
        } else{
            // Unlike suggestions, followings are not sorted. With more than ten, the first ten in
            // received order are passed as a subList view of followingsList; there is no label to
            // toggle.
            if (followingsList!!.size>10){
                followingsAdapter?.setFollowings(followingsList!!.subList(0,10))
                viewAllFollowingsButton?.visibility = View.VISIBLE
            } else {
                followingsAdapter?.setFollowings(followingsList!!)
                viewAllFollowingsButton?.visibility = View.GONE
            }
            followingsRecyclerView!!.visibility = View.VISIBLE
        }
    }

    /**
     * To remove observers related to FollowingsViewModel
     */
    private fun removeFollowingsObserver() {
        // Removes every observer this fragment registered on the live data, which covers the one
        // added on each resume.
        viewModel?.followingsLiveData?.removeObservers(this)
    }

    /**
     * Both submit and text change store the query and filter both adapters, returning true.
     */
    override fun onQueryTextSubmit(query: String): Boolean {
        return applySearchQuery(query)
    }

    override fun onQueryTextChange(query: String): Boolean {
        return applySearchQuery(query)
    }

    /**
     *  To filter followings and suggestions list based on search query
     */
    private fun applySearchQuery(query: String): Boolean {
        // Stored before filtering so the next data emission can reapply it; both adapters must
        // exist, which holds once onViewCreated has run.
        searchQuery = query
        followingsAdapter!!.filter.filter(searchQuery)
        suggestionsAdapter!!.filter.filter(searchQuery)
        return true
    }


    /**
     *  To handle follow operations on suggestions, trigger following process when user click on
     *  follow button in a particular cell
     */
    override fun onStartFollowing(dto: SuggestionDTO) {
        // Starts with maxRetries attempts; the progress dialog stays up through the retries.
        showFollowProgress()
        followWithRetry(maxRetries, dto)
    }

    /**
     * The count is decremented before the cloud call, so the failure handler receives the
     * remaining attempts; 0 means this was the last one.
     */
    private fun followWithRetry(retries: Int, suggestionDTO: SuggestionDTO) {
        val newRetries = retries - 1
        viewModel?.apply {
            callFollowOrUnMuteCloudFunction(
                context!!,
                suggestionDTO.userId,
                OnSuccessListener<Any> {
                    onFollowSucceeded(suggestionDTO)
                },
                OnFailureListener {
                    handleFollowFailure(newRetries, it, suggestionDTO)
                }
            )
        }
    }

    /**
     * To handle unfollow operation on followings
     */
    override fun onUnfollow(dto: FollowingDTO) {
        showFollowProgress()
        unfollowWithRetry(maxRetries, dto)
    }

    /**
     * Uses the same retry scheme as followWithRetry but calls the unfollow-or-mute cloud function.
     */
    private fun unfollowWithRetry(retries: Int, userDTO: FollowingDTO) {
        val newRetries = retries - 1
        viewModel?.apply {
            callUnFollowOrMuteCloudFunction(
                context!!,
                userDTO.userId,
                OnSuccessListener<Any> { onUnfollowSucceeded(userDTO) },
                OnFailureListener { handleUnfollowFailure(newRetries, it, userDTO) }
            )
        }
    }

    /**
     * After the cloud call succeeds, local state is updated through followUser with the member id
     * from LiveStreamConfigurations, and the follow is then logged. The id must be non-null, or
     * the !! throws.
     */
    private fun onFollowSucceeded(suggestionDTO: SuggestionDTO) {
        dismissFollowProgress()
        viewModel?.apply {
            followUser(
                LiveStreamConfigurations.getInstance(context!!)?.getMemberId()!!,
                suggestionDTO
            )
        }
        LSFBAdapter.logFollowedEvent(context, suggestionDTO.userId)
    }

    /**
     * Example with maxRetries 3: the first failure arrives with 2 and schedules another attempt,
     * the second with 1, and the third with 0, which shows the alert and reports the exception to
     * Mint.
     */
    private fun handleFollowFailure(retries: Int, error: java.lang.Exception, suggestionDTO: SuggestionDTO) {
        if (retries == 0) {
            showErrorAlert()
            Mint.logException(error)
        } else {
            // Handler() binds to the looper of the thread running this callback, and the next
            // attempt is posted there after five seconds.
            val handler = Handler()

            handler.postDelayed(
                { followWithRetry(retries, suggestionDTO) },
                5000L
            )
        }
    }

    /**
     * Mirrors onFollowSucceeded for unfollowing; viewModel must already exist here because it is
     * dereferenced with !!.
     */
    private fun onUnfollowSucceeded(userDTO: FollowingDTO) {
        dismissFollowProgress()
        viewModel!!.unfollowUser(
            LiveStreamConfigurations.getInstance(context!!)?.getMemberId()!!,
            userDTO
        )
        LSFBAdapter.logUnFollowedEvent(context, userDTO.userId)
    }

    private fun handleUnfollowFailure(retries: Int, error: Exception, userDTO: FollowingDTO) {
        if (retries == 0) {
            showErrorAlert()
            Mint.logException(error)
        } else {
            val handler = Handler()

            handler.postDelayed(
                { unfollowWithRetry(retries, userDTO) },
                5000L
            )
        }
    }

    /**
     * To open the live stream from push notification
     */
    fun doActionOnPush(extras: Bundle?) {
        // The pushed id is read as a String. The stream opens only if that user is among the
        // current followings and is reported live.
        if (extras != null && extras[LSBundleConstants.LIVE_USER_ID] != null) {
            shouldOpenStreamOnPush(extras[LSBundleConstants.LIVE_USER_ID] as String, { openDownstreamActivity(it) }, { showErrorMessage() })
        }
        // Arguments are cleared only after data has loaded; until then they are kept so the
        // observer's first emission can handle the push.
        if(isTheInitialDataLoaded){
            arguments = null
        }
    }

    /**
     * To check whether the stream for a particular user is currently live or not
     *
     * @param userID - id for the user
     * @param onUserLive - trigger once user is live
     * @param onUserNotLive - trigger once user not live
     */
    fun shouldOpenStreamOnPush(userID: String, onUserLive: (FollowingDTO) -> Unit, onUserNotLive: () -> Unit){
        // Each following whose id matches, ignoring case, triggers its own live-status lookup; an
        // id that matches no following gets neither callback.
        for (follower in followingsList!!) {
            if (userID.equals(follower.userId, ignoreCase = true)) {
                // If getInstance returns null, ?. skips the lookup and no callback runs.
                FollowingsRepository.getInstance(context!!)?.checkLiveUserStatusOn(userID, object : DataListener {
                    override fun onDataRetrieved(snapshot: Snapshot) {
                        val liveUser = LiveUserDTO()

                        // A null snapshot value means there is no live record, which counts as not
                        // live.
                        if (snapshot.value != null) {
                            // The matched follower's liveUser is replaced with the fresh record,
                            // and openDownstreamActivity later passes that record on.
                            liveUser.initialize(snapshot.value!! as Map<String, Any>)
                            liveUser.userID = userID
                            follower.liveUser = liveUser

                            // Counts as live only when isLive is present, equals 1 and
                            // isFollowingStream() holds. For example, isLive 0, or isLive 1 with
                            // isFollowingStream false, shows the stream-ended alert.
                            if (liveUser.isLive != null && liveUser.isLive!!.toInt() == 1 && liveUser.isFollowingStream()) {
                                onUserLive(follower)
                            } else {
                                onUserNotLive()
                            }
                        } else {
                            onUserNotLive()
                        }
                    }

                    override fun onError(error: String) {
                        // An error while checking the live status shows the stream-ended message
                        onUserNotLive()
                    }
                })
            }
        }
    }

    /**
     * Starts Downstream activity to play live stream for a selected user
     */
    fun openDownstreamActivity(liveUser: FollowingDTO?) {
        val streamingIntent = Intent(context, DownstreamActivity::class.java)
        // The DTO's liveUser record goes under the "live_user" extra, not the DTO itself; a null
        // DTO or null liveUser passes null.
        streamingIntent.putExtra("live_user", liveUser?.liveUser as Serializable?)
        context!!.startActivity(streamingIntent)
    }

    /**
     * To show error message if stream ended or not started
     */
    fun showErrorMessage() {

        // Skipped when the fragment is detached, because the alert needs a context.
        if(context != null){
            AlertDialogAndToastUtility.showAlertDialogueWithPositiveButton(
                context!!,
                getString(R.string.stream_already_ended),
                null
            )
        }
    }

    /**
     * Replaces the arguments so a later doActionOnPush call, such as the one on the next data
     * emission, can act on a new push.
     */
    fun updateFragmentArguments(arguments: Bundle?) {
        this.arguments = arguments
    }

    override fun unMuteFollowingUser(
        dto: FollowingDTO,
        responseListener: MuteUnMuteResponseListener
    ) {
        // Unmute uses the follow-or-unmute cloud function, and mute uses the unfollow-or-mute one;
        // both follow the same three-attempt scheme.
        showFollowProgress()
        unMuteWithRetry(maxRetries, dto, responseListener)
    }

    private fun unMuteWithRetry(retries: Int, userDTO: FollowingDTO, responseListener: MuteUnMuteResponseListener) {
        val newRetries = retries - 1
        viewModel?.apply {
            // On failure this goes to handleMuteFailure, which calls unMuteWithRetry again with
            // the reduced count.
            callFollowOrUnMuteCloudFunction(
                context!!,
                userDTO.userId,
                OnSuccessListener<Any> { onUnMuteSucceeded(userDTO,responseListener) },
                OnFailureListener { handleMuteFailure( newRetries, it, userDTO, responseListener)}
            )
        }
    }


    override fun muteFollowingUser(
        dto: FollowingDTO,
        responseListener: MuteUnMuteResponseListener
    ) {
        showFollowProgress()
        muteWithRetry(maxRetries, dto, responseListener)
    }

    private fun muteWithRetry(retries: Int, userDTO: FollowingDTO, responseListener: MuteUnMuteResponseListener) {
        val newRetries = retries - 1
        viewModel?.apply {
            // On failure this goes to handleUnMuteFailure, which calls muteWithRetry again with
            // the reduced count.
            callUnFollowOrMuteCloudFunction(
                context!!,
                userDTO.userId,
                OnSuccessListener<Any> { onMuteSucceeded(userDTO,responseListener) },
                OnFailureListener { handleUnMuteFailure(newRetries, it, userDTO, responseListener) }
            )
        }
    }

    private fun onMuteSucceeded(
        followingDTO: FollowingDTO,
        responseListener: MuteUnMuteResponseListener
    ) {
        // The row's listener is told first, then the dialog closes and the user's notification
        // status is set to 0; onUnMuteSucceeded sets it to 1.
        responseListener.onMuteOperationSuccess( )
        dismissFollowProgress()
        viewModel?.updateNotificationStatusForUser(followingDTO, 0)
        LSFBAdapter.logMutedEvent(context, followingDTO.userId)
    }

    private fun handleUnMuteFailure(
        retries: Int, error: java.lang.Exception,
        userDTO: FollowingDTO,
        responseListener: MuteUnMuteResponseListener
    ) {
        // When attempts run out, only the alert and Mint logging run; responseListener gets no
        // callback on this path.
        if (retries == 0) {
            showErrorAlert()
            Mint.logException(error)
        } else {
            val handler = Handler()
            handler.postDelayed(
                { muteWithRetry(retries, userDTO,responseListener ) },
                5000L
            )
        }
    }

    private fun onUnMuteSucceeded(
        followingDTO: FollowingDTO,
        responseListener: MuteUnMuteResponseListener
    ) {
        responseListener.onUnMuteOperationSuccess()
        dismissFollowProgress()
        viewModel?.updateNotificationStatusForUser(followingDTO, 1)
        LSFBAdapter.logUnMutedEvent(context, followingDTO.userId)
    }

    private fun handleMuteFailure(
        retries: Int,
        error: Exception,
        userDTO: FollowingDTO,
        responseListener: MuteUnMuteResponseListener
    ) {
        // Uses the same countdown as the other failure handlers; each scheduled attempt re-enters
        // unMuteWithRetry.
        if (retries == 0) {
            showErrorAlert()
            Mint.logException(error)
        } else {
            val handler = Handler()
            handler.postDelayed(
                { unMuteWithRetry(retries, userDTO, responseListener) },
                5000L
            )
        }
    }

    override fun logOpenEvent() {
        // Reports the opening of the followings screen to LSFBAdapter with the current context.
        LSFBAdapter.logLiveFollowingsOpened(context)
    }


    /**
     * To apply linearlayout to RecyclerView
     */
    inner  class LinearLayoutManagerWrapper(context: Context, orientation: Int, reverseLayout: Boolean) :
        LinearLayoutManager(context, orientation, reverseLayout) {
        /**
         * Returning false turns off predictive item animations for both lists that use this
         * manager.
         */
        override fun supportsPredictiveItemAnimations(): Boolean {
            return false
        }
    }

    /**
     *  Orders suggestions alphabetically by last name, ignoring case
     */
    private object SuggestionLastNameComparator {

        /**
         * Compares lastName ignoring case, so "smith" and "Smith" count as equal; used only when
         * there are more than ten suggestions.
         */
        val lastNameComparator = Comparator<SuggestionDTO> { userDto1, userDto2 ->

            userDto1.lastName.compareTo(userDto2.lastName, ignoreCase = true)
        }
    }


    /**
     * Start a timer for fetching live users streams status every nth seconds
     */
    private fun startRefreshTimer() {

        // A fresh Timer is created on each resume. TimerTask.run executes on the timer's own
        // background thread, so observeLiveUsersOnFirebase is called off the main thread.
        refreshTimer = Timer()
        refreshTimer!!.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                viewModel!!.observeLiveUsersOnFirebase()
            }
        }, refreshDelayMillis, refreshPeriodMillis)
    }

    /**
     * To stop timer for fetching live users status
     */
    private fun stopRefreshTimer() {
        // cancel stops further runs and purge drops cancelled tasks from the queue; onResume must
        // have started the timer, or the !! throws.
        refreshTimer!!.cancel()
        refreshTimer!!.purge()
    }

    override fun onDestroyView() {
        // Only defers to the base class; no fields are cleared, so view references stay set until
        // the next initUI replaces them.
        super.onDestroyView()
    }



}
