/*
 * Carries the device clock value from the helper's parsed answer to its listener and through
 * Parcel boundaries such as intents; the parcel holds that one long and nothing else.
 */
package com.drarilio.bledevice.freerun;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The device clock read with the get-device-time request, in epoch milliseconds.
 */
public class GetDeviceTimeResponse implements Parcelable {
    private final long date;

    public GetDeviceTimeResponse(long date) {
        this.date = date;
    }

    public long getDate() {
        return date;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in step with createFromParcel, which reads back exactly this one long.
        dest.writeLong(date);
    }

    public static final Creator<GetDeviceTimeResponse> CREATOR = new Creator<GetDeviceTimeResponse>() {
        @Override
        public GetDeviceTimeResponse createFromParcel(Parcel in) {
            return new GetDeviceTimeResponse(in.readLong());
        }

        @Override
        public GetDeviceTimeResponse[] newArray(int size) {
            return new GetDeviceTimeResponse[size];
        }
    };
}
