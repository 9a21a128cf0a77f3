package com.zalsalin.voice.devicemanagement.volume;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.provider.Settings;

import com.zalsalin.voice.devicemanagement.NLog;
import com.zalsalin.voice.devicemanagement.common.Observable;
import com.zalsalin.voice.devicemanagement.common.OsAudioManagerHelper;
import com.zalsalin.voice.devicemanagement.utils.Task;
import com.zalsalin.voice.devicemanagement.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executor;

/**
 * Listener for audio stream volume changes. Note that this class monitors for stream volume
 * changes.
 */
public class AudioStreamVolumeManager extends Observable<AudioStreamVolume> {
    /**
     * Guarded by this object's lock. An entry exists only while its stream has at least one
     * counted observer.
     */
    private final Map<Integer, StreamData> streamDataByType = new HashMap<>();
    private final ContentResolver resolver;
    private final OsAudioManagerHelper audioHelper;
    private final SettingsObserver settingsObserver;
    private final Executor executor;
    private final NLog log;


    public AudioStreamVolumeManager(NLog log, ContentResolver resolver, OsAudioManagerHelper audioHelper, Executor executor) {
        this.log = Objects.requireNonNull(log);
        this.resolver = Objects.requireNonNull(resolver);
        this.audioHelper = Objects.requireNonNull(audioHelper);
        this.executor = Objects.requireNonNull(executor);

        // Always observe the system settings for stream volume changes.
        settingsObserver = new SettingsObserver();
        log.i("StreamVolumeManager", "Start observing system settings changes");
        resolver.registerContentObserver(
                Settings.System.CONTENT_URI,
                true,
                settingsObserver);
    }

    /**
     * Signal to destroy this stream volume manager.
     */
    public void destroy() {
        synchronized (this) {
            log.i("StreamVolumeManager", "Destroying...");
            log.i("StreamVolumeManager", "Stop observing system settings changes");
            // Clearing the map drops all counts, so later decObserverCount calls return early and
            // later checks find nothing to report.
            resolver.unregisterContentObserver(settingsObserver);
            streamDataByType.clear();
        }
    }

    /**
     * Increase the observer count for this stream type, starting to track its volume if
     * not already tracked.
     *
     * @param streamType stream type to increment observers for.
     */
    public void incObserverCount(int streamType) {
        synchronized (this) {
            StreamData streamData = streamDataByType.get(streamType);
            if (streamData == null) {
                log.i("StreamVolumeManager", "Start observing volume of " + AudioStreamVolume.streamTypeName(streamType));
                streamData = new StreamData(streamType);
                // Records a baseline at subscribe time so the first settings change reports only
                // volumes that differ from it.
                streamData.lastEvent = getAudioStreamVolume(streamType);
                streamDataByType.put(streamType, streamData);
            }

            // Counts are per stream type, so every incObserverCount should be paired with one
            // decObserverCount.
            streamData.observerCount++;
            log.d("StreamVolumeManager", "Increased observer count. Stream=" + AudioStreamVolume.streamTypeName(streamType) + ". Count=" + streamData.observerCount);
        }
    }

    /**
     * Decrease the observer count for this stream type, stopping to track its volume at zero.
     *
     * @param streamType stream type to decrement observers for.
     */
    public void decObserverCount(int streamType) {
        synchronized (this) {
            StreamData streamData = streamDataByType.get(streamType);
            // Stream types that are not tracked, or have already been removed, are ignored.
            if (streamData == null) return;

            streamData.observerCount--;
            log.d("StreamVolumeManager", "Decreased observer count. Stream=" + AudioStreamVolume.streamTypeName(streamType) + ". Count=" + streamData.observerCount);

            // The entry is removed once the count reaches zero or below. A later increment starts
            // fresh with a new baseline.
            if (streamData.observerCount > 0) return;

            // Otherwise remove the stream data
            log.i("StreamVolumeManager", "Stop observing volume of " + AudioStreamVolume.streamTypeName(streamType));
            streamDataByType.remove(streamType);
        }
    }

    public AudioStreamVolume getAudioStreamVolume(final int streamType) {
        // Queries the system on every call; nothing is cached.
        return new AudioStreamVolume(audioHelper.getStreamVolume(streamType), audioHelper.getStreamMaxVolume(streamType), streamType);
    }

    /**
     * Notify on only changes to volume level.
     */
    private void notifyChangedVolumes() {
        synchronized (this) {

            List<AudioStreamVolume> volumeList = Utils.emptyList();
            synchronized (this) {
                for(StreamData streamData : streamDataByType.values()) {
                    AudioStreamVolume audioStreamVolume = getAudioStreamVolume(streamData.streamType);
                    // Only readings that differ from the last one delivered are sent. Several
                    // quick settings changes therefore never report the same volume twice.
                    if(!audioStreamVolume.equals(streamData.lastEvent)) {
                        streamData.lastEvent = audioStreamVolume;
                        volumeList.add(audioStreamVolume);
                    }
                }
            }

            // Observers are called on the executor thread while this object's lock is held.
            Utils.forEach(volumeList, this::notifyOnEvent);
        }
    }

    /**
     * Track the data for a stream volume. This class maintains references to the last event and
     * the number of observers connected. When the connected observer count returns to zero the
     * stream will no longer be monitored and the data will be removed. The last event is used to
     * determine if a new event should be delivered.
     */
    static final class StreamData {
        final int streamType;
        AudioStreamVolume lastEvent = null;
        int observerCount = 0;

        StreamData(int streamType) {
            this.streamType = streamType;
        }

        @Override
        public String toString() {
            return "StreamData{" +
                    "mStreamType=" + streamType +
                    ", mLastEvent=" + lastEvent +
                    ", mObserverCount=" + observerCount +
                    '}';
        }
    }

    /**
     * Internal Android content observer for system settings changes, used to check the
     * observed stream volumes for changes.
     */
    final class SettingsObserver extends ContentObserver {

        public SettingsObserver() {
            // With a null Handler, onChange arrives on a binder thread, so the volume check is
            // handed to the executor rather than run there.
            super(null);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(final boolean selfChange) {
            super.onChange(selfChange);
            scheduleVolumeCheck();
        }

        private void scheduleVolumeCheck() {
            // Each settings change posts one check of all tracked streams.
            executor.execute(Task.create("StreamVolumeManagerdetectOnStreamVolumeChange", () -> {
                runVolumeCheck(AudioStreamVolumeManager.this);
            }));
        }
        private static void runVolumeCheck(final AudioStreamVolumeManager volumeManager) {
            volumeManager.notifyChangedVolumes();
        }
    }
}
