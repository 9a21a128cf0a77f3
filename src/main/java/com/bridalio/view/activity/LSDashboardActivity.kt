package com.bridalio.view.activity

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import com.example.livestream.R
import com.google.android.material.tabs.TabLayout
import com.bridalio.constants.LSBundleConstants
import com.bridalio.misc.LSTab
import com.bridalio.misc.LSTabManager
import com.bridalio.misc.LiveStreamConfigurations
import com.bridalio.tracker.LSFBAdapter
import com.bridalio.utilities.LSFirebaseUtility
import com.bridalio.utilities.LSGeneralUtility
import com.bridalio.view.fragment.FollowersFragment
import com.bridalio.view.fragment.FollowingFragment
import com.bridalio.view.fragment.LiveGroupsFragment
import com.bridalio.view.fragment.MyStreamsFragment

class LSDashboardActivity : LSDashboardBaseActivity() {
    //region Instance Variables and Constants

    /**
     * View elements
     * */
    private var tabLayout: TabLayout? = null
    private var viewPager: ViewPager? = null

    /**
     * Tab manager
     * */
    private var tabManager: LSTabManager? = null

    /**
     * To control the search of the current tab.
     * */
    private var searchView: SearchView? = null

    /**
     * For maintaining state information
     * */
    private var extras: Bundle? = null
    private var streamType: String = ""

    //endregion

    //region Tab Index Constants

    /***
     * To get if the user can go live or not. Based on that, decide the tab positions.
     **/
    private fun canGoLive(): Boolean {
        // Either flag adds the My streams and Followers tabs in front of Following and Live
        // Groups, which shifts every tab index below.
        return LiveStreamConfigurations.getInstance(this)?.isCommissionedUser!! || LiveStreamConfigurations.getInstance(this)?.getCanGoLiveWithCustom()!!
    }

    /***
     * Get following tab position based on the user privilege to go live.
     **/
    private fun getFollowingTabIndex(): Int {
        // Must match the position Following gets in setupTabs: after the two extra tabs, or first
        // when they are absent.
        return if (canGoLive()) 2 else 0
    }

    /***
     * Get live groups tab position based on the user privilege to go live.
     **/
    private fun getLiveGroupsTabIndex(): Int {
        // Must match the position Live Groups gets in setupTabs: after Following in both layouts.
        return if (canGoLive()) 3 else 1
    }

    //endregion

    //region Activity Cycle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ls_dashboard_activity)

        setupToolbar()
        setupUI()

        // Extras must be loaded before setupTabs, which hands them to the Following or Live Groups
        // fragment based on streamType. The pushed tab can only be selected once the pager has its
        // tabs.
        loadExtras(intent)
        setupTabs()
        selectPushedTab()

        // Log indicator event
        LSFBAdapter.logLiveOpened(applicationContext)

