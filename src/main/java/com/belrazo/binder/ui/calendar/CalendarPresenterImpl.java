/*
 * Keeps an index of meets grouped by day and uses it to drive a MeetListView, which shows a
 * calendar strip and a sticky-header meet list. bindModel creates the meet service and registers
 * on the event bus. attachView loads meets up to the end of the day 30 days ahead into meetsByDay
 * and dayKeys, and updateCalendarList then rebuilds both the strip's day headers and the flattened
 * headerItems. Service listener callbacks add, remove or move meets in the index and rebuild it,
 * while selectDay, selectHeader and resetSelection keep both scroll positions and currentDate in
 * step. start and stop run a five-minute timer that asks the view to refresh its headers.
 */
package com.belrazo.binder.ui.calendar;

import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.MeetService;
import com.belrazo.binder.model.service.MeetServiceImpl;
import com.belrazo.binder.model.viewmodel.InviteesVO;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.event.TaggedRequest;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.util.BinderUiUtils;
import com.belrazo.binder.ui.vo.BinderSection;
import com.belrazo.binder.ui.vo.MeetDateHeader;
import com.belrazo.binder.ui.vo.MeetingHeader;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import tellh.com.stickyheaderview_rv.adapter.DataBean;

public class CalendarPresenterImpl implements MeetService.MeetListener, MeetListPresenter {
    private final static String TAG = CalendarPresenterImpl.class.getSimpleName();

    private MeetListView view;
    private Date currentDate;
    /**
     * Meets grouped by the yyyy-MM-dd key of their scheduled start; a day whose list empties is
     * dropped unless it is today.
     */
    private Map<String, List<Userboard>> meetsByDay = new HashMap<>();
    /**
     * Sorted as plain strings, which gives chronological order because the keys are zero-padded
     * year-month-day.
     */
    private List<String> dayKeys = new ArrayList<>();
    /**
     * Flattened rows for the meet list: for each day key a MeetDateHeader, followed by one
     * BinderSection per meet when the day has any.
     */
    private List<DataBean> headerItems = new ArrayList<>();
    private MeetService meetRepository;
    /**
     * Bound to the thread that constructs the presenter, so timer ticks posted through it run on
     * that thread's looper rather than on the timer thread.
     */
    private Handler handler = new Handler();
    private Timer timer;
    /**
     * Parsed dates per key, filled lazily by getCachedDate.
     */
    private HashMap<String, Date> dateCache = new HashMap<>();
    /**
     * Shared by formatDateKey and parseDateKey, and each call overwrites its time, so a result
     * must be taken before the next call.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Last known selected positions in the calendar strip and in headerItems; a scroll is skipped
     * when the new target equals the stored one.
     */
    private int calendarPosition = 0;
    private int listPosition = 0;

    public CalendarPresenterImpl() {
    }

    // Day key in yyyy-MM-dd form
    private String formatDateKey(long ms) {
        // Uses the default time zone. Calendar months are zero-based, so index 2 becomes 3 and is
        // padded to "03", and day 5 becomes "05".
        calendar.setTimeInMillis(ms);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        return calendar.get(Calendar.YEAR) + "-" + (month < 10 ? ("0" + month) : month) + "-" + (day < 10 ? ("0" + day) : day);
    }

