/*
 * Screen that either starts a new meet or joins an existing one, chosen by the required meetType
 * argument: 1 shows a topic field, invitee picker, agenda and auto-record switch with Start in the
 * action bar, and any other value shows a meet ID field and a Join button. Start and join requests
 * lead to startNewMeet or joinExistingMeet, which first ask for microphone or camera permission
 * when the matching switch is on and resume from onRequestPermissionsResult once it is granted.
 * Joining calls MeetManager directly, while starting is handed to JoinMeetPresenter. The presenter
 * is bound in onCreate, attached in onViewCreated, detached in onDestroyView and destroyed in
 * onDestroy, and it reports back through the JoinMeetView methods.
 */
package com.belrazo.binder.ui.calendar;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.config.FeatureFlags;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.base.ActionBarCallback;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.binder.ui.branding.widget.BrandingStateButton;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.common.ProgressHelper;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.util.BinderUiUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.SortableItem;
import com.belrazo.binder.ui.vo.UserBinderViewItem;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

import org.apache.commons.lang3.StringUtils;
public class JoinMeetFragment extends BaseFragment2 implements View.OnClickListener, TextView.OnEditorActionListener,
        ActionBarProvider, MemberListView.OnMemberActionListener, JoinMeetView {
    /**
     * Log tag used by requestMediaPermissions.
     */
    public static String TAG = "MeetJoinFragment";
    /**
     * onCreate reads this key unconditionally, so callers must always supply the mode as an int.
     */
    public static String ARG_MEET_TYPE = "arg_meet_type";
    /**
     * Defaults to true when absent; false hides the number field and takes the meet ID from
     * ARG_JOIN_MEET_ID instead.
     */
    public static String ARG_MEET_ID_EDIT_ENABLE = "arg_meet_id_edit_enable";
    public static String ARG_JOIN_MEET_ID = "arg_join_meet_id";

    protected LinearLayout membersLayout;
    private SwitchCompat videoSwitch;
    private SwitchCompat audioSwitch;
    private LinearLayout autoRecordLayout;
    private SwitchCompat autoRecordSwitch;
    private EditText meetNumberEdit;
    private EditText agendaEdit;
    private JoinMeetPresenter presenter;
    private MemberListView inviteesPicker;
    private BrandingStateButton joinButton;
    private String defaultTopic;
    /**
     * Read from the arg_start_meet_from argument; only the value 1 changes how the invitee picker
     * is constructed.
     */
    private int startFrom = 0;

    /**
     * 1 selects start-a-new-meet mode and anything else selects join mode; onCreate replaces this
     * default with the required argument.
     */
    public int meetType = 1;
    public boolean meetIdEditEnable = true;

    // Removes the separator space together with its neighbouring digit when the user deletes a space
    private TextWatcher meetNumberWatcher = new TextWatcher() {

        // State captured in beforeTextChanged and consumed in afterTextChanged: whether the edit
        // is a single-character deletion of a space, where that space was, and whether the caret
        // sat just after it (backspace) rather than before it (forward delete).
        public boolean deleteCandidate;
        public int deletePosition;
        public boolean cursorAfterSpace;
        // Set while this watcher edits the text itself, so the callbacks fired by its own delete
        // and reformat calls are ignored instead of recursing.
        private boolean updating;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (!updating) {
                int selStart = Selection.getSelectionStart(s);
                int selEnd = Selection.getSelectionEnd(s);

                // Only the removal of exactly one space, with a collapsed selection and nothing
                // inserted, counts; pasting, replacing a range or deleting a digit clears the
                // flag. Example: in "123 456", backspace with the caret at 4 gives start 3 and
                // selStart 4, so cursorAfterSpace is true; forward delete with the caret at 3
                // gives selStart 3, so it is false.
                if (s.length() > 1 && count == 1 && after == 0 && s.charAt(start) == ' ' && selStart == selEnd) {

                    this.deleteCandidate = true;
                    this.deletePosition = start;
                    if (selStart == start + 1)
                        this.cursorAfterSpace = true;
                    else
                        this.cursorAfterSpace = false;
                } else
                    this.deleteCandidate = false;
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!updating) {
                updating = true;
                // Continuing the example, after backspace the text is "123456" and deleting index
                // 2 to 3 leaves "12456"; a forward delete removes index 3 instead, leaving
                // "12356". A space at position 0 is left alone in both directions, and the length
                // checks guard against text shorter than the recorded position.
                if (this.deleteCandidate && deletePosition > 0) {
                    if (cursorAfterSpace) {
                        if (this.deletePosition - 1 < s.length()) {
                            s.delete(this.deletePosition - 1, this.deletePosition);
                        }
                    } else {
                        if (this.deletePosition < s.length()) {
                            s.delete(deletePosition, deletePosition + 1);
                        }
                    }

                }
                // Runs after every user edit, not only space deletions, so the field is
                // reformatted each time; the updating flag keeps this from re-entering the
                // watcher.
                BinderUiUtils.formatPhoneInput(s);
                updating = false;
            }
        }
    };

    public JoinMeetFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast unboxes the stored value, so a missing ARG_MEET_TYPE throws here.
        meetType = (int) getArguments().get(ARG_MEET_TYPE);
        meetIdEditEnable = getArguments().getBoolean(ARG_MEET_ID_EDIT_ENABLE, true);
        List<EntityVO> argInvitees = null;
        if (getArguments().containsKey("invitees")) {
            argInvitees = Parcels.unwrap(getArguments().getParcelable("invitees"));
        }
        if (getArguments().containsKey("arg_start_meet_from")) {
            startFrom = getArguments().getInt("arg_start_meet_from");
        }

        // startFrom 1 selects the MemberListView constructor with the extra true argument; both
        // constructors receive this fragment as the member action listener.
        if (startFrom == 1) {
            inviteesPicker = new MemberListView(getActivity(), 0, true, this);
        } else {
            inviteesPicker = new MemberListView(getActivity(), 0, this);
        }

        // Bound here, before any view exists, so the filtered invitee list is ready when
        // attachView later pushes it to the screen.
        presenter = new JoinMeetPresenterImpl();
        presenter.bindModel(argInvitees);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_join_meet, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        agendaEdit = (EditText) view.findViewById(R.id.tv_agenda);
        membersLayout = (LinearLayout) view.findViewById(R.id.layout_members);
        videoSwitch = (SwitchCompat) view.findViewById(R.id.switch_video_on);
        audioSwitch = (SwitchCompat) view.findViewById(R.id.switch_audio_on);
        autoRecordLayout = (LinearLayout) view.findViewById(R.id.layout_auto_record);
        autoRecordSwitch = (SwitchCompat) view.findViewById(R.id.switch_auto_record);

        meetNumberEdit = (EditText) rootView.findViewById(R.id.et_meet_number);
        meetNumberEdit.setOnEditorActionListener(this);

        joinButton = (BrandingStateButton) rootView.findViewById(R.id.btn_join);
        joinButton.setOnClickListener(this);
        joinButton.applyDefaultStyle();

        // Start mode reuses the number field as the topic. It is prefilled with the owner-based
        // default or, when a UserBinderVO argument is present, with that binder's title, and
        // startNewMeet falls back to the same defaultTopic if the field is emptied.
        if (meetType == 1) {
            joinButton.setVisibility(View.GONE);
            defaultTopic = BinderAppDelegate.getFormattedString(R.string._Meet, new Object[]{MyProfileInteractorImpl.getInstance().getOwner().getDisplayName()});
            Userboard userBinder = getUserBinder();
            if (userBinder != null) {
                defaultTopic = BinderUiUtils.getUserBinderTitle(userBinder);
            }
            meetNumberEdit.setText(defaultTopic);
            meetNumberEdit.setHint(getString(R.string.Meet_Topic));
            membersLayout.setVisibility(View.VISIBLE);
        } else {
            // Join mode accepts only digits and spaces, and the watcher handles space deletion;
            // the digits are extracted again before joining.
            joinButton.setVisibility(View.VISIBLE);
            meetNumberEdit.addTextChangedListener(meetNumberWatcher);
            meetNumberEdit.setKeyListener(DigitsKeyListener.getInstance("0123456789 "));
            meetNumberEdit.setHint(getString(R.string.Enter_Meet_ID));
            membersLayout.setVisibility(View.GONE);
            autoRecordLayout.setVisibility(View.GONE);
            agendaEdit.setVisibility(View.GONE);
        }

        if (meetIdEditEnable) {
            meetNumberEdit.setVisibility(View.VISIBLE);
        } else {
            meetNumberEdit.setVisibility(View.GONE);
        }

        // Switches hidden by feature flags read as off in isVideoOn, isAudioOn and
        // isAutoRecordChecked, whatever their checked state.
        if (!FeatureFlags.isVideoEnabled()) {
            videoSwitch.setVisibility(View.GONE);
        }

        if (!FeatureFlags.isAudioEnabled()) {
            audioSwitch.setVisibility(View.GONE);
        }

        if (!FeatureFlags.isAutoRecordEnabled()) {
            autoRecordSwitch.setVisibility(View.GONE);
        }
        // The container is set before attachView because attachView immediately calls addInvitees,
        // which fills this picker.
        inviteesPicker.setContainer(membersLayout);
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing the watcher and detaching keep later presenter callbacks from touching
        // destroyed views, since the presenter checks for a null view.
        if (meetNumberEdit != null)
            meetNumberEdit.removeTextChangedListener(meetNumberWatcher);
        if (presenter != null) {
            presenter.detachView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // destroy unsubscribes the presenter's service and unregisters it from the event bus, so
        // no further invitee updates arrive.
        if (presenter != null) {
            presenter.destroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Opens the keyboard on the number or topic field 300 ms after each resume.
        UiUtils2.showSoftKeyboardDelayed(meetNumberEdit, getActivity(), 300L);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The right action-bar text reads Start in start mode and Cancel otherwise, matching
        // provideActionBar, so the same id leads to different actions.
        if (R.id.btn_right_text == id) {
            if (meetType == 1) {
                onStartMeetClicked();
            } else {
                cancel();
            }
        } else if (R.id.btn_left_text == id) {
            cancel();
        } else if (R.id.btn_join == id) {
            onJoinMeetClicked();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Codes 104 and 110 are the ones requestMediaPermissions uses for microphone and camera.
        // Only the first result is checked, and a grant reruns startOrJoinMeet, which asks again
        // if the other permission is still missing. Example: with audio and video on and neither
        // granted, code 104 requests both; if only audio is granted, the retry issues code 110,
        // and once the camera is granted the meet proceeds.
        switch (requestCode) {
            case 104:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startOrJoinMeet();
                }
                break;
            case 110:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startOrJoinMeet();
                }
                break;
            default:
                break;
        }
    }

    private void cancel() {
        hideKeyboardAndFinish();
    }

    @Override
    public void hideKeyboardAndFinish() {
        UiUtils2.hideSoftKeyboard(getActivity(), meetNumberEdit);
        UiUtils2.finishWithTransition(getActivity());
    }

    /**
     * Receives the presenter's initial list on attach; it is ignored in join mode, where the
     * picker is hidden.
     */
    @Override
    public void addInvitees(List<SortableItem<?>> invitees) {
        if (meetType == 1) {
            inviteesPicker.setMembers(invitees, true);
        }
    }

    /**
     * Receives lists from the presenter's event-bus handler and passes them to the picker's
     * addInvitees, again only in start mode.
     */
    @Override
    public void updateInvitees(List<SortableItem<?>> invitees) {
        if (meetType == 1 && inviteesPicker != null) {
            inviteesPicker.addInvitees(invitees);
        }
    }

    /**
     * Returns early when a permission request was issued; onRequestPermissionsResult calls back in
     * once it is granted.
     */
    private void joinExistingMeet() {
        if (requestMediaPermissions()) {
            return;
        }
        String strMeetId;
        if (meetIdEditEnable) {
            // The ID is the digits taken from the field by extractDigits; an empty result
            // refocuses the field and stops.
            strMeetId = BinderUiUtils.extractDigits(meetNumberEdit.getText());
            if (StringUtils.isEmpty(strMeetId)) {
                meetNumberEdit.requestFocus();
                return;
            }
        } else {
            strMeetId = getArguments().getString(ARG_JOIN_MEET_ID);
            if (StringUtils.isEmpty(strMeetId)) {
                return;
            }
        }
        // The progress shown here is dismissed in both callbacks below.
        ProgressHelper.show(getContext());

        MeetManager.getInstance().joinMeet(strMeetId, new MeetManager.MeetJoinCallback() {
            @Override
            public void onMeetJoined(String meetId) {
                // On success the media flags are applied and the live meet is opened before this
                // screen closes.
                openMeetScreen();
                ProgressHelper.dismiss2();
                hideKeyboardAndFinish();
            }

            @Override
            public void onMeetJoinFailed(int errCode, final String errMsg) {
                ProgressHelper.dismiss2();

                String tips;
                // The error code picks the message: 404 gets the check-the-ID text, the two
                // commented codes get their own texts, and any other code gets the network
                // message.
                if (errCode == 404) {
                    tips = BinderAppDelegate.getBrandedString(R.string.Join_Meet_failed_Please_check_Meet_ID_and_try_again);
                } else if (errCode == 60010) {// not start
                    tips = BinderAppDelegate.getBrandedString(R.string.The_Meet_has_not_started);
                } else if (errCode == 60020) {//end
                    tips = BinderAppDelegate.getBrandedString(R.string.Meet_ended);
                } else {
                    tips = BinderAppDelegate.getBrandedString(R.string.There_is_a_problem_connecting_to_the_network_Please_check_your_network_connectivity_and_try_again);
                }
                if (tips != null) {
                    MXAlertDialog.showMessage(BinderAppDelegate.getAppContext(), tips, null);
                }
            }
        }, null);
        // Runs as soon as the join request is issued, not when it completes.
        UiUtils2.hideSoftKeyboard(getActivity(), meetNumberEdit);
    }

    /**
     * Uses the same permission gate as joinExistingMeet; the presenter then starts the meet and
     * later calls openMeetScreen and hideKeyboardAndFinish on this view.
     */
    private void startNewMeet() {
        if (requestMediaPermissions()) {
            return;
        }
        String strMeetTopic = meetNumberEdit.getText().toString();
        if (StringUtils.isEmpty(strMeetTopic)) {
            strMeetTopic = defaultTopic;
        }
        UiUtils2.hideSoftKeyboard(getActivity(), meetNumberEdit);

        if (presenter != null && inviteesPicker != null) {
            presenter.startMeet(strMeetTopic, getUserBinder(), agendaEdit.getText().toString(), isAutoRecordChecked(), inviteesPicker.getMembers());
        }
    }

    /**
     * Returns null when the arguments carry no UserBinderVO; the presenter then starts the meet
     * without a binder id.
     */
    private Userboard getUserBinder() {
        Userboard userBinder = null;
        if (getArguments() != null && getArguments().containsKey("UserBinderVO")) {
            UserBinderViewItem vo = Parcels.unwrap(super.getArguments().getParcelable("UserBinderVO"));
            userBinder = vo.toUserBinder();
        }
        return userBinder;
    }

    @Override
    public void openMeetScreen() {
        // The flags are stored on MeetManager before navigation so the live meet starts with the
        // chosen audio and video settings; hidden switches count as off.
        boolean videoOn = isVideoOn();
        boolean audioOn = isAudioOn();
        MeetManager.getInstance().setDefaultMediaFlags(audioOn, videoOn);

        Navigator.navigateToLiveMeet(getContext(), (Bundle) null);
    }

    @Override
    public ActionBarCallback provideActionBar(boolean isRootView) {
        return new ActionBarCallback() {
            @Override
            public void attachActionBar(ActionBarView actionbar) {
                if (meetType == 1) {
                    actionbar.setTitle(R.string.Meet_Now);
                    actionbar.setRightText(R.string.Start);
                    actionbar.setLeftText(R.string.Cancel);
                } else {
                    actionbar.setTitle(R.string.Meet);
                    actionbar.setRightText(R.string.Cancel);
                }
            }
        };
    }

    /**
     * Shared entry point for the keyboard Done action and the permission result, dispatching on
     * meetType.
     */
    private void startOrJoinMeet() {
        if (meetType == 1) {
            startNewMeet();
        } else {
            joinExistingMeet();
        }
    }

    /**
     * Refuses to start while another meet is running and shows a message instead.
     */
    private void onStartMeetClicked() {
        if (MeetManager.isMeetInProgress()) {
            showMeetInProgressDialog();
        } else {
            startNewMeet();
        }
    }

    private void onJoinMeetClicked() {
        if (MeetManager.isMeetInProgress()) {
            showMeetInProgressDialog();
        } else {
            joinExistingMeet();
        }
    }

    private void showMeetInProgressDialog() {
        MXAlertDialog.showMessage(BinderAppDelegate.getAppContext(), BinderAppDelegate.getBrandedString(R.string.Meet_In_Progress), null);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            startOrJoinMeet();
            handled = true;
        }
        return handled;
    }

    @Override
    public void onItemClick(View view) {
        Bundle args = new Bundle();
        args.putInt("invite_type", 20);
        UiUtils2.startActivityWithArgs(getActivity(), Navigator.getActivityClass(3), args);
    }

    @Override
    public void onContactRemoved(SortableItem<?> contact) {

    }

    /**
     * Each of these three helpers returns true only when its switch exists, is not GONE and is
     * checked.
     */
    private boolean isAutoRecordChecked() {
        return autoRecordSwitch != null && autoRecordSwitch.getVisibility() != View.GONE && autoRecordSwitch.isChecked();
    }

    private boolean isAudioOn() {
        return audioSwitch != null && audioSwitch.getVisibility() != View.GONE && audioSwitch.isChecked();
    }

    private boolean isVideoOn() {
        return videoSwitch != null && videoSwitch.getVisibility() != View.GONE && videoSwitch.isChecked();
    }

    /**
     * Builds the list of every permission the enabled switches need and requests the whole list at
     * once: code 104 when the microphone is missing, and 110 when only the camera is. Returns true
     * if a request was made, telling the caller to stop and wait for onRequestPermissionsResult.
     * Example: with video on, audio off and the camera lacking, the list is [CAMERA] and the code
     * is 110.
     */
    private boolean requestMediaPermissions() {
        boolean request = false;
        List<String> requestPermissions = new ArrayList<>();
        if (isAudioOn()) {
            requestPermissions.add(Manifest.permission.RECORD_AUDIO);
        }
        if (isVideoOn()) {
            requestPermissions.add(Manifest.permission.CAMERA);
        }
        if (isAudioOn() && UiUtils.lacksPermission(BinderAppDelegate.getAppContext(), Manifest.permission.RECORD_AUDIO)) {
            request = true;
            Log.i(TAG, "Request RECORD_AUDIO permission.");
            super.requestPermissions(requestPermissions.toArray(new String[]{}), 104);
        } else if (isVideoOn() && UiUtils.lacksPermission(BinderAppDelegate.getAppContext(), Manifest.permission.CAMERA)) {
            request = true;
            Log.i(TAG, "Request CAMERA permission.");
            super.requestPermissions(requestPermissions.toArray(new String[]{}), 110);
        }
        return request;
    }

    @Override
    public void showNetworkError() {
        // Called by the presenter when starting a meet fails.
        MXAlertDialog.showMessage(getContext(), getString(R.string.There_is_a_problem_connecting_to_the_network_Please_check_your_network_connectivity_and_try_again), null);
    }
}
