/*
 * Static helpers for Android UI work: launching MXStackActivity screens, showing, popping and
 * closing fragments and activities, handling the soft keyboard, opening URLs and media, sharing
 * text, and showing toasts. Plain launches pass through one overload chain that ends in
 * startActivityWithFlags, which puts the fragment class name and argument bundle into the
 * "primary_fragment_clazz" and "primary_fragment_args" extras. The for-result variants build the
 * same extras and start through a fragment or an activity so the result comes back there. Many
 * host-activity operations do nothing unless the host is an MXStackActivity. The single-toast
 * methods share one static Toast so that a new toast replaces the previous one.
 */
package com.belrazo.binder.ui.util;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.belrazo.binder.R;
import com.belrazo.binder.model.util.MediaOpener;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.call.mxaudio.AudioCallManager;
import com.belrazo.binder.ui.call.uc.CallManager;
import com.belrazo.binder.ui.common.ForegroundMonitor;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.StackFragment;
import com.belrazo.binder.ui.meet.floating.MeetFloatManager;
import com.belrazo.util.Log;

import java.net.URL;

public class UiUtils2 {
    private final static String TAG = UiUtils2.class.getSimpleName();

    private static boolean enabled = true;

    /**
     * Asks KeyguardManager whether input is currently restricted by the keyguard; context must be
     * non-null because it is dereferenced for the system service.
     */
    public static final boolean isKeyguardLocked(Context context) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return km.inKeyguardRestrictedInputMode();
    }

    /**
     * True only when both arguments are non-null and some activity resolves the intent, so callers
     * can test before starting it and avoid ActivityNotFoundException.
     */
    public static boolean canResolveIntent(Context context, Intent testIntent) {
        return testIntent != null && context != null && testIntent.resolveActivity(context.getPackageManager()) != null;
    }

    /**
     * A null context falls back to density 1.0, so dp values then map one-to-one onto pixels.
     */
    public static float getDisplayDensity(Context context) {
        return context == null ? 1.0f : context.getResources().getDisplayMetrics().density;
    }

    /**
     * Packs the current display width into min and the height into max; both depend on
     * orientation, so min is not guaranteed to be the smaller value.
     */
    public static Range getScreenSize(Context context) {
        Range screenSize = new Range();
        screenSize.min = context.getResources().getDisplayMetrics().widthPixels;
        screenSize.max = context.getResources().getDisplayMetrics().heightPixels;
        return screenSize;
    }

    public static int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds non-negative results to the nearest pixel: 7dp at
        // density 1.5 is 10.5, plus 0.5 gives 11.0, which becomes 11 rather than 10.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Each overload down this chain fills the parameters it lacks with null, false or 0 and hands
     * off to startActivityWithFlags, where the intent is actually built.
     */
    public static void startActivity(Context context, Class<? extends MXStackActivity> targetActivity) {
        startActivityWithArgs(context, targetActivity, null);
    }

    public static void startActivityWithArgs(Context context, Class<? extends MXStackActivity> targetActivity, Bundle args) {
        startActivityWithFragmentName(context, targetActivity, null, args);
    }

    public static void startActivityWithFragmentClass(Context context, Class<? extends MXStackActivity> targetActivity, Class<? extends Fragment> fragmentClazz, Bundle args) {
        // fragmentClazz must be non-null; only its fully qualified name travels in the intent.
        startActivityWithFragmentName(context, targetActivity, fragmentClazz.getName(), args);
    }

    public static void startActivityWithFragmentName(Context context, Class<? extends MXStackActivity> targetActivity, String fragmentClazzName, Bundle args) {
        startActivityWithBack(context, targetActivity, fragmentClazzName, args, false);
    }

    public static void startActivityWithBack(Context context, Class<? extends MXStackActivity> targetActivity, String fragmentClazzName, Bundle args,
            boolean withBack) {
        startActivityWithFlags(context, targetActivity, fragmentClazzName, args, null, withBack, 0);
    }

    public static void startActivityWithTag(Context context, Class<? extends MXStackActivity> targetActivity, String fragmentClazzName, Bundle args, String fragmentTag) {
        startActivityWithFlags(context, targetActivity, fragmentClazzName, args, fragmentTag, false, 0);
    }

    public static void startActivityWithTagAndBack(Context context, Class<? extends MXStackActivity> targetActivity, String fragmentClazzName, Bundle args,
            String fragmentTag, boolean withBack) {
        startActivityWithFlags(context, targetActivity, fragmentClazzName, args, fragmentTag, withBack, 0);
    }

    public static void startActivityWithFlags(Context context, Class<? extends MXStackActivity> targetActivity, String fragmentClazzName, Bundle args,
            String fragmentTag, boolean withBack, int flag) {
        // Extras are added only when present, so the receiving activity sees an absent extra
        // rather than an empty string or a null bundle.
        Intent intent = new Intent(context, targetActivity);
        if (!TextUtils.isEmpty(fragmentClazzName)) {
            intent.putExtra("primary_fragment_clazz", fragmentClazzName);
        }
        if (args != null) {
            intent.putExtra("primary_fragment_args", args);
        }
        // Starting an activity from a non-Activity context such as the Application requires
        // FLAG_ACTIVITY_NEW_TASK, or the platform throws an exception.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Zero means no extra flags; any other value is ORed into the flags already set, so it
        // cannot remove FLAG_ACTIVITY_NEW_TASK.
        if (flag != 0) {
            intent.addFlags(flag);
        }
        context.startActivity(intent);
    }

    public static void startActivityForResultFromFragment(Context context, Fragment fragment, int requestCode, Class<? extends MXStackActivity> targetActivity,
            String fragmentClazzName, Bundle args) {
        startActivityForResultFromFragmentWithTag(context, fragment, requestCode, targetActivity, fragmentClazzName, args, null);
    }

    public static void startActivityForResult(Activity activity, int requestCode, Class<? extends MXStackActivity> targetActivity, String fragmentClazzName,
            Bundle args) {
        startActivityForResultWithTag(activity, requestCode, targetActivity, fragmentClazzName, args, null);
    }

    /**
     * The context only builds the intent; the fragment starts it, so the result is delivered to
     * that fragment's onActivityResult with the given requestCode.
     */
    public static void startActivityForResultFromFragmentWithTag(Context context, Fragment fragment, int requestCode, Class<? extends MXStackActivity> targetActivity,
            String fragmentClazzName, Bundle args, String tag) {
        Intent intent = new Intent(context, targetActivity);
        if (!TextUtils.isEmpty(fragmentClazzName)) {
            intent.putExtra("primary_fragment_clazz", fragmentClazzName);
        }
        if (args != null) {
            intent.putExtra("primary_fragment_args", args);
        }

        // The fragment is dereferenced here, so it must be non-null.
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void startActivityForResultWithTag(Activity activity, int requestCode, Class<? extends MXStackActivity> targetActivity, String fragmentClazzName,
            Bundle args, String tag) {
        // A null activity makes the call a no-op.
        if (activity != null) {
            Intent intent = new Intent(activity, targetActivity);
            if (!TextUtils.isEmpty(fragmentClazzName)) {
                intent.putExtra("primary_fragment_clazz", fragmentClazzName);
            }
            if (args != null) {
                intent.putExtra("primary_fragment_args", args);
            }

            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Tablets host such screens in a StackFragment, so the method looks for one among the
     * fragment's parent and grandparent and dismisses it. Phones host them in an MXStackActivity,
     * so that activity is finished instead. A null fragment does nothing.
     */
    public static void closeFragment(Context context, Fragment fragment) {
        if (fragment != null) {
            if (UiUtils.isTablet(context)) {
                Fragment parent = fragment.getParentFragment();
                if (parent != null) {
                    // The fragment may be nested one level below the StackFragment, so the
                    // grandparent is tried when the direct parent is not one.
                    if (!(parent instanceof StackFragment)) {
                        parent = parent.getParentFragment();
                    }

                    // dismissAllowingStateLoss does not throw when the host's state has already
                    // been saved.
                    if (parent instanceof StackFragment) {
                        ((StackFragment) parent).dismissAllowingStateLoss();
                    }
                }

            } else {
                Activity parent = fragment.getActivity();
                if (parent instanceof MXStackActivity) {
                    parent.finish();
                }
            }
        }
    }

    /**
     * Only the down event of ENTER counts, so one key press is not handled twice when both the
     * down and the up event arrive.
     */
    public static boolean isEnterKey(int actionId, KeyEvent event) {
        return actionId == EditorInfo.IME_ACTION_DONE
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN);
    }

    public static void showSoftKeyboard(Context context, EditText editText) {
        if (context != null && editText != null) {
            InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideSoftKeyboard(final Context context, View anchorView) {
        if (context != null && anchorView != null) {
            // A view that is detached from its window has no token to hide against, so the hide
            // falls back to the top activity's root view; if there is no top activity, nothing
            // happens.
            if (anchorView.getWindowToken() == null) {
                if (BinderAppDelegate.getTopActivity() != null) {
                    final View rootView = BinderAppDelegate.getTopActivity().getWindow().getDecorView().getRootView();
                    // The root view's token is read only when the Runnable runs, 50 ms later on
                    // that view's queue, not at the time of the call.
                    rootView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                        }
                    }, 50);
                }
            } else {
                InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(anchorView.getWindowToken(), 0);
            }
        }
    }

    public static void hideKeyboard(Activity activity) {
        if (activity != null) {
            // HIDE_NOT_ALWAYS leaves the keyboard open if it was shown with SHOW_FORCED; nothing
            // happens when no view has focus.
            if (activity != null && activity.getCurrentFocus() != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    public static void showSoftKeyboardDelayed(final EditText editText, final Context context, long timeInMillisecond) {
        if (context != null && editText != null) {
            // The no-argument Handler binds to the calling thread's Looper, so this must be called
            // from a thread that has one, typically the main thread.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
            }, timeInMillisecond);
        }
    }

    public static void showFragment(Activity activity, Class<? extends Fragment> targetFragmentClass, Bundle args, boolean withAnimation) {
        showFragmentWithTag(activity, targetFragmentClass, args, withAnimation, null);
    }

    public static void showFragmentInstance(Activity hostActivity, Fragment targetFragment, Bundle args, boolean withAnimation) {
        showFragmentInstanceWithTag(hostActivity, targetFragment, args, withAnimation, null);
    }

    public static void showFragmentWithTag(Activity hostActivity, Class<? extends Fragment> targetFragmentClass, Bundle args, boolean withAnimation, String tag) {
        // Fragment.instantiate builds the fragment through its public no-argument constructor with
        // no arguments; the caller's args are attached afterwards by setArguments.
        Fragment fragment = Fragment.instantiate(hostActivity, targetFragmentClass.getName(), null);
        showFragmentInstanceWithTag(hostActivity, fragment, args, withAnimation, tag);
    }

    public static void showFragmentInstanceWithTag(Activity hostActivity, final Fragment targetFragment, Bundle args, boolean withAnimation, String tag) {
        if (hostActivity != null && targetFragment != null) {
            // Arguments are attached before the host type is checked, but the fragment is shown
            // only when the host is an MXStackActivity.
            targetFragment.setArguments(args);
            if (isStackActivity(hostActivity)) {
                ((MXStackActivity) hostActivity).showFragment(targetFragment, tag);
            }
        }
    }

    public static void popFragment(Activity hostActivity) {
        if (isStackActivity(hostActivity)) {
            ((MXStackActivity) hostActivity).popBackStack();
        }
    }

    /**
     * On tablets, overridePendingTransition(0, 0) right after finish suppresses the exit
     * animation; on phones the default animation plays.
     */
    public static void finishWithTransition(Activity hostActivity) {
        if (isStackActivity(hostActivity)) {
            hostActivity.finish();
            if (UiUtils.isTablet(hostActivity)) {
                hostActivity.overridePendingTransition(0, 0);
            }
        }
    }

    /**
     * Finishes any host activity, stack or not; a null or finishing one is left alone.
     */
    public static void closeActivity(Activity hostActivity) {
        // Checking isFinishing keeps finish from being called twice on the same activity.
        if (hostActivity != null && !hostActivity.isFinishing()) {
            hostActivity.finish();
        }
    }

    public static void setResultAndFinish(Activity hostActivity, int resultCode, Intent data) {
        if (isStackActivity(hostActivity)) {
            // The result is set before finish so that the caller receives it in onActivityResult.
            hostActivity.setResult(resultCode, data);
            hostActivity.finish();

            if (UiUtils.isTablet(hostActivity)) {
                hostActivity.overridePendingTransition(0, 0);
            }
        }
    }

    /**
     * Same as setResultAndFinish, except that the default exit animation is kept on tablets as
     * well.
     */
    public static void setResultAndFinishNoTransition(Activity hostActivity, int resultCode, Intent data) {
        if (isStackActivity(hostActivity)) {
            hostActivity.setResult(resultCode, data);
            hostActivity.finish();
        }
    }

    public static void openUrl(Context context, URL url) {
        if (context != null && url != null) {
            // If UriUtils.parseUrl returns null, nothing is opened and no error is shown.
            Uri uri = UriUtils.parseUrl(url);
            if (uri != null) {

                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // NEW_TASK lets any context, including a non-Activity one, launch the viewer; when
                // no app handles the URI, the exception is only printed.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void openFileWithName(final Context context, final String path, String fileName) {
        openFileWithNameInternal(context, path, fileName);
    }

    private static void openFileWithNameInternal(Context context, String path, String fileName) {
        // Failure is reported only as the boolean from MediaOpener, which is turned into a generic
        // "Failed" toast.
        boolean ret = MediaOpener.openVideoWithName(context, path, fileName);
        if (!ret) {
            showToast(context, context.getString(R.string.Failed));
        }
    }

    public static void openFile(final Context context, final String path) {
        // The extension test ignores case, so "CLIP.MOV" also matches; for these files a warning
        // dialog appears first, and the file opens only from the dialog's cancel listener. path
        // must be non-null.
        if (path.toLowerCase().endsWith(".mov")) {
            MXAlertDialog.showMessage(context, context.getString(R.string.Mov_file_play_warning), new MXAlertDialog.CancelListener() {
                @Override
                public void onCancel() {
                    UiUtils2.openFileInternal(context, path);
                }
            });
        } else {
            openFileInternal(context, path);
        }
    }

    private static void openFileInternal(Context context, String path) {
        boolean ret = MediaOpener.openVideo(context, path);
        if (!ret) {
            showToast(context, context.getString(R.string.Failed));
        }

    }

    public static void openAudio(Context context, String path) {
        boolean ret = MediaOpener.openAudio(context, path);
        if (!ret) {
            showToast(context, context.getString(R.string.Failed));
        }
    }

    public static void shareText(Context context, String subject, String text) {
        if (context != null) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            // CLEAR_WHEN_TASK_RESET on the share intent, and NEW_TASK on the chooser so that any
            // context can start it.
            share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            share.putExtra(Intent.EXTRA_SUBJECT, subject);
            share.putExtra(Intent.EXTRA_TEXT, text);

            // The chooser lets the user pick the app each time, titled with the localized Share
            // string.
            Intent chooser = Intent.createChooser(share, context.getString(R.string.Share));
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(chooser);
        }
    }



    public static void dismissProgress(Activity hostActivity) {
        if (isStackActivity(hostActivity)) {
            ((MXStackActivity) hostActivity).hideProgress();
        }
    }

    public static void showCenteredToast(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        // Gravity.CENTER with zero offsets places the toast in the middle of the screen instead of
        // its default bottom position.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Same as showShortToast; kept as a String overload.
     */
    public static void showToast(Context context, String message) {
        showShortToast(context, message);
    }

    public static void showShortToastRes(Context context, int strResId) {
        Toast.makeText(context, strResId, Toast.LENGTH_SHORT).show();
    }

    public static void showShortToast(Context context, CharSequence text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToastIfVisible(Context context, CharSequence text, boolean showInBackground) {
        // With showInBackground true, ForegroundMonitor is not consulted at all; otherwise the
        // toast is dropped while the app is not in the foreground.
        if (showInBackground || ForegroundMonitor.getInstance(context).isForeground()) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }

    }

    public static void showLongToastRes(Context context, int strResId) {
        Toast.makeText(context, strResId, Toast.LENGTH_LONG).show();
    }

    public static void showLongToast(Context context, CharSequence text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Holds the last toast from showSingleToast; it is static and shared by every caller, so all
     * single toasts replace one another app-wide.
     */
    private static Toast currentToast = null;

    public static void showSingleToast(Context context, int strResId) {
        // Cancelling the previous toast first keeps rapid calls from queuing one long toast after
        // another.
        if (currentToast != null) {
            currentToast.cancel();
        }

        currentToast = Toast.makeText(context, strResId, Toast.LENGTH_LONG);
        currentToast.show();

    }

    public static void cancelToast() {
        // The field is not cleared after cancelling, so the next showSingleToast cancels the same
        // toast again before replacing it.
        if (currentToast != null) {
            currentToast.cancel();
        }
    }

    /**
     * Returns false when the system download provider is disabled in any of the three disabled
     * states; otherwise it reports whether external storage is MEDIA_MOUNTED, so a read-only mount
     * also yields false.
     */
    public static boolean isExternalStorageMounted(Context context) {
        //Check if Download Manager is disabled by user or not.
        int enabledSetting = context.getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
        if (enabledSetting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                ||enabledSetting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                ||enabledSetting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED) {
            return false;
        }

        //Check if external storage is mounted or not.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static void exitFloating() {
        Log.i(TAG, "exitFloating");
        // Only one floating UI is restored, checked in this order: an active audio call, then an
        // active call from CallManager, and otherwise the floating meet switches to full screen.
        if (AudioCallManager.getInstance().isCallActive()) {
            AudioCallManager.getInstance().onMaskClick();
        } else if (CallManager.getInstance().isCallActive()) {
            CallManager.getInstance().onMaskClick();
        } else {
            MeetFloatManager.getInstance().switchToFullScreen();
        }
    }

    private static boolean isStackActivity(Activity hostActivity) {
        // instanceof is false for null, so every caller of this check treats a null host as a
        // no-op.
        return hostActivity instanceof MXStackActivity;
    }
}
