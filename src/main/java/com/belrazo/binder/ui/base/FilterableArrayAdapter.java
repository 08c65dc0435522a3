package com.belrazo.binder.ui.base;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.belrazo.binder.model.entity.EntityBase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * ArrayAdapter-like adapter for items of type T with prefix filtering.
 */
public abstract class FilterableArrayAdapter<T> extends BaseAdapter implements Filterable {
    /**
     * Contains the list of objects that represent the data of this ArrayAdapter. The content of
     * this list is referred to as "the array" in the documentation.
     */
    protected List<T> objects;

    /**
     * The resource indicating what views to inflate to display the content of this array adapter.
     */
    private int resource;

    /**
     * The resource indicating what views to inflate to display the content of this array adapter
     * in a drop down widget.
     */
    private int dropDownResource;

    /**
     * The prefix the items are currently filtered by.
     */
    protected CharSequence filterPrefix;

    /**
     * Indicates whether or not {@link #notifyDataSetChanged()} must be called whenever {@link #objects}
     * is modified.
     */
    private boolean notifyOnChange = true;

    private Context context;

    /**
     * Inflater used to create the item views.
     */
    protected LayoutInflater inflater;

    /**
     * Holds all of the values so we can still filter twice.
     */
    protected ArrayList<T> allValues;

    /**
     * Lock used to modify the content of {@link #objects}. Any write operation performed on the array
     * should be synchronized on this lock. This lock is also used by the filter (see
     * {@link #getFilter()} to make a synchronized copy of the original array of data.
     */
    protected final Object lock = new Object();

    /**
     * The filter, created on the first call to {@link #getFilter()}.
     */
    protected Filter filter;


    /**
     * Constructor
     *
     * @param context   The current context. It will be associated to the adapter.
     */
    public FilterableArrayAdapter(Context context) {
        init(context, 0, new ArrayList<T>());
    }

    /**
     * Constructor
     *
     * @param context   The current context. It will be associated to the adapter.
     * @param objects   The objects to represent in the data set.
     */
    public FilterableArrayAdapter(Context context, List<T> objects) {
        init(context, 0, objects);
    }

    public CharSequence getFilterPrefix(){
        return filterPrefix;
    }

    public void setFilterPrefix(String filter){
        filterPrefix = filter;
    }

    /**
     * Returns true for every value while no prefix is set. Otherwise the value's toString() and
     * filterPrefix are compared in English lower case, so "Alice" matches the prefix "al". A value
     * whose toString() is empty never matches a non-empty prefix.
     */
    protected boolean matches(T value){
        if(TextUtils.isEmpty(filterPrefix)){
            return true;
        }else{
            if(TextUtils.isEmpty(value.toString())){
                return false;
            }else{
                return value.toString().toLowerCase(Locale.ENGLISH).startsWith(filterPrefix.toString().toLowerCase(Locale.ENGLISH));
            }
        }
    }

    /**
     * Turns a filter result back into text for the filter. A null result becomes the empty string.
     */
    protected CharSequence convertToString(Object resultValue) {
        return resultValue == null ? "" : resultValue.toString();
    }

    /**
     * Adds the specified object at the end of the array.
     *
     * @param object The object to add at the end of the array.
     */
    public void add(T object) {
        // allValues exists only after the first filter run, so before that only objects receives
        // the item. The item goes into objects only if it passes the current prefix, so the shown
        // list stays consistent with the filter.
        synchronized (lock) {
            if (allValues != null) allValues.add(object);
            if (objects != null && matches(object)) objects.add(object);
        }
        if (notifyOnChange) notifyDataSetChanged();
    }

    /**
     * Re-runs the filter with the current prefix, for example after setFilterPrefix. The result
     * arrives asynchronously through publishResults, which replaces objects.
     */
    public void refreshFilter(){
        Filter f = getFilter();
        if(f != null){
            f.filter(filterPrefix);
        }
    }

    /**
     * Adds the specified Collection at the end of the array.
     *
     * @param collection The Collection to add at the end of the array.
     */
    public void addAll(Collection<? extends T> collection) {
        synchronized (lock) {
            if (allValues != null) allValues.addAll(collection);
            if (objects != null) {
                for (T item : collection) {
                    if (matches(item)) objects.add(item);
                }
            }
        }
        if (notifyOnChange) notifyDataSetChanged();
    }

    /**
     * Removes the specified object from the array.
     *
     * @param object The object to remove.
     */
    public void remove(T object) {
        synchronized (lock) {
            if (allValues != null) allValues.remove(object);
            if (objects != null) objects.remove(object);
        }
        if (notifyOnChange) notifyDataSetChanged();
    }

    /**
     * Remove all elements from the list.
     */
    public void clear() {
        synchronized (lock) {
            if (allValues != null) allValues.clear();
            if (objects != null) objects.clear();
        }
        if (notifyOnChange) notifyDataSetChanged();
    }

