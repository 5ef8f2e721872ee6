package com.velvadex.mmdk;

import java.net.URLConnection;

/**
 * Signs the SDK's server requests with the consumer key and the signed-in user's token.
 */
public class MmdkSignature {

    private final String mConsumerKey;
    /**
     * Volatile, because the token may be set on one thread and read by requests signing on others.
     */
    private volatile String mToken;

    public MmdkSignature(String consumerKey) {
        mConsumerKey = consumerKey;
    }

    String getToken() {
        return mToken;
    }

    void setToken(String token) {
        mToken = token;
    }

    /**
     * Must be called before the connection connects, since request properties cannot be set
     * afterwards.
     */
    public void sign(URLConnection connection) {
        connection.setRequestProperty("Authorization",
                "OAuth oauth_consumer_key=\"" + mConsumerKey + "\", oauth_token=\"" + mToken + "\"");
    }

    /**
     * One server request: where it goes and what it carries.
     */
    public static class Request {

        private final String mScheme;
        private final String mHost;
        private final String mPath;
        /**
         * Requests are signed unless setShouldSign(false) is called.
         */
        private boolean mShouldSign = true;
        /**
         * Null means no body, and Api then sends the request as a GET.
         */
        private Object mJsonBody;

        /** @param scheme the scheme with its "://" */
        public Request(String scheme, String host, String path) {
            mScheme = scheme;
            mHost = host;
            // Api joins scheme, host and path with nothing between them, so the path must begin
            // with a slash.
            mPath = path;
        }

        public void setShouldSign(boolean shouldSign) {
            mShouldSign = shouldSign;
        }

        /** The object is sent as the request's JSON body. */
        public void setJsonBody(Object body) {
            mJsonBody = body;
        }

        public String getScheme() {
            return mScheme;
        }

        public String getHost() {
            return mHost;
        }

        public String getPath() {
            return mPath;
        }

        public boolean getShouldSign() {
            return mShouldSign;
        }

        public Object getJsonBody() {
            return mJsonBody;
        }
    }
}
