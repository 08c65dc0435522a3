package com.belrazo.binder.ui.base;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * ArrayAdapter-like adapter for items of type T that re-applies its filter on every change.
 */
public abstract class FilterableDynamicArrayAdapter<T> extends BaseAdapter {
    private static final String TAG = FilterableDynamicArrayAdapter.class.getSimpleName();

    /**
     * The resource indicating what views to inflate to display the content of this array adapter.
     */
    private int resource;

    /**
     * The resource indicating what views to inflate to display the content of this array adapter
     * in a drop down widget.
     */
    private int dropDownResource;

    private Context context;

    /**
     * Inflater used to create the item views.
     */
    protected LayoutInflater inflater;

    /**
     * Lock used to modify the content of {@link #items} and {@link #allItems}. Any write operation
     * performed on the array should be synchronized on this lock.
     */
    protected final Object lock = new Object();

    /**
     * Contains the list of objects that represent the data of this ArrayAdapter. The content of
     * this list is referred to as "the array" in the documentation.
     */
    protected List<T> items = null;

    /**
     * Holds all of the values so we can still filter twice.
     */
    protected List<T> allItems = null;

    /**
     * Constructor
     *
     * @param context The current context. It will be associated to the adapter.
     */
    public FilterableDynamicArrayAdapter(Context context) {
        init(context, 0, new ArrayList<T>());
    }

    /**
     * Adds the specified object at the end of the array.
     *
     * @param object The object to add at the end of the array.
     */
    public void add(T object) {
        // Writes go only to allItems. refresh then rebuilds items from it and reapplies the
        // current filter, so the shown list always follows the full list.
        synchronized (lock) {
            allItems.add(object);
        }
        refresh();
    }

    /**
     * Adds the specified Collection at the end of the array.
     *
     * @param collection The Collection to add at the end of the array.
     */
    public void addAll(Collection<? extends T> collection) {
        synchronized (lock) {
            allItems.addAll(collection);
        }
        refresh();
    }

    /**
     * Inserts the specified object at the specified index in the array.
     *
     * @param object The object to insert into the array.
     * @param index  The index at which the object must be inserted.
     */
    public void insert(T object, int index) {
        synchronized (lock) {
            // index is a position in allItems, not in the filtered items returned by getItem.
            allItems.add(index, object);
        }
        refresh();
    }

    /**
     * Removes the specified object from the array.
     *
     * @param object The object to remove.
     */
    public void remove(T object) {
        synchronized (lock) {
            allItems.remove(object);
        }
        refresh();
    }

    /**
     * Remove all elements from the list.
     */
    public void clear() {
        synchronized (lock) {
            allItems.clear();
        }
        refresh();
    }

    /**
     * Sorts only items, the shown list. allItems keeps its order, so the next refresh undoes this
     * sort. If the first item is an EntityBase, every item must be one, with its cache enabled
     * during the sort. An IllegalArgumentException from Collections.sort, such as for a comparator
     * that breaks its contract, is logged and not rethrown.
     */
    public void sort() {
        boolean entitySort = false;
        if (items != null && !items.isEmpty() && items.get(0) instanceof EntityBase) entitySort = true;

        try {
            if (entitySort)
                for (Object item : items) {
                    ((EntityBase) item).setCacheEnabled(true);
                }
            Collections.sort(items, getComparator());
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "FilterableDynamicArrayAdapter", "sort()", e);
        } finally {
            if (entitySort)
                for (Object item : items) {
                    ((EntityBase) item).setCacheEnabled(false);
                }
        }
    }

    /**
     * Does not notify attached views; callers must call notifyDataSetChanged themselves.
     */
    public void refresh() {
        synchronized (lock) {
            items.clear();
            items.addAll(allItems);
            filter(filterPrefix);
        }
    }

    private void init(Context context, int textViewResourceId, List<T> objects) {
        // A null context leaves allItems and items null, and every later call needs them.
        if (context != null) {
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            dropDownResource = resource = textViewResourceId;
            allItems = objects;
            items = new ArrayList<T>();
            if (allItems != null)
                items.addAll(allItems);
        }

    }

    public Context getContext() {
        return context;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    public int indexOf(T item) {
        return items.indexOf(item);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getViewInternal(position, convertView, parent, resource);
    }

    private View getViewInternal(int position, View convertView, ViewGroup parent, int resource) {
        if (convertView == null) {
            convertView = newView(context, position, parent, resource);
        }

        bindView(convertView, context, position);
        return convertView;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getViewInternal(position, convertView, parent, dropDownResource);
    }

    protected abstract View newView(Context context, int position, ViewGroup parent, int resource);

    protected abstract void bindView(View view, Context context, int position);

    public abstract boolean matches(T value, String prefix);

    private String filterPrefix = null;

    /**
     * If both the stored and the new prefix are empty, items is left as it is. A null prefix keeps
     * the current filter and items. Any other prefix, including "" while a filter is active, is
     * stored and tested against every item through matches.
     */
    public void filter(String prefix) {
        if (TextUtils.isEmpty(filterPrefix) && TextUtils.isEmpty(prefix)) {
            // nothing to filter
        } else if (prefix == null) {
            // keep the current filter
        } else {
            filterPrefix = prefix;
            ArrayList<T> templist = new ArrayList<T>();

            items.clear();
            items.addAll(allItems);

            // remove items which doesn't match
            for (T item : items) {
                if (!matches(item, prefix)) {
                    templist.add(item);
                }
            }
            items.removeAll(templist);
        }
    }

    protected abstract Comparator<? super T> getComparator();
}
