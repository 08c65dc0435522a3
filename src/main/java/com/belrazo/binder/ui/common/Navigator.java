/*
 * Turns UI requests into started screens: each navigateTo method builds an Intent, usually through
 * a factory method on the target activity, attaches extras and calls startActivity on the given
 * context. A static SparseArray maps integer codes to activity classes; getActivityClass reads it
 * and registerActivity can add or replace entries at run time, so lookups such as code 8 (stack
 * activity) and code 15 (categories) follow whatever was registered last. Most methods do nothing
 * when the context is null. The incoming-call and ring methods first check MeetManager state so a
 * second call screen is not opened over an active session.
 */
package com.belrazo.binder.ui.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.SparseArray;

import com.belrazo.binder.callback.MeetUiSettings;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Folder2;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.Todo2;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.model.service.BinderService;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.viewmodel.InviteesVO;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.billing.BillingActivity;
import com.belrazo.binder.ui.base.WebBrowserIntents;
import com.belrazo.binder.ui.call.mxaudio.AudioCallActivity;
import com.belrazo.binder.ui.call.uc.IncomingCallActivity;
import com.belrazo.binder.ui.call.uc.UCCallActivity;
import com.belrazo.binder.ui.call.uc.dialpad.DialpadFragment;
import com.belrazo.binder.ui.conversation.BinderActivity;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.imagepicker.MultiImagePickerActivity;
import com.belrazo.binder.ui.invitation.InviteActivity;
import com.belrazo.binder.ui.login.LoginActivity;
import com.belrazo.binder.ui.meet.LiveMeetActivity;
import com.belrazo.binder.ui.meet.ring.MeetRingActivity;
import com.belrazo.binder.ui.meet.ring.RingCallManager;
import com.belrazo.binder.ui.pageview.PagerActivity;
import com.belrazo.binder.ui.search.binder.BinderSearchActivity;
import com.belrazo.binder.ui.search.global.GlobalSearchActivity;
import com.belrazo.binder.ui.shelf.CategoriesActivity;
import com.belrazo.binder.ui.todo.TodoDetailActivity;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.vo.UserBinderViewItem;
import com.belrazo.binder.ui.webclip.WebClipActivity;
import com.belrazo.binder.ui.webnote.WebNoteActivity;
import com.belrazo.sdk.meet.model.Call;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.util.Log;

import org.parceler.Parcels;

public class Navigator {
    private final static String TAG = Navigator.class.getSimpleName();

    /**
     * Code-to-activity table shared by the whole process and filled by the static initialiser
     * below. Because it is static and mutable, a registerActivity call affects every later lookup.
     * Codes are not contiguous: 11 to 14 have no entry, so getActivityClass returns null for them.
     */
    private static SparseArray<Class> activityClasses = new SparseArray<>();
    static {
        activityClasses.put(0, BinderActivity.class);
        activityClasses.put(1, BinderSearchActivity.class);
        activityClasses.put(2, MXFileBrowserActivity.class);
        activityClasses.put(3, InviteActivity.class);
        activityClasses.put(4, LiveMeetActivity.class);
        activityClasses.put(5, MeetRingActivity.class);
        activityClasses.put(6, MultiImagePickerActivity.class);
        activityClasses.put(7, PagerActivity.class);
        activityClasses.put(8, MXStackActivity.class);
        activityClasses.put(9, WebClipActivity.class);
        activityClasses.put(10, WebNoteActivity.class);
        activityClasses.put(15, CategoriesActivity.class);
        activityClasses.put(16, UCCallActivity.class);
        activityClasses.put(19, AudioCallActivity.class);
        activityClasses.put(17, IncomingCallActivity.class);
        activityClasses.put(18, TodoDetailActivity.class);
        activityClasses.put(20, LoginActivity.class);
    }

    /**
     * Returns null for any code with no class, as SparseArray.get does on a miss;
     * navigateToCategories checks for that case before building its intent.
     */
    public static Class getActivityClass(int activityCode) {
        return activityClasses.get(activityCode);
    }

    /**
     * Overwrites any existing entry for the same code. For example, putting a host class under
     * code 15 makes navigateToCategories open that class instead of CategoriesActivity.
     */
    public static void registerActivity(int activityCode,Class theClass){
        activityClasses.put(activityCode, theClass);
    }

