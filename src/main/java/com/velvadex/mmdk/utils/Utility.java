package com.velvadex.mmdk.utils;

import java.util.Collection;

public final class Utility {

    private Utility() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /** @return the number in the text, or null when the text is not a number. */
    public static Long strToLong(String text) {
        try {
            // Spaces around the number are trimmed. "4.2" and values past Long's range give null.
            return (text != null) ? Long.valueOf(text.trim()) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
