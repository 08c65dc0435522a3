package com.belrazo.binder.model.service;

import com.belrazo.binder.model.entity.Team;
import com.belrazo.binder.model.entity.UserGroup;
import com.belrazo.binder.model.viewmodel.InviteesVO;

import java.util.List;

public interface MemberApi extends AsyncCallbacks
{
    void unsubscribe();

    void subscribe();

    /**
     * onOwnerChanged reports a single member, while the member callbacks report lists.
     */
    interface MemberChangeListener
    {
        void onTeamUpdated();

        void onMembersUpdated(List<Team> members);

        void onOwnerChanged(Team owner);

        void onMembersAdded(List<Team> members);

        void onMembersRemoved(List<Team> members);
    }

    /**
     * Sets the team the other calls work on and the MemberChangeListener for its member events.
     */
    void bindTeam(UserGroup team,
                      final MemberChangeListener callback);

    void addMembers(InviteesVO invitees, Callback<Void> callback);

    void deleteTeam(Callback<UserGroup> callback);

    void removeMember(Team member, Callback<Team> callback);

    /**
     * Completes with a Team, not Void like leaveTeam.
     */
    void setAsTeamOwner(Team invitee, Callback<Team> callback);

    void fetchMembers(final Callback<List<Team>> callback);

    void leaveTeam(Callback<Void> callback);

    void updateTeamName(final String newName, final Callback<UserGroup> callback);

}
