/*
 * A process-wide store of arbitrary values by string key, reached through one lazily created
 * instance.
 */
package com.renleTro.fileExplorer.utilities;

import java.util.HashMap;
import java.util.Map;

/**
 * Custom singleton class to hold extra information by key
 */
public class ExtendedDataHolder {
  private static ExtendedDataHolder instance;
  private final Map<String, Object> extras = new HashMap<>();

  private ExtendedDataHolder() {
    // Private constructor to prevent instantiation
  }

  /**
   * Synchronized so that concurrent first calls still create only a single instance.
   */
  public static synchronized ExtendedDataHolder getInstance() {
    if (instance == null) {
      instance = new ExtendedDataHolder();
    }
    return instance;
  }

  public void putExtra(String key, Object value) {
    extras.put(key, value);
  }

  /**
   * Returns null both for a missing key and for a stored null, so use hasExtra to tell them apart.
   */
  public Object getExtra(String key) {
    return extras.get(key);
  }

  public boolean hasExtra(String key) {
    return extras.containsKey(key);
  }

  public void clear() {
    extras.clear();
  }
}
