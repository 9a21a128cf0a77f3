/*
 * A base activity for live-stream screens that sets up the Calvofen SDK, creates and leaves
 * conferences, shows comments, viewer and reaction counts, and reflects call quality in a signal
 * indicator. Subclasses fill the protected view fields and override the empty open hooks, while
 * this class drives them. Conference setup is built from chained promise steps:
 * createTheConference turns a true flag into a create call, and fetchConferenceData records the id
 * and alias and then fetches the conference. Each step resolves null to pass a skipped or failed
 * stage down the chain. The network observer is created in onResume and disposed in onPause, which
 * ties it to the resumed period.
 */
package com.bridalio.view.activity

import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.livestream.R
import com.bridalio.customviews.LSProgressDialog
import com.bridalio.listener.LSNetworkStateListener
import com.bridalio.misc.LiveStreamConfigurations
import com.bridalio.model.comments.CommentDTO
import com.bridalio.model.reactions.ReactionDTO
import com.bridalio.model.upstream.ViewersDTO
import com.bridalio.utilities.AlertDialogAndToastUtility
import com.bridalio.utilities.CrashLogHelper
import com.bridalio.utilities.LSGeneralUtility
import com.bridalio.utilities.NetworkUtility
import com.bridalio.view.adapter.LiveCommentsRVAdapter
import com.calvofen.CalvofenSDK
import com.calvofen.audio2.devices.MediaDevice
import com.calvofen.audio2.devices.description.ConnectionState
import com.calvofen.audio2.devices.description.DeviceType
import com.calvofen.promise.Promise
import com.calvofen.promise.solve.ErrorPromise
import com.calvofen.promise.solve.PromiseExec
import com.calvofen.promise.solve.PromiseSolver
import com.calvofen.promise.solve.Solver
import com.calvofen.sdk.json.internal.MetadataHolder
import com.calvofen.sdk.json.internal.ParamsHolder
import com.calvofen.sdk.models.Conference
import com.calvofen.sdk.models.v1.CreateConferenceResult
import com.calvofen.sdk.services.builders.ConferenceCreateOptions
import com.calvofen.sdk.utils.Map
import com.calvofen.sdk.utils.MapFilter
import java.util.Objects
import java.util.Timer

open class StreamBaseActivity : AppCompatActivity(),LSNetworkStateListener{

    /**
     * MOS thresholds read by invalidateNetworkStrength and checked from highest to lowest, so a
     * value matches the first band it reaches.
     */
    private val mosExcellentThreshold by lazy { 4.0 }
    private val mosGoodThreshold by lazy { 3.5 }
    private val mosPoorThreshold by lazy { 2.0 }

    protected val updatingInterval:Long by lazy {15000}
    protected val startingThreshold:Long by lazy {3000}

    protected var streamEndOverlay: RelativeLayout? = null
    protected var finishButton: Button? = null
    protected var viewersCount: TextView? = null
    protected var reactionsCount: TextView? = null

    /**
     * Empty until fetchConferenceData receives a create result and stores these values as a side
     * effect.
     */
    protected var conferenceId: String = ""
    protected var conferenceAlias: String = ""

    /**
     * These lists are nullable; updateViewersCount and updateReactionsCount do nothing while the
     * matching list is null.
     */
    protected var liveViewersList: ArrayList<ViewersDTO>? = ArrayList()
    protected var allViewersList: ArrayList<ViewersDTO>? = ArrayList()

    protected var commentsInputContainer: RelativeLayout? = null
    protected var commentSendBtn: ImageButton? = null
    protected var commentInput: EditText? = null
    protected var commentsRecyclerView: RecyclerView? = null
    protected var commentsList: ArrayList<CommentDTO>? = ArrayList()
    protected var liveCommentsRVAdapter: LiveCommentsRVAdapter? = null
    protected var reactionsList: ArrayList<ReactionDTO>? = ArrayList()
    protected var networkDisconnectDialog: LSProgressDialog? = null
    private var savingStreamDialog: LSProgressDialog? = null
    protected var networkTimeoutTimer: Timer? = null
    /**
     * Created eagerly and kept for the activity's life. A java.util.Timer runs its tasks on its
     * own background thread, so view changes from its tasks need runOnUiThread, as
     * showStreamEndOverlay uses.
     */
    protected val updateTimer = Timer()
    /**
     * Both keys are force-unwrapped, so a missing configuration instance or key throws
     * NullPointerException here.
     */
    protected fun initializeCalvofenSDK() {
        CalvofenSDK.initialize(LiveStreamConfigurations.getInstance(this)!!.getCalvofenApiKey()!!, LiveStreamConfigurations.getInstance(this)!!.getCalvofenSecretKey()!!)
    }

    protected open fun observeViewModel(){
    }
    override fun onNetworkConnected() {
    }

    override fun onNetworkDisconnected() {
    }

