/*
 * Hosts the top-level search screen for the profile owner. createFragments supplies a binders tab
 * and, when the enable_search_member flag is on, a contacts tab, while keywords passed to search
 * go to a GlobalSearchPresenter2 created and bound in onCreate, attached in onViewCreated and
 * destroyed in onDestroy. The presenter reports counts that relabel the tabs as a title with the
 * count in parentheses. With enable_search_tag on, the result list shows shortcut tags for
 * mentions, favorites and my to-dos. showFeed opens a feed through the chat SDK's open-feed
 * listener when one is set, else through the search result screen.
 */
package com.belrazo.binder.ui.search.global;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.feature2.FeatureFlags;
import com.belrazo.binder.ui.search.SearchBaseFragment;
import com.belrazo.binder.ui.search.SearchTagAdapter;
import com.belrazo.binder.ui.todo.MyTodoActivity;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.vo.IconMenuItem;
import com.belrazo.sdk.chat.ChatClient;
import com.belrazo.sdk.chat.impl.ChatClientImpl;
import com.belrazo.sdk.chat.impl.DataMapper;
import com.belrazo.sdk.common.ActionListener;

import java.util.ArrayList;
import java.util.List;

public class GlobalSearchScreen extends SearchBaseFragment<Contact> implements GlobalSearchView2 {

    private static final String TAG = GlobalSearchScreen.class.getSimpleName();
    private GlobalSearchScreenPresenter presenter;
    private SearchTagAdapter tagAdapter;

    private IconMenuItem mentionsItem;
    private IconMenuItem favoritesItem;

    public static GlobalSearchScreen newInstance() {
        return new GlobalSearchScreen();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The profile owner becomes the base fragment's entity before the presenter is set up.
        super.setEntity(MyProfileInteractorImpl.getInstance().getOwner());
        presenter = new GlobalSearchPresenter2();
        presenter.bindModel(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without this flag tagAdapter stays null and the mentions and favorites setters do
        // nothing.
        if (FeatureFlags.getInstance().isEnabled(R.bool.enable_search_tag)) {
            initTags();
        }

        presenter.attachView(this);
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.destroy();
            // Clearing the field makes later search calls do nothing.
            presenter = null;
        }

        super.onDestroy();
    }

    @Override
    protected void search(String keyword) {
        if (presenter != null) {
            presenter.search(keyword);
        }
    }

    @Override
    protected List<Fragment> createFragments() {
        List<Fragment> fragmentList = new ArrayList<>();
        // The binder tab is always first, and the contact tab exists only with
        // enable_search_member. setBindersCount and setContactsCount rely on tab indexes 0 and 1
        // following this order.
        fragmentList.add(new GlobalSearchFragment());
        if (FeatureFlags.getInstance().isEnabled(R.bool.enable_search_member)) {
            fragmentList.add(new ContactSearchFragment());
        }
        return fragmentList;
    }

    @Override
    protected int[] getTitleResIds() {
        // Titles in tab order: binders first, contacts second.
        return new int[]{R.string.Binders, R.string.Contacts};
    }

    @Override
    public void setMentionsCount(int count) {
        // Acts only after initTags; it restores the branded mentions title and redraws the tag
        // list.
        if (tagAdapter != null) {
            mentionsItem.setTitle(BinderAppDelegate.getBrandedString(R.string.Mentions));
            tagAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setFavoritesCount(int count) {
        // Same as setMentionsCount, for the favorites tag.
        if (tagAdapter != null) {
            favoritesItem.setTitle(BinderAppDelegate.getBrandedString(R.string.Favorited_Items));
            tagAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setContactsCount(int count) {
        // Tab 1 exists only when the contact tab was created, hence the tab count check; a count
        // of 3 shows the branded Contacts title followed by (3), and 0 or less shows the plain
        // title.
        if (tabLayout != null && tabLayout.getTabCount() > 1) {
            if (count > 0) {
                tabLayout.getTabAt(1).setText(String.format("%s (%d)", BinderAppDelegate.getBrandedString(R.string.Contacts), count));
            } else {
                tabLayout.getTabAt(1).setText(BinderAppDelegate.getBrandedString(R.string.Contacts));
            }
        }
    }

    @Override
    public void setBindersCount(int count) {
        // Same labelling for the binders tab at index 0, which needs at least one tab.
        if (tabLayout != null && tabLayout.getTabCount() > 0) {
            if (count > 0) {
                tabLayout.getTabAt(0).setText(String.format("%s (%d)", BinderAppDelegate.getBrandedString(R.string.Binders), count));
            } else {
                tabLayout.getTabAt(0).setText(BinderAppDelegate.getBrandedString(R.string.Binders));
            }
        }
    }

    @Override
    public void showFeed(Feed feed) {
        // When the chat SDK has an open-feed listener, the feed is mapped to its FeedData and
        // handed over with a null first argument; otherwise the app navigates to the search result
        // screen for the feed's board.
        ActionListener<ChatClient.FeedData> openFeedListener = ChatClientImpl.getInstance()
                .getOpenFeedActionListener();
        if (openFeedListener != null) {
            openFeedListener.onAction(null, DataMapper.mapBinderFeedToFeedData(feed));
        } else {
            Navigator.navigateToSearchResult(getActivity(),
                    null,
                    feed.getBoardId(),
                    0,
                    feed,
                    null);
        }
    }

    private void initTags() {
        // The three tags get ids 0, 1 and 3, and the click handler switches on the clicked row's
        // id with the same values; any other id is ignored. The tag adapter replaces whatever
        // adapter resultList had.
        tagAdapter = new SearchTagAdapter(getContext());
        mentionsItem = new IconMenuItem(0, R.drawable.mentioned_me);
        mentionsItem.setTitle(BinderAppDelegate.getBrandedString(R.string.Mentions));
        tagAdapter.add(mentionsItem);
        favoritesItem = new IconMenuItem(1, R.drawable.favorites_items);
        favoritesItem.setTitle(BinderAppDelegate.getBrandedString(R.string.Favorited_Items));
        tagAdapter.add(favoritesItem);
        IconMenuItem myTodoTag = new IconMenuItem(3, R.drawable.search_todo_item);
        myTodoTag.setTitle(BinderAppDelegate.getBrandedString(R.string.My_To_Do));
        tagAdapter.add(myTodoTag);
        resultList.setAdapter(tagAdapter);
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch ((int) id) {
                    case 0:
                        openMentions();
                        break;
                    case 1:
                        openFavorites();
                        break;
                    case 3:
                        openTodos();
                        break;
                    default:
                        break;
                }
            }
        });

    }

    private void openTodos() {
        // The keyboard is hidden before MyTodoActivity starts.
        UiUtils.hideKeyboard(getContext(), keywordInput);
        UiUtils2.startActivityWithBack(getContext(), MyTodoActivity.class, null, null, true);
    }
}
