/*
 * Starts a new meet for the meet screen and keeps its invitee list in sync. bindModel filters the
 * initial invitees, registers on the event bus and creates the meet service; attachView pushes the
 * invitees to the screen, and later bus events with id 166 push updates. startMeet calls
 * MeetManager, and once the meet is up it invites the participants sorted by kind, turns on
 * recording if asked, saves the agenda and tells the view to open the live meet and close. The
 * view is cleared on detach and each callback checks it for null, while destroy unsubscribes the
 * service and leaves the bus.
 */
package com.belrazo.binder.ui.calendar;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserGroup;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.model.service.BinderService;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.MeetService;
import com.belrazo.binder.model.service.MeetServiceImpl;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.service.UserBinderManager;
import com.belrazo.binder.model.viewmodel.InviteesVO;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.event.TaggedRequest;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.util.BinderUiUtils;
import com.belrazo.binder.ui.util.UsageLimits;
import com.belrazo.binder.ui.common.ProgressHelper;
import com.belrazo.binder.ui.vo.MemberVO;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.SortableItem;
import com.belrazo.meetsdk.Callback;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.meetsdk.session.MeetSessionContract;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import com.squareup.otto.Subscribe;

public class JoinMeetPresenterImpl implements JoinMeetPresenter {
    private static final String TAG = JoinMeetPresenterImpl.class.getSimpleName();
    private MeetService meetService;
    private BinderService userManager;
    private JoinMeetView view;
    /**
     * Initial invitees built in bindModel and handed to each view that attaches.
     */
    List<SortableItem<?>> invitees = new ArrayList<>();

    public JoinMeetPresenterImpl() {
    }

    @Override
    public void bindModel(List<EntityVO> argInvitees) {
        // Must be paired with destroy, which undoes this bus registration; entries that are not
        // MemberVO are ignored below.
        BusProvider.getBus().register(this);
        meetService = createService();
        userManager = MyProfileInteractorImpl.getInstance();
        if (argInvitees != null) {
            for (EntityVO vo : argInvitees) {
                if (vo instanceof MemberVO) {
                    BinderMember member = ((MemberVO) vo).toMember();
                    // Drops individual members that came from a team, keeping team entries and
                    // members added on their own.
                    if (!member.isTeam() && member.isFromTeam()) {
                        continue;
                    }
                    invitees.add(SortableItem.wrapMember(member));
                }
            }
        }
    }

    /**
     * Factory for the service that startMeet uses to save the agenda; destroy unsubscribes and
     * clears it.
     */
    MeetService createService() {
        return new MeetServiceImpl();
    }

