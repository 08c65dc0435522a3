package com.belrazo.binder.ui.search;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.binder.ui.vo.UserObjectVO;
import com.belrazo.binder.ui.widget.ClearableEditText;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

/**
 * Abstract search screen for one entity type. It holds a keyword box, a cancel button, and a
 * ViewSwitcher whose child 0 is the default tab pager and whose child 1 is the results. It also
 * keeps a child back stack for the mentions and favorites screens. Subclasses supply the tab
 * fragments, their title resources and search(keyword). setEntity decides which arguments
 * buildArgs passes to the screens it opens. A search action with a non-empty keyword switches to
 * results and calls search; once the text becomes empty, the default page returns.
 */
public abstract class SearchBaseFragment<T extends EntityBase> extends BaseFragment2 implements ClearableEditText.OnEventListener {
    private Button cancelButton;
    protected ClearableEditText keywordInput;
    protected ListView resultList;
    protected TabLayout tabLayout;
    protected ViewPager pager;

    /**
     * Stays null until setEntity is called; while it is null, buildArgs returns null.
     */
    private T entity;
    private TabAdapter pagerAdapter;
    private ViewSwitcher resultSwitcher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        resultList = (ListView) view.findViewById(R.id.main_search_result_listview);
        tabLayout = (TabLayout) view.findViewById(R.id.main_search_result_tabs);

        cancelButton = (Button) view.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiUtils2.hideKeyboard(getActivity());
                // Cancel finishes the whole activity, not just this fragment.
                getActivity().finish();
            }
        });

        keywordInput = (ClearableEditText) view.findViewById(R.id.msb_keyword);
        keywordInput.setOnEventListener(this);
        keywordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action with non-empty text is consumed. An empty keyword
                // returns false and leaves the event to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String keyword = keywordInput.getText().toString();
                    if (!TextUtils.isEmpty(keyword)) {
                        // resultSwitcher is looked up at the end of onViewCreated, but this
                        // listener only fires on later user input, so it is set by then.
                        resultSwitcher.setDisplayedChild(1);
                        UiUtils2.hideSoftKeyboard(getContext(), keywordInput);
                        search(keyword);
                        return true;
                    }
                }
                return false;
            }
        });

        pager = (ViewPager) view.findViewById(R.id.vp_pager);
        // Keeps pages within two positions of the current one alive. For example, with three tabs,
        // every page stays created.
        pager.setOffscreenPageLimit(2);
        // The subclass hooks run once per view creation. The title array must index the same way
        // as the fragment list, or getPageTitle goes out of bounds.
        pagerAdapter = new TabAdapter(getChildFragmentManager(), createFragments(), getTitleResIds());
        pager.setAdapter(pagerAdapter);

        // The tabs are built after the adapter is set, so they take their titles from
        // getPageTitle.
        tabLayout.setupWithViewPager(pager);

        resultSwitcher = (ViewSwitcher) view.findViewById(R.id.search_result_container);
    }

    protected void setEntity(T entity) {
        this.entity = entity;
    }

    protected void openMentions() {
        UiUtils.hideKeyboard(getContext(), keywordInput);

        Bundle args = buildArgs();

        MentionedMeFragment f = (MentionedMeFragment) Fragment.instantiate(getContext(),
                MentionsFragment.class.getName(), args);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // Added over the current content rather than replacing it. The back-stack entry lets the
        // opened screen pop itself away.
        ft.add(R.id.stack_container, f, null);
        ft.setTransition(0);
        ft.addToBackStack(null);
        // Commits even after state has been saved, at the cost of possibly losing the transaction
        // on restore.
        ft.commitAllowingStateLoss();
    }

    protected void openFavorites() {
        UiUtils.hideKeyboard(getContext(), keywordInput);

        Bundle args = buildArgs();

        FavoriteListFragment target = (FavoriteListFragment) Fragment.instantiate(getContext(),
                FavoritedItemsFragment.class.getName(), args);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.add(R.id.stack_container, target, null);
        ft.setTransition(0);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    protected Bundle buildArgs() {
        // A Contact becomes a UserObjectVO and a Binder2 becomes a BinderObjectVO, each with its
        // item and object ids copied. Anything else, including null, yields a null Bundle.
        Bundle args = null;
        if (entity instanceof Contact) {
            args = new Bundle();
            UserObjectVO value = new UserObjectVO();
            value.setItemId(entity.getItemId());
            value.setObjectId(entity.getObjectId());
            args.putParcelable("entity", Parcels.wrap(value));
        } else if (entity instanceof Binder2) {
            args = new Bundle();
            BinderObjectVO value = new BinderObjectVO();
            value.setItemId(entity.getItemId());
            value.setObjectId(entity.getObjectId());
            args.putParcelable("entity", Parcels.wrap(value));
        }
        return args;
    }

    @Override
    public void onClear() {

    }

    @Override
    public void onTextChanged(String text) {
        // when the text changed and empty, show the default page.
        if (TextUtils.isEmpty(text)) {
            resultSwitcher.setDisplayedChild(0);
        }
    }

    protected abstract List<Fragment> createFragments();

    protected abstract void search(String keyword);

    protected abstract int[] getTitleResIds();

    private class TabAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;
        private int[] titleResIds;

        public TabAdapter(FragmentManager fm, List<Fragment> fragments, int[] titleResIds) {
            super(fm);
            this.fragments = fragments;
            // A null fragment list becomes empty, so the pager shows zero pages.
            if (this.fragments == null) {
                this.fragments = new ArrayList<>();
            }
            this.titleResIds = titleResIds;
        }

        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // With no title ids, the PagerAdapter default is used, which yields a null title.
            return titleResIds == null ? super.getPageTitle(position) : BinderAppDelegate.getBrandedString(titleResIds[position]);
        }
    }
}
