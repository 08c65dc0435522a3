/*
 * Header row for a meeting list: either a dated header recording whether a meeting exists, or a
 * hidden placeholder whose date stays null and meetExist false.
 */
package com.belrazo.binder.ui.vo;

import java.util.Date;

public class MeetingHeader {
    private Date date;
    private boolean meetExist;
    private boolean hidden = false;

    public MeetingHeader(Date date, boolean isMeetExist) {
        this.date = date;
        this.meetExist = isMeetExist;
    }

    public MeetingHeader(boolean hide) {
        this.hidden = hide;
    }

    public Date getDate() {
        return date;
    }

    public boolean isMeetExist() {
        return meetExist;
    }

    public boolean isHidden() {
        return hidden;
    }
}