    @Override
    public void attachView(JoinMeetView view) {
        this.view = view;

        // Replays the initial invitees immediately, so a recreated view receives them again.
        if (this.view != null)
            this.view.addInvitees(invitees);
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void destroy() {
        // Nulling the service also stops a pending agenda save, since that callback checks for it
        // before calling updateMeet.
        if (meetService != null) {
            meetService.unsubscribe();
            meetService = null;
        }
        if (userManager != null) {
            userManager = null;
        }

        BusProvider.getBus().unregister(this);
    }

    @Subscribe
    public void onSubscribeEvent(TaggedRequest event) {
        // Only id 166 is handled; its source is cast unchecked to a list of sortable items and
        // dropped when no view is attached.
        final int id = event.getId();
        switch (id) {
            case 166: {
                List<SortableItem<?>> inviteeList = (List<SortableItem<?>>) event.getSource();
                if (view != null)
                    view.updateInvitees(inviteeList);
                break;
            }
        }

    }

    @Override
    public void startMeet(String topic, Userboard userboard, String agenda, final boolean autoRecordingEnabled, final List<SortableItem<?>> participants) {
        String binderId = null;
        // The meet is tied to the binder only when allMembersInvited accepts the participants;
        // otherwise binderId stays null.
        if (userboard != null && BinderUiUtils.allMembersInvited(userboard, participants)) {
            binderId = userboard.getItemId();
        }
        // Progress is hidden after the invite call finishes, right away when there is nobody to
        // invite, or on start failure.
        if (view != null) {
            view.showProgress();
        }
        MeetManager.getInstance().startMeetInBinder(topic, null, binderId, new MeetManager.MeetStartCallback() {
            @Override
            public void onMeetStarted(final String meetId) {
                if (participants != null && participants.size() > 0) {
                    List<String> emails = new ArrayList<>();
                    List<String> userIds = new ArrayList<>();
                    List<String> teamIds = new ArrayList<>();
                    List<String> uniqueIds = new ArrayList<>();
                    // Each participant lands in at most one list. Teams (a UserGroup, or a team
                    // BinderMember with a group) go to teamIds; otherwise a non-empty email wins,
                    // then the subtitle as a user id, then the group id as a unique id. Example:
                    // an item with an empty email and subtitle u1 goes to userIds only. Items with
                    // none of these, and team members without a group, are left out.
                    for (SortableItem<?> item : participants) {
                        if (item == null) continue;
                        Object object = item.getObject();
                        if (object instanceof UserGroup) {
                            teamIds.add(((UserGroup) object).getId());
                            continue;
                        }

                        if (object instanceof BinderMember) {
                            if (((BinderMember) object).isTeam()) {
                                UserGroup team = ((BinderMember) object).getGroup();
                                if (team != null) {
                                    teamIds.add(team.getId());
                                }
                                continue;
                            }
                        }

                        String email = item.getEmail();
                        String userId = item.getSubtitle();
                        String uniqueId = item.getGroupId();
                        if (!TextUtils.isEmpty(email)) {
                            emails.add(email);
                        } else if (!TextUtils.isEmpty(userId)) {
                            userIds.add(userId);
                        } else if (!TextUtils.isEmpty(uniqueId)) {
                            uniqueIds.add(uniqueId);
                        }
                    }

                    InviteesVO inviteesVO = new InviteesVO();
                    inviteesVO.setEmails(emails);
                    inviteesVO.setUserIds(userIds);
                    inviteesVO.setTeamIds(teamIds);
                    inviteesVO.setUniqueIds(uniqueIds);

                    // Only the progress indicator reacts to the invite result; failures are also
                    // logged with their code and message.
                    MeetManager.getInstance().inviteToMeet(inviteesVO, null, new Callback<Void>() {
                        @Override
                        public void onCompleted(Void response) {
                            if (view != null) {
                                view.hideProgress();
                            }
                        }

                        @Override
                        public void onFailed(MeetError error) {
                            if (view != null) {
                                view.hideProgress();
                            }
                            Log.e(TAG, "onError called with: errorCode = {}, message = {}", error.getCode(), error.getMessage());
                            UsageLimits.isAttendeeLimitCode(error.getCode());
                        }
                    });
                } else if (view != null) {
                    view.hideProgress();
                }
                // Recording is switched on right after the start, independent of the invite
                // result.
                if (autoRecordingEnabled) {
                    MeetManager.getInstance().setRecordingStatus(MeetSessionContract.RecordingStatus.STARTED);
                }

                // The agenda is saved by first fetching the new meet's board by id and then
                // updating it with the agenda and the auto-record flag, leaving the other fields
                // null or 0. A failed fetch is ignored.
                if (!TextUtils.isEmpty(agenda)) {
                    new UserBinderManager().queryMeet(meetId, new AsyncCallbacks.Callback<Userboard>() {
                        @Override
                        public void onCompleted(Userboard response) {
                            if (meetService != null && !TextUtils.isEmpty(agenda)) {
                                meetService.updateMeet(response, null, 0L, 0L, agenda, autoRecordingEnabled, null, new AsyncCallbacks.Callback<Userboard>() {
                                    @Override
                                    public void onCompleted(Userboard response) {

                                    }

                                    @Override
                                    public void onError(int code, String error) {
                                        Log.e(TAG, "onError updateMeet: errorCode = {}, message = {}", code, error);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(int code, String error) {

                        }
                    });
                }
                // The view opens the live meet and closes without waiting for the invite or agenda
                // calls, whose callbacks arrive later.
                if (view != null) {
                    view.openMeetScreen();
                    view.hideKeyboardAndFinish();
                }
            }

            @Override
            public void onMeetStartFailed(int errCode, String errMsg) {
                // Dismisses the shared progress helper as well as the view's own progress, then
                // shows the network error.
                ProgressHelper.dismiss2();

                if (view != null) {
                    view.showNetworkError();
                    view.hideProgress();
                }
            }
        });
    }
}
