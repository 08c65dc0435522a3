/*
 * First step of binder creation: shows a topic field, opens the keyboard on it and forwards action
 * bar Back and Next taps to a CreateBinderPresenter, which calls back into navigateBack or
 * goToCoverChooser. The presenter is created and attached in onViewCreated, so it exists only once
 * the view does. Going forward copies the typed topic into this fragment's arguments under
 * initial_topic and opens ReviewBinderFragment with them.
 */
package com.belrazo.binder.ui.timeline.createbinder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.ActionBarCallback;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.PresenterFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.widget.ActionBarView;

/**
 *
 * Enter Binder Topic
 *
 */
public class CreateBinderFragment extends PresenterFragment<CreateBinderStep> implements View.OnClickListener, ActionBarProvider, CreateBinderView {
    public static String FRAGMENT_NAME = "create_binder_fragment";

    private EditText topicEditText;

    private ImageButton coverPlaceholder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_create_binder, container, false);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Left action bar text means Back and right means Next; any other id is ignored.
        int id = v.getId();
        if (R.id.btn_left_text == id) {
            presenter.goPrev();
        } else if (R.id.btn_right_text == id) {
            presenter.goNext();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The window belongs to the activity, so the pan mode set here is undone in onDestroyView
        // to keep it from carrying into later screens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // The model type is Void, so initialize gets null; attachView must follow so goPrev and
        // goNext can call back into this view.
        presenter = new CreateBinderPresenter();
        presenter.initialize(null);
        presenter.attachView(this);

        topicEditText = (EditText) view.findViewById(R.id.et_topic);
        // Posting defers the keyboard request until the field has been attached and laid out.
        topicEditText.post(new Runnable() {
            @Override
            public void run() {
                if (topicEditText != null) {
                    UiUtils.showKeyboard(CreateBinderFragment.this.getActivity(), topicEditText);
                }
            }
        });

        coverPlaceholder = (ImageButton) view.findViewById(R.id.btn_cover_placeholder);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED);
    }

    @Override
    public ActionBarCallback provideActionBar(boolean isRootView) {
        return new ActionBarCallback() {
            @Override
            public void attachActionBar(ActionBarView actionbar) {
                actionbar.setTitle(R.string.Binder_Topic);
                actionbar.setLeftBackText(R.string.Back);
                actionbar.setRightTextBold(R.string.Next);
            }
        };
    }

    @Override
    public void navigateBack() {
        getActivity().onBackPressed();
    }

    @Override
    public void goToCoverChooser() {
        // Reuses this fragment's own arguments bundle, adding the current topic text so the next
        // screen starts with it.
        Bundle args = getArguments();
        args.putString("initial_topic", topicEditText.getText().toString());
        UiUtils2.startActivityWithFragmentClass(getActivity(), Navigator.getActivityClass(8),
                ReviewBinderFragment.class,
                args);
    }

}
