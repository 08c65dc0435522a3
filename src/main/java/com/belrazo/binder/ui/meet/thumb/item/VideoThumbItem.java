/*
 * Builds one thumbnail tile for a video meeting list: a vertical LinearLayout holding a
 * FrameLayout that stacks the video frame, two corner icons and a name label. Static helpers size
 * the tile from density-scaled constants plus half the collapse icon's bitmap width, which leaves
 * a strip above the bottom-aligned frame for the icons. setRoster pushes roster data into the
 * label, the selected state and the loading bar, and keeps the replaced roster in lastRoster. Icon
 * clicks go to a ThumbItemListener that may be set at any time, and onTouchEvent consumes touches
 * that land on a visible icon.
 */
package com.belrazo.binder.ui.meet.thumb.item;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.meet.video.VideoRoster;
import com.belrazo.mxvideo.IMXAVConfig;

public class VideoThumbItem extends LinearLayout
    implements VideoSurfaceContainer.SurfaceContainerListener
{
    private final static String TAG = VideoThumbItem.class.getSimpleName();
    // Video frame width of video thumbnail view in ListView.
    static final int VIDEO_FRAME_WIDTH =  Math.round(160 * IMXAVConfig.MX_DENSITY);
    // Video frame height of video thumbnail view in ListView.
    static final int VIDEO_FRAME_HEIGHT =  Math.round(90 * IMXAVConfig.MX_DENSITY);
    // Video frame width of video thumbnail view in ListView.
    static final int VIDEO_FRAME_WIDTH_1ON1 =  Math.round(96 * IMXAVConfig.MX_DENSITY);
    // Video frame height of video thumbnail view in ListView.
    static final int VIDEO_FRAME_HEIGHT_1ON1 =  Math.round(150 * IMXAVConfig.MX_DENSITY);

    /**
     * One density-scaled pixel, counted twice in the item height, once above and once below the
     * frame.
     */
    static final int BORDER_WIDTH = Math.round(1 * IMXAVConfig.MX_DENSITY);
    // Padding width of one item in ListView
    static final int PADDING = Math.round(5 * IMXAVConfig.MX_DENSITY);
    static final int NAME_MARGIN = BinderAppDelegate.getDimensionPixelSize(R.dimen.video_text_name_margin);

    /**
     * The expand and minimize icons here fire onExpandClick and onMinimizeClick;
     * VideoThumbsContainer fires onCollapseClick and onMinimizeClick from its own icons.
     */
    public interface ThumbItemListener{
        void onCollapseClick();
        void onExpandClick();
        void onMinimizeClick();
    }

    /**
     * Frame width plus PADDING on both sides. At density 2 this is 320 + 2 * 10 = 340 px.
     */
    public static int getItemViewWidth() {
        return getVideoFrameWidth() + PADDING * 2;
    }
    public static int getItemViewHeight() {
        // The collapse icon's bitmap width also serves as its height. Half of it is added above
        // the frame, so at density 2 with a 40 px icon the height is 180 + 2 + 20 = 202 px.
        int iconHeight = getCollapseIconSize();
        return getVideoFrameHeight() + BORDER_WIDTH * 2 + (iconHeight / 2);
    }
    /**
     * Same sums for the 1-on-1 frame. initViews sizes the tile with the standard frame only.
     */
    public static int getItemViewWidth1On1() {
        return getVideoFrameWidth1On1() + PADDING * 2;
    }
    public static int getItemViewHeight1On1() {
        int iconHeight = getCollapseIconSize();
        return getVideoFrameHeight1On1() + BORDER_WIDTH * 2 + (iconHeight / 2);
    }
    public static int getVideoFrameWidth() {
        return VIDEO_FRAME_WIDTH;
    }

    public static int getVideoFrameHeight() {
        return VIDEO_FRAME_HEIGHT;
    }
    public static int getVideoFrameWidth1On1() {
        return VIDEO_FRAME_WIDTH_1ON1;
    }

    public static int getVideoFrameHeight1On1() {
        return VIDEO_FRAME_HEIGHT_1ON1;
    }

    protected ThumbItemListener listener;
    protected FrameLayout container;
    protected VideoFrameLayout surfaceView;
    protected ImageView minimizeIcon;
    protected ImageView expandIcon;
    protected RosterNameView nameView;
    /**
     * Shared by all instances and stays 0 until getCollapseIconSize first reads the drawable.
     */
    private static int collapseIconWidth;

    protected VideoRoster roster;
    /**
     * Holds the roster that the last non-null setRoster call replaced. It is reset only by
     * clearLastRoster.
     */
    protected VideoRoster lastRoster;


    public void setOnVideoThumbItemListener(ThumbItemListener listener) {
        this.listener = listener;
    }

    public VideoThumbItem(Context context)
    {
        // The constructor calls initViews, so a subclass override of it runs before that
        // subclass's own field initialisers.
        super(context);
        initViews();
    }

    protected void initViews() {
        setOrientation(VERTICAL);
        setBackgroundColor(0);

        container = new FrameLayout(getContext());
        // The container takes the full item size. Because the frame is bottom-aligned, the extra
        // half-icon height stays free at the top for the icons.
        LinearLayout.LayoutParams lpsFrame = new LinearLayout.LayoutParams(getItemViewWidth(), getItemViewHeight());
        addView(container);
        container.setLayoutParams(lpsFrame);


        surfaceView = new VideoFrameLayout(getContext(), this);
        FrameLayout.LayoutParams lpsVideoItem = new FrameLayout.LayoutParams(getVideoFrameWidth(), getVideoFrameHeight());
        lpsVideoItem.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        container.addView(surfaceView);
        surfaceView.setLayoutParams(lpsVideoItem);

        // FrameLayout draws children in the order they were added, so the icons draw over the
        // video and the name label, added last, draws over everything.
        initMinimizeIcon();
        initExpandIcon();

        nameView = new RosterNameView(getContext());
        FrameLayout.LayoutParams lpsNameView = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        container.addView(nameView);
        lpsNameView.gravity = Gravity.LEFT| Gravity.BOTTOM;
        // The frame is centred with PADDING on each side, so this left margin puts the label
        // NAME_MARGIN inside the frame's left edge.
        lpsNameView.setMargins(PADDING + NAME_MARGIN, 0, 0 , NAME_MARGIN);
        nameView.setLayoutParams(lpsNameView);
    }

    protected void initExpandIcon() {
        // Builds the icon only once; a later call finds it set and does nothing.
        if(expandIcon == null) {
            FrameLayout.LayoutParams lpsIconRight = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if(expandIcon == null) {
                expandIcon = new ImageView(getContext());
                expandIcon.setId(R.id.iv_video_expand);
            }
            expandIcon.setImageResource(R.drawable.video_thumbs_expand);
            if(container.indexOfChild(expandIcon) == -1) {
                container.addView(expandIcon);
            }

            lpsIconRight.gravity = Gravity.LEFT | Gravity.TOP;
            expandIcon.setLayoutParams(lpsIconRight);
            // The icon stays hidden until showExpandIcon is called.
            expandIcon.setVisibility(INVISIBLE);
            expandIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks are dropped while no listener is set.
                    if (listener != null)
                        listener.onExpandClick();
                }
            });
        }
    }

    protected void initMinimizeIcon() {
        if (minimizeIcon == null) {
            FrameLayout.LayoutParams lpsIcon = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Top-right corner, opposite the top-left expand icon.
            lpsIcon.gravity = Gravity.RIGHT | Gravity.TOP;
            if (minimizeIcon == null) {
                minimizeIcon = new ImageView(getContext());
                minimizeIcon.setId(R.id.iv_video_minimize);

            }
            minimizeIcon.setImageResource(R.drawable.video_thumbs_minimize);
            if (container.indexOfChild(minimizeIcon) == -1) {
                container.addView(minimizeIcon);
            }
            minimizeIcon.setLayoutParams(lpsIcon);
            minimizeIcon.setVisibility(INVISIBLE);
            minimizeIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null)
                        listener.onMinimizeClick();
                }
            });
        }
    }


    protected void updateNameView() {
        // Does nothing until a roster has been set.
        if (roster != null)
            nameView.setNameAndPresenter(roster.getName(), roster.isPresenter());
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Returns true, consuming the event, only when the touch point lies inside the bounds of a
        // visible icon. Any other touch returns false and goes back to the parent. Icon bounds are
        // relative to the container, which is this layout's first child.
        Rect viewRect = new Rect();
        if (minimizeIcon.getVisibility() == View.VISIBLE) {
            viewRect.set(minimizeIcon.getLeft(), minimizeIcon.getTop(), minimizeIcon.getRight(), minimizeIcon.getBottom());
            if (viewRect.contains((int) e.getX(), (int) e.getY()))
                return true;
        }
        if (expandIcon.getVisibility() == View.VISIBLE) {
            viewRect.set(expandIcon.getLeft(), expandIcon.getTop(), expandIcon.getRight(), expandIcon.getBottom());
            if (viewRect.contains((int) e.getX(), (int) e.getY()))
                return true;
        }
        return false;
    }

    public void showExpandIcon() {
        Log.d(TAG, "showLeftIconAsExpand mIvLeft=" + expandIcon);
        if (expandIcon != null) {
            // The image is reset to the expand drawable on every show.
            expandIcon.setImageResource(R.drawable.video_thumbs_expand);
            expandIcon.setVisibility(View.VISIBLE);
        }
    }
    public void hideExpandIcon() {
        if (expandIcon != null)
            expandIcon.setVisibility(View.INVISIBLE);
    }

    /**
     * Uses INVISIBLE rather than GONE, so the hidden icon keeps its place in the container.
     */
    public void setMinimizeIconVisible(boolean bShow) {
        Log.d(TAG, "showLeftIcon bShow=" + bShow);
        if (minimizeIcon != null) {
            if (bShow){
                minimizeIcon.setVisibility(View.VISIBLE);
            }
            else {
                minimizeIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * An item with no roster matches any roster. A null argument also matches when the current id
     * is empty. Otherwise a null argument does not match, and the ids are compared with equals.
     */
    public boolean isSameRoster(VideoRoster roster) {
        if(this.roster == null || (roster == null && this.roster.getRosterId().isEmpty()))
            return true;
        if(roster == null)
            return false;
        String id1 = roster.getRosterId();
        String id2 = this.roster.getRosterId();
        return id1.equals(id2);
    }
    /**
     * Set roster of this item
     *
     * @param roster
     *            the {@link VideoRoster} to be set
     */
    public void setRoster(VideoRoster roster)
    {
        // A null roster is ignored and leaves both roster and lastRoster unchanged, so this method
        // cannot clear the roster.
        if (roster != null) {
            lastRoster = this.roster;
            this.roster = roster;
            updateNameView();
            // The selected state follows the roster's active flag, and a blocked roster shows the
            // loading bar over the frame.
            setSelected(roster.isActive());

            setProgressVisible(roster.isBlocked());
        }
    }

    /**
     * Get roster of this item
     *
     * @return the {@link VideoRoster}
     */
    public VideoRoster getRoster()
    {
        return this.roster;
    }

    public VideoRoster getLastRoster() {
        return this.lastRoster;
    }

    public void clearLastRoster() {
        this.lastRoster = null;
    }

    @Override
    public void onRenderViewAttached(ViewGroup renderView) {
    }

    @Override
    public void onRenderViewDetached() {
    }

    public VideoSurfaceContainer getSurfaceContainer() {
        // Returns null only when surfaceView has not been built.
        return surfaceView != null ? surfaceView.getSurfaceContainer() : null;
    }
    public void setProgressVisible(boolean bShow) {
        Log.d(TAG, "showProgressingBar bShow=" + bShow);
        // Does nothing when the frame has no surface container.
        if (surfaceView != null && surfaceView.getSurfaceContainer() != null)
            surfaceView.getSurfaceContainer().showLoadingBar(bShow);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A plain pixel count passed as a MeasureSpec decodes as UNSPECIFIED mode with that size.
        // The parent's width constraint is therefore replaced, while the height spec passes
        // through unchanged.
        super.onMeasure(VideoThumbItem.getItemViewWidth(), heightMeasureSpec);
    }

    private static int getCollapseIconSize() {
        // A value of 0 means the width has not been read yet. The cast requires the resource to
        // load as a BitmapDrawable, or a ClassCastException is thrown.
        if(collapseIconWidth == 0)
            collapseIconWidth = ((BitmapDrawable)BinderAppDelegate.getDrawable(R.drawable.video_thumbs_collapse)).getBitmap().getWidth();
        return collapseIconWidth;
    }



}
