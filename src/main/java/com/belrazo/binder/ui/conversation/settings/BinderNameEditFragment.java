/*
 * Editor for a binder's name. It fills the text box from the "binder_name" argument. Done passes
 * non-empty text to the target fragment's setName, hides the keyboard and pops itself; back pops
 * without saving. The target must be a BinderInfoEditFragment, because saveName casts to it.
 */
package com.belrazo.binder.ui.conversation.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.ActionBarCallback;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.widget.ActionBarView;

/**
 * Binder Name Editor
 */
public class BinderNameEditFragment extends BaseFragment2 implements
        View.OnClickListener, ActionBarProvider {

    private EditText nameEditor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_binder_name_edit, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        nameEditor = (EditText) view.findViewById(R.id.et_name);
        // Filled once when the view is created, from the argument rather than the current binder.
        nameEditor.setText(getName());
    }

    private String getName() {
        // Requires arguments to be set, as editName does; a missing key gives empty text.
        String content = super.getArguments().getString("binder_name", "");
        if (content == null) {
            content = "";
        }

        return content;
    }

    @Override
    public ActionBarCallback provideActionBar(boolean isRootView) {
        return new ActionBarCallback() {
            @Override
            public void attachActionBar(ActionBarView ab) {
                ab.setLeftBackText(R.string.Back);
                ab.setRightText(R.string.Done);
                ab.setTitle(getString(R.string.Topic));
            }
        };
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.btn_right_text) {
            saveName();
        } else if (R.id.btn_left_text == id) {
            closeEditor();
        }
    }

    private void saveName() {
        String name = nameEditor.getText().toString();
        // Empty text makes Done do nothing and keeps the editor open. Whitespace such as " "
        // passes, since TextUtils.isEmpty checks only the length.
        if (!TextUtils.isEmpty(name)) {
            ((BinderInfoEditFragment) getTargetFragment()).setName(name);
            UiUtils2.hideSoftKeyboard(getActivity(), nameEditor);
            closeEditor();
        }
    }

    /**
     * Pops this fragment. It is protected, so subclasses may override it.
     */
    protected void closeEditor() {
        UiUtils2.popFragment(getActivity());
    }
}
