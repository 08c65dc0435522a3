/*
 * Drives the screen for scheduling and editing one meet. bindModel stores the item and object ids,
 * creates the meet service and a BoardManager, and registers on the event bus. attachView then
 * loads the binder and reloads members whenever the binder reports member changes. updateMeet runs
 * its steps in a fixed order: member removals (waiting for every callback), then invites, then
 * updateMeetTime, which picks the times and may also schedule a split-off meet before updating
 * this one. Both scheduling paths share pendingRequests. destroy releases the model and service
 * and unregisters from the bus.
 */
package com.belrazo.binder.ui.calendar;

import android.text.TextUtils;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserGroup;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.model.service.BinderController;
import com.belrazo.binder.model.service.BoardManager;
import com.belrazo.binder.model.service.AsyncCallbacks.Callback;
import com.belrazo.binder.model.service.MeetService;
import com.belrazo.binder.model.service.MeetServiceImpl;
import com.belrazo.binder.model.service.StatusCallback;
import com.belrazo.binder.model.util.BinderMemberUtils;
import com.belrazo.binder.model.viewmodel.InviteesVO;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.app.CalendarConverterProvider;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.event.TaggedRequest;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.util.BinderUiUtils;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.util.UsageLimits;
import com.belrazo.binder.ui.vo.MeetInfo;
import com.belrazo.binder.ui.vo.SortableItem;
import com.belrazo.binder.ui.vo.UserBinderViewItem;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.time.DateUtils;
/**
 * Presenter for scheduling and editing a meet. It holds one meet entity, built from the item and
 * object ids passed to bindModel. pendingRequests counts server calls still running, and the
 * view's onScheduleFinished fires when that count drops to zero.
 */
public class MeetSchedulePresenter implements MeetingView {
    private static final String TAG = MeetSchedulePresenter.class.getSimpleName();
    private MeetService meetService;
    private BinderController binderModel;
    private MeetScheduleView view;
    /**
     * Created with the presenter and never replaced in this class; bindModel only fills in its
     * ids, so before that it carries none.
     */
    private Userboard meetEntity = new Userboard();
    /**
     * Size of the last member list after hidden members were removed; it is left unchanged when
     * the load returns null.
     */
    private int memberCount = 0;
    /**
     * Set to the removal count by removeMembers and reset to 0 by updateMeetTime. It is
     * incremented before each schedule or update request and decremented in their success
     * callbacks, but only while a view is attached.
     */
    private int pendingRequests = 0;

    @Override
    public void bindModel(UserBinderViewItem data) {

        // Registration happens before the null check, so a call with null data still leaves the
        // presenter on the bus, while meetService and binderModel stay null and later update,
        // delete and load calls return early.
        BusProvider.getBus().register(this);
        if (data == null) {
            Log.w(TAG, "initialize(), no data");
            return;
        }
        // Obtained through createMeetService, which a subclass in this package can override.
        meetService = createMeetService();
        meetEntity.setItemId(data.getItemId());
        meetEntity.setObjectId(data.getObjectId());
        binderModel = new BoardManager();

    }

    @Override
    public void destroy() {
        // The model is released before the service unsubscribes; after this, meetService is null,
        // so later update and delete calls do nothing.
        if (binderModel != null) {
            binderModel.release();
            binderModel = null;
        }

        if (meetService != null) {
            meetService.unsubscribe();
            meetService = null;
        }

        BusProvider.getBus().unregister(this);
    }

    MeetService createMeetService() {
        return new MeetServiceImpl();
    }

