package com.bridalio.misc

import com.bridalio.view.fragment.LSDashboardBaseFragment

/**
 * LSTabManager looks tabs up by their index in the list, not by this position value.
 */
class LSTab
/**
 * A Constructor of tab
 * @param title A X tab title
 * @param tabFragment A corresponding fragment based on a tab title
 * @param position A position of X particular tab
 */(
    /**
     * A A title of particular tab
     */
    val title: String,

    /**
     * A A fragment  that needs to be shown after clicking particular index tab
     */
    val tabFragment: LSDashboardBaseFragment,

    /**
     * Used to define current tab based on X index tag
     */
    val position: Int
)
