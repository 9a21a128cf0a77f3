package com.velsarix.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velsarix.observable.ChangeEvents;
import com.velsarix.observable.EventsListeners;
import com.velsarix.observable.ListenerCategory;
import com.velsarix.service.MediaService;

/**
 * Receives the play/pause button of the audio notification and passes it on as a MEDIA
 * PLAY_PAUSE event, which the open player screen toggles on.
 */
public class MediaBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && MediaService.ACTION_PLAY_PAUSE.equals(intent.getAction())) {
            EventsListeners.getInstance().broadCastEvent(ListenerCategory.MEDIA, ChangeEvents.PLAY_PAUSE, null);
        }
    }
}
