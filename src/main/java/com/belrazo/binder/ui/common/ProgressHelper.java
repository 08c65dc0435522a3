/*
 * Shows one app-wide progress HUD at a time. The static show methods dismiss any current dialog,
 * build a fresh ProgressHud from the progress_hud layout, and store both the dialog and the
 * context it was shown for. These two static fields are shared state: dismiss2 clears the dialog,
 * dismissFor acts only when the given context matches the stored one, and the HUD's own onDismiss
 * clears both fields while it is still the current dialog. Calls belong on the UI thread, since
 * they create and show dialogs.
 */
package com.belrazo.binder.ui.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnShowListener;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.util.Log;

public class ProgressHelper {
    private static final String TAG = ProgressHelper.class.getSimpleName();

    /**
     * The most recently shown HUD; any earlier one is dismissed before a new one is built.
     */
    protected static ProgressHud dialog = null;
    /**
     * Context of the current HUD; dismissFor compares against it to ignore requests from other
     * screens.
     */
    protected static Context currentContext = null;

    protected static class ProgressHud extends Dialog implements OnCancelListener, OnDismissListener, OnShowListener {
        private boolean animated;

        public ProgressHud(Context context, int theme) {
            super(context, theme);
            init();
        }

        /**
         * The HUD is its own dismiss, show and cancel listener so that onDismiss can clear the
         * shared static state; animation is on by default.
         */
        private void init() {
            super.setOnDismissListener(this);
            super.setOnShowListener(this);
            super.setOnCancelListener(this);
            setAnimated(true);
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {

            super.onWindowFocusChanged(hasFocus);
            // The frame animation starts here, once the window has focus, rather than at
            // construction. The spinner's background must be an AnimationDrawable for the cast to
            // succeed.
            ImageView imageView = (ImageView) findViewById(R.id.spinnerImageView);
            if (!isAnimated()) {
                imageView.setVisibility(View.GONE);
            } else {
                imageView.setVisibility(View.VISIBLE);
                // get the frame animation

                AnimationDrawable spinner = (AnimationDrawable) imageView.getBackground();

                // start the animation
                spinner.start();
            }
        }

        public void setMessage(CharSequence message) {
            TextView txt = (TextView) findViewById(R.id.message);
            if (txt != null) {
                // The spacer copies the spinner's visibility, so when the spinner is hidden no gap
                // is left before the text. An empty or null message hides both the spacer and the
                // text.
                int visibility = findViewById(R.id.spinnerImageView).getVisibility();
                if (!TextUtils.isEmpty(message)) {
                    findViewById(R.id.spacing).setVisibility(visibility);
                    txt.setVisibility(View.VISIBLE);
                    txt.setText(message);
                } else {
                    findViewById(R.id.spacing).setVisibility(View.GONE);
                    txt.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onShow(DialogInterface dialog) {
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // Fields are cleared only if this HUD is still the current one, so dismissing an older
            // HUD after a newer show leaves the newer HUD's state intact.
            if (ProgressHelper.dialog == this) {
                ProgressHelper.dialog = null;
                currentContext = null;
            }
        }

        @Override
        public void onCancel(DialogInterface dialog) {
        }

        private static ProgressHud createDialog(final Context context,
                CharSequence message, boolean indeterminate, boolean cancelable,
                OnCancelListener cancelListener, boolean animated, float textsize) {
            // Width and height of 0 are not applied, so the window keeps the size given by its
            // theme and layout.
            return createDialog(context, message, indeterminate, cancelable, cancelListener, animated, textsize, 0, 0);
        }

        private static ProgressHud createDialog(final Context context,
                CharSequence message, boolean indeterminate, boolean cancelable,
                OnCancelListener cancelListener, boolean animated, float textsize, int width, int height) {

            final ProgressHud dialog = new ProgressHud(context, R.style.ProgressHUD);
            dialog.setAnimated(animated);
            dialog.setTitle("");
            dialog.setContentView(R.layout.progress_hud);

            TextView txt = (TextView) dialog.findViewById(R.id.message);
            // Text size is in sp and applied only when positive; 0 keeps the layout's size.
            if (textsize > 0) {
                txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, textsize);
            }
            dialog.setMessage(message);
            dialog.setCancelable(cancelable);
            // Replaces the cancel listener set in init with the caller's, so the HUD's own
            // onCancel no longer runs; dismiss handling is unaffected.
            dialog.setOnCancelListener(cancelListener);
            dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();

            if (width > 0) {
                lp.width = width;
            }

            if (height > 0) {
                lp.height = height;
            }

            dialog.getWindow().setAttributes(lp);
            return dialog;
        }

        private static ProgressHud buildDialog(final Context context,
                CharSequence message, boolean indeterminate, boolean cancelable,
                OnCancelListener cancelListener) {

            // Always animated, with the default text size and window size.
            return createDialog(context, message, indeterminate, cancelable, cancelListener, true, 0);
        }

        public boolean isAnimated() {
            return animated;
        }

        public void setAnimated(boolean isAnimationEnabled) {
            animated = isAnimationEnabled;
        }

    }

    public static void show(Context ctx, CharSequence message) {
        show(ctx, message, true, null);
    }

    public static void show(Context ctx, CharSequence message,
            boolean cancellable, OnCancelListener listener) {
        if (ctx == null) {
            return;
        }
        // The previous HUD is dismissed first so at most one is showing, even when this show is
        // then rejected.
        dismiss2();
        if (ctx instanceof Activity) {
            Activity activity = ((Activity) ctx);
            // Nothing is shown over a finishing activity, and the stored context is cleared.
            if (activity.isFinishing()) {
                currentContext = null;
                Log.w(TAG, "{} destroyed", activity);
                return;
            }
        }
        if (ctx != currentContext) {
            currentContext = ctx;
        }
        dialog = ProgressHud.buildDialog(ctx, message, false, cancellable, listener);
        // With a null message, for example from show(ctx), the text and spacer are hidden and only
        // the spinner shows.
        dialog.setMessage(message);
        dialog.show();
    }

    public static void show(Context ctx) {
        show(ctx, null);
    }

    public static void show(Context ctx, boolean cancellable) {
        show(ctx, null, cancellable, null);
    }

    public static boolean dismiss2() {
        try {
            // Only a showing dialog is dismissed and dropped, and currentContext is left
            // unchanged. Any exception from dismiss is logged and reported as false.
            if ((dialog != null) && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
                return true;
            }
        } catch (Throwable e) {
            Log.e(TAG, "dismiss() {}", e);
        }
        return false;
    }

    public static void dismissFor(Context ctx) {
        // Identity comparison: only the context that showed the HUD can dismiss it this way, so
        // one screen's teardown cannot close a HUD that another screen shows.
        if (currentContext == ctx) {
            dismiss2();
            currentContext = null;
        }
    }

    public static boolean isShowing() {
        return ((dialog != null) && dialog.isShowing());
    }
}
