package com.calvaza.android.util;

import android.text.TextUtils;

/**
 * String helpers.
 */
public class StringUtils {

    /** true for null or "". Callers trim first. */
    public static boolean isEmpty(String s) {
        return TextUtils.isEmpty(s);
    }

    public static String concat(String a, String b) {
        return a + b;
    }
}
