package com.belrazo.sdk;

/**
 * This class represents a chat session member.
 *
 */
public class MXGroupChatMember {

    /**
     * Status: Accepted.
     */
    public static final int STATUS_ACCEPTED = 0;
    /**
     * Status: Pending
     */
    public static final int STATUS_PENDING = 10;

    private String firstName;
    private String lastName;
    private String avatarPath;
    private String uniqueId;
    private String orgId;
    /**
     * An unset status is 0, which reads as STATUS_ACCEPTED. Any other value set through setStatus,
     * for example 5, matches neither constant.
     */
    private int status;

    /**
     * Gets the member first name
     * @return member first name.
     */
    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    /**
     * Gets the member last name
     * @return member last name.
     */
    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * Gets the local URL path related to the member's avatar.
     * @return the local path to avatar.
     */
    public String getAvatarPath() {
        return avatarPath;
    }

    public void setAvatarPath(String avatarPath) {
        this.avatarPath = avatarPath;
    }

    /**
     * Gets the member's unique id.
     * @return the member's unique id.
     */
    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }


    /**
     * Get current member's orgid.
     *
     * @return the member's orgid.
     */
    public String getOrgId() {
        return orgId;
    }

    /**
     * Set current member's orgid.
     */
    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    /**
     * Gets the member status.
     * The field has two possible values, {@link MXGroupChatMember#STATUS_ACCEPTED} and {@link MXGroupChatMember#STATUS_PENDING}.
     * @return either {@link MXGroupChatMember#STATUS_ACCEPTED} or {@link MXGroupChatMember#STATUS_PENDING}.
     */
    public int getStatus() {
        return status;
    }

    /**
     * Nothing is checked against STATUS_ACCEPTED or STATUS_PENDING; any int is stored as given.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * uniqueId is left out of the output. Unset fields print as null, as in "firstName = null".
     */
    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("[");
        buffer.append("firstName = ");
        buffer.append(firstName);
        buffer.append(", ");
        buffer.append("lastName = ");
        buffer.append(lastName);
        buffer.append(", ");
        buffer.append("avatarPath = ");
        buffer.append(avatarPath);
        buffer.append(", ");
        buffer.append("status = ");
        buffer.append(status);
        buffer.append(", ");
        buffer.append("orgId = ");
        buffer.append(orgId);
        buffer.append("]");

        return buffer.toString();
    }
}
