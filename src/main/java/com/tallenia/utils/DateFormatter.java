package com.tallenia.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Dates of the chat screens in the device's locale and time zone. Formats are created per call
 * because SimpleDateFormat is not thread-safe.
 */
public class DateFormatter {

    private DateFormatter() {
        throw new IllegalStateException(QCConstants.UTILITY_CLASS);
    }

    /**
     * Time of a chat bubble: "3:05 PM" for today, "Mar 4, 3:05 PM" for earlier days.
     */
    public static String formatTime(Date date) {
        return new SimpleDateFormat(isToday(date) ? "h:mm a" : "MMM d, h:mm a").format(date);
    }

    /**
     * Date of a thread-list row: the time for today, "Mar 4" earlier this year, "03/04/23"
     * before that.
     */
    public static String format(Date date) {
        if (isToday(date)) {
            return new SimpleDateFormat("h:mm a").format(date);
        }
        return new SimpleDateFormat(isThisYear(date) ? "MMM d" : "MM/dd/yy").format(date);
    }

    private static boolean isToday(Date date) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        return now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
    }

    private static boolean isThisYear(Date date) {
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        return Calendar.getInstance().get(Calendar.YEAR) == then.get(Calendar.YEAR);
    }
}
