/*
 * Holds the parsed curve-graph answer and moves it through a Parcel: the start time is written
 * first and the typed record list after it, and the creator reads them back in that same order,
 * using ActivityRecord's own creator for each element.
 */
package com.drarilio.bledevice.freerun;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Ten-minute activity records from the sports data curve graph request; the first one begins at
 * getDate(), in epoch milliseconds.
 */
public class SportsDataCurveGraphResponse implements Parcelable {
    private final long date;
    /**
     * Kept as the very list passed in, and getRecords hands out that same list, so changing the
     * returned list changes this response.
     */
    private final List<ActivityRecord> records;

    public SportsDataCurveGraphResponse(long date, List<ActivityRecord> records) {
        this.date = date;
        this.records = records;
    }

    public long getDate() {
        return date;
    }

    public List<ActivityRecord> getRecords() {
        return records;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(date);
        dest.writeTypedList(records);
    }

    public static final Creator<SportsDataCurveGraphResponse> CREATOR = new Creator<SportsDataCurveGraphResponse>() {
        @Override
        public SportsDataCurveGraphResponse createFromParcel(Parcel in) {
            return new SportsDataCurveGraphResponse(in.readLong(), in.createTypedArrayList(ActivityRecord.CREATOR));
        }

        @Override
        public SportsDataCurveGraphResponse[] newArray(int size) {
            return new SportsDataCurveGraphResponse[size];
        }
    };
}
