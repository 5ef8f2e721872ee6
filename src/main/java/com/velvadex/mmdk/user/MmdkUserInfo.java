package com.velvadex.mmdk.user;

import com.velvadex.mmdk.data.Sex;

import java.io.Serializable;
import java.util.Date;

/**
 * The signed-in user's profile, in metric units: height in meters and weight in kilograms.
 * (Only what the record save reads; the user manager's issue brings the whole class.)
 */
public class MmdkUserInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Date mBirthdate;
    private Sex mSex;
    private Double mHeight;
    private Double mWeight;

    public Date getBirthdate() {
        return mBirthdate;
    }

    public Sex getSex() {
        return mSex;
    }

    public Double getHeight() {
        return mHeight;
    }

    public Double getWeight() {
        return mWeight;
    }
}
