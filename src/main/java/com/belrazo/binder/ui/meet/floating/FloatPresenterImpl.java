/*
 * Keeps the floating meeting view in step with the meeting. bindModel registers the presenter on
 * the EventBus, and destroy unregisters it. The subscribed handlers either push a single value
 * into the view or rebuild it through updateBriefView, which reads all state from the MeetManager
 * singleton. attachView sets the view reference and detachView clears it. Each path that touches
 * the view checks for null first, so events that arrive while no view is attached change nothing.
 */
package com.belrazo.binder.ui.meet.floating;

import com.belrazo.binder.R;
import com.belrazo.binder.callback.MeetUiSettings;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.Roster;
import com.belrazo.binder.ui.meet.EventBus;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.meetsdk.MeetMember;
import com.belrazo.meetsdk.MeetSdk;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.List;

public class FloatPresenterImpl implements FloatPresenter {
    private static final String TAG = FloatPresenterImpl.class.getSimpleName();

    private FloatView view;

    @Override
    public void bindModel(Void data) {
        EventBus.register(this);
    }

    @Override
    public void destroy() {
        EventBus.unregister(this);
    }

    @Override
    public void attachView(FloatView view) {
        this.view = view;

        // Fills the view at once from the current meeting state instead of waiting for the next
        // event.
        updateBriefView();
    }

    @Override
    public void detachView() {
        this.view = null;
    }


    @Subscribe
    public void onSubscribeEvent(EventBus.SwitchEvent event) {
        switch (event.getId()) {
            case 1281: // recording state changed
                if (view != null) {
                    // The event's tag carries the new state, cast here to MeetSdk.SessionState.
                    view.setRecordingState((MeetSdk.SessionState) event.getTag());
                }
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onSubscribeEvent(EventBus.PayloadEvent event) {
        switch (event.getId()) {
            case 2058: // chat badge changed
                if (view != null) {
                    // The count is read back from MeetManager rather than taken from the event.
                    view.setChatBadge(MeetManager.getInstance().getUnreadMessageCount());
                }
            default:
                break;
        }
    }

    @Subscribe
    public void onSubscribeEvent(EventBus.QuadEvent event) {
        switch (event.getId()) {
            // Each of these ids triggers a full rebuild of the view through updateBriefView.
            case 514:
            case 517:
            case 518:
            case 519:
            case 520:
                updateBriefView();
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onProcessMeetSelfEvent(EventBus.FlagEvent event) {
        switch (event.getId()) {
            case 257:
                if (view != null) {
                    // This id tells the view that the meeting is over, so it can take itself down.
                    view.onMeetEnded();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds all of the view's content from MeetManager, and returns early when no meeting is in
     * progress or no view is attached. The main area is chosen first, either the peer avatar or
     * the meeting ID. Sharing state may then replace it, because each show method on the view
     * clears the previous content. The chat badge, audio icon and recording mark are refreshed
     * last in every case.
     */
    private void updateBriefView() {
        if (!MeetManager.getInstance().isMeetInProgress()) {
            Log.w(TAG, "updateBriefView(), <mSessionProvider> cannot be null!");
            return;
        }
        if (view == null) {
            Log.w(TAG, "updateBriefView(), <mView> cannot be null!");
            return;
        }

        List<MeetMember> participants = MeetManager.getInstance().getParticipants();
        // Only a two-person meeting shows the other participant's avatar; with three participants,
        // for example, the meeting ID is shown instead. The peer is cast to Roster for the view.
        if (participants != null && participants.size() == 2) {
            Roster peer = null;
            for (MeetMember p : participants) {
                if (!p.isMyself()) {
                    peer = (Roster) p;
                    break;
                }
            }
            if (peer != null) {
                view.showPeerAvatar(peer);
            } else {
                // With hideMeetID set, null is passed, which clears the page and avatar but leaves
                // the topic text unchanged.
                view.showSession(!MeetUiSettings.getCustomizeUIConfig().getMeetOptions().hideMeetID ?
                        MeetManager.getInstance().getMeetId() : null);
            }
        } else {
            view.showSession(!MeetUiSettings.getCustomizeUIConfig().getMeetOptions().hideMeetID ?
                    MeetManager.getInstance().getMeetId() : null);
        }

        // A presenter sees a text title naming what they share, while other participants see the
        // shared page itself.
        if (MeetManager.getInstance().isPresenter()) {
            if (MeetManager.getInstance().isScreenSharing()) {
                if (view != null) {
                    view.showTitleResource(R.string.screen_is_sharing);
                }
            } else if (MeetManager.getInstance().isFilePresenting()) {
                if (view != null) {
                    view.showTitleResource(R.string.page_is_sharing);
                }
            }
        } else {
            if (MeetManager.getInstance().isScreenSharing() ||
                    MeetManager.getInstance().isFilePresenting()) {
                // Passes isPresenter(), which returned false when this branch was chosen.
                view.setBorderVisible(MeetManager.getInstance().isPresenter());
                Page2 page = MeetManager.getInstance().getSharingPage();
                view.showSharingPage(page);
            }
        }

        view.setChatBadge(MeetManager.getInstance().getUnreadMessageCount());
        view.updateAudioState(MeetManager.getInstance().getMyRoster());
        view.setRecordingState(MeetManager.getInstance().getRecordingState());
    }
}
