/*
 * Editor for a binder's description. It fills the text box from the "description" argument. Done
 * passes the text to the target fragment's setDescription, hides the keyboard and pops itself;
 * back pops without saving. Unlike the name editor it does not check for empty text, so "" is
 * passed on as well.
 */
package com.belrazo.binder.ui.conversation.settings;

import android.os.Bundle;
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
 * Binder Description Editor
 */
public class DescriptionEditFragment extends BaseFragment2 implements View.OnClickListener, ActionBarProvider {

    private EditText descriptionEditor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_binder_description_edit, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        descriptionEditor = (EditText) view.findViewById(R.id.et_des);
        // Filled once when the view is created, from the argument rather than from the presenter.
        descriptionEditor.setText(getDescription());
    }

    private String getDescription() {
        // Requires arguments to be set; editDescription always supplies the key, with null already
        // turned into "".
        String content = super.getArguments().getString("description", "");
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
                ab.setTitle(getString(R.string.Binder_description));
            }
        };
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.btn_right_text) {
            saveDescription();
        } else if (R.id.btn_left_text == id) {
            closeEditor();
        }
    }

    /**
     * The cast needs the target set to a BinderInfoEditFragment, as editDescription does with
     * request code 0.
     */
    private void saveDescription() {
        ((BinderInfoEditFragment) getTargetFragment()).setDescription(descriptionEditor.getText()
                .toString());
        UiUtils2.hideSoftKeyboard(getActivity(), descriptionEditor);
        closeEditor();
    }

    /**
     * Pops this fragment off the stack. The back button uses it too.
     */
    private void closeEditor() {
        UiUtils2.popFragment(getActivity());
    }
}
