// Stand-in for the shared library's date helpers (the real library is not available here).
package com.quatatec.utils.commonutils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private DateUtils() {
    }

    /** The date as "yyyy-MM-dd HH:mm:ss"; null gives null. */
    public static String dateFormatTime(Date date) {
        return date == null ? null : new SimpleDateFormat(DATE_TIME_PATTERN).format(date);
    }
}