    public static void navigateToBinder(Context context, UserBinderViewItem value) {
        Log.i(TAG, "navigateToBinder, context = {}, value = {}", context, value);
        // Delegates with null extras, so the started intent carries only the wrapped UserBinderVO
        // extra.
        Navigator.navigateToBinderWithExtras(context, value, null);
    }

    public static void navigateToBinderWithExtras(Context context, UserBinderViewItem value, Bundle extras) {
        Log.i(TAG, "navigateToBinder, context = {}, value = {}", context, value);
        if (context != null) {
            Intent i = BinderActivity.createIntent(context);
            // The view item is wrapped with Parceler so it can travel as a Parcelable extra under
            // the key UserBinderVO; the receiving screen must unwrap it with the same key.
            i.putExtra("UserBinderVO", Parcels.wrap(value));
            if (extras != null) {
                // Caller extras are merged after UserBinderVO, so a caller bundle holding that
                // same key replaces the wrapped item.
                i.putExtras(extras);
            }
            context.startActivity(i);
        }
    }

    public static void navigateToBinderTab(Context context, UserBinderViewItem value, int tab, Bundle extras) {
        Log.i(TAG, "navigateToBinder, context = {}, value = {}", context, value);
        if (context != null) {
            Intent i = BinderActivity.createIntent(context);
            i.putExtra("UserBinderVO", Parcels.wrap(value));
            // Tab index for the binder screen to jump to; it is put before the caller extras, so
            // an arg_jump_to_tab inside extras would override it.
            i.putExtra("arg_jump_to_tab", tab);
            if (extras != null) {
                i.putExtras(extras);
            }
            context.startActivity(i);
        }
    }

    public static void navigateToNewPrivateChat(Context context, InviteesVO inviteesVO) {
        Log.i(TAG, "navigateToNewPrivateChat, context = {}, inviteesVO = {}", context, inviteesVO);
        if (context != null) {
            // The 0L and false arguments go unchanged to MainActivity's factory;
            // navigateToNewPrivateChatDirectly differs only in letting the caller choose that
            // boolean.
            Intent i = MainActivity.createPrivateChatIntent(context, inviteesVO, 0L, false);
            context.startActivity(i);
        }
    }

    public static void navigateToNewPrivateChatDirectly(Context context, InviteesVO inviteesVO, boolean directly) {
        Log.i(TAG, "navigateToNewPrivateChat, context = {}, inviteesVO = {}", context, inviteesVO);
        if (context != null) {
            Intent i = MainActivity.createPrivateChatIntent(context, inviteesVO, 0L, directly);
            context.startActivity(i);
        }
    }

    public static void navigateToAudioCall(Context context, Meet meet, Bundle args) {
        if (context != null) {
            Intent i = AudioCallActivity.createIntent(context, args);

            // The meet is optional; without it the intent carries only what
            // AudioCallActivity.createIntent built from args.
            if (meet != null) {
                i.putExtra("call_item", meet);
            }
            context.startActivity(i);
        }
    }

    public static void navigateToUCCall(Context context, Call call, Bundle args){
        if (context != null){
            Intent i = UCCallActivity.newIntent(context,call);
            if(args != null) i.putExtras(args);
            context.startActivity(i);
        }
    }

    public static void navigateToIncomingCall(Context context, Call call, Bundle args){
        // Refuses to open a second incoming-call screen while a meet is in progress, something is
        // already ringing or a call is active. This check runs before the context check, so it
        // applies even when nothing would be started.
        if (com.belrazo.binder.ui.meet.MeetManager.isMeetInProgress() || com.belrazo.binder.ui.meet.MeetManager.isAlreadyRinging()|| com.belrazo.binder.ui.meet.MeetManager.hasActiveCall()) {
            Log.w(TAG, "navigateToIncomingCall: meet existing");
            return;
        }
        Log.i(TAG, "navigateToIncomingCall");
        if (context != null) {
            Intent i = IncomingCallActivity.newIntent(context,call);
            if(args != null) i.putExtras(args);
            context.startActivity(i);
        }
    }

