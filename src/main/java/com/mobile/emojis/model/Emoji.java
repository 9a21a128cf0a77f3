/*
 * Gson model for one emoji, whose "code" and image "url" come from JSON.
 */
package com.mobile.emojis.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Emoji {
  @SerializedName("code")
  @Expose
  private String code;
  @SerializedName("url")
  @Expose
  private String url;
  /**
   * Filled in through setLocalCachedPath after construction. EmojiAdapter reads it and loads the
   * cell image from this file path.
   */
  private String localCachedPath;

  public Emoji(String code, String url) {
    this.code = code;
    this.url = url;
  }

  public String getCode() {
    return code;
  }

  public String getUrl() {
    return url;
  }

  public String getLocalCahcedPath() {
    return localCachedPath;
  }

  public void setLocalCachedPath(String localCachedPath) {
    this.localCachedPath = localCachedPath;
  }
}