    @Override
    public void attachView(MeetScheduleView view) {
        this.view = view;
        // The form is filled from meetEntity alone, with both extra arguments null.
        view.showScheduleForm(meetEntity, null, null);
        if (view != null) {
            // This progress indicator is hidden in onBinderLoadSuccess or onBinderLoadFailed, once
            // the member load below completes.
            view.showProgress();
        }
        if (binderModel != null) {
            // The listener reads MeetSchedulePresenter.this.view instead of the parameter, so
            // after detachView clears the field its callbacks skip all UI work. Member create,
            // update and delete events, and a successful load, each trigger loadMembers; the other
            // events are ignored.
            binderModel.addBinderListener(new BinderController.BinderListener() {
                @Override
                public void onBinderLoadFailed(int errCode, String errMsg) {
                    if (MeetSchedulePresenter.this.view != null) {
                        MeetSchedulePresenter.this.view.hideProgress();
                        MeetSchedulePresenter.this.view.showError(errCode, errMsg);
                    }
                }

                @Override
                public void onBinderMembersDeleted(List<BinderMember> members) {
                    loadMembers();
                }

                @Override
                public void onBinderLoadSuccess(boolean success) {
                    if (MeetSchedulePresenter.this.view != null) {
                        MeetSchedulePresenter.this.view.hideProgress();
                        MeetSchedulePresenter.this.view.showAutoRecording(binderModel.isAutoRecording());
                    }
                    loadMembers();
                }

                @Override
                public void onBinderMemberTyping(BinderMember member, long ts) {
                }

                @Override
                public void onBinderUpdated() {
                }

                @Override
                public void onBinderThumbnailUpdated() {
                }

                @Override
                public void onBinderDeleted() {
                }

                @Override
                public void onBinderMembersCreated(List<BinderMember> members) {
                    loadMembers();
                }

                @Override
                public void onBinderMembersUpdated(List<BinderMember> members) {
                    loadMembers();
                }

                @Override
                public void onBinderUpToDate() {
                }

                @Override
                public void onBinderUpToDateFailed(int errorCode, String errorMsg) {
                }

            });

            // The listener is added first so that the result of this load reaches it.
            binderModel.loadBinder(meetEntity, null);
        }

    }


    @Override
    public void detachView() {
        // Pending server callbacks still run after this, but they skip the UI, and the
        // pendingRequests decrements that sit behind the view check do not happen.
        view = null;
    }

    private boolean isMeetStarted() {
        // Returns false when there is no entity.
        return this.meetEntity != null ? meetEntity.isMeetStarted() : false;
    }

    private boolean isMeetEnded() {
        return this.meetEntity != null ? meetEntity.isMeetEnded() : false;
    }

    @Override
    public void deleteMeet() {
        if (meetService != null && meetEntity != null) {

            // Finishes through onScheduleFinished directly, without using pendingRequests and
            // without showing progress.
            meetService.deleteMeet(meetEntity, new Callback<Userboard>() {
                @Override
                public void onCompleted(Userboard binder) {
                    if (view != null) {
                        view.onScheduleFinished();
                    }
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    if (view != null) {
                        view.showError(errCode, errMsg);
                    }
                }

            });

        }
    }


    @Override
    public void updateMeet(MeetInfo meetInfo, List<SortableItem<?>> invitees, boolean isStartMeet, List<SortableItem<?>> addInvitees, List<BinderMember> removeMembers) {

        if (meetEntity == null || meetService == null) {
            return;
        }
        // The span is end minus start in milliseconds, so 10:00 to 11:30 checks 5,400,000; when
        // the limit is exceeded the method returns without showing progress.
        if (UsageLimits.isSessionDurationExceeded(meetInfo.getEndDate().getTime() - meetInfo.getStartDate().getTime())) {
            return;
        }
        if (view != null) {
            view.showProgress();
        }

        // Remove members only if the `removeMembers` is not empty...
        if (removeMembers != null && !removeMembers.isEmpty()) {
            removeMembers(meetInfo, invitees, isStartMeet, addInvitees, removeMembers);
            return;
        }

        dispatchUpdate(meetInfo, invitees, isStartMeet, addInvitees);

    }

