/*
 * Shows the user's binders grouped into shelves in a list. The action bar menu opens screens to
 * add or manage categories, and a row context menu lets a binder be moved to another category. The
 * fragment creates and initializes a ShelfPresenterImpl in onCreate, attaches itself once the lazy
 * view is built, detaches in onDestroyView and destroys the presenter in onDestroy. The presenter
 * pushes shelf lists back through showShelves. Choosing a binder's category first hands that
 * binder to the presenter, so a later category-selection event can be applied to it.
 */
package com.belrazo.binder.ui.shelf;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Category2;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.ui.base.BaseFragment;
import com.belrazo.binder.ui.category.CategoriesBackFragment;
import com.belrazo.binder.ui.category.CategoriesFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.vo.CategoryViewItem;
import com.belrazo.binder.ui.vo.ShelfItem;
import com.belrazo.binder.ui.widget.ActionBarView;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class ShelfFragment extends BaseFragment implements View.OnClickListener, ShelfView {

    private static final String TAG = ShelfFragment.class.getSimpleName();

    private ListView listView;

    private ShelfAdapter adapter;

    private ShelfPresenter presenter;

    private ActionBarView actionBar;

    /**
     * showBack is read back by hasBackArgument, which chooses between a Back button and no left
     * button.
     */
    public static ShelfFragment newInstance(boolean showBack) {
        Bundle args = new Bundle();
        args.putBoolean("intent_boolean_lazyLoad", true);
        args.putBoolean("showBack", showBack);
        ShelfFragment fragment = new ShelfFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presenter is built here rather than with the view, so it outlives view recreation;
        // only onDestroy releases it.
        presenter = new ShelfPresenterImpl();
        presenter.initialize(null);
    }

    @Override
    protected void onCreateViewLazy(Bundle savedState) {
        super.onCreateViewLazy(savedState);

        super.inflateContentLayout(R.layout.fragment_tab_shelf);

        initViews();
    }

    private void initViews() {
        actionBar = (ActionBarView) super.findViewById(R.id.navigation_bar);
        actionBar.setTitle(R.string.Categories);
        if (hasBackArgument()) {
            actionBar.setLeftBackText(R.string.Back);
        } else {
            actionBar.hideLeft();
        }

        actionBar.setRightImage(R.drawable.nav_more_button);
        actionBar.setOnClickListener(this);

        listView = (ListView) super.findViewById(R.id.lv_shelf_list);
        adapter = new ShelfAdapter(getActivity());
        listView.setAdapter(adapter);

        View emptyView = super.findViewById(R.id.empty);
        listView.setEmptyView(emptyView);

        listView.setOnCreateContextMenuListener(this);

        // Attaching comes last because the presenter may call showShelves at once; without the
        // adapter set above, those first shelves would be dropped by the null-adapter check.
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    public void onDestroyView() {
        // Detaching before the views are torn down keeps presenter callbacks from reaching this
        // fragment's destroyed list.
        if (presenter != null) {
            presenter.detachView();
        }

        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_right_image) {
            showAddMenu(v);
        } else if (id == R.id.btn_left_text) {
            getActivity().finish();
        }
    }

    @Override
    public void showShelves(List<ShelfItem> shelves) {
        List<ShelfItem> items = new ArrayList<>();
        // A lone, empty default category is not shown
        if (shelves == null || shelves.size() != 1 || !shelves.get(0).getShelfObject().isDefaultCategory() || !shelves.get(0).getShelfList().isEmpty()) {
            // For example, a single default shelf holding no binders yields an empty list, so the
            // list's empty view appears; two shelves, or one default shelf holding a binder, are
            // shown as given.
            items.addAll(shelves);
        }

        if (adapter != null) {
            // Notifications are held off so that clear and addAll do not each redraw the list;
            // after sorting, a single notifyDataSetChanged repaints it.
            adapter.setNotifyOnChange(false);
            adapter.clear();
            adapter.addAll(items);
            adapter.sortShelves();
            adapter.notifyDataSetChanged();
        }
    }

    public void showAddMenu(View anchor) {
        PopupMenu popup = new PopupMenu(getActivity(), anchor);
        // Item ids 0 and 1 match the two items added below, and both screens open in the same
        // Navigator activity class; returning false leaves the click unconsumed.
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                switch (id) {
                    case 0:
                        UiUtils2.startActivityWithTag(getActivity(),
                                Navigator.getActivityClass(8),
                                CreateCategoryFragment.class.getName(), null, CreateCategoryFragment.FRAGMENT_TAG);
                        break;
                    case 1:
                        UiUtils2.startActivityWithTag(getActivity(),
                                Navigator.getActivityClass(8),
                                CategoryMgrFragment.class.getName(), null, "category_mgr_fragment");
                        break;
                    default:
                        break;
                }

                return false;
            }
        });
        popup.getMenu().add(0, 0,
                0, R.string.add_category);
        popup.getMenu().add(0, 1,
                0, R.string.manage_categories);
        popup.show();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Only items in group 15 are handled here, and every item still goes on to the superclass.
        if (item.getGroupId() == 15) {
            onContextMenuItemSelected(item);
        }
        return super.onContextItemSelected(item);
    }

    public boolean onContextMenuItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case 0:
                // The binder is reached through view tags: the row's tag holds a
                // BinderShelfAdapter view holder, and that holder's name view tag holds the
                // Userboard.
                final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                BinderShelfAdapter.ShelfViewHolder holder = (BinderShelfAdapter.ShelfViewHolder)
                        info.targetView.getTag();
                Userboard binder = (Userboard) holder.nameView.getTag();
                showCategoryManager(binder);
                break;
            default:
                break;
        }

        return true;
    }

    private void showCategoryManager(Userboard binder) {
        if (binder != null) {
            if (presenter != null) {
                // The presenter keeps this binder until a TaggedRequest with id 130 assigns it to
                // the chosen category.
                presenter.setTargetBinder(binder);
            }

            Category2 category = binder.getCategory();
            CategoriesBackFragment categoriesFrag = new CategoriesBackFragment();
            Bundle args = new Bundle();

            // With no current category, the categories screen receives no UserCategoryVO argument.
            if (category != null) {
                CategoryViewItem vo = new CategoryViewItem();
                vo.fromUserCategory(category);
                args.putParcelable("UserCategoryVO", Parcels.wrap(vo));
            }

            UiUtils2.startActivityWithTag(getActivity(),
                    Navigator.getActivityClass(8),
                    CategoriesFragment.class.getName(), args, "category_mgr_fragment");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Destroying stops the models and unregisters the presenter from the event bus; nulling
        // the field makes a second call a no-op.
        if (presenter != null) {
            presenter.destroy();
            presenter = null;
        }
    }

    private boolean hasBackArgument() {
        // When there are no arguments, or the key is absent, no Back button is shown.
        return getArguments() != null ? getArguments().getBoolean("showBack", false) : false;
    }
}
