/*
 * Wraps a SharedPreferences with typed getters and setters; each put opens its own editor and
 * saves with apply, which updates memory at once and writes to disk asynchronously.
 */
package com.yy.mobile.util.pref;

import android.content.SharedPreferences;

public class YSharedPref {

    protected final SharedPreferences mPref;

    public YSharedPref(SharedPreferences pref) {
        mPref = pref;
    }

    public String getString(String key, String defValue) {
        return mPref.getString(key, defValue);
    }

    public void putString(String key, String value) {
        mPref.edit().putString(key, value).apply();
    }

    public int getInt(String key) {
        // A missing key reads as 0.
        return getInt(key, 0);
    }

    public int getInt(String key, int defValue) {
        return mPref.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        mPref.edit().putInt(key, value).apply();
    }
}
