/*
 * Page detail panel used during live sharing; it never auto-hides and routes its controls to an
 * ActionListener2. onFinishInflate installs panelListener as the base class's PageViewControls
 * before the base class finishes inflating. It then attaches the snap and delete buttons to the
 * inherited actionListener. Control events are forwarded through panelListener to actionListener2
 * and dropped when it is null. Two interfaces therefore take events: the inherited listener gets
 * the two button clicks, and ActionListener2 gets the control events. updateAnnotationButtons
 * replaces the base logic for the annotation and laser buttons.
 */
package com.belrazo.binder.ui.meet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.pageview.PageDetailLayout;
import com.belrazo.binder.ui.pageview.PageViewControls;

public class LiveSharingActionPanel extends PageDetailLayout {

    /**
     * Can be called at any time. panelListener reads this field on each event, so a new listener
     * applies at once and null stops forwarding.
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
        // Returning false keeps the panel on screen until it is hidden on purpose.
        return false;
    }

    @Override
    protected void onFinishInflate()
    {
        // Installed first so the listener is already in place when the base class runs its own
        // inflate step.
        setOnActionPanelEventListener(panelListener);
        super.findViewById(R.id.MX_PageDetail_Secondary1);
        super.onFinishInflate();

        // The layout must contain page_snap and detail_page_delete; if either is missing, the cast
        // view is null and setting its click listener fails.
        snapButton = (ImageButton) super.findViewById(R.id.page_snap);
        snapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This click goes to the inherited actionListener, not to actionListener2.
                // ActionListener2 gets snaps only through panelListener's onSnapClicked.
                if (actionListener != null) {
                    actionListener.onSnapClicked(view);
                }
            }
        });
        deleteButton = (ImageButton) super.findViewById(R.id.detail_page_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Called without a null check, so actionListener must be set before the delete
                // button can be tapped.
                actionListener.onDeletePageClicked(view);
            }
        });
    }

    @Override
    protected void showLayout() {
        super.showLayout();
    }


    public void setSnapButtonVisible(boolean bShown) {
        // Before onFinishInflate has run, snapButton is null and the call does nothing.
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

    public void setDeleteButtonVisible(boolean bShown) {
        // Same rule as setSnapButtonVisible: calls made before inflation are ignored. Hidden uses
        // GONE, so the button also gives up its layout space.
        if (null != deleteButton)
            deleteButton.setVisibility(bShown ? VISIBLE : GONE);
    }

    /**
     * Each one forwards to the ActionListener2 method it calls. Empty overrides ignore the event.
     */
    private PageViewControls panelListener = new PageViewControls() {

        @Override
        public void onLaserPointerClicked(View view, boolean isChecked) {
            // The checked state is passed on unchanged.
            if(actionListener2 != null)
                actionListener2.onLaserPointerClicked(view, isChecked);
        }

        @Override
        public void onDoneClicked(View view) {
            // Maps onDoneClicked to onDoneButtonClicked.
            if(actionListener2 != null)
                actionListener2.onDoneButtonClicked(view);
        }

        @Override
        public void selectView(View view) {

        }

        @Override
        public void onStrokeSizeChanged(int step, int value) {
            // step and value are passed in the same order as ActionListener2's two parameters.
            if(actionListener2 != null)
                actionListener2.onStrokeSizeChanged(step, value);
        }

        @Override
        public void onTitlePanelLocked() {

        }

        @Override
        public void onSignRightActionClicked() {

        }

        @Override
        public void onCloseClicked(View view) {

        }

        @Override
        public void fitToWidth() {

        }

        @Override
        public void confirmDiscardSignatureFile() {

        }

        @Override
        public void onTitlePanelUnlocked() {

        }

        @Override
        public void resetRotation() {

        }

        @Override
        public void onColorSelectButtonClicked(View view) {
            if(actionListener2 != null)
                actionListener2.onColorSelectButtonClicked(view);
        }

        @Override
        public void onAnnotationToolSelected(int toolViewId) {
            if(actionListener2 != null)
                actionListener2.onAnnotationToolSelected(toolViewId);
        }

        @Override
        public void onAnnotationStarted(int toolViewId) {
            if(actionListener2 != null)
                actionListener2.onAnnotationStarted(toolViewId);
        }

        @Override
        public void onColorSelected(int mColorResId) {
            if(actionListener2 != null)
                actionListener2.onColorSelected(mColorResId);
        }

        @Override
        public void onDeletePageClicked(View view) {
            // A delete from the panel controls reaches actionListener2.onDeleteClick, while the
            // delete button wired in onFinishInflate goes to the inherited actionListener instead.
            if(actionListener2 != null)
                actionListener2.onDeleteClick(view);
        }

        @Override
        public void layoutOverlay(View view) {

        }

        @Override
        public void onUndoClicked(View view) {
            if(actionListener2 != null)
                actionListener2.onUndoButtonClicked(view);
        }

        @Override
        public void onAnnotationMoreClicked(View view) {
            if(actionListener2 != null)
                actionListener2.onMoreButtonClicked(view);
        }

        @Override
        public void onRecordClicked(View view) {

        }

        @Override
        public void onCommentsClicked(View view) {

        }

        @Override
        public void onTitleClicked(View view) {

        }

        @Override
        public void onRedoClicked(View view) {
            if (actionListener2 != null) {
                actionListener2.onRedoButtonClicked(view);
            }
        }

        @Override
        public void onSnapClicked(View view) {
            // Maps onSnapClicked to onSnapClick.
            if (actionListener2 != null) {
                actionListener2.onSnapClick(view);
            }
        }

        @Override
        public void onSelectedToolClicked(View view) {
            if (actionListener2 != null) {
                actionListener2.onSelectedToolClicked(view);
            }
        }

        @Override
        public void onAnnotationStopped() {
            if (actionListener2 != null) {
                actionListener2.onAnnotationStopped();
            }
        }

        @Override
        public void onStrokeSizeWindowClosed() {
            if (actionListener2 != null) {
                actionListener2.onStrokeSizeWindowClosed();
            }
        }

        @Override
        public void onAnnotationToolbarShown(boolean fullscreen) {
            if (actionListener2 != null) {
                // The fullscreen flag is what ActionListener2 receives as its show parameter.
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

        @Override
        public boolean isWebNotePage() {
            // Answers false when no listener is set, so the panel treats the page as not a web
            // note.
            if(actionListener2 != null)
                return actionListener2.isWebNotePage();
            else
                return false;
        }

        @Override
        public void showActionBar() {

        }

        @Override
        public void closeComments() {

        }

        @Override
        public void lockScreen() {

        }

        @Override
        public void editWebNote() {

        }

        @Override
        public void onWebPageEditStarted() {
            // Forwarded only when a listener is set, like the other control events.
            if (actionListener2 != null) {
                actionListener2.onWebPageEditStarted();
            }
        }

        @Override
        public void undo() {

        }

        // isPaginationEnabled and canResumeRecording always return false here.
        @Override
        public boolean isPaginationEnabled() {
            return false;
        }

        @Override
        public boolean canResumeRecording() {
            return false;
        }

        @Override
        public void onAnnotationClicked() {
            // Forwarded with no arguments when a listener is set.
            if (actionListener2 != null) {
                actionListener2.onAnnotationClicked();
            }
        }

        @Override
        public void save() {

        }
    };

    @Override
    public void updateAnnotationButtons(boolean showAnnotation, boolean showLaser) {
        // The icon is reset only when actionListener is set. Visibility always follows showAnnotation.
        if (null != annotationButton) {
            // annotationButton and laserCheck come from the base class and may be null, for
            // example before inflation. Each is updated only when present.
            if (null != actionListener) {
                annotationButton.setImageResource(R.drawable.meet_annotation);
            }
            annotationButton.setVisibility(showAnnotation ? VISIBLE : GONE);
        }

        if (null != laserCheck) {
            // The laser shows only when showLaser is true and the title panel is unlocked. If it is
            // hidden because of the lock, its checked state is kept.
            laserCheck.setVisibility(showLaser && !this.isTitlePanelLocked() ? VISIBLE : GONE);
            if (!showLaser) {
                // uncheck the laser when it is hidden
                laserCheck.setChecked(false);
            }
        }
    }

    /**
     * Receives the control events that panelListener forwards. isWebNotePage is the only method
     * that returns a value, and the panel uses it directly as its own answer.
     */
    public interface ActionListener2 {

        void onStrokeSizeChanged(int selectedToolResId, int newStrokeSize);

        void onAnnotationToolSelected(int id);

        void onAnnotationStopped();

        void onDoneButtonClicked(View view);

        void onColorSelectButtonClicked(View view);

        void onLaserPointerClicked(View view, boolean checked);

        void onColorSelected(int selectedColor);

        void onDeleteClick(View view);

        void onRedoButtonClicked(View view);

        void onSnapClick(View view);

        void onSelectedToolClicked(View view);

        void onUndoButtonClicked(View view);

        boolean isWebNotePage();

        void onMoreButtonClicked(View view);

        void onPanelShown(boolean show);

        void onAnnotationStarted(int selectedToolResId);

        void onStrokeSizeWindowClosed();

        void onAnnotationClicked();

        void onWebPageEditStarted();
    }
}
