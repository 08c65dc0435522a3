/*
 * Runs a desktop screen share for one binder. As presenter, it takes the presenter role, asks the
 * server to create a sharing page, starts a DesktopShareEngine conference and captures the
 * foreground activity's window. As attendee, it picks up the existing sharing page and joins the
 * same conference. Board document events from BoardEventSubscriber and engine events from an
 * EngineSink feed back into shared fields: the engine reference, componentValid, shareState, the
 * sharing page id and the current monitor bitmap. Start and stop results are kept in one-shot
 * callback fields that are fired once and then cleared. init() has to run before start or join so
 * that events are subscribed and the top activity is tracked, and cleanup() tears it all down.
 */
package com.belrazo.meetsdk.screenshare;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.belrazo.binder.model.entity.GenericEntity;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.BinderModel;
import com.belrazo.binder.model.service.BoardEventSubscriber;
import com.belrazo.binder.proto.DesktopShareEngine;
import com.belrazo.binder.proto.DsModels;
import com.belrazo.isdk.BelrazoSdk;
import com.belrazo.isdk.json.JsonRequest;
import com.belrazo.isdk.json.JsonResponse;
import com.belrazo.meetsdk.Callback;
import com.belrazo.meetsdk.MeetViewController;
import com.belrazo.meetsdk.error.MeetErrorImpl;
import com.belrazo.meetsdk.proxy.ProxyConfig;
import com.belrazo.meetsdk.session.ForegroundTracker;
import com.belrazo.meetsdk.session.SessionCallback;
import com.belrazo.meetsdk.share.FileShareFragment;
import com.belrazo.mxtp.MXNetworkProxy;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
/**
 * Implements the engine's StopCallback so that DesktopShareEngine.release(this) can report
 * onStopped, SessionCallback for reconnect notices, and ShareController for the view-facing share
 * API. All state lives in plain fields with no locking.
 */
public class ScreenShareProviderImpl implements DesktopShareEngine.StopCallback, SessionCallback, ShareController {
    private static final String TAG = ScreenShareProviderImpl.class.getSimpleName();

    /**
     * Only document suspend and resume events from the board subscriber reach this listener.
     */
    private ShareStateListener stateListener;
    /**
     * Receives the monitor, frame and mouse updates that the engine sink forwards; createView
     * installs the container view here.
     */
    private ShareEventListener monitorListener;
    /**
     * One-shot listener: it gets onDone when the engine stops or is found already gone, and is
     * then set to null.
     */
    private ShareCallback releaseListener;

    /**
     * Last share status this side published. pauseShare and resumeShare change it only when
     * needSync is set, and the presenter stop path resets it to Stopped.
     */
    private ShareState shareState = ShareState.Stopped;

    /**
     * cleanup() clears both of these. Most methods test them for null, and isShareInProgress and
     * buildDsConfInfo fall back to false or an empty config without them.
     */
    private BinderModel sessionInteractor;
    private BelrazoSdk binderSdk;

    /**
     * Page the share runs on. createAndSwitchPage sets it for the presenter and initAttendeeView
     * for an attendee, and it is cleared whenever the component stops.
     */
    private Page2 sharingPage;
    /**
     * Id that onPageUnloaded compares against to tell this share's unload from another one's.
     */
    private String pageItemId;

    //DesktopShare component valid flag
    private boolean componentValid = false;
    private ShareFrame monitorData;// monitor info and its local bitmap
    private boolean isJoining;// true when joining a share that is already in progress

    /**
     * Engine from DesktopShareEngine.getInstance(), or null when no share runs. Its presence gates
     * pause, resume, annotation and ignored-view updates.
     */
    private DesktopShareEngine dsModel;
    /**
     * Created once by init() and dropped by cleanup().
     */
    private BoardEventSubscriber confModel;
    /**
     * View listener told about stops and disconnects; every start or join call replaces it.
     */
    private MeetViewController.MeetViewListener listener;

    /**
     * One-shot start result. Each success or failure path completes it and sets it to null, so a
     * late event cannot report a second time.
     */
    private Callback<Void> startCallback;
    /**
     * One-shot stop result. onStopped or stopComponent completes it, and the presenter's
     * page-deletion error path fails it.
     */
    private Callback<Void> stopCallback;
    /**
     * The foreground listener keeps this current; capture starts on its decor view.
     */
    private Activity topActivity;//Topest/Foreground activity
    /**
     * Views kept until an engine exists; the presenter start path applies them and clears this
     * list.
     */
    private List<String> ignoreViews;
    /**
     * Held only so that getShareViewListener can return it.
     */
    private ShareViewListener annotator = null;

    /**
     * Only keeps the SDK and the session interactor; nothing is subscribed until init() runs.
     * init() reads the binder id from the interactor, so the interactor must be non-null by then.
     */
    public ScreenShareProviderImpl(
            Context policyContext,
            BelrazoSdk binderSdk,
            BinderModel liveSessionInteractor) {
        this.binderSdk = binderSdk;
        this.sessionInteractor = liveSessionInteractor;


    }

    /**
     * Tears down in a fixed order: plain fields and the foreground listener first, then the board
     * subscriber, then the engine. The engine's sink is detached before it stops, and release gets
     * null instead of this object, unlike stopComponent, which passes this to receive onStopped.
     * The interactor and SDK are cleared last because log() uses the interactor until then.
     */
    public void cleanup() {
        Log.i(TAG, "cleanup");
        log("cleanup");
        //1. Release all fields
        componentValid = false;
        monitorListener = null;
        sharingPage = null;
        pageItemId = null;
        topActivity = null;
        isJoining = false;
        if (ForegroundTracker.getInstance() != null) {
            ForegroundTracker.getInstance().setListener(null);
        }
        //2. Release model
        if (confModel != null) {
            confModel.cleanup();
            confModel = null;
        }
        if (dsModel != null) {
            dsModel.setEngineSink(null);
            dsModel.stopDesktopShare();
            DesktopShareEngine.release(null);
            dsModel = null;
        }

        ignoreViews = null;
        sessionInteractor = null;
        binderSdk = null;

    }

