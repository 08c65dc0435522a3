/*
 * Extends the shared profile screen with an optional remove-from-contacts action and an action bar
 * that offers either Close or Back, each chosen by a boolean fragment argument. When
 * show_remove_from_contacts is true, the remove view is shown and a tap opens a confirmation
 * dialog. Its positive button comes back through onPositive, which matches the dialog tag and asks
 * the presenter to remove the contact.
 */
package com.belrazo.binder.ui.binderselect;

import android.os.Bundle;
import android.view.View;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.ActionBarCallback;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.widget.ActionBarView;

public class ContactProfileFragment extends ProfileBaseFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Read by the base onCreate to build the binder adapter and again in onViewCreated. A missing
     * argument bundle or a missing key both mean false.
     */
    @Override
    protected boolean showRemoveButton() {
        if (getArguments() != null) {
            return getArguments().getBoolean("show_remove_from_contacts", false);
        }
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the base onViewCreated, which hides the remove view, so the view is shown
        // only on this path.
        if (showRemoveButton()) {
            setRemoveButtonVisibility(View.VISIBLE);
            setRemoveClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRemoveContactDialog();
                }
            });
        }
    }

    @Override
    public void onPositive(AlertDialogFragment dlg) {
        String tag = dlg.getTag();
        // Only the removal confirmation removes the contact. The presenter is null once
        // onDestroy has run.
        if ("remove_contact_confirm_dlg".equals(tag)) {
            if (presenter != null) {
                presenter.removeContact();
            }
        }
    }

    /**
     * This fragment handles both buttons. The tag given to showDialog is the string onPositive
     * compares, so the two must stay equal. Cancel removes nothing because only onPositive acts on
     * the tag.
     */
    private void showRemoveContactDialog() {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessageRes(R.string.do_you_want_to_delete_the_contact);
        builder.setPositiveButtonRes(R.string.Delete, this);
        builder.setNegativeButtonRes(R.string.Cancel, this);
        AlertDialogFragment alertDialog = builder.create();
        super.showDialog(alertDialog, "remove_contact_confirm_dlg");
    }

    @Override
    public ActionBarCallback provideActionBar(boolean isRootView) {
        return new ActionBarCallback() {
            @Override
            public void attachActionBar(ActionBarView actionbar) {
                actionbar.setTitle(R.string.Profile);
                // With show_right_btn_as_normal true the bar shows Close on the right and hides
                // the left side. Otherwise it shows Back on the left and hides the right, which is
                // also what missing arguments give.
                if (showRightButtonAsNormal()) {
                    actionbar.setRightText(R.string.Close);
                    actionbar.hideLeft();
                } else {
                    actionbar.setLeftBackText(R.string.Back);
                    actionbar.hideRight();
                }
            }
        };
    }

    private boolean showRightButtonAsNormal() {
        if (getArguments() != null) {
            return getArguments().getBoolean("show_right_btn_as_normal", false);
        }
        return false;
    }

}
