package com.bridalio.customviews

import android.app.ProgressDialog
import android.content.Context

/**
 * Spinner dialog with an optional title and a message. The message may be changed while it shows.
 */
@Suppress("DEPRECATION")
class LSProgressDialog(context: Context) : ProgressDialog(context)
