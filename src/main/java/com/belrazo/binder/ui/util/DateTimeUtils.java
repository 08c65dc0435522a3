/*
 * Formats times for display with the device's locale settings, through Android's DateUtils and
 * DateFormat. formatTimestamp picks a layout depending on whether the timestamp falls today, and
 * formatCurrentDateTime renders the current moment.
 */
package com.belrazo.binder.ui.util;

import android.content.Context;
import android.text.format.DateUtils;

import com.belrazo.binder.ui.app.BinderAppDelegate;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeUtils {

    public static String formatTimestamp(long timestamp) {
        final String formatTime;

        // Today's timestamps show only the time, in 12- or 24-hour style per UiUtils' flag. Other
        // days show a numeric date with the year and abbreviated fields.
        if (DateUtils.isToday(timestamp)) {
            formatTime = DateUtils.formatDateTime(BinderAppDelegate.getInstance().getApplication(),
                    timestamp,
                    DateUtils.FORMAT_SHOW_TIME | UiUtils.getTimeFormatFlag(BinderAppDelegate
                            .getInstance().getApplication()) | DateUtils.FORMAT_NUMERIC_DATE);
        } else {
            formatTime = DateUtils.formatDateTime(BinderAppDelegate.getInstance().getApplication(),
                    timestamp, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
                            | DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_ABBREV_ALL);
        }
        return formatTime;
    }

    public static String formatCurrentDateTime(Context context) {
        // The locale time format has no seconds, so ":ss" is appended right after it. In a 24-hour
        // locale this gives, for example, "15:07" + ":42".
        SimpleDateFormat sdfTime = new SimpleDateFormat(":ss");
        DateFormat dateDF = android.text.format.DateFormat.getMediumDateFormat(context);
        DateFormat timeDF = android.text.format.DateFormat.getTimeFormat(context);
        Date date = new Date(System.currentTimeMillis());
        return dateDF.format(date) + " " + timeDF.format(date) + sdfTime.format(date);
    }
}
