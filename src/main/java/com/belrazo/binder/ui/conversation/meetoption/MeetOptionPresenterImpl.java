/*
 * Loads a binder and its members through a BinderController, passes them to the MeetOptionView,
 * and starts a meeting that invites the selected participants. bindModel registers on the event
 * bus and creates the controller. attachView sets the topic and triggers loadBinder, whose success
 * callback decides editability and loads the member list. Member callbacks forward additions,
 * refreshes and removals to the view, invitees picked on other screens arrive as tagged bus
 * events, and destroy unregisters from the bus and releases the controller.
 */
package com.belrazo.binder.ui.conversation.meetoption;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserGroup;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.BinderController;
import com.belrazo.binder.model.service.BoardManager;
import com.belrazo.binder.model.util.BinderMemberUtils;
import com.belrazo.binder.model.viewmodel.InviteesVO;
import com.belrazo.binder.ui.base.BasePresenter;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.event.TaggedRequest;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.util.BinderUiUtils;
import com.belrazo.binder.ui.util.UsageLimits;
import com.belrazo.binder.ui.vo.SortableItem;
import com.belrazo.meetsdk.Callback;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class MeetOptionPresenterImpl extends BasePresenter<MeetOptionView, Userboard> implements
        BinderController.BinderListener, MeetOptionPresenter {

    private static final String TAG = MeetOptionPresenterImpl.class.getSimpleName();

    private Userboard binder;
    private BinderController model;

    /**
     * Each bindModel call gets its controller from here.
     */
    BinderController createModel() {
        return new BoardManager();
    }

    @Override
    public void bindModel(Userboard data) {
        // Pairs with the unregister in destroy; until then, bus events reach onSubscribeEvent.
        BusProvider.getBus().register(this);
        this.binder = data;
        model = createModel();
        model.addBinderListener(this);
    }

    @Override
    public void destroy() {
        super.destroy();
        BusProvider.getBus().unregister(this);
        if (model != null) {
            model.release();
            model = null;
        }
    }

    @Override
    public void attachView(MeetOptionView view) {
        super.attachView(view);
        if (this.view != null) {
            this.view.setTopic(BinderUiUtils.getUserBinderTitle(binder));
        }
        // model is created in bindModel, so bindModel must already have run before a view is
        // attached.
        model.loadBinder(binder, null);
    }

    @Subscribe
    public void onSubscribeEvent(TaggedRequest event) {
        final int tagId = event.getId();
        switch (tagId) {
            case 117:
                // The event's source is cast unchecked to a list of SortableItem.
                List<SortableItem<?>> invitees = (List<SortableItem<?>>) event.getSource();
                if (view != null && invitees != null) {
                    view.addInvitees(invitees);
                }
                break;
            default:
        }
    }

    @Override
    public void onBinderLoadSuccess(boolean isUpdated) {
        boolean writeable = false;
        if (model != null) {
            Binder2 binderObject = model.getBinder();
            if (binderObject != null) {
                // An access type of 200 or more counts as writable; for example, 150 leaves the
                // view in read-only mode.
                writeable = binderObject.getAccessType() >= 200;
            }
        }
        // Members are reloaded after every successful load, whether or not the binder changed.
        loadMembers();
        if (view != null) {
            view.setEditable(writeable);
        }
    }

    @Override
    public void onBinderLoadFailed(int code, String message) {

    }

    @Override
    public void onBinderUpToDate() {

    }

    @Override
    public void onBinderUpToDateFailed(int code, String message) {

    }

    @Override
    public void onBinderMembersCreated(final List<BinderMember> list) {
        if (view != null) {
            // Hidden members are filtered out here, before the view applies its own check on
            // hidden, unchecked members.
            view.addMembers(BinderMemberUtils.removeHiddenMembers(list));
        }
    }

    @Override
    public void onBinderMembersUpdated(final List<BinderMember> list) {
        if (view != null) {
            view.refreshMembers(list);
        }
        // Only the first updated member is looked at. When it is hidden, its owner or myself flag
        // sets editability.
        if (list != null && list.size() > 0) {
            BinderMember member = list.get(0);
            if (member != null && member.isHidden()) {
                if (view != null) {
                    view.setEditable(member.isOwner() || member.isMyself());
                }
            }
        }
    }

    @Override
    public void onBinderMembersDeleted(final List<BinderMember> list) {
        if (view != null) {
            // Removal happens one member at a time through the adapter's removeUser.
            view.removeMembers(list);
        }
    }

    @Override
    public void onBinderThumbnailUpdated() {

    }

    @Override
    public void onBinderUpdated() {

    }

    @Override
    public void onBinderDeleted() {

    }

    @Override
    public void onBinderMemberTyping(final BinderMember member, final long time) {

    }

    @Override
    public void startMeet(String topic, final List<SortableItem<?>> participants, final boolean selectAll) {
        // Returns before showing progress, so nothing is shown while another meeting is running.
        if (MeetManager.isMeetInProgress()) {
            Log.w(TAG, "There is another in-progress meet!");
            return;
        }
        this.showProgress();

        String originalBinderId = null;
        // Only a full selection ties the meeting to this binder's board id.
        if (selectAll) {
            originalBinderId = this.binder.getBoardId();
        }


        MeetManager.getInstance().startMeetInBinder(topic, null, originalBinderId, new MeetManager.MeetStartCallback() {
            @Override
            public void onMeetStarted(String meetId) {
                if (participants != null && participants.size() > 0) {
                    List<String> emailList = new ArrayList<String>();
                    List<String> contacts = new ArrayList<String>();
                    List<String> teams = new ArrayList<String>();
                    List<String> uniqIdList = new ArrayList<String>();

                    // Groups go in as team ids, and a checked BinderMember adds its group's id
                    // when it has one. Any other item, including an unchecked BinderMember, uses
                    // the first non-empty value of email, then subtitle as a user id, then group
                    // id as a unique id. For example, an item with both an email and a subtitle
                    // lands only in the email list.
                    for (SortableItem<?> item : participants) {
                        if (item != null) {
                            Object object = item.getObject();
                            if (object instanceof UserGroup) {
                                teams.add(((UserGroup) object).getId());
                            } else if (object instanceof BinderMember
                                    && ((BinderMember) object).isChecked()) {
                                UserGroup userGroup = ((BinderMember) object).getGroup();
                                if (userGroup != null) {
                                    teams.add(userGroup.getId());
                                }
                            } else {
                                String email = item.getEmail();
                                String userId = item.getSubtitle();
                                String uniqId = item.getGroupId();
                                if (!TextUtils.isEmpty(email)) {
                                    emailList.add(email);
                                } else if (!TextUtils.isEmpty(userId)) {
                                    contacts.add(userId);
                                } else if (!TextUtils.isEmpty(uniqId)) {
                                    uniqIdList.add(uniqId);
                                }
                            }
                        }
                    }
                    InviteesVO vo = new InviteesVO();
                    vo.setEmails(emailList);
                    vo.setUserIds(contacts);
                    vo.setTeamIds(teams);
                    vo.setUniqueIds(uniqIdList);
                    // Progress is hidden whether the invite succeeds or fails. notifyMeetStarted
                    // below runs without waiting for this call.
                    MeetManager.getInstance().inviteToMeet(vo, null, new Callback<Void>() {
                        @Override
                        public void onCompleted(Void aVoid) {
                            hideProgress();
                        }

                        @Override
                        public void onFailed(MeetError meetError) {
                            hideProgress();
                            Log.e(TAG, "onError called with: errorCode = {}, message = {}", meetError.getCode(), meetError.getMessage());
                            UsageLimits.isAttendeeLimitCode(meetError.getCode());
                        }
                    });
                } else {
                    hideProgress();
                }
                notifyMeetStarted(meetId);
            }

            @Override
            public void onMeetStartFailed(int errCode, String errMsg) {
                Log.e(TAG, "onMeetStartFailed called with: errCode = {}, errMsg = {}", errCode, errMsg);
                hideProgress();
            }
        });

    }

    private void notifyMeetStarted(String meetSessionKey) {
        if (view != null) {
            view.onMeetStarted(meetSessionKey);
        }
    }

    /* Load the members in the group */
    private void loadMembers() {
        // Progress is hidden on both success and error.
        this.showProgress();

        model.loadMemberList(new AsyncCallbacks.Callback<List<BinderMember>>() {
            @Override
            public void onCompleted(List<BinderMember> response) {
                onMembersLoaded(response);
            }

            // Hidden members are removed before setMembers. If no view is attached, the members
            // are dropped, but progress is still hidden.
            public void onMembersLoaded(final List<BinderMember> members) {
                if (view != null) {
                    final List<BinderMember> filteredMembers = BinderMemberUtils
                            .removeHiddenMembers(members);
                    view.setMembers(filteredMembers);
                }
                hideProgress();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                hideProgress();
            }
        });
    }

}
