package com.BELRALIA.common.util;

public class NumberParser {

    /**
     * Parses str (surrounding spaces ignored), or returns def if it is null or not an int.
     */
    public static int parseInt(String str, int def) {
        if (str == null) {
            return def;
        }
        try {
            return Integer.parseInt(str.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
