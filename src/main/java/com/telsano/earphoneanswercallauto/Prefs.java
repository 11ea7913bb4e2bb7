/*
 * Wraps the private SharedPreferences file named by Constants.appStaticName, taken from
 * MyApplication's instance, which must therefore exist first. Reads return the given default when
 * a key is absent, and writes use apply, which updates memory at once and saves in the background.
 */
package com.telsano.earphoneanswercallauto;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's settings, kept in the app's SharedPreferences so that they outlive the process.
 */
public class Prefs {
    private SharedPreferences mPreferences;

    public Prefs() {
        mPreferences = MyApplication.getInstance().getSharedPreferences(Constants.appStaticName, Context.MODE_PRIVATE);
    }

    public boolean getBooleanValue(String key, boolean defaultValue) {
        return mPreferences.getBoolean(key, defaultValue);
    }

    public int getIntValue(String key, int defaultValue) {
        return mPreferences.getInt(key, defaultValue);
    }

    public void putBooleanValue(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    public void putIntValue(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    public boolean isContainKey(String key) {
        return mPreferences.contains(key);
    }
}
