/*
 * Foreground service that records microphone audio to a 3GP/AMR-NB file at the path given in the
 * start intent. It takes commands both from start intents and from AudioRecorderEvent messages on
 * the EventBus. onStartCommand holds a partial wake lock, shows an ongoing notification and calls
 * toggleRecording, which alternates start and stop through the shared startNext flag. Starting and
 * stopping post timer events back onto the bus. "DONE_audio_recording" stops the recorder and
 * replies with "complete_audio_recording", and onDestroy also stops any recording still running.
 */
package com.ixrino.cloudmessage.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.activity.AudioRecorder;
import com.ixrino.cloudmessage.model.AudioRecorderEvent;
import com.ixrino.cloudmessage.utils.Constants;
import com.ixrino.cloudmessage.utils.DebugHelper;

import java.io.File;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AudioRecordingService extends Service {

    private static final String logTag = AudioRecordingService.class.getSimpleName();
    /**
     * Filled from the start intent and used twice: its parent directory is created, and the same
     * path is the recorder's output file.
     */
    private String attachmentPath = "";
    private String attachmentName = "";
    private String contentText = "Audio Recording";
    private MediaRecorder recorder;
    /**
     * startNext chooses what the next toggle does and flips only after startRecording or
     * stopRecording returns without throwing; recordingStopped keeps stopRecording from stopping
     * the same recorder twice.
     */
    private  boolean startNext=true, recordingStopped;

    private PowerManager.WakeLock wakeLock;

    public AudioRecordingService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        assert powerManager != null;
        // The wake lock is created once per service instance and reused by later start commands,
        // so acquire and release act on the same lock.
        if (wakeLock == null) {
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MessagingWakeLock");
        }
        acquireWakeLock();

        if (intent != null && intent.getAction() != null) {
            // Any action containing "start" begins or toggles recording; every other non-null
            // action tears the service down, and onDestroy then finishes the recording.
            if (intent.getAction().contains("start")) {

                attachmentPath = intent.getStringExtra("attachment_path");
                attachmentName = intent.getStringExtra("attachment_name");
                startForeground(1012, buildNotification());
                toggleRecording();
            } else {
                stopForeground(true);
                stopSelf();
            }
        } else {
            Log.e(logTag, "onStartCommand: intent null");
        }
        // START_STICKY asks the system to restart the service after it is killed; the restart may
        // deliver a null intent, which reaches only the log branch above.
        return START_STICKY;
    }

    private Notification buildNotification() {

        Intent intent = new Intent(this, AudioRecorder.class);
        // Using the current time as the action makes this intent differ from ones built earlier
        // with request code 10, so a new PendingIntent is produced each time.
        intent.setAction(Long.toString(System.currentTimeMillis()));
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 10, intent, 0);

        // Notification channels exist only from Android O, so the channel is created there and the
        // compat builder is used below that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "audio_recorder_channel_id";
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel recorderChannel = new NotificationChannel(channelId, Constants.AUDIO_RECORDING_CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
            recorderChannel.enableLights(false);
            recorderChannel.setLightColor(Color.RED);
            recorderChannel.enableVibration(false);
            recorderChannel.setSound(null, null);
            assert notificationManager != null;
            notificationManager.createNotificationChannel(recorderChannel);
            Notification.Builder builder = new Notification.Builder(this, channelId)
                    .setContentTitle("Audio Recording")
                    .setTicker(getText(R.string.app_name))
                    .setContentText(contentText)
                    .setSmallIcon(getIconId())
                    .setContentIntent(pendingIntent)
                    .setChannelId(channelId)
                    .setOngoing(true);
            return builder.build();
        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                    .setContentTitle("Audio Recording")
                    .setTicker(getText(R.string.app_name))
                    .setContentText(contentText)
                    .setSmallIcon(getIconId())
                    .setLargeIcon(getIcon())
                    .setVibrate(new long[]{0})
                    .setContentIntent(pendingIntent)
                    .setSound(null)
                    .setOngoing(true);
            return builder.build();
        }
    }

    protected int getIconId() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return R.drawable.icn_notify;
        } else {
            return R.drawable.icon;
        }
    }

    protected Bitmap getIcon() {
        return BitmapFactory.decodeResource(getResources(), R.drawable.icon);
    }

    /**
     * The timeout is 3600000 ms, one hour, so the lock lapses by itself even if releaseWakeLock is
     * never reached; isHeld keeps repeated start commands from stacking acquisitions.
     */
    void acquireWakeLock() {
        if (!wakeLock.isHeld())
            wakeLock.acquire(3600000);
    }

    void releaseWakeLock() {
        if (wakeLock.isHeld())
            wakeLock.release();
    }

    /**
     * Example: with startNext true the first call records and sets startNext false, so the next
     * "start_audio_recording" event or start intent stops the recording.
     */
    private void toggleRecording() {
        try {
            if (startNext) {
                startRecording();
            } else {
                stopRecording();
            }
            startNext = !startNext;
        } catch (IOException e) {
            DebugHelper.trackException(e);
        }
    }

    private void startRecording() {
        try {
            String state = Environment.getExternalStorageState();
            File file = new File(attachmentPath);
            File parentDir = file.getParentFile();
            // mkdirs creates every missing ancestor, so deep attachment paths work on the first
            // recording.
            if (!parentDir.exists()) {
                parentDir.mkdirs();
            }
            // When external storage is not mounted nothing is recorded, yet toggleRecording still
            // flips startNext, so the next toggle goes to stopRecording with a null recorder.
            if (state.equals(Environment.MEDIA_MOUNTED)) {
                startMediaRecorder();
            }
        } catch (IOException e) {
            DebugHelper.trackException(e);
        }
    }

    private void startMediaRecorder() throws IOException {

        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(attachmentPath);
        // If prepare or start fails, the recorder is released and cleared before rethrowing, so a
        // later stopRecording finds null and does not call stop on a recorder that never started.
        try {
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            recorder.release();
            recorder = null;
            throw e;
        }
        EventBus.getDefault().post(new AudioRecorderEvent("audio_timer_start"));
        recordingStopped = false;
    }

    private void stopRecording() throws IOException {
        // The timer-stop event is posted even when no recorder exists; recordingStopped becomes
        // true only once a live recorder has been stopped and released.
        if (!recordingStopped) {
            EventBus.getDefault().post(new AudioRecorderEvent("audio_timer_stop"));
            if (recorder != null) {
                recorder.stop();
                recorder.release();
                recorder = null;
                recordingStopped = true;
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Unregistering first means the service receives no further bus events during teardown;
        // the final stopRecording below may still post "audio_timer_stop" to other subscribers.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        releaseWakeLock();
        try {
            stopRecording();
        } catch (IOException e) {
            DebugHelper.trackException(e);
        }
    }

    /**
     * Delivered on the main thread, the same thread as onStartCommand, so the recorder fields and
     * flags are not touched from two threads at once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAudioRecorderEvent(AudioRecorderEvent event) {
        switch (event.getAction()) {
            case "start_audio_recording":
                toggleRecording();
                break;
            case "DONE_audio_recording":

                try {
                    stopRecording();
                } catch (IOException e) {
                    DebugHelper.trackException(e);
                }

                EventBus.getDefault().post(new AudioRecorderEvent("complete_audio_recording"));
                break;
        }
    }

}