    /**
     * Inverse of formatDateKey: returns local midnight of the keyed day. Input must have three
     * dash-separated numeric parts, otherwise parsing throws.
     */
    private Date parseDateKey(String key) {
        String[] items = key.split("-");
        int year = Integer.parseInt(items[0]);
        int month = Integer.parseInt(items[1]) - 1;
        int day = Integer.parseInt(items[2]);
        calendar.set(year, month, day, 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * Memoizes parseDateKey, so later calls for the same key return the same Date instance.
     */
    private Date getCachedDate(String key) {
        Date date;
        if (!dateCache.containsKey(key)) {
            date = parseDateKey(key);
            dateCache.put(key, date);
        } else {
            date = dateCache.get(key);
        }
        return date;
    }

    @Override
    public void joinMeet(final Userboard meetBoard) {
        if (MeetManager.isMeetInProgress()) {
            Log.w(TAG, "startScheduledMeet(), meet already started!");
            return;
        }
        if (meetBoard == null || !meetBoard.isMeet()) {
            Log.w(TAG, "startScheduledMeet(), the parameter is invalid!");
            return;
        }
        if (meetBoard.isMeetStarted()) {
            joinStartedMeet(meetBoard);
        } else {
            if (view != null) {
                view.showProgress();
            }
            MeetManager.getInstance().startScheduledMeet(meetBoard, new MeetManager.MeetStartCallback() {
                @Override
                public void onMeetStarted(String topic) {
                    if (view != null) {
                        view.openSession(topic);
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
        }
    }

    /**
     * Does nothing when the board has no session key. Success opens the session with the returned
     * topic, and both outcomes hide the progress.
     */
    public void joinStartedMeet(final Userboard meetBoard) {
        if (MeetManager.isMeetInProgress()) {
            Log.w(TAG, "startScheduledMeet(), meet already started!");
            return;
        }
        // meetBoard is dereferenced here before any null check, so callers must pass a non-null
        // board.
        Log.d("CalendarPresenterImpl", "joinMeet meetId" + meetBoard.getMeetSessionKey());
        if (!TextUtils.isEmpty(meetBoard.getMeetSessionKey())) {
            if (view != null) {
                view.showProgress();
            }
            MeetManager.getInstance().joinMeet(meetBoard.getMeetSessionKey(), new MeetManager.MeetJoinCallback() {
                @Override
                public void onMeetJoined(String topic) {
                    if (view != null) {
                        view.openSession(topic);
                        view.hideProgress();
                    }
                }

                @Override
                public void onMeetJoinFailed(int errCode, String errMsg) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            }, null);

        }
    }

    @Override
    public void rejectMeet(Userboard ub, final InviteesVO invitees) {
        if (meetRepository == null) {
            return;
        }

        if (view != null) {
            view.showProgress();
        }

        meetRepository.declineMeet(ub, new AsyncCallbacks.Callback() {
            @Override
            public void onCompleted(Object response) {
                handleResponse((Userboard) response);
            }

            @Override
            public void onError(int errorCode, String message) {
                if (view != null) {
                    view.hideProgress();
                }
            }

            public void handleResponse(Userboard response) {
                if (view != null) {
                    view.hideProgress();
                    view.showInvitees(invitees);
                }
            }
        });
    }

    /**
     * bindModel takes its service from here, so the concrete service can be replaced by overriding
     * this one method.
     */
    MeetService createMeetRepository() {
        return new MeetServiceImpl();
    }

    @Override
    public void bindModel(Void extra) {
        meetRepository = createMeetRepository();
        meetRepository.setListener(this);
        BusProvider.getBus().register(this);
    }

    @Override
    public void attachView(MeetListView view) {
        this.view = view;
        currentDate = new Date();

        if (this.view != null) {
            this.view.showProgress();
        }

        // Filled by the callbacks below and read right after each subscribe call, so only data a
        // callback has delivered by then is used.
        final ArrayList<Userboard> userBinders = new ArrayList<>();
        if (meetRepository != null) {
            meetRepository.subscribeMeets(new AsyncCallbacks.Callback() {
                @Override
                public void onCompleted(Object response) {
                    addResponse((Collection<Userboard>) response);
                }

                @Override
                public void onError(int errorCode, String message) {

                }

                public void addResponse(Collection<Userboard> ubs) {
                    userBinders.addAll(new ArrayList<>(ubs));
                }
            });

            Calendar calendar = new GregorianCalendar();
            long startTime = calendar.getTimeInMillis();

            long endTime = getScheduleEndTime();

            // When earlier data has arrived, the range starts at the first meet's scheduled start
            // if that lies before the end time; otherwise it starts now.
            if (!userBinders.isEmpty()) {
                long tmpTime = BinderUiUtils.getMeetScheduledStartTime(userBinders.get(0));
                if (tmpTime < endTime) {
                    startTime = tmpTime;
                }
            }
            // Cleared so that only the ranged result feeds addMeets.
            userBinders.clear();
            meetRepository.subscribeMeetsInRange(startTime, endTime, new AsyncCallbacks.Callback() {
                @Override
                public void onCompleted(Object response) {
                    addResponse((Collection<Userboard>) response);
                }

                @Override
                public void onError(int errorCode, String message) {

                }

                public void addResponse(Collection<Userboard> ubs) {
                    userBinders.addAll(new ArrayList<>(ubs));
                }
            });
            if (this.view != null) {
                this.view.hideProgress();
            }
        }
        // The index is rebuilt from scratch on each attach; addMeets adds only the day keys that
        // are missing.
        if (meetsByDay != null) {
            meetsByDay.clear();
        }

        if (userBinders != null) {
            addMeets(new ArrayList<>(userBinders));

            updateCalendarList();
        }
    }

    /**
     * Local 23:59:59.999 on the day 30 days from today, so a call on day D returns the last
     * millisecond of D+30. addMeet drops meets that start after it.
     */
    private long getScheduleEndTime() {
        Calendar calendar = new GregorianCalendar();
        calendar.add(Calendar.DATE, 30);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);

        return calendar.getTimeInMillis();
    }

    @Override
    public void detachView() {
        view = null;
        if (meetsByDay != null) {
            meetsByDay.clear();
        }
        if (dayKeys != null) {
            dayKeys.clear();
        }
    }

    @Override
    public void destroy() {
        if (meetRepository != null) {
            meetRepository.unsubscribe();
            meetRepository = null;
        }

        BusProvider.getBus().unregister(this);

    }

    @Override
    public void onMeetsAdded(List<Userboard> meets) {
        Log.d(TAG, "onMeetsCreated");
        for (Userboard meet : meets) {
            addMeet(meet, true);
        }
        if (this.view != null) {
            view.onMeetsLoaded(meets);
            updateCalendarList();
        }
    }

    @Override
    public void onMeetsRemoved(List<Userboard> meets) {
        Log.d(TAG, "onMeetsDeleted");
        boolean notify = false;
        for (Userboard meet : meets) {
            removeMeet(meet);
            // After the removal, drops the meet's day if that day is now empty and is not today.
            boolean ret = cleanupDayAfterChange(meet);
            if (!notify) {
                notify = ret;
            }
        }
        // Rebuilt even with no view attached; updateCalendarList guards each view call itself.
        updateCalendarList();
    }

    @Override
    public void onMeetsUpdated(List<Userboard> meets) {
        Log.d(TAG, "onMeetsUpdated");
        boolean notify = false;
        for (Userboard meet : meets) {
            // Removes the meet from whichever day holds it and re-adds it under its current start
            // day, so a rescheduled meet moves between days.
            updateMeet(meet);
            boolean ret = cleanupDayAfterChange(meet);
            if (!notify) {
                notify = ret;
            }
        }
        if (this.view != null) {
            view.onMeetsRefreshed(meets);
            updateCalendarList();
        }
    }

    @Subscribe
    public void onSubscribeEvent(TaggedRequest event) {
        int id = event.getId();
        switch (id) {
            case 146:
            case 147:
                if (this.view != null) {
                    view.onMeetsRefreshed(null);
                }
                break;
        }
    }

    @Override
    public void start() {
        if (timer == null) {
            timer = new Timer();
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    notifyTimeChanged();
                }
            }, 5 * 60 * 1000, 5 * 60 * 1000);
        }
    }

    private void notifyTimeChanged() {
        // A TimerTask runs on the timer thread, so the view call is posted to the handler's
        // thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    view.refreshHeaders();
                }
            }
        });
    }

    @Override
    public void stop() {
        timer.cancel();
        timer.purge();
        timer = null;
    }

    /**
     * Adds meets without sorting one by one, then sorts once at the end. Today's key is always
     * added, so today appears in the list even with no meets.
     */
    private void addMeets(List<Userboard> meets) {
        if (meets != null) {
            for (Userboard meet : meets) {
                addMeet(meet, false);
            }
            Date today = new Date();
            String key = formatDateKey(today.getTime());
            if (!dayKeys.contains(key)) {
                dayKeys.add(key);
            }
            sortDayKeys();
        }
    }

    /**
     * Returns the index of the first header on the same calendar day as date, or -1.
     */
    private int findDayPosition(List<MeetingHeader> headers, Date date) {
        int position = -1;
        for (int i = 0; i < headers.size(); i++) {
            if (isSameDay(date, headers.get(i).getDate())) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * Compares local day, month and year by formatting both dates, so the time of day is ignored.
     */
    public boolean isSameDay(Date date1, Date date2) {
        String formatDate = "dd/MM/yyyy";
        SimpleDateFormat dateFormat = new SimpleDateFormat(formatDate);
        return dateFormat.format(date1).equals(dateFormat.format(date2));
    }

    /**
     * Returns the first MeetDateHeader on the date's day or later, so a day without a header maps
     * to the next day that has one. BinderSection rows are skipped, and the result is -1 when
     * every header is earlier.
     */
    private int findHeaderPosition(List<DataBean> headers, Date date) {
        int position = -1;

        for (int i = 0; i < headers.size(); i++) {
            DataBean bean = headers.get(i);

            if (bean instanceof MeetDateHeader) {
                if (isSameDay(date, ((MeetDateHeader) bean).getDate())) {
                    position = i;
                    break;
                }

                if (((MeetDateHeader) bean).getDate().getTime() > date.getTime()) {
                    position = i;
                    break;
                }
            }
        }

        return position;
    }

    /**
     * Skips null boards, status-10 boards without the API call flag, and meets starting after the
     * schedule end. A meet already in its day's list (by equals) is not added twice. Keys are
     * sorted for a new day only when notify is true.
     */
    private void addMeet(Userboard meet, boolean notify) {
        if (meet == null) {
            return;
        }
        if (meet.getStatus() == 10 && !meet.hasApiCallFlag()) {
            return;
        }

        long startTime = BinderUiUtils.getMeetScheduledStartTime(meet);
        if (startTime > getScheduleEndTime()) {
            return;
        }
        String key = formatDateKey(startTime);
        List<Userboard> dayList = meetsByDay.get(key);
        if (dayList == null) {
            dayList = new ArrayList<>();
            meetsByDay.put(key, dayList);
            if (!dayKeys.contains(key)) {
                dayKeys.add(key);
            }
            if (notify) {
                sortDayKeys();
            }
        }
        if (!dayList.contains(meet)) {
            dayList.add(meet);
        }
    }

    private void sortDayKeys() {
        Collections.sort(dayKeys);
    }

    /**
     * Parses each key, in dayKeys order, into a local-midnight Date.
     */
    private ArrayList<Date> getDays() {
        if (dayKeys == null) {
            return null;
        }
        Date today = new Date();

        ArrayList<Date> listDays = new ArrayList<>();
        for (int i = 0; i < dayKeys.size(); i++) {
            Date date = parseDateKey(dayKeys.get(i));
            listDays.add(date);
        }
        return listDays;
    }

    /**
     * Builds the calendar strip: every indexed day before today, then today, then the 30 days
     * after today. For example, keys for two days ago and tomorrow give two days ago, today and
     * today+1 to today+30. Past days and today get true as the second constructor argument; later
     * days get true only when their key exists.
     */
    private ArrayList<MeetingHeader> buildDayList() {
        ArrayList<Date> originalListDays = getDays();
        if (originalListDays == null || originalListDays.size() <= 0) {
            GregorianCalendar todayCalendar = new GregorianCalendar();
            todayCalendar.set(Calendar.HOUR_OF_DAY, 0);
            todayCalendar.set(Calendar.MINUTE, 0);
            todayCalendar.set(Calendar.SECOND, 0);
            todayCalendar.set(Calendar.MILLISECOND, 0);

            Date today = todayCalendar.getTime();
            originalListDays.add(today);
        }

        ArrayList<MeetingHeader> listDays = new ArrayList<>();
        Date dateStartCalendar = originalListDays.get(0);

        GregorianCalendar todayCalendar = new GregorianCalendar();
        todayCalendar.set(Calendar.HOUR_OF_DAY, 0);
        todayCalendar.set(Calendar.MINUTE, 0);
        todayCalendar.set(Calendar.SECOND, 0);
        todayCalendar.set(Calendar.MILLISECOND, 0);

        Date today = todayCalendar.getTime();
        if (dateStartCalendar.getTime() > today.getTime()) {
            dateStartCalendar = today;
        }

        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(dateStartCalendar);
        // Stops at the first day that is not before today, which relies on the keys being sorted.
        for (Date date : originalListDays) {
            if (!date.before(today))
                break;
            listDays.add(new MeetingHeader(date, true));
        }

        // Today is always present, whatever the index holds.
        listDays.add(new MeetingHeader(today, true));

        Date dateEndCalendar = today;

        calendar.setTime(dateEndCalendar);
        calendar.add(Calendar.DATE, 30);
        Date dateEndAfter = calendar.getTime();

        Date date = dateEndCalendar;
        // Starting at today, each pass moves one day ahead and appends it, so 30 entries are added
        // and the last is today+30. contains matches because keys parse to local midnight, the
        // same instant as these dates.
        while (date.before(dateEndAfter)) {
            calendar.setTime(date);
            calendar.add(Calendar.DATE, 1);
            date = calendar.getTime();
            listDays.add(new MeetingHeader(date, originalListDays.contains(date)));
        }

        return listDays;
    }

    /**
     * Looks first under the day of the meet's current scheduled start, and if the meet is not
     * there (for example when it was stored under a different start) scans the other days. A day
     * emptied by the removal is dropped unless it is today. Returns whether a match was removed.
     */
    private boolean removeMeet(Userboard meet) {
        if (meet == null) {
            return false;
        }
        boolean ret = false;
        long startTime = BinderUiUtils.getMeetScheduledStartTime(meet);
        String key = formatDateKey(startTime);
        List<Userboard> meets = meetsByDay.get(key);
        if (meets != null) {
            ret = removeFromList(meet, meets);
            if (ret) {
                String todayKey = formatDateKey(System.currentTimeMillis());
                if (meets.isEmpty() && !TextUtils.equals(todayKey, key)) {
                    meetsByDay.remove(key);
                    dayKeys.remove(key);
                }
            }
        }
        if (!ret) {
            for (String day : dayKeys) {
                if (!TextUtils.equals(day, key)) {
                    meets = meetsByDay.get(day);
                    if (meets != null) {
                        if (meets != null) {
                            ret = removeFromList(meet, meets);
                        }
                        if (ret) {
                            String todayKey = formatDateKey(System.currentTimeMillis());
                            if (meets.isEmpty() && !TextUtils.equals(todayKey, day)) {
                                meetsByDay.remove(day);
                                dayKeys.remove(day);
                            }
                            // Leaving the loop right after dayKeys.remove avoids continuing to
                            // iterate the list it just changed.
                            break;
                        }
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Removes the first element equal to meet; null entries are skipped.
     */
    private boolean removeFromList(Userboard meet, List<Userboard> meets) {
        for (int i = 0; i < meets.size(); ++i) {
            Userboard item = meets.get(i);
            if (item != null && item.equals(meet)) {
                meets.remove(item);
                return true;
            }
        }
        return false;
    }

    /**
     * Removing before adding leaves the meet in exactly one day list.
     */
    private void updateMeet(Userboard meet) {
        if (meet == null || dayKeys == null) {
            return;
        }

        removeMeet(meet);
        addMeet(meet, true);
    }

    /**
     * A zero start time falls back to the view's selected date when a view is attached. Returns
     * the result of removeDayIfEmpty.
     */
    private boolean cleanupDayAfterChange(Userboard meet) {
        long startTime = BinderUiUtils.getMeetScheduledStartTime(meet);
        Date date = new Date(startTime);
        if (date.getTime() == 0) {
            if (view != null) {
                date = view.getSelectedDate();
            }
        }

        return removeDayIfEmpty(date);
    }

    /**
     * Returns true when the day has no list or its empty list was dropped. Returns false when the
     * day still has meets or is today; today is kept even when empty.
     */
    private boolean removeDayIfEmpty(Date date) {
        boolean ret = true;
        String key = formatDateKey(date.getTime());
        List<Userboard> meets = meetsByDay.get(key);
        if (meets != null) {
            Date now = new Date();
            if (meets.isEmpty() && !org.apache.commons.lang3.time.DateUtils.isSameDay(date, now)) {
                meetsByDay.remove(key);
                dayKeys.remove(key);
            } else {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Empty days are pruned first so that the currentDate check below and both lists see the same
     * final index.
     */
    private void updateCalendarList() {
        Log.d(TAG, "updateCalendarList");

        if (dayKeys != null && !dayKeys.isEmpty()) {
            List<String> days = new ArrayList<>();
            days.addAll(dayKeys);
            for (String day : days) {
                removeDayIfEmpty(parseDateKey(day));
            }
        }

        // A current date whose day has no meets falls back to now.
        if (meetsByDay != null && currentDate != null) {
            List<Userboard> meets = meetsByDay.get(formatDateKey(currentDate.getTime()));
            if (meets == null || meets.isEmpty()) {
                currentDate = new Date();
            }
        }

        Log.d(TAG, "updateCalendarList mCurrentDate" + formatDateKey(currentDate.getTime()));

        if (view != null) {
            List<MeetingHeader> list = buildDayList();
            // The position comes from one build of the strip, and the view receives a fresh build
            // with the same contents.
            calendarPosition = findDayPosition(list, currentDate);
            view.showCalendarDays(buildDayList(), calendarPosition);
        }

        headerItems.clear();
        if (dayKeys != null && !dayKeys.isEmpty()) {
            for (String key : dayKeys) {
                List<Userboard> meets = meetsByDay.get(key);
                if (meets == null || meets.isEmpty()) {
                    headerItems.add(new MeetDateHeader(parseDateKey(key), false));
                    continue;
                }
                // Sorted in place, so the lists in meetsByDay stay ordered by meetComparator.
                Collections.sort(meets, meetComparator);
                headerItems.add(new MeetDateHeader(parseDateKey(key), true));
                for (Userboard binder : meets) {
                    headerItems.add(new BinderSection(binder));
                }
            }
        }

        if (view != null) {
            // setCurrentDate refreshes the title for the date the positions were computed from.
            listPosition = findHeaderPosition(headerItems, currentDate);
            setCurrentDate(currentDate);
            view.showMeetHeaders(headerItems, listPosition);
        }
    }

    @Override
    public void selectDay(int calendarPosition, boolean moveListNeeded) {
        this.calendarPosition = calendarPosition;
        List<MeetingHeader> list = buildDayList();

        if (list == null || calendarPosition < 0 || calendarPosition >= list.size()) {
            return;
        }

        Date date = list.get(calendarPosition).getDate();

        if (moveListNeeded) {
            int listPosition = findHeaderPosition(headerItems, date);
            Log.d(TAG, "setCalendarListPosition scrollPosition = " + listPosition);
            if (view != null && listPosition != -1 && this.listPosition != listPosition) {
                this.listPosition = listPosition;
                view.scrollToMeet(listPosition);
            }
        }
        setCurrentDate(date);
    }

    @Override
    public void selectHeader(int listPosition, boolean moveCalNeeded) {
        this.listPosition = listPosition;

        if (headerItems == null || headerItems.isEmpty() || listPosition < 0 || listPosition >= headerItems.size()) {
            return;
        }
        DataBean bean = headerItems.get(listPosition);
        Date date = new Date();
        if (moveCalNeeded) {
            if (bean instanceof MeetDateHeader) {
                date = ((MeetDateHeader) bean).getDate();
            } else if (bean instanceof BinderSection) {
                Userboard binder = ((BinderSection) bean).getUserBinder();
                long startTime = BinderUiUtils.getMeetScheduledStartTime(binder);
                date.setTime(startTime);
            }
            int calendarPosition = findDayPosition(buildDayList(), date);
            Log.d(TAG, "setMeetListPosition scrollPosition = " + calendarPosition);
            if (view != null && calendarPosition != -1 && this.calendarPosition != calendarPosition) {
                this.calendarPosition = calendarPosition;
                view.smoothScrollToCalendarPosition(calendarPosition);
            }
        }
        setCurrentDate(date);
    }

    /**
     * The title shows month and year only (FORMAT_NO_MONTH_DAY), formatted with the app context.
     */
    private void setCurrentDate(Date date) {
        currentDate = date;
        if (view != null) {
            String formattedTime = DateUtils.formatDateTime(BinderAppDelegate.getAppContext(), date.getTime(),
                    DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE
                            | DateUtils.FORMAT_NO_MONTH_DAY | DateUtils.FORMAT_CAP_AMPM);
            view.setTitle(formattedTime);
        }
    }

    @Override
    public void resetSelection() {
        Date date = new Date();

        int calendarPosition = findDayPosition(buildDayList(), date);
        if (view != null && calendarPosition != -1 && this.calendarPosition != calendarPosition) {
            this.calendarPosition = calendarPosition;
            view.scrollToCalendarPosition(calendarPosition);
        }

        int listPosition = findHeaderPosition(headerItems, date);
        Log.d(TAG, "switchToToday scrollPosition = " + listPosition);
        if (view != null && listPosition != -1 && this.listPosition != listPosition) {
            this.listPosition = listPosition;
            view.scrollToMeet(listPosition);
        }

        setCurrentDate(date);
    }

    /**
     * Started or upcoming meets sort by scheduled start; others sort by their actual start time.
     */
    private long getMeetSortTime(Userboard binder) {
        if (binder.isMeetStarted() || BinderUiUtils.isMeetUpcoming(binder)) {
            return BinderUiUtils.getMeetScheduledStartTime(binder);
        }
        return BinderUiUtils.getMeetStartTime(binder);
    }

    /**
     * Orders keys by their cached parsed dates and returns 0 if either date is null.
     */
    private Comparator<String> dayKeyComparator = new Comparator<String>() {
        @Override
        public int compare(String o1, String o2) {
            Date date1 = getCachedDate(o1);
            Date date2 = getCachedDate(o2);
            if (date1 != null && date2 != null) {
                return date1.compareTo(date2);
            }
            return 0;
        }
    };

    private Comparator<Userboard> meetComparator = new Comparator<Userboard>() {
        @Override
        public int compare(Userboard o1, Userboard o2) {
            long lStart0, lStart1;

            lStart0 = getMeetSortTime(o1);
            lStart1 = getMeetSortTime(o2);

            // Three-way comparison of the long times; equal times compare as 0.
            return lStart0 < lStart1 ? -1 : (lStart0 == lStart1 ? 0 : 1);
        }
    };

    @Override
    public Date getDate() {
        return currentDate;
    }

}
