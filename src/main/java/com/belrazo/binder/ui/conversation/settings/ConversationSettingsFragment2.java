/*
 * Specializes the conversation settings fragment for this screen. It builds a
 * ConversationSettingsAdapter over the presenter and reads row ids from it to handle clicks.
 * Invites for two-member chats go to a separate screen for adding existing members. The presenter
 * is cast to ConversationSettingsDataProvider in several places, so it must implement that
 * interface.
 */
package com.belrazo.binder.ui.conversation.settings;

import android.os.Bundle;
import android.view.View;

import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.binder.ui.widget.uitableview.item.IndexPath;

import org.parceler.Parcels;

public class ConversationSettingsFragment2 extends ConversationSettingsFragment {

    @Override
    protected boolean getBinderVO() {
        return false;
    }

    @Override
    protected BinderSettingsAdapter createSettingsAdapter() {
        // The adapter is kept in settingsTable so onCellClick can map an IndexPath to a row id;
        // until this runs, cell clicks are ignored.
        settingsTable = new ConversationSettingsAdapter((ConversationSettingsDataProvider) presenter);
        return settingsTable;
    }

    @Override
    public void onCellClick(View view, IndexPath indexPath) {
        // Hide keyboard first
        UiUtils.hideKeyboard(BinderAppDelegate.getInstance().getApplication(), view);

        if (settingsTable != null) {
            int fieldId = settingsTable.getRowId(indexPath);
            switch (fieldId) {
                // Row 9, which the adapter colors red, starts deletion; every other row falls back
                // to the parent's click handling.
                case 9:
                    onDeleteClick();
                    break;
                default:
                    super.onCellClick(view, indexPath);
                    break;
            }
        }
    }

    @Override
    protected int getInviteType() {
        return 10;
    }

    @Override
    protected void onInviteClick(View view) {
        // When canShowMembers is false the click does nothing at all;
        // ConversationSettingsPresenter returns true there.
        if(((ConversationSettingsDataProvider) presenter).canShowMembers()) {
            // A two-member chat opens the activity class from Navigator.getActivityClass(3),
            // passing invite type 1 and the board id wrapped in a BinderObjectVO; other boards use
            // the parent's invite flow.
            if(((ConversationSettingsDataProvider) presenter).isTwoMemberChat()) {
                Bundle args = new Bundle();
                args.putInt("invite_type", 1);
                args.putBoolean("input_binder_topic", false);
                BinderObjectVO binder = new BinderObjectVO();
                String binderId = userBinder.getBoardId();
                binder.setObjectId(binderId);
                args.putParcelable("invite_add_existing_members_by_binder_object_vo", Parcels.wrap(binder));
                UiUtils2.startActivityWithArgs(getActivity(), Navigator.getActivityClass(3), args);
            } else {
                super.onInviteClick(view);
            }
        }
    }
}
