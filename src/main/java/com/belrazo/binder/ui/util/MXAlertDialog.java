/*
 * Shows alert, confirm, item-list and custom-view dialogs from any Context. It does this by
 * launching this activity with the dialog's parameters in intent extras; the activity then hosts
 * an AlertDialogFragment that builds the dialog from those extras. Listener objects and views
 * cannot travel in an intent, so the static show methods park them in static collections and pass
 * only their hashCode, which the fragment uses to look them up again when a button is tapped. Each
 * tap runs the matching callback, then finishDialog finishes the activity and drops the parked
 * listener and views. currentInstance tracks the live activity so dismissAlertByListener can close
 * it from outside.
 */
package com.belrazo.binder.ui.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.BaseActivity;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * This is used to show various alert dialog.
 */
public class MXAlertDialog extends BaseActivity {
    private static final String LOG_TAG = MXAlertDialog.class.getSimpleName();

    /**
     * Base callback; onCancel is invoked by the alert type's single button and by every negative
     * button.
     */
    public static interface CancelListener {
        public void onCancel();
    }

    /**
     * onConfirm is called by the positive buttons of confirm and custom-view dialogs; those
     * handlers cast the parked listener to this type, so listeners for those dialogs must
     * implement it.
     */
    public static interface ConfirmListener extends CancelListener {
        public void onConfirm();
    }

    public static interface CustomConfirmListener extends ConfirmListener {
    }

    /**
     * onItemSelected receives the string resource ID of the tapped row, not its position.
     */
    public static interface ItemListener extends CancelListener {
        public void onItemSelected(int resId);
    }

    /**
     * Values stored under ALERT_DIALOG_TYPE and switched on in onCreateDialog; any other value
     * yields no dialog.
     */
    private final static int DIALOG_TYPE_ALERT = 0;
    private final static int DIALOG_TYPE_CONFIRM = 1;
    private final static int DIALOG_TYPE_ITEM = 2;
    private final static int DIALOG_TYPE_CUSTOM_VIEW = 3;

    /**
     * Extra keys written by the static show methods and read back by the fragment from its
     * arguments bundle.
     */
    private final static String ALERT_DIALOG_TYPE = "@alert_dialog_type@";
    private final static String ALERT_DIALOG_PARAM_TITLE = "@alert_dialog_param_title@";
    private final static String ALERT_DIALOG_PARAM_MESSAGE = "@alert_dialog_param_message@";
    private final static String ALERT_DIALOG_PARAM_NEGATIVE_MSG = "@alert_dialog_param_negative_msg@";
    private final static String ALERT_DIALOG_PARAM_POSITIVE_MSG = "@alert_dialog_param_positive_msg@";
    private final static String ALERT_DIALOG_PARAM_ITEMS = "@alert_dialog_param_items@";

    private final static String ALERT_ACTIVITY_CALLBACK_HASHID = "@mxalertactivity_callback_hashid@";
    private final static String ALERT_ACTIVITY_CUSTOMIZED_VIEW_HASHID = "@mxalertactivity_customize_view_hashid@";
    /**
     * Set by onNewIntent to make onCreate show a dialog even though recreate() hands it a non-null
     * saved state.
     */
    private final static String ALERT_EXTRA_NEW_DIALOG = "@extra_new_dialog@";

    /**
     * Activity currently alive, set in onCreate and cleared in onDestroy or
     * dismissAlertByListener; null when none is showing.
     */
    private static MXAlertDialog currentInstance;

    /**
     * Listeners parked until their dialog is answered, matched only by hashCode; two listeners
     * with equal hash codes cannot be told apart, and findListener returns the first.
     */
    private static Vector<CancelListener> listeners = new Vector<MXAlertDialog.CancelListener>();
    /**
     * Views for custom-view dialogs, keyed by view.hashCode and held statically because a View
     * cannot be put into an intent; entries are removed by finishDialog or dismissAlertByListener.
     */
    private static HashMap<Integer, View> customViews = new HashMap<Integer, View>();

    private static int themeResId = R.style.MXAlertDialog;

