/*
 * Runs a dial-pad screen where on-screen keys and a hardware keyboard feed one digit field; each
 * key press plays a DTMF tone while held and starts a contact search through a presenter, whose
 * results fill a list under the keypad. Text-change callbacks keep the delete button, the country
 * title and the result list in step with the field, parsing the typed number with libphonenumber
 * to find its region. The tone generator exists only between onStart and onStop, and every use of
 * it goes through one shared lock. Dialing passes a record-audio permission check, hands the
 * number to the presenter and then closes the screen. Contact and country pickers report back
 * through onActivityResult, which routes each result by its request code.
 */
package com.belrazo.binder.ui.call.uc.dialpad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.telecom.PhoneAccountHandle;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.viewmodel.MatchedContactVO;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.sdk.common.model.User;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import mehdi.sakout.fancybuttons.FancyButton;

/**
 * Acts as the listener for text, clicks, keys, long clicks, list items, the popup menu and
 * key-button presses, and is handed to the presenter's attachView, so most callbacks branch on the
 * id of the view that fired.
 */
public class DialpadFragment extends Fragment implements TextWatcher, View.OnClickListener, View.OnKeyListener,
        View.OnLongClickListener, AdapterView.OnItemClickListener, PopupMenu.OnMenuItemClickListener,
        DialpadKeyButton.OnPressedListener, DialpadCallListener {
    private static final String TAG = DialpadFragment.class.getSimpleName();

    /**
     * Passed to the permission check in dialCurrentNumber; onRequestPermissionsResult dials again
     * when a grant comes back under this code.
     */
    private static final int REQUEST_CALL_PERMISSION_FROM_OVERFLOW_MENU = 104;
    /**
     * Matched in onActivityResult so that a picked contact is routed to handleContactResult.
     */
    private static final int REQUEST_CODE_PICK_CONTACT = 121;
    /**
     * Used when starting the country picker and matched in onActivityResult to route the result to
     * handleCountryResult.
     */
    private static final int REQUEST_CODE_PICK_COUNTRY = 122;
    /**
     * A negative duration makes ToneGenerator.startTone play until stopTone, so a key's tone lasts
     * as long as the key is held.
     */
    private static final int TONE_LENGTH_INFINITY = -1;
    /**
     * Volume on ToneGenerator's 0 to 100 scale.
     */
    private static final int TONE_RELATIVE_VOLUME = 80;

    private DialpadView dialpadView;
    private View minDialpadContainer;
    private View dialpadContainer;
    private EditText digitsField;
    private View deleteButton;
    /**
     * Regular expression applied with String.matches in dialCurrentNumber; a number that matches
     * is refused and the field is cleared, and a null or empty pattern skips the check.
     */
    private String prohibitedPattern;
    /**
     * Re-read from the system setting on every onResume; playTone and stopTone both return at once
     * while this is false.
     */
    private boolean dtmfToneEnabled;
    private ToneGenerator toneGenerator;
    /**
     * Guards toneGenerator, which the lifecycle methods create and release on one side while
     * playTone and stopTone use it on the other.
     */
    private final Object toneLock = new Object();
    /**
     * Key views currently held down; the tone stops only when the last one is released, so lifting
     * one finger while another key is still pressed keeps the newer tone sounding.
     */
    private final HashSet<View> pressedKeys = new HashSet<>(12);
    private boolean hasPendingAction = false;
    private String pendingDigits = "";
    /**
     * True only when onCreate ran without saved state; onResume uses it once to call
     * onHiddenChanged(false) and then clears it.
     */
    private boolean firstCreate = false;
    /**
     * Captured in beforeTextChanged so that onTextChanged can tell whether the field flipped
     * between empty and non-empty.
     */
    private boolean textWasEmpty;

    /**
     * Saved and restored through the instance-state bundle, and reset to false whenever the field
     * becomes empty.
     */
    private boolean digitsFilledByIntent;
    private boolean digitsEditable;

    private boolean wasLaunched = false;
    /**
     * When set, the next onStop clears the digits once and resets the flag.
     */
    private boolean clearOnStop;
    private ListView searchList;
    private DialpadSearchAdapter searchAdapter;

    /**
     * If set, it receives the whole field text after every change, from afterTextChanged.
     */
    private CountryListener countryListener;
    private TextView countryTitle;

    private DialpadPresenter dialpadPresenter;
    /**
     * Country code and name from the last picker result; both are nulled when the picker returns
     * no data, and countryName is shown again when the view is recreated.
     */
    private String countryCode;
    private String countryName;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Records the state before the edit, for comparison in onTextChanged.
        textWasEmpty = TextUtils.isEmpty(s);
    }

    @Override
    public void onTextChanged(CharSequence input, int start, int before, int changeCount) {
        // Acts only on a flip: typing "5" into an empty field gives textWasEmpty true and
        // non-empty input, so the options menu is invalidated and animateTransition runs; typing a
        // second digit does neither.
        if (textWasEmpty != TextUtils.isEmpty(input)) {
            final Activity activity = getActivity();
            if (activity != null) {
                activity.invalidateOptionsMenu();
                animateTransition(textWasEmpty);
            }
        }
        // INVISIBLE keeps the delete button's layout space. Emptying the field also brings back
        // the full keypad if scrolling the result list had collapsed it.
        if (TextUtils.isEmpty(input.toString())) {
            deleteButton.setVisibility(View.INVISIBLE);
            if (dialpadContainer.getVisibility() != View.VISIBLE)
                showDialpad();
        } else {
            deleteButton.setVisibility(View.VISIBLE);
        }

        // Stale results are dropped once the field is empty; searches for non-empty text are
        // started from handleKeyDown and onItemClick, not here.
        if (TextUtils.isEmpty(input)) {
            searchAdapter.clear();
        }
    }

    @Override
    public void afterTextChanged(Editable input) {
        if (isDigitsEmpty()) {
            digitsFilledByIntent = false;
            digitsField.setCursorVisible(false);
        }
        // The listener gets the raw field text, not a parsed country.
        if (countryListener != null) {
            countryListener.onCountrySelected(digitsField.getText().toString());
        }
        updateDeleteButton();

        // The title follows the typed number. For example, "+442071234567" parses with an empty
        // default region because the leading plus carries the country code, and its region "GB" is
        // shown as that country's display name. Input without a plus throws NumberParseException
        // for lack of a region and falls to the catch below.
        if (!TextUtils.isEmpty(input.toString())) {
            try {
                Phonenumber.PhoneNumber phoneNum = PhoneNumberUtil.getInstance().parse(input.toString(), "");
                String region = PhoneNumberUtil.getInstance().getRegionCodeForNumber(phoneNum);
                if (!TextUtils.isEmpty(region)) {
                    Locale loc = new Locale("", region);
                    showCountryName(loc.getDisplayCountry());
                }
            } catch (NumberParseException e) {
                // Covers partial input such as "+44", which fails to parse as a full number: the
                // digits after the plus are read as a country code and its region is shown. A lone
                // "+", any non-digit after it, or a value too large for an int throws
                // NumberFormatException, and the prompt text is shown instead.
                if (input.toString().startsWith("+")) {
                    try {
                        int code = Integer.valueOf(input.toString().substring(1));
                        String region = PhoneNumberUtil.getInstance().getRegionCodeForCountryCode(code);
                        Locale loc = new Locale("", region);
                        showCountryName(loc.getDisplayCountry());
                    } catch (NumberFormatException ex) {
                        countryTitle.setText(R.string.UC_Select_Country);
                    }
                } else {
                    countryTitle.setText(R.string.UC_Select_Country);
                }
            }
        } else {
            countryTitle.setText(R.string.UC_Select_Country);
        }
    }

    /**
     * Null or empty names fall back to the prompt string, so callers can pass countryName even
     * after it has been nulled.
     */
    private void showCountryName(String displayCountry) {
        if (!TextUtils.isEmpty(displayCountry)) {
            countryTitle.setText(displayCountry);
        } else {
            countryTitle.setText(R.string.UC_Select_Country);
        }
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        // Saved state means a re-creation, so onResume will skip its first-create call.
        firstCreate = (state == null);

        if (state != null) {
            digitsFilledByIntent = state.getBoolean(PREF_DIGITS_FILLED_BY_INTENT);
        }

        // The presenter is created and started here, before onCreateView attaches the view, and it
        // outlives view re-creation until onDestroy destroys it.
        dialpadPresenter = new DialpadPresenterImpl();
        dialpadPresenter.start(null);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CALL_PERMISSION_FROM_OVERFLOW_MENU:
                // grantResults can be empty when the request is interrupted, so its length is
                // checked before the first entry is read.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    dialCurrentNumber();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with other request codes go to the superclass; a result code other than
        // RESULT_OK is ignored for both pickers.
        if (requestCode == REQUEST_CODE_PICK_CONTACT) {
            if (resultCode == Activity.RESULT_OK) {
                handleContactResult(data);
            }
        } else if (requestCode == REQUEST_CODE_PICK_COUNTRY) {
            if (resultCode == Activity.RESULT_OK) {
                handleCountryResult(data);
            }

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Navigates to the call screen only when checkMeetPreconditions returns null. The peer user is
     * added only for a non-null contact, and the number is always put in the arguments.
     */
    @Override
    public void placeCall(Contact callee, String number) {
        MeetError err = MeetManager.getInstance().checkMeetPreconditions(null);
        if (err == null) {
            Bundle args = new Bundle();
            if (callee != null) {
                args.putParcelable("call_peer_user", new User(callee));
            }
            args.putString("call_peer_number", number);
            Navigator.navigateToUCCall(getContext(), null, args);
        }
    }

    /**
     * Applies a picked country code to whatever is already typed. For example, with "+12025550123"
     * and code "44", parsing succeeds, the country code is replaced and the field becomes
     * "+442025550123". With "2071234567", parsing with a null region throws an error other than
     * NOT_A_NUMBER or TOO_SHORT_NSN, so the code is prefixed to give "+442071234567".
     */
    private void handleCountryResult(Intent data) {
        if (data != null) {
            countryName = data.getStringExtra("country_name");
            String code = data.getStringExtra("country_code");
            String digits = digitsField.getText().toString();

            if (!TextUtils.isEmpty(digits)) {
                try {
                    Phonenumber.PhoneNumber phoneNum = PhoneNumberUtil.getInstance().parse(digits, null);
                    phoneNum.setCountryCode(Integer.valueOf(code));
                    digitsField.setText(String.format("+%d%d", phoneNum.getCountryCode(), phoneNum.getNationalNumber()));
                } catch (NumberParseException e) {
                    NumberParseException.ErrorType errorType = e.getErrorType();
                    // Fragments such as "+" or "+4" that are not a usable number are dropped, and
                    // only "+" and the code are kept.
                    if (errorType == NumberParseException.ErrorType.NOT_A_NUMBER
                            || errorType == NumberParseException.ErrorType.TOO_SHORT_NSN) {
                        digitsField.setText(String.format("+%s", code));
                    } else {
                        digitsField.setText(String.format("+%s%s", code, digits));
                    }
                }
            } else {
                digitsField.setText(String.format("+%s", code));
            }
            // Moves the cursor to the end so that further key presses append after the code.
            digitsField.setSelection(digitsField.getText().length());
            countryCode = code;

        } else {
            // A null result clears the country selection and strips any country code from the
            // field. For example, "+442071234567" becomes "2071234567", while input without a plus
            // fails to parse with an empty region and empties the field.
            countryTitle.setText(R.string.UC_Select_Country);
            String digits = digitsField.getText().toString();
            if (!TextUtils.isEmpty(digits)) {
                try {
                    Phonenumber.PhoneNumber phoneNum = PhoneNumberUtil.getInstance().parse(digits, "");
                    digitsField.setText(String.format("%d", phoneNum.getNationalNumber()));
                    digitsField.setSelection(digitsField.getText().length());
                } catch (NumberParseException e) {
                    digitsField.setText("");
                }
            } else {
                digitsField.setText("");
            }
            countryName = null;
            countryCode = null;
        }
        showCountryName(countryName);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        final View fragmentView = inflater.inflate(R.layout.dialpad_fragment, container, false);
        fragmentView.buildLayer();

        countryTitle = fragmentView.findViewById(R.id.tv_title);
        countryTitle.setOnClickListener(this);
        // countryName survives view re-creation, so the title is restored here.
        showCountryName(countryName);

        Button doneButton = fragmentView.findViewById(R.id.btn_left_text);
        doneButton.setOnClickListener(this);

        // Title and Done button take the custom nav-bar foreground color when the nav bar is
        // branded, and the general branding color otherwise.
        if (BrandingManager.getInstance().isNavbarCustomized()) {
            countryTitle.setTextColor(BrandingManager.getInstance().getNavFgColor());
            doneButton.setTextColor(BrandingManager.getInstance().getNavFgColor());
        } else {
            countryTitle.setTextColor(BrandingManager.getInstance().getBrandingColor());
            doneButton.setTextColor(BrandingManager.getInstance().getBrandingColor());
        }

        dialpadView = fragmentView.findViewById(R.id.dialpad_view);

        digitsField = fragmentView.findViewById(R.id.digits);

        setDigitsEditable(true);

        AccessibilityManager accessibilityManager =
                (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        // The field is marked selected only while accessibility services are enabled.
        if (accessibilityManager.isEnabled()) {
            digitsField.setSelected(true);
        }
        digitsField.setOnClickListener(this);
        digitsField.setOnKeyListener(this);
        digitsField.setOnLongClickListener(this);
        digitsField.addTextChangedListener(this);

        // Check for the presence of the keypad
        View oneButton = fragmentView.findViewById(R.id.one);
        // The "1" key stands in for the whole keypad; layouts without it skip wiring the twelve
        // buttons.
        if (oneButton != null) {
            setupDialpadButtons(fragmentView);
        }

        deleteButton = fragmentView.findViewById(R.id.deleteButton);
        // A tap deletes one character through handleKeyDown(KEYCODE_DEL); a long press clears the
        // field in onLongClick.
        if (deleteButton != null) {
            deleteButton.setOnClickListener(this);
            deleteButton.setOnLongClickListener(this);
        }

        digitsField.setCursorVisible(false);

        minDialpadContainer = fragmentView.findViewById(R.id.min_dialpad_container);
        View showDialpadButton = fragmentView.findViewById(R.id.btn_restore_dialpad);
        showDialpadButton.setOnClickListener(this);

        dialpadContainer = fragmentView.findViewById(R.id.dialpad_container);
        searchList = fragmentView.findViewById(R.id.dialpadChooser);
        // Any scroll of the result list, whether dragging or flinging, collapses the keypad to its
        // minimized bar to show more results. The restore button or a tap on the field brings it
        // back.
        searchList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState != SCROLL_STATE_IDLE) {
                    hideDialpad();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        searchAdapter = new DialpadSearchAdapter(getContext());
        searchList.setAdapter(searchAdapter);
        searchList.setOnItemClickListener(this);

        FancyButton dialBtn = fragmentView.findViewById(R.id.dialpad_floating_action_button);
        dialBtn.setOnClickListener(this);

        ImageButton contactBtn = fragmentView.findViewById(R.id.contactsButton);
        contactBtn.setOnClickListener(this);

        // A "contact_number" argument pre-fills the field through dialNumber before the presenter
        // is attached.
        Bundle bundle = getArguments();
        if (bundle != null) {
            String number = bundle.getString("contact_number");
            if (!TextUtils.isEmpty(number)) {
                dialNumber(number, null);
            }
        }

        dialpadPresenter.attachView(this);

        return fragmentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (dialpadPresenter != null) {
            dialpadPresenter.detachView();
        }
    }

    /**
     * extractNetworkPortion keeps only dialable characters, so "(202) 555-0123" becomes
     * "2025550123". If nothing dialable is left, the field is not changed. Replacing the text
     * fires the watcher, and afterTextChanged is then called once more directly.
     */
    private void dialNumber(String number, String countryIso) {
        number = PhoneNumberUtils.extractNetworkPortion(number);
        if (!TextUtils.isEmpty(number)) {
            Editable digits = digitsField.getText();
            digits.replace(0, digits.length(), number);
            afterTextChanged(digits);
        }
    }

    /**
     * Wires the twelve keys in phone-grid order. The touch listener maps ACTION_DOWN and ACTION_UP
     * to onKeyPressed(true/false) and returns false, so the button still handles the touch itself
     * and long clicks keep firing.
     */
    private void setupDialpadButtons(View fragmentView) {
        int[] buttonIds = new int[]{R.id.one, R.id.two, R.id.three,
                R.id.four, R.id.five, R.id.six,
                R.id.seven, R.id.eight, R.id.nine,
                R.id.star, R.id.zero, R.id.pound};
        for (int i = 0; i < buttonIds.length; i++) {
            final DialpadKeyButton dialpadKey = (DialpadKeyButton) fragmentView.findViewById(buttonIds[i]);
            dialpadKey.setOnPressedListener(this);
            dialpadKey.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        DialpadFragment.this.onKeyPressed(v, true);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        DialpadFragment.this.onKeyPressed(v, false);
                    }
                    return false;
                }
            });
        }

        // Long-pressing the "1" key.
        final DialpadKeyButton one = (DialpadKeyButton) fragmentView.findViewById(R.id.one);
        // Long presses on "1" and "0" are handled in onLongClick; the other keys have no
        // long-press action.
        one.setOnLongClickListener(this);
        // Long-pressing the "0" key.
        final DialpadKeyButton zero = (DialpadKeyButton) fragmentView.findViewById(R.id.zero);
        zero.setOnLongClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The creation time is measured so that slow ToneGenerator construction, over 50 ms, is
        // logged.
        long startTime = System.currentTimeMillis();
        synchronized (toneLock) {
            if (toneGenerator == null) {
                try {
                    toneGenerator = new ToneGenerator(
                            AudioManager.STREAM_DTMF, TONE_RELATIVE_VOLUME);
                } catch (RuntimeException e) {
                    Log.w(TAG, "Exception caught while creating local tone generator: " + e);
                    toneGenerator = null;
                }
            }
        }
        long elapsedTime = System.currentTimeMillis() - startTime;
        if (elapsedTime > 50) {
            Log.i(TAG, "Time for ToneGenerator creation: " + elapsedTime);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read on every resume so that a change to the system setting takes effect when the user
        // returns; the default of 1 counts a missing setting as enabled.
        dtmfToneEnabled = (Settings.System.getInt(getActivity().getContentResolver(),
                Settings.System.DTMF_TONE_WHEN_DIALING, 1) == 1);
        updateDeleteButton();
        if (firstCreate) {
            onHiddenChanged(false);
        }

        firstCreate = false;
    }

    @Override
    public void onPause() {
        // Stops any tone from a key still held as the screen leaves the foreground.
        stopTone();
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Releases the generator's native resources under the lock; nulling the field makes
        // onStart build a new one.
        synchronized (toneLock) {
            if (toneGenerator != null) {
                toneGenerator.release();
                toneGenerator = null;
            }
        }
        if (clearOnStop) {
            clearOnStop = false;
            clearDigits();
        }
    }

    private static final String PREF_DIGITS_FILLED_BY_INTENT = "pref_digits_filled_by_intent";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(PREF_DIGITS_FILLED_BY_INTENT, digitsFilledByIntent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dialpadPresenter != null) {
            dialpadPresenter.destroy();
            dialpadPresenter = null;
        }
    }

    /**
     * Acts only while the fragment's view exists and is not shifted vertically. Digit, star and
     * pound codes play their DTMF tone; other codes such as DEL or PLUS play none. Each accepted
     * code is fed to the field as a synthetic ACTION_DOWN key event, so the field inserts or
     * deletes at the cursor exactly as for a hardware key.
     */
    private void handleKeyDown(int keyCode) {

        if (getView() != null && getView().getTranslationY() == 0) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_1:
                    playTone(ToneGenerator.TONE_DTMF_1, TONE_LENGTH_INFINITY);
                    break;
                case KeyEvent.KEYCODE_2:
                    playTone(ToneGenerator.TONE_DTMF_2, TONE_LENGTH_INFINITY);
                    break;
                case KeyEvent.KEYCODE_3:
                    playTone(ToneGenerator.TONE_DTMF_3, TONE_LENGTH_INFINITY);
                    break;
                case KeyEvent.KEYCODE_4:
                    playTone(ToneGenerator.TONE_DTMF_4, TONE_LENGTH_INFINITY);
                    break;
                case KeyEvent.KEYCODE_5:
                    playTone(ToneGenerator.TONE_DTMF_5, TONE_LENGTH_INFINITY);
                    break;
                case KeyEvent.KEYCODE_6:
                    playTone(ToneGenerator.TONE_DTMF_6, TONE_LENGTH_INFINITY);
                    break;
                case KeyEvent.KEYCODE_7:
                    playTone(ToneGenerator.TONE_DTMF_7, TONE_LENGTH_INFINITY);
                    break;
                case KeyEvent.KEYCODE_8:
                    playTone(ToneGenerator.TONE_DTMF_8, TONE_LENGTH_INFINITY);
                    break;
                case KeyEvent.KEYCODE_9:
                    playTone(ToneGenerator.TONE_DTMF_9, TONE_LENGTH_INFINITY);
                    break;
                case KeyEvent.KEYCODE_0:
                    playTone(ToneGenerator.TONE_DTMF_0, TONE_LENGTH_INFINITY);
                    break;
                case KeyEvent.KEYCODE_POUND:
                    playTone(ToneGenerator.TONE_DTMF_P, TONE_LENGTH_INFINITY);
                    break;
                case KeyEvent.KEYCODE_STAR:
                    playTone(ToneGenerator.TONE_DTMF_S, TONE_LENGTH_INFINITY);
                default:
                    break;
            }

            getView().performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
            // For example, field "12" with the cursor at the end and KEYCODE_5 gives "125";
            // KEYCODE_DEL gives "1".
            digitsField.onKeyDown(keyCode, event);
            // Each edit made through a key starts a fresh contact search for the new text.
            searchContacts();

            // If the cursor is at the end of the text we hide it.
            final int length = digitsField.length();
            if (length == digitsField.getSelectionStart() && length == digitsField.getSelectionEnd()) {
                digitsField.setCursorVisible(false);
            }
        }
    }

    /**
     * Non-empty text is sent to the presenter. On completion the result is cast to a list of
     * matches and replaces the adapter's items, and a null list leaves it empty. Errors are
     * ignored, so the previous results stay on screen.
     */
    private void searchContacts() {
        Editable s = digitsField.getText();
        if (!TextUtils.isEmpty(s)) {
            if (dialpadPresenter != null) {
                dialpadPresenter.search(s.toString(), new AsyncCallbacks.Callback() {
                    @Override
                    public void onCompleted(Object o) {
                        showResults((List<MatchedContactVO>) o);
                    }

                    @Override
                    public void onError(final int errorCode, final String message) {
                    }

                    public void showResults(List<MatchedContactVO> response) {
                        if (searchAdapter != null) {
                            searchAdapter.setSearching(false);
                            searchAdapter.clear();
                            if (response != null)
                                searchAdapter.setItems(response);
                            searchAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        } else if (searchAdapter != null) {
            searchAdapter.clear();
        }
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        boolean consumed = false;
        int viewId = view.getId();
        if (viewId == R.id.digits && keyCode == KeyEvent.KEYCODE_ENTER) {
            // Handle pressing the ENTER key.
            dialCurrentNumber();
            consumed = true;
        }
        return consumed;
    }

    /**
     * Handle key press/release events for the dialpad buttons.
     */
    @Override
    public void onKeyPressed(View view, boolean pressed) {
        // A press from an unexpected view is logged but still recorded in pressedKeys, so its
        // release still counts toward stopping the tone.
        if (pressed) {
            int viewId = view.getId();
            if (viewId == R.id.one) {
                handleKeyDown(KeyEvent.KEYCODE_1);
            } else if (viewId == R.id.two) {
                handleKeyDown(KeyEvent.KEYCODE_2);
            } else if (viewId == R.id.three) {
                handleKeyDown(KeyEvent.KEYCODE_3);
            } else if (viewId == R.id.four) {
                handleKeyDown(KeyEvent.KEYCODE_4);
            } else if (viewId == R.id.five) {
                handleKeyDown(KeyEvent.KEYCODE_5);
            } else if (viewId == R.id.six) {
                handleKeyDown(KeyEvent.KEYCODE_6);
            } else if (viewId == R.id.seven) {
                handleKeyDown(KeyEvent.KEYCODE_7);
            } else if (viewId == R.id.eight) {
                handleKeyDown(KeyEvent.KEYCODE_8);
            } else if (viewId == R.id.nine) {
                handleKeyDown(KeyEvent.KEYCODE_9);
            } else if (viewId == R.id.zero) {
                handleKeyDown(KeyEvent.KEYCODE_0);
            } else if (viewId == R.id.pound) {
                handleKeyDown(KeyEvent.KEYCODE_POUND);
            } else if (viewId == R.id.star) {
                handleKeyDown(KeyEvent.KEYCODE_STAR);
            } else {
                Log.e(TAG, "Unexpected onTouch(ACTION_DOWN) event from: " + view);
            }
            pressedKeys.add(view);
        } else {
            // Stops the tone only once no key is held.
            pressedKeys.remove(view);
            if (pressedKeys.isEmpty()) {
                // Stop tone immediately
                stopTone();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches on view id: the dial button, delete, a tap on the field, the contact picker,
        // Done (closes the screen), the country title (opens the country picker) and the
        // restore-keypad bar.
        int id = view.getId();
        if (id == R.id.dialpad_floating_action_button) {
            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            dialCurrentNumber();
        } else if (id == R.id.deleteButton) {
            // Deletes goes through handleKeyDown, so it is also skipped while the view is shifted,
            // and it refreshes the search as well.
            handleKeyDown(KeyEvent.KEYCODE_DEL);
        } else if (id == R.id.digits) {
            // The cursor is shown only when there is text to place it in; the tap also restores a
            // collapsed keypad.
            if (!isDigitsEmpty()) {
                digitsField.setCursorVisible(true);
            }
            if (dialpadContainer.getVisibility() != View.VISIBLE) {
                showDialpad();
            }
        } else if (id == R.id.contactsButton) {
            openContactPicker();
        } else if (id == R.id.btn_left_text) {
            closeDialpad();
        } else if (id == R.id.tv_title) {
            openCountryPicker();
        } else if (id == R.id.btn_restore_dialpad) {
            showDialpad();
        } else {
            Log.e(TAG, "Unexpected onClick() event from: " + view);
        }
    }

    /**
     * Shows the full keypad and hides the minimized bar; hideDialpad does the reverse. Null checks
     * cover calls made before the view exists.
     */
    private void showDialpad() {
        if (dialpadContainer != null) {
            dialpadContainer.setVisibility(View.VISIBLE);
        }
        if (minDialpadContainer != null) {
            minDialpadContainer.setVisibility(View.GONE);
        }
    }

    private void hideDialpad() {
        if (dialpadContainer != null) {
            dialpadContainer.setVisibility(View.GONE);
        }
        if (minDialpadContainer != null) {
            minDialpadContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts the country list for a result with an empty argument bundle; the choice returns
     * through onActivityResult under REQUEST_CODE_PICK_COUNTRY.
     */
    private void openCountryPicker() {
        Bundle data = new Bundle();
        UiUtils2.startActivityForResultFromFragment(getActivity(), this, REQUEST_CODE_PICK_COUNTRY,
                MXStackActivity.class, CountrySelectFragment.class.getName(), data);
    }

    private void closeDialpad() {
        UiUtils2.finishWithTransition(getActivity());
    }

    /**
     * Delete clears the whole field. Long-pressing "1" is consumed only when the field is empty or
     * holds just the "1" that the press itself typed, and that digit is removed first. Otherwise
     * "1" returns false, like a long press on the field.
     */
    @Override
    public boolean onLongClick(View view) {
        final boolean isAirplaneModeOn;
        final Editable digits = digitsField.getText();
        final int id = view.getId();
        if (id == R.id.deleteButton) {
            digits.clear();
            return true;
        } else if (id == R.id.one) {
            if (isDigitsEmpty() || TextUtils.equals(digitsField.getText(), "1")) {
                deleteLastDigit();

                boolean needsAccountDisambiguation = false;
                final List<PhoneAccountHandle> subscriptionAccountHandles = new ArrayList<>();
                boolean hasUserSelectedDefault = false;

                if (subscriptionAccountHandles.size() > 1 && !hasUserSelectedDefault) {
                    needsAccountDisambiguation = true;
                }

                if (needsAccountDisambiguation || isNetworkBusy()) {
                    showAccountChooser();
                } else {
                    isAirplaneModeOn = getActivity() != null
                            && Settings.System.getInt(getActivity().getContentResolver(),
                            Settings.System.AIRPLANE_MODE_ON, 0) != 0;
                }
                return true;
            }
        } else if (id == R.id.zero) {
            // Remove tentative input ("0") done by onTouch().
            deleteLastDigit();

            // Convert the long-pressed "0" into "+": the tentatively inputted "0" was removed
            // above, and the "+" key event is processed in its place.
            handleKeyDown(KeyEvent.KEYCODE_PLUS);
            // For example, field "12": the touch typed "120", deleteLastDigit restored "12" and
            // the plus gives "12+". Stopping the tone and dropping the view from pressedKeys
            // silences the "0" tone now; the later ACTION_UP then finds the set already empty.
            stopTone();
            pressedKeys.remove(view);
            return true;
        } else if (id == R.id.digits) {
            // Returns false afterwards so the field's own long-press handling, such as text
            // selection, still runs.
            digitsField.setCursorVisible(true);
        }
        return false;
    }

    @Override
    public void onSearchStarted() {

    }

    @Override
    public void onSearchFinished() {

    }

    @Override
    public void onSearchError(String errorMsg) {

    }

    /**
     * Removes the character before the cursor rather than the last one in the field; for example,
     * "120" with the cursor at 3 becomes "12". At index 0 nothing happens.
     */
    private void deleteLastDigit() {
        int index = digitsField.getSelectionStart();
        if (index > 0) {
            digitsField.setSelection(index);
            Editable digits = digitsField.getText();
            digits.delete(index - 1, index);
        }
    }

    public void showAccountChooser() {
    }

    /**
     * If the permission check returns false nothing is dialed here; a grant reported to
     * onRequestPermissionsResult with the same code calls this method again. An empty field is
     * ignored.
     */
    private void dialCurrentNumber() {
        if (UiUtils.checkRecordAudioPermission(getActivity(), this, REQUEST_CALL_PERMISSION_FROM_OVERFLOW_MENU)) {
            // digits is never null
            if (!isDigitsEmpty()) {
                String input = digitsField.getText().toString();
                // String.matches requires the whole input to match the pattern, not just a part of
                // it.
                if (input != null && !TextUtils.isEmpty(prohibitedPattern)
                        && input.matches(prohibitedPattern)) {
                    Log.i(TAG, "The phone number is prohibited explicitly by a rule.");
                    if (getActivity() != null) {
                    }

                    // Clear the digits just in case.
                    clearDigits();
                    return;
                } else {


                    // The number goes to the presenter as typed, and the screen closes even when
                    // no presenter is present.
                    if (dialpadPresenter != null) {
                        dialpadPresenter.dial(input, null);
                    }

                    closeDialpad();
                }
            }
        }
    }

    /**
     * The null check allows calls before onCreateView or after the view is gone.
     */
    public void clearDigits() {
        if (digitsField != null)
            digitsField.getText().clear();
    }

    /**
     * Plays the specified tone for the given duration.
     * <p>
     * Tones are played only if the "Audible touch tones" user preference
     * is checked, and are NOT played if the device is in silent or vibrate mode.
     *
     * @param tone a tone code from {@link ToneGenerator}
     * @param durationMs tone length.
     */
    private void playTone(int tone, int durationMs) {
        // if local tone playback is disabled, just return.
        if (!dtmfToneEnabled) {
            return;
        }

        // Also do nothing if the phone is in silent mode.
        AudioManager audioManager =
                (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = audioManager.getRingerMode();
        if ((ringerMode == AudioManager.RINGER_MODE_SILENT)
                || (ringerMode == AudioManager.RINGER_MODE_VIBRATE)) {
            return;
        }

        // Holding the lock keeps onStop from releasing the generator while a tone is being
        // started.
        synchronized (toneLock) {
            if (toneGenerator == null) {
                Log.w(TAG, "playTone: mToneGenerator == null, tone: " + tone);
                return;
            }

            // Start the new tone (will stop any playing tone)
            toneGenerator.startTone(tone, durationMs);
        }
    }

    /**
     * Stop the tone if it is played.
     */
    private void stopTone() {
        // if local tone playback is disabled, just return.
        if (!dtmfToneEnabled) {
            return;
        }
        // stopTone shares playTone's early return when tones are disabled, and it takes the same
        // lock.
        synchronized (toneLock) {
            if (toneGenerator == null) {
                Log.w(TAG, "stopTone: mToneGenerator == null");
                return;
            }
            toneGenerator.stopTone();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        if (searchAdapter != null) {
            MatchedContactVO match = (MatchedContactVO) searchAdapter.getItem(position);
            if (match != null) {
                if (match.isEmailMatched()) {
                    dialNumber(match.getPhoneNumber(), null);
                } else if (match.isNameMatched()) {
                    dialNumber(match.getExtensionPhoneNumber(), null);
                } else if (match.isOrgMatched()) {
                    dialNumber(match.getWorkPhoneNumber(), null);
                }
                searchContacts();
            }
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return false;
    }

    /**
     * Enables the delete button only while digits are entered.
     */
    private void updateDeleteButton() {
        // Skipped before the fragment is attached; afterwards the button is enabled exactly when
        // the field has text.
        if (getActivity() != null) {
            boolean enabled = !isDigitsEmpty();
            deleteButton.setEnabled(enabled);
        }
    }

    private void animateTransition(boolean animate) {
    }

    private boolean isDigitsEmpty() {
        return digitsField.length() == 0;
    }

    private boolean isNetworkBusy() {
        return false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * Receives the whole field text after every edit.
     */
    public interface CountryListener {
        void onCountrySelected(String number);
    }

    /**
     * Set whether or not the digits should be editable.
     */
    private void setDigitsEditable(boolean canBeEdited) {
        digitsField.setClickable(canBeEdited);
        digitsField.setLongClickable(canBeEdited);
        digitsField.setFocusableInTouchMode(canBeEdited);
        // The cursor stays hidden here whatever the argument; a tap on non-empty text or a long
        // press shows it.
        digitsField.setCursorVisible(false);
        digitsEditable = canBeEdited;
    }

    /**
     * The picked contact's number is read back from "selected_contact_number" in
     * handleContactResult.
     */
    private void openContactPicker() {
        Navigator.navigateToSelectCallee(getContext(), this);
    }

    /**
     * Missing data is logged and an empty number is ignored. Otherwise the number fills the field
     * and the list is cleared without starting a new search.
     */
    private void handleContactResult(Intent data) {
        if (data == null) {
            Log.w(TAG, "onSelectContact(), no data!");
            return;
        } else {
            String number = data.getStringExtra("selected_contact_number");
            if (!TextUtils.isEmpty(number)) {
                dialNumber(number, null);
                if (searchAdapter != null) {
                    searchAdapter.clear();
                }
            }
        }
    }

    /**
     * Plain RelativeLayout subclass that exposes the three standard constructors so it can be
     * inflated from layout XML.
     */
    public static class DialpadSlidingRelativeLayout extends RelativeLayout {


        public DialpadSlidingRelativeLayout(Context context) {
            super(context);
        }

        public DialpadSlidingRelativeLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public DialpadSlidingRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }
    }
}
