/*
 * Holds one team's identity and its MemberApi service, and drives a BinderItemView through the
 * member list and team actions. bindModel must run first: it fills in the team's object and item
 * ids, binds a new TeamManager to that team with this as its change listener, subscribes it and
 * registers on the event bus. Each action shows progress, calls the service and, in the callback,
 * hides progress and reports to the view if one is still attached. Member changes and invitee
 * events reach the same view, and destroy undoes the subscription and the bus registration.
 */
package com.belrazo.binder.ui.feed;

import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.Team;
import com.belrazo.binder.model.entity.UserGroup;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.MemberApi;
import com.belrazo.binder.model.service.TeamManager;
import com.belrazo.binder.model.viewmodel.InviteesVO;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.event.TaggedRequest;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.SortableItem;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import com.squareup.otto.Subscribe;
public class TeamDetailsPresenterImpl implements MemberApi.MemberChangeListener, TeamDetailsPresenter {
    private static final String TAG = TeamDetailsPresenterImpl.class.getSimpleName();

    /**
     * Null before attachView and after detachView. The service callbacks check it, so results that
     * arrive while no view is attached are dropped.
     */
    private BinderItemView view;
    private MemberApi teamService;
    /**
     * Only its object and item ids are set here. resume, deleteTeam and confirmDeleteTeam pass
     * this same object on or read its member count.
     */
    private UserGroup team = new UserGroup();

    @Override
    public void bindModel(EntityVO data) {
        // Registering here lets onSubscribeEvent receive TaggedRequest events. destroy
        // unregisters.
        BusProvider.getBus().register(this);
        team.setObjectId(data.getObjectId());
        team.setItemId(data.getItemId());

        teamService = new TeamManager();
        // Binding passes this as the MemberChangeListener, so the onMembers callbacks below
        // receive the service's changes.
        teamService.bindTeam(team, this);
        teamService.subscribe();
    }

    @Override
    public void destroy() {
        // Requires bindModel to have run, because teamService is dereferenced without a check.
        teamService.unsubscribe();
        BusProvider.getBus().unregister(this);
    }

