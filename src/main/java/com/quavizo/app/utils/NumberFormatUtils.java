package com.quavizo.app.utils;

import java.util.Locale;

public class NumberFormatUtils {

    // Below 10000 as it is, from 10000 in 万 with one decimal: 12345 -> "1.2万".
    public static String formatCount(long count) {
        if (count < 10000) {
            return String.valueOf(count);
        }
        return String.format(Locale.ROOT, "%.1f万", count / 10000f);
    }
}
