/*
 * Records an audio attachment through AudioRecordingService and hands the resulting file back to
 * the activity that launched this screen. onCreate reads the target name and path from the
 * launching intent and registers on the EventBus. The first start tap asks for the microphone
 * permission and then starts the service with the path and name. Later taps, the stop tap and the
 * service's progress all travel as AudioRecorderEvent actions on the bus. A
 * "complete_audio_recording" event writes the result and closes the screen, and onDestroy sends a
 * "stop" intent if the service is still running.
 */
package com.ixrino.cloudmessage.activity;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;

import androidx.core.content.ContextCompat;

import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.base.RenleTroActivity;
import com.ixrino.cloudmessage.model.AudioRecorderEvent;
import com.ixrino.cloudmessage.services.AudioRecordingService;
import com.ixrino.cloudmessage.utils.Constants;
import com.ixrino.cloudmessage.utils.Utility;
import com.renleTro.fileExplorer.models.Attachment;

import java.io.File;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AudioRecorder extends RenleTroActivity implements View.OnClickListener {

    /**
     * Extra keys shared by three intents: the launching intent, the result intent and the intent
     * that starts the service.
     */
    public static final String LABEL_ATTACHMENT_NAME = "attachment_name";
    public static final String LABEL_ATTACHMENT_PATH = "attachment_path";


    private Button startButton;
    private Button stopButton;
    private Chronometer recordTimer;
    private String attachmentPath = "";
    private String attachmentName = "";
    /**
     * Set on the first start tap, so later taps become bus events instead of a new permission
     * check and service launch.
     */
    private boolean recordingStarted = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_activity_audio_recorder);
        Objects.requireNonNull(getSupportActionBar()).hide();
        // The path extra must be present, because resolveFilePath calls contains on it.
        attachmentPath = resolveFilePath(getIntent().getStringExtra(LABEL_ATTACHMENT_PATH));
        attachmentName = getIntent().getStringExtra(LABEL_ATTACHMENT_NAME);
        initUIComponents();
        addListeners();
        // This registration is balanced by the unregister in onDestroy. Between the two calls,
        // onAudioRecorderEvent receives events on the main thread.
        EventBus.getDefault().register(this);
    }

    @Override
    public void addBackgroundTasks() {

    }

    @Override
    public void setAdapterIfAny() {

    }

    @Override
    public void initUIComponents() {
        startButton = findViewById(R.id.recorder_start);
        stopButton = findViewById(R.id.recorder_stop);
        recordTimer = findViewById(R.id.timer_cm);
    }

    /**
     * From API 23 on, a missing RECORD_AUDIO permission is requested with code 0, and the service
     * then starts from onRequestPermissionsResult. Earlier releases grant it at install time, so
     * the service starts at once.
     */
    private void checkPermissionAndStart() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 0);
            } else {
                startService();
            }
        } else {
            startService();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 0: {
                // An interrupted request delivers empty grantResults. A denial or an empty result
                // starts nothing, so the next tap asks again.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startService();
                } else {
                    recordingStarted = false;
                }
                break;
            }
        }
    }

    /**
     * onAudioRecorderEvent has no case for this action, so only other subscribers react to it.
     */
    private void notifyRecordingDone() {
        EventBus.getDefault().post(new AudioRecorderEvent("DONE_audio_recording"));
    }

    /**
     * Reuses the launching intent, so the caller's own extras come back along with the path, the
     * AUDIO ordinal, the name and the file size. File.length() gives 0 for a file that does not
     * exist. This method only sets the result, and the caller finishes the activity.
     */
    private void returnRecordingResult() {
        File file = new File(attachmentPath);
        Intent intent = getIntent();
        intent.putExtra(LABEL_ATTACHMENT_PATH, attachmentPath);
        intent.putExtra("attachment_type", Attachment.MediaTypesEnum.AUDIO.ordinal());
        intent.putExtra(LABEL_ATTACHMENT_NAME, attachmentName);
        intent.putExtra("attachment_size", file.length());
        setResult(RESULT_OK, intent);
    }

    @Override
    public void addListeners() {
        startButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.recorder_start) {
            // The first tap launches the service. Later taps post "start_audio_recording" to it
            // instead. The flag is set while the permission prompt is pending and cleared if it is
            // refused.
            if (recordingStarted) {
                EventBus.getDefault().post(new AudioRecorderEvent("start_audio_recording"));
            } else {
                checkPermissionAndStart();
                recordingStarted = true;
            }
        } else if (id == R.id.recorder_stop) {
            notifyRecordingDone();
        }
    }

    /**
     * Example: "note" has no dot and becomes "note.3gp", while "clip.mp4" stays as it is. The
     * three pieces are joined with no separator, so the directory strings must carry their own
     * slashes.
     */
    private String resolveFilePath(String path) {
        if (!path.contains(".")) {
            path += ".3gp";
        }
        return Utility.getExternalFileDir() + Constants.getExternalMediaPath() + path;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAudioRecorderEvent(AudioRecorderEvent event) {
        // Any other action, including the ones this activity posts, falls through the switch and
        // is ignored.
        switch (event.getAction()) {
            case "audio_timer_start":
                // Resetting the base to now makes the chronometer count from zero on each start.
                recordTimer.setBase(SystemClock.elapsedRealtime());
                recordTimer.start();
                break;
            case "audio_timer_stop":
                recordTimer.stop();
                break;
            case "complete_audio_recording":
                // The result must be set before finish() so that the caller receives RESULT_OK
                // with the extras.
                returnRecordingResult();
                finish();
                break;
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        // Runs after unregistering, so no further bus events reach this activity while the service
        // shuts down.
        stopService();
    }

    /**
     * Starts the Audio recording service.
     */
    public void startService() {
        // Prevents a second start intent while a recording service already runs.
        if (isServiceRunning(AudioRecordingService.class)) {
            return;
        }
        Intent intent = new Intent(this, AudioRecordingService.class);
        intent.setAction("start");
        intent.putExtra(LABEL_ATTACHMENT_PATH, attachmentPath);
        intent.putExtra(LABEL_ATTACHMENT_NAME, attachmentName);
        // From API 26 on, a background start needs startForegroundService, and the service must
        // then call startForeground promptly.
        if (Build.VERSION.SDK_INT >= 26) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    /**
     * Stops the Audio recording service.
     */
    public void stopService() {
        // When the service is not running, no stop intent is sent, which would otherwise create
        // the service just to stop it.
        if (!isServiceRunning(AudioRecordingService.class)) return;
        Intent intent = new Intent(this, AudioRecordingService.class);
        intent.setAction("stop");
        startService(intent);
    }

    /**
     * Checks if a service is already running.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Matches by fully qualified class name. On API 26 and later, getRunningServices reports
        // only this app's own services.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
            if (serviceClass.getName().equals(service.service.getClassName())) return true;
        return false;
    }
}
