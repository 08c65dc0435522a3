/*
 * Shows a horizontal strip of calendar days above a meeting list with sticky date headers, both
 * filled and scrolled by a MeetListPresenter through the MeetListView callbacks. The presenter is
 * created in onCreate, attached once the lazily inflated views exist, started and stopped with
 * resume and pause, detached with the view and cleaned up on destroy. The calendarSelected and
 * listTouched flags record which widget the user last touched, and only that widget's selection
 * events go to the presenter, which can then scroll the other widget. The calendarScrollDone and
 * listScrollDone flags hold scroll requests back until each widget has made its first scroll after
 * new data is laid out. An action bar button opens a dimmed popup menu for starting, scheduling or
 * joining a meeting.
 */
package com.belrazo.binder.ui.calendar;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;

import app.state.FragmentStateHelper;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.Resource;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.model.viewmodel.InviteesVO;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.base.BaseFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.util.BinderUiUtils;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.vo.MeetingHeader;
import com.belrazo.binder.ui.vo.UserBinderViewItem;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.CalendarView;
import com.belrazo.binder.ui.widget.ClickableViewHolder;
import com.belrazo.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.parceler.Parcels;

import tellh.com.stickyheaderview_rv.StickyHeaderView;
import tellh.com.stickyheaderview_rv.adapter.DataBean;
import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;

