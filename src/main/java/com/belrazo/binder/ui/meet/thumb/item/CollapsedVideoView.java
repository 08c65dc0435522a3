/*
 * Shows one thumbnail tile of a roster's video, whose layout depends on whether the roster's video
 * is portrait or landscape. The container, surface frame, name view, listener and roster fields
 * all come from VideoThumbItem. initViews can run again: it reuses existing children, adds each
 * only if missing, and resets their sizes for the current orientation. setRoster feeds the
 * roster's video size into updateForSize, which rebuilds the layout only when the orientation
 * flips. The name tag shows only for landscape video.
 */
package com.belrazo.binder.ui.meet.thumb.item;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.belrazo.binder.ui.meet.video.VideoRoster;

public class CollapsedVideoView extends VideoThumbItem
{
    public interface CollapsedClickListener extends VideoThumbItem.ThumbItemListener {
        void onItemClicked(VideoThumbItem view);
    }

    /**
     * Size of the roster's video, not of this view. Both start at 0, so the view counts as
     * landscape until updateForSize sets a taller size.
     */
    private int viewWidth;
    private int viewHeight;

    public CollapsedVideoView(Context context) {
        super(context);
    }

    @Override
    protected void initViews()
    {
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(Color.TRANSPARENT);

        // The null and indexOfChild checks let a second run after an orientation flip update the
        // existing views instead of adding duplicates.
        if (container == null) {
            container = new FrameLayout(getContext());
        }

        int itemWidth = getExpectedWidth();
        int itemHeight = getExpectedHeight();

        LayoutParams lpsFrame = new LayoutParams(itemWidth, itemHeight);
        if (indexOfChild(container) == -1) {
            addView(container);
        }
        container.setLayoutParams(lpsFrame);

        int videoFrameWidth = getExpectedVideoFrameWidth();
        int videoFrameHeight = getExpectedVideoFrameHeight();

        if (surfaceView == null) {
            surfaceView = new VideoFrameLayout(getContext(), this);
            surfaceView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.w("MXVideoCollapsedView", "onClick");
                    // The click is forwarded only when the listener implements
                    // CollapsedClickListener. Otherwise it is logged and dropped.
                    if (CollapsedVideoView.this.listener instanceof CollapsedClickListener) {
                        ((CollapsedClickListener)CollapsedVideoView.this.listener).onItemClicked(CollapsedVideoView.this);
                    }
                }
            });
        }
        FrameLayout.LayoutParams lpsVideoItem = new FrameLayout.LayoutParams(videoFrameWidth, videoFrameHeight);
        // The video frame sits at the bottom of the container, centred across it.
        lpsVideoItem.gravity = Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM;
        if (container.indexOfChild(surfaceView) == -1) {
            container.addView(surfaceView);
        }
        surfaceView.setLayoutParams(lpsVideoItem);

        initMinimizeIcon();
        initExpandIcon();

        if (nameView == null) {
            nameView = new RosterNameView(getContext());
        }

        FrameLayout.LayoutParams lpsNameView = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        if (container.indexOfChild(nameView) == -1) {
            container.addView(nameView);
        }
        lpsNameView.gravity = Gravity.LEFT|Gravity.BOTTOM;
        // Left margin is PADDING plus NAME_MARGIN, so the name lines up inside the padded tile.
        lpsNameView.setMargins(PADDING+NAME_MARGIN, 0, 0, NAME_MARGIN);
        nameView.setLayoutParams(lpsNameView);
    }


    private boolean isPortrait() {
        return viewWidth < viewHeight;
    }

    @Override
    public void setRoster(VideoRoster roster) {
        // Does nothing for a null roster or one that matches the current roster, so repeated calls
        // with the same roster do not relayout.
        if (roster != null && !roster.matchesRoster(this.roster)) {
            super.setRoster(roster);
            updateForSize(roster.getVideoDimension().width, roster.getVideoDimension().height);
        }
    }

    public int getExpectedWidth()
    {
        // The four getExpected methods pick the 1On1 size set for portrait video and the standard
        // set otherwise.
        return isPortrait() ? getItemViewWidth1On1():getItemViewWidth();
    }

    public int getExpectedHeight()
    {
        return isPortrait() ? getItemViewHeight1On1():getItemViewHeight();
    }

    public int getExpectedVideoFrameWidth()
    {
        return isPortrait() ? getVideoFrameWidth1On1() : getVideoFrameWidth();
    }

    public int getExpectedVideoFrameHeight()
    {
        return isPortrait() ? getVideoFrameHeight1On1() : getVideoFrameHeight();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Visibility is set again on each layout, so the name stays hidden for portrait video even
        // if changed elsewhere.
        if (isPortrait()) {
            nameView.setVisibility(View.GONE);
        } else {
            nameView.setVisibility(View.VISIBLE);
        }
    }

    public void updateForSize(int width, int height) {
        boolean isPortraitNew = (width < height);
        // Computed before the fields are overwritten, so the new orientation is compared with the
        // old one.
        boolean isPortraitOld = (viewWidth< viewHeight);

        viewWidth = width;
        viewHeight = height;

        // initViews is only needed on a flip, because only then do the tile and frame sizes
        // change. For example, 640x480 followed by 1280x720 keeps the layout as it is.
        if (isPortraitNew!=isPortraitOld){
            initViews();
        }

        if (isPortrait()) {
            nameView.setVisibility(View.GONE);
        } else {
            nameView.setVisibility(View.VISIBLE);
        }
    }
}
