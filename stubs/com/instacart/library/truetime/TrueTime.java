// Stand-in for the TrueTime library (not served here): the time last learnt from an SNTP server.
package com.instacart.library.truetime;

import android.content.SharedPreferences;
import android.os.SystemClock;

import java.util.Date;

/**
 * Keeps the network time of the last successful SNTP answer together with the
 * SystemClock.elapsedRealtime() at which it arrived, so now() is that time plus the time elapsed
 * since. With a preferences cache set, the answer also outlives the process until the next reboot.
 */
public class TrueTime {
    private static final String KEY_TIME = "truetime_ntp_time";
    private static final String KEY_ELAPSED = "truetime_elapsed_realtime";

    private static boolean initialized;
    private static long ntpTime;
    private static long elapsedAtNtpTime;
    private static SharedPreferences cache;

    /** @throws IllegalStateException until an SNTP answer has been received (or cached). */
    public static synchronized Date now() {
        if (!initialized && !restoreFromCache())
            throw new IllegalStateException("You need to call init() on TrueTime at least once.");
        return new Date(ntpTime + SystemClock.elapsedRealtime() - elapsedAtNtpTime);
    }

    static synchronized void setCache(SharedPreferences preferences) {
        cache = preferences;
    }

    static synchronized void store(long time, long elapsedRealtime) {
        ntpTime = time;
        elapsedAtNtpTime = elapsedRealtime;
        initialized = true;
        if (cache != null)
            cache.edit().putLong(KEY_TIME, time).putLong(KEY_ELAPSED, elapsedRealtime).apply();
    }

    /** A cached answer counts only if the device has not rebooted since (elapsed time went back). */
    private static boolean restoreFromCache() {
        if (cache == null || !cache.contains(KEY_TIME)) return false;
        long elapsed = cache.getLong(KEY_ELAPSED, 0);
        if (elapsed > SystemClock.elapsedRealtime()) return false;
        ntpTime = cache.getLong(KEY_TIME, 0);
        elapsedAtNtpTime = elapsed;
        initialized = true;
        return true;
    }
}
