/*
 * Reads, writes and removes string values in one private shared preferences file through a single
 * lazily created instance. Every operation needs the context from setContext; without it, writes
 * and removals log an error and do nothing, and reads log and return the caller's default.
 */
package com.belrazo.meetsdk.proxy;

import android.content.Context;
import android.content.SharedPreferences;

import com.belrazo.util.Log;

public class PreferenceStore {

    private static final String tag = PreferenceStore.class.getSimpleName();

    private static PreferenceStore instance = null;
    /**
     * Created on the first call and then reused, so a context set through any caller applies to
     * every later caller.
     */
    public static PreferenceStore getInstance() {
        if (instance == null) {
            instance = new PreferenceStore();
        }
        return instance;
    }

    private Context context = null;
    public void setContext(Context context) {
        this.context = context;
    }

    private static final String PREFS_NAME = "belrazo_meet_cfg";

    public void removeKey(String key) {
        if (context == null) {
            Log.e(tag, "delete key failed for context is null");
            return;
        }
        // Each call reopens the same named file in private mode, so all three methods share one
        // key space.
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            editor.remove(key);
            // commit stores the change synchronously, so it is persisted by the time removeKey
            // returns.
            editor.commit();
        }
    }

    public void putString(String key, String value) {
        if (context == null) {
            Log.e(tag, "write key failed for context is null");
            return;
        }
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(key, value);
            editor.commit();
        }
    }

    public String getString(String key, String defaultValue) {
        if (context == null) {
            Log.e(tag, "read key failed for context is null");
            return defaultValue;
        }
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (pref != null) {
            return pref.getString(key, defaultValue);
        }
        return defaultValue;
    }
}
