/*
 * Signed-out screen. It shows the login page of a ViewFlipper, hosts LoginFragment for email
 * login, and owns an SsoLoginPresenter that reports back to it as a LoginView. On first creation
 * and on each new intent, checkIntent starts an SSO login from a belrazo-sso-login link, and
 * handleIntent routes the intent through IntentRouter. For a JOIN_MEET action, handleIntent first
 * shows the join-meet dialog, whose buttons return through onPositive and onNegative to route the
 * intent saved in the dialog arguments. A successful login opens the timeline with the current
 * intent and finishes this activity.
 */
package com.prisavik.apps.msc.login;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ViewFlipper;

import com.prisavik.apps.msc.R;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.base.BaseActivity;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.common.ProgressHelper;
import com.belrazo.binder.ui.download.IntentRouter;
import com.belrazo.binder.ui.login.LoginView;
import com.belrazo.binder.ui.login.SsoLogin;
import com.belrazo.binder.ui.login.SsoLoginPresenter;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.util.Log;

public class LoginActivity extends BaseActivity
        implements ViewPager.OnPageChangeListener, View.OnClickListener, AlertDialogFragment.CustomViewProvider, LoginView {
    private static final String TAG = LoginActivity.class.getSimpleName();

    /**
     * Child 1 is the login page; onActivityResult forwards results to the fragment only while that
     * child is displayed.
     */
    private ViewFlipper flipper;
    /**
     * Created in onCreate, then destroyed and set to null in onDestroy, which is why checkIntent
     * tests it before calling login.
     */
    private SsoLogin presenter;

    /**
     * Found in the layout and passed the activity results that onActivityResult receives while the
     * login page is shown.
     */
    private Fragment loginFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_signed_out);
        // Phones are locked to portrait; other devices keep their default orientation.
        if (UiUtils.isPhone(this)) {
            super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        flipper = (ViewFlipper) super.findViewById(R.id.flipper);
        // This app has no guide pages: the login page (child 1) shows at once.
        flipper.setDisplayedChild(1);

        loginFragment = (LoginFragment) super.findFragmentById(R.id.login_fragment);

        // attachView happens before checkIntent because checkIntent may call presenter.login,
        // whose progress, error and navigation callbacks come back to this activity.
        presenter = new SsoLoginPresenter();
        presenter.initialize(null);
        presenter.attachView(this);

        // Skipped when state is being restored, so a recreated activity does not start the SSO
        // login or route the link a second time.
        if (savedInstanceState == null) {
            checkIntent(super.getIntent());
        }
        // When handleIntent reports that it routed the intent, the intent is cleared. Later
        // getIntent calls, such as the one in navigateToMain, then get null instead of resending
        // it.
        if (savedInstanceState == null && handleIntent(super.getIntent())) {
            super.setIntent(null);
        }
    }

    @Override
    public void onPositive(AlertDialogFragment dialog) {
        String tag = dialog.getTag();
        // Only the join-meet dialog is handled here; the positive button of the login-failed
        // dialog also reaches this method and does nothing.
        if ("join_meet_dialog".equals(tag)) {
            // This EditText belongs to the custom view that getCustomView inflated for the same
            // tag.
            EditText etUserName = (EditText) dialog.getDialog().findViewById(R.id.editText);
            String userName = etUserName.getText().toString();
            Bundle args = dialog.getArguments();
            if (args != null) {
                // Present only when showJoinMeetDialog was given a non-null intent; otherwise
                // nothing is routed.
                Parcelable srcIntent = args.getParcelable("srcIntent");
                if (srcIntent instanceof Intent) {
                    ((Intent) srcIntent).putExtra("username", userName);
                    IntentRouter.routeIntent(this, (Intent) srcIntent);
                }
            }
        }
    }

    @Override
    public void onNegative(AlertDialogFragment dialog) {
        String tag = dialog.getTag();
        if ("join_meet_dialog".equals(tag)) {
            Bundle args = dialog.getArguments();
            if (args != null) {
                // Cancel still routes the saved intent, only without the username extra.
                Parcelable srcIntent = args.getParcelable("srcIntent");
                if (srcIntent instanceof Intent) {
                    IntentRouter.routeIntent(this, (Intent) srcIntent);
                }
            }
        }
    }

    @Override
    public View getCustomView(final AlertDialogFragment dialog) {
        View view = null;
        String tag = dialog.getTag();
        if ("join_meet_dialog".equals(tag)) {
            // Other tags get null from this method, so only the join-meet dialog receives the edit
            // field.
            view = super.getLayoutInflater().inflate(R.layout.dialog_with_edit, null);
            EditText editText = (EditText) view.findViewById(R.id.editText);
            editText.setHint(R.string.user_name);
        }
        return view;
    }

    /**
     * The tag "join_meet_dialog" is the key that onPositive, onNegative and getCustomView match
     * on, and this activity serves as both the button listener and the custom-view provider.
     */
    private void showJoinMeetDialog(Intent srcIntent) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(this);
        builder.setTitle(BinderAppDelegate.getBrandedString(R.string.Join_Meet));
        builder.setPositiveButtonRes(R.string.Join, this);
        builder.setNegativeButtonRes(R.string.Cancel, this);

        if (srcIntent != null) {
            Bundle args = new Bundle();
            args.putParcelable("srcIntent", srcIntent);
            builder.addArguments(args);
        }

        builder.setCustomView(this);
        builder.show(super.getSupportFragmentManager(), "join_meet_dialog");
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume()");
        super.onResume();
        BinderAppDelegate.setTopActivity(null); //reset the top activity
    }

    @Override
    protected void onDestroy() {
        // Destroyed before super.onDestroy and set to null so checkIntent cannot reach a destroyed
        // presenter.
        if (presenter != null) {
            presenter.destroy();
            presenter = null;
        }
        super.onDestroy();
    }

    @Override
    public void showProgress() {
        ProgressHelper.show(this, super.getString(R.string.Logging_In));
    }

    @Override
    public void hideProgress() {
        ProgressHelper.dismiss2();
    }

    @Override
    public void showLoginError(int errorCode) {
        Log.d(TAG, "showLoginError(), errorCode={}", errorCode);
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(this);
        builder.setMessageRes(R.string.Login_failed);
        builder.setPositiveButtonRes(R.string.OK, this);
        // This activity is the button listener, but onPositive ignores the "login_failed_dialog"
        // tag.
        showDialogFragment(builder.create(), "login_failed_dialog");
    }

    @Override
    public void navigateToMain() {
        // Passes the current intent, which is null if onCreate cleared it after routing.
        Navigator.navigateToTimeline(this, getIntent());
        super.finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Unlike onCreate, a new intent is both checked and routed without regard to saved state,
        // and it is not cleared afterwards.
        checkIntent(intent);
        handleIntent(intent);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, the whole app process is ended rather than just this
        // activity.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (flipper.getDisplayedChild() == 1 && loginFragment != null) {
            loginFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    // Starts an SSO login when the intent carries a belrazo-sso-login link.
    private void checkIntent(Intent intent) {
        if (intent == null) {
            Log.e(TAG, "checkIntent(), intent is null");
            return;
        }
        Uri uri = intent.getData();
        Log.d(TAG, "checkIntent(), uri = " + uri);
        // The scheme match is case-sensitive. For example, query values c_user=u1 and token=t1
        // lead to login("u1", "t1"), while a link missing either value logs "sso login failed".
        if (uri != null && "belrazo-sso-login".equals(uri.getScheme())) {
            String c_user = uri.getQueryParameter("c_user");
            String token = uri.getQueryParameter("token");

            if(!TextUtils.isEmpty(token) && !TextUtils.isEmpty(c_user)) {
                Log.d(TAG, "start sso login");
                if (presenter != null)
                    presenter.login(c_user, token);
            }else{
                Log.e(TAG, "sso login failed");
            }
        }
    }

    // Asks for a user name before joining a meet; any other intent is routed directly.
    private boolean handleIntent(Intent intent) {
        boolean routed;
        // A JOIN_MEET intent counts as routed as soon as the dialog is shown, although it is
        // routed only when a dialog button is pressed.
        IntentRouter.SsoAction action = IntentRouter.getAction(intent);
        if (action == IntentRouter.SsoAction.JOIN_MEET) {
            showJoinMeetDialog(intent);
            routed = true;
        }
        else {
            routed = IntentRouter.routeIntent(this, intent);
        }
        return routed;
    }

    @Override
    public void onUserNotOnline() {

    }
}
