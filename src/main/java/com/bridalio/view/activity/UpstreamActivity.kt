/*
 * Runs the broadcaster side of a live stream. A start click opens an SDK session; in custom group
 * mode a retried cloud function must first report enough progress. Inside the session a promise
 * chain creates and joins a conference and starts video. The video start arrives on the SDK event
 * bus, attaches the local camera and, once, starts recording, Firebase registration, push
 * notifications, the HLS request and the thumbnail and heartbeat timers. The stop button, a back
 * press or a network timeout lead into a one-time cleanup. After it, endStreamClicked saves or
 * discards the stream before finishing, with flags keeping each phase from running twice.
 */
package com.bridalio.view.activity

import android.Manifest
import android.content.Context
import android.content.ContextWrapper
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.example.livestream.R
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.bridalio.customviews.DialogueWithProgress
import com.bridalio.customviews.LSProgressDialog
import com.bridalio.customviews.TimerView
import com.bridalio.listener.FirebaseResponseListener
import com.bridalio.listener.NetworkResponseListener
import com.bridalio.misc.LSAppPreference
import com.bridalio.misc.LSRequestManager
import com.bridalio.misc.LiveStreamConfigurations
import com.bridalio.model.comments.CommentDTO
import com.bridalio.model.mystrean.LiveStreamDTO
import com.bridalio.model.push.PushResponseHolder
import com.bridalio.model.upstream.HLSData
import com.bridalio.model.upstream.UserGroup
import com.bridalio.network.NetworkError
import com.bridalio.network.RestCallback
import com.bridalio.tracker.LSFBAdapter
import com.bridalio.utilities.AlertDialogAndToastUtility
import com.bridalio.utilities.CrashLogHelper
import com.bridalio.utilities.LSDateUtility
import com.bridalio.utilities.LSFirebaseUtility
import com.bridalio.utilities.LSGeneralUtility
import com.bridalio.utilities.NetworkUtility
import com.bridalio.view.adapter.LiveCommentsRVAdapter
import com.bridalio.viewmodel.UpstreamViewModel
import com.suke.widget.SwitchButton
import com.calvofen.CalvofenSDK
import com.calvofen.android.media.stream.MediaStreamType
import com.calvofen.audio2.devices.MediaDevice
import com.calvofen.promise.solve.PromiseExec
import com.calvofen.sdk.events.sdk.CameraSwitchSuccessEvent
import com.calvofen.sdk.events.v2.VideoStateEvent
import com.calvofen.sdk.json.ConferenceStats
import com.calvofen.sdk.json.ParticipantInfo
import com.calvofen.sdk.models.Conference
import com.calvofen.sdk.services.media.MediaState
import com.calvofen.sdk.views.VideoView

import java.io.File
import java.io.FileOutputStream
import java.util.Timer
import java.util.TimerTask

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call

/**
 * Screen that broadcasts the local camera through a CalvofenSDK conference. With no group in the
 * intent it runs in live stream mode; with a group it runs in custom group mode, which first waits
 * on a cloud function before starting.
 */
