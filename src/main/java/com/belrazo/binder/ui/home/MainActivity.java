/*
 * Hosts the signed-in home screen: a ViewPager of tab pages chosen by radio buttons, the header
 * shortcuts, and the routing of incoming intents and callbacks to a binder view. A tab click goes
 * to selectTab, which sets the check states and calls onCheckedChanged; that maps the view id to a
 * mode for presenter.selectTab, and openTab turns a mode into a pager page. Binder requests from
 * intents, search results, activity results and the static open-chat listener all end in
 * onBundleCallback or openBinderWithExtras, which choose between an in-place tablet view and a
 * separate chat screen. Upgrade prompts share pendingApkName between the version check, the
 * dialogs and the storage-permission result. onCreate must pass the login check before any view or
 * presenter is set up, and onDestroy clears the static listeners it registered.
 */
package com.belrazo.binder.ui.home;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.callback.AbstractMeetEvents;
import com.belrazo.binder.callback.BundleCallback;
import com.belrazo.binder.callback.MeetUiSettings;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Todo2;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.viewmodel.InviteesVO;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.app.ForceUpgradingDialog;
import com.belrazo.binder.ui.app.MainComponentProvider;
import com.belrazo.binder.ui.base.BaseActivity;
import com.belrazo.binder.ui.calendar.CalendarFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.contacts2.LoginView;
import com.belrazo.binder.ui.download.DeepLinkRouter;
import com.belrazo.binder.ui.download.IntentRouter;
import com.belrazo.binder.ui.download.ShareIntentHandler;
import com.belrazo.binder.ui.feature2.FeatureFlags;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.notification.PushNotificationHandler;
import com.belrazo.binder.ui.search.FavoriteListFragment;
import com.belrazo.binder.ui.search.MentionedMeFragment;
import com.belrazo.binder.ui.settings.EmailVerificationActivity;
import com.belrazo.binder.ui.settings.ProfileActivity;
import com.belrazo.binder.ui.settings.SettingsFragment;
import com.belrazo.binder.ui.todo.MyTodoActivity;
import com.belrazo.binder.ui.util.BinderUiUtils;
import com.belrazo.binder.ui.util.DownloadUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.vo.BinderFeedVO;
import com.belrazo.binder.ui.vo.BinderTodoVO;
import com.belrazo.binder.ui.vo.UserBinderViewItem;
import com.belrazo.binder.ui.vo.UserObjectVO;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.sdk.meet.model.Call;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.ocpsoft.prettytime.PrettyTime;
import org.parceler.Parcels;

