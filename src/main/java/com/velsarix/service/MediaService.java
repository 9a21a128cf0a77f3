/*
 * Runs audio playback as a started, unbound service that owns one AudioPlayer and its ongoing
 * notification, exposes itself through a static instance, and turns system audio focus changes
 * into FOCUS events. The first start command runs init, which reads the media extras, creates the
 * player, requests focus, prepares the custom notification view and opens AudioPlayerActivity.
 * Later start commands only reopen that activity. buildNotification and updateNotification depend
 * on the view that init creates, so they must run after it. onDestroy releases the player, cancels
 * the notification, drops every MEDIA listener and gives up focus.
 */
package com.velsarix.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.devbrackets.android.exomedia.AudioPlayer;
import com.velsarix.R;
import com.velsarix.activity.AudioPlayerActivity;
import com.velsarix.observable.ChangeEvents;
import com.velsarix.observable.EventsListeners;
import com.velsarix.observable.ListenerCategory;
import com.velsarix.utils.IntentLabels;
import com.velsarix.utils.MediaBroadcast;

public class MediaService extends Service implements AudioManager.OnAudioFocusChangeListener{

    /**
     * The placeholder foreground notification and the custom player notification share this id, so
     * posting the player notification replaces the placeholder, and one cancel removes whichever
     * is shown.
     */
    public static final int NOTIFICATION_ID = 100;
    public static final String ACTION_PLAY_PAUSE = "action_play_pause";
    /**
     * Set in init and cleared in onDestroy, so it is null before the first start and after
     * destruction.
     */
    private static MediaService currentInstance;
    /**
     * While true, stopNotification removes the notification but leaves the service running.
     */
    public static boolean IS_AUDIO_ACTIVITY_ACTIVE = false;
    private Uri mediaUri;
    private String mediaFileName;
    private String thumbnail;
    private NotificationManager notificationManager;
    private AudioPlayer audioPlayer;
    private RemoteViews remoteViews;

    /**
     * Both notification builders use this one channel id, so the channel is created again on each
     * build.
     */
    private static String channelId = "foreground_audio_service_channel_id";
    private static CharSequence channelName = "Audio Player Service";
    private boolean hideFwdRewind;
    private boolean hideJumps;
    private boolean looping;

