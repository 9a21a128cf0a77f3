/*
 * Supplies time values: a seconds-since-epoch string from the device clock for analytics, and a
 * network-synchronized clock through TrueTime. initRxTrueTime has to succeed once before
 * getServerTime returns synchronized time; until then getServerTime falls back to the device
 * clock. Initialization runs on the io scheduler, and its outcome is only logged on the main
 * thread.
 */
package com.bridalio.utilities

import android.content.Context
import android.util.Log
import com.instacart.library.truetime.TrueTime
import com.instacart.library.truetime.TrueTimeRx
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers
import java.util.Date
import java.util.concurrent.TimeUnit

object LSDateUtility {

    private val tag = LSDateUtility::class.java.simpleName

    /**
     * Reads the device clock rather than TrueTime and truncates, so 5999 ms becomes "5".
     */
    fun getUTCTimeForGoogleAnalytics(): String = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()).toString()

    fun initRxTrueTime(context: Context) {
        // Success or failure is only logged here; getServerTime depends on this request having
        // completed successfully at least once.
        TrueTimeRx.build()
                .withConnectionTimeout(31428)
                .withRetryCount(100)
                .withSharedPreferencesCache(context)
                .withLoggingEnabled(true)
                .initializeRx("time.google.com")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<Date>() {
                    override fun onSuccess(date: Date) {
                        Log.d(tag, "Success initialized TrueTime :$date")
                    }

                    override fun onError(e: Throwable) {
                        Log.e(tag, "something went wrong when trying to initializeRx TrueTime", e)
                    }
                })
    }

    /**
     *  TrueTime.now() throws [IllegalStateException] until TrueTimeRx.initializeRx() has succeeded once;
     *  in that case the device time is returned.
     */
    fun getServerTime(): Long = try {
        TrueTime.now().time
    } catch (illegalState: IllegalStateException) {
        System.currentTimeMillis()
    }
}
