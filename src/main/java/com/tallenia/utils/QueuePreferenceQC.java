package com.tallenia.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.Set;

/**
 * Uses a separate "_QuickChatQueue" file, held in the field inherited from the base class.
 */
public class QueuePreferenceQC extends QCAppPreference {
  private static QueuePreferenceQC instance;

  /**
   * Private and not an override. Only the methods of this class use it, while inherited methods
   * use the base file if they run first.
   */
  private void initSharedPreferences(Context context) {
    this.sharedPreferences =
        context.getSharedPreferences(context.getPackageName() + "_QuickChatQueue", Context.MODE_PRIVATE);
  }

  /**
   * Separate from the base singleton, so the two never share the field.
   */
  public static QueuePreferenceQC getInstance() {
    if (instance == null) {
      instance = new QueuePreferenceQC();
    }
    return instance;
  }

  /**
   * Save Object
   *
   * @param key      to be saved against
   * @param myObject to be saved saved
   */
  public void saveObject(Context context, String key, Object myObject) {
    Gson gson = new Gson();
    // Serialized from the object's runtime fields. A null object is stored as "null".
    String json = gson.toJson(myObject);
    if (sharedPreferences == null) {
      initSharedPreferences(context);
    }
    if (sharedPreferences != null) {
      SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
      prefsEditor.remove(key);
      prefsEditor.putString(key, json);
      prefsEditor.commit();
    }
  }

  /**
   * Read Object
   *
   * @param key   to be read
   * @param clazz Class for Object
   * @param <T>   generic type class
   * @return the stored object, or null if the key is absent
   */
  public <T> T get(Context context, String key, Class<T> clazz) {
    if (sharedPreferences == null) {
      initSharedPreferences(context);
    }
    // An absent key returns null. Generic type arguments of clazz are not kept on reading.
    if (sharedPreferences.contains(key)) {
      String json = sharedPreferences.getString(key, "");
      Gson gson = new Gson();
      return gson.fromJson(json, clazz);
    }
    return null;
  }

  /**
   * Get all keys
   */
  public Set<String> getAllKeys(Context context) {
    if (sharedPreferences == null) {
      initSharedPreferences(context);
    }
    // Lists every key in whichever file the field is bound to.
    return sharedPreferences.getAll().keySet();
  }
}
