/*
 * Declares the callbacks a participant presenter uses to push data to the participant screen: the
 * member list, single members entering, updating or leaving, role changes, audio network-quality
 * entries, host-control visibility and invite completion.
 */
package com.belrazo.binder.ui.meet.participant;

import com.belrazo.binder.model.entity.Roster;
import com.belrazo.binder.ui.base.BaseView;
import com.belrazo.meetsdk.MeetMember;
import com.belrazo.meetsdk.NetworkQualityMonitor;

import java.util.List;

public interface ParticipantView extends BaseView {
    void showRosters(List<MeetMember> rosterList);

    void onRosterEntered(Roster roster);

    void onRolesChanged();

    void onRosterUpdated(Roster roster);

    void updateAudioStates(List<NetworkQualityMonitor.NetworkQualityEntry> list);

    void setHostControlsVisible(boolean visible);

    void onInviteSent();

    void onRosterLeft(Roster roster);

}