    /**
     * Goes to the server log through the interactor while one is set, and to the local warning log
     * once cleanup has cleared it.
     */
    public void log(String msg) {
        if (sessionInteractor != null) {
            sessionInteractor.postServerLog("ScreenShareProviderImpl", msg);
        } else {
            Log.w("ScreenShareProviderImpl", msg);
        }
    }

    /**
     * Registers a foreground listener that keeps topActivity current and, while an engine exists,
     * points the engine at the new decor view, so capture follows activity switches. The board
     * subscriber is created only when none exists, so a second init() does not subscribe twice,
     * though it does replace the foreground listener.
     */
    public void init() {
        //2. Add Activity Callbacks
        if (ForegroundTracker.getInstance() != null) {
            ForegroundTracker.getInstance().setListener(new ForegroundTracker.ForegroundListener() {
                @Override
                public void onAppStateChanged(boolean isAppBackground, Activity appTopActivity) {

                }

                @Override
                public void onActivityChanged(boolean isAppBackground, Activity topActivity) {
                    Log.w(TAG, "onActivityChanged isAppBackground=" + isAppBackground + " topActivity=" + topActivity);
                    log("onActivityChanged isAppBackground=" + isAppBackground + " topActivity=" + topActivity);
                    // The field is updated even without an engine, so a later startCapture in
                    // onStarted uses the latest activity.
                    ScreenShareProviderImpl.this.topActivity = topActivity;
                    if (dsModel != null && ScreenShareProviderImpl.this.topActivity != null) {
                        dsModel.onViewChanged(ScreenShareProviderImpl.this.topActivity.getWindow().getDecorView());
                    }
                }
            });
            // Seeds topActivity so that capture has a view before any activity change is reported.
            this.topActivity = ForegroundTracker.getInstance().getTopActivity();
        }

        this.isJoining = false;

        //3. Init Conference Object and subscribe Binder Events
        if (confModel == null) {
            // The subscriber is bound to the interactor's binder id at the time of this call.
            this.confModel = new BoardEventSubscriber(binderSdk, sessionInteractor.getBinderId());

            this.confModel.setDocumentListener(new BoardEventSubscriber.DocumentListener() {

                @Override
                public void onDocumentStarted() {
                    log("ScreenShareProvider");
                }

                @Override
                public void onDocumentUpdated() {
                    log("onScreenShareConfUpdated");
                }

                @Override
                public void onDocumentEnded() {
                    log("onScreenShareConfEnded");
                    // The component is stopped before the view listener hears onScreenShareStopped, so the
                    // listener sees the share already torn down.
                    stopComponent();
                    if (listener != null) {
                        listener.onScreenShareStopped(ScreenShareProviderImpl.this);
                    }
                }

                @Override
                public void onPageLoaded(String pageId) {
                    log("onScreenShareStarted pageItemId= " + pageId);
                }

                @Override
                public void onDocumentSuspended() {
                    log("onScreenSharePaused");
                    if (stateListener != null) {
                        // A suspended document is reported through onScreenSharePaused and a
                        // resumed one through onScreenShareResumed. Listeners get no other pause
                        // or resume signal.
                        stateListener.onScreenSharePaused(ScreenShareProviderImpl.this);
                    }
                }

                @Override
                public void onDocumentResumed() {
                    log("onScreenShareResumed");
                    if (stateListener != null) {
                        stateListener.onScreenShareResumed(ScreenShareProviderImpl.this);
                    }
                }

                @Override
                public void onPageUnloaded(String pageId) {
                    Log.i(TAG, "onScreenShareStopped pageItemId=" + pageId);
                    log("onScreenShareStopped pageItemId=" + pageId);

                    // A non-null id that differs from pageItemId belongs to another share and is
                    // ignored; this also holds while pageItemId is still null. A matching id, or a
                    // null id when isPresenter() is false, stops the component.
                    if (pageId == null) {
                        // Without a page id only an attendee stops here
                        if (sessionInteractor.isPresenter()) {
                            return;
                        }
                    } else if (!TextUtils.equals(pageItemId, pageId)) {
                        Log.i(TAG, "onScreenShareStopped current pageItemId is " + pageItemId + "! just ignore it!");
                        log("onScreenShareStopped current pageItemId is " + pageItemId + "! just ignore it!");
                        return;
                    }
                    stopComponent();
                    if (listener != null) {
                        listener.onScreenShareStopped(ScreenShareProviderImpl.this);
                    }
                }
            });
            // Called after setDocumentListener, so the listener is already in place when
            // subscription begins.
            confModel.subscribeEvents();
        }
    }

    /**
     * The listener and callback are stored before the check, so even a refused start replaces
     * earlier ones. When the binder already reports a share in progress, the start fails at once
     * with 514. Otherwise the asynchronous start sequence completes or fails the callback later.
     */
    public void startScreenShare(MeetViewController.MeetViewListener listener, Callback<Void> callback) {
        log("startScreenShare listener=" + listener);
        this.listener = listener;

        this.startCallback = callback;
        if (isShareInProgress()) {
            if (startCallback != null) {
                startCallback.onFailed(MeetErrorImpl.create(514));
                this.startCallback = null;
            }

            log("Start screen share failed because another screen share already in progress!");
            Log.e(TAG, "Start screen share failed because another screen share already in progress!");
        } else {
            startShare();
        }
    }

    /**
     * Mirror of startScreenShare: here a missing share is the failure (515), and an existing share
     * leads to joinShare.
     */
    public void joinScreenShare(MeetViewController.MeetViewListener listener, Callback<Void> callback) {
        log("joinScreenShare listener=" + listener);
        this.listener = listener;
        this.startCallback = callback;
        if (!isShareInProgress()) {
            if (startCallback != null) {
                startCallback.onFailed(MeetErrorImpl.create(515));
                this.startCallback = null;
            }
            Log.e(TAG, "Join screen share failed because of no screen share in progress!");
            log("Join screen share failed because of no screen share in progress!");
        } else {
            joinShare();
        }
    }

