/*
 * Shows the people list, with bots included, as a standalone Contacts screen. Its action bar has
 * no left button and a Close button on the right that finishes the activity with a transition. The
 * soft keyboard is asked to start hidden.
 */
package com.belrazo.binder.ui.contacts;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.ActionBarCallback;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.widget.ActionBarView;

/**
 * The simple fragment to show contact page.
 */
public class ContactsFragment2 extends PeopleListFragment implements ActionBarProvider {
    private static final String TAG = ContactsFragment2.class.getSimpleName();

    @Override
    public boolean shouldShowBots() {
        // Returning true makes this screen include bots in the people list.
        return true;
    }

    @Override
    public ActionBarCallback provideActionBar(boolean needBack) {
        return new ActionBarCallback() {
            @Override
            public void attachActionBar(ActionBarView actionbar) {
                // A title, no left button and a Close text on the right; onClick matches that
                // right-button id.
                actionbar.setTitle(R.string.Contacts);
                actionbar.hideLeft();
                actionbar.setRightText(R.string.Close);
            }
        };
    }

    @Override
    public void onClick(View v) {
        // Only the right text button is handled here; any other clicked view is ignored.
        if (v.getId() == R.id.btn_right_text) {
            UiUtils2.finishWithTransition(getActivity());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after the base onCreate; it asks the hosting window to keep the keyboard hidden
        // when the screen opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

}
