/*
 * Holds either a default avatar image or a render view from the meeting SDK, plus a centred
 * loading spinner. addRenderView swaps in a render view, clears the avatar bitmap and notifies the
 * listener. removeRenderView does the reverse, restoring the avatar image and notifying again.
 * onLayout stretches the render view, or the avatar when there is no render view, to the full
 * container, then sizes the spinner from the height. setZOrderOnTop sends a Z-order flag to each
 * SurfaceView inside the current render view.
 */
package com.belrazo.binder.ui.meet.thumb.item;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.belrazo.binder.R;
import com.belrazo.meetsdk.RenderViewGroup;

public class VideoSurfaceContainer extends FrameLayout {

    public interface SurfaceContainerListener
    {
        void onRenderViewAttached(ViewGroup renderView);
        void onRenderViewDetached();
    }
    // for debug
    private static final String TAG = VideoSurfaceContainer.class.getSimpleName();

    private RenderViewGroup renderView;
    private ImageView avatarView;
    private ProgressBar loadingBar;
    /**
     * Receives attach and detach events. It may be null, and then those events are not reported.
     */
    private SurfaceContainerListener listener;

    public void setOnSurfaceContainerViewListener(SurfaceContainerListener listener) {
        this.listener = listener;
    }

    private boolean horizontalFlip;

    public VideoSurfaceContainer(Context context) {
        super(context);
        initViews();
    }

    private void initViews()
    {
        avatarView = new ImageView(getContext());
        FrameLayout.LayoutParams lps = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lps.gravity = Gravity.CENTER;
        addView(avatarView);
        avatarView.setLayoutParams(lps);
        avatarView.setScaleType(ImageView.ScaleType.FIT_XY);
        avatarView.setImageResource(R.drawable.video_default_avatar);

        loadingBar = new ProgressBar(getContext());
        // The spinner's real size is set in onLayout, and it starts hidden.
        loadingBar.setMinimumHeight(30);
        addView(loadingBar);
        FrameLayout.LayoutParams lpsLoading = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lpsLoading.gravity = Gravity.CENTER;
        loadingBar.setLayoutParams(lpsLoading);
        loadingBar.setIndeterminate(false);
        loadingBar.setVisibility(View.GONE);

    }
    public void setZOrderOnTop(boolean bTop) {
        Log.d(TAG, "bTop=" + bTop + " childs=" + getChildCount());
        // Only direct children of the render view are checked. For each SurfaceView, both the
        // on-top and media-overlay flags are set to the same value.
        if (renderView != null && renderView.getChildCount() > 0) {
            for (int i = 0; i < renderView.getChildCount(); ++i) {
                View child = renderView.getChildAt(i);
                if (child instanceof SurfaceView) {
                    ((SurfaceView) child).setZOrderOnTop(bTop);
                    ((SurfaceView) child).setZOrderMediaOverlay(bTop);
                }
            }
        }
    }

    public void showLoadingBar(boolean bShow) {
        Log.d(TAG, "showProgressingBar bShow=" + bShow);
        if (loadingBar != null) {
            if (bShow) {
                // Removing and re-adding moves the spinner to the last child, so it is drawn above
                // a render view added after it.
                removeView(loadingBar);
                addView(loadingBar);
                loadingBar.setVisibility(View.VISIBLE);
            } else {
                loadingBar.setVisibility(View.GONE);
            }
        }
    }

    public void addRenderView(RenderViewGroup renderView) {
        // At most one render view is held at a time, and a previous one is removed before the new
        // one is added.
        if (this.renderView != null) {
            removeView(this.renderView);
        }
        addView(renderView);
        this.renderView = renderView;
        FrameLayout.LayoutParams lpsRenderView = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.renderView.setLayoutParams(lpsRenderView);
        // Clears the avatar image, so only the render view shows.
        avatarView.setImageBitmap(null);
        if (listener != null) {
            listener.onRenderViewAttached(renderView);
        }
        Log.d(TAG, "addRenderView childCnt=" + this.renderView.getChildCount());
    }

    public void removeRenderView() {
        // Does nothing and does not call the listener when no render view is present.
        if (renderView != null) {
            Log.d(TAG, "removeRenderView childs=" + renderView.getChildCount());
            removeView(renderView);
            renderView = null;
            // Restores the default avatar, so the tile shows an image again after the video
            // leaves.
            avatarView.setImageResource(R.drawable.video_default_avatar);
            if ( listener != null ) {
                listener.onRenderViewDetached();
            }
        }
    }

    public RenderViewGroup getRenderView() {
        return renderView;
    }

    public void layoutRenderView() {
        if (renderView!=null)
        {
            renderView.layout(0, 0, getWidth(), getHeight());
        }
    }

    public void setHorizontalFlip(boolean bFlip) {
        // Only stores the flag and logs when it is enabled. Nothing in this class reads
        // horizontalFlip.
        horizontalFlip = bFlip;
        if (horizontalFlip) {
            Log.d(TAG, "enable horizontal flip");
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int myWidth = right - left;
        int myHeight = bottom - top;
        Log.d(TAG, "onLayout myWidth=" + myWidth);
        // Only one of the avatar and the render view is laid out in each pass.
        if (renderView!=null) {
            int width =myWidth;
            int height=myHeight;
            renderView.layout(0, 0, width, height);
        } else {
            avatarView.layout(0, 0, myWidth, myHeight);
        }
        // The spinner is a square one quarter of the height, capped at 120 px. For example, a
        // height of 720 gives 180, which is capped to 120, while 200 gives 50. It is then centred.
        int loadingBarWidth = myHeight/4;
        if (loadingBarWidth>120) {
            loadingBarWidth = 120;
        }
        int loadingLeft = (myWidth - loadingBarWidth)/2;
        int loadingTop = (myHeight - loadingBarWidth)/2;
        loadingBar.layout(loadingLeft, loadingTop, loadingLeft+loadingBarWidth, loadingTop+loadingBarWidth);
    }
}
