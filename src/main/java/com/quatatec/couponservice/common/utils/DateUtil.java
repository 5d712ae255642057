package com.quatatec.couponservice.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

/**
 * Date helpers. null in gives null out; text that does not match the pattern throws
 * IllegalArgumentException.
 */
public final class DateUtil {

    private DateUtil() {
    }

    public static String format(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    public static Date parse(String text, String pattern) {
        if (StringUtils.isBlank(text)) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setLenient(false);
        try {
            return format.parse(text.trim());
        } catch (ParseException e) {
            throw new IllegalArgumentException("date \"" + text + "\" does not match " + pattern, e);
        }
    }

    /** The date moved by the given number of days (negative goes back). */
    public static Date addDay(Date date, int days) {
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, days);
        return calendar.getTime();
    }
}
