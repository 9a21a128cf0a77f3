/*
 * Error handler for promise chains that passes every failure to CrashLogHelper and does nothing
 * else.
 */
package com.bridalio.view.activity

import com.bridalio.utilities.CrashLogHelper
import com.calvofen.promise.solve.ErrorPromise

class CrashLogErrorPromise : ErrorPromise {
    override fun onError(error: Throwable) {
        CrashLogHelper.trackThrowable(error)
    }
}
