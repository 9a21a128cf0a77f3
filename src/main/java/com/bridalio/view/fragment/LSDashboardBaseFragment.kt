/*
 * Base for dashboard tab fragments that receive search-view queries and log an open event on every
 * resume; a tab counts as visible only when both isVisible and userVisibleHint are true.
 */
package com.bridalio.view.fragment

import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment

abstract class LSDashboardBaseFragment : Fragment(), SearchView.OnQueryTextListener {
    protected var isTheInitialDataLoaded = false

    protected abstract fun initUI(v: View)

    protected fun isFragmentVisible(): Boolean {
        return isVisible && userVisibleHint
    }

    override fun onResume() {
        super.onResume()
        logOpenEvent()
    }

    protected abstract fun logOpenEvent()
}
