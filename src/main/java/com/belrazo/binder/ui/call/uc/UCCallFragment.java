/*
 * Call screen for a UC call that reads the call and peer number from its arguments and hands them
 * to a UCCallPresenter. On a fresh start it checks for a system phone call and for permissions
 * before starting a new call or joining a ringing incoming one. Each CallState change updates the
 * status text, ringback, button enablement and a delayed finish. A one-second handler message
 * keeps the duration display ticking, and minimize hands the call over to CallManager's floating
 * window.
 */
package com.belrazo.binder.ui.call.uc;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.sdk.meet.CallSession;
import com.belrazo.sdk.meet.UCCallSession;
import com.belrazo.sdk.meet.model.Call;
import com.belrazo.sdk.meet.model.CallClientType;
import com.belrazo.sdk.meet.model.CallState;
import com.belrazo.util.Log;

public class UCCallFragment extends com.belrazo.binder.ui.call.CallFragment implements UCCallView {

    private static final String TAG = UCCallFragment.class.getSimpleName();

    /**
     * Null means no existing call was passed, which this fragment treats as an outgoing call it
     * must start itself. setCallSession later replaces it with the session's call.
     */
    private Call call;
    private String peerNumber;

    public static UCCallFragment newInstance() {
        return new UCCallFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        call = getCallArgument();
        peerNumber = getPeerNumber();
        Log.i(TAG, "onCreate: mCall={}", call);

        // The presenter is bound once here with the call, peerUser from the base fragment, and the
        // peer number. The startCall and joinCall calls later rely on this binding.
        callController = new UCCallPresenter();
        CallContract.CallArgs args = new CallContract.CallArgs();
        args.call = call;
        args.user = peerUser;
        args.peerNumber = peerNumber;
        callController.bindModel(args);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        keypadButton.setEnabled(true);
        if (call == null) {
            statusText.setText(R.string.Calling_);
        }


        // Collapsing needs an existing call because minimize reads the call's peer name.
        collapseButton.setVisibility(call != null ? View.VISIBLE : View.GONE);
    }


    @Override
    public void onDigitEntered(String digits) {

        if (callController != null) {
            callController.sendDtmf(digits);
        }
    }

    @Override
    public void onDigitSent(int digitCode, int duration) {

    }

    @Override
    public void onAllKeysReleased() {

    }

