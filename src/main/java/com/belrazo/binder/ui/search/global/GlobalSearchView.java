/*
 * Callbacks from the binder search presenter: binder lists, which can arrive twice per keyword
 * with isFinish false then true; content matches within one binder; failure of the whole search or
 * of one binder; and invitees for a new chat.
 */
package com.belrazo.binder.ui.search.global;

import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.Todo2;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.model.viewmodel.InviteesVO;
import com.belrazo.binder.ui.base.BaseView;

import java.util.List;

public interface GlobalSearchView extends BaseView {
    void onSearchFailed(int errCode, String errMsg, String keyword);

    void onBinderSearchSuccess(List<Userboard> binders, String keyword, boolean isFinish);

    void onInvitees(InviteesVO invitees);

    void onBoardSearchSuccess(
            List<Feed> feeds,
            List<Page2> pages,
            List<Todo2> todos,
            Userboard board,
            String keyword);

    void onBinderSearchFailed(int errorCode, String errorMsg, Userboard binder, String keyword);
}
