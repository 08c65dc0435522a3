/*
 * Contract the selector uses to push mode and selection into a holder and to read back its
 * position.
 */
package com.belrazo.binder.ui.files;

public interface Selectable {

    public void setSelectable(final boolean selectable);

    public void setActivated(final boolean activated);

    public long getItemId();

    public int getPosition();
}
