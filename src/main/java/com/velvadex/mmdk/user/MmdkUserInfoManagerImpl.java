/*
 * Carries out each manager call by building a new retriever with the shared signature and flags
 * and handing it to MmdkRequest.execute with the callback and the input. Profile updates and
 * picture uploads share one update retriever type, told apart by the path passed in.
 */
package com.velvadex.mmdk.user;

import android.graphics.Bitmap;

import com.velvadex.mmdk.MmdkRequest;
import com.velvadex.mmdk.MmdkSignature;

/**
 * The User Manager over the SDK's user retrievers.
 */
public class MmdkUserInfoManagerImpl implements MmdkUserInfoManager {

    private final MmdkSignature mSignature;
    private final int mFlags;

    public MmdkUserInfoManagerImpl(MmdkSignature signature, int flags) {
        mSignature = signature;
        mFlags = flags;
    }

    @Override
    public MmdkRequest getUserInfo(MmdkUserInfoCallback callback) {
        return MmdkRequest.execute(new User31GetRetriever(mSignature, mFlags), callback, null);
    }

    @Override
    public MmdkRequest updateUserInfo(MmdkUserInfo info, MmdkUserUpdateCallback callback) {
        return MmdkRequest.execute(new User31UpdateRetriever<User31TransferObject>(mSignature,
                User31UpdateRetriever.UPDATE_USER_URL, mFlags), callback, User31TransferObject.fromUserInfo(info));
    }

    @Override
    public MmdkRequest getProfilePicture(Long userId, MmdkProfilePictureCallback callback) {
        return MmdkRequest.execute(new User31GetPictureRetriever(mSignature, mFlags), callback, userId);
    }

    @Override
    public MmdkRequest updateProfilePicture(Long userId, Bitmap picture, MmdkUserUpdateCallback callback) {
        // The bitmap is compressed to JPEG and Base64-encoded while the arguments are evaluated,
        // on the calling thread, before the request starts.
        return MmdkRequest.execute(new User31UpdateRetriever<Picture31TransferObject>(mSignature,
                User31UpdateRetriever.SET_PICTURE_URL, mFlags), callback,
                Picture31TransferObject.fromBitmap(userId, picture));
    }
}
