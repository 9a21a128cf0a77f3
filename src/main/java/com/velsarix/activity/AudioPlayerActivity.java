/*
 * Runs audio playback through the player owned by the MediaService singleton rather than creating
 * one. initPlayer borrows that player and registers this activity as its completion listener, and
 * for a new source also as its prepared listener. setup loads the source, and onPrepared starts
 * playback. Play, pause, focus and repeat changes are mirrored into the service's notification and
 * looping state. The static IS_AUDIO_ACTIVITY_ACTIVE flag is true from onCreate until onDestroy.
 */
package com.velsarix.activity;

import android.os.Bundle;
import android.view.View;

import com.devbrackets.android.exomedia.AudioPlayer;
import com.velsarix.R;
import com.velsarix.observable.ChangeEvents;
import com.velsarix.observable.EventsListeners;
import com.velsarix.observable.ListenerCategory;
import com.velsarix.service.MediaService;
import com.velsarix.utils.IntentLabels;
import com.velsarix.utils.UtilMediaSource;
import com.squareup.picasso.Picasso;

public class AudioPlayerActivity extends MediaPlayerActivity {

    /**
     * Read from the intent extras; when true, the service player keeps its current source instead
     * of loading a new one. onCompletion clears it so that the next play reloads the source.
     */
    private boolean useExisting;
    /**
     * Shared with MediaService and stays null unless the service and its player existed when
     * initPlayer ran. setup, seekTo and the duration getters dereference it without checking.
     */
    private AudioPlayer audioPlayer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MediaService.IS_AUDIO_ACTIVITY_ACTIVE = true;

        // The MEDIA and FOCUS registrations are dropped first, and only then is this activity
        // registered for them.
        unregisterMediaAndFocusListeners();
        registerReceivers();

        // On resume, the repeat button mirrors the service's looping flag, and the playing UI is
        // refreshed only if the service player is already playing.
        if (useExisting && MediaService.getInstance() != null) {
            getBtnRepeat().setSelected(MediaService.getInstance().isLooping());
            if (MediaService.getInstance().getEmAudioPlayer() != null && MediaService.getInstance().getEmAudioPlayer().isPlaying())
                onMediaPlay();
        }

