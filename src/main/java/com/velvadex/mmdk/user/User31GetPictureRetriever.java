/*
 * Fetches one user's profile picture by putting the id in the query string of the picture path,
 * then decodes the Base64 JPEG in the answer into a Bitmap.
 */
package com.velvadex.mmdk.user;

import android.graphics.Bitmap;

import com.velvadex.mmdk.MmdkSignature;
import com.velvadex.mmdk.data.api31.Api;
import com.velvadex.mmdk.data.api31.Response;
import com.velvadex.mmdk.error.MmdkErrorType;
import com.velvadex.mmdk.request.Retriever;

/**
 * Gets a user's profile picture, given the user's id, from the server.
 */
class User31GetPictureRetriever extends Retriever<Long, Bitmap, MmdkUserInfoManager.MmdkProfilePictureCallback> {

    protected static final String GET_PICTURE_URL = "/3.1/users/get_picture";

    private final MmdkSignature mSignature;

    User31GetPictureRetriever(MmdkSignature signature, int flags) {
        super(flags);
        mSignature = signature;
    }

    @Override
    protected Bitmap retrieveData(Long userId) {
        MmdkSignature.Request request = new MmdkSignature.Request("http://",
                "api.workouts.example", GET_PICTURE_URL + "?user_id=" + userId);
        PictureResponse resp = Api.doRequestJson(this, mSignature, request, PictureResponse.class);
        if (hasError()) {
            return null;
        }
        // A missing answer, missing picture text, or bytes BitmapFactory cannot decode all end as
        // null, and each is reported as the same SERVER_ERROR.
        Bitmap picture = (resp != null && resp.getData() != null && resp.getData().mPicture != null)
                ? resp.getData().toBitmap() : null;
        if (picture == null) {
            setError(MmdkErrorType.SERVER_ERROR, new IllegalStateException("No picture of user " + userId));
        }
        return picture;
    }

    private static class PictureResponse extends Response<Picture31TransferObject> {

    }
}
