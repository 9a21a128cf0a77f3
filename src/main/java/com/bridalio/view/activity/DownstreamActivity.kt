/*
 * Plays another user's live stream as a viewer, either through a CalvofenSDK conference shown in a
 * VideoView or through ExoPlayer on the stream's HLS URL. onStart sets up a DownstreamViewModel
 * whose LiveData drive the flow: the all-viewers list arrives first, then the stream record, which
 * calls startPlaybackFlow once to choose the transport. A setup timer, a conference timeout, a
 * streamer-status timer and a network timer guard the stages. Either transport signals readiness
 * through onStreamReady. The close, end, error and timeout paths all call leaveStream, whose
 * backend cleanup runs at most once.
 */
package com.bridalio.view.activity

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.example.livestream.R
import com.github.abdularis.civ.CircleImageView
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.instacart.library.truetime.TrueTime
import com.bridalio.misc.LSAppPreference
import com.bridalio.model.comments.CommentDTO
import com.bridalio.model.mystrean.LiveStreamDTO
import com.bridalio.model.reactions.ReactionDTO
import com.bridalio.model.upstream.LiveUserDTO
import com.bridalio.model.upstream.ViewersDTO
import com.bridalio.tracker.LSFBAdapter
import com.bridalio.utilities.AlertDialogAndToastUtility
import com.bridalio.utilities.CrashLogHelper
import com.bridalio.utilities.LSGeneralUtility
import com.bridalio.utilities.LSImageUtility
import com.bridalio.utilities.NetworkUtility
import com.bridalio.view.adapter.LiveCommentsRVAdapter
import com.bridalio.viewmodel.DownstreamViewModel
import com.calvofen.CalvofenSDK
import com.calvofen.android.media.MediaStream
import com.calvofen.android.media.stream.MediaStreamType
import com.calvofen.audio2.devices.MediaDevice
import com.calvofen.promise.Promise
import com.calvofen.promise.solve.ErrorPromise
import com.calvofen.promise.solve.PromiseExec
import com.calvofen.promise.solve.Solver
import com.calvofen.sdk.events.v2.StreamRemovedEvent
import com.calvofen.sdk.events.v2.StreamUpdatedEvent
import com.calvofen.sdk.json.ParticipantInfo
import com.calvofen.sdk.models.Conference
import com.calvofen.sdk.models.Participant
import com.calvofen.sdk.models.v1.ConferenceParticipantStatus
import com.calvofen.sdk.views.VideoView

import firebase.mobile.client.listener.DataListener
import firebase.mobile.client.model.Snapshot

import java.util.Timer
import java.util.TimerTask

import okhttp3.OkHttpClient

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * mutate() on a fresh copy from the constant state gives a drawable whose filters do not affect
 * the shared instance loaded from resources. A drawable without a constant state throws.
 */
private fun Drawable.mutableCopy(): Drawable =
    constantState?.newDrawable()?.mutate() ?: throw RuntimeException("Called on null Drawable!")

private fun Drawable.tintGrey(): Drawable {
    return mutableCopy().apply {
        // SRC_IN with grey paints every non-transparent pixel grey, so the icon keeps its shape
        // but loses its colours.
        setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN)
    }
}

/**
 * Method to update button enabled / disabled state
 */
internal fun updateButtonState(button: ImageButton, enabled: Boolean, srcId: Int) {
    button.isEnabled = enabled
    val src: Drawable? = ResourcesCompat.getDrawable(button.resources, srcId, null)
    val enabledBackground: Drawable? =
        ResourcesCompat.getDrawable(button.resources, R.drawable.stream_white_border_bkg, null)
    val disabledBackground: Drawable? =
        ResourcesCompat.getDrawable(button.resources, R.drawable.stream_grey_border_bkg, null)
    // The disabled state uses a grey-tinted copy of the icon and the grey-bordered background. The
    // enabled state uses the unchanged icon and the white-bordered background. A missing icon
    // stays null either way.
    val finalSrc: Drawable? = if (enabled) {
        src
    } else {
        src?.tintGrey()
    }
    val finalBackground: Drawable? = if (enabled) {
        enabledBackground
    } else {
        disabledBackground
    }
    button.setImageDrawable(finalSrc)
    button.background = finalBackground
}

//----------------------------------------------------------------------------------------------------------------------
class DownstreamActivity : StreamBaseActivity(), View.OnClickListener, Player.EventListener {

    object DismissDialogListener: DialogInterface.OnClickListener{
        /**
         * Only the positive button closes the dialog. Used by the refresh-info dialog.
         */
        override fun onClick(dialog: DialogInterface?, which: Int) {
            when(which){
                DialogInterface.BUTTON_POSITIVE->dialog?.dismiss()
            }
        }
    }

    object ConferenceListenPromiseExec: PromiseExec<Conference, Conference>{
        /**
         * A promise step in joinConference. It replaces the fetched conference with the SDK's
         * listen promise, so the chain waits until listening is set up. A null conference passes
         * null on instead of failing.
         */
        override fun onCall(conference: Conference?, solver: Solver<Conference>?) {
            listenToConference(conference, solver!!)
        }

        fun listenToConference(conference: Conference?, solver: Solver<Conference>) {
            if (null != conference) {
                solver.resolve(CalvofenSDK.conference().listen(conference))
            } else {
                solver.resolve(null as Conference?)
            }
        }
    }

