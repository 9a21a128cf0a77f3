/*
 * Base screen for media playback that connects a shared control layout (play/pause, repeat, mute,
 * jump buttons, seekbar, labels) to a player that subclasses supply through abstract hooks.
 * onCreate runs a fixed sequence: inflate the layout, look up views, attach listeners, read intent
 * extras, then hand over to the subclass's initMedia. Button clicks, seekbar drags, completion
 * callbacks and MEDIA/PLAY_PAUSE broadcast events are all routed into those hooks, such as seekTo
 * and onMediaPlayPaused. Repeat and mute state are held only in the selected flag of their
 * buttons. A self-reposting Runnable refreshes the seekbar and time label once per second while
 * playback runs.
 */
package com.velsarix.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.velsarix.R;
import com.velsarix.observable.ChangeEvents;
import com.velsarix.observable.EventObserver;
import com.velsarix.observable.ListenerCategory;
import com.velsarix.service.MediaService;
import com.velsarix.utils.IntentLabels;
import com.velsarix.utils.UtilMediaSource;

/**
 * Base class for displaying video and audio files
 * Responsible for displaying the controls and the information about the clicked file
 * Also handles show seekbar duration with respect to media being played
 */
public abstract class MediaPlayerActivity extends AppCompatActivity
        implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener,
        OnCompletionListener, OnPreparedListener, EventObserver {
    /**
     * Interval in milliseconds between seekbar refreshes by onEverySecond.
     */
    public static final int DELAY_MILLIS = 1000;//1 sec
    public static final int VIDEO = 1;
    public static final int AUDIO = 0;
    /**
     * Jump distances in milliseconds, used both as seek offsets in onClick and as the
     * remaining-time thresholds in controlSeekOptions.
     */
    public static final int MINUTES_ELAPSED = 120000; //2 minutes
    public static final int SECONDS_30_ELAPSED = 30000; //30 seconds
    public static final int SECONDS_15_ELAPASED = 15000; //15 seconds
    protected FrameLayout parentLayout;
    protected String thumbnail;
    protected ImageView thumbnailImage;
    private Uri uri;
    private String displayName;
    private ImageButton btnPlayPause, btnRepeat, btnVolume, btnBack15, btnBack30,
            btnFwd30, btnFwdMinute, btnExit;
    private ImageView ivAudioBg;
    private TextView header, currentProgress, totalDuration;
    private RelativeLayout uiControls;
    private SeekBar seekbar;
    /**
     * Re-posts itself every DELAY_MILLIS only while isPlaying is true; once playback stops it
     * stops posting, so it must be posted again (the subclass does so in onPreparedMedia) for
     * updates to resume.
     */
    private Runnable onEverySecond = new Runnable() {
        @Override
        public void run() {
            if (seekbar != null && isPlaying()) {
                invalidateSeekBar(getTimeElapsed(), UtilMediaSource.getTimeString(getTimeElapsed(), getDuration()));
                seekbar.postDelayed(onEverySecond, DELAY_MILLIS);
            }
        }
    };

    /**
     * Set from the intent extras and defaulting to false, so the panels they control stay visible
     * when the extras are absent.
     */
    private boolean hideFwdRewind;
    private boolean hideJumps;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_activity_media);
        getSupportActionBar().hide();
        // Order matters: listeners need the views found first, getExtras must fill uri before
        // initMedia lets the subclass use it, and the header can only be set once displayName has
        // been read.
        initUIComponents();
        addListeners();
        getExtras();
        initMedia();
        header.setText(displayName);
    }

    protected void initUIComponents() {
        btnPlayPause = (ImageButton) findViewById(R.id.ui_activity_media_play_pause);
        btnRepeat = (ImageButton) findViewById(R.id.ui_activity_media_repeat);
        btnVolume = (ImageButton) findViewById(R.id.ui_activity_media_volume);
        ivAudioBg = (ImageView) findViewById(R.id.ui_activity_media_iv);
        btnBack15 = (ImageButton) findViewById(R.id.ui_activity_media_back_fifteen);
        btnBack30 = (ImageButton) findViewById(R.id.ui_activity_media_back_thirty);
        btnFwd30 = (ImageButton) findViewById(R.id.ui_activity_media_fwd_thirty);
        btnFwdMinute = (ImageButton) findViewById(R.id.ui_activity_media_fwd_minute);
        btnExit = (ImageButton) findViewById(R.id.ui_activity_media_exit);
        uiControls = (RelativeLayout) findViewById(R.id.ui_activity_media_controls);
        seekbar = (SeekBar) findViewById(R.id.ui_activity_media_seekbar);
        totalDuration = (TextView) findViewById(R.id.ui_activity_media_progress_text_total);
        currentProgress = (TextView) findViewById(R.id.ui_activity_media_progress_text_current);
        header = (TextView) findViewById(R.id.ui_activity_media_title);
        thumbnailImage = findViewById(R.id.thumbnail);
        parentLayout = findViewById(R.id.parent_view);
    }

    protected void addListeners() {
        btnPlayPause.setOnClickListener(this);
        btnRepeat.setOnClickListener(this);
        btnVolume.setOnClickListener(this);
        btnBack15.setOnClickListener(this);
        btnBack30.setOnClickListener(this);
        btnFwd30.setOnClickListener(this);
        btnFwdMinute.setOnClickListener(this);
        btnExit.setOnClickListener(this);
        seekbar.setOnSeekBarChangeListener(this);
    }

    /**
     * Reads the media Uri, title, thumbnail and two visibility flags from the launching intent;
     * with no extras at all the activity finishes instead.
     */
    protected void getExtras() {
        if (getIntent().getExtras() != null) {
            uri = getIntent().getExtras().getParcelable(IntentLabels.MEDIA_FILE_PATH.getKey());
            displayName = getIntent().getExtras().getString(IntentLabels.MEDIA_FILE_NAME.getKey());
            hideFwdRewind = getIntent().getExtras().getBoolean(IntentLabels.HIDE_FWD_REWIND.getKey(), false);
            hideJumps = getIntent().getExtras().getBoolean(IntentLabels.HIDE_JUMPS.getKey(), false);
            thumbnail = getIntent().getExtras().getString(IntentLabels.THUMBNAIL.getKey(), null);

            // A true flag removes the view with GONE, so it also takes up no layout space.
            findViewById(R.id.ui_activity_media_jump_controls_panel).setVisibility(hideJumps ? View.GONE : View.VISIBLE);
            findViewById(R.id.ui_activity_media_next).setVisibility(hideFwdRewind ? View.GONE : View.VISIBLE);
            findViewById(R.id.ui_activity_media_previous).setVisibility(hideFwdRewind ? View.GONE : View.VISIBLE);
        } else {
            finish();
        }
    }

    protected abstract void initMedia();

    protected abstract void initPlayer();

    protected abstract void setup();

    /**
     * Enables a forward jump only when strictly more than its distance remains. Example: duration
     * 200000 and elapsed 100000 give diff 100000, so the 30-second button is enabled and the
     * 120000 ms button is disabled. Backward buttons are never disabled here.
     */
    protected void controlSeekOptions() {
        int diff = getDuration() - getTimeElapsed();
        btnFwdMinute.setEnabled(diff > MINUTES_ELAPSED);
        btnFwd30.setEnabled(diff > SECONDS_30_ELAPSED);
    }

    protected Runnable getRunnable() {
        return onEverySecond;
    }

    /**
     * Called on every tick and on completion, so forward-button enablement follows the current
     * position.
     */
    protected void invalidateSeekBar(int time, String timeString) {
        seekbar.setProgress(time);
        currentProgress.setText(timeString);
        controlSeekOptions();
    }

    /**
     * Dispatches by view id; the video view id only reaches here if a subclass registers that view
     * for clicks.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ui_activity_media_video_view) {
            showHideControls();
        } else if (v.getId() == R.id.ui_activity_media_play_pause) {
            onMediaPlayPaused();
        } else if (v.getId() == R.id.ui_activity_media_repeat) {
            toggleRepeatState();
        } else if (v.getId() == R.id.ui_activity_media_volume) {
            toggleVolume();
        } else if (v.getId() == R.id.ui_activity_media_back_fifteen) {
            // The target can be negative, e.g. 10000 - 15000 = -5000; seekTo receives it as is.
            seekTo(getTimeElapsed() - SECONDS_15_ELAPASED);
        } else if (v.getId() == R.id.ui_activity_media_back_thirty) {
            seekTo(getTimeElapsed() - SECONDS_30_ELAPSED);
        } else if (v.getId() == R.id.ui_activity_media_fwd_thirty) {
            // Because controlSeekOptions needs more than 30000 ms remaining to enable this button,
            // a press from an enabled state lands before the end.
            seekTo(getTimeElapsed() + SECONDS_30_ELAPSED);
        } else if (v.getId() == R.id.ui_activity_media_fwd_minute) {
            seekTo(getTimeElapsed() + MINUTES_ELAPSED);
        } else if (v.getId() == R.id.ui_activity_media_exit) {
            onExit();
        }

    }

    /**
     * The selected state of the volume button is the mute flag that invalidateVolume reads.
     */
    protected void toggleVolume() {
        btnVolume.setSelected(!btnVolume.isSelected());
        invalidateVolume();
    }

    protected void toggleRepeatState() {
        btnRepeat.setSelected(!btnRepeat.isSelected());
    }

    protected void showHideControls() {
        uiControls.setVisibility(uiControls.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    protected boolean isRepeatModeOn() {
        return btnRepeat.isSelected();
    }

    /**
     * Resets the play button and the seekbar to zero first; with repeat on, it then relies on
     * onMediaPlayPaused to start playback again.
     */
    @Override
    public void onCompletion() {
        btnPlayPause.setSelected(false);
        invalidateSeekBar(0, UtilMediaSource.getTimeString(0, getDuration()));
        if (isRepeatModeOn()) { //if repeat mode is oN, replay
            onMediaPlayPaused();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The fromUser check keeps the setProgress calls made by invalidateSeekBar from seeking
        // the player back to its own position.
        if (fromUser) {
            seekTo(progress);
        }
    }

    /**
     * Seeking already happens during the drag in onProgressChanged, so the touch start and stop
     * callbacks need no work.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Uses super.finish so a subclass override of finish that calls onExit does not loop back into
     * itself. It then pauses and releases the player and destroys the MediaService instance if one
     * exists.
     */
    protected void onExit() {
        super.finish();
        releasePlayerSession();
        if(MediaService.getInstance() != null){
            MediaService.getInstance().onDestroy();
        }
    }

    /**
     * Reacts only to the MEDIA category with the PLAY_PAUSE event; all other events are ignored.
     */
    @Override
    public void broadCastEvent(ListenerCategory category, ChangeEvents event, Bundle data) {
        if (category == ListenerCategory.MEDIA && event == ChangeEvents.PLAY_PAUSE) {
            onMediaPlayPaused();
        }
    }

    protected abstract void seekTo(int pos);

    protected abstract int getTimeElapsed();

    protected abstract void releaseMediaPlayer();

    protected abstract int getDuration();

    protected abstract void onPreparedMedia();

    protected abstract void acquireAudioLock();

    /**
     * Empty by default, so regaining audio focus does not resume playback on its own.
     */
    protected void audioFocusGain() {
    }

    protected void audioFocusLoss() {
        onMediaPaused();
    }

    protected abstract void onMediaPlay();

    protected abstract void onMediaPaused();

    protected abstract void invalidateVolume();

    protected abstract boolean isPlaying();

    protected abstract void onMediaPlayPaused();

    /**
     * Pauses before releasing so the subclass's pause logic runs while the player still exists.
     */
    protected void releasePlayerSession() {
        onMediaPaused();
        releaseMediaPlayer();
    }

    /**
     * These accessors expose views and extras to subclasses; each is null until the matching step
     * of onCreate has run, and the Uri and name stay null when the intent carried no extras.
     */
    public Uri getUri() {
        return uri;
    }

    public String getDisplayName() {
        return displayName;
    }

    public ImageButton getBtnPlayPause() {
        return btnPlayPause;
    }

    public ImageButton getBtnRepeat() {
        return btnRepeat;
    }

    public ImageButton getBtnVolume() {
        return btnVolume;
    }

    public ImageView getIvAudioBg() {
        return ivAudioBg;
    }

    public ImageButton getBtnBack15() {
        return btnBack15;
    }

    public ImageButton getBtnBack30() {
        return btnBack30;
    }

    public ImageButton getBtnFwd30() {
        return btnFwd30;
    }

    public ImageButton getBtnFwd2() {
        return btnFwdMinute;
    }

    public ImageButton getBtnExit() {
        return btnExit;
    }

    public TextView getHeader() {
        return header;
    }

    public SeekBar getSeekbar() {
        return seekbar;
    }

    public TextView getCurrentProgress() {
        return currentProgress;
    }

    public TextView getTotalDuration() {
        return totalDuration;
    }

    public Runnable getOnEverySecond() {
        return onEverySecond;
    }

    public RelativeLayout getUiControls() {
        return uiControls;
    }
}
