/*
 * Presenter behind the incoming-call screen. bindModel keeps the Call and registers on the
 * greenrobot default bus. onCallEvent forwards the state of UPDATE events to the attached view,
 * and reject asks ChatClientImpl to reject the call. destroy must follow bindModel so the
 * registration is undone.
 */
package com.belrazo.binder.ui.call.uc;

import com.belrazo.sdk.chat.impl.ChatClientImpl;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.sdk.meet.model.Call;
import com.belrazo.util.Log;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CallPresenterImpl implements CallPresenter {
    private static final String TAG = CallPresenterImpl.class.getSimpleName();

    private CallView view;
    private Call call;

    @Override
    public void bindModel(Call data) {
        this.call = data;
        EventBus.getDefault().register(this);
    }

    @Override
    public void destroy() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallEvent(CallManager.CallEvent event) {
        // The state forwarded is taken from event.getCall(), which is not compared with the bound
        // call; other event types are ignored.
        if (event.getEventType() == CallManager.CallEventType.UPDATE) {
            Log.i(TAG, "onCallUpdated");
            if (this.view != null) {
                this.view.onCallStateChanged(event.getCall().getState());
            }
        }
    }

    @Override
    public void attachView(CallView view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        // After detachView, bus events and the reject callback no longer reach a view, because
        // both check for null.
        this.view = null;
    }

    @Override
    public void reject() {
        // On success only a log line is written and the view stays open; IncomingCallActivity
        // closes once a following UPDATE reports a state such as DECLINED. On error the view is
        // closed at once.
        ChatClientImpl.getInstance().rejectCall(call, new AsyncCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                onRejected(result);
            }

            public void onRejected(Void result) {
                Log.i(TAG, "rejectCall: completed");
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "rejectCall: errorCode={}, errorMsg", errorCode, errorMsg);
                if (view != null) {
                    view.finishCall();
                }
            }
        });
    }

}