    private void dispatchUpdate(MeetInfo meetInfo, List<SortableItem<?>> invitees, boolean isStartMeet, List<SortableItem<?>> addInvitees) {

        // The invite step runs only for a non-empty list; either way, the chain ends in
        // updateMeetTime.
        if (addInvitees != null && !addInvitees.isEmpty()) {
            inviteMembers(meetInfo, invitees, isStartMeet, addInvitees);
        } else {
            updateMeetTime(meetInfo, invitees, isStartMeet);
        }
    }


    private void updateMeetTime(final MeetInfo meetInfo, final List<SortableItem<?>> invitees, final boolean isStartMeet) {
        // The count starts at 0. A successful scheduleMeet in the recurring-split branch adds 1,
        // and updateMeet adds 1 more, giving 2 replies to wait for.
        pendingRequests = 0;
        // Dates built from the stored millisecond times, so DateUtils.isSameInstant compares them
        // to the edited dates to the millisecond.
        Date oldStartDate = new Date(meetEntity.getScheduledStartTime());//meet custom start time
        Date oldEndDate = new Date(meetEntity.getScheduledEndTime());// meet custom end time

        long startTime = 0;
        long endTime = 0;
        // Branches are tried in order: restart of an ended one-time meet, then start change, end
        // change and rrule change. If none applies, startTime and endTime remain 0 when they are
        // passed to updateMeet.
        if (meetEntity.isMeetEnded() && !meetEntity.isRecurringMeet() &&
                !TextUtils.isEmpty(meetInfo.getRrule())) {
            //re-start the one-time meet which is already stopped. so re-schedule a meet.
            //invite to members.

            scheduleMeet(meetInfo, invitees, null);
            return;

        } else if (!DateUtils.isSameInstant(meetInfo.getStartDate(), oldStartDate)) { // start date has been changed...
            // Split case: the edited meet is scheduled as a new meet, and the original series is
            // then updated so that its rule ends before the old start.
            if (meetEntity.isRecurringMeet() &&
                    !BinderUiUtils.isSameMeet(meetEntity.createRecurrentInstance(), meetEntity)) {
                //changed startTime for a recurring meet instance. so schedule a new meet and
                //end the origin meetEntity's rrule on the day before the old start date.
                scheduleMeet(meetInfo, invitees, null);

                CalendarConverterProvider factory = BinderAppDelegate.getInstance().getServiceFactory();
                if (factory != null) {

                    // The original series rule is parsed so that only its end can be replaced.
                    RepeatEntity repeatEntity = factory.getConverter().parseCalendar(meetEntity.getRrule());
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(oldStartDate.getTime());
                    // Moves to the last millisecond of the previous day: an old start on day D at
                    // 09:00 gives an end of 23:59:59.999 on day D-1.
                    calendar.add(Calendar.DATE, -1);
                    calendar.set(Calendar.HOUR_OF_DAY, 23);
                    calendar.set(Calendar.MINUTE, 59);
                    calendar.set(Calendar.SECOND, 59);
                    calendar.set(Calendar.MILLISECOND, 999);

                    repeatEntity.setEndDate(calendar.getTime());
                    repeatEntity.setEndType(RepeatEntity.END_ON_DATE);
                    // scheduleMeet above already read meetInfo's fields when it ran, so
                    // overwriting meetInfo here only changes what the original meet's update and
                    // updateCalendarEvent receive. Without a factory, the edited rrule is sent
                    // unchanged.
                    meetInfo.setRrule(factory.getConverter().formatCalendar(repeatEntity));
                }

                // The original series keeps the times of its current instance.
                startTime = meetEntity.createRecurrentInstance().getScheduledStartTime();
                endTime = meetEntity.createRecurrentInstance().getScheduledEndTime();

                //reset meetinfo to origin meet info,except rrule and time
                meetInfo.setTopic(meetEntity.getName());
                meetInfo.setAgenda(meetEntity.getMeetAgenda());
                if (meetInfo != null) {
                    meetInfo.setAutoRecording(binderModel.isAutoRecording());
                }

            } else {
                startTime = meetInfo.getStartDate().getTime();
                endTime = meetInfo.getEndDate().getTime();
            }

        } else if (!DateUtils.isSameInstant(meetInfo.getEndDate(), oldEndDate)) { // end date has been changed...
            if (meetEntity.isRecurringMeet()) {
                startTime = meetEntity.createRecurrentInstance().getScheduledStartTime();
                // The instance end moves by the same amount as the edited end: an old end of 11:00
                // and a new end of 11:30 add 1,800,000 ms, while the instance start stays as it
                // was.
                endTime = meetEntity.createRecurrentInstance().getScheduledEndTime() +
                        (meetInfo.getEndDate().getTime() - (oldEndDate.getTime()));

            } else {
                startTime = meetInfo.getStartDate().getTime();
                endTime = meetInfo.getEndDate().getTime();
            }
        } else if (!TextUtils.equals(meetInfo.getRrule(), meetEntity.getRrule())) {
            if (meetEntity.isRecurringMeet()) {
                // Only the rule changed, so a recurring meet keeps its instance times.
                startTime = meetEntity.createRecurrentInstance().getScheduledStartTime();
                endTime = meetEntity.createRecurrentInstance().getScheduledEndTime();
            } else {
                startTime = meetInfo.getStartDate().getTime();
                endTime = meetInfo.getEndDate().getTime();
            }
        }

        // Example: in the split branch, a scheduleMeet that passed its checks already raised the
        // count to 1, so this makes 2, and onScheduleFinished fires only after both success
        // callbacks have decremented it.
        pendingRequests ++;

        meetService.updateMeet(meetEntity,
                meetInfo.getTopic(),
                startTime,
                endTime,
                meetInfo.getAgenda(),
                meetInfo.getAutoRecording(),
                meetInfo.getRrule(),
                new Callback<Userboard>() {

                    @Override
                    public void onCompleted(Userboard response) {
                        // When the meet is to be started, the count is not decremented and
                        // onScheduleFinished is not called; startMeet's callbacks hide the
                        // progress instead.
                        if (isStartMeet) {
                            startMeet(); //start
                        } else if (view != null){
                            view.hideProgress();
                            --pendingRequests ;
                            if (pendingRequests <= 0) {
                                view.onScheduleFinished();
                            }
                        }
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        // On failure only the progress is hidden; the count is not decremented, so
                        // onScheduleFinished does not fire.
                        Log.e(TAG, "updateMeetInfo errorCode{} message{}", errCode, errMsg);
                        if (view != null) {
                            view.hideProgress();
                        }
                    }
                });
        // The calendar event is updated right away with the possibly modified meetInfo, without
        // waiting for the server reply.
        if (view != null) {
            view.updateCalendarEvent(meetInfo, true);
        }

    }


