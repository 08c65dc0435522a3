/*
 * Builds meet PageFragments for the binder pager. For each position it reads the entity from the
 * base adapter, creates a shared-page fragment for it, and gives that fragment the same
 * PageControl the adapter holds.
 */
package com.belrazo.meetsdk.share;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.util.Log;

public class PageAdapter extends com.belrazo.binder.ui.pager.PageAdapter {
    private static final String TAG = PageAdapter.class.getSimpleName();

    private Page2 page;

    public PageAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Log.d(TAG, "getItem position=" + position);
        com.belrazo.meetsdk.share.PageFragment fragment;

        EntityBase p = getPage(position);
        // A position with no entity gets an empty plain Fragment, so the pager always has a
        // fragment to show.
        if (p == null) {
            return new Fragment();
        }

        if (p instanceof Page2 && ((Page2) p).isSketchPage()) {
            page = (Page2) p;
        }

        // The page control is set on each new fragment, while fragments restored by the manager
        // are rewired by FileShareFragment.
        fragment = com.belrazo.meetsdk.share.PageFragment.newSharedPageInstance(p, position);
        fragment.setPageControl(pageControl);
        return fragment;
    }
}
