/*
 * Base for a multiple-choice browser over a folder tree of entries of type T. Each opened folder
 * gets its own adapter, which is pushed on adapterStack and set on the list; goBack pops it and
 * shows the one beneath, and leaves the fragment once the stack is empty. A tapped file stays
 * checked only if the subclass accepts its format and size. The right action bar button reads
 * Cancel while nothing is checked and Import otherwise, and Import passes the checked entries to
 * onItemsLoaded. Subclasses supply loading through reloadRoot and openFolder, and change the list
 * through pushFolder and setItems.
 */
package com.belrazo.binder.ui.common;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.adapter.NamedEntryAdapter;
import com.belrazo.binder.ui.base.ActionBarCallback;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseSupportFragment;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.widget.ActionBarView;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public abstract class FileBrowserFragment<T> extends BaseSupportFragment
		implements View.OnClickListener, ActionBarProvider
{

	/**
	 * After pushFolder or goBack its top is currentAdapter. onDestroy sets it to null, which is
	 * why the methods check for null first.
	 */
	protected Stack<NamedEntryAdapter<T>> adapterStack =
			new Stack<NamedEntryAdapter<T>>();
	protected NamedEntryAdapter<T> currentAdapter;
	/**
	 * Set when a folder row is tapped; the next pushFolder passes it to the new adapter through
	 * setEntry.
	 */
	protected T selectedEntry;
	protected ActionBarView actionBar;

	protected abstract NamedEntryAdapter<T> createAdapter(String folderName);

	protected abstract void onItemsLoaded(List<T> selectedItems);

	protected abstract boolean isSupported(T entry);
	protected abstract boolean exceedsSizeLimit(T entry);
	protected abstract void reloadRoot();
	protected abstract void openFolder(T entry);

	protected abstract void onSignOut();

	protected abstract boolean isFile(T entry);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		contentView = inflater.inflate(R.layout.fragment_file_browser,
				container, false);
		return contentView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// The hosting activity must be an MXStackActivity, or this cast throws ClassCastException.
		MXStackActivity activity = (MXStackActivity) getActivity();
		actionBar = activity.getActionBarView();
		// Multiple choice makes taps toggle checks, which getCheckedItems later reads.
		getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		reloadRoot();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		onStateChanged();
		updateActionButton();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		if (adapterStack != null) {
			adapterStack.clear();
			adapterStack = null;
		}
		currentAdapter = null;
	}

	private void updateActionBar()
	{
		if (actionBar != null) {
			if (isAtRoot()) {
				actionBar.hideLeft();
			}
			else {
				actionBar.setLeftBackButton(LeftButtonState.BACK,
						R.string.Back);
			}
		}
	}

	@Override
	public ActionBarCallback provideActionBar(boolean isRootView)
	{
		return new ActionBarCallback() {

			@Override
			public void attachActionBar(ActionBarView actionbar)
			{
				onStateChanged();
				updateActionButton();
			}
		};
	}

	@Override
	public void onClick(View v)
	{
		// Each action bar button carries its state enum as its View tag, and that tag, not the id
		// alone, decides the action.
		switch (v.getId()) {
		case R.id.btn_left_text:
			LeftButtonState tag = (LeftButtonState) v.getTag();
			if (tag == LeftButtonState.SIGN_OUT) {
				onSignOut();
			}
			else if (tag == LeftButtonState.BACK) {
				goBack();
			}
			break;
		case R.id.btn_right_text:
			RightButtonState rightTag = (RightButtonState) v.getTag();
			if (rightTag == RightButtonState.CANCEL) {
				UiUtils2.setResultAndFinishNoTransition(getActivity(),
						Activity.RESULT_CANCELED, null);
			}
			else if (rightTag == RightButtonState.UPLOAD) {
				onItemsLoaded(getCheckedItems());
			}
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		super.onListItemClick(l, v, position, id);
		// With an empty stack a tap reloads the root instead of handling the entry.
		if (isAtRoot()) {
			reloadRoot();
		}
		else if (currentAdapter != null) {
			@SuppressWarnings("unchecked")
			T entry = (T) l.getAdapter().getItem(position);
			// A file whose format is unsupported or whose size exceeds the limit is unchecked
			// again and explained with a toast; only an accepted file updates the Import button.
			if (isFile(entry)) {
				if (isSupported(entry)) {
					if (!exceedsSizeLimit(entry)) {
						updateActionButton();
					}
					else {
						l.setItemChecked(position, false);
						UiUtils2.showToast(getActivity(), getString(R.string.You_have_exceeded_the_limit_on_file_size));
					}
				}
				else {
					l.setItemChecked(position, false);
					UiUtils2.showToast(getActivity(), getString(R.string.This_file_format_is_not_currently_supported));
				}
			}
			else {
				// A folder is remembered before openFolder so that the following pushFolder can
				// attach it.
				selectedEntry = entry;
				openFolder(entry);
			}
		}
		updateActionBar();
		onStateChanged();
	}

	protected void setItems(List<T> items)
	{
		// Does nothing until a folder has been pushed, because currentAdapter is null before that.
		if (currentAdapter != null) {
			currentAdapter.clear();
			currentAdapter.addAll(items);
			updateActionButton();
		}
	}

	protected void pushFolder(String folderName)
	{
		// An empty name or a destroyed stack is ignored. The right button goes back to Cancel
		// because the new list starts with nothing checked.
		if (!TextUtils.isEmpty(folderName) && adapterStack != null) {
			if (actionBar != null) {
				actionBar.setTitle(folderName);
				actionBar.setRightTextRegular(R.string.Cancel,
						RightButtonState.CANCEL);
			}
			NamedEntryAdapter<T> childAdapter = createAdapter(folderName);
			currentAdapter = childAdapter;
			currentAdapter.setEntry(selectedEntry);
			adapterStack.push(childAdapter);
			getListView().setAdapter(childAdapter);
		}
	}

	public void goBack()
	{
		if (adapterStack != null) {
			if (actionBar != null) {
				actionBar.setRightTextRegular(R.string.Cancel,
						RightButtonState.CANCEL);
			}

			// Example: with stack [A, B], B is popped, A is shown and the title becomes A's name;
			// with stack [A], the pop leaves it empty and the fragment is popped.
			if (adapterStack.isEmpty()) {
				UiUtils2.popFragment(getActivity());
			}
			else {
				adapterStack.pop();
				if (!adapterStack.isEmpty()) {
					updateActionBar();
					onStateChanged();
					NamedEntryAdapter<T> topAdapter = adapterStack.peek();
					currentAdapter = topAdapter;
					super.getListView().setAdapter(topAdapter);
					if (actionBar != null) {
						actionBar.setTitle(topAdapter.getEntryName());
					}
				}
				else {
					UiUtils2.popFragment(getActivity());
				}
			}
		}
	}

	private SparseBooleanArray getCheckedPositions()
	{
		// getCheckedItemPositions can return null, which the caller checks for.
		return getListView() == null ? new SparseBooleanArray() : getListView()
				.getCheckedItemPositions();
	}

	protected List<T> getCheckedItems()
	{
		List<T> items = new ArrayList<T>();
		SparseBooleanArray checkedPositions = getCheckedPositions();
		if (checkedPositions != null && checkedPositions.size() != 0
				&& currentAdapter != null) {
			for (int i = 0; i < checkedPositions.size(); i++) {
				if (checkedPositions.valueAt(i)) {
					int checkedPosition = checkedPositions.keyAt(i);
					// Checked positions whose index is not below the current adapter's count are
					// skipped, so getItem is never called out of range.
					if (checkedPosition < getListView().getAdapter().getCount()) {
						@SuppressWarnings("unchecked")
						T checkedEntry =
								(T) getListView().getAdapter().getItem(
										checkedPosition);
						items.add(checkedEntry);
					}
				}
			}
		}
		return items;
	}

	private void updateActionButton()
	{
		List<T> selectedItems = getCheckedItems();
		if (actionBar != null) {
			if (selectedItems == null || selectedItems.isEmpty()) {
				actionBar.setRightTextRegular(R.string.Cancel,
						RightButtonState.CANCEL);
			}
			else {
				actionBar.setRightTextRegular(R.string.Import,
						RightButtonState.UPLOAD);
			}
		}
	}

	protected void onStateChanged()
	{
		// hook for subclasses
	}

	protected boolean isAtRoot()
	{
		// A null stack, as after onDestroy, counts as root.
		return adapterStack == null ? true : adapterStack.isEmpty();
	}

	public boolean hasParentFolder()
	{
		// True from two adapters upward, the same threshold at which updateLeftButton shows Back.
		return adapterStack != null && adapterStack.size() > 1;
	}

	protected void updateLeftButton(boolean signedIn)
	{
		if (adapterStack != null && adapterStack.size() >= 2) {
			actionBar.setLeftBackButton(LeftButtonState.BACK,
					R.string.Back);
		}
		else {
			if (signedIn) {
				// At the first level the left button offers sign-out when signed in and is hidden
				// otherwise.
				actionBar.setLeftTextWithTag(getSignOutTextRes(),
						LeftButtonState.SIGN_OUT);
			}
			else {
				actionBar.hideLeft();
			}
		}
	}

	protected int getSignOutTextRes()
	{
		return R.string.Sign_Out;
	}

	@Override
	public ListView getListView()
	{
		return super.getListView();
	}

	/**
	 * Stored as button tags and compared by identity in onClick.
	 */
	public static enum LeftButtonState
	{
		BACK, SIGN_OUT;
	}

	private static enum RightButtonState
	{
		CANCEL, UPLOAD;
	}

}
