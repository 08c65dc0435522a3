package com.belrazo.contacts;

import com.belrazo.binder.ui.util.UiUtils2;

/**
 * Contacts fragment that finishes the activity instead of going back.
 */
public class FinishingInviteContactsFragment extends InviteContactsFragment {
    /**
     * Always closes the whole activity, even when a parent StackFragment could pop this fragment.
     */
    @Override
    protected void goBack() {
        UiUtils2.finishWithTransition(getActivity());
    }
}
