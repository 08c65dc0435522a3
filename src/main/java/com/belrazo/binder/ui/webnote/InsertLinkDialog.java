/*
 * Dialog that collects a link URL and an optional title and passes them to the editor fragment's
 * insertLink. The insert button starts disabled and is turned on by a watcher on the URL field, so
 * it can only be clicked while the URL has non-blank text. Both buttons share one click handler,
 * which always dismisses the dialog at the end.
 */
package com.belrazo.binder.ui.webnote;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.belrazo.binder.R;

public class InsertLinkDialog extends DialogFragment implements View.OnClickListener {
    private EditText urlEditText;
    private EditText titleEditText;
    private WEditorFragment editorFragment;

    public static InsertLinkDialog newInstance(WEditorFragment webNoteEditFragment) {
        InsertLinkDialog f = new InsertLinkDialog();
        // The editor is kept both in this field and as the target fragment. The field is not
        // restored when the framework recreates the dialog, but the target fragment is, which is
        // why onClick falls back to it.
        f.editorFragment = webNoteEditFragment;
        f.setTargetFragment(webNoteEditFragment, 0);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(getString(R.string.insert_link));
        View view = inflater.inflate(R.layout.fragment_we_link_dialog, container);
        urlEditText = (EditText) view.findViewById(R.id.cw_et_link_url);
        urlEditText.setHint(getString(R.string.URL) + "("
                + getString(R.string.Required) + ")");
        titleEditText = (EditText) view.findViewById(R.id.cw_et_link_title);
        Button cancelBtn = (Button) view.findViewById(R.id.cw_btn_cancel);
        final Button insertBtn = (Button) view.findViewById(R.id.cw_btn_insert);
        insertBtn.setEnabled(false);

        cancelBtn.setOnClickListener(this);
        insertBtn.setOnClickListener(this);

        urlEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only text such as "   " counts as empty, so the button stays off.
                if (!TextUtils.isEmpty(s) && s.toString().trim().length() > 0) {
                    insertBtn.setEnabled(true);
                } else {
                    insertBtn.setEnabled(false);
                }
            }
        });

        return view;
    }

    @Override
    public void onClick(View v) {
        String url = urlEditText.getText().toString();
        if (!url.trim().toLowerCase().startsWith("http")) {
            url = "http://" + url.trim();
        }
        if (v.getId() == R.id.cw_btn_insert) {
            WEditorFragment editor = editorFragment != null ? editorFragment : (WEditorFragment) getTargetFragment();
            // Only the title is HTML-escaped; the URL is passed as built above.
            editor.insertLink(url, TextUtils.htmlEncode(titleEditText.getText().toString()));
        }

        dismiss();
    }
}