    protected fun leaveConference() {
        // requireNonNull throws at once if conference() returns null. The leave result passes
        // through unchanged, and a failure only prints its stack trace.
        Objects.requireNonNull(CalvofenSDK.conference()).leave().then(ConferenceLeavePassThrough).error(PrintStackErrorHandler)
    }

    /**
     * A promise step fed by a Boolean. Only an exact true creates a conference; false or null
     * resolves null, so fetchConferenceData then skips its work too.
     */
    protected fun createTheConference(streamAlias: String) =
        PromiseExec<Boolean, CreateConferenceResult> { b: Boolean?, solver ->
            if (b != null && b == true) {
                // The metadata flags request stats and live recording for the new conference.
                val metadata = MetadataHolder()
                    .putValue("stats", true)
                    .putValue("liveRecording", true)

                // The codec is fixed to H264, while rtcpMode is chosen by LSGeneralUtility for
                // this context.
                val params = ParamsHolder()
                    .setVideoCodec("H264")
                    .setDolbyVoice(true)
                    .putValue("rtcpMode", LSGeneralUtility.getConferenceQuality(this))

                val conferenceParameters = ConferenceCreateOptions.Builder()
                    .setConferenceAlias(streamAlias)
                    .setMetadataHolder(metadata)
                    .setParamsHolder(params)
                    .build()
                // The SDK's create call is handed to the solver, so the next step receives its
                // CreateConferenceResult.
                solver.resolve(CalvofenSDK.conference().create(conferenceParameters))
            }
            else
                solver.resolve(null)
        }

    protected fun fetchConferenceData() =
        PromiseExec<CreateConferenceResult, Conference> { result, solver ->
            if (result != null) {
                // The id and alias are stored before the fetch, so they stay readable even if
                // getConference fails.
                conferenceId = result.conferenceId
                conferenceAlias = result.conferenceAlias
                solver.resolve(CalvofenSDK.conference().getConference(result.conferenceId))
            }
            else
                solver.resolve(null)
        }

    /**
     * Returns the single shared LoudSpeakerConnector, meant to follow a step that yields the media
     * device list.
     */
    protected fun connectToLoudSpeaker(): PromiseExec<List<MediaDevice<Any>>, Boolean> = LoudSpeakerConnector

    protected open fun startConferenceSession() {
    }

    protected open fun initRVAdapter(){
    }
    protected fun setupRV() {

         // The layout manager is set first. The initRVAdapter hook must then assign
         // liveCommentsRVAdapter, because the next line attaches whatever that hook left, which is
         // null if the hook does nothing.
         commentsRecyclerView?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        initRVAdapter()
        commentsRecyclerView?.adapter = liveCommentsRVAdapter
    }

    protected fun initializeNetworkNotAvailableDialog() {
        // Non-cancelable, so back presses and outside taps do not close it. Show only works after
        // this runs, because the show method uses safe calls.
        networkDisconnectDialog = LSProgressDialog(this)
        networkDisconnectDialog?.setCancelable(false)
    }

    protected fun showNetworkNotAvailableDialog() {
        networkDisconnectDialog?.show()
        // The message is set after show, on the already visible dialog.
        networkDisconnectDialog?.setMessage(getString(R.string.error_network_unavailable_trying_again))
    }

    protected fun initializeSavingYourStreamDialog() {
        savingStreamDialog = LSProgressDialog(this)
        savingStreamDialog?.setCancelable(false)
    }

    protected fun showSavingYourStreamDialog() {
        savingStreamDialog?.show()
        savingStreamDialog?.setMessage("Saving your Stream\nPlease Wait")
    }

    protected fun dismissSavingYourStreamDialog() {
        // Checks isShowing first, so a repeated call, or a call before initialization, does
        // nothing.
        if (savingStreamDialog?.isShowing == true)
            savingStreamDialog?.dismiss()
    }

    protected fun updateCommentsRV(){
        // The whole list replaces the adapter's content and the view scrolls to the newest item.
        // For example, 5 comments scroll to position 4. A null or empty list hides the view.
        if (!commentsList.isNullOrEmpty()) {
            liveCommentsRVAdapter?.setComments(commentsList!!)
            commentsRecyclerView?.layoutManager?.scrollToPosition(commentsList?.size!! - 1)
            commentsRecyclerView?.visibility = View.VISIBLE
        }
        else {
            commentsRecyclerView?.visibility = View.GONE
        }
    }

    protected open fun showProgressDialogue(){
    }

     open fun updateViewersCount() {
        liveViewersList?.let {
            // Shows the list size as text. For example, 12 live viewers display "12".
            viewersCount!!.text = liveViewersList!!.size.toString()
        }
    }
    protected fun updateReactionsCount() {
        reactionsList?.let {
            reactionsCount!!.text = reactionsList!!.size.toString()
        }
    }
    protected open fun showStreamEndOverlay() {
        // Posted to the UI thread so that timer tasks and SDK callbacks can call it.
        runOnUiThread {
            streamEndOverlay!!.visibility= View.VISIBLE
        }
    }

