/*
 * Shows the main video of one active speaker, with a name tag, a switch-back label and a lock icon
 * over it. setActivRoster moves the active flag from the old roster to the new one and passes the
 * new video size to onVideoSizeChanged. That method stores the size, recolours the name tag and
 * requests a layout. layoutChildren then fits the video inside the view, keeping its aspect ratio,
 * and places the overlays at its corners. Locking shows the switch-back label, and clicking it
 * unlocks and notifies the SwitchBackListener. As the surface container's listener, the view turns
 * the frame border white once a render view is attached.
 */
package com.belrazo.binder.ui.meet.thumb.item;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.meet.video.VideoRoster;

/**
 * Children are placed by layoutChildren, not by their layout params, because onLayout is
 * overridden.
 */
public class ActiveSpeakerView extends FrameLayout implements VideoSurfaceContainer.SurfaceContainerListener {
    public interface SwitchBackListener {
        void onSwitchBack();
    }
    //for debug
    private static final String TAG = ActiveSpeakerView.class.getSimpleName();

    private VideoFrameLayout surfaceFrame;
    private RosterNameView nameView;
    private ImageButton lockIcon;
    private TextView switchBackLabel;

    /**
     * Source video size in pixels. While either value is 0, layoutChildren returns without placing
     * any child.
     */
    private int videoWidth;
    private int videoHeight;
    private VideoRoster activeRoster;

    /**
     * Guard flags, so that repeated lock/unlock or show/hide calls do nothing and do not log
     * again.
     */
    private boolean activeLocked = false;
    private boolean lockIconVisible = false;

    /**
     * Read once when the class loads. It is used for both the inset of the name tag and its gap
     * from the video's bottom edge.
     */
    static final int nameMargin = BinderAppDelegate.getDimensionPixelSize(R.dimen.video_text_name_margin);
    private SwitchBackListener switchListener = null;

    public ActiveSpeakerView(Context context) {
        super(context);
        initViews();
    }