    private AudioManager audioManager;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; other components reach the service through getInstance.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // On Android O and later the service goes foreground right away with a plain placeholder
        // notification, before any intent extras are read.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)) {
            startForeground(NOTIFICATION_ID, this.buildForegroundNotification());
        }
    }

    /**
     * A null intent, which the system can deliver when it restarts a sticky service, makes the
     * service stop itself instead of setting up playback.
     */
    public void init(Intent intent){
        if(intent != null) {
            // This is assigned before the activity is launched below, so getInstance already
            // returns this service when the activity starts.
            currentInstance = this;
            this.audioPlayer = new AudioPlayer(this);


            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // Request audio focus
            audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

            // Missing boolean extras default to false. A missing path, name or thumbnail leaves
            // the field null.
            this.mediaUri = intent.getParcelableExtra(IntentLabels.MEDIA_FILE_PATH.getKey());
            this.mediaFileName = intent.getStringExtra(IntentLabels.MEDIA_FILE_NAME.getKey());
            this.thumbnail = intent.getStringExtra(IntentLabels.THUMBNAIL.getKey());
            this.hideFwdRewind = intent.getBooleanExtra(IntentLabels.HIDE_FWD_REWIND.getKey(),false);
            this.hideJumps = intent.getBooleanExtra(IntentLabels.HIDE_JUMPS.getKey(),false);

            // This is the only place the view is created. Calling buildNotification or
            // updateNotification before init would dereference null.
            remoteViews = new RemoteViews(getPackageName(), R.layout.remote_notification_view);
            remoteViews.setTextViewText(R.id.remote_notification_view_header, getString(R.string.label_appname));
            remoteViews.setTextViewText(R.id.remote_notification_view_label, this.mediaFileName);
            launchPlayerActivity();

        }else{
            stopSelf();
        }
    }

    /**
     * Forwards the stored extras to the player screen. FLAG_ACTIVITY_NEW_TASK is required because
     * the activity is started from the application context, not from an activity.
     */
    private void launchPlayerActivity(){
        Intent playerIntent = new Intent(getApplicationContext(), AudioPlayerActivity.class);
        playerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        playerIntent.putExtra(IntentLabels.THUMBNAIL.getKey(),this.thumbnail);
        playerIntent.putExtra(IntentLabels.MEDIA_FILE_PATH.getKey(),mediaUri);
        playerIntent.putExtra(IntentLabels.MEDIA_FILE_NAME.getKey(),mediaFileName);
        playerIntent.putExtra(IntentLabels.HIDE_FWD_REWIND.getKey(),hideFwdRewind);
        playerIntent.putExtra(IntentLabels.HIDE_JUMPS.getKey(),hideJumps);
        // USE_EXISTING is added only when the player has already started: it is playing or its
        // position is not 0. On the first init the new player is at 0 and stopped, so the flag is
        // absent.
        if(getEmAudioPlayer().isPlaying() || getEmAudioPlayer().getCurrentPosition() != 0){
            playerIntent.putExtra(IntentLabels.USE_EXISTING.getKey(),true);
        }
        getApplicationContext().startActivity(playerIntent);
    }

    /**
     * Wires the play/pause button to a MediaBroadcast broadcast, and wires a tap on the
     * notification to a restart of this service.
     */
    public void buildNotification() {
        Intent playPauseIntent = new Intent(this, MediaBroadcast.class);
        playPauseIntent.setAction(ACTION_PLAY_PAUSE);
        PendingIntent pendingPlayPauseIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, playPauseIntent, 0);
        remoteViews.setOnClickPendingIntent(R.id.remote_notification_view_play_pause,
                pendingPlayPauseIntent);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId);
        notificationBuilder.setContent(remoteViews)
                // Set Icon
                .setSmallIcon(R.drawable.icn_notify);

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        //create the intent that will return the user to your app
        Intent resumeIntent = new Intent(this, MediaService.class);
        resumeIntent.putExtra(IntentLabels.MEDIA_FILE_PATH.getKey(),mediaUri);
        resumeIntent.setDataAndType(this.mediaUri, "audio/*");
        resumeIntent.putExtra(IntentLabels.MEDIA_FILE_NAME.getKey(),mediaFileName);
        resumeIntent.putExtra(IntentLabels.HIDE_FWD_REWIND.getKey(),false);
        resumeIntent.putExtra(IntentLabels.HIDE_JUMPS.getKey(),false);
        resumeIntent.putExtra(IntentLabels.USE_EXISTING.getKey(),true);
        // FLAG_UPDATE_CURRENT with request code 0 replaces the extras of an earlier pending
        // intent, so the tap always carries the latest uri and name.
        PendingIntent pendingNotificationIntent = PendingIntent.getService(this, 0,
                resumeIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        notificationBuilder.setContentIntent(pendingNotificationIntent);

        notificationBuilder.setOngoing(true);
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_LOW);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(false);
            assert notificationManager != null;
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // Posting under NOTIFICATION_ID replaces the foreground placeholder from onCreate.
        if(notificationManager != null) {
            notificationManager.notify(MediaService.NOTIFICATION_ID, notificationBuilder.build());
        }
    }

    /**
     * Builds a silent, ongoing notification with only the app name and icon. It has no custom view
     * and no tap action.
     */
    private Notification buildForegroundNotification() {
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_LOW);
            notificationChannel.enableLights(false);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(false);
            notificationChannel.setSound(null, null);
            assert notificationManager != null;
            notificationManager.createNotificationChannel(notificationChannel);

            Notification.Builder builder = new Notification.Builder(this, channelId)
                    .setContentTitle(getString(R.string.label_appname))
                    .setSmallIcon(R.drawable.icn_notify)
                    .setChannelId(channelId)
                    .setOngoing(true);
            return builder.build();
        } else {
            return new NotificationCompat.Builder(this)
                    .setContentTitle(getString(R.string.label_appname))
                    .setSmallIcon(R.drawable.icn_notify)
                    .setVibrate(new long[]{0L})
                    .setSound(null)
                    .setOngoing(true)
                    .build();
        }
    }

    /**
     * Called from onDestroy as well as directly, so both steps tolerate a missing notification
     * manager.
     */
    public void stopNotification(){
        if(notificationManager != null) {
            notificationManager.cancel(NOTIFICATION_ID);
        }
        if(!IS_AUDIO_ACTIVITY_ACTIVE) {
            this.stopSelf();
        }
    }

    /**
     * Changes only the stored RemoteViews. The visible notification shows the new icon once
     * buildNotification posts it again.
     */
    public void  updateNotification(boolean isPlaying){
        if (isPlaying) {
            remoteViews.setImageViewResource(R.id.remote_notification_view_play_pause, R.drawable.ico_play);
        } else {
            remoteViews.setImageViewResource(R.id.remote_notification_view_play_pause, R.drawable.ico_pause);
        }
    }

    /**
     * Returns null before the first init and after onDestroy, so callers must check the result.
     */
    public static MediaService getInstance(){
        return currentInstance;
    }

    public AudioPlayer getEmAudioPlayer() {
        return audioPlayer;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Keeps the base class's default start mode.
        int startStatus = super.onStartCommand(intent, flags, startId);
        // The player's existence marks whether setup has run, so repeated starts, such as the
        // notification tap, do not create a second player.
        if(audioPlayer == null) {
            this.init(intent);
        }else {
            this.launchPlayerActivity();
        }
        return startStatus;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is released and the notification cancelled before listeners are dropped and
        // focus is abandoned, so no listener is notified about a player that is already released.
        this.releasePlayer();
        this.stopNotification();
        this.unregisterMediaListeners();
        this.mediaUri = null;
        this.mediaFileName = null;
        // If a newer instance has already replaced this one, its reference is left intact.
        if(currentInstance == this) {
            currentInstance = null;
        }
        if(audioManager!=null) {
            audioManager.abandonAudioFocus(this);
        }
    }

    private void releasePlayer(){
        if(audioPlayer!= null){
            audioPlayer.release();
        }
    }

    private void unregisterMediaListeners(){
        // Removes every listener in the MEDIA category, not only those this service registered.
        EventsListeners.getInstance().unRegisterAllListener(ListenerCategory.MEDIA);
    }

    public Uri getCurrentUri() {
        return mediaUri;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        if( focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            EventsListeners.getInstance().broadCastEvent(ListenerCategory.FOCUS,ChangeEvents.LOSS_TRANSIENT,null);
        }
        else if ( focusChange == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT ) {
            EventsListeners.getInstance().broadCastEvent(ListenerCategory.FOCUS,ChangeEvents.GAIN_TRANSIENT,null);

        } else if ( focusChange == AudioManager.AUDIOFOCUS_GAIN ) {
            EventsListeners.getInstance().broadCastEvent(ListenerCategory.FOCUS,ChangeEvents.GAIN,null);
        }
        else if( focusChange == AudioManager.AUDIOFOCUS_LOSS ) {
            EventsListeners.getInstance().broadCastEvent(ListenerCategory.FOCUS,ChangeEvents.LOSS,null);
        }
    }

    public boolean isLooping() {
        return looping;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }
}
