/*
 * Runs the meet scheduling screen. bindModel joins the event bus and sets up the meet and profile
 * services, and attachView fills the form with default times. scheduleMeeting checks usage limits,
 * creates the meet, and then invites the chosen people and teams when the service calls back.
 * bindModel must run before attachView, because attachView reads the profile service that
 * bindModel sets. Every call on the view is null-checked, so results that arrive after detachView
 * skip the UI.
 */
package com.belrazo.binder.ui.calendar;

import android.text.TextUtils;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.model.entity.UserGroup;
import com.belrazo.binder.model.service.BinderService;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.MeetService;
import com.belrazo.binder.model.service.MeetServiceImpl;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.viewmodel.InviteesVO;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.event.TaggedRequest;
import com.belrazo.binder.ui.util.BinderUiUtils;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.util.UsageLimits;
import com.belrazo.binder.ui.vo.MeetInfo;
import com.belrazo.binder.ui.vo.SortableItem;
import com.belrazo.sdk.chat.impl.ChatClientImpl;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MeetSchedulePresenterImpl implements MeetSchedulePresenter2 {

    private final static String TAG = MeetSchedulePresenterImpl.class.getSimpleName();

    private MeetService scheduler;
    private MeetScheduleView2 view;
    private BinderService userManager;
    private Userboard binder;
    /**
     * Epoch milliseconds whose calendar date seeds the default times; it stays 0 when bindModel is
     * given 0.
     */
    private long startTime = 0;

    /**
     * Registers for bus events, builds the meet service through the factory and records the start
     * date; an argument of 0 only logs a warning.
     */
    @Override
    public void bindModel(Long arg) {
        BusProvider.getBus().register(this);
        scheduler = createScheduler();
        userManager = MyProfileInteractorImpl.getInstance();
        if (arg == 0) {
            Log.w(TAG, "initialize(), no data");
        } else
            startTime = arg.longValue();
    }

    /**
     * Package-private factory, so a subclass in this package can supply a different MeetService.
     */
    MeetService createScheduler() {
        return new MeetServiceImpl();
    }

    /**
     * Each attach builds a fresh MeetInfo, so earlier form edits are not kept; the owner's first
     * name is passed as the third argument.
     */
    @Override
    public void attachView(MeetScheduleView2 v) {
        this.view = v;
        MeetInfo meet = new MeetInfo();
        setDefaultTimes(startTime, meet);
        meet.setAutoRecording(false);

        if (view != null)
            view.showScheduleForm(binder, meet, userManager.getOwner().getFirstName());
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    /**
     * Takes the date from startTime but the hour and minute from now, rounds up to the next half
     * hour and adds one hour for the end. Now at 14:10 gives 14:30 to 15:30. Exactly 14:30 takes
     * the second branch and gives 15:00 to 16:00, and 23:45 rolls over to 00:00 the next day.
     */
    private void setDefaultTimes(long startTime, MeetInfo meet) {
        // calculate start time
        Calendar startDate = Calendar.getInstance();
        startDate.setTimeInMillis(startTime);
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minute = now.get(Calendar.MINUTE);
        startDate.set(Calendar.HOUR_OF_DAY, hour);
        startDate.set(Calendar.MINUTE, minute);
        startDate.set(Calendar.SECOND, 0);
        startDate.set(Calendar.MILLISECOND, 0);

        if (minute < 30)
            startDate.add(Calendar.MINUTE, 30 - minute);
        else
            startDate.add(Calendar.MINUTE, 60 - minute);
        if (meet != null)
            meet.setStartDate(startDate.getTime());
        startDate.add(Calendar.HOUR_OF_DAY, 1); //default 1 hour
        if (meet != null)
            meet.setEndDate(startDate.getTime());
    }

    /**
     * After this, scheduleMeeting does nothing, because the meet service is null.
     */
    @Override
    public void destroy() {
        if (scheduler != null) {
            scheduler.unsubscribe();
            scheduler = null;
        }
        userManager = null;
        BusProvider.getBus().unregister(this);
    }

    /**
     * Needs a live meet service and a non-null meetInfo, and the list must be non-null because its
     * size is read. If the attendee count or the duration exceeds its usage limit, nothing further
     * happens here.
     */
    @Override
    public void scheduleMeeting(MeetInfo meetInfo, List<SortableItem<?>> list, Userboard userboard) {
        if (scheduler != null && meetInfo != null) {
            // With a board, one entry is left out of the count: five items are checked as 4 users,
            // or as 5 without a board.
            boolean exceeded = UsageLimits.isSessionUsersExceeded(true,
                    userboard != null ? (long) (list.size() - 1) : (long) list.size());
            // The duration is in milliseconds, so a one-hour meet is checked as 3,600,000.
            exceeded = exceeded || UsageLimits.isSessionDurationExceeded(
                    meetInfo.getEndDate().getTime() - meetInfo.getStartDate().getTime());
            if (!exceeded) {
                // The board id is sent only when BinderUiUtils reports all of the board's members
                // in the list; otherwise the meet is created without a board.
                final String boardId = userboard != null
                        && BinderUiUtils.allMembersInvited(userboard, list)
                        ? userboard.getBoardId() : null;
                if (view != null) {
                    view.showProgress();
                }
                scheduler.scheduleMeet(meetInfo.getTopic(), meetInfo.getStartDate().getTime(), meetInfo.getEndDate().getTime(),
                        boardId, meetInfo.getAgenda(),
                        meetInfo.getAutoRecording(), meetInfo.getRrule(),
                        new AsyncCallbacks.Callback() {
                            @Override
                            public void onCompleted(Object o) {
                                handleScheduled((Userboard) o);
                            }

                            // Sorts each non-null invitee: groups and team members go in by group
                            // id, and others by email if present, else by user id; entries with
                            // neither are dropped. For example, a UserGroup, a person with an
                            // email and a person with only a user id give one team id, one email
                            // and one user id.
                            public void handleScheduled(Userboard ub) {
                                Log.i(TAG, "schedule onCompleted()");
                                if (list != null) {
                                    List<String> emails = new ArrayList<String>();
                                    List<String> userIds = new ArrayList<String>();
                                    List<String> teamIds = new ArrayList<String>();
                                    for (SortableItem<?> c : list) {
                                        if (c != null) {
                                            if (c.getObject() instanceof UserGroup) {
                                                teamIds.add(((UserGroup) c.getObject()).getId());
                                                continue;
                                            } else if (c.getObject() instanceof BinderMember
                                                    && ((BinderMember) c.getObject()).isTeam()) {
                                                teamIds.add(((BinderMember) c.getObject()).getGroup().getId());
                                                continue;

                                            }
                                            String email = c.getEmail();
                                            String userId = c.getUserId();
                                            if (!TextUtils.isEmpty(email)) {
                                                emails.add(email);
                                            } else if (!TextUtils.isEmpty(userId)) {
                                                userIds.add(userId);
                                            }
                                        }
                                    }
                                    InviteesVO inviteesVO = new InviteesVO();
                                    inviteesVO.setEmails(emails);
                                    inviteesVO.setUserIds(userIds);
                                    inviteesVO.setTeamIds(teamIds);
                                    scheduler.inviteToMeet(ub, null, inviteesVO, null);
                                }
                                // 2004: schedule meet command
                                ChatClientImpl.getInstance().onCommandSuccess(
                                        2004, ub.getMeetUrl());
                                UiUtils2.showToast(BinderAppDelegate.getAppContext(), BinderAppDelegate.getBrandedString(R.string.Schedule_Meet_successfully));
                                if (view != null) {
                                    // Opens the meet only if adding to the calendar was requested
                                    // and a board came back.
                                    if (meetInfo.getAddToCalendar() && ub != null)
                                        view.openMeet(ub);
                                    view.hideProgress();
                                    view.onScheduleFinished();
                                }
                            }

                            // Reports the failure under the same command code as success and hides
                            // progress. The server message is shown as a toast unless the code is
                            // an attendee-limit code.
                            @Override
                            public void onError(int errorCode, String message) {
                                Log.i(TAG, "schedule onError(), errorCode={}, message={}",
                                        errorCode, message);
                                ChatClientImpl.getInstance().onCommandFailed(
                                        2004, errorCode, message);
                                if (view != null)
                                    view.hideProgress();
                                if (!UsageLimits.isAttendeeLimitCode(errorCode)) {
                                    UiUtils2.showToast(BinderAppDelegate.getAppContext(), message);
                                }
                            }
                        });
            }
        }
    }

    /**
     * Otto calls this for each TaggedRequest posted while this presenter is registered. Only id
     * 105 is handled, and its source is cast without a check to a list of SortableItem.
     */
    @Subscribe
    public void onSubscribeEvent(TaggedRequest event) {
        int id = event.getId();
        switch (id) {
            // invitees added
            case 105: {
                List<SortableItem<?>> list = (List<SortableItem<?>>) event.getSource();
                if (view != null) {
                    view.updateInvitees(list);
                }
                break;
            }
        }
    }

}
