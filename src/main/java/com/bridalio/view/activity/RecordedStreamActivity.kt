/*
 * Plays a saved stream recording from a pre-signed storage URL and layers the stream's viewers,
 * comments and likes over it. onCreate reads the intent extras, binds the views and configures the
 * player. Only when the video reports prepared does the screen join the viewers list and start the
 * view model's observers. onStart attaches the LiveData observers and checks whether this user
 * already liked the stream; onStop detaches them, writes the viewer, reaction and comment counts
 * if observation began, and stops the view model's listeners. Analytics events cover pause,
 * resume, completion and close of other users' streams, and comments and likes on any stream.
 */
package com.bridalio.view.activity

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.MediaController
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.example.livestream.R
import com.github.abdularis.civ.CircleImageView
import com.bridalio.customviews.LSVideoView
import com.bridalio.misc.LiveStreamConfigurations
import com.bridalio.model.mystrean.LiveStreamDTO
import com.bridalio.tracker.LSFBAdapter
import com.bridalio.utilities.AWSUtility
import com.bridalio.utilities.AlertDialogAndToastUtility
import com.bridalio.utilities.LSGeneralUtility
import com.bridalio.utilities.LSImageUtility
import com.bridalio.view.adapter.LiveCommentsRVAdapter
import com.bridalio.viewmodel.DownstreamViewModel
import firebase.mobile.client.listener.DataListener
import firebase.mobile.client.model.Snapshot

/**
 * Serves as both the dialog click listener (the error dialog's button) and the view click listener
 * (close, send and like buttons); the two onClick overloads are told apart by their parameter
 * types.
 */
class RecordedStreamActivity : StreamBaseActivity(), DialogInterface.OnClickListener, View.OnClickListener {

    private var viewModel: DownstreamViewModel? = null

    private var videoView: LSVideoView? = null
    private var streamData: LiveStreamDTO? = null
    private var progressLayout: LinearLayout? = null
    private var commentsContainer: RelativeLayout? = null

    // UI Variables
    private var liveUserNameView: TextView? = null
    private var liveUserThumb: CircleImageView? = null

    private var closeButton: Button? = null
    private var mediaController: MediaController? = null

    private var likeButton: ImageButton? = null

    // State Variables
    private var isMyStream = false
    /**
     * Becomes true only inside startObservingStream, which runs after the player is prepared, so
     * onStop writes counts only for a session that actually joined the stream.
     */
    private var isStreamObserved = false
    private var userName = ""
    private var userId: String = ""

