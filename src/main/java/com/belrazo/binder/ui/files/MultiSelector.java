/*
 * Holds the list's selection mode and its selected positions, and pushes both onto live holders.
 * Holders register on each rebind. setSelected, setSelectable and clearSelections then rebind the
 * affected holders from the registry, and toggleHolder is the click entry point, which acts only
 * in selection mode.
 */
package com.belrazo.binder.ui.files;

import android.util.SparseBooleanArray;

import java.util.ArrayList;
import java.util.List;

public class MultiSelector {

    private boolean selectable;
    private SparseBooleanArray selectedPositions = new SparseBooleanArray();
    private HolderRegistry holderRegistry = new HolderRegistry();

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean isSelectable) {
        selectable = isSelectable;
        // Every live holder is rebound, so checkboxes and activated state follow the mode change
        // at once.
        refreshHolders();
    }

    private void refreshHolders() {
        for (Selectable holder : holderRegistry.getHolders()) {
            bindHolder(holder);
        }
    }

    private void bindHolder(final Selectable holder) {
        if (holder == null) {
            return;
        }
        holder.setSelectable(selectable);
        holder.setActivated(selectedPositions.get(holder.getPosition()));
    }

    /**
     * Selection is keyed by position only; the id argument is not consulted.
     */
    public boolean isSelected(final int position, final long id) {
        return selectedPositions.get(position);
    }

    public void setSelected(final int position, final long id,
            final boolean isSelected) {
        // Deselecting stores false rather than removing the key, which is why getSelectedPositions
        // filters on the value.
        selectedPositions.put(position, isSelected);
        bindHolder(holderRegistry.getHolder(position));
    }

    public void clearSelections() {
        // The selections are dropped before the holders are rebound, so none keeps its activated
        // look.
        selectedPositions.clear();
        setSelectable(false);
    }

    public List<Integer> getSelectedPositions() {
        final List<Integer> positions = new ArrayList<Integer>();
        for (int i = 0; i < selectedPositions.size(); i++) {
            if (selectedPositions.valueAt(i)) {
                positions.add(selectedPositions.keyAt(i));
            }
        }
        return positions;
    }

    public void registerHolder(final Selectable holder, final int position,
            final long id) {
        holderRegistry.putHolder(holder, position);
        // Binding on registration re-applies mode and selection to a holder that was just recycled
        // for this position.
        bindHolder(holder);
    }

    public boolean toggleHolder(final Selectable holder) {
        return toggleItem(holder.getPosition(), holder.getItemId());
    }

    /**
     * Returns false when not in selection mode, telling the caller to treat the click as a normal
     * click.
     */
    private boolean toggleItem(final int position, final long itemId) {
        boolean handled = true;

        if (selectable) {
            final boolean isSelected = isSelected(position, itemId);
            setSelected(position, itemId, !isSelected);
        } else {
            handled = false;
        }

        return handled;
    }

}