    public static void navigateToRing(Context context, Userboard meet, RingCallManager.RingType type) {
        if (com.belrazo.binder.ui.meet.MeetManager.isMeetInProgress() || com.belrazo.binder.ui.meet.MeetManager.isAlreadyRinging()|| com.belrazo.binder.ui.meet.MeetManager.hasActiveCall()) {
            Log.w(TAG, "navigateToRing: meet existing");
            // Instead of opening another ring screen, the existing session is given this meet's
            // session key to check. meet is dereferenced here, so it must be non-null on this
            // path.
            com.belrazo.binder.ui.meet.MeetManager.checkReceivedCall(meet.getMeetSessionKey());
            return;
        }
        Log.i(TAG, "navigateToRing");
        if (context != null) {
            Intent i = MeetRingActivity.createIntent(context);
            // NEW_TASK lets the ring screen start from a context that is not an activity, such as
            // a service or broadcast receiver.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The Userboard is converted into the same view item that navigateToBinder sends, so
            // MeetRingActivity reads it through the same UserBinderVO key.
            UserBinderViewItem value = new UserBinderViewItem();
            value.fromUserBinder(meet);
            i.putExtra("UserBinderVO", Parcels.wrap(value));

            // The ring type enum travels as a Serializable extra under ring_type.
            i.putExtra("ring_type",type);
            context.startActivity(i);
        }
    }

    public static void navigateToSearchResult(Context context, Userboard binder, String binderId, int tab, Feed feed, Todo2 todo) {
        Log.i(TAG, "navigateToSearchResult, context = {}, binder = {}, boardId = {}, tab = {}, feed = {}", context, binder, binderId, tab, todo);
        if (context != null) {
            Intent i = MainActivity.openSearchedBinderIntent(context, binder, binderId, tab, feed, todo);
            context.startActivity(i);
        }
    }

    public static void navigateToUserBinder(Context context, Userboard userBinder) {
        Log.i(TAG, "navigateToBinder, context = {}", context);
        if (context != null) {
            Intent i = MainActivity.openBinderIntent(context, userBinder);
            context.startActivity(i);
        }
    }

    public static void navigateToTimeline(Context context, Intent srcIntent) {
        Log.i(TAG, "navigateToTimeline, context = {}, srcIntent = {}", context, srcIntent);
        if (context != null) {
            Intent i = MainActivity.createTabIntent(context, srcIntent);
            context.startActivity(i);
        }
    }

    public static void navigateToLogin(Context context, Intent srcIntent) {
        Log.i(TAG, "navigateToLogin, context = {}, srcIntent = {}", context, srcIntent);
        if (context != null) {
            Intent i = LoginActivity.createIntent(context, srcIntent);
            context.startActivity(i);
        }
    }

    public static void navigateToLoginAfterSignedOut(Context context, Intent intent) {
        Log.i(TAG, "navigateToLoginAfterSignedOut, context = {}", context);
        if (context != null) {
            // With no intent given, the plain clear intent is used; otherwise the clear-task
            // variant is built and also carries the given intent.
            if(intent==null)
                context.startActivity(LoginActivity.createClearIntent(context));
            else
                context.startActivity(LoginActivity.createClearTaskIntent(context, intent));
        }
    }

    public static void navigateToGlobalSearch(Context context) {
        Log.i(TAG, "navigateToGlobalSearch, context = {}", context);
        if (context != null) {
            Intent i = GlobalSearchActivity.createIntent(context);
            context.startActivity(i);
        }
    }

    public static void navigateToPageView(Context context, Binder2 binder, EntityBase entity) {
        Log.i(TAG, "navigateToPageView()");
        // Only pages and binder files can be shown in the pager. Any other entity, including null
        // (instanceof is false for null), is logged and dropped without starting anything.
        if (!(entity instanceof Page2 || entity instanceof BinderFile)) {
            Log.w(TAG, "entity need instanceof BinderPage or BinderFile");
            return;
        }
        if (context != null) {
            Intent i = PagerActivity.newIntent(context, binder, entity);
            context.startActivity(i);
        }
    }

    public static void navigateToCommentAtPageView(Context context, Binder2 binder, Folder2 folder, EntityBase entity) {
        Log.i(TAG, "navigateToCommentAtPageView()");
        if (!(entity instanceof Page2 || entity instanceof BinderFile)) {
            Log.w(TAG, "entity need instanceof BinderPage or BinderFile");
            return;
        }
        if (context != null) {
            // Same type gate as navigateToPageView, then the comment variant of the pager intent,
            // which additionally takes the folder.
            Intent i = PagerActivity.newCommentIntent(context, binder, folder, entity);
            context.startActivity(i);
        }
    }

