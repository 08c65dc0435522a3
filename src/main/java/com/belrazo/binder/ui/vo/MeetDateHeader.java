/*
 * Sticky date header for the meet list, holding a date and whether that date has a meet.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.R;

import java.util.Date;
import tellh.com.stickyheaderview_rv.adapter.DataBean;
import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;

public class MeetDateHeader extends DataBean {
    private Date date;
    private boolean hasMeet;

    public MeetDateHeader(Date date, boolean hasMeet) {
        this.date = date;
        this.hasMeet = hasMeet;
    }

    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter viewTypeHandler) {
        return R.layout.mx_meet_list_item_header;
    }

    /**
     * Always true, so the sticky-header adapter pins this row while its section scrolls.
     */
    @Override
    public boolean shouldSticky() {
        return true;
    }

    public Date getDate() {
        return date;
    }

    /**
     * Returns the hasMeet flag given to the constructor.
     */
    public boolean isMeet() {
        return hasMeet;
    }
}
