/*
 * Drives the ring screen from meet status events and a timer. bindModel subscribes a
 * MeetStatusServiceImpl to the board's status, and attachView starts a 30-second timeout that
 * calls onRingTimeout. Roster joins and the meet's end are forwarded to the attached view.
 * detachView drops the view and every pending handler task; destroy also unsubscribes and discards
 * the handler.
 */
package com.belrazo.binder.ui.meet.ring;

import android.os.Handler;

import com.belrazo.binder.callback.MeetUiSettings;
import com.belrazo.binder.model.entity.Roster;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.model.service.MeetStatusService;
import com.belrazo.binder.model.service.MeetStatusServiceImpl;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.util.Log;

public class MeetRingPresenterImpl implements MeetStatusService.MeetStatusListener, MeetRingPresenter {
    private static final String TAG = MeetRingPresenterImpl.class.getSimpleName();
    private MeetRingView view;
    private MeetStatusService meetModel;
    private Userboard meet;
    private Handler handler;
    private Runnable timeoutTask;

    public MeetRingPresenterImpl() {
        // The no-argument Handler binds to the creating thread's Looper, so the presenter must be
        // created on a thread that has one, such as the main thread.
        this.handler = new Handler();
        this.timeoutTask = null;
    }

    @Override
    public void bindModel(Userboard data) {
        this.meet = data;
        this.meetModel = new MeetStatusServiceImpl();
        this.meetModel.bind(data, this);
        this.meetModel.subscribe();
    }

    @Override
    public void destroy() {
        if (meetModel != null) {
            meetModel.unsubscribe();
            meetModel = null;
        }
        if (handler != null) {
            handler.removeCallbacks(timeoutTask);
            // After destroy the handler is null, so attachView and detachView must not be called
            // again.
            handler = null;
            timeoutTask = null;
        }
    }

    @Override
    public void attachView(MeetRingView view) {
        this.view = view;
        // The timeout checks view when it runs, so it does nothing once detachView has cleared the
        // view.
        handler.postDelayed(timeoutTask =new Runnable() {
            @Override
            public void run() {
                if (MeetRingPresenterImpl.this.view != null) {
                    MeetRingPresenterImpl.this.view.onRingTimeout();
                }
            }
        }, 30 * 1000);
    }

    @Override
    public void detachView() {
        this.view = null;
        // Passing null removes every callback and message, including the timeout task.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void joinMeet() {
        MeetManager.getInstance().joinScheduledMeet(meet, new MeetManager.MeetJoinCallback() {
            @Override
            public void onMeetJoined(String meetId) {
                Log.i(TAG, "onMeetJoined: meetId={}", meetId);
                // An app-level start listener takes precedence over opening the meet screen; a
                // failed join is only logged.
                if (MeetUiSettings.getOnStartMeetListener() != null) {
                    MeetUiSettings.getOnStartMeetListener().onMeetStarted(meetId, MeetManager.getInstance().getMeetUrl());
                } else if (view != null) {
                    view.openMeetScreen();
                }
            }

            @Override
            public void onMeetJoinFailed(int errorCode, String errorMsg) {
                Log.e(TAG, "onMeetJoinFailed: errCode={}, errMsg={}", errorCode, errorMsg);
            }
        });
    }

    @Override
    public void onRosterAdded(Roster roster) {
        Log.i(TAG, "onUserRosterEnter()");
        if (view != null) {
            // Any roster addition closes the ring; removals and not-joined events are only logged.
            view.onUserJoined();
        }
    }

    @Override
    public void onRosterRemoved(Roster roster) {
        Log.i(TAG, "onUserRosterLeft()");
    }

    @Override
    public void onUserNotJoined() {
        Log.i(TAG, "onUserNotJoin()");
    }

    @Override
    public void onMeetEnded() {
        Log.i(TAG, "onMeetEnded()");
        if (view != null) {
            view.onMeetEnded();
        }
    }
}
