/*
 * Lets the presenter push request feeds to the screen as a full set, as appended additions or as a
 * redraw after updates, and close it.
 */
package com.belrazo.binder.ui.chat;

import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.ui.base.BaseView;

import java.util.List;

/**
 * View callbacks for the member request list.
 */
public interface MemberRequestsView extends BaseView {
    public void showRequests(List<Feed> requests);

    public void appendRequests(List<Feed> requests);

    public void refreshRequests(List<Feed> requests);

    public void closeScreen();
}
