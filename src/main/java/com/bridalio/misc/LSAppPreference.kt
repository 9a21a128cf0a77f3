package com.bridalio.misc

import android.content.Context
import android.content.SharedPreferences

/**
 *
 * @file LSAppPreference used to handles all preferences of LiveStream
 *
 */

object LSAppPreference {

    /**
     * Created on the first call that supplies a Context, then shared by every later call in the
     * process.
     */
    private var preferences: SharedPreferences? = null

    /**
     * Initialize shared preference settings
     * @param context Used to detect current context
     */
    private fun initPreferences(context: Context) {
        // The file name is the package name plus "_LiveStream", and MODE_PRIVATE keeps it readable
        // by this app only.
        preferences =
            context.getSharedPreferences(context.packageName + "_LiveStream", Context.MODE_PRIVATE)
    }

    /**
     * Used to insert or update integer of a key in shared preference
     * @param context Used to detect current context
     * @param key A key
     * @param value A integer that needs to be updated
     */
    fun putInt(context: Context, key: String, value: Int) {
        if (preferences == null) {
            initPreferences(context)
        }
        if (preferences != null) {
            val editor = preferences?.edit()
            editor?.remove(key)
            editor?.putInt(key, value)
            // commit() writes synchronously, so the calling thread waits until the file is
            // written.
            editor?.commit()
        }
    }

    /**
     * Used to insert or update boolean of a key in shared preference
     * @param context Used to detect current context
     * @param key A key
     * @param value A boolean that needs to be updated
     */
    fun putBoolean(context: Context, key: String, value: Boolean) {
        if (preferences == null) {
            initPreferences(context)
        }
        if (preferences != null) {
            val editor = preferences?.edit()
            editor?.remove(key)
            editor?.putBoolean(key, value)
            editor?.commit()
        }
    }

    /**
     * Used to return boolean value
     * @param context Used to detect current context
     * @param key A key
     * @property defult A boolean if key not found
     * @return A boolean value based availability of a key
     */
    @JvmOverloads
    fun getBoolean(context: Context, key: String, defult: Boolean = false): Boolean {
        if (preferences == null) {
            initPreferences(context)
        }
        // If preferences is still null here, !! throws instead of returning the default.
        return preferences?.getBoolean(key, defult)!!
    }

    /**
     * Used to return integer value
     * @param context Used to detect current context
     * @param key A key
     * @property defult A integer if key not found
     * @return A integer value based availability of a key
     */
    @JvmOverloads
    fun getInt(context: Context, key: String, defult: Int = 0): Int {
        if (preferences == null) {
            initPreferences(context)
        }
        return preferences?.getInt(key, defult)!!
    }

    /**
     * Used to insert or update string of a key in shared preference
     * @param context Used to detect current context
     * @param key A key
     * @param value A string that needs to be updated
     */
    fun putString(context: Context, key: String, value: String?) {
        if (preferences == null) {
            initPreferences(context)
        }
        if (preferences != null) {
            val editor = preferences?.edit()
            editor?.remove(key)
            editor?.putString(key, value)
            editor?.commit()
        }
    }

    /**
     * Used to return string value
     * @param context Used to detect current context
     * @param key A key
     * @return A string value based availability of a key
     */
    fun getString(context: Context, key: String): String? {
        if (preferences == null) {
            initPreferences(context)
        }
        // Returns null when the key is absent, since null is the fallback passed in.
        return preferences?.getString(key, null)
    }

    /**
     * Used to remove a key if exists
     * @param context Used to detect current context
     * @param key A key that needs to be deleted
     */
    fun remove(context: Context, key: String) {
        if (preferences == null) {
            initPreferences(context)
        }
        if (preferences != null) {
            val editor = preferences?.edit()
            editor?.remove(key)
            editor?.commit()
        }
    }

    /**
     * Used to clean shared preference
     */
    fun clear() {
        // This takes no Context, so it does nothing until some other call has initialized
        // preferences.
        if (preferences != null) {
            val editor = preferences?.edit()
            editor?.clear()
            editor?.commit()
        }
    }


    /**
     * Used to insert or update long value against a key
     * @param context Used to detect current context
     * @param key A key
     * @param value A a long that needs to be updated
     */
    fun putLong(context: Context, key: String, value: Long) {
        if (preferences == null) {
            initPreferences(context)
        }
        if (preferences != null) {
            val editor = preferences?.edit()
            editor?.remove(key)
            editor?.putLong(key, value)
            editor?.commit()
        }
    }

    /**
     * Used to return long value
     * @param context Used to detect current context
     * @param key A key
     * @property defult A long if key not found
     * @return A long value based availability of a key
     */
    @JvmOverloads
    fun getLong(context: Context, key: String, defult: Long = 0): Long {
        if (preferences == null) {
            initPreferences(context)
        }
        return preferences?.getLong(key, defult)!!
    }

    /**
     * Used to check whether list has expired or not
     * @param listTimePrefName A key used to identify particular list
     * @return A boolean value true if already expired else false
     */
    fun listTimeExpired(context: Context, listTimePrefName: String): Boolean {
        // -1 marks a key that was never set, so a list with no stored time counts as expired.
        val flowingInterval = getLong(context, listTimePrefName, -1)
        if (flowingInterval == -1L) {
            return true
        } else if (System.currentTimeMillis() > flowingInterval) {
            return true
        }
        return false
    }

    /**
     * Used to add an interval if associated data is expired
     * @param listTimePrefName A key used to identify particular list
     * @param interval A period that need to be activated again
     */
    fun updateListExpiryTime(context: Context, listTimePrefName: String, interval: Long) {
        // This stores an absolute deadline. For example, now = 1,000,000 ms plus interval = 60,000
        // stores 1,060,000, which listTimeExpired compares against the clock.
        val currentTime = System.currentTimeMillis()
        putLong(context, listTimePrefName, currentTime + interval)
    }

}
