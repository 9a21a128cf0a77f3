/*
 * Shows the member's own streams in two lists, one for streams shared with followers and one for
 * custom-group streams, and lets the member start a new broadcast or act on an existing stream.
 * onViewCreated wires the views, the go-live buttons, the user info, both adapters and then the
 * view model, in that order, because the observers write into lists the adapters were built
 * around. Each list's observer shows or hides its own section and shows the empty message only
 * when the other list is also empty. Taps from the go-live buttons and the list rows all arrive in
 * the shared onClick. Going live with a custom group passes through CustomGroupsActivity with
 * request code 1 and returns through onActivityResult.
 */
package com.bridalio.view.fragment

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.livestream.R
import com.bridalio.misc.LiveStreamConfigurations
import com.bridalio.model.mystrean.LiveStreamDTO
import com.bridalio.model.upstream.UserGroup
import com.bridalio.tracker.LSFBAdapter
import com.bridalio.utilities.AlertDialogAndToastUtility
import com.bridalio.utilities.LSDateUtility
import com.bridalio.utilities.NetworkUtility
import com.bridalio.view.activity.CustomGroupsActivity
import com.bridalio.view.activity.LSCommentsActivity
import com.bridalio.view.activity.LSDetailsActivity
import com.bridalio.view.activity.RecordedStreamActivity
import com.bridalio.view.activity.UpstreamActivity
import com.bridalio.view.adapter.LiveStreamsRVAdapter
import com.bridalio.viewmodel.MyStreamsViewModel

/**
 * The fragment itself is the click listener for both go-live buttons and is passed to both list
 * adapters, so row button taps also reach onClick.
 */
class MyStreamsFragment : LSDashboardBaseFragment(), View.OnClickListener {

    private var goLiveWithFollowersButton: ImageButton? = null
    private var goLiveWithCustomButton: ImageButton? = null
    private var noStreamsTv: TextView? = null
    private var followingLiveStreamsListRV: RecyclerView? = null
    private var followingLiveStreamsRVAdapter: LiveStreamsRVAdapter? = null
    private var customLiveStreamsRVAdapter: LiveStreamsRVAdapter? = null

    private var viewModel : MyStreamsViewModel? = null

    /**
     * Starts empty and is replaced by each non-null observer emission; the adapter gets later
     * contents through setLiveStreamList, not through this reference.
     */
    private var followingStreamList: ArrayList<LiveStreamDTO> = ArrayList()
    private var customStreamList: ArrayList<LiveStreamDTO> = ArrayList()

    /**
     * Both stay empty strings until loadUserInfo runs in onViewCreated; memberId is then sent as
     * the user_id extra and used when a custom-group stream is registered.
     */
    private var memberId = ""
    private var userName = ""

    companion object {
        /**
         * params may be null, in which case the fragment has no arguments.
         */
        fun getInstance(params: Bundle?): MyStreamsFragment {
            val fragment = MyStreamsFragment()
            fragment.arguments = params
            return fragment
        }
    }

    private fun canGoLiveWithCustom(): Boolean {
        // Requires an attached fragment and a non-null configuration value; otherwise the !!
        // operators throw NullPointerException.
        return LiveStreamConfigurations.getInstance(context!!)?.getCanGoLiveWithCustom()!!
    }

