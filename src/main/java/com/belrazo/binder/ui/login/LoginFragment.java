/*
 * Provides the email and password login screen, acting as the view for an EmailLoginPresenter it
 * creates. An optional auth handler from the app's push factory is attached to the same presenter
 * and gets lifecycle, view and activity-result callbacks. Login starts from the done key or the
 * login button, once the network check passes and both fields are non-empty. When the presenter
 * reports that the user is not online, a handler resends the login once the SDK connects and gives
 * up with error 3000 after ten ticks.
 */
package com.belrazo.binder.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belrazo.binder.R;
import com.belrazo.binder.model.SdkProvider;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.app.MainComponentProvider;
import com.belrazo.binder.ui.base.PresenterFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.common.ProgressHelper;
import com.belrazo.binder.ui.feature2.FeatureFlags;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.isdk.BelrazoSdk;
import com.belrazo.util.Log;

import java.net.URL;

public class LoginFragment extends PresenterFragment<LoginPresenter> implements View.OnClickListener, TextView.OnEditorActionListener, LoginView
{
    private static final String TAG = LoginFragment.class.getSimpleName();

    private EditText emailField;
    private EditText passwordField;
    private Button loginButton;

    private com.belrazo.binder.ui.contacts2.LoginView authHandler;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The presenter is created here but attached to this fragment only in onViewCreated, after
        // the view fields exist.
        presenter = new EmailLoginPresenter();
        presenter.initialize(null);

