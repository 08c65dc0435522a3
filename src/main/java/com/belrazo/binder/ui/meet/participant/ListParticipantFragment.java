/*
 * Shows participants in a ListView with a footer holding Mute All and Reclaim Host buttons, whose
 * clicks reach the base onClick by view id. The presenter drives the footer: refreshHostControls
 * runs as the view is built and updateHostControls runs whenever a host roster changes.
 * setHostControlsVisible then decides which of the two buttons is shown.
 */
package com.belrazo.binder.ui.meet.participant;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Roster;

public class ListParticipantFragment extends BaseParticipantFragment {
    /**
     * Null until onViewCreated, which is why setHostControlsVisible checks it before touching the
     * buttons.
     */
    private View footerView;
    private Button muteAllButton;
    private Button reclaimHostButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_participant_list, container, false);
        return rootView;
    }

    /**
     * super creates the adapter and attaches the presenter before refreshHostControls, so loaded rosters
     * have somewhere to go. Button clicks go to the base onClick by view id.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        muteAllButton = (Button) view.findViewById(R.id.btn_mute_all);
        muteAllButton.setOnClickListener(this);
        reclaimHostButton = (Button) view.findViewById(R.id.btn_reclaim_host);
        reclaimHostButton.setOnClickListener(this);
        footerView = view.findViewById(R.id.footer);

        refreshHostControls();
        // Replaces the base context menu listener so row menus are filled with group 13 items.
        setupListView();
    }

    @Override
    protected RosterAdapter createAdapter() {
        return new RosterListAdapter(getContext());
    }

    /**
     * After the base adds or refreshes the row, a host roster is also passed to updateHostControls.
     */
    @Override
    public void onRosterUpdated(Roster roster) {
        super.onRosterUpdated(roster);
        if (roster != null && roster.isHost2()) {
            updateHostControls(roster);
        }
    }

    @Override
    public void setHostControlsVisible(boolean showReclaimHost) {
        // The footer shows when either control applies; the unused button becomes INVISIBLE so it
        // keeps its space, and the whole footer is GONE when neither applies. For example, a host
        // in audio with showReclaimHost false sees Mute All beside a blank slot.
        if (footerView != null) {
            boolean canShowMuteAll = canShowMuteAll();
            if (canShowMuteAll || showReclaimHost) {
                footerView.setVisibility(View.VISIBLE);
                muteAllButton.setVisibility(canShowMuteAll ? View.VISIBLE : View.INVISIBLE);
                reclaimHostButton.setVisibility(showReclaimHost ? View.VISIBLE : View.INVISIBLE);
            } else {
                footerView.setVisibility(View.GONE);
            }
        }
    }

    private void setupListView() {
        ListView lstView = (ListView) listView;
        lstView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
                if (lstView != null) {
                    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) contextMenuInfo;
                    int position = info.position;
                    Roster roster = (Roster) lstView.getItemAtPosition(position);
                    // Rows equal to RosterGridAdapter's invite entry get no items; every other
                    // roster goes to addRosterMenuItems with group 13, the group
                    // onContextItemSelected handles.
                    if (roster != null && roster != RosterGridAdapter.INVITE_ITEM) {
                        addRosterMenuItems(contextMenu, roster, 13);
                    }
                }
            }
        });
        lstView.setOnItemClickListener(this);
    }
}
