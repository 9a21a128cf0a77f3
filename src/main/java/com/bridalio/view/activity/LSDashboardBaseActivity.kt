package com.bridalio.view.activity

import androidx.appcompat.app.AppCompatActivity
import com.bridalio.misc.LSTab
import com.bridalio.misc.LSTabManager

/**
 * Base for dashboards whose tabs are driven by LSTabManager.
 */
abstract class LSDashboardBaseActivity : AppCompatActivity(), LSTabManager.TabChangedListener {
    //region Instance Variables and Constants

    /**
     * List of the tabs available in the activity.
     * */
    protected var tabs: ArrayList<LSTab>? = null

    /**
     * To toggle between single and multi-tab mode.
     * */
    protected var isSingleTabModeEnabled: Boolean? = false

    //endregion

    //region Activity Cycle

    abstract fun setupToolbar()

    abstract fun setupUI()

    /**
     * Fills tabs, which subclasses index by position.
     */
    abstract fun setupTabs()

    //endregion
}
