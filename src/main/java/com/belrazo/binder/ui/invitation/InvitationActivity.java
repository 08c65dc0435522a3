package com.belrazo.binder.ui.invitation;

import android.os.Bundle;
import android.view.View;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.ActionBarCallback;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.contacts.PeopleListFragment;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.widget.ActionBarView;

/**
 * The people list InviteActivity shows for picking invitees (in the mode its "invite_type"
 * argument names). The action button appears once something is picked and hands this screen's
 * arguments to the host's InvitationCallback.
 */
public class InvitationActivity extends PeopleListFragment implements ActionBarProvider {

    /**
     * Implemented by the activity hosting an invitation screen; the screens hand it their
     * arguments when the user confirms.
     */
    public interface InvitationCallback {
        void onFragmentAction(Bundle args);
    }

    private boolean actionVisible;

    public void setActionVisible(boolean visible) {
        actionVisible = visible;
        if (getActivity() instanceof MXStackActivity) {
            ActionBarView actionBar = ((MXStackActivity) getActivity()).getActionBarView();
            if (actionBar != null) {
                if (visible) {
                    actionBar.showRight();
                } else {
                    actionBar.hideRight();
                }
            }
        }
    }

    @Override
    public ActionBarCallback provideActionBar(boolean isRootView) {
        return new ActionBarCallback() {
            @Override
            public void attachActionBar(ActionBarView actionBar) {
                actionBar.setTitle(R.string.Invite);
                actionBar.setLeftText(R.string.Cancel);
                actionBar.setRightText(R.string.Done);
                if (!actionVisible) {
                    actionBar.hideRight();
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_right_text) {
            if (getActivity() instanceof InvitationCallback) {
                ((InvitationCallback) getActivity()).onFragmentAction(getArguments());
            }
        } else if (id == R.id.btn_left_text) {
            UiUtils2.finishWithTransition(getActivity());
        } else {
            super.onClick(v);
        }
    }
}
