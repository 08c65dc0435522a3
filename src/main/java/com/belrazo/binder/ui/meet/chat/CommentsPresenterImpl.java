/*
 * Connects the chat screen to the meeting's chat provider and the app event bus. bindModel
 * subscribes to the bus and destroy unsubscribes. attachView and detachView set and clear the
 * single CommentsView that receives updates. On attach the presenter joins the chat and pushes the
 * provider's current messages. After that, bus events with three specific ids are forwarded to the
 * view as message lists, and outgoing text goes to the provider with a callback that only logs the
 * outcome.
 */
package com.belrazo.binder.ui.meet.chat;

import com.belrazo.binder.ui.meet.EventBus;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.meetsdk.Callback;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.meetsdk.MeetParticipant2;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.List;

public class CommentsPresenterImpl implements CommentsPresenter {
    private static final String TAG = CommentsPresenterImpl.class.getSimpleName();

    private CommentsView view;

    @Override
    public void bindModel(Void model) {
        EventBus.register(this);
    }

    @Override
    public void destroy() {
        EventBus.unregister(this);
    }

    @Override
    public void attachView(CommentsView v) {
        view = v;

        // joinChat runs on every attach, before the provider is read, so each recreated view
        // triggers it again.
        MeetManager.getInstance().joinChat();

        if (MeetManager.getInstance().getChatProvider() != null) {
            view.showMessages(MeetManager.getInstance().getChatProvider().getMessages());
        }
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void sendMessage(String text) {
        // With no chat provider the text is dropped without any callback or error.
        if (MeetManager.getInstance().getChatProvider() != null) {
            MeetManager.getInstance().getChatProvider().sendChat(text, new Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    onSuccess(result);
                }

                // onCompleted forwards here. Success and failure are only logged, and the view is
                // never told either outcome.
                public void onSuccess(Void returnValue) {
                    Log.d(TAG, "sendChat(), success={}", returnValue);
                }

                @Override
                public void onFailed(MeetError meetError) {
                    Log.e(TAG, "sendChat(), code={}, message={}", meetError.getCode(), meetError.getMessage());
                }
            });
        }
    }

    /**
     * Runs for every PayloadEvent while the presenter is registered, and ignores ids other than
     * the three below. Events that arrive while no view is attached are dropped; the next
     * attachView reloads the full list from the provider.
     */
    @Subscribe
    public void onSubscribeEvent(final EventBus.PayloadEvent event) {
        int eventId = event.getId();
        switch (eventId) {
            case 2058: {
                if (view != null) {
                    // The payload must be a List of MeetParticipant2, which the fragment then
                    // casts item by item to Comment.
                    view.addMessages((List<MeetParticipant2>) event.payload);
                }
            }
            break;
            case 2059: {
                if (view != null) {
                    view.refreshMessages((List<MeetParticipant2>) event.payload);
                }
            }
            break;
            case 2060: {
                if (view != null) {
                    view.prependMessages((List<MeetParticipant2>) event.payload);
                }
            }
            break;
        }
    }
}
