/*
 * Wraps an Intent so the picker's result fields, a list of file paths and an original-size flag,
 * are written and read under fixed extra keys. The wrapped intent either targets a given activity
 * class for launching or is an existing intent used to return results.
 */
package com.belrazo.binder.ui.imagepicker;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.belrazo.binder.ui.common.Navigator;

import java.util.ArrayList;

public class PickerResultIntent {

    private Intent intent;

    public PickerResultIntent(Context packageContext, Class<?> cls) {
        intent = new Intent(packageContext, cls);
    }

    public PickerResultIntent(Context packageContext) {
        this(packageContext, Navigator.getActivityClass(6));
    }

    public PickerResultIntent(Intent intent) {
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }

    public void setPathList(ArrayList<String> paths) {
        intent.putStringArrayListExtra("key_path_list",
                paths);
    }

    public ArrayList<String> getPathList() {
        return intent.getStringArrayListExtra(
                "key_path_list");
    }

    /**
     * Reads false when the flag was never set; getPathList() returns null in the same case.
     */
    public boolean isOriginalSize() {
        return intent.getBooleanExtra("key_original_size", false);
    }

    public void setOriginalSize(boolean selected) {
        intent.putExtra("key_original_size", selected);
    }

    /**
     * Does nothing when the fragment is null.
     */
    public void startForResult(Fragment fragment, int code) {
        if (fragment != null) {
            fragment.startActivityForResult(intent, code);
        }
    }
}
