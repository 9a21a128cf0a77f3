package com.tallenia.utils;

/**
 * This class is used for maintaining constants throughout the module
 */

public class QCConstants {

  private QCConstants() {
    // Throws even when called through reflection, so no instance can ever exist.
    throw new IllegalStateException(QCConstants.UTILITY_CLASS);
  }

  public static final String URL_SEPARATOR = "/";
  public static final String SPACE = " ";
  /**
   * The doubled backslash keeps this as literal text. It is not a Java unicode escape.
   */
  public static final String U_EF = "\\u{ef}";
  public static final int API_VERSION_TWO = 2;
  public static final String THREADS = "threads/";
  public static final String USERS = "users/";
  public static final String TIME = "time";
  public static final String INFO = "/info";

  public static final String RECIPIENTS = "/recipients/";

  public static final String MESSAGES = "/messages";

  public static final String THREADS_URL = "/threads/";

  public static final String DETAILS = "/details";
  public static final String QUICKCHAT_THUMBS = "quickchat/thumbs/";
  public static final String QUICKCHAT_MEDIA = "quickchat/media/";
  public static final String EMPTY_STRING = "";
  public static final String externalMediaPath = "/.mediaFiles/";
  public static final String JPG = "_m.jpg";
  public static final String PROFILE_PIC_URL = "https://s3.amazonaws.com/ltd_avmessaging/profile_photos/";
  public static final String UTILITY_CLASS = "QCUtility class";
  //Video Resolution Options
  public static final String VIDEO_LONG_EDGE = "video_resolution";
  public static final int DEFAULT_PICTURE_HEIGHT = 500;
  public static final int DEFAULT_PICTURE_WIDTH = 500;

  /**
   * Enum for the Video Resolution Options.
   */
  public enum VideoResolutionOption {

    /**
     * Position must stay unique per option and match the adapter order. The lookups return the
     * first match.
     */
    LOW(0, 854, 1500),
    MEDIUM(1, 1280, 3000),
    HIGH(2, 1920, 8000);

    private final int longEdge;
    private final int bitRate;
    private final int position;

    /**
     * @param position : Position of the option
     * @param longEdge : Video resolution for long edge
     * @param bitRate  : Video resolution for bitrate
     */
    VideoResolutionOption(int position, int longEdge, int bitRate) {
      this.longEdge = longEdge;
      this.bitRate = bitRate;
      this.position = position;
    }

    public int getLongEdge() {
      return longEdge;
    }

    public int getBitRate() {
      return bitRate;
    }

    public int getPosition() {
      return position;
    }

    /**
     * Use to Find VideoAttributesConfig resolution by adapter position.
     * @param position : VideoResolutionOption position
     * @return VideoAttributesConfig
     */
    public static VideoResolutionOption getVideoAttributesConfigbyPosition(int position) {
      // Returns null for any position not listed here, for example 3 or -1. Callers must handle
      // null.
      for (VideoResolutionOption temp : VideoResolutionOption.values()) {
        if (temp.position == position) {
          return temp;
        }
      }
      return null;
    }

    /**
     * Use to Find VideoAttributesConfig resolution by Video Long edge
     * @param longEdge : Video long edge
     * @return VideoAttributesConfig
     */
    public static VideoResolutionOption getVideoAttributesConfigByLongEdge(int longEdge) {
      // Matches only an exact long edge. For example, 1000 returns null instead of the nearest
      // option.
      for (VideoResolutionOption temp : VideoResolutionOption.values()) {
        if (temp.longEdge == longEdge) {
          return temp;
        }
      }
      return null;
    }
  }

}
