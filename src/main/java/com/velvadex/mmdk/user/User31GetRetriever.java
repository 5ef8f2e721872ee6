/*
 * Reads the signed-in user's profile with a request that has no body and converts the answer's
 * transfer object into an MmdkUserInfo.
 */
package com.velvadex.mmdk.user;

import com.velvadex.mmdk.MmdkSignature;
import com.velvadex.mmdk.data.api31.Api;
import com.velvadex.mmdk.data.api31.Response;
import com.velvadex.mmdk.error.MmdkErrorType;
import com.velvadex.mmdk.request.Retriever;

/**
 * Gets the signed-in user's profile from the server.
 */
class User31GetRetriever extends Retriever<Void, MmdkUserInfo, MmdkUserInfoManager.MmdkUserInfoCallback> {

    protected static final String GET_USER_URL = "/3.1/users/get_user";

    private final MmdkSignature mSignature;

    User31GetRetriever(MmdkSignature signature, int flags) {
        super(flags);
        mSignature = signature;
    }

    @Override
    protected MmdkUserInfo retrieveData(Void param) {
        MmdkSignature.Request request = new MmdkSignature.Request("http://",
                "api.workouts.example", GET_USER_URL);
        UserResponse resp = Api.doRequestJson(this, mSignature, request, UserResponse.class);
        if (hasError()) {
            return null;
        }
        // The request's own error is returned first; an answer without data becomes SERVER_ERROR,
        // so a null result always has an error set.
        if (resp == null || resp.getData() == null) {
            setError(MmdkErrorType.SERVER_ERROR, new IllegalStateException("No user in the answer"));
            return null;
        }
        return resp.getData().toUserInfo();
    }

    private static class UserResponse extends Response<User31TransferObject> {

    }
}
