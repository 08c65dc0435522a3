/*
 * Shows a modal editor prefilled with text passed through newInstance, and hands the edited text
 * to a presenter when Done is tapped. The starting text travels in the fragment arguments, so
 * onCreateDialog can read it back. The presenter is a plain field that has to be set with
 * setPresenter after creation. Both buttons hide the soft keyboard before the dialog closes.
 */
package com.belrazo.binder.ui.chat;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.util.UiUtils2;

public class EditTextDialog extends DialogFragment {
    private BinderListPresenter presenter;

    public EditTextDialog() {
    }

    /**
     * Stores oldText under the description key. A missing or null value makes onCreateDialog fall
     * back to an empty string.
     */
    public static EditTextDialog newInstance(String oldText) {
        EditTextDialog frag = new EditTextDialog();
        Bundle args = new Bundle();
        args.putString("description", oldText);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                this.getActivity(), R.style.MXAlertDialog);
        builder.setTitle(R.string.Edit);
        LayoutInflater inflater = this.getActivity().getLayoutInflater();
        final View view = inflater.inflate(R.layout.dialog_with_edit, null);
        final EditText editView = (EditText) view.findViewById(R.id.editText);
        editView.setMinLines(6);
        String content = this.getArguments().getString("description", "");
        editView.setText(content);
        // Places the cursor after the existing text, so typing appends to it instead of starting
        // at the front.
        if (!TextUtils.isEmpty(content)) {
            editView.setSelection(content.length());
        }
        builder.setView(view);
        builder.setPositiveButton(R.string.Done, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // If no presenter has been set, for example after the system recreates the
                // fragment with the empty constructor, Done only closes the dialog and hides the
                // keyboard.
                if (presenter != null) {
                    presenter.setDescription(editView.getText().toString());
                }

                UiUtils2.hideSoftKeyboard(EditTextDialog.this.getActivity(), editView);
            }
        });
        builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UiUtils2.hideSoftKeyboard(EditTextDialog.this.getActivity(), editView);
            }
        });
        return builder.create();
    }

    public void setPresenter(BinderListPresenter presenter) {
        this.presenter = presenter;
    }

}
