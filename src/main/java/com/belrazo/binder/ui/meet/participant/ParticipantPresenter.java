package com.belrazo.binder.ui.meet.participant;

import com.belrazo.binder.model.entity.Roster;
import com.belrazo.binder.ui.base.Presenter;

/**
 * Actions the participant fragments delegate. The fragment calls attachView in onViewCreated and
 * detachView in onDestroyView.
 */
public interface ParticipantPresenter extends Presenter<ParticipantView, Void> {

    /**
     * Action mute self(me)
     */
    void muteSelf();

    /**
     * Action mute roster
     * @param roster
     */
    void muteRoster(Roster roster);

    /**
     * Action Unmute self(me)
     */
    void unmuteSelf();

    /**
     * Action unmute roster
     * @param roster
     */
    void unmuteRoster(Roster roster);

    /**
     * Action reclaim host
     */
    void reclaimHost();

    /**
     * Make roster as host
     * @param roster
     */
    void makeHost(Roster roster);

    /**
     * Gives the roster the presenter role.
     */
    void makePresenter(Roster roster);

    /**
     * Re-invites a roster that has not responded.
     */
    void inviteAgain(Roster roster);

    /**
     * Mutes every participant.
     */
    void muteAll();

    void updateHostControls(Roster roster);

    void leaveAudio();

    void refreshHostControls();
}
