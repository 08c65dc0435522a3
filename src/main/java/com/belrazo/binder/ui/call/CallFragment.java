/*
 * Runs the call screen: it inflates the call layout, wires the bottom action buttons, speaker,
 * mute, collapse and a keypad inside a ViewFlipper, and forwards user actions to an
 * AbstractCallPresenter (callController) and to a MeetActionHandler. Subclasses must assign
 * callController before onViewCreated, which attaches this view to it without a null check, and
 * must implement updateDuration and minimize. Call-state changes from the presenter go through
 * showCallState, which posts message 1002 to the handler, so handleCallState runs on the handler's
 * looper. onActivityCreated sets window flags that onDestroy clears, and onDestroy also releases
 * the ringback tone, unregisters the meet handler and destroys the presenter.
 */
package com.belrazo.binder.ui.call;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Agent;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Folder3;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.audio.AudioRouter;
import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.media.MediaProcessTask;
import com.belrazo.binder.ui.meet.MeetActionHandler;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.meet.floating.MeetFloatManager;
import com.belrazo.binder.ui.util.DateTimeUtils;
import com.belrazo.binder.ui.util.ImageLoader;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.vo.SortableItem;
import com.belrazo.binder.ui.widget.CheckableImageButton;
import com.belrazo.binder.ui.widget.RoundedImageView;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.CallState;
import com.belrazo.util.Log;

import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

/**
 * Base fragment for the call screen.
 */
