// Stand-in for ExoMedia 3.x/4.x (not served here): the AudioPlayer API the code calls, handing
// the playback on to the Android framework's android.media.MediaPlayer.
package com.devbrackets.android.exomedia;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;

import java.io.IOException;

/**
 * Plays one audio source at a time. setDataSource prepares the source asynchronously and tells the
 * OnPreparedListener when it can start. Position and duration read 0 until the source is prepared.
 */
public class AudioPlayer {

    private final Context context;
    private MediaPlayer mediaPlayer;
    private OnPreparedListener preparedListener;
    private OnCompletionListener completionListener;
    private boolean prepared;

    public AudioPlayer(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.mediaPlayer = createMediaPlayer();
    }

    private MediaPlayer createMediaPlayer() {
        MediaPlayer player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (preparedListener != null) {
                    preparedListener.onPrepared();
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (completionListener != null) {
                    completionListener.onCompletion();
                }
            }
        });
        return player;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        this.preparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        this.completionListener = listener;
    }

    /**
     * Replaces the current source and starts preparing the new one. A null uri only resets the
     * player.
     */
    public void setDataSource(Uri uri) {
        if (mediaPlayer == null) {
            mediaPlayer = createMediaPlayer();
        }
        prepared = false;
        mediaPlayer.reset();
        if (uri == null) {
            return;
        }
        try {
            mediaPlayer.setDataSource(context, uri);
            mediaPlayer.prepareAsync();
        } catch (IOException | IllegalStateException | IllegalArgumentException | SecurityException e) {
            prepared = false;
        }
    }

    public void start() {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.start();
        }
    }

    public void pause() {
        if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void seekTo(long milliSeconds) {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.seekTo((int) milliSeconds);
        }
    }

    public long getCurrentPosition() {
        return mediaPlayer != null && prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return mediaPlayer != null && prepared ? mediaPlayer.getDuration() : 0;
    }

    public boolean isPlaying() {
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    public void setVolume(float leftVolume, float rightVolume) {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(leftVolume, rightVolume);
        }
    }

    /**
     * Frees the framework player. A later setDataSource creates a new one.
     */
    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }
}
