/*
 * Manages at most one meeting session for the app: opening fails while one is held. openSession
 * joins right away, but only when the SDK reports itself connected and online.
 * openAnonymousSession instead stores a pending join that the status listener starts once the
 * connection is CONNECTED, and fails the join after 30 seconds if it has not finished. Both paths
 * build the session in joinSessionForApp, mark it valid on success and tear it down in
 * cleanupForApp on failure or end. The manager is the session's event listener and passes each
 * event on to the caller's listener while one is set. Sessions that fail to end are queued, and
 * checkGhostMeets later ends or leaves them.
 */
package com.belrazo.meetsdk.session;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.isdk.BelrazoSdk;
import com.belrazo.isdk.json.JsonData;
import com.belrazo.isdk.json.JsonRequest;
import com.belrazo.isdk.json.JsonResponse;
import com.belrazo.meetsdk.Callback;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.meetsdk.MeetMember;
import com.belrazo.meetsdk.MeetSdk;
import com.belrazo.meetsdk.error.MeetErrorImpl;
import com.belrazo.meetsdk.proxy.PreferenceStore;
import com.belrazo.util.Log;

import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.apache.commons.lang3.StringUtils;
public class MeetSessionManager implements MeetSdk.MeetSessionListener {
    private static final String TAG = MeetSessionManager.class.getSimpleName();
    /**
     * Created eagerly when the class loads; the private constructor keeps it the only instance.
     */
    private static MeetSessionManager INSTANCE = new MeetSessionManager();
    private Application appContext;
    private BelrazoSdk binderSdk;
    private String domainUrl;
    private SessionCoreImpl session;
    /**
     * The no-argument Handler binds to the looper of the thread that builds it, which is the
     * thread that loads this class, so the join timeout runs on that looper.
     */
    private Handler uiHandler = new Handler();

    private MeetSdk.MeetSessionListener eventListener;
    /**
     * Set only by the anonymous join and cleared once the result is reported, so success, failure
     * or timeout reaches the caller at most once.
     */
    private Callback<MeetSdk> joinCallback = null;
    /**
     * Runs at most once: the status listener clears it after starting it, and cleanupForApp clears
     * it too.
     */
    private PendingJoin pendingJoin = null;
    private BelrazoSdk.ConnectionState connectionState = BelrazoSdk.ConnectionState.DISCONNECTED;
    private BelrazoSdk.SyncState userState = BelrazoSdk.SyncState.NONE;
    /**
     * Holds up to 5 sessions; offer returns false when the queue is full, so a sixth failed end is
     * not queued.
     */
    private BlockingQueue<MeetSdk.GhostSession> ghostSessions = new ArrayBlockingQueue<>(5);

    /**
     * Any state other than CONNECTED is ignored, so a pending join waits until a connect, the
     * timeout or cleanupForApp. start runs the join before the field is cleared.
     */
    private final BelrazoSdk.StatusListener joinStatusListener = new BelrazoSdk.StatusListener() {
        @Override
        public void onStatusChanged(BelrazoSdk.ConnectionState connectionState, BelrazoSdk.ProxyError proxyError, BelrazoSdk.ErrorType errorType) {
            Log.i(TAG, "connectionState is " + connectionState);
            if (connectionState == BelrazoSdk.ConnectionState.CONNECTED && pendingJoin != null) {
                pendingJoin.start();
                pendingJoin = null;
            }
        }
    };

    private interface PendingJoin {
        void start();
    }

    private MeetSessionManager() {
        Log.w(TAG, "MxSessionManager");
    }

    public static MeetSessionManager getInstance() {
        return INSTANCE;
    }

    /**
     * Throws a plain Exception, so callers must catch or declare it.
     */
    public static void checkMainThread() throws Exception {
        if (!isMainThread()) {
            throw new Exception("The API must be called in Main Thread!");
        }
    }

