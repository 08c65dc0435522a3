/*
 * Base list adapter for meeting participants (Roster entries) that adds ordering and lookup on top
 * of ObjectListAdapter. sort() applies one shared comparator built on compareRosters, and
 * findBySsrc scans the current items linearly. Its own bindView and newView bind nothing and
 * return no view, so rows come from subclasses that override them.
 */
package com.belrazo.binder.ui.meet.participant;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.model.entity.Roster;
import com.belrazo.binder.ui.common.ObjectListAdapter;

import java.util.Comparator;

public abstract class RosterAdapter extends ObjectListAdapter<Roster> {

    private static Comparator<Roster> COMPARATOR = new Comparator<Roster>() {

        @Override
        public int compare(Roster lhs, Roster rhs) {
            return compareRosters(lhs, rhs);
        }
    };

    public RosterAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindView(View view, Context context, int position) {

    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int typeViewId) {
        return null;
    }

    public void sort() {
        sort(COMPARATOR);
    }

    /**
     * Returns the first item whose ssrc equals the argument, skipping null entries, or null when
     * none matches. The cost grows with the item count.
     */
    public Roster findBySsrc(long ssrc) {
        int count = super.getCount();
        for (int i = 0; i < count; i++) {
            Roster item = super.getItem(i);
            if (item != null) {
                long ssrc_item = item.getSsrc();
                if (ssrc == ssrc_item) {
                    return item;
                }
            }
        }
        return null;
    }

    // Orders the current user first, then hosts, then presenters, then by display name.
    static int compareRosters(Roster r1, Roster r2) {
        // Both arguments must be non-null. Each rank is checked in turn and the first difference
        // decides the result. For example, a host who is not presenting sorts before a presenter
        // who is not a host, because the host check returns -1 first.
        if (r1.isMyself() && !r2.isMyself()) {
            return -1;
        }

        if (!r1.isMyself() && r2.isMyself()) {
            return 1;
        }

        if (r1.isHost2() && !r2.isHost2()) {
            return -1;
        }

        if (!r1.isHost2() && r2.isHost2()) {
            return 1;
        }

        if (r1.isPresenter() && !r2.isPresenter()) {
            return -1;
        }

        if (!r1.isPresenter() && r2.isPresenter()) {
            return 1;
        }

        String n1 = r1.getDisplayName();
        String n2 = r2.getDisplayName();
        // A participant without a display name sorts after one that has a name; two without
        // names compare as equal.
        if (n1 == null || n2 == null) {
            return n1 == null ? (n2 == null ? 0 : 1) : -1;
        }
        // String.compareTo is case-sensitive and compares by character code, so "Zoe" sorts before
        // "adam".
        return n1.compareTo(n2);
    }
}
