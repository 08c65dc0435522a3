/*
 * Builds the page-detail toolbar layer: it routes clicks from its comment, record, more, sign,
 * pagination and sign-panel buttons to the inherited actionListener, shows a running clip duration
 * from a Stopwatch, and lazily inflates a sign panel whose action-bar labels follow the sign stage
 * held in AnnotationSettings. Recording moves through hideTitlePanel, which starts the timer and
 * flips the toolbar to its recording child, then pauseClip and resumeClip, which carry elapsed
 * time across a pause in recordOffset, and finally showTitlePanel, which resets everything. Most
 * sign-panel setters dereference views that exist only after showSignPanel has inflated the stub.
 */
package com.belrazo.binder.ui.pageview;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.annotation.model.AnnotationSettings;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.pageview.widget.PaginationView;
import com.belrazo.binder.ui.util.Stopwatch;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.ProgressBar;
import com.belrazo.util.Log;

/**
 * Registers itself as the timer's TimeListener so each tick of recordTimer lands in onTimeChanged.
 */
public class PageDetailActionPanel extends PageDetailLayout implements Stopwatch.TimeListener {
    private static final String TAG = PageDetailActionPanel.class.getSimpleName();
    private ImageButton pageMoreButton;
    private ImageButton commentsButton;
    private TextView commentsCountView;
    private View commentsContainer;

    private ImageButton recordButton;
    private Button recDoneButton;

    private ImageButton stopClipButton;
    private ProgressBar recordingProgressBar;
    private ProgressBar recordingStopProgressBar;

    private TextView clipDurationView;
    private Stopwatch recordTimer;
    /**
     * Negative elapsed time captured at pause. Example: a timer started at 10,000 ms of
     * elapsedRealtime and paused at 25,000 gives -15,000; resuming at 40,000 sets the start to
     * 25,000, so the display continues from 15 seconds.
     */
    private long recordOffset;
    private ImageButton recAnnotationButton;
    private ImageButton signButton;

    private PaginationView paginationView;
    private StringBuilder textBuffer = new StringBuilder(8);
    private View signPanel;
    private ViewStub signStub;
    private Button signPrevButton;
    private Button signNextButton;

    private ActionBarView actionBar;
    private ImageButton signPrevPageButton;
    private ImageButton signNextPageButton;

    public PageDetailActionPanel(Context context) {
        super(context);
    }

    public PageDetailActionPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PageDetailActionPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        commentsButton = (ImageButton) super.findViewById(R.id.page_comments);
        if (commentsButton != null) {
            commentsButton.setOnClickListener(this);
        }
        commentsCountView = (TextView) super.findViewById(R.id.tv_comments_count);
        if (commentsCountView != null) {
            // Tints the badge background with the branding color filter.
            commentsCountView.getBackground().setColorFilter(BrandingManager.getInstance()
                    .getBrandingColorFilter());
        }
        commentsContainer = super.findViewById(R.id.comments_container);
        recordButton = (ImageButton) super.findViewById(R.id.page_record);
        recordButton.setOnClickListener(this);
        recDoneButton = (Button) super.findViewById(R.id.page_rec_done);
        recDoneButton.setOnClickListener(this);

        clipDurationView = (TextView) super.findViewById(R.id.tv_clip_duration);
        recordingProgressBar = (ProgressBar) super.findViewById(R.id.recording_progress_bar);
        recordingStopProgressBar = (ProgressBar) super.findViewById(R.id.recording_stop_progress_bar);
        stopClipButton = (ImageButton) super.findViewById(R.id.btn_stop_clip);
        stopClipButton.setOnClickListener(this);
        // The timer is created here, so every recording method relies on inflation having
        // finished.
        recordTimer = Stopwatch.create();
        recordTimer.setListener(this);

        pageMoreButton = (ImageButton) super.findViewById(R.id.page_more);
        pageMoreButton.setOnClickListener(this);

        signButton = (ImageButton) super.findViewById(R.id.page_sign);
        signButton.setOnClickListener(this);