        // The factory and its login view may each be null, and every later authHandler call is
        // guarded for that.
        MainComponentProvider factory = BinderAppDelegate.getInstance().getPushFactory();
        if (factory != null)
        {
            authHandler = factory.getLoginView();
            if (authHandler != null)
            {
                authHandler.attachPresenter(presenter);
                authHandler.onCreated(this, savedInstanceState);
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onResume()
    {
        if (authHandler != null)
        {
            // The handler is told of attachment on each resume, before the superclass resumes.
            // onDestroy pairs this with onDetached.
            authHandler.onAttached(this);
        }
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        if (authHandler != null)
        {
            authHandler.onViewCreated(this, view, savedInstanceState);
        }

        // The presenter is attached after the auth handler's onViewCreated, so the handler sees
        // the view first.
        if (presenter != null)
        {
            presenter.attachView(this);
        }

        emailField = (EditText) view.findViewById(R.id.edt_email);
        passwordField = (EditText) view.findViewById(R.id.edt_password);
        emailField.setOnEditorActionListener(this);
        emailField.setFocusable(true);
        emailField.requestFocus();
        passwordField.setOnEditorActionListener(this);

        loginButton = (Button) view.findViewById(R.id.button_login);
        loginButton.setOnClickListener(this);

        Button btnForgetPwd = (Button) view.findViewById(R.id.btn_forget_password);
        if (btnForgetPwd != null)
        {
            btnForgetPwd.setOnClickListener(this);
        }

        ImageButton back = (ImageButton) view.findViewById(R.id.btn_back);
        back.setOnClickListener(this);

        Button otherLoginButton = (Button) view.findViewById(R.id.btn_other_login);
        if (otherLoginButton != null)
        {
            otherLoginButton.setOnClickListener(this);
        }

        // When enable_other_login_option is false, the whole other-login row is hidden, not just
        // its button.
        if (!FeatureFlags.getInstance().isEnabled(R.bool.enable_other_login_option))
        {
            View otherLoginLayout = view.findViewById(R.id.other_login);
            otherLoginLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (authHandler != null)
        {
            authHandler.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void showProgress()
    {
        ProgressHelper.show(getActivity(), getString(R.string.Logging_In));
    }

    @Override
    public void showLoginError(int errorCode)
    {
        Log.d(TAG, "showLoginError(), errorCode={}", errorCode);
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setTitle(this.getResources().getString(R.string.Log_In_Failed));
        // Code 3000 is the one this fragment's retry handler raises when its ticks run out. Any
        // other code shows the incorrect-credentials message.
        if (errorCode == 3000)
        {
            builder.setMessage(this.getResources().getString(R.string.Err_User_Not_Online));
        }
        else
        {
            builder.setMessage(this.getResources().getString(
                                      R.string.Incorrect_email_or_password_Please_verify_and_try_again));
        }
        builder.setPositiveButtonRes(R.string.OK, this);
        super.showDialog(builder.create(), "login_failed_dialog");
    }

    // Retries the login once per second until the SDK is connected, for at most 10 attempts.
    private Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // countdownSeconds counts the remaining ticks. At zero the retry gives up, shows error
            // 3000 and resets to 10 for a later attempt.
            if (countdownSeconds == 0)
            {
                hideProgress();
                showLoginError(3000);
                countdownSeconds = 10;
            }
            else if (SdkProvider.getInstance().getConnectionState() == BelrazoSdk.ConnectionState.CONNECTED)
            {
                // When connected, the login is resent with the current field text and no further
                // tick is queued here. Another cycle starts only if onUserNotOnline is called
                // again.
                countdownSeconds--;
                presenter.login(emailField.getText().toString(), passwordField.getText()
                        .toString(), false);
            }
            else
            {
                // Not connected yet, so message 100 is queued again in one second and a tick is
                // used up. For example, starting from 10, ten unconnected ticks reach 0 and the
                // next tick reports failure.
                sendEmptyMessageDelayed(100, 1000);
                countdownSeconds--;
            }
        }
    };
    /**
     * This count is shared by the handler and onUserNotOnline, and only the give-up branch resets
     * it to 10.
     */
    private int countdownSeconds = 10;

    @Override
    public void onUserNotOnline()
    {
        // While the count is still 10 the first retry fires at once. Once a tick has been used,
        // later retries wait one second.
        timeoutHandler.sendEmptyMessageDelayed(100, countdownSeconds < 10 ? 1000 : 0);
    }

    @Override
    public void navigateToMain()
    {
        Log.d(TAG, "navigateToMain()");
        Navigator.navigateToTimeline(getActivity(), getActivity().getIntent());
        getActivity().finish();
    }

    @Override
    public void onDestroy()
    {
        Log.d(TAG, "onDestroy()");
        if (authHandler != null)
        {
            authHandler.onDetached(this);
        }
        // Pending retry messages are dropped so the handler stops using the presenter and fields
        // once the fragment is destroyed.
        timeoutHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onEditorAction(TextView v, final int actionId, KeyEvent event)
    {
        // Only the done action triggers a login, from either field. Returning false lets any other
        // action take its default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE)
        {
            attemptLogin();
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (R.id.button_login == id)
        {
            attemptLogin();
        }
        else if (R.id.btn_forget_password == id)
        {
            openForgotPassword();
        }
        else if (R.id.btn_back == id)
        {
            goBack();
        }
        else if (id == R.id.btn_other_login)
        {
            openOtherLogin();
        }
    }

    private void openOtherLogin()
    {
        // Nothing happens when the app has no SSO login URL.
        URL url = BinderAppDelegate.getInstance().getSsoLoginUrl();
        if (url != null)
        {
            UiUtils2.openUrl(getActivity(), url);
        }
    }

    private void goBack()
    {
        ViewFlipper flipper = (ViewFlipper) super.getActivity().findViewById(R.id.flipper);
        // With more than one flipper child, the keyboard is hidden and landing child 0 is shown.
        // With a single child the activity finishes, and without a flipper nothing happens.
        if (flipper != null && flipper.getChildCount() > 1)
        {
            UiUtils.hideKeyboard(getActivity(),flipper);
            flipper.setDisplayedChild(0);
        }
        else if (flipper != null)
        {
            getActivity().finish();
        }
    }

    private void openForgotPassword()
    {
        // Passes this fragment, request code 10001 and ForgotPasswordFragment's class name to
        // UiUtils2 to open the activity class Navigator maps to 8.
        UiUtils2.startActivityForResultFromFragment(getActivity(), this, 10001, Navigator
                                                            .getActivityClass(8),
                                                   ForgotPasswordFragment.class.getName(), null);
    }

    private void attemptLogin()
    {
        // Returns without logging in when the network check fails.
        if (!UiUtils.checkNetworkOnline(getContext())) {
            return;
        }
        UiUtils.hideKeyboard(getActivity(),getView());
        // Empty fields are not reported. Focus just moves to the first empty one, email before
        // password.
        if (TextUtils.isEmpty(emailField.getText()))
        {
            emailField.requestFocus();
        }
        else if (TextUtils.isEmpty(passwordField.getText()))
        {
            passwordField.requestFocus();
        }
        else
        {
            if (presenter != null)
            {
                presenter.login(emailField.getText().toString(), passwordField.getText().toString(), true);
            }
        }
    }

}
