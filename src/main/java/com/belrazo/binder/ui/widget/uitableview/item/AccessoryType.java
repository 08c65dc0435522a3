/*
 * Kinds of accessory a table cell can show, including none.
 */
package com.belrazo.binder.ui.widget.uitableview.item;

public enum AccessoryType {
    NONE, DISCLOSURE, CHECKMARK
}
