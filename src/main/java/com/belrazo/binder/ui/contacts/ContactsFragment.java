/*
 * Contacts list screen whose action bar shows the Contacts title, hides the left button and shows
 * a bold Close on the right. Tapping that right text finishes the activity with a transition.
 */
package com.belrazo.binder.ui.contacts;

import android.view.View;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.ActionBarCallback;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.widget.ActionBarView;

/**
 * A fragment of contacts.
 */
public class ContactsFragment extends PeopleListFragment implements View.OnClickListener, ActionBarProvider {

    @Override
    public ActionBarCallback provideActionBar(final boolean isRootView) {
        return new ActionBarCallback() {
            @Override
            public void attachActionBar(ActionBarView actionbar) {
                actionbar.setTitle(R.string.Contacts);
                actionbar.hideLeft();
                actionbar.setRightTextBold(R.string.Close);
            }
        };
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // This matches the right text slot that attachActionBar labels Close; clicks on any other
        // view id do nothing.
        if(id == R.id.btn_right_text) {
            UiUtils2.finishWithTransition(getActivity());
        }
    }
}