        recAnnotationButton = (ImageButton) super.findViewById(R.id.page_rec_annotation);
        recAnnotationButton.setOnClickListener(this);
        // The sign panel stays a stub until inflateSignPanel replaces it.
        signStub = (ViewStub) findViewById(R.id.stub_sign_panel);
        paginationView = (PaginationView) findViewById(R.id.pagination_view);
        paginationView.setVisibility(View.VISIBLE);
        paginationView.setOnClickListener(this);
    }

    @Override
    public void onTimeChanged(long hours, long minutes, long seconds) {
        if (clipDurationView != null) {
            clipDurationView.setText(UiUtils.formatDuration(hours, minutes, seconds));
        }
    }

    @Override
    protected void onToolbarVisibilityChanged() {
        super.onToolbarVisibilityChanged();
        // Runs only when the listener enables pagination. Once the sign panel has been inflated,
        // even if it is now hidden, pagination stays visible; otherwise it mirrors the main
        // toolbar.
        if (paginationView != null && actionListener != null && actionListener.isPaginationEnabled()) {
            paginationView.setVisibility(signPanel != null ? View.VISIBLE : mainToolbar.getVisibility());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.page_comments) {
            onCommentsClicked(v);
        } else if (id == R.id.page_record) {
            onRecordClicked(v);
        } else if (id == R.id.page_more || id == R.id.btn_right_image) {
            onMoreMenuClicked(v);
        } else if (id == R.id.more_todo) {
            onTodoClicked(v);
        } else if (id == R.id.more_delete) {
            onDeleteClicked(v);
        } else if (id == R.id.btn_stop_clip) {
            // The tag records the stop button's current mode; any tag other than action_resume,
            // including null, means pause. Resume happens only if a listener exists and allows it,
            // so without a listener a click in resume state does nothing.
            String tag = (String) v.getTag();
            if ("action_resume".equals(tag)) {
                if (actionListener != null && actionListener.canResumeRecording()) {
                    resumeClip();
                }
            } else {
                pauseClip();
            }
        } else if (id == R.id.page_rec_done) {
            if (actionListener != null) {
                actionListener.onRecordDoneClicked(v);
            }
        } else if (id == R.id.page_rec_annotation) {
            // During recording the annotation button only clears the current tool selection.
            super.clearToolSelection();
        } else if (id == R.id.page_sign) {
            onSignClicked();
        } else if (id == R.id.btn_left_text) {
            // The left action depends on the sign stage: stages 1 and 4 go to onLeftActionClicked,
            // 2 to the review handler, 3 to the sign handler, and any other stage is ignored.
            switch (AnnotationSettings.getInstance().getSignStage()) {
                case 1:
                case 4:
                    if (actionListener != null) {
                        actionListener.onLeftActionClicked();
                    }
                    break;
                case 2:
                    if (actionListener != null) {
                        actionListener.onReviewLeftActionClicked();
                    }
                    break;
                case 3:
                    if (actionListener != null) {
                        actionListener.onSignLeftActionClicked();
                    }
                    break;
                default:
                    break;
            }
        } else if (id == R.id.btn_right_text) {
            // Unlike the left action, stage 4 here goes to the review handler together with stage
            // 2; stage 1 alone uses onRightActionClicked.
            switch (AnnotationSettings.getInstance().getSignStage()) {
                case 1:
                    if (actionListener != null) {
                        actionListener.onRightActionClicked();
                    }
                    break;
                case 2:
                case 4:
                    if (actionListener != null) {
                        actionListener.onReviewRightActionClicked();
                    }
                    break;
                case 3:
                    if (actionListener != null) {
                        actionListener.onSignRightActionClicked();
                    }
                    break;
                default:
                    break;
            }
        } else if (id == R.id.iv_prev_page) {
            if (actionListener != null) {
                actionListener.onPrevPageClicked();
            }
        } else if (id == R.id.iv_next_page) {
            if (actionListener != null) {
                actionListener.onNextPageClicked();
            }
        } else if (id == R.id.btn_prev_sign) {
            if (actionListener != null) {
                actionListener.onPrevSignClicked();
            }
        } else if (id == R.id.btn_next_sign) {
            if (actionListener != null) {
                actionListener.onNextSignClicked();
            }
        } else if (id == R.id.pagination_view) {
            if (actionListener != null) {
                actionListener.onPaginationClicked();
            }
        } else {
            super.onClick(v);
        }
    }

    /**
     * The offset must be read before stop so it reflects the running start time. The button then
     * switches to resume mode, and locking the title panel shows the done button.
     */
    public void pauseClip() {
        recordOffset = recordTimer.getStartTime() - SystemClock.elapsedRealtime();
        recordTimer.stop();

        stopClipButton.setTag("action_resume");
        stopClipButton.setImageResource(R.drawable.start_recording);

        recordingStopProgressBar.setVisibility(View.VISIBLE);
        recordingProgressBar.setVisibility(View.GONE);
        lockTitlePanel();
    }

    public void resumeClip() {
        // Moving the start back by the saved offset makes the timer continue from the paused
        // duration rather than from zero.
        recordTimer.setStartTime(SystemClock.elapsedRealtime() + recordOffset);
        recordTimer.start();
        stopClipButton.setTag("action_pause");
        stopClipButton.setImageResource(R.drawable.pause_recording);
        recordingStopProgressBar.setVisibility(View.GONE);
        recordingProgressBar.setVisibility(View.VISIBLE);
        unlockTitlePanel();
    }

    private void onDeleteClicked(View v) {
        if (actionListener != null) {
            actionListener.onDeleteClicked(v);
        }
    }

    private void onTodoClicked(View v) {
        if (actionListener != null) {
            actionListener.onTodoClicked(v);
        }
    }

    private void onMoreMenuClicked(View v) {
        if (actionListener != null) {
            actionListener.onMoreMenuClicked(v);
        }
    }

    @Override
    public void hideTitlePanel() {
        // Enters the recording layout: it hides the comments and the more button, shows the
        // toolbar's second child, and puts the stop button back into pause mode.
        super.hideTitlePanel();
        if (commentsContainer != null) {
            commentsContainer.setVisibility(View.GONE);
        }
        // The cast requires mainToolbar to be a ViewFlipper whenever it is non-null.
        if (mainToolbar != null) {
            ((ViewFlipper) mainToolbar).setDisplayedChild(1);
            mainToolbar.setVisibility(View.VISIBLE);
        }
        if (pageMoreButton != null) {
            pageMoreButton.setVisibility(View.GONE);
        }
        if (stopClipButton != null) {
            stopClipButton.setTag("action_pause");
            stopClipButton.setImageResource(R.drawable.pause_recording);
            // The progress bars are assumed present whenever the stop button is.
            recordingStopProgressBar.setVisibility(View.GONE);
            recordingProgressBar.setVisibility(View.VISIBLE);
        }
        // Every hide starts the timer from now and ignores recordOffset. A pause and resume
        // therefore has to go through pauseClip and resumeClip, not through hiding the
        // panel again.
        recordTimer.setStartTime(SystemClock.elapsedRealtime());
        recordTimer.start();
    }

    @Override
    public void showTitlePanel() {
        // Leaves recording: it restores toolbar child 0 and the normal buttons, clears the
        // duration label, and resets the timer and offset so the next hideTitlePanel starts from
        // zero.
        super.showTitlePanel();
        if (commentsContainer != null) {
            commentsContainer.setVisibility(View.VISIBLE);
        }
        if (mainToolbar != null) {
            ((ViewFlipper) mainToolbar).setDisplayedChild(0);
        }
        if (recDoneButton != null) {
            recDoneButton.setVisibility(View.GONE);
        }
        if (recAnnotationButton != null) {
            recAnnotationButton.setVisibility(View.VISIBLE);
        }
        if (laserCheck != null) {
            laserCheck.setVisibility(View.VISIBLE);
        }
        if (pageMoreButton != null) {
            pageMoreButton.setVisibility(View.VISIBLE);
        }
        if (clipDurationView != null) {
            clipDurationView.setText("");
        }
        recordTimer.stopAndReset();
        recordOffset = 0;
    }

    @Override
    public void lockTitlePanel() {
        // Unchecks the laser before hiding it, so isLaserPointing reports false while the panel is
        // locked; the listener is told after the views change.
        super.lockTitlePanel();
        if (recDoneButton != null) {
            recDoneButton.setVisibility(View.VISIBLE);
        }
        if (recAnnotationButton != null) {
            recAnnotationButton.setVisibility(View.GONE);
        }
        if (laserCheck != null) {
            laserCheck.setChecked(false);
            laserCheck.setVisibility(View.GONE);
        }
        if (actionListener != null) {
            actionListener.onTitlePanelLocked();
        }
    }

    @Override
    public void unlockTitlePanel() {
        // Only hides the done button; the annotation button and laser come back through
        // showTitlePanel or updateAnnotationButtons.
        super.unlockTitlePanel();
        if (recDoneButton != null) {
            recDoneButton.setVisibility(View.GONE);
        }
        if (actionListener != null) {
            actionListener.onTitlePanelUnlocked();
        }
    }

    private void onRecordClicked(View v) {
        // Drops pending messages with what value 1 from the inherited handler before forwarding
        // the click.
        handler.removeMessages(1);
        if (actionListener != null) {
            actionListener.onRecordClicked(v);
        }
    }

    private void onCommentsClicked(View v) {
        // Switches the layout and hides thumbnails before the listener handles the comments click.
        toggleLayout(false);
        hideThumbnails();
        if (actionListener != null) {
            actionListener.onCommentsClicked(v);
        }
    }

    public void setCommentsCount(int count) {
        // Zero hides the badge; values from 1 to 99 show their digits, and anything above 99, for
        // example 150, shows "...". Negative counts are not zero, so -3 shows as "-3".
        if (commentsCountView != null) {
            if (count == 0) {
                commentsCountView.setText("");
                commentsCountView.setVisibility(View.GONE);
            } else {
                commentsCountView.setVisibility(View.VISIBLE);
                if (count > 99) {
                    commentsCountView.setText("...");
                } else {
                    commentsCountView.setText(String.valueOf(count));
                }
            }
        }
    }

    public void setRecordButtonVisible(boolean bShown) {
        if (recordButton != null) {
            recordButton.setVisibility(bShown ? View.VISIBLE : View.GONE);
        }
    }

    public void setCommentsButtonVisible(boolean bShown) {
        // Hides or shows the whole container, including the count badge.
        if (commentsContainer != null) {
            commentsContainer.setVisibility(bShown ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void updateAnnotationButtons(boolean showAnnotation, boolean showLaser) {
        super.updateAnnotationButtons(showAnnotation, showLaser);
        if (recAnnotationButton != null) {
            // While the title panel is locked, the annotation button stays hidden even when
            // showAnnotation is true.
            recAnnotationButton.setVisibility(showAnnotation && !isTitlePanelLocked()
                    ? View.VISIBLE
                    : View.GONE);
        }
    }

    private void onSignClicked() {
        if (actionListener != null) {
            actionListener.onSignClicked();
        }
    }

    public void setSignButtonVisible(boolean bShow) {
        if (signButton != null) {
            signButton.setVisibility(bShow ? View.VISIBLE : View.GONE);
        }
    }

    public void showSignPanel(boolean bShow) {
        // Inflation runs first, so the stage branches below can use actionBar and the sign
        // buttons. Stage 3 shows Close and SIGN, stages 1, 2 and 4 show Cancel and a bold Finish,
        // and only stage 2 leaves the prev/next sign buttons visible; any other stage keeps the
        // labels already set.
        inflateSignPanel();
        if (bShow) {
            showMainLayout();
        }
        signPanel.setVisibility(bShow ? View.VISIBLE : View.GONE);

        if (AnnotationSettings.getInstance().getSignStage() == 1) {
            actionBar.setLeftText(R.string.Cancel);
            actionBar.setRightTextBold(R.string.Finish);
            signPrevButton.setVisibility(View.VISIBLE);
            signNextButton.setVisibility(View.VISIBLE);
            // hide the prev/next sign buttons
            setSignNavVisible(false);
        } else if (AnnotationSettings.getInstance().getSignStage() == 3) {
            actionBar.setLeftText(R.string.Close);
            actionBar.setRightText(R.string.SIGN);
            actionBar.setSignTitleVisible(false);
            setSignNavVisible(false);
        } else if (AnnotationSettings.getInstance().getSignStage() == 2
                || AnnotationSettings.getInstance().getSignStage() == 4) {
            actionBar.setLeftText(R.string.Cancel);
            actionBar.setRightTextBold(R.string.Finish);
            actionBar.setSignTitleVisible(false);
            if (AnnotationSettings.getInstance().getSignStage() == 2) {
                // show the prev/next sign buttons
                setSignNavVisible(true);
            } else {
                // hide the prev/next sign buttons
                setSignNavVisible(false);
            }
        }
    }

    public boolean isSignPanelInflated() {
        return signPanel != null;
    }

    // Inflates the sign panel on first use
    private void inflateSignPanel() {
        // A ViewStub can be inflated only once, so the null check makes later calls reuse the
        // cached views. Cancel and Done are initial labels that showSignPanel replaces for stages
        // 1 to 4.
        if (signPanel == null) {
            signPanel = signStub.inflate();
            actionBar = (ActionBarView) signPanel.findViewById(R.id.actionbar_view);
            actionBar.setOnClickListener(this);
            actionBar.setLeftText(R.string.Cancel);
            actionBar.setRightText(R.string.Done);
            signPrevPageButton = (ImageButton) signPanel.findViewById(R.id.iv_prev_page);
            signNextPageButton = (ImageButton) signPanel.findViewById(R.id.iv_next_page);
            signPrevButton = (Button) signPanel.findViewById(R.id.btn_prev_sign);
            signNextButton = (Button) signPanel.findViewById(R.id.btn_next_sign);
            signPrevPageButton.setOnClickListener(this);
            signNextPageButton.setOnClickListener(this);
            signPrevButton.setOnClickListener(this);
            signNextButton.setOnClickListener(this);
        }
    }

    public void setPaginationVisible(boolean show) {
        // The request is dropped with a warning only when the main toolbar is hidden and the sign
        // stage is 0; in any other stage it applies even with the toolbar hidden.
        if (mainToolbar.getVisibility() != View.VISIBLE && AnnotationSettings.getInstance()
                .getSignStage() == 0) {
            Log.w(TAG, "showPaginationView: main toolbar is not visible");
        } else {
            if (paginationView != null) {
                paginationView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        }
    }

    public void setPaginationText(String title, boolean showGroup) {
        // Text is written only while pagination is visible, so a caller that shows it later must
        // set the text again.
        if (paginationView != null && paginationView.getVisibility() == View.VISIBLE) {
            paginationView.setText(title);
            paginationView.setGroupVisible(showGroup);
        }
    }

    public void updatePageButtons(int index, int totalCount) {
        // The index is zero-based. With totalCount 5, index 0 hides prev and shows next, and index
        // 4 hides next; with totalCount 1 both are hidden. Before inflation both buttons are null
        // and nothing changes.
        if (signPrevPageButton != null) {
            signPrevPageButton.setVisibility(index > 0 ? View.VISIBLE : View.GONE);
        }
        if (signNextPageButton != null) {
            signNextPageButton.setVisibility(index >= totalCount - 1 ? View.GONE : View.VISIBLE);
        }
    }

    public void showMainLayout() {
        // toggleLayout(false) runs only when isPrimaryVisible is true.
        if (isPrimaryVisible()) {
            toggleLayout(false);
        }
    }

    public void setTitle(String text) {
        if (actionBar != null) {
            actionBar.setTitle(text);
        }
    }

    public void setSignTitle(String text) {
        if (actionBar != null) {
            // Clears the plain title so only the sign title shows.
            actionBar.setTitle("");
            actionBar.setSignTitle(text);
        }
    }

    /**
     * Needs the sign panel inflated, because both buttons are dereferenced directly.
     */
    private void setSignNavVisible(boolean show) {
        signPrevButton.setVisibility(show ? View.VISIBLE : View.GONE);
        signNextButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setSignTitleClickListener(View.OnClickListener listener) {
        if (actionBar != null) {
            actionBar.setSignTitleOnClickListner(listener);
        }
    }

    public void setActionBarMode(boolean show, boolean enable) {
        // enable is applied only when showing; hideRight ignores it. Like the other action-bar
        // setters without a null check, this needs showSignPanel to have run first.
        if (show) {
            actionBar.showRight();
            actionBar.setRightEnabled(enable);
        } else {
            actionBar.hideRight();
        }
    }

    public void setActionBarVisible(boolean show) {
        // Shows the right action and always enables it.
        setActionBarMode(show, true);
    }

    public void setActionBarMoreVisible(boolean show) {
        if (show) {
            // Replaces the right action with the page_more image.
            actionBar.setRightImage(R.drawable.page_more);
        } else {
            actionBar.hideRight();
        }
    }

    public void setNextSignButtonText(int res) {
        if (signNextButton != null) {
            signNextButton.setText(res);
        }
    }

    public String getNextSignButtonText() {
        // Returns null before the sign panel is inflated.
        return signNextButton != null ? signNextButton.getText().toString() : null;
    }

    public View getSignButton() {
        return signButton;
    }

    public boolean isInSignMode() {
        // Differs from isSignPanelInflated: the panel stays inflated after showSignPanel(false)
        // hides it, but this method then returns false.
        return signPanel != null && signPanel.getVisibility() == View.VISIBLE;
    }

    public boolean isLaserPointing() {
        // False when the laser toggle is absent.
        return laserCheck != null && laserCheck.isChecked();
    }
}
