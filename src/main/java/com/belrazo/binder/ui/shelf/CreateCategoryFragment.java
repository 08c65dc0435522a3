/*
 * Collects the name for a new category. Next passes the name as the initial topic to a
 * CategoryBinderSelectFragment, and Cancel finishes the activity with a transition. The action bar
 * supplies the Cancel and Next labels, and onClick routes their clicks by view id. The keyboard is
 * raised for the name field as soon as the view exists.
 */
package com.belrazo.binder.ui.shelf;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.ActionBarCallback;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.widget.ActionBarView;

public class CreateCategoryFragment extends BaseFragment2 implements View.OnClickListener,
        ActionBarProvider {

    /**
     * Tag that ShelfFragment uses when it starts this screen.
     */
    public static String FRAGMENT_TAG = "create_category_fragment";

    private EditText topicEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_create_category, container, false);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.btn_left_text == id) {
            goBack();
        } else if (R.id.btn_right_text == id) {
            submitTopic();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        topicEdit = (EditText) view.findViewById(R.id.et_topic);
        // Posting repeats the keyboard request after the current layout pass, in addition to the
        // direct call at the end of this method.
        topicEdit.post(new Runnable() {
            @Override
            public void run() {
                if (topicEdit != null) {
                    UiUtils.showKeyboard(getActivity(), topicEdit);
                }
            }
        });

        TextView requiredTv = (TextView) view.findViewById(R.id.tv_required);
        // Wraps the localized Required string in parentheses, so a string X is shown as (X).
        requiredTv.setText(String.format("%s%s%s", "(", getResources().getString(R.string.Required), ")"));

        UiUtils.showKeyboard(getActivity(), topicEdit);
    }

    @Override
    public ActionBarCallback provideActionBar(boolean isRootView) {
        return new ActionBarCallback() {
            @Override
            public void attachActionBar(ActionBarView actionbar) {
                actionbar.setTitle(R.string.create_category);
                actionbar.setLeftText(R.string.Cancel);
                actionbar.setRightTextBold(R.string.Next);
            }
        };
    }

    /////////////////////////////////////////////////////////////////////////
    // helper
    /////////////////////////////////////////////////////////////////////////

    public void goBack() {
        UiUtils2.finishWithTransition(getActivity());
    }

    public void submitTopic() {
        String topic = topicEdit.getText().toString();
        // An empty field does nothing, so Next has no effect until a name is typed; a name made
        // only of spaces is not empty and goes through.
        if (!TextUtils.isEmpty(topic)) {
            UiUtils.hideKeyboard(getActivity(), topicEdit);

            CategoryBinderSelectFragment fragment = new CategoryBinderSelectFragment();
            Bundle args = new Bundle();
            args.putString("initial_topic", topic);
            UiUtils2.showFragmentInstanceWithTag(getActivity(), fragment, args, true,
                    "category_add_binders_fragment");
        }
    }
}
