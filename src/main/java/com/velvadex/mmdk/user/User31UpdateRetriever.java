package com.velvadex.mmdk.user;

import com.velvadex.mmdk.MmdkSignature;
import com.velvadex.mmdk.data.api31.Api;
import com.velvadex.mmdk.data.api31.Response;
import com.velvadex.mmdk.error.MmdkErrorType;
import com.velvadex.mmdk.request.Retriever;

/**
 * Sends a profile, or a profile picture, to the server.
 * @return whether the server took it; null on failure
 */
class User31UpdateRetriever<P> extends Retriever<P, Boolean, MmdkUserInfoManager.MmdkUserUpdateCallback> {

    protected static final String UPDATE_USER_URL = "/3.1/users/update_user";
    protected static final String SET_PICTURE_URL = "/3.1/users/set_picture";

    private final MmdkSignature mSignature;
    private final String mPath;

    /** @param path UPDATE_USER_URL for a profile, SET_PICTURE_URL for a picture */
    User31UpdateRetriever(MmdkSignature signature, String path, int flags) {
        super(flags);
        mSignature = signature;
        mPath = path;
    }

    /** @param body the profile's or the picture's transfer object */
    @Override
    protected Boolean retrieveData(P body) {
        MmdkSignature.Request request = new MmdkSignature.Request("http://",
                "api.workouts.example", mPath);
        // The body is whichever transfer object the path expects; nothing here checks that the two
        // match.
        request.setJsonBody(body);
        UpdateResponse resp = Api.doRequestJson(this, mSignature, request, UpdateResponse.class);
        if (hasError()) {
            return null;
        }
        // A reply without data is a server error. So TRUE and FALSE come only from the server, and
        // null always has the error set.
        if (resp == null || resp.getData() == null) {
            setError(MmdkErrorType.SERVER_ERROR, new IllegalStateException("No answer to the update"));
            return null;
        }
        // FALSE is a refusal, not a failure: no error is set.
        return resp.getData();
    }

    private static class UpdateResponse extends Response<Boolean> {

    }
}
