/*
 * Error handler attached to recording start that reports the failure to CrashLogHelper; nothing
 * else reacts to it here.
 */
package com.bridalio.view.activity

import com.bridalio.utilities.CrashLogHelper
import com.calvofen.promise.solve.ErrorPromise

class RecordingStartErrorPromise : ErrorPromise {
    override fun onError(error: Throwable) {
        CrashLogHelper.trackThrowable(error)
    }
}
