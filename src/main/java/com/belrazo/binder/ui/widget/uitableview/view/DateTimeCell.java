/*
 * Cell view with a title and two buttons that show a date and a time; tapping either button opens
 * a date or time picker dialog through the host Activity's fragment manager. The picker callbacks
 * merge the chosen fields into the held Date, refresh the button text and pass the values to
 * optional OnDateSetListener and OnTimeSetListener callbacks. The Date must be set through
 * updateDateTime or setTimeInMillis before a button is tapped or a picker calls back, since those
 * paths read it. setMinDateTime limits both pickers. reattachPickers rebinds dialogs that the
 * fragment manager still holds under the same tags, for example after the activity is recreated.
 */
package com.belrazo.binder.ui.widget.uitableview.view;

import android.app.Activity;
import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.widget.uitableview.item.IndexPath;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;
import java.util.Date;

public class DateTimeCell extends AbstractCellView implements View.OnClickListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    private TextView titleView;
    private TextView dateView;
    private TextView timeView;
    /**
     * The selected date and time; null until updateDateTime first runs.
     */
    private Date date;
    private OnDateSetListener onDateSetListener;
    private OnTimeSetListener onTimeSetListener;
    /**
     * Created once in initViews and reused for every show, so limits set by setMinDateTime and
     * updateDateTime carry over to the next show.
     */
    private DatePickerDialog datePickerDialog;
    private TimePickerDialog timePickerDialog;
    private Activity activity;

    /**
     * Tags under which the dialogs are shown, so reattachPickers can find them again.
     */
    private final String datePickerTag = "Datepickerdialog";
    private final String timePickerTag = "Timepickerdialog";

    /**
     * Ctor
     * 
     * @param context
     */
    public DateTimeCell(Context context, IndexPath indexPath) {
        super(context, indexPath);
        // The context must be an Activity; any other type throws ClassCastException here.
        activity = (Activity) context;
    }

    /**
     * @param onDateSetListener the onDateSetListener to set
     */
    public void setOnDateSetListener(OnDateSetListener onDateSetListener) {
        this.onDateSetListener = onDateSetListener;
    }

    /**
     * @param onTimeSetListener the onTimeSetListener to set
     */
    public void setOnTimeSetListener(OnTimeSetListener onTimeSetListener) {
        this.onTimeSetListener = onTimeSetListener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        titleView.setEnabled(enabled);
        dateView.setEnabled(enabled);
        timeView.setEnabled(enabled);
    }

    @Override
    protected void initViews() {
        super.initViews();

        this.titleView = (TextView) findViewById(R.id.title);

        dateView = (TextView) findViewById(R.id.btn_date);
        // The cell handles both button clicks itself, and onClick tells them apart by view id.
        dateView.setOnClickListener(this);

        timeView = (TextView) findViewById(R.id.btn_time);
        timeView.setOnClickListener(this);

        datePickerDialog = new DatePickerDialog();

        timePickerDialog = new TimePickerDialog();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.table_cell_date_time;
    }

    /**
     * @return The title of the cell
     */
    public String getTitle() {
        return titleView.getText().toString();
    }

    /**
     * @param title The title to be displayed
     */
    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * @param titleResId The string resource ID of title
     */
    public void setTitle(int titleResId) {
        titleView.setText(titleResId);
    }

    /**
     * @return The date in the cell
     */
    public Date getDate() {
        return date;
    }

    public void setMinDateTime(Date beginTime) {
        // A null argument leaves both limits unchanged. The minimum date is always applied. The
        // minimum time applies only when no date is held or the held date falls on the same day as
        // beginTime; otherwise it resets to midnight. For beginTime 14:20:05 on the held day the
        // minimum becomes 14:20:05, and a held date on the next day gives 00:00:00.
        if (beginTime != null) {
            Calendar c = Calendar.getInstance();
            c.setTime(beginTime);
            Calendar d = Calendar.getInstance();
            d.setTime(beginTime);
            if (datePickerDialog != null) {
                datePickerDialog.setMinDate(c);
            }
            //check to see if it is the same day as selected date
            boolean isSameDay = true;
            if (date != null) {
                isSameDay = org.apache.commons.lang3.time.DateUtils.isSameDay(date, beginTime);
            }
            if (timePickerDialog != null) {
                if (isSameDay) {
                    timePickerDialog.setMinTime(d.get(Calendar.HOUR_OF_DAY), d.get(Calendar.MINUTE), d.get(Calendar.SECOND));
                } else {
                    timePickerDialog.setMinTime(0, 0, 0);
                }
            }
        }
    }

    public void setTimeInMillis(long time) {
        // The same as updateDateTime, with no weekday in the date text.
        updateDateTime(time, false);
    }

    /**
     * Set the date and the text on the date and time buttons
     * 
     * @param time
     */
    public void updateDateTime(long time, boolean shortenWeekDay) {
        // The date is stored first, because the pickers and callbacks read it later.
        date = new Date(time);
        // Year, date and abbreviated month; shortenWeekDay adds an abbreviated weekday.
        int dateFlag = DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH;
        if (shortenWeekDay) {
            dateFlag |= DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_WEEKDAY;
        }
        dateView.setText(DateUtils.formatDateTime(getContext(), time, dateFlag));
        // The time text uses the flag from UiUtils.getTimeFormatFlag plus FORMAT_SHOW_TIME.
        int timeFlag = UiUtils.getTimeFormatFlag(getContext()) | DateUtils.FORMAT_SHOW_TIME;
        timeView.setText(DateUtils.formatDateTime(getContext(), time, timeFlag));
        // Presets the time picker's start time to the new value.
        if (timePickerDialog != null) {
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            timePickerDialog.setStartTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
        }
    }

    /**
     * Unlike updateDateTime, only the date text changes; the held date and the time picker stay as
     * they are.
     */
    public void updateDateDisplay(long time, boolean shortenWeekDay) {
        int dateFlag = DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH;
        if (shortenWeekDay) {
            dateFlag |= DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_WEEKDAY;
        }
        dateView.setText(DateUtils.formatDateTime(getContext(), time, dateFlag));

        if (datePickerDialog != null) {
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by id because the cell listens to both buttons.
        int id = v.getId();
        if (id == R.id.btn_date) {
            showDatePicker();
        } else if (id == R.id.btn_time) {
            showTimePicker();
        }
    }

    private void showDatePicker() {
        Calendar c = Calendar.getInstance();
        // Calendar.setTime throws NullPointerException when no date has been set yet.
        c.setTime(date);
        // Re-initialized on every show, so the dialog opens at the held date and calls back into
        // this cell.
        datePickerDialog.initialize(this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setAccentColor(BrandingManager.getInstance().getBrandingColor());
        datePickerDialog.show(activity.getFragmentManager(), datePickerTag);
    }

    private void showTimePicker() {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Seconds start at 0, and the last argument true selects 24-hour mode.
        timePickerDialog.initialize(this, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), 0, true);
        timePickerDialog.setThemeDark(false);
        // Hours step by 1 and minutes by 5, which matches the rounding in onTimeSet.
        timePickerDialog.setTimeInterval(1, 5);
        timePickerDialog.setAccentColor(BrandingManager.getInstance().getBrandingColor());
        timePickerDialog.show(activity.getFragmentManager(), timePickerTag);
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Only year, month and day are replaced, so the held time of day survives.
        c.set(year, monthOfYear, dayOfMonth);
        date = c.getTime();
        if (dateView != null) {
            // Passing true puts an abbreviated weekday into the date text after a pick.
            updateDateDisplay(c.getTimeInMillis(), true);
        }

        if (onDateSetListener != null) {
            // monthOfYear is passed through 0-based, as Calendar uses it.
            onDateSetListener.onDateSet(year, monthOfYear, dayOfMonth);
        }
    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {
        // The picker's seconds are ignored; the held date keeps its own seconds and milliseconds,
        // because only hour and minute are set below.
        int targetMinute = minute;
        int targetHourOfDay = hourOfDay;
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // round the minute up to the next multiple of 5
        if (minute > 0) {
            int minTimeGap = 5;

            // Minute 0 is skipped and stays 0. For 17: gap 3, remain 2, gap becomes 4, giving 20.
            // For 55: remain 0, so it stays 55. For 58: gap becomes 12, giving 60, which wraps to
            // 0 and adds an hour.
            int gap = (minute / minTimeGap);
            int remain = minute % minTimeGap;
            if (remain > 0) {
                gap++;
            }
            targetMinute = minTimeGap * gap;
            if (targetMinute >= 60) {
                targetMinute = 0;
                // At hour 23 this gives 24; Calendar is lenient by default, so setting 24 rolls
                // the date to 00:00 of the next day.
                targetHourOfDay++;
            }
        }
        c.set(Calendar.HOUR_OF_DAY, targetHourOfDay);
        c.set(Calendar.MINUTE, targetMinute);
        date = c.getTime();
        if (timeView != null) {
            // The time text is refreshed with the same format flags that updateDateTime uses.
            timeView.setText(DateUtils.formatDateTime(this.getContext(), c.getTimeInMillis(), UiUtils.getTimeFormatFlag(this.getContext()) | android.text.format.DateUtils.FORMAT_SHOW_TIME));
        }
        if (onTimeSetListener != null) {
            // The listener gets the rounded hour and minute, not the raw picker values.
            onTimeSetListener.onTimeSet(targetHourOfDay, targetMinute);
        }
    }

    public void reattachPickers() {
        // Each tag that has no dialog yields null, and that dialog is skipped.
        DatePickerDialog dpd = (DatePickerDialog) activity.getFragmentManager().findFragmentByTag(datePickerTag);
        TimePickerDialog tpd = (TimePickerDialog) activity.getFragmentManager().findFragmentByTag(timePickerTag);
        if (tpd != null) {
            tpd.setOnTimeSetListener(this);
        }
        if (dpd != null) {
            dpd.setOnDateSetListener(this);
        }
    }

    public static interface OnDateSetListener {
        /**
         * Called when a date is selected.
         * 
         * @param year The year
         * @param month The month of the year (0-11)
         * @param day The day of the month (1-31)
         */
        public void onDateSet(int year, int month, int day);
    }

    public static interface OnTimeSetListener {
        /**
         * Called when a time is selected.
         * 
         * @param hourOfDay The hour that was set
         * @param minute The minute that was set
         */
        public void onTimeSet(int hourOfDay, int minute);
    }
}
