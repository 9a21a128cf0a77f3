package com.bridalio.view.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.bridalio.misc.LSTab
import java.util.ArrayList

/**
 * Only the visible tab's fragment reaches RESUMED. The others stop at STARTED.
 */
class TabsViewPagerAdapter(fm: FragmentManager, private val tabs: ArrayList<LSTab>) : FragmentPagerAdapter(fm,
    BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
) {

    override fun getItem(position: Int): Fragment = tabs[position].tabFragment

    override fun getCount(): Int = tabs.size

    override fun getPageTitle(position: Int): CharSequence? = tabs[position].title

    override fun getItemPosition(data: Any): Int {
        // Every page is treated as changed, so the pager recreates its fragments
        // whenever the data set changes.
        return POSITION_NONE
    }
}