    object AudioDevicesPromiseExec: PromiseExec<Conference, List<MediaDevice<Any>>>{
        /**
         * The promise step after listening. It resolves with the enumerated audio devices for the
         * following connectToLoudSpeaker step, or with null when no conference came through. The
         * unchecked cast fits the SDK promise to the declared generic type.
         */
        override fun onCall(conference: Conference?, solver: Solver<List<MediaDevice<Any>>>?) {
            resolveAudioDevices(conference, solver!!)
        }
        @Suppress("UNCHECKED_CAST")
        fun resolveAudioDevices(conference: Conference?, solver: Solver<List<MediaDevice<Any>>>) {
            if (null != conference) {
                solver.resolve(CalvofenSDK.audio().enumerateDevices() as Promise<List<MediaDevice<Any>>>)
            } else {
                solver.resolve(null as List<MediaDevice<Any>>?)
            }
        }

    }
    /**
     * Set on the first non-null stream record. hlsUrl dereferences it with !!, so hlsUrl may only
     * be read after the stream record has arrived.
     */
    private var liveStream: LiveStreamDTO? = null
    private lateinit var eventBus: EventBus
    private var videoView: VideoView? = null
    private var viewModel: DownstreamViewModel? = null
    private var closeButton: Button? = null
    private var userNameView: TextView? = null
    private var userThumbView: CircleImageView? = null
    private var endMessageView: TextView? = null
    private var likeButton: ImageButton? = null
    /**
     * The streamer being watched, read from the intent. Its ids stay fixed for the life of the
     * activity.
     */
    private var liveUser: LiveUserDTO? = null
    /**
     * The streamer's most recently observed state. It decides whether the stream is still live
     * when the player fails or the status poll runs. null means no state has arrived yet.
     */
    private var latestLiveUser: LiveUserDTO? = null
    private val userStatusDelayMs: Long = 15*1000 // wait time for the user status update
    private val liveWindowMs: Long = 20*1000 // live window to consider a user as online.
    private val webRtcTimeoutMs: Long = 10*1000 // wait time for the webrtc connection
    private val setupTimeoutMs: Long = 18*1000 // max wait time for the stream setup
    /**
     * Makes startPlaybackFlow act only once, even when the stream record is emitted again.
     */
    private var setupStarted = false
    /**
     * Set when the setup deadline fires. After that, player events are ignored unless playback had
     * already begun (see canHandlePlayerEvents).
     */
    private var setupTimePassed = false
    private var userStatusTimer: Timer? = null
    private var webRtcTimer: Timer? = null
    private var setupTimer: Timer? = null
    private var refreshDialog: AlertDialog? = null
    private var waitDialog: AlertDialog? = null
    private var refreshInfoDialog: AlertDialog? = null
    /**
     * Selects the transport. It also changes how leaving, refresh clicks and network loss are
     * handled. It flips to true on fallback and never back.
     */
    private var useHlsStream = false
    /**
     * Becomes true in onStreamReady. It gates one-time logging, both timeouts and enabling of the
     * refresh button.
     */
    private var playbackStarted = false
    /**
     * Set once the HLS player is prepared, and reported with setup errors so a failed HLS attempt
     * can be told apart from a failed conference.
     */
    private var playbackAttempted = false
    /**
     * Ensures the end-of-session backend cleanup in leaveStream runs at most once.
     */
    private var sessionCleaned = false
    private var completionLogged = false
    /**
     * Read from preferences on first use and cached for the rest of the activity.
     */
    private val viewerLimitLazy by lazy {
        LSAppPreference.getInt(this, "LIVESTREAM_VIEWER_WEBRTC_LIMIT")
    }
    private val hlsUrl
        get() = liveStream!!.conferenceHlsUrl
    private val hasReachedViewerLimit
        get() = allViewersList!!.size >= viewerLimit

    //ExoPlayer properties
    private var playerView: PlayerView? = null
    private var exoPlayer: ExoPlayer? = null

