/*
 * Shows the comments of one stream in a vertical list and lets the user post new ones. onCreate
 * reads the stream data from the launching intent, binds the views and wires the send button.
 * onStart gets the CommentsViewModel, asks it to watch this stream's comments and subscribes to
 * its LiveData; onStop undoes both steps. Each update replaces the shared comments list and
 * switches between the list and an empty-state text. Sending a non-blank comment adds it, pushes a
 * new count, clears the input and logs an event through LSFBAdapter.
 */
package com.bridalio.view.activity

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.example.livestream.R
import com.github.abdularis.civ.CircleImageView
import com.bridalio.misc.LSAppPreference
import com.bridalio.model.comments.CommentDTO
import com.bridalio.model.mystrean.LiveStreamDTO
import com.bridalio.tracker.LSFBAdapter
import com.bridalio.utilities.LSImageUtility
import com.bridalio.view.adapter.SavedCommentRVAdapter
import com.bridalio.viewmodel.CommentsViewModel

class LSCommentsActivity : AppCompatActivity(), View.OnClickListener {

    private var savedCommentsList: RecyclerView? = null
    private var noCommentsTextView: TextView? = null
    private var commentInput: EditText? = null
    private var sendButton: ImageButton? = null
    private var savedCommentsAdapter: SavedCommentRVAdapter? = null
    private var userThumb: CircleImageView? = null

    /**
     * Starts empty and is replaced by each non-null update; its size is the base for the count
     * sent in onClick.
     */
    private var comments: ArrayList<CommentDTO> = arrayListOf()

    private var viewModel: CommentsViewModel? = null

    private var liveStream: LiveStreamDTO? = null
    private var streamId: String? = null
    private var isMyStream: Boolean = false
    private var userId: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_comments_activity)
        readIntentExtras()
        setupActionBar()
        bindViews()
        attachSendClickListener()
        setupRecyclerView()
    }

    private fun readIntentExtras() {
        val extras = intent
        // The launching intent must carry a "live_stream" extra, because this non-null cast throws
        // when it is missing.
        liveStream = extras.getSerializableExtra("live_stream") as LiveStreamDTO
        streamId = extras.getStringExtra("stream_id")
        isMyStream = extras.getBooleanExtra("is_my_stream", false)
        // A missing "user_id" extra falls back to an empty string.
        userId = extras.getStringExtra("user_id") ?: ""
    }

    private fun setupActionBar() {
        val actionBar = supportActionBar
        actionBar?.setDisplayShowHomeEnabled(true)
        actionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun bindViews() {
        savedCommentsList = findViewById(R.id.rv_saved_comments_list)
        noCommentsTextView = findViewById(R.id.tv_no_comments)
        commentInput = findViewById(R.id.et_comment_input)
        sendButton = findViewById(R.id.ib_comment_send)
        userThumb = findViewById(R.id.iv_comment_user_thumb)
        // The image is keyed by the stored "member_id" preference, which must be set because of
        // the !! here.
        LSImageUtility.loadSignedUrlProfileImageFromS3(
            this,
            userThumb!!,
            R.drawable.thumbnail,
            LSAppPreference.getString(application, "member_id")!!
        )
    }

    private fun attachSendClickListener() {
        sendButton?.setOnClickListener(this)
    }

    private fun setupRecyclerView() {
        savedCommentsList?.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // The adapter gets the initial empty list, and later data reaches it through setComments,
        // because handleComments swaps the list reference.
        savedCommentsAdapter = SavedCommentRVAdapter(this, comments)
        savedCommentsList?.adapter = savedCommentsAdapter
    }

    override fun onStart() {
        super.onStart()
        observeComments()
    }

    override fun onStop() {
        super.onStop()
        stopObservingComments()
    }

    private fun observeComments() {
        // The provider returns the same ViewModel for this activity on every onStart, so it is not
        // rebuilt each time.
        viewModel = ViewModelProviders.of(this, CommentsViewModel.Factory(application))
            .get(CommentsViewModel::class.java)
        viewModel?.observeCommentsList(streamId!!)
        viewModel?.commentsLiveData?.observe(this, object: Observer<ArrayList<CommentDTO>> {
            override fun onChanged(commentsList: ArrayList<CommentDTO>?) {
                handleComments(commentsList)
            }

            fun handleComments(newComments: ArrayList<CommentDTO>?) {
                // A null update keeps the previous list, and the empty check below then runs on
                // that list.
                if (newComments != null)
                    comments = newComments
                if (comments.isEmpty()) {
                    savedCommentsList?.visibility = View.GONE
                    noCommentsTextView?.visibility = View.VISIBLE
                } else {
                    savedCommentsList?.visibility = View.VISIBLE
                    noCommentsTextView?.visibility = View.GONE
                    savedCommentsAdapter?.setComments(comments)
                    // Jumps to the newest item; for example, 5 comments scroll to position 4. This
                    // runs only when the list is non-empty, so the position is never -1.
                    savedCommentsList?.scrollToPosition(comments.size - 1)
                }
            }
        })
    }

    private fun stopObservingComments() {
        viewModel?.stopObservingCommentsList(streamId!!)
        // Removing the observers here lets the next onStart register a fresh observer without
        // stacking duplicates.
        viewModel?.commentsLiveData?.removeObservers(this)
    }

    override fun onClick(v: View?) {
        if (v?.id == sendButton?.id) {
            val comment = commentInput?.getText().toString()
            // Whitespace-only input such as "   " is ignored, but accepted text is sent untrimmed.
            if (comment.trim().isNotEmpty()) {
                val commentText = commentInput?.text.toString()
                viewModel?.addCommentOnTheStream(streamId, commentText)
                // The new count is the last received size plus one; for example, 7 shown comments
                // send 8.
                viewModel?.updateStreamCommentsCountOnFirebase(streamId!!, comments.size + 1, userId)
                commentInput?.setText("")
                logCommentEvent(commentText)
            }
        }
    }

    private fun logCommentEvent(commentText: String) {
        // isMyStream chooses which event is logged, and nothing is logged when liveStream is null.
        if (isMyStream) {
            if (liveStream != null) {
                LSFBAdapter.logMyStreamCommentedEvent(applicationContext, streamId!!, liveStream!!.streamType, liveStream!!.groupId, liveStream!!.groupName, commentText)
            }
        } else {
            if (liveStream != null) {
                LSFBAdapter.logRecordedStreamCommentedEvent(applicationContext, streamId!!, userId, liveStream!!.streamType, liveStream!!.groupId, liveStream!!.groupName, commentText)
            }
        }
    }

    /**
     * The toolbar up arrow acts like the back button.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

}
