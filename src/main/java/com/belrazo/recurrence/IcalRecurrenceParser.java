package com.belrazo.recurrence;

import android.util.Log;

import com.google.ical.compat.jodatime.DateTimeIteratorFactory;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import com.belrazo.isdk.core.CoreCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

/**
 * Expands an iCal recurrence rule into the occurrence times that fall in a period.
 */
public class IcalRecurrenceParser implements CoreCallback {

    /**
     * Returns the occurrences inside [periodStart, periodEnd], both ends inclusive, in iterator
     * order. An occurrence equal to the start time is left out, and any failure gives an empty
     * array.
     */
    @Override
    public long[] getOccurrencesInPeriod(String timeZoneId, String iCalString, long startDate, long periodStart, long periodEnd) {

        // The rule may arrive with or without the "RRULE:" prefix. It is added only when absent,
        // so it is never doubled.
        if (!iCalString.contains("RRULE:")) {
            iCalString = "RRULE:" + iCalString;
        }
        List<Long> listEvents = new ArrayList<Long>();
        long[] eventsTime;
        try {
            // transfer start time to the library's date time value
            Date startDateTime = new Date(startDate);
            Calendar calendarStartDate = Calendar.getInstance(
                    TimeZone.getTimeZone(timeZoneId));
            calendarStartDate.setTime(startDateTime);
            // Calendar months are zero-based, so MONTH 0 (January) is passed as 1. Only year to
            // minute are taken, so the seconds and milliseconds of startDate are dropped.
            DateTime dtStartValue = new DateTime(calendarStartDate.get(Calendar.YEAR),
                    calendarStartDate.get(Calendar.MONTH) + 1,
                    calendarStartDate.get(Calendar.DAY_OF_MONTH),
                    calendarStartDate.get(Calendar.HOUR_OF_DAY),
                    calendarStartDate.get(Calendar.MINUTE),
                    DateTimeZone.forID(timeZoneId)
            );
            // iterate the dates produced by the RRULE starting at the start time
            Iterator dateIterator = DateTimeIteratorFactory.createDateTimeIterable(iCalString, dtStartValue, DateTimeZone.forID(timeZoneId), true).iterator();
            while (dateIterator.hasNext()) {
                DateTime d = (DateTime) dateIterator.next();
                // we only care the occurrences in the passed in date period
                long date = d.getMillis();
                // Stopping at the first date past periodEnd assumes the iterator yields dates in
                // ascending order. Dates before periodStart are skipped, not collected.
                if (date >= periodStart && date <= periodEnd) {
                    // add date in the period to list
                    listEvents.add(new Long(date));
                } else if (date > periodEnd) {
                    // stop once the dates are past the end of the period
                    break;
                }
            }
            // exclude the start date itself
            listEvents.remove(new Long(dtStartValue.getMillis()));
            eventsTime = new long[listEvents.size()];
            for(int i=0;i<listEvents.size();i++) {
                eventsTime[i] = listEvents.get(i).longValue();
            }
            return eventsTime;
        } catch (Exception e) {
            // A malformed rule and a period with no occurrences both come back as an empty array.
            Log.w("IcalParserImpl", "parse()", e);
            return new long[0];
        }
    }
}
