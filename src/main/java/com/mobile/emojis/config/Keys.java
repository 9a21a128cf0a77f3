/*
 * Named keys, each wrapping a fixed string that getKey returns.
 */
package com.mobile.emojis.config;

public enum Keys {
  EMOJI_MAP ("emojiMap");
  
  private String key;
  
  Keys(String key) {
    this.key = key;
  }

  public String getKey() {
    return key;
  }
}
