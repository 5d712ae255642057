// Stand-in for the members facade's masking helper (the real facade library is not available here).
package com.quatatec.members.facade.utils;

public final class DesensitizeUtil {

    private DesensitizeUtil() {
    }

    /**
     * Masks the middle of a phone or card number: the first 3 and last 4 characters stay
     * (13812345678 -> 138****5678); shorter values keep only their first and last character. Null stays null.
     */
    public static String encrypt(String value) {
        if (value == null || value.length() < 3) {
            return value;
        }
        int head = value.length() >= 8 ? 3 : 1;
        int tail = value.length() >= 8 ? 4 : 1;
        StringBuilder sb = new StringBuilder(value.substring(0, head));
        for (int i = head; i < value.length() - tail; i++) {
            sb.append('*');
        }
        return sb.append(value.substring(value.length() - tail)).toString();
    }
}
