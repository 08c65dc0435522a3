/*
 * Exposes a participant's protected roster to code in other packages.
 */
package com.belrazo.sdk.meet.model;

import com.belrazo.binder.model.entity.Roster;

public class MeetParticipantModelHelper {
    public static Roster getSessionRoster(MeetParticipant participant) {
        return participant.getRoster();
    }
}
