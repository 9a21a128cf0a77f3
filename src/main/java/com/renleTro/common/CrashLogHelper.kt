/*
 * Sends every reported exception to three places in order: the error log, Mint, then Firebase
 * Crashlytics. The other print methods only write to the Android log, each with a "Data = "
 * prefix. All track and printException variants end in print, using the class name as the tag when
 * none is given.
 */
package com.renleTro.common

import android.util.Log

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.splunk.mint.Mint

object CrashLogHelper {

    private val TAG = com.renleTro.common.CrashLogHelper::class.java.name

    fun trackException(exception: Exception) {
        print(com.renleTro.common.CrashLogHelper.TAG, exception)
    }

    fun trackThrowable(throwable: Throwable) {
        // A Throwable is wrapped as the cause of a new Exception, keeping its message, because
        // print accepts only Exception.
        val exception = Exception(throwable.message, throwable)
        print(com.renleTro.common.CrashLogHelper.TAG, exception)
    }

    fun trackException(tag: String, exception: Exception) {
        print(tag, exception)
    }

    /**
     * If Mint throws, Crashlytics is not reached.
     */
    fun print(tag: String, exception: Exception) {
        printErrorLog(tag, "Exception = $exception")
        Mint.logException(exception)

        FirebaseCrashlytics.getInstance().recordException(exception)
    }

    fun printException(exception: Exception) {
        com.renleTro.common.CrashLogHelper.print(com.renleTro.common.CrashLogHelper.TAG, exception)
    }

    fun printException(tag: String, exception: Exception) {
        com.renleTro.common.CrashLogHelper.print(tag, exception)
    }

    fun printData(data: String) {
        // Goes to the error level, not debug, under this class's tag.
        printErrorLog(com.renleTro.common.CrashLogHelper.TAG, data)
    }

    fun printDataLog(tag: String, data: String) {
        Log.d(tag + "", "Data = $data")
    }

    fun printInfoLog(tag: String, data: String) {
        Log.i(tag + "", "Data = $data")
    }

    fun printErrorLog(tag: String, data: String) {
        Log.e(tag + "", "Data = $data")
    }

    fun printVerboseLog(tag: String, data: String) {
        Log.v(tag + "", "Data = $data")
    }

}
