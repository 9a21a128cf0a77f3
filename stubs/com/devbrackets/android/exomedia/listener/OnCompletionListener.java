// Stand-in for ExoMedia 3.x/4.x (not served here): listener told when playback reached the end.
package com.devbrackets.android.exomedia.listener;

public interface OnCompletionListener {
    void onCompletion();
}
