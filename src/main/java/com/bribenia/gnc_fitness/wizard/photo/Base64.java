package com.bribenia.gnc_fitness.wizard.photo;

import java.io.IOException;

/**
 * Base64 text of images (the stored photo, ShowImageActivity's "encodedImage").
 */
public class Base64 {

    public static byte[] decode(String s) throws IOException {
        try {
            return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
    }

    public static String encodeBytes(byte[] source) {
        return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
    }
}
