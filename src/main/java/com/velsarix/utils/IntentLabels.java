/*
 * Maps each media value passed between the service and the player screen to its Intent extra key.
 */
package com.velsarix.utils;

public enum IntentLabels {
    MEDIA_FILE_PATH("path"),
    MEDIA_FILE_NAME("displayName"),
    USE_EXISTING("useExisting"),
    HIDE_FWD_REWIND("hideFwdRewind"),
    HIDE_JUMPS("hideJumps"),
    THUMBNAIL("thumbnail")
    ;

    private String key;
    IntentLabels(String key){
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
