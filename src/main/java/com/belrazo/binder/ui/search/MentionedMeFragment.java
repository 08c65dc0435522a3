/*
 * Hosts the mentions screen. It reads an entity from its arguments, binds the matching model to a
 * MentionedMePresenterImpl, and shows the day-grouped feeds in an expandable list. The presenter
 * is created in onCreate, attached in onViewCreated once the adapter exists, detached in
 * onDestroyView and destroyed in onDestroy. Loaded data reaches the list through showFeeds, which
 * hands it to the adapter and toggles the empty view. A tapped row opens its feed either by
 * navigation or by finishing the activity and posting on the event bus, depending on the kind of
 * entity that started the screen.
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
import android.widget.ExpandableListView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.ui.base.ActionBarCallback;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseSupportFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.event.TaggedRequest;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.util.UsageLimits;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.binder.ui.vo.FeedWrapper;
import com.belrazo.binder.ui.vo.UserObjectVO;
import com.belrazo.binder.ui.widget.ActionBarView;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.parceler.Parcels;

public class MentionedMeFragment extends BaseSupportFragment implements View.OnClickListener, ExpandableListView.OnChildClickListener, ActionBarProvider, MentionedMeView {
    protected MentionedMePresenter presenter;
    protected MentionedMeAdapter adapter;

    /**
     * True when the screen was opened for a user entity. It decides how openFeed opens a feed.
     */
    private boolean fromMentions;

    /**
     * Adds a single Remove item with group 10 and id 100, and onContextItemSelected acts only on
     * that pair.
     */
    private View.OnCreateContextMenuListener contextMenuListener = new View.OnCreateContextMenuListener() {
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v,
                                        ContextMenu.ContextMenuInfo menuInfo) {
            menu.add(10, 100, 0, getString(R.string.Remove));
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new MentionedMePresenterImpl();
        Bundle arguments = super.getArguments();
        if (null != arguments) {
            // The argument is a Parceler-wrapped value object. A user binds the presenter to a
            // user and a binder binds it to a binder object. Any other type leaves the presenter
            // unbound, so attachView requests nothing.
            Object entity = Parcels.unwrap(arguments.getParcelable("entity"));
            if (entity instanceof UserObjectVO) {
                fromMentions = true;
                presenter.bindModel(((UserObjectVO) entity).toUser());
            } else if (entity instanceof BinderObjectVO) {
                fromMentions = false;
                presenter.bindModel(((BinderObjectVO) entity).toBinderObject());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_mentioned_me_list, container, false);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getListView().setEmptyView(view.findViewById(R.id.empty));
        // The adapter must exist before attachView below, because showFeeds passes data to it only
        // when it is non-null.
        adapter = new MentionedMeAdapter();
        ((ExpandableListView) getListView()).setAdapter(adapter);
        ((ExpandableListView) getListView()).setGroupIndicator(null);
        ((ExpandableListView) getListView()).setOnChildClickListener(this);

        ((ExpandableListView) getListView())
            .setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                // Consuming group clicks stops the list from collapsing a day, and the adapter
                // also expands each group as it is drawn.
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                                            long id) {
                    return true;
                }
            });

        // The empty view stays hidden while loading, and showFeeds sets its visibility once data
        // arrives.
        getListView().getEmptyView().setVisibility(View.GONE);
        if (null != presenter) {
            presenter.attachView(this);
        }
    }


    @Override
    public void onDestroyView() {
        // Detaching first means a late load callback finds no view and skips its updates.
        if (null != presenter) {
            presenter.detachView();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (null != presenter) {
            // Releases the feed provider that the presenter bound in onCreate.
            presenter.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // This is the right-hand action-bar text, set to Close in provideActionBar, and it ends
        // the activity with a transition.
        if (id == R.id.btn_right_text) {
            UiUtils2.finishWithTransition(getActivity());
        }
    }

    @Override
    public ActionBarCallback provideActionBar(boolean isRootView) {
        return new ActionBarCallback() {
            @Override
            public void attachActionBar(ActionBarView actionbar) {
                actionbar.setTitle(R.string.Mentions);
                actionbar.hideLeft();
                actionbar.setRightText(R.string.Close);
                actionbar.setHeaderbarBackgroundColor(BinderAppDelegate.getColor(R.color.search_action_bar_bg));
                actionbar.setTitleTextColor(Color.WHITE);
                actionbar.setRightButtonTextColor(Color.WHITE);
            }
        };
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Unpacks the group and child from the packed list position, removes that feed from the
        // adapter and redraws. The removal edits the adapter's collections, which are the
        // presenter's own map and list.
        if (item.getGroupId() == 10 && item.getItemId() == 100) {
            ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo();
            long packedPosition = info.packedPosition;
            int group = ExpandableListView.getPackedPositionGroup(packedPosition);
            int child = ExpandableListView.getPackedPositionChild(packedPosition);
            if (null != adapter) {
                Object childItem = adapter.getChild(group, child);
                if (childItem instanceof FeedWrapper) {
                    FeedWrapper feed = (FeedWrapper) childItem;
                    if (null != adapter) {
                        adapter.removeFeed(feed);
                        adapter.notifyDataSetChanged();
                    }
                    feed.getFeed();
                }
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        FeedWrapper feedVO = (FeedWrapper) adapter.getChild(groupPosition, childPosition);
        Feed feed = feedVO.getFeed();
        // When the feed's usage limit is reached, the click is left unconsumed by returning false.
        // Otherwise the feed opens and the click is consumed.
        if (UsageLimits.isObjectFeedLimitReached(feed)) {
            return false;
        }
        openFeed(feed);
        return true;
    }

    @Override
    public void showFeeds(Map<Date, List<FeedWrapper>> feedsByDate, List<Date> dates) {
        if (null != adapter) {
            adapter.setItems(feedsByDate, dates);
        }
        // The empty view shows only when the map is null or has no days. For example, an empty map
        // shows it and a map with one day of feeds hides it.
        getListView().getEmptyView().setVisibility(null == feedsByDate || feedsByDate.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void openFeed(Feed feed) {
        FragmentActivity parent = getActivity();

        // For a user entity, this navigates to the search result in the feed's board. Otherwise
        // the activity closes and a TaggedRequest with code 128 is posted for bus listeners.
        if (fromMentions) {
            Navigator.navigateToSearchResult(parent, null, feed.getBoardId(), 0, feed, null);
        } else {
            dismissSearch();
            TaggedRequest evt = new TaggedRequest(feed, 128);
            BusProvider.getBus().post(evt);
        }
    }

    /**
     * Hides the keyboard and then finishes the host activity.
     */
    private void dismissSearch() {
        FragmentActivity parent = getActivity();
        UiUtils2.hideKeyboard(parent);
        parent.finish();
    }

}
