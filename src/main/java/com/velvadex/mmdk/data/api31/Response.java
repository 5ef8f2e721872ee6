package com.velvadex.mmdk.data.api31;

import com.google.gson.annotations.SerializedName;

/**
 * The server's answer envelope. Subclasses name the type of the data, so that Gson reads it.
 */
public class Response<T> {

    /**
     * Gson fills this from the answer's "data" field; if the field is absent, it stays null.
     */
    @SerializedName("data")
    T mData;

    public T getData() {
        return mData;
    }
}