    private fun isCommissionedUser(): Boolean {
        return LiveStreamConfigurations.getInstance(context!!)?.isCommissionedUser!!
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.my_streams_fragment, container, false)
    }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)
        initUI(v)
        // Must follow initUI, because it sets visibility on the button fields that initUI fills.
        updateGoLiveButtons()
        loadUserInfo()
        setupFollowingList()
        setupCustomList()
        // Runs last so that the first emissions find both adapters already built.
        setupViewModel()
    }

    private fun loadUserInfo() {
        memberId = LiveStreamConfigurations.getInstance(context!!)?.getMemberId()!!
        userName = LiveStreamConfigurations.getInstance(context!!)?.getUserName()!!
    }

    override fun initUI(v: View) {
        goLiveWithFollowersButton = v.findViewById(R.id.go_live_with_followers_button)
        goLiveWithCustomButton = v.findViewById(R.id.go_live_with_custom_button)
        followingLiveStreamsListRV = v.findViewById(R.id.rv_streams_following)
        noStreamsTv = v.findViewById(R.id.tv_no_streams)
        // The !! calls in setGoLiveClickListeners require the layout to contain both button ids.
        setGoLiveClickListeners()
    }

    private fun updateGoLiveButtons(){
        // GONE removes a button from layout entirely, so a member who is neither allowed custom
        // groups nor commissioned sees no go-live button.
        goLiveWithCustomButton?.visibility = if (canGoLiveWithCustom())View.VISIBLE else View.GONE
        goLiveWithFollowersButton?.visibility = if(isCommissionedUser()) View.VISIBLE else View.GONE
    }

    private fun setGoLiveClickListeners() {
        goLiveWithFollowersButton!!.setOnClickListener(this)
        goLiveWithCustomButton!!.setOnClickListener(this)
    }

    private fun setupFollowingList() {
        followingLiveStreamsListRV?.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        followingLiveStreamsRVAdapter =
            LiveStreamsRVAdapter(context!!, followingStreamList, this, true)
        followingLiveStreamsListRV?.adapter = followingLiveStreamsRVAdapter
    }

    private fun setupCustomList(){
        // The custom RecyclerView is looked up by id each time rather than kept in a field;
        // requireView throws if called before the view exists.
        requireView().findViewById<RecyclerView>(R.id.rv_streams_custom)?.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        customLiveStreamsRVAdapter =
            LiveStreamsRVAdapter(context!!, customStreamList, this, true)
        requireView().findViewById<RecyclerView>(R.id.rv_streams_custom)?.adapter = customLiveStreamsRVAdapter
    }

    private fun setupViewModel() {
        // The factory needs the Application, so activity!! requires the fragment to be attached
        // here.
        val viewModelFactory = MyStreamsViewModel.Factory(activity!!.application)
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(MyStreamsViewModel::class.java)
        // The subscription is started here, but it is stopped in onDestroy rather than
        // onDestroyView. The LiveData observers below are bound to viewLifecycleOwner, so they
        // detach with the view while the subscription keeps running.
        viewModel?.observerLiveStreamListOnFB()
        viewModel?.followingStreams!!.observe(viewLifecycleOwner, Observer<ArrayList<LiveStreamDTO>> { liveStreamList ->
            liveStreamList?.let { followingStreamList = it }
            // A null emission leaves the previous list in place. For example, if following is
            // empty and custom holds 2 streams, the following section hides and the empty message
            // is left unchanged.
            if (followingStreamList.isEmpty()) {
                followingLiveStreamsListRV?.visibility =View.GONE
                requireView().findViewById<TextView>(R.id.following_title).visibility = View.GONE
                requireView().findViewById<View>(R.id.following_rv_bottom_line).visibility = View.GONE
                if(customStreamList.isEmpty()){
                    noStreamsTv?.visibility = View.VISIBLE
                }
            } else {
                followingLiveStreamsListRV?.visibility =View.VISIBLE
                requireView().findViewById<TextView>(R.id.following_title).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.following_rv_bottom_line).visibility = View.VISIBLE
                // Any following stream hides the empty message, whatever the state of the custom
                // list.
                noStreamsTv?.visibility = View.GONE
                followingLiveStreamsRVAdapter?.setLiveStreamList(followingStreamList)
            }
        })
        viewModel?.customGroupStreams!!.observe(viewLifecycleOwner  , Observer {
            liveStreamList->
            liveStreamList?.let { customStreamList = it }
            // On empty, this hides the custom title, divider and list, then shows the empty
            // message only if the following list is empty too.
            if(liveStreamList.isEmpty()){
                requireView().findViewById<TextView>(R.id.custom_groups_title).visibility = View.GONE
                requireView().findViewById<View>(R.id.custom_rv_bottom_line).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.rv_streams_custom).visibility = View.GONE
                if(followingStreamList.isEmpty()){
                    noStreamsTv?.visibility = View.VISIBLE
                }
            }else{
                requireView().findViewById<TextView>(R.id.custom_groups_title).visibility = View.VISIBLE
                noStreamsTv?.visibility = View.GONE
                requireView().findViewById<View>(R.id.custom_rv_bottom_line).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.rv_streams_custom).visibility = View.VISIBLE
                // Hands the new emission to the custom adapter so its rows refresh.
                customLiveStreamsRVAdapter?.setLiveStreamList(liveStreamList!!)
            }
        })

    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel?.stopObservingLiveStreamListOnFB()
    }

    /**
     * Both handlers filter both lists with the same text and return true to report the query as
     * handled; the !! here requires setupFollowingList to have run.
     */
    override fun onQueryTextSubmit(query: String): Boolean {
        followingLiveStreamsRVAdapter!!.getFilter().filter(query)
        filterCustomStreams(query)
        return true
    }

    override fun onQueryTextChange(newText: String): Boolean {
        followingLiveStreamsRVAdapter?.getFilter()?.filter(newText)
        filterCustomStreams(newText)
        return true
    }

    override fun onClick(v: View) {
        when (v.id) {
            // The followers button calls goLive with both defaults null, so UpstreamActivity
            // receives no group and no stream id.
            R.id.go_live_with_followers_button -> goLive()
            R.id.go_live_with_custom_button ->  startCustomGroupsActivity()
            R.id.btn_like -> openStreamDetails(v)
            // The row handlers cast the tapped view's tag to LiveStreamDTO, so each row button
            // must carry the stream in its tag.
            R.id.btn_delete_stream -> confirmDeleteStream(v.tag as LiveStreamDTO)
            R.id.btn_comments -> openComments(v)
            R.id.btn_play_stream -> playRecordedStream(v)
        }
    }

    private fun startCustomGroupsActivity(){
        val intent = Intent(context!!, CustomGroupsActivity::class.java)
        // Request code 1 is the value onActivityResult checks for.
        startActivityForResult(intent, 1)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled results or results without data do nothing, and no broadcast starts.
        if(requestCode==1 && resultCode == Activity.RESULT_OK && data!=null){
            val selectedGroup = data.getSerializableExtra("GROUP_SELECTED_FOR_LIVESTREAM") as UserGroup
            // The stream record is created through the view model before the broadcast starts, and
            // its id is forwarded to UpstreamActivity; it is null if viewModel was never set.
            val streamID = viewModel?.addLiveStreamInformationOnFirebase(selectedGroup, memberId)
            goLive(selectedGroup, streamID)
        }
    }

    private fun goLive(group : UserGroup? = null , streamID : String? = null) {
        // Called on every go-live attempt, before the network check.
        LSDateUtility.initRxTrueTime(context!!)
        startUpstreamIfOnline(group, streamID)
    }

    private fun openStreamDetails(v: View) {

        val stream = v.tag as LiveStreamDTO
        val intent = Intent(activity, LSDetailsActivity::class.java)
        intent.putExtra("stream_id", stream.streamID)
        intent.putExtra("stream_type", stream.streamType)
        // is_my_stream marks each opened screen as the owner's view.
        intent.putExtra("is_my_stream", true)
        intent.putExtra("user_id", memberId)
        startActivity(intent)
    }

    private fun openComments(v: View) {
        val stream = v.tag as LiveStreamDTO
        val intent = Intent(activity, LSCommentsActivity::class.java)
        intent.putExtra("live_stream", stream)
        intent.putExtra("stream_id", stream.streamID)
        intent.putExtra("is_my_stream", true)
        intent.putExtra("user_id", memberId)
        // The event here is logged before the activity starts; in playRecordedStream it is logged
        // after.
        LSFBAdapter.logMyStreamCommentsOpenedEvent(context, stream.streamID)
        startActivity(intent)
    }

    private fun playRecordedStream(v:View){
        val stream = v.tag as LiveStreamDTO
        val intent = Intent(activity, RecordedStreamActivity::class.java)
        intent.putExtra("live_stream", stream)
        intent.putExtra("user_name", userName)
        intent.putExtra("user_id", memberId)
        intent.putExtra("is_my_stream", true)
        startActivity(intent)
        LSFBAdapter.logMyStreamViewedEvent(context, stream.streamID)
    }

    private fun startUpstreamIfOnline(group: UserGroup?, streamID: String?) {
        // Connectivity is checked only at launch; when offline, a short toast is shown and no
        // activity starts.
        if (NetworkUtility.isNetworkAvailable(context!!)) {
            val intent = Intent(activity, UpstreamActivity::class.java)
            intent.putExtra("GROUP_SELECTED_FOR_LIVESTREAM", group)
            intent.putExtra("stream_id", streamID)
            startActivity(intent)
        } else
            AlertDialogAndToastUtility.showShortToast(
                context!!,
                getString(R.string.error_network_unavailable)
            )
    }

    private fun confirmDeleteStream(stream: LiveStreamDTO) {
        // Only the positive button triggers the soft delete and the deletion event; any other
        // button only dismisses the dialog.
        AlertDialogAndToastUtility.showAlertDialogueWithPositiveAndNegativeButton(
            activity!!,
            getString(R.string.alert_delet_stream_msg),
            DialogInterface.OnClickListener { _, wichButton ->
                if (wichButton == DialogInterface.BUTTON_POSITIVE) {
                    viewModel?.softDeleteRecordedStreamAndUpdateStatusOnFirebase(stream)
                    LSFBAdapter.logMyStreamDeletedEvent(context, stream.streamID,
                        stream.streamType, stream.groupId, stream.groupName)
                }
            })
    }

    override fun logOpenEvent() {
        // Records that the My Streams screen was opened.
        LSFBAdapter.logLiveMyStreamsOpened(context)
    }

    private fun filterCustomStreams(text: String){
        // Does nothing when the custom adapter has not been built yet, because of the safe calls.
        customLiveStreamsRVAdapter?.getFilter()?.filter(text)
    }

    override fun onDestroyView() {
        // No extra cleanup is done here; the observers bound to viewLifecycleOwner are removed
        // along with the view.
        super.onDestroyView()
    }
}
