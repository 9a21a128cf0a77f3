/*
 * Holds an immutable snapshot of one audio stream's current volume, its maximum volume and its
 * stream type. equals and hashCode both use all three fields, so two snapshots taken at the same
 * level compare equal. The string form reports the fraction from getVolume and a readable
 * stream-type name from streamTypeName.
 */
package com.zalsalin.voice.devicemanagement.volume;

import android.media.AudioManager;

/**
 * Audio stream volume container.
 *
 * <p>Contains a snapshot of volume for an audio stream</p>
 */
public class AudioStreamVolume {
    private final int rawVolume;
    private final int maxVolume;
    private final int streamType;

    public static final int STREAM_BLUETOOTH_SCO = 6;

    public AudioStreamVolume(final int rawVolume, final int maxVolume, final int streamType) {
        this.rawVolume = rawVolume;
        this.maxVolume = maxVolume;
        this.streamType = streamType;
    }

    public int getRawVolume() {
        return rawVolume;
    }

    public int getMaxVolume() {
        return maxVolume;
    }

    public int getStreamType() {
        return streamType;
    }

    /**
     * Float division gives a fraction, so raw 7 of max 15 returns about 0.4667. A maxVolume of 0
     * does not throw: 0/0 gives NaN and any positive raw over 0 gives Infinity, and toString
     * prints that value.
     */
    public float getVolume() {
        return ((float) rawVolume) / maxVolume;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this)
            return true;
        if (!(o instanceof AudioStreamVolume))
            return false;
        AudioStreamVolume that = (AudioStreamVolume) o;
        // Two snapshots are equal only when the stream type and both volume levels match.
        boolean iseq = this.maxVolume == that.maxVolume;
        iseq = iseq && this.rawVolume == that.rawVolume;
        iseq = iseq && this.streamType == that.streamType;
        return iseq;
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal objects hash alike; for max 10, raw 5 and
        // type 3 the result is (17*31+10)=537, then 537*31+5=16652, then 16652*31+3=516215.
        int result = 17;
        result = 31 * result + maxVolume;
        result = 31 * result + rawVolume;
        result = 31 * result + streamType;
        return result;
    }

    @Override
    public String toString() {
        // The labels carry an m prefix that the field names lack, and the stream type is shown by
        // name, not as a bare number.
        return "AudioStreamVolume{" +
                "mRawVolume=" + rawVolume +
                ", mMaxVolume=" + maxVolume +
                ", mStreamType=" + streamTypeName(streamType) +
                ", getVolume()=" + getVolume() +
                '}';
    }

    /**
     * Maps a stream-type int to a label that includes its number, for example 6 to
     * STREAM_BLUETOOTH_SCO(6). Any value without a case, such as 42, gives
     * UndefinedStreamType(42).
     */
    static String streamTypeName(int streamType) {
        switch (streamType) {
            case AudioManager.STREAM_VOICE_CALL:
                return "STREAM_VOICE_CALL(" + AudioManager.STREAM_VOICE_CALL + ")";
            case AudioManager.STREAM_SYSTEM:
                return "STREAM_SYSTEM(" + AudioManager.STREAM_SYSTEM + ")";
            case AudioManager.STREAM_RING:
                return "STREAM_RING(" + AudioManager.STREAM_RING + ")";
            case AudioManager.STREAM_MUSIC:
                return "STREAM_MUSIC(" + AudioManager.STREAM_MUSIC + ")";
            case AudioManager.STREAM_ALARM:
                return "STREAM_ALARM(" + AudioManager.STREAM_ALARM + ")";
            case AudioManager.STREAM_NOTIFICATION:
                return "STREAM_NOTIFICATION(" + AudioManager.STREAM_NOTIFICATION + ")";
            case STREAM_BLUETOOTH_SCO:
                return "STREAM_BLUETOOTH_SCO(" + STREAM_BLUETOOTH_SCO + ")";
            case AudioManager.STREAM_DTMF:
                return "STREAM_DTMF(" + AudioManager.STREAM_DTMF + ")";
            default:
                return "UndefinedStreamType(" + streamType + ")";
        }
    }
}
