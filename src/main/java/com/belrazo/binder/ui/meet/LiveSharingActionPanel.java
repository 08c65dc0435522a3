package com.belrazo.binder.ui.meet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.pageview.PageDetailLayout;
import com.belrazo.binder.ui.pageview.PageViewControls;

/**
 * Live-sharing action bar. It forwards PageDetailLayout callbacks to ActionListener2 and is never
 * auto-hidden.
 */
public class LiveSharingActionPanel extends PageDetailLayout {

    /**
     * May be null. Every forward checks it, so events arriving without a listener are dropped.
     */
    public void setOnActionEventListener(ActionListener2 listener) {
        this.actionListener2 = listener;
    }

    private ActionListener2 actionListener2;

    private ImageButton snapButton;
    private ImageButton deleteButton;

    public LiveSharingActionPanel(Context context)
    {
        super(context);
    }

    public LiveSharingActionPanel(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public LiveSharingActionPanel(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected boolean isAutoHideEnabled()
    {
        return false;
    }

    @Override
    protected void onFinishInflate()
    {
        // The panel listener is set before super.onFinishInflate() runs, so it is already in place
        // during the base class's inflation step.
        setOnActionPanelEventListener(panelListener);
        super.findViewById(R.id.MX_PageDetail_Secondary1);
        super.onFinishInflate();

        // The layout must contain page_snap and detail_page_delete as ImageButtons, or this setup
        // fails.
        snapButton = (ImageButton) super.findViewById(R.id.page_snap);
        snapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (actionListener != null) {
                    actionListener.hideOverlay(view);
                }
            }
        });
        deleteButton = (ImageButton) super.findViewById(R.id.detail_page_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionListener.attachOverlay(view);
            }
        });
    }

    @Override
    protected void showLayout() {
        super.showLayout();
    }


    /**
     * Does nothing before inflation, while snapButton is still null.
     */
    public void setColorPanelShown(boolean bShown) {
        if (null != snapButton) {
            snapButton.setVisibility(bShown ? VISIBLE : GONE);
        }
    }

    /**
     * A shared screen has no pages, so the page thumbnails are hidden.
     */
    public void enterScreenShareMode() {
        hideThumbnails();
    }

    /**
     * Does nothing before inflation, while deleteButton is still null.
     */
    public void toggleAnnotationTray(boolean bShown) {
        if (null != deleteButton)
            deleteButton.setVisibility(bShown ? VISIBLE : GONE);
    }

    /**
     * The base-class method names do not describe what happens here. Each one forwards to the
     * ActionListener2 method it calls. For example, scrollToOffset(step, value) becomes
     * onStrokeSizeChanged(step, value) and setPageCount(id) becomes onColorSelected(id). Empty
     * overrides ignore the event.
     */
    private PageViewControls panelListener = new PageViewControls() {

        @Override
        public void addPageViewAnimated(View view, boolean isChecked) {
            if(actionListener2 != null)
                actionListener2.onCheckedChanged(view, isChecked);
        }

        @Override
        public void addPageView(View view) {
            if(actionListener2 != null)
                actionListener2.onPrimaryClick(view);
        }

        @Override
        public void selectView(View view) {

        }

        @Override
        public void scrollToOffset(int step, int value) {
            if(actionListener2 != null)
                actionListener2.onStrokeSizeChanged(step, value);
        }

        @Override
        public void zoomIn() {

        }

        @Override
        public void zoomOut() {

        }

        @Override
        public void fitToHeight(View view) {

        }

        @Override
        public void fitToWidth() {

        }

        @Override
        public void rotateLeft() {

        }

        @Override
        public void resetZoom() {

        }

        @Override
        public void resetRotation() {

        }

        @Override
        public void removePageView(View view) {
            if(actionListener2 != null)
                actionListener2.onSecondaryClick(view);
        }

        @Override
        public void setCurrentPage(int mColorResId) {
            if(actionListener2 != null)
                actionListener2.onItemSelected(mColorResId);
        }

        @Override
        public void scrollToPage(int mColorResId) {
            if(actionListener2 != null)
                actionListener2.onToolSelected(mColorResId);
        }

        @Override
        public void setPageCount(int mColorResId) {
            if(actionListener2 != null)
                actionListener2.onColorSelected(mColorResId);
        }

        @Override
        public void attachOverlay(View view) {
            if(actionListener2 != null)
                actionListener2.onDeleteClick(view);
        }

        @Override
        public void layoutOverlay(View view) {

        }

        @Override
        public void detachOverlay(View view) {
            if(actionListener2 != null)
                actionListener2.onLaserClick(view);
        }

        @Override
        public void bringOverlayToFront(View view) {
            if(actionListener2 != null)
                actionListener2.onFullscreenClick(view);
        }

        @Override
        public void measureOverlay(View view) {

        }

        @Override
        public void setOverlayVisible(View view) {

        }

        @Override
        public void drawOverlay(View view) {

        }

        @Override
        public void showOverlay(View view) {
            if (actionListener2 != null) {
                actionListener2.onAnnotationClick(view);
            }
        }

        @Override
        public void hideOverlay(View view) {
            if (actionListener2 != null) {
                actionListener2.onSnapClick(view);
            }
        }

        @Override
        public void updateOverlay(View view) {
            if (actionListener2 != null) {
                actionListener2.onShareClick(view);
            }
        }

        @Override
        public void pauseView() {
            if (actionListener2 != null) {
                actionListener2.onPanelClosed();
            }
        }

        @Override
        public void resumeView() {
            if (actionListener2 != null) {
                actionListener2.onUndo();
            }
        }

        @Override
        public void setFullscreen(boolean fullscreen) {
            if (actionListener2 != null) {
                actionListener2.onPanelShown(fullscreen);
            }
        }

        @Override
        public void refreshView() {

        }

        @Override
        public void enterAnnotationMode() {

        }

        @Override
        public void exitAnnotationMode(View view) {

        }

        // With no listener set, the laser counts as off.
        @Override
        public boolean isActionBarShown() {
            if(actionListener2 != null)
                return actionListener2.isLaserEnabled();
            else
                return false;
        }

        @Override
        public void showActionBar() {

        }

        @Override
        public void hideActionBar() {

        }

        @Override
        public void lockScreen() {

        }

        @Override
        public void unlockScreen() {

        }

        @Override
        public void clearSelection2() {
            if (actionListener2 != null) {
                actionListener2.onClear();
            }
        }

        @Override
        public void undo() {

        }

        // canUndo and canRedo always return false here.
        @Override
        public boolean canUndo() {
            return false;
        }

        @Override
        public boolean canRedo() {
            return false;
        }

        @Override
        public void redo() {
            if (actionListener2 != null) {
                actionListener2.onRedo();
            }
        }

        @Override
        public void save2() {

        }
    };

    @Override
    public void updateAnnotationButtons(boolean enable1, boolean enable2) {
        // The icon is reset only when actionListener is set. Visibility always follows enable1.
        if (null != annotationButton) {
            if (null != actionListener) {
                annotationButton.setImageResource(R.drawable.meet_annotation);
            }
            annotationButton.setVisibility(enable1 ? VISIBLE : GONE);
        }

        if (null != laserCheck) {
            // The laser shows only when enable2 is true and the title panel is unlocked. If it is
            // hidden because of the lock, its checked state is kept.
            laserCheck.setVisibility(enable2 && !this.isTitlePanelLocked() ? VISIBLE : GONE);
            if (!enable2) {
                // uncheck the laser when it is hidden
                laserCheck.setChecked(false);
            }
        }
    }

    /**
     * Receives the panel events listed above once registered through setOnActionEventListener.
     */
    public interface ActionListener2 {

        void onStrokeSizeChanged(int selectedToolResId, int newStrokeSize);

        void onItemSelected(int id);

        void onPanelClosed();

        void onPrimaryClick(View view);

        void onSecondaryClick(View view);

        void onCheckedChanged(View view, boolean checked);

        void onColorSelected(int selectedColor);

        void onDeleteClick(View view);

        void onAnnotationClick(View view);

        void onSnapClick(View view);

        void onShareClick(View view);

        void onLaserClick(View view);

        boolean isLaserEnabled();

        void onFullscreenClick(View view);

        void onPanelShown(boolean show);

        void onToolSelected(int selectedToolResId);

        void onUndo();

        void onRedo();

        void onClear();
    }
}