    /**
     * Lists with fewer than two items are left as they are. If the first item is an EntityBase,
     * every item must be one. Each has its cache enabled for the duration of the sort and disabled
     * afterwards.
     */
    private void sortList(List<T> collections, Comparator<? super T> comparator) {
        if (collections != null && collections.size() >= 2) {
            boolean entitySort = false;
            if (collections != null && !collections.isEmpty() && collections.get(0) instanceof EntityBase)
                entitySort = true;

            if (entitySort)
                for (Object item : collections) {
                    ((EntityBase) item).setCacheEnabled(true);
                }

            Collections.sort(collections, comparator);

            if (entitySort)
                for (Object item : collections) {
                    ((EntityBase) item).setCacheEnabled(false);
                }
        }
    }

    /**
     * Sorts the content of this adapter using the specified comparator.
     *
     * @param comparator The comparator used to sort the objects contained in this adapter.
     */
    public void sort(Comparator<? super T> comparator) {
        // Both lists are sorted under the lock, so the full list and the shown list keep the same
        // order.
        synchronized (lock) {
            if (allValues != null) sortList(allValues, comparator);
            if (objects != null) sortList(objects, comparator);
        }
        if (notifyOnChange) notifyDataSetChanged();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void notifyDataSetChanged() {
        // This re-enables automatic notification, so one setNotifyOnChange(false) covers only the
        // changes made until the next notify.
        super.notifyDataSetChanged();
        notifyOnChange = true;
    }

    /**
     * Control whether methods that change the list ({@link #add}, {@link #addAll},
     * {@link #remove}, {@link #clear}, {@link #sort(Comparator)}) automatically call
     * {@link #notifyDataSetChanged}.  If set to false, caller must manually call notifyDataSetChanged()
     * to have the changes reflected in the attached view. The default is true, and calling
     * notifyDataSetChanged() resets the flag to true.
     *
     * @param notifyOnChange if true, modifications to the list will automatically call
     *                       {@link #notifyDataSetChanged}
     */
    public void setNotifyOnChange(boolean notifyOnChange) {
        this.notifyOnChange = notifyOnChange;
    }

    /**
     * Both constructors pass 0 as the layout resource, so newView receives 0 and chooses the
     * layout itself. The given list is kept as objects without copying until the first filter
     * result replaces it.
     */
    private void init(Context context, int textViewResourceId, List<T> objects) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dropDownResource = resource = textViewResourceId;
        this.objects = objects;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getCount() {
        // Counts objects, which is the filtered list, not allValues.
        return objects.size();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public T getItem(int position) {
        return objects.get(position);
    }

    public int indexOf(T item){
        return objects.indexOf(item);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when filtering or sorting moves it.
        return position;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getViewInternal(position, convertView, parent, resource);
    }

    /**
     * newView runs only when there is no view to recycle. A recycled view is rebound as it is.
     */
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
    public View getDropDownView(int position, View convertView, ViewGroup parent){
        return getViewInternal(position, convertView, parent, dropDownResource);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Filter getFilter() {
        // Created on first use and reused, so every caller shares one ArrayFilter.
        if (filter == null) {
            filter = new ArrayFilter();
        }
        return filter;
    }

    protected abstract View newView(Context context, int position, ViewGroup parent, int resource);

    protected abstract void bindView(View view, Context context, int position);

    /**
     * <p>An array filter constrains the content of the array adapter with
     * a prefix. Each item that does not start with the supplied prefix
     * is removed from the list.</p>
     */
    private class ArrayFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // The first run snapshots the current objects as the full list. From then on allValues
            // holds everything and objects holds only the filtered view.
            if (allValues == null) {
                synchronized (lock) {
                    allValues = new ArrayList<T>(objects);
                }
            }

            // A null or empty prefix yields a copy of every item.
            if (prefix == null || prefix.length() == 0) {
                ArrayList<T> list;
                synchronized (lock) {
                    list = new ArrayList<T>(allValues);
                }
                results.values = list;
                results.count = list.size();
            } else {
                ArrayList<T> values;
                // The loop works on a copy taken under the lock, so adds and removes on other
                // threads cannot disturb it.
                synchronized (lock) {
                    values = new ArrayList<T>(allValues);
                }

                final int count = values.size();
                final ArrayList<T> newValues = new ArrayList<T>();

                for (int i = 0; i < count; i++) {
                    final T value = values.get(i);
                    value.toString();

                    // matches() reads the filterPrefix field, not the prefix argument, so the two
                    // must agree. refreshFilter passes filterPrefix.
                    if (matches(value)) {
                        newValues.add(value);
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        @SuppressWarnings({"unchecked"})
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // objects is replaced by the result list, not copied into, so later add and remove
            // calls change this list. An empty result invalidates the data set instead of
            // notifying a change.
            objects = (List<T>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            return FilterableArrayAdapter.this.convertToString(resultValue);
        }
    }


}