    /**
     * Finishes whichever alert activity is current, whatever listener it was opened with, after
     * dropping its custom view from the map; the given listener is then removed from the parked
     * list even if no activity is showing.
     */
    public static void dismissAlertByListener(CancelListener listener) {
        Log.i(LOG_TAG, "dismissAlertByListener: gAlertActivity={}", currentInstance);
        if (currentInstance != null) {
            Intent intent = currentInstance.getIntent();
            if (intent != null && intent.hasExtra(ALERT_ACTIVITY_CUSTOMIZED_VIEW_HASHID)) {
                removeCustomView(intent.getIntExtra(ALERT_ACTIVITY_CUSTOMIZED_VIEW_HASHID, 0));
            }
            currentInstance.finish();
            currentInstance = null;
        }
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * buttonRes is a string resource for the single button; 0 falls back to the platform OK label
     * in createAlertDialog.
     */
    public static void showMessageWithPositive(Context context, String message, int buttonRes, CancelListener listener) {
        showDialog(context, DIALOG_TYPE_ALERT, null, message, buttonRes, listener);
    }

    public static void showMessage(Context context, String message, CancelListener listener) {
        showDialog(context, DIALOG_TYPE_ALERT, null, message, 0, listener);
    }

    /**
     * Shared path for alert dialogs: a null title or message is simply not stored, so the fragment
     * reads null. FLAG_ACTIVITY_NEW_TASK lets context be a non-activity Context.
     */
    private static void showDialog(Context context, int type, String title, String msg, int positive, CancelListener listener) {
        Log.d(LOG_TAG, "showDialog type=" + type + " title=" + title + " message=" + msg);
        Intent intent = new Intent(context, MXAlertDialog.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putInt(ALERT_DIALOG_TYPE, type);
        if (title != null)
            bundle.putString(ALERT_DIALOG_PARAM_TITLE, title);
        if (msg != null)
            bundle.putString(ALERT_DIALOG_PARAM_MESSAGE, msg);
        bundle.putInt(ALERT_DIALOG_PARAM_POSITIVE_MSG, positive);
        intent.putExtras(bundle);
        // Only the listener's hash travels in the intent; the object itself waits in the static
        // list until findListener retrieves it.
        if (listener != null) {
            listeners.add(listener);
            intent.putExtra(ALERT_ACTIVITY_CALLBACK_HASHID, listener.hashCode());
        }
        context.startActivity(intent);
    }

    /**
     * Passing -1 leaves the negative label unset, so the fragment shows the Cancel string.
     */
    public static void showConfirm(Context context, String title, String msg, int stringResOK, ConfirmListener listener) {
        showConfirmWithNegative(context, title, msg, stringResOK, -1, listener);
    }

    public static void showConfirmWithNegative(Context context, String title, String msg, int stringResOK, int stringResNegative, ConfirmListener listener) {
        Intent intent = new Intent(context, MXAlertDialog.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putInt(ALERT_DIALOG_TYPE, DIALOG_TYPE_CONFIRM);
        bundle.putString(ALERT_DIALOG_PARAM_TITLE, title);
        bundle.putString(ALERT_DIALOG_PARAM_MESSAGE, msg);
        bundle.putInt(ALERT_DIALOG_PARAM_POSITIVE_MSG, stringResOK);
        // -1 is the sentinel for no custom label; createConfirmDialog uses the same default when
        // the key is absent.
        if (stringResNegative != -1) {
            bundle.putInt(ALERT_DIALOG_PARAM_NEGATIVE_MSG, stringResNegative);
        }

        intent.putExtras(bundle);
        if (listener != null) {
            listeners.add(listener);
            intent.putExtra(ALERT_ACTIVITY_CALLBACK_HASHID, listener.hashCode());
        }
        context.startActivity(intent);
    }

    /**
     * itemsResArray holds string resource IDs; each becomes a row label and is returned unchanged
     * to onItemSelected. It must not be null, because createItemsDialog reads its size.
     */
    public static void showItemList(Context context, String title, ArrayList<Integer> itemsResArray, ItemListener listener) {
        Intent intent = new Intent(context, MXAlertDialog.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putInt(ALERT_DIALOG_TYPE, DIALOG_TYPE_ITEM);
        bundle.putString(ALERT_DIALOG_PARAM_TITLE, title);
        bundle.putIntegerArrayList(ALERT_DIALOG_PARAM_ITEMS, itemsResArray);
        intent.putExtras(bundle);
        if (listener != null) {
            listeners.add(listener);
            intent.putExtra(ALERT_ACTIVITY_CALLBACK_HASHID, listener.hashCode());
        }
        context.startActivity(intent);
    }

    /**
     * view must not be null since its hashCode is taken; it is kept in customViews and retrieved
     * by that hash in createCustomViewDialog.
     */
    public static void showCustomView(Context context, String title, View view, int stringResOK, CustomConfirmListener listener) {
        Intent intent = new Intent(context, MXAlertDialog.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putInt(ALERT_DIALOG_TYPE, DIALOG_TYPE_CUSTOM_VIEW);
        if (title != null)
            bundle.putString(ALERT_DIALOG_PARAM_TITLE, title);
        bundle.putInt(ALERT_DIALOG_PARAM_POSITIVE_MSG, stringResOK);
        customViews.put(view.hashCode(), view);
        bundle.putInt(ALERT_ACTIVITY_CUSTOMIZED_VIEW_HASHID, view.hashCode());
        intent.putExtras(bundle);
        if (listener != null) {
            listeners.add(listener);
            intent.putExtra(ALERT_ACTIVITY_CALLBACK_HASHID, listener.hashCode());
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recorded before the intent check so dismissAlertByListener can finish even an instance
        // that shows nothing.
        currentInstance = this;
        Log.d(LOG_TAG, "onCreate");

        Intent intent = super.getIntent();
        if (intent == null) {
            return;
        }
        // A dialog is shown on first creation or after onNewIntent; a plain recreation, such as
        // after rotation, has saved state and no flag, so the fragment manager restores the
        // existing dialog fragment instead of a second one being added.
        if (intent.getBooleanExtra(ALERT_EXTRA_NEW_DIALOG, false) || savedInstanceState == null) {
            // Removed so a later recreation with this same intent is treated as a restore, not a
            // new request.
            intent.removeExtra(ALERT_EXTRA_NEW_DIALOG);

            // 0 when the caller supplied no listener.
            int hashId = intent.getIntExtra(ALERT_ACTIVITY_CALLBACK_HASHID, 0);
            CancelListener cancel = null;
            // drop dialogs that belong to other listeners, keep only the requested one
            for (CancelListener listener : listeners) {
                if (listener.hashCode() != hashId) {
                    FragmentUtils.removeFragmentByTag(getSupportFragmentManager(), String.valueOf(listener.hashCode()));
                } else {
                    cancel = listener;
                }
            }
            // Without a match, for example hashId 0 from a listener-less call, the list is left
            // untouched. With a match, only that listener stays, so listeners of replaced dialogs
            // are dropped without any callback.
            if (cancel != null) {
                listeners.clear();
                listeners.add(cancel);
            }
            // The whole extras bundle, including the type and hash keys, becomes the fragment's
            // arguments.
            Bundle args = intent.getExtras();
            showNormalDialog(hashId, args);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Runs when a show request reaches the already running instance; the new intent replaces
        // the old one and recreate() rebuilds the activity, whose onCreate then sees the flag and
        // shows the new dialog.
        super.onNewIntent(intent);
        if (intent != null) {
            intent.putExtra(ALERT_EXTRA_NEW_DIALOG, true);
            super.setIntent(intent);
            super.recreate();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        currentInstance = null;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Tags the fragment with the listener hash, the same tag onCreate uses to remove dialogs of
     * other listeners; a listener whose hashCode is 12345 gets tag "12345".
     */
    private void showNormalDialog(int hashId, Bundle args) {
        Log.d(LOG_TAG, "showNormalDialog args=" + args);

        FragmentManager fm = getSupportFragmentManager();
        AlertDialogFragment dlg = new AlertDialogFragment();
        dlg.setCallbackHashId(hashId);
        dlg.setArguments(args);
        dlg.show(fm, String.valueOf(hashId));
    }

    /**
     * Builds and hosts one dialog from its arguments; the listener hash lives in a field rather
     * than the arguments, so it is saved and restored explicitly.
     */
    public static class AlertDialogFragment extends DialogFragment {
        private AlertDialog alertDialog;
        private View contentView;
        private View customView;

        /**
         * 0 means no listener; findListener then normally finds nothing and handlers only finish
         * the dialog.
         */
        private int callbackHashId = 0;

        public void setCallbackHashId(int callbackHashId) {
            this.callbackHashId = callbackHashId;
        }

        @Override
        public void onCreate(Bundle savedInstance) {
            super.onCreate(savedInstance);
            com.belrazo.binder.ui.lifecycle.FragmentRegistry.getInstance().register(this);

            Log.d(LOG_TAG, "showNormalDialog savedInstance=" + savedInstance);
            // The framework recreates fragments through their no-arg constructor, so the value
            // given to setCallbackHashId would otherwise be lost.
            if (savedInstance != null) {
                callbackHashId = savedInstance.getInt(ALERT_ACTIVITY_CALLBACK_HASHID);
            }

            // onCreateDialog reads the dialog type from the arguments, so without them there is
            // nothing to show and the host activity is closed.
            if (getArguments() == null) {
                getActivity().finish();
            }
        }

        @Override
        public void onDestroy() {
            // Drops the dialog's references to the content and title views, which may be instances
            // also held in the static customViews map.
            if (alertDialog != null) {
                alertDialog.setView(null);
                alertDialog.setCustomTitle(null);
            }
            super.onDestroy();
            // Paired with the register call in onCreate.
            com.belrazo.binder.ui.lifecycle.FragmentRegistry.getInstance().unregister(this);
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);

            outState.putInt(ALERT_ACTIVITY_CALLBACK_HASHID, callbackHashId);
        }

        /**
         * Finishes the host activity with no exit animation, then forgets the listener and any
         * custom views, so each parked object is released once its dialog is answered.
         */
        public void finishDialog() {
            getActivity().finish();
            getActivity().overridePendingTransition(0, 0);
            removeListener(callbackHashId);
            if (contentView != null)
                removeCustomView(contentView.hashCode());
            if (customView != null)
                removeCustomView(customView.hashCode());
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstance) {
            // A missing type reads as 0 and therefore builds a plain alert.
            int type = getArguments().getInt(ALERT_DIALOG_TYPE);
            Log.d(LOG_TAG, "onCreateDialog args=" + getArguments());

            Dialog dlg = null;
            switch (type) {
            case DIALOG_TYPE_ALERT:
                dlg = createAlertDialog(getArguments());
                break;
            case DIALOG_TYPE_CONFIRM:
                dlg = createConfirmDialog(getArguments());
                break;
            case DIALOG_TYPE_ITEM:
                dlg = createItemsDialog(getArguments());
                break;
            case DIALOG_TYPE_CUSTOM_VIEW:
                dlg = createCustomViewDialog(getArguments());
                break;
            // Unknown types leave dlg null, which skips the setup below.
            default:
                break;
            }

            if (dlg != null) {
                dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Consumes the release of an uncanceled BACK key; with the two calls
                        // below, neither back, an outside touch nor cancel closes the dialog, so a
                        // button or list row is the way out.
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                            return true;
                        }
                        return false;
                    }
                });

                dlg.setCanceledOnTouchOutside(false);
                dlg.setCancelable(false);
            }
            return dlg;
        }

        private Dialog createAlertDialog(Bundle args) {
            Log.d(LOG_TAG, "createAlertDialog args=" + args);
            // The title that showDialog may store is not read here, so alerts show only the
            // message.
            String message = args.getString(ALERT_DIALOG_PARAM_MESSAGE);
            int positiveResId = args.getInt(ALERT_DIALOG_PARAM_POSITIVE_MSG);
            // 0 comes from showMessage; the platform OK label is used instead.
            if (positiveResId == 0)
                positiveResId = android.R.string.ok;

            alertDialog = new AlertDialog.Builder(getActivity(), themeResId)
                    .setMessage(message)
                    .setPositiveButton(positiveResId, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The single button reports through onCancel, as the alert type has no
                            // confirm action.
                            CancelListener listener = findListener(callbackHashId);
                            if (listener != null) {
                                listener.onCancel();
                            }
                            finishDialog();
                        }
                    })
                    .create();
            return alertDialog;
        }

        private Dialog createConfirmDialog(Bundle args) {
            String title = args.getString(ALERT_DIALOG_PARAM_TITLE);
            String msg = args.getString(ALERT_DIALOG_PARAM_MESSAGE);
            int positiveResId = args.getInt(ALERT_DIALOG_PARAM_POSITIVE_MSG);
            // -1 when the caller gave no label, which selects the Cancel string for the negative
            // button.
            int negativeResId = args.getInt(ALERT_DIALOG_PARAM_NEGATIVE_MSG, -1);

            AlertDialog ad = new AlertDialog.Builder(getActivity(), themeResId)
                    .setMessage(msg)
                    .setPositiveButton(positiveResId, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            CancelListener listener = findListener(callbackHashId);
                            if (listener != null) {
                                // Throws ClassCastException if the listener parked under this hash
                                // is only a CancelListener.
                                ConfirmListener confirm = (ConfirmListener) listener;
                                confirm.onConfirm();
                            }
                            finishDialog();
                        }
                    })
                    .setNegativeButton((negativeResId != -1 ? negativeResId : R.string.Cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            CancelListener listener = findListener(callbackHashId);
                            if (listener != null) {
                                listener.onCancel();
                            }
                            finishDialog();
                        }
                    })
                    .create();
            // A title is set only when non-empty, so a null or empty title leaves the dialog
            // untitled.
            if (!TextUtils.isEmpty(title)) {
                ad.setTitle(title);
            }
            return ad;
        }

