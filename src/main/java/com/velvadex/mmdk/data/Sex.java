/*
 * The sex of a person, one of two values: male or female.
 */
package com.velvadex.mmdk.data;

public enum Sex {
    MALE,
    FEMALE
}