public class CalendarFragment extends BaseFragment implements View.OnClickListener, MeetListView,
        CalendarView.OnItemSelectListener, CalendarView.OnListTouchListener, StickyHeaderView.OnHeaderSelectListener {
    private static final String TAG = CalendarFragment.class.getSimpleName();

    private ActionBarView actionBar;

    private CalendarView<MeetingHeader> calendarView;
    private StickyHeaderView stickyHeader;

    private RecyclerView meetList;
    private StickyHeaderViewAdapter meetAdapter;

    private MeetListPresenter presenter;

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private PopupWindow popupWindow;

    /**
     * Set false when new calendar days are posted and true after the next layout pass has scrolled
     * to the stored position; while false, scrollToCalendarPosition and
     * smoothScrollToCalendarPosition do nothing.
     */
    private boolean calendarScrollDone = false;
    /**
     * Same gate for the meeting list: reset by showMeetHeaders and set by its layout listener, and
     * scrollToMeet is ignored while it is false.
     */
    private boolean listScrollDone = false;

    /**
     * Which widget the user last drove: calendarSelected lets onItemSelect reach the presenter and
     * listTouched lets onHeaderSelect reach it, so scrolls the presenter itself causes on the
     * other widget are not echoed back.
     */
    private boolean calendarSelected = false;
    private boolean listTouched = false;

    /**
     * Cached layout measures; zero means not yet computed, so each getter retries until it gets a
     * nonzero value.
     */
    private int columnCount = 0;
    private int itemWidth = 0;
    private int itemHeight = 0;

    /**
     * Puts a lazy-load flag in the arguments; views are only inflated in onCreateViewLazy, so
     * every view field stays null until then.
     */
    public static CalendarFragment newInstance() {
        Bundle args = new Bundle();
        args.putBoolean("intent_boolean_lazyLoad", true);

        final CalendarFragment fragment = new CalendarFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter exists before any view, so lifecycle callbacks that run before the layout
        // is inflated still find it; its view is attached later in initViews.
        presenter = new CalendarPresenterImpl();
        presenter.initialize(null);
        FragmentStateHelper.restoreInstanceState(this, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.cleanup();
        }
    }

    @Override
    public void onDestroyView() {
        // Detach first so presenter callbacks stop reaching views that are about to be destroyed.
        if (presenter != null) {
            presenter.detachView();
        }
        // Showing the menu dims the window to 0.5 alpha, so a menu still open when the view goes
        // must also restore full alpha.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            UiUtils.setWindowAlpha(getActivity(), 1.0F);
        }
        // Cleared so the next menu is built against the new view hierarchy.
        popupWindow = null;
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        FragmentStateHelper.saveInstanceState(this, outState);
    }

    @Override
    protected void onCreateViewLazy(Bundle inState) {
        super.onCreateViewLazy(inState);
        this.inflateContentLayout(R.layout.fragment_meet_list);
        this.initViews();
    }

    private void initViews() {
        actionBar = (ActionBarView) findViewById(R.id.navigation_bar);
        actionBar.hideLeft();
        actionBar.hideRight();
        actionBar.setRightImage(R.drawable.call_feed_indicator);
        actionBar.setOnClickListener(this);

        calendarView = (CalendarView) findViewById(R.id.list_calendar);
        calendarView.setViewHolderInterface(this);
        calendarView.setListener(this);

        calendarView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener stays registered and runs on every layout pass; the flag limits it
                // to one scroll per showCalendarDays call, using the position stored in the view's
                // tag.
                if (!calendarScrollDone) {
                    calendarScrollDone = true;
                    Object tag = calendarView.getTag();
                    if (tag != null) {
                        int pos = (int) tag;
                        int first = calendarView.getFirstItemPosition();
                        int last = calendarView.getLastItemPosition();
                        // A target already on screen gets a smooth scroll, otherwise a jump: with
                        // items 3 to 9 visible, position 5 scrolls smoothly and position 40 jumps.
                        if (pos >= first && pos <= last) {
                            Log.d(TAG, "onGlobalLayout smoothScrollToPosition pos = " + pos);
                            calendarView.smoothScrollToItem(pos);
                        } else {
                            Log.d(TAG, "onGlobalLayout scrollToPosition pos = " + pos);
                            calendarView.scrollToItem(pos);
                        }
                    }
                }
            }
        });

        stickyHeader = (StickyHeaderView) findViewById(R.id.stickyHeaderView);
        stickyHeader.setListener(this);

        meetList = (RecyclerView) findViewById(R.id.list_meet);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        meetList.setLayoutManager(linearLayoutManager);

        meetList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                listTouched = true;
                calendarSelected = false;
                // Returning false leaves the event to the RecyclerView so it still scrolls; the
                // listener only marks the list as the active source.
                return false;
            }
        });

        meetList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Rebinds every row once scrolling stops.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (meetAdapter != null) {
                        meetAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

        // Attached last so that presenter callbacks, several of which use calendarView or meetList
        // without a null check, find all views set.
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (presenter != null) {
            presenter.stop();
        }
    }

    @Override
    public void showMeetHeaders(final List<DataBean> meets, final int position) {
        // The target position is kept in the tag for the layout listener, which reads it on a
        // later pass.
        meetList.setTag(position);
        if (meetAdapter == null) {
            // Built once with two row types, meeting items and date headers; later calls only swap
            // the data through refresh.
            meetAdapter = new StickyHeaderViewAdapter(meets).registerItemType(new MeetItemSection(getActivity(), this))
                    .registerItemType(new DateHeaderSection(getActivity()));
            meetList.setAdapter(meetAdapter);

            // Registered only with the first adapter and never removed, so it handles every later
            // data set too, scrolling to the tagged row on the first layout pass after each reset
            // of listScrollDone.
            meetList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (!listScrollDone) {
                        LinearLayoutManager layoutManager = (LinearLayoutManager) meetList.getLayoutManager();
                        // An offset of 0 puts the row's top edge at the top of the list.
                        layoutManager.scrollToPositionWithOffset((int) meetList.getTag(), 0);
                        listScrollDone = true;
                    }
                }
            });

        } else {
            meetAdapter.refresh(meets);
        }
        // Reset after every call, so the layout listener scrolls once to the new target and
        // scrollToMeet waits until it has.
        listScrollDone = false;
    }

    @Override
    public void refreshHeaders() {
        if (meetAdapter != null) {
            meetAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onMeetsLoaded(final List<Userboard> meets) {

    }

    @Override
    public void onMeetsRefreshed(final List<Userboard> meets) {
        // Redraws both widgets over their current data; the meets argument is not applied here.
        if (calendarView != null) {
            calendarView.refreshItems();
        }

        if (meetAdapter != null) {
            meetAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showCalendarDays(final List<MeetingHeader> listDays, final int position) {
        Log.d(TAG, "setListItems listDays = " + listDays.size() + " / position = " + position);
        calendarView.setTag(position);
        // Posted so it runs after calendarView is laid out, since getColumnCount divides its width
        // and a width of 0 yields no columns.
        calendarView.post(new Runnable() {
            @Override
            public void run() {
                // Pad the list with empty placeholder days
                for (int i=0; i<getColumnCount()-1; i++) {
                    // Adds columnCount - 1 placeholder days after the last real one, changing the
                    // caller's list: 7 columns gives 6 placeholders. Before a layout gives a width
                    // the count is 0 and nothing is added.
                    listDays.add(new MeetingHeader(true));
                }
                calendarView.setDatas(listDays);
                // Reopens the one-shot scroll in the calendar's layout listener for the new days.
                calendarScrollDone = false;
            }
        });
    }

    private int getColumnCount() {
        // isAdded guards getResources; a result of 0 is not cached as final and is recomputed on
        // the next call.
        if (columnCount == 0 && isAdded()) {
            int width = calendarView.getWidth();
            int itemWidth = getResources().getDimensionPixelSize(R.dimen.calendar_list_item_width);
            // Integer division drops partial columns: a 730 px strip with 100 px items gives 7.
            columnCount = width / itemWidth;
        }
        return columnCount;
    }

    private int getItemWidth() {
        if (itemWidth == 0 && this.isAdded()) {
            int rootWidth = calendarView.getWidth();
            if (getColumnCount() != 0) {
                // Spreads the full width over the columns so no gap is left: 730 / 7 = 104 px per
                // cell. With no columns each cell takes the whole width.
                itemWidth = rootWidth / getColumnCount();
            } else {
                itemWidth = rootWidth;
            }
        }
        return itemWidth;
    }

    private int getItemHeight() {
        if (itemHeight == 0 && isAdded()) {
            itemHeight = getResources().getDimensionPixelSize(R.dimen.calendar_list_item_height);
        }
        return itemHeight;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; each branch casts the view tag to the type that id
        // carries, a Userboard or a MeetItemSection.MeetCommand.
        int id = v.getId();
        if (id == R.id.meet_list_item_root_layout) {
            Userboard meet = (Userboard)v.getTag();
            showMeetInfo(meet);

        } else if (id == R.id.btn_action) {
            MeetItemSection.MeetCommand tag = (MeetItemSection.MeetCommand)v.getTag();
            handleMeetCommand(tag);

        } else if (id == R.id.tv_play || id == R.id.iv_play) {
            MeetItemSection.MeetCommand tag = (MeetItemSection.MeetCommand)v.getTag();
            openRecording(tag);

        } else if (id == R.id.btn_reject) {
            Userboard meet = (Userboard)v.getTag();
            InviteesVO invitees = new InviteesVO();
            // The reject message goes to the meeting's owner, by email when one is set and
            // otherwise by user id; with no owner the invitees object is sent empty.
            BinderMember host = meet.getInnerBinder().getOwner();
            if (host != null) {
                if (!TextUtils.isEmpty(host.getEmail())) {
                    List<String> emails = new ArrayList<>();
                    emails.add(host.getEmail());
                    invitees.setEmails(emails);
                } else {
                    List<String> userIds = new ArrayList<>();
                    userIds.add(host.getUserId2());
                    invitees.setUserIds(userIds);
                }
            }
            if (presenter != null) {
                presenter.rejectMeet(meet, invitees);
            }

        } else if (id == R.id.btn_right_image) {
            // Built on first use and kept until the view is destroyed; a null from the factory
            // skips showing the menu.
            if (popupWindow == null)
                popupWindow = UiUtils.createMeetMenu(getActivity(), true, this);
            if (popupWindow != null) {
                // Dims the window behind the menu, and onDestroyView restores 1.0 if the menu is
                // still open then.
                UiUtils.setWindowAlpha(getActivity(), 0.5F);
                popupWindow.showAsDropDown(v);
            }

        } else if (id == R.id.item_meet_now) {
            // Each menu item closes the menu before opening its screen.
            if (popupWindow != null)
                popupWindow.dismiss();
            this.openInstantMeet();

        } else if (id == R.id.item_schedule_meet) {
            if (popupWindow != null)
                popupWindow.dismiss();
            this.openScheduleMeet();

        } else if (id == R.id.item_join_meet) {
            if (popupWindow != null)
                popupWindow.dismiss();
            this.openJoinMeet();
        }
    }

    public void showMeetInfo(Userboard meet) {
        if (meet != null) {
            // The meeting is copied into a view item and wrapped with Parceler so it can travel in
            // the extras bundle.
            UserBinderViewItem value = new UserBinderViewItem();
            value.fromUserBinder(meet);

            Bundle extras = new Bundle();
            extras.putParcelable("UserBinderVO", Parcels.wrap(value));
            UiUtils2.startActivityWithTag(getActivity(), Navigator.getActivityClass(8),
                    MeetInfoFragment.class.getName(), extras, "meet_info_fragment");
        }
    }

    private void openJoinMeet() {
        Bundle extras = new Bundle();
        // Joining and an instant meeting open the same JoinMeetFragment and differ only in
        // ARG_MEET_TYPE, 2 here and 1 in openInstantMeet.
        extras.putInt(JoinMeetFragment.ARG_MEET_TYPE, 2);
        UiUtils2.startActivityWithTag(getActivity(), Navigator.getActivityClass(8),
                JoinMeetFragment.class.getName(), extras, JoinMeetFragment.TAG);
    }

    private void openScheduleMeet() {
        Bundle extras = new Bundle();
        // Passes the selected day as epoch milliseconds; getSelectedDate falls back to the current
        // time without a presenter.
        extras.putLong("schedule_time", getSelectedDate().getTime());
        UiUtils2.startActivityWithFragmentName(getActivity(), Navigator.getActivityClass(8),
                MeetScheduleFragment.class.getName(), extras);
    }

    private void openInstantMeet() {
        Bundle extras = new Bundle();
        extras.putInt(JoinMeetFragment.ARG_MEET_TYPE, 1);
        UiUtils2.startActivityWithTag(getActivity(), Navigator.getActivityClass(8),
                JoinMeetFragment.class.getName(), extras, JoinMeetFragment.TAG);
    }

    private void handleMeetCommand(MeetItemSection.MeetCommand tag) {
        if (tag != null) {
            // Action 0 joins through the presenter, 1 opens the meeting's settings, 2 exits
            // floating mode; any other value and a null tag do nothing.
            switch (tag.action) {
                case 0:
                    if (presenter != null) {
                        presenter.joinMeet(tag.meet);
                    }
                    break;
                case 1:
                    BinderUiUtils.openMeetSettings(getActivity(), tag.meet);
                    break;
                case 2:
                    UiUtils2.exitFloating();
                    break;
                default:
                    break;
            }
        }
    }

    private void openRecording(MeetItemSection.MeetCommand tag) {
        // Nothing happens unless the meeting has a recording with a non-empty URL, which is opened
        // with the application context.
        if (tag != null && tag.meet != null) {
            Resource rec = tag.meet.getMeetRecord();
            if (rec != null) {
                String uri = rec.getUrl();
                if (!TextUtils.isEmpty(uri))
                    UiUtils2.openFile(BinderAppDelegate.getAppContext(), uri);
            }
        }
    }

    @Override
    public Date getSelectedDate() {
        return presenter != null ? presenter.getDate() : new Date();
    }

    @Override
    public void openSession(String token) {
        Bundle args = new Bundle();
        Navigator.navigateToLiveMeet(getContext(), args);
    }

    @Override
    public void showInvitees(final InviteesVO invitees) {
        // Asks whether to leave the host a message, using the invitees built when the meeting was
        // rejected.
        String text = getActivity().getString(R.string.do_you_want_to_leave_a_message_for_the_host);
        MainActivity.showLeaveMessageDialog(getActivity(), text, invitees);
    }

    /**
     * Clears both source flags, so neither widget forwards selection events until the user touches
     * one again.
     */
    public void resetSelection() {
        listTouched = false;
        calendarSelected = false;
        if (presenter != null) {
            presenter.resetSelection();
        }
    }

    @Override
    public ClickableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.mx_calendar_list_item_2, parent, false);
        // Each day cell is sized from the cached width and height.
        CalendarViewHolder holder = new CalendarViewHolder(getActivity(), view, getItemWidth(), getItemHeight(),
                new CalendarViewHolder.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                if (calendarView != null) {
                    // A tapped day makes the calendar the source before scrolling, so the
                    // resulting onItemSelect is passed to the presenter.
                    listTouched = false;
                    calendarSelected = true;
                    calendarView.smoothScrollToItem(position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onItemSelect(int position) {
        // Forwarded only when the user drove the calendar; selection changes from presenter-driven
        // scrolls after a list touch are dropped.
        if (presenter != null && calendarSelected) {
            Log.d(TAG, "onItemSelect position = " + position);
            presenter.selectDay(position, calendarSelected);
        }
    }

    @Override
    public void onListTouch(View v, MotionEvent event) {
        // Touching the calendar strip makes it the active source, as a day tap does.
        listTouched = false;
        calendarSelected = true;
    }

    @Override
    public void scrollToMeet(int position) {
        // Dropped until the list has made its first scroll after new data, so it cannot fight the
        // layout listener's scroll.
        if (meetList != null && listScrollDone) {
            Log.d(TAG, "scrollToMeetPosition position = " + position);
            LinearLayoutManager layoutManager = (LinearLayoutManager) meetList.getLayoutManager();
            layoutManager.scrollToPositionWithOffset(position, 0);
        }
    }

    @Override
    public void onHeaderSelect(int position) {
        // Mirrors onItemSelect for the list: header changes count only after the user touched the
        // list.
        if (presenter != null && listTouched) {
            Log.d(TAG, "onHeaderSelect position = " + position);
            presenter.selectHeader(position, listTouched);
        }
    }

    @Override
    public void scrollToCalendarPosition(int position) {
        // Both calendar scroll requests are ignored until the layout listener has made its one
        // scroll for the current days.
        if (calendarView != null && calendarScrollDone) {
            Log.d(TAG, "scrollToCalendarPosition position = " + position);
            calendarView.scrollToItem(position);
        }
    }

    @Override
    public void smoothScrollToCalendarPosition(int position) {
        if (calendarView != null && calendarScrollDone) {
            Log.d(TAG, "smoothScrollToPosition position = " + position);
            calendarView.smoothScrollToItem(position);
        }
    }

    @Override
    public void setTitle(String title) {
        // Checked because the action bar exists only after lazy inflation.
        if (actionBar != null)
            actionBar.setTitle(title);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d(TAG, "onAttach");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(TAG, "onDetach");
    }
}
