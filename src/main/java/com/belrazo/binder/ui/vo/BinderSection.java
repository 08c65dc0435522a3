/*
 * Sticky-header list row that wraps a Userboard and always uses the mx_meet_list_item layout.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Userboard;
import tellh.com.stickyheaderview_rv.adapter.DataBean;
import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;

public class BinderSection extends DataBean {
    private Userboard userBinder;

    public BinderSection(Userboard userBinder) {
        this.userBinder = userBinder;
    }

    /**
     * Returns the same layout for every instance, whatever adapter is passed.
     */
    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter viewTypeHandler) {
        return R.layout.mx_meet_list_item;
    }

    public Userboard getUserBinder() {
        return userBinder;
    }
}
