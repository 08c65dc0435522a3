/*
 * Maps adapter positions to weakly held selectable holders, so the selector can reach the holder
 * now showing a position without keeping recycled or discarded holders alive.
 */
package com.belrazo.binder.ui.files;

import android.util.SparseArray;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

class HolderRegistry {

    private SparseArray<WeakReference<Selectable>> holders = new SparseArray<WeakReference<Selectable>>();

    /**
     * Returns the Holder assigned to the position, null if none, or the Holder
     * has been garbage collected.
     */
    public Selectable getHolder(final int position) {
        Selectable holder = null;
        final WeakReference<Selectable> holderRef = holders.get(position);
        if (holderRef == null) {
            holder = null;
        } else {
            holder = holderRef.get();
            // Drops the entry when its holder was collected or now reports another position, so a
            // recycled holder is never returned here.
            if (holder == null || holder.getPosition() != position) {
                holders.remove(position);
                holder = null;
            }
        }
        return holder;
    }

    public void putHolder(final Selectable holder, final int position) {
        holders.put(position, new WeakReference<Selectable>(holder));
    }

    public List<Selectable> getHolders() {
        final List<Selectable> holderList = new ArrayList<Selectable>();
        // Walks backwards because getHolder may remove the current entry, which shifts only later
        // indices; for keys 2, 5, 7 a stale 5 is removed and key 2 is still next. Inserting at the
        // front keeps ascending position order.
        for (int i = holders.size() - 1; i >= 0; i--) {
            final int key = holders.keyAt(i);
            final Selectable holder = getHolder(key);
            if (holder != null) {
                holderList.add(0, holder);
            }
        }
        return holderList;
    }

}