    // Navigator to Page Annotation
    public static void navigateToAnnotationAtPageView(Context context, Binder2 binder, EntityBase entity, boolean callFromAnnotationSDK) {
        Log.i(TAG, "navigateToAnnotationAtPageView()");
        if (!(entity instanceof Page2 || entity instanceof BinderFile)) {
            Log.w(TAG, "entity need instanceof BinderPage or BinderFile");
            return;
        }
        if (context != null) {
            // callFromAnnotationSDK is passed through unchanged to the pager's annotation intent.
            Intent i = PagerActivity.newAnnotationIntent(context, binder, entity, callFromAnnotationSDK);
            context.startActivity(i);
        }
    }

    public static void navigateToSignAtFile(Context context, Binder2 binderObject, SignatureFile signatureFile, boolean callFromAnnotationSDK) {
        Log.i(TAG, "navigateToSignAtFile() called with: context = {}, binderObject = {}, signatureFile = {}, callFromAnnotationSDK = {}",
                context, binderObject, signatureFile, callFromAnnotationSDK);
        if (context != null) {
            // The three signing methods share one factory and differ only in the stage: SIGN here,
            // VIEW in navigateToViewFile and PREPARING in navigateToContinuePrepareSignAtFile.
            // Unlike the page-view methods they apply no Page2/BinderFile type gate.
            Intent i = PagerActivity.newSigningIntent(context, binderObject, signatureFile, PagerActivity.SigningStage.SIGN, callFromAnnotationSDK);
            context.startActivity(i);
        }
    }

    public static void navigateToViewFile(Context context, Binder2 binderObject, SignatureFile signatureFile, boolean callFromAnnotationSDK) {
        Log.i(TAG, "navigateToSignAtFile() called with: context = {}, binderObject = {}, signatureFile = {}, callFromAnnotationSDK = {}",
                context, binderObject, signatureFile, callFromAnnotationSDK);
        if (context != null) {
            Intent i = PagerActivity.newSigningIntent(context, binderObject, signatureFile, PagerActivity.SigningStage.VIEW, callFromAnnotationSDK);
            context.startActivity(i);
        }
    }

    public static void navigateToContinuePrepareSignAtFile(Context context, Binder2 binderObject, SignatureFile signatureFile, boolean callFromAnnotationSDK) {
        Log.i(TAG, "navigateToContinuePrepareSignAtFile() called with: context = {}, binderObject = {}, signatureFile = {}, callFromAnnotationSDK = {}",
                context, binderObject, signatureFile, callFromAnnotationSDK);
        if (context != null) {
            Intent i = PagerActivity.newSigningIntent(context, binderObject, signatureFile, PagerActivity.SigningStage.PREPARING, callFromAnnotationSDK);
            context.startActivity(i);
        }
    }

    public static void navigateToEditAtPageView(Context context, Binder2 binder, EntityBase entity, boolean callFromAnnotationSDK) {
        Log.i(TAG, "navigateToEditAtPageView()");
        if (!(entity instanceof Page2 || entity instanceof BinderFile)) {
            Log.w(TAG, "entity need instanceof BinderPage or BinderFile");
            return;
        }
        if (context != null) {
            Intent i = PagerActivity.newEditWebDocIntent(context, binder, entity, callFromAnnotationSDK);
            context.startActivity(i);
        }
    }

    /**
     * Same type gate as the other page-view methods; the pager is opened through its recording
     * intent.
     */
    public static void navigateToAutoRecordingAtPageView(Context context, Binder2 binder, EntityBase entity) {
        Log.i(TAG, "navigateToAutoRecordingAtPageView()");
        if (!(entity instanceof Page2 || entity instanceof BinderFile)) {
            Log.w(TAG, "entity need instanceof BinderPage or BinderFile");
            return;
        }
        if (context != null) {
            Intent i = PagerActivity.newRecordingIntent(context, binder, entity);
            context.startActivity(i);
        }
    }

    public static void navigateToLiveMeet(Context context, Bundle bundle) {
        // The built-in meet screen only opens when no start-meet listener is registered
        if (MeetUiSettings.getOnStartMeetListener() == null && context != null) {
            Intent i = LiveMeetActivity.newIntent(context, bundle);
            context.startActivity(i);
        }
    }

