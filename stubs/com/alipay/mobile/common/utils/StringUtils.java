// Stand-in for the host's StringUtils: null-safe string checks.
package com.alipay.mobile.common.utils;

public class StringUtils {

    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static boolean isNotBlank(String s) {
        return !isBlank(s);
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** Null stays null; bounds are clamped to the string (negative counts from the end). */
    public static String substring(String s, int start, int end) {
        if (s == null) {
            return null;
        }
        int len = s.length();
        if (start < 0) {
            start = Math.max(0, len + start);
        }
        if (end < 0) {
            end = len + end;
        }
        end = Math.min(end, len);
        if (start >= end) {
            return "";
        }
        return s.substring(start, end);
    }
}
