/*
 * Hosts the signed-out screen: a swipeable story pager with a title, a subtitle and dot
 * indicators, plus a ViewFlipper whose child 0 is the landing page, child 1 the login fragment and
 * child 2 the signup fragment. It is also the view for an SSO presenter, which starts a login from
 * an incoming URI with the belrazo-sso-login scheme. It also serves as the dialog delegate for a
 * join-meet prompt, which adds a user name to the launching intent before routing it. Static
 * factories build intents for the activity class that Navigator maps to 20.
 */
package com.belrazo.binder.ui.login;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.base.BaseActivity;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.common.ProgressHelper;
import com.belrazo.binder.ui.download.IntentRouter;
import com.belrazo.binder.ui.feature2.FeatureFlags;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.util.Log;

public class LoginActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener,
        AlertDialogFragment.CustomViewProvider, LoginView
{
    private static final String TAG = LoginActivity.class.getSimpleName();
    private ViewPager pager;
    private GuidePagerAdapter pagerAdapter;
    private ImageView[] dots;
    private ViewFlipper flipper;
    private SsoLogin loginPresenter;

    private TextView titleView;
    private TextView subtitleView;

    private String[] titles;
    private String[] subtitles;

    private Fragment loginFragment;
    private Fragment signupFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signed_out);

        // Phones are locked to portrait, and other devices keep their default orientation.
        if (UiUtils.isPhone(this))
        {
            super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        TextView loginButton = (TextView) super.findViewById(R.id.btn_login);
        if (loginButton != null)
        {
            loginButton.setOnClickListener(this);
        }

        TextView signupButton = (TextView) super.findViewById(R.id.btn_signup);
        if (signupButton != null)
        {
            // The signup button is hidden when the enable_sign_up flag is false, but its click
            // listener is still set.
            if(!FeatureFlags.getInstance().isEnabled(R.bool.enable_sign_up))
            {
                signupButton.setVisibility(View.GONE);
            }
            signupButton.setOnClickListener(this);
        }

        titleView = (TextView)super.findViewById(R.id.title);
        subtitleView = (TextView)super.findViewById(R.id.subtitle);
        // Both arrays are indexed by pager position minus one, so each needs one entry for every
        // story page.
        titles = getResources().getStringArray(R.array.story_title);
        subtitles = getResources().getStringArray(R.array.story_subtitle);

        initGuidePages();

        flipper = (ViewFlipper) super.findViewById(R.id.flipper);

        loginFragment = (LoginFragment) super.findFragmentById(R.id.login_fragment);
        signupFragment = (SignUpFragment) super.findFragmentById(R.id.signup_fragment);

        // The presenter is attached here so SSO logins started later from onNewIntent report
        // progress and results to this activity.
        loginPresenter = new SsoLoginPresenter();
        loginPresenter.initialize(null);
        loginPresenter.attachView(this);

        // The intent is handled only on a fresh start, not after recreation. Once it is consumed,
        // it is cleared, so navigateToMain then forwards a null source intent.
        if (savedInstanceState == null)
        {
            if (handleIntent(super.getIntent()))
            {
                super.setIntent(null);
            }
        }

    }

    @Override
    public void onPositive(AlertDialogFragment dialog)
    {
        // The dialog's fragment tag tells which prompt was confirmed. Only join_meet_dialog has a
        // positive action here.
        String tag = dialog.getTag();
        if ("join_meet_dialog".equals(tag))
        {
            EditText etUserName = (EditText) dialog.getDialog().findViewById(R.id.editText);
            String userName = etUserName.getText().toString();
            Bundle args = dialog.getArguments();
            if (args != null)
            {
                // The intent stored by showJoinMeetDialog gets the typed name as the username
                // extra, and is then routed as if it had arrived directly.
                Parcelable srcIntent = args.getParcelable("srcIntent");
                if (srcIntent instanceof Intent)
                {
                    ((Intent) srcIntent).putExtra("username", userName);
                    IntentRouter.route(this, (Intent) srcIntent);
                }
            }
        }
    }

    @Override
    public void onNegative(AlertDialogFragment dialog)
    {
    }

    @Override
    public View getCustomView(AlertDialogFragment dialog)
    {
        // Supplies the edit box shown inside the join-meet dialog. Any other dialog gets null and
        // so no custom view.
        String tag = dialog.getTag();
        View view = null;
        if ("join_meet_dialog".equals(tag))
        {
            LayoutInflater inflater = super.getLayoutInflater();
            view = inflater.inflate(R.layout.dialog_with_edit, null);
            EditText etFolderName = (EditText) view.findViewById(R.id.editText);
            etFolderName.setHint(R.string.user_name);
        }
        return view;
    }

    private void showJoinMeetDialog(Intent srcIntent)
    {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(this);
        builder.setTitle(BinderAppDelegate.getBrandedString(R.string.Join_Meet));
        builder.setPositiveButtonRes(R.string.Join, this);
        builder.setNegativeButtonRes(R.string.Cancel, this);
        // A null source intent leaves the dialog without arguments, so confirming it routes
        // nothing.
        if (srcIntent != null)
        {
            Bundle args = new Bundle();
            args.putParcelable("srcIntent", srcIntent);
            builder.addArguments(args);
        }
        builder.setCustomView(this);
        // The tag given here is the one onPositive and getCustomView compare against.
        builder.show(getSupportFragmentManager(), "join_meet_dialog");
    }

    @Override
    public void onResume()
    {
        Log.d(TAG, "onResume()");
        super.onResume();
        BinderAppDelegate.setTopActivity(null);
    }

    @Override
    protected void onDestroy()
    {
        // Destroying the presenter and clearing the field makes checkIntent skip any SSO login
        // that arrives after this point.
        if(loginPresenter!=null)
        {
            loginPresenter.destroy();
            loginPresenter = null;
        }
        super.onDestroy();
    }

    @Override
    public void showProgress()
    {
        ProgressHelper.show(this, getString(R.string.Logging_In));
    }

    @Override
    public void hideProgress()
    {
        ProgressHelper.dismiss2();
    }

    @Override
    public void showLoginError(int errorCode)
    {
        // The code is only logged. Every error code shows the same incorrect-credentials message.
        Log.d(TAG, "showLoginError(), errorCode={}", errorCode);
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(this);
        builder.setTitle(this.getResources().getString(R.string.Login_failed));
        builder.setMessage(this.getResources().getString(R.string.Incorrect_email_or_password_Please_verify_and_try_again));
        builder.setPositiveButtonRes(R.string.OK, this);
        super.showDialogFragment(builder.create(), "login_failed_dialog");
    }

    @Override
    public void onUserNotOnline()
    {
    }

    @Override
    public void navigateToMain()
    {
        // The current intent is passed on to the timeline before this activity finishes. It is
        // null if onCreate already consumed it.
        Navigator.navigateToTimeline(this, getIntent());
        super.finish();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // A new intent is first checked for an SSO login URI and then routed. Unlike in onCreate,
        // it is not cleared afterwards.
        checkIntent(intent);
        handleIntent(intent);

    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.btn_signup)
        {
            showSignupPage();
        }
        else if (id == R.id.btn_login)
        {
            showLoginPage();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {

    }

    @Override
    public void onPageSelected(int position)
    {
        if (pager != null)
        {
            // The first and last pages are empty placeholders; bounce back to the story pages.
            if (position == 0)
            {
                pager.setCurrentItem(position+1);
            }
            else if (position == pagerAdapter.getCount() - 1)
            {
                pager.setCurrentItem(position - 1);
            }

            // The text uses getCurrentItem rather than position, so a bounce off a placeholder is
            // reflected. Story page p shows titles[p-1]; for example, page 1 shows titles[0].
            titleView.setText(titles[pager.getCurrentItem()-1]);
            subtitleView.setText(subtitles[pager.getCurrentItem()-1]);

            updateDots(pager.getCurrentItem());
        }
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {

    }

    @Override
    public void onBackPressed()
    {
        // Back moves the flipper toward its landing child: children 1 and 2 return to 0, and child
        // 3 returns to 1. From child 0 the whole process is ended instead of just finishing the
        // activity.
        if (flipper.getDisplayedChild() == 1)
        {
            flipper.setDisplayedChild(0);
        }
        else if (flipper.getDisplayedChild() == 2)
        {
            flipper.setDisplayedChild(0);
        }
        else if (flipper.getDisplayedChild() == 3)
        {
            flipper.setDisplayedChild(1);
        }
        else
        {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A result goes only to the fragment whose flipper child is showing. A result that arrives
        // while another child is displayed is not forwarded.
        if (flipper.getDisplayedChild() == 1 && loginFragment != null)
        {
            loginFragment.onActivityResult(requestCode, resultCode, data);
        }
        if (flipper.getDisplayedChild() == 2 && signupFragment != null)
        {
            signupFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The copy keeps the source intent's action, data and extras but retargets it to the activity
     * class Navigator maps to 20. CLEAR_TOP finishes any activities above an existing instance in
     * the task.
     */
    public static Intent createIntent(Context context, Intent srcIntent)
    {
        Intent intent;
        if (srcIntent == null) {
            intent = new Intent(context, Navigator.getActivityClass(20));
        } else {
            intent = new Intent(srcIntent);
            intent.setClass(context, Navigator.getActivityClass(20));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * Starts the same activity with no source data, adding CLEAR_TASK on top of CLEAR_TOP.
     */
    public static Intent createClearIntent(Context context)
    {
        Intent intent = new Intent(context, Navigator.getActivityClass(20));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    /**
     * Builds the same intent as createIntent and also sets FLAG_ACTIVITY_CLEAR_TASK. The source
     * extras are copied onto the new intent as well.
     */
    public static Intent createClearTaskIntent(Context context, Intent srcIntent)
    {
        Intent intent;
        if (srcIntent == null) {
            intent = new Intent(context, Navigator.getActivityClass(20));
        } else {
            intent = new Intent(srcIntent);
            intent.setClass(context, Navigator.getActivityClass(20));
            intent.putExtras(srcIntent);
        }
        intent.setClass(context, Navigator.getActivityClass(20));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    /**
     * Marks dots[position] as selected and resets every other dot to the plain drawable. The
     * caller passes the pager's current item directly as the index.
     */
    private void updateDots(int position)
    {
        if (dots != null)
        {
            for (int i = 0; i < dots.length; i++)
            {
                dots[position].setImageResource(R.drawable.dot_selected);
                if(position!=i)
                {
                    dots[i].setImageResource(R.drawable.dot);
                }
            }
        }
    }

    /**
     * Acts only on URIs with the belrazo-sso-login scheme, and both c_user and token must be
     * non-empty. For example, ?c_user=u1&token=t1 calls loginPresenter.login("u1", "t1"), while a
     * missing value only logs an error.
     */
    private void checkIntent(Intent intent)
    {
        if (intent == null)
        {
            Log.e(TAG, "checkIntent(), intent is null");
            return;
        }

        Uri uri = intent.getData();
        Log.d(TAG, "checkIntent(), uri = " + uri);
        if (uri == null)
        {
            return;
        }
        else if ("belrazo-sso-login".equals(uri.getScheme()))
        {
            String userId = uri.getQueryParameter("c_user");
            String token = uri.getQueryParameter("token");
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(userId))
            {
                Log.d(TAG, "start sso login");
                if (loginPresenter != null)
                {
                    loginPresenter.login(userId, token);
                }
            }
            else
            {
                Log.e(TAG, "sso login failed");
            }
        }

    }

    private void initGuidePages()
    {
        // Creates one dot per child of this layout. When the layout is absent, dots stays null and
        // updateDots does nothing.
        LinearLayout indexView = (LinearLayout) super.findViewById(R.id.viewGroup);
        if(indexView!=null)
        {
            int viewsCount = indexView.getChildCount();
            dots = new ImageView[viewsCount];
            for (int i = 0; i < viewsCount; i++)
            {
                dots[i] = (ImageView) indexView.getChildAt(i);
            }
        }

        pager = (ViewPager) super.findViewById(R.id.vp_pages);
        if (pager != null)
        {
            // One page is kept alive on each side, so the adapter destroys and recycles pages
            // further away as the user swipes.
            pager.setOffscreenPageLimit(1);
            int pageMargin = getResources().getDimensionPixelSize(R.dimen.guide_page_margin);
            pager.setPageMargin(pageMargin);
            pager.setOnPageChangeListener(this);
            pagerAdapter = new GuidePagerAdapter(this);
            pager.setAdapter(pagerAdapter);
            // The pager starts on the first story page, not on the leading placeholder.
            pager.setCurrentItem(1);
        }
    }

    private void showLoginPage()
    {
        flipper.setDisplayedChild(1);
    }

    private void showSignupPage()
    {
        flipper.setDisplayedChild(2);
    }

    /**
     * Returns true when the intent is consumed. A join-meet action always counts as consumed,
     * because the dialog routes it later; for any other action, IntentRouter.route decides.
     */
    private boolean handleIntent(Intent intent)
    {
        IntentRouter.SsoAction action = IntentRouter.resolveAction(intent);
        if (action == IntentRouter.SsoAction.JOIN_MEET)
        {
            showJoinMeetDialog(intent);
            return true;
        }
        return IntentRouter.route(this, intent);
    }

}
