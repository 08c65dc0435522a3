package com.belrazo.binder.ui.vo;

import com.belrazo.binder.R;

import java.util.Date;

/**
 * Header item for a date. Date and hasMeet are fixed at construction, and it always uses the meet
 * list header layout.
 */
public class MeetDateHeader extends tellh.com.stickyheaderview_rv.a.a_2 {
    private Date date;
    private boolean hasMeet;

    public MeetDateHeader(Date date, boolean hasMeet) {
        this.date = date;
        this.hasMeet = hasMeet;
    }

    @Override
    public int a(tellh.com.stickyheaderview_rv.a.e_2 viewTypeHandler) {
        return R.layout.mx_meet_list_item_header;
    }

    @Override
    public boolean L_() {
        return true;
    }

    public Date getDate() {
        return date;
    }

    public boolean isMeet() {
        return hasMeet;
    }
}
