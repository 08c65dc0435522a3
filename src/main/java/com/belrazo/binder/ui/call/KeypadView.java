/*
 * Dialer keypad that turns presses on its twelve keys into digit callbacks and echoes each one
 * into a digits field that cannot be edited by touch. Key touches and pressed-state changes both
 * go to onKeyPressed. onKeyPressed sends the key code and keeps the held keys in a set, so the
 * listener hears when the last one is released. sendKeyCode reports a digit string and a numeric
 * code to the listener, gives haptic feedback and replays the key into the digits field.
 */
package com.belrazo.binder.ui.call;

import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.call.uc.dialpad.DialpadKeyButton;
import com.belrazo.binder.ui.util.UiUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashSet;
import java.util.Locale;

import mehdi.sakout.fancybuttons.FancyButton;

/**
 * <pre>
 *     Define the dialer keypad view
 * <pre>
 */
public class KeypadView extends LinearLayout implements TextWatcher, View.OnClickListener,
        View.OnKeyListener, View.OnLongClickListener, DialpadKeyButton.OnPressedListener {

    private EditText digitsField;
    private Button hideButton;
    private FancyButton endButton;

    /** Stores the IDs of buttons on the dialpad. */
    private final int[] dialpadKeyIds = { R.id.zero, R.id.one, R.id.two, R.id.three, R.id.four,
            R.id.five, R.id.six, R.id.seven, R.id.eight, R.id.nine, R.id.star, R.id.pound };

    /** Set of dialpad keys that are currently being pressed */
    private final HashSet<View> pressedViews = new HashSet<>(12);

    /**
     * Optional; each listener callback is skipped while it is null.
     */
    private OnKeypadListener listener;

    public KeypadView(Context context) {
        super(context);
    }

    public KeypadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeypadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param listener to set listener to this view.
     */
    public void setOnKeypadListener(OnKeypadListener listener) {
        this.listener = listener;
    }

    /**
     * Labels the keys before anything else, then makes the digits field not editable by touch and
     * registers this view as its listener. Key listeners are wired only when the layout has a one
     * key.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setupKeyLabels();
        digitsField = (EditText) super.findViewById(R.id.digits);
        setCanDigitsBeEdited(false);
        AccessibilityManager accessibilityManager = (AccessibilityManager) getContext()
                .getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (accessibilityManager.isEnabled())
            digitsField.setSelected(true);
        digitsField.setOnClickListener(this);
        digitsField.setOnKeyListener(this);
        digitsField.setOnLongClickListener(this);
        digitsField.addTextChangedListener(this);
        View one = super.findViewById(R.id.one);
        if (one != null) {
            setupKeyListeners(this);
        }
        hideButton = (Button) findViewById(R.id.hideKeypadButton);
        endButton = (FancyButton) findViewById(R.id.dialpad_floating_action_button);
    }

    public Button getHideButton() {
        return hideButton;
    }

    public FancyButton getEndButton() {
        return endButton;
    }

    /**
     * This view is registered for clicks, keys, long clicks and text changes, but the handlers
     * below do nothing. Their false returns leave each event unconsumed, so default handling
     * continues, including long presses on the one and zero keys.
     */
    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * On press, maps the key id to its key code, sends it and adds the key to the held set. On
     * release, removes the key and tells the listener once the set is empty. The set ignores
     * duplicates: press 1, press 2, release 1, release 2 fires onAllKeysReleased only on the last
     * release. An id outside the twelve keys sends nothing but is still tracked.
     */
    @Override
    public void onKeyPressed(View view, boolean pressed) {
        if (pressed) {
            int id = view.getId();
            if (id == R.id.one) {
                sendKeyCode(KeyEvent.KEYCODE_1);
            } else if (id == R.id.two) {
                sendKeyCode(KeyEvent.KEYCODE_2);
            } else if (id == R.id.three) {
                sendKeyCode(KeyEvent.KEYCODE_3);
            } else if (id == R.id.four) {
                sendKeyCode(KeyEvent.KEYCODE_4);
            } else if (id == R.id.five) {
                sendKeyCode(KeyEvent.KEYCODE_5);
            } else if (id == R.id.six) {
                sendKeyCode(KeyEvent.KEYCODE_6);
            } else if (id == R.id.seven) {
                sendKeyCode(KeyEvent.KEYCODE_7);
            } else if (id == R.id.eight) {
                sendKeyCode(KeyEvent.KEYCODE_8);
            } else if (id == R.id.nine) {
                sendKeyCode(KeyEvent.KEYCODE_9);
            } else if (id == R.id.zero) {
                sendKeyCode(KeyEvent.KEYCODE_0);
            } else if (id == R.id.pound) {
                sendKeyCode(KeyEvent.KEYCODE_POUND);
            } else if (id == R.id.star) {
                sendKeyCode(KeyEvent.KEYCODE_STAR);
            }
            pressedViews.add(view);
        } else {
            pressedViews.remove(view);
            if (pressedViews.isEmpty() && listener != null) {
                listener.onAllKeysReleased();
            }
        }
    }

    /**
     * Sets the number labels and content descriptions of the dialpad keys.
     */
    private void setupKeyLabels() {
        final Resources resources = getContext().getResources();
        NumberFormat nf;
        // Language code of the current locale.
        final String iso639Alpha2 = resources.getConfiguration().locale.getLanguage();
        // Use DecimalFormat to convert digits to local symbols when
        // working with the Persian language.
        if ("fa".equals(iso639Alpha2)) {
            nf = DecimalFormat.getInstance(resources.getConfiguration().locale);
        } else {
            nf = DecimalFormat.getInstance(Locale.ENGLISH);
        }
        // The label comes from nf.format(i), so each array index must equal its digit: zero sits
        // at index 0 and nine at index 9. Star at 10 and pound at 11 take string resources
        // instead. Reordering dialpadKeyIds would mislabel the keys.
        for (int i = 0; i < dialpadKeyIds.length; i++) {
            final DialpadKeyButton dialpadKey = (DialpadKeyButton) findViewById(dialpadKeyIds[i]);
            final TextView numberView = (TextView) dialpadKey.findViewById(R.id.dialpad_key_number);
            // Set the number and the content description of the view. Some of these symbols
            // are separate from their number label values. Converting the values using number
            // format have no effect on these; therefore they are set manually.
            String numberString;
            String numberContentDescription;
            if (dialpadKeyIds[i] == R.id.pound) {
                numberString = resources.getString(R.string.dialpad_pound_number);
                numberContentDescription = numberString;
            } else if (dialpadKeyIds[i] == R.id.star) {
                numberString = resources.getString(R.string.dialpad_star_number);
                numberContentDescription = numberString;
            } else {
                numberString = nf.format(i);
                numberContentDescription = numberString;
            }
            numberView.setText(numberString);
            // setElegantTextHeight exists only from Lollipop onward, hence the version check.
            if (UiUtils.isLollipopOrLater()) {
                numberView.setElegantTextHeight(false);
            }
            // The spoken description matches the shown label in every branch.
            dialpadKey.setContentDescription(numberContentDescription);
        }
    }

    /**
     * @param canBeEdited to edit digit field
     */
    private void setCanDigitsBeEdited(boolean canBeEdited) {
        // Make the digits field editable.
        digitsField.setClickable(canBeEdited);
        digitsField.setLongClickable(canBeEdited);
        digitsField.setFocusableInTouchMode(canBeEdited);
        // The cursor is hidden whatever the argument is; sendKeyCode hides it again after input
        // that leaves it at the end.
        digitsField.setCursorVisible(false);
        digitsEditable = canBeEdited;
    }

    private boolean digitsEditable;

    /**
     * Hook up the pressed, touch and long-click listeners of the keys.
     */
    private void setupKeyListeners(View view) {
        // The order here does not matter, since each key gets the same listeners.
        final int[] buttonIds = new int[]{R.id.one, R.id.two, R.id.three, R.id.four, R.id.five,
                R.id.six, R.id.seven, R.id.eight, R.id.nine, R.id.star, R.id.zero, R.id.pound};
        for (int i = 0; i < buttonIds.length; i++) {
            final DialpadKeyButton dialpadKey = (DialpadKeyButton) view.findViewById(buttonIds[i]);
            dialpadKey.setOnPressedListener(this);
            // Reports down and up to onKeyPressed and returns false, so the key still runs its own
            // touch handling, such as its pressed state and click.
            dialpadKey.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        onKeyPressed(v, true);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        onKeyPressed(v, false);
                    }
                    return false;
                }
            });
        }
        final DialpadKeyButton one = (DialpadKeyButton) view.findViewById(R.id.one);
        // The one and zero keys get long-click handling from this view, which returns false.
        one.setOnLongClickListener(this);
        final DialpadKeyButton zero = (DialpadKeyButton) view.findViewById(R.id.zero);
        zero.setOnLongClickListener(this);
    }

    /**
     * Acts only while the keypad has no vertical translation; otherwise the key is ignored. The
     * listener gets the character and a numeric code that equals the digit for 0 to 9, with 10 for
     * star and 11 for pound, and -1 as the resource id. Haptic feedback and the replayed key-down
     * into the digits field happen even without a listener.
     */
    private void sendKeyCode(int keyCode) {
        if (super.getTranslationY() == 0) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_1:
                    if (listener != null) {
                        listener.onDigitEntered("1");
                        listener.onDigitSent(1, -1);
                    }
                    break;
                case KeyEvent.KEYCODE_2:
                    if (listener != null) {
                        listener.onDigitEntered("2");
                        listener.onDigitSent(2, -1);
                    }
                    break;
                case KeyEvent.KEYCODE_3:
                    if (listener != null) {
                        listener.onDigitEntered("3");
                        listener.onDigitSent(3, -1);
                    }
                    break;
                case KeyEvent.KEYCODE_4:
                    if (listener != null) {
                        listener.onDigitEntered("4");
                        listener.onDigitSent(4, -1);
                    }
                    break;
                case KeyEvent.KEYCODE_5:
                    if (listener != null) {
                        listener.onDigitEntered("5");
                        listener.onDigitSent(5, -1);
                    }
                    break;
                case KeyEvent.KEYCODE_6:
                    if (listener != null) {
                        listener.onDigitEntered("6");
                        listener.onDigitSent(6, -1);
                    }
                    break;
                case KeyEvent.KEYCODE_7:
                    if (listener != null) {
                        listener.onDigitEntered("7");
                        listener.onDigitSent(7, -1);
                    }
                    break;
                case KeyEvent.KEYCODE_8:
                    if (listener != null) {
                        listener.onDigitEntered("8");
                        listener.onDigitSent(8, -1);
                    }
                    break;
                case KeyEvent.KEYCODE_9:
                    if (listener != null) {
                        listener.onDigitEntered("9");
                        listener.onDigitSent(9, -1);
                    }
                    break;
                case KeyEvent.KEYCODE_0:
                    if (listener != null) {
                        listener.onDigitEntered("0");
                        listener.onDigitSent(0, -1);
                    }
                    break;
                case KeyEvent.KEYCODE_POUND:
                    if (listener != null) {
                        listener.onDigitEntered("#");
                        listener.onDigitSent(11, -1);
                    }
                    break;
                case KeyEvent.KEYCODE_STAR:
                    if (listener != null) {
                        listener.onDigitEntered("*");
                        listener.onDigitSent(10, -1);
                    }
                    break;
            }
            super.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
            digitsField.onKeyDown(keyCode, event);
            // If the cursor is at the end of the text we hide it.
            final int length = digitsField.length();
            // The cursor counts as at the end only when the selection is collapsed at the text
            // length, for example start and end both 5 in a five-character field.
            if (length == digitsField.getSelectionStart() && length == digitsField.getSelectionEnd()) {
                digitsField.setCursorVisible(false);
            }
        }
    }

    /**
     * Listener for keypad input.
     */
    public interface OnKeypadListener {
        /**
         * digit is 0 to 9, 10 for star or 11 for pound; this view always passes -1 as resourceId.
         */
        void onDigitSent(int digit, int resourceId);
        void onDigitEntered(String digit);
        /**
         * Called when the last held key is released and the held set becomes empty.
         */
        void onAllKeysReleased();
    }

}
