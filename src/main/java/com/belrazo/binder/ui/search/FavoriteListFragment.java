/*
 * Lists a user's or binder's favorited feeds. onCreate builds a SearchPresenterImpl and binds it
 * to the entity unwrapped from the "entity" argument. onViewCreated wires a FeedSearchAdapter,
 * which takes the presenter as its data provider, and then attaches this view. The presenter
 * pushes feeds through showFeeds, which appends them and sorts. An indicator tap and the context
 * menu's Remove both drop the row locally and ask the presenter to unfavorite the feed. A row tap
 * asks the presenter to jump to the feed unless a usage limit blocks it. onDestroy releases the
 * adapter and the presenter.
 */
package com.belrazo.binder.ui.search;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.base.ActionBarCallback;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseSupportFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.util.UsageLimits;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.binder.ui.vo.FeedWrapper;
import com.belrazo.binder.ui.vo.UserObjectVO;
import com.belrazo.binder.ui.widget.ActionBarView;

import java.util.List;

import org.parceler.Parcels;

public class FavoriteListFragment extends BaseSupportFragment implements View.OnClickListener, AdapterView.OnItemClickListener, ActionBarProvider, SearchView, FeedSearchAdapter.FeedIndicatorListener {
    private static final String TAG = FavoriteListFragment.class.getSimpleName();
    protected SearchPresenter presenter;
    protected FeedSearchAdapter adapter;
    /**
     * The group and item ids that onContextItemSelected uses to recognize the Remove entry.
     */
    private static final int MENUGROUP_FEED = 10;
    private static final int MENUITEM_REMOVE = 0x64;

    /**
     * Every long-pressed row gets the same single Remove entry.
     */
    private View.OnCreateContextMenuListener contextMenuListener = new View.OnCreateContextMenuListener() {
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            menu.add(MENUGROUP_FEED, MENUITEM_REMOVE, 0, getString(R.string.Remove));
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenter = new SearchPresenterImpl();

        Bundle args = super.getArguments();
        // With no arguments, or an entity that is neither a UserObjectVO nor a BinderObjectVO, the
        // presenter is never bound to a model.
        if (null != args) {
            // Reads the value SearchBaseFragment.buildArgs wrapped with Parcels under the same
            // "entity" key.
            Object value = Parcels.unwrap(args.getParcelable("entity"));
            if (value instanceof UserObjectVO) {
                presenter.bindModel(((UserObjectVO) value).toUser());
            } else if (value instanceof BinderObjectVO) {
                presenter.bindModel(((BinderObjectVO) value).toBinderObject());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_favorite_list, container, false);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getListView().setEmptyView(view.findViewById(R.id.empty));
        // The presenter is cast to FeedDataProvider, so SearchPresenterImpl must implement it or
        // this throws ClassCastException.
        adapter = new FeedSearchAdapter(getActivity(), 1, this, (FeedSearchAdapter.FeedDataProvider) presenter);
        getListView().setAdapter(adapter);
        getListView().setOnCreateContextMenuListener(contextMenuListener);
        getListView().setOnItemClickListener(this);
        // The empty view stays hidden until showFeeds has a count to judge it by.
        getListView().getEmptyView().setVisibility(View.GONE);
        // Attaching last means any showFeeds call made through the presenter finds the adapter
        // already set.
        presenter.attachView(this);
    }

    @Override
    public void onIndicatorClick(FeedWrapper feed) {
        updateFeed(feed);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Only the action bar's right text, set to Close, is handled here; it finishes the
        // activity with a transition.
        if (id == R.id.btn_right_text) {
            UiUtils2.finishWithTransition(getActivity());
        }

    }

    @Override
    public ActionBarCallback provideActionBar(boolean isRootView) {
        return new ActionBarCallback() {
            @Override
            public void attachActionBar(ActionBarView actionbar) {
                actionbar.setTitle(R.string.Favorited_Items);

                actionbar.hideLeft();

                actionbar.setRightText(R.string.Close);

                actionbar.setHeaderbarBackgroundColor(BinderAppDelegate.getColor(R.color.search_action_bar_bg));
                actionbar.setTitleTextColor(Color.WHITE);
                actionbar.setRightButtonTextColor(Color.WHITE);
            }
        };
    }

    @Override
    public void showFeeds(final List<Feed> feeds) {
        // Results that arrive after the fragment is detached are dropped.
        if (isAdded()) {
            // Notification is turned off before addAll, and the redraw is left to sortAndRefresh.
            adapter.setNotifyOnChange(false);
            // Feeds are appended, and the empty view is judged from the adapter's total, not from
            // this batch only.
            adapter.addAll(FeedWrapper.ofList(feeds));
            adapter.sortAndRefresh();
            getListView().getEmptyView().setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void dismiss() {
        FragmentActivity parent = getActivity();

        // The keyboard is hidden before the activity finishes.
        UiUtils2.hideKeyboard(parent);

        parent.finish();
    }

    @Override
    public void showFeed(Feed feed) {
        // A null feed is ignored; otherwise it navigates to the search result for the feed's
        // board.
        if (feed != null)
            Navigator.navigateToSearchResult(getActivity(), null, feed.getBoardId(), 0, feed, null);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getGroupId() == MENUGROUP_FEED) {
            if (item.getItemId() == MENUITEM_REMOVE) {
                AdapterView.AdapterContextMenuInfo info =
                        (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                // info.position is the row the menu was opened on, read back through the list
                // view.
                FeedWrapper feed = (FeedWrapper) getListView().getItemAtPosition(info.position);
                // Remove runs the same path as an indicator click: it drops the feed from the list
                // and unfavorites it.
                updateFeed(feed);
            }
        }
        // Returns the superclass's answer even after Remove has been handled.
        return super.onContextItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FeedWrapper feed = (FeedWrapper) parent.getAdapter().getItem(position);
        Feed object = feed.getFeed();
        // When the feed limit is reached, the tap does nothing.
        if (UsageLimits.isObjectFeedLimitReached(object)) { // disable jump behavior
            return;
        }

        if (presenter != null) {
            presenter.jumpToFeed(object);
        }
    }

    private void updateFeed(FeedWrapper feed) {
        if (null != adapter) {
            // The row is removed locally at once, without waiting for the unfavorite result. After
            // onDestroy nulls the presenter, only this local removal happens.
            adapter.remove(feed);
            adapter.notifyDataSetChanged();
        }

        if (presenter != null) {
            presenter.unfavoriteFeed(feed.getFeed());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter's audio player is freed, so playing audio stops with the screen.
        if (adapter != null) {
            adapter.release();
        }

        if (presenter != null) {
            presenter.destroy();
            // Nulling the presenter makes the null checks in the click handlers skip it from now
            // on.
            presenter = null;
        }
    }
}
