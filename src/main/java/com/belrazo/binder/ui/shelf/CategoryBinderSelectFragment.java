/*
 * Shows the selectable binder list for a CategoryAddPresenterImpl and passes the user's choice to
 * it. onCreate builds the presenter from the fragment arguments. onViewCreated sets the adapter
 * before attachView, so the presenter's showBinders call has a list to fill, and onDestroyView
 * detaches the presenter. The Completed button sends the adapter's selected binders to
 * saveBinders, and the presenter closes through finishView, which finishes the activity; the back
 * button only pops this fragment.
 */
package com.belrazo.binder.ui.shelf;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Category2;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.ui.base.ActionBarCallback;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseSupportFragment;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.vo.CategoryViewItem;
import com.belrazo.binder.ui.widget.ActionBarView;

import java.util.List;

import org.parceler.Parcels;

/**
 * Fragment to select Binders
 */
public class CategoryBinderSelectFragment extends BaseSupportFragment implements View.OnClickListener, ActionBarProvider, CategoryAddView {

    private BinderSelectAdapter binderAdapter = null;
    private CategoryAddPresenter presenter;
    private String initialTopic = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Category2 category = null;
        // Arguments must be set, since getArguments is used without a null check. The optional
        // UserCategoryVO parcel is unwrapped into the target category; without it the presenter
        // gets null.
        if (super.getArguments().containsKey("UserCategoryVO")) {
            CategoryViewItem vo = Parcels.unwrap(super.getArguments().getParcelable("UserCategoryVO"));
            category = vo.toUserCategory();
        }

        this.presenter = new CategoryAddPresenterImpl();
        this.presenter.bindModel(category);

        // An initial_topic argument makes saving create a new category with that title.
        if (super.getArguments().containsKey("initial_topic")) {
            this.initialTopic = super.getArguments().getString("initial_topic");
            this.presenter.setInitialTopic(this.initialTopic);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_category_add_binders, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.binderAdapter = new BinderSelectAdapter(getActivity());
        ListView listView = getListView();
        listView.setAdapter(binderAdapter);

        if (this.presenter != null) {
            this.presenter.attachView(this);
        }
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
                actionbar.setTitle(R.string.Select);

                actionbar.setRightText(R.string.Completed);
                actionbar.setLeftBackText(R.string.Back);
                // The back button stays only when a topic was passed in; otherwise it is hidden.
                if (TextUtils.isEmpty(CategoryBinderSelectFragment.this.initialTopic)) {
                    actionbar.hideLeft();
                }
            }
        };
    }

    @Override
    public void showBinders(List<Userboard> items) {
        // Null items are ignored and the old list stays.
        if (binderAdapter != null && items != null) {
            // Notification is turned off so that clear, addAll and the sort do not each refresh
            // the list; notifyDataSetChanged then refreshes it once.
            binderAdapter.setNotifyOnChange(false);
            binderAdapter.clear();
            binderAdapter.addAll(items);

            // re-sort
            binderAdapter.sortBinders();

            binderAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.btn_right_text == id) {
            // The selection list is passed as is, so the presenter reads the adapter's live list.
            if (this.presenter != null && this.binderAdapter != null) {
                this.presenter.saveBinders(this.binderAdapter.getSelectedBinders());
            }
        } else if (R.id.btn_left_text == id) {
            goBack();
        }
    }

    public void closeFragment() {
        UiUtils2.finishWithTransition(this.getActivity());
    }

    protected void goBack() {
        UiUtils2.popFragment(getActivity());
    }

    @Override
    public void finishView() {
        this.closeFragment();
    }

}