    // region ACTIVITY LIFECYCLE METHODS

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.ui_activity_recorded_stream)

        // The order matters: bindViews shows userName and loads the thumbnail by userId, and
        // setupPlayer reads streamData's conferenceKey, so the extras must be read first.
        readIntentExtras()
        bindViews()
        setupRV()
        setupPlayer()
    }

    private fun readIntentExtras() {
        // The cast is non-null, so the launching intent must carry a LiveStreamDTO under this key;
        // the name and id extras fall back to empty strings instead.
        streamData = intent.getSerializableExtra("live_stream") as LiveStreamDTO
        userName = intent.getStringExtra("user_name") ?: ""
        userId = intent.getStringExtra("user_id") ?: ""
        isMyStream = intent.getBooleanExtra("is_my_stream", false)
    }

    private fun bindViews() {
        videoView = findViewById(R.id.ui_activity_recorded_stream_video_view)
        closeButton = findViewById(R.id.stream_close_btn)
        liveUserNameView = findViewById(R.id.live_user_name)
        // The overlay, viewer and reaction counters, comment input, send button and comment list
        // assigned here are fields inherited from StreamBaseActivity, not declared in this class.
        streamEndOverlay = findViewById(R.id.downstream_end_overlay)
        liveUserThumb = findViewById(R.id.live_user_thumb)
        viewersCount = findViewById(R.id.stream_viewers_count)
        commentSendBtn = findViewById(R.id.add_comment_send)
        commentInput = findViewById(R.id.add_comment_input)
        commentsRecyclerView = findViewById(R.id.recorded_stream_comments_list)
        likeButton = findViewById(R.id.like_stream_btn)
        progressLayout = findViewById(R.id.ll_progress)
        commentsContainer = findViewById(R.id.downstream_interaction_container)

        liveUserNameView?.text = userName
        reactionsCount = findViewById(R.id.stream_liked_count)

        LSImageUtility.loadSignedUrlProfileImageFromS3(
            this,
            liveUserThumb!!,
            R.drawable.thumbnail,
            userId
        )

        setClickListeners()
    }

    private fun setClickListeners() {
        closeButton?.setOnClickListener(this)
        commentSendBtn?.setOnClickListener(this)
        likeButton?.setOnClickListener(this)
    }

    private fun setupPlayer() {
        val bucketName = LiveStreamConfigurations.getInstance(this)?.getSavedStreamBucket()
        val key = streamData?.conferenceKey
        // The URL is built from the saved-stream bucket and the stream's conferenceKey, both
        // required non-null. When generatePreSignedUrl yields null, the run block returns from
        // setupPlayer before any listener or controller is attached.
        val url: String = AWSUtility.generatePreSignedUrl(this, bucketName!!, key!!)?.toString() ?: run {
            // No AWS keys configured: the player's error dialog, whose button closes the screen.
            AlertDialogAndToastUtility.showAlertDialogueWithPositiveButton(this, getString(R.string.stream_error), this)
            return
        }

        videoView?.setVideoPath(url)
        // Joining the viewers list and all Firebase observation wait for this callback, so a
        // recording that never prepares never registers this user or sets isStreamObserved.
        videoView?.setOnPreparedListener {
            videoView?.start()

            progressLayout?.visibility = View.GONE
            commentsContainer?.visibility = View.VISIBLE

            startObservingStream()
        }

        videoView?.setOnErrorListener { _, _, _ ->
            AlertDialogAndToastUtility.showAlertDialogueWithPositiveButton(
                this@RecordedStreamActivity,
                getString(R.string.stream_error),
                this@RecordedStreamActivity
            )

            // Returning true marks the error as handled, so VideoView does not go on to call the
            // completion listener.
            true
        }

        videoView?.setOnCompletionListener {
            // Completion, pause, resume and close events are logged only when the stream belongs
            // to someone else.
            if (!isMyStream) {
                streamData?.let {
                    LSFBAdapter.logRecordedStreamCompletedEvent(
                        applicationContext,
                        it.streamID, userId, it.streamType,
                        it.groupId, it.groupName
                    )
                }
            }
        }

        videoView?.setPlayPauseListener(object : LSVideoView.PlayerActionListener {
            // The first onPlay counts as the initial start, and only later plays log a resumed
            // event; a play, pause, play sequence therefore logs one paused event and then one
            // resumed event.
            var isFirstTime: Boolean = true

            override fun onPlay() {
                if (!isMyStream && !isFirstTime) {
                    streamData?.let {
                        // The position is the player's current millisecond position passed through
                        // convertMilliSecondsToSeconds, sent next to the DTO's totalDuration as a
                        // string.
                        LSFBAdapter.logRecordedStreamResumedEvent(
                            applicationContext,
                            it.streamID, userId, it.totalDuration.toString(),
                            LSGeneralUtility.convertMilliSecondsToSeconds(videoView?.currentPosition?.toLong()),
                            it.streamType, it.groupId,
                            it.groupName
                        )
                    }
                }

                isFirstTime = false
            }

            override fun onPause() {
                if (!isMyStream) {
                    streamData?.let {
                        LSFBAdapter.logRecordedStreamPausedEvent(
                            applicationContext,
                            it.streamID, userId, it.totalDuration.toString(),
                            LSGeneralUtility.convertMilliSecondsToSeconds(videoView?.currentPosition?.toLong()),
                            it.streamType, it.groupId,
                            it.groupName
                        )
                    }
                }
            }
        })

        // The controller is bound to the video view both ways, as its media player and as the
        // view's controller, so its controls drive this player.
        mediaController = MediaController(this)
        mediaController?.setMediaPlayer(videoView)

        videoView?.setMediaController(mediaController)
        videoView?.requestFocus()
    }

    /**
     * Builds the comment adapter over whatever commentsList holds at this moment; the comments
     * observer later replaces that list and calls updateCommentsRV.
     */
    override fun initRVAdapter() {
        liveCommentsRVAdapter =
            LiveCommentsRVAdapter(
                this@RecordedStreamActivity,
                commentsList
            )
    }

    override fun onStart() {
        super.onStart()
        // viewModel is first assigned inside observeViewModel, so any earlier safe call on it does
        // nothing. Observers added here are removed in onStop, which keeps one set per start and
        // stop pair.
        observeViewModel()
        checkReactionState()
    }

    private fun checkReactionState() {
        viewModel?.hasReactedToThisStream(streamData?.streamID!!, object : DataListener {
            override fun onDataRetrieved(result: Snapshot?) {
                // Any child under the result means a reaction from this user is stored. The result
                // must be non-null, and an error falls back to the unliked look.
                if (result!!.hasChildren()) {
                    showLiked()
                } else {
                    showUnliked()
                }
            }

            override fun onError(error: String?) {
                showUnliked()
            }
        })
    }

    override fun onStop() {
        // Observers are detached first, then counts are written from the lists last delivered, and
        // only then are the view model's listeners stopped.
        removeObservers()
        if (isStreamObserved) {
            updateCountsOnFirebase()
        }
        stopObservingStream()

        super.onStop()
    }

    override fun observeViewModel() {
        val factory = DownstreamViewModel.Factory(application)
        // ViewModelProviders returns the same instance for this activity on every onStart, so
        // repeated calls reuse its state.
        viewModel = ViewModelProviders.of(this, factory).get(DownstreamViewModel::class.java)

        viewModel?.allViewersLiveData?.observe(this, Observer { list ->
            list?.let {
                allViewersList = it
                updateViewersCount()
            }
        })

        viewModel?.commentsLiveData?.observe(this, Observer { list ->
            list?.let {
                commentsList = it
            }

            // Unlike the viewers observer, this refresh runs even when a null list arrives,
            // redrawing from the previous commentsList.
            updateCommentsRV()
        })

        viewModel?.reactionsLiveData?.observe(this, Observer { list ->
            list?.let {
                reactionsList = it
            }

            updateReactionsCount()
        })
    }

    private fun removeObservers() {
        viewModel?.commentsLiveData?.removeObservers(this)
        viewModel?.reactionsLiveData?.removeObservers(this)
        viewModel?.allViewersLiveData?.removeObservers(this)
    }

    private fun startObservingStream() {
        // The user is added to the viewers list before the four observers start, and the flag is
        // set right after so onStop knows to write counts.
        viewModel?.addUserIntoViewersList(true, streamData?.streamID!!)
        isStreamObserved = true

        viewModel?.observeLiveViewersOnList(streamData?.streamID!!)
        viewModel?.observeCommentsList(streamData?.streamID!!)
        viewModel?.observeReactionsList(streamData?.streamID!!)
        viewModel?.observeViewersList(streamData?.streamID!!)
    }

    private fun stopObservingStream() {
        // Runs on every onStop, including when the player never prepared and these observers never
        // started.
        viewModel?.stopObservingLiveViewersList(streamData?.streamID!!)
        viewModel?.stopObservingCommentsList(streamData?.streamID!!)
        viewModel?.stopObservingReactionsList(streamData?.streamID!!)
        viewModel?.stopObservingViewersList(streamData?.streamID!!)
    }

    private fun updateCountsOnFirebase() {
        // Each count is the size of the list last delivered, and all three lists must be non-null.
        // For example, 12 viewers, 3 reactions and 5 comments are written as 12, 3 and 5.
        viewModel?.updateStreamViewersCountOnFirebase(
            streamData?.streamID!!,
            allViewersList!!.size, userId
        )

        viewModel?.updateStreamReactionsCountOnFirebase(
            streamData?.streamID!!,
            reactionsList!!.size, userId
        )

        viewModel?.updateStreamCommentsCountOnFirebase(
            streamData?.streamID!!,
            commentsList!!.size, userId
        )
    }

    override fun updateViewersCount() {
        allViewersList?.let {
            viewersCount!!.text = allViewersList!!.size.toString()
        }
    }

    // endregion

    override fun onClick(view: View) {
        // Clicks are matched by view id. Close logs the ended event while the player still has a
        // position, then finishes.
        if (view.id == closeButton?.id) {
            logStreamEndedEvent()
            finish()
        } else if (view.id == commentSendBtn?.id) {
            sendComment()
        } else if (view.id == likeButton?.id) {
            toggleReaction()
        }
    }

    private fun sendComment() {
        // Text that is empty after trimming sends nothing and leaves the input unchanged.
        val isEmpty = commentInput?.text?.trim()?.isEmpty()

        if (!isEmpty!!) {
            val message = commentInput?.text.toString().trim()

            // The stored comment count is written as the loaded size plus one before the comment
            // itself is added; with 4 comments loaded, 5 is written.
            viewModel?.updateStreamCommentsCountOnFirebase(
                streamData?.streamID!!,
                commentsList!!.size + 1, userId
            )

            viewModel?.addCommentOnTheStream(streamData?.streamID!!, message)
            commentInput?.setText("")

            logCommentEvent(message)
        }
    }

    private fun toggleReaction() {
        // The button's selected flag is the only like state this method reads. The UI switches
        // before the view model call, and 0 is passed as the reaction argument.
        val liked = likeButton!!.isSelected

        if (!liked) {
            showLiked()
            viewModel?.addReactionToTheStream(streamData?.streamID!!, 0)
            logReactedEvent()
        } else {
            showUnliked()
            viewModel?.removeReactionFromStream(streamData?.streamID!!)
        }
    }

    private fun showUnliked() {
        // showLiked and showUnliked keep isSelected and the background in step, so toggleReaction
        // and checkReactionState agree on the state.
        likeButton?.isSelected = false
        likeButton?.setBackgroundResource(R.drawable.icn_stream_like)
    }

    private fun showLiked() {
        likeButton?.isSelected = true
        likeButton?.setBackgroundResource(R.drawable.ic_stream_unlike)
    }

    /**
     * Only the error dialog uses this listener, so any button press closes the screen.
     */
    override fun onClick(dialog: DialogInterface?, which: Int) {
        finish()
    }

    private fun logCommentEvent(message: String) {
        // Comment events go to different log calls for the viewer's own stream and for others'
        // streams; only the latter include userId.
        if (isMyStream) {
            streamData?.let {
                LSFBAdapter.logMyStreamCommentedEvent(
                    applicationContext,
                    it.streamID, it.streamType, it.groupId,
                    it.groupName, message
                )
            }
        } else {
            streamData?.let {
                LSFBAdapter.logRecordedStreamCommentedEvent(
                    applicationContext,
                    it.streamID, userId, it.streamType,
                    it.groupId, it.groupName, message
                )
            }
        }
    }

    private fun logStreamEndedEvent() {
        if (!isMyStream) { // record only if the stream belonged to others
            streamData?.let {
                LSFBAdapter.logRecordedStreamEndedEvent(
                    applicationContext,
                    it.streamID, userId, it.totalDuration.toString(),
                    LSGeneralUtility.convertMilliSecondsToSeconds(videoView?.currentPosition?.toLong()),
                    it.streamType, it.groupId,
                    it.groupName
                )
            }
        }
    }

    private fun logReactedEvent() {
        // Reactions are logged for both owners and viewers, unlike the ended, paused, resumed and
        // completed events.
        streamData?.let {
            if (isMyStream) {
                LSFBAdapter.logMyStreamReactedEvent(
                    applicationContext,
                    it.streamID, it.streamType, it.groupId,
                    it.groupName
                )
            } else {
                LSFBAdapter.logRecordedStreamReactedEvent(
                    applicationContext,
                    it.streamID, userId, it.streamType,
                    it.groupId, it.groupName
                )
            }
        }
    }
}
