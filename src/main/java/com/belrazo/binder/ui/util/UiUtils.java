/*
 * Static helpers for an Android app's UI layer: form-factor checks, keyboard and window tweaks,
 * date and duration formatting, permission and connectivity checks that raise alerts, bitmap and
 * file saving, and audio routing. Most methods stand alone and keep no state. Two pairs share
 * static fields and must be called in order. lockOrientation(true) records the requested
 * orientation and lockOrientation(false) reapplies it. turnOffSpeaker snapshots the speakerphone
 * flag and audio mode, and restoreSpeaker writes them back. The relative date formatters call
 * isYesterday and isTomorrow to choose between a relative phrase and an absolute date, and
 * checkNetworkOnline chains the device network check with the SDK connection check.
 */
package com.belrazo.binder.ui.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.Base64;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.callback.MeetUiSettings;
import com.belrazo.binder.model.SdkProvider;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.feature.FeatureFlags;
import com.belrazo.binder.ui.notification.NotificationService;
import com.belrazo.isdk.BelrazoSdk;
import com.belrazo.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class UiUtils {
    /**
     * Log tag for every Log call in this class.
     */
    private static final String tag = UiUtils.class.getSimpleName();
    /**
     * Requested orientation saved by a lock and reapplied by an unlock. The initial -1 equals
     * ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, so an unlock with no earlier lock leaves the
     * activity unspecified.
     */
    private static int savedOrientation = -1;

    /**
     * Speakerphone state captured by turnOffSpeaker and written back by restoreSpeaker.
     */
    private static boolean speakerphoneWasOn;
    /**
     * Audio mode captured by turnOffSpeaker and written back by restoreSpeaker. It starts at 0,
     * which is AudioManager.MODE_NORMAL.
     */
    private static int audioModeWas;

    /**
     * Runtime permissions checked by requestAudioPermissions; only the ones not yet granted are
     * requested.
     */
    private static final String[] requiredPermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA
    };

    /**
     * Returns false for a null context, otherwise the negation of isTablet, so the forced-tablet
     * setting also makes this false.
     */
    public final static boolean isPhone(Context context) {
        return context != null ? !isTablet(context) : false;
    }

    /**
     * MeetUiSettings.isForceTablet overrides the resource. Otherwise the answer comes from
     * R.bool.is_tablet, whose value the resource qualifiers pick for the current screen.
     */
    public final static boolean isTablet(Context context) {
        return context == null ? false :
                MeetUiSettings.isForceTablet() ? true : context.getResources().getBoolean(R.bool.is_tablet);
    }

    /**
     * True only on a tablet whose R.bool.is_two_panes is true. On a phone the two-panes resource
     * is never read.
     */
    public final static boolean isTwoPanes(Context context) {
        return context != null ? (isTablet(context) ? context.getResources().getBoolean(R.bool.is_two_panes) : false) : false;
    }

    /**
     * Reads the qualifier-selected R.bool.is_landscape resource instead of
     * Configuration.orientation, so the result follows whatever the resource folders define.
     */
    public final static boolean isLandscape(Context context) {
        return context == null ? false : context.getResources().getBoolean(R.bool.is_landscape);
    }

    /**
     * The view supplies only its window token. HIDE_NOT_ALWAYS leaves open a keyboard that was
     * shown with SHOW_FORCED. A null argument makes this a no-op.
     */
    public static void hideKeyboard(Context ctx, View focusView) {
        if (ctx != null && focusView != null) {
            InputMethodManager imm = (InputMethodManager) ctx.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focusView.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * SHOW_IMPLICIT asks softly, so the system may decline. The view should already hold focus for
     * the request to apply.
     */
    public static void showKeyboard(Context ctx, View focusView) {
        if (ctx != null && focusView != null) {
            InputMethodManager imm = (InputMethodManager) ctx.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(focusView, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Makes the window resize when the soft keyboard opens, so bottom content stays above it.
     */
    public static void setAdjustResizeInput(Activity activity) {
        if (activity == null)
            return;

        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Depth-first cleanup of a view hierarchy. Each view detaches its background's callback and
     * clears its ImageView drawable, so drawables no longer reference the views. Each ViewGroup is
     * then emptied after its children are cleaned.
     */
    public static void recycleViewTree(View view) {
        if (view != null) {
            if (view.getBackground() != null) {
                view.getBackground().setCallback(null);
            }

            if (view instanceof ImageView) {
                ((ImageView) view).setImageDrawable(null);
            }

            // AdapterView throws UnsupportedOperationException from removeAllViews. Both the
            // platform class and the it.sephiroth library class are therefore skipped for
            // traversal and removal.
            boolean isAdapterView = view instanceof AdapterView
                    || view instanceof it.sephiroth.android.library.widget.AdapterView;
            if (view instanceof ViewGroup && !isAdapterView) {
                // Recursion runs before removeAllViews. The child count stays stable during the
                // loop because nothing is removed until after it.
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    recycleViewTree(((ViewGroup) view).getChildAt(i));
                }

                ((ViewGroup) view).removeAllViews();
            }
        }
    }

    /**
     * Locking pins the current orientation through the sensor variants, which still allow a
     * 180-degree flip. This happens only when the activity had no explicit request. Example: a
     * portrait activity left unspecified gets SENSOR_PORTRAIT and savedOrientation -1, and
     * unlocking sets it back to UNSPECIFIED.
     */
    public static void lockOrientation(boolean lock, Activity activity) {
        if (activity != null) {
            int currentOrientation = activity.getResources().getConfiguration().orientation;

            if (lock) {
                if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
                    savedOrientation = activity.getRequestedOrientation();

                    if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                        activity.setRequestedOrientation(
                                ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    } else {
                        activity.setRequestedOrientation(
                                ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    }
                } else {
                    // The activity already requests a fixed orientation, so it is kept as is and
                    // remembered, and the matching unlock reapplies the same value.
                    savedOrientation = activity.getRequestedOrientation();
                }
            } else {
                // Reapplies the value saved by the most recent lock. Repeated unlocks reapply that
                // same value.
                activity.setRequestedOrientation(savedOrientation);
            }
        }
    }

    /**
     * Whether the user is talking and the audio stream is not going through a bluetooth headset, speakerphone, or wired
     * headset.
     */
    public static boolean isInEarpieceCall(Context ctx) {
        // All five checks must hold. MODE_IN_COMMUNICATION is the VoIP mode, so a cellular call in
        // MODE_IN_CALL returns false.
        AudioManager audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getMode() == AudioManager.MODE_IN_COMMUNICATION &&
                !audioManager.isBluetoothA2dpOn() &&
                !audioManager.isBluetoothScoOn() &&
                !audioManager.isSpeakerphoneOn() &&
                !audioManager.isWiredHeadsetOn();
    }

    /**
     * Finds this process's pid among the running app processes and tests its name suffix for
     * ":remote" or ":keep", the names of processes given their own android:process. A pid that
     * isn't found yields false.
     */
    public static boolean isInSubProcess(Context ctx) {
        // check sub running process
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
            if (processInfo.pid == pid) {
                if (!TextUtils.isEmpty(processInfo.processName))
                    return (processInfo.processName.endsWith(":remote") ||
                            processInfo.processName.endsWith(":keep"));
                // The pid matched but the name is empty, so scanning stops and the result is
                // false.
                break;
            }
        }

        return false;
    }

    /**
     * Asks for at most 30 running services and returns true when any of them has
     * NotificationService's class name. A match beyond that limit is not seen.
     */
    public static boolean isNotificationServiceRunning(Context mContext) {
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningServices = manager.getRunningServices(30);

        if (runningServices.size() > 0) {
            for (ActivityManager.RunningServiceInfo serviceInfo : runningServices) {
                if (serviceInfo.service.getClassName().equals(NotificationService.class.getName()))
                    return true;
            }
        }
        return false;
    }

    /**
     * Checks the system feature flag for a telephony radio.
     */
    public static boolean hasTelephony(Context ctx) {
        return ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    /**
     * Returns {width, height} in pixels of the default display as Display.getSize reports it. The
     * two values swap when the device rotates.
     */
    public static int[] getScreenSize(Context context) {
        Point size = new Point();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getSize(size);
        return new int[]{size.x, size.y};
    }

    /**
     * Return true if the given time is the day before today in local time.
     */
    private static boolean isYesterday(long when) {
        // Calendar days are compared as Julian day numbers, not as elapsed milliseconds.
        Time time = new Time();
        time.set(when);
        int thenYear = time.year;
        int thenMonth = time.month;
        int thenMonthDay = time.monthDay;

        // Julian day of the given moment, using that moment's own UTC offset.
        int thenJulianDay = Time.getJulianDay(when, time.gmtoff);

        time.setToNow();
        // True when today's Julian day minus one equals the given day. Example: a time of 23:30 on
        // day N checked at 00:10 on day N+1 gives N == N+1-1, so it counts as yesterday although
        // only 40 minutes passed.
        return thenJulianDay == Time.getJulianDay(System.currentTimeMillis(), time.gmtoff) - 1;
    }

    /**
     * Mirror of isYesterday: true when the given moment's Julian day is today's plus one.
     */
    private static boolean isTomorrow(long when) {
        Time time = new Time();
        time.set(when);
        int thenYear = time.year;
        int thenMonth = time.month;
        int thenMonthDay = time.monthDay;

        int thenJulianDay = Time.getJulianDay(when, time.gmtoff);

        time.setToNow();
        return thenJulianDay == Time.getJulianDay(System.currentTimeMillis(), time.gmtoff) + 1;
    }

    /**
     * Picks the DateUtils hour-format flag that matches the user's 24-hour setting.
     */
    public static int getTimeFormatFlag(Context context) {
        return DateFormat.is24HourFormat(context) ? DateUtils.FORMAT_24HOUR : DateUtils.FORMAT_12HOUR;
    }

    /**
     * Shows the date only, with abbreviated names. The year is added when the time falls in a
     * different calendar year from now.
     */
    public static String formatDateTime(Context context, long when) {
        Time then = new Time();
        then.set(when);
        Time now = new Time();
        now.setToNow();

        int format_flags = DateUtils.FORMAT_ABBREV_ALL;

        if (then.year != now.year) {
            format_flags |= DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE;
        } else {
            format_flags |= DateUtils.FORMAT_SHOW_DATE;
        }

        return DateUtils.formatDateTime(context, when, format_flags);
    }

    /**
     * Always includes the date, year and time with abbreviated names, whatever the distance from
     * now.
     */
    public static String formatDate(Context context, long when) {
        int format_flags = DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_12HOUR | DateUtils.FORMAT_SHOW_DATE |
                DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME;

        return DateUtils.formatDateTime(context, when, format_flags);
    }

    /**
     * Times from today show the time only, other days of this year show the date, and other years
     * show the date with the year. Comparing yearDay is meaningful only because the year check
     * runs first.
     */
    public static String formatSmartDateTime(Context context, long when, boolean fullFormat) {
        Time then = new Time();
        then.set(when);
        Time now = new Time();
        now.setToNow();

        // CAP_AMPM capitalizes the AM/PM marker, and NO_NOON / NO_MIDNIGHT keep 12:00 as digits
        // rather than words.
        int format_flags = DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_CAP_AMPM |
                DateUtils.FORMAT_NO_NOON | DateUtils.FORMAT_NO_MIDNIGHT;

        if (then.year != now.year) {
            format_flags |= DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE;
        } else if (then.yearDay != now.yearDay) {
            format_flags |= DateUtils.FORMAT_SHOW_DATE;
        } else {
            format_flags |= DateUtils.FORMAT_SHOW_TIME;
        }

        // Adds date and time to whatever the branches chose. A timestamp from today then shows
        // both, and one from another year shows date, year and time.
        if (fullFormat) {
            format_flags |= DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME;
        }

        return DateUtils.formatDateTime(context, when, format_flags);
    }

    /**
     * Yesterday, today and tomorrow become day-granular relative phrases; every other day becomes
     * an abbreviated absolute date without a time.
     */
    public static String formatRelativeDate(Context context, long when) {
        int format_flags = DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_CAP_AMPM |
                DateUtils.FORMAT_NO_NOON | DateUtils.FORMAT_NO_MIDNIGHT;

        // Only when none of the three day checks matches is an absolute date produced.
        if (!UiUtils.isTomorrow(when) && !UiUtils.isYesterday(when) && !DateUtils.isToday(when)) {
            format_flags |= DateUtils.FORMAT_SHOW_DATE;
            return DateUtils.formatDateTime(context, when, format_flags);
        } else {
            // With a minimum resolution of one day, spans shorter than a day are not reported in
            // hours, so the result is a day word rather than something like "3 hours ago".
            return DateUtils.getRelativeTimeSpanString(when, System.currentTimeMillis(),
                    DateUtils.DAY_IN_MILLIS, DateUtils.FORMAT_ABBREV_ALL).toString();
        }
    }

    /**
     * Today gives the time only. Yesterday or tomorrow gives a relative day plus time. Anything
     * else gives date, year and time.
     */
    public static String formatRelativeDateTime(Context context, long when) {
        int format_flags = DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_CAP_AMPM |
                DateUtils.FORMAT_NO_NOON | DateUtils.FORMAT_NO_MIDNIGHT;
        if (DateUtils.isToday(when)) {
            format_flags |= DateUtils.FORMAT_SHOW_TIME;
            return DateUtils.formatDateTime(context, when, format_flags);
        } else if (UiUtils.isTomorrow(when) || UiUtils.isYesterday(when)) {
            // Only reached for a one-day difference. The arguments are a one-day minimum
            // resolution and a one-week transition, so the text names the relative day and appends
            // the time.
            return DateUtils.getRelativeDateTimeString(context, when,
                    DateUtils.DAY_IN_MILLIS, DateUtils.WEEK_IN_MILLIS,
                    DateUtils.FORMAT_ABBREV_RELATIVE).toString();
        } else {
            format_flags |= DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME;
            return DateUtils.formatDateTime(context, when, format_flags);
        }
    }

    public static ArrayAdapter<String> createListAdapter(Context ctx, final SparseIntArray ids) {
        // Passes -1 as the highlight id, which matches no row unless a key in ids is -1.
        return createListAdapter(ctx, ids, -1);
    }

    /**
     * @param highlightId highlight the highlightId item.
     */
    public static ArrayAdapter<String> createListAdapter(Context ctx, final SparseIntArray ids,
                                                         final int highlightId) {
        // The keys are copied into a final array that the anonymous adapter captures, so later
        // changes to ids don't change the row ids.
        int total = ids.size();
        final int[] itemIds = new int[total];
        for (int i = 0; i < total; i++) {
            itemIds[i] = ids.keyAt(i);
        }

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(ctx, android.R.layout.simple_list_item_1) {
            @Override
            public long getItemId(int position) {
                // The ids line up with the strings because both were filled from ids in the same
                // index order.
                return itemIds[position];
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View itemView = super.getView(position, convertView, parent);
                TextView text1 = (TextView) itemView.findViewById(android.R.id.text1);
                // The color is set on every call, including back to black, because a recycled
                // convertView may still carry the highlight color from another row.
                if (highlightId == getItemId(position))
                    text1.setTextColor(BinderAppDelegate.getColor(R.color.mxColorDanger));
                else
                    text1.setTextColor(Color.BLACK);

                return itemView;
            }
        };

        for (int i = 0; i < total; i++) {
            // Each value is resolved as a string resource through the context.
            arrayAdapter.add(ctx.getString(ids.valueAt(i)));
        }

        return arrayAdapter;
    }

    /**
     * Compares the caller's thread id with the main looper's thread id, and logs both on every
     * call.
     */
    public static boolean isUiThread() {
        long currentThreadId = Thread.currentThread().getId();
        long mainThreadId = Looper.getMainLooper().getThread().getId();
        Log.d(tag, "isUIThread currentThreadId={}, mainThreadId={}", currentThreadId, mainThreadId);
        return currentThreadId == mainThreadId;
    }

    /**
     * True only for RINGER_MODE_VIBRATE; silent and normal both return false.
     */
    public static boolean isVibrateMode(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = am.getRingerMode();
        Log.d(tag, "isVibrateOn(), ringerMode={}", ringerMode);
        return ringerMode == AudioManager.RINGER_MODE_VIBRATE;
    }

    /**
     * True only for RINGER_MODE_NORMAL; vibrate and silent both return false.
     */
    public static boolean isRingerNormal(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = am.getRingerMode();
        Log.d(tag, "isRingerOn(), ringerMode={}", ringerMode);
        return ringerMode == AudioManager.RINGER_MODE_NORMAL;
    }

    /**
     * The device vibrates unless the ringer is silent or it has no vibrator.
     */
    public static boolean canVibrate(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrate mode counts as able to vibrate. A null vibrator service is treated the same as a
        // device with no vibrator.
        return am.getRingerMode() != AudioManager.RINGER_MODE_SILENT
                && vibrator != null && vibrator.hasVibrator();
    }

    /**
     * While voice audio records or plays, the volume keys control the voice call stream; after it,
     * the activity's default stream again.
     */
    public static void setAudioMode(boolean voiceOn, Activity activity) {
        if (activity != null) {
            activity.setVolumeControlStream(voiceOn ? AudioManager.STREAM_VOICE_CALL
                    : AudioManager.USE_DEFAULT_STREAM_TYPE);
        }
    }

    /**
     * Copy the raw resource file to local folder.
     *
     * @param fileNameWithExt filename with extention
     * @param folderName      if null, copy to files root, or copy to files sub-folder
     * @return local absolute file path to the file name (including the extension), null if the files folder
     * does not exist, the file name is empty or the copy fails.
     */
    public static String copyRawResourceToFile(Context context, int resId, String fileNameWithExt, String folderName) {
        Log.d(tag, "copyRawResTo(), resId={}, fileNameWithExt={}, folderName={}", resId, fileNameWithExt, folderName);
        // The target path is <filesDir>[/folderName]/fileNameWithExt. Example: folderName "sounds"
        // and file "ring.mp3" give <filesDir>/sounds/ring.mp3.
        File parent = context.getFilesDir();
        if (!parent.exists() || TextUtils.isEmpty(fileNameWithExt)) {
            return null;
        }
        StringBuffer fullPath = new StringBuffer();
        fullPath.append(parent.getAbsolutePath());
        if (!TextUtils.isEmpty(folderName)) {
            fullPath.append(File.separator);
            fullPath.append(folderName);
        }
        fullPath.append(File.separator);
        fullPath.append(fileNameWithExt);

        File dist = new File(fullPath.toString());
        // An existing target is returned without copying, so the resource is written once and a
        // later change to it does not overwrite the file.
        if (!dist.exists()) {
            Resources res = context.getResources();
            try {
                // Commons IO creates any missing parent folders and closes the raw resource stream
                // it is given.
                org.apache.commons.io.FileUtils.copyInputStreamToFile(res.openRawResource(resId), dist);
            } catch (IOException e) {
                e.printStackTrace();
                // Deletes the partial file so the next call copies again instead of returning a
                // truncated file.
                dist.delete();
                return null;
            }
        }
        return dist.getAbsolutePath();
    }

    /**
     * This and the three checks below compare the running SDK_INT with a platform version code and
     * are true on that release and every later one.
     */
    public static boolean isJellyBeanOrLater() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean isJellyBeanMr1OrLater() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    public static boolean isMarshmallowOrLater() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M;
    }

    public static boolean isLollipopOrLater() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
    }

    // Returns true when the permission is not granted yet.
    public static boolean lacksPermission(Context context, String permission) {
        // ContextCompat answers GRANTED on releases before runtime permissions, where install-time
        // grants apply.
        return ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Only on Marshmallow and later, and only while overlays are not yet allowed, does this open
     * the system overlay settings screen for this package. The result comes back to the fragment's
     * onActivityResult with request code 109. Exceptions are logged, for example when no activity
     * handles the intent.
     */
    public static void requestOverlayPermission(Fragment fragment) {
        if (fragment != null && isMarshmallowOrLater()) {
            try {
                if (!Settings.canDrawOverlays(fragment.getContext())) {
                    Intent settings = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + BinderAppDelegate.getPackageName()));
                    fragment.startActivityForResult(settings, 109);
                }
            } catch (Exception e) {
                Log.e(tag, "Error call SYSTEM_ALERT_WINDOW activity", e);
            }
        }
    }

    /**
     * A true result means recording may start now. A false result means an argument was null or a
     * permission request was just made.
     */
    public static boolean checkRecordAudioPermission(Activity activity, Fragment self, int requestCode) {
        if (activity == null || self == null) {
            return false;
        }

        // handle Marshmallow permission.
        if (isMarshmallowOrLater() && lacksPermission(activity, Manifest.permission.RECORD_AUDIO)) {
            // A true lacksPermission means the permission is missing; returning false tells the
            // caller to wait for the fragment's onRequestPermissionsResult with requestCode.
            Log.i(tag, "Request <RECORD_AUDIO> permission");
            self.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, requestCode);
            return false;
        }

        return true;
    }

    /**
     * Before Marshmallow the overlay permission is granted at install, so true. TargetApi covers
     * the M-only call that the SDK check guards.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean canDrawOverlays(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return true;

        return Settings.canDrawOverlays(context);
    }

    /**
     * StateListDrawable uses the first state set that matches. The empty set matches every state,
     * so it must be added last or the pressed drawable would never show.
     */
    public static StateListDrawable createStateDrawable(Drawable defaultDrawable, Drawable pressedDrawable) {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        states.addState(new int[]{}, defaultDrawable);
        return states;
    }

    // def color can be normal, pressed
    public static ColorStateList createPressedColorStateList(Context context, int defaultId, int pressedId) {
        // The ids are placed into the ColorStateList directly as color values. The same
        // first-match order as createStateDrawable puts pressed before the catch-all.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{},
        };
        int[] colors = new int[]{
                pressedId,
                defaultId
        };
        return new ColorStateList(states, colors);
    }

    /**
     * Decode base64 image string to a bitmap.
     */
    public static Bitmap decodeBase64Bitmap(String base64) {
        // Empty or null input returns null before any decoding.
        if (TextUtils.isEmpty(base64))
            return null;

        // 1. get pure base64 string
        String pureBase64 = base64.substring(base64.indexOf(",") + 1);

        // 2. decode base64 to bytes
        byte[] rawBytes = Base64.decode(pureBase64, Base64.DEFAULT);

        // 3. decode bytes to bitmap
        // Null when the bytes are not a decodable image.
        return BitmapFactory.decodeByteArray(rawBytes, 0, rawBytes.length);
    }

    /**
     * @param data intent object from onActivityResult
     * @return image path in user temp folder
     */
    public static String saveSelectedImage(Context context, Intent data) {

        OutputStream out = null;
        InputStream inputStream = null;
        Bitmap bitmap = null;
        String name = null;
        try {
            inputStream = context.getContentResolver().openInputStream(data.getData());
            //calm down if it is a big picture.
            bitmap = BitmapDecoder.decodeSampledBitmapFromStream(inputStream,
                    1024, 768, false);
            name = BinderAppDelegate.getUserTmpFolder() + "/" +
                    UUID.randomUUID().toString() + ".png";
            out = new FileOutputStream(name);
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            // The bitmap is recycled because only the file path leaves this method.
            bitmap.recycle();
        } catch (FileNotFoundException e) {
            Log.e(tag, "Error when pick image", e);
            name = null;
        } catch (IOException e) {
            Log.e(tag, "Error when pick image", e);
            name = null;
        } finally {
            // Both streams are closed on every path. A failure while closing keeps the name
            // already set.
            try {
                if (out != null)
                    out.close();
                if (inputStream != null)
                    inputStream.close();
            } catch (IOException e) {
                //closing failure, just return the name.
            }
        }

        return name;
    }

    public static String getWeekdayName(int day) {
        String name = null;
        if (day >= 1 && day <= 7) {
            // getWeekdays leaves index 0 empty and maps 1..7 to Calendar.SUNDAY..SATURDAY, so day
            // 1 gives Sunday in the default locale. Any day outside 1..7 returns null.
            name = DateFormatSymbols.getInstance().getWeekdays()[day];
        }
        return name;
    }

    /**
     * Uses the application context. Returns false when the device reports no Wi-Fi network info at
     * all.
     */
    public static boolean isWifiConnected() {
        ConnectivityManager connectivity = (ConnectivityManager) BinderAppDelegate.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetworkInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNetworkInfo != null) {
            return wifiNetworkInfo.isConnected();
        }
        return false;
    }

    /**
     * Milliseconds are truncated to whole seconds, then split into hours, minutes and seconds.
     * Example: 3,725,000 ms is 3725 s, which is 1 h with 125 s left, then 2 min and 5 s, giving
     * "1:02:05". 65,000 ms gives "1:05".
     */
    public static String formatDuration(long duration) {
        // format duration
        long seconds = duration / 1000;
        long minutes = 0;
        long hours = 0;

        if (seconds >= 60 * 60) {
            hours = seconds / (60 * 60);
            seconds = seconds - hours * 60 * 60;
        }
        if (seconds >= 60) {
            minutes = seconds / 60;
            seconds = seconds - minutes * 60;
        }

        return formatDuration(hours, minutes, seconds);
    }

    public static String formatDuration(long hours, long minutes, long seconds) {
        // Hours appear only when positive. Minutes are unpadded when there are no hours, so (0, 5,
        // 7) gives "5:07".
        return hours > 0 ? String.format("%d:%02d:%02d", hours, minutes, seconds) :
                String.format("%d:%02d", minutes, seconds);
    }

    public static boolean isGifFile(String filePath) {
        // The MIME type is derived from the file path, not read from the file's bytes.
        String mimeType = FileUtils.getMimeType(filePath);
        return StringUtils.isEqual("image/gif", mimeType);
    }

    /**
     * Writes a PNG and always recycles the bitmap in finally, even when the file can't be opened,
     * so the caller must not use the bitmap afterwards.
     */
    public static void saveBitmapToFile(Bitmap bitmap, File file) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (FileNotFoundException e) {
            Log.e(tag, "initResources: File not found.", e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
            if(bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Same as the File overload but opens the output by path. The bitmap is recycled here too.
     */
    public static void saveBitmapToFile(Bitmap bitmap, String path) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (FileNotFoundException e) {
            Log.e(tag, "initResources: File not found.", e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }

            if(bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    public static String readStreamToString(InputStream is) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = -1;
        // Copies in 1 KB chunks until read returns -1, then closes the input stream.
        while ((len = is.read(buffer)) != -1) {
            baos.write(buffer, 0, len);
        }
        is.close();
        //use default charset name is ok here.
        return baos.toString();
    }

    //check if network is connected
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the active network is checked. A network that is still CONNECTING counts as not
        // connected.
        NetworkInfo info = cm.getActiveNetworkInfo();
        boolean connected = false;
        if (info != null) {
            NetworkInfo.State state = info.getState();
            connected = (state == NetworkInfo.State.CONNECTED);
        }
        return connected;
    }

    /**
     * When the device has no active connection, shows a modal message with an OK button whose
     * cancel listener does nothing. Returns the connectivity result either way.
     */
    public static boolean checkNetworkAndAlert(Context context) {
        boolean isConntected = isNetworkConnected(context);
        if (!isConntected) {
            MXAlertDialog.showMessageWithPositive(context,
                    context.getString(R.string.No_network_connection_Please_try_again),
                    R.string.OK, new MXAlertDialog.CancelListener() {
                        @Override
                        public void onCancel() {
                        }
                    });
        }

        return isConntected;
    }

    public static boolean checkConnectedAndAlert(Context context) {
        // Checks the SDK's own connection state instead of the device network. Any state other
        // than CONNECTED, including one still in progress, shows the alert.
        boolean isConnected = SdkProvider.getInstance().getConnectionState() == BelrazoSdk.ConnectionState.CONNECTED;
        if (!isConnected) {
            MXAlertDialog.showMessageWithPositive(context,
                    context.getString(R.string.No_network_connection_Please_try_again),
                    R.string.OK, new MXAlertDialog.CancelListener() {
                        @Override
                        public void onCancel() {
                        }
                    });
        }

        return isConnected;
    }

    public static boolean checkNetworkOnline(Context context) {
        // The device network is checked first, so an offline device shows one alert and the SDK
        // state is not checked.
        if (!checkNetworkAndAlert(context))
            return false;
        return checkConnectedAndAlert(context);
    }

    /**
     * Returns null without inflating anything when both the meet-now and schedule flags are off.
     * Otherwise it builds a focusable popup that uses one listener for all three rows and dims the
     * activity window right away. The caller still has to show the popup, and dismissing it
     * restores full opacity.
     */
    public static PopupWindow createMeetMenu(final Activity activity, boolean isJoinMeetEnable, View.OnClickListener listener) {
        PopupWindow popWindow = null;

        boolean isMeetNowEnable = FeatureFlags.getInstance().isMeetNowVisible();
        boolean isScheduleMeetEnable = FeatureFlags.getInstance().isScheduleMeetVisible();
        if (!isMeetNowEnable && !isScheduleMeetEnable) {
            Log.w(tag, "Meet now and Schedule meet are not enable.");
            return popWindow;
        }

        View popWindowView = activity.getLayoutInflater().inflate(R.layout.mx_layout_meet_menu, null);
        popWindow = new PopupWindow(
                popWindowView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A non-null background, here fully transparent, lets the popup close on an outside touch
        // or the back key on older platforms.
        popWindow.setBackgroundDrawable(new ColorDrawable(0));

        LinearLayout layoutMeetNow = (LinearLayout) popWindowView.findViewById(R.id.item_meet_now);
        layoutMeetNow.setOnClickListener(listener);

        // This divider sits between meet-now and schedule-meet; item_divider_2 goes with
        // join-meet.
        View divider = popWindowView.findViewById(R.id.item_divider);

        LinearLayout layoutScheduleMeet = (LinearLayout) popWindowView.findViewById(R.id.item_schedule_meet);
        layoutScheduleMeet.setOnClickListener(listener);

        View divider2 = popWindowView.findViewById(R.id.item_divider_2);

        LinearLayout layoutJoinMeet = (LinearLayout) popWindowView.findViewById(R.id.item_join_meet);
        layoutJoinMeet.setOnClickListener(listener);

        // hide if not enable.
        if (!isMeetNowEnable) {
            // The first divider is hidden when either of its neighbours is hidden, so no divider
            // is left dangling.
            layoutMeetNow.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }

        if (!isScheduleMeetEnable) {
            layoutScheduleMeet.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }

        if (!isJoinMeetEnable) {
            layoutJoinMeet.setVisibility(View.GONE);
            divider2.setVisibility(View.GONE);
        }

        // Undoes the 0.5 window alpha set at creation once the popup closes by any route.
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(activity, 1f);
            }
        });
        setWindowAlpha(activity, 0.5f);

        return popWindow;
    }

    public static void setWindowAlpha(Activity activity, float bgAlpha) {
        // Window alpha makes the whole activity window translucent. A value of 1f is fully opaque.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        activity.getWindow().setAttributes(lp);
    }

    public static boolean isInCall(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            int callState = tm.getCallState();
            // An off-hook or ringing phone counts as in a call. Idle, or no telephony service,
            // returns false.
            if (callState == TelephonyManager.CALL_STATE_OFFHOOK
                    || callState == TelephonyManager.CALL_STATE_RINGING) {
                return true;
            }
        }
        return false;
    }

    /**
     * Requests only those of the three permissions not yet granted, in a single dialog. The answer
     * reaches the activity's onRequestPermissionsResult with request code 4096. When all are
     * granted, nothing happens.
     */
    public static void requestAudioPermissions(Activity activity) {
        List<String> permissionsList = new ArrayList<>();
        for (String permission : requiredPermissions) {
            if (ContextCompat.checkSelfPermission(activity, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(permission);
            }
        }
        if (!permissionsList.isEmpty()) {
            ActivityCompat.requestPermissions(activity,
                    permissionsList.toArray(new String[permissionsList.size()]),
                    4096);
        }
    }

    /**
     * Returns "" when the package lookup fails. The manifest's versionName is returned as given,
     * which may be null.
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            PackageManager packageManager = context.getApplicationContext().getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * turn off speaker
     */
    public static void turnOffSpeaker(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The state is captured before it changes so restoreSpeaker can put it back. A second call
        // before restoring overwrites this snapshot with the values already changed.
        speakerphoneWasOn = audioManager.isSpeakerphoneOn();
        audioModeWas = audioManager.getMode();
        Log.i(tag, "turnoffSpeaker: isSpeakerOnOld={}, audioModeOld={}",
                speakerphoneWasOn, audioModeWas);
        audioManager.setSpeakerphoneOn(false);
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
    }

    /**
     * restore speaker status
     */
    public static void restoreSpeaker(Context context) {
        Log.i(tag, "resetSpeakerStatus: isSpeakerOnOld={}, audioModeOld={}",
                speakerphoneWasOn, audioModeWas);
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setSpeakerphoneOn(speakerphoneWasOn);
        audioManager.setMode(audioModeWas);
    }
}
