/*
 * A DirectoryFragment that runs with its own action bar: it asks the presenter for one on create,
 * closes the whole host activity on back, and labels the left action-bar button Cancel at the root
 * level and Back below it.
 */
package com.belrazo.binder.ui.contacts;

import android.os.Bundle;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.widget.ActionBarView;

public class ContactListFragment extends DirectoryFragment {
    private static final String TAG = ContactListFragment.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenter.provideActionBar(true);
    }

    public void setActionBar(ActionBarView actionbar) {
        this.actionBar = actionbar;
    }

    @Override
    public void goBack() {
        UiUtils2.finishWithTransition(getActivity());
    }

    @Override
    protected void updateTitle(String title, boolean isRoot) {
        super.updateTitle(title, isRoot);

        // Nothing is labelled until setActionBar has supplied a bar.
        if (actionBar != null) {
            if (isRoot) {
                actionBar.setLeftText(R.string.Cancel);
            } else {
                actionBar.setLeftBackText(R.string.Back);
            }
        }
    }
}
