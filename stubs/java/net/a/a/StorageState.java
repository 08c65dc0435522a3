// Stand-in for an unidentified local file-chooser library (named net.a.a in the code): storage state check.
package net.a.a;

import android.os.Environment;

public final class StorageState {
    private StorageState() {
    }

    /** True when shared storage can be read, so there is a folder tree to browse. */
    public static boolean isReadable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }
}
