package com.belrazo.binder.ui.widget.uitableview.item;

/**
 * A cell item model without a title.
 */
public class BlankCell extends BaseCell {

    /**
     * Starts with a null title; all other fields keep their defaults.
     */
    public BlankCell() {
        super(null);
    }

}
