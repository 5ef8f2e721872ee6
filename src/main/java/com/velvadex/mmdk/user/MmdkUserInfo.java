/*
 * Holds a user's profile as the app sees it: id, names, email, height and weight are fixed at
 * construction, while birthdate and sex can be changed before the object is passed back for an
 * update. The package-private constructor means instances are made inside the user package, for
 * example from a server answer.
 */
package com.velvadex.mmdk.user;

import com.velvadex.mmdk.data.Sex;

import java.io.Serializable;
import java.util.Date;

/**
 * The signed-in user's profile, in metric units: height in meters and weight in kilograms.
 */
public class MmdkUserInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Long mUserId;
    private final String mUserName;
    private final String mEmail;
    private final String mFirstName;
    private final String mLastName;
    /**
     * Not final, like mSex, so setBirthdate and setSex can change them; updateUserInfo sends
     * whatever values they hold then.
     */
    private Date mBirthdate;
    private Sex mSex;
    private final Double mHeight;
    private final Double mWeight;

    MmdkUserInfo(Long userId, String userName, String email, String firstName, String lastName,
            Date birthdate, Sex sex, Double height, Double weight) {
        mUserId = userId;
        mUserName = userName;
        mEmail = email;
        mFirstName = firstName;
        mLastName = lastName;
        mBirthdate = birthdate;
        mSex = sex;
        mHeight = height;
        mWeight = weight;
    }

    public Long getUserId() {
        return mUserId;
    }

    public String getUserName() {
        return mUserName;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getUserFirstName() {
        return mFirstName;
    }

    public String getUserLastName() {
        return mLastName;
    }

    public Date getBirthdate() {
        return mBirthdate;
    }

    public void setBirthdate(Date birthdate) {
        mBirthdate = birthdate;
    }

    public Sex getSex() {
        return mSex;
    }

    public void setSex(Sex sex) {
        mSex = sex;
    }

    public Double getHeight() {
        return mHeight;
    }

    public Double getWeight() {
        return mWeight;
    }
}
