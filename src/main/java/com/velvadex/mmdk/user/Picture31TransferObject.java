package com.velvadex.mmdk.user;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.google.gson.annotations.SerializedName;

import java.io.ByteArrayOutputStream;

/**
 * A user's profile picture as the server sends and takes it: a JPEG file in Base64.
 */
class Picture31TransferObject {

    /**
     * JPEG quality on Android's 0 to 100 scale.
     */
    private static final int JPEG_QUALITY = 90;

    @SerializedName("user_id")
    Long mUserId;

    @SerializedName("picture")
    String mPicture;

    /** @return the picture, or null when it cannot be read */
    Bitmap toBitmap() {
        // mPicture must not be null; callers check it first.
        byte[] jpeg = Base64.decode(mPicture, Base64.NO_WRAP);
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    static Picture31TransferObject fromBitmap(Long userId, Bitmap picture) {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, jpeg);
        Picture31TransferObject transfer = new Picture31TransferObject();
        transfer.mUserId = userId;
        // NO_WRAP keeps the Base64 text on one line, with no line breaks in the JSON string.
        // toBitmap decodes with the same flag.
        transfer.mPicture = Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP);
        return transfer;
    }
}
