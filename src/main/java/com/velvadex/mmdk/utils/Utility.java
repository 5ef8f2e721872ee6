package com.velvadex.mmdk.utils;

public final class Utility {

    private Utility() {
    }

    /** @return the number in the text, or null when the text is not a number. */
    public static Long strToLong(String text) {
        try {
            return (text != null) ? Long.valueOf(text.trim()) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
