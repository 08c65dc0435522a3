/*
 * Base class for a call session that wraps one MeetSession and registers itself as that session's
 * event listener when it is built. The sharing, video and invite methods hand the request to the
 * MeetManager singleton. On success each one calls the subclass hook onSharingStarted and then
 * passes the wrapped MeetSession to the caller's callback; on failure it passes the MeetError code
 * and message to onError. Reconnect events set and clear a shared reconnecting flag, so subclasses
 * can queue work through checkReconnecting that runs once when onReconnected arrives. One timer,
 * started by startCallTimer and stopped by release, calls onTimerExpired after TIMEOUT. isInCall
 * and sendDtmfCode are left to subclasses.
 */
package com.belrazo.sdk.meet;

import android.text.TextUtils;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Agent;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.Folder3;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.model.viewmodel.InviteesVO;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.util.DateTimeUtils;
import com.belrazo.meetsdk.CameraController;
import com.belrazo.meetsdk.Callback;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.common.model.UserModelHelper;
import com.belrazo.sdk.meet.impl.MeetSessionImpl;
import com.belrazo.sdk.meet.model.MeetParticipant;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public abstract class AbsCallSession implements CallSession, MeetSession.EventListener {

    private static final String logTag = AbsCallSession.class.getSimpleName();

    /**
     * Set to null by release(). mute, hangup, endMeetIfAlone and the two count helpers check for
     * null before using it.
     */
    protected MeetSession meetSession;
    /**
     * Set to true as soon as a screen share is requested, and set back to false only when that
     * request fails. Nothing in this class clears it on success.
     */
    protected boolean screenSharing;
    /**
     * True from onReconnecting until onReconnected, onReconnectFailed, onReconnectTimeout or
     * release clears it. checkReconnecting reads it to decide whether work must wait.
     */
    protected boolean reconnecting;
    /**
     * Work deferred by checkReconnecting. Only onReconnected runs it, and clears it straight
     * after.
     */
    protected Runnable reconnectTask;
    /**
     * Set by hangup once a session exists, and never reset. After that, endMeetIfAlone will not
     * issue a second end or leave request.
     */
    protected boolean hungUp;

    /**
     * The timer and its task are created together by startTimer and nulled together by stopTimer,
     * so either both exist or neither does.
     */
    private Timer timer;
    private TimerTask timerTask;
    /**
     * 90 * 1000 = 90,000 ms, i.e. 90 seconds. It is both the first delay and the period, but the
     * task stops the timer on its first run.
     */
    public static final int TIMEOUT = 90 * 1000;


    /**
     * The session must be non-null, because it is used here with no check. Events can reach this
     * object as soon as construction ends.
     */
    public AbsCallSession(MeetSession session) {
        this.meetSession = session;
        meetSession.setEventListener(this);
    }

    @Override
    public void mute(boolean mute, AsyncCallbacks.Callback<Void> listener) {
        Log.i(logTag, "mute() called with mute = {}, listener = {}", mute, listener);
        // The cast needs the session to be a MeetSessionImpl; any other MeetSession implementation
        // throws ClassCastException here. After release the listener gets no callback at all.
        if (meetSession != null) {
            ((MeetSessionImpl) meetSession).mute(mute, listener);
        }
    }

    /**
     * Returns true while a reconnect is in progress and queues a call to resumeAfterReconnect.
     * Each call replaces any earlier task, so only one resume runs, however many times work was
     * deferred. When not reconnecting it returns false and leaves the task alone.
     */
    protected boolean checkReconnecting() {
        if (reconnecting) {
            Log.w(logTag, "checkReconnecting: reconnecting...");
            reconnectTask = new Runnable() {
                @Override
                public void run() {
                    resumeAfterReconnect();
                }
            };
            return true;
        }
        return false;
    }

    @Override
    public void hangup(final AsyncCallbacks.Callback<String> listener) {
        Log.i(logTag, "hangup() called with listener = {}", listener);
        // With no session there is nothing to end. The listener still completes, with a null
        // result, so callers are not left waiting.
        if (meetSession == null) {
            Log.w(logTag, "hangup: invalid meet session");
            if (listener != null) {
                listener.onCompleted(null);
            }
            return;
        }

        // The flag is set before the async end request, so endMeetIfAlone already skips while that
        // request is pending.
        hungUp = true;
        meetSession.endOrLeaveMeet(listener);
    }

    @Override
    public void startScreenSharing(final AsyncCallbacks.Callback<MeetSession> apiCallback) {
        Log.i(logTag, "startScreenSharing() called with listener = {}", apiCallback);
        // Set before the async request, so the flag reads true while the share is still pending.
        screenSharing = true;
        MeetManager.getInstance().startScreenShare(new Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(logTag, "startScreenSharing() success");
                onSharingStarted();
                if (apiCallback != null) {
                    apiCallback.onCompleted(meetSession);
                }
            }

            @Override
            public void onFailed(MeetError error) {
                Log.e(logTag, "startScreenSharing() failed with errorCode = {}, errorMessage = {}",
                        error.getCode(), error.getMessage());
                screenSharing = false;
                if (apiCallback != null) {
                    apiCallback.onError(error.getCode(), error.getMessage());
                }
            }
        });

    }

    /**
     * Hook that each sharing, video and invite method calls on success, before the caller's
     * callback runs.
     */
    protected abstract void onSharingStarted();

    @Override
    public void startWhiteboardSharing(final AsyncCallbacks.Callback<MeetSession> apiCallback) {
        // The file name is the branded "Whiteboard" string, then "_", then the current date and
        // time formatted for the app context.
        String filename = BinderAppDelegate.getBrandedString(R.string.Whiteboard) + "_"
                + DateTimeUtils.formatCurrentDateTime(BinderAppDelegate.getAppContext());
        Log.i(logTag, "startWhiteboardSharing() called with listener = {}, filename = {}", apiCallback, filename);
        MeetManager.getInstance().startShareWhiteBoard(filename, new Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(logTag, "startWhiteboardSharing() success");
                onSharingStarted();

                if (apiCallback != null) {
                    apiCallback.onCompleted(meetSession);
                }
            }

            @Override
            public void onFailed(MeetError error) {
                Log.e(logTag, "startWhiteboardSharing() failed with errorCode = {}, errorMessage = {}",
                        error.getCode(), error.getMessage());
                if (apiCallback != null) {
                    apiCallback.onError(error.getCode(), error.getMessage());
                }
            }
        });

    }

    @Override
    public void startMyVideo(final CameraController.CameraFacing source, final AsyncCallbacks.Callback<MeetSession> apiCallback) {
        Log.i(logTag, "startMyVideo() called with VideoCaptureSource = {}, listener = {}",
                source != null ? source.getValue() : null, apiCallback);
        // With no camera facing there is nothing to start. The callback gets error code 0 and a
        // null message instead.
        if (source == null) {
            if (apiCallback != null) {
                apiCallback.onError(0, null);
            }
            return;
        }

        // If video is already joined, the camera is turned on at once. Otherwise joinVideo runs
        // first and turnOnMyVideo starts only from its success callback. A failure at either step
        // goes to onError, and onSharingStarted runs only after the camera is on.
        if (MeetManager.getInstance().isVideoJoined()) {
            MeetManager.getInstance().turnOnMyVideo(source, new Callback<Void>() {
                @Override
                public void onCompleted(Void v) {
                    Log.i(logTag, "turnOnMyVideo(), success");
                    onSharingStarted();
                    apiCallback.onCompleted(meetSession);
                }

                @Override
                public void onFailed(MeetError error) {
                    Log.e(logTag, "turnOnMyVideo(), code={}, message={}", error.getCode(),
                            error.getMessage());
                    apiCallback.onError(error.getCode(), error.getMessage());
                }
            });
        } else {
            MeetManager.getInstance().joinVideo(new Callback<Void>() {
                @Override
                public void onCompleted(Void v) {
                    MeetManager.getInstance().turnOnMyVideo(source, new Callback<Void>() {
                        @Override
                        public void onCompleted(Void v) {
                            Log.i(logTag, "turnOnMyVideo(), success");
                            onSharingStarted();
                            apiCallback.onCompleted(meetSession);
                        }

                        @Override
                        public void onFailed(final MeetError error) {
                            Log.e(logTag, "turnOnMyVideo(), code={}, message={}", error.getCode(),
                                    error.getMessage());
                            apiCallback.onError(error.getCode(), error.getMessage());
                        }
                    });
                }

                @Override
                public void onFailed(MeetError error) {
                    Log.e(logTag, "joinVideo(), onFailed errorCode={}, errorMessage={}",
                            error.getCode(), error.getMessage());
                    apiCallback.onError(error.getCode(), error.getMessage());
                }
            });
        }
    }

    /**
     * Passes only User objects. inviteUsers picks one identifier for each of them.
     */
    @Override
    public void addUsers(List<User> users, AsyncCallbacks.Callback<MeetSession> apiCallback) {
        Log.i(logTag, "addUsers() called with users size = {}, listener = {}", users.size(), apiCallback);
        inviteUsers(users, null, null, null, false, new Callback<Void>() {
            @Override
            public void onCompleted(Void avoid) {
                Log.i(logTag, "inviteUsers() success.");
                onSharingStarted();
                apiCallback.onCompleted(meetSession);
            }

            @Override
            public void onFailed(MeetError error) {
                Log.e(logTag, "inviteUsers() failed with errorCode = {}, errorMessage = {}.",
                        error.getCode(), error.getMessage());
                apiCallback.onError(error.getCode(), error.getMessage());
            }
        });
    }

    public void addUsers(List<String> emails,
                         List<String> userIds,
                         List<String> teamIds,
                         AsyncCallbacks.Callback<MeetSession> apiCallback) {
        // emails, userIds and teamIds must all be non-null, because their sizes are read for this
        // log line.
        Log.i(logTag, "addUsers() called with emails size = {}, userIds size = {}, teamIds size = {}, listener = {}",
                emails.size(), userIds.size(), teamIds.size(), apiCallback);
        // These raw lists are added to the invitee lists unchanged. Team ids can come only through
        // this overload.
        inviteUsers(null, emails, userIds, teamIds, false, new Callback<Void>() {
            @Override
            public void onCompleted(Void avoid) {
                Log.i(logTag, "inviteUsers() success.");
                onSharingStarted();
                apiCallback.onCompleted(meetSession);
            }

            @Override
            public void onFailed(MeetError error) {
                Log.e(logTag, "inviteUsers() failed with errorCode = {}, errorMessage = {}.",
                        error.getCode(), error.getMessage());
                apiCallback.onError(error.getCode(), error.getMessage());
            }
        });
    }

    /**
     * Builds one InviteesVO and sends it in a single inviteToMeet call. Each User gives at most
     * one identifier, checked in this order: email, then user id, then unique id. Users with none
     * of the three are dropped. For example, a user with an empty email and user id "u1" goes into
     * idList only. Raw lists are added after the users, with no removal of duplicates.
     */
    private void inviteUsers(List<User> users, List<String> emails, List<String> userIds, List<String> teamIds,
                              boolean shouldNotify, Callback<Void> apiCallback) {
        List<String> emailList = new ArrayList<>();
        List<String> idList = new ArrayList<>();
        List<String> teamList = new ArrayList<>();
        List<String> uniqueIds = new ArrayList<>();
        InviteesVO inviteesVO = new InviteesVO();
        if (users != null) {
            for (User user : users) {
                // Each User is turned into its Contact so its email and ids can be read.
                Contact contact = UserModelHelper.getUserObject(user);
                String email = contact.getEmail();
                String idStr = contact.getUserId2();
                String uniqueId = contact.getUniqueId();
                if (!TextUtils.isEmpty(email)) {
                    emailList.add(email);
                } else if (!TextUtils.isEmpty(idStr)) {
                    idList.add(idStr);
                } else if (!TextUtils.isEmpty(uniqueId)) {
                    uniqueIds.add(uniqueId);
                }
            }
        }
        // Null or empty raw lists add nothing, so every list passed to the InviteesVO is non-null,
        // even if empty.
        if (emails != null && emails.size() > 0) {
            emailList.addAll(emails);
        }
        if (userIds != null && userIds.size() > 0) {
            idList.addAll(userIds);
        }
        if (teamIds != null && teamIds.size() > 0) {
            teamList.addAll(teamIds);
        }

        inviteesVO.setEmails(emailList);
        inviteesVO.setUserIds(idList);
        inviteesVO.setTeamIds(teamList);
        inviteesVO.setUniqueIds(uniqueIds);

        MeetManager.getInstance().inviteToMeet(inviteesVO, null, apiCallback);
    }

    @Override
    public void startFileSharing(String filePath, final AsyncCallbacks.Callback<MeetSession> apiCallback) {
        Log.i(logTag, "startFileSharing() called with path = {}, listener = {}", filePath, apiCallback);

        MeetManager.getInstance().startShareWithFile(filePath, new Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(logTag, "startFileSharing() success.");
                onSharingStarted();
                apiCallback.onCompleted(meetSession);
            }

            @Override
            public void onFailed(MeetError error) {
                Log.e(logTag, "startFileSharing() failed with errorCode = {}, errorMessage = {}.",
                        error.getCode(), error.getMessage());
                apiCallback.onError(error.getCode(), error.getMessage());
            }
        });

    }

    /**
     * Returns null after release().
     */
    public MeetSession getMeetSession() {
        return meetSession;
    }

    /**
     * End Meet if nobody, or only left one participants joined.
     *
     * @return true if ending or leaving the meet was requested, false otherwise.
     */
    protected boolean endMeetIfAlone() {
        boolean ended = false;
        // Ends the meet only when a session exists, fewer than two participants are Joined, and
        // hangup has not already run. For example, three participants with only one Joined gives a
        // count of 1, so the end request is sent. It passes no callback, so the result of that
        // request is not seen here.
        if (meetSession != null && getJoinedCount() < 2 && !hungUp) {
            meetSession.endOrLeaveMeet(null);
            ended = true;
        }
        return ended;
    }

    /**
     * Counts only participants whose status is Joined. Returns 0 when there is no session or no
     * participant list.
     */
    protected int getJoinedCount() {
        if (meetSession == null) {
            return 0;
        }

        int count = 0;
        List<MeetParticipant> participants = this.meetSession.getParticipants();
        if (participants != null) {
            for (MeetParticipant p : participants) {
                if (p.getStatus() == MeetParticipant.Status.Joined) {
                    count++;
                }
            }
        }

        return count;
    }


    /**
     * Counts every participant, whatever its status, so the result is at least getJoinedCount().
     */
    protected int getParticipantCount() {
        if (meetSession == null) {
            return 0;
        }

        int count = 0;
        List<MeetParticipant> participants = this.meetSession.getParticipants();
        if (participants != null) {
            count = participants.size();
        }

        return count;
    }


    // No-op defaults for MeetSession.EventListener callbacks
    @Override
    public void onSessionWillExpire(MeetSession meet, int i, int i2) {
    }

    @Override
    public void onSessionExpired(MeetSession meet, int i) {
    }

    @Override
    public void onRecordingURLReady(MeetSession meet, String s) {
    }

    @Override
    public void onScreenShareStarted(MeetSession meet) {
    }

    @Override
    public void onScreenShareEnded(MeetSession meet) {
    }

    @Override
    public void onSessionEnded(MeetSession meet) {
    }

    @Override
    public void onReconnecting(MeetSession meet) {
        // Marks the session as reconnecting, so checkReconnecting starts deferring work from now
        // on.
        reconnecting = true;
    }

    @Override
    public void onReconnected(MeetSession meet) {
        // The flag is cleared before the deferred task runs. That way the task's own
        // checkReconnecting calls return false and do not queue it again.
        reconnecting = false;
        if (reconnectTask != null) {
            reconnectTask.run();
            reconnectTask = null;
        }
    }

    @Override
    public void onReconnectFailed(MeetSession meet) {
        // Only the flag is cleared here; the deferred task is not run.
        reconnecting = false;
    }

    @Override
    public void onReconnectTimeout(MeetSession meet) {
        // Only the flag is cleared here; the deferred task is not run.
        reconnecting = false;
    }

    @Override
    public void onVoipJoined(MeetSession meet) {
    }

    @Override
    public void onVoipLeft(MeetSession meet) {
    }

    @Override
    public void onVideoJoined(MeetSession meet) {
    }

    @Override
    public void onVideoLeft(MeetSession meet) {
    }

    @Override
    public void onUserInvited(MeetSession meet, List<User> invitees) {
    }

    /**
     * Called through the task queued by checkReconnecting, once onReconnected arrives.
     */
    protected abstract void resumeAfterReconnect();

    /**
     * Unlike startFileSharing, a null apiCallback is allowed here, and the same holds for the
     * sharing methods below.
     */
    public void startWebNoteSharing(String filePath, String fileName, final AsyncCallbacks.Callback<MeetSession> apiCallback) {
        Log.i(logTag, "startWebNoteSharing() called with path = {}, fileName = {}", filePath, fileName);
        MeetManager.getInstance().startShareWebNote(filePath, fileName, new Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(logTag, "startWebNoteSharing() success.");
                onSharingStarted();
                if (apiCallback != null) {
                    apiCallback.onCompleted(meetSession);
                }
            }

            @Override
            public void onFailed(MeetError error) {
                Log.e(logTag, "startWebNoteSharing() failed with errorCode = {}, errorMessage = {}.",
                        error.getCode(), error.getMessage());
                if (apiCallback != null) {
                    apiCallback.onError(error.getCode(), error.getMessage());
                }
            }
        });
    }

    public void startWebUrlSharing(String url, String filename, final AsyncCallbacks.Callback<MeetSession> apiCallback) {
        Log.i(logTag, "startWebUrlSharing: url={}, fileName={}", url, filename);
        MeetManager.getInstance().startShareUrlFile(url, filename, new Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(logTag, "onCompleted");
                onSharingStarted();
                if (apiCallback != null) {
                    apiCallback.onCompleted(meetSession);
                }
            }

            @Override
            public void onFailed(MeetError error) {
                Log.e(logTag, "startWebUrlSharing() failed with errorCode = {}, errorMessage = {}.",
                        error.getCode(), error.getMessage());
                if (apiCallback != null) {
                    apiCallback.onError(error.getCode(), error.getMessage());
                }
            }
        });
    }

    /**
     * Each call restarts the 90-second countdown from zero.
     */
    protected void startCallTimer() {
        startTimer();
    }


    /**
     * Stops the timer, then detaches from the session so its events no longer reach this object.
     * After this, hangup completes at once with null and the count helpers return 0.
     */
    protected void release() {
        stopTimer();

        if (meetSession != null) {
            meetSession.setEventListener(null);
            meetSession = null;
        }

        reconnecting = false;
    }


    /**
     * Any pending timer is stopped first, so each start creates new timer and task objects and the
     * countdown begins again.
     */
    private void startTimer() {
        Log.i(logTag, "startTimer()");
        stopTimer();
        if (timer == null) {
            timer = new Timer("call_session_timer");
        }

        if (timerTask == null) {
            // This runs on the Timer's own background thread, not the caller's. So onTimerExpired
            // must be safe to call off the thread that started the timer.
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // Stopping first cancels the repeat set in schedule, so onTimerExpired runs
                    // once per start.
                    stopTimer();
                    onTimerExpired();
                }
            };
        }

        // The first run happens TIMEOUT ms after this call, which is 90 seconds.
        timer.schedule(timerTask, TIMEOUT, TIMEOUT);
    }

    /**
     * Called once, on the timer thread, when the countdown ends without a restart or release.
     */
    protected abstract void onTimerExpired();


    /**
     * Safe to call repeatedly, or with no timer running. Cancelling from inside the timer's own
     * task is allowed by java.util.Timer.
     */
    private void stopTimer() {
        Log.i(logTag, "stopTimer()");

        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * All size, path and length arguments go to MeetManager as given; nothing is checked here.
     */
    public void startVideoFileSharing(String filePath, String filename, long width, long height, String backgroudPath, String thumbnailPath, long length, final AsyncCallbacks.Callback<MeetSession> apiCallback) {
        MeetManager.getInstance().startShareVideoFile(filePath, filename, width, height, backgroudPath, thumbnailPath, length, new Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(logTag, "onCompleted");
                onSharingStarted();
                if (apiCallback != null) {
                    apiCallback.onCompleted(meetSession);
                }
            }

            @Override
            public void onFailed(MeetError error) {
                Log.e(logTag, "startVideoFileSharing() failed with errorCode = {}, errorMessage = {}.",
                        error.getCode(), error.getMessage());
                if (apiCallback != null) {
                    apiCallback.onError(error.getCode(), error.getMessage());
                }
            }
        });
    }

    /**
     * The options map goes to startShareGeoLocation unchanged.
     */
    public void startLocationSharing(String url, String filename, long width, long height, String imageSource,
                                     Map<String, String> options, final AsyncCallbacks.Callback<MeetSession> apiCallback) {
        MeetManager.getInstance().startShareGeoLocation(url, filename, width, height, imageSource, options, new Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(logTag, "onCompleted");
                onSharingStarted();
                if (apiCallback != null) {
                    apiCallback.onCompleted(meetSession);
                }
            }

            @Override
            public void onFailed(MeetError error) {
                Log.e(logTag, "startLocationSharing() failed with errorCode = {}, errorMessage = {}.",
                        error.getCode(), error.getMessage());
                if (apiCallback != null) {
                    apiCallback.onError(error.getCode(), error.getMessage());
                }
            }
        });
    }


    /**
     * Shares the given files of the binder with this id in one request.
     */
    public void startBinderFilesSharing(String binderId, List<BinderFile> entries, final AsyncCallbacks.Callback<MeetSession> apiCallback) {
        MeetManager.getInstance().startShareBinderFiles(binderId, entries, new Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(logTag, "onCompleted");
                onSharingStarted();
                if (apiCallback != null) {
                    apiCallback.onCompleted(meetSession);
                }
            }

            @Override
            public void onFailed(MeetError error) {
                Log.e(logTag, "startBinderFilesSharing() failed with errorCode = {}, errorMessage = {}.",
                        error.getCode(), error.getMessage());
                if (apiCallback != null) {
                    apiCallback.onError(error.getCode(), error.getMessage());
                }
            }
        });
    }


    /**
     * The agent, the parent folder and the user binder go to startShareAgentFiles as given.
     */
    public void startDesktopFileSharing(Agent agent, Folder3 parent, Userboard userBinder, final AsyncCallbacks.Callback<MeetSession> apiCallback) {
        MeetManager.getInstance().startShareAgentFiles(agent, parent, userBinder, new Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(logTag, "onCompleted");
                onSharingStarted();
                if (apiCallback != null) {
                    apiCallback.onCompleted(meetSession);
                }
            }

            @Override
            public void onFailed(MeetError error) {
                Log.e(logTag, "startBinderFilesSharing() failed with errorCode = {}, errorMessage = {}.",
                        error.getCode(), error.getMessage());
                if (apiCallback != null) {
                    apiCallback.onError(error.getCode(), error.getMessage());
                }
            }
        });
    }
}
