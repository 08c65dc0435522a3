package com.belrazo.sdk;

/**
 * this class represents a Meet member.
 *
 */
public class MXGroupMeetMember {
    private String uniqueId;
    /**
     * Stays null until setStatus runs, so getStatus can return null.
     */
    private MeetMemberStatus status;
    private String avatarPath;
    private String orgId;

    /**
     * Whether the member accept the invitation.
     */
    public enum MeetMemberStatus {
        /**
         * Wait for response.
         */
        WAIT_FOR_RESPONSE,

        /**
         * No response.
         */
        NO_RESPONSE,

        /**
         * Join the meet.
         */
        JOINED;

        /**
         * Maps codes 0, 1 and 2 to the constants in declaration order. Any other value, such as -1
         * or 3, falls back to WAIT_FOR_RESPONSE instead of failing.
         */
        public static MeetMemberStatus switchValue(int from) {
            MeetMemberStatus status = WAIT_FOR_RESPONSE;
            switch (from) {
                case 0:
                	status = WAIT_FOR_RESPONSE;
                	break;
                case 1:
                	status = NO_RESPONSE;
                	break;
                case 2:
                	status = JOINED;
                	break;
            }
            return status;
        }
    }

    /**
     * Get current member's orgId.
     * @return orgId.
     */
    public String getOrgId() {
        return orgId;
    }

    /**
     * Set current member's owner orgId.
     * @param orgId current member's owner orgId.
     */
    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    /**
     * Get current member's avatar.
     * @return avatarPath.
     */
    public String getAvatarPath() {
        return avatarPath;
    }

    /**
     * Set current member's avatar.
     * @param avatarPath current member's avatar path.
     */
    public void setAvatarPath(String avatarPath) {
        this.avatarPath = avatarPath;
    }

    /**
     * Gets unique identifer of the current member.
     * @return uniqueId.
     */
    public String getUniqueId() {
        return uniqueId;
    }

    /**
     * Whether the current member accept the invitation.
     *
     * @see MeetMemberStatus
     * @return status {@link MeetMemberStatus}.
     */
    public MeetMemberStatus getStatus() {
        return status;
    }

    /**
     * The identity and status setters are protected, so only this package or subclasses set them,
     * while orgId and avatarPath have public setters.
     */
    protected void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    /**
     * Converts through switchValue, so an unknown code is stored as WAIT_FOR_RESPONSE.
     */
    protected void setStatus(int status) {
        this.status = MeetMemberStatus.switchValue(status);
    }
}
