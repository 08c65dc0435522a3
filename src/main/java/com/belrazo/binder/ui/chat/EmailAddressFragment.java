/*
 * Displays one email address taken from the fragment arguments and offers two actions on it. One
 * opens the system contact editor with the address prefilled as a work email, and the other copies
 * it to the clipboard and shows a toast. getBinderEmail reads the address from the arguments each
 * time it is needed. As an action bar provider the fragment supplies the title and the left and
 * right buttons, and onClick routes those button ids as well as its own two buttons.
 */
package com.belrazo.binder.ui.chat;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.base.ActionBarCallback;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.binder.ui.util.ClipboardUtils;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.widget.ActionBarView;

public class EmailAddressFragment extends BaseFragment2 implements View.OnClickListener, ActionBarProvider {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.binder_email_address, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final TextView tvBinderEmail = (TextView) view.findViewById(R.id.tv_binder_email);
        tvBinderEmail.setText(getBinderEmail());

        final Button btnAddToContacts = (Button) view.findViewById(R.id.btn_add_to_contacts);
        btnAddToContacts.setOnClickListener(this);
        final Button btnCopyToClipboard = (Button) view.findViewById(R.id.btn_copy_to_clipboard);
        btnCopyToClipboard.setOnClickListener(this);
    }

    private String getBinderEmail() {
        // Returns an empty string when there are no arguments or no binder_email entry, so the
        // text view and the clipboard never receive null.
        return getArguments() == null ? "" : getArguments().getString("binder_email", "");
    }

    @Override
    public ActionBarCallback provideActionBar(final boolean isRootView) {
        return new ActionBarCallback() {
            @Override
            public void attachActionBar(ActionBarView actionBar) {
                actionBar.setTitle(R.string.Email);
                // On the first screen there is nothing to go back to, so the left button is
                // hidden. Otherwise it reads Back.
                if (!isRootView) {
                    actionBar.setLeftBackText(R.string.Back);
                } else {
                    actionBar.hideLeft();
                }

                actionBar.setRightText(R.string.Cancel);
            }
        };
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.btn_add_to_contacts) {
            addToContacts();
        } else if (id == R.id.btn_copy_to_clipboard) {
            ClipboardUtils.copyToClipboard(BinderAppDelegate.getAppContext(), getBinderEmail());
            UiUtils2.showLongToastRes(BinderAppDelegate.getAppContext(), R.string.Copied_Successfully);
        } else if (id == R.id.btn_left_text) {
            UiUtils2.popFragment(this.getActivity());
        } else if (id == R.id.btn_right_text) {
            UiUtils2.finishWithTransition(EmailAddressFragment.this.getActivity());
        }
    }

    private void addToContacts() {
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);

        String email = getBinderEmail();
        // With no address the intent still opens the contact editor, just without an email filled
        // in.
        if (!TextUtils.isEmpty(email)) {
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, email);
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK);
        }

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            UiUtils2.showLongToastRes(BinderAppDelegate.getAppContext(), R.string.Failed);
        }
    }

}
