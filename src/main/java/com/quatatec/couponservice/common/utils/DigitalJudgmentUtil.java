package com.quatatec.couponservice.common.utils;

/**
 * Checks on text that should hold a number.
 */
public class DigitalJudgmentUtil {

    private DigitalJudgmentUtil() {
    }

    /** True when the text is non-empty and consists of the digits 0-9 only (so Long.parseLong reads it, up to its range). */
    public static boolean isNumeric(String text) {
        if (text == null || text.isEmpty()) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }
}
