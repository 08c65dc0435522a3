package com.belrazo.binder.model.entity;

import org.apache.commons.lang3.StringUtils;

public class BinderMember extends CheckableMember {

    private UserGroup group;

    public int getMemberStatus(){
        return super.getInt("status");
    }

    public boolean isViewer() {
        return super.getMemberType() == 2;
    }

    public boolean isEditor() {
        return super.getMemberType() == 1;
    }

    /**
     * True for every member type other than 1 and 2, including an unset type.
     */
    public boolean isRegular(){
        return !isEditor() && !isViewer();
    }

    public String getTeamName() {
        return super.getString("team_name");
    }

    @Override
    public String getGroupId(){
        return super.getString("board_user_group_id");
    }

    public boolean isAdmin() {
        // Admin, member and guest are distinct access_type values. Any other value matches none of
        // them.
        return getAccessType() == 100;
    }

    public boolean isMember() {
        return getAccessType() == 200;
    }

    /**
     * Gets whether this member is an owner delegate.
     *
     * @return <code>true</code> if this member is an owner delegate; otherwise <code>false</code>.
     */
    public boolean isOwnerDelegate() {
        return super.getBoolean("is_owner_delegate");
    }

    public boolean isGuest() {
        return getAccessType() == 300;
    }
    
    public UserGroup getGroup(){
        String itemId = super.getString("group");
        if (!StringUtils.isEmpty(itemId)) {
            if (group == null || !StringUtils.equals(group.getItemId(), itemId)) {
                group = new UserGroup();
                group.setItemId(itemId);
                // The group is keyed to the current user's id from sdk, not to this member's
                // object id.
                group.setObjectId(sdk.getUserId());
            }
        } else {
            group = null;
        }
        return group;
    }
    
    private int getAccessType() {
        return super.getInt("access_type");
    }

    /**
     * A member that stands for a group of users (a team or an org group) rather than one user.
     */
    public boolean isTeam() {
        return getGroup() != null;
    }

    public boolean isOrg() {
        UserGroup g = getGroup();
        // Teams are groups of type 10; the other groups are org groups.
        return g != null && g.getType() != 10;
    }

    public boolean isUser() {
        return !isTeam();
    }

    public boolean isFromTeam() {
        return !StringUtils.isEmpty(getGroupId());
    }

    public boolean isBot() {
        return getMemberType() == 100;
    }

    /**
     * A user known only by email address: no first or last name.
     */
    public boolean isEmailUser() {
        return StringUtils.isEmpty(getFirstName()) && StringUtils.isEmpty(getLastName())
                && !StringUtils.isEmpty(getEmail());
    }

    public boolean isPhoneUser() {
        return StringUtils.isEmpty(getFirstName()) && StringUtils.isEmpty(getLastName())
                && StringUtils.isEmpty(getEmail()) && !StringUtils.isEmpty(getPhoneNumber());
    }

    public String getAccountName() {
        return !StringUtils.isEmpty(getEmail()) ? getEmail() : getPhoneNumber();
    }

    /**
     * Status 10 marks a pending invite; 0 otherwise.
     */
    public int getPendingStatus() {
        return getMemberStatus() == 10 ? 10 : 0;
    }

    public boolean isDeleted() {
        return getMemberStatus() == 100;
    }

    public int getRole() {
        return getAccessType();
    }
}
