// Stand-in for ExoMedia 3.x/4.x (not served here): the VideoView API the code calls, a layout
// holding the Android framework's android.widget.VideoView and handing playback on to it.
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;

/**
 * Video surface with the ExoMedia call shapes: no-argument prepared/completion listeners, long
 * positions and a volume setter. The framework player behind it is kept from the prepared callback
 * so the volume can be applied.
 */
public class VideoView extends RelativeLayout {

    private android.widget.VideoView videoView;
    private MediaPlayer mediaPlayer;
    private OnPreparedListener preparedListener;
    private OnCompletionListener completionListener;
    private float volume = 1f;

    public VideoView(Context context) {
        super(context);
        init(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        videoView = new android.widget.VideoView(context);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(videoView, params);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer = mp;
                applyVolume();
                if (preparedListener != null) {
                    preparedListener.onPrepared();
                }
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (completionListener != null) {
                    completionListener.onCompletion();
                }
            }
        });
    }

    /**
     * With false the caller handles audio focus itself; the framework view then requests none.
     */
    public void setHandleAudioFocus(boolean handleAudioFocus) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            videoView.setAudioFocusRequest(handleAudioFocus ? AudioManager.AUDIOFOCUS_GAIN
                    : AudioManager.AUDIOFOCUS_NONE);
        }
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        this.preparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        this.completionListener = listener;
    }

    public void setVideoURI(Uri uri) {
        mediaPlayer = null;
        videoView.setVideoURI(uri);
    }

    public void start() {
        videoView.start();
    }

    public void pause() {
        videoView.pause();
    }

    public void seekTo(long milliSeconds) {
        videoView.seekTo((int) milliSeconds);
    }

    public long getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    public long getDuration() {
        return videoView.getDuration();
    }

    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    /**
     * Kept and applied to the player now if prepared, or when it is prepared.
     */
    public void setVolume(float volume) {
        this.volume = volume;
        applyVolume();
    }

    private void applyVolume() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.setVolume(volume, volume);
            } catch (IllegalStateException e) {
                // The player was already released by the framework view.
                mediaPlayer = null;
            }
        }
    }

    /**
     * Stops playback and frees the framework player.
     */
    public void release() {
        mediaPlayer = null;
        videoView.stopPlayback();
    }
}
