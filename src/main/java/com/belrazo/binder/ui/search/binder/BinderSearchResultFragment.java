/*
 * Base list fragment for one tab of binder search results. It reads the binder from its arguments
 * and gives it to a BinderSearchResultPresenterImpl that listens for keywords on the event bus.
 * Results arrive through showSearchResults, which subclasses fill in to build tree rows under the
 * binder node. Tapping one of those rows closes the search screen and opens the feed, page or
 * to-do the row holds.
 */
package com.belrazo.binder.ui.search.binder;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.Todo2;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.event.TaggedRequest;
import com.belrazo.binder.ui.search.SearchResultBaseFragment;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.util.UsageLimits;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.binder.ui.vo.TreeNode;
import com.belrazo.util.Log;

import java.util.List;

import org.parceler.Parcels;

public class BinderSearchResultFragment extends SearchResultBaseFragment
        implements AdapterView.OnItemClickListener, BinderSearchResultView {
    private static final String TAG = BinderSearchResultFragment.class.getSimpleName();
    private BinderSearchResultPresenter presenter;
    protected BinderSearchAdapter resultAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the pair must stay together.
        BusProvider.getBus().register(this);
        Binder2 binder = null;

        Bundle args = getArguments();
        if (args != null) {
            Object obj = Parcels.unwrap(args.getParcelable("entity"));
            if (obj instanceof BinderObjectVO) {
                binder = ((BinderObjectVO) obj).toBinderObject();
            }
        }
        presenter = new BinderSearchResultPresenterImpl(binder);
        // The presenter's model type is Void, so null is passed; this call creates its search
        // service and subscribes it to the bus.
        presenter.bindModel(null);
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.destroy();
        }
        BusProvider.getBus().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstance) {
        super.onViewCreated(view, savedInstance);
        resultAdapter = new BinderSearchAdapter(getActivity());
        getListView().setOnItemClickListener(this);
        getListView().setAdapter(resultAdapter);
        // Attached only after resultAdapter exists, because attaching can rerun the last keyword,
        // which calls showSearchResults and touches the adapter.
        if(presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    public void showSearchResults(List<Feed> feeds, List<Page2> pages, List<Todo2> todos, Binder2 binder, String keyword, boolean isSyncToServer) {

    }

    @Override
    public void showSearchError(int code, String message, Binder2 binder, String keyword) {
        // Marks the binder node as loaded so it leaves its loading state, even though no children
        // were added.
        TreeNode searchItem = binder != null ? findBinderItem(binder) : null;
        if (searchItem != null) {
            searchItem.loadState = TreeNode.LoadState.ItemLoaded;
            resultAdapter.notifyDataSetChanged();
        }
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Linear scan for the first row whose data is a Binder2 equal to the given one; rows holding
     * feeds, pages or to-dos are skipped, and null means no match.
     */
    protected TreeNode findBinderItem(Binder2 binder) {
        List<TreeNode> binders = resultAdapter.getItems();
        for (TreeNode item : binders) {
            if (!(item.data instanceof Binder2)) {
                continue;
            }
            if (binder.equals(item.data)) {
                return item;
            }
        }
        return null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onListItemClick(getListView(), view, position, id);
        TreeNode item = resultAdapter.getItem(position);
        switch (item.itemType) {
            case ItemBinderFeed:
                Feed feed = (Feed) item.data;
                // A feed whose usage limit is reached is not opened, and the search stays open.
                if (!UsageLimits.isObjectFeedLimitReached(feed)) {
                    openFeed(feed);
                }
                break;
            case ItemBinderPage:
                // The page row's parent is the binder node, whose data is the binder the page
                // belongs to.
                openBinderToPage(((Binder2) item.parent.data), (Page2) item.data);
                break;
            case ItemBinderTodo:
                openTodo((Todo2) item.data);
                break;
        }
    }

    private void openFeed(Feed feed) {
        closeSearch();
        // The search screen closes first; the request is then posted on the bus for a subscriber
        // to open the feed.
        TaggedRequest evt = new TaggedRequest(feed, 128);
        BusProvider.getBus().post(evt);
    }

    private void openTodo(Todo2 todo) {
        closeSearch();
        TaggedRequest evt = new TaggedRequest(todo, 129);
        BusProvider.getBus().post(evt);
    }

    private void openBinderToPage(Binder2 binder, Page2 page) {
        if (binder == null) {
            Log.w(TAG, "openBinderToPage(), binder is null");
            return;
        }

        // Navigation starts before the search activity finishes, using it as the launching
        // context.
        Navigator.navigateToPageView(getActivity(), binder, page);
        closeSearch();
    }

    private void closeSearch() {
        // Finishes the whole hosting activity, so opening any result leaves the search screen.
        FragmentActivity activity = getActivity();
        UiUtils2.hideKeyboard(activity);
        activity.finish();
    }
}
