/*
 * Hosts the sign-up form. It creates and initializes a DefaultSignUpPresenter in onCreate,
 * attaches itself as the view once the layout exists, and passes form input to the presenter's
 * signUp. It also implements the view callbacks that show progress, show errors and navigate. An
 * optional helper from the app's push factory receives each lifecycle event and the activity
 * results when it is present. The agreement text gets clickable, colored spans that open the terms
 * and privacy URLs.
 */
package com.belrazo.binder.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.app.MainComponentProvider;
import com.belrazo.binder.ui.base.PresenterFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.common.ProgressHelper;
import com.belrazo.binder.ui.feature2.FeatureFlags;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.util.Log;

import java.net.URL;

public class SignUpFragment extends PresenterFragment<SignUpPresenter>
        implements View.OnClickListener, TextView.OnEditorActionListener, SignUpView {

    private final static String TAG = SignUpFragment.class.getSimpleName();

    private EditText firstNameEdit;
    private EditText lastNameEdit;
    private EditText emailEdit;
    private EditText passwordEdit;
    private TextView mPolicyText;

    /**
     * Optional helper from the push factory; a different type from this package's LoginView
     * despite the shared name, and null when the factory provides none.
     */
    private com.belrazo.binder.ui.contacts2.LoginView uiHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is built here, before any view exists, so uiHelper can be given it before
        // onViewCreated calls attachView.
        presenter = new DefaultSignUpPresenter();
        presenter.initialize(null);
        MainComponentProvider pushFactory = BinderAppDelegate.getInstance().getPushFactory();
        // Every use of uiHelper is null-checked, so the screen works without a push factory or
        // helper.
        if (pushFactory != null) {
            uiHelper = pushFactory.getLoginView();
            if (uiHelper != null) {
                uiHelper.attachPresenter(presenter);
                uiHelper.onCreated(this, savedInstanceState);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_signup, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (uiHelper != null) {
            // The helper sees the new view before the presenter is attached and before the
            // listeners below are set.
            uiHelper.onViewCreated(this, view, savedInstanceState);
        }
        presenter.attachView(this);
        Button signupButton = (Button) view.findViewById(R.id.btn_signup);
        signupButton.setOnClickListener(this);

        firstNameEdit = (EditText) view.findViewById(R.id.edit_firstname);
        lastNameEdit = (EditText) view.findViewById(R.id.edit_lastname);
        emailEdit = (EditText) view.findViewById(R.id.edit_email);
        passwordEdit = (EditText) view.findViewById(R.id.edit_password);
        firstNameEdit.setOnEditorActionListener(this);
        lastNameEdit.setOnEditorActionListener(this);
        emailEdit.setOnEditorActionListener(this);
        passwordEdit.setOnEditorActionListener(this);

        mPolicyText = (TextView) view.findViewById(R.id.tv_policy);

        ImageButton backButton = (ImageButton) view.findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        Button otherLoginButton = (Button) view.findViewById(R.id.btn_other_login);
        // The other-login button may be absent from the layout, but the other_login container is
        // looked up unconditionally when the flag is off.
        if (otherLoginButton != null) {
            otherLoginButton.setOnClickListener(this);
        }
        if (!FeatureFlags.getInstance().isEnabled(R.bool.enable_other_login_option)) {
            //remove the other login.
            view.findViewById(R.id.other_login).setVisibility(View.GONE);
        }
        setupAgreementText();
    }

    /**
     * Colors and links each phrase where it first appears in the sentence, because indexOf returns
     * the first match. For example, with text "Agree to Terms" and phrase "Terms", both spans
     * cover characters 9 to 14. A phrase missing from the localized sentence stays plain.
     */
    private void setupAgreementText() {
        String text =
                getResources().getString(R.string.By_signing_up_I_agree_to_the_Terms_of_Service_and_Privacy_Policy);
        String terms_of_service = getResources().getString(R.string.Terms_of_Service);
        String privacy_policy = getResources().getString(R.string.Privacy_Policy);
        SpannableStringBuilder style = new SpannableStringBuilder(text);

        if (text.indexOf(terms_of_service) != -1) {
            style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)),
                    text.indexOf(terms_of_service),
                    text.indexOf(terms_of_service) + terms_of_service.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The link movement method is what lets taps on a ClickableSpan reach onClick; it is
            // set inside the terms-of-service branch.
            mPolicyText.setMovementMethod(LinkMovementMethod.getInstance());
            style.setSpan(new NoUnderlineSpan() {
                @Override
                public void onClick(View widget) {
                    openTermsOfService();
                }

            }, text.indexOf(terms_of_service),
                    text.indexOf(terms_of_service) + terms_of_service.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (text.indexOf(privacy_policy) != -1) {
            style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)),
                    text.indexOf(privacy_policy), text.indexOf(privacy_policy) + privacy_policy.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(new NoUnderlineSpan() {
                @Override
                public void onClick(View widget) {
                    openPrivacyPolicy();
                }

            }, text.indexOf(privacy_policy),
                    text.indexOf(privacy_policy) + privacy_policy.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Set last, so the TextView receives the builder with every span already applied.
        mPolicyText.setText(style);
    }

    @Override
    public void onUserNotOnline() {

    }

    @Override
    public void onResume() {
        // The helper is notified before super.onResume, as onDetached comes before
        // super.onDestroy.
        if (uiHelper != null) {
            uiHelper.onAttached(this);
        }
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (uiHelper != null) {
            uiHelper.onActivityResult(this, requestCode, resultCode, intent);
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");
        if (uiHelper != null) {
            uiHelper.onDetached(this);
        }
        super.onDestroy();
    }

    @Override
    public void showProgress() {
        ProgressHelper.show(getActivity());
    }

    @Override
    public void hideProgress() {
        ProgressHelper.dismiss2();
    }

    @Override
    public void showLoginError(int errorCode) {
        Log.d(TAG, "showLoginError(), errorCode={}", errorCode);
        // The dialog always uses the same message; errorCode appears only in the log.
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessageRes(R.string.Login_failed);
        builder.setPositiveButtonRes(R.string.OK, this);
        super.showDialog(builder.create(), "login_failed_dialog");
    }

    @Override
    public void navigateToMain() {
        Log.i(TAG, "navigateToMain()");
        Navigator.navigateToTimeline(getActivity(), getActivity().getIntent());
        // Finishing the activity removes the sign-up screen from the back stack after navigation.
        getActivity().finish();
    }

    @Override
    public void navigateToMainAfterSignUp(boolean isSignUp) {
        Log.i(TAG, "navigateToMain()");
        // The app-wide flag is set before navigating, so it is in place when the timeline starts.
        BinderAppDelegate.getInstance().setFromSignUp(isSignUp);
        Navigator.navigateToTimeline(getActivity(), getActivity().getIntent());
        getActivity().finish();
    }

    @Override
    public void showSignUpError(String errorMessage) {
        Log.e(TAG, "Error when sign up: {}", errorMessage);
        // Shows the service's message text as given, for the long toast duration.
        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // Only the Done action submits and returns true; any other action returns false, leaving
        // it to the default editor handling.
        switch (actionId) {
            case EditorInfo.IME_ACTION_DONE:
                submitSignUp();
                handled = true;
                break;
        }
        return handled;
    }

    @Override
    public void onClick(View view) {
        // The button ids come from this fragment's layout; a view with any other id is ignored.
        int id = view.getId();
        if (R.id.btn_signup == id) {
            submitSignUp();
        } else if (R.id.btn_back == id) {
            backToFirstPage();
        } else if (id == R.id.btn_other_login) {
            openOtherLogin();
        }
    }

    private void backToFirstPage() {
        // The flipper is looked up in the activity, not in this fragment's view; if it is missing,
        // nothing happens and the keyboard stays open.
        ViewFlipper flipper = (ViewFlipper) super.getActivity().findViewById(R.id.flipper);
        if (flipper != null) {
            UiUtils.hideKeyboard(getActivity(), flipper);
            flipper.setDisplayedChild(0);
        }
    }

    private void submitSignUp() {
        UiUtils.hideKeyboard(getActivity(), getView());
        // All values but the password are trimmed; the password is sent as typed, and
        // whitespace-only input still counts as empty.
        String firstname = firstNameEdit.getText().toString().trim();
        String lastname = lastNameEdit.getText().toString().trim();
        String email = emailEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString();

        if (TextUtils.isEmpty(email)) {
            emailEdit.requestFocus();
        } else if (TextUtils.isEmpty(password.trim())) {
            passwordEdit.requestFocus();
        } else if (presenter != null) {
            //do sign up
            presenter.signUp(email, firstname, lastname, password);
        }
    }

    private void openOtherLogin() {
        // A null URL from the app delegate makes this a silent no-op, as with the terms and
        // privacy links below.
        URL otherLoginUrl = BinderAppDelegate.getInstance().getSsoLoginUrl();
        if (otherLoginUrl != null) {
            UiUtils2.openUrl(getActivity(), otherLoginUrl);
        }
    }

    final void openTermsOfService() {
        URL termsOfServiceUrl = BinderAppDelegate.getInstance().getTermsOfServiceUrl();
        if (termsOfServiceUrl != null) {
            UiUtils2.openUrl(getActivity(),termsOfServiceUrl);
        }
    }

    final void openPrivacyPolicy() {
        URL privacyPolicyUrl = BinderAppDelegate.getInstance().getPrivacyPolicyUrl();
        if (privacyPolicyUrl != null) {
            UiUtils2.openUrl(getActivity(),privacyPolicyUrl);
        }
    }

    /**
     * Draws link text in the primary color with no underline. Its own onClick does nothing; the
     * anonymous subclasses in setupAgreementText supply the action.
     */
    class NoUnderlineSpan extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(getResources().getColor(R.color.colorPrimary));
            ds.setUnderlineText(false);
        }
        @Override
        public void onClick(View widget) {
        }
    }
}
