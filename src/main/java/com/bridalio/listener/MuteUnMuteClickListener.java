package com.bridalio.listener;

import android.view.View;

/**
 * Click on a row's mute/unmute button. The view carries the row's data in its tag.
 */
public interface MuteUnMuteClickListener {

    void onMuteUnMuteButtonClick(View view, MuteUnMuteResponseListener responseListener);
}
