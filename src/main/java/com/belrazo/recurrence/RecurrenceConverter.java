/*
 * Converts between a RepeatEntity and the text of an iCal RRULE with its "RRULE:" prefix removed,
 * using the com.google.ical RRule type. formatCalendar builds an RRule from the entity and strips
 * the prefix. parseCalendar adds the prefix back if it is missing, parses the string, and maps
 * frequency, interval, weekday or month-day selections, and UNTIL back into the entity. Only
 * daily, weekly and monthly frequencies are mapped, in both directions. Weekday strings come from
 * UiUtils.getWeekdayName on both sides, so the stored names must match what that method returns.
 */
package com.belrazo.recurrence;

import android.text.TextUtils;

import com.google.ical.values.DateTimeValue;
import com.google.ical.values.DateTimeValueImpl;
import com.google.ical.values.DateValue;
import com.google.ical.values.Frequency;
import com.google.ical.values.RRule;
import com.google.ical.values.Weekday;
import com.google.ical.values.WeekdayNum;
import com.belrazo.binder.ui.app.CalendarConverter;
import com.belrazo.binder.ui.calendar.RepeatEntity;
import com.belrazo.binder.ui.util.UiUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.lang3.ArrayUtils;
/**
 * Implementation of the {@link CalendarConverter} based on RRULE strings.
 */
public class RecurrenceConverter implements CalendarConverter {

    private final String rrulePrefix = "RRULE:";

    @Override
    public String formatCalendar(RepeatEntity repeatEntity) {
        // A null entity or FREQ_NONE produces the empty string, and parseCalendar turns an empty
        // string back into FREQ_NONE.
        if (repeatEntity == null || repeatEntity.getFreqType() == RepeatEntity.FREQ_NONE) {
            return "";
        }
        // replace removes every occurrence of the prefix, not only the one at the start.
        return toRRule(repeatEntity).toIcal().replace(rrulePrefix, "");// remove RRULE: prefix
    }

