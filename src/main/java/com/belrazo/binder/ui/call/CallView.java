/*
 * Screen-side callbacks a call presenter drives: call state, peer name and avatar, speaker state,
 * invitees, mute results, share and call errors, and the switch to the meeting UI after sharing,
 * video or invites succeed.
 */
package com.belrazo.binder.ui.call;

import com.belrazo.binder.ui.base.BaseView;
import com.belrazo.binder.ui.vo.SortableItem;
import com.belrazo.sdk.meet.CallSession;
import com.belrazo.sdk.meet.model.CallState;

import java.util.List;

public interface CallView extends BaseView {
    void onMuteFailed(int errorCode, String errorMessage);

    void setCallSession(CallSession session);

    void showCallState(CallState state);

    void showInvitees(List<SortableItem> inviteeList);

    void onShareError(int errorCode);

    public void onCallError(int errorCode);

    public void showPeerName(String name);

    public void showPeerAvatar(String imageUrl);

    public void setSpeakerChecked(boolean speakerOn);

    public void switchToMeet(boolean showMeetUI);

    public void onMuteChanged();

    public void onScreenShareStarted();
}
