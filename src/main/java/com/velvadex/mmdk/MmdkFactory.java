/*
 * Gives callers the SDK's managers, all sharing one signature, and so one user token, and one flag
 * value. The workout, route and user managers are made once in the constructor, and the same
 * objects come back on every call. The record manager is instead fetched anew on each call from a
 * shared getInstance, and it is the mock whenever either FLAGS_MOCK bit is set.
 */
package com.velvadex.mmdk;

import android.content.Context;

import com.velvadex.mmdk.record.MmdkMock_RecordManager;
import com.velvadex.mmdk.record.MmdkRecordManager;
import com.velvadex.mmdk.record.MmdkRecordManagerImpl;
import com.velvadex.mmdk.route.MmdkRouteManager;
import com.velvadex.mmdk.route.MmdkRouteManagerImpl;
import com.velvadex.mmdk.user.MmdkUserInfoManager;
import com.velvadex.mmdk.user.MmdkUserInfoManagerImpl;
import com.velvadex.mmdk.workout.MmdkWorkoutManager;
import com.velvadex.mmdk.workout.MmdkWorkoutManagerImpl;

/**
 * Hands out the SDK's managers, each working with the factory's flags.
 */
public class MmdkFactory {

    /** Bits 2 and 4: the record manager is the mock. */
    public static final int FLAGS_MOCK = 6;

    /**
     * The application context, so the factory holds no activity; only getRecordManager uses it.
     */
    private final Context mAppContext;
    private final MmdkSignature mSignature;
    private final int mFlags;
    private final MmdkWorkoutManager mWorkoutManager;
    private final MmdkRouteManager mRouteManager;
    private final MmdkUserInfoManager mUserManager;

    MmdkFactory(Context context, MmdkSignature signature, int flags) {
        mAppContext = context.getApplicationContext();
        mSignature = signature;
        mFlags = flags;
        mWorkoutManager = new MmdkWorkoutManagerImpl(context, signature, flags);
        mRouteManager = new MmdkRouteManagerImpl(context, signature, flags);
        mUserManager = new MmdkUserInfoManagerImpl(signature, flags);
    }

    public MmdkWorkoutManager getWorkoutManager() {
        return mWorkoutManager;
    }

    public MmdkRouteManager getRouteManager() {
        return mRouteManager;
    }

    /** The record manager is one for the whole process, made with the flags of its first call. */
    public MmdkRecordManager getRecordManager() {
        // Any overlap with bits 2 and 4 picks the mock. For example, flags 2 gives 2 & 6 = 2, so
        // the mock is used, while flags 1 gives 1 & 6 = 0, so the real manager is used.
        if ((mFlags & FLAGS_MOCK) != 0) {
            return MmdkMock_RecordManager.getInstance(mAppContext, mFlags);
        }
        return MmdkRecordManagerImpl.getInstance(mAppContext, mSignature, mFlags);
    }

    public MmdkUserInfoManager getUserManager() {
        return mUserManager;
    }
}
