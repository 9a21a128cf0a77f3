package com.bridalio.misc

import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.bridalio.view.adapter.TabsViewPagerAdapter

/**
 * A class used to handle application tabs
 */
class LSTabManager
/**
 * A constructor of X class
 * @param tabLayout A tab layout used to show tab layouts
 * @param tabsViewPager A view pager used to manage tab fragments
 * @param tabs Tabs data
 * @param fragmentManager Used to fragment manager class initiation
 * @param tabChangedListener A listener for tab change events
 */(
    /**
     * Used to show tab layout
     */
    private val tabLayout: TabLayout,

    /**
     * Used to show tabs view pager
     */
    private val tabsViewPager: ViewPager,

    /**
     * A tabs data
     */
    private val tabs: ArrayList<LSTab>,

    /**
     * Used to Initialize tab fragment adapter
     */
    private val fragmentManager: FragmentManager,

    /**
     * A tab change listener to know which tab has been clicked
     */
    private val tabChangedListener: TabChangedListener
) : TabLayout.OnTabSelectedListener {

    /**
     * Tab Changed Listener
     */
    interface TabChangedListener {
        /**
         * Called when a tab is changed to new tab
         * @param tab A defining tab data class
         */
        fun onTabChanged(tab: LSTab)
    }

    /**
     * Called when tab is clicked
     * @param tab Tab data that needs to handle
     */
    override fun onTabSelected(tab: TabLayout.Tab) {
        // TabLayout positions follow the order set in initTabs, so tab.position also indexes tabs.
        tabsViewPager.currentItem = tab.position
        tabChangedListener.onTabChanged(tabs[tab.position])
    }

    /**
     * Called when an already selected tab is selected again.
     *
     * @param tab The tab that was reselected
     */
    override fun onTabReselected(tab: TabLayout.Tab) {}

    /**
     * Called when a tab exits the selected state.
     *
     * @param tab The tab that was unselected
     */
    override fun onTabUnselected(tab: TabLayout.Tab) {}

    /**
     * Used to initialize tabs view adapter
     */
    fun initTabs() {
        for (tab in tabs) {
            // Tabs are added in list order, which keeps TabLayout positions equal to list indices.
            tabLayout.addTab(tabLayout.newTab().setText(tab.title))
        }

        tabLayout.tabGravity = TabLayout.GRAVITY_FILL

        tabsViewPager.adapter = TabsViewPagerAdapter(
            fragmentManager,tabs
        )
        // This makes swiping the pager move the tab indicator; the listener registered below
        // drives the pager from tab clicks.
        tabsViewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        // It is registered after the tabs are added, so the automatic selection of the first added
        // tab does not reach onTabSelected.
        tabLayout.addOnTabSelectedListener(this)
        // The initial tab is reported by hand because no selection callback fired for it. first()
        // throws if tabs is empty.
        tabChangedListener.onTabChanged(tabs.first())
    }
}
