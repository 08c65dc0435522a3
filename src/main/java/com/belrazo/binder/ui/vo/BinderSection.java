package com.belrazo.binder.ui.vo;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Userboard;

/**
 * Row item wrapping one UserBinder; the override below always returns the meet list item layout.
 */
public class BinderSection extends tellh.com.stickyheaderview_rv.a.a_2 {
    private Userboard userBinder;

    public BinderSection(Userboard userBinder) {
        this.userBinder = userBinder;
    }

    @Override
    public int a(tellh.com.stickyheaderview_rv.a.e_2 viewTypeHandler) {
        return R.layout.mx_meet_list_item;
    }

    public Userboard getUserBinder() {
        return userBinder;
    }
}
