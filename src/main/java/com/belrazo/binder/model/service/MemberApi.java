package com.belrazo.binder.model.service;

import com.belrazo.binder.model.entity.Team;
import com.belrazo.binder.model.entity.UserGroup;
import com.belrazo.binder.model.viewmodel.InviteesVO;

import java.util.List;

public interface MemberApi extends AsyncCallbacks
{
    void refreshMembers();

    void close();

    /**
     * onMemberAdded reports a single member, while the other callbacks report lists.
     */
    interface MemberChangeListener
    {
        void onLoaded();

        void onMembersRemoved(List<Team> members);

        void onMemberAdded(Team member);

        void onMembersAdded(List<Team> members);

        void onMembersUpdated(List<Team> members);
    }

    /**
     * Reports through a MemberChangeListener instead of a Callback.
     */
    void inviteMember(UserGroup invitees,
                      final MemberChangeListener callback);

    void inviteMembers(InviteesVO group, Callback<Void> callback);

    void loadInvitees(Callback<UserGroup> callback);

    void updateInvitee(Team invitee, Callback<Team> callback);

    /**
     * Completes with a Team, not Void like removeAll.
     */
    void setAsTeamOwner(Team invitee, Callback<Team> callback);

    void fetchMembers(final Callback<List<Team>> callback);

    void removeAll(Callback<Void> callback);

    void fetchMember(final String email, final Callback<UserGroup> callback);

}
