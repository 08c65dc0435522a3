/*
 * Base holder that keeps the shared selector and re-registers itself under its current position on
 * each rebind, which makes the selector re-apply mode and selection.
 */
package com.belrazo.binder.ui.files;

import android.support.v7.widget.RebindReportingHolder;
import android.view.View;

public abstract class SelectableHolder extends RebindReportingHolder implements
        Selectable {

    protected final MultiSelector multiSelector;

    public SelectableHolder(final View itemView,
            final MultiSelector multiSelector) {
        super(itemView);
        this.multiSelector = multiSelector;
    }

    @Override
    protected void onRebind() {
        multiSelector.registerHolder(this, getPosition(), getItemId());
    }
}
