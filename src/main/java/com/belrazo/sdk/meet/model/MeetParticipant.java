package com.belrazo.sdk.meet.model;

import com.belrazo.binder.model.entity.Roster;

/**
 * Abstraction layer of MeetParticipant. Represents a participant who is invited to meet. User can
 * get the basic information about the participant, but cannot modify it.
 *
 */
public class MeetParticipant {
    private final String uniqueId;
    private final String orgId;
    /**
     * Not exposed publicly; readable only through the protected getRoster, for example by
     * MeetParticipantModelHelper.
     */
    private final Roster roster;
    private final Status status;

    /**
     * Participant's status.
     * <p/>
     * <code>Invited</code> - The user has been invited but not joining.
     * <code>NoResponse</code> - The user failed to respond.
     * <code>Joined</code> - The user has joined meet.
     * <code>Left</code> - The user has left meet.
     */
    public enum Status {
        Invited,
        NoResponse,
        Joined,
        Left
    }

    /**
     * Only SDK internal code should use this constructor in order to change status. For applications,
     * they should get instance from API only.
     */
    public MeetParticipant(Roster roster, String uniqueId, String orgId, Status status) {
        // Values are stored as given without null checks, and there are no setters, so a status
        // change needs a new instance.
        this.uniqueId = uniqueId;
        this.orgId = orgId;
        this.status = status;
        this.roster = roster;
    }

    /**
     * Get participant's unique identifier.
     *
     * @return Participant's unique identifier.
     */
    public String getUniqueID() {
        return uniqueId;
    }

    /**
     * Get participant's organization identifier.
     *
     * @return Participant's organization identifier.
     */
    public String getOrgID() {
        return orgId;
    }

    /**
     * Get participant's current status.
     *
     * @return Participant's current status.
     */
    public Status getStatus() {
        return status;
    }

    /**
     * Labels use m-prefixed names that differ from the field names; the roster appears through its
     * own toString.
     */
    @Override
    public String toString() {
        return "MeetParticipant{" +
                "mUniqueID='" + uniqueId + '\'' +
                ", mOrgID='" + orgId + '\'' +
                ", mRoster='" + roster + '\'' +
                ", mStatus=" + status +
                '}';
    }

    /**
     * Protected, so the same-package MeetParticipantModelHelper can read it.
     */
    protected Roster getRoster() {
        return roster;
    }
}