    @Override
    public void attachView(BinderItemView view) {
        // Each attach starts a fresh fetch, so a recreated fragment view reloads its members.
        this.view = view;

        if (this.view != null) {
            this.view.showProgress();
        }

        if (teamService != null) {
            teamService.fetchMembers(new AsyncCallbacks.Callback<List<Team>>() {
                @Override
                public void onCompleted(List<Team> response) {
                    handleMembers(response);
                }

                public void handleMembers(List<Team> response) {
                    if (TeamDetailsPresenterImpl.this.view != null) {
                        // A null response keeps the current list but still hides progress.
                        if (response != null) {
                            TeamDetailsPresenterImpl.this.view.showItems(response);
                        }
                        TeamDetailsPresenterImpl.this.view.hideProgress();
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    // A fetch error only hides progress and leaves the list as it was.
                    if (TeamDetailsPresenterImpl.this.view != null) {
                        TeamDetailsPresenterImpl.this.view.hideProgress();
                    }
                }
            });
        }
    }

    @Override
    public void resume() {
        if (view != null) {
            // Hands over the current team so the view can set its title and right-hand action.
            view.showTeam(team);
        }
    }

    /**
     * On success the view adopts the returned group's name through onTeamRenamed. Errors go to
     * showRenameError.
     */
    @Override
    public void renameTeam(String newName) {
        if (teamService != null) {
            if (view != null) {
                view.showProgress();
            }

            teamService.updateTeamName(newName, new AsyncCallbacks.Callback<UserGroup>() {
                @Override
                public void onCompleted(UserGroup response) {
                    handleTeam(response);
                }

                public void handleTeam(UserGroup response) {
                    Log.i(TAG, "onCompleted()");

                    if (view != null) {
                        view.hideProgress();
                        view.onTeamRenamed(response);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, message);

                    if (view != null) {
                        view.hideProgress();
                        view.showRenameError(errorCode);
                    }
                }
            });
        }
    }

    @Override
    public void deleteTeam() {
        // Deletion is refused when there is more than one member; otherwise the view is asked to
        // confirm. For example, a count of 2 shows the not-empty notice, and a count of 1 shows
        // the confirmation.
        if (team.getMembersCount() > 1) {
            if (view != null) {
                view.showTeamNotEmpty();
            }
        } else {
            if (view != null) {
                view.confirmDeleteTeam(team);
            }
        }
    }

    /**
     * Runs only after the user confirms. Success closes the screen through onTeamDeleted, and failure
     * shows showDeleteError's message.
     */
    @Override
    public void confirmDeleteTeam() {
        if (teamService != null) {
            if (view != null) {
                view.showProgress();
            }

            teamService.deleteTeam(new AsyncCallbacks.Callback<UserGroup>() {
                @Override
                public void onCompleted(UserGroup response) {
                    handleDeleted(response);
                }

                public void handleDeleted(UserGroup response) {
                    Log.i(TAG, "onCompleted()");
                    if (view != null) {
                        view.hideProgress();
                        view.onTeamDeleted();
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, message);

                    if (view != null) {
                        view.hideProgress();
                        view.showDeleteError(errorCode);
                    }
                }
            });
        }
    }

    /**
     * Success closes the screen through onTeamLeft. Errors go to showLeaveError.
     */
    @Override
    public void leaveTeam() {
        if (teamService != null) {
            if (view != null) {
                view.showProgress();
            }

            teamService.leaveTeam(new AsyncCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    handleLeft(response);
                }

                public void handleLeft(Void response) {
                    Log.i(TAG, "onCompleted()");

                    if (view != null) {
                        view.hideProgress();
                        view.onTeamLeft();
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, message);

                    if (view != null) {
                        view.hideProgress();
                        view.showLeaveError(errorCode);
                    }
                }
            });
        }
    }

    @Override
    public void detachView() {
        // Service callbacks keep arriving after this, but they skip the view.
        this.view = null;
    }

    /**
     * Added members go to addMembers, which appends them to the list.
     */
    @Override
    public void onMembersAdded(List<Team> members) {
        Log.d(TAG, "onTeamMembersAdded");
        if (view != null) {
            view.addMembers(members);
        }
    }

    /**
     * Updated members are forwarded to refreshMembers.
     */
    @Override
    public void onMembersUpdated(List<Team> members) {
        Log.d(TAG, "onTeamMembersUpdated");
        if (view != null) {
            view.refreshMembers(members);
        }
    }

    /**
     * Removed members are forwarded to updateItems.
     */
    @Override
    public void onMembersRemoved(List<Team> members) {
        Log.d(TAG, "onTeamMembersRemoved");
        if (view != null) {
            view.updateItems(members);
        }
    }

    /**
     * Owner and team changes are only logged and reach no view.
     */
    @Override
    public void onOwnerChanged(Team owner) {
        Log.d(TAG, "onTeamOwnerChanged");
    }

    @Override
    public void onTeamUpdated() {
        Log.d(TAG, "onTeamUpdated");
    }

    @Subscribe
    public void onSubscribeEvent(TaggedRequest event) {
        // Only events with id 144 are treated as invitee lists, and their source is cast without a
        // check.
        if (event.getId() == 144) {
            List<SortableItem<?>> invitees = (List<SortableItem<?>>) event.getSource();
            inviteMembers(invitees);
        }
    }

    /**
     * An invitee contributes its email when StringUtils.isEmpty(email) is false. Otherwise it
     * contributes the user id, if its object is a Contact, and anything else is skipped. A null or
     * empty list only logs a warning.
     */
    public void inviteMembers(List<SortableItem<?>> invitees) {
        if (invitees != null && !invitees.isEmpty()) {
            InviteesVO value = new InviteesVO();
            List<String> emails = new ArrayList<>();
            List<String> userIds = new ArrayList<>();
            value.setEmails(emails);
            value.setUserIds(userIds);
            for (SortableItem<?> c : invitees) {
                if (!StringUtils.isEmpty(c.getEmail())) {
                    emails.add(c.getEmail());
                    continue;
                }
                Object user = c.getObject();
                if (user instanceof Contact) {
                    userIds.add(((Contact)user).getUserId2());
                }
            }

            if (view != null) {
                view.showProgress();
            }

            // Success only hides progress. In this class, rows change only through showItems and
            // the member-change callbacks.
            teamService.addMembers(value, new AsyncCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    handleInvited(response);
                }

                public void handleInvited(Void response) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        } else {
            Log.w(TAG, "inviteMembers(), no invitees");
        }
    }

    /**
     * Sends the member to removeMember. Either outcome only hides the progress indicator.
     */
    @Override
    public void removeMember(Team member) {
        if (teamService != null) {
            if (view != null) {
                view.showProgress();
            }

            teamService.removeMember(member, new AsyncCallbacks.Callback<Team>() {
                @Override
                public void onCompleted(Team response) {
                    handleMember(response);
                }

                public void handleMember(Team response) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        }
    }

    /**
     * Sends the member to setAsTeamOwner. Either outcome only hides the progress indicator.
     */
    @Override
    public void setTeamOwner(Team member) {
        if (teamService != null) {
            if (view != null) {
                view.showProgress();
            }
            teamService.setAsTeamOwner(member, new AsyncCallbacks.Callback<Team>() {
                @Override
                public void onCompleted(Team response) {
                    handleMember(response);
                }

                public void handleMember(Team response) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        }
    }

    @Override
    public void startCall(Team member) {
        // A null member is logged and dropped. Any other member goes straight back to the view's
        // startAudioCall.
        if (member == null) {
            Log.w(TAG, "startMeet: obj is null!");
            return;
        }
        view.startAudioCall(member);
    }
}