public abstract class CallFragment extends BaseFragment2 implements
        View.OnClickListener, KeypadView.OnKeypadListener, CallView, MeetActionHandler.MeetActionListener {
    private final static String TAG = CallFragment.class.getSimpleName();
    /**
     * onActivityResult compares against this code; results with any other request code are passed
     * to meetController instead.
     */
    private final static int REQUEST_CODE_OVERLAY_PERMISSION = 109;

    /** the remote user of the call  */
    protected User peerUser;

    /** the controller for handle the call mute and so on*/
    protected AbstractCallPresenter callController;

    /**
     * Created in onCreate and set to null in onDestroy. It opens the file selector and receives
     * the permission and activity results this fragment does not consume.
     */
    private MeetActionHandler meetController;

    protected ImageButton collapseButton;

    /**
     * Bound in onViewCreated; showKeypad and hideKeypad check it for null, so they are no-ops
     * before the view exists.
     */
    private ViewFlipper flipper;

    /**
     * onClick maps this button to endCall, not to the keypad.
     */
    private FancyButton dialpadFab;
    private KeypadView keypadView;

    private View callContainer;

    /** the container of the bottom buttons */
    private View bottomCallContainer;

    /** peer user's avatar*/
    private RoundedImageView avatarView;

    /** peer user's display name */
    private TextView calleeNameText;

    private CallButton shareFileButton;
    private CallButton shareScreenButton;
    private CallButton whiteboardButton;
    private CallButton addUserButton;
    private CallButton videoButton;
    /**
     * onViewCreated disables this button, so it stays unusable until a subclass enables it.
     */
    protected CallButton keypadButton;

    /** mute button for call mic */
    protected CheckableImageButton muteButton;

    /** The text view for wrapper the call status or duration */
    protected TextView statusText;
    /** The text view show the call duration */
    protected TextView durationText;
    protected CheckableImageButton speakerButton;
    /**
     * Set to true on the first speaker click and never reset in this class. On phones, a CONNECTED
     * state routes audio to the speaker only if this is true and the router reports the speaker
     * on; otherwise routeAudio(false) is used.
     */
    protected boolean speakerClicked;

    /**
     * Zero means no connection time has been recorded. The first CONNECTED state stamps it, and
     * onPause resets it to 0, so the next CONNECTED restarts the clock from that moment.
     */
    protected long connectTime;

    /** The call is ended */
    protected boolean callEnded;

    /** If the call is finished */
    private boolean finished;

    /**
     * Created lazily by startRingback and released and cleared by stopRingback.
     */
    private MediaPlayer ringbackPlayer;

    /**
     * Dispatches by message code: 2 finishes the activity (the delayed path of finishWithResult),
     * 1002 carries a CallState for handleCallState, and 1004 triggers updateDuration. onPause
     * removes pending 1004 messages.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Delayed or posted messages can arrive after the fragment is detached; they are
            // dropped then, so the handler never touches a null activity.
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case 2:
                    getActivity().finish();
                    break;
                case 1002:
                    handleCallState((CallState) msg.obj);
                    break;
                case 1004:
                    updateDuration();
                    break;
                default:
                    // Unknown codes fall through to the default Handler behaviour.
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    /**
     * Called on each CONNECTED state and for each 1004 message; subclasses decide how durationText
     * is refreshed.
     */
    protected abstract void updateDuration();

    /**
     * Reads the "call_is_muted" argument. Missing arguments or a missing key both yield false.
     */
    protected boolean isCallMuted(){
        Bundle bundle = getArguments();
        if (bundle != null) {
            return getArguments().getBoolean("call_is_muted", false);
        }
        return false;
    }

    /**
     * Covers only the five share, invite and video buttons; keypad, mute and speaker are
     * untouched. There are no null checks, so call it only after onViewCreated.
     */
    protected void setButtonsEnabled(boolean enabled){
        shareFileButton.setEnabled(enabled);
        shareScreenButton.setEnabled(enabled);
        whiteboardButton.setEnabled(enabled);
        addUserButton.setEnabled(enabled);
        videoButton.setEnabled(enabled);
    }

    /**
     * Like setButtonsEnabled, this needs the views bound by onViewCreated.
     */
    protected void setMuteEnabled(boolean enabled){
        muteButton.setEnabled(enabled);
    }

    /**
     * Share failed
     *
     * @param errorCode the error code
     */
    @Override
    public void onShareError(final int errorCode) {
        // Posting runs the toast on the handler's looper whatever thread reported the error;
        // errorCode does not affect the message shown.
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    UiUtils2.showShortToastRes(BinderAppDelegate.getAppContext(), R.string.UC_Switch_Failed);
                }
            });
        }

    }

    @Override
    public void showCallState(CallState newState) {
        // Message.obtain takes a pooled message aimed at the handler. Code 1002 makes
        // handleMessage cast obj back to CallState, so state handling always happens on the
        // handler's looper.
        Message msg = Message.obtain(handler, 1002);
        msg.obj = newState;
        msg.sendToTarget();
    }

    /**
     * Repeated calls reuse one looping player. After stopRingback has released it, the next call
     * creates a fresh one.
     */
    protected void startRingback() {
        if (ringbackPlayer == null) {
            ringbackPlayer = MediaPlayer.create(getContext(), R.raw.ringback_tone);
            ringbackPlayer.setLooping(true);
        }
        ringbackPlayer.start();
    }

    protected void stopRingback() {
        if (ringbackPlayer != null) {
            // Releasing frees the player for good, so the field is nulled to make startRingback
            // build a new one.
            ringbackPlayer.release();
            ringbackPlayer = null;
        }
    }

    /**
     * In this class only CONNECTING and CONNECTED have an effect; FAILED and every other state do
     * nothing here unless a subclass overrides this method. A null state is ignored.
     */
    protected void handleCallState(CallState state) {
        if (state == null) {
            return;
        }
        switch (state) {
            case CONNECTING:
                if (statusText != null) {
                    statusText.setText(R.string.Joining);
                }
                break;
            case CONNECTED:
                // Tablets send audio to the speaker whenever no wired headset is plugged in.
                // Phones stay on the earpiece unless the user has pressed the speaker button.
                if (UiUtils.isTablet(getActivity())) {
                    AudioRouter.getInstance().routeAudio(AudioRouter.getInstance().isWiredHeadsetAbsent());
                } else {
                    AudioRouter.getInstance().routeAudio(speakerClicked ? AudioRouter.getInstance().isSpeakerOn() : false);
                }

                // Only the first CONNECTED sets the start time. A repeated CONNECTED keeps it, so
                // the duration does not restart unless onPause has reset it to 0.
                if (connectTime == 0) {
                    connectTime = System.currentTimeMillis();
                }
                updateDuration();
                break;
            default:
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps its fields, presenter and handler when the activity is
        // recreated after a configuration change; onCreate and onDestroy do not run again for that
        // recreation.
        super.setRetainInstance(true);

        // Get the argument for UI
        peerUser = getPeerUser();

        Log.i(TAG, "onCreate: mPeer={}", peerUser);
        // The fragment is passed both as the host and as the MeetActionListener whose pick
        // callbacks below forward to the presenter.
        meetController = new MeetActionHandler(this, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // rootView is a field inherited from BaseFragment2.
        rootView = inflater.inflate(R.layout.fragment_uc_call, container, false);
        return rootView;
    }

    /**
     * Binds every view and listener and then calls callController.attachView(this). callController
     * has to be assigned by then, or that call throws.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Collapse button
        collapseButton = (ImageButton) view.findViewById(R.id.btn_collapse);
        Drawable icon = BinderAppDelegate.getDrawable(R.drawable.tel_minimize);
        // The multiply color zeroes the red, green and blue channels and the add color sets them
        // to 255, so the icon turns white; LightingColorFilter ignores alpha, so the icon's
        // transparency is kept.
        icon.setColorFilter(new LightingColorFilter(0xFF000000, 0xFFFFFFFF));
        collapseButton.setImageDrawable(icon);
        collapseButton.setOnClickListener(this);

        callContainer = view.findViewById(R.id.call_container);
        bottomCallContainer = view.findViewById(R.id.bottom_call_container);

        flipper = view.findViewById(R.id.flipper);

        // The flipper's child order is fixed: index 0 is the call view and index 1 is the keypad.
        // showKeypad and hideKeypad switch by these indices, so reordering the layout breaks
        // both.
        keypadView = (KeypadView) flipper.getChildAt(1);
        // The keypad's hide and end buttons share this fragment's onClick, which dispatches by
        // view id.
        keypadView.setOnKeypadListener(this);
        Button btnHide = keypadView.getHideButton();
        btnHide.setOnClickListener(this);
        keypadView.getEndButton().setOnClickListener(this);

        // Share Button
        shareFileButton = (CallButton) view.findViewById(R.id.btn_share_file);
        shareFileButton.setIcon(R.drawable.selector_tel_share_file);
        shareFileButton.setText(R.string.Share_Pages);
        shareFileButton.setOnClickListener(this);

        shareScreenButton = (CallButton) view.findViewById(R.id.btn_share_screen);
        shareScreenButton.setIcon(R.drawable.selector_tel_screen_share);
        shareScreenButton.setText(R.string.Share_Screen);
        shareScreenButton.setOnClickListener(this);

        whiteboardButton = (CallButton) view.findViewById(R.id.btn_share_whiteboard);
        whiteboardButton.setIcon(R.drawable.selector_tel_whiteboard);
        whiteboardButton.setText(R.string.Whiteboard);
        whiteboardButton.setOnClickListener(this);

        addUserButton = (CallButton) view.findViewById(R.id.btn_add_user);
        addUserButton.setIcon(R.drawable.selector_tel_add_user);
        addUserButton.setText(R.string.Invite);
        addUserButton.setOnClickListener(this);

        videoButton = (CallButton) view.findViewById(R.id.btn_video);
        videoButton.setIcon(R.drawable.selector_tel_video);
        videoButton.setText(R.string.Video_File);
        videoButton.setOnClickListener(this);

        keypadButton = (CallButton) view.findViewById(R.id.btn_keypad);
        keypadButton.setEnabled(false);
        keypadButton.setIcon(R.drawable.selector_tel_keypad_line);
        keypadButton.setText(R.string.UC_keypad);
        keypadButton.setOnClickListener(this);


        dialpadFab = (FancyButton) view.findViewById(R.id.dialpad_floating_action_button);
        dialpadFab.setOnClickListener(this);

        speakerButton = (CheckableImageButton) view.findViewById(R.id.btn_speaker);
        // The wake lock is requested while the speaker is off and released while it is on;
        // setSpeakerChecked mirrors this rule when the checked state does not change.
        speakerButton.setOnCheckedChangeListener(new CheckableImageButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CheckableImageButton button, boolean isChecked) {
                MeetManager.getInstance().updateWakeLock(!isChecked);
            }
        });
        // Records that the user made a choice, which the CONNECTED branch of handleCallState
        // honours on phones, and routes audio to match the new checked state at once.
        speakerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                speakerClicked = true;
                AudioRouter.getInstance().routeAudio(speakerButton.isChecked());
            }
        });

        Log.d(TAG, "onViewCreated====");

        // Apply the initial speaker state from the arguments
        setSpeakerChecked(isSpeakerOnArgument());

        // mute button
        muteButton = (CheckableImageButton) view.findViewById(R.id.btn_mute);
        muteButton.setOnClickListener(this);

        calleeNameText = (TextView) view.findViewById(R.id.tv_callee_name);
        statusText = (TextView) view.findViewById(R.id.tv_status);
        avatarView = (RoundedImageView) view.findViewById(R.id.iv_avatar);

        durationText = (TextView) view.findViewById(R.id.tv_duration);
        // formatElapsedTime(0) gives "00:00". The text stays hidden until a subclass shows it.
        durationText.setText(DateUtils.formatElapsedTime(0));
        durationText.setVisibility(View.GONE);

        // init UI by the argument
        callController.attachView(this);
    }

    @Override
    public void onDestroyView() {
        // Detaching here stops the presenter from updating views that are being torn down; the
        // presenter itself lives until onDestroy.
        if (callController != null) {
            callController.detachView();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Releasing the tone first means no ringback keeps playing after the screen is gone.
        stopRingback();

        // These clear exactly the three window flags that onActivityCreated adds.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        // Unregistering the handler and then destroying the presenter, with both nulled, makes
        // later callbacks see null and do nothing.
        if (meetController != null) {
            meetController.unregister();
            meetController = null;
        }

        if (callController != null) {
            callController.destroy();
            callController = null;
        }

        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The outcome is only logged, in onActivityResult under REQUEST_CODE_OVERLAY_PERMISSION.
        UiUtils.requestOverlayPermission(this);

        // Keeps the screen awake, shows the call over the lock screen and turns the screen on for
        // the whole life of the call screen.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 110 is the camera request made by requestCameraPermission. When it is granted,
        // calling requestCameraPermission again finds the permission present and starts the local
        // video. Every result, 110 included, is then also handed to meetController.
        switch (requestCode) {
            case 110: // startMyVideo
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestCameraPermission();
                }
                break;
            default:
                break;
        }
        if (meetController != null) {
            meetController.handlePermissionResult(requestCode, permissions, grantResults);
        }

    }

    @Override
    public void onWhiteboardPicked() {
        if (callController != null) {
            // The name is the branded "Whiteboard" string, an underscore and the formatted current
            // date and time. The button path in handleShareClick passes null instead.
            String whiteBoardFileName = BinderAppDelegate.getBrandedString(R.string.Whiteboard) + "_" + DateTimeUtils.formatCurrentDateTime(getActivity());
            callController.shareWhiteboard(whiteBoardFileName);
        }
    }

    @Override
    public void onFilePicked(String localPath) {
        // Each pick callback forwards to the presenter only while it exists; after onDestroy has
        // cleared it, picks are ignored.
        if (callController != null) {
            callController.shareFile(localPath);
        }
    }

    @Override
    public void onVideoPicked(MediaProcessTask.MediaInfo info) {
        if (callController != null) {
            callController.shareVideoFile(info);
        }
    }

    @Override
    public void onGeoLocationPicked(MediaProcessTask.MediaRequest requestInfo, String name) {
        if (callController != null) {
            callController.shareLocation(requestInfo, name);
        }
    }

    @Override
    public void onWebPagePicked(String webUrl, String title) {
        if (callController != null) {
            callController.shareWebUrl(webUrl, title);
        }
    }

    @Override
    public void onWebNoteCreated(String webUrl, String title) {
        if (callController != null) {
            callController.shareWebNote(webUrl, title);
        }
    }

    /**
     * Pages imported from a binder are shared together, identified by that binder's id.
     */
    @Override
    public void onPagesImported(String binderId, List<BinderFile> fileList) {
        if (callController != null) {
            callController.shareBinderFiles(binderId, fileList);
        }
    }

    @Override
    public void onAgentEntrySelected(Agent agent, Folder3 folder, Userboard binder) {
        if (callController != null) {
            callController.shareDesktopFile(agent, folder, binder);
        }
    }

    @Override
    public void onMuteFailed(final int errorCode, final String errorMsg) {
        Log.w(TAG, "onMuteFailed: errorCode={}, errorMsg={}", errorCode, errorMsg);
        // The click has already flipped the mute button, so inverting it restores the state that
        // matches the call. Posting keeps the view change on the handler's looper, and it is
        // skipped once the fragment is detached.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                // recover the checkbox status
                muteButton.setChecked(!muteButton.isChecked());
            }
        });
    }


    @Override
    public void onPause() {
        // Stops the duration refresh while the screen is not in front, and zeroes connectTime so
        // the next CONNECTED state restarts timing.
        connectTime = 0;
        if (handler != null) {
            handler.removeMessages(1004);
        }
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // These four buttons go through handleShareClick; file sharing is handled separately
        // because it opens a selector through meetController.
        if (id == R.id.btn_share_screen || id == R.id.btn_share_whiteboard || id == R.id.btn_video || id == R.id.btn_add_user) {
            handleShareClick(v);
        } else if (id == R.id.dialpad_floating_action_button) {
            // The floating dial-pad button hangs up the call rather than opening the keypad.
            endCall();
        } else if (id == R.id.btn_mute) {
            onMuteClicked();
        } else if (id == R.id.btn_collapse){
            minimize();
        } else if (id == R.id.btn_share_file){
            shareFile();
        } else if (id == R.id.btn_keypad) {
            showKeypad();
        } else if (id == R.id.hideKeypadButton) {
            hideKeypad();
        }


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_OVERLAY_PERMISSION:
                // canDrawOverlays exists only from API 23, hence the version check; on older
                // versions nothing is logged.
                if (UiUtils.isMarshmallowOrLater()) {
                    if (Settings.canDrawOverlays(getContext())) {
                        Log.i(TAG, "REQUEST_CODE_OVERLAY_PERMISSION is granted!");
                    } else {
                        Log.w(TAG, "REQUEST_CODE_OVERLAY_PERMISSION, not granted!!");
                    }
                }
                break;
            default:
                if (meetController != null) {
                    meetController.handleActivityResult(requestCode, resultCode, data);
                }
                break;
        }
    }

    /**
     * @param errorCode
     *         the error code
     */
    @Override
    public void onCallError(final int errorCode) {
        Log.i(TAG, "onJoinCallFailed: errorCode={}", errorCode);

        // Error 3000 shows a dialog, and dismissing it cancels the activity at once. Any other
        // code is turned into a FAILED state for handleCallState.
        if (errorCode == 3000) {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        MXAlertDialog.showMessage(BinderAppDelegate.getAppContext(),
                                BinderAppDelegate.getBrandedString(R.string.Unable_to_Join_the_Meet),
                                new MXAlertDialog.CancelListener() {
                                    @Override
                                    public void onCancel() {
                                        // A zero delay makes finishWithResult finish the activity
                                        // immediately instead of posting message 2.
                                        finishWithResult(Activity.RESULT_CANCELED, 0);
                                    }
                                });
                    }
                });
            }
        } else {
            handleCallState(CallState.FAILED);
        }
    }

    /**
     * Nothing happens when checked is false. When it is true, the button takes the "call_is_muted"
     * argument, not the checked value: with checked true and the argument false, the button ends
     * up unchecked.
     */
    protected void updateMuteState(boolean checked){
        if (muteButton != null && checked){
            muteButton.setChecked(isCallMuted());
        }
    }

    /**
     * Reads "back_from_floating", defaulting to false when the arguments or the key are missing.
     */
    protected boolean isBackFromFloating(){
        Bundle bundle= getArguments();
        if (bundle == null) {
            return false;
        }
        return getArguments().getBoolean("back_from_floating");
    }

    protected void onMuteClicked() {
        if (callController != null) {
            // Passes the button's current checked state; onMuteFailed inverts it again if the
            // presenter reports a failure.
            callController.setMuted(muteButton.isChecked());
        }
    }

    protected void endCall() {
        Log.d(TAG, "Click end button.");
        // The flag is set before the presenter is asked, so it is recorded even when no presenter
        // exists.
        callEnded = true;
        if (callController != null) {
            callController.endCall();
        }
    }

    /**
     * Invite the selected users to the meet
     *
     * @param resultList The list of the selected users
     */
    @Override
    public void showInvitees(List<SortableItem> resultList) {
        // response to the select
        if (callController != null) {
            // Only forwards the selection to the presenter, which performs the invitation; without
            // a presenter the selection is dropped.
            callController.inviteToMeet(resultList);
        }
    }

    @Override
    public void setSpeakerChecked(boolean speakerButtonChecked) {
        Log.d(TAG, "speakerButtonChecked==" + speakerButtonChecked);
        if (speakerButton != null) {
            // On tablets the button is enabled only while a wired headset is plugged in; without
            // one, handleCallState already routes audio to the speaker.
            if (UiUtils.isTablet(getActivity())) {
                speakerButton.setEnabled(!AudioRouter.getInstance().isWiredHeadsetAbsent());
            }
            // When the requested state equals the current one, the wake lock is updated here
            // directly with the same rule the checked-change listener uses, so the lock always
            // matches the speaker state.
            if (speakerButtonChecked == speakerButton.isChecked()) {
                MeetManager.getInstance().updateWakeLock(speakerButtonChecked ? false : true);
            }
            speakerButton.setChecked(speakerButtonChecked);
        }
    }

    @Override
    public void showPeerName(String text) {
        if (calleeNameText != null) {
            // A null or empty name shows the "Unknown" string.
            if (!TextUtils.isEmpty(text)) {
                calleeNameText.setText(text);
            } else {
                calleeNameText.setText(R.string.Unknown);
            }
        }
    }

    @Override
    public void showPeerAvatar(String imageUrl) {
        if (avatarView != null) {
            // A null or empty URL falls back to the bundled default avatar.
            if (!TextUtils.isEmpty(imageUrl)) {
                ImageLoader.loadAvatarDefault(avatarView, imageUrl);
            } else {
                avatarView.setImageResource(R.drawable.user_default_avatar);
            }
        }
    }

    @Override
    public void onMuteChanged() {
        Log.i(TAG, "onMuteSuccess");
    }


    protected void requestCameraPermission() {
        // Without the camera permission this requests it under code 110, and
        // onRequestPermissionsResult calls back here once it is granted; with it, the presenter
        // starts the local video.
        if (UiUtils.lacksPermission(getActivity(), Manifest.permission.CAMERA)) {
            Log.i(TAG, "Request CAMERA permission.");
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 110);
        } else {
            if (callController != null) {
                callController.startMyVideo();
            }
        }
    }

    @Override
    public void onScreenShareStarted() {
        // The call moves to a floating window and the full-screen activity is closed.
        MeetFloatManager.getInstance().switchToFloating(0, getActivity());
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Switches to the meet UI if requested, then finishes the activity.
     *
     * @param showMeetUI whether show meet ui or not
     */
    @Override
    public void switchToMeet(final boolean showMeetUI) {
        Log.i(TAG, "switchToMeet: showMeetUI={}", showMeetUI);
        if (handler != null) {
            // Posting runs the navigation and finish on the handler's looper; the meet screen is
            // opened only when showMeetUI is true, and the activity is finished either way.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (showMeetUI) {
                        Navigator.navigateToLiveMeet(CallFragment.this.getContext(), (Bundle) null);
                    }
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            });
        }
    }

    /**
     * With a positive delay, message 2 finishes the activity later: for example, delay 1500
     * finishes it after about 1.5 seconds, unless the fragment has detached by then. A delay of 0
     * or less finishes at once. The result code is set first in both cases.
     */
    protected void finishWithResult(int resultCode, long delay) {
        Log.i(TAG, "finish(resultCode = " + resultCode + ", delay = " + delay + "ms)...");
        if (getActivity() == null) {
            Log.w(TAG, "finish: activity finished");
            return;
        }
        Log.i(TAG, "finish");
        finished = true;
        getActivity().setResult(resultCode);
        if (delay > 0) {
            handler.sendEmptyMessageDelayed(2, delay);
        } else {
            getActivity().finish();
        }
    }

    private void showKeypad(){
        if (flipper != null){
            // Index 1 is the keypad view inside the flipper.
            flipper.setDisplayedChild(1);
        }
    }

    private void hideKeypad(){
        // Switches back to the call view only when another child is showing.
        if (flipper != null && flipper.getDisplayedChild() != 0){
            flipper.setDisplayedChild(0);
        }
    }

    private void shareFile(){
        if (meetController != null) {
            // Uses the child fragment manager, so the selector belongs to this fragment; picks
            // come back through the pick callbacks above.
            meetController.showFileSelector(getChildFragmentManager());
        }
    }

    private boolean isSpeakerOnArgument() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Reads "call_speaker_on", defaulting to false when the arguments or the key are
            // missing.
            return getArguments().getBoolean("call_speaker_on", false);
        }
        return false;
    }

    private void handleShareClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_share_screen) {
            if (callController != null) {
                callController.startScreenShare();
            }
        } else if (id == R.id.btn_share_whiteboard) {
            if (callController != null) {
                // A null name here, unlike onWhiteboardPicked, which builds one.
                callController.shareWhiteboard(null);
            }
        } else if (id == R.id.btn_add_user) {
            Bundle args = new Bundle();
            // The invite screen is started with these argument values; its selection comes back
            // through showInvitees.
            args.putInt("invite_type", 18);
            UiUtils2.startActivityWithArgs(getActivity(), Navigator.getActivityClass(3), args);
        } else if (id == R.id.btn_video) {
            // Video starts only through the camera permission check.
            requestCameraPermission();
        }
    }

    /**
     * @return the user being called
     */
    private User getPeerUser() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return null;
        }
        // Returns null when no "call_peer_user" parcelable was passed.
        return getArguments().getParcelable("call_peer_user");
    }

    /**
     * Called when the collapse button is clicked.
     */
    protected abstract void minimize();
}
