/*
 * Sends exceptions to logcat, Mint and Firebase Crashlytics, and wraps Log calls so every message
 * starts with "Data = ". Every track and printException overload ends in print, which logs at
 * error level and then reports to both services. The overloads without a tag use this class's name
 * as the tag.
 */
package com.bridalio.utilities

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.splunk.mint.Mint

object CrashLogHelper {
    private val className: String = CrashLogHelper::class.java.name
    
    fun trackException(exception: Exception) {
        print(className, exception)
    }

    fun trackThrowable(throwable: Throwable) {
        // The wrapper keeps the throwable as its cause, so an Error can be reported through the
        // Exception-only print.
        val exception = Exception(throwable.message, throwable)
        print(className, exception)
    }

    fun trackException(tag: String, exception: Exception) {
        print(tag, exception)
    }

    fun print(tag: String, exception: Exception) {
        printErrorLog(tag, "Exception = $exception")
        Mint.logException(exception)
        FirebaseCrashlytics.getInstance().recordException(exception)
    }

    fun printException(exception: Exception) {
        print(className, exception)
    }

    fun printException(tag: String, exception: Exception) {
        print(tag, exception)
    }

    /**
     * Logs at error level under this class's name and reports to neither service.
     */
    fun printData(data: String) {
        printErrorLog(className, data)
    }

    fun printDataLog(tag: String, data: String) {
        Log.d("" + tag, "Data = $data")
    }

    fun printInfoLog(tag: String, data: String) {
        Log.i("" + tag, "Data = $data")
    }

    fun printErrorLog(tag: String, data: String) {
        Log.e("" + tag, "Data = $data")
    }

    fun printVerboseLog(tag: String, data: String) {
        Log.v("" + tag, "Data = $data")
    }
}
