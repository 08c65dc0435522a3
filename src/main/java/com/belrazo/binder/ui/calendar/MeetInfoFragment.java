/*
 * A screen for viewing and editing an existing scheduled meet, built on MeetScheduleFragment and
 * driven by a MeetSchedulePresenter that it creates in onCreate and attaches in onViewCreated.
 * View callbacks such as showScheduleForm and showMembers rebuild the rows from a Userboard. Done
 * and Start both copy the rows into the shared meetInfo field and ask the presenter whether
 * anything changed. Only then do they update, or update and start, the meet, with a confirm dialog
 * first for recurring meets. Device-calendar sync finds its event by a location string built from
 * the board id, and calendarEventAdded records whether that event already exists.
 */
package com.belrazo.binder.ui.calendar;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Resource;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.app.CalendarConverterProvider;
import com.belrazo.binder.ui.base.ActionBarCallback;
import com.belrazo.binder.ui.branding.widget.BrandingStateButton;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.common.ProgressHelper;
import com.belrazo.binder.ui.download.IntentRouter;
import com.belrazo.binder.ui.download.ShareUtils;
import com.belrazo.binder.ui.util.BinderUiUtils;
import com.belrazo.binder.ui.util.CalendarHelper;
import com.belrazo.binder.ui.util.DoubleClickGuard;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.vo.MeetInfo;
import com.belrazo.binder.ui.vo.SortableItem;
import com.belrazo.binder.ui.vo.UserBinderViewItem;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.uitableview.item.IndexPath;
import com.belrazo.binder.ui.widget.uitableview.view.CenterTextCell;
import com.belrazo.binder.ui.widget.uitableview.view.TableSwitchCell;
import com.belrazo.sdk.chat.impl.ChatClientImpl;
import com.belrazo.sdk.common.Command;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.parceler.Parcels;

public class MeetInfoFragment extends MeetScheduleFragment implements MeetScheduleView {

    private static final String TAG = "meet_info_fragment";

    /**
     * Request codes for the calendar permission prompts; onRequestPermissionsResult matches on
     * them to tell a write retry from a read retry.
     */
    private static final int REQUEST_PERMISSION_CODE_WRITE_CALENDAR = 112;
    private static final int REQUEST_PERMISSION_CODE_READ_CALENDAR = 113;

    private BrandingStateButton startMeetButton;
    private LinearLayout recordingLayout;

    private TextView shareMeetLinkView;
    private TextView recordTitleView;
    private ImageView moreButton;

    /**
     * Created in onCreate, attached to this view in onViewCreated, cleaned up in onDestroyView and
     * destroyed and nulled in onDestroy; every use is null-checked because of that last step.
     */
    private MeetingView presenter;

    private CenterTextCell deleteMeetCell;

    /**
     * Holds only the item id and object id unwrapped from the arguments, or stays null when there
     * are no arguments. Editing, deleting and context-menu checks all read it.
     */
    private Userboard userBinder = null;

    /**
     * True when updateCalendarState found an event at this meet's location. Done and Start compare
     * it with the user's toggle to decide whether a calendar write is needed at all.
     */
    private boolean calendarEventAdded;

    /**
     * Stored before a WRITE_CALENDAR request so that the retry after the grant passes the same
     * flag.
     */
    private boolean updateCalendar; // update or delete calendar.

    private String shareLink;

    /**
     * Invitees delivered by notifyInvitees and not yet sent; a non-empty list counts as a change
     * in saveAndClose and startMeet even if meetInfo is unchanged.
     */
    private List<SortableItem<?>> addedInvitees = new ArrayList<>();

    /**
     * Members the user removed, built by onContactRemoved and sent to the presenter along with
     * addedInvitees.
     */
    private List<BinderMember> removedMembers = new ArrayList<>();

