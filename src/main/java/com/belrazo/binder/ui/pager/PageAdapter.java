/*
 * Backs a fragment pager with an in-memory list of entities. reloadPages replaces the list and
 * notifies the pager. getItem then builds one PageFragment per position and passes it the shared
 * PageControl. getItemPosition keeps an existing fragment only while its entity still sits at the
 * position it was created for, so reordering or removal forces recreation. setPrimaryItem moves
 * the visible hint to the newly shown fragment and marks it primary. Listeners hear only real
 * changes of the current fragment.
 */
package com.belrazo.binder.ui.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.ui.annotation.pageview.control.PageControl;
import com.belrazo.binder.ui.page.PageFragment;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class PageAdapter extends FragmentStatePagerAdapter {
    private static final String TAG = PageAdapter.class.getSimpleName();

    protected PageControl pageControl;
    /**
     * Held in order, so list indexes are the pager positions; reloadPages empties and refills this
     * same instance rather than replacing it.
     */
    protected List<EntityBase> pages = new ArrayList<>();
    private Fragment currentFragment;
    private OnPrimaryItemChangedListener primaryItemListener;

    public interface OnPrimaryItemChangedListener {
        void onPrimaryItemChanged();
    }

    public PageAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setOnPrimaryItemChangedListener(OnPrimaryItemChangedListener listener) {
        primaryItemListener = listener;
    }

    /**
     * A null argument leaves the current pages and fragments untouched; an empty list clears the
     * pager.
     */
    public void reloadPages(List<EntityBase> allPages) {
        Log.d(TAG, "reload allPages=" + allPages);
        if (allPages == null) {
            Log.e(TAG, "reload(), no pages");
            return;
        }

        pages.clear();
        pages.addAll(allPages);
        super.notifyDataSetChanged();
    }

    /**
     * Out-of-range positions give null instead of throwing, e.g. position 5 or -1 with 5 pages.
     */
    public EntityBase getPage(int position) {
        return (pages != null && pages.size() > position && position >= 0) ? pages.get(position) : null;
    }

    /**
     * Matches with equals and returns the first hit, or -1 for null or no match; the lock is
     * re-entrant, so calling this from getPageNumber while already holding it is fine.
     */
    public int getPagePosition(EntityBase page) {
        Log.d(TAG, "getPagePosition page=" + page);
        if (page == null)
            return -1;

        synchronized (pages) {
            if (pages != null) {
                for (int i =0; i < pages.size(); i++) {
                    EntityBase p = pages.get(i);
                    if (p != null && p.equals(page))
                        return i;
                }
            }
        }

        return -1;
    }

    /**
     * Gives the 1-based number of a page within its own file, counted from where the file's first
     * page sits in the list. Example: first page at index 3 and the page at index 5 gives i = 3,
     * 4, 5 and a result of 3.
     */
    public int getPageNumber(EntityBase page) {
        if (page == null)
            return -1;

        int pageNumber = 0;
        if (page instanceof Page2) {
            BinderFile file = ((Page2)page).getFile();
            if (file != null) {
                Page2 fsPage = file.getFirstPage();
                synchronized (pages) {
                    int nfsPageStartPos = getPagePosition(fsPage);
                    //re-iterate page list
                    if (nfsPageStartPos != -1) {
                        // If the page is never found, the count runs to the end of the list.
                        for (int i = nfsPageStartPos; i < pages.size(); i++) {
                            pageNumber++;
                            EntityBase p = pages.get(i);
                            if (p != null && p.equals(page)) {
                                //page number starts with 1
                                break;
                            }
                        }
                    }
                }
            }
        }

        // Non-Page2 entities, pages without a file, or a first page not in the list all leave the
        // count at 0 and end up as 1.
        return Math.max(pageNumber, 1);
    }

    @Override
    public Fragment getItem(int position) {
        EntityBase page = getPage(position);
        if (page == null) {
            Log.e(TAG, "getItem(), no page at {}", position);
            // A blank fragment keeps the pager from failing on a stale position; getItemPosition
            // reports it as POSITION_NONE, so it is replaced on the next data change.
            return new Fragment();
        }

        PageFragment fragment = PageFragment.newInstance(page, position);
        fragment.setPageControl(pageControl);
        return fragment;
    }

    @Override
    public int getItemPosition(Object item) {
        int index = POSITION_NONE;
        if (pages == null)
            return index;

        // A blank Fragment is not a PageFragment and gets POSITION_NONE.
        if (!(item instanceof PageFragment))
            return index;
        PageFragment fragment = (PageFragment) item;
        EntityBase page = fragment.getEntity();
        if (page != null) {
            index = pages.indexOf(page);
            int position = fragment.getPosition();
            // Example: a fragment made at position 2 whose page now sits at index 3 gets
            // POSITION_NONE and is rebuilt; a page no longer in the list gives -1 and also
            // POSITION_NONE.
            index = (index != -1 && position == index) ? POSITION_UNCHANGED : POSITION_NONE;
        }
        return index;
    }

    @Override
    public int getCount() {
        return (pages == null) ? 0 : pages.size();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);

        if (object == null) {
            return;
        }

        Fragment fragment = (Fragment) object;
        // Without this early return, each repeated call for the same page would toggle hints again
        // and re-notify the listener.
        if (fragment == currentFragment)
            return;

        if (currentFragment != null) {
            currentFragment.setUserVisibleHint(false);
        }

        if (fragment != null) {
            fragment.setUserVisibleHint(true);
        }

        currentFragment = fragment;
        if (currentFragment instanceof PageFragment) {
            PageFragment pageFragment = (PageFragment) currentFragment;
            // The current PageControl is passed on again, since it may have been set after this
            // fragment was created in getItem.
            pageFragment.setPageControl(pageControl);
            if (pageFragment.isWebPage() || pageFragment.isLocationPage()) {
                // pageControl must be set through setPageControl before a web or location page
                // becomes primary.
                pageControl.dismissPopups();
            }
            ((PageFragment) currentFragment).setPrimary(true);
        }
        // Reached only when the primary fragment actually changed.
        if (primaryItemListener != null) {
            primaryItemListener.onPrimaryItemChanged();
        }
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    public void setPageControl(PageControl pageControl) {
        this.pageControl = pageControl;
    }
}