    // Check if it is UI main thread or not
    public static boolean isMainThread() {
        // On a thread with no looper myLooper returns null, so the result is false.
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * Registers the application context with the foreground tracker and the preference store.
     */
    public void initialize(Application appContext) throws Exception {
        Log.i(TAG, "initialize appContext=" + appContext);
        // The context is stored before register checks it, so a null app is kept here; register
        // then throws and the preference store is not set.
        this.appContext = appContext;
        ForegroundTracker.getInstance().register(appContext);
        PreferenceStore.getInstance().setContext(appContext);

    }

    /**
     * Null before a join and after cleanup. On the anonymous path it is set when the pending join
     * starts, before the join has finished.
     */
    public SessionCoreImpl getSession() {
        return session;
    }

    public boolean isOnline() {
        // Only the ONLINE sync state counts; a connected socket alone is not enough.
        return (userState == BelrazoSdk.SyncState.ONLINE);
    }

    public void openSession(Application context, final String domainUrl, BelrazoSdk userProxy, final MeetSessionContract.MeetConfig config, final MeetSdk.MeetSessionListener eventListener, final Callback<SessionCoreImpl> callback) {
        Log.i(TAG, "joinSession config=" + config);
        if (session != null) {
            // A session is already held, so this call fails without changing any state.
            callback.onFailed(MeetErrorImpl.create(258));
            return;
        }

        this.domainUrl = domainUrl;
        this.binderSdk = userProxy;
        appContext = context;

        // The online check below reads the states the SDK holds now. They are read here rather
        // than through listeners added on every call, which were never removed.
        connectionState = binderSdk.getConnectionState();
        BelrazoSdk.SyncState newState = binderSdk.getSyncState();
        // A null sync state keeps the last cached one rather than clearing it.
        if (newState != null)
            userState = newState;

        // For example, CONNECTED with sync state NONE fails with 273, while DISCONNECTED fails
        // with 272 whatever the sync state.
        if (!isOnline()) {
            if (connectionState != BelrazoSdk.ConnectionState.CONNECTED) {
                callback.onFailed(MeetErrorImpl.create(272, "Client doesn't connect to Server!"));
            } else {
                callback.onFailed(MeetErrorImpl.create(273, "Client doesn't login to Server"));
            }
            return;
        }

        // Set only after the online check passes, so a refused call leaves the earlier listener in
        // place.
        this.eventListener = eventListener;
        joinSessionForApp(config, this, new Callback() {
            @Override
            public void onCompleted(Object o) {
                onJoined((SessionCoreImpl) o);
            }

            public void onJoined(final SessionCoreImpl session) {
                // Marked valid before the caller sees it.
                session.setSessionValid(true);
                if (callback != null) {
                    callback.onCompleted(session);
                }
            }

            @Override
            public void onFailed(MeetError error) {
                // Cleaning up first clears the session field, so the caller can open again from
                // inside its failure callback.
                cleanupForApp();
                if (callback != null) {
                    callback.onFailed(error);
                }
            }

        });
    }

    private void joinSessionForApp(MeetSessionContract.MeetConfig config, MeetSdk.MeetSessionListener eventsListener, final Callback<SessionCoreImpl> callback) {
        Log.i(TAG, "joinSessionForApp config=" + config);
        // Stored at once, before the join completes, so a second open during the join is refused.
        session = new SessionCoreImpl(appContext, binderSdk, domainUrl);
        session.setSessionListener(new MeetSessionContract.SessionEndListener() {
            @Override
            public void onSessionEnded() {
                Log.w(TAG, "joinSession OnLifeCycleListener.onSessionEnded");
                cleanupForApp();
            }

            @Override
            public void onSessionEndFailed(MeetSdk.GhostSession ghostMeet, int errorCode, String errorMessage) {
                Log.e(TAG, "onSessionEndFailed: code={}, message={}", errorCode, errorMessage);
                // The contains check keeps the same failed session from being queued twice.
                if (!ghostSessions.contains(ghostMeet)) {
                    Log.i(TAG, "onSessionEndFailed: ghost session found, session={}", ghostMeet);
                    ghostSessions.offer(ghostMeet);
                }
                // Cleanup runs whether or not ending succeeded.
                cleanupForApp();
            }
        });
        session.joinSession(config, new Callback<String>() {
            @Override
            public void onCompleted(String s) {
                // The returned meet binder id is not used; the caller gets the session object
                // itself.
                onJoinResult(s);
            }

            public void onJoinResult(String meetBinderId) {
                callback.onCompleted(session);
            }

            @Override
            public void onFailed(MeetError error) {
                Log.e(TAG, "joinSession onFailed error=" + error.toString());
                callback.onFailed(error);
            }
        }, eventsListener);
    }

    /**
     * Unlike openSession, no online check is made here; joining waits for a connection instead.
     */
    public void openAnonymousSession(final Application context, final String domainUrl, final BelrazoSdk userProxy, final MeetSessionContract.MeetConfig config, final MeetSdk.MeetSessionListener eventListener, final Callback<MeetSdk> joinCallback) {
        Log.i(TAG, "joinSession config=" + config);
        if (session != null) {
            joinCallback.onFailed(MeetErrorImpl.create(258));
            return;
        }

        this.domainUrl = domainUrl;
        this.binderSdk = userProxy;
        this.appContext = context;
        this.eventListener = eventListener;
        this.joinCallback = joinCallback;
        final Runnable timeoutChecker = new Runnable() {
            @Override
            public void run() {
                // Still set after 30 seconds means neither success nor failure has reported, so
                // the join is dropped and failed with code 4.
                if (MeetSessionManager.this.joinCallback != null) {
                    cleanupForApp();
                    MeetSessionManager.this.joinCallback.onFailed(MeetErrorImpl.create(4));
                    MeetSessionManager.this.joinCallback = null;
                }
            }
        };
        pendingJoin = new PendingJoin() {
            @Override
            public void start() {
                joinSessionForApp(config, MeetSessionManager.this, new Callback() {
                    @Override
                    public void onCompleted(Object o) {
                        onAnonymousJoined((SessionCoreImpl) o);
                    }

                    public void onAnonymousJoined(final SessionCoreImpl session) {
                        // Removing the timeout first keeps it from failing a session that has
                        // already joined.
                        uiHandler.removeCallbacks(timeoutChecker);
                        session.setSessionValid(true);
                        Log.i(TAG, "Join session as anonymous user successfully");
                        if (MeetSessionManager.this.joinCallback != null) {
                            MeetSessionManager.this.joinCallback.onCompleted(session);
                            MeetSessionManager.this.joinCallback = null;
                        }
                    }

                    @Override
                    public void onFailed(MeetError error) {
                        Log.e(TAG, "Join session as anonymous user failed and error code is " + error.getCode() + ", error message is " + error.getMessage());
                        uiHandler.removeCallbacks(timeoutChecker);
                        cleanupForApp();
                        if (MeetSessionManager.this.joinCallback != null) {
                            MeetSessionManager.this.joinCallback.onFailed(error);
                            MeetSessionManager.this.joinCallback = null;
                        }
                    }
                });
            }
        };
        // 30000 ms gives the connection and the join together 30 seconds.
        uiHandler.postDelayed(timeoutChecker, 30000);
        // The one join listener is removed before it is added again, so listeners do not pile up.
        // Adding it reports the current state at once.
        binderSdk.removeStatusListener(joinStatusListener);
        binderSdk.addStatusListener(joinStatusListener);
    }

    /**
     * Does not touch joinCallback, the ghost queue or the SDK reference, and can run repeatedly
     * without harm.
     */
    private void cleanupForApp() {
        Log.w(TAG, "cleanupForApp start");

        if (session != null) {
            session.cleanup();
            session = null;
        }

        eventListener = null;
        // Clearing the pending join keeps a later CONNECTED status from starting a join that was
        // abandoned.
        pendingJoin = null;

        Log.i(TAG, "cleanupForApp end");
    }

    /**
     * This and the following callbacks pass events on only while a caller listener is set; after
     * cleanupForApp they are logged and dropped.
     */
    @Override
    public void onSessionStartReconnecting(MeetSdk sessionProvider) {
        Log.w(TAG, "onSessionStartReconnecting");
        if (eventListener != null) {
            eventListener.onSessionStartReconnecting(sessionProvider);
        }
    }

    @Override
    public void onSessionReconnected(MeetSdk sessionProvider) {
        Log.w(TAG, "onSessionReconnected");
        if (eventListener != null)
            eventListener.onSessionReconnected(sessionProvider);
    }

    @Override
    public void onSessionReconnectFailed(MeetSdk sessionProvider) {
        Log.w(TAG, "onSessionReconnectTimeout");
        if (eventListener != null) {
            eventListener.onSessionReconnectFailed(sessionProvider);
        }
    }

    @Override
    public void onSessionEnded(MeetSdk sessionProvider) {
        Log.w(TAG, "onSessionEnded ");
        // Clearing the join callback makes a timeout that is still pending do nothing.
        joinCallback = null;
        if (eventListener != null) {
            eventListener.onSessionEnded(sessionProvider);
        }
    }

    @Override
    public void onRecordingStateChanged(MeetSdk session, MeetSdk.SessionState status) {
        Log.w(TAG, "onRecordingStateChanged");
        if (eventListener != null) {
            eventListener.onRecordingStateChanged(session, status);
        }
    }

    @Override
    public void onMediaTypeChanged(MeetSdk sessionProvider, MeetSdk.MediaType componentType) {
        Log.w(TAG, "onMediaTypeChanged type=" + componentType);
        if (eventListener != null) {
            eventListener.onMediaTypeChanged(sessionProvider, componentType);
        }

    }

    @Override
    public void onRosterEnter(MeetSdk sessionProvider, MeetMember participant) {
        Log.w(TAG, "onRosterEnter participant=" + participant);
        if (eventListener != null) {
            eventListener.onRosterEnter(sessionProvider, participant);
        }
    }

    @Override
    public void onRosterUpdate(MeetSdk sessionProvider, MeetMember participant) {
        Log.w(TAG, "onRosterUpdate participant=" + participant);
        if (eventListener != null) {
            eventListener.onRosterUpdate(sessionProvider, participant);
        }
    }

    @Override
    public void onRosterLeave(MeetSdk sessionProvider, MeetMember participant) {
        Log.w(TAG, "onRosterLeave participant=" + participant);
        if (eventListener != null) {
            eventListener.onRosterLeave(sessionProvider, participant);
        }
    }

    public void clearGhostSessions() {
        ghostSessions.clear();
    }

    /**
     * When connected, takes the next queued ghost session and leaves or ends it.
     */
    public void checkGhostMeets() {
        Log.i(TAG, "checkGhostMeets");
        // When not connected the queue is left as it is, for a later call.
        if (binderSdk != null && binderSdk.getConnectionState() == BelrazoSdk.ConnectionState.CONNECTED) {
            // Takes one session per call; on an empty queue poll gives null, which
            // leaveGhostSession ignores.
            MeetSdk.GhostSession session = ghostSessions.poll();
            leaveGhostSession(session, new AsyncCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    Log.i(TAG, "leaveOrEndGhostSession: completed");
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "leaveOrEndGhostSession: errorCode={}, message={}", errorCode, errorMessage);
                }
            });
        }
    }

    /**
     * Ends (as host) or leaves the given ghost session once its meet binder is found.
     */
    private void leaveGhostSession(MeetSdk.GhostSession session, final AsyncCallbacks.Callback<Void> callback) {
        if (session != null) {
            Log.i(TAG, "leaveGhostSession: session={}", session);
            // Without a session id no lookup is made and the callback is not called.
            if (!StringUtils.isEmpty(session.sessionId)) {
                retrieveMeetBinder(session.sessionId, new AsyncCallbacks.Callback<Userboard>() {
                    @Override
                    public void onCompleted(Userboard userboard) {
                        // For a null or invalid userboard no request is sent and the callback is
                        // not called.
                        if (userboard != null && userboard.isValid()) {
                            // A host ends the meet for everyone, anyone else only leaves it.
                            JsonRequest req = new JsonRequest(session.isHost ? "END_MEET" : "LEAVE_MEET");
                            req.setRequestId(UUID.randomUUID().toString());
                            req.putData("meet_key", session.sessionId);

                            binderSdk.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
                                @Override
                                public void onResponse(JsonResponse resp, String reqId) {
                                    // A pending response counts as done, like success.
                                    if (resp.isSuccess() || resp.isPending()) {
                                        callback.onCompleted(null);
                                    } else {
                                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {

                    }
                });
            }
        }
    }

    private void retrieveMeetBinder(String sessionKey, final AsyncCallbacks.Callback<Userboard> callback) {
        // An empty key is only logged; neither callback method is called.
        if (StringUtils.isEmpty(sessionKey)) {
            Log.w(TAG, "retrieveMeetBinder(), <sessionKey> cannot be empty!");
        } else if (binderSdk != null) {
            // Query the userboard by meet key.
            JsonRequest req = new JsonRequest("USER_QUERY_USERBOARD_BY_MEET_KEY");
            req.setRequestId(UUID.randomUUID().toString());
            // The request targets the current user's object, and the meet key picks the userboard.
            req.setObjectId(binderSdk.getUserId());
            req.putData("meet_key", sessionKey);

            Log.i(TAG, "retrieveMeetBinder(), req={}", req);
            binderSdk.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {

                @Override
                public void onResponse(JsonResponse resp, String bid) {
                    if (resp.getResultType() == JsonResponse.ResultType.SUCCESS) {
                        Userboard binder = null;
                        JsonData data = resp.getData();
                        // A success without data reports a null userboard, which leaveGhostSession
                        // treats as not found.
                        if (data != null) {
                            binder = new Userboard();
                            binder.setItemId(data.getString("id"));
                            binder.setObjectId(binderSdk.getUserId());
                        }

                        if (callback != null)
                            callback.onCompleted(binder);
                    } else {
                        if (callback != null)
                            callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            });
        }
    }

}
