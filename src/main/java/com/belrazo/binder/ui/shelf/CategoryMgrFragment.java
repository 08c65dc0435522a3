/*
 * Lists the user's categories for managing them. onCreate makes a CategoryShelfPresenter bound to
 * no model. onViewCreated installs the adapter and drop listener on the drag-sort list, attaches
 * the view so the presenter can push categories through showCategories, and sends item taps to the
 * context menu. Rename and Delete in that menu open dialogs whose arguments carry only the
 * category's object id and item id. The dialog callbacks rebuild a Category2 from those ids and
 * pass it to the presenter; the Close button finishes the activity.
 */
package com.belrazo.binder.ui.shelf;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.mobeta.android.dslv.DragSortListView;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Category2;
import com.belrazo.binder.ui.base.ActionBarCallback;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseSupportFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.widget.ActionBarView;

import java.util.List;

/**
 * Fragment for Categories Manager that shows a list of user's categories
 */
public class CategoryMgrFragment extends BaseSupportFragment implements View.OnClickListener, AdapterView.OnItemClickListener, ActionBarProvider, CategoryShelfView {

    private CategoryMgrPresenter presenter;

    private CategoryAdapter adapter = null;

    /**
     * Reorders rows only inside the adapter; no presenter call is made here. For from 0 and to 2,
     * the item at 0 is removed first and then inserted at index 2 of the shortened list, so
     * [A,B,C,D] becomes [B,C,A,D].
     */
    private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {

        @Override
        public void drop(int from, int to) {
            if (from != to) {
                Category2 item = adapter.getItem(from);
                adapter.remove(item);
                adapter.insert(item, to);
            }
        }
    };

    @Override
    public ListView getListView() {
        return getDragSortListView();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The manager presenter has no model, so it is bound with null, here in onCreate and
        // before onViewCreated attaches the view.
        this.presenter = new CategoryShelfPresenter();
        this.presenter.bindModel(null);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_category_mgr, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.adapter = new CategoryAdapter(getActivity());
        getDragSortListView().setAdapter(adapter);

        DragSortListView listView = getDragSortListView();
        listView.setDropListener(dropListener);

        if (this.presenter != null) {
            this.presenter.attachView(this);
        }

        // Registering the fragment lets onCreateContextMenu build the menu for list rows.
        listView.setOnCreateContextMenuListener(this);
        listView.setOnItemClickListener(this);
    }

    public DragSortListView getDragSortListView() {
        return (DragSortListView)super.getListView();
    }

    @Override
    public void onDestroyView() {
        if (this.presenter != null) {
            this.presenter.detachView();
        }

        super.onDestroyView();
    }

    @Override
    public ActionBarCallback provideActionBar(boolean isRootView) {
        return new ActionBarCallback() {

            @Override
            public void attachActionBar(ActionBarView actionbar) {
                actionbar.setTitle(R.string.Categories);

                actionbar.setRightText(R.string.Close);
            }

        };
    }

