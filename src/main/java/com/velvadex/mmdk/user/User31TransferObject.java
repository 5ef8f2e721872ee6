/*
 * Converts a profile between MmdkUserInfo and the JSON shape the server uses, renaming fields
 * through Gson and turning the birthdate Date into a day string and back. Every other field is
 * copied unchanged in both directions.
 */
package com.velvadex.mmdk.user;

import com.google.gson.annotations.SerializedName;
import com.velvadex.mmdk.data.Sex;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The user's profile as the server sends and takes it: height in meters, weight in kilograms,
 * and the birthdate as a calendar day ("yyyy-MM-dd", in this device's time zone).
 */
class User31TransferObject {

    @SerializedName("user_id")
    Long mUserId;

    @SerializedName("username")
    String mUserName;

    @SerializedName("email")
    String mEmail;

    @SerializedName("first_name")
    String mFirstName;

    @SerializedName("last_name")
    String mLastName;

    @SerializedName("birthdate")
    String mBirthdate;

    @SerializedName("sex")
    Sex mSex;

    @SerializedName("height")
    Double mHeight;

    @SerializedName("weight")
    Double mWeight;

    /**
     * A new formatter per call, since SimpleDateFormat keeps mutable state and is not safe to
     * share between threads; Locale.US keeps the digits ASCII in any device locale.
     */
    private static SimpleDateFormat dayFormat() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    }

    MmdkUserInfo toUserInfo() {
        Date birthdate = null;
        try {
            // "1990-05-17" becomes midnight of that day in the default time zone; a null or
            // unreadable day leaves the birthdate null and keeps the rest of the profile.
            birthdate = (mBirthdate != null) ? dayFormat().parse(mBirthdate) : null;
        } catch (ParseException e) {
            // An unreadable day is no birthdate.
        }
        return new MmdkUserInfo(mUserId, mUserName, mEmail, mFirstName, mLastName, birthdate, mSex,
                mHeight, mWeight);
    }

    static User31TransferObject fromUserInfo(MmdkUserInfo info) {
        User31TransferObject user = new User31TransferObject();
        user.mUserId = info.getUserId();
        user.mUserName = info.getUserName();
        user.mEmail = info.getEmail();
        user.mFirstName = info.getUserFirstName();
        user.mLastName = info.getUserLastName();
        user.mBirthdate = (info.getBirthdate() != null) ? dayFormat().format(info.getBirthdate()) : null;
        user.mSex = info.getSex();
        user.mHeight = info.getHeight();
        user.mWeight = info.getWeight();
        return user;
    }
}