        private Dialog createItemsDialog(Bundle args) {
            final ArrayList<Integer> itemsResArray = args.getIntegerArrayList(ALERT_DIALOG_PARAM_ITEMS);
            String title = args.getString(ALERT_DIALOG_PARAM_TITLE);

            // showItemList never stores this key, so getInt returns 0 and the lookup uses key 0;
            // contentView is therefore null unless a view with hash 0 was parked.
            int customViewHashId = getArguments().getInt(ALERT_ACTIVITY_CUSTOMIZED_VIEW_HASHID);
            contentView = customViews.get(customViewHashId);

            // Resource IDs are resolved to labels in order, so row index which maps back to
            // itemsResArray.get(which): with IDs [A, B], a tap on the second row calls
            // onItemSelected(B).
            final String[] items = new String[itemsResArray.size()];
            for (int index = 0; index < itemsResArray.size(); index++) {
                int resId = itemsResArray.get(index);
                items[index] = getString(resId);
            }

            alertDialog = new AlertDialog.Builder(getActivity(), themeResId)
                    .setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Clears the shown flag set when the dialog was built, before the
                            // listener runs.
                            DialogStateUtils.setDialogShown(false, getActivity());
                            CancelListener cancel = findListener(callbackHashId);
                            if (cancel != null) {
                                ((ItemListener) cancel).onItemSelected(itemsResArray.get(which));
                            }
                            finishDialog();
                        }
                    })
                    .setNegativeButton(getText(R.string.Cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DialogStateUtils.setDialogShown(false, getActivity());
                            CancelListener listener = findListener(callbackHashId);
                            if (listener != null)
                                listener.onCancel();
                            finishDialog();
                        }
                    })
                    .create();

            if (contentView != null) {
                // A View can have only one parent, so any earlier parent is emptied before the
                // view is reused as the title.
                ViewParent vp = contentView.getParent();
                if (vp instanceof ViewGroup) {
                    ((ViewGroup) vp).removeAllViews();
                }
                alertDialog.setCustomTitle(contentView);
            } else {
                alertDialog.setTitle(title);
            }

            // Marked shown at build time; both click handlers clear it again.
            DialogStateUtils.setDialogShown(true, getActivity());
            return alertDialog;
        }

        private Dialog createCustomViewDialog(Bundle args) {
            String title = args.getString(ALERT_DIALOG_PARAM_TITLE);

            int customViewHashId = getArguments().getInt(ALERT_ACTIVITY_CUSTOMIZED_VIEW_HASHID);
            // Retrieved by the hash showCustomView put in the arguments; null if it was already
            // removed, leaving a dialog with only title and buttons.
            customView = customViews.get(customViewHashId);
            int strResOk = args.getInt(ALERT_DIALOG_PARAM_POSITIVE_MSG);

            AlertDialog dialog = new AlertDialog.Builder(getActivity(), themeResId)
                    .setPositiveButton(strResOk, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            CancelListener listener = findListener(callbackHashId);
                            if (listener != null) {
                                // CustomConfirmListener extends ConfirmListener, so a listener
                                // given to showCustomView always passes this cast.
                                ConfirmListener confirm = (ConfirmListener) listener;
                                confirm.onConfirm();
                            }
                            finishDialog();
                        }
                    })
                    .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            CancelListener listener = findListener(callbackHashId);
                            if (listener != null) {
                                listener.onCancel();
                            }
                            finishDialog();
                        }
                    })
                    .create();
            if (!TextUtils.isEmpty(title)) {
                dialog.setTitle(title);
            }
            if (null != customView) {
                ViewParent vp = customView.getParent();
                // The view may still sit in a previous dialog's hierarchy, for example after
                // recreation, so its old parent is emptied first.
                if (vp instanceof ViewGroup) {
                    ((ViewGroup) vp).removeAllViews();
                }
                dialog.setView(customView);
            }

            // Stored so onDestroy can detach the custom view from this dialog.
            this.alertDialog = dialog;
            return dialog;
        }
    }

    /**
     * Linear scan returning the first listener whose hashCode equals the id, or null; every click
     * handler goes through it.
     */
    private static CancelListener findListener(int callbackHashId) {
        CancelListener found = null;
        for (CancelListener listener : listeners) {
            if (listener.hashCode() == callbackHashId) {
                found = listener;
                break;
            }
        }
        return found;
    }

    /**
     * Removes the listener that findListener returns for this hash; later entries with the same
     * hash stay in the list.
     */
    private static void removeListener(int listenerHashId) {
        if (findListener(listenerHashId) != null)
            listeners.remove(findListener(listenerHashId));
    }

    /**
     * Removing a key that is not present leaves the map unchanged.
     */
    private static void removeCustomView(int customViewHashId) {
        if (customViews != null) {
            customViews.remove(customViewHashId);
        }
    }
}
