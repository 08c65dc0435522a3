/*
 * Hosts the scrolling thumbnail list, with a collapse icon over its top-left corner and a minimize
 * icon over its top-right corner. It listens to the list's scroll callbacks, hiding both icons
 * while a scroll runs and showing them again when it ends. Icon clicks go to the ThumbItemListener
 * set through setOnItemListener, and item-change and item-click listeners are passed straight to
 * the list. onLayout positions every child itself, sizing both icons as squares from the minimize
 * drawable's bitmap width.
 */
package com.belrazo.binder.ui.meet.thumb.list;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.meet.thumb.item.VideoThumbItem;

public class VideoThumbsContainer extends FrameLayout implements ThumbsListView.ThumbsScrollListener {

    /**
     * Shared by all instances and stays 0 until getMinimizeIconSize first reads the drawable.
     */
    private static int cachedMinimizeIconWidth;

    private ThumbsListView thumbsListView;
    private VideoThumbItem.ThumbItemListener listener;
    private ImageView collapseIcon;
    private ImageView minimizeIcon;

    public VideoThumbsContainer(Context context) {
        super(context);
        initChildViews();
    }

    private void initChildViews() {
        // These are raw pixels, not density-scaled. onLayout lays the list out over the full
        // bounds, so these margins do not take effect there.
        int margin = 2;
        thumbsListView = new ThumbsListView(getContext());
        FrameLayout.LayoutParams lps = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lps.gravity = Gravity.CENTER;
        lps.bottomMargin = margin;
        lps.topMargin = margin;
        this.addView(thumbsListView);
        thumbsListView.setLayoutParams(lps);
        // Registers this container for the scroll start and finish callbacks that toggle the
        // icons.
        thumbsListView.setOnVideoListViewListener(this);
        // The list is added first so that both icons draw above it.
        initCollapseIcon();
        initMinimizeIcon();
    }

    private void initCollapseIcon() {
        FrameLayout.LayoutParams lpsIcon = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpsIcon.gravity = Gravity.LEFT | Gravity.TOP;
        collapseIcon = new ImageView(getContext());
        collapseIcon.setId(R.id.iv_video_collapse);

        collapseIcon.setImageResource(R.drawable.video_thumbs_collapse);

        this.addView(collapseIcon);
        collapseIcon.setLayoutParams(lpsIcon);

        collapseIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are dropped while no item listener is set.
                if(listener != null)
                    listener.onCollapseClick();
            }
        });
    }

    private void initMinimizeIcon() {
        FrameLayout.LayoutParams lpsIconRight = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        minimizeIcon = new ImageView(getContext());
        minimizeIcon.setId(R.id.iv_video_minimize);
        this.minimizeIcon.setImageResource(R.drawable.video_thumbs_minimize);
        this.addView(minimizeIcon);
        lpsIconRight.gravity = Gravity.RIGHT | Gravity.TOP;
        minimizeIcon.setLayoutParams(lpsIconRight);

        minimizeIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null)
                    listener.onMinimizeClick();
            }
        });

    }

    public ThumbsListView getThumbsListView() {
        return thumbsListView;
    }

    public void setOnItemListener(VideoThumbItem.ThumbItemListener i) {
        this.listener = i;
    }

    public void setOnItemChangedListener(ThumbsListView.ThumbsListItemListener i) {
        // The listener is dropped if the list is null, but the constructor always creates the
        // list.
        if(thumbsListView != null)
            thumbsListView.setOnItemChangedListener(i);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener l){
        thumbsListView.setOnItemClickListener(l);
    }

    public void showIcons() {
        collapseIcon.setVisibility(VISIBLE);
        minimizeIcon.setVisibility(VISIBLE);
    }

    public void hideIcons() {
        // Uses GONE rather than the INVISIBLE used by the item's icons. onLayout still gives the
        // icons bounds either way.
        collapseIcon.setVisibility(GONE);
        minimizeIcon.setVisibility(GONE);
    }

    @Override
    public void onScrollStarted() {
        hideIcons();
    }

    @Override
    public void onScrollFinished() {
        showIcons();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Margins and gravity from the layout params are ignored here. For a 340 px wide container
        // with a 40 px icon, the list fills the container, collapse spans 0..40 and minimize spans
        // 300..340, both from 0 to 40 vertically.
        int myWidth = right - left;
        int myHeight = bottom - top;
        thumbsListView.layout(0, 0, myWidth, myHeight);

        int nIconWidth = getMinimizeIconSize();
        int t = 0;
        collapseIcon.layout(0, t, nIconWidth, t + nIconWidth);
        minimizeIcon.layout(myWidth - nIconWidth, t, myWidth, t + nIconWidth);
    }

    private static int getMinimizeIconSize() {
        // A value of 0 means not yet read. The drawable must load as a BitmapDrawable, and its
        // width is used for both sides of each icon.
        if(cachedMinimizeIconWidth == 0)
            cachedMinimizeIconWidth = ((BitmapDrawable)BinderAppDelegate.getDrawable(R.drawable.video_thumbs_minimize)).getBitmap().getWidth();
        return cachedMinimizeIconWidth;
    }
}
