package com.belrazo.binder.ui.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A BaseAdapter that is backed by a list of arbitrary objects. Subclasses
 * create the item views in {@link #newView} and fill them in {@link #bindView}.
 */
public abstract class ObjectListAdapter<T> extends BaseAdapter
{

	/**
	 * Lock used to modify the content of every
	 * instance. Any write operation performed on the list should be
	 * synchronized on this lock.
	 */
	protected final Object lock = new Object();
	/**
	 * The list of objects that represent the data of this
	 * adapter. The content of this list is referred to as "the
	 * array" in the documentation.
	 */
	protected List<T> objects;
	/**
	 * Both are always 0, since the only constructor passes 0 to init. They are only forwarded to
	 * newView.
	 */
	private int resource;
	private int dropDownResource;
	/**
	 * The inflater used to create new views.
	 */
	protected LayoutInflater inflater;
	/**
	 * When not null, write operations are applied to this list instead of
	 * {@link #objects}.
	 */
	protected ArrayList<T> mutableItems;
	/**
	 * Indicates whether or not {@link #notifyDataSetChanged()} must be
	 * called whenever {@link #add(Object)}, {@link #addAll(Collection)},
	 * {@link #insert(Object, int)}, {@link #remove(Object)}, {@link #clear()}
	 * or {@link #sort(Comparator)} is invoked.
	 * <p/>
	 * <p>The default value is true.</p>
	 */
	private boolean notifyOnChange = true;
	private Context context;

	public ObjectListAdapter(Context context)
	{
		init(context, 0, new ArrayList<T>());
	}

	/**
	 * Adds the specified object at the end of the array.
	 *
	 * @param object The object to add at the end of the array.
	 */
	public void add(T object)
	{
		// Reads (getCount, getItem, getPosition) always use objects. Writes redirected to
		// mutableItems are not visible there until objects refers to that list.
		synchronized (lock) {
			if (mutableItems != null) {
				mutableItems.add(object);
			}
			else {
				objects.add(object);
			}
		}
		// Notification happens outside the lock.
		if (notifyOnChange)
			notifyDataSetChanged();
	}

	/**
	 * Adds the specified Collection at the end of the array.
	 *
	 * @param collection The Collection to add at the end of the array.
	 */
	public void addAll(Collection<? extends T> collection)
	{
		synchronized (lock) {
			if (mutableItems != null) {
				mutableItems.addAll(collection);
			}
			else {
				objects.addAll(collection);
			}
		}
		if (notifyOnChange)
			notifyDataSetChanged();
	}

	/**
	 * Inserts the specified object at the specified index in the array.
	 *
	 * @param object The object to insert into the array.
	 * @param index  The index at which the object must be inserted.
	 */
	public void insert(T object, int index)
	{
		synchronized (lock) {
			if (mutableItems != null) {
				// List.add(index, ...) throws when index < 0 or index > size.
				mutableItems.add(index, object);
			}
			else {
				objects.add(index, object);
			}
		}
		if (notifyOnChange)
			notifyDataSetChanged();
	}

	/**
	 * Removes the specified object from the array.
	 *
	 * @param object The object to remove.
	 */
	public void remove(T object)
	{
		synchronized (lock) {
			if (mutableItems != null) {
				mutableItems.remove(object);
			}
			else {
				// Removes only the first equal element. If none is found the list is unchanged,
				// but observers are still notified.
				objects.remove(object);
			}
		}
		if (notifyOnChange)
			notifyDataSetChanged();
	}

	/**
	 * Remove all elements from the list.
	 */
	public void clear()
	{
		synchronized (lock) {
			if (mutableItems != null) {
				mutableItems.clear();
			}
			else {
				objects.clear();
			}
		}
		if (notifyOnChange)
			notifyDataSetChanged();
	}

	/**
	 * Sorts the content of this adapter using the specified comparator.
	 *
	 * @param comparator The comparator used to sort the objects contained
	 *                   in this adapter.
	 */
	public void sort(Comparator<? super T> comparator)
	{
		synchronized (lock) {
			if (mutableItems != null) {
				Collections.sort(mutableItems, comparator);
			}
			else {
				Collections.sort(objects, comparator);
			}
		}
		if (notifyOnChange)
			notifyDataSetChanged();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void notifyDataSetChanged()
	{
		super.notifyDataSetChanged();
		// Resets the flag, so setNotifyOnChange(false) covers only the writes before the next
		// notify.
		notifyOnChange = true;
	}

	/**
	 * Returns whether methods that change the list automatically call
	 * {@link #notifyDataSetChanged}.
	 */
	public boolean getNotifyOnChange()
	{
		return notifyOnChange;
	}

	/**
	 * Control whether methods that change the list automatically call
	 * {@link #notifyDataSetChanged}.
	 * <p/>
	 * If set to false, caller must manually call notifyDataSetChanged() to have the changes
	 * reflected in the attached view. Calling notifyDataSetChanged() resets the flag to true.
	 *
	 * @param notifyOnChange if true, modifications to the list will
	 *                       automatically call {@link #notifyDataSetChanged}.
	 */
	public void setNotifyOnChange(boolean notifyOnChange)
	{
		this.notifyOnChange = notifyOnChange;
	}

	private void init(Context context, int resource, List<T> objects)
	{
		this.context = context;
		inflater =
				(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.dropDownResource = resource;
		this.resource = resource;
		this.objects = objects;
	}

	public Context getContext()
	{
		return context;
	}

	@Override
	public int getCount()
	{
		return objects.size();
	}

	@Override
	public T getItem(int position)
	{
		return objects.get(position);
	}

	/**
	 * Returns the position of the specified item in the array.
	 *
	 * @param item The item to retrieve the position of.
	 * @return The position of the specified item.
	 */
	public int getPosition(T item)
	{
		// -1 when the item is absent.
		return objects.indexOf(item);
	}

	@Override
	public long getItemId(int position)
	{
		// Ids are positions, so they are not stable across insert, remove or sort.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		return getViewInternal(position, convertView, parent, resource);
	}

	private View getViewInternal(int position, View convertView, ViewGroup parent,
			int resource)
	{

		// Recycled views carry the previous item's content, so bindView must set every field it
		// shows.
		if (convertView == null) {
			convertView = newView(context, position, parent, resource);
		}

		bindView(convertView, context, position);

		return convertView;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent)
	{
		return getViewInternal(position, convertView, parent, dropDownResource);
	}

	/**
	 * "cursor" is the item position.
	 */
	protected abstract View newView(Context context, int cursor, ViewGroup parent,
			int resource);

	protected abstract void bindView(View view, Context context, int cursor);

}
