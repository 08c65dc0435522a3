/*
 * Provides the email and password login form inside LoginActivity. It creates an
 * EmailLoginPresenter in onCreate and attaches itself as that presenter's LoginView in
 * onViewCreated. The login button and the keyboard Done action both run submitLogin, which hides
 * the keyboard and calls presenter.login only when both fields are non-empty. The forgot-password
 * and other-login buttons open URLs taken from BinderAppDelegate. On success it opens the timeline
 * with the activity's intent and finishes the activity; on failure it shows a login-failed dialog.
 */
package com.prisavik.apps.msc.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.prisavik.apps.msc.R;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.base.PresenterFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.common.ProgressHelper;
import com.belrazo.binder.ui.login.EmailLoginPresenter;
import com.belrazo.binder.ui.login.LoginPresenter;
import com.belrazo.binder.ui.login.LoginView;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.util.Log;

import java.net.URL;

public class LoginFragment extends PresenterFragment<LoginPresenter>
        implements View.OnClickListener, TextView.OnEditorActionListener, LoginView {
    private static final String TAG = com.belrazo.binder.ui.login.LoginFragment.class.getSimpleName();

    private Button loginButton;
    private EditText emailField;
    private EditText passwordField;

    /**
     * Every use is null-checked, so the resume, destroy and activity-result hooks do nothing while
     * it is null.
     */
    private com.belrazo.binder.ui.contacts2.LoginView loginHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any view exists; it is attached to this fragment only in onViewCreated,
        // once the fields are found.
        presenter = new EmailLoginPresenter();
        presenter.initialize(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onResume() {
        // The handler is attached before super.onResume runs.
        if (loginHandler != null) {
            loginHandler.onAttached(this);
        }
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (presenter != null) {
            presenter.attachView(this);
        }
        emailField = (EditText) view.findViewById(R.id.edt_email);
        passwordField = (EditText) view.findViewById(R.id.edt_password);

        // Both fields share one editor listener, so Done in either field submits the form.
        emailField.setOnEditorActionListener(this);
        emailField.setFocusable(true);
        emailField.requestFocus();
        passwordField.setOnEditorActionListener(this);

        loginButton = (Button) view.findViewById(R.id.button_login);
        loginButton.setOnClickListener(this);

        Button btnForgetPwd = (Button) view.findViewById(R.id.btn_forget_password);
        // The two optional buttons are looked up with null checks, so a layout without them still
        // works.
        if (btnForgetPwd != null) {
            btnForgetPwd.setOnClickListener(this);
        }

        Button otherLoginButton = (Button) view.findViewById(R.id.btn_other_login);
        if (otherLoginButton != null) {
            otherLoginButton.setOnClickListener(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (loginHandler != null) {
            loginHandler.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void showProgress() {
        // The progress UI is shown on the host activity.
        ProgressHelper.show(getActivity(), getString(R.string.Logging_In));
    }

    @Override
    public void showLoginError(int errorCode) {
        Log.d(TAG, "showLoginError(), errorCode={}", errorCode);
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessageRes(R.string.Login_failed);
        builder.setPositiveButtonRes(R.string.OK, this);
        showDialog(builder.create(), "login_failed_dialog");
    }

    @Override
    public void navigateToMain() {
        Log.d(TAG, "navigateToMain()");
        // The host activity's current intent is passed on, and the activity is then finished so
        // the user does not return to the login screen with back.
        Navigator.navigateToTimeline(getActivity(), getActivity().getIntent());
        getActivity().finish();
    }

    @Override
    public void onUserNotOnline() {

    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");
        if (loginHandler != null) {
            loginHandler.onDetached(this);
        }
        super.onDestroy();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Implement OnEditorActionListener
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;

        // Only Done is consumed; any other action returns false and is left to the default
        // handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            submitLogin();
            handled = true;
        }

        return handled;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Implement OnClickListener
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void onClick(final View v) {
        // Ids are compared in an if chain, and clicks from any other view are ignored.
        final int id = v.getId();
        if (R.id.button_login == id) {
            submitLogin();
        } else if (R.id.btn_forget_password == id) {
            openResetPasswordPage();
        } else if (id == R.id.btn_other_login) {
            openOtherLoginPage();
        }
    }

    private void openOtherLoginPage() {
        // The URL comes from BinderAppDelegate and is opened for the host activity.
        URL url = BinderAppDelegate.getInstance().getSsoLoginUrl();
        UiUtils2.openUrl(getActivity(), url);
    }

    private void openResetPasswordPage() {
        URL resetPwUrl = BinderAppDelegate.getInstance().getResetPasswordUrl();
        UiUtils2.openUrl(getActivity(), resetPwUrl);
    }

    private void submitLogin() {
        UiUtils.hideKeyboard(getActivity(), getView());

        // The first empty field gets focus and no login is sent. For example, a filled email with
        // an empty password moves focus to the password field.
        if (TextUtils.isEmpty(emailField.getText())) {
            emailField.requestFocus();
        } else if (TextUtils.isEmpty(passwordField.getText())) {
            passwordField.requestFocus();
        } else if (presenter != null) {
            presenter.login(emailField.getText().toString(), passwordField.getText().toString(), true);
        }
    }

}