    private void scheduleMeet(final MeetInfo meetInfo, final List<SortableItem<?>> invitees,
                              String originalBinderId) {
        if (meetService == null || meetInfo == null) {
            return;
        }
        // invitees must be non-null here, since its size is taken before any null check. Both
        // calls in this class pass a null originalBinderId.
        if (UsageLimits.isSessionUsersExceeded(true, invitees.size())) {
            return;
        }
        if (UsageLimits.isSessionDurationExceeded(meetInfo.getEndDate().getTime() - meetInfo.getStartDate().getTime())) {
            return;
        }
        if (view != null) {
            view.showProgress();
        }

        // Counted before the request is sent, so an update queued right after it cannot finish the
        // flow on its own.
        pendingRequests ++ ;
        meetService.scheduleMeet(meetInfo.getTopic(),
                meetInfo.getStartDate().getTime(),
                meetInfo.getEndDate().getTime(),
                originalBinderId,
                meetInfo.getAgenda(),
                meetInfo.getAutoRecording(),
                meetInfo.getRrule(),
                new Callback<Userboard>() {
                    @Override
                    public void onError(int errCode, String errMsg) {
                        Log.i(TAG, "schedule onError(), errorCode={}, message={}", errCode, errMsg);
                        if (view != null) {
                            view.hideProgress();
                        }
                        // The toast is skipped for error codes that
                        // UsageLimits.isAttendeeLimitCode accepts.
                        if (!UsageLimits.isAttendeeLimitCode(errCode)) {
                            UiUtils2.showToast(BinderAppDelegate.getAppContext(), errMsg);
                        }
                    }

                    @Override
                    public void onCompleted(final Userboard meet) {
                        Log.i(TAG, "schedule onCompleted()");
                        if (invitees != null) {
                            List<String> emails = new ArrayList<>();
                            List<String> userIds = new ArrayList<>();
                            List<String> teamIds = new ArrayList<>();
                            // Invitees are split three ways: a UserGroup or a team member adds a
                            // team id; otherwise an email is preferred, the subtitle is used as a
                            // user id when there is no email, and an item with neither is dropped.
                            for (SortableItem<?> invitee : invitees) {
                                if (invitee == null) {
                                    continue;
                                } else if (invitee.getObject() instanceof UserGroup) {
                                    teamIds.add(((UserGroup) invitee.getObject()).getId());
                                    continue;
                                } else if (invitee.getObject() instanceof BinderMember && ((BinderMember) invitee.getObject()).isTeam()) {
                                    teamIds.add(((BinderMember) invitee.getObject()).getGroup().getId());
                                    continue;
                                }

                                String email = invitee.getEmail();
                                String userId = invitee.getSubtitle();

                                if (!TextUtils.isEmpty(email)) {
                                    emails.add(email);
                                } else if (!TextUtils.isEmpty(userId)) {
                                    userIds.add(userId);
                                }
                            }
                            InviteesVO iVO = new InviteesVO();
                            iVO.setEmails(emails);
                            iVO.setUserIds(userIds);
                            iVO.setTeamIds(teamIds);
                            if (meetService != null) {
                                // Invites go to the newly created meet with no callback, so their
                                // outcome does not affect the success toast or the count.
                                meetService.inviteToMeet(meet, null/*message*/,
                                        iVO, null/*callback*/);
                            }
                        }
                        UiUtils2.showToast(BinderAppDelegate
                                .getAppContext(), BinderAppDelegate
                                .getBrandedString(R.string.Schedule_Meet_successfully));
                        if (view != null) {
                            // The new meet is opened only when the info asks for it to be added to
                            // the calendar.
                            if (meetInfo.getAddToCalendar() && meet != null) {
                                view.openMeet(meet);
                            }
                            view.hideProgress();
                            // Finishes only once the count reaches 0, for example after the update
                            // of the original series has also succeeded.
                            --pendingRequests ;
                            if (pendingRequests <= 0) {
                                view.onScheduleFinished();
                            }
                        }
                    }
                });
    }


