package com.velvadex.mmdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.velvadex.mmdk.record.MmdkRecordRetrieverFactory;
import com.velvadex.mmdk.request.RetrieverRetriable;
import com.velvadex.mmdk.request.RetrieverState;
import com.velvadex.mmdk.workout.WorkoutRetrieverFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's entry: initialised once per start with the application's consumer key and secret,
 * it keeps the signed-in user's token and hands out the factory of managers. Each start also
 * repeats the stored work that could not be finished before.
 */
public final class Mmdk {

    /** The SDK's own preferences. */
    public static final String PREFERENCES = "mmdk";
    private static final String TOKEN_KEY = "user_token";

    private static Context sAppContext;
    private static MmdkSignature sSignature;
    private static MmdkFactory sFactory;
    /** The factories of other flags, one a flag value. */
    private static final Map<Integer, MmdkFactory> sFactories = new HashMap<Integer, MmdkFactory>();

    private Mmdk() {
    }

    /** The secret belongs to the cloud's sign-in screen, which exchanges it for the user's token. */
    public static void initialize(Context context, String consumerKey, String consumerSecret) {
        // The application context, so that the static field never holds an activity.
        sAppContext = context.getApplicationContext();
        sSignature = new MmdkSignature(consumerKey);
        // Null when no one has signed in, or after logoutUser.
        sSignature.setToken(preferences().getString(TOKEN_KEY, null));
        sFactory = new MmdkFactory(sAppContext, sSignature, 0);
        synchronized (sFactories) {
            // Flag factories built before now hold the old signature. Clearing them makes
            // getFactory(flags) build new ones.
            sFactories.clear();
        }
        retryStoredWork();
    }

    public static MmdkFactory getFactory() {
        return sFactory;
    }

    /**
     * @param flags the feature options of the factory's managers: bit 1 runs their requests on
     * the calling thread, bits 2 and 4 choose the record manager's mock
     */
    public static MmdkFactory getFactory(int flags) {
        // The lock keeps it to one factory per flag value, even when threads race.
        synchronized (sFactories) {
            MmdkFactory factory = sFactories.get(flags);
            if (factory == null) {
                factory = new MmdkFactory(sAppContext, sSignature, flags);
                sFactories.put(flags, factory);
            }
            return factory;
        }
    }

    public static boolean isUserLoggedIn() {
        // initialize must have run first.
        return sSignature.getToken() != null;
    }

    /**
     * Opens the cloud's sign-in screen for a result: RESULT_OK when the user is signed in, 2 with
     * an int "errorCode" when the sign-in failed.
     * @return false when the sign-in screen cannot be opened
     */
    public static boolean loginUser(int requestCode, Activity caller) {
        Intent intent = new Intent(caller, MmdkLoginActivity.class);
        // resolveActivity returns null when MmdkLoginActivity is not declared in the manifest.
        if (caller.getPackageManager().resolveActivity(intent, 0) == null) {
            return false;
        }
        caller.startActivityForResult(intent, requestCode);
        return true;
    }

    /** Forgets the signed-in user's token, so that the next request asks to sign in again. */
    public static void logoutUser() {
        setUserToken(null);
    }

    /** Keeps the token that the sign-in screen granted. */
    static void setUserToken(String token) {
        // commit writes synchronously, so the token is stored before the in-memory one changes.
        preferences().edit().putString(TOKEN_KEY, token).commit();
        sSignature.setToken(token);
    }

    private static SharedPreferences preferences() {
        return sAppContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static void retryStoredWork() {
        final List<RetrieverState> stored = RetrieverState.list(sAppContext);
        if (stored.isEmpty()) {
            return;
        }
        // Captured here, so a later initialize replacing the statics does not change what the
        // worker uses.
        final Context context = sAppContext;
        final MmdkSignature signature = sSignature;
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                for (RetrieverState state : stored) {
                    RetrieverRetriable<?, ?, ?> retriever = null;
                    // Stored work from any other factory name is skipped.
                    if (WorkoutRetrieverFactory.NAME.equals(state.getFactory())) {
                        retriever = new WorkoutRetrieverFactory(context, signature, state.getFlags())
                                .getRetriever(state.getRetriever());
                    } else if (MmdkRecordRetrieverFactory.NAME.equals(state.getFactory())) {
                        retriever = new MmdkRecordRetrieverFactory(context, signature, state.getFlags())
                                .getRetriever(state.getRetriever());
                    }
                    if (retriever != null) {
                        retriever.retry(state);
                    }
                }
            }
        }, "mmdk-retry");
        // A daemon thread, so the retries never keep the process alive and initialize returns
        // without waiting.
        worker.setDaemon(true);
        worker.start();
    }
}
