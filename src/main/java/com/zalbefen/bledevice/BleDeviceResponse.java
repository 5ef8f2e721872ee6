package com.zalbefen.bledevice;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The response code of a device answer that could not be read, sent with the freerun ERROR
 * broadcast.
 */
public class BleDeviceResponse implements Parcelable {
    private final byte responseCode;

    public BleDeviceResponse(byte responseCode) {
        this.responseCode = responseCode;
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeToParcel and createFromParcel must keep the same fields in the same order. Here
        // that is the single byte.
        dest.writeByte(responseCode);
    }

    /**
     * Android unparcels only through a public static field named CREATOR.
     */
    public static final Creator<BleDeviceResponse> CREATOR = new Creator<BleDeviceResponse>() {
        @Override
        public BleDeviceResponse createFromParcel(Parcel in) {
            return new BleDeviceResponse(in.readByte());
        }

        @Override
        public BleDeviceResponse[] newArray(int size) {
            return new BleDeviceResponse[size];
        }
    };
}
