/*
 * Gson model for one emoji group, holding the JSON "type" and its "icons" list of Emoji.
 * SlidePagerAdapter builds one grid page from each instance.
 */
package com.mobile.emojis.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Data {
  @SerializedName("type")
  @Expose
  private String type;
  @SerializedName("icons")
  @Expose
  private List<Emoji> icons;

  public Data(String type, List<Emoji> icons) {
    this.type = type;
    this.icons = icons;
  }

  public String getType() {
    return type;
  }

  public List<Emoji> getIcons() {
    return icons;
  }
}
