/*
 * Implements CallStarter for audio calls through MeetManager. callUser builds a call-flagged meet
 * config titled with the owner's display name and looks up a 1-on-1 binder with the peer. It then
 * starts a meet, waits for audio to auto-join, queries the meet and hands an AudioCallSession to
 * apiCallback. joinMeet joins an existing meet by id and builds the session from the given Meet
 * without a peer. Errors from the steps are reported to apiCallback.onError; after a failed audio
 * join or query the meet is also left or ended. canceledCallbacks is shared by every flow.
 */
package com.belrazo.binder.ui.call.mxaudio;

import android.util.SparseBooleanArray;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.call.CallStarter;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.sdk.chat.impl.DataMapper;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.common.model.UserModelHelper;
import com.belrazo.sdk.meet.AudioCallSession;
import com.belrazo.sdk.meet.MeetSession;
import com.belrazo.sdk.meet.impl.AudioCallSessionImpl;
import com.belrazo.sdk.meet.impl.CallSessionImpl;
import com.belrazo.sdk.meet.impl.MeetSessionImpl;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.meetsdk.session.MeetSessionContract;
import com.belrazo.util.Log;

/**
 * Starts or joins the meet behind an audio call. A cancel is tracked by callback hash code:
 * cancelCall marks a hash, and each async step checks the mark and ends the flow instead of
 * continuing.
 */
public class AudioCallLauncher implements CallStarter {
    private static final String TAG = AudioCallLauncher.class.getSimpleName();

    /**
     * Keys are apiCallback hash codes, and true marks a cancel. A mark is deleted once a flow step
     * observes it. Two callbacks with the same hash share one mark.
     */
    private SparseBooleanArray canceledCallbacks = new SparseBooleanArray();

