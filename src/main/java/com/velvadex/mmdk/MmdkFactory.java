package com.velvadex.mmdk;

import android.content.Context;

import com.velvadex.mmdk.user.MmdkUserInfoManager;
import com.velvadex.mmdk.user.MmdkUserInfoManagerImpl;
import com.velvadex.mmdk.workout.MmdkWorkoutManager;
import com.velvadex.mmdk.workout.MmdkWorkoutManagerImpl;

/**
 * Hands out the SDK's managers, each working with the factory's flags.
 */
public class MmdkFactory {

    private final MmdkWorkoutManager mWorkoutManager;
    private final MmdkUserInfoManager mUserManager;

    MmdkFactory(Context context, MmdkSignature signature, int flags) {
        mWorkoutManager = new MmdkWorkoutManagerImpl(context, signature, flags);
        mUserManager = new MmdkUserInfoManagerImpl(signature, flags);
    }

    public MmdkWorkoutManager getWorkoutManager() {
        return mWorkoutManager;
    }

    public MmdkUserInfoManager getUserManager() {
        return mUserManager;
    }
}
