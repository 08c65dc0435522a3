/*
 * Page list holder whose activated state lives on the item view itself: the selector's
 * setActivated writes it there, and isItemActivated reads it back.
 */
package com.belrazo.binder.ui.files;

import android.view.View;

public class ActivatableHolder extends SelectableHolder implements Selectable {

    private boolean selectable = false;

    public ActivatableHolder(final View itemView,
            final MultiSelector multiSelector) {
        super(itemView, multiSelector);
    }

    /**
     * Reports the view's activated flag, which MultiSelector sets through setActivated whenever it
     * binds this holder.
     */
    public boolean isItemActivated() {
        return itemView.isActivated();
    }

    @Override
    public void setActivated(final boolean isActivated) {
        itemView.setActivated(isActivated);
    }

    @Override
    public void setSelectable(final boolean isSelectable) {
        final boolean changed = isSelectable != selectable;
        selectable = isSelectable;
    }
}
