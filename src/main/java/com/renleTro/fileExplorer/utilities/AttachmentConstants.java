/*
 * Constants for media attachments. They cover file extensions grouped into image, video and audio,
 * each written with its leading dot. There is also a media Type enum and a nested holder of keys,
 * modes and path separators.
 */
package com.renleTro.fileExplorer.utilities;

public class AttachmentConstants {

  // Image extensions
  public static final String PNG = ".png";
  public static final String JPG = ".jpg";
  public static final String GIF = ".gif";
  public static final String BMP = ".bmp";
  public static final String WEBP = ".webp";
  public static final String JPEG = ".jpeg";

  // Video extensions
  public static final String MP4 = ".mp4";
  public static final String MPEG = ".mpeg";
  public static final String WEBM = ".webm";
  public static final String GP3 = ".3gp";
  public static final String MKV = ".mkv";

  // Audio extensions
  public static final String MP3 = ".mp3";

  public static final String AAC = ".aac";

  public static final String WAV = ".wav";

  public static final String AMR = ".amr";

  public static final String MID = ".mid";

  public static final String FLAC = ".flac";

  public static final String M4A = ".m4a";

  /**
   * Broad media kinds that match the three extension groups above.
   */
  public enum Type {
    IMAGE,
    VIDEO,
    AUDIO;
  }

  /**
   * A holder that cannot be instantiated, with string keys, request and mode values, and
   * characters for splitting file names and paths.
   */
  public static class LibraryAttachmentConstants {
    /**
     * Value used in place of a duration that is not available.
     */
    public static final String DURATION_NOT_AVAILABLE = "N/A";

    public static final String LABEL_ATTACHMENT_NAME = "attachment_name";
    public static final String LABEL_ATTACHMENT_PATH = "attachment_path";
    public static final String LABEL_ATTACHMENT_DISPLAY_NAME = "attachment_display_name";
    public static final String LABEL_ATTACHMENT_UNIQUE_NAME = "attachment_unique_name";
    public static final String LABEL_ATTACHMENT_TYPE = "attachment_type";
    public static final String LABEL_ATTACHMENT_SIZE = "attachment_size";
    public static final String LABEL_MEDIA_TYPE = "mediaType";
    public static final String MEDIA = "MEDIA";
    public static final String IBO_ID = "ibo_id";
    public static final String LABEL_MODE = "mode";
    public static final String LABEL_IS_PROFILE = "isProfile";
    public static final String LABEL_LIST = "list";
    public static final int SELECT_FILES_FROM_GALLERY = 55;

    // Extension separator
    public static final char EXTENSION_SEPARATOR = '.';

    /**
     * The three mode values are distinct ints, so they can be compared or switched on.
     */
    public static final int MODE_CAMERA = 0;
    public static final int MODE_LIBRARY = 1;
    public static final int MODE_RECORD = 2;

    // Unix separator character.
    public static final char UNIX_SEPARATOR = '/';

    // Windows separator character.
    public static final char WINDOWS_SEPARATOR = '\\';

    /**
     * The private constructor keeps this constants holder from being instantiated.
     */
    private LibraryAttachmentConstants() {
    }
  }


}
