/*
 * Keeps Android Bundle state in namespaced entries. BundleKeys appends one fixed suffix to every
 * key it reads or writes, so several owners can share one bundle without their keys colliding.
 * StateSaver pairs a save hook with a restore hook for a target type, and both bodies are empty
 * here.
 */
package app.state;

import android.os.Bundle;
import android.os.Parcelable;

public class StateBundle {

    // Reads and writes bundle entries whose keys carry a fixed suffix.
    public static class BundleKeys {
        /**
         * The suffix is appended, not prepended: with suffix "_2", the key "count" is stored as
         * "count_2". The same instance, or an equal suffix, must be used for both put and get, or
         * the entry is not found.
         */
        private final String mSuffix;

        public BundleKeys(String suffix) {
            this.mSuffix = suffix;
        }

        public boolean getBoolean(Bundle bundle, String key) {
            return bundle.getBoolean(key + mSuffix);
        }

        public void putBoolean(Bundle bundle, String key, boolean value) {
            bundle.putBoolean(key + mSuffix, value);
        }

        public int getInt(Bundle bundle, String key) {
            return bundle.getInt(key + mSuffix);
        }

        public void putInt(Bundle bundle, String key, int value) {
            bundle.putInt(key + mSuffix, value);
        }

        public String getString(Bundle bundle, String key) {
            return bundle.getString(key + mSuffix);
        }

        public void putString(Bundle bundle, String key, String value) {
            bundle.putString(key + mSuffix, value);
        }

        public <T extends Parcelable> T getParcelable(Bundle bundle, String key) {
            return bundle.getParcelable(key + mSuffix);
        }

        public void putParcelable(Bundle bundle, String key, Parcelable value) {
            bundle.putParcelable(key + mSuffix, value);
        }
    }

    public static class StateSaver<T> extends StateBundle {
        public void save(T target, Bundle state) {
        }

        public void restore(T target, Bundle state) {
        }
    }
}
