/*
 * Shows a binder's email address, taken from the "binder_email" argument, with two actions. One
 * opens the contacts app to add the address to a new or existing contact as a work email. The
 * other copies it to the clipboard and confirms with a toast. The action bar shows back text only
 * when this is not the root view, and onDestroy cancels the toast.
 */
package com.belrazo.binder.ui.conversation.settings;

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

/**
 * Fragment to show the Binder email address
 */
public class EmailAddressFragment extends BaseFragment2 implements View.OnClickListener, ActionBarProvider {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is also kept in rootView.
        rootView = inflater.inflate(R.layout.binder_email_address, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView tvBinderEmail = (TextView) view.findViewById(R.id.tv_binder_email);
        tvBinderEmail.setText(getEmail());

        Button btnAddToContacts = (Button) view.findViewById(R.id.btn_add_to_contacts);
        btnAddToContacts.setOnClickListener(this);
        Button btnCopyToClipboard = (Button) view.findViewById(R.id.btn_copy_to_clipboard);
        btnCopyToClipboard.setOnClickListener(this);
    }

    private String getEmail() {
        // Null arguments and a missing key both give "".
        return getArguments() == null ? "" : getArguments().getString("binder_email", "");
    }

    @Override
    public ActionBarCallback provideActionBar(boolean isRootView) {
        return new ActionBarCallback() {
            @Override
            public void attachActionBar(ActionBarView ab) {
                ab.setTitle(R.string.Email);
                // As the root view there is no back text; when pushed, a btn_left_text click pops
                // this fragment in onClick.
                if (!isRootView) {
                    ab.setLeftBackText(R.string.Back);
                }
                ab.hideRight();
            }
        };
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_add_to_contacts) {
            addToContacts();
        } else if (id == R.id.btn_copy_to_clipboard) {
            // Uses the application context and reads the address afresh from the arguments on each
            // click.
            ClipboardUtils.copyToClipboard(BinderAppDelegate.getInstance().getApplication(), getEmail());
            UiUtils2.showSingleToast(getContext(), R.string.Copied_Successfully);
        } else if (id == R.id.btn_left_text) {
            UiUtils2.popFragment(getActivity());
        }
    }

    private void addToContacts() {
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        // ACTION_INSERT_OR_EDIT with the contact item type lets the user pick an existing contact
        // or create a new one.
        intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);

        String email = getEmail();
        // An empty address adds no extras, so the contacts screen opens with no email filled in.
        if (!TextUtils.isEmpty(email)) {
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, email);
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK);
        }

        // When no app can take the intent, a Failed toast is shown instead of a crash.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            UiUtils2.showSingleToast(getContext(), R.string.Failed);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the showSingleToast calls in onClick and addToContacts.
        UiUtils2.cancelToast();
    }
}