    @Override
    public void showCategories(List<Category2> categories) {
        if (adapter != null && categories != null) {
            // Notification is paused so that clear and addAll cause no separate refreshes;
            // notifyDataSetChanged then refreshes the list once with the new categories.
            adapter.setNotifyOnChange(false);
            adapter.clear();
            adapter.addAll(categories);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.btn_right_text == id) {
            onDoneClicked();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap opens the same context menu as a long press, so all category actions go through
        // onCreateContextMenu.
        parent.showContextMenuForChild(view);
    }

    public void closeFragment() {
        UiUtils2.finishWithTransition(this.getActivity());
    }

    public void onDoneClicked() {
        // Done finishes the host activity rather than popping the fragment.
        closeFragment();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The menu info comes from the list because the fragment registered itself as the list's
        // context menu listener.
        int position = adapterContextMenuInfo.position;

        if (this.adapter != null) {
            Category2 category = this.adapter.getItem(position);
            // Default, pinned and archived categories get no items, so the menu has nothing to
            // show for them.
            if (category != null && !category.isDefaultCategory() && !category.isPinnedCategory() && !category.isArchivedCategory()) {
                // group 14: category actions; item 1 renames, item 0 deletes
                menu.add(14, 1, 0, R.string.Rename);
                menu.add(14, 0, 0, R.string.Delete);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Items from other groups skip straight to the superclass, and the superclass result is
        // returned for every item.
        if (item.getGroupId() == 14) {
            AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            int itemId = item.getItemId();
            Category2 category;

            switch (itemId) {
                case 0:
                    if (adapter != null) {
                        // Both cases look the category up again by the menu's position in the
                        // current adapter contents.
                        category = adapter.getItem(menuInfo.position);
                        showDeleteDialog(category);
                    }
                    break;
                case 1:
                    if (adapter != null) {
                        category = adapter.getItem(menuInfo.position);
                        showRenameDialog(category);
                    }
                    break;
            }
        }

        return super.onContextItemSelected(item);
    }

    private void showRenameDialog(Category2 category) {
        if (category != null && !category.isDefaultCategory() && !category.isPinnedCategory()) {
            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(this.getActivity());
            builder.setTitleRes(R.string.Rename_Category);
            builder.setCustomView(this);

            builder.setPositiveButtonRes(R.string.Rename, this);
            builder.setNegativeButtonRes(R.string.Cancel, this);

            Bundle bundle = new Bundle();
            // Only the two ids travel with the dialog; buildCategoryFromArgs reads them back when
            // a button is pressed.
            bundle.putString("objectId", category.getObjectId());
            bundle.putString("itemId", category.getItemId());
            builder.addArguments(bundle);

            AlertDialogFragment dialog = builder.create();
            super.showDialog(dialog, "rename_category");
        }
    }

    private void showDeleteDialog(Category2 category) {
        if (category != null && !category.isDefaultCategory() && !category.isPinnedCategory()) {
            String message = getString(R.string.Delete_category, category.getName());

            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(this.getActivity());
            builder.setMessage(message);

            builder.setPositiveButtonRes(R.string.Delete, this);
            builder.setNegativeButtonRes(R.string.Cancel, this);

            Bundle bundle = new Bundle();
            bundle.putString("objectId", category.getObjectId());
            bundle.putString("itemId", category.getItemId());
            builder.addArguments(bundle);

            AlertDialogFragment dialog = builder.create();
            super.showDialog(dialog, "delete_category");
        }
    }

    /**
     * Called by the dialog to build its body. Only the rename dialog gets one: an edit field
     * filled with the name and fully selected, so typing replaces it. Any other tag returns null.
     */
    @Override
    public View getCustomView(AlertDialogFragment dialog) {
        View view = null;
        String tag = dialog.getTag();
        LayoutInflater inflater = getActivity().getLayoutInflater();
        if ("rename_category".equals(tag)) {
            view = inflater.inflate(R.layout.dialog_with_edit, null);
            EditText etName = (EditText) view.findViewById(R.id.editText);

            Category2 category = this.buildCategoryFromArgs(dialog);
            if (category != null) {
                etName.setText(category.getName());
                etName.selectAll();
            }
        }
        return view;
    }

    @Override
    public void onPositive(AlertDialogFragment dialog) {
        String tag = dialog.getTag();
        if ("rename_category".equals(tag)) {
            Category2 category = this.buildCategoryFromArgs(dialog);
            // Reads the typed name from the dialog's own view, where getCustomView placed the edit
            // field.
            EditText etName = (EditText) dialog.getDialog().findViewById(R.id.editText);
            String name = etName.getText().toString();
            if (category != null) {
                renameCategory(category, name);
            }
        } else if ("delete_category".equals(tag)) {
            Category2 category = this.buildCategoryFromArgs(dialog);
            if (category != null && this.presenter != null) {
                this.presenter.deleteCategory(category);
            }
        }
    }

    /**
     * Creates a new Category2 with only the object id and item id set from the dialog arguments;
     * it never returns null.
     */
    private Category2 buildCategoryFromArgs(AlertDialogFragment dialog) {
        Bundle bundle = dialog.getArguments();
        String objectId = bundle.getString("objectId");
        String itemId = bundle.getString("itemId");

        Category2 category = new Category2();
        category.setObjectId(objectId);
        category.setItemId(itemId);

        return category;
    }

    /**
     * An empty name or a null category drops the rename without a presenter call.
     */
    protected void renameCategory(Category2 category, String newCategoryName) {
        if (TextUtils.isEmpty(newCategoryName) || category == null) {
            return;
        }
        if (this.presenter != null) {
            this.presenter.renameCategory(category, newCategoryName);
        }
    }

}
