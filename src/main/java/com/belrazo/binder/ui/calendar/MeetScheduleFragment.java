/*
 * Drives a screen for scheduling a meeting: it builds form rows for topic, start and end time,
 * repeat rules and calendar switches, then hands a MeetInfo and the invitee list to a presenter.
 * onCreate picks the start time and preloads invitees from the arguments, onViewCreated attaches
 * this fragment to the presenter as its view, and the presenter-facing callbacks such as
 * showScheduleForm and openMeet fill the form and write the calendar event. The repeat rule lives
 * in repeatEntity, which is edited on separate screens started for a result and converted to and
 * from an rrule string through the app's calendar converter. Scheduling starts from the action
 * bar's right button or from an EventBus command, and each path runs the same validation in
 * scheduleMeet.
 */
package com.belrazo.binder.ui.calendar;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.ContactItem;
import com.belrazo.binder.model.entity.UserGroup;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.CheckableMember;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.app.CalendarConverterProvider;
import com.belrazo.binder.ui.base.ActionBarCallback;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.download.IntentRouter;
import com.belrazo.binder.ui.feature2.FeatureFlags;
import com.belrazo.binder.ui.util.BinderUiUtils;
import com.belrazo.binder.ui.util.CalendarHelper;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.vo.ContactInfo2;
import com.belrazo.binder.ui.vo.GenericVO;
import com.belrazo.binder.ui.vo.InviteeInfo;
import com.belrazo.binder.ui.vo.MeetInfo;
import com.belrazo.binder.ui.vo.MemberVO;
import com.belrazo.binder.ui.vo.SortableItem;
import com.belrazo.binder.ui.vo.UserBinderViewItem;
import com.belrazo.binder.ui.vo.UserContactVO;
import com.belrazo.binder.ui.vo.UserTeamVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.uitableview.listener.OnCellClickListener;
import com.belrazo.binder.ui.widget.uitableview.item.AccessoryType;
import com.belrazo.binder.ui.widget.uitableview.item.IndexPath;
import com.belrazo.binder.ui.widget.uitableview.view.DateTimeCell;
import com.belrazo.binder.ui.widget.uitableview.view.EditCell;
import com.belrazo.binder.ui.widget.uitableview.view.TableSwitchCell;
import com.belrazo.binder.ui.widget.uitableview.view.TableTextCell;
import com.belrazo.sdk.common.Command;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.parceler.Parcels;
import icepick.Icepick;

