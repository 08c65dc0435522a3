/*
 * A plain holder for one list row: a label, detail text, a type code, an icon resource id, a
 * disclosure flag and an item id. Label and type have no setters, so outside subclasses only the
 * three-argument constructor sets them. The no-argument constructor leaves every field at its
 * default: null text, zero numbers and disclosure off.
 */
package com.belrazo.binder.ui.adapter;

public class ListRow {
    private int iconResId = 0;
    protected CharSequence label;
    protected CharSequence detail;
    protected int type;
    protected boolean disclosure;
    protected int itemId;

    public ListRow() {
    }

    /**
     * Unlike the empty constructor, this one turns disclosure on.
     */
    public ListRow(CharSequence label, CharSequence detail, int type) {
        this.label = label;
        this.detail = detail;
        this.disclosure = true;
        this.type = type;
    }


    public void setIconResId(int resid) {
        this.iconResId = resid;
    }

    public int getIconResId() {
        return iconResId;
    }

    public CharSequence getDetail() {
        return detail;
    }

    /**
     * Returns the row itself so calls can be chained after construction.
     */
    public ListRow setDetail(CharSequence detail) {
        this.detail = detail;
        return this;
    }

    public CharSequence getLabel() {
        return label;
    }


    public boolean isDisclosure() {
        return disclosure;
    }


    public void setDisclosure(boolean disclosure) {
        this.disclosure = disclosure;
    }


    public int getType() {
        return type;
    }


    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public int getItemId() {
        return itemId;

    }
}
