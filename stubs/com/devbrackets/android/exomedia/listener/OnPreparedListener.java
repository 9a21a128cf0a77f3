// Stand-in for ExoMedia 3.x/4.x (not served here): listener told when the media is ready to play.
package com.devbrackets.android.exomedia.listener;

public interface OnPreparedListener {
    void onPrepared();
}
