/*
 * Full-screen, fixed-orientation host for the web note editor that asks before leaving with
 * unsaved edits. On back it locks orientation and syncs the editor found by tag "WEditorFragment".
 * If the editor reports changes, it shows a confirm dialog whose tag routes the answer to
 * onPositive or onNegative. The lock stays on until one of those, or the plain back path, releases
 * it.
 */
package com.belrazo.binder.ui.webnote;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.util.Log;

public class WebNoteActivity extends MXStackActivity {
    private final static String TAG = WebNoteActivity.class.getSimpleName();

    @Override
    protected boolean isFullscreenForced() {
        return true;
    }

    @Override
    protected boolean isOrientationFixed() {
        return true;
    }

    @Override
    public void onBackPressed() {
        UiUtils.lockOrientation(true, this);
        WEditorFragment editor = (WEditorFragment) findFragmentByTag("WEditorFragment");
        if (editor != null) {
            editor.syncModel();
            if (editor.contentChanged) {
                Log.d(TAG, "The editor is dirty.");

                AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(this);
                String message = BinderAppDelegate.getBrandedString(R.string
                        .discard_changes_confirm);
                builder.setMessage(message);
                builder.setPositiveButtonRes(R.string.YES, this);
                builder.setNegativeButtonRes(R.string.Cancel, this);
                super.showDialogFragment(builder.create(), "discard_changes_confirm");
                // Returning here leaves orientation locked and the back navigation pending; the
                // dialog buttons finish or cancel it.
                return;
            } else {
                editor.updateWebNote();
            }
        }
        UiUtils.lockOrientation(false, this);
        callSuperOnBackPressed();
    }

    public void callSuperOnBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onPositive(AlertDialogFragment dialog) {
        String tag = dialog.getTag();
        if ("discard_changes_confirm".equals(tag)) {
            // Confirming leaves the screen first, then unlocks and still calls updateWebNote on
            // the editor if it is found.
            callSuperOnBackPressed();
            UiUtils.lockOrientation(false, this);

            WEditorFragment editor = (WEditorFragment) findFragmentByTag("WEditorFragment");
            if (editor != null) {
                editor.updateWebNote();
            }
        }
    }

    @Override
    public void onNegative(AlertDialogFragment dialog) {
        String tag = dialog.getTag();
        if ("discard_changes_confirm".equals(tag)) {
            // Cancel only unlocks; the activity stays open with the edits.
            UiUtils.lockOrientation(false, this);
        }
    }
}
