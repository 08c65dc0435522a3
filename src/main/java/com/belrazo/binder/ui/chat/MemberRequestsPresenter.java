/*
 * Presenter contract for the member request screen: it binds a UserBinderViewItem, exposes the
 * resulting binder, and approves or denies single requests or whole lists.
 */
package com.belrazo.binder.ui.chat;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.ui.base.Presenter;
import com.belrazo.binder.ui.vo.UserBinderViewItem;

import java.util.List;

public interface MemberRequestsPresenter extends Presenter<MemberRequestsView, UserBinderViewItem> {
    public Binder2 getBinder();

    public void denyRequest(Feed feed);

    public void approveRequest(Feed feed);

    public void denyAllRequests(List<Feed> requests);

    public void approveAllRequests(List<Feed> requests);
}
