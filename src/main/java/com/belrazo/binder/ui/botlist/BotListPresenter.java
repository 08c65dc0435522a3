/*
 * Presenter contract for the bot picker: load bots, track checked bots, and invite either the
 * selection or one bot.
 */
package com.belrazo.binder.ui.botlist;

import com.belrazo.binder.model.entity.CheckableMember;
import com.belrazo.binder.ui.base.Presenter;

public interface BotListPresenter extends Presenter<BotListView, Void> {
    void inviteSelected();

    void selectMember(CheckableMember item);

    void deselectMember(CheckableMember item);

    void inviteMember(CheckableMember item);
}