    @Override
    public void onScreenShareStarted() {
        // Clears the manager's explicit active flag before the base class handles screen sharing.
        // isCallActive can still report true while the session is in a call.
        CallManager.getInstance().setActive(false);
        super.onScreenShareStarted();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs only on a fresh creation that is not a return from the floating window, so
        // restoring or reopening the screen does not start or join the call a second time.
        if (savedInstanceState == null && !super.isBackFromFloating()) {
            startOrJoinCall();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // 104 is the RECORD_AUDIO request made in startOrJoinCall. A grant retries the start,
            // and a denial leaves the screen without a call. The READ_PHONE_STATE request (116)
            // has no case here.
            case 104: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startOrJoinCall();
                }
                break;
            }
        }
    }

    private void startOrJoinCall() {
        // An ongoing system phone call blocks the microphone, so the user is told and the screen
        // finishes immediately when the dialog is dismissed.
        if (UiUtils.isInCall(getContext())) {
            Log.w(TAG, "startOrJoinCall: in system phone call, cannot start/join call");
            MXAlertDialog.showMessage(BinderAppDelegate.getAppContext(),
                    BinderAppDelegate.getBrandedString(R.string.Unable_to_access_microphone),
                    new MXAlertDialog.CancelListener() {
                        @Override
                        public void onCancel() {
                            finishWithResult(0, 0L);
                        }
                    });
        } else {
            // requestPermissions and the presenter need an attached fragment, so a detached
            // fragment just returns.
            if (getActivity() == null) {
                Log.w(TAG, "startOrJoinCall(), the current fragment is detached!");
                return;
            }

            // Without microphone permission nothing starts yet; the flow resumes from
            // onRequestPermissionsResult if the user grants it.
            if (UiUtils.lacksPermission(BinderAppDelegate.getAppContext(), Manifest.permission.RECORD_AUDIO)) {
                Log.i(TAG, "Request RECORD_AUDIO permission.");
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 104);
            } else {
                // The phone-state request does not block: the call proceeds in the same pass
                // whether or not it is granted.
                if (UiUtils.lacksPermission(BinderAppDelegate.getAppContext(), Manifest.permission.READ_PHONE_STATE)) {
                    Log.i(TAG, "Request PHONE_STATE permission.");
                    requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 116);
                }

                Log.i(TAG, "startOrJoinCall");
                if (call == null) {
                    callController.startCall();
                } else {
                    // An existing call is joined only when it is incoming and still RINGING. Any
                    // other existing call, such as one already connected, is left as it is.
                    if (call.isIncoming() && call.getState() == CallState.RINGING) {
                        callController.joinCall();
                    }
                }
            }
        }
    }

    @Override
    protected void minimize() {
        // The bundle copy is taken from the fragment's own arguments, which stay valid after the
        // activity is finished. The originals are left untouched while the mute state and peer
        // name are added for the floating window and for returnToCall.
        getActivity().finish();
        Bundle args = new Bundle(super.getArguments());
        args.putBoolean("call_is_muted", muteButton.isChecked());
        args.putString("call_peer_name", call.getPeerName());
        CallManager.getInstance().showFloatWindow(getActivity(), args);
    }

    @Override
    public void setCallSession(CallSession session) {
        // From here on, state checks and isOutgoingCall use the session's call instead of the
        // argument.
        call = ((UCCallSession) session).getCall();
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "onCallCreated");
            }
        });
    }

    @Override
    public void showCallFailed() {
        if (handler != null) {
            // Posting defers the FAILED handling to the handler's thread rather than running it
            // inside the presenter's callback.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    handleCallState(CallState.FAILED);
                }
            });
        }
    }

    @Override
    public void onResume() {
        // When the screen resumes on a connected call, the start time is taken from the call
        // itself. Message 1004 is then scheduled one second later so the duration display picks up
        // again.
        if (handler != null && call != null && call.getState() == CallState.CONNECTED) {
            connectTime = call.getStartTime();
            Message m = handler.obtainMessage(1004, 1004, 0);
            handler.sendMessageDelayed(m, 1000);
        }
        super.onResume();
    }

    @Override
    protected void handleCallState(CallState state) {
        Log.i(TAG, "updateCallState: state={}", state);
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

                    // A failed outgoing call shows a dialog and finishes when it is dismissed. A
                    // failed incoming call finishes after 2000 ms without a dialog.
                    if (isOutgoingCall()) {
                        MXAlertDialog.showMessage(BinderAppDelegate.getAppContext(),
                                BinderAppDelegate.getBrandedString(R.string.Unable_to_make_the_call_Please_try_again_later),
                                new MXAlertDialog.CancelListener() {
                                    @Override
                                    public void onCancel() {
                                        finishWithResult(0, 0L);
                                    }
                                });
                    } else {
                        finishWithResult(0, 2000L);
                    }

                    break;


                case RINGING:
                    if (statusText != null && isOutgoingCall()) {
                        statusText.setText(R.string.Ringing);
                    }
                    break;

                case CANCELED:
                    if (statusText != null && isOutgoingCall()) {
                        statusText.setText(R.string.UC_Call_canceled);
                    }
                    finishWithResult(0, 2000L);
                    break;

                case DECLINED:
                    if (statusText != null && isOutgoingCall()) {
                        statusText.setText(R.string.Call_busy);
                    }
                    // For an outgoing call the peer declined, the presenter also ends the call
                    // before the screen closes.
                    if (call != null && call.isOutgoing() && callController != null) {
                        callController.endCall();
                    }
                    finishWithResult(0, 2000L);
                    break;

                case ENDED:
                    if (statusText != null) {
                        statusText.setText(R.string.UC_Call_ended);
                    }
                    // The presenter is asked to end the call only when the peer is a PHONE client
                    // and the end has not already been recorded in callEnded. Other peers only get
                    // the status text and the delayed finish.
                    if (call != null && call.getPeerClientType() == CallClientType.PHONE && !callEnded && callController != null) {
                        callController.endCall();
                    }
                    finishWithResult(0, 2000L);
                    break;

                case NO_ANSWER:
                    if (statusText != null && isOutgoingCall()) {
                        statusText.setText(R.string.No_Response);
                    }
                    finishWithResult(0, 2000L);
                    break;

                default:
                    super.handleCallState(state);
                    break;
            }
        }

        // Ringback plays only for outgoing calls in RINGING and stops on any other state,
        // including a null state.
        if (isOutgoingCall()) {
            if (state == CallState.RINGING) {
                startRingback();
            } else {
                stopRingback();
            }
        }

        if (collapseButton != null) {
            collapseButton.setVisibility(call != null ? View.VISIBLE : View.GONE);
        }

        // This block also runs for a null state, which disables everything. Mute and keypad need a
        // connected call, and the other buttons also need the peer to be a UC client. For example,
        // a connected PHONE peer gets mute and keypad but not the remaining buttons.
        boolean isConnected = (state == CallState.CONNECTED);
        boolean isUC = (call != null && call.getPeerClientType() == CallClientType.UC);
        setButtonsEnabled(isConnected && isUC);
        setMuteEnabled(isConnected);
        updateMuteState(isConnected);

        if (keypadButton != null)
            keypadButton.setEnabled(isConnected);
    }

    @Override
    protected void updateDuration() {
        if (call == null) {
            Log.w(TAG, "updateCallDuration: no call object");
            return;
        }

        // Elapsed seconds are formatted as a clock; for example, a call connected 65,000 ms ago
        // shows 01:05. Until connectTime is set and the call is CONNECTED, the status text is
        // shown instead.
        if (connectTime > 0L && call.getState() == CallState.CONNECTED) {
            durationText.setText(DateUtils.formatElapsedTime((System.currentTimeMillis() - connectTime) / 1000));
            durationText.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.GONE);
        } else {
            durationText.setVisibility(View.GONE);
            statusText.setVisibility(View.VISIBLE);
        }
        // The message is rescheduled every second as long as a call exists, connected or not. Only
        // the null-call return above stops the ticking.
        if (handler != null) {
            Message msg = handler.obtainMessage(1004, 1004, 0);
            handler.sendMessageDelayed(msg, 1000L);
        }
    }

    private Call getCallArgument() {
        return (getArguments() == null) ? null : (Call) getArguments().getParcelable("call_item");
    }

    private String getPeerNumber() {
        return (getArguments() == null) ? null : getArguments().getString("call_peer_number");
    }

    /**
     * A missing call counts as outgoing, since that is the case where this screen starts the call
     * itself.
     */
    private boolean isOutgoingCall() {
        return (call == null || call.isOutgoing());
    }
}