    //----------------------------------------------------------------------------------------------
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The SDK is initialized before the layout, which contains the SDK's VideoView, is
        // inflated. liveUser is loaded before bindViews because bindViews reads its username and
        // userID.
        initializeCalvofenSDK()
        setContentView(R.layout.ui_activity_downstream)
        loadLiveUserFromIntent()
        bindViews()
        setupRV()
        initializeNetworkNotAvailableDialog()
    }
    //----------------------------------------------------------------------------------------------
    private fun loadLiveUserFromIntent() {
        // The cast requires a "live_user" extra. Without it the activity fails here.
        liveUser = intent.getSerializableExtra("live_user") as LiveUserDTO
    }
    //----------------------------------------------------------------------------------------------
    private fun bindViews() {
        videoView = findViewById(R.id.calvofen_playback_video_view)

        // ExoPlayer
        playerView = findViewById(R.id.ui_activity_hls_stream_video_view)

        closeButton = findViewById(R.id.stream_close_btn)
        userNameView = findViewById(R.id.live_user_name)
        streamEndOverlay = findViewById<View>(R.id.downstream_end_overlay) as RelativeLayout
        finishButton = findViewById<View>(R.id.downstream_button_finish) as Button
        userThumbView = findViewById(R.id.live_user_thumb)
        viewersCount = findViewById<View>(R.id.stream_viewers_count) as TextView
        endMessageView = findViewById(R.id.downstream_end_msg)
        commentSendBtn = findViewById(R.id.add_comment_send)
        commentInput = findViewById(R.id.add_comment_input)
        commentsRecyclerView = findViewById(R.id.downstream_comments_list)
        likeButton = findViewById(R.id.like_stream_btn)
        reactionsCount = findViewById(R.id.stream_liked_count)
        // The refresh button starts disabled and grey. updateRefreshButton enables it once
        // playback has started and an HLS URL exists.
        updateButtonState(findViewById<ImageButton>(R.id.streamRefreshBtn), false, R.drawable.stream_refresh_button)
        userNameView!!.text = liveUser!!.username
        LSImageUtility.loadSignedUrlProfileImageFromS3(this, userThumbView!!, R.drawable.thumbnail, liveUser?.userID!!)
        setClickListeners()
        hideInteractionViews()
        // The progress overlay stays up from launch until the first ready signal from either
        // transport.
        showProgressDialogue()
    }
    //----------------------------------------------------------------------------------------------
    private fun setClickListeners() {
        closeButton?.setOnClickListener(this)
        finishButton?.setOnClickListener(this)
        commentSendBtn?.setOnClickListener(this)
        likeButton?.setOnClickListener(this)
        findViewById<ImageButton>(R.id.streamRefreshBtn).setOnClickListener(this)
    }
    //----------------------------------------------------------------------------------------------
    override fun initRVAdapter(){
        liveCommentsRVAdapter = LiveCommentsRVAdapter(this, commentsList)
    }
    //----------------------------------------------------------------------------------------------
    override fun onStart() {
        super.onStart()
        observeViewModel()
        checkReactionState()
    }
    //----------------------------------------------------------------------------------------------
    private fun startPlaybackFlow() {
        // Runs once per activity. It starts the setup deadline, then chooses HLS only when the
        // viewer limit is reached and an HLS URL exists. Otherwise it takes the conference path,
        // which can still fall back to HLS later. Example: limit 50, 52 viewers and a URL gives
        // ExoPlayer; 52 viewers and an empty URL gives the conference.
        if (!setupStarted) {
            startSetupTimer()
            setupStarted = true
            useHlsStream = hasReachedViewerLimit && hlsUrl.isNotEmpty()
            if (useHlsStream) {
                showPlayerView()
            } else {
                startConferenceSession()
            }
        }
    }
    //----------------------------------------------------------------------------------------------
    private fun initViewModel() {
        val viewModelFactory = DownstreamViewModel.Factory(application)
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(DownstreamViewModel::class.java)
    }
    //----------------------------------------------------------------------------------------------
    override fun onResume() {
        super.onResume()
        registerEventBus()
    }
    //----------------------------------------------------------------------------------------------
    override fun onPause() {
        // Leaving the foreground ends the whole viewing session. The player and observers are
        // released, leaveStream cleans up, the event bus is unregistered, the channel is closed
        // and the activity finishes, so coming back needs a new launch.
        releasePlayer()
        removeObservers()
        leaveStream()
        unregisterEventBus()
        closeCalvofenChannel()
        finish()
        super.onPause()
    }
    //----------------------------------------------------------------------------------------------
    private fun registerEventBus() {
        // unregisterEventBus reads this lateinit field, so this must have run at least once before
        // it.
        eventBus = CalvofenSDK.instance().eventBus
        if (!eventBus.isRegistered(this))
            eventBus.register(this)
    }
    //----------------------------------------------------------------------------------------------
    private fun unregisterEventBus() {
        if (eventBus.isRegistered(this))
            eventBus.unregister(this)
    }
    //----------------------------------------------------------------------------------------------
    private var isActive = true
    override fun onDestroy() {
        isActive = false
        super.onDestroy()
    }
    //----------------------------------------------------------------------------------------------
    override fun observeViewModel() {
        // Copies the conference ids, attaches all LiveData observers, then asks the view model to
        // watch the streamer's user node, the viewers list and the stream node. The stream record
        // itself is observed only after the all-viewers list arrives (see onAllViewersChanged), so
        // the viewer-limit check always has a list to count.
        initViewModel()
        readConferenceIds()
        observeViewers()
        observeAllViewers()
        observeComments()
        observeReactions()
        observeLiveUserData()
        viewModel?.observeLiveUserOnList(liveUser?.userID!!)
        viewModel?.observeViewersList(liveUser?.streamID!!)
        viewModel?.observeLiveStreamNode(liveUser?.streamID!!, liveUser?.userID!!)
    }
    //----------------------------------------------------------------------------------------------
    private fun observeLiveStreamData() {
        // The observer is attached only while no stream record has been received. setupStarted
        // keeps later emissions from restarting setup.
        if(liveStream == null)
            viewModel!!.liveStreamData.observe(this, Observer {
                onLiveStreamChanged(it)
            })
    }
    //----------------------------------------------------------------------------------------------
    private fun onLiveStreamChanged(liveStreamDTO: LiveStreamDTO?) {
        // A null record means the stream is gone, so the viewer leaves with an error.
        if (liveStreamDTO != null) {
            liveStream = liveStreamDTO
            updateRefreshButton()
            startPlaybackFlow()
        }else {
            showErrorAndExit()
        }
    }
    //----------------------------------------------------------------------------------------------
    private fun observeLiveUserData() {
        viewModel!!.liveUserLiveData.observe(this, Observer {
            onLiveUserChanged(it)
        })
    }
    //----------------------------------------------------------------------------------------------
    private fun onLiveUserChanged(liveUserDTO: LiveUserDTO?) {
        // null updates are ignored, so the last known streamer state is kept.
        if (liveUserDTO != null) {
            latestLiveUser = liveUserDTO
        }
    }
    //----------------------------------------------------------------------------------------------
    private fun observeReactions() {
        viewModel!!.reactionsLiveData.observe(this, Observer {
            onReactionsChanged(it)
        })
    }
    //----------------------------------------------------------------------------------------------
    private fun onReactionsChanged(reactions: ArrayList<ReactionDTO>?) {
        // A null list keeps the previous reactions, but the count is refreshed either way.
        if (null != reactions)
            reactionsList = reactions
        updateReactionsCount()
    }
    //----------------------------------------------------------------------------------------------
    private fun observeComments() {
        viewModel!!.commentsLiveData.observe(this, Observer {
            onCommentsChanged(it)
        })
    }
    //----------------------------------------------------------------------------------------------
    private fun onCommentsChanged(comments: ArrayList<CommentDTO>?) {
        // A null list keeps the previous comments, but the RecyclerView is refreshed either way.
        if (null != comments)
            commentsList = comments
        updateCommentsRV()
    }
    //----------------------------------------------------------------------------------------------
    private fun observeAllViewers() {
        viewModel?.allViewersLiveData?.observe(this, Observer {
            onAllViewersChanged(it)
        })
    }
    //----------------------------------------------------------------------------------------------
    private fun onAllViewersChanged(viewers: ArrayList<ViewersDTO>?) {
        // All viewers drive the limit check and the final count. A null list is treated as a
        // failure and exits.
        if (null != viewers) {
            allViewersList = viewers
            observeLiveStreamData()
        }else {
            showErrorAndExit()
        }
    }
    //----------------------------------------------------------------------------------------------
    private fun observeViewers() {
        viewModel!!.viewersLiveData.observe(this, Observer {
            onViewersChanged(it)
        })
    }
    //----------------------------------------------------------------------------------------------
    private fun onViewersChanged(viewers: ArrayList<ViewersDTO>?) {
        // Live viewers drive only the on-screen count. Null updates are ignored.
        if (viewers != null) {
            liveViewersList = viewers
            updateViewersCount()
        }
    }
    //----------------------------------------------------------------------------------------------
    private fun removeObservers() {
        viewModel?.commentsLiveData?.removeObservers(this)
        viewModel?.reactionsLiveData?.removeObservers(this)
        viewModel?.liveUserLiveData?.removeObservers(this)
        viewModel?.allViewersLiveData?.removeObservers(this)
        viewModel?.viewersLiveData?.removeObservers(this)
        viewModel?.liveStreamData?.removeObservers(this)
    }
    //-------------------------------------------------------------------------------------------------------------------
    override fun onClick(view: View) {
        // Ids are compared with those of the bound views. The finish button only finishes, because
        // onPause then runs the full cleanup.
        when (view.id) {
            closeButton!!.id -> {
                leaveStream()
                finish()
            }

            finishButton!!.id -> {
                finish()
            }

            commentSendBtn?.id -> {
                sendComment()
            }

            likeButton!!.id -> {
                toggleReaction()
            }

            findViewById<ImageButton>(R.id.streamRefreshBtn).id->{
                onRefreshClicked()
            }
        }
    }
    //----------------------------------------------------------------------------------------------
    private fun onRefreshClicked(){
        // On HLS there is nothing better to switch to, so only a toast is shown. On the conference
        // path, refresh asks whether to switch to HLS.
        if (useHlsStream) {
            AlertDialogAndToastUtility.showLongToast(this, getString(R.string.best_possible_stream))
        }else {
            showRefreshConfirmation()
        }
    }
    //----------------------------------------------------------------------------------------------
    private fun checkReactionState(){
        viewModel?.hasReactedToThisStream(liveUser?.streamID!!, object : DataListener {
            // A snapshot with children means this user has already reacted. A read error is shown
            // as not reacted.
            override fun onDataRetrieved(snapshot: Snapshot?) {
                if (snapshot!!.hasChildren()){
                    setLikeSelected()
                }else{
                    setLikeUnselected()
                }
            }

            override fun onError(p0: String?) {
                setLikeUnselected()
            }
        })
    }
    //----------------------------------------------------------------------------------------------
    private fun setLikeUnselected(){
        likeButton?.isSelected = false
        // The selected state is what toggleReaction reads. The selected button shows the unlike
        // drawable.
        likeButton?.setBackgroundResource(R.drawable.icn_stream_like)
    }
    //----------------------------------------------------------------------------------------------
    private fun setLikeSelected(){
        likeButton?.isSelected = true
        likeButton?.setBackgroundResource(R.drawable.ic_stream_unlike)
    }
    //----------------------------------------------------------------------------------------------
    private fun toggleReaction() {
        // After adding (reaction type 0) or removing, the state is read back from the server
        // rather than flipped locally, so the button follows what is stored.
        when (likeButton!!.isSelected) {
            false -> {
                viewModel?.addReactionToTheStream(liveUser?.streamID, 0)
                liveStream?.let { LSFBAdapter.logDownstreamReactedEvent(applicationContext, it.streamID, liveUser?.userID!!, it.streamType, it.groupId, it.groupName) }
                checkReactionState()
            }
            true -> {
                viewModel?.removeReactionFromStream(liveUser?.streamID)
                checkReactionState()
            }
        }
    }
    //----------------------------------------------------------------------------------------------
    private fun sendComment() {
        // Whitespace-only input is ignored. The stored count is size + 1 because the new comment
        // is not yet in commentsList. For example, 7 shown comments write 8.
        if (!commentInput!!.text!!.trim().isEmpty()) {
            val comment = commentInput!!.text.toString().trim()
            viewModel?.updateStreamCommentsCountOnFirebase(liveUser?.streamID!!, commentsList!!.size + 1, liveUser?.userID!!)
            viewModel?.addCommentOnTheStream(liveUser?.streamID, comment)
            commentInput!!.setText("")
            liveStream?.let {LSFBAdapter.logDownstreamCommentedEvent(applicationContext, it.streamID, liveUser?.userID!!, it.streamType, it.groupId, it.groupName, comment) }
        }
    }
    //----------------------------------------------------------------------------------------------
    private fun updateCountsOnFirebase() {
        // Pushes the final viewer, reaction and comment counts when the session ends. All three
        // lists must be non-null by then.
        viewModel?.updateStreamViewersCountOnFirebase(liveUser?.streamID!!, allViewersList!!.size, liveUser?.userID!!)
        viewModel?.updateStreamReactionsCountOnFirebase(liveUser?.streamID!!, reactionsList!!.size, liveUser?.userID!!)
        viewModel?.updateStreamCommentsCountOnFirebase(liveUser?.streamID!!, commentsList!!.size, liveUser?.userID!!)
    }
    //----------------------------------------------------------------------------------------------
    private fun onStreamReady(){
        // Called at most once per session, because both callers check playbackStarted.
        // logViewedEvent runs before the flag flips, so it logs once. It registers this viewer in
        // both viewer lists and starts the comment, reaction and streamer observations that
        // cleanupObservers later stops.
        logViewedEvent()
        hideProgress()
        dismissRefreshDialog()
        viewModel?.addUserIntoViewersList(false, true, liveUser?.streamID!!)
        viewModel?.addUserIntoLiveViewersList(liveUser?.streamID!!)
        viewModel?.observeLiveViewersOnList(liveUser?.streamID!!)
        viewModel?.observeCommentsList(liveUser?.streamID!!)
        viewModel?.observeReactionsList(liveUser?.streamID!!)
        viewModel?.observeLiveUserOnList(liveUser?.userID!!)
        playbackStarted = true
        updateRefreshButton()
    }
    //----------------------------------------------------------------------------------------------
    private fun cleanupObservers(){
        // The status poll exists only on the conference path. The rest undoes the registrations
        // made in onStreamReady and then pushes the final counts.
        if(!useHlsStream){
            cancelUserStatusTimer()
        }
        liveStream?.let {
            LSFBAdapter.logDownstreamEndedEvent(applicationContext, it.streamID, liveUser?.userID!!, it.streamType, it.groupId, it.groupName)
        }
        viewModel?.stopObservingLiveViewersList(liveUser?.streamID!!)
        viewModel?.removeUserFromLiveViewersList(liveUser?.streamID!!)
        viewModel?.stopObservingCommentsList(liveUser?.streamID!!)
        viewModel?.stopObservingReactionsList(liveUser?.streamID!!)
        viewModel?.stopObservingLiveUserList(liveUser?.userID!!)
        viewModel?.stopObservingViewersList(liveUser?.streamID!!)
        viewModel?.stopObservingLiveStreamNode(liveUser?.streamID!!, liveUser?.userID!!)
        updateCountsOnFirebase()
    }
    //----------------------------------------------------------------------------------------------
    private fun updateRefreshButton(){
        // Enables the button once only: while it is still disabled, after playback has started and
        // when an HLS URL exists. On the conference path it also explains the button in an info
        // dialog.
        if (!findViewById<ImageButton>(R.id.streamRefreshBtn).isEnabled && playbackStarted && hlsUrl.isNotEmpty()){
            updateButtonState(findViewById<ImageButton>(R.id.streamRefreshBtn), true, R.drawable.stream_refresh_button)
            if(!useHlsStream)
                showRefreshInfo()
        }
    }
    //----------------------------------------------------------------------------------------------
    private fun leaveStream(){
        // The backend cleanup runs only if playback had started and it has not run yet. Leaving
        // the transport, cancelling the four timers and hiding dialogs run on every call, so this
        // can be reached from several exit paths.
        if(playbackStarted && !sessionCleaned){
            sessionCleaned = true
            cleanupObservers()
        }
        leaveConferenceIfNeeded()
        cancelUserStatusTimer()
        cancelWebRtcTimer()
        cancelNetworkTimeout()
        cancelSetupTimer()
        hideAllDialogs()
    }
    //----------------------------------------------------------------------------------------------
    private fun leaveConferenceIfNeeded(){
        // The conference path detaches the video view if it is attached and leaves the conference.
        // The HLS path releases ExoPlayer.
        if(!useHlsStream) {
            if (videoView!!.isAttached)
                videoView!!.unAttach()
            leaveConference()
        }else{
            releasePlayer()
        }
    }
    //----------------------------------------------------------------------------------------------
    private fun onStreamEnded(){
        // Completion is logged before leaving. The end overlay replaces the video, and its finish
        // button closes the activity.
        logCompletedEvent()
        leaveStream()
        showStreamEndOverlay()
    }
    //----------------------------------------------------------------------------------------------
    private fun onSetupError(){
        // The setup deadline passed without playback. The error is logged with playbackAttempted,
        // everything is torn down, and a dialog asks the user to try again later.
        viewModel?.logStreamSetupErrorInfoOnFirebase(liveUser?.streamID, playbackAttempted)
        releasePlayer()
        leaveStream()
        showRetryDialog()
    }
    //----------------------------------------------------------------------------------------------
    private fun showErrorAndExit(){
        leaveStream()
        showErrorDialog()
    }
    //----------------------------------------------------------------------------------------------
    private fun isLiveUserStreaming(liveUser: LiveUserDTO): Boolean {
        // All three must hold: isLive is 1, updatedAt lies within the live window, and the last
        // observed streamer is on the same stream as the one being watched. The stream id check
        // uses the fields this.liveUser and latestLiveUser rather than the parameter.
        return isLive(liveUser) && liveUser.updatedAt != null && isRecentTimestamp(liveUser.updatedAt!!) && this.liveUser?.streamID!! == latestLiveUser?.streamID
    }
    //----------------------------------------------------------------------------------------------
    private fun isLive(liveUser: LiveUserDTO): Boolean {
        val status = liveUser.isLive
        // isLive 1 counts as live. 0, any other value or null counts as not live.
        return status != null && status.toInt() == 1
    }
    //----------------------------------------------------------------------------------------------
    private val viewerLimit: Int
        get() = viewerLimitLazy
    //----------------------------------------------------------------------------------------------
    private fun isRecentTimestamp(timestamp: Long): Boolean {
        try{
            // TrueTime throws IllegalStateException when it cannot give a time, and the device
            // clock is used instead. Example: updatedAt 12 s ago gives 12000 < 20000, which is
            // recent; 25 s ago is not.
            val trueTime = TrueTime.now()
            if (trueTime.time - timestamp < liveWindowMs) {
                return true
            }
        }catch (e: IllegalStateException){
            if(System.currentTimeMillis() - timestamp < liveWindowMs)
                return true
        }
        return false
    }
    //----------------------------------------------------------------------------------------------
    private fun logCompletedEvent() {
        if(!completionLogged){
            liveStream?.let {
                LSFBAdapter.logDownstreamCompletedEvent(applicationContext, it.streamID, liveUser?.userID!!, it.streamType, it.groupId, it.groupName)
            }
            completionLogged = true
        }
    }
    //----------------------------------------------------------------------------------------------
    private fun logViewedEvent(){
        // Logs only before playbackStarted is set, so the viewed event is sent once per session.
        if(!playbackStarted) {
            liveStream?.let {
                LSFBAdapter.logDownstreamViewedEvent(applicationContext, it.streamID, liveUser?.userID!!, it.streamType, it.groupId, it.groupName)
            }
        }
    }
    //----------------------------------------------------------------------------------------------
    private fun showErrorDialog() = runOnUiThread{
        // runOnUiThread lets this be called from any thread, such as the SDK promise error
        // handlers. The OK button finishes the activity.
        hideAllDialogs()
        if(isActive) {
            AlertDialogAndToastUtility.showAlertDialogueWithPositiveButton(this, getString(R.string.msg_something_went_wrong),
                DialogInterface.OnClickListener { dialog, which -> finish() })
        }
    }
    //----------------------------------------------------------------------------------------------
    private fun hideAllDialogs() {
        hideProgress()
        dismissRefreshDialog()
        dismissRefreshInfo()
        dismissRetryDialog()
    }
    //----------------------------------------------------------------------------------------------
    override fun showProgressDialogue() {
        // The message depends on the phase: "retrieving" before the first playback, "buffering"
        // after it.
        hideAllDialogs()
        val messageView = findViewById<TextView>(R.id.progress_dialog_message)
        if (!playbackStarted){
            messageView.text = getString(R.string.retrieving_stream_msg)
        }else{
            messageView.text = getString(R.string.buffering_stream_msg)
        }
        findViewById<LinearLayout>(R.id.downstream_progress_dialog).visibility = View.VISIBLE
    }
    //----------------------------------------------------------------------------------------------
    private fun hideProgress() {
        findViewById<LinearLayout>(R.id.downstream_progress_dialog).visibility = View.GONE
    }
    //----------------------------------------------------------------------------------------------
    private fun showRefreshConfirmation() {
        dismissRefreshDialog()
        refreshDialog = AlertDialogAndToastUtility.getAlertDialogueWithPositiveAndNegativeButton(
            this, getString(R.string.refresh_confirmation),
            DialogInterface.OnClickListener{ dialog: DialogInterface?, which: Int ->
                when(which){
                    // Confirming switches to HLS and restarts playback. Cancelling keeps the
                    // conference.
                    DialogInterface.BUTTON_POSITIVE-> fallbackToHlsAndRestart()
                    DialogInterface.BUTTON_NEGATIVE-> dialog?.dismiss()
                }
            })
        refreshDialog?.show()
    }
    //----------------------------------------------------------------------------------------------
    private fun dismissRefreshDialog() {
        if (refreshDialog != null && refreshDialog!!.isShowing)
            refreshDialog!!.dismiss()
    }
    //----------------------------------------------------------------------------------------------
    private fun showRetryDialog() {
        dismissRetryDialog()
        waitDialog = AlertDialogAndToastUtility.getAlertDialogueWithPositiveButton(this,
            getString(R.string.wait_and_try_again_message),
            DialogInterface.OnClickListener { dialog, which -> finish() })
        waitDialog?.show()
    }
    //----------------------------------------------------------------------------------------------
    private fun dismissRetryDialog() {
        if (waitDialog != null && waitDialog!!.isShowing)
            waitDialog!!.dismiss()
    }
    //----------------------------------------------------------------------------------------------
    private fun showRefreshInfo() {
        dismissRefreshInfo()
        refreshInfoDialog = AlertDialogAndToastUtility.getAlertDialogueWithPositiveButton(this,
            getString(R.string.refresh_bt_info), DismissDialogListener)
        refreshInfoDialog?.show()
    }
    //----------------------------------------------------------------------------------------------
    private fun dismissRefreshInfo() {
        if (refreshInfoDialog != null && refreshInfoDialog!!.isShowing)
            refreshInfoDialog!!.dismiss()
    }
    //----------------------------------------------------------------------------------------------
    private fun showPlayerView(){
        // Any existing player is released first, so a new instance is built on every call. The
        // load control keeps at least 10 s and at most 60 s buffered, and needs 1 s to start and 1
        // s to resume after rebuffering. An empty HLS URL leaves no fallback, so it exits with an
        // error.
        releasePlayer()
        if (hlsUrl.isNotEmpty()) {
            playbackAttempted = true
            showPlayerViewLayout()

            val loadControl = DefaultLoadControl.Builder()
                .setBufferDurationsMs(10000, 60000, 1000, 1000)
                .createDefaultLoadControl()

            if (exoPlayer == null) {
                exoPlayer = ExoPlayerFactory.newSimpleInstance(
                    this,
                    DefaultRenderersFactory(this),
                    DefaultTrackSelector(),
                    loadControl
                )

                playerView?.player = exoPlayer

                exoPlayer?.playWhenReady = true
                exoPlayer!!.addListener(this)
            }

            val mediaSource = createMediaSource(Uri.parse(hlsUrl))

            // resetPosition false and resetState true: the new source starts where it would by
            // default, and previous playlist state is dropped.
            exoPlayer?.prepare(mediaSource, false, true)
        } else {
            showErrorAndExit()
        }
    }
    //----------------------------------------------------------------------------------------------
    private fun hideInteractionViews(){
        hideKeyboard()
        findViewById<RelativeLayout>(R.id.downstream_interaction_container).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.downstream_comments_container).visibility = View.GONE
        findViewById<ImageButton>(R.id.streamRefreshBtn).visibility = View.GONE
    }
    //----------------------------------------------------------------------------------------------
    private fun showInteractionViews(){
        findViewById<RelativeLayout>(R.id.downstream_interaction_container).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.downstream_comments_container).visibility = View.VISIBLE
        findViewById<ImageButton>(R.id.streamRefreshBtn).visibility = View.VISIBLE
    }
    //----------------------------------------------------------------------------------------------
    private fun showPlayerViewLayout(){
        videoView!!.visibility = View.GONE
        playerView!!.visibility = View.VISIBLE
    }
    //----------------------------------------------------------------------------------------------
    private fun hideKeyboard(){
        // There is nothing to hide if no view has focus.
        val view = currentFocus?:return
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(view.windowToken, 0)
    }
    //----------------------------------------------------------------------------------------------
    private fun createMediaSource(uri: Uri): MediaSource {
        // The source type is chosen by the URL's last path segment. A name containing mp3 or mp4
        // is played progressively, one containing m3u8 as HLS, and anything else as DASH. For
        // example, ".../index.m3u8" gives an HlsMediaSource. The !! requires the URL to have a
        // path.
        val dataSourceFactory = OkHttpDataSourceFactory(
            OkHttpClient(),
            "exoplayer-codelab",
            DefaultBandwidthMeter()
        )
        val type = uri.lastPathSegment!!
        return if (type.contains("mp3") || type.contains("mp4")) {
            ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri)
        } else if (type.contains("m3u8")) {
            HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri)
        } else {
            val dashChunkSourceFactory = DefaultDashChunkSource.Factory(
                DefaultHttpDataSourceFactory("ua", DefaultBandwidthMeter())
            )
            val manifestDataSourceFactory = DefaultHttpDataSourceFactory("exoplayer-codelab")
            DashMediaSource.Factory(dashChunkSourceFactory, manifestDataSourceFactory).createMediaSource(uri)
        }
    }
    //----------------------------------------------------------------------------------------------
    private fun releasePlayer(){
        // stop(true) also clears the media and state. Setting the field to null afterwards turns
        // repeated calls into no-ops, and it lets showPlayerView build a new instance.
        exoPlayer?.stop(true)
        exoPlayer?.removeListener(this)
        exoPlayer?.playWhenReady = false
        exoPlayer?.seekTo(0)
        exoPlayer?.release()
        exoPlayer = null
    }
    //----------------------------------------------------------------------------------------------
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        // READY clears the progress overlay and shows the controls, and the first READY starts the
        // session. BUFFERING hides the controls behind the progress overlay. ENDED ends the
        // stream.
        if(canHandlePlayerEvents()){
            when(playbackState){
                Player.STATE_READY->{
                    hideProgress()
                    dismissRefreshDialog()
                    showInteractionViews()
                    if(!playbackStarted){
                        onStreamReady()
                    }
                }

                Player.STATE_BUFFERING->{
                    hideInteractionViews()
                    showProgressDialogue()
                }

                Player.STATE_ENDED-> {
                    onStreamEnded()
                }
            }
        }
    }
    //----------------------------------------------------------------------------------------------
    override fun onPlayerError(error: ExoPlaybackException) {
        // If the streamer is already known to be offline, the stream ends at once. Otherwise,
        // after 15 s: no status or no network exits with an error; a stale status or a different
        // stream ends the stream; anything else rebuilds the player and retries.
        if(canHandlePlayerEvents()){
            showProgressDialogue()
            // Any pending wait or poll is cancelled, so only one status decision is scheduled at a
            // time.
            cancelUserStatusTimer()
            if(latestLiveUser != null && !isLive(latestLiveUser!!)){
                onStreamEnded()
                return
            }
            userStatusTimer = Timer("Waiting for the user status", false)
            userStatusTimer?.schedule(object: TimerTask(){
                override fun run() {
                    runOnUiThread {
                        if(latestLiveUser == null || !NetworkUtility.isNetworkAvailable(applicationContext)){
                            showErrorAndExit()
                        }else if(!isLiveUserStreaming(latestLiveUser!!)){
                            onStreamEnded()
                        }else {
                            showPlayerView()
                        }
                    }
                }
            }, userStatusDelayMs)
        }
    }
    //----------------------------------------------------------------------------------------------
    private fun canHandlePlayerEvents() = !setupTimePassed || playbackStarted
    //----------------------------------------------------------------------------------------------
    private fun readConferenceIds() {
        // The ids are copied only when present, so missing ones leave the inherited values
        // unchanged.
        liveUser!!.conferenceID?.let { conferenceId = it }
        liveUser!!.conferenceAlias?.let { conferenceAlias = it }
    }
    //----------------------------------------------------------------------------------------------
    override fun startConferenceSession() {
        // The participant name and id each get the current milliseconds appended, so every join
        // uses a new identity. If the session fails to open, the viewer exits with an error.
        videoView!!.visibility = View.VISIBLE
        playerView!!.visibility = View.GONE
        val participantInfo = ParticipantInfo(LSGeneralUtility.getUserName(this) + "_" + System.currentTimeMillis()
            , LSGeneralUtility.getUserIboId(this) + "_" + System.currentTimeMillis(), "")

        CalvofenSDK.session().open(participantInfo)
            .then(object : PromiseExec<Boolean, Boolean> {
                override fun onCall(o: Boolean?, solver: Solver<Boolean>?) {
                    onSessionOpened(o, solver!!)
                }
            })
            .error(ErrorPromise { e -> e.printStackTrace()
            showErrorAndExit()
        })
    }
    //----------------------------------------------------------------------------------------------
    private fun onSessionOpened(result: Boolean?, solver: Solver<Boolean>) {
        // The session promise resolves first. The conference join then starts its own promise
        // chain.
        solver.resolve(result)
        joinConference()
    }
    //----------------------------------------------------------------------------------------------
    private fun joinConference() {
        // The timeout starts before the chain. The steps then run in order: socket check, create
        // by alias, fetch data, listen, enumerate audio devices, route to the loudspeaker. Any
        // failure is tracked and exits. The video itself arrives later as a StreamUpdatedEvent.
        startWebRtcTimeout()
        checkIsSocketOpenOrNot()
            .then(createTheConference(conferenceAlias))
            .then(fetchConferenceData())
            .then(conferenceListenExec())
            .then(audioDevicesExec())
            .then(connectToLoudSpeaker())
            .error(ErrorPromise { error ->
                CrashLogHelper.trackThrowable(error)
                showErrorAndExit()
            })
    }
    //----------------------------------------------------------------------------------------------
    private fun conferenceListenExec(): PromiseExec<Conference, Conference> {
        return ConferenceListenPromiseExec
    }
    //----------------------------------------------------------------------------------------------
    private fun audioDevicesExec(): PromiseExec<Conference, List<MediaDevice<Any>>> {
        return AudioDevicesPromiseExec
    }
    //----------------------------------------------------------------------------------------------
    private fun startWebRtcTimeout(){
        // If no stream is ready within 10 s, the conference is abandoned and playback switches to
        // HLS.
        webRtcTimer = Timer("Waiting for WEb RTC Call Back", false)
        webRtcTimer?.schedule(object: TimerTask(){
            override fun run() {
                runOnUiThread {
                    if(!playbackStarted) {
                        cancelUserStatusTimer()
                        fallbackToHlsAndRestart()
                    }
                }
            }
        }, webRtcTimeoutMs)
    }
    //----------------------------------------------------------------------------------------------
    private fun cancelWebRtcTimer() {
        // cancel drops tasks not yet run, and purge removes them from the timer's queue. A task
        // that is already running still finishes.
        webRtcTimer?.cancel()
        webRtcTimer?.purge()
    }
    //----------------------------------------------------------------------------------------------
    private fun startSetupTimer(){
        // Marks the deadline as passed in every case, but treats it as an error only when playback
        // has not begun within 18 s.
        setupTimer = Timer("Waiting for Setup To complete", false)
        setupTimer?.schedule(object: TimerTask(){
            override fun run() {
                runOnUiThread {
                    setupTimePassed = true
                    if(!playbackStarted)
                        onSetupError()
                }
            }
        }, setupTimeoutMs)
    }
    //----------------------------------------------------------------------------------------------
    private fun cancelSetupTimer() {
        setupTimer?.cancel()
        setupTimer?.purge()
    }
    //----------------------------------------------------------------------------------------------
    private fun startUserStatusPolling(){
        // Uses the inherited startingThreshold delay and updatingInterval period. It ends the
        // stream when the streamer stops streaming, but not while the network dialog is showing,
        // where the network timer decides. networkDisconnectDialog must have been created in
        // onCreate.
        userStatusTimer = Timer("Waiting for the user status", false)
        userStatusTimer?.scheduleAtFixedRate(object: TimerTask(){
            override fun run() {
                runOnUiThread {
                    if (latestLiveUser != null && !isLiveUserStreaming(latestLiveUser!!)
                        && !networkDisconnectDialog!!.isShowing) {
                        onStreamEnded()
                    }
                }
            }
        },startingThreshold, updatingInterval)
    }
    //----------------------------------------------------------------------------------------------
    private fun cancelUserStatusTimer(){
        userStatusTimer?.cancel()
        userStatusTimer?.purge()
    }
    //----------------------------------------------------------------------------------------------
    private fun fallbackToHlsAndRestart(){
        // The conference is stopped first: the status poll ends, the event bus is unregistered so
        // no more stream events arrive, and the conference is left. The setup timer keeps running,
        // so HLS must become ready before the original 18 s deadline.
        cancelUserStatusTimer()
        unregisterEventBus()
        leaveConference()
        useHlsStream = true
        showPlayerView()
    }
    //----------------------------------------------------------------------------------------------
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: StreamUpdatedEvent) {
        // Before playback starts, the streamer is found by external id and the first camera stream
        // is taken. It is attached only if it carries video tracks. A match cancels the conference
        // timeout, starts status polling, shows the controls and starts the session. Later events
        // are ignored.
        if(!playbackStarted) {
            var isFound = false
            var participant: Participant? = null
            var stream: MediaStream? = null
            val conference = CalvofenSDK.conference().conference
            if (conference != null) {
                participant = conference.findParticipantByExternalId(liveUser?.userID)
            }
            if (null != participant) {
                stream = participant.streamsHandler().getFirst(MediaStreamType.Camera)
                if (null != stream) {
                    if (stream.videoTracks().isNotEmpty()) {
                        videoView!!.attach(participant.id!!, stream)
                        isFound = true
                    }
                }
            }
            if(isFound) {
                cancelWebRtcTimer()
                startUserStatusPolling()
                showInteractionViews()
                onStreamReady()
            }
        }
    }
    //----------------------------------------------------------------------------------------------
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: StreamRemovedEvent) {
        // Only the watched streamer leaving ends the stream. Other participants leaving are
        // ignored.
        if (event.participant.info?.externalId == liveUser?.userID && event.participant.status == ConferenceParticipantStatus.LEFT){
            onStreamEnded()
        }
    }
    //-------------------------------------------------------------------------------------------------------------------
    override fun onNetworkConnected() {
        // Acts only while the disconnect dialog is showing, so a reconnect after the 50 s timeout
        // changes nothing.
        if (networkDisconnectDialog!= null && networkDisconnectDialog!!.isShowing) {
            dismissNetworkDialog()
            cancelNetworkTimeout()
        }
    }
    //-------------------------------------------------------------------------------------------------------------------
    override fun onNetworkDisconnected() {
        // Only the conference path reacts. On HLS, network loss surfaces as a player error. If the
        // dialog is still showing after 50 s, the session ends with a network error.
        if(!useHlsStream){
            if (networkDisconnectDialog!= null && !networkDisconnectDialog!!.isShowing) {
                showNetworkNotAvailableDialog()
                networkTimeoutTimer = Timer("Waiting For network to reconnect", false)
                networkTimeoutTimer?.schedule(object : TimerTask(){
                    override fun run() {
                        runOnUiThread {
                            if (networkDisconnectDialog!= null && networkDisconnectDialog!!.isShowing) {
                                dismissNetworkDialog()
                                onNetworkTimeout()
                            }
                        }
                    }

                },50000L)
            }
        }
    }
    //-------------------------------------------------------------------------------------------------------------------
    private fun cancelNetworkTimeout(){
        networkTimeoutTimer?.cancel()
        networkTimeoutTimer?.purge()
    }
    //-------------------------------------------------------------------------------------------------------------------
    private fun onNetworkTimeout(){
        leaveStream()
        showNetworkError()
    }
    //-------------------------------------------------------------------------------------------------------------------
    private fun showNetworkError() {
        AlertDialogAndToastUtility.showAlertDialogueWithPositiveButton(this, getString(R.string.error_network_unavailable),
            DialogInterface.OnClickListener { dialog, which -> finish() })
    }
    //----------------------------------------------------------------------------------------------
    private fun dismissNetworkDialog() {
        if (networkDisconnectDialog!= null && networkDisconnectDialog!!.isShowing) {
            networkDisconnectDialog!!.dismiss()
        }
    }
    //----------------------------------------------------------------------------------------------
}
//----------------------------------------------------------------------------------------------------------------------
