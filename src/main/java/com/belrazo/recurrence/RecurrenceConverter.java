package com.belrazo.recurrence;

import android.text.TextUtils;

import com.google.d.d.b_2;
import com.google.d.d.c_2;
import com.google.d.d.d_2;
import com.google.d.d.f;
import com.google.d.d.l;
import com.google.d.d.p;
import com.google.d.d.q;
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

    /**
     * The prefix is stripped in formatCalendar and restored in parseCalendar, so the strings these
     * two methods pass around have no prefix.
     */
    private final String rrulePrefix = "RRULE:";

    @Override
    public String formatCalendar(RepeatEntity repeatEntity) {
        // A null entity or FREQ_NONE gives an empty string, which parseCalendar maps back to
        // FREQ_NONE with END_NEVER.
        if (repeatEntity == null || repeatEntity.getFreqType() == RepeatEntity.FREQ_NONE) {
            return "";
        }
        // String.replace removes every occurrence of the prefix, not only a leading one.
        return toRRule(repeatEntity).d().replace(rrulePrefix, "");// remove RRULE: prefix
    }

    @Override
    public RepeatEntity parseCalendar(String calendarString) {
        // Defaults are FREQ_NONE and END_NEVER. They are returned unchanged for empty input, and
        // partly filled if a ParseException is thrown midway.
        RepeatEntity repeatEntity = new RepeatEntity(RepeatEntity.FREQ_NONE, RepeatEntity.END_NEVER);
        if (TextUtils.isEmpty(calendarString)) {
            repeatEntity.setFreqType(RepeatEntity.FREQ_NONE);
            return repeatEntity;
        }
        try {
            if (!calendarString.contains(rrulePrefix)) {
                calendarString = rrulePrefix + calendarString;
            }
            l rrule = new l(calendarString);
            // Select days are cleared up front, so a DAILY rule or an unmatched frequency ends
            // with none set.
            repeatEntity.setSelectDays((List<String>) null);
            f frequency = rrule.e();
            if(frequency == f.DAILY){
                repeatEntity.setFreqType(RepeatEntity.FREQ_DAILY);
                repeatEntity.setInterval(rrule.i());
            } else if (frequency == f.WEEKLY) {
                repeatEntity.setFreqType(RepeatEntity.FREQ_WEEKLY);
                List<q> byDayList = rrule.j();
                repeatEntity.setSelectDays(fromByDayList(byDayList));
                repeatEntity.setInterval(rrule.i());
            } else if (frequency == f.MONTHLY) {
                repeatEntity.setFreqType(RepeatEntity.FREQ_MONTHLY);
                // For MONTHLY the interval is neither read here nor written in toRRule, so it
                // keeps the entity's own value.
                int[] monthDayList = rrule.l();
                repeatEntity.setSelectDays(fromMonthDays(monthDayList));
            }
            b_2 endDate = (b_2) rrule.g();
            if(endDate != null){
                repeatEntity.setEndType(RepeatEntity.END_ON_DATE);
                Calendar calendar = new GregorianCalendar();
                calendar.set(Calendar.YEAR, endDate.d());
                calendar.set(Calendar.MONTH, endDate.e()-1); // WARNING! Must do -1 on month.
                calendar.set(Calendar.DAY_OF_MONTH, endDate.f());
                calendar.set(Calendar.HOUR_OF_DAY, endDate.a());
                calendar.set(Calendar.MINUTE, endDate.b());
                calendar.set(Calendar.SECOND, endDate.c());
                // A new GregorianCalendar starts at the current time, so milliseconds must be
                // zeroed or they would leak into the end date.
                calendar.set(Calendar.MILLISECOND, 0);
                // The raw offset is added here and subtracted again in toRRule, so a round trip
                // cancels out. Example at UTC+2: end fields 10:00 are read as 08:00 UTC, and
                // adding 2h stores 10:00 UTC. Raw offset ignores daylight saving.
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

    /**
     * selectDays must be non-null. Order and duplicates are kept as given.
     */
    private List<q> toByDayList(List<String> selectDays) {
        List<q> byDay = new ArrayList<>();
        for(String day : selectDays){
            byDay.add(new q(0, toWeekdayCode(day)));
        }
        return byDay;
    }

    /**
     * Names are matched against UiUtils.getWeekdayName, the same strings fromByDayList produces.
     * Any unmatched name falls back to Sunday.
     */
    private p toWeekdayCode(String selectDay) {
        return UiUtils.getWeekdayName(Calendar.SUNDAY).equals(selectDay) ? p.SU :
                UiUtils.getWeekdayName(Calendar.MONDAY).equals(selectDay) ? p.MO :
                        UiUtils.getWeekdayName(Calendar.TUESDAY).equals(selectDay) ? p.TU :
                                UiUtils.getWeekdayName(Calendar.WEDNESDAY).equals(selectDay) ? p.WE :
                                        UiUtils.getWeekdayName(Calendar.THURSDAY).equals(selectDay) ? p.TH :
                                                UiUtils.getWeekdayName(Calendar.FRIDAY).equals(selectDay) ? p.FR :
                                                        UiUtils.getWeekdayName(Calendar.SATURDAY)
                                                                .equals(selectDay) ? p.SA
                                                                :
                                                                p.SU;
    }

    /**
     * A null list gives an empty list and null entries are skipped. Any unmatched weekday becomes
     * Sunday, mirroring toWeekdayCode.
     */
    private List<String> fromByDayList(List<q> byDay) {
        List<String> selectDays = new ArrayList<>();
        if(byDay != null){
            for(q weekdayNum : byDay){
                if(weekdayNum != null){
                    if(p.SU == weekdayNum.b){
                        selectDays.add(UiUtils.getWeekdayName(Calendar.SUNDAY));
                    } else if(p.MO == weekdayNum.b){
                        selectDays.add(UiUtils.getWeekdayName(Calendar.MONDAY));
                    } else if(p.TU == weekdayNum.b){
                        selectDays.add(UiUtils.getWeekdayName(Calendar.TUESDAY));
                    } else if(p.WE == weekdayNum.b){
                        selectDays.add(UiUtils.getWeekdayName(Calendar.WEDNESDAY));
                    } else if(p.TH == weekdayNum.b){
                        selectDays.add(UiUtils.getWeekdayName(Calendar.THURSDAY));
                    } else if(p.FR == weekdayNum.b){
                        selectDays.add(UiUtils.getWeekdayName(Calendar.FRIDAY));
                    } else if(p.SA == weekdayNum.b){
                        selectDays.add(UiUtils.getWeekdayName(Calendar.SATURDAY));
                    } else {
                        selectDays.add(UiUtils.getWeekdayName(Calendar.SUNDAY));
                    }
                }
            }
        }
        return selectDays;
    }

    /**
     * Month days are kept as decimal strings, e.g. {1, 15} becomes ["1", "15"], which
     * toMonthDayArray parses back. A null array gives an empty list.
     */
    private List<String> fromMonthDays(int[] monthDayList) {
        List<String> monthDays = new ArrayList<>();
        if(monthDayList != null){
            for(int i = 0; i < monthDayList.length; i++){
                monthDays.add(String.valueOf(monthDayList[i]));
            }
        }
        return monthDays;
    }

    private l toRRule(RepeatEntity repeatEntity) {
        l rrule = new l();
        rrule.a(p.SU);

        // Any frequency other than the three below sets no frequency. formatCalendar filters out
        // FREQ_NONE before calling this.
        if(repeatEntity.getFreqType() == RepeatEntity.FREQ_DAILY){
            rrule.a(f.DAILY);
            rrule.b(repeatEntity.getInterval());
        } else if(repeatEntity.getFreqType() == RepeatEntity.FREQ_WEEKLY){
            rrule.a(f.WEEKLY);
            rrule.b(repeatEntity.getInterval());
            rrule.a(toByDayList(repeatEntity.getSelectDays()));
        } else if(repeatEntity.getFreqType() == RepeatEntity.FREQ_MONTHLY){
            rrule.a(f.MONTHLY);
            rrule.b(toMonthDayArray(repeatEntity.getSelectDays()));
        }
        if(repeatEntity.getEndType() == RepeatEntity.END_ON_DATE){
            Calendar calendar = new GregorianCalendar();
            // Reverses the raw-offset shift added in parseCalendar, so the end date's wall-clock
            // fields survive a round trip.
            calendar.setTimeInMillis(repeatEntity.getEndDate().getTime() - TimeZone.getDefault().getRawOffset());
            b_2 date = new c_2(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar
                    .MINUTE), calendar.get(Calendar.SECOND));
            rrule.a(date);
        }else {
            // The cast is needed so the compiler can choose which a(...) overload receives null.
            rrule.a((d_2) null);
        }
        return rrule;
    }

    /**
     * Integer.valueOf throws NumberFormatException on a non-numeric entry, and nothing in
     * formatCalendar catches it. A null list also throws.
     */
    private int[] toMonthDayArray(List<String> monthDays) {
        List<Integer> monthDayList = new ArrayList<>();
        for(String monthDay : monthDays){
            monthDayList.add(Integer.valueOf(monthDay));
        }
        return ArrayUtils.toPrimitive((Integer[]) monthDayList.toArray(new Integer[monthDayList.size()]));
    }
}
