/*
 * Category picker screen that lists categories from a presenter and, with the edit flag on, lets
 * the user create, rename and delete them through dialogs. onCreate builds the adapter, registers
 * on the bus and starts a CategoryPresenterImpl. onViewCreated binds the list and only then
 * attaches itself as the presenter's view, which starts the category subscription. All dialogs
 * share one callback path and are told apart by their tag in getCustomView and onPositive; rename
 * and delete carry the category's objectId and itemId in their arguments. Picking a category
 * finishes the activity and posts it on the bus as a TaggedRequest with tag 130.
 */
package com.belrazo.binder.ui.category;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Category2;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.base.ActionBarCallback;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.PresenterFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.ProgressHelper;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.event.TaggedRequest;
import com.belrazo.binder.ui.feature2.FeatureFlags;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.vo.CategoryViewItem;
import com.belrazo.binder.ui.widget.ActionBarView;

import java.util.List;

import org.parceler.Parcels;

public class CategoriesFragment extends PresenterFragment<CategoryPresenter> implements
        View.OnClickListener, AdapterView.OnItemClickListener, ActionBarProvider, CategoryView {
    /**
     * Menu group that marks this fragment's context items in onContextItemSelected. The two ids
     * below serve both as item ids and as switch cases.
     */
    private static final int CONTEXT_GROUP_ID = 12;
    private static final int DELETE_INDEX = 0;
    private static final int RENAME_INDEX = 1;

    protected ListView listView;
    /**
     * Protected so CategoriesBackFragment can read items from it. Built in onCreate, before the
     * view exists, so onViewCreated can hand it to the list.
     */
    protected CategoryFilterAdapter categoryAdapter;
    /**
     * Created in onCreate; every call into it is guarded for null.
     */
    private CategoryPresenter categoryPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before onViewCreated, which passes this adapter to the list.
        initAdapter();

        // Balanced by unregister in onDestroy.
        BusProvider.getBus().register(this);

        categoryPresenter = new CategoryPresenterImpl();
        // Started with null, the only value its Void model argument can hold. The view is attached
        // later, in onViewCreated.
        categoryPresenter.start(null);
    }

    /**
     * Builds a category-only adapter, so setCategories drops archived and pinned entries. If the
     * arguments hold a UserCategoryVO, that category is marked as selected and drawn in the
     * highlight colour. Fragment arguments must be set, since containsKey is called on them
     * directly.
     */
    protected void initAdapter() {
        categoryAdapter = new CategoryFilterAdapter(getActivity(), true);
        if (getArguments().containsKey("UserCategoryVO")) {
            CategoryViewItem vo = Parcels
                    .unwrap(getArguments().getParcelable("UserCategoryVO"));
            if (vo != null && categoryAdapter != null) {
                categoryAdapter.setSelectedCategory(vo.toUserCategory());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.getBus().unregister(this);
    }

    /**
     * Positions whose item is null are ignored. Otherwise the activity is finished and the chosen
     * category is posted for listeners of tag 130.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (categoryAdapter != null) {
            Category2 category2 = categoryAdapter.getItem(position);
            if (category2 != null) {
                finishActivity();
                TaggedRequest request = new TaggedRequest(category2, 130);
                BusProvider.getBus().post(request);
            }
        }
    }

    /**
     * Does nothing when the name is empty, the category is null or the presenter is missing. No
     * progress is shown here because the presenter's renameCategory shows it.
     */
    protected void renameCategory(final Category2 category, String value) {
        if (!TextUtils.isEmpty(value) && category != null && categoryPresenter != null) {
            categoryPresenter.renameCategory(category, value);
        }
    }

    /**
     * Empty names are dropped before any progress appears.
     */
    protected void createCategory(String value) {
        if (!TextUtils.isEmpty(value)) {
            ProgressHelper.show(getActivity(),
                    BinderAppDelegate
                            .getBrandedString(R.string.create_category_c6461dada8e6dd1346ea1b23371bcac3));
            if (categoryPresenter != null) {
                categoryPresenter.createCategory(value);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_categories, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // tableView is the list in fragment_categories; the adapter it gets was built in onCreate.
        listView = (ListView) view.findViewById(R.id.tableView);
        listView.setOnItemClickListener(this);
        listView.setAdapter(categoryAdapter);
        // The long-press menu exists only with the edit flag on. Without it, categories can still
        // be picked but not renamed or deleted.
        if (FeatureFlags.getInstance().isEnabled(R.bool.enable_edit_category)) {
            listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                @Override
                public void onCreateContextMenu(ContextMenu menu, View v,
                                                ContextMenu.ContextMenuInfo menuInfo) {
                    AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
                    int position = adapterMenuInfo.position;
                    if (categoryAdapter != null) {
                        Category2 category2 = categoryAdapter.getItem(position);
                        if (category2 != null) {
                            // Default, pinned and archived categories get no menu items, so they
                            // cannot be renamed or deleted from here.
                            if (!category2.isDefaultCategory() && !category2.isPinnedCategory() && !category2.isArchivedCategory()) {
                                menu.add(CONTEXT_GROUP_ID, RENAME_INDEX, 0, R.string.Rename);
                                menu.add(CONTEXT_GROUP_ID, DELETE_INDEX, 0, R.string.Delete);
                            }
                        }
                    }
                }
            });
        }

        // Attached last, after the adapter is on the list, because attaching subscribes to
        // categories and the delivered list fills this adapter.
        if (categoryPresenter != null) {
            categoryPresenter.attachView(this);
        }
    }

    /**
     * Looks the category up again by the menu's list position and opens the matching dialog. Items
     * from other groups pass straight through.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getGroupId() == CONTEXT_GROUP_ID) {
            AdapterView.AdapterContextMenuInfo contextMenuInfo = (AdapterView.AdapterContextMenuInfo) item
                    .getMenuInfo();
            switch (item.getItemId()) {
                case DELETE_INDEX:
                    if (categoryAdapter != null) {
                        Category2 category2 = categoryAdapter
                                .getItem(contextMenuInfo.position);
                        showDeleteDialog(category2);
                    }
                    break;
                case RENAME_INDEX:
                    if (categoryAdapter != null) {
                        Category2 category2 = categoryAdapter
                                .getItem(contextMenuInfo.position);
                        showRenameDialog(category2);
                    }
                    break;
            }
        }
        // The parent's result is returned even when this fragment handled the item.
        return super.onContextItemSelected(item);
    }

    /**
     * What the bar shows decides which branch of onClick can fire. With the flag on, the left text
     * and the right image are shown; with it off, only the right text is.
     */
    @Override
    public ActionBarCallback provideActionBar(boolean isRootView) {
        return new ActionBarCallback() {

            @Override
            public void attachActionBar(ActionBarView actionbar) {
                actionbar.setTitle(R.string.Categories);
                if (FeatureFlags.getInstance()
                        .isEnabled(R.bool.enable_edit_category)) {
                    actionbar.setLeftText(R.string.Close);
                    actionbar.setRightImage(R.drawable.create_conversation);
                } else {
                    actionbar.hideLeft();
                    actionbar.setRightText(R.string.Close);
                }
            }
        };
    }

    /**
     * Left and right text both close the screen. The right image, shown only with the edit flag
     * on, opens the create dialog.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.btn_left_text == id) {
            finishActivity();
        } else if (R.id.btn_right_text == id) {
            finishActivity();
        } else if (R.id.btn_right_image == id) {
            showCreateDialog();
        }
    }

    /**
     * Used when the picker is its own activity; CategoriesBackFragment overrides the paths that
     * end the picker to use popFragment instead.
     */
    protected void finishActivity() {
        UiUtils2.finishWithTransition(getActivity());
    }

    protected void popFragment() {
        UiUtils2.popFragment(getActivity());
    }

    /**
     * Archived categories are not rejected here because the context menu, the only caller, already
     * keeps them out.
     */
    private void showRenameDialog(Category2 category) {
        if (category == null || category.isDefaultCategory() || category.isPinnedCategory()) {
            return;
        }

        // getCustomView and onPositive recognise this dialog by this tag, so the strings must
        // match.
        String tag = "rename_category";
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setTitleRes(R.string.Rename_Category);
        builder.setCustomView(this);
        builder.setPositiveButtonRes(R.string.Rename, this);
        builder.setNegativeButtonRes(R.string.Cancel, this);

        // Only the two ids travel with the dialog. getCategoryFromDialog rebuilds a Category2 from
        // them when the user confirms.
        Bundle arguments = new Bundle();
        String objectId = category.getObjectId();
        String itemId = category.getItemId();
        arguments.putString("objectId", objectId);
        arguments.putString("itemId", itemId);
        builder.addArguments(arguments);

        AlertDialogFragment dialog = builder.create();
        super.showDialog(dialog, tag);
    }

    private void showDeleteDialog(final Category2 category) {
        if (category == null || category.isDefaultCategory() || category.isPinnedCategory()) {
            return;
        }

        String tag = "delete_category";

        int msgRes = R.string.Delete_category;
        // Delete_category is a format string, and the category name fills its placeholder.
        String message = getString(msgRes, category.getName());

        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessage(message);
        builder.setPositiveButtonRes(R.string.Delete, this);
        builder.setNegativeButtonRes(R.string.Cancel, this);

        Bundle arguments = new Bundle();
        String objectId = category.getObjectId();
        String itemId = category.getItemId();
        arguments.putString("objectId", objectId);
        arguments.putString("itemId", itemId);
        builder.addArguments(arguments);

        AlertDialogFragment dialog = builder.create();
        super.showDialog(dialog, tag);
    }

    /**
     * No arguments are attached because there is no category yet. The name comes from the EditText
     * in the custom view.
     */
    private void showCreateDialog() {
        String tag = "create_new_category";

        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setTitleRes(R.string.Category_Name);
        builder.setCustomView(this);
        builder.setPositiveButtonRes(R.string.Create, this);
        builder.setNegativeButtonRes(R.string.Cancel, this);

        AlertDialogFragment dialog = builder.create();
        super.showDialog(dialog, tag);
    }

    /**
     * Both edit dialogs inflate dialog_with_edit. The rename field is filled with the name of the
     * category rebuilt from the dialog arguments, then fully selected so typing replaces it. Any
     * other tag, including delete, gets null back.
     */
    @Override
    public View getCustomView(AlertDialogFragment dialog) {
        View rootView = null;
        String tag = dialog.getTag();
        LayoutInflater inflater = getActivity().getLayoutInflater();
        if ("create_new_category".equals(tag)) {
            rootView = inflater.inflate(R.layout.dialog_with_edit, null);
        } else if ("rename_category".equals(tag)) {
            rootView = inflater.inflate(R.layout.dialog_with_edit, null);
            EditText etName = (EditText) rootView.findViewById(R.id.editText);
            Category2 category = getCategoryFromDialog(dialog);
            if (category != null) {
                etName.setText(category.getName());
                etName.selectAll();
            }
        }

        return rootView;
    }

    /**
     * Dispatches on the dialog tag. Create reads the typed name and starts a create. Rename passes
     * the typed name with the rebuilt category. Delete hands the rebuilt category to the
     * presenter.
     */
    @Override
    public void onPositive(AlertDialogFragment dialog) {
        String tag = dialog.getTag();
        if ("create_new_category".equals(tag)) {
            Dialog dlg = dialog.getDialog();
            EditText etName = (EditText) dlg.findViewById(R.id.editText);
            String categoryName = etName.getText().toString();
            // An empty name starts nothing, but the keyboard below is still hidden.
            if (!TextUtils.isEmpty(categoryName)) {
                createCategory(categoryName);
            }
            UiUtils2.hideSoftKeyboard(getActivity(), etName);
        } else if ("rename_category".equals(tag)) {
            // An empty name is not checked here; renameCategory drops it.
            Category2 category = getCategoryFromDialog(dialog);
            Dialog dlg = dialog.getDialog();
            EditText etName = (EditText) dlg.findViewById(R.id.editText);
            String categoryName = etName.getText().toString();
            if (category != null) {
                renameCategory(category, categoryName);
            }
        } else if ("delete_category".equals(tag)) {
            Category2 category = getCategoryFromDialog(dialog);
            if (category != null && categoryPresenter != null) {
                categoryPresenter.deleteCategory(category);
            }
        }
    }

    /**
     * Rebuilds a Category2 that carries only objectId and itemId from the dialog arguments. It
     * never returns null, so callers' null checks always pass. It is called only for the rename
     * and delete dialogs, which both carry these arguments.
     */
    private Category2 getCategoryFromDialog(AlertDialogFragment dialog) {
        Bundle arguments = dialog.getArguments();
        String objectId = arguments.getString("objectId");
        String itemId = arguments.getString("itemId");
        Category2 category = new Category2();
        category.setObjectId(objectId);
        category.setItemId(itemId);

        return category;
    }

    /**
     * Receives the list delivered by the presenter's subscription.
     */
    @Override
    public void showCategories(List<Category2> categories) {
        // Unlike refreshCategories and removeCategories, this accepts an empty list.
        if (categoryAdapter != null && categories != null) {
            categoryAdapter.setCategories(categories);
            categoryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Called when the data source reports added categories. The items go through setCategories, so
     * this adapter filters out archived and pinned ones and resorts the list.
     */
    @Override
    public void refreshCategories(List<Category2> categories) {
        if (categoryAdapter != null && categories != null && !categories.isEmpty()) {
            categoryAdapter.setCategories(categories);
            categoryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The list argument is not used; the adapter is only told to redraw the items it already
     * holds.
     */
    @Override
    public void notifyCategoriesChanged(List<Category2> categories) {
        if (categoryAdapter != null) {
            categoryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes each reported category from the adapter in turn, then redraws the list once.
     */
    @Override
    public void removeCategories(List<Category2> categories) {
        if (categoryAdapter != null && categories != null && !categories.isEmpty()) {
            for (Category2 category : categories) {
                categoryAdapter.remove(category);
            }
            categoryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * On phones the picker activity is closed before the new category is posted; on other devices
     * it stays open. The post happens in both cases.
     */
    @Override
    public void onCategoryCreated(Category2 category) {
        if (UiUtils.isPhone(BinderAppDelegate.getAppContext())) {
            finishActivity();
        }
        TaggedRequest request = new TaggedRequest(category, 130);
        BusProvider.getBus().post(request);
    }

    @Override
    public void onError(int errorCode, String message) {
        // A create the server refused is reported; the presenter has already hidden the progress.
        showError(message);
    }
}
