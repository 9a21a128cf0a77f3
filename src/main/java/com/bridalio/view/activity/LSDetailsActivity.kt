/*
 * Shows a stream's detail screen with a reactions tab and a viewers tab, which LSTabManager binds
 * to the tab strip and pager. onCreate reads the intent extras, binds the toolbar and views, then
 * builds the tabs. On each tab change, the toolbar title follows the tab and an analytics event is
 * logged. Which event is logged depends on whether the stream is the user's own or a recorded one.
 */
package com.bridalio.view.activity

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.example.livestream.R
import com.google.android.material.tabs.TabLayout
import com.bridalio.misc.LSTab
import com.bridalio.misc.LSTabManager
import com.bridalio.tracker.LSFBAdapter
import com.bridalio.view.fragment.ReactionsFragment
import com.bridalio.view.fragment.ViewersFragment

class LSDetailsActivity : LSDashboardBaseActivity() {

    private var tabLayout: TabLayout? = null
    private var viewPager: ViewPager? = null
    private var tabManager: LSTabManager? = null

    /**
     * Chooses between the own-stream and recorded-stream analytics paths; stays false when the
     * extra is absent.
     */
    private var isMyStream = false
    private var streamId: String? = null
    var streamType: String? = null
    private var userId = ""

    /**
     * Public accessor over the private streamId, so a value set here is the id later passed to
     * LSFBAdapter.
     */
    var streamID: String?
        get() {
            return streamId
        }
        set(value) {
            streamId = value
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ls_detail_activity)

        // Order matters: setupTabs dereferences tabLayout and viewPager with !!, so setupUI must
        // run before it.
        readIntentExtras()
        setupToolbar()
        setupUI()
        setupTabs()
    }

    private fun readIntentExtras() {
        streamId = intent.getStringExtra("stream_id")
        streamType = intent.getStringExtra("stream_type")
        isMyStream = intent.getBooleanExtra("is_my_stream", false)
        // A missing user_id becomes an empty string, so recorded-stream logging never receives
        // null for it.
        userId = intent.getStringExtra("user_id") ?: ""
    }

    override fun setupToolbar() {
        val toolbar: Toolbar = findViewById(R.id.ls_detail_activity_toolbar)
        setSupportActionBar(toolbar)
        toolbar.setTitleTextColor(resources.getColor(R.color.ls_dashboard_toolbar_title_color))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        // Starts with the reactions description to match tab 0 before any tab change arrives.
        supportActionBar?.title = getString(R.string.reactions_tab_desc)
    }

    override fun setupUI() {
        tabLayout = findViewById(R.id.ls_detail_activity_tab_layout)
        viewPager = findViewById(R.id.ls_detail_activity_pager)
    }

    override fun setupTabs() {
        tabs = ArrayList()
        tabs!!.add(LSTab(getString(R.string.reactions_tab_title), ReactionsFragment.getInstance(null), 0))
        tabs!!.add(LSTab(getString(R.string.viewers_tab_title), ViewersFragment.getInstance(null), 1))

        tabManager = LSTabManager(tabLayout!!, viewPager!!, tabs!!, supportFragmentManager, this)
        tabManager?.initTabs()
    }

    override fun onTabChanged(tab: LSTab) {
        // Position 0 is reactions; any other position, such as 1, gets the viewers text.
        if (tab.position == 0) {
            supportActionBar?.title = getString(R.string.reactions_tab_desc)
        }
        else {
            supportActionBar?.title = getString(R.string.viewers_tab_desc)
        }
        dispatchTabEvent(tab)
    }

    private fun dispatchTabEvent(tab: LSTab) {
        if (isMyStream) {
            logMyStreamEvent(tab)
        } else {
            logRecordedStreamEvent(tab)
        }
    }

    private fun logMyStreamEvent(tab: LSTab) {
        if (tab.position == 0) {
            // streamId!! throws if the stream_id extra was absent and the setter never filled it.
            LSFBAdapter.logMyStreamReactionsOpenedEvent(applicationContext, streamId!!)
        } else {
            LSFBAdapter.logMyStreamViewsOpenedEvent(applicationContext, streamId!!)
        }
    }

    private fun logRecordedStreamEvent(tab: LSTab) {
        if (tab.position == 0) {
            // Recorded streams also need the stream_type extra, or streamType!! throws.
            LSFBAdapter.logRecordedStreamReactionsOpenedEvent(applicationContext, streamId!!, userId, streamType!!)
        } else {
            LSFBAdapter.logRecordedStreamViewsOpenedEvent(applicationContext, streamId!!, userId, streamType!!)
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // Makes the toolbar's up arrow act like the back button.
        onBackPressed()
        return true
    }
}