    @Override
    public RepeatEntity parseCalendar(String calendarString) {
        // The default is no repeat that never ends. Only the RRule constructor can throw
        // ParseException, and it runs before any field is changed, so unparseable input comes back
        // unchanged as this default.
        RepeatEntity repeatEntity = new RepeatEntity(RepeatEntity.FREQ_NONE, RepeatEntity.END_NEVER);
        if (TextUtils.isEmpty(calendarString)) {
            repeatEntity.setFreqType(RepeatEntity.FREQ_NONE);
            return repeatEntity;
        }
        try {
            if (!calendarString.contains(rrulePrefix)) {
                calendarString = rrulePrefix + calendarString;
            }
            RRule rrule = new RRule(calendarString);
            // Select days are cleared first. Daily leaves them null, while weekly and monthly
            // overwrite them with a list, which may be empty.
            repeatEntity.setSelectDays(null);
            Frequency frequency = rrule.getFreq();
            if(frequency == Frequency.DAILY){
                repeatEntity.setFreqType(RepeatEntity.FREQ_DAILY);
                repeatEntity.setInterval(rrule.getInterval());
            } else if (frequency == Frequency.WEEKLY) {
                repeatEntity.setFreqType(RepeatEntity.FREQ_WEEKLY);
                List<WeekdayNum> byDayList = rrule.getByDay();
                repeatEntity.setSelectDays(fromByDayList(byDayList));
                repeatEntity.setInterval(rrule.getInterval());
            } else if (frequency == Frequency.MONTHLY) {
                repeatEntity.setFreqType(RepeatEntity.FREQ_MONTHLY);
                int[] monthDayList = rrule.getByMonthDay();
                repeatEntity.setSelectDays(fromMonthDays(monthDayList));
            }
            DateValue untilValue = rrule.getUntil();
            // A date-only UNTIL is widened to midnight of that day, while a date-time UNTIL is
            // used as it is.
            DateTimeValue endDate = untilValue == null || untilValue instanceof DateTimeValue ? (DateTimeValue) untilValue
                    : new DateTimeValueImpl(untilValue.year(), untilValue.month(), untilValue.day(), 0, 0, 0);
            if(endDate != null){
                repeatEntity.setEndType(RepeatEntity.END_ON_DATE);
                Calendar calendar = new GregorianCalendar();
                calendar.set(Calendar.YEAR, endDate.year());
                calendar.set(Calendar.MONTH, endDate.month()-1); // WARNING! Must do -1 on month.
                calendar.set(Calendar.DAY_OF_MONTH, endDate.day());
                calendar.set(Calendar.HOUR_OF_DAY, endDate.hour());
                calendar.set(Calendar.MINUTE, endDate.minute());
                calendar.set(Calendar.SECOND, endDate.second());
                calendar.set(Calendar.MILLISECOND, 0);
                // Adding the default zone's raw offset reverses the subtraction in toRRule. For
                // example, at +2 hours, UNTIL fields of 16:00 become a Date whose local time is
                // 18:00. Daylight saving is not part of the raw offset.
                Date tmpEndDate = new Date(calendar.getTimeInMillis() + TimeZone.getDefault().getRawOffset());
                repeatEntity.setEndDate(tmpEndDate);
            }else {
                repeatEntity.setEndType(RepeatEntity.END_NEVER);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return repeatEntity;
    }

    private List<WeekdayNum> toByDayList(List<String> selectDays) {
        List<WeekdayNum> byDay = new ArrayList<>();
        for(String day : selectDays){
            // Ordinal 0 writes the weekday without a position, meaning every such weekday in the
            // period.
            byDay.add(new WeekdayNum(0, toWeekdayCode(day)));
        }
        return byDay;
    }

    private Weekday toWeekdayCode(String selectDay) {
        // Any string that matches none of the names, including null, falls back to Sunday.
        return UiUtils.getWeekdayName(Calendar.SUNDAY).equals(selectDay) ? Weekday.SU :
                UiUtils.getWeekdayName(Calendar.MONDAY).equals(selectDay) ? Weekday.MO :
                        UiUtils.getWeekdayName(Calendar.TUESDAY).equals(selectDay) ? Weekday.TU :
                                UiUtils.getWeekdayName(Calendar.WEDNESDAY).equals(selectDay) ? Weekday.WE :
                                        UiUtils.getWeekdayName(Calendar.THURSDAY).equals(selectDay) ? Weekday.TH :
                                                UiUtils.getWeekdayName(Calendar.FRIDAY).equals(selectDay) ? Weekday.FR :
                                                        UiUtils.getWeekdayName(Calendar.SATURDAY)
                                                                .equals(selectDay) ? Weekday.SA
                                                                :
                                                                Weekday.SU;
    }

    private List<String> fromByDayList(List<WeekdayNum> byDay) {
        List<String> selectDays = new ArrayList<>();
        // A null list gives an empty list, and null entries are skipped. The ordinal is dropped,
        // so 1MO and -1MO both become Monday.
        if(byDay != null){
            for(WeekdayNum weekdayNum : byDay){
                if(weekdayNum != null){
                    if(Weekday.SU == weekdayNum.wday){
                        selectDays.add(UiUtils.getWeekdayName(Calendar.SUNDAY));
                    } else if(Weekday.MO == weekdayNum.wday){
                        selectDays.add(UiUtils.getWeekdayName(Calendar.MONDAY));
                    } else if(Weekday.TU == weekdayNum.wday){
                        selectDays.add(UiUtils.getWeekdayName(Calendar.TUESDAY));
                    } else if(Weekday.WE == weekdayNum.wday){
                        selectDays.add(UiUtils.getWeekdayName(Calendar.WEDNESDAY));
                    } else if(Weekday.TH == weekdayNum.wday){
                        selectDays.add(UiUtils.getWeekdayName(Calendar.THURSDAY));
                    } else if(Weekday.FR == weekdayNum.wday){
                        selectDays.add(UiUtils.getWeekdayName(Calendar.FRIDAY));
                    } else if(Weekday.SA == weekdayNum.wday){
                        selectDays.add(UiUtils.getWeekdayName(Calendar.SATURDAY));
                    } else {
                        selectDays.add(UiUtils.getWeekdayName(Calendar.SUNDAY));
                    }
                }
            }
        }
        return selectDays;
    }

    private List<String> fromMonthDays(int[] monthDayList) {
        List<String> monthDays = new ArrayList<>();
        if(monthDayList != null){
            for(int i = 0; i < monthDayList.length; i++){
                // Each day becomes its decimal string and negative values are kept, so -1 becomes
                // "-1".
                monthDays.add(String.valueOf(monthDayList[i]));
            }
        }
        return monthDays;
    }

    private RRule toRRule(RepeatEntity repeatEntity) {
        RRule rrule = new RRule();
        // The week always starts on Sunday.
        rrule.setWkSt(Weekday.SU);

        if(repeatEntity.getFreqType() == RepeatEntity.FREQ_DAILY){
            rrule.setFreq(Frequency.DAILY);
            rrule.setInterval(repeatEntity.getInterval());
        } else if(repeatEntity.getFreqType() == RepeatEntity.FREQ_WEEKLY){
            rrule.setFreq(Frequency.WEEKLY);
            rrule.setInterval(repeatEntity.getInterval());
            rrule.setByDay(toByDayList(repeatEntity.getSelectDays()));
        } else if(repeatEntity.getFreqType() == RepeatEntity.FREQ_MONTHLY){
            rrule.setFreq(Frequency.MONTHLY);
            rrule.setByMonthDay(toMonthDayArray(repeatEntity.getSelectDays()));
        }
        if(repeatEntity.getEndType() == RepeatEntity.END_ON_DATE){
            Calendar calendar = new GregorianCalendar();
            // The default zone's raw offset is subtracted before the local fields are read. For
            // example, at +2 hours, an end date at 18:00 local becomes 16:00, which is the UTC
            // clock time of that instant when no daylight saving applies.
            calendar.setTimeInMillis(repeatEntity.getEndDate().getTime() - TimeZone.getDefault().getRawOffset());
            DateTimeValue date = new DateTimeValueImpl(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar
                    .MINUTE), calendar.get(Calendar.SECOND));
            rrule.setUntil(date);
        }else {
            // The cast is needed so the compiler can choose which overload receives null.
            rrule.setUntil((DateValue) null);
        }
        return rrule;
    }

    private int[] toMonthDayArray(List<String> monthDays) {
        List<Integer> monthDayList = new ArrayList<>();
        // Each string must be a decimal integer, the form fromMonthDays produces.
        for(String monthDay : monthDays){
            monthDayList.add(Integer.valueOf(monthDay));
        }
        // The boxed list is unboxed into the int[] that setByMonthDay takes.
        return ArrayUtils.toPrimitive(monthDayList.toArray(new Integer[monthDayList.size()]));
    }
}
