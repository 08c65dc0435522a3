/*
 * Backs a RecyclerView grid of Page2 items, one tile per page. getItemViewType maps each page's
 * type to one of four tile layouts. createPageViewHolder inflates that layout and gives it a fixed
 * cell size from applyItemLayoutParams, and bindViewHolder hands the page to a PageViewHolder.
 * Every holder receives the same MultiSelector and whichever listener is set when the holder is
 * created. setPages replaces the whole list and redraws.
 */
package com.belrazo.binder.ui.files;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.util.UiUtils2;

import java.util.ArrayList;
import java.util.List;

public class PageAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference, not copied; getItemCount, getItemViewType and bindViewHolder all read it
     * directly, so it must not be null.
     */
    private List<Page2> pages;

    /**
     * Each PageViewHolder captures the listener when it is created, so setListener should run
     * before holders are created; holders made earlier keep the old value.
     */
    private PageListener listener;

    private MultiSelector selection = new MultiSelector();

    /**
     * Starts with an empty list until setPages, as getItemCount and binding need a non-null list.
     */
    public PageAdapter() {
        this(new ArrayList<Page2>());
    }

    public PageAdapter(List<Page2> pages) {
        super();
        this.pages = pages;
    }

    /**
     * Replaces the list reference and redraws every row.
     */
    public void setPages(List<Page2> pages) {
        this.pages = pages;
        notifyDataSetChanged();
    }

    public void setListener(PageListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindViewHolder((PageViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createPageViewHolder(viewGroup, viewType);
    }

    /**
     * Every tile, whatever its type, gets the fixed grid size from applyItemLayoutParams.
     */
    public PageViewHolder createPageViewHolder(ViewGroup viewGroup, int viewType) {
        View v = null;
        switch (viewType) {
            case 1: // media page
                v = LayoutInflater.from(viewGroup.getContext()).inflate(
                        R.layout.item_page_group_media, viewGroup, false);
                break;

            case 2: // image page
                v = LayoutInflater.from(viewGroup.getContext()).inflate(
                        R.layout.item_page_group_image, viewGroup, false);
                break;

            case 3: // web page
                v = LayoutInflater.from(viewGroup.getContext()).inflate(
                        R.layout.item_page_group_web, viewGroup, false);
                break;
            case 4: // whiteboard page
                v = LayoutInflater.from(viewGroup.getContext()).inflate(
                        R.layout.item_page_group_whiteboard, viewGroup, false);
                break;
            default:
                break;
        }

        applyItemLayoutParams(viewGroup.getContext(), v);

        return new PageViewHolder(v, selection, listener);
    }

    public void bindViewHolder(PageViewHolder holder, int position) {
        Page2 page = pages.get(position);
        holder.bind(page);
    }

    @Override
    public int getItemViewType(int position) {
        Page2 page = pages.get(position);
        // A null entry is shown as an image page (type 2), and bind still receives that null page.
        return page == null ? 2 : getPageViewType(page);
    }

    @Override
    public int getItemCount() {
        return pages.size();
    }

    /**
     * Uses the same page-type groups as FileListAdapter but this adapter's own numbers: type 0
     * gives whiteboard 4, types 20 and 60 give web 3, types 30, 40 and 70 give media 1, and
     * anything else gives image 2.
     */
    private int getPageViewType(Page2 page) {
        int viewType = 2;
        int pageType = page.getPageType();
        switch (pageType) {
            case 0:
                viewType = 4;
                break;
            case 20:
            case 60:
                viewType = 3;
                break;
            case 30:
            case 40:
            case 70:
                viewType = 1;
                break;
            default:
                break;
        }

        return viewType;
    }

    /**
     * Same sizing as in FileListAdapter: a fixed density-scaled size on tablets, and on phones two
     * columns across the screen width, so a 1080-pixel width gives 520 by 618.
     */
    private void applyItemLayoutParams(Context context, View itemView) {
        int w = 0;
        int h = 0;
        if (UiUtils.isTablet(context)) {
            w = (int) (196.0f * UiUtils2.getDisplayDensity(context));
            h = (int) (233.0f * UiUtils2.getDisplayDensity(context));
        } else {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
            int screenW = metrics.widthPixels;
            int padding = 20; // left + right;
            int spacing = 20;
            w = (screenW - padding - spacing) / 2;
            h = (int) (w * 1.1887755f);
        }

        itemView.setLayoutParams(new GridLayoutManager.LayoutParams(w, h));
    }

    /**
     * Passed to every PageViewHolder at creation; page clicks and check changes are reported with
     * the Page2 itself rather than a position.
     */
    public interface PageListener {
        void onPageClick(Page2 page);

        void onPageCheckChanged(Page2 page, boolean checked);
    }
}
