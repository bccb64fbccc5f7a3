package com.ZenneZo.addwatermark.utility;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time stamps for analytics events.
 */
public class TimeUtils {
    /** The current time of day, as in "14:05:09". */
    public static String getTimestamp() {
        return new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date());
    }
}
