package com.velvadex.mmdk.data.api31;

import com.bribenia.zalbefen_fitness.Settings;
import com.google.gson.JsonParseException;
import com.velvadex.mmdk.MmdkSignature;
import com.velvadex.mmdk.error.MmdkErrorType;
import com.velvadex.mmdk.request.Retriever;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.TimeZone;

/**
 * The SDK's transport: every server request goes through here, over HttpURLConnection, with
 * JSON read and written by Gson. A request with a body is a POST, any other a GET.
 */
public final class Api {

    /** The server keeps days and times of day in US Central time. */
    private static final TimeZone SERVER_TIME_ZONE = TimeZone.getTimeZone("America/Chicago");

    /**
     * Used for connecting and for each read. A stall fails with an IOException after 15 seconds
     * and is reported as a network error.
     */
    private static final int TIMEOUT_MILLIS = 15000;

    private Api() {
    }

    public static TimeZone getServerTimeZone() {
        return SERVER_TIME_ZONE;
    }

    /**
     * Sends the request, signed unless it says otherwise, and reads the answer as the type.
     * On failure the error is set on the caller and null is returned.
     */
    public static <T> T doRequestJson(Retriever<?, ?, ?> caller, MmdkSignature signature,
            MmdkSignature.Request request, Class<T> type) {
        // Declared outside the try so that finally can disconnect it on every path.
        HttpURLConnection conn = null;
        try {
            // Settings may point the SDK's host at another address, such as a server on this
            // machine.
            String host = Settings.mymapfitness_server.isEmpty() ? request.getHost()
                    : Settings.mymapfitness_server;
            // The parts are joined as they are, so the scheme carries its "://" and the path its
            // leading slash.
            conn = (HttpURLConnection) new URL(request.getScheme() + host + request.getPath())
                    .openConnection();
            conn.setConnectTimeout(TIMEOUT_MILLIS);
            conn.setReadTimeout(TIMEOUT_MILLIS);
            // Headers go on before the body is written or the response is read, since they cannot
            // be set once connected.
            if (request.getShouldSign()) {
                signature.sign(conn);
            }
            Object body = request.getJsonBody();
            if (body != null) {
                // With doOutput set, HttpURLConnection sends a POST. Without a body the request
                // stays a GET.
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(GsonFactory.getInstance().toJson(body).getBytes(StandardCharsets.UTF_8));
                }
            }
            // This sends the request and waits. Any status but 200, even another 2xx, counts as a
            // server error.
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                // Only the status is kept; the body of the error answer is not read.
                caller.setError(MmdkErrorType.SERVER_ERROR, new IOException("HTTP " + status));
                return null;
            }
            try (Reader in = new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8)) {
                // A malformed answer throws JsonParseException, which is reported as a server
                // error rather than a network error.
                return GsonFactory.getInstance().fromJson(in, type);
            }
        } catch (IOException e) {
            // Timeouts and unreachable hosts arrive here as IOExceptions.
            caller.setError(MmdkErrorType.NETWORK_ERROR, e);
        } catch (JsonParseException e) {
            caller.setError(MmdkErrorType.SERVER_ERROR, e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        // Reached only after an exception whose error has already been set on the caller.
        return null;
    }
}