        // The same background drawable serves as both the loading placeholder and the error image.
        Picasso.get().load(thumbnail).placeholder(R.drawable.audio_player_background).error(R.drawable.audio_player_background).into(thumbnailImage);
    }

    protected void registerReceivers() {
        EventsListeners.getInstance().registerListeners(this, ListenerCategory.MEDIA);
        EventsListeners.getInstance().registerListeners(this, ListenerCategory.FOCUS);
    }

    private void unregisterMediaAndFocusListeners() {
        EventsListeners.getInstance().unRegisterAllListener(ListenerCategory.MEDIA);
        EventsListeners.getInstance().unRegisterAllListener(ListenerCategory.FOCUS);
    }

    @Override
    protected void acquireAudioLock() {
    }

    @Override
    protected void getExtras() {
        super.getExtras();
        // Bundle.getBoolean yields false when the key is absent, so a missing extra means a new
        // source is loaded.
        useExisting = getIntent().getExtras().getBoolean(IntentLabels.USE_EXISTING.getKey());
    }

    @Override
    protected void initPlayer() {
        // Audio mode hides the video surface and shows the audio background instead.
        findViewById(R.id.ui_activity_media_video_view).setVisibility(View.GONE);
        getIvAudioBg().setVisibility(View.VISIBLE);

        if (MediaService.getInstance() != null && MediaService.getInstance().getEmAudioPlayer() != null) {
            audioPlayer = MediaService.getInstance().getEmAudioPlayer();
            // Only a newly loaded source needs onPrepared to start playback, so an existing
            // session gets no prepared listener.
            audioPlayer.setOnCompletionListener(null);

            if (!useExisting)
                audioPlayer.setOnPreparedListener(this);

            audioPlayer.setOnCompletionListener(this);

        }
    }

    @Override
    protected void setup() {
        if (!useExisting) {
            // The play button is selected before preparation finishes, and playback begins in
            // onPrepared.
            audioPlayer.setDataSource(getUri());
            getBtnPlayPause().setSelected(true);
        }
    }

    @Override
    protected void onMediaPaused() {
        // A pause is ignored unless the player is playing, and the notification is updated with
        // true for the paused state.
        if (isPlaying()) {
            audioPlayer.pause();
            getBtnPlayPause().setSelected(false);

            if (MediaService.getInstance() != null)
                MediaService.getInstance().updateNotification(true);
        }
    }

    @Override
    protected void onMediaPlay() {
        if (audioPlayer != null) {
            // A position before the end resumes playback. At or past the end, for example 30000 of
            // 30000, the player is re-initialised, and setup reloads the source only while
            // useExisting is false.
            if (getTimeElapsed() < getDuration()) {
                onPreparedMedia();
            } else {
                initPlayer();
                setup();
            }

            if (MediaService.getInstance() != null)
                MediaService.getInstance().updateNotification(false);
        }
    }

    @Override
    protected void onMediaPlayPaused() {
        // Toggles on the actual player state, then rebuilds the notification to match it.
        if (isPlaying())
            onMediaPaused();
        else
            onMediaPlay();

        if (MediaService.getInstance() != null) {
            MediaService.getInstance().buildNotification();
        }

    }


    @Override
    protected void seekTo(int position) {
        // Negative targets are clamped to 0, for example -500 becomes 0. There is no upper clamp.
        if (position < 0) {
            position = 0;
        }
        audioPlayer.seekTo(position);
    }

    @Override
    protected int getTimeElapsed() {
        return (int) audioPlayer.getCurrentPosition();
    }

    @Override
    protected int getDuration() {
        return (int) audioPlayer.getDuration();
    }

    @Override
    protected void initMedia() {
        initPlayer();
        setup();
    }

    @Override
    protected void onPreparedMedia() {
        if (!audioPlayer.isPlaying())
            audioPlayer.start();

        // The seekbar maximum equals the duration, so seekbar progress uses the same units as
        // getCurrentPosition.
        getSeekbar().setMax((int) audioPlayer.getDuration());

        int totalDuration = (int) audioPlayer.getDuration();

        getTotalDuration().setText(UtilMediaSource.getTimeString(totalDuration, totalDuration));

        getBtnPlayPause().setSelected(true);

        // The first progress update from the superclass runnable is posted one second later.
        getSeekbar().postDelayed(getRunnable(), 1000);

        controlSeekOptions();
    }

    @Override
    public void onPrepared() {
        onPreparedMedia();
        // The mute state is applied once playback has been started.
        invalidateVolume();

        if (MediaService.getInstance() != null)
            MediaService.getInstance().buildNotification();
    }

    @Override
    protected boolean isPlaying() {
        return audioPlayer != null && audioPlayer.isPlaying();
    }

    @Override
    protected void invalidateVolume() {
        // A selected volume button means muted, giving 0 on both channels; otherwise both get full
        // volume, 1.
        int newVolume = getBtnVolume().isSelected() ? 0 : 1;
        audioPlayer.setVolume(newVolume, newVolume);
    }

    @Override
    protected void releaseMediaPlayer() {
        if (audioPlayer != null) {
            // Releases the player shared with the service and then stops the service as well.
            audioPlayer.release();
        }

        if (MediaService.getInstance() != null)
            MediaService.getInstance().stopSelf();
    }

    @Override
    public void onCompletion() {
        // Cleared before super.onCompletion so that a later play reloads the source through setup.
        useExisting = false;
        super.onCompletion();

        if (MediaService.getInstance() != null)
            MediaService.getInstance().stopNotification();
    }

    @Override
    protected void releasePlayerSession() {
        super.releasePlayerSession();

        if (MediaService.getInstance() != null)
            MediaService.getInstance().stopNotification();
    }

    @Override
    protected void audioFocusLoss() {
        super.audioFocusLoss();
        // After the superclass handles the focus change, the notification is rebuilt only if the
        // service player is still playing.
        if (MediaService.getInstance() != null && MediaService.getInstance().getEmAudioPlayer() != null && MediaService.getInstance().getEmAudioPlayer().isPlaying())
            MediaService.getInstance().buildNotification();
    }

    @Override
    protected void audioFocusGain() {
        super.audioFocusGain();

        if (MediaService.getInstance() != null && MediaService.getInstance().getEmAudioPlayer() != null && MediaService.getInstance().getEmAudioPlayer().isPlaying())
            MediaService.getInstance().buildNotification();
    }

    @Override
    public void broadCastEvent(ListenerCategory category, ChangeEvents eventType, Bundle bundle) {
        super.broadCastEvent(category, eventType, bundle);
        // Transient and permanent losses are treated alike, as are transient and permanent gains.
        // Other FOCUS events get no handling here beyond the superclass.
        if (category == ListenerCategory.FOCUS) {
            if (eventType == ChangeEvents.LOSS_TRANSIENT) {
                audioFocusLoss();
            } else if (eventType == ChangeEvents.GAIN_TRANSIENT) {
                audioFocusGain();
            } else if (eventType == ChangeEvents.LOSS) {
                audioFocusLoss();
            } else if (eventType == ChangeEvents.GAIN) {
                audioFocusGain();
            }
        }
    }


    @Override
    protected void toggleRepeatState() {
        super.toggleRepeatState();
        // After the superclass toggles the button, the service takes its looping flag from the
        // button's new selected state.
        if (MediaService.getInstance() != null)
            MediaService.getInstance().setLooping(getBtnRepeat().isSelected());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared after the superclass teardown, pairing with the assignment in onCreate.
        MediaService.IS_AUDIO_ACTIVITY_ACTIVE = false;
    }
}
