/*
 * Mutable value object for a meet's repeat rule: frequency, interval, selected days, and how and
 * when the repeat ends. RepeatEndFragment edits its end type and end date.
 */
package com.belrazo.binder.ui.calendar;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RepeatEntity {
    /**
     * Frequency codes run from -1 to 3 and end codes are 4 and 5, so the two sets never share a
     * value.
     */
    public static int FREQ_NONE = -1;
    public static int FREQ_DAILY = 0;
    public static int FREQ_WEEKLY = 1;
    public static int FREQ_MONTHLY = 2;
    public static int FREQ_YEARLY = 3;

    public static int END_NEVER = 4;
    public static int END_ON_DATE = 5;

    /**
     * An entity built with no arguments starts both fields at 0, which equals FREQ_DAILY and
     * matches neither end code.
     */
    private int freqType ;
    private int endType;

    private List<String> selectDays;
    private int interval;
    private Date endDate;

    public RepeatEntity() {
        selectDays = new ArrayList<>();
    }

    public RepeatEntity(int freqType, int endType) {
        this.freqType = freqType;
        this.endType = endType;
        this.selectDays = new ArrayList<>();
    }

    public int getFreqType() {
        return freqType;
    }

    public void setFreqType(int freqType) {
        this.freqType = freqType;
    }

    public List<String> getSelectDays() {
        // The list is created on demand, so callers always get a list they can add to, even after
        // setSelectDays(null).
        if (selectDays == null){
            selectDays = new ArrayList<>();
        }
        return selectDays;
    }

    public void setSelectDays(List<String> selectDays) {
        this.selectDays = selectDays;
    }

    public int getInterval() {
        // A stored value of zero or less reads back as 1, and the field itself stays unchanged.
        return interval <= 0 ? 1 : interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public int getEndType() {
        return endType;
    }

    public void setEndType(int endType) {
        this.endType = endType;
    }

    /**
     * Empties the existing list in place, so any caller holding it sees it empty. Frequency, end
     * type and end date are kept.
     */
    public void resetRepeat(){
        interval = 1;
        if (selectDays != null){
            selectDays.clear();
        }
    }
}
