/*
 * Builds a new formatter on every call, so the output follows a locale change at once and no
 * formatter instance is shared between threads.
 */
package utils;

import java.text.DateFormat;
import java.util.Date;

public class DateUtils {

    /**
     * Date and time of a photo in the default locale, e.g. "Dec 15, 2026, 10:30 PM".
     */
    public static String formatDate(Date date) {
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(date);
    }
}
