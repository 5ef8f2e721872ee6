package com.velvadex.mmdk.user;

import android.graphics.Bitmap;

import com.velvadex.mmdk.MmdkCallback;
import com.velvadex.mmdk.MmdkRequest;

/**
 * The User Manager reads and updates the signed-in user's profile and profile picture on the
 * server. A request returns a MmdkRequest while it runs, or null when it finished at once; its
 * result always comes through the callback.
 */
public interface MmdkUserInfoManager {

    public interface MmdkUserInfoCallback extends MmdkCallback<MmdkUserInfo> {
    }

    /** Told whether the server took the update: FALSE when it refused it. */
    public interface MmdkUserUpdateCallback extends MmdkCallback<Boolean> {
    }

    public interface MmdkProfilePictureCallback extends MmdkCallback<Bitmap> {
    }

    MmdkRequest getUserInfo(MmdkUserInfoCallback callback);

    /**
     * Sends every field of info, changed or not, with the birthdate reduced to a day.
     */
    MmdkRequest updateUserInfo(MmdkUserInfo info, MmdkUserUpdateCallback callback);

    /**
     * The user id goes in the request, and the answer is a decoded JPEG.
     */
    MmdkRequest getProfilePicture(Long userId, MmdkProfilePictureCallback callback);

    /**
     * The picture is sent as JPEG, so any transparency is lost.
     */
    MmdkRequest updateProfilePicture(Long userId, Bitmap picture, MmdkUserUpdateCallback callback);
}
