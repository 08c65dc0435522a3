package com.belrazo.binder.ui.feed;

import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.Team;
import com.belrazo.binder.model.entity.UserGroup;
import com.belrazo.binder.ui.base.BaseView;

import java.util.List;

/**
 * <p>The view interface implemented by binder item views.
 */
public interface BinderItemView extends BaseView {

    /**
     * Report a failed rename.
     */
    void showRenameError(int errorCode);

    /**
     * Report a failed leave.
     *
     * @param errorCode the error code.
     */
    void showLeaveError(int errorCode);

    /**
     * Start an audio call.
     *
     * @param peer the member to call.
     */
    void startAudioCall(Contact peer);

    /**
     * Show the team.
     *
     * @param team the team.
     */
    void showTeam(UserGroup team);

    /**
     * Show team items.
     *
     * @param item the list of items.
     */
    void showItems(List<Team> item);

    /**
     * The team was left.
     */
    void onTeamLeft();

    /**
     * Ask to confirm deleting the team.
     *
     * @param team the team to delete.
     */
    void confirmDeleteTeam(UserGroup team);

    /**
     * Refresh after members were removed.
     *
     * @param items the removed members.
     */
    void refreshMembers(List<Team> items);

    /**
     * The team was deleted.
     */
    void onTeamDeleted();

    /**
     * Update items.
     *
     * @param items the list of items to update.
     */
    void updateItems(List<Team> items);

    /**
     * Report a failed delete.
     *
     * @param errorCode the error code.
     */
    void showDeleteError(int errorCode);

    /**
     * The team was renamed.
     *
     * @param team the renamed team.
     */
    void onTeamRenamed(UserGroup team);

    /**
     * Add members.
     *
     * @param items the list of members to add.
     */
    void addMembers(List<Team> items);

    /**
     * Tell that the team still has other members.
     */
    void showTeamNotEmpty();
}
