/*
 * Error handler attached to recording stop that reports the failure to CrashLogHelper and does
 * nothing more.
 */
package com.bridalio.view.activity

import com.bridalio.utilities.CrashLogHelper
import com.calvofen.promise.solve.ErrorPromise

class RecordingStopErrorPromise : ErrorPromise {
    override fun onError(error: Throwable) {
        CrashLogHelper.trackThrowable(error)
    }
}
