/*
 * Adds to ObjectListAdapter a name and a single entry of the item type, both stored and returned
 * exactly as set and not read anywhere in this class.
 */
package com.belrazo.binder.ui.adapter;

import android.content.Context;

import com.belrazo.binder.ui.common.ObjectListAdapter;

/**
 * Formalized presentation for an <T> object that is named.
 */
public abstract class NamedEntryAdapter<T>
        extends ObjectListAdapter<T> {
    private String entryName;
    private T entry;

    public NamedEntryAdapter(Context context) {
        super(context);
    }

    public String getEntryName() {
        return entryName;
    }

    public void setEntryName(String entryName) {
        this.entryName = entryName;
    }

    public T getEntry() {
        return entry;
    }

    public void setEntry(T entry) {
        this.entry = entry;
    }

}
