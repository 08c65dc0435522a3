/*
 * Directory screen that closes by finishing its whole activity with a transition instead of
 * popping a fragment.
 */
package com.belrazo.binder.ui.contacts;

import com.belrazo.binder.ui.util.UiUtils2;

public class ChildDirectoryFragment extends DirectoryFragment {
    private static final String TAG = ChildDirectoryFragment.class.getSimpleName();

    @Override
    public void goBack() {
        UiUtils2.finishWithTransition(getActivity());
    }
}
