package com.bridalio.listener;

/**
 * Told when a mute or unmute request has succeeded.
 */
public interface MuteUnMuteResponseListener {

    void onMuteOperationSuccess();

    void onUnMuteOperationSuccess();
}
