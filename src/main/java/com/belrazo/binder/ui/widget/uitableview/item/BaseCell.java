/*
 * Base model for table cells, carrying a title, a subtitle and title and detail string resource
 * ids, built on java.util.Observable. Each setter compares the old and new value, calls setChanged
 * only when they differ and then stores the value. A later notifyObservers from a caller therefore
 * reaches observers only if something really changed.
 */
package com.belrazo.binder.ui.widget.uitableview.item;

import android.text.TextUtils;

import java.util.Observable;

/**
 * This is the base class of all cell item models.
 * 
 * @see {@link AccessoryType}
 */
public abstract class BaseCell extends Observable {

    private String title;
    private String subtitle;
    private int titleResId;
    private int detailResId;

    public BaseCell(String title) {
        this.title = title;
    }

    public BaseCell() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        // TextUtils.equals treats two nulls as equal, so setting null over null flags no change.
        if (!TextUtils.equals(this.title, title)) {
            super.setChanged();
        }
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        if (!TextUtils.equals(this.subtitle, subtitle)) {
            super.setChanged();
        }
        this.subtitle = subtitle;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public void setTitleResId(int titleResId) {
        if (this.titleResId != titleResId) {
            super.setChanged();
        }
        this.titleResId = titleResId;
    }

    public int getDetailResId() {
        return detailResId;
    }
}