    protected void initViews() {
        surfaceFrame = new VideoFrameLayout(getContext(), this);
        addView(surfaceFrame);
        // These 100x200 params are only a placeholder, since layoutChildren sets the real bounds
        // of the frame.
        LayoutParams lps = new LayoutParams(100, 200, Gravity.CENTER);
        surfaceFrame.setLayoutParams(lps);
        surfaceFrame.setSurfaceFrameColor(Color.DKGRAY);

        nameView = new RosterNameView(getContext());
        addView(nameView);

        switchBackLabel = new TextView(getContext());
        switchBackLabel.setText(R.string.switch_to_active_speaker);
        switchBackLabel.setLines(1);
        switchBackLabel.setBackgroundColor(0x55000000);
        switchBackLabel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onSwitchBackClicked();
            }
        });
        // The label and the lock icon share these params. Both end up at the video's top-left
        // corner, so they overlap.
        LayoutParams lpsParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
        switchBackLabel.setLayoutParams(lpsParams);
        addView(switchBackLabel);
        switchBackLabel.setVisibility(View.GONE);

        lockIcon = new ImageButton(getContext());
        lockIcon.setImageResource(R.drawable.video_btn_active_locked);
        lockIcon.setClickable(false);
        lockIcon.setBackgroundColor(0x0);
        lockIcon.setLayoutParams(lpsParams);
        addView(lockIcon);
        lockIcon.setVisibility(View.GONE);
    }

    /**
     * Calls onVideoSizeChanged only when there was no previous roster or the width or height
     * differs. A roster with the same size therefore causes no relayout.
     */
    private void updateRosterName(VideoRoster preRoster, VideoRoster currentRoster)
    {
        if (preRoster ==null) {
            onVideoSizeChanged(currentRoster.getVideoDimension().width, currentRoster.getVideoDimension().height);
        } else if (preRoster.getVideoDimension().width != currentRoster.getVideoDimension().width ||
                preRoster.getVideoDimension().height != currentRoster.getVideoDimension().height) {
            onVideoSizeChanged(currentRoster.getVideoDimension().width, currentRoster.getVideoDimension().height);
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        layoutChildren();
    }

    public void showProgress(boolean bShow) {
        if (surfaceFrame != null && surfaceFrame.getSurfaceContainer() != null) {
            surfaceFrame.getSurfaceContainer().showLoadingBar(bShow);
        }
    }

    public boolean isActiveRoster(VideoRoster roster) {
        // Two nulls count as a match. With no active roster, any non-null roster does not match.
        // Otherwise the test is left to matchesRoster.
        return (activeRoster == null && roster == null)?true:(activeRoster == null) ? false : activeRoster.matchesRoster(roster);
    }

    public void setSwitchBackToActiveSpeakerListener(SwitchBackListener listener) {
        switchListener = listener;
    }

    public void setActivRoster(VideoRoster roster) {
        // The old roster is cleared before the new one is set active, so only one roster here
        // holds the active flag.
        if (activeRoster != null) {
            activeRoster.setActive(false);
        }
        // Must run while activeRoster still holds the previous roster, because the dimensions are
        // compared against it.
        updateRosterName(activeRoster, roster);

        activeRoster = roster;
        activeRoster.setActive(true);

        if (surfaceFrame != null) {
            // Resets the border to dark grey until the new roster's render view attaches and
            // onRenderViewAttached sets it to white.
            surfaceFrame.setSurfaceFrameColor(Color.DKGRAY);
        }

        if (nameView != null) {
            nameView.setNameAndPresenter(roster.getName(), roster.isPresenter());
        }
    }

    public void lockActiveVideo() {
        if (!activeLocked) {
            Log.d(TAG, "lockActiveVideo");
            activeLocked = true;
            switchBackLabel.setVisibility(View.VISIBLE);
        }
    }

    public void unlockActiveVideo() {
        if (activeLocked) {
            Log.d(TAG, "unlockActiveVideo");
            activeLocked = false;
            switchBackLabel.setVisibility(View.GONE);
        }
    }

    public void showLockIcon() {
        if (!lockIconVisible) {
            lockIconVisible = true;
            lockIcon.setVisibility(View.VISIBLE);
        }
    }

    public void hideLockIcon() {
        if (lockIconVisible) {
            lockIconVisible = false;
            lockIcon.setVisibility(View.GONE);
        }
    }

    private void onSwitchBackClicked() {
        // Unlocks before notifying, so the listener sees the view already unlocked.
        unlockActiveVideo();
        if (switchListener != null) {
            switchListener.onSwitchBack();
        }
    }

    public VideoRoster getActiveRoster() {
        return activeRoster;
    }

    public VideoSurfaceContainer getSurfaceContainer() {
        return surfaceFrame.getSurfaceContainer();
    }

    /**
     * Fits the video inside the view and centres it. For example, a 1000x600 view and 640x480
     * video give wRatio 1.5625 and hRatio 1.25. The smaller ratio, 1.25, yields 800x600 with left
     * 100 and top 0.
     */
    private void layoutChildren() {
        if (videoWidth == 0 || videoHeight == 0) {
            return;
        }
        int width = getWidth();
        int height = getHeight();

        float wRatio = (width *1.0f) /(videoWidth);
        float hRatio = (height*1.0f) /(videoHeight);
        float finalRatio = (wRatio < hRatio) ? wRatio : hRatio;

        int targetVWidth = (int) ((float) videoWidth * finalRatio);
        int targetVHeight = (int) ((float) videoHeight * finalRatio);

        int left = (width - targetVWidth) / 2;
        int top = (height - targetVHeight) / 2;

        surfaceFrame.layout(left, top, left + targetVWidth, top + targetVHeight);
        //shows name tag at the bottom left of the video
        nameView.layout(nameMargin+left, top + targetVHeight - RosterNameView.getNameHeight() - nameMargin, left+400, top + targetVHeight-nameMargin);

        //put the label to the top left conner
        switchBackLabel.layout(left, top, left + switchBackLabel.getMeasuredWidth(), top + switchBackLabel.getMeasuredHeight());
        // Measured sizes come from FrameLayout's default measuring, since onMeasure is not
        // overridden here.
        lockIcon.layout(left, top, left + lockIcon.getMeasuredWidth(), top + lockIcon.getMeasuredHeight());
    }

    public void onVideoSizeChanged(int width, int height) {
        videoWidth = width;
        videoHeight = height;

        Log.w(TAG, "onVideoSizeChanged width=" + width + " height=" + height);
        if (nameView != null) {
            // Sizing tiers: either dimension at or above 640/600 gives 2, at or above 320/300
            // gives 1, otherwise 0. For example, 640x360 gives 2, 400x200 gives 1 and 160x120
            // gives 0.
            int videoSize = 0;

            if (videoWidth >= 640 || videoHeight >= 600) {
                videoSize = 2;
            } else if (videoWidth >= 320 || videoHeight >= 300) {
                videoSize = 1;
            }
            nameView.updateNameColor(videoSize);
        }
        // Needed because layoutChildren reads videoWidth and videoHeight only during a layout
        // pass.
        requestLayout();
    }

    @Override
    public void onRenderViewAttached(ViewGroup renderView) {
        Log.d(TAG, "onRenderViewAttached");
        surfaceFrame.setSurfaceFrameColor(Color.WHITE);
    }

    @Override
    public void onRenderViewDetached() {
        Log.d(TAG, "onRenderViewDeattched");
    }
}
