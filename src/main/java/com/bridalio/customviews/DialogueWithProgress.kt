package com.bridalio.customviews

import android.app.ProgressDialog
import android.content.Context

/**
 * Dialog with a message above a horizontal bar that shows a percentage from 0 to 100.
 */
@Suppress("DEPRECATION")
class DialogueWithProgress(context: Context) : ProgressDialog(context) {

    init {
        setProgressStyle(STYLE_HORIZONTAL)
        max = 100
    }

    /**
     * Fractions are dropped, so 70.9 shows as 70.
     */
    fun updateProgress(percent: Float) {
        progress = percent.toInt()
    }
}
