package com.zalsalin.voice.devicemanagement.mode;

import com.zalsalin.voice.devicemanagement.NLog;
import com.zalsalin.voice.devicemanagement.common.Observable;
import com.zalsalin.voice.devicemanagement.common.Observer;
import com.zalsalin.voice.devicemanagement.common.OsAudioManagerHelper;
import com.zalsalin.voice.devicemanagement.utils.Task;

import java.util.Objects;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Notify of any system audio mode changes.
 * <p>
 * The system audio mode is not reported through change events. Our
 * internal period polling will discover these changes and notify any observers
 * of the current audio mode.
 * <p>
 * NOTE: Change events are only posted when the mode changes from its current
 * value.
 */
public class AudioModeManager extends Observable<AudioMode> {
    /**
     * The system mode is only seen by polling, so observers learn of a change up to about 500 ms
     * after it happens.
     */
    private static final long MODE_DETECTION_INTERVAL_IN_MS = 500;

    private final ScheduledExecutorService scheduler;
    private final OsAudioManagerHelper audioHelper;
    private volatile Future<?> monitorTask;
    private final NLog log;
    /**
     * Current audio mode.
     */
    private volatile AudioMode currentMode;

    /**
     * Constructor
     *
     * @param log         instance of NLog
     * @param audioHelper instance of OsAudioManagerHelper
     * @param scheduler   executor used to poll the audio mode
     */
    public AudioModeManager(NLog log, OsAudioManagerHelper audioHelper, ScheduledExecutorService scheduler) {
        this.log = Objects.requireNonNull(log);
        this.audioHelper = Objects.requireNonNull(audioHelper);
        this.scheduler = Objects.requireNonNull(scheduler);
    }

    @Override
    public synchronized void addObserver(final Object id, final Observer<AudioMode> observer) {
        super.addObserver(id, observer);
        // Polling begins with the first observer; later calls do nothing because startMonitoring
        // checks monitorTask first.
        startMonitoring();
    }

    @Override
    public synchronized void removeObserver(final Object id) {
        super.removeObserver(id);
        // Polling stops only when the last observer has been removed.
        if (!super.containsAnyObserver()) {
            stopMonitoring();
        }
    }

    @Override
    public synchronized void removeAllObservers() {
        super.removeAllObservers();
        stopMonitoring();
    }

    private void startMonitoring() {
        if (monitorTask == null) {
            // Seeds the baseline so the first poll reports only changes made after monitoring
            // began, not the mode already in effect.
            currentMode = getMode();
            Runnable monitorRunnable = this::checkForModeChange;
            // On scheduleWithFixedDelay, an exception escaping one run cancels every later run;
            // the Task wrapper logs it instead so polling continues.
            Runnable quiteRunnable = Task.create("AudioModeManager.monitorModeChanges()", monitorRunnable);
            monitorTask = scheduler.scheduleWithFixedDelay(
                    quiteRunnable,
                    MODE_DETECTION_INTERVAL_IN_MS, MODE_DETECTION_INTERVAL_IN_MS, TimeUnit.MILLISECONDS);
            log.i(AudioModeManager.class.getSimpleName(), "Start monitoring system audio mode. interval=" + MODE_DETECTION_INTERVAL_IN_MS + "[ms]");
        }
    }

    private void stopMonitoring() {
        if (monitorTask != null) {
            // Passing true may interrupt a check that is running at this moment.
            monitorTask.cancel(true);
            monitorTask = null;
            log.i(AudioModeManager.class.getSimpleName(), "Stop monitoring system audio mode");
        }
    }

    /**
     * return current audio mode.
     *
     * @return AudioMode
     */
    public AudioMode getMode() {
        // Mode ids with no matching constant are reported as INVALID, so this never returns null.
        AudioMode am = AudioMode.findById(audioHelper.getMode());
        if (am != null) {
            return am;
        } else {
            return AudioMode.INVALID;
        }
    }

    /**
     * Set audio mode.
     *
     * @param audioMode audio mode to be set on this audiomode manager.
     * @return true if it's successful to set the audio mode.
     */
    public synchronized boolean setMode(AudioMode audioMode) {
        Objects.requireNonNull(audioMode);
        audioHelper.setMode(audioMode.getId());
        // Reads the mode back rather than trusting the request, so the result is false when the
        // system keeps another mode. Updating currentMode here also stops the next poll from
        // reporting this change to observers.
        currentMode = getMode();
        return currentMode == audioMode;
    }

    /**
     * Check to see if the current mode has changed from the previous known mode
     * value.
     */
    private synchronized void checkForModeChange() {
        // Runs under the same lock as setMode, so a poll cannot fall between setMode's write and
        // its read-back.
        AudioMode mode = getMode();
        if (currentMode != mode) {
            log.i(AudioModeManager.class.getSimpleName(), "Audio mode change detected. New audio mode " + mode);
            currentMode = mode;
            // Observers are called on the scheduler thread while this object's lock is held.
            notifyOnEvent(mode);
        }
    }
}
