/*
 * A BinderPager for meetings that uses MeetPagerPresenter as its presenter and registers itself on
 * the shared Otto bus from DefaultBusProvider.
 */
package com.belrazo.meetsdk.share;

import android.content.Context;
import android.util.AttributeSet;

import com.belrazo.binder.ui.event.BusEvent;
import com.belrazo.binder.ui.event.DefaultBusProvider;
import com.belrazo.binder.ui.pager.BinderPager;
import com.belrazo.meetsdk.filepresenting.MeetPagerPresenter;
import com.squareup.otto.Subscribe;

public class MeetBinderPager extends BinderPager {

    public MeetBinderPager(Context context) {
        super(context);
    }

    public MeetBinderPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void createPresenter() {
        presenter = new MeetPagerPresenter();
    }

    @Override
    protected void registerBus() {
        DefaultBusProvider.getBus().register(this);
    }

    @Override
    protected void unregisterBus() {
        DefaultBusProvider.getBus().unregister(this);
    }


    @Subscribe
    @Override
    public void onSubscribeEvent(BusEvent event) {
        super.onSubscribeEvent(event);
    }

}
