/*
 * Shows the search screen for one binder: a fixed list with mentions and favorites rows above
 * three result tabs for messages, pages and to-dos. It reads the binder from its arguments, hands
 * it to a BinderSearchPresenterImpl and forwards each query to that presenter. The presenter calls
 * back through the BinderSearchView setters to update the row titles and tab labels with counts.
 * The row list must be built before the presenter is attached, because attaching starts the count
 * loads whose results write to those rows.
 */
package com.belrazo.binder.ui.search.binder;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.search.SearchBaseFragment;
import com.belrazo.binder.ui.search.SearchTagAdapter;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.binder.ui.vo.IconMenuItem;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class BinderSearchFragment extends SearchBaseFragment<Binder2> implements BinderSearchView {

    private BinderSearchPresenter presenter;
    private SearchTagAdapter adapter;
    private IconMenuItem mentionsItem;
    private IconMenuItem favoritesItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new BinderSearchPresenterImpl();

        // When the arguments lack an "entity" BinderObjectVO, bindModel is never called, so the
        // presenter has no loaders and no search service.
        Bundle args = getArguments();
        if (args != null) {
            Object obj = Parcels.unwrap(args.getParcelable("entity"));
            if (obj instanceof BinderObjectVO) {
                Binder2 binder = ((BinderObjectVO) obj).toBinderObject();
                super.setEntity(binder);
                presenter.bindModel(binder);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Builds the mentions and favorites rows before attachView, because the presenter's count
        // callbacks write into mentionsItem and favoritesItem.
        setupResultList();
        presenter.attachView(this);
    }

    @Override
    protected void search(String query) {
        // presenter is assigned in onCreate, so it is null only before then.
        if (presenter != null) {
            presenter.search(query);
        }
    }

    @Override
    protected List<Fragment> createFragments() {
        List<Fragment> fragments = new ArrayList<>();
        FeedSearchFragment feedsFragment = new FeedSearchFragment();
        feedsFragment.setArguments(buildArgs());
        fragments.add(feedsFragment);

        PageSearchFragment pagesFragment = new PageSearchFragment();
        pagesFragment.setArguments(buildArgs());
        fragments.add(pagesFragment);

        BinderSearchUpdater todosFragment = new BinderSearchUpdater();
        todosFragment.setArguments(buildArgs());
        fragments.add(todosFragment);

        return fragments;
    }

    @Override
    protected int[] getTitleResIds() {
        return new int[]{R.string.Messages, R.string.Pages, R.string.To_Do_};
    }

    @Override
    public void setMentionsCount(int count) {
        if (count > 0) {
            mentionsItem.setTitle(String.format("%s(%d)", getString(R.string.Mentions), count));
        } else {
            mentionsItem.setTitle(BinderAppDelegate.getBrandedString(R.string.Mentions));
        }
        // The rows are plain items inside the adapter, so the list is redrawn for the new title to
        // show.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setFavoritesCount(int count) {
        if (count > 0) {
            favoritesItem.setTitle(BinderAppDelegate.getFormattedString(R.string.Favorited_Itemsx, count));
        } else {
            favoritesItem.setTitle(BinderAppDelegate.getBrandedString(R.string.Favorited_Items));
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setMessagesCount(int count) {
        if(tabLayout != null && tabLayout.getTabCount() > 0) {
            if(count > 0) {
                tabLayout.getTabAt(0).setText(String.format("%s (%d)", BinderAppDelegate.getBrandedString(R.string.Messages), count));
            } else {
                tabLayout.getTabAt(0).setText(BinderAppDelegate.getBrandedString(R.string.Messages));
            }
        }
    }

    @Override
    public void setPagesCount(int count) {
        // Same pattern as setMessagesCount, for tab 1.
        if(tabLayout != null && tabLayout.getTabCount() > 1) {
            if(count > 0) {
                tabLayout.getTabAt(1).setText(String.format("%s (%d)", BinderAppDelegate.getBrandedString(R.string.Pages), count));
            } else {
                tabLayout.getTabAt(1).setText(BinderAppDelegate.getBrandedString(R.string.Pages));
            }
        }
    }

    @Override
    public void setTodosCount(int count) {
        // Same pattern for tab 2, the to-do tab.
        if(tabLayout != null && tabLayout.getTabCount() > 2) {
            if(count > 0) {
                tabLayout.getTabAt(2).setText(String.format("%s (%d)", BinderAppDelegate.getBrandedString(R.string.To_Do_), count));
            } else {
                tabLayout.getTabAt(2).setText(BinderAppDelegate.getBrandedString(R.string.To_Do_));
            }
        }
    }

    private void setupResultList() {
        adapter = new SearchTagAdapter(getContext());

        // The ids 0 and 1 given here are the values the click listener below switches on.
        mentionsItem = new IconMenuItem(0, R.drawable.mentioned_me);
        mentionsItem.setTitle(BinderAppDelegate.getBrandedString(R.string.Mentions));
        adapter.add(mentionsItem);
        favoritesItem = new IconMenuItem(1, R.drawable.favorites_items);
        favoritesItem.setTitle(BinderAppDelegate.getBrandedString(R.string.Favorited_Items));
        adapter.add(favoritesItem);

        resultList.setAdapter(adapter);
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Matches on the row id rather than the position; any other id is ignored.
                switch ((int) id) {
                    case 0:
                        openMentions();
                        break;
                    case 1:
                        openFavorites();
                        break;
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Releases the mention and favorite loaders the presenter bound in bindModel.
        if (presenter != null) {
            presenter.destroy();
        }
        super.onDestroy();
    }
}