    /**
     * Set when the more button first registers for a context menu, so onDestroy unregisters only
     * if registration happened.
     */
    private boolean contextMenuRegistered;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments binder stays null, the presenter is initialised with null and
        // userBinder stays null, so the edit and delete checks work on null.
        UserBinderViewItem binder = null;
        Bundle arg = getArguments();
        if (arg != null) {
            binder = Parcels.unwrap(arg.getParcelable("UserBinderVO"));

            // A fresh Userboard carrying just the two ids stands in for the meet; its other state
            // comes from whatever the Userboard class provides for those ids.
            userBinder = new Userboard();
            userBinder.setItemId(binder.getItemId());
            userBinder.setObjectId(binder.getObjectId());
        }
        inviteeList.setMemberType(2);
        this.presenter = new MeetSchedulePresenter();
        this.presenter.initialize(binder);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The share link, recording and more views are looked up here and used by later callbacks,
        // so the presenter is attached only after they exist.
        shareMeetLinkView = view.findViewById(R.id.tv_share_meet_link);
        startMeetButton = (BrandingStateButton) view.findViewById(R.id.btn_start_meet);
        startMeetButton.setOnClickListener(this);
        startMeetButton.applyMeetStyle();
        startMeetButton.setText(BinderAppDelegate.getString(R.string.Start_Meet));
        recordingLayout = (LinearLayout) view.findViewById(R.id.layout_meet_recording);
        recordTitleView = (TextView) view.findViewById(R.id.tv_record_title);
        view.findViewById(R.id.iv_play).setOnClickListener(this);
        view.findViewById(R.id.tv_play).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.tv_play)).setText(getString(R.string.Play).toUpperCase());

        moreButton = (ImageView) view.findViewById(R.id.iv_more);
        moreButton.setOnClickListener(this);

        // The presenter can already be null if onDestroy has run, so attaching is skipped in that
        // case.
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Presenter cleanup runs before the superclass tears the view down, while the view
        // references are still set.
        if (this.presenter != null) {
            this.presenter.cleanup();
        }
        super.onDestroyView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {

            case REQUEST_PERMISSION_CODE_WRITE_CALENDAR: {
                // An empty grantResults, as when the prompt is dismissed, counts as a denial, and
                // nothing is retried.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // This reuses the field meetInfo and the updateCalendar flag saved by
                    // updateCalendarEvent, so the retry writes the same event the first call would have.
                    updateCalendarEvent(meetInfo, updateCalendar);
                }
                break;
            }
            case REQUEST_PERMISSION_CODE_READ_CALENDAR: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // read calendar
                    updateCalendarState(userBinder);
                }
                break;
            }
        }
    }

    @Override
    public void showMembers(List<BinderMember> members) {
        // Any null input leaves the member section as it was.
        if (inviteeList == null || members == null || userBinder == null) {
            return;
        }
        List<SortableItem<?>> items = new ArrayList<>();
        if (members != null) {
            for (BinderMember member : members) {
                items.add(new SortableItem(member));
            }
        }

        boolean isEditable = BinderUiUtils.canEditMeet(userBinder);
        if (membersLayout != null) {
            // A non-editable meet with no members hides the whole section. An editable one always
            // shows it, even when empty, so invitees can be added; the invite text appears only
            // when the meet is not editable.
            if (members.isEmpty() && !isEditable) {
                membersLayout.setVisibility(View.GONE);
            } else {
                membersLayout.setVisibility(View.VISIBLE);
                if (inviteeList != null) {
                    inviteeList.setMembers(items, isEditable ? true : false);
                }
                if (isEditable) {
                    inviteText.setVisibility(View.GONE);
                } else {
                    inviteText.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void notifyInvitees(List<SortableItem<?>> invitees) {
        if (invitees != null && !invitees.isEmpty()) {
            this.addedInvitees.addAll(invitees);
        }
    }

    @Override
    public void showScheduleForm(Userboard meet, MeetInfo info, String userFirstName) {
        // The order matters: buildSettingsTable creates addToCalendarRow and autoRecordRow, which
        // updateEditability then enables or disables and updateCalendarState switches on or off.
        if (meet != null) {
            showShareAndRecording(meet);
            this.buildSettingsTable(meet);
            this.fillMeetInfo(meet, info);
            this.updateEditability(meet);
        }
    }

    public void showShareAndRecording(Userboard meet) {
        // Both layouts are cleared first, so a second call re-adds the topic and schedule rows
        // rather than duplicating them.
        topLayout.removeAllViews();
        scheduleLayout.removeAllViews();
        super.addTopicRow(1);
        updateStartButton(userBinder);
        // share meet link
        shareMeetLinkView.setVisibility(View.VISIBLE);
        shareMeetLinkView.setOnClickListener(this);
        // recording
        Resource record = meet.getMeetRecord();
        // The recording section is only ever made visible here; nothing in this method hides it
        // when there is no recording.
        if (record != null) {
            recordingLayout.setVisibility(View.VISIBLE);
        }
        super.addScheduleRows(false, false);
    }

    public void buildSettingsTable(Userboard meet) {
        bottomLayout.removeAllViews();

        // rowCount is 2 when the two switch rows are shown and 0 otherwise, and it is passed to
        // each row's IndexPath along with its position.
        int rowCount = 0;
        boolean canEditMeet = BinderUiUtils.canEditMeet(meet);
        if (canEditMeet) {
            rowCount += 2;
        }

        boolean canDeleteMeet = BinderUiUtils.canDeleteMeet(meet);

        int row = 0;
        if (canEditMeet) {
            IndexPath index = new IndexPath(0, 1, row, 2, rowCount);
            addToCalendarRow = new TableSwitchCell(getActivity(), index);
            // Both switches start on; updateCalendarState later sets the calendar switch from the
            // real calendar, and fillMeetInfo passes the stored auto-record value to
            // setAutoRecord.
            addToCalendarRow.setStateOn(true);
            addToCalendarRow.setTitle(R.string.Add_to_calendar);
            bottomLayout.addView(addToCalendarRow);

            row++;
            IndexPath index2 = new IndexPath(0, 1, row, 2, rowCount);
            autoRecordRow = new TableSwitchCell(getActivity(), index2);
            autoRecordRow.setStateOn(true);
            autoRecordRow.setTitle(R.string.Auto_Record_Meet);
            bottomLayout.addView(autoRecordRow);
        }

        if (canDeleteMeet) {
            // A 10dp spacer separates the delete cell from the switch rows above it.
            Space spacer = new Space(getActivity());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    UiUtils2.dpToPx(getActivity(), 10.0F));
            spacer.setLayoutParams(lp);
            bottomLayout.addView(spacer);

            IndexPath index3 = new IndexPath(0, 2, 0, 3, 1);
            deleteMeetCell = new CenterTextCell(getActivity(), index3);
            // This is the only cell in this class given this fragment as its click listener, and
            // onCellClick sends group 2, row 0 to deleteMeet.
            deleteMeetCell.setOnCellClickListener(this);
            deleteMeetCell.setTitle(R.string.Delete_Meet);
            deleteMeetCell.setTitleTextColor(getResources().getColor(R.color.mxColorDanger));
            deleteMeetCell.setSubtitle(0);
            bottomLayout.addView(deleteMeetCell);

            if (meet != null && meet.isMeetStarted()) {
                // a started meet cannot be deleted
                deleteMeetCell.setEnabled(false);
                deleteMeetCell.setClickable(false);
                deleteMeetCell.setTitleTextColor(Color.GRAY);
            }
        }

        bottomLayout.setVisibility(View.VISIBLE);
    }

    protected void fillMeetInfo(Userboard meet, MeetInfo meetInfo) {
        if (meet == null) {
            return;
        }
        // meetInfo is built from the meet only on the first call. Later calls keep the user's
        // unsaved edits and just restore the calendar switch from them.
        if (this.meetInfo == null) {

            this.meetInfo = new MeetInfo();

            long start;
            long end;
            // A meet that has neither started nor ended shows its scheduled times; once it has
            // started or ended it shows the actual start and end times instead.
            if ((!meet.isMeetStarted()) && (!meet.isMeetEnded())) {
                start = BinderUiUtils.getMeetScheduledStartTime(meet);
                end = BinderUiUtils.getMeetScheduledEndTime(meet);
            } else {
                start = BinderUiUtils.getMeetStartTime(meet);
                end = BinderUiUtils.getMeetEndTime(meet);
            }

            this.meetInfo.setTopic(meet.getName());
            this.meetInfo.setStartDate(new Date(start));
            this.meetInfo.setEndDate(new Date(end));
            this.meetInfo.setAgenda(meet.getMeetAgenda());
            this.meetInfo.setRrule(meet.getRrule());
            // Only the auto-recording flag comes from the passed MeetInfo; when it is null, the
            // flag keeps whatever a new MeetInfo holds.
            if (meetInfo != null) {
                this.meetInfo.setAutoRecording(meetInfo.getAutoRecording());
            }
        } else {
            setAddToCalendar(this.meetInfo.getAddToCalendar());
        }

        // The rows are filled from this.meetInfo in either case, so both a fresh load and a
        // rebuild show the same values.
        setTopic(this.meetInfo.getTopic());
        setStartTime(this.meetInfo.getStartDate().getTime());
        setEndTime(this.meetInfo.getEndDate().getTime());
        setAutoRecord(this.meetInfo.getAutoRecording());
        setAgenda(this.meetInfo.getAgenda(), meet.isOwner(), meet.isMeetStarted());
        showRecordTitle(meet);
        setShareLink(meet.getMeetUrl());
        restoreMeetInfo(this.meetInfo);

    }

    public void updateEditability(Userboard meet) {
        boolean canEdit = BinderUiUtils.canEditMeet(meet);
        if (topicRow != null) {
            // Clearing the key listener stops typing in the topic field, beyond just disabling the
            // row.
            if (!canEdit) {
                topicRow.getTitleView().setKeyListener(null);
            }
            topicRow.setEnabled(canEdit);
        }
        if (startRow != null) {
            startRow.setEnabled(canEdit);
        }
        if (endRow != null) {
            endRow.setEnabled(canEdit);
        }
        if (repeatRow != null) {
            repeatRow.setEnabled(canEdit);
        }
        if (endRepeatRow != null) {
            endRepeatRow.setEnabled(canEdit);
        }
        if (autoRecordRow != null) {
            autoRecordRow.setEnabled(canEdit);
        }
        if (agendaEdit != null) {
            agendaEdit.setEnabled(canEdit);
        }

        // Without READ_CALENDAR the calendar switch is not updated until the permission result
        // arrives, and the retry reads userBinder rather than the meet passed in here.
        if (UiUtils.lacksPermission(getActivity(), Manifest.permission.READ_CALENDAR)) {
            Log.i(TAG, "Request <READ_CALENDAR> permission");
            requestPermissions(new String[]{Manifest.permission.READ_CALENDAR},
                    REQUEST_PERMISSION_CODE_READ_CALENDAR);
        } else {
            updateCalendarState(meet);
        }

        if (autoRecordRow != null) {
            autoRecordRow.setEnabled(canEdit);
        }
    }

    @Override
    public void setTopic(final String topic) {
        super.setTopic(topic);
    }

    private void updateCalendarState(Userboard meet) {
        if (meet != null) {
            long startTime = 0;
            // A scheduled start time of 0 means none is set, so the actual start time is used.
            if (meet.getScheduledStartTime() != 0) {
                startTime = meet.getScheduledStartTime();
            } else {
                startTime = meet.getMeetStartTime();
            }
            Date startDate = new Date(startTime);
            if (addToCalendarRow != null) {
                // The switch can be changed only while the start is still in the future; for
                // example, a meet that started an hour ago shows the switch greyed out, but with
                // its current state.
                addToCalendarRow.setEnabled(startDate.compareTo(new Date()) > 0);

                // For example, board id B1 gives "<scheme>://?action=meetlist&boardid=B1". This
                // must match the string built in updateCalendarEvent, or events written there will not be
                // found here.
                String location = String.format("%s://?action=meetlist&boardid=%s", IntentRouter.SCHEME,
                        meet.getBoardId());
                // CalendarHelper returns -1 when no event has that location, so any other value
                // means the event exists.
                calendarEventAdded =
                        -1 != CalendarHelper.getEventIdByLocation(BinderAppDelegate.getAppContext(), location);
                addToCalendarRow.setStateOn(calendarEventAdded);
            }
        } else {
            // With no meet the switch is forced off and disabled, and calendarEventAdded keeps its
            // earlier value.
            if (addToCalendarRow != null) {
                addToCalendarRow.setEnabled(false);
                addToCalendarRow.setStateOn(false);
            }
        }
    }

    private void showRecordTitle(final Userboard binder) {
        final Resource resource = findRecording(binder);
        if (resource != null && recordTitleView != null) {
            recordTitleView.setText(resource.getName());
        }
    }

    private Resource findRecording(Userboard binder) {
        // A null binder gives a null recording, so showRecordTitle leaves the title unchanged.
        return binder != null ? binder.getMeetRecord() : null;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onDestroy() {
        super.onDestroy();
        if (this.presenter != null) {
            this.presenter.destroy();
            this.presenter = null;
        }
        // The more button registers for the context menu only when it is clicked, so unregistering
        // depends on that flag.
        if (contextMenuRegistered) {
            super.unregisterForContextMenu(moreButton);
            contextMenuRegistered = false;
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (v == moreButton) {
            // All items use group 11, which onContextItemSelected checks. Share (item 1) is added
            // only for the owner, and Copy to (item 2) is added for everyone.
            if (userBinder != null && userBinder.isOwner()) {
                menu.add(11, 1, 0, R.string.Share);
            }
            menu.add(11, 2, 0, R.string.Copy_to);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getGroupId() == 11) {
            switch (item.getItemId()) {
                case 0:
                    if (presenter != null) {
                        presenter.playRecording();
                    }
                    break;
                case 1:
                    if (presenter != null) {
                        presenter.shareRecording();
                    }
                    break;
                case 2:
                    // The copy screen gets the same UserBinderVO parcel this fragment was created
                    // with, along with an action id and a flag not to show the current binder.
                    Bundle args = new Bundle();
                    args.putInt("action_id", 107);
                    args.putBoolean("show_current_binder", false);
                    args.putParcelable("UserBinderVO", getArguments().getParcelable("UserBinderVO"));
                    UiUtils2.startActivityWithTag(getActivity(), Navigator.getActivityClass(8),
                            CopyRecordToBinderFragment.class.getName(), args, "copy_record_to_binder_fragment");
                    break;
            }
        }
        // The superclass result is returned even after an item is handled here.
        return super.onContextItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public ActionBarCallback provideActionBar(final boolean isRootView) {
        return new ActionBarCallback() {
            @Override
            public void attachActionBar(final ActionBarView actionbar) {
                actionbar.setTitle(R.string.Meet_Info);
                actionbar.setLeftText(R.string.Cancel);
                actionbar.setRightText(R.string.Done);
            }
        };
    }

    public void updateStartButton(Userboard meet) {
        // The start button is hidden with GONE, not INVISIBLE, when the meet cannot be started, so
        // it takes no space.
        boolean show = BinderUiUtils.canStartMeet(meet) ? true : false;
        if (show && startMeetButton != null) {
            startMeetButton.setOnClickListener(this);
        }
        if (startMeetButton != null) {
            startMeetButton.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommand(Command cmd) {
        // Command 2005 saves and closes just as a click on btn_right_text does; onScheduleFinished
        // reports success under the same number.
        switch (cmd.what) {
            case 2005: {
                saveAndClose();
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat clicks are dropped before any branch runs, so a double tap cannot save or
        // start twice.
        if (DoubleClickGuard.isFastClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.btn_right_text) {
            UiUtils2.hideKeyboard(getActivity());
            saveAndClose();
        } else if (id == R.id.btn_start_meet) {
            UiUtils2.hideKeyboard(getActivity());
            startMeet();
        } else if (id == R.id.tv_share_meet_link) {
            if (shareMeetLinkView != null) {
                // The tag is set by setShareLink; if no link was ever set it is null and openUrl
                // does nothing.
                String url = (String) shareMeetLinkView.getTag();
                openUrl(url);
            }
        } else if (id == R.id.iv_play || id == R.id.tv_play) {
            if (presenter != null) {
                presenter.playRecording();
            }
        } else if (id == R.id.iv_more) {
            // Registration happens here rather than when the view is created, and the menu is
            // shown right away.
            contextMenuRegistered = true;
            registerForContextMenu(v);
            v.showContextMenu();
        } else {
            super.onClick(v);
        }
    }

    private void collectMeetInfo() {
        // meetInfo is set by fillMeetInfo; before that there is nothing to fill, and callers go on
        // with a null meetInfo.
        if (meetInfo == null) {
            Log.w(TAG, "doneButtonPressed(), <mMeetInfo> cannot be null!");
            return;
        }
        meetInfo.setTopic(topicRow.getTitle());
        meetInfo.setStartDate(startRow.getDate());
        meetInfo.setEndDate(endRow.getDate());
        meetInfo.setAgenda(agendaEdit.getText().toString());

        CalendarConverterProvider factory = BinderAppDelegate.getInstance().getServiceFactory();
        // Without a service factory the repeat rule is not rewritten and keeps the value loaded
        // from the meet.
        if (factory != null) {
            meetInfo.setRrule(factory.getConverter().formatCalendar(repeatEntity));
        }
        // These two switches may be absent when the meet is not editable; an absent row reads as
        // off.
        meetInfo.setAddToCalendar(addToCalendarRow != null && addToCalendarRow.isOn() ? true : false);
        meetInfo.setAutoRecording(autoRecordRow != null && autoRecordRow.isOn() ? true : false);
    }

    private void saveAndClose() {
        // A user who cannot edit just closes, with no calendar write and no presenter update.
        if (BinderUiUtils.canEditMeet(userBinder)) {
            Date cur = new Date();
            Date start = startRow.getDate();
            Date end = endRow.getDate();

            // A repeat end date before the start aborts the save silently, apart from a log line,
            // and the screen stays open.
            if (repeatEntity != null && repeatEntity.getEndDate() != null
                    && repeatEntity.getEndDate().before(start)) {
                Log.w(TAG, "Schedule meet end repeat date is before start date.");
                return;
            }
            collectMeetInfo();
            // A change to meetInfo, or any pending invitee add or removal, sends the whole update
            // to the presenter; a recurring meet first asks for confirmation, and onPositive
            // resumes with updateRecurringMeet.
            if ((presenter != null && presenter.isMeetInfoChanged(meetInfo)) || !addedInvitees.isEmpty()
                    || !removedMembers.isEmpty()) {
                if (userBinder.isRecurringMeet()) {
                    showUpdateRecurringConfirm(TAG_UPDATE_RECURRING_MEET_CONFIRM_DLG);
                } else {
                    updateRecurringMeet();
                }
            } else {
                // With no meet changes, only a flipped calendar switch causes a write. Passing
                // false means that an existing event is left alone when the switch is on, and is
                // deleted when the switch is off.
                if (calendarEventAdded != meetInfo.getAddToCalendar()) {
                    updateCalendarEvent(meetInfo, false);
                }
                onScheduleFinished();
            }
        } else {
            onScheduleFinished();
        }
    }

    @Override
    public void onScheduleFinished() {
        // Runs the superclass finish steps first, then reports command 2005 as succeeded.
        super.onScheduleFinished();
        // notify that schedule meet done.
        ChatClientImpl.getInstance().onCommandSuccess(2005, null);
    }

    private void updateRecurringMeet() {
        if (presenter != null && meetInfo != null && inviteeList != null) {
            // The current member list is sent along with the pending additions and removals, and
            // the third argument is false.
            presenter.updateMeet(meetInfo, inviteeList.getMembers(), false, addedInvitees, removedMembers);
        }
    }

    @SuppressWarnings("deprecation")
    private void startMeet() {
        Date now = new Date();
        Date start = startRow.getDate();
        Date end = endRow.getDate();

        // A start time already past, an end before the start, or a repeat end before the start
        // each stops the start with only a log line.
        if (start.before(now)) {
            Log.w(TAG, "Schedule meet start date is before now.");
            return;
        }

        if (end.before(start)) {
            Log.w(TAG, "Schedule meet end date is before start date.");
            return;
        }

        if (repeatEntity != null && repeatEntity.getEndDate() != null
                && repeatEntity.getEndDate().before(start)) {
            Log.w(TAG, "Schedule meet end repeat date is before start date.");
            return;
        }
        collectMeetInfo();

        if (presenter != null) {
            // The same change test as saveAndClose. A changed meet is updated and started in one
            // presenter call, while an unchanged one just has its calendar event synced if needed
            // before starting.
            if (presenter.isMeetInfoChanged(meetInfo) || !addedInvitees.isEmpty() || !removedMembers.isEmpty()) {
                if (userBinder.isRecurringMeet()) {
                    showUpdateRecurringConfirm(TAG_START_RECURRING_MEET_CONFIRM_DLG);
                } else {
                    startRecurringMeet();
                }
            } else {
                if (calendarEventAdded != meetInfo.getAddToCalendar()) {
                    updateCalendarEvent(meetInfo, false);
                }
                presenter.startMeet();
            }
        }
    }

    private void startRecurringMeet() {
        if (presenter != null && meetInfo != null && inviteeList != null) {
            presenter.updateAndStartMeet(meetInfo, inviteeList.getMembers(), addedInvitees, removedMembers);
        }
    }

    @Override
    public void onCellClick(View cell, IndexPath indexPath) {
        // Any cell that is not group 2, row 0 goes to the superclass handler.
        boolean handled = false;
        switch (indexPath.getGroup()) {
            case 2:
                switch (indexPath.getRow()) {
                    case 0:
                        handled = true;
                        deleteMeet();
                        break;
                }
                break;
        }
        if (!handled) {
            super.onCellClick(cell, indexPath);
        }
    }

    public void openUrl(String url) {
        // The URL is handed to the share sheet as plain text rather than opened; an empty or null
        // URL does nothing.
        if (!TextUtils.isEmpty(url)) {
            ShareUtils.sharePlainText(url);
        }
    }

    private void deleteMeet() {
        // The presenter decides what follows, for example calling confirmDeleteMeet or
        // showMeetInProgress.
        if (presenter != null) {
            presenter.requestDeleteMeet();
        }
    }

    @Override
    public void showMeetInProgress() {
        MXAlertDialog.showMessage(getActivity(), getString(R.string.Meet_In_Progress), null);
    }

    @Override
    public void openRecording() {
        if (userBinder != null) {
            Resource record = userBinder.getMeetRecord();
            if (record != null) {
                String url = record.getUrl();
                if (!TextUtils.isEmpty(url)) {
                    // A URL string that java.net.URL cannot parse is only logged, and nothing is
                    // opened.
                    try {
                        UiUtils2.openUrl(BinderAppDelegate.getAppContext(), new java.net.URL(url));
                    } catch (java.net.MalformedURLException e) {
                        Log.e(TAG, "bad record url {}", url);
                    }
                } else {
                    Log.e(TAG, "url is null, cannot play this record.");
                }
                // Returning here keeps the null-binder message from being logged after a recording
                // was found.
                return;
            }
        }
        Log.e(TAG, "binder object is null, cannot play this record.");
    }

    @Override
    public void confirmDeleteMeet() {
        // Only a whole recurring series gets the recurring warning; a single instance of a series,
        // like a one-off meet, gets the plain delete prompt.
        if (userBinder != null && userBinder.isRecurringMeet() && !userBinder.isRecurrenceInstance()) {
            showDeleteRecurringConfirm();
        } else {
            showDeleteConfirm();
        }
    }
    private void showDeleteConfirm() {
        final AlertDialogFragment.Builder builder =
                new AlertDialogFragment.Builder(getActivity());
        String message = BinderAppDelegate.getString(R.string.Do_you_want_to_delete_this_scheduled_meeting_);
        builder.setMessage(message);
        builder.setPositiveButtonRes(R.string.Delete, this);
        builder.setNegativeButtonRes(R.string.Cancel, this);
        showDialog(builder.create(), TAG_DELETE_CONFIRM_DLG);
    }

    /**
     * Dialog tags let onPositive tell which confirmation was accepted, since every prompt uses
     * this fragment as its button listener.
     */
    protected static final String TAG_DELETE_CONFIRM_DLG = "delete_confirm_dlg";

    private void showDeleteRecurringConfirm() {
        final AlertDialogFragment.Builder builder =
                new AlertDialogFragment.Builder(getActivity());
        String message = BinderAppDelegate.getString(R.string.Warning_delete_recurring_meet);
        builder.setMessage(message);
        builder.setPositiveButtonRes(R.string.Confirm, this);
        builder.setNegativeButtonRes(R.string.Cancel, this);
        showDialog(builder.create(), TAG_DELETE_RECURRING_MEET_CONFIRM_DLG);
    }

    private void showUpdateRecurringConfirm(final String tag) {
        final AlertDialogFragment.Builder builder =
                new AlertDialogFragment.Builder(getActivity());
        String message = BinderAppDelegate.getString(R.string.Warning_update_recurring_meet);
        builder.setMessage(message);
        builder.setPositiveButtonRes(R.string.Confirm, this);
        builder.setNegativeButtonRes(R.string.Cancel, this);
        // The tag decides whether onPositive then updates the meet or updates and starts it.
        showDialog(builder.create(), tag);
    }

    @Override
    public void onPositive(final AlertDialogFragment dialog) {
        String tag = dialog.getTag();

        // Both delete prompts end in the same presenter call; they differ only in their warning
        // text.
        if (TAG_DELETE_CONFIRM_DLG.equals(tag)) {
            if (presenter != null) {
                presenter.deleteMeet();
            }
        } else if (TAG_DELETE_RECURRING_MEET_CONFIRM_DLG.equals(tag)) {
            if (presenter != null) {
                presenter.deleteMeet();
            }
        } else if (TAG_UPDATE_RECURRING_MEET_CONFIRM_DLG.equals(tag)) {
            updateRecurringMeet();
        } else if (TAG_START_RECURRING_MEET_CONFIRM_DLG.equals(tag)) {
            startRecurringMeet();
        }
    }

    protected static final String TAG_UPDATE_RECURRING_MEET_CONFIRM_DLG =
            "update_recurring_meet_confirm_dlg";
    protected static final String TAG_START_RECURRING_MEET_CONFIRM_DLG =
            "start_recurring_meet_confirm_dlg";

    private static final String TAG_DELETE_RECURRING_MEET_CONFIRM_DLG =
            "delete_recurring_meet_confirm_dlg";

    /**
     * This toggles a selection. A contact matching a pending invitee by both item id and object id
     * cancels that invitee and adds nothing. Any other selection is queued in removedMembers.
     */
    @Override
    public void onContactRemoved(SortableItem<?> item) {
        if (item != null) {
            Object object = item.getObject();
            if (object instanceof EntityBase) {
                BinderMember contact = new BinderMember();
                contact.setObjectId(((EntityBase) object).getObjectId());
                contact.setItemId(((EntityBase) object).getItemId());

                SortableItem<?> invitee;
                object = null;
                // Removing from the list inside the loop is allowed only because the method
                // returns at once, so the iterator is never advanced after the change.
                for (Iterator iterator = addedInvitees.iterator(); iterator.hasNext(); ) {
                    invitee = (SortableItem<?>) iterator.next();
                    object = invitee.getObject();
                    // Only Contact invitees are matched; other pending invitee types never cancel
                    // a removal.
                    if (object instanceof Contact) {
                        if (((Contact) object).getItemId().equals(contact.getItemId()) &&
                                ((Contact) object).getObjectId().equals(contact.getObjectId())) {
                            addedInvitees.remove(invitee);
                            return;
                        }
                    }
                }
                removedMembers.add(contact);
            }
        }
    }

    /**
     * Left empty, so time edits on this screen do nothing extra in this class.
     */
    @Override
    protected void onTimeChanged() {
    }

    public void setAgenda(String agenda, boolean isOwner, boolean isMeetStarted) {
        // An agenda replaces the text. When there is none, the hint reads Agenda for an owner
        // whose meet has not started, and Notes otherwise.
        if (agendaEdit != null && agenda != null) {
            agendaEdit.setText(agenda);
        } else {
            if (isOwner && !isMeetStarted) {
                agendaEdit.setHint(R.string.Agenda);
            } else {
                agendaEdit.setHint(R.string.Notes);
            }
        }
    }

    public void setShareLink(String link) {
        if (shareMeetLinkView != null && link != null) {
            // The link is stored as the view's tag for onClick to read; a null link leaves any
            // earlier tag in place.
            shareMeetLinkView.setTag(link);
        }
    }

    @Override
    public void showCopyingRecording() {
        // Skipped once the fragment is detached, as the progress needs its activity.
        if (super.isDetached()) {
            return;
        }
        ProgressHelper.show(getActivity(), BinderAppDelegate.getString(R.string.Copying));
    }

    @Override
    public void showRecordingCopied() {
        UiUtils2.showShortToastRes(BinderAppDelegate.getAppContext(),
                R.string.Copied_Successfully);
    }

    @Override
    public void showError(int errorCode, String message) {
        // Code 110 shows the page-limit message; every other code shows the generic forward
        // failure.
        if (errorCode == 110) {
            UiUtils2.showShortToastRes(BinderAppDelegate.getAppContext(),
                    R.string.You_have_reached_the_limit_on_the_number_of_pages_allowed_in_a_binder);
        } else {
            UiUtils2.showShortToastRes(BinderAppDelegate.getAppContext(), R.string.Failed_to_forward);
        }
    }

    @Override
    public void shareRecordingLink(final String link) {
        // The progress shown by showCopyingRecording is dismissed before the share sheet opens.
        ProgressHelper.dismiss2();
        shareLink = link;
        // The link is inserted into a localized message and shared along with a fixed subject.
        String subject = BinderAppDelegate.getString(R.string.Meet_Record);
        String text = BinderAppDelegate.getFormattedString(R.string.I_would_like_to_share_a_Meet_Record_with_you,
                new Object[]{shareLink});
        UiUtils2.shareText(BinderAppDelegate.getAppContext(), subject, text);
    }

    @Override
    public void showShareLinkError() {
        // The copying progress is dismissed here as well, so a failure does not leave it on
        // screen.
        ProgressHelper.dismiss2();
        UiUtils2.showShortToastRes(BinderAppDelegate.getAppContext(),
                R.string.Public_share_link_is_not_ready_yet_please_try_later);
    }

    @Override
    public void showAutoRecording(boolean on) {
        setAutoRecord(on);
    }

    @Override
    public void updateCalendarEvent(MeetInfo meetInfo, boolean updateCalendar) {
        // Without userBinder there is no board id to build the location from, so nothing is
        // written.
        if (userBinder == null) {
            Log.w(TAG, "updateEvent(), <mUserBinder> cannot be null!");
            return;
        }
        // The flag is stored even when the permission is missing, so the retry in
        // onRequestPermissionsResult uses it.
        this.updateCalendar = updateCalendar;
        if (UiUtils.lacksPermission(getActivity(), Manifest.permission.WRITE_CALENDAR)) {
            Log.i(TAG, "Request <WRITE_CALENDAR> permission");
            requestPermissions(new String[]{Manifest.permission.WRITE_CALENDAR},
                    REQUEST_PERMISSION_CODE_WRITE_CALENDAR);
        } else {
            // Must match the string built in updateCalendarState, since both lookup and deletion
            // go by location.
            String location = String.format("%s://?action=meetlist&boardid=%s", IntentRouter.SCHEME,
                    userBinder.getBoardId());

            // Switch off deletes any event at that location. Switch on writes the event when asked
            // to update or when none exists yet; for example, on with updateCalendar false and
            // calendarEventAdded true writes nothing.
            if (!meetInfo.getAddToCalendar()) {
                Log.d(TAG, "updateEvent(), delete this event.");
                CalendarHelper.deleteEventByLocation(BinderAppDelegate.getAppContext(), location);
            } else if (meetInfo.getAddToCalendar() && (updateCalendar || !calendarEventAdded)) {
                Log.d(TAG, "updateEvent(), update this event.");
                CalendarHelper.replaceEvent(BinderAppDelegate.getAppContext(),
                        meetInfo.getStartDate().getTime(), meetInfo.getEndDate().getTime(),
                        meetInfo.getTopic(), meetInfo.getAgenda(), location, meetInfo.getRrule());
            }
        }
    }

    @Override
    public void openMeet(String sessionKey) {
        // The schedule screen is finished before navigating, and the live meet screen gets an
        // empty Bundle.
        onScheduleFinished();
        Bundle args = new Bundle();
        Navigator.navigateToLiveMeet(getContext(), args);
    }
}