    @Override
    public boolean isMeetInfoChanged(MeetInfo meetInfo) {

        boolean isChanged = false;

        Date oldStartDate = new Date(meetEntity.getScheduledStartTime());//meet custom start time
        Date oldEndDate = new Date(meetEntity.getScheduledEndTime());// meet custom end time
        String oldAgenda = meetEntity.getMeetAgenda();
        // The stored auto-recording flag is read from binderModel.isAutoRecording(). binderModel must be
        // non-null here.
        boolean oldAutoRecordingFlag = binderModel.isAutoRecording();

        // The first differing field ends the evaluation. TextUtils.equals treats two nulls as
        // equal, so a missing agenda or rule on both sides counts as unchanged.
        if (!TextUtils.equals(meetInfo.getTopic(), meetEntity.getName()) ||
                !DateUtils.isSameInstant(meetInfo.getStartDate(), oldStartDate) ||
                !DateUtils.isSameInstant(meetInfo.getEndDate(), oldEndDate) ||
                !TextUtils.equals(oldAgenda, meetInfo.getAgenda()) ||
                (oldAutoRecordingFlag != meetInfo.getAutoRecording()) ||
                !TextUtils.equals(meetInfo.getRrule(), meetEntity.getRrule())) {
            isChanged = true;
        }

        return isChanged;
    }

