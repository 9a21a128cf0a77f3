/*
 * Stores and reads the app's key-value settings in one private SharedPreferences file, named after
 * the package plus "_QuickChat", through a lazily created shared instance. Every method except
 * clear() opens the file from the Context it is given on first use, then keeps it in the field for
 * later calls. Writes use commit(), so they are stored before the call returns. Reads fall back to
 * 0, false, 0L or null when a key is absent. The sound choice is kept as the enum's name under the
 * key "sound".
 */
package com.tallenia.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.tallenia.enums.Sound;

/**
 * Helper class for managing SharedPreferences for the app
 */

public class QCAppPreference {
  /**
   * Opened once and then reused by every method; it is protected so QueuePreferenceQC can assign
   * its own file to it.
   */
  protected SharedPreferences sharedPreferences;
  /**
   * This is separate from QueuePreferenceQC's own instance field, so the two singletons are
   * distinct objects.
   */
  private static QCAppPreference instance;

  private void initSharedPreferences(Context context) {
    this.sharedPreferences =
        context.getSharedPreferences(context.getPackageName() + "_QuickChat", Context.MODE_PRIVATE);
  }

  /**
   * Created on the first call and returned on every later one; no Context is needed until a read
   * or write happens.
   */
  public static QCAppPreference getInstance() {
    if (instance == null) {
      instance = new QCAppPreference();
    }
    return instance;
  }

  public void putInt(Context context, String key, int value) {
    if (sharedPreferences == null) {
      initSharedPreferences(context);
    }

    if (sharedPreferences != null) {
      SharedPreferences.Editor editor = sharedPreferences.edit();
      editor.remove(key);
      editor.putInt(key, value);
      // commit() blocks the calling thread until the value is written, unlike apply().
      editor.commit();
    }
  }

  public int getInt(Context context, String key) {
    return this.getInt(context, key, 0);
  }

  public void putBoolean(Context context, String key, boolean value) {
    if (sharedPreferences == null) {
      initSharedPreferences(context);
    }

    if (sharedPreferences != null) {
      SharedPreferences.Editor editor = sharedPreferences.edit();
      editor.remove(key);
      editor.putBoolean(key, value);
      editor.commit();
    }
  }

  public boolean getBoolean(Context context, String key) {
    return this.getBoolean(context, key, false);
  }

  public boolean getBoolean(Context context, String key, boolean defaultValue) {
    if (sharedPreferences == null) {
      initSharedPreferences(context);
    }
    return sharedPreferences.getBoolean(key, defaultValue);
  }

  public int getInt(Context context, String key, int defaultValue) {
    if (sharedPreferences == null) {
      initSharedPreferences(context);
    }
    return sharedPreferences.getInt(key, defaultValue);
  }

  public void putString(Context context, String key, String value) {
    if (sharedPreferences == null) {
      initSharedPreferences(context);
    }

    if (sharedPreferences != null) {
      SharedPreferences.Editor editor = sharedPreferences.edit();
      editor.remove(key);
      editor.putString(key, value);
      editor.commit();
    }
  }

  public String getString(Context context, String key) {
    if (sharedPreferences == null) {
      initSharedPreferences(context);
    }

    // A missing key returns null, not an empty string.
    return sharedPreferences.getString(key, null);
  }

  public void remove(Context context, String key) {
    if (sharedPreferences == null) {
      initSharedPreferences(context);
    }

    if (sharedPreferences != null) {
      SharedPreferences.Editor editor = sharedPreferences.edit();
      editor.remove(key);
      editor.commit();
    }
  }

  /**
   * Takes no Context, so it only clears anything after some other method has opened the file;
   * before that it does nothing.
   */
  public void clear() {
    if (sharedPreferences != null) {
      SharedPreferences.Editor editor = sharedPreferences.edit();
      editor.clear();
      editor.commit();
    }
  }

  public void putLong(Context context, String key, long value) {
    if (sharedPreferences == null) {
      initSharedPreferences(context);
    }

    if (sharedPreferences != null) {
      SharedPreferences.Editor editor = sharedPreferences.edit();
      editor.remove(key);
      editor.putLong(key, value);
      editor.commit();
    }
  }

  public long getLong(Context context, String key) {
    return this.getLong(context, key, 0L);
  }

  public long getLong(Context context, String key, long defaultValue) {
    if (sharedPreferences == null) {
      initSharedPreferences(context);
    }
    return sharedPreferences.getLong(key, defaultValue);
  }

  public void putSoundEnum(Context context, Sound sound) {
    if (sharedPreferences == null) {
      initSharedPreferences(context);
    }

    if (sharedPreferences != null) {
      SharedPreferences.Editor editor = sharedPreferences.edit();
      editor.remove("sound");
      // Stores the constant's name, so Sound.Default is saved as "Default", which getSoundEnum
      // reads back.
      editor.putString("sound", sound.name());
      editor.commit();
    }
  }

  public Sound getSoundEnum(Context context) {
    if (sharedPreferences == null) {
      initSharedPreferences(context);
    }

    // A missing "sound" key reads as Sound.Default's name before the string is handed to
    // Sound.toEnum.
    return Sound.toEnum(sharedPreferences.getString("sound", Sound.Default.name()));
  }
}