    public static void navigateToLiveMeetFromApp() {
        Intent intent = new Intent(BinderAppDelegate.getAppContext(), LiveMeetActivity.class);
        // The application context has no task of its own, so NEW_TASK is required. CLEAR_TOP
        // brings an existing LiveMeetActivity forward by finishing the activities above it rather
        // than stacking a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        BinderAppDelegate.getAppContext().startActivity(intent);
    }

    public static void exitApp(Context context) {
        ExitActivity.exitApp(context);
    }

    public static void navigateToLiveMeetPanel(Context context, int panelId, int orientation) {
        if (context != null) {
            Intent i = LiveMeetActivity.newPanelIntent(context, panelId, orientation);
            context.startActivity(i);
        }
    }

    public static void navigateToBinderSearch(Context context, Binder2 binder) {
        Log.i(TAG, "navigateToBinderSearch()");
        if (context != null) {
            Intent i = BinderSearchActivity.createIntent(context, binder);
            context.startActivity(i);
        }
    }

    public static void navigateToBilling2(Context context) {
        Log.i(TAG, "navigateToBilling()");
        if (context != null) {
            UiUtils2.startActivity(context, BillingActivity.class);
        }
    }

    public static void navigateToFragmentInStack(Context context, Class<? extends Fragment> fragmentClazz, Bundle args) {
        // Code 8 resolves to MXStackActivity unless re-registered. force_fullscreen is set on
        // every call, and the stack activity receives the fragment class name and args under the
        // primary_fragment keys. fragmentClazz must be non-null because getName is called on it.
        Intent i = new Intent(context, getActivityClass(8));
        i.putExtra("force_fullscreen", true);

        String fragmentClazzName = fragmentClazz.getName();
        if (!TextUtils.isEmpty(fragmentClazzName)) {
            i.putExtra("primary_fragment_clazz", fragmentClazzName);
        }

        if (args != null) {
            i.putExtra("primary_fragment_args", args);
        }

        context.startActivity(i);
    }

    public static void navigateToDialpad(Context context, Bundle args) {
        // Names MXStackActivity directly rather than going through code 8, so re-registering that
        // code does not change where the dialpad opens.
        UiUtils2.startActivityWithFragmentClass(context, MXStackActivity.class, DialpadFragment.class, args);
    }

    public static void navigateToCategories(Context context, boolean showBack) {
        Log.i(TAG, "navigateToCategories()");
        // Looked up through the table so that a host class registered for code 15 is used; a
        // missing entry logs a warning and aborts.
        Class categoriesActivity = getActivityClass(15);
        if (categoriesActivity == null) {
            Log.w(TAG, "navigateToCategories(), cannot find CATEGORIES_ACTIVITY!");
            return;
        }
        Intent i = new Intent(context, categoriesActivity);
        i.putExtra("showBack", showBack);
        // NEW_TASK allows this call from a context that is not an activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    public static void navigateToSelectCallee(Context context, Fragment fragment) {
        Log.i(TAG, "selectCallee");
        Bundle args = new Bundle();
        args.putBoolean("select_callee", true);
        // Both callee pickers launch the code-8 stack activity for a result with request code 121
        // and the select_callee flag. They differ only in which contacts fragment class name is
        // passed.
        UiUtils2.startActivityForResultFromFragment(context, fragment, 121,
                Navigator.getActivityClass(8),
                com.belrazo.binder.ui.call.uc.dialpad.DialpadContactsFragment.class.getName(),
                args);
    }

    public static void navigateToSelectBelrazoCallee(Context context, Fragment fragment) {
        Log.i(TAG, "selectBelrazoCallee");
        Bundle args = new Bundle();
        args.putBoolean("select_callee", true);
        // Organisation membership and name are read from the profile service at launch and passed
        // as args, so the contacts fragment sees the values as they were at this call.
        BinderService interactor = MyProfileInteractorImpl.getInstance();
        args.putBoolean("is_org_member", interactor.isOrgMember());
        args.putString("org_name", interactor.getOrgName());
        UiUtils2.startActivityForResultFromFragment(context, fragment, 121,
                Navigator.getActivityClass(8),
                com.belrazo.binder.ui.contacts.ContactsFragment.class.getName(),
                args);
    }

    public static void navigateToWebBrowser(Context context, String url) {

        Log.i(TAG,"navigateToWebBrowser");

        // startActivity is called directly with no context check, so the context must be non-null.
        Intent i = WebBrowserIntents.createIntent(context,url);
        context.startActivity(i);

    }
}
