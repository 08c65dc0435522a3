/*
 * Shows participants in a grid backed by a RosterGridAdapter, with a column width that follows
 * screen density and whether the device is a tablet. A tap on the adapter's invite entry starts an
 * invite, while a tap on any other cell opens the roster menu through the base class. The grid's
 * own context menu listener fills that menu with group 13 items, which the base
 * onContextItemSelected handles.
 */
package com.belrazo.binder.ui.meet.participant;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Roster;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.common.Constants;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.util.UiUtils2;

public class GridParticipantFragment extends BaseParticipantFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflate, ViewGroup container, Bundle savedInstanceState) {
        // Inflates fragment_meet_control into the inherited rootView; the base onViewCreated then
        // finds its android.R.id.list view, which this class treats as a GridView.
        rootView = inflate.inflate(R.layout.fragment_meet_control, container, false);
        return rootView;
    }

    /**
     * super must run first so listView and its adapter exist. setupGridView then replaces the
     * base context menu listener.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupGridView();
    }

    @Override
    protected RosterAdapter createAdapter() {
        return new RosterGridAdapter(getContext());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        // Compared by identity with the adapter's invite entry, which is not a participant and
        // gets no menu.
        if (item == RosterGridAdapter.INVITE_ITEM) {
            inviteParticipants();
        } else {
            super.onItemClick(parent, v, position, id);
        }
    }

    private void setupGridView() {
        // The column width is a constant scaled by display density and truncated to int: tablets
        // use the first entry of squareSize180 and phones the first of bannerSize. For example,
        // density 2.0 and an entry of 90 give 180 pixels.
        float density = UiUtils2.getDisplayDensity(BinderAppDelegate.getAppContext());

        int size;
        if (UiUtils.isTablet(BinderAppDelegate.getAppContext())) {
            size = (int) (Constants.squareSize180[0] * density);
        } else {
            size = (int) (Constants.bannerSize[0] * density);
        }
        GridView gridView = (GridView) listView;
        gridView.setColumnWidth(size);
        // Replaces the fragment listener set by the base class, so menus here come from
        // addRosterMenuItems with group 13; the invite cell gets no items.
        gridView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
                if (gridView != null) {
                    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) contextMenuInfo;
                    int position = info.position;
                    Roster roster = (Roster) gridView.getItemAtPosition(position);
                    if (roster != null && roster != RosterGridAdapter.INVITE_ITEM) {
                        addRosterMenuItems(contextMenu, roster, 13);
                    }
                }
            }
        });

        gridView.setOnItemClickListener(this);
    }
}
