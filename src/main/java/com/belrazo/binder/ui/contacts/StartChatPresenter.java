/*
 * Presenter contract that binds an EntityVO to a StartChatView and adds startChat.
 */
package com.belrazo.binder.ui.contacts;

import com.belrazo.binder.ui.base.Presenter;
import com.belrazo.binder.ui.vo.EntityVO;

public interface StartChatPresenter extends Presenter<StartChatView, EntityVO> {
    void startChat();
}
