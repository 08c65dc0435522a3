/*
 * Declares the team actions the fragment forwards to its presenter, on top of the inherited bind,
 * attach, detach and destroy calls used on a TeamDetailsPresenter.
 */
package com.belrazo.binder.ui.feed;

import com.belrazo.binder.model.entity.Team;
import com.belrazo.binder.ui.base.Presenter;
import com.belrazo.binder.ui.vo.EntityVO;

public interface TeamDetailsPresenter extends Presenter<BinderItemView, EntityVO> {

    public void renameTeam(String newName);
    public void deleteTeam();
    public void confirmDeleteTeam();
    public void removeMember(Team member);
    public void leaveTeam();
    public void setTeamOwner(Team member);
    public void startCall(Team member);
    void resume();
}
