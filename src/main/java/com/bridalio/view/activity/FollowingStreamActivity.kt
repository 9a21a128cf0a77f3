/*
 * Lists the streams of one followed user and opens details, comments or recorded playback for a
 * tapped item. The user id, name and stream type come from the launching intent. onStart starts
 * observing through FollowingStreamsViewModel and onStop stops it, so the list updates only while
 * the activity is visible. The click handlers expect each clicked view's tag to hold its
 * LiveStreamDTO, which they pass on in the next intent while logging an event through LSFBAdapter.
 */
package com.bridalio.view.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.livestream.R
import com.bridalio.model.mystrean.LiveStreamDTO
import com.bridalio.tracker.LSFBAdapter
import com.bridalio.view.adapter.LiveStreamsRVAdapter
import com.bridalio.viewmodel.FollowingStreamsViewModel
import java.io.Serializable

class FollowingStreamActivity : AppCompatActivity(), View.OnClickListener {

    private var noStreamsTv: TextView? = null
    private var liveStreamsListRV: RecyclerView? = null
    private var liveStreamsRVAdapter: LiveStreamsRVAdapter? = null
    private var viewModel: FollowingStreamsViewModel? = null

    private var userId: String? = null
    private var userName: String? = null
    private var streamType: String? = null

    /**
     * Starts empty, so the adapter has a list before the first emission.
     */
    private var liveStreams: ArrayList<LiveStreamDTO>? = ArrayList<LiveStreamDTO>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_following_stream)
        // read info from intent
        readIntentExtras()
        // set UI
        setupActionBar()
        bindViews()
        // setup recycler view
        setupRecyclerView()
        // log following streams opened event
        logOpenedEvent()
    }

    private fun readIntentExtras() {
        // userId and streamType are later asserted with !!, so the launching intent must supply
        // "user_id" and "stream_type". A missing "user_name" only leaves the title empty.
        userId = intent.getStringExtra("user_id")
        userName = intent.getStringExtra("user_name")
        streamType = intent.getStringExtra("stream_type")
    }

    private fun setupActionBar() {
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayShowHomeEnabled(true)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.title = userName
        }
    }

    private fun bindViews() {
        noStreamsTv = findViewById(R.id.ui_following_streams_no_streams_tv)
        liveStreamsListRV = findViewById(R.id.ui_following_streams_list_rv)
    }

    private fun setupRecyclerView() {
        liveStreamsListRV?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // This activity is passed as the adapter's click listener, so item buttons route to
        // onClick below.
        liveStreamsRVAdapter = LiveStreamsRVAdapter(this, liveStreams, this, canDeleteStream = false)
        liveStreamsListRV?.adapter = liveStreamsRVAdapter
    }

    private fun observeLiveStreams() {
        // Called on every onStart. ViewModelProviders returns the same view model instance for
        // this activity each time.
        viewModel = ViewModelProviders.of(this, FollowingStreamsViewModel.Factory(this.application)).get(FollowingStreamsViewModel::class.java)
        // start observing streams
        viewModel?.observerLiveStreamListOnFB(userId!!, streamType!!)
        // set observer
        viewModel?.followingUserStreamsLiveData!!.observe(this, Observer {
            // A null emission keeps the previous list. An empty result hides the list and shows
            // the no-streams text without updating the adapter.
            if (it != null) {
                liveStreams = it!!
            }
            if (liveStreams.isNullOrEmpty()) {
                liveStreamsListRV?.visibility = View.GONE
                noStreamsTv?.visibility = View.VISIBLE
            } else {
                liveStreamsListRV?.visibility = View.VISIBLE
                noStreamsTv?.visibility = View.GONE
                liveStreamsRVAdapter?.setLiveStreamList(liveStreams!!)
            }
        })
    }

    private fun stopObservingStreams() {
        viewModel?.stopObservingLiveStreamListOnFB(userId!!)
        // remove observers
        viewModel?.followingUserStreamsLiveData?.removeObservers(this)
    }

    override fun onStart() {
        super.onStart()
        // Pairs with stopObservingStreams in onStop, so each visible period has exactly one
        // observation.
        observeLiveStreams()
    }

    override fun onStop() {
        super.onStop()
        stopObservingStreams()
    }

    override fun onClick(view: View) {
        val id = view.id
        // A tap on btn_like opens the stream details screen. Clicks from other views are ignored.
        if (id == R.id.btn_like) {
            openStreamDetails(view)
        } else if (id == R.id.btn_comments) {
            openComments(view)
        } else if (id == R.id.btn_play_stream) {
            openRecordedStream(view)
        }
    }

    private fun openStreamDetails(v: View?) {
        // The cast fails if the tag is missing or is not a LiveStreamDTO.
        val dto = v?.getTag() as LiveStreamDTO
        val intent = Intent(this, LSDetailsActivity::class.java)
        intent.putExtra("stream_id", dto.streamID)
        intent.putExtra("stream_type", dto.streamType)
        intent.putExtra("user_id", userId)
        startActivity(intent)
    }

    private fun openComments(v: View?) {
        val dto = v?.getTag() as LiveStreamDTO
        val intent = Intent(this, LSCommentsActivity::class.java)
        intent.putExtra("live_stream", dto as Serializable)
        intent.putExtra("stream_id", dto.streamID)
        intent.putExtra("user_id", userId)
        startActivity(intent)

        // log viewed comments for the clicked stream event
        LSFBAdapter.logRecordedStreamCommentsOpenedEvent(
                applicationContext,
                dto.streamID,
                userId!!,
                streamType!!,
                dto.groupId,
                dto.groupName
        )
    }

    private fun openRecordedStream(v: View?) {
        val dto = v!!.tag as LiveStreamDTO
        // is_my_stream false marks the recording as another user's stream for the player screen.
        val intent = Intent(this, RecordedStreamActivity::class.java)
        intent.putExtra("live_stream", dto as Serializable)
        intent.putExtra("user_name", userName)
        intent.putExtra("user_id", userId)
        intent.putExtra("is_my_stream", false)
        startActivity(intent)

        // log viewed stream event
        LSFBAdapter.logRecordedStreamViewedEvent(
                applicationContext,
                dto.streamID,
                userId!!,
                streamType!!,
                dto.groupId,
                dto.groupName
        )
    }

    private fun logOpenedEvent() {
        // log following streams opened event
        LSFBAdapter.logRecordedStreamOpenedEvent(this.applicationContext, userId!!, streamType!!)
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up navigation behaves exactly like the back button.
        onBackPressed()
        return true
    }
}