public class MainActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener,
        TabHost.OnTabChangeListener, BundleCallback, ForceUpgradingDialog.ForceUpgradingListener, HomeView2 {
    private static String TAG = MainActivity.class.getSimpleName();

    /**
     * Created in onCreate only after the login check passes, so it stays null when the activity
     * finishes straight to login; hence the null checks before each use.
     */
    private HomeView presenter;

    private ViewPager tabPager;
    /**
     * Supplies the page fragments; openTab, the binder routing and onBackPressed fetch pages from
     * it by the HomePagerAdapter index constants.
     */
    private HomePagerAdapter pagerAdapter;

    /**
     * Last forced-upgrade state for which a dialog was shown. It is only ever set to true, so
     * checkUpdate shows the forced-upgrade dialog at most once per activity instance.
     */
    private boolean forceUpgradeShown;
    /**
     * APK file name waiting to be downloaded. It is set by showVersionUpdate and
     * onApkDownloadRequested, and read again when the user confirms the normal upgrade dialog or
     * grants the storage permission (request code 131).
     */
    private String pendingApkName;

    private MXAvatarImageView avatarView;
    private RadioButton timelineButton;
    private RadioButton callButton;
    private RadioButton meetButton;
    private RadioButton contactsButton;
    private RadioButton categoriesButton;

    private RadioButton portalButton;

    private RadioButton settingsButton;
    private TextView badgeView;

    private boolean paused2 = false;
    private BroadcastReceiver updateReceiver; //receive intent to check update.

    private Handler handler = new Handler();

    /*Cache the tabs, key = tab view id, value=tab view.*/
    private SparseArray<RadioButton> tabButtons = new SparseArray<RadioButton>();

    /**
     * The window format and layout are set, and the open-chat listener registered, before the
     * login check. Without a session the method returns right after checkLoginState has started
     * login and finished, leaving the pager, tabs and presenter unset. After that come the pager,
     * the tab buttons, the header buttons, the presenter, launch-intent routing, the plan-limit
     * callbacks and the update receiver, in that order.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate() begin");

        super.onCreate(savedInstanceState);
        super.getWindow().setFormat(PixelFormat.RGBA_8888);
        super.setContentView(R.layout.activity_belrazo_main);

        // Registered before the login check, so onDestroy always has this registration to clear.
        // handleSearchedBinder and onActivityResult reach this activity back through it.
        MeetUiSettings.setOpenChatEventListener(this);

        if (!checkLoginState()) {
            return;
        }

        tabPager = (ViewPager) super.findViewById(R.id.tabContent);
        // Keeps up to four pages on each side of the current one alive, so switching between the
        // tab pages does not rebuild their fragments.
        tabPager.setOffscreenPageLimit(4);
        pagerAdapter = new HomePagerAdapter(getSupportFragmentManager());
        tabPager.setAdapter(pagerAdapter);
        this.initTabs();
        this.initButtons();

        // initTabs has already run, so its first selectTab call found no presenter. The presenter
        // gets its model and view here before any intent routing can reach it.
        this.presenter = new HomePresenterImpl();
        this.presenter.bindModel(null);
        this.presenter.attachView(this);
        // Runs only on a fresh start. When the activity is recreated with saved state, the launch
        // intent is not routed a second time.
        if (savedInstanceState == null) {
            PushNotificationHandler.process(this, this.getIntent());
            DeepLinkRouter.handleDeepLink(this, 9, this.getIntent());
            ShareIntentHandler.handleShareIntent(this, 9, this.getIntent());
            if (IntentRouter.handleIntent(this, super.getIntent())) {
                // IntentRouter reported the launch intent as handled, so it is cleared and later
                // getIntent calls will not see it again.
                super.setIntent(null);
            }
        }

        // Turns plan-limit events from the meet layer into messages for showPlanInfo.
        // onBoardUsersExceeded and onStorageExceeded deliberately show nothing. onDestroy resets
        // this callback to null.
        MeetUiSettings.setUserActionExceededCallback(new AbstractMeetEvents() {
            @Override
            public void onMeetExpired(String meetId, long maxDuration) {
                showPlanInfo(BinderAppDelegate.getBrandedString(R.string.your_has_ended_to_remove_limitations_upgrade_your_plan));
            }

            @Override
            public void onMeetWillExpire(String meetId, long remainTime, long maxDuration) {
                // The PrettyTime reference is the epoch, so a Date holding remainTime milliseconds
                // formats as a plain length of time; for example 300000 ms becomes a five-minute
                // phrase.
                PrettyTime prettyTime = new PrettyTime(new Date(0));
                String interval = prettyTime.formatDuration(new Date(remainTime));
                showPlanInfo(BinderAppDelegate.getFormattedString(R.string.your_will_end_in_to_continue_your_upgrade_your_plan, interval));
            }

            @Override
            public void onSessionUsersExceeded(long maxNumber) {
                showPlanInfo(BinderAppDelegate.getFormattedString(R.string.to_invite_more_than_x_participants_upgrade_your_plan, maxNumber));
            }

            @Override
            public void onBoardUsersExceeded() {

            }

            @Override
            public void onStorageExceeded() {

            }

            @Override
            public void onFileSizeExceeded(String meetId, long fileSize) {
                // Whole megabytes, rounded down: 5242880 bytes gives 5, and 1572864 bytes (1.5 MB)
                // gives 1.
                int MBSize = (int) (fileSize / (1024 * 1024));

                showPlanInfo(BinderAppDelegate.getFormattedString(R.string.to_upload_a_file_larger_than_upgrade_your_plan, "" + MBSize));
            }

            @Override
            public void onHistoryLimitExceeded(long historyDuration) {
                // Whole days, rounded down, at 86400000 ms per day: 172800000 gives 2, and
                // anything under one day gives 0.
                int historyDay = (int) (historyDuration / (1000 * 60 * 60 * 24));
                showPlanInfo(BinderAppDelegate.getFormattedString(R.string.to_view_history_older_than_x_days_upgrade_your_plan, historyDay));
            }

            @Override
            public void onMeetTime(long sessionDuration) {
                // Same epoch-based formatting as onMeetWillExpire, applied to the requested
                // session length.
                PrettyTime prettyTime = new PrettyTime(new Date(0));
                String time = prettyTime.formatDuration(new Date(sessionDuration));
                showPlanInfo(BinderAppDelegate.getFormattedString(R.string.to_schedule_longer_than_upgrade_your_plan, time));
            }

            @Override
            public void onMeetEvent(String meetId, final long maxNumber) {
                // The binder is fetched asynchronously so that its owner can be offered as the
                // contact. A failed fetch shows nothing.
                MeetManager.getInstance().retrieveMeetBinder(meetId, new AsyncCallbacks.Callback() {
                    @Override
                    public void onCompleted(Object response) {
                        showMaxParticipantDialog((Userboard) response);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {

                    }

                    public void showMaxParticipantDialog(final Userboard response) {
                        MXAlertDialog.showConfirm(getApplicationContext(), null,
                                BinderAppDelegate.getFormattedString(R.string.you_cannot_join_this_because_it_has_reached_the_maximum_participant_limit_please_contact_the_host_fo,
                                        maxNumber), R.string.Send_Message_To_Host, new MXAlertDialog.ConfirmListener() {
                                    @Override
                                    public void onConfirm() {
                                        // The owner of the meet's inner binder is taken as the
                                        // host, and a new private chat is opened with that single
                                        // user id.
                                        BinderMember binderMember = response.getInnerBinder().getOwner();
                                        String userId = binderMember.getUserId2();
                                        InviteesVO inviteesVO = new InviteesVO();
                                        List<String> userIds = new ArrayList<>();
                                        userIds.add(userId);
                                        inviteesVO.setUserIds(userIds);
                                        Navigator.navigateToNewPrivateChat(MainActivity.this, inviteesVO);
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                    }
                });
            }
        });

        // Reruns checkUpdate whenever a local ACTION_CHECK_UPDATE broadcast arrives. It is
        // registered below and unregistered in onDestroy.
        this.updateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                MainActivity.this.checkUpdate();
            }
        };

        if (presenter != null) {
            // Asks the presenter to check for a newer version on the current domain URL. A newer
            // version is reported through showVersionUpdate.
            presenter.checkVersionUpdate(BinderAppDelegate.getInstance().getDomainUrl());
        }

        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, new IntentFilter("com.belrazo.action.ACTION_CHECK_UPDATE"));

        if (FeatureFlags.getInstance().isEnabled(R.bool.enable_all_permissions)) {
            UiUtils.requestAudioPermissions(this);
        }
        Log.i(TAG, "onCreate() end");
    }

    /**
     * Request code 131 is the one startApkDownload uses (0x83). When the first result is a grant,
     * the download of pendingApkName is retried; on denial nothing happens. Results for 4096 are
     * only logged, one line per permission. Any other code goes to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 131:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startApkDownload(pendingApkName);
                }
                break;

            case 4096:
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        Log.i(TAG, "onRequestPermissionsResult: {} granted!", permissions[i]);
                    } else {
                        Log.i(TAG, "onRequestPermissionsResult: {} denied!", permissions[i]);
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * paused2 is cleared on every resume. A pending sign-up opens email verification once and
     * clears its flag. Otherwise a pending organization invitation is handled once, and its flag,
     * session id and org name are all cleared so a later resume does not repeat it.
     */
    protected void onResume() {
        super.onResume();
        this.paused2 = false;

        if (BinderAppDelegate.isFromSignUp()) {
            //from sign up, open email verification.
            this.openEmailVerification();
            BinderAppDelegate.setFromSignUp(false);
        } else if (BinderAppDelegate.isAppInForeground()) {
            String sessionId = BinderAppDelegate.getSessionId();
            String orgName = BinderAppDelegate.getOrgName();

            if (TextUtils.isEmpty(sessionId) || TextUtils.isEmpty(orgName)) {
                // With either value empty, onResume returns here, so checkUpdate at the end is not
                // run on this resume.
                return;
            }
            BinderAppDelegate.getInstance();
            sessionId = BinderAppDelegate.getSessionId();
            BinderAppDelegate.getInstance();
            orgName = BinderAppDelegate.getOrgName();
            BinderUiUtils.handleOrgInvitation(this, sessionId, orgName);
            BinderAppDelegate.setAppInForeground(false);
            BinderAppDelegate.setSessionId(null);
            BinderAppDelegate.setOrgName(null);
        }

        // Reached after the sign-up branch, after a handled invitation, or when no invitation is
        // pending. Each such resume re-evaluates the forced-upgrade state.
        this.checkUpdate();
    }

    /**
     * The static MeetUiSettings listeners are reset to null so the meet layer no longer calls into
     * this activity. The view is detached from the presenter, and the update receiver is
     * unregistered.
     */
    protected void onDestroy() {
        MeetUiSettings.setOpenChatEventListener(null);
        MeetUiSettings.setUserActionExceededCallback(null);
        if (presenter != null) {
            presenter.detachView();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
        super.onDestroy();
    }

    /**
     * Maps a tab view id to a mode: timeline 1, categories 3, meet 4, settings 5, contacts 6, call
     * 7 and portal 8. An unknown id gives -1 and is still passed on. selectTab calls this directly
     * with a null group.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        int mode = -1;
        if (checkedId == R.id.btn_timeline) {
            mode = 1;
        } else if (checkedId == R.id.btn_call) {
            mode = 7;
        } else if (checkedId == R.id.btn_meet) {
            mode = 4;
        } else if (checkedId == R.id.btn_contacts) {
            mode = 6;
        } else if (checkedId == R.id.btn_categories) {
            mode = 3;
        } else if (checkedId == R.id.btn_settings) {
            mode = 5;
        } else if (checkedId == R.id.btn_portal) {
            mode = 8;
        }
        if (presenter != null) {
            presenter.selectTab(mode);
        }
    }

    /**
     * Moves the pager to the page for a mode without a scroll animation (false). Mode 4 shows the
     * calendar page and also resets that page's selection. Unknown modes, including -1, change
     * nothing.
     */
    @Override
    public void openTab(int mode, Bundle extras) {
        switch (mode) {
            case 1:
                tabPager.setCurrentItem(HomePagerAdapter.homeTabIndex, false);
                break;
            case 7:
                tabPager.setCurrentItem(HomePagerAdapter.callLogsTabIndex, false);
                break;
            case 3:
                tabPager.setCurrentItem(HomePagerAdapter.categoriesTabIndex, false);
                break;
            case 5:
                tabPager.setCurrentItem(HomePagerAdapter.settingsTabIndex, false);
                break;
            case 4:
                tabPager.setCurrentItem(HomePagerAdapter.calendarTabIndex, false);
                if (pagerAdapter != null) {
                    // Assumes the fragment at calendarTabIndex is a CalendarFragment.
                    Fragment fragment = pagerAdapter.getFragment(HomePagerAdapter.calendarTabIndex);
                    ((CalendarFragment) fragment).resetSelection();
                }
                break;
            case 6:
                tabPager.setCurrentItem(HomePagerAdapter.contactsTabIndex, false);
                break;
            case 8:
                tabPager.setCurrentItem(HomePagerAdapter.portalTabIndex, false);
                break;
            default:
                break;
        }
    }

    /**
     * The dialog tag decides the action. "normal_upgrading_dlg" is the tag used by
     * showNormalUpgradeDialog, so confirming it starts the download of the remembered
     * pendingApkName.
     */
    @Override
    public void onPositive(AlertDialogFragment dlg) {
        String tag = dlg.getTag();
        if ("logout_confirm_fragment".equals(tag)) {
            if (presenter != null) {
                presenter.logout();
            }
        } else if ("normal_upgrading_dlg".equals(tag)) {
            startApkDownload(pendingApkName);
        }
    }

    @Override
    public void onStoreRequested() {
        SettingsFragment.launchReviewOnMarket(this);
    }

    /**
     * CLEAR_TOP clears activities above an existing MainActivity, so the request can reach it
     * through onNewIntent. NEW_TASK is added when the context is the Application, because an
     * activity started from a non-activity context needs its own task. categorySequence is unboxed
     * for the comparison, so it must not be null, and only positive values are added as an extra.
     */
    public static Intent createPrivateChatIntent(Context context, InviteesVO inviteesVO, Long categorySequence, boolean directly) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction("com.belrazo.action.CREATE_PRIVATE_CHAT");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle bundle = new Bundle();
        bundle.putParcelable(InviteesVO.TAG, inviteesVO);
        bundle.putBoolean("key_start_conversation_directly", directly);
        intent.putExtras(bundle);
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (categorySequence > 0) {
            intent.putExtra("category_sequence", categorySequence);
        }

        return intent;
    }

    /**
     * Asks with the given message whether to write to the invitees, and opens a private chat with
     * them on confirm.
     */
    public static void showLeaveMessageDialog(final Activity activity, String message, final InviteesVO invitees) {
        MXAlertDialog.showConfirm(activity, null, message, R.string.Yes, new MXAlertDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                Navigator.navigateToNewPrivateChat(activity, invitees);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Each non-null entity is converted to its view item and wrapped with Parceler under a
     * "searched_*" key. handleSearchedBinder later reads those keys and renames them. targetView
     * becomes the binder target view used by openBinderWithExtras.
     */
    public static Intent openSearchedBinderIntent(Context context, Userboard userBinder, String binderId, int targetView, Feed feed, Todo2 todo) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction("com.belrazo.action.OPEN_SEARCHED_BINDER");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("searched_binder_id", binderId);
        intent.putExtra("searched_binder_tab", targetView);
        Bundle bundle = new Bundle();
        if (userBinder != null) {
            UserBinderViewItem vo = new UserBinderViewItem();
            vo.fromUserBinder(userBinder);
            bundle.putParcelable("searched_binder_vo", Parcels.wrap(vo));
        }

        if (feed != null) {
            BinderFeedVO vo = new BinderFeedVO();
            vo.fromBinderFeed(feed);
            bundle.putParcelable("searched_feed_vo", Parcels.wrap(vo));
        }

        if (todo != null) {
            BinderTodoVO vo = new BinderTodoVO();
            vo.fromBinderTodo(todo);
            bundle.putParcelable("searched_todo_vo", Parcels.wrap(vo));
        }

        intent.putExtras(bundle);

        return intent;
    }

    /**
     * The wrapped item travels under "UserBinderVO", the key onNewIntent unwraps for OPEN_BINDER.
     */
    public static Intent openBinderIntent(Context context, Userboard binder) {
        Intent intent = new Intent(context, MainActivity.class);
        UserBinderViewItem vo = new UserBinderViewItem();
        vo.fromUserBinder(binder);
        intent.setAction("com.belrazo.action.OPEN_BINDER");
        intent.putExtra("UserBinderVO", Parcels.wrap(vo));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * With an intent, its action and extras are kept and only the target class becomes
     * MainActivity; without one, a bare intent is made. Both get CLEAR_TOP.
     */
    public static Intent createTabIntent(Context context, Intent intent) {
        Intent ret = null;
        if (intent == null) {
            ret = new Intent(context, MainActivity.class);
        } else {
            ret = new Intent(intent);
            ret.setClass(context, MainActivity.class);
        }

        ret.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return ret;
    }

    public void onTabChanged(String tabId) {

    }

    /**
     * Ignored after a failed login check, which finishes the activity. CREATE_PRIVATE_CHAT,
     * CREATE_BINDER and OPEN_SEARCHED_BINDER are handled and return. OPEN_BINDER and every other
     * action continue to the push, deep-link, share and generic routers below.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (!checkLoginState()) {
            return;
        }

        String action = intent.getAction();
        if ("com.belrazo.action.OPEN_BINDER".equals(action)) {
            UserBinderViewItem vo = Parcels.unwrap(intent.getParcelableExtra("UserBinderVO"));
            if (vo != null) {
                // The intent's own extras are passed as the arguments. Without a target-view key
                // getInt yields 0, so the binder takes the default timeline route.
                this.openBinderWithExtras(vo.toUserBinder(), intent.getExtras());
            }
        } else if ("com.belrazo.action.CREATE_PRIVATE_CHAT".equals(action)) {
            handleCreatePrivateChat(intent);
            return;
        } else if ("com.belrazo.action.CREATE_BINDER".equals(action)) {
            if (presenter != null) {
                presenter.createBinder(intent.getExtras());
            }
            return;
        } else if ("com.belrazo.action.OPEN_SEARCHED_BINDER".equals(action)) {
            handleSearchedBinder(intent);
            return;
        }

        PushNotificationHandler.process(this, intent);
        DeepLinkRouter.handleDeepLink(this, 9, intent);
        ShareIntentHandler.handleShareIntent(this, 9, intent);
        IntentRouter.handleIntent(this, intent);
    }

    public void setHidden(boolean hide) {

    }

    /**
     * b must be non-null. If it carries a wrapped binder item, that key is removed first, so the
     * remaining arguments go on without the duplicate, and the binder opens directly. Otherwise,
     * including when unwrapping gives null, the presenter is asked to show the binder by objectId.
     */
    @Override
    public void onBundleCallback(String objectId, Bundle b) {
        if (b.containsKey("UserBinderVO")) {
            UserBinderViewItem vo = Parcels.unwrap(b.getParcelable("UserBinderVO"));
            b.remove("UserBinderVO");
            if (vo != null) {
                Userboard binder = vo.toUserBinder();
                if (binder != null) {
                    this.openBinderWithExtras(binder, b);
                    return;
                }
            }
        }

        if (presenter != null) {
            presenter.showBinderWithArgs(objectId, b);
        }
    }

    /**
     * With no bundle, a new one is made with target view 0. Otherwise the stored target view picks
     * the route: 1 goes to openBinderInTimeline, 2 to showBinderInTab, and 0 or any other value to
     * routeBinderToTimeline.
     */
    @Override
    public void openBinderWithExtras(Userboard binder, Bundle b) {
        if (b == null) {
            b = new Bundle();
            b.putInt("@BELRAZO_BINDER_TARGET_VIEW@", 0);
            this.routeBinderToTimeline(binder, b);
        } else {
            int targetView = b.getInt("@BELRAZO_BINDER_TARGET_VIEW@");
            switch (targetView) {
                case 1:
                    openBinderInTimeline(binder, b);
                    break;
                case 2:
                    showBinderInTab(binder, b);
                    break;
                case 0:
                default:
                    this.routeBinderToTimeline(binder, b);
                    break;
            }
        }
    }

    /**
     * On a tablet the timeline tab is selected if another page is showing, and the home page
     * fragment then shows the binder in place. On a phone the binder opens as a separate chat
     * screen.
     */
    private void routeBinderToTimeline(Userboard binder, Bundle b) {
        if (UiUtils.isTablet(this)) {
            if (tabPager.getCurrentItem() != HomePagerAdapter.homeTabIndex) {
                selectTab(R.id.btn_timeline);
            }
            Fragment fragment = pagerAdapter.getFragment(HomePagerAdapter.homeTabIndex);
            if (fragment != null) {
                ((HomeFragment) fragment).switchToView(binder, b);
            }
        } else {
            openBinderInChat(binder, b);
        }
    }

    private void openBinderInChat(Userboard binder, Bundle b) {
        UserBinderViewItem userBinderVO = new UserBinderViewItem();
        userBinderVO.fromUserBinder(binder);
        Navigator.navigateToBinderWithExtras(this, userBinderVO, b);
    }

    /**
     * The binder is shown in place only on a tablet whose pager is on a page other than home, and
     * the tab is not switched. On a tablet already on the home page, and on any phone, the chat
     * screen opens instead.
     */
    private void showBinderInTab(Userboard binder, Bundle b) {
        if (UiUtils.isTablet(this) && tabPager.getCurrentItem() != HomePagerAdapter.homeTabIndex) {
            Fragment fragment = pagerAdapter.getFragment(HomePagerAdapter.homeTabIndex);
            if (fragment != null) {
                ((HomeFragment) fragment).switchToView(binder, b);
            }
        } else {
            this.openBinderInChat(binder, b);
        }
    }

    /**
     * Follows the same steps as routeBinderToTimeline: on a tablet, switch to the timeline tab and
     * show the binder in the home fragment; on a phone, open the chat screen.
     */
    private void openBinderInTimeline(Userboard binder, Bundle b) {
        if (UiUtils.isTablet(this)) {
            if (tabPager.getCurrentItem() != HomePagerAdapter.homeTabIndex) {
                selectTab(R.id.btn_timeline);
            }
            Fragment fragment = pagerAdapter.getFragment(HomePagerAdapter.homeTabIndex);
            if (fragment != null) {
                ((HomeFragment) fragment).switchToView(binder, b);
            }
        } else {
            this.openBinderInChat(binder, b);
        }
    }

    /**
     * On a tablet showing the home page, the home fragment handles back first. The activity's
     * default back behaviour runs only when that fragment is missing or does not consume the
     * press.
     */
    @Override
    public void onBackPressed() {
        if (UiUtils.isTablet(this) && tabPager.getCurrentItem() == HomePagerAdapter.homeTabIndex) {
            Fragment fragment = pagerAdapter.getFragment(HomePagerAdapter.homeTabIndex);
            boolean isHandled = false;
            if (fragment != null) {
                isHandled = ((HomeFragment) fragment).handleBackPress();
            }
            if (isHandled) {
                return;
            }
        }
        super.onBackPressed();
    }

    private void handleCreatePrivateChat(Intent intent) {
        if (intent != null && presenter != null) {
            presenter.openPrivateChat(intent);
        }
    }

    /**
     * The binder is converted to a view item and back before navigation, so the navigator gets the
     * converted Userboard rather than the instance passed in.
     */
    @Override
    public void openBinder(Userboard binder) {
        UserBinderViewItem vo = new UserBinderViewItem();
        vo.fromUserBinder(binder);
        Navigator.navigateToUserBinder(this, vo.toUserBinder());
    }

    @Override
    public void onBinderCreated(Userboard binder) {
        UserBinderViewItem vo = new UserBinderViewItem();
        vo.fromUserBinder(binder);
        Navigator.navigateToUserBinder(this, vo.toUserBinder());
    }

    /**
     * Receives clicks from the header views that initButtons registered. Ids not listed here are
     * ignored.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.global_search_button) {
            Navigator.navigateToGlobalSearch(this);
        } else if (id == R.id.btn_mentionme) {
            this.openMentions();
        } else if (id == R.id.avatar) {
            this.openProfile();
        } else if (id == R.id.btn_favorite) {
            this.openFavorites();
        } else if (id == R.id.btn_todo) {
            this.openTodo();
        }
    }

    /**
     * Nothing happens once the open-chat listener has been cleared, as it is in onDestroy. The
     * "searched_*" extras written by openSearchedBinderIntent are renamed to the keys
     * onBundleCallback reads, and the target view defaults to 0. getExtras is assumed non-null,
     * which holds for intents built by openSearchedBinderIntent.
     */
    private void handleSearchedBinder(Intent intent) {
        BundleCallback openChatEvent = MeetUiSettings.getOpenChatEventListener();
        if (openChatEvent == null) {
            return;
        }

        String boardId = intent.getStringExtra("searched_binder_id");
        int targetView = intent.getIntExtra("searched_binder_tab", 0);
        Bundle force_show_binder_args = new Bundle();
        force_show_binder_args.putInt("@BELRAZO_BINDER_TARGET_VIEW@", targetView);
        Bundle extras = intent.getExtras();
        if (extras.containsKey("searched_feed_vo")) {
            force_show_binder_args.putParcelable("BinderFeedVO", extras.getParcelable("searched_feed_vo"));
        }
        if (extras.containsKey("searched_todo_vo")) {
            force_show_binder_args.putParcelable("BinderTodoVO", extras.getParcelable("searched_todo_vo"));
        }

        if (extras.containsKey("searched_binder_vo")) {
            force_show_binder_args.putParcelable("UserBinderVO", extras.getParcelable("searched_binder_vo"));
        }
        openChatEvent.onBundleCallback(boardId, force_show_binder_args);
    }

    /**
     * A null or empty phoneName shows nothing and returns null. Otherwise a Yes/No dialog is shown
     * and returned; Yes opens a private chat with the invitees and No only dismisses it.
     */
    public static AlertDialog createInviteConfirmDialog(final Context context,
                                                        final String phoneName, final InviteesVO invitees) {
        if (!TextUtils.isEmpty(phoneName)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MXAlertDialog);
            builder.setMessage(phoneName)
                    .setPositiveButton(context.getString(R.string.YES), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            Navigator.navigateToNewPrivateChat(context, invitees);
                        }
                    }).setNegativeButton(context.getString(R.string.NO), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog,
                                    int which) {
                }
            });
            return builder.show();
        } else {
            return null;
        }
    }

    /**
     * The picture loads asynchronously. When it loads, its content and the name initials go to the
     * avatar view; on failure only the initials are shown. Nothing is done without a contact or an
     * avatar view.
     */
    @Override
    public void showAvatar(final Contact current) {
        if (current != null && avatarView != null) {
            current.downloadPicture2x(new EntityBase.ChangeListener() {
                @Override
                public void onPropertyLoaded(String method, String content) {
                    avatarView.setAvatarOrInitial(content, NameUtils.getNameInitials(current));
                }

                @Override
                public void onPropertyFailed(String method, int val, String content) {
                    avatarView.setAvatarOrInitial(null, NameUtils.getNameInitials(current));
                }

                @Override
                public void onPropertyProgress(String method, long val, long len) {
                }
            });
        }
    }

    @Override
    public void setUnreadCount(int count) {
        // The count is written as text, so 0 shows as "0" rather than hiding the badge.
        if (badgeView != null) {
            badgeView.setText(String.valueOf(count));
        }
    }

    @Override
    public void showIncomingCall(Call call) {
        Log.i(TAG, "onIncomingCall: received a call");
        Navigator.navigateToIncomingCall(this, call, null);
    }

    /**
     * Each button is optional in the layout. Only the ones found are cached, so selectTab and the
     * visibility rules skip the missing ones.
     */
    private void initTabs() {
        timelineButton = (RadioButton) super.findViewById(R.id.btn_timeline);
        if (timelineButton != null) {
            tabButtons.put(R.id.btn_timeline, timelineButton);
            timelineButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectTab(R.id.btn_timeline);
                }
            });
        }

        badgeView = (TextView) super.findViewById(R.id.tv_badge);

        meetButton = (RadioButton) super.findViewById(R.id.btn_meet);
        if (meetButton != null) {
            tabButtons.put(R.id.btn_meet, meetButton);
            meetButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectTab(R.id.btn_meet);
                }
            });
        }

        callButton = (RadioButton) super.findViewById(R.id.btn_call);
        if (callButton != null) {
            // The call tab is visible only when the profile has SIP configured.
            callButton.setVisibility(MyProfileInteractorImpl.getInstance().isSipConfigured() ? View.VISIBLE : View.GONE);
            tabButtons.put(R.id.btn_call, callButton);
            callButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectTab(R.id.btn_call);
                }
            });
        }

        contactsButton = (RadioButton) super.findViewById(R.id.btn_contacts);
        if (contactsButton != null) {
            tabButtons.put(R.id.btn_contacts, contactsButton);
            contactsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectTab(R.id.btn_contacts);
                }
            });
        }

        categoriesButton = (RadioButton) super.findViewById(R.id.btn_categories);
        if (categoriesButton != null) {
            boolean isTablet = UiUtils.isTablet(this);
            // On a phone with SIP configured, the categories tab is always hidden. Otherwise the
            // categories feature flag decides.
            int visibility = (!isTablet && MyProfileInteractorImpl.getInstance().isSipConfigured()) ? View.GONE :
                    (FeatureFlags.getInstance().isEnabled(R.bool.enable_categories) ? View.VISIBLE : View.GONE);
            categoriesButton.setVisibility(visibility);
            tabButtons.put(R.id.btn_categories, categoriesButton);
            categoriesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectTab(R.id.btn_categories);
                }
            });
        }

        portalButton = (RadioButton) super.findViewById(R.id.btn_portal);
        if (portalButton != null) {
            portalButton.setVisibility(FeatureFlags.getInstance().isEnabled(R.bool.enable_portal) ? View.VISIBLE : View.GONE);
            tabButtons.put(R.id.btn_portal, portalButton);
            portalButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Besides selecting the tab, the value from getSessionToken is opened in a web
                    // browser when it is non-empty.
                    selectTab(R.id.btn_portal);
                    String url = BinderAppDelegate.getInstance().getSessionToken();
                    if (!TextUtils.isEmpty(url)) {
                        Navigator.navigateToWebBrowser(MainActivity.this, url);
                    }
                }
            });
        }

        settingsButton = (RadioButton) super.findViewById(R.id.btn_settings);
        if (settingsButton != null) {
            tabButtons.put(R.id.btn_settings, settingsButton);
            settingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectTab(R.id.btn_settings);
                }
            });
        }

        // initTabs runs before the presenter is created in onCreate. This first selection only
        // sets the check states, because onCheckedChanged skips selectTab while presenter is
        // null.
        this.selectTab(R.id.btn_timeline);
    }

    /**
     * Checks the cached button whose id matches and unchecks every other one. onCheckedChanged is
     * then called directly, but only when the id is in the cache. An uncached id therefore leaves
     * every tab unchecked and does not change the page.
     */
    private void selectTab(int tabViewId) {
        if (tabButtons == null) {
            Log.w(TAG, "selectTab(), tabs are not initialized!!");
            return;
        }

        int count = tabButtons.size();
        for (int i = 0; i < count; i++) {
            RadioButton tabView = tabButtons.valueAt(i);
            if (tabView != null) {
                int buttonId = tabButtons.keyAt(i);
                if (buttonId == tabViewId) {
                    tabView.setChecked(true);
                } else {
                    tabView.setChecked(false);
                }
            }
        }

        RadioButton currentTab = tabButtons.get(tabViewId);
        if (currentTab != null) {
            this.onCheckedChanged(null, tabViewId);
        }
    }

    /**
     * Each header view is optional. Only those found in the layout get this activity as click
     * listener, and onClick dispatches on their ids.
     */
    private void initButtons() {
        Button btnSearch = (Button) super.findViewById(R.id.global_search_button);
        if (btnSearch != null) {
            btnSearch.setOnClickListener(this);
        }

        ImageButton btnMentionMe = (ImageButton) super.findViewById(R.id.btn_mentionme);
        if (btnMentionMe != null) {
            btnMentionMe.setOnClickListener(this);
        }

        ImageButton btnFavorite = (ImageButton) super.findViewById(R.id.btn_favorite);
        if (btnFavorite != null) {
            btnFavorite.setOnClickListener(this);
        }

        ImageButton btnMyTodo = (ImageButton) super.findViewById(R.id.btn_todo);
        if (btnMyTodo != null) {
            btnMyTodo.setOnClickListener(this);
        }

        // Initialize user avatar
        avatarView = (MXAvatarImageView) super.findViewById(R.id.avatar);
        if (avatarView != null) {
            avatarView.setOnClickListener(this);
        }
    }

    private void openMentions() {
        Class<MentionedMeFragment> cls = MentionedMeFragment.class;
        Bundle args = buildEntityArgs();
        Navigator.navigateToFragmentInStack(this, cls, args);
    }

    private void openFavorites() {
        Class<FavoriteListFragment> cls = FavoriteListFragment.class;
        Bundle args = buildEntityArgs();
        Navigator.navigateToFragmentInStack(this, cls, args);
    }

    private void openTodo() {
        UiUtils2.startActivityWithBack(this, MyTodoActivity.class, null, null, true);
    }

    private void openProfile() {
        UiUtils2.startActivity(this, ProfileActivity.class);
    }

    /**
     * Wraps the signed-in owner's item and object ids as the "entity" argument for the mentions
     * and favorites fragments. The owner must already be loaded, since its getters are called
     * without a null check.
     */
    private Bundle buildEntityArgs() {
        Contact user = MyProfileInteractorImpl.getInstance().getOwner();
        Bundle args = new Bundle();
        UserObjectVO vo = new UserObjectVO();
        vo.setItemId(user.getItemId());
        vo.setObjectId(user.getObjectId());
        args.putParcelable("entity", Parcels.wrap(vo));
        return args;
    }

    private void openEmailVerification() {
        Bundle args = new Bundle();
        args.putInt("extra_email_verify_from", 102);
        EmailVerificationActivity.start(this, args);
    }

    /**
     * With the plan-information flag on, the message gets an Upgrade button leading to billing,
     * shown from the application context. With the flag off, it appears as a plain message with an
     * OK button.
     */
    private void showPlanInfo(String text) {
        if (FeatureFlags.getInstance().isEnabled(R.bool.enable_plan_information)) {
            MXAlertDialog.showConfirm(getApplicationContext(), null, text, R.string.UPGRADE, new MXAlertDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    Navigator.navigateToBilling2(getApplicationContext());
                }

                @Override
                public void onCancel() {

                }
            });
        } else {
            MXAlertDialog.showMessageWithPositive(this, text, R.string.OK, null);
        }
    }

    /**
     * Only request 9 with RESULT_OK is handled, and data must then be non-null. The returned
     * binder item is forwarded, with target view 0 and under "UserBinderVO", through the open-chat
     * listener, so onBundleCallback opens it on the timeline route. The superclass always gets the
     * result too.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        BundleCallback openChatEvent;
        UserBinderViewItem vo;
        if (requestCode == 9 && resultCode == Activity.RESULT_OK) {
            openChatEvent = MeetUiSettings.getOpenChatEventListener();
            if (openChatEvent != null) {
                vo = Parcels.unwrap(data.getExtras().getParcelable("extra_open_in_binder"));
                if (vo != null) {
                    Bundle args = data.getExtras();
                    if (args == null) {
                        args = new Bundle();
                    }
                    args.putInt("@BELRAZO_BINDER_TARGET_VIEW@", 0);
                    args.putParcelable("UserBinderVO", Parcels.wrap(vo));
                    openChatEvent.onBundleCallback(vo.toUserBinder().getBoardId(), args);
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Without an active session, login is opened with the current intent and this activity
     * finishes. Callers must return at once when this yields false.
     */
    private boolean checkLoginState() {
        boolean hasSession = BinderAppDelegate.isSessionActive();
        Log.d(TAG, "checkUserState(), logged in: " + hasSession);
        if (!hasSession) {
            Navigator.navigateToLogin(this, this.getIntent());
            super.finish();

            return false;
        }

        return true;
    }

    @Override
    public void onSignedOut() {
        // Signed out: missing factories or views are skipped, but navigation to login always
        // happens.
        LoginView loginView;
        MainComponentProvider factory = BinderAppDelegate.getInstance().getPushFactory();
        if (factory != null) {
            loginView = factory.getLoginView();
            if (loginView != null) {
                loginView.showLoginPage();
            }
        }
        Navigator.navigateToLoginAfterSignedOut(this, null);
    }

    @Override
    public void onLaterRequested() {

    }

    /**
     * The dialog is shown only for a newly forced upgrade, when the stored forceUpgradeShown value
     * differs from the current state. Dialog type 1 is used with an empty APK name.
     */
    private void checkUpdate() {
        Log.i(TAG, "checkUpdate: activity paused={}", paused);
        boolean forceUpgrading = BinderAppDelegate.getInstance().isForceUpgrading();
        Log.i(TAG, "checkUpdate: force upgrading, new={}, old={}", forceUpgrading, forceUpgradeShown);
        if (!paused && forceUpgrading && forceUpgrading != forceUpgradeShown) {
            forceUpgradeShown = forceUpgrading;
            this.showForceUpgradeDialog(1, "");
        }
    }

    /**
     * Any earlier dialog with the same tag is removed in the same transaction, so only one
     * forced-upgrade dialog exists at a time. Adding the transaction to the back stack lets Back
     * pop it.
     */
    private void showForceUpgradeDialog(int type, String apkName) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("force_upgrading_dlg");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        ForceUpgradingDialog dlg = ForceUpgradingDialog.newInstance(type, apkName);
        dlg.show(ft, "force_upgrading_dlg");
    }

    @Override
    public void showVersionUpdate(String versionName, String apkName) {
        Log.d(TAG, "versionName= " + versionName + " ,apkName=" + apkName);

        String currentVersion = UiUtils.getAppVersionName(this);
        // The dot-separated parts compare as numbers, so "1.10.0" is newer than "1.9.0"; with
        // equal leading parts the longer version is newer. A null versionName throws here.
        String[] latest = versionName.split("\\.");
        String[] current = currentVersion.split("\\.");
        int compared = 0;
        for (int i = 0; compared == 0 && i < Math.min(latest.length, current.length); i++) {
            compared = Integer.parseInt(latest[i]) - Integer.parseInt(current[i]);
        }
        // Worked cases: latest "2.0" against current "1.9.3" gives 2-1=1, so the dialog shows.
        // Latest "1.9" against current "1.9.0" matches on both shared parts and is shorter, so
        // nothing is shown. A part that is not a number throws NumberFormatException.
        if (compared > 0 || compared == 0 && latest.length > current.length) {
            pendingApkName = apkName;
            this.showNormalUpgradeDialog(versionName);
        }
    }

    /**
     * Called from the forced-upgrade dialog. The name is stored first so that a storage-permission
     * grant can restart the same download.
     */
    @Override
    public void onApkDownloadRequested(String apkName) {
        pendingApkName = apkName;
        startApkDownload(pendingApkName);
    }

    /**
     * Without write-storage permission, the request is made with code 0x83 (131), and
     * onRequestPermissionsResult retries with pendingApkName once it is granted. Otherwise the
     * file is fetched from the domain URL followed by "/client/android/" and the APK name.
     */
    private void startApkDownload(String apkName) {
        if (UiUtils.lacksPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            this.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0x83);
        } else {
            String domainUrl = BinderAppDelegate.getInstance().getDomainUrl();
            String url = domainUrl + "/client/android/" + apkName;
            DownloadUtils.downloadFile(this, Uri.parse(url), apkName);
        }
    }

    /**
     * The positive button reports to this activity, and the dialog's "normal_upgrading_dlg" tag is
     * what onPositive matches to start the download.
     */
    private void showNormalUpgradeDialog(String versionName) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(this);
        String text = String.format(this.getResources().getString(R.string.new_version_is_now_available), versionName);
        builder.setMessage(text);
        builder.setPositiveButtonRes(R.string.update, this);
        builder.setNegativeButtonTextRes(R.string.Cancel);
        this.showDialogFragment(builder.create(), "normal_upgrading_dlg");
    }
}
