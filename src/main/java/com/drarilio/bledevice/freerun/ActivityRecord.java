/*
 * Holds one activity sample: a mode and three short counters for steps, calories and distance,
 * with getters and setters. The sample can be sent through an Android Parcel. writeToParcel writes
 * the mode as a Serializable and then the three counters as ints, and the Parcel constructor reads
 * them back in that same order. CREATOR is how the platform rebuilds instances and arrays of them.
 */
package com.drarilio.bledevice.freerun;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

public class ActivityRecord implements Parcelable {
    public enum ActivityMode {
        DailyMode, SleepMode, SportsMode, Reserved
    }

    ActivityMode mode;
    /**
     * Each counter is a signed 16-bit value, so it holds -32768 to 32767, and the setters take
     * short, not int.
     */
    short steps, calories, distance;

    public ActivityRecord(ActivityMode mode, short steps, short calories, short distance) {
        super();
        this.mode = mode;
        this.steps = steps;
        this.calories = calories;
        this.distance = distance;
    }

    public ActivityRecord(Parcel in) {
        // The reads must follow writeToParcel's order exactly: mode, steps, calories, distance.
        // Reordering either side would mix up the fields.
        mode = (ActivityMode) in.readSerializable();
        // writeInt widened each short, so narrowing back to short gives the same value.
        steps = (short) in.readInt();
        calories = (short) in.readInt();
        distance = (short) in.readInt();
    }

    public ActivityMode getMode() {
        return mode;
    }

    public void setMode(ActivityMode mode) {
        this.mode = mode;
    }

    public short getSteps() {
        return steps;
    }

    public void setSteps(short steps) {
        this.steps = steps;
    }

    public short getCalories() {
        return calories;
    }

    public void setCalories(short calories) {
        this.calories = calories;
    }

    public short getDistance() {
        return distance;
    }

    public void setDistance(short distance) {
        this.distance = distance;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(mode);
        dest.writeInt(steps);
        dest.writeInt(calories);
        dest.writeInt(distance);
    }

    public static final Creator<ActivityRecord> CREATOR = new Creator<ActivityRecord>() {
        @Override
        public ActivityRecord createFromParcel(Parcel in) {
            return new ActivityRecord(in);
        }

        @Override
        public ActivityRecord[] newArray(int size) {
            return new ActivityRecord[size];
        }
    };

    @Override
    public String toString() {
        // Formats with the default locale, for example "ActivityRecord: SportsMode [120, 8, 95]".
        // A null mode prints as "(unknown)" rather than throwing.
        return String.format(Locale.getDefault(), "%s: %s [%d, %d, %d]", getClass().getSimpleName(),
                getMode() != null ? getMode().toString() : "(unknown)", steps, calories, distance);
    }
}
