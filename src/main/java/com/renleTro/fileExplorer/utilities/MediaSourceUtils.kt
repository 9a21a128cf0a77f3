package com.renleTro.fileExplorer.utilities

import android.media.MediaPlayer
import android.text.TextUtils
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

object MediaSourceUtils {
    fun getDuration(sourceFile: String?): String {
        // A null or empty source gives "N/A" without creating a MediaPlayer.
        return if (sourceFile != null && sourceFile.isNotEmpty()) extractDuration(sourceFile) else "N/A"
    }

    /**
     * We use this method to get the duration
     * of a file or a media source
     *
     * @param sourceFile the media source
     * @return the duration in hh:mm:ss
     */
    @Throws(
        IllegalArgumentException::class,
        SecurityException::class,
        IllegalStateException::class,
        IOException::class
    )
    private fun extractDuration(sourceFile: String): String {
        val mMediaPlayer = MediaPlayer()
        try {
            mMediaPlayer.setDataSource(sourceFile)
            mMediaPlayer.prepare()
            return formatDurationMillis(mMediaPlayer.duration)
        } finally {
            mMediaPlayer.release()
        }
    }

    /**
     * This method is useful for formatting milliseconds
     * to a date time format
     *
     * @param millis the time in milliseconds
     * @return The formatted date
     */
    private fun formatDurationMillis(millis: Int): String {
        // MediaPlayer reports -1 when the duration is unknown, which becomes "N/A".
        return if (millis < 0) "N/A" else formatTimeString(millis.toString())
    }

    /**
     * This methods is useful for formatting the time string
     * in milliseconds and returns
     * a formatted date HH:mm:ss
     *
     * @param str The string of the time
     * @return the date in HH:mm:ss format
     */
    private fun formatTimeString(str: String): String {
        return if (TextUtils.isDigitsOnly(str)) {
            val millis = str.toLong()
            val date = Date(millis)
            val simpleDateFormat = SimpleDateFormat("HH:mm:ss")
            // Formatting in GMT stops the local offset from shifting the hours. For example,
            // 3723000 ms gives "01:02:03". Because HH is hour of day, durations of 24 hours or
            // more wrap around.
            simpleDateFormat.timeZone = TimeZone.getTimeZone("GMT")
            val formattedDate = simpleDateFormat.format(date)
            formattedDate
        } else "N/A"
    }
}
