/*
 * Plays the selected Uri in an ExoMedia VideoView, with audio focus requested and abandoned by the
 * activity itself rather than by the view. On create it stops any running MediaService, runs the
 * base setup, goes fullscreen with the screen kept on, schedules the controls to hide and calls
 * onMediaPlay. Playback actually starts in onPreparedMedia, reached from onPrepared once the view
 * has loaded, which starts the view, sizes the seekbar and posts the shared per-second runnable.
 * Every user interaction restarts a four-second timer that hides the controls.
 */
package com.velsarix.activity;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.velsarix.R;
import com.velsarix.service.MediaService;
import com.velsarix.utils.UtilMediaSource;

/**
 * Responsible for displaying video files.
 */
public class VideoPlayerActivity extends MediaPlayerActivity implements AudioManager.OnAudioFocusChangeListener {
    private VideoView videoView;
    private AudioManager audioManager;
    private Handler handler;
    private Runnable hideControlsRunnable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the service is stopped before this activity builds its
        // own player.
        stopMediaService();
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //add keep screen on flag
        scheduleControlsHide();
        onMediaPlay();
    }

    /**
     * Stops the running MediaService, if any
     */
    private void stopMediaService() {
        if(MediaService.getInstance() != null){
            MediaService.getInstance().stopSelf();
        }
    }

    @Override
    protected void initUIComponents() {
        super.initUIComponents();
        videoView = (VideoView) findViewById(R.id.ui_activity_media_video_view);
        videoView.setHandleAudioFocus(false); //audio focus is handled by this activity
        parentLayout.setBackgroundColor(Color.BLACK); //set the parent player background color
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        videoView.setOnClickListener(this);
    }

    @Override
    protected void initPlayer() {
        // Reached through initMedia, which the base onCreate calls after the views exist.
        videoView.setVisibility(View.VISIBLE);
        getIvAudioBg().setVisibility(View.GONE); //as video view will be visible
        videoView.setOnPreparedListener(this); //listener when media video is prepared
        videoView.setOnCompletionListener(this); //listener when media video is completed
    }

    @Override
    protected void setup() {
        videoView.setVideoURI(getUri()); //set the uri of the video
    }

    @Override
    protected void onMediaPaused() {
        // Does nothing when already paused, so the button state is only changed on a real
        // transition.
        if (isPlaying()) {
            videoView.pause();
            getBtnPlayPause().setSelected(false); //set btn image for pause
        }
    }

    @Override
    protected void onMediaPlay() {
        acquireAudioLock();
        // If the position is below the duration, playback resumes in place. Otherwise the player
        // is set up again and the Uri reloaded, with playback then starting from onPrepared.
        // Example: after completion, a position of 60000 against a duration of 60000 fails the
        // test and reloads the video.
        if (getTimeElapsed() < getDuration()) {
            onPreparedMedia(); //when previous media was paused
        } else {
            initMedia(); //when first time playing media
            setup();
        }
    }

    @Override
    protected void onMediaPlayPaused() {
        if (videoView != null && videoView.isPlaying()) {
            onMediaPaused();
        } else {
            onMediaPlay();
        }
    }

    @Override
    protected void seekTo(int pos) {
        // Clamps negative targets from the backward jumps, e.g. -5000 becomes 0; the upper end is
        // not clamped.
        pos = pos < 0 ? 0 : pos;
        videoView.seekTo(pos);
    }

    @Override
    protected int getTimeElapsed() {
        return (int) videoView.getCurrentPosition();
    }

    @Override
    protected int getDuration() {
        return (int) videoView.getDuration();
    }

    @Override
    protected void initMedia() {
        initPlayer();
    }

    @Override
    public void onPrepared() {
        // Mute is reapplied on each prepare, so a reloaded video keeps the volume button's state.
        onPreparedMedia();
        invalidateVolume();
    }

    @Override
    protected void onPreparedMedia() {
        // Starts only when not already playing, so calling this again does not restart the video.
        if (!videoView.isPlaying()) {
            videoView.start();
        }
        // Seekbar max and progress are both in milliseconds, matching getTimeElapsed.
        getSeekbar().setMax((int) videoView.getDuration());
        int duration = (int) videoView.getDuration();
        getTotalDuration().setText(UtilMediaSource.getTimeString(duration, duration));
        getBtnPlayPause().setSelected(true);
        // Restarts the per-second refresh, which stops posting itself whenever playback pauses.
        getSeekbar().postDelayed(getRunnable(), DELAY_MILLIS);
        controlSeekOptions();
    }

    @Override
    protected boolean isPlaying() {
        return videoView != null && videoView.isPlaying();
    }

    @Override
    protected void invalidateVolume() {
        // A selected volume button means muted (volume 0); otherwise full volume (1).
        float volume = getBtnVolume().isSelected() ? 0 : 1;
        videoView.setVolume(volume);
    }

    @Override
    protected void releaseMediaPlayer() {
        if (videoView != null) {
            videoView.release();
        }
    }

    @Override
    protected void acquireAudioLock() {
        // Requests focus on every play, including resumes after a pause.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses when the activity leaves the foreground.
        onMediaPaused();
    }

    @Override
    public void finish() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //clear keep screen on
        if (audioManager != null) {
            audioManager.abandonAudioFocus(this);//abandon audio focus on exit
        }
        onExit();
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Transient and permanent loss both pause; the two gain cases call audioFocusGain, which
        // does nothing in the base class.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            audioFocusLoss();
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) {
            audioFocusGain();
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            audioFocusGain();
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            audioFocusLoss();
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        scheduleControlsHide();
    }

    /**
     * Creates the runnable and handler lazily, then removes any pending hide so each interaction
     * restarts a full 4000 ms countdown.
     */
    private void scheduleControlsHide() {
        if (hideControlsRunnable == null) {
            hideControlsRunnable = () -> hideControls();
        }
        if (handler == null) {
            handler = new Handler();
        } else {
            handler.removeCallbacks(hideControlsRunnable);
        }
        handler.postDelayed(hideControlsRunnable, 4000);
    }

    /**
     * Only hides the controls; a tap on the video view toggles them back through showHideControls.
     */
    private void hideControls() {
        getUiControls().setVisibility(View.GONE);
    }
}
