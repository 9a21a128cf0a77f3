/*
 * Wraps one SharedPreferences file, named after the app package plus "_CMC", behind a lazily
 * created process-wide instance. The file is opened on the first get, put or remove, using that
 * call's Context; later Context arguments are ignored. Every write is committed synchronously
 * before the method returns.
 */
package cloud.fenvomex.client.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class ClientPreference {

    private SharedPreferences preferences;
    private static ClientPreference instance;

    /**
     * For package com.example.app the file is com.example.app_CMC, private to the app.
     */
    private void initPreferences(Context context) {
        preferences = context.getSharedPreferences(
                context.getPackageName() + "_CMC", Context.MODE_PRIVATE);
    }

    public static ClientPreference getInstance() {
        if (instance == null) {
            instance = new ClientPreference();
        }
        return instance;
    }

    public void putString(Context context, String key, String value) {
        if (preferences == null)
            initPreferences(context);

        if (preferences != null) {
            SharedPreferences.Editor preferenceEditor = preferences.edit();
            preferenceEditor.remove(key);
            preferenceEditor.putString(key, value);
            preferenceEditor.commit();
        }
    }

    public String getString(Context context, String key) {
        if (preferences == null)
            initPreferences(context);

        // Returns null when the key has never been stored, which callers such as AWSUtility test
        // to decide whether to create something.
        return preferences.getString(key, null);
    }

    public void putBoolean(Context context, String key, boolean value) {
        if (preferences == null)
            initPreferences(context);

        if (preferences != null) {
            SharedPreferences.Editor preferenceEditor = preferences.edit();
            preferenceEditor.remove(key);
            preferenceEditor.putBoolean(key, value);
            preferenceEditor.commit();
        }
    }

    public void remove(Context context, String key) {
        if (preferences == null)
            initPreferences(context);

        if (preferences != null) {
            SharedPreferences.Editor preferenceEditor = preferences.edit();
            preferenceEditor.remove(key);
            preferenceEditor.commit();
        }
    }

    public boolean getBoolean(Context context, String key) {
        if (preferences == null)
            initPreferences(context);

        // Absent keys read as false.
        return preferences.getBoolean(key, false);
    }

    /**
     * Clears only once another method has opened the file; on a fresh instance it does nothing.
     */
    public void clear() {
        if (preferences != null) {
            SharedPreferences.Editor preferenceEditor = preferences.edit();
            preferenceEditor.clear();
            preferenceEditor.commit();
        }
    }

}
