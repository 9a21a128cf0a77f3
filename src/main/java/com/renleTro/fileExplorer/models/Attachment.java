/*
 * Base for serializable attachment models. Each instance holds a file name, an optional display
 * name, a size and a MediaTypesEnum. Static lookup tables, filled by static initializers when the
 * class loads, map each media type to a folder prefix, a local hidden directory, a file extension,
 * an encoded extension and a type string. The tables are shared by every caller and can be
 * replaced as whole maps through the static setters. No table has an entry for every constant, so
 * a lookup such as mediaFolders.get(SKU) returns null.
 */
package com.renleTro.fileExplorer.models;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public abstract class Attachment implements Serializable {

    public static final String S3_TEMP_DIR = "tmp/";
    private static final long serialVersionUID = -2615694670932863891L;

    /**
     * S3 destination folders per media type
     */
    private static Map<MediaTypesEnum, String> mediaFolders = new HashMap<Attachment.MediaTypesEnum, String>();

    /**
     * Local directory names, each wrapped in slashes and starting with a dot. Only this map has an
     * entry for CACHE_DIRECTORY.
     */
    private static Map<MediaTypesEnum, String> mediaDirectories = new HashMap<Attachment.MediaTypesEnum, String>();

    static {
        mediaFolders.put(MediaTypesEnum.AUDIO, "audios/");
        mediaFolders.put(MediaTypesEnum.VIDEO, "videos/");
        mediaFolders.put(MediaTypesEnum.PHOTO, "photos/");
        mediaFolders.put(MediaTypesEnum.PROFILE_PHOTO, "profile_photos/");

        mediaDirectories.put(MediaTypesEnum.AUDIO, "/.audios/");
        mediaDirectories.put(MediaTypesEnum.VIDEO, "/.videos/");
        mediaDirectories.put(MediaTypesEnum.PHOTO, "/.photos/");
        mediaDirectories.put(MediaTypesEnum.PROFILE_PHOTO, "/.profile_photos/");
        mediaDirectories.put(MediaTypesEnum.CACHE_DIRECTORY, "/.cache_Directory/");
    }

    /**
     * File extensions to be used for media files
     */
    private static Map<MediaTypesEnum, String> extensions = new HashMap<Attachment.MediaTypesEnum, String>();

    static {
        extensions.put(MediaTypesEnum.AUDIO, ".amr");
        extensions.put(MediaTypesEnum.VIDEO, ".3gp");
        extensions.put(MediaTypesEnum.PHOTO, ".jpg");
        extensions.put(MediaTypesEnum.PROFILE_PHOTO, ".jpg");
    }

    /**
     * Encoded file extensions to be used for encoded media files
     */
    private static Map<MediaTypesEnum, String> encodedExtensions = new HashMap<Attachment.MediaTypesEnum, String>();

    static {
        encodedExtensions.put(MediaTypesEnum.AUDIO, ".mp3");
        encodedExtensions.put(MediaTypesEnum.VIDEO, ".mp4");
        // Photo types map to an empty string rather than being left out, so a lookup for them
        // returns "" and not null.
        encodedExtensions.put(MediaTypesEnum.PHOTO, "");
        encodedExtensions.put(MediaTypesEnum.PROFILE_PHOTO, "");
    }

    /**
     * This map contains a mapping between the media type and the media string
     */
    private static Map<MediaTypesEnum, String> mediaTypes = new HashMap<Attachment.MediaTypesEnum, String>();

    static {
        // Covers seven of the nine constants. NOVALUE and CACHE_DIRECTORY have no string and look
        // up as null.
        mediaTypes.put(MediaTypesEnum.AUDIO, "audio");
        mediaTypes.put(MediaTypesEnum.VIDEO, "video");
        mediaTypes.put(MediaTypesEnum.PHOTO, "photo");
        mediaTypes.put(MediaTypesEnum.WEBLINK, "weblink");
        mediaTypes.put(MediaTypesEnum.SKU, "sku");
        mediaTypes.put(MediaTypesEnum.MEDIA_LINK, "media_link");
        mediaTypes.put(MediaTypesEnum.PROFILE_PHOTO, "profilephoto");
    }

    private String fileName;

    private String displayFileName;

    private Long fileSize;

    private MediaTypesEnum fileType;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Falls back to fileName only when no display name was set. An empty display name is returned
     * unchanged.
     */
    public String getDisplayFileName() {
        return displayFileName == null ? fileName : displayFileName;
    }

    public void setDisplayFileName(String displayName) {
        this.displayFileName = displayName;
    }

    public Long getFileSize() {
        return fileSize;
    }

    public void setFileSize(Long fileSize) {
        this.fileSize = fileSize;
    }

    public MediaTypesEnum getFileType() {
        return fileType;
    }

    public void setFileType(MediaTypesEnum fileType) {
        this.fileType = fileType;
    }

    /**
     * Returns the live static map itself, so a change made through it is seen by all callers.
     */
    public static Map<MediaTypesEnum, String> getMediaFolders() {
        return mediaFolders;
    }

    public static Map<MediaTypesEnum, String> getMediaDirectories() {
        return mediaDirectories;
    }

    /**
     * Stores the given map by reference for every user of Attachment. Later changes to the
     * caller's map show up here.
     */
    public static void setMediaFolders(Map<MediaTypesEnum, String> mediaFolders) {
        Attachment.mediaFolders = mediaFolders;
    }

    public static Map<MediaTypesEnum, String> getExtensions() {
        return extensions;
    }

    public static void setExtensions(Map<MediaTypesEnum, String> extensions) {
        Attachment.extensions = extensions;
    }

    public static Map<MediaTypesEnum, String> getEncodedExtensions() {
        return encodedExtensions;
    }

    public static void setEncodedExtensions(Map<MediaTypesEnum, String> encodedExtensions) {
        Attachment.encodedExtensions = encodedExtensions;
    }

    public static Map<MediaTypesEnum, String> getMediaTypes() {
        return mediaTypes;
    }

    public static void setMediaTypes(Map<MediaTypesEnum, String> mediaTypes) {
        Attachment.mediaTypes = mediaTypes;
    }

    /**
     * get and getMediaType look constants up by declaration index, so reordering or inserting
     * constants changes their results. For example, index 2 is PHOTO.
     */
    public enum MediaTypesEnum {
        AUDIO, VIDEO, PHOTO, SKU, WEBLINK, NOVALUE, PROFILE_PHOTO, MEDIA_LINK, CACHE_DIRECTORY;
        public static MediaTypesEnum toEnum(String value) {
            // Uppercases and removes spaces before the exact name match: "photo" gives PHOTO, but
            // "profile photo" becomes "PROFILEPHOTO", which matches no constant, so valueOf throws
            // IllegalArgumentException. A null value throws NullPointerException.
            return MediaTypesEnum.valueOf(value.toUpperCase().replaceAll(" ", ""));
        }

        public static MediaTypesEnum get(int i) {
            // An index outside 0 to 8 throws ArrayIndexOutOfBoundsException.
            return MediaTypesEnum.values()[i];
        }

        public static String getMediaType(int i) {
            // getMediaType(2) gives "photo", while getMediaType(5) gives null because NOVALUE has
            // no mediaTypes entry.
            return mediaTypes.get(MediaTypesEnum.values()[i]);
        }
    }
}
