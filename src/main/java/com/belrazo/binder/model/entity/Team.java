/*
 * Contact that reads team-specific properties (owner flag, team name and team id), plus the
 * organization id and name as its group id and group name.
 */
package com.belrazo.binder.model.entity;

public class Team extends Contact {
    public Team() {
    }

    public Team(String objectId, String itemId) {
        super(objectId, itemId);
    }

    /**
     * Reads is_owner; getTeamId reads group_id, while getGroupId reads org_id.
     */
    public boolean isOwner2() {
        return super.getBoolean("is_owner");
    }

    public String getTeamName() {
        return super.getString("team_name");
    }

    public String getTeamId() {
        return super.getString("group_id");
    }

    @Override
    public String getGroupId() {
        return super.getString("org_id");
    }

    @Override
    public String getGroupName() {
        return super.getString("org_name");
    }
}