    @Override
    public void callUser(final User user, final AsyncCallbacks.Callback<AudioCallSession> apiCallback) {
        Log.i(TAG, "startCall() called with: user = {}, apiCallback = {}", user, apiCallback);

        final MeetSessionContract.MeetConfig config = new MeetSessionContract.MeetConfig();
        String topic = BinderAppDelegate.getFormattedString(R.string._Meet, new Object[]{NameUtils.getDisplayName(MyProfileInteractorImpl.getInstance().getOwner())});
        config.topic = topic;
        config.isCall = true;

        MeetManager.getInstance().setDefaultMediaFlags(true, false);

        // Without a contact object for the user nothing is started; the caller gets error -3000 at
        // the end of this method.
        Contact peerContact = UserModelHelper.getUserObject(user);

        if (peerContact != null) {
            Log.i(TAG, "startCall: check existing 1 on 1 binder");
            CallSessionImpl.checkPrivateChatExisting(peerContact.getUserId2(), new AsyncCallbacks.Callback() {
                @Override
                public void onCompleted(Object result) {
                    onPrivateChatChecked((Userboard) result);
                }

                public void onPrivateChatChecked(Userboard board) {
                    Log.i(TAG, "checkPrivateChatExisting: completed");
                    // This check comes before any meet starts, so a cancel seen here only drops
                    // the mark. apiCallback is not called at all.
                    if (isCallCanceled(apiCallback)) {
                        Log.w(TAG, "checkPrivateChatExisting: canceled");
                        removeCanceledCallback(apiCallback);
                    } else {
                        if (board != null) {
                            Log.i(TAG, "startCall: 1 on 1 binder existing");
                            // When a 1-on-1 binder with the peer exists, its board id is put in
                            // config.originalBinderId.
                            config.originalBinderId = board.getBoardId();
                        } else {
                            Log.w(TAG, "startCall: 1 on 1 binder not existing");
                        }
                        Log.i(TAG, "checkPrivateChatExisting: completed");
                        // The meet is started with two callbacks: the start callback only checks
                        // for a cancel, and the session is delivered from the audio join callback.
                        MeetManager.getInstance().startMeetWithConfigAndSpeaker(config,
                                null,
                                false,
                                new MeetManager.MeetStartCallback() {
                            @Override
                            public void onMeetStarted(String meetId) {
                                Log.i(TAG, "onMeetStarted: completed");
                                // A meet that starts after a cancel is handed to
                                // leaveOrEndMeet here. Otherwise the flow continues in the
                                // audio join callback.
                                tryCancelCall(apiCallback);
                            }

                            @Override
                            public void onMeetStartFailed(int errCode, String errMsg) {
                                Log.e(TAG, "onMeetStartFailed: errCode={}, errMsg={}", errCode, errMsg);
                                // A failed start is only reported; no leaveOrEndMeet call is made
                                // here.
                                if (apiCallback != null) {
                                    apiCallback.onError(errCode, errMsg);
                                }
                            }
                        }, new MeetManager.AudioJoinCallback() {
                            @Override
                            public void onSuccess() {
                                Log.i(TAG, "onAudioAutoJoined: completed");

                                if (!tryCancelCall(apiCallback)) {
                                    // The meet id is read back from MeetManager rather than taken
                                    // from the id passed to onMeetStarted.
                                    queryMeetAndStart(user, MeetManager.getInstance().getMeetId(), apiCallback);
                                }
                            }

                            @Override
                            public void onFailed(int errorCode, String errorMessage) {
                                Log.e(TAG, "onAudioAutoJoinFailed: errorCode={}, errorMessage={}", errorCode, errorMessage);
                                if (apiCallback != null) {
                                    apiCallback.onError(errorCode, errorMessage);
                                }
                                // The error is reported first, and then the meet that did start is
                                // left or ended.
                                MeetManager.getInstance().leaveOrEndMeet(null);
                            }
                        });
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.i(TAG, "checkPrivateChatExisting: error, errorCode={}, message={}", errorCode, errorMessage);
                    if (apiCallback != null) {
                        apiCallback.onError(errorCode, errorMessage);
                    }
                }
            });
        } else if (apiCallback != null) {
            apiCallback.onError(-3000, "No peer user info.");
        }
    }

    /**
     * Returns true if canceled. In that case leaveOrEndMeet(null) runs and the mark is
     * removed, so a later call with the same hash is not canceled by mistake.
     */
    private boolean tryCancelCall(AsyncCallbacks.Callback<AudioCallSession> apiCallback) {
        boolean isCanceled = isCallCanceled(apiCallback);
        if (isCanceled) {
            MeetManager.getInstance().leaveOrEndMeet(null);
            Log.i(TAG, "tryCancelCall: cancel -> apiCallback={}", apiCallback);
            removeCanceledCallback(apiCallback);
        }
        return isCanceled;
    }

    private void queryMeetAndStart(final User peerUser, final String meetId, final AsyncCallbacks.Callback<AudioCallSession> apiCallback) {
        // The queried user binder is mapped to a Meet, and the session wraps it together with the
        // peer user. A cancel is checked once more before the session is delivered.
        InteractorFactory.getInstance().makeUserBindersInteractor().queryMeet(meetId, new AsyncCallbacks.Callback() {
            @Override
            public void onCompleted(Object result) {
                onUserBinderLoaded((Userboard) result);
            }

            public void onUserBinderLoaded(Userboard userboard) {
                Log.i(TAG, "queryMeet: success.");
                if (!tryCancelCall(apiCallback)) {
                    Meet meet = DataMapper.mapUserBinderToMeet(userboard);
                    MeetSession meetSession = new MeetSessionImpl(meet);
                    AudioCallSession callSession = new AudioCallSessionImpl(peerUser, meet, meetSession);
                    if (apiCallback != null) {
                        apiCallback.onCompleted(callSession);
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.i(TAG, "queryMeet: error with errorCode = {}, errorMessage = {}.", errorCode, errorMessage);
                if (apiCallback != null) {
                    apiCallback.onError(errorCode, errorMessage);
                }
                // Errors are reported first, and then the meet is left or ended, as with a failed
                // audio join.
                MeetManager.getInstance().leaveOrEndMeet(null);
            }
        });
    }

    @Override
    public void joinMeet(final Meet meet, final AsyncCallbacks.Callback<AudioCallSession> apiCallback) {
        MeetManager.getInstance().setDefaultMediaFlags(true, false);
        // Joining follows the same pattern as callUser: onMeetJoined only checks for a cancel, and
        // the session is built once audio has joined.
        MeetManager.MeetJoinCallback joinCallback = new MeetManager.MeetJoinCallback() {
            @Override
            public void onMeetJoined(String meetId) {
                Log.i(TAG, "joinCall() success.");
                tryCancelCall(apiCallback);
            }

            @Override
            public void onMeetJoinFailed(int errCode, String errMsg) {
                Log.e(TAG, "joinCall: errCode={}, errMsg={}", errCode, errMsg);
                if (apiCallback != null) {
                    apiCallback.onError(errCode, errMsg);
                }
            }
        };
        MeetManager.AudioJoinCallback callback = new MeetManager.AudioJoinCallback() {
            @Override
            public void onSuccess() {
                Log.i(TAG, "onAudioAutoJoined");
                if (!tryCancelCall(apiCallback)) {
                    MeetSession meetSession = new MeetSessionImpl(meet);
                    // There is no peer to attach when joining, so the session's peer is null.
                    AudioCallSession audioCallSession = new AudioCallSessionImpl(null, meet, meetSession);
                    if (apiCallback != null) {
                        apiCallback.onCompleted(audioCallSession);
                    }
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                Log.e(TAG, "onAudioAutoJoinFailed: errorCode={}, errorMessage={}", errorCode, errorMessage);
                if (apiCallback != null) {
                    apiCallback.onError(errorCode, errorMessage);
                }
                MeetManager.getInstance().leaveOrEndMeet(null);
            }
        };
        // meet must be non-null here, because its id is read before any callback exists.
        MeetManager.getInstance().joinMeetWithSpeaker(meet.getID(), false, joinCallback, callback);
    }

    /**
     * Marks the call with this hash as canceled, and pending steps act on the mark. If a meet is
     * already in progress, leaveOrEndMeet(null) also runs at once.
     */
    @Override
    public void cancelCall(int hashCode) {
        if (MeetManager.isMeetInProgress()) {
            Log.i(TAG, "cancelCall: meet existing, end directly!");

            MeetManager.getInstance().leaveOrEndMeet(null);
        }

        Log.i(TAG, "cancelCall: callbackHash={}", hashCode);
        // The mark persists until some step with a callback of this hash checks it. If no flow is
        // pending, the next flow whose callback has this hash is cancelled at its first check.
        canceledCallbacks.put(hashCode, true);
    }

    private boolean isCallCanceled(AsyncCallbacks.Callback<AudioCallSession> apiCallback) {
        // A hash that was never marked reads as false. A null callback never counts as canceled,
        // so a flow started with a null callback cannot be cancelled through a mark.
        return apiCallback != null && canceledCallbacks.get(apiCallback.hashCode());
    }

    private void removeCanceledCallback(AsyncCallbacks.Callback<AudioCallSession> apiCallback) {
        if (apiCallback != null) {
            Log.i(TAG, "removeCanceledCallback: apiCallback={}", apiCallback);
            canceledCallbacks.delete(apiCallback.hashCode());
        }
    }
}