        observeCustomGroupLive()
        observeFollowingLive()
    }

    private fun loadExtras(intent: Intent?) {
        this.extras = intent?.extras

        extras?.let {
            // A bundle without a stream type counts as "following". With no extras at all,
            // streamType keeps its previous value, which starts as "" and then matches neither
            // mode.
            streamType = it.getString(LSBundleConstants.STREAM_TYPE, "following") as String
        }
    }

    override fun setupToolbar() {
        // Setup tool bar.
        val toolbar = findViewById<Toolbar>(R.id.ls_dashboard_activity_toolbar)
        setSupportActionBar(toolbar)

        toolbar.setTitleTextColor(resources.getColor(R.color.ls_dashboard_toolbar_title_color))

        // Show back button
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
    }

    override fun setupUI() {
        // Setup views.
        tabLayout = findViewById(R.id.ls_dashboard_tab_layout)
        viewPager = findViewById(R.id.ls_dashboard_activity_pager)
    }

    override fun setupTabs() {
        // The position given to each LSTab must equal its list index, because the index helpers
        // and onTabChanged compare positions.
        tabs = ArrayList()
        if (canGoLive()) {
            // My streams
            tabs?.add(LSTab(getString(R.string.my_streams_tab_title), MyStreamsFragment.getInstance(null), 0))

            // Followers
            tabs?.add(LSTab(getString(R.string.followers_tab_title), FollowersFragment.getInstance(null), 1))

            // Following
            tabs?.add(LSTab(getString(R.string.following_tab_title), FollowingFragment.getInstance(if (isFollowingMode()) extras else null), 2))

            // Live Groups
            tabs?.add(LSTab(getString(R.string.live_groups_tab_title), LiveGroupsFragment.getInstance(if (isCustomMode()) extras else null), 3))
        } else {
            // Following
            tabs?.add(LSTab(getString(R.string.following_tab_title), FollowingFragment.getInstance(if (isFollowingMode()) extras else null), 0))

            // Live Groups
            tabs?.add(LSTab(getString(R.string.live_groups_tab_title), LiveGroupsFragment.getInstance(if (isCustomMode()) extras else null), 1))
        }
        // Add and manage the tabs
        tabManager = LSTabManager(tabLayout!!, viewPager!!, tabs!!, supportFragmentManager, this)
        tabManager?.initTabs()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        loadExtras(intent)
        // Arguments go to the fragment before the tab switch, so the fragment already holds the
        // new push when it is shown.
        applyPushToTab()
        selectPushedTab()
    }

    //endregion

    //region Tab Helper Methods

    /***
     * Load the latest push into the tabs so that it can be used to effective purpose.
     ***/
    private fun applyPushToTab() {
        // A hidden tab only stores the push as arguments for later. The visible tab acts on it
        // right away.
        if (isFollowingMode()) {
            val selectedTab = viewPager?.currentItem as Int
            if (selectedTab != getFollowingTabIndex()) {
                (tabs!![getFollowingTabIndex()].tabFragment as FollowingFragment).updateFragmentArguments(extras)
            } else {
                (tabs!![getFollowingTabIndex()].tabFragment as FollowingFragment).doActionOnPush(extras)
            }
        } else if (isCustomMode()) {
            val selectedTab = viewPager?.currentItem as Int
            if (selectedTab != getLiveGroupsTabIndex()) {
                (tabs!![getLiveGroupsTabIndex()].tabFragment as LiveGroupsFragment).updateFragmentArguments(extras)
            } else {
                (tabs!![getLiveGroupsTabIndex()].tabFragment as LiveGroupsFragment).doActionOnPush(extras)
            }
        }
    }

    /***
     * Code to select the pushed tab.
     ***/
    private fun selectPushedTab() {
        extras?.let {
            // Only a bundle flagged as a push moves the pager. The stream type alone does not
            // change the selected tab.
            val pushKey = it.getBoolean(LSBundleConstants.LIVE_STREAM_PUSH, false)
            if (pushKey) {
                if (isFollowingMode()) {
                    viewPager?.currentItem = getFollowingTabIndex()
                } else if (isCustomMode()) {
                    viewPager?.currentItem = getLiveGroupsTabIndex()
                }
            }
        }
    }

    /**
     * Returns true if the stream type from the intent extras is the following stream.
     * */
    private fun isFollowingMode(): Boolean {
        // Exact, case-sensitive match.
        return streamType.equals("following")
    }

    /**
     * Returns true if the stream type from the intent extras is the custom stream.
     * */
    private fun isCustomMode(): Boolean {
        return streamType.equals("custom")
    }

    //endregion

    //region Navigation Methods

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    //endregion

    //region Menu Methods

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.ls_dashboard_menu, menu)

        val searchMenuItem = menu.findItem(R.id.ls_toolbar_search)
        searchView = searchMenuItem.actionView as SearchView
        // The pager starts on tab 0, so that fragment gets the query listener first. Its fragment
        // has to implement OnQueryTextListener, or the cast throws.
        searchView?.setOnQueryTextListener(tabs!![0].tabFragment as SearchView.OnQueryTextListener?)

        return super.onCreateOptionsMenu(menu)
    }

    private fun resetSearch() {
        // Submitting the empty query lets the outgoing tab clear its filter. This is why
        // onTabChanged resets before it swaps the listener.
        searchView?.setQuery("", true)
        searchView?.isIconified = true
        searchView?.clearFocus()
    }

    //endregion

    //region Tab Lister Methods

    override fun onTabChanged(tab: LSTab) {
        // Reset the widget
        resetSearch()

        // Change the search listener reference to the current tab fragment.
        searchView?.let {
            it.setOnQueryTextListener(tab.tabFragment as SearchView.OnQueryTextListener?)
            // Search is hidden on the Live Groups tab.
            it.visibility = if (tab.position == getLiveGroupsTabIndex()) View.GONE else View.VISIBLE
        }
    }
    //endregion

    //region Observable Methods

    private fun observeCustomGroupLive() {
        LSFirebaseUtility.observeUserOnLiveCustomNode(application, LSGeneralUtility.getUserIboId(application))
        LSFirebaseUtility.isLiveOnCustomGroupStream.observe(this, Observer { isDistributor ->
            if (isDistributor) {
                // A true value puts the live indicator on the Live Groups tab and false removes
                // it. The index follows canGoLive.
                tabLayout?.getTabAt(getLiveGroupsTabIndex())?.setIcon(R.drawable.live_indicator_tab)
            } else {
                tabLayout?.getTabAt(getLiveGroupsTabIndex())?.setIcon(null)
            }
        })
    }

    private fun observeFollowingLive() {
        LSFirebaseUtility.observeUserOnLiveFollowersNode(application, LSGeneralUtility.getUserIboId(application))
        LSFirebaseUtility.isLiveOnFollowingStream.observe(this, Observer { isDistributor ->
            if (isDistributor) {
                // A true value puts the live indicator on the Following tab and false removes it.
                tabLayout?.getTabAt(getFollowingTabIndex())?.setIcon(R.drawable.live_indicator_tab)
            } else {
                tabLayout?.getTabAt(getFollowingTabIndex())?.setIcon(null)
            }
        })
    }

    //endregion
}