    @Override
    public void updateAndStartMeet(MeetInfo meetInfo, List<SortableItem<?>> invitees, List<SortableItem<?>> addInvitees, List<BinderMember> removeMembers) {
        // Passing true makes a successful time update call startMeet instead of finishing the
        // screen.
        updateMeet(meetInfo, invitees, true, addInvitees, removeMembers);
    }

    @Override
    public void requestDeleteMeet() {
        if (view != null) {
            // The in-progress notice is shown only for a meet that has started and not ended; any
            // other state asks for delete confirmation.
            if (isMeetStarted() && !isMeetEnded())
                view.showMeetInProgress();
            else
                view.confirmDeleteMeet();
        }
    }

    @Override
    public void playRecording() {
        if (view != null) {
            view.openRecording();
        }
    }

    @Override
    public void startMeet() {
        // Only hides the progress while another meet is in progress.
        if (MeetManager.isMeetInProgress()) {
            Log.w(TAG, "startScheduledMeet(), meet already started!");
            if (view != null) {
                view.hideProgress();
            }
            return;
        }

        // A meet entity is needed to start; otherwise the call only logs, and the progress is left
        // as it is.
        if (meetEntity != null && meetEntity.isMeet()) {
            if (binderModel != null) {
                // The binder model is released before the start, so later shareRecording calls,
                // recording copies and member reloads from this presenter do nothing.
                binderModel.release();
                binderModel = null;
            }
            MeetManager.getInstance().startScheduledMeet(meetEntity, new MeetManager.MeetStartCallback() {
                @Override
                public void onMeetStarted(String meetSessionId) {
                    if (view != null) {
                        view.openMeet(meetSessionId);

                        view.hideProgress();
                    }
                }

                @Override
                public void onMeetStartFailed(int errCode, String errMsg) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }

            });
        } else {
            Log.w(TAG, "startScheduledMeet(), the parameter is invalid!");
        }
    }

    @Override
    public void shareRecording() {
        if (binderModel != null) {
            // Asks for a public view URL of the meet's recording resource; only the returned path
            // is passed to the view.
            binderModel.fetchPublicViewUrl(binderModel.getMeetRecordResource(),
                    new StatusCallback() {

                        @Override
                        public void onResult(String path, String thumbnailURL, String thumbnailFile) {
                            if (view != null) {
                                view.shareRecordingLink(path);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            if (view != null) {
                                view.showShareLinkError();
                            }
                        }

                    });
        }
    }

    public void inviteMembers(final MeetInfo meetInfo, final List<SortableItem<?>> invitees, final boolean isStartMeet, final List<SortableItem<?>> addInvitees) {
        // Reached through dispatchUpdate after updateMeet has already checked that meetService is
        // set.
        if (addInvitees == null || meetEntity == null) return;

        List<String> emails = new ArrayList<>();
        List<String> userIds = new ArrayList<>();
        List<String> teamIds = new ArrayList<>();
        // Uses the same three-way split as scheduleMeet's invite step, applied here only to the
        // newly added invitees.
        for (SortableItem<?> invitee : addInvitees) {
            if (invitee == null) {
                continue;
            } else if (invitee.getObject() instanceof UserGroup) {
                teamIds.add(((UserGroup) invitee.getObject()).getId());
                continue;
            } else if (invitee.getObject() instanceof BinderMember && ((BinderMember) invitee.getObject()).isTeam()) {
                teamIds.add(((BinderMember) invitee.getObject()).getGroup().getId());
                continue;
            }

            String email = invitee.getEmail();
            String userId = invitee.getSubtitle();

            if (!TextUtils.isEmpty(email)) {
                emails.add(email);
            } else if (!TextUtils.isEmpty(userId)) {
                userIds.add(userId);
            }
        }

        InviteesVO iVO = new InviteesVO();
        iVO.setEmails(emails);
        iVO.setUserIds(userIds);
        iVO.setTeamIds(teamIds);
        // Both success and failure go on to updateMeetTime, so a failed invite never blocks the
        // time update.
        meetService.inviteToMeet(meetEntity, null/*message*/,
                iVO, new Callback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        Log.d(TAG, "inviteToMeet success");
                        updateMeetTime(meetInfo, invitees, isStartMeet);
                    }

                    @Override
                    public void onError(int code, String message) {
                        Log.e(TAG, "inviteToMeet errorCode{} message{}", code, message);
                        updateMeetTime(meetInfo, invitees, isStartMeet);
                    }
                });
    }

    private void removeMembers(final MeetInfo meetInfo, final List<SortableItem<?>> invitees, final boolean isStartMeet,
                               final List<SortableItem<?>> addInvitees, final List<BinderMember> removeMembers) {
        // Each reply, success or error, decrements the count, and the reply that brings it to 0
        // runs dispatchUpdate once: three removals count 2, 1, 0, and the last one dispatches.
        pendingRequests = removeMembers.size();
        for (BinderMember remove : removeMembers) {
            if (binderModel != null) {
                binderModel.removeMember(remove, new Callback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        Log.d(TAG, "removeMember success");
                        pendingRequests --;
                        if (pendingRequests == 0) {
                            dispatchUpdate(meetInfo, invitees, isStartMeet, addInvitees);
                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                        Log.e(TAG, "removeMember errorCode{} message{}", code, message);
                        pendingRequests --;
                        if (pendingRequests == 0) {
                            dispatchUpdate(meetInfo, invitees, isStartMeet, addInvitees);
                        }
                    }
                });
            }
        }
    }

    @Subscribe
    public void onSubscribeEvent(TaggedRequest request) {
        final int what = request.getId();
        switch (what) {
            // Only id 107 is handled. Its source is cast to Userboard and passed to
            // copyResource, and any other id is ignored.
            case 107: {
                Userboard targetBinder = (Userboard) request.getSource();
                if (view != null) {
                    // This indicator is cleared by hideProgress in both copy callbacks below.
                    view.showCopyingRecording();
                }

                if (binderModel != null) {
                    // Copies the meet's recording resource into the binder carried by the event.
                    binderModel.copyResource(binderModel.getMeetRecordResource(), targetBinder, new Callback<Void>() {
                        @Override
                        public void onCompleted(Void result) {
                            if (view != null) {
                                view.hideProgress();
                                view.showRecordingCopied();
                            }
                        }

                        @Override
                        public void onError(int errCode, String errMsg) {
                            if (view != null) {
                                view.hideProgress();
                                view.showError(errCode, errMsg);
                            }
                        }
                    });
                }
            }
            break;
        }
    }


    private void loadMembers() {
        if (binderModel != null) {
            binderModel.loadMemberList(new Callback<List<BinderMember>>() {

                @Override
                public void onCompleted(List<BinderMember> members) {
                    // When the load returns null, the view receives null. Load errors are ignored,
                    // so the list on screen stays as it was.
                    List<BinderMember> filteredMembers = null;
                    if (members != null) {
                        filteredMembers = BinderMemberUtils.removeHiddenMembers(members);
                        memberCount = filteredMembers.size();
                    }
                    if (view != null) {
                        view.showMembers(filteredMembers);
                    }
                }

                @Override
                public void onError(int errCode, String errMsg) {
                }
            });
        }
    }

}
