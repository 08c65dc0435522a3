/*
 * Presenter for the region list: on attach it passes the dial-in entries from MeetManager straight
 * to the view. It keeps no other state, and its model and destroy hooks do nothing.
 */
package com.belrazo.binder.ui.meet.dialin;

import com.belrazo.binder.ui.meet.MeetManager;

public class RegionPresenterImpl implements RegionPresenter {

    private final static String TAG = RegionPresenterImpl.class.getSimpleName();

    private RegionView view;

    @Override
    public void bindModel(Void data) {

    }

    @Override
    public void destroy() {

    }

    @Override
    public void attachView(RegionView view) {
        this.view = view;
        view.showNumbers(MeetManager.getInstance().getDialInNumbers());
    }

    @Override
    public void detachView() {
        view = null;
    }

}
