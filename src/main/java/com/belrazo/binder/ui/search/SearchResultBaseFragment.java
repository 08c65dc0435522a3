/*
 * Base for search result fragments. It inflates the shared result-list layout, keeps its progress
 * bar for subclasses, and offers a case-insensitive substring match for filtering.
 */
package com.belrazo.binder.ui.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.BaseSupportFragment;

public abstract class SearchResultBaseFragment extends BaseSupportFragment {
    private static final String TAG = SearchResultBaseFragment.class.getSimpleName();
    protected ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_searchresult_list, container, false);
        progressBar = (ProgressBar) contentView.findViewById(R.id.pb_loading);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstance) {
        super.onViewCreated(view, savedInstance);
    }

    /**
     * Returns false when either string is null or empty. Otherwise both strings are lowercased in
     * the default locale and tested with indexOf. Example: "Project Plan" and "plan" give "project
     * plan", where "plan" is found at 8, so the result is true.
     */
    protected boolean matchesKeyword(String srcString, String keyword) {
        if (TextUtils.isEmpty(srcString)) {
            return false;
        }
        if (TextUtils.isEmpty(keyword)) {
            return false;
        }

        boolean matches = false;
        String lowerCaseSrcString = srcString.toLowerCase();
        String lowerCaseKeyword = keyword.toLowerCase();
        int pos = lowerCaseSrcString.indexOf(lowerCaseKeyword);
        if (pos != -1) {
            matches = true;
        }
        return matches;
    }
}