    /**
     * Takes the presenter role first and then checks the in-progress flag again, because a share
     * may have begun while the role change was pending. The sharing page is created only if the
     * flag is still clear. A failed role change fails the start with 516.
     */
    private void startShare() {
        log("startShare");
        this.isJoining = false;//make sure is_joining flag is false
        forceToBePresenter(true, new AsyncCallbacks.Callback<Boolean>() {

            @Override
            public void onCompleted(Boolean response) {
                if (!isShareInProgress()) {
                    createAndSwitchPage();
                } else {
                    if (startCallback != null) {
                        startCallback.onFailed(MeetErrorImpl.create(514));
                        startCallback = null;
                    }
                    Log.w(TAG, "startShare, Sharing already started");
                }
            }

            @Override
            public void onError(int code, String description) {
                if (startCallback != null) {
                    startCallback.onFailed(MeetErrorImpl.create(516));
                    startCallback = null;
                }
                Log.e(TAG, "startShare onError errorCode=" + code + " message=" + description);
            }
        });
    }

    /**
     * Asks the server to create and start a sharing page for the binder, using a fresh UUID as the
     * request id. The reply's page_id becomes both sharingPage's item id and pageItemId, which
     * onPageUnloaded later matches against. If cleanup ran while the request was pending, the
     * reply is dropped and startCallback is left as it is.
     */
    private void createAndSwitchPage() {

        if (sessionInteractor == null) {
            Log.w(TAG, "createAndSwitchPage return for mLiveSessionInteractor is null!");
            return;
        }

        Log.w(TAG, "createAndSwitchPage");
        log("createAndSwitchPage");
        JsonRequest req = new JsonRequest("CREATE_AND_START_DESKTOP_SHARING");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(sessionInteractor.getBinderId());
        binderSdk.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                if (response.isSuccess()) {
                    if (sessionInteractor != null && binderSdk != null) {
                        sharingPage = new Page2();
                        sharingPage.setObjectId(sessionInteractor.getBinderId());
                        sharingPage.setItemId(response.getData().getString("page_id"));
                        pageItemId = sharingPage.getItemId();
                        checkScreenShareState();
                    }
                } else {
                    if (startCallback != null) {
                        // The raw response text goes into the 517 error for the caller.
                        startCallback.onFailed(MeetErrorImpl.create(517, response.toString()));
                        startCallback = null;
                    }
                    log("createAndSwitchPage failed to start DesktopShare response=" + response);
                }
            }
        });
    }

    /**
     * isJoining must be set before the engine connects. onStarted uses it to choose between the
     * attendee path, which only marks the component valid, and the presenter path, which publishes
     * Started.
     */
    private void joinShare() {
        Log.w(TAG, "joinShare");

        this.isJoining = true;//IMPORTANT
        //0. Pick up the current sharing page
        if (!initAttendeeView()) {
            // Without a sharing page on the interactor, the join fails with 513 before any engine
            // work.
            if (startCallback != null) {
                startCallback.onFailed(MeetErrorImpl.create(513, "There isn't sharing page!"));
                startCallback = null;
            }
            Log.e(TAG, "joinShare fail to init attendee View");
            return;
        }

        //1. Check ScreenShare state
        checkScreenShareState();
    }

    // Stops the screen share session: the presenter also deletes the sharing page, an attendee only stops the engine.
    @Override
    public void stop(final Callback<Void> result) {
        // Refuses with 260 when no share component is active. Otherwise the result is parked in
        // stopCallback, and the stopScreenShareSession paths later complete or fail it.
        Log.w(TAG, "stopShare result=" + result);
        log("quitShare");
        if (!componentValid) {
            if (result != null) {
                result.onFailed(MeetErrorImpl.create(260));
            }
            return;
        }
        stopCallback = result;
        stopScreenShareSession();
    }

    @Override
    public void forceEnd(final Callback<Void> callback) {
        // Unlike stop(), it first takes the presenter role (fromNotification false), so that the
        // presenter branch of stopScreenShareSession, which deletes the sharing page, applies.
        // After that it runs the same stop sequence.
        Log.i(TAG, "forceEndShare mComponentValid=" + this.componentValid);
        log("forceEndShare");
        if (!this.componentValid) {
            if (callback != null) {
                callback.onFailed(MeetErrorImpl.create(260));
            }
            return;
        }

        // The callback is stored before the presenter switch, so stopScreenShareSession completes
        // it on success.
        stopCallback = callback;
        //Change presenter to current user
        forceToBePresenter(false, new AsyncCallbacks.Callback<Boolean>() {
            @Override
            public void onCompleted(Boolean response) {
                stopScreenShareSession();
            }

            @Override
            public void onError(int errorCode, String message) {
                // Cleared only if no other stop call has replaced it meanwhile, so a newer
                // caller's callback is kept.
                if (stopCallback == callback) {
                    stopCallback = null;
                }
                if (callback != null) {
                    callback.onFailed(MeetErrorImpl.create(516));
                }
            }
        });

        // Cleared at once, while the role change is still pending; stopScreenShareSession reads
        // the interactor's sharing page, not this field.
        this.sharingPage = null;
    }

    /**
     * Returns null while no component is active. The fragment is set up for screen share rather
     * than file share and takes its object and page ids from the interactor's current sharing
     * page. If that page is missing, the fragment is returned without ids.
     */
    @Override
    public Fragment createFragment() {

        log("createScreenShareFragment mComponentValid = " + componentValid);
        FileShareFragment fragment = null;
        if (!componentValid) {
            //Intercept all actions and return it immediately.
            Log.e(TAG, "Component invalid return null fragment!");
        } else {
            fragment = new FileShareFragment();
            fragment.setFileShare(false);

            Page2 page = this.sessionInteractor.getSharingPage();
            if (page != null) {
                fragment.setObjectId(page.getObjectId());
                fragment.setPageId(page.getItemId());
            } else {
                Log.e(TAG, "createScreenShareFragment sharing Page is null!");
                log("createScreenShareFragment sharing Page is null!");
            }
        }
        return fragment;
    }

    /**
     * Returns null while no component is active. The new container becomes the share listener
     * before initViews, and setShareListener asks the engine to refresh monitors right after the
     * swap.
     */
    @Override
    public ViewGroup createView(Context context) {
        DsPageContainerView rootView = null;
        if (!componentValid) {
            //Intercept all actions and return it immediately.
        } else {
            rootView = new DsPageContainerView(context);
            setShareListener(rootView);
            rootView.initViews();
        }
        return rootView;
    }

    /**
     * With an engine, the list is applied at once and any stored copy is dropped. Without one, the
     * list is stored, and only startScreenShareConference later hands it to the engine.
     */
    public void setIgnoreViews(List<String> views) {
        log("setIgnoreViews views = " + views);

        if (dsModel != null) {
            dsModel.setSharedViewClasses(views);
            this.ignoreViews = null;
        } else {
            this.ignoreViews = views;
        }
    }

    /**
     * Checks run in order: active component (260), presenter role (516), engine present (261). The
     * result is completed as soon as capture pauses, before any status is published, and the
     * publish passes a null callback. With needSync, only Started or Resumed become Paused, so a
     * second pause while already Paused publishes nothing.
     */
    @Override
    public void pauseShare(boolean needSync, final Callback<Void> result) {
        Log.w(TAG, "pauseShare callback=" + result);
        log("pauseShare mComponentValid=" + componentValid);
        if (!componentValid) {
            if (result != null) {
                result.onFailed(MeetErrorImpl.create(260));
            }
            return;
        }

        // Pause is refused with 516 unless isPresenter() is true.
        if (!this.sessionInteractor.isPresenter()) {
            if (result != null) {
                result.onFailed(MeetErrorImpl.create(516));
            }
            return;
        }

        //Only allow presenter to pause&resume. Attendee's pause&resume API just report error
        if (dsModel != null) {
            dsModel.pauseCapture();
            if (result != null) {
                result.onCompleted(null);
            }

            if (needSync && (ShareState.Started == this.shareState || ShareState.Resumed == this.shareState)) {
                this.shareState = ShareState.Paused;
                this.sessionInteractor.setDesktopShareStatus(ShareState.Paused, null);
            }
        } else {
            log(MeetErrorImpl.create(261).toString());
            if (result != null) {
                result.onFailed(MeetErrorImpl.create(261));
            }
        }
    }


    /**
     * Uses the same check order and early completion as pauseShare. With needSync, only Paused
     * moves to Resumed, so resuming from Started publishes nothing. Resumed still counts as
     * running for a later pause.
     */
    @Override
    public void resumeShare(boolean needSync, final Callback<Void> result) {
        Log.w(TAG, "resumeShare callback=" + result);
        log("resumeShare mComponentValid=" + componentValid);
        if (!componentValid) {
            if (result != null) {
                result.onFailed(MeetErrorImpl.create(260));
            }
            return;
        }

        if (!this.sessionInteractor.isPresenter()) {
            if (result != null) {
                result.onFailed(MeetErrorImpl.create(516));
            }
            return;
        }

        //Only allow presenter to pause&resume.
        if (dsModel != null) {
            dsModel.resumeCapture();
            if (result != null) {
                result.onCompleted(null);
            }

            if (needSync && ShareState.Paused == this.shareState) {
                this.shareState = ShareState.Resumed;
                this.sessionInteractor.setDesktopShareStatus(ShareState.Resumed, null);
            }
        } else {
            log(MeetErrorImpl.create(261).toString());
            if (result != null) {
                result.onFailed(MeetErrorImpl.create(261));
            }
        }
    }


    public void setStateListener(ShareStateListener listener) {
        this.stateListener = listener;
    }

    @Override
    public void setShareListener(ShareEventListener listener) {
        monitorListener = listener;
        // Triggers a monitor refresh after the listener swap; unlike refreshMonitors(), this does
        // not require the engine to be initialized.
        if (dsModel != null) {
            dsModel.refreshMonitors();
        }
    }

    public void setReleaseListener(ShareCallback listener) {
        releaseListener = listener;
    }

    /**
     * Three cases. With no engine, both sinks complete at once. With a sketch page, the presenter
     * side reloads before stopping and the other side stops directly. With no such page, only the
     * engine is stopped.
     */
    private void stopScreenShareSession() {
        Log.w(TAG, "stopScreenShareSession()");
        // With no engine there is nothing to stop, so both one-shot sinks are fired here instead
        // of waiting for onStopped.
        if (dsModel == null) {
            Log.e(TAG, "stopScreenShareSession(), mDSModel is null");
            log("stopScreenShareSession mDSModel is already null!");
            //Notify Sink
            if (releaseListener != null) {
                releaseListener.onDone();
                releaseListener = null;
            }
            if (stopCallback != null) {
                stopCallback.onCompleted(null);
                stopCallback = null;
            }
        } else if (hasScreenSharePage()) {
            // A screen share page exists: the presenter deletes it, an attendee just stops the engine.
            if (this.sessionInteractor.isPresenter()) {
                if (sessionInteractor != null) {
                    log("stopScreenShareSession there is ScreenShare Page,need deletePage for presenter");
                    // On success the page and state are cleared before stopComponent, whose
                    // onStopped then completes stopCallback. On failure stopComponent is not
                    // called, and only stopCallback is failed, with code 1.
                    sessionInteractor.stopScreenSharing(new AsyncCallbacks.Callback<Void>() {

                        @Override
                        public void onCompleted(Void response) {
                            log("Stop screen sharing successfully");


                            sharingPage = null;
                            shareState = ShareState.Stopped;
                            stopComponent();
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            log("stopScreenShareSession fail to stopPageSharing errorCode=" + errorCode + " message=" + message);
                            if (stopCallback != null) {
                                stopCallback.onFailed(
                                        MeetErrorImpl.create(1, "Delete screen share page or broadcast screen share stopping status failed!"));
                                stopCallback = null;
                            }
                        }
                    });
                }
            } else {
                Log.w(TAG, "stopScreenShareSession(), called by Attendee");
                log("stopScreenShareSession for attendee, just stop ScreenShare Core");
                stopComponent();
            }
        } else {
            log("stopScreenShareSession no ScreenShare Page, just stop ScreenShare Core");
            // With no sketch page to remove, the engine is stopped directly, whichever role this
            // side holds.
            if (dsModel != null) {
                Log.w(TAG, "stopScreenShareSession(), called by Presenter");
                stopComponent();
            }
        }
    }

    /**
     * True only when the interactor exists, has a sharing page, and that page is a sketch page;
     * any missing piece gives false.
     */
    public boolean hasScreenSharePage() {
        return this.sessionInteractor != null && this.sessionInteractor.getSharingPage() != null ? this.sessionInteractor.getSharingPage().isSketchPage() : false;
    }

    /**
     * With no engine, both sinks are fired directly. Otherwise this object is passed to
     * DesktopShareEngine.release as the StopCallback, and onStopped is called here when release
     * reports success. The engine and page references are dropped only afterwards, so onStopped
     * and tryReleaseAttendeeBitmap still see dsModel set.
     */
    protected void stopComponent() {
        Log.i(TAG, "stopScreenShareComponent()");
        log("stopScreenShareComponent mDSModel=" + dsModel);

        if (dsModel == null) {
            //Notify Sink
            if (releaseListener != null) {
                releaseListener.onDone();
                releaseListener = null;
            }
            if (stopCallback != null) {
                stopCallback.onCompleted(null);
                stopCallback = null;
            }
        } else {
            //2. Stop DS
            boolean bSuc = DesktopShareEngine.release(this);
            if (!bSuc) {
                Log.w(TAG, "stopScreenShareComponent(), failed to release DS engine");
                log("stopScreenShareComponent failed to release ScreenShare Engine");
            } else {
                onStopped();
            }

            Log.w(TAG, "stopScreenShareComponent() end");
            dsModel = null;
            sharingPage = null;
        }
    }


    /**
     * Reads the binder's desktop_share_is_in_progress flag, or gives false once the SDK or the
     * interactor has been cleared.
     */
    private boolean isShareInProgress() {
        return binderSdk != null && sessionInteractor != null
                ? binderSdk.getBoolean(sessionInteractor.getBinderId(), "", "desktop_share_is_in_progress")
                : false;
    }

    /**
     * Runs once the sharing page is known, and goes on only for page type 80. The presenter starts
     * a conference, while an attendee joins only while the binder still reports a share in
     * progress. A null page or interactor stops here without completing startCallback.
     */
    private void checkScreenShareState() {
        if (sharingPage == null) {
            Log.w(TAG, "checkScreenShareState failed for mDSPage is null");
            return;
        }

        //2. Start or Join screen share conference, only for the desktop share page type
        if (sharingPage.getPageType() == 80) {
            if (this.sessionInteractor == null) {
                Log.w(TAG, "checkScreenShareState failed for mLiveSessionInteractor is null");
            } else if (this.sessionInteractor.isPresenter()) {
                //2.1 For presenter, startScreenShareConference
                startScreenShareConference();
            } else if (isShareInProgress()) {
                //2.2 For attendee, joinScreenShareConference
                joinScreenShareConference();
            }
        }
    }


    /*---------------------------------- Screen Share Conference API Start ----------------------------------------------------*/
    //Presenter
    private void startScreenShareConference() {
        // Does nothing unless initDsModel returns true. The proxy is copied field by field from
        // ProxyConfig only when a non-empty proxy host is set; otherwise the engine gets null.
        // Ignored views stored before the engine existed are applied after startDS, and since
        // dsModel is now set, setIgnoreViews hands them over and clears the stored list.
        log("startScreenShareConference");

        if (initDsModel()) {
            DsModels.ServerConfig dsConfInfo = buildDsConfInfo(null);
            MXNetworkProxy proxy = null;
            if (ProxyConfig.getInstance().getProxy() != null && !TextUtils.isEmpty(ProxyConfig.getInstance().getProxy().proxy)) {
                proxy = new MXNetworkProxy();
                proxy.proxy = ProxyConfig.getInstance().getProxy().proxy;
                proxy.port = ProxyConfig.getInstance().getProxy().port;
                proxy.authorization = ProxyConfig.getInstance().getProxy().authorization;
                proxy.name = ProxyConfig.getInstance().getProxy().name;
                proxy.pass = ProxyConfig.getInstance().getProxy().pass;
                proxy.httpEnabled = ProxyConfig.getInstance().getProxy().httpEnabled;
                proxy.httpsEnabled = ProxyConfig.getInstance().getProxy().httpsEnabled;
                proxy.socket5Enabled = ProxyConfig.getInstance().getProxy().socket5Enabled;
            }
            dsModel.startDS(dsConfInfo, proxy);
            if (ignoreViews != null) {
                setIgnoreViews(ignoreViews);
            }

        }
    }

    //Attendee
    private void joinScreenShareConference() {
        // Same engine and proxy setup as the presenter path, but it connects with joinDS and
        // leaves stored ignored views unapplied.
        log("joinScreenShareConference");

        if (initDsModel()) {
            //prepare ds conference info
            DsModels.ServerConfig dsConfInfo = buildDsConfInfo(null);

            MXNetworkProxy proxy = null;
            if (ProxyConfig.getInstance().getProxy() != null && !TextUtils.isEmpty(ProxyConfig.getInstance().getProxy().proxy)) {
                proxy = new MXNetworkProxy();
                proxy.proxy = ProxyConfig.getInstance().getProxy().proxy;
                proxy.port = ProxyConfig.getInstance().getProxy().port;
                proxy.authorization = ProxyConfig.getInstance().getProxy().authorization;
                proxy.name = ProxyConfig.getInstance().getProxy().name;
                proxy.pass = ProxyConfig.getInstance().getProxy().pass;
                proxy.httpEnabled = ProxyConfig.getInstance().getProxy().httpEnabled;
                proxy.httpsEnabled = ProxyConfig.getInstance().getProxy().httpsEnabled;
                proxy.socket5Enabled = ProxyConfig.getInstance().getProxy().socket5Enabled;
            }

            dsModel.joinDS(dsConfInfo, proxy);
        }
    }

    private DsModels.ServerConfig buildDsConfInfo(GenericEntity pageInfo) {
        if (binderSdk == null || sessionInteractor == null) {
            return new DsModels.ServerConfig();
        }

        DsModels.ServerConfig dsConfInfo = new DsModels.ServerConfig();
        String binderId = sessionInteractor.getBinderId();
        String dsconftoken = binderSdk.getString(binderId, "", "desktop_share_conf_token");
        String dsconfip = binderSdk.getString(binderId, "", "desktop_share_conf_ip");
        String dsconfaddr = binderSdk.getString(sessionInteractor.getBinderId(), "", "desktop_share_conf_address");
        String dsconfid = binderSdk.getString(binderId, "", "desktop_share_conf_id");
        long dsconfport = binderSdk.getLong(binderId, "", "desktop_share_conf_port");
        // The stored port is a long and is narrowed with a plain cast.
        dsConfInfo.port = (int) dsconfport;

        dsConfInfo.dsId = binderSdk.getString(binderId, "", "desktop_share_id");
        String url = binderSdk.getString(binderId, "", "desktop_share_conf_url");
        log("DS server url: " + url);

        if (!StringUtils.isEmpty(url)) {
            dsConfInfo.serverAddr = url;
        } else {
            dsConfInfo.serverAddr = String.format("wss://%s:%d/ds", !TextUtils.isEmpty(dsconfaddr) ? dsconfaddr : dsconfip, dsConfInfo.port);
        }
        // secure follows isPresenter(), so it is true only on the presenter side.
        dsConfInfo.secure = this.sessionInteractor.isPresenter();
        dsConfInfo.token = "MDS " + dsconfid + ":" + dsconftoken;

        dsConfInfo.rosterId = this.sessionInteractor.getMyRoster().getUserId();

        String sessionKey = this.sessionInteractor.getPresenterRoster().getUserId();
        dsConfInfo.sessionKey = sessionKey;
        return dsConfInfo;
    }

    /**
     * Fetches the engine singleton only when none is held, and installs the event sink only in
     * that case. Returns true only when an engine is held and reports that it is not yet
     * initialized. An initialized engine, or no engine at all, gives false, and the callers then
     * skip starting or joining.
     */
    private boolean initDsModel() {
        if (dsModel == null) {
            dsModel = DesktopShareEngine.getInstance();

            if (dsModel != null) {
                dsModel.setEngineSink(new DesktopShareEngine.EngineSink() {
                    @Override
                    public void onMonitorRemoved(DsModels.Monitor mon) {
                        log("OnMonitorUnshared monitor= " + mon);
                        if (monitorListener != null) {
                            monitorListener.onMonitorUnshared(toMonitorInfo(mon));
                        }
                    }

                    // Here a monitor is reported shared: the frame bitmap is sized to it before
                    // the listener hears onMonitorShared.
                    @Override
                    public void onMonitorCursor(DsModels.Monitor mon, int[] pMonitorBuf) {
                        log("OnMointorShared monitor= " + mon);
                        updateMonitorBitmap(mon);
                        if (monitorListener != null) {
                            monitorListener.onMonitorShared(toMonitorInfo(mon), pMonitorBuf);
                        }
                    }

                    @Override
                    public void onMonitorUpdated(DsModels.Monitor mon, Rect rcUpdated, int[] pMonitorBuf) {
                        // A frame is allocated here only when none exists yet, so an update that
                        // arrives before any shared event still gets a bitmap; size changes are
                        // handled only on the shared path.
                        if (monitorData == null) {
                            log("OnMointorUpdatedWithBuf mMonBmpData= " + monitorData + "rcUpdated=" + rcUpdated);

                            updateMonitorBitmap(mon);
                        }

                        if (monitorListener != null) {
                            monitorListener.onMonitorUpdated(toMonitorInfo(mon), rcUpdated, pMonitorBuf);
                        }
                    }

                    @Override
                    public void onMouseInfo(DsModels.DsRemoteInfo info) {
                        // Null remote info is dropped rather than converted.
                        if (monitorListener != null && info != null) {
                            monitorListener.onMouseUpdate(toMouseInfo(info));
                        }
                    }

                    private MouseInfo toMouseInfo(DsModels.DsRemoteInfo out) {
                        MouseInfo in = new MouseInfo();
                        in.monitorId = out.id;
                        in.cursorPos = out.position;
                        in.cursorFrame = toCursorInfo(out.state);
                        return in;
                    }

                    private ScreenFrame toCursorInfo(DsModels.DsCacheData out) {
                        ScreenFrame in = new ScreenFrame();
                        // The image is JPEG data; bitsPerPixel carries its byte count.
                        in.pixels = out.bytes;
                        in.bitsPerPixel = out.dataSize;
                        if (out.size != null) {
                            in.width = out.size.width;
                            in.height = out.size.height;
                        }
                        return in;
                    }

                    @Override
                    public void onSessionClosed() {
                        // Only logged; state and callbacks stay as they are.
                        Log.w(TAG, "OnDisconnected mLiveSessionInteractor=" + sessionInteractor);
                        log("OnDisconnected mLiveSessionInteractor=" + sessionInteractor);


                    }

                    @Override
                    public void onStarted() {
                        log("OnConnected mIsJoinShare=" + isJoining + " mTopActivity=" + topActivity);
                        // isJoining picks the path: joining only marks the component valid and
                        // completes the start, while presenting publishes Started first.
                        if (isJoining) {
                            //Set Active to view screen share.
                            componentValid = true;

                            if (startCallback != null) {
                                startCallback.onCompleted(null);
                                startCallback = null;
                            }
                        } else {
                            Log.i(TAG, "OnConnected, setDesktopShare Status Started");

                            if (sessionInteractor != null) {
                                // The presenter may have changed while connecting, so isPresenter()
                                // is checked again before publishing Started.
                                if (!sessionInteractor.isPresenter()) {
                                    Log.e(TAG, "OnConnected, presenter changed!");
                                    if (startCallback != null) {
                                        startCallback.onFailed(MeetErrorImpl.create(517));
                                        startCallback = null;
                                    }
                                } else {
                                    sessionInteractor.setDesktopShareStatus(ShareState.Started, new AsyncCallbacks.Callback<Void>() {
                                        @Override
                                        public void onCompleted(Void response) {
                                            log("OnConnected setDesktopShareStatus onCompleted");
                                            // State and validity change only after the server
                                            // accepts the Started status. Capture then starts on
                                            // the current top activity's decor view, and is
                                            // skipped when no activity is known.
                                            shareState = ShareState.Started;
                                            componentValid = true;

                                            if (topActivity != null) {
                                                dsModel.startCapture(topActivity.getWindow().getDecorView());
                                            }

                                            if (startCallback != null) {
                                                startCallback.onCompleted(null);
                                                startCallback = null;
                                            }
                                        }

                                        @Override
                                        public void onError(int errorCode, String message) {
                                            log("OnConnected errorCode =" + errorCode + " message=" + message);
                                            if (startCallback != null) {
                                                startCallback.onFailed(MeetErrorImpl.create(1, "Publish screen share status failed!"));
                                                startCallback = null;
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    }

                    // A pending start fails with 3 and nothing more happens. Once the share is
                    // running there is no start callback, so the session is stopped instead and
                    // the view listener is told it was disconnected, also with 3.
                    @Override
                    public void onAuthFailed() {
                        Log.e(TAG, "OnProxyFailed need set proxy");
                        log("OnProxyFailed mStartSharingCallback=" + startCallback);

                        if (startCallback != null) {
                            startCallback.onFailed(MeetErrorImpl.create(3));
                            startCallback = null;
                        } else {
                            stopScreenShareSession();
                            if (listener != null) {
                                listener.onScreenShareDisconnected(ScreenShareProviderImpl.this, MeetErrorImpl.create(3));
                            }
                        }
                    }

                    @Override
                    public void onStoppedSharing() {
                        Log.e(TAG, "onDSStopped");
                        log("onDSStopped");
                    }
                });
            }
        }

        if (dsModel == null || dsModel.isInit()) {
            Log.w(TAG, "checkToInitDSModel");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Marks the component invalid first. The presenter closes page sharing through the interactor
     * without a callback, while an attendee frees its frame bitmap; both one-shot sinks then fire.
     * When the interactor is already cleared, it returns right after invalidating, without firing
     * the sinks.
     */
    @Override
    public void onStopped() {
        Log.w(TAG, "OnDSEngineStopped() mLiveSessionInteractor=" + sessionInteractor);
        log("OnDSEngineStopped on ScreenShare Core Stopped mComponentValid=" + componentValid);

        componentValid = false;

        if (sessionInteractor == null) {
            return;
        } else if (sessionInteractor.isPresenter()) {
            Log.i(TAG, "OnDSEngineStopped(), it is presenter");
            // The isPresenter() side closes through the interactor. The other side only frees its
            // bitmap.
            sessionInteractor.stopPageSharing(null);
        } else {
            tryReleaseAttendeeBitmap();
        }

        //Notify Sink
        if (releaseListener != null) {
            releaseListener.onDone();
            releaseListener = null;
        }

        if (stopCallback != null) {
            stopCallback.onCompleted(null);
            stopCallback = null;
        }

        Log.w(TAG, "OnDSEngineStopped() end");
    }

    /**
     * Skipped unless the engine exists and is initialized.
     */
    @Override
    public void refreshMonitors() {
        log("refreshSharingInfo mDSModel= " + dsModel);

        if (dsModel != null && dsModel.isInit()) {
            dsModel.refreshMonitors();
        }
    }


    /**
     * Returns the current frame bitmap, or null before any frame exists. The image itself is null
     * when its allocation failed or it was released.
     */
    @Override
    public Bitmap captureBitmap() {
        if (this.monitorData == null) {
            Log.e(TAG, "getMonitorBitmap mMonBmpData is null!");
            return null;
        } else {
            return this.monitorData.image;
        }
    }

    @Override
    public void setViewListener(ShareViewListener listener) {
        this.annotator = listener;
    }

    /*---------------------------------- Screen Share Media API Start ----------------------------------------------------*/
    private MonitorInfo toMonitorInfo(DsModels.Monitor mon) {
        // Maps the engine's monitor into a MonitorInfo, with deviceName becoming name.
        MonitorInfo monitorInfo = new MonitorInfo();
        monitorInfo.id = mon.id;
        monitorInfo.rect = mon.rect;
        monitorInfo.flags = mon.flags;
        monitorInfo.name = mon.deviceName;
        return monitorInfo;
    }

    /**
     * Takes the interactor's current sharing page and syncs pageItemId to it, so onPageUnloaded
     * accepts this share's unload. Returns false when the interactor or its page is missing.
     */
    private boolean initAttendeeView() {
        boolean success = true;
        //0 init some fields
        if (this.sessionInteractor != null) {
            sharingPage = this.sessionInteractor.getSharingPage();
            if (null == sharingPage) {
                Log.e(TAG, "initAttendeeView there isn't sharing page!");
                success = false;
            } else {
                if (!TextUtils.equals(pageItemId, sharingPage.getItemId())) {
                    pageItemId = sharingPage.getItemId();
                }
            }
        } else {
            success = false;
        }
        return success;
    }

    /**
     * Keeps one ARGB_8888 bitmap sized to the shared monitor. A live bitmap of the same size is
     * kept. A recycled one is only cleared, which leaves allocation to the next call. A size
     * change recycles the old bitmap and allocates a new one. For example, a 1280x720 monitor
     * needs 1280*720*4 = 3,686,400 bytes. A null or zero-sized rect leaves the frame unchanged,
     * and out of memory leaves no new bitmap.
     */
    private void updateMonitorBitmap(DsModels.Monitor monitor) {
        MonitorInfo newMonitor = toMonitorInfo(monitor);
        if (monitorData == null) {
            monitorData = new ShareFrame();
        }

        boolean isDifferentSize = false;
        if (!isSameMonitorSize(monitorData.monitor, newMonitor)) {
            isDifferentSize = true;
        }

        if (monitorData.image != null) {
            if (monitorData.image.isRecycled()) {
                monitorData.image = null;
                System.gc();
                return;
            }

            //check monitor
            if (!isDifferentSize) {
                return;
            }

            monitorData.image.recycle();
            System.gc();
            // Goes on only if recycle actually took effect.
            if (!monitorData.image.isRecycled()) {
                return;
            }
        }

        Rect monRect= monitor.rect;
        if (null == monRect || monRect.width() == 0 || monRect.height() == 0) {
            return;
        }
        // The monitor is recorded only once its rect is usable, so the next size comparison uses
        // it.
        monitorData.monitor = toMonitorInfo(monitor);
        try {
            // Create an empty bitmap
            monitorData.image = Bitmap.createBitmap(monRect.width(), monRect.height(), Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            System.gc();
            log("initSSAttendeeBitmap createBitmap out of memory");
        }
    }

    /**
     * Does nothing without a frame or an engine; stopComponent reaches this through onStopped
     * while dsModel is still set. Otherwise the image is recycled and cleared and the monitor
     * forgotten, so the next shared frame allocates afresh.
     */
    private void tryReleaseAttendeeBitmap() {
        log("tryReleaseSSAttendeeBitmap");
        if (monitorData == null || dsModel == null)
            return;

        if (monitorData.image == null) {
            monitorData.monitor = null;
            return;
        } else if (monitorData.image.isRecycled()) {
            monitorData.image = null;
            return;
        }

        monitorData.image.recycle();
        monitorData.image = null;
        monitorData.monitor = null;
        System.gc();
    }

    /**
     * Compares width and height only and ignores position, so a 1920x1080 monitor at another
     * offset still matches. A null side counts as different, so the first frame always allocates.
     */
    private boolean isSameMonitorSize(MonitorInfo monitor1, MonitorInfo monitor2) {
        if (monitor1 == null || monitor2 == null)
            return false;

        if (monitor1.rect.width() != monitor2.rect.width() || monitor1.rect.height() != monitor2.rect.height()) {
            return false;
        }
        return true;
    }

    /**
     * Completes the callback synchronously with true when this user already presents. Otherwise it
     * asks the interactor to make this user the presenter, passing fromNotification through.
     * Without an interactor, it reports the code and message of error 260 through onError.
     */
    private void forceToBePresenter(boolean fromNotification, final AsyncCallbacks.Callback<Boolean> callback) {
        log("forceToBePresenter");

        if (sessionInteractor == null) {
            if (callback != null) {
                callback.onError(MeetErrorImpl.create(260).getCode(), MeetErrorImpl.create(260).getMessage());
            }
        } else if (!sessionInteractor.isPresenter()) {
            sessionInteractor.setPresenterToSelf(fromNotification, callback);
        } else {
            callback.onCompleted(true);
        }
    }

    /**
     * Reconnect notices are only logged; share state is left as it is.
     */
    @Override
    public void onSessionReconnecting() {
        log("onSessionReconnecting");
    }

    @Override
    public void onSessionReconnected() {
        log("onSessionReconnected");
    }

    @Override
    public void onSessionReconnectFailed() {
        log("onSessionReconnectingTimeout");
    }

    /**
     * Undo and redo carry no color, width or points, while the eraser sends its single point.
     */
    @Override
    public void sendUndo() {
        this.updateDrawing(DsModels.AnnotationEvent.DS_ANNOTATIONEVENT_UNDO, 0, 0, new ArrayList<Point>());
    }

    @Override
    public void sendRedo() {
        this.updateDrawing(DsModels.AnnotationEvent.DS_ANNOTATIONEVENT_REDO, 0, 0, new ArrayList<Point>());
    }

    @Override
    public void sendErasePoint(Point point) {
        List<Point> extraPoints = new ArrayList<Point>();
        extraPoints.add(point);
        this.updateDrawing(DsModels.AnnotationEvent.DS_ANNOTATIONEVENT_ERASER, 0, 0, extraPoints);
    }

    @Override
    public void updateDrawing(DsModels.AnnotationEvent annoElement, int rgb, int width, List<Point> points) {
        Log.d(TAG, "annoElement: " + annoElement + ", " + Integer.toHexString(rgb) + ", " + width + ", " + points);
        // Annotations are dropped when no engine is held.
        if (dsModel != null) {
            // Swap the red and blue channels (ARGB to ABGR)
            int abgr = (0xFF00FF00 & rgb) + ((0x000000FF & rgb) << 16) + ((0x00FF0000 & rgb) >> 16);
            // For rgb 0xFF112233, the alpha and green bits stay as 0xFF002200, 0x33 moves up to
            // 0x330000 and 0x11 moves down, which sums to 0xFF332211.
            dsModel.sendAnnotationControl(annoElement, abgr, width, points);
        }
    }

    @Override
    public ShareViewListener getShareViewListener() {
        return this.annotator;
    }
}
