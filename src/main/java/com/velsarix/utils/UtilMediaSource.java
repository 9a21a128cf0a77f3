/*
 * Formats media durations as clock strings. getDuration prepares a MediaPlayer synchronously on a
 * source path to read its length, and falls back to "N/A" on empty input or any failure.
 * getTimeString formats a playback position and uses the total length to decide whether the hour
 * field is shown.
 */
package com.velsarix.utils;

import android.media.MediaPlayer;
import android.text.TextUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class UtilMediaSource {
    public static final String DURATION_NOT_AVAILABLE = "N/A";
    public static final int HOUR_MILLISECONDS = 60 * 60 * 1000;
    public static final int MINUTE_MILLISECONDS = 60 * 1000;
    public static final int SECOND_MILLISECONDS = 1000;

    /**
     * Null or empty input returns "N/A" without creating a player.
     */
    public static String getDuration(String mediaSource){
        String duration = DURATION_NOT_AVAILABLE;
        if ( (mediaSource != null) && (mediaSource.length() > 0)) {
            try {
                duration = getDurationFromSource(mediaSource);
            } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
                duration = DURATION_NOT_AVAILABLE;
            }
        }

        return duration;
    }

    /**
     * prepare runs synchronously on the calling thread. The finally block releases the native
     * player even when setDataSource or prepare throws.
     */
    private static String getDurationFromSource(String source) throws IllegalArgumentException, SecurityException, IllegalStateException, IOException{
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(source);
            mediaPlayer.prepare();
            return formatDuration(mediaPlayer.getDuration());
        } finally {
            mediaPlayer.release();
        }
    }

    private static String formatDuration(int milliseconds) {
        // A negative length, such as the -1 MediaPlayer reports when the duration is unknown,
        // gives "N/A".
        if (milliseconds < 0) {
            return DURATION_NOT_AVAILABLE;
        }

        return formatClockTime(Integer.toString(milliseconds));
    }

    private static String formatClockTime(String milliseconds) {
        String finalClockTime;

        // Strings containing anything other than digits give "N/A".
        if (TextUtils.isDigitsOnly(milliseconds)) {
            Date date = new Date(Long.parseLong(milliseconds));
            // HH is the hour of the day in GMT, so 3725000 ms formats as "01:02:05". Lengths of 24
            // hours or more wrap around.
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            finalClockTime = dateFormat.format(date);
        } else {
            finalClockTime = DURATION_NOT_AVAILABLE;
        }

        return finalClockTime;
    }

    /**
     * Example: 3725000 ms gives hours 1, minutes 125000/60000 = 2 and seconds 5000/1000 = 5, so
     * the result is "01:02:05" when the total is at least an hour. With a total under an hour the
     * result is "02:05", and any hours in the position are dropped.
     */
    public  static String getTimeString(int currentDurationMillis, int totalDurationMillis) {
        int hours = currentDurationMillis / HOUR_MILLISECONDS;
        int minutes = (currentDurationMillis % HOUR_MILLISECONDS)  / MINUTE_MILLISECONDS;
        int secondsLeft = (currentDurationMillis % MINUTE_MILLISECONDS)  / SECOND_MILLISECONDS ;
        boolean totalTimeLarger = totalDurationMillis >= HOUR_MILLISECONDS;
        return totalTimeLarger ? String.format("%02d:%02d:%02d", hours, minutes, secondsLeft) :
                String.format("%02d:%02d",  minutes, secondsLeft);
    }
}
