/*
 * Shows a contact-support form where the user picks a topic and types details, then hands a
 * composed subject and HTML message to a feedback presenter. The presenter is created and bound in
 * onCreate, gets this fragment as its view in onViewCreated, is detached in onDestroyView and is
 * destroyed in onDestroy. The action bar's right button stays hidden until the details box holds
 * text. The screen closes when the presenter reports that the feedback was sent.
 */
package com.belrazo.binder.ui.settings;

import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.belrazo.binder.R;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.base.ActionBarCallback;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The view implementation to implement all methods of contact support
 */
public class ContactSupportFragment extends BaseFragment2 implements View.OnClickListener, AdapterView.OnItemSelectedListener,
        ActionBarProvider, FeedbackView {

    private static final String logTag = ContactSupportFragment.class.getSimpleName();

    private Spinner topicSpinner;
    private EditText detailsInput;
    private List<String> topics;
    private ActionBarView actionBar;
    private FeedbackPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Topic labels are localized for display, but their order must match the positions that
        // getSelectedTopic maps to fixed English names.
        topics = new ArrayList<>();
        topics.add(getString(R.string.Bug));
        topics.add(getString(R.string.Question));
        topics.add(getString(R.string.Billing_request));
        topics.add(getString(R.string.Sales_question));

        presenter = new FeedbackPresenterImpl();
        presenter.bindModel(null);
    }

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout is kept in the inherited rootView as well as being returned.
        rootView = inflater.inflate(R.layout.fragment_contact_support, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(android.view.View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        topicSpinner = (Spinner) view.findViewById(R.id.spinner);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, topics);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        topicSpinner.setAdapter(adapter);
        topicSpinner.setOnItemSelectedListener(this);

        detailsInput = (EditText) view.findViewById(R.id.et_details);
        detailsInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // actionBar is set only when provideActionBar's callback runs, so text changes
                // made before that leave the bar untouched.
                if (actionBar != null) {
                    if (TextUtils.isEmpty(s)) {
                        actionBar.hideRight();
                    } else {
                        actionBar.setRightTextBold(R.string.Send);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        presenter.attachView(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the view is released here; the presenter lives on until onDestroy, so a recreated
        // view attaches to the same presenter again.
        if (presenter != null)
            presenter.detachView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.destroy();
            presenter = null;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, android.view.View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onFeedbackSent() {
        // Once the presenter reports success, the hosting activity is finished with the app's
        // transition.
        UiUtils2.finishWithTransition(getActivity());
    }

    @Override
    public void onFeedbackError(int errorCode, String message) {
    }

    @Override
    public ActionBarCallback provideActionBar(boolean root) {

        return new ActionBarCallback() {
            @Override
            public void attachActionBar(ActionBarView bar) {
                actionBar = bar;
                actionBar.setTitle(R.string.Contact_Support);
                actionBar.setLeftText(R.string.Cancel);
                // The right button starts hidden and is shown by the details watcher once text is
                // entered.
                actionBar.hideRight();
            }
        };
    }

    @Override
    public void onClick(android.view.View view) {
        final int vId = view.getId();
        // The left button cancels without sending; the right one, labelled Send by the watcher,
        // triggers sendFeedback.
        if (vId == R.id.btn_left_text) {
            UiUtils2.finishWithTransition(getActivity());
        } else if (vId == R.id.btn_right_text) {
            sendFeedback();
        }
    }

    private void sendFeedback() {
        // The owner's title picks a user-type label: two known titles give Individual and
        // Business, and any other title gives Business Pro. With the first label and the spinner
        // at position 0, the subject reads Individual-ANDROID-Bug.
        String orgType = MyProfileInteractorImpl.getInstance().getTitle();
        String userTypeString;
        switch (orgType) {
        case "belrazo-business-single":
            userTypeString = "Individual";
            break;
        case "belrazo-business-free":
            userTypeString = "Business";
            break;
        default:
            userTypeString = "Business Pro";
            break;
        }
        String subject = String.format("%s-ANDROID-%s", userTypeString, getSelectedTopic());
        String details = detailsInput.getText().toString();
        if (details == null) {
            details = "";
        }
        String logPath = "";
        // Newlines in the details become <br /> breaks, and the app version name and the device
        // model/OS release are appended; for details "Hi", newline, "there", the message starts
        // Hi<br />there<br />.
        String message = String.format("%s<br />%s<br />Sent via<br />Acme App Version: %s<br />Device/OS: %s",
                details.replaceAll("\\n", "<br />"), logPath,
                BinderAppDelegate.getInstance().getUiFactory().getVersionInfo().getVersionName(), String.format("%s/%s",
                        Build.MODEL, Build.VERSION.RELEASE));
        Log.d(logTag, "clickOnSend(), subject={}, message={}", subject, message);

        // The presenter is null after onDestroy, so a late click sends nothing.
        if (presenter != null) {
            presenter.sendFeedback(subject, message);
        }
    }

    private String getSelectedTopic() {
        String result;
        if (topicSpinner == null) {
            result = "";
        } else {
            int pos = topicSpinner.getSelectedItemPosition();
            // Fixed English names are used instead of the displayed strings, so the subject is the
            // same in every locale; a position outside 0 to 3, such as -1 when nothing is
            // selected, gives an empty topic.
            switch (pos) {
            case 0:
                result = "Bug";
                break;
            case 1:
                result = "Question";
                break;
            case 2:
                result = "Billing request";
                break;
            case 3:
                result = "Sales question";
                break;
            default:
                result = "";
                break;
            }
        }
        return result;
    }
}
