package com.belrazo.binder.ui.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.belrazo.binder.ui.app.BinderAppDelegate;

/**
 * The app's own settings, kept in the private "belrazo_cfg" preferences of the application that
 * BinderAppDelegate holds (the file FileShareFragment reads the signature path from).
 */
public class PreferenceUtils {
    private static final String PREFS_NAME = "belrazo_cfg";

    private static SharedPreferences getPreferences() {
        return BinderAppDelegate.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public static void setBoolean(String key, boolean value) {
        putBoolean(key, value);
    }

    public static int getInt(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public static String getPreference(String key, String defValue) {
        return getString(key, defValue);
    }

    public static void putString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    public static void remove(String key) {
        getPreferences().edit().remove(key).apply();
    }
}