public class MeetScheduleFragment extends BaseFragment2 implements View.OnClickListener, ActionBarProvider,
        MemberListView.OnMemberActionListener, MeetScheduleView2, OnCellClickListener, Observer {

    /**
     * Tag used for every log line written by this fragment.
     */
    private final static String logTag = MeetScheduleFragment.class.getSimpleName();

    protected LinearLayout membersLayout;
    protected TextView inviteText;
    protected LinearLayout topLayout;
    protected LinearLayout scheduleLayout;
    protected LinearLayout bottomLayout;

    protected EditCell topicRow;
    protected DateTimeCell startRow;
    protected DateTimeCell endRow;
    protected EditText agendaEdit;
    protected TableSwitchCell addToCalendarRow;
    protected TableSwitchCell autoRecordRow;
    protected MemberListView inviteeList;
    protected TableTextCell repeatRow;

    protected TableTextCell endRepeatRow;
    /**
     * Snapshot of the form shared by onSaveInstanceState, populateForm and the repeat-row rebuild;
     * when the schedule rows are rebuilt, the new start and end cells take their times from here.
     */
    MeetInfo meetInfo;

    private MeetSchedulePresenter2 presenter;
    /**
     * Meeting held between openMeet asking for the calendar permission and
     * onRequestPermissionsResult retrying with it; cleared in onDestroy.
     */
    private Userboard meetBinder;
    /**
     * Read from the "schedule_type" argument and 0 when absent; 1 selects the member list built
     * from argument invitees and passes the binder from arguments to the presenter.
     */
    private int scheduleType = 0;

    /**
     * Current repeat rule; starts as no repeat with no end and is replaced by results from the
     * repeat screens or by parsing the saved rrule.
     */
    protected RepeatEntity repeatEntity = null;

    /**
     * Invitees collected from the arguments in onCreate; stays empty unless scheduleType is 1, and
     * is shown through inviteeList.
     */
    protected List<SortableItem<?>> invitees = new ArrayList<>();

    /**
     * Arguments are only attached for a positive time, so passing 0 or a negative value leaves the
     * fragment without arguments and onCreate falls back to the current time.
     */
    public static MeetScheduleFragment newInstance(long scheduledStartTime) {
        MeetScheduleFragment fragment = new MeetScheduleFragment();
        if (scheduledStartTime > 0) {
            Bundle args = new Bundle();
            args.putLong("schedule_time", scheduledStartTime);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        repeatEntity = new RepeatEntity(RepeatEntity.FREQ_NONE, RepeatEntity.END_NEVER);

        // getInt returns 0 when the key is missing, so a bundle without "schedule_type" behaves
        // like the default type.
        if (super.getArguments() != null) {
            scheduleType = super.getArguments().getInt("schedule_type");
        }

        long time = 0;
        if (getArguments() != null && getArguments().containsKey("schedule_time")) {
            time = getArguments().getLong("schedule_time");
        }

        long now = System.currentTimeMillis();
        // A missing or past start time is moved to now; a start of 09:00 when the clock says 09:30
        // becomes 09:30, so the form never opens in the past.
        if (time == 0 || time < now) {
            time = now;
        }

        presenter = new MeetSchedulePresenterImpl();
        // The presenter is initialized with the chosen start time before any view is attached.
        presenter.init(time);

        Icepick.restoreInstanceState(this, savedInstanceState);

        if (scheduleType != 1) {
            // inviteeList is created here, before onViewCreated, because onViewCreated binds it to
            // its container and would fail on a null list.
            inviteeList = new MemberListView(getActivity(), 1, this);
        } else {
            inviteeList = new MemberListView(getActivity(), 3, true,
                    this);

            // Each of the three argument lists is optional; a missing key unwraps to null and is
            // skipped, and items of unlisted types are ignored.
            ArrayList<Object> inviteeObjects = (ArrayList<Object>) Parcels.unwrap(super.getArguments()
                    .getParcelable("invitees"));
            if (inviteeObjects != null) {
                for (Object invitee : inviteeObjects) {
                    // Each view object is copied into a model entity with only name and email,
                    // then wrapped in a SortableItem for the member list.
                    if (invitee instanceof UserContactVO) {
                        ContactItem userContact = new ContactItem();
                        userContact.setName(((UserContactVO) invitee).getName());
                        userContact.setEmail(((UserContactVO) invitee).getEmail());
                        invitees.add(new SortableItem<>(userContact));
                    } else if (invitee instanceof MemberVO) {
                        BinderMember binderMember = new BinderMember();
                        binderMember.setName(((MemberVO) invitee).getName());
                        binderMember.setEmail(((MemberVO) invitee).getEmail());
                        // The member is freshly built from name and email, so this check runs on
                        // the entity's default flags rather than on values from the MemberVO.
                        if (binderMember.isAccepted() || !binderMember.isOwner()) {
                            invitees.add(new SortableItem<>(binderMember));
                        }
                    } else if (invitee instanceof UserTeamVO) {
                        UserGroup userTeam = new UserGroup();
                        userTeam.setName(((UserTeamVO) invitee).getName());
                        userTeam.setEmail(((UserTeamVO) invitee).getEmail());
                        invitees.add(new SortableItem<>(userTeam));
                    } else if (invitee instanceof GenericVO) {
                        CheckableMember bizGroupMember = new CheckableMember();
                        bizGroupMember.setName(((GenericVO) invitee).getName());
                        bizGroupMember.setEmail(((GenericVO) invitee).getEmail());
                        invitees.add(new SortableItem<>(bizGroupMember));
                    }
                }
            }

            ArrayList<Object> localInviteeObjects = (ArrayList<Object>) Parcels.unwrap(super.getArguments()
                    .getParcelable("local_invitees"));
            if (localInviteeObjects != null) {
                for (Object invitee : localInviteeObjects) {
                    // Local contacts and the "google_invitees" entries are added as they are,
                    // without conversion.
                    if (invitee instanceof ContactInfo2) {
                        ContactInfo2 localContact = (ContactInfo2) invitee;
                        invitees.add(new SortableItem<>(localContact));
                    }
                }
            }

            ArrayList<Object> googleInviteeObjects = (ArrayList<Object>) Parcels.unwrap(super.getArguments()
                    .getParcelable("google_invitees"));
            if (googleInviteeObjects != null) {
                for (Object invitee : googleInviteeObjects) {
                    if (invitee instanceof InviteeInfo) {
                        InviteeInfo localContact = (InviteeInfo) invitee;
                        invitees.add(new SortableItem<>(localContact));
                    }
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Captures the current widget values into meetInfo so that a later populateForm on this
        // instance keeps the user's edits instead of defaults.
        super.onSaveInstanceState(outState);

        if (meetInfo == null) {
            meetInfo = new MeetInfo();
        }
        // Each widget is null-checked because state can be saved before the rows exist, for
        // example before showScheduleForm has run.
        if (startRow != null) {
            meetInfo.setStartDate(startRow.getDate());
        }
        if (endRow != null) {
            meetInfo.setEndDate(endRow.getDate());
        }
        if (topicRow != null) {
            meetInfo.setTopic(topicRow.getTitle());
        }
        if (agendaEdit != null) {
            meetInfo.setAgenda(agendaEdit.getText().toString());
        }

        if (addToCalendarRow != null) {
            meetInfo.setAddToCalendar(addToCalendarRow.isOn());
        }
        if (autoRecordRow != null) {
            meetInfo.setAutoRecording(autoRecordRow.isOn());
        }

        CalendarConverterProvider factory = BinderAppDelegate.getInstance().getServiceFactory();
        // The repeat rule is stored as an rrule string produced by the converter; when no
        // converter factory is available the previous rrule is kept.
        if (factory != null && repeatEntity != null) {
            meetInfo.setRrule(factory.getConverter().formatCalendar(repeatEntity));
        }

        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is tied to onStart and onStop, so commands are only received while the
        // fragment is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread because scheduleMeet reads and updates views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommand(Command command) {
        switch (command.what) {
        // Command code 2004 runs the same scheduling path as the Schedule button.
        case 2004:
            scheduleMeet();
            break;
        default:
            break;
        }
    }

    /**
     * Optional topic supplied by the caller; getTopic prefers it over any generated default.
     */
    private String getInputTopic() {
        return super.getArguments() != null ? super.getArguments().getString(
                "input_topic", null) : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_schedule_meet, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Views inflated in onCreateView are looked up here; the table cells themselves are
        // created later by the row builders.
        super.onViewCreated(view, savedInstanceState);

        membersLayout = (LinearLayout) view.findViewById(R.id.layout_members);
        inviteText = (TextView) view.findViewById(R.id.tv_invite);
        topLayout = (LinearLayout) view.findViewById(R.id.top);
        scheduleLayout = (LinearLayout) view.findViewById(R.id.top2);
        bottomLayout = (LinearLayout) view.findViewById(R.id.bottom);
        agendaEdit = (EditText) view.findViewById(R.id.tv_agenda);

        inviteeList.setContainer(membersLayout);

        // Attaching hands this fragment to the presenter as its view, which lets it drive the view
        // callbacks implemented below.
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (startRow != null) {
            // Picker dialogs are bound again on resume so they keep reporting into these cells
            // after the fragment is recreated or resumed.
            startRow.reattachPickers();
        }
        if (endRow != null) {
            endRow.reattachPickers();
        }
    }

    @Override
    public void onDestroyView() {
        // The presenter lets go of the view before the view hierarchy is torn down, so late
        // presenter callbacks do not reach removed cells.
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.destroy();
        }
        meetBinder = null;
    }

    /**
     * Adds a single topic EditCell to topLayout; rowCount is passed through to the cell's
     * IndexPath.
     */
    protected void addTopicRow(int rowCount) {
        IndexPath topicPath = new IndexPath(0, 0,
                0, 2, rowCount);
        topicRow = new EditCell(getActivity(), topicPath);
        topicRow.setHint(R.string.Meet_Topic);
        topLayout.addView(topicRow);
    }

    /**
     * Clears scheduleLayout and builds the schedule rows again, replacing the existing start and
     * end cells. The row count is 2, plus 1 for repeat and 1 for repeat end, so both flags give 4.
     */
    protected void addScheduleRows(boolean isRepeat, boolean isRepeatEnd) {
        // Removing all views first lets this method be called again when the repeat rule changes;
        // the old start and end cells are dropped and replaced by new ones.
        scheduleLayout.removeAllViews();
        // rows counts the repeat cells even when the feature flag below keeps them from being
        // added, while row tracks the index of the cell being built.
        int rows = 2;

        int row = 0;
        if (isRepeat) {
            rows += 1;
        }

        if (isRepeatEnd) {
            rows += 1;
        }

        IndexPath startPath = new IndexPath(0, 2,
                row, 3, rows);
        startRow = new DateTimeCell(getActivity(), startPath);
        // Picking a start date pushes the end to one hour after the start, then sets the end
        // minimum to the start and the start minimum to now; a start of 10:00 gives an end of
        // 11:00 that cannot be set before 10:00.
        startRow.setOnDateSetListener(new DateTimeCell.OnDateSetListener() {
            @Override
            public void onDateSet(int year, int monthOfYear, int dayOfMonth) {

                Calendar calendar = Calendar.getInstance();
                calendar.setTime(startRow.getDate());
                calendar.add(Calendar.HOUR_OF_DAY, 1);

                setEndTime(calendar.getTimeInMillis());

                onTimeChanged();

                // The calendar was moved forward for the end time, so it is moved back one hour to
                // recover the start for the end minimum.
                calendar.add(Calendar.HOUR_OF_DAY, -1);
                setEndMinDate(calendar.getTime());

                setStartMinDate(new Date());
            }
        });

        // Picking a start time applies the same one-hour end and end minimum, but skips the
        // onTimeChanged hook and leaves the start minimum alone.
        startRow.setOnTimeSetListener(new DateTimeCell.OnTimeSetListener() {
            @Override
            public void onTimeSet(int hourOfDay, int minute) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(startRow.getDate());
                calendar.add(Calendar.HOUR_OF_DAY, 1);

                setEndTime(calendar.getTimeInMillis());

                calendar.add(Calendar.HOUR_OF_DAY, -1);
                setEndMinDate(calendar.getTime());

            }
        });

        startRow.setTitle(R.string.Starts);
        scheduleLayout.addView(startRow);

        row++;
        IndexPath endPath = new IndexPath(0, 2,
                row, 3, rows);
        endRow = new DateTimeCell(getActivity(), endPath);
        // Picking an end date keeps the end at or after the start: an end before the start is
        // reset to start plus one hour; otherwise the end minimum is the start when both fall on
        // the same day, or midnight of the start's day when they do not.
        endRow.setOnDateSetListener(new DateTimeCell.OnDateSetListener() {
            @Override
            public void onDateSet(int year, int monthOfYear, int dayOfMonth) {

                Calendar calendarStart = Calendar.getInstance();
                calendarStart.setTime(startRow.getDate());

                if (endRow.getDate().getTime() < startRow.getDate().getTime()) {
                    calendarStart.add(Calendar.HOUR_OF_DAY, 1);

                    setEndTime(calendarStart.getTimeInMillis());

                    calendarStart.add(Calendar.HOUR_OF_DAY, -1);
                    setEndMinDate(calendarStart.getTime());
                } else {
                    if (org.apache.commons.lang3.time.DateUtils.isSameDay(startRow.getDate(), endRow.getDate())) {
                        setEndMinDate(calendarStart.getTime());
                    } else {
                        // Hours, minutes and seconds are zeroed so a start at 15:30 gives an end
                        // minimum of 00:00:00 on that day; milliseconds are left as they are.
                        calendarStart.set(Calendar.HOUR_OF_DAY, 0);
                        calendarStart.set(Calendar.MINUTE, 0);
                        calendarStart.set(Calendar.SECOND, 0);

                        setEndMinDate(calendarStart.getTime());
                    }

                }
            }
        });

        endRow.setOnTimeSetListener(new DateTimeCell.OnTimeSetListener() {
            @Override
            public void onTimeSet(int hourOfDay, int minute) {

            }
        });

        endRow.setTitle(BinderAppDelegate.getBrandedString(R.string.Ends));
        scheduleLayout.addView(endRow);

        // The repeat row needs both the caller's flag and the recurring-meet feature flag.
        if (isRepeat && FeatureFlags.getInstance().isEnabled(R.bool.enable_recurring_meet)) {
            row++;
            IndexPath repeatPath = new IndexPath(0, 2,
                    row, 3, rows);
            repeatRow = new TableTextCell(getActivity(), repeatPath);
            repeatRow.setTitle(getString(R.string.Repeat));
            repeatRow.setTitleTextColor(getResources().getColor(R.color.mxCommon9));
            repeatRow.setSubtitleTextColor(getResources().getColor(R.color.mxCommon3));
            repeatRow.setAccessory(AccessoryType.DISCLOSURE);
            repeatRow.setSubtitle(getString(R.string.Never));
            // Opens the repeat editor for a result under request code 1001, passing the current
            // rule; onActivityResult stores the returned rule and rebuilds the rows.
            repeatRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle args = new Bundle();
                    args.putParcelable("RepeatEntity", Parcels.wrap(repeatEntity));
                    UiUtils2.startActivityForResultFromFragment(getActivity(), MeetScheduleFragment.this,
                            1001, Navigator.getActivityClass(8),
                            RepeatFragment.class.getName(), args);
                }
            });

            scheduleLayout.addView(repeatRow);
        }

        // The end-repeat row is only built when a repeat frequency is set, since
        // updateRepeatDescriptionFromEnd is the one caller passing true here.
        if (isRepeatEnd && FeatureFlags.getInstance().isEnabled(R.bool.enable_recurring_meet)) {
            row++;
            IndexPath repeatPath = new IndexPath(0, 2,
                    row, 3, rows);
            endRepeatRow = new TableTextCell(getActivity(), repeatPath);
            endRepeatRow.setTitleTextColor(getResources().getColor(R.color.mxCommon9));
            endRepeatRow.setSubtitleTextColor(getResources().getColor(R.color.mxCommon3));
            endRepeatRow.setAccessory(AccessoryType.DISCLOSURE);
            endRepeatRow.setTitle(getString(R.string.End_Repeat));
            endRepeatRow.setSubtitle(getString(R.string.Never));
            endRepeatRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle args = new Bundle();
                    args.putParcelable("RepeatEntity", Parcels.wrap(repeatEntity));
                    // The start time is passed along with the rule so the end-repeat screen can
                    // relate its choice to the meeting start; the result arrives under request
                    // code 1002.
                    args.putLong("extra_schedule_meet_start_time", startRow.getDate().getTime());
                    UiUtils2.startActivityForResultFromFragment(getActivity(), MeetScheduleFragment.this,
                            1002, Navigator.getActivityClass(8),
                            RepeatEndFragment.class.getName(), args);
                }
            });

            scheduleLayout.addView(endRepeatRow);
        }
    }

    /**
     * Hook called after a start-date change moves the end time; empty here for subclasses to
     * override.
     */
    protected void onTimeChanged() {

    }

    /**
     * Builds the topic row and the start, end and repeat rows, without the end-repeat row.
     */
    public void showDefaultRows() {
        addTopicRow(1);
        addScheduleRows(true, false);
    }

    @Override
    public void showScheduleForm(Userboard userBinder, MeetInfo meetInfo,
                                 String userFirstName) {
        // Rows are built before populateForm because every setter it calls skips a null cell and
        // the values would be lost otherwise.
        showDefaultRows();
        addCalendarRows();
        showInvitees();
        populateForm(userBinder, meetInfo, userFirstName);
    }

    private void showInvitees() {
        inviteeList.setMembers(invitees, true);
    }

    private void populateForm(Userboard userBinder, MeetInfo meetInfo,
                              String userFirstName) {

        // On first display the form starts from the presenter's dates, a generated or passed-in
        // topic and add-to-calendar on; if meetInfo was already filled, its saved agenda and
        // auto-record are used and the passed MeetInfo is ignored.
        if (this.meetInfo == null) {
            this.meetInfo = new MeetInfo();

            this.meetInfo.setTopic(getTopic(userBinder, userFirstName));
            this.meetInfo.setStartDate(meetInfo.getStartDate());
            this.meetInfo.setEndDate(meetInfo.getEndDate());
            this.meetInfo.setAddToCalendar(true);
        } else {

            setAgenda(this.meetInfo.getAgenda());
            setAutoRecord(this.meetInfo.getAutoRecording());
        }

        setAddToCalendar(this.meetInfo.getAddToCalendar());
        setTopic(this.meetInfo.getTopic());
        setStartTime(this.meetInfo.getStartDate().getTime());
        setEndTime(this.meetInfo.getEndDate().getTime());

        // Runs last because it may rebuild the schedule rows from the saved rrule and then sets
        // the start and end again from meetInfo.
        restoreMeetInfo(this.meetInfo);
    }

    /**
     * Adds the add-to-calendar and auto-record switches, on and off by default, and makes the
     * bottom section visible; populateForm then overwrites the first switch.
     */
    public void addCalendarRows() {
        IndexPath topicPath = new IndexPath(0, 1,
                0, 2, 2);
        addToCalendarRow = new TableSwitchCell(getActivity(), topicPath);
        addToCalendarRow.setStateOn(true);
        addToCalendarRow.setTitle(R.string.Add_to_calendar);

        IndexPath autoPath = new IndexPath(1, 1,
                1, 2, 2);
        autoRecordRow = new TableSwitchCell(getActivity(), autoPath);
        autoRecordRow.setStateOn(false);
        autoRecordRow.setTitle(R.string.Auto_Record_Meet);
        bottomLayout.addView(addToCalendarRow);
        bottomLayout.addView(autoRecordRow);
        bottomLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The "input_topic" argument wins when it is non-empty; otherwise the topic is built from the
     * binder and the user's first name.
     */
    public String getTopic(Userboard userBinder, String userFirstName) {
        String topic = getInputTopic();
        if (TextUtils.isEmpty(topic)) {
            topic = buildDefaultTopic(userBinder, userFirstName);
        }
        return topic;
    }

    /**
     * Uses the binder's name unless it is empty or the binder is a conversation; with no binder,
     * as in scheduleMeet's fallback, the first-name format is always used.
     */
    private String buildDefaultTopic(Userboard userBinder, String userFirstName) {
        String topic = null;
        if (userBinder != null) {
            topic = userBinder.getName();
        }
        if (TextUtils.isEmpty(topic)
                || (userBinder != null && userBinder.isConversation())) {
            // Use "<first name> Meet" as topic if we have an empty topic or it's a
            // conversation binder
            topic = BinderAppDelegate.getFormattedString(R.string._Meet, userFirstName);
        }
        return topic;
    }

    public void setTopic(String topic) {

        if (topicRow != null) {
            topicRow.setTitle(topic);
        }
    }

    public void setAgenda(String agenda) {
        // An empty agenda leaves the field as it is rather than clearing it.
        if (agendaEdit != null && !TextUtils.isEmpty(agenda)) {
            agendaEdit.setText(agenda);
        }
    }

    /**
     * Sets the start, keeps the start picker from going below now and makes the new start the end
     * minimum; the end time itself is not moved.
     */
    public void setStartTime(long millis) {
        if (startRow != null) {
            startRow.updateDateTime(millis, true);
            setStartMinDate(new Date());
            setEndMinDate(new Date(millis));
        }

    }

    public void setStartMinDate(Date date) {
        if (startRow != null) {
            startRow.setMinDateTime(date);
        }

    }

    public void setEndTime(long millis) {
        if (endRow != null) {
            endRow.updateDateTime(millis, true);
        }
    }

    public void setEndMinDate(Date date) {
        if (endRow != null) {
            endRow.setMinDateTime(date);
        }
    }

    public void setAddToCalendar(boolean on) {
        if (addToCalendarRow != null) {
            addToCalendarRow.setStateOn(on);
        }
    }

    public void setAutoRecord(boolean on) {
        if (autoRecordRow != null) {
            autoRecordRow.setStateOn(on);
        }
    }

    /**
     * The action bar shows Cancel on the left and a bold Schedule on the right, and onClick maps
     * those two button ids to cancel and schedule.
     */
    @Override
    public ActionBarCallback provideActionBar(boolean isRootView) {
        return new ActionBarCallback() {
            @Override
            public void attachActionBar(ActionBarView actionbar) {
                actionbar.setTitle(R.string.Meet);
                actionbar.setLeftText(R.string.Cancel);
                actionbar.setRightTextBold(R.string.Schedule);
            }
        };
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.btn_left_text == id) {
            onCancelClicked();
        } else if (R.id.btn_right_text == id) {
            scheduleMeet();
        }
    }

    protected void onCancelClicked() {
        onScheduleFinished();
    }

    @Override
    public void onScheduleFinished() {
        // The keyboard is hidden using the topic cell before the activity finishes, so it does not
        // stay open across the transition.
        UiUtils.hideKeyboard(getActivity(), topicRow);
        UiUtils2.finishWithTransition(getActivity());
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
        // 112 is the request code openMeet uses for WRITE_CALENDAR; on a grant the stored meeting
        // is passed to openMeet again, which now finds the permission and writes the event.
        case 112:
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openMeet(meetBinder);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Checks run in order and the first failure only logs a warning and returns, leaving the form
     * open with nothing sent to the presenter.
     */
    private void scheduleMeet() {
        UiUtils2.hideKeyboard(getActivity());
        Date now = new Date();
        Date startDate = startRow.getDate();
        Date endDate = endRow.getDate();

        // The start is compared against a time taken at the click, so a start picked as now and
        // submitted a moment later is rejected.
        if (startDate.before(now)) {
            Log.w(logTag, "Schedule meet start date is before now.");
        } else if (endDate.before(startDate)) {
            Log.w(logTag, "Schedule meet end date is before start date.");
        } else if (repeatEntity != null && repeatEntity.getEndDate() != null
                && repeatEntity.getEndDate().before(startDate)) {
            Log.w(logTag, "Schedule meet end repeat date is before start date.");
        } else if (null != presenter) {
            MeetInfo meetInfo = new MeetInfo();
            // A cleared topic falls back to the form's default topic, as populateForm fills it in.
            String topic = topicRow.getTitle();
            meetInfo.setTopic(TextUtils.isEmpty(topic)
                    ? getTopic(null, MyProfileInteractorImpl.getInstance().getOwner().getFirstName()) : topic);
            meetInfo.setAgenda(agendaEdit.getText().toString());
            meetInfo.setStartDate(startDate);
            meetInfo.setEndDate(endRow.getDate());

            meetInfo.setAddToCalendar(addToCalendarRow.isOn());

            // Invitees come from the member list, including ones added later through
            // updateInvitees, not from the field filled in onCreate.
            List<SortableItem<?>> invitees = null;
            if (inviteeList != null) {
                invitees = inviteeList.getMembers();
            }
            meetInfo.setAutoRecording(autoRecordRow.isOn());

            CalendarConverterProvider factory = BinderAppDelegate.getInstance().getServiceFactory();
            if (factory != null) {
                // The rrule is produced from repeatEntity here even when no repeat is selected.
                meetInfo.setRrule(factory.getConverter().formatCalendar(repeatEntity));
            }

            // Only schedule type 1 passes the binder unwrapped from the "UserBinderVO" argument.
            if (scheduleType == 1) {
                presenter.scheduleMeeting(meetInfo, invitees, getUserBinder());
            } else {
                presenter.scheduleMeeting(meetInfo, invitees, null);
            }
        }
    }

    @Override
    public void onItemClick(View v) {
        // Tapping the invitee area opens the invite screen with "invite_type" 7.
        Bundle args = new Bundle();
        args.putInt("invite_type", 7);
        UiUtils2.startActivityWithArgs(getActivity(), Navigator.getActivityClass(3), args);
    }

    @Override
    public void onContactRemoved(SortableItem<?> contact) {

    }

    @Override
    public void updateInvitees(List<SortableItem<?>> invitees) {
        // The notifyInvitees hook only runs for a non-empty list that the member list reports as
        // added.
        if (invitees != null && !invitees.isEmpty() && inviteeList != null && inviteeList.addInvitees(invitees)) {
            notifyInvitees(invitees);
        }
    }

    @Override
    public void openMeet(Userboard meet) {
        // A null meeting is logged and ignored; meetBinder is only updated for a real meeting.
        if (null == meet) {
            Log.w(logTag, "openMeet(), <meet> cannot be null!");
            return;
        }

        // Stored before the permission check so onRequestPermissionsResult can retry with the same
        // meeting.
        meetBinder = meet;
        if (UiUtils.lacksPermission(getActivity(), Manifest.permission.WRITE_CALENDAR)) {
            Log.i(logTag, "Request <WRITE_CALENDAR> permission");
            super.requestPermissions(
                    new String[]{Manifest.permission.WRITE_CALENDAR},
                    112);
        } else {
            long startMillis = meet.getScheduledStartTime();
            long endMillis = meet.getScheduledEndTime();
            // The event location is an app link of the form scheme "://?action=meetlist&boardid="
            // followed by the board id, built from IntentRouter.SCHEME.
            String location = String.format("%s://?action=meetlist&boardid=%s",
                    IntentRouter.SCHEME, meet.getBoardId());
            // Replaces the calendar event for this meeting with the scheduled start and end, name,
            // agenda, link and the meeting's rrule.
            CalendarHelper.replaceEvent(BinderAppDelegate.getAppContext(), startMillis, endMillis,
                    meet.getName(), meet.getMeetAgenda(), location, meet.getRrule());
        }
    }

    /**
     * Hook called after new invitees are added; empty here for subclasses to override.
     */
    public void notifyInvitees(List<SortableItem<?>> invitees) {
    }

    @Override
    public void update(Observable observable, Object data) {
    }

    @Override
    public void onCellClick(View view, IndexPath indexPath) {
    }

    /**
     * Returns null when there are no arguments, otherwise the binder converted from the wrapped
     * "UserBinderVO" view item.
     */
    private Userboard getUserBinder() {
        if (getArguments() == null) {
            return null;
        } else {
            UserBinderViewItem userBinderVO = (UserBinderViewItem) Parcels.unwrap(super.getArguments()
                    .getParcelable("UserBinderVO"));
            return userBinderVO.toUserBinder();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, so the previous repeatEntity is kept.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1001) {
                repeatEntity = (RepeatEntity) Parcels.unwrap(data.getExtras().getParcelable("RepeatEntity"));
                // A new repeat frequency can add or remove the end-repeat row, so the whole
                // schedule section is rebuilt.
                updateRepeatDescriptionFromEnd();
            } else if (requestCode == 1002) {
                repeatEntity = (RepeatEntity) Parcels.unwrap(data.getExtras().getParcelable("RepeatEntity"));

                // Only the end date changed, so just the end-repeat subtitle is refreshed.
                updateEndRepeatDescription();
            }
        }
    }

    /**
     * Only checks the parameter for null; the rrule parsed is taken from the meetInfo field, which
     * populateForm passes in anyway.
     */
    protected void restoreMeetInfo(MeetInfo meetInfo) {
        if (meetInfo != null) {
            CalendarConverterProvider factory = BinderAppDelegate.getInstance().getServiceFactory();
            if (factory != null) {
                repeatEntity = factory.getConverter().parseCalendar(this.meetInfo.getRrule());
            }
            updateRepeatDescriptionFromEnd();
        }
    }

    private void updateRepeatDescriptionFromEnd() {
        if (repeatEntity != null) {

            // Any frequency other than none rebuilds the rows with the end-repeat row; none
            // rebuilds them without it, which drops that row.
            if (repeatEntity.getFreqType() != RepeatEntity.FREQ_NONE) {
                addScheduleRows(true, true);

                if (meetInfo != null) {
                    // Rebuilding replaced the start and end cells, so their times are set again
                    // from meetInfo.
                    setStartTime(meetInfo.getStartDate().getTime());
                    setEndTime(meetInfo.getEndDate().getTime());
                }

                // Daily, weekly and monthly get a named subtitle; any other frequency keeps the
                // "Never" subtitle set when the row was built.
                if (repeatRow != null && repeatEntity.getFreqType() == RepeatEntity.FREQ_DAILY) {
                    repeatRow.setSubtitle(getString(R.string.Daily));
                } else if (repeatRow != null && repeatEntity.getFreqType() == RepeatEntity.FREQ_WEEKLY) {
                    repeatRow.setSubtitle(getString(R.string.Weekly));
                } else if (repeatRow != null && repeatEntity.getFreqType() == RepeatEntity.FREQ_MONTHLY) {
                    repeatRow.setSubtitle(getString(R.string.Monthly));
                }
            } else {

                addScheduleRows(true, false);
                if (meetInfo != null) {
                    setStartTime(meetInfo.getStartDate().getTime());
                    setEndTime(meetInfo.getEndDate().getTime());
                }
                if (repeatRow != null) {
                    repeatRow.setSubtitle(getString(R.string.Never));
                }
            }

            // The description and end subtitle are refreshed after the rebuild because the new
            // cells start with default text.
            updateRepeatDescription(repeatEntity);

            updateEndRepeatDescription();
        }
    }

    private void updateEndRepeatDescription() {
        if (repeatEntity != null && endRepeatRow != null) {
            // An end other than never is shown as a date with weekday, abbreviated month, day and
            // year, formatted for the device locale.
            if (repeatEntity.getEndType() == RepeatEntity.END_NEVER) {
                endRepeatRow.setSubtitle(getString(R.string.Never));
            } else {
                int dateFlag = DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR;
                dateFlag |= DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_SHOW_WEEKDAY;
                endRepeatRow.setSubtitle(DateUtils.formatDateTime(getContext(), repeatEntity.getEndDate().getTime(), dateFlag));
            }
        }

    }

    private void updateRepeatDescription(RepeatEntity repeatEntity) {
        if (repeatRow != null) {
            String endRepeatDes = BinderUiUtils.getRecurrenceDescription(repeatEntity);

            // A null or empty recurrence description clears the row's description instead of
            // leaving the old text.
            if (!TextUtils.isEmpty(endRepeatDes)) {
                repeatRow.setDescription(endRepeatDes);
            } else {
                repeatRow.setDescription("");
            }

        }
    }
}
