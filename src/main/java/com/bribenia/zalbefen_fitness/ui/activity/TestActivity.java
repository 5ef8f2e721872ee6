/*
 * Declares an empty activity on the support library's FragmentActivity that adds no behaviour.
 */
package com.bribenia.zalbefen_fitness.ui.activity;

import android.support.v4.app.FragmentActivity;

public class TestActivity extends FragmentActivity {
}
