/*
 * Collects free-text feedback and submits it through FeedbackPresenterImpl. The subject is built
 * from the account title, and version and device details are appended to the message. The action
 * bar's Send button appears only while the text is non-empty. A successful send closes the
 * activity, while a failure leaves the screen open. The presenter's link to this view lasts from
 * onViewCreated to onDestroyView.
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
import android.widget.EditText;

import com.belrazo.binder.R;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.base.ActionBarCallback;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.util.Log;

/**
 * A fragment to send feedback.
 */
public class SendFeedbackFragment extends BaseFragment2 implements View.OnClickListener, ActionBarProvider, FeedbackView {
    private static final String TAG = SendFeedbackFragment.class.getSimpleName();

    private EditText detailsEditText = null;

    private FeedbackPresenter presenter;

    /**
     * Captured when the action bar is attached; until then the text watcher does nothing, because
     * it checks this field for null.
     */
    private ActionBarView actionBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.presenter = new FeedbackPresenterImpl();
        this.presenter.bindModel(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_send_feedback, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        detailsEditText = view.findViewById(R.id.et_details);
        detailsEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (actionBar != null) {
                    // Empty text hides Send and any text shows it in bold, so the Send button
                    // exists only while the field has content.
                    if (TextUtils.isEmpty(charSequence)) {
                        actionBar.hideRight();
                    } else {
                        actionBar.setRightTextBold(R.string.Send);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        this.presenter.attachView(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A send that finishes after this point is dropped by FeedbackPresenterImpl's null-view
        // check, so a late result does not finish the activity.
        if (this.presenter != null) {
            this.presenter.detachView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.presenter != null) {
            this.presenter.destroy();
            this.presenter = null;
        }
    }

    @Override
    public ActionBarCallback provideActionBar(boolean isRootView) {
        return new ActionBarCallback() {
            @Override
            public void attachActionBar(ActionBarView actionbar) {
                SendFeedbackFragment.this.actionBar = actionbar;
                actionbar.setTitle(R.string.Submit_Feedback);
                actionbar.setLeftText(R.string.Cancel);
                actionbar.hideRight();
            }
        };
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_left_text) {
            UiUtils2.finishWithTransition(getActivity());
        } else if (id == R.id.btn_right_text) {
            sendFeedback();
        }
    }

    @Override
    public void onFeedbackSent() {
        UiUtils2.finishWithTransition(getActivity());
    }

    /**
     * Does nothing, so a failed send leaves the screen and the typed text as they were.
     */
    @Override
    public void onFeedbackError(int errCode, String errMessage) {

    }

    private void sendFeedback() {
        String subscription = MyProfileInteractorImpl.getInstance().getTitle();

        String userType;
        String category = "Product Feedback";
        // The title is mapped to a user type for the subject; for example, "belrazo-business-free"
        // gives "Business-ANDROID-Product Feedback", and any title not listed falls through to
        // "Business Pro".
        switch (subscription) {
            case "belrazo-business-single":
                userType = "Individual";
                break;
            case "belrazo-business-free":
                userType = "Business";
                break;
            default:
                userType = "Business Pro";
                break;
        }
        String subject = String.format("%s-ANDROID-%s", userType, category);
        String message = detailsEditText.getText().toString();
        if (message == null) {
            message = "";
        }
        // Newlines become <br /> tags, and the empty contact value adds a blank line; for example,
        // "Hi\nthere" becomes "Hi<br />there<br /><br />Sent via<br />..." followed by the version
        // and device lines.
        message = message.replaceAll("\\n", "<br />");
        String contact = "";
        String version = BinderAppDelegate.getInstance().getUiFactory().getVersionInfo().getVersionName();
        // The device is reported as the model and the OS release joined by a slash.
        String device = String.format("%s/%s", Build.MODEL, Build.VERSION.RELEASE);
        message = String.format("%s<br />%s<br />Sent via<br />Zentrova App Version: %s<br />Device/OS: %s",
                message, contact, version, device);

        Log.d(TAG, "clickOnSend(), subject={}, message={}", subject, message);
        if (this.presenter != null) {
            this.presenter.sendFeedback(subject, message);
        }
    }
}
