/*
 * Supplies the list row that starts inviting Google contacts: createView inflates and keeps the
 * row and its host fragment, and bindViews, which needs createView to have run first, sets the
 * icon, the label and a click handler. The click opens the invite screen in a way chosen by the
 * type of the host fragment, and passes the host's arguments along.
 */
package com.belrazo.contacts;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.prisavik.apps.msc.R;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.common.StackFragment;
import com.belrazo.binder.ui.contacts.InviteFragment;
import com.belrazo.binder.ui.contacts.PeopleListFragment;
import com.belrazo.binder.ui.contacts2.ContactView;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.widget.RoundedImageView;

public class GoogleContactsCell implements ContactView {
    /**
     * Host fragment captured by createView; the click handler reads its type, activity and
     * arguments.
     */
    private Fragment fragment;
    private View rootView;

    @Override
    public View createView(Fragment fragment, LayoutInflater inflater) {
        this.fragment = fragment;
        rootView = inflater.inflate(R.layout.item_other_contact_list, null);
        return rootView;
    }

    @Override
    public void bindViews() {
        RoundedImageView iconView = (RoundedImageView) rootView.findViewById(R.id.iv_logo);
        iconView.setBackgroundResource(com.belrazo.binder.R.drawable.section_google);
        TextView labelView = (TextView) rootView.findViewById(R.id.tv_title);
        labelView.setText(com.belrazo.binder.R.string.Google_contacts);
        // Choice by host: an InviteFragment whose parent is a StackFragment opens
        // InviteContactsFragment in a new activity, and an InviteFragment with any other parent
        // opens FinishingInviteContactsFragment instead. A PeopleListFragment shows
        // InviteContactsFragment inside its own activity, and any other host makes the click do
        // nothing.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(InviteFragment.class.isInstance(fragment)) {
                    InviteFragment contacts = (InviteFragment)fragment;
                    Fragment parent = contacts.getParentFragment();
                    if(parent instanceof StackFragment) {
                        UiUtils2.startActivityWithTag(fragment.getActivity(), Navigator.getActivityClass(8),
                                InviteContactsFragment.class.getName(), fragment.getArguments(), null);
                    } else {
                        UiUtils2.startActivityWithTag(fragment.getActivity(), Navigator.getActivityClass(8),
                                FinishingInviteContactsFragment.class.getName(), fragment.getArguments(), null);
                    }
                } else if(PeopleListFragment.class.isInstance(fragment)) {
                    UiUtils2.showFragment(fragment.getActivity(), InviteContactsFragment.class, fragment.getArguments(), true);
                }
            }
        });
    }
}
