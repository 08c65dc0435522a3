/*
 * Drives the audio call screen on top of CallFragment. onCreate reads the meet argument, takes the
 * peer from AudioCallManager's current session when it has one, and binds an AudioCallPresenter
 * with both. onActivityCreated then starts an outgoing call when there is no meet, or joins the
 * given one. Presenter state changes reach handleCallState, which updates the status text, closes
 * the screen with a delay or after an alert, and enables controls only when CONNECTED. A handler
 * message with what 1004 re-runs updateDuration about once a second, and minimize passes the mute,
 * speaker and peer-name state to the floating window.
 */
package com.belrazo.binder.ui.call.mxaudio;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.call.CallFragment;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.AudioCallSession;
import com.belrazo.sdk.meet.CallSession;
import com.belrazo.sdk.meet.model.CallState;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.util.Log;

public class AudioCallFragment extends CallFragment implements AudioCallView {
    private static final String TAG = AudioCallFragment.class.getSimpleName();

    /**
     * A null meet means an outgoing call and a non-null one means joining. It comes from the
     * "call_item" argument and is later replaced by setCallSession.
     */
    private Meet meet;

    public static AudioCallFragment newInstance() {
        return new AudioCallFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        meet = getMeetArgument();

        AudioCallSession callSession = AudioCallManager.getInstance().getCallSession();
        AudioCallContract.InitParams initParams = new AudioCallContract.InitParams();
        // When the session has no peer, peerUser keeps whatever value CallFragment already holds.
        if (callSession != null && callSession.getPeer() != null) {
            peerUser = callSession.getPeer();
        }
        initParams.user = peerUser;
        initParams.meet = meet;

        callController = new AudioCallPresenter();
        callController.bindModel(initParams);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (meet == null) {// call
            statusText.setText(R.string.Calling_);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The call is started or joined only on a first creation. A restored instance
        // (savedInstanceState non-null) and a return from the floating window both skip it.
        if (savedInstanceState==null && !super.isBackFromFloating())
            startOrJoinCall();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            // 104 is the request code used for RECORD_AUDIO in startOrJoinCall. When it is granted,
            // the same checks run again to continue the call. A result for 116 matches no case and
            // changes nothing here.
            case 104:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startOrJoinCall();
                }
                break;
        }
    }

    /**
     * Gate before the call proceeds. A system phone call ends the screen after an alert. If
     * lacksPermission reports true for RECORD_AUDIO, the permission is requested and the flow
     * resumes in onRequestPermissionsResult. Otherwise ringback and the controls are set up.
     */
    private void startOrJoinCall() {
        if (UiUtils.isInCall(getContext())) {
            Log.w(TAG, "startOrJoinCall: in system phone call, cannot start/join call");
            MXAlertDialog.showMessage(BinderAppDelegate.getAppContext(), BinderAppDelegate.getBrandedString(R.string.Unable_to_access_microphone), new MXAlertDialog.CancelListener() {
                @Override
                public void onCancel() {
                    finishWithResult(Activity.RESULT_CANCELED, 0L);
                }
            });

        } else if (UiUtils.lacksPermission(BinderAppDelegate.getAppContext(), Manifest.permission.RECORD_AUDIO)) {
            Log.i(TAG, "Request RECORD_AUDIO permission.");
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 104);
        } else {
            // READ_PHONE_STATE is requested without waiting for the answer, and the call goes
            // ahead below in either case.
            if (UiUtils.lacksPermission(BinderAppDelegate.getAppContext(), Manifest.permission.READ_PHONE_STATE)) {
                Log.i(TAG, "Request PHONE_STATE permission.");
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 116);
            }
            // Only the outgoing path plays ringback, and only while the presenter places the call.
            if (meet == null) {
                startRingback();
                callController.startCall();
            } else {
                callController.joinCall();
            }
        }
    }


    @Override
    public void onScreenShareStarted() {
        AudioCallManager.getInstance().setActive(false);
        super.onScreenShareStarted();
    }

    @Override
    public void onResume() {
        // Resuming into an active joined meet takes the connect time from the meet start and
        // schedules the first duration tick one second later. The tick then keeps itself going
        // through updateDuration.
        if (handler != null) {
            if (meet != null && callController.isCallActive()) {
                connectTime = meet.getStartTime();
                Message msg = handler.obtainMessage(1004, 1004, 0);
                handler.sendMessageDelayed(msg, 1000L);
            }
        }
        super.onResume();
    }

    @Override
    public void onDigitEntered(String digit) {

    }

    @Override
    public void onDigitSent(int digit, int sendUpMultiplier) {

    }

    @Override
    public void onAllKeysReleased() {

    }

    @Override
    protected void updateDuration() {
        // The elapsed time is shown in place of the status only when a connect time is known and
        // the call is active. For example, if connectTime is 65000 ms before now, 65 seconds
        // formats as "01:05".
        if (connectTime > 0 && callController != null && callController.isCallActive()) {
            durationText.setText(DateUtils.formatElapsedTime((System.currentTimeMillis() - connectTime) / 1000));
            durationText.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.GONE);
        } else {
            durationText.setVisibility(View.GONE);
            statusText.setVisibility(View.VISIBLE);
        }

        // The tick is rescheduled on every run, whichever branch was taken, so it repeats for as
        // long as the handler exists.
        if (handler != null) {
            Message msg = handler.obtainMessage(1004, 1004, 0);
            handler.sendMessageDelayed(msg, 1000L);
        }
    }

    @Override
    protected void handleCallState(CallState state) {
        Log.i(TAG, "updateCallState: state={}", state);

        // isInviter can be true only when a meet is known and its host is the current user. An
        // outgoing call therefore counts as the inviter only after setCallSession has supplied its
        // meet.
        boolean isInviter = false;
        if (meet != null) {
            User host = meet.getHost();
            if (host != null && host.isMyself()) {
                isInviter = true;
            }
        }
        if (state != null) {
            if (statusText != null) {
                statusText.setVisibility(View.VISIBLE);
            }
            switch (state) {
                case INITIALIZED:
                    break;
                case FAILED:
                    if (statusText != null) {
                        statusText.setText(R.string.Call_failed);
                    }
                    // The inviter must dismiss an alert before the screen closes. Any other party
                    // sees the failure text for 2000 ms and then the screen closes.
                    if (isInviter) {
                        MXAlertDialog.showMessage(BinderAppDelegate.getAppContext(), BinderAppDelegate.getBrandedString(R.string.Unable_to_make_the_call_Please_try_again_later), new MXAlertDialog.CancelListener() {
                            @Override
                            public void onCancel() {
                                finishWithResult(Activity.RESULT_CANCELED, 0L);
                            }
                        });
                    } else {
                        finishWithResult(Activity.RESULT_CANCELED, 2000L);// delay 2s close
                    }
                    break;
                case CANCELED:
                    if (statusText != null) {
                        statusText.setText(R.string.UC_Call_canceled);
                    }
                    finishWithResult(Activity.RESULT_CANCELED, 2000L);// delay 2s close
                    break;
                case NO_ANSWER:
                    if (statusText != null) {
                        statusText.setText(R.string.No_Response);
                    }
                    finishWithResult(Activity.RESULT_CANCELED, 2000L);// delay 2s close
                    break;
                case ENDED:
                    // Clearing connectTime makes the next updateDuration hide the duration and
                    // show the "ended" status.
                    connectTime = 0;
                    if (statusText != null) {
                        statusText.setText(R.string.UC_Call_ended);
                    }
                    finishWithResult(Activity.RESULT_CANCELED, 2000L);// delay 2s close
                    break;
                default:
                    // States not handled here, such as CONNECTED, are passed to CallFragment.
                    super.handleCallState(state);
                    break;
            }
        }
        if (isInviter) {
            if (state == null) {
                statusText.setText(R.string.Calling_);
            }
            // For the inviter, ringback is stopped on every state update, including a null one.
            stopRingback();
        }
        // A null state or any state other than CONNECTED disables the call buttons and mute.
        boolean enabled = state == CallState.CONNECTED;
        setButtonsEnabled(enabled);
        setMuteEnabled(enabled);
        updateMuteState(enabled);
    }


    @Override
    public void setCallSession(CallSession callSession) {
        // The cast means only an AudioCallSession may be passed in; any other CallSession type
        // throws ClassCastException.
        meet = ((AudioCallSession) callSession).getMeet();
    }

    @Override
    protected void minimize() {
        // The activity is finished first. The fragment's arguments are then copied and extended
        // with the mute, peer-name and speaker state, and the copy goes to the floating window.
        // Tapping that window gives the copy back through returnToMeet.
        getActivity().finish();
        Bundle args = new Bundle(super.getArguments());

        args.putBoolean("call_is_muted", muteButton.isChecked());
        if (peerUser != null) {
            args.putString("call_peer_name", peerUser.getFirstName());
        }
        args.putBoolean("call_speaker_on", speakerButton.isChecked());
        AudioCallManager.getInstance().showFloatWindow(getActivity(), args);
    }

    private Meet getMeetArgument() {
        // Returns null when there are no arguments or no "call_item" entry.
        return super.getArguments() == null ? null : (Meet) super.getArguments().getParcelable("call_item");
    }
}