    override fun onResume() {
        super.onResume()
        // Subscribes this activity as the LSNetworkStateListener for the connected and
        // disconnected callbacks.
        NetworkUtility.createAndSubscribeToNetworkObserver(this)
    }

    override fun onPause() {
        super.onPause()
        NetworkUtility.safelyDisposeNetworkObserver()
    }

    protected open fun stopBlinkingNetworkStrengthIndicator(){
    }

    protected open fun startBlinkingNetworkStrengthIndicator(){
    }

    protected open fun changeNetworkStrengthIndicator(strengthResourceId: Int){
    }

    protected fun invalidateNetworkStrength(mos: Float) {
        // Any blinking is stopped first, so only the lowest band restarts it. For example, mos 3.7
        // fails 4.0, passes 3.5, and shows white bars. Mos 1.8 fails all three, so it shows the
        // toast and red bars, then blinks.
        stopBlinkingNetworkStrengthIndicator()
        /**
         * 5 -> Excellent
         * 4 -> Good
         * 3 -> Fair
         * 2 -> Poor
         * 1 -> Bad
         */
        when {
            mos >= mosExcellentThreshold -> changeNetworkStrengthIndicator(R.drawable.stream_signalbars_green)
            mos >= mosGoodThreshold -> changeNetworkStrengthIndicator(R.drawable.stream_signal_bars_white)
            mos >= mosPoorThreshold -> changeNetworkStrengthIndicator(R.drawable.stream_signalbars_yellow)
            else -> {
                showNetworkUnstableToast()
                changeNetworkStrengthIndicator(R.drawable.stream_signalbars_red)
                startBlinkingNetworkStrengthIndicator()
            }
        }
    }

    private fun showNetworkUnstableToast() {
        AlertDialogAndToastUtility.showLongToast(this, getString(R.string.network_unstable))
    }

    protected fun getBlinkingAnimation(): Animation {
        // Fades from invisible to opaque over 500 ms after a 20 ms offset, then reverses forever,
        // until the caller clears the animation.
        return AlphaAnimation(0.0f, 1.0f).apply {
            duration = 500
            startOffset = 20
            repeatMode = Animation.REVERSE
            repeatCount = Animation.INFINITE
        }
    }

    private object SocketOpenSolver : PromiseSolver<Boolean> {
        override fun onCall(solver: Solver<Boolean>) {
            // Resolves with the socket state at the moment the promise runs, not when it was
            // created.
            solver.resolve(CalvofenSDK.session().isSocketOpen)
        }
    }

    protected fun checkIsSocketOpenOrNot(): Promise<Boolean> {
        return Promise(SocketOpenSolver)
    }

    protected fun closeCalvofenChannel() {
        // Closing the session passes the Boolean result through unchanged and sends any error to
        // the crash log.
        CalvofenSDK.session().close().then(BooleanPassThroughExec).error(CrashLogErrorHandler)
    }

    //region General Promises
    private object BooleanPassThroughExec : PromiseExec<Boolean, Boolean?> {
        override fun onCall(value: Boolean?, solve: Solver<Boolean?>) {
            // An identity step that forwards the value, null included.
            solve.resolve(value)
        }
    }

    // Connects to a connected external speaker if one is found, otherwise resolves false
    private object LoudSpeakerConnector : PromiseExec<List<MediaDevice<Any>>, Boolean> {
        override fun onCall(mediaDevices: List<MediaDevice<Any>>?, solver: Solver<Boolean>) {

            // A null device list, or no matching device, falls through to resolve false. The early
            // return keeps the solver from being resolved twice.
            mediaDevices?.let { listMediaDevice ->
                Map.find(listMediaDevice, ExternalSpeakerFilter)?.let { externalSpeaker ->
                    solver.resolve(CalvofenSDK.audio().connect(externalSpeaker))
                    return
                }
            }

            solver.resolve(false)
        }

        private object ExternalSpeakerFilter : MapFilter<MediaDevice<Any>> {
            override fun apply(value: MediaDevice<Any>): Boolean {
                // Both conditions must hold, so an external speaker that is not connected is
                // ignored.
                return value.deviceType() == DeviceType.EXTERNAL_SPEAKER && value.platformConnectionState() == ConnectionState.CONNECTED
            }
        }
    }

    private object ConferenceLeavePassThrough : PromiseExec<Boolean?, Boolean?> {
        override fun onCall(value: Boolean?, solve: Solver<Boolean?>) {
            // An identity step used only to give leave() a then stage before its error handler.
            solve.resolve(value)
        }
    }

    //endregion

    //region Promise Error Handlers
    private object CrashLogErrorHandler : ErrorPromise {
        override fun onError(error: Throwable) {
          // Errors go to the crash log instead of only being printed, unlike
          // PrintStackErrorHandler.
          CrashLogHelper.trackThrowable(error)
        }
    }

    private object PrintStackErrorHandler : ErrorPromise {
        override fun onError(error: Throwable) {
            error.printStackTrace()
        }
    }
    //endregion

}
