/*
 * Wraps a VideoSurfaceContainer in a coloured frame. An inner border layout fills the view, and
 * the container is inset 2 px on each side, so the border's background shows as a 2 px outline.
 * Callers change the outline with setSurfaceFrameColor or setSelected. The listener passed in is
 * handed straight to the surface container.
 */
package com.belrazo.binder.ui.meet.thumb.item;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;

public class VideoFrameLayout extends FrameLayout {
    private FrameLayout borderLayout;
    private VideoSurfaceContainer surfaceContainer;
    VideoSurfaceContainer.SurfaceContainerListener listener;

    public VideoFrameLayout(Context context, VideoSurfaceContainer.SurfaceContainerListener listener) {
        super(context);
        // Must be set before initViews, which passes it to the surface container.
        this.listener = listener;
        initViews();
    }

    protected void initViews() {
        setBackgroundResource(android.R.color.background_dark);
        LayoutParams lps = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        borderLayout = new FrameLayout(getContext());
        addView(borderLayout);
        borderLayout.setLayoutParams(lps);

        surfaceContainer = new VideoSurfaceContainer(getContext());
        surfaceContainer.setOnSurfaceContainerViewListener(listener);
        LayoutParams lpsSurfaceView = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // These margins match the 2 px inset used in onLayout, which sets the actual bounds.
        lpsSurfaceView.setMargins(2, 2, 2, 2);
        lpsSurfaceView.gravity = Gravity.CENTER;
        borderLayout.addView(surfaceContainer);
        borderLayout.setBackgroundColor(Color.GRAY);
        surfaceContainer.setLayoutParams(lpsSurfaceView);
    }

    public void setSurfaceFrameColor(int color) {
        borderLayout.setBackgroundColor(color);
    }

    @Override
    public void setSelected(boolean bSelected)
    {
        if (borderLayout != null) {
            if (bSelected) {
                // Selected frames get a blue outline, and deselecting sets grey rather than
                // restoring an earlier colour from setSurfaceFrameColor.
                borderLayout.setBackgroundColor(Color.rgb(0x14, 0x82, 0xD5));
            } else {
                borderLayout.setBackgroundColor(Color.GRAY);
            }
        }
    }

    public VideoSurfaceContainer getSurfaceContainer() {
        return surfaceContainer;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int myWidth = right - left;
        int myHeight = bottom - top;

        borderLayout.layout(0, 0, myWidth, myHeight);
        // Leaves a 2 px strip on every side where the border colour shows. For example, a 200x150
        // frame gets a 196x146 container at (2,2).
        surfaceContainer.layout(2, 2, myWidth-2, myHeight-2);
    }
}