class UpstreamActivity : StreamBaseActivity(), DialogInterface.OnClickListener, View.OnClickListener,
    NetworkResponseListener {

    private var dialogChoice: Int = 0

    /**
     * Assigned in onResume from the SDK instance and read again in onDestroy, so onDestroy relies
     * on onResume having run at least once.
     */
    private lateinit var eventBus: EventBus

    /**
     * Shows the local camera; attachLocalVideo attaches the camera stream to it and the thumbnail
     * task reads its bitmap.
     */
    private var videoView: VideoView? = null
    /**
     * Set once in onStreamStarted. It stops repeated start work and decides whether a back press
     * and onDestroy run stop logic.
     */
    private var isStreamStarted: Boolean = false
    /**
     * Set when the stream is stopped or setup fails; onNetworkDisconnected then no longer
     * schedules the 50-second exit timer.
     */
    private var hasLiveStreamStopped: Boolean = false
    private var isStreamCleanedUp: Boolean = false
    /**
     * Set on the UI thread when the thumbnail task fires; after that, cancelThumbnailTimer leaves
     * the timer alone.
     */
    private var hasTimerExecuted: Boolean = false
    private var savingThumbnailTimer: Timer? = null
    /**
     * Updated from CameraSwitchSuccessEvent and passed to startVideo; starting false means the
     * first video start uses startVideo(false).
     */
    private var isFrontCamera: Boolean = false
    /**
     * Set only by onBackPressed, so shouldSaveStream returns true there even when the save switch
     * is off.
     */
    private var isStopRequested: Boolean = false
    private var progressDialogue: DialogueWithProgress? = null
    /**
     * Counts HLS requests and is incremented before each enqueue; onFailure retries while it is at
     * most maxRetryCount.
     */
    private var retryCount: Int = 0
    private var notifyCountdownTimer: CountDownTimer? = null
    /**
     * Keeps the permission prompt to one request per activity instance, although checkPermissions
     * runs on every onResume.
     */
    private var permissionRequested: Boolean = false
    private var viewModel: UpstreamViewModel? = null
    private var switchCameraButton: ImageButton? = null
    private var startStreamButton: Button? = null
    private var endStreamButton: Button? = null
    private var loadingDialog: LSProgressDialog? = null
    private var streamIndicators: RelativeLayout? = null
    private var streamDuration: TimerView? = null
    private var statusSwitch: SwitchButton? = null
    private var reactionsCountView: TextView? = null
    private var commentsCountView: TextView? = null
    private var viewsCountView: TextView? = null
    private var titleEditText: EditText? = null

    /**
     * Starts true and is recomputed in onResume and after a permission result; startStreamFlow
     * refuses to stream while it is false.
     */
    private var hasPermissions: Boolean = true
    private val requiredPermissions = arrayOf(
        Manifest.permission.CAMERA,
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    /**
     * Computed once on first access: the intent's stream_id, or else a new stream entry created
     * through the view model. That entry uses the conference id, alias and recentStreamId current
     * at that moment. If viewModel is still null at first access, the lazy delegate caches null
     * and never recomputes it.
     */
    private val streamId: String? by lazy {
        intent.getStringExtra("stream_id") ?: viewModel?.addLiveStreamInformationOnFirebase(
            conferenceId,
            conferenceAlias,
            recentStreamId,
            0,
            0,
            selectedGroup
        )
    }

    /**
     * Comma-separated follower ids built by observeFollowers; while it is blank, the following
     * cloud function is not called on start or cleanup.
     */
    private var followingUserIds = ""

    /**
     * Created once; its request code HLS_SETUP_CALL is how onFailure recognises HLS failures that
     * may be retried.
     */
    private val hlsCallback: RestCallback<PushResponseHolder> by lazy {
        RestCallback<PushResponseHolder>(
            this,
            LSRequestManager.HLS_SETUP_CALL
        )
    }

    /**
     * A getter rather than a stored value, so each access builds a new Retrofit Call. A Call can
     * be enqueued only once, so each retry in requestHlsUrl needs a fresh one.
     */
    private val createHlsCall: Call<PushResponseHolder>
        get() {
            val instance = LiveStreamConfigurations.getInstance(this)
            return instance?.getMessagingServerClient()!!.apiService
                .createHLSURL(LSGeneralUtility.getUserIboId(this), conferenceId, HLSData(LSGeneralUtility.getUserIboId(this)))
        }

    /**
     * Serves as the 5000 ms delay both between HLS retries and before the thumbnail is captured.
     */
    private val retryDelayMillis: Long = 5000
    /**
     * Because retryCount rises before each request, failures retry while it is 1, 2 or 3, so at
     * most four HLS requests are made.
     */
    private val maxRetryCount: Int = 3
    /**
     * Passed to requestCloudFunction as the number of tries: calls are made with 3, 2 and 1 left,
     * and the third failure ends setup.
     */
    private var setupAttempts : Int = 3

    /**
     * Null when the intent carries no group; isLiveStreamMode tests exactly that, so the mode is
     * fixed for the activity's life.
     */
    private val selectedGroup: UserGroup? by lazy {
        intent.getSerializableExtra("GROUP_SELECTED_FOR_LIVESTREAM") as UserGroup?
    }

    /**
     * Set by registerStreamOnFirebase from addLiveUserOnFirebase and empty before that, including
     * when streamId is first computed.
     */
    private var recentStreamId = ""

    /**
     * Used both as the JPEG quality for thumbnails and as the progress value at which
     * observeCloudFunctionProgress starts the session.
     */
    private val thumbnailQuality = 70.0

    /**
     * Only prepares views, the comment list and dialogs; the view model arrives in onStart and
     * nothing streams until the start button is clicked.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initializeCalvofenSDK()
        setContentView(R.layout.ui_activity_upstream)
        bindViews()
        setupRV()
        initializeNetworkNotAvailableDialog()
        initializeSavingYourStreamDialog()
    }

    /**
     * Custom group mode entry point: shows the setup dialog at 0 progress and calls the cloud
     * function with setupAttempts tries. On success the progress observer later calls
     * startConferenceSession.
     */
    private fun setupStreamAndNotify() {
        showSetupDialog()
        requestCloudFunction(setupAttempts)
    }

    /**
     * Shows the loading dialog, which also closes the setup dialog, and opens the SDK session as
     * the current user. On success it resolves and runs startStreamFlow; any failure is tracked
     * and the screen ends through showStreamErrorAndExit.
     */
    override fun startConferenceSession() {
        showProgressDialogue()
        CalvofenSDK.session()
            .open(
                ParticipantInfo(
                    LSGeneralUtility.getUserName(this),
                    LSGeneralUtility.getUserIboId(this),
                    ""
                )
            ).then(PromiseExec<Boolean, Any> { result, solver ->
                solver.resolve(result)
                startStreamFlow()
            }).error {
                CrashLogHelper.trackThrowable(it)
                showStreamErrorAndExit()
            }
    }

    /**
     * Several targets, such as streamEndOverlay, finishButton, viewersCount, the comment views and
     * reactionsCount, are not declared in this class and come from StreamBaseActivity. Listeners
     * are attached only after every view is bound.
     */
    private fun bindViews() {
        switchCameraButton = findViewById(R.id.switch_camera)
        startStreamButton = findViewById(R.id.broadcast_button)
        endStreamButton = findViewById(R.id.stream_end_btn)
        streamIndicators = findViewById(R.id.stream_indicators)
        streamDuration = findViewById(R.id.stream_duration)
        videoView = findViewById(R.id.calvofen_video_view)
        streamEndOverlay = findViewById(R.id.upstream_end_overlay)
        finishButton = findViewById(R.id.upstream_button_finish)
        statusSwitch = findViewById(R.id.status_switch)
        viewersCount = findViewById(R.id.stream_viewers_count)
        commentsInputContainer = findViewById(R.id.comments_input_container)
        commentSendBtn = findViewById(R.id.add_comment_send)
        commentInput = findViewById(R.id.add_comment_input)
        commentsRecyclerView = findViewById(R.id.upstream_comments_list)
        reactionsCount = findViewById(R.id.stream_liked_count)
        reactionsCountView = findViewById(R.id.overlay_reactions_count)
        commentsCountView = findViewById(R.id.overlay_comments_count)
        viewsCountView = findViewById(R.id.overlay_views_count)
        titleEditText = findViewById(R.id.upstream_title)
        setClickListeners()
    }


    /**
     * Closes the setup dialog first so only one modal dialog shows. The loading dialog cannot be
     * cancelled; it is closed by showStreamingUi, by showStreamErrorAndExit or by
     * startStreamFlow's early exits.
     */
    override fun showProgressDialogue() {
        dismissSetupDialog()
        loadingDialog = LSProgressDialog(this)
        loadingDialog?.setCancelable(false)
        loadingDialog?.show()
        loadingDialog?.setMessage(getString(R.string.starting_stream_msg))
    }

    /**
     * Does nothing when the dialog was never created or is already hidden.
     */
    private fun dismissLoadingDialog() {
        loadingDialog?.let { if (it.isShowing) it.dismiss() }
    }

    /**
     * Progress starts at 0 and is advanced by observeCloudFunctionProgress; the user cannot cancel
     * the dialog.
     */
    private fun showSetupDialog() {
        progressDialogue = DialogueWithProgress(this)
        progressDialogue?.setMessage("Setting up your stream")
        progressDialogue?.updateProgress(0f)
        progressDialogue?.setCancelable(false)
        progressDialogue?.show()
    }

    /**
     * Does nothing when the dialog was never created or is already hidden.
     */
    private fun dismissSetupDialog() {
        progressDialogue?.let { if (it.isShowing) it.dismiss() }
    }

    /**
     * Every click goes to onClick(View), which dispatches by view id.
     */
    private fun setClickListeners() {
        switchCameraButton?.setOnClickListener(this)
        startStreamButton?.setOnClickListener(this)
        endStreamButton?.setOnClickListener(this)
        finishButton?.setOnClickListener(this)
        commentSendBtn?.setOnClickListener(this)
    }

    override fun initRVAdapter() {
        liveCommentsRVAdapter = LiveCommentsRVAdapter(this, commentsList, true, this)
    }

    /**
     * The view model and its observers are set up on each onStart, after onCreate has bound the
     * views they update.
     */
    override fun onStart() {
        super.onStart()
        observeViewModel()
    }

    /**
     * ViewModelProviders returns the same view model for this activity across calls. All observers
     * are attached before performForcedRefresh is requested.
     */
    override fun observeViewModel() {
        val application = application
        val factory = UpstreamViewModel.Factory(application)
        viewModel = ViewModelProviders.of(this, factory).get(UpstreamViewModel::class.java)
        observeViewers()
        observeComments()
        observeReactions()
        observeFollowers()
        viewModel?.performForcedRefresh()
    }

    /**
     * While streaming, stops everything and saves before leaving. isStopRequested makes
     * shouldSaveStream true, and generateStreamTitle fills the title, so endStreamClicked cannot
     * stop on an empty title. Without a stream, only the default back behaviour runs.
     */
    override fun onBackPressed() {
        if (isStreamStarted) {
            isStopRequested = true
            cancelThumbnailTimer()
            cleanUpStreamState()
            leaveCalvofenConference()
            generateStreamTitle()
            endStreamClicked()
        }
        super.onBackPressed()
    }

    /**
     * Example: member id 42 at time T gives the title 42_T.
     */
    private fun generateStreamTitle() {
        val title =
            LSAppPreference.getString(this, "member_id") + "_" + System.currentTimeMillis()
                .toString()
        titleEditText?.setText(title)
    }

    /**
     * True when the user turned the save switch on or the stop came from a back press; throws if
     * statusSwitch was never bound.
     */
    private fun shouldSaveStream(): Boolean {
        return statusSwitch?.isChecked!! || isStopRequested
    }

    /**
     * A null update keeps the previous list but still refreshes the displayed count.
     */
    private fun observeReactions() {
        viewModel?.reactionsLiveData?.observe(this, Observer {
            if (it != null) reactionsList = it
            updateReactionsCount()
        })
    }

    /**
     * Rebuilds the ids only for non-empty updates; an empty or null update keeps the previous
     * string. Each id is followed by a comma, so the last one is always cut. Example: users a and
     * b give a,b,, which is trimmed to a,b.
     */
    private fun observeFollowers() {
        viewModel?.followersLiveData!!.observe(this, Observer {
            if (!it.isNullOrEmpty()) {
                followingUserIds = ""
                for (user in it) {
                    followingUserIds += user.userId + ","
                }
                if (followingUserIds[followingUserIds.length - 1] == ',')
                    followingUserIds = followingUserIds.substring(0, followingUserIds.length - 1)
            }
        })
    }

    /**
     * A null update keeps the previous comments but still refreshes the list.
     */
    private fun observeComments() {
        viewModel?.commentsLiveData?.observe(this, Observer {
            if (it != null) commentsList = it
            updateCommentsRV()
        })
    }

    /**
     * Current viewers drive the live count. All viewers only feed the final totals written on
     * cleanup and shown on the end overlay.
     */
    private fun observeViewers() {
        viewModel?.currentViewersLiveData?.observe(this, Observer {
            if (it != null) {
                liveViewersList = it
                updateViewersCount()
            }
        })
        viewModel?.allViewersLiveData?.observe(this, Observer {
            if (it != null) {
                allViewersList = it
            }
        })
    }

    /**
     * Posted to the UI thread since promise and cloud function callbacks reach it. Marks the
     * stream stopped so no network timeout exit is scheduled, closes both dialogs, and finishes
     * when the alert's button is pressed.
     */
    private fun showStreamErrorAndExit() {
        runOnUiThread {
            hasLiveStreamStopped = true
            dismissSetupDialog()
            dismissLoadingDialog()
            AlertDialogAndToastUtility.showAlertDialogueWithPositiveButton(this,
                getString(R.string.msg_something_went_wrong), { _, _ ->
                    finish()
                })
        }
    }

    /**
     * The event bus is registered here and unregistered only in onDestroy, so the event handlers
     * stay active while paused. Registering an already registered subscriber with EventBus throws,
     * hence the check on later resumes.
     */
    override fun onResume() {
        super.onResume()
        eventBus = CalvofenSDK.instance().eventBus
        if (!eventBus.isRegistered(this@UpstreamActivity)) {
            eventBus.register(this@UpstreamActivity)
        }
        checkPermissions()
    }

    /**
     * Below API 23, permissions are granted at install, so the flag is simply true. Otherwise a
     * missing permission triggers one request with code 1, answered in onRequestPermissionsResult.
     */
    private fun checkPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hasPermissions = with(LSGeneralUtility) { this@UpstreamActivity.hasPermissions(requiredPermissions) }
            if (!hasPermissions && !permissionRequested) {
                ActivityCompat.requestPermissions(this, requiredPermissions, 1)
                permissionRequested = true
            }
        } else {
            hasPermissions = true
        }
    }

    /**
     * Resets to true, then any non-granted entry for request code 1 turns it false. Other request
     * codes, and an empty result array as delivered for an interrupted request, leave it true.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        hasPermissions = true
        if (requestCode == 1) {
            for (i in grantResults) {
                if (i != PackageManager.PERMISSION_GRANTED) {
                    hasPermissions = false
                }
            }
        }
    }

    /**
     * Each branch checks that its button was bound before comparing ids. Comment delete buttons
     * carry their CommentDTO as the view tag.
     */
    override fun onClick(view: View) {
        val id = view.id

        if (switchCameraButton != null && id == switchCameraButton!!.id) {
            switchCamera()
        } else if (startStreamButton != null && id == startStreamButton!!.id) {
            // Live mode opens the session at once; group mode first runs the cloud function setup,
            // which opens the session later.
            if (isLiveStreamMode()) startConferenceSession() else setupStreamAndNotify()
        } else if (endStreamButton != null && id == endStreamButton!!.id) {
            stopStream()
        } else if (finishButton != null && id == finishButton!!.id) {
            endStreamClicked()
        } else if (commentSendBtn != null && id == commentSendBtn!!.id) {
            sendComment()
        } else if (id == R.id.comment_delete_btn) {
            deleteComment(view.tag as CommentDTO)
        }
    }

    /**
     * The resulting Boolean only passes through ResolveBooleanPromise. The new facing arrives
     * through CameraSwitchSuccessEvent, and failures are only logged.
     */
    private fun switchCamera() {
        CalvofenSDK.mediaDevice().switchCamera()
            .then(ResolveBooleanPromise()).error(CrashLogErrorPromise())
    }

    /**
     * Needs both network and permissions. When either is missing it closes the loading dialog and
     * shows a toast; the start button stays visible, so the user can try again.
     */
    private fun startStreamFlow() {
        if (NetworkUtility.isNetworkAvailable(this)) {
            if (hasPermissions) {
                LSFBAdapter.logStreamSetupEvent(this, getLogStreamType())

                // Each step feeds the next: socket check, conference creation with a fresh user
                // id, fetching its data, joining, starting video, listing audio devices and
                // routing to the loudspeaker. A failure at any step reaches the single error
                // handler, which ends the screen.
                checkIsSocketOpenOrNot()
                    .then(createTheConference(generateConferenceUserId()))
                    .then(fetchConferenceData())
                    .then(createConferenceStep())
                    .then(startVideoStep())
                    .then(enumerateDevicesStep())
                    .then(connectToLoudSpeaker())
                    .error {
                        CrashLogHelper.trackThrowable(it)
                        showStreamErrorAndExit()
                    }
            } else {
                dismissLoadingDialog()
                AlertDialogAndToastUtility.showShortToast(
                    this,
                    getString(R.string.camera_and_audio_permissions_missing)
                )
            }
        } else {
            dismissLoadingDialog()
            AlertDialogAndToastUtility.showShortToast(this, getString(R.string.error_network_unavailable))
        }
    }

    /**
     * Label sent with every analytics event; it depends only on whether a group was passed in.
     */
    private fun getLogStreamType(): String {
        return if (isLiveStreamMode()) {
            "LiveStream"
        } else {
            "CustomGroupsLiveStream"
        }
    }

    private fun createConferenceStep(): PromiseExec<Conference, Conference> {
        return JoinConferencePromise()
    }

    /**
     * Writes the joined conference to Firebase before starting video with the current camera
     * facing. A null conference resolves false, so AudioDevicesPromise then skips enumeration.
     */
    private fun startVideoStep(): PromiseExec<Conference, Boolean> {
        return PromiseExec<Conference, Boolean> { conference, solver ->
            if (conference != null) {
                addConferenceToFirebase(conference)
                solver.resolve(CalvofenSDK.conference().startVideo(isFrontCamera))
            } else
                solver.resolve(false)
        }
    }

    private fun enumerateDevicesStep(): PromiseExec<Boolean, List<MediaDevice<Any>>> {
        return AudioDevicesPromise()
    }

    /**
     * Example: user id 7 at time T gives 7_T, so each start uses a new id.
     */
    private fun generateConferenceUserId(): String {
        return LSGeneralUtility.getUserIboId(this) +"_"+ System.currentTimeMillis()
    }

    /**
     * Mirrors the preview for the front camera and remembers the facing for later startVideo
     * calls.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: CameraSwitchSuccessEvent) {
        isFrontCamera = event.isFront
        videoView?.setMirror(event.isFront)
    }

    /**
     * Video start is observed here, not through the promise chain; only STARTED leads to attaching
     * and, through it, onStreamStarted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: VideoStateEvent) {
        if (event.mediaState === MediaState.STARTED) {
            attachLocalVideo()
        }
    }

    /**
     * Ignores stats for other conferences and scores this session's participant; participantId!!
     * throws if the session has none.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(stats: ConferenceStats) {
        if (stats.conference_id != null) {
            if (stats.conference_id?.let { it == conferenceId }!!) {
                invalidateNetworkStrength(stats.getScore(CalvofenSDK.session().participantId!!))
            }
        }
    }

    override fun changeNetworkStrengthIndicator(strengthResourceId: Int) {
        findViewById<ImageView>(R.id.networkStrengthBar).setImageDrawable(getDrawable(strengthResourceId))
    }

    override fun startBlinkingNetworkStrengthIndicator() {
        findViewById<ImageView>(R.id.networkStrengthBar).startAnimation(getBlinkingAnimation())
    }

    /**
     * Clears only when an animation is actually set on the bar.
     */
    override fun stopBlinkingNetworkStrengthIndicator() {
        if (findViewById<ImageView>(R.id.networkStrengthBar).animation != null) {
            findViewById<ImageView>(R.id.networkStrengthBar).clearAnimation()
        }
    }

    /**
     * Looks up this session's participant (held in conference) and its first camera stream. Only a
     * stream with at least one video track is attached and counted as the stream start. A missing
     * participant, stream or track leaves the view detached.
     */
    private fun attachLocalVideo() {
        val conferenceService = CalvofenSDK.conference()
        val conference =
            conferenceService.findParticipantById(CalvofenSDK.session().participantId!!)
        var attached = false
        if (conference != null) {
            val stream = conference.streamsHandler()
                .getFirst(MediaStreamType.Camera)
            if (stream != null) {
                if (stream.videoTracks().isNotEmpty()) {
                    attached = true
                    videoView!!.attach(conference.id!!, stream)
                    onStreamStarted()
                }
            }
        }
        if (!attached) {
            videoView!!.unAttach()
        }
    }

    /**
     * retryCount rises before each request; onFailure compares it with maxRetryCount to decide on
     * another try.
     */
    private fun requestHlsUrl() {
        retryCount++
        createHlsCall.enqueue(hlsCallback)
    }

    /**
     * The isStreamStarted guard makes this body run once per activity even if several STARTED
     * events arrive. Firebase registration sets recentStreamId and the observers before
     * notifications go out. Live mode notifies followers and adds a following entry only when ids
     * are known; group mode notifies the group and adds a custom entry keyed by group id.
     */
    private fun onStreamStarted() {
        if (!isStreamStarted) {
            isStreamStarted = true
            scheduleThumbnailSave(this, videoView)
            startRecording()
            showStreamingUi()
            registerStreamOnFirebase()
            startUpdateTimer()
            if (isLiveStreamMode()) {
                sendPushToFollowers()

                if (followingUserIds.trim().isNotEmpty()) {
                    viewModel?.triggerCloudFunctionForLiveFollowing(
                        "add",
                        followingUserIds,
                        "following",
                        ""
                    )
                }
            }
            else {
                sendPushToCustomGroup()
                viewModel?.triggerCloudFunctionForLiveFollowing(
                    "add", "",
                    "custom", getGroupId().toString()
                )
            }

            LSFBAdapter.logUpstreamStartedEvent(
                applicationContext,
                streamId!!,
                getLogStreamType(),
                getGroupId(),
                getGroupName())
        }
    }

    /**
     * Returns 0 when no group is selected, which is what analytics receive in live mode.
     */
    private fun getGroupId() : Long{
        return (selectedGroup?.groupId ?: 0).toLong()
    }

    /**
     * Returns an empty string when there is no group or the group has no name.
     */
    private fun getGroupName() : String{
        return if(selectedGroup != null){
            selectedGroup?.groupName ?: ""
        } else ""
    }

    /**
     * The task runs on the Timer thread after retryDelayMillis (5000 ms) and moves to the UI
     * thread to read the view's bitmap. A null bitmap still reaches saveThumbnail, which then
     * writes an empty file and saves its path.
     */
    private fun scheduleThumbnailSave(context: Context, videoView: VideoView?) {
        savingThumbnailTimer = Timer("Saving thumbnail", false)
        savingThumbnailTimer?.schedule(object : TimerTask() {
            override fun run() {
                runOnUiThread {
                    hasTimerExecuted = true
                    saveThumbnail(context, videoView?.bitmap)
                }
            }
        }, retryDelayMillis)
    }

    /**
     * File work runs on a new thread, away from the UI thread. The file goes into the app-private
     * thumbnail directory, named after conferenceId with a .jpeg suffix, at quality 70. Any
     * exception is logged, and the path is then not saved.
     */
    private fun saveThumbnail(context: Context, bitmap: Bitmap?) {
        Thread {
            val directory = ContextWrapper(this.getApplicationContext())
                .getDir(
                    getString(R.string.LIVE_STREAM_THUMBNAIL_DIRECTORY),
                    Context.MODE_PRIVATE
                )
            if (!directory.exists()) {
                directory.mkdir()
            }
            val path = File(directory, conferenceId + ".jpeg")
            try {
                val fileOutputStream = FileOutputStream(path)
                bitmap?.compress(Bitmap.CompressFormat.JPEG, thumbnailQuality.toInt(), fileOutputStream)
                fileOutputStream.close()
                saveThumbnailPath(context, path.absolutePath)
            } catch (e: Exception) {
                CrashLogHelper.trackException(e)
            }
        }.start()
    }

    /**
     * Back on the UI thread, records the path against the stream and conference and then uploads
     * the thumbnail.
     */
    private fun saveThumbnailPath(context: Context, path: String) {
        runOnUiThread {
            viewModel?.saveStreamStatusLocally(streamId!!, path, conferenceId)
            viewModel?.uploadThumbnailToS3(context)
        }
    }

    /**
     * With the save switch on, an empty title shows an alert and nothing is written. Saving waits
     * for saveStreamToFirebase to finish the activity; not saving finishes at once. Both paths
     * write the saved status and schedule finalizeStream.
     */
    private fun endStreamClicked() {
        if (statusSwitch?.isChecked!!) {
            if (titleEditText?.text.toString().isEmpty()) {
                AlertDialogAndToastUtility.showAlertDialogueWithPositiveButton(this,
                    getString(R.string.msg_enter_video_title), null)
                return
            }
        }
        if (shouldSaveStream()) {
            updateStreamSavedStatus()
            saveStreamToFirebase()
            showSavingAndStopping()
        } else {
            updateStreamSavedStatus()
            showSavingAndStopping()
            finish()
        }
    }

    /**
     * finalizeStream runs on the timer's thread one second later, by which time finish() may
     * already have been called.
     */
    private fun showSavingAndStopping() {
        val timer = Timer("SettingUpService", false)
        timer.schedule(object : TimerTask() {
            override fun run() {
                finalizeStream()
            }
        }, 1000)
    }

    /**
     * Saved streams get the entered title stored; unsaved ones have their cached data cleared.
     */
    private fun finalizeStream() {
        if (shouldSaveStream()) {
            viewModel?.updateStreamTitle(streamId!!, titleEditText?.text.toString())
        } else {
            viewModel?.clearStreamCacheWhenNotSaved(streamId!!)
        }
    }

    /**
     * Success and failure both close the dialog and finish. The ended time is written only when
     * the stored stream has a non-empty conferenceUrl. It goes to the live user node in live mode,
     * or to the recent stream entry in group mode.
     */
    private fun saveStreamToFirebase() {
        showSavingYourStreamDialog()
        viewModel?.getStreamDataFromFirebase(streamId!!, object : FirebaseResponseListener {
            override fun onSuccess(data: Any) {
                data as LiveStreamDTO
                if (data.conferenceUrl != "") {
                    if (isLiveStreamMode())
                        viewModel?.updateEndedAtTimeOnLiveUserNodeAfterStreamFinish()
                    else
                        viewModel?.updateEndedAtTimeOnRecentStreamsNodeAfterStreamFinish(recentStreamId)
                }
                dismissSavingAndFinish()
            }

            override fun onFailure(data: Any) {
                dismissSavingAndFinish()
            }
        })
    }

    private fun dismissSavingAndFinish() {
        dismissSavingYourStreamDialog()
        finish()
    }

    /**
     * Cancels a pending thumbnail capture, tears down stream state and leaves the conference. It
     * then marks the stream stopped so a later disconnect does not schedule the timeout exit, and
     * shows the end overlay, whose finish button leads to endStreamClicked.
     */
    private fun stopStream() {
        cancelThumbnailTimer()
        stopBlinkingNetworkStrengthIndicator()
        cleanUpStreamState()
        leaveCalvofenConference()
        hasLiveStreamStopped = true
        showStreamEndOverlay()
    }

    /**
     * Only cancels a timer that has not yet fired; once the capture has run, the thumbnail write
     * is left to complete.
     */
    private fun cancelThumbnailTimer() {
        if (!hasTimerExecuted) {
            savingThumbnailTimer?.cancel()
            savingThumbnailTimer?.purge()
        }
    }

    /**
     * Recording stops before leaving, and both happen only while the SDK reports the conference as
     * live.
     */
    private fun leaveCalvofenConference() {
        val conferenceService = CalvofenSDK.conference()
        if (conferenceService.isLive) {
            stopRecording()
            leaveConference()
        }
    }

    private fun cleanUpStreamState() {
        // Runs once: the stop button, a back press and the network timeout all reach it.
        if (isStreamCleanedUp) return
        isStreamCleanedUp = true
        // Order: UI teardown, the end analytics event with counts, Firebase stats and status,
        // stopping observers, then removal of the following or custom group entry. Any exception,
        // such as from a null streamId or list, is printed and skips every later step.
        // isStreamCleanedUp stays true, so the steps are not retried.
        try {
            streamDuration?.stopTimer()
            streamIndicators?.visibility = View.GONE
            findViewById<RelativeLayout>(R.id.notifying_users_timer).visibility = View.GONE
            cancelNotifyCountdown()
            switchCameraButton?.visibility = View.GONE

            // Counts come from toString on nullable sizes, so a null list is sent as the text
            // null.
            LSFBAdapter.logUpstreamEndedEvent(
                applicationContext,
                streamId!!,
                streamDuration?.timerDuration.toString(),
                getLogStreamType(),
                reactionsList?.size.toString(),
                commentsList?.size.toString(),
                allViewersList?.size.toString(),
                getGroupId(),
                getGroupName(),
                conferenceId,
                conferenceAlias
            )

            updateLiveUserStatus()
            updateStreamStatus()
            updateChannelInfo()
            stopObservingStream()
            updateLiveStreamsNode()

            if(isLiveStreamMode()) {
                if (followingUserIds.trim().isNotEmpty()) {
                    viewModel?.triggerCloudFunctionForLiveFollowing(
                        "delete",
                        followingUserIds,
                        "following",
                        ""
                    )
                }
            }else {
                viewModel?.triggerCloudFunctionForLiveFollowing(
                    "delete", "",
                    "custom", getGroupId().toString()
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Decided once by the intent, since selectedGroup is computed lazily and never changes.
     */
    private fun isLiveStreamMode() : Boolean {
        return selectedGroup == null
    }

    /**
     * Called once from onStreamStarted; start errors are only logged and streaming continues.
     */
    private fun startRecording() {
        CalvofenSDK.recording().start()
            .then(RecordingStartPromise()).error(
                RecordingStartErrorPromise()
            )
    }

    private fun stopRecording() {
        CalvofenSDK.recording().stop().then(RecordingStopPromise())
            .error(RecordingStopErrorPromise())
    }

    /**
     * Stops the heartbeat timer and shows final totals taken from the lists held by the base
     * class; a null list shows as the text null.
     */
    override fun showStreamEndOverlay() {
        super.showStreamEndOverlay()
        stopUpdateTimer()
        commentsInputContainer?.visibility = View.INVISIBLE
        reactionsCountView?.text = reactionsList?.size.toString()
        commentsCountView?.text = commentsList?.size.toString()
        viewsCountView?.text = allViewersList?.size.toString()
    }

    /**
     * Switches to the live layout: the duration timer and indicators appear, the start button goes
     * and the loading dialog closes. Group mode also shows the notifying users countdown, whose
     * length depends on group size.
     */
    private fun showStreamingUi() {
        runOnUiThread {
            streamDuration?.startTimer()
            streamIndicators?.visibility = View.VISIBLE
            switchCameraButton?.visibility = View.VISIBLE
            startStreamButton?.visibility = View.GONE
            dismissLoadingDialog()
            commentsInputContainer?.visibility = View.VISIBLE
            if(isLiveStreamMode()) {
                findViewById<RelativeLayout>(R.id.notifying_users_timer).visibility = View.GONE
            }else {
                findViewById<RelativeLayout>(R.id.notifying_users_timer).visibility = View.VISIBLE
                startNotifyCountdown()
            }
        }
    }

    /**
     * Reconnecting while the dialog is up cancels the 50-second timer and keeps the stream alive;
     * if the dialog is hidden, nothing changes.
     */
    override fun onNetworkConnected() {
        if (networkDisconnectDialog != null && networkDisconnectDialog!!.isShowing) {
            networkDisconnectDialog!!.dismiss()
            networkTimeoutTimer?.cancel()
            networkTimeoutTimer?.purge()
        }
    }

    /**
     * Acts only when the disconnect dialog exists and is hidden, so repeated callbacks do not
     * stack timers. While streaming, it waits 50000 ms. If the dialog is still up then, the stream
     * is cleaned up, the conference is left and an alert finishes the activity.
     */
    override fun onNetworkDisconnected() {
        if (networkDisconnectDialog != null && !networkDisconnectDialog!!.isShowing) {
            showNetworkNotAvailableDialog()
            if (!hasLiveStreamStopped) {
                networkTimeoutTimer = Timer("Waiting For network to reconnect", false)
                networkTimeoutTimer?.schedule(object : TimerTask() {
                    override fun run() {
                        if (networkDisconnectDialog != null && networkDisconnectDialog!!.isShowing) {
                            networkDisconnectDialog!!.dismiss()
                            runOnUiThread {
                                cleanUpStreamState()
                                leaveConference()
                                AlertDialogAndToastUtility.showAlertDialogueWithPositiveButton(this@UpstreamActivity,
                                    getString(R.string.error_network_unavailable), { _, _ ->
                                        finish()
                                    })
                            }
                        }
                    }
                }, 50000L)
            }
        }
    }

    /**
     * Missing conference fields are written as empty strings.
     */
    private fun addConferenceToFirebase(conference: Conference?) {
        viewModel?.apply {
            val id = conference?.id ?: ""
            val alias = conference?.alias ?: ""
            val pinCode = conference?.conferenceInfos?.pinCode ?: ""
            addConferenceDataOnFirebase(id, alias, pinCode, true)
        }
    }

    /**
     * Reads the lazy value once into a local. If it is null, nothing is registered, no list is
     * observed and no HLS URL is requested. recentStreamId must be set here before it is passed
     * on, and it is used again when the stream is saved.
     */
    private fun registerStreamOnFirebase() {
        val streamId = streamId
        if (streamId != null) {
            recentStreamId = viewModel!!.addLiveUserOnFirebase(
                conferenceId,
                conferenceAlias,
                streamId,
                selectedGroup
            )!!
            viewModel?.updateLiveStreamInformationOnFirebase(
                conferenceId,
                conferenceAlias,
                recentStreamId,
                streamId,
                selectedGroup
            )
            viewModel?.observeLiveViewersOnList(streamId)
            viewModel?.observeViewersList(streamId)
            viewModel?.observeCommentsList(streamId)
            viewModel?.observeReactionsList(streamId)
            requestHlsUrl()
        }
    }

    /**
     * Writes the final duration and counts; the !! on each list throws when it is null, and the
     * catch in cleanUpStreamState absorbs that.
     */
    private fun updateStreamStatus() {
        viewModel?.updateStreamTotalDurationOnFirebase(
            streamId!!,
            streamDuration!!.timerDuration.toLong()
        )
        viewModel?.updateStreamViewersCountOnFirebase(streamId!!, allViewersList!!.size)
        viewModel?.updateStreamReactionsCountOnFirebase(streamId!!, reactionsList!!.size)
        viewModel?.updateStreamCommentsCountOnFirebase(streamId!!, commentsList!!.size)
    }

    /**
     * The saved flag, the title and recentStreamId are written on every end, saved or not; only
     * saved streams log the saved event.
     */
    private fun updateStreamSavedStatus() {
        viewModel?.updateStreamStatusOnFirebase(
            streamId!!,
            shouldSaveStream(),
            titleEditText?.text.toString(),
            recentStreamId
        )

        if (shouldSaveStream())
            LSFBAdapter.logUpstreamSavedEvent(
                applicationContext,
                streamId!!,
                titleEditText?.text.toString(),
                streamDuration?.timerDuration.toString(),
                getLogStreamType(),
                getGroupId(),
                getGroupName()
            )
    }

    private fun updateChannelInfo() {
        viewModel?.updateChannelInformationAfterStreamEnd(conferenceId)
    }

    /**
     * Stamps the stream's updated_at on the live streams node with server time.
     */
    private fun updateLiveStreamsNode() {
        LSFirebaseUtility.updateDataOnLiveStreamsNode(
            LSGeneralUtility.getUserIboId(this),
            streamId!!,
            "updated_at",
            LSDateUtility.getServerTime()
        )
    }

    private fun updateLiveUserStatus() {
        viewModel?.updateLiveUserStatusOnFirebaseAfterStreamEnd()
    }

    /**
     * Detaches every listener started in registerStreamOnFirebase and removes the stream from the
     * live viewers list.
     */
    private fun stopObservingStream() {
        viewModel?.stopObservingLiveViewersList(streamId!!)
        viewModel?.stopObservingViewersList(streamId!!)
        viewModel?.removeStreamFromLiveViewersList(streamId!!)
        viewModel?.stopObservingCommentsList(streamId!!)
        viewModel?.stopObservingReactionsList(streamId!!)
    }

    private fun sendPushToFollowers() {
        viewModel?.sendPushNotificationToFollowers(conferenceId, conferenceAlias, streamId)
    }

    /**
     * Only reached in group mode, where selectedGroup is non-null.
     */
    private fun sendPushToCustomGroup() {
        viewModel?.sendPushNotificationToCustomGroup(conferenceId, conferenceAlias, streamId, selectedGroup!!.groupId, selectedGroup!!.groupName)
    }

    /**
     * Input that is blank or only spaces sends nothing. Otherwise the text is trimmed at both
     * ends, sent, the field is cleared and the event is logged.
     */
    private fun sendComment() {
        if (!commentInput?.text?.trim()?.isEmpty()!!) {
            viewModel?.addCommentOnTheStream(
                streamId,
                commentInput?.text.toString().trimStart().trimEnd()
            )
            commentInput?.setText("")
            LSFBAdapter.logUpstreamCommentedEvent(
                applicationContext,
                streamId!!,
                getLogStreamType(),
                getGroupId(),
                getGroupName()
            )
        }
    }

    /**
     * The cast throws when streamId is null, before any Firebase call or log is made.
     */
    private fun deleteComment(comment: CommentDTO) {
        viewModel?.deleteCommentFromStreamList(streamId as String, comment.commentID)
        LSFBAdapter.logUpstreamCommentDeletedEvent(
            applicationContext,
            streamId!!,
            comment.userID,
            getLogStreamType(),
            getGroupId(),
            getGroupName()
        )
    }

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialogChoice = 0
    }

    // How long the "notifying users" countdown is shown, scaled by group size
    private fun getNotifyDuration(): Long {
        val groupSize = selectedGroup?.groupSize

        // Thresholds are inclusive: up to 50 gives 5000 ms, up to 250 gives 10000, up to 500 gives
        // 15000, up to 900 gives 20000, and larger groups give 30000. Example: 300 members give
        // 15000 ms. With no group it returns 0.
        return when {
            groupSize == null -> 0L

            groupSize <= 50 -> {
                5000L
            }

            groupSize <= 250 -> {
                10000L
            }

            groupSize <= 500 -> {
                15000L
            }

            groupSize <= 900 -> {
                20000L
            }
            else -> {
                30000L
            }
        }
    }

    /**
     * A zero duration shows no countdown. Each one-second tick shows the whole seconds left by
     * integer division, so 7999 ms left shows 7. The panel hides on finish, and the timer is kept
     * so cleanup can cancel it.
     */
    private fun startNotifyCountdown() {
        val notifyDuration = getNotifyDuration()
        if(notifyDuration != 0L) {
            notifyCountdownTimer =
                object : CountDownTimer(notifyDuration, 1000L) {
                    override fun onTick(millisUntilFinished: Long) {
                        findViewById<TextView>(R.id.notifying_users_seconds_label).text =
                            "Done in " + millisUntilFinished / 1000 + " Seconds"
                    }

                    override fun onFinish() {
                        findViewById<RelativeLayout>(R.id.notifying_users_timer).visibility =
                            View.GONE
                    }
                }
            notifyCountdownTimer?.start()
        }
    }

    private fun cancelNotifyCountdown() {
        notifyCountdownTimer?.cancel()
    }

    /**
     * updateTimer, startingThreshold and updatingInterval come from StreamBaseActivity, and each
     * heartbeat is posted to the UI thread. A cancelled java.util.Timer cannot be scheduled again,
     * so this can start only once per activity.
     */
    private fun startUpdateTimer() {
        updateTimer.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                runOnUiThread {
                    viewModel?.updateLiveUserUpdatedTimeStampOnFirebaseAfterThresholdTime()
                }
            }
        }, startingThreshold, updatingInterval)
    }

    private fun stopUpdateTimer() {
        updateTimer.cancel()
        updateTimer.purge()
    }

    /**
     * Unregisters from the event bus and then closes the channel and leaves the conference
     * unconditionally. The heartbeat timer is cancelled only if streaming had started.
     */
    override fun onDestroy() {
        if (eventBus.isRegistered(this@UpstreamActivity)) {
            eventBus.unregister(this@UpstreamActivity)
        }
        closeCalvofenChannel()
        leaveConference()
        if (isStreamStarted) {
            stopUpdateTimer()
        }
        super.onDestroy()
    }

    override fun onSuccess(response: Any, requestCode: Int) {
    }

    /**
     * Retries only HLS failures, 5000 ms apart, while retryCount is at most 3; failures with other
     * request codes are ignored. Example: the fourth failed request has retryCount 4, so no
     * further retry follows.
     */
    override fun onFailure(error: NetworkError, requestCode: Int) {
        if (requestCode == LSRequestManager.HLS_SETUP_CALL && retryCount <= maxRetryCount) {
            Handler().postDelayed({ requestHlsUrl() }, retryDelayMillis)
        }
    }

    /**
     * Each failure passes attemptsLeft - 1 on, and success hands over to the progress observer.
     * streamId and selectedGroup are dereferenced with !!.
     */
    private fun requestCloudFunction(attemptsLeft: Int) {
        viewModel?.callAddActionFunctionForCustomGroup(
            this,
            streamId!!,
            selectedGroup!!.groupId.toString(),
            OnSuccessListener {
                onCloudFunctionSuccess()
            },
            OnFailureListener {
                onCloudFunctionFailure(attemptsLeft - 1, it)
            })
    }

    /**
     * The observer is registered before the view model starts observing progress for this stream.
     */
    private fun onCloudFunctionSuccess() {
        observeCloudFunctionProgress()
        val streamId = streamId
        if (streamId != null) viewModel?.observeProgressOfCloudFunction(streamId)
    }

    /**
     * Null values are ignored. Progress at or above thumbnailQuality (70) stops observation,
     * closes the setup dialog and starts the session. Below that, the dialog shows progress scaled
     * to 70: a value of 35 gives 35 / 70 = 0.5, shown as 50.
     */
    private fun observeCloudFunctionProgress() {
        viewModel?.progressLiveData?.observe(this, Observer {
            if (it != null) {
                if (it >= thumbnailQuality) {
                    val streamId = streamId
                    if (streamId != null) {
                        viewModel?.stopObservingProgressOfCloudFunction(streamId)
                    }
                    dismissSetupDialog()
                    startConferenceSession()
                } else {
                    val ratio = it.toDouble() / thumbnailQuality
                    progressDialogue?.updateProgress(ratio.toFloat() * 100)
                }
            }
        })
    }

    /**
     * With setupAttempts at 3, calls are made with 3, 2 and 1 tries left. The third failure
     * reaches 0, ends the screen and is tracked; earlier failures retry after 5000 ms.
     */
    private fun onCloudFunctionFailure(attemptsLeft: Int, it: Exception) {
        if (attemptsLeft == 0) {
            showStreamErrorAndExit()
            CrashLogHelper.trackThrowable(it)
        } else Handler().postDelayed(
            { requestCloudFunction(attemptsLeft) },
            5000L
        )
    }


    companion object
}
