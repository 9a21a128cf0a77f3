/*
 * Keeps one process-wide instance that opens a private preferences file, named after the package
 * plus "_Emojis", on its first read or write; later calls reuse that file whatever context they
 * pass.
 */
package com.mobile.emojis.pref;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The emoji module's own preferences file, holding the synced emoji catalogue.
 */
public class ClientPreference {

  private SharedPreferences sharedPreferences;
  private static ClientPreference instance;

  private void initSharedPreferences(Context context) {
    this.sharedPreferences =
        context.getSharedPreferences(context.getPackageName() + "_Emojis", Context.MODE_PRIVATE);
  }

  /**
   * Synchronized, so concurrent first calls still create one instance.
   */
  public static synchronized ClientPreference getInstance() {
    if (instance == null) {
      instance = new ClientPreference();
    }
    return instance;
  }

  public void putString(Context context, String key, String value) {
    if (sharedPreferences == null) {
      initSharedPreferences(context);
    }
    // commit writes synchronously, blocking the caller until the value is stored.
    sharedPreferences.edit().putString(key, value).commit();
  }

  /**
   * Returns null when nothing is stored under the key.
   */
  public String getString(Context context, String key) {
    if (sharedPreferences == null) {
      initSharedPreferences(context);
    }
    return sharedPreferences.getString(key, null);
  }
}
