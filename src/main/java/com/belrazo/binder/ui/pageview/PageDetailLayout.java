/*
 * Runs the overlay controls of a page viewer: a main toolbar, a scrollable strip of annotation
 * tool radio buttons, a color swatch group with a stroke-size popup, undo/redo buttons, and title
 * and thumbnail panels. Clicks come in through onClick and go out to a PageViewControls listener.
 * Meanwhile the view moves its panels between three states: main toolbar, tool strip, and
 * annotation mode, where the chosen tool and color are shown. An AnnotationToolsPresenter is
 * created in the constructor and attached after inflation. The tool list delivered through
 * setActiveTools decides which tool buttons appear. Most methods share the panel visibilities,
 * annotationMode and the title-panel flags, and a delayed handler message can collapse the panels
 * after inflation.
 */
package com.belrazo.binder.ui.pageview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.annotation.model.AnnotationSettings;
import com.belrazo.binder.ui.annotation.model.AnnotationTool;
import com.belrazo.binder.ui.util.ViewAnimUtils;
import com.belrazo.binder.ui.widget.ColorButton;

import it.sephiroth.android.library.widget.HListView;

import java.util.List;
import java.util.Observable;

/**
 * Abstract, so a concrete subclass supplies the layout. Subclasses can change behavior through the
 * protected hooks isAutoHideEnabled, onToolbarVisibilityChanged, toggleLayout, showLayout and
 * hideLayout. The view is its own click, checked-change and radio-group listener, so every wired
 * child reports back to the id dispatch in onClick.
 */
public abstract class PageDetailLayout extends RelativeLayout
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener, AnnotationToolsView {
    /**
     * Holds the last list given to setActiveTools. Its entries carry the button ids assigned by
     * setViewIdForTools, and updateVisibleTools shows a button only when its matching entry
     * reports active. This AnnotationTool type is a different class from the enum stored in
     * toolByViewId.
     */
    private List<com.belrazo.binder.ui.pageview.annotation.tools.AnnotationTool> activeTools;

    /**
     * ARGB fills for the seven swatches in order: colorButton1 takes index 0 and colorButton7
     * takes index 6. The selected-color button also starts out with index 6.
     */
    public static final int[] presetColors = {0xff202020, 0xff333366, 0xffff0000, 0xff0066de, 0xffff9900, 0xff00cc00, 0xffffff00};
    protected View mainToolbar;
    protected CheckBox laserCheck;
    protected ImageButton annotationButton;
    protected PageViewControls actionListener;

    /**
     * Receives onAnnotationModeChanged. Every call site in this class sends it only while
     * titlePanelHidden is true, so with the title panel showing the callback is never invoked.
     */
    protected AnnotationModeListener callback;

    private View primaryView;
    private View secondaryView1;
    private View secondaryView2;
    private View secondary3View;

    private TextView titleText;
    private RadioGroup buttonGroup;
    private RadioGroup colorButtonGroup;

    private Button doneButton;

    private RadioButton drawRadio;
    private RadioButton bubbleRadio;
    private RadioButton pictureRadio;
    private RadioButton textRadio;
    private RadioButton eraserRadio;
    private RadioButton arrowRadio;
    private RadioButton ovalRadio;
    private RadioButton rectangleRadio;
    private RadioButton selectRadio;
    private RadioButton lineRadio;
    private ImageButton moreButton;
    private RadioButton highlightRadio;
    private ScrollView annotationScroll;

    /**
     * Broadcasts each new stroke size to every ColorButton registered in onFinishInflate. The
     * registrations are dropped in onDetachedFromWindow.
     */
    private SizeObservable sizeNotifier = new SizeObservable();

    /**
     * Created lazily by showStrokeSizePopup and reused until it is set back to null, either by an
     * outside touch or by dismissPopups.
     */
    private PopupWindow strokePopup;
    private ImageButton undoButton;
    private ImageButton redoButton;

    private ColorButton selectedColorButton;
    private ImageButton selectedToolButton;

    private ColorButton colorButton1;
    private ColorButton colorButton2;
    private ColorButton colorButton3;
    private ColorButton colorButton4;
    private ColorButton colorButton5;
    private ColorButton colorButton6;
    private ColorButton colorButton7;

    private View titlePanel;
    /**
     * titlePanelHidden records the last hide or show request, even while annotation mode keeps the
     * panel gone. titlePanelLocked is read only by updateAnnotationButtons, where it hides the
     * laser checkbox, and both hideTitlePanel and showTitlePanel clear it.
     */
    private boolean titlePanelHidden;
    private boolean titlePanelLocked;

    /**
     * Set on the first enterAnnotationMode and cleared by exitAnnotationMode. While it is set,
     * toggleLayout does nothing, showTitlePanel leaves the panel gone, and showLayout shows
     * secondaryView2.
     */
    private boolean annotationMode;

    /**
     * The default* values are fallbacks, used wherever the matching current value is 0. The code
     * treats 0 as not set yet.
     */
    private int defaultPenColor;
    private int defaultHighlightColor;
    private int defaultPenSize;
    private int defaultHighlightSize;
    private int defaultArrowColor;
    private int arrowColor;
    private int defaultArrowSize;
    private int arrowSize;

    /**
     * The pen values also serve the line, oval and rectangle tools, both in the stroke popup and
     * in enterAnnotationMode. Only the arrow tool reads arrowColor and arrowSize.
     */
    private int penSize;
    private int penColor;

    private View undoRedoPanel;

    private int highlightColor;
    private int highlightSize;

    private ImageButton closeThumbsButton;
    private View thumbnailsView;
    private HListView thumbListView;
    /**
     * Read by showLayout, hideLayout and the auto-hide start in onFinishInflate. hideThumbnails
     * clears it.
     */
    private boolean thumbnailsShown;

    private ImageButton fontButton1;
    private Button fontDoneButton;
    private ImageButton fontButton3;
    private ImageButton fontButton2;
    private ImageButton fontButton4;
    private ImageButton fontButton5;
    private LinearLayout fontMenu;

    private AnnotationToolsPresenter presenter;

    /**
     * Maps button view ids to the model tool enum. setShapeDrawTool searches it in reverse, from
     * tool to id. The laser entry is added only when the checkbox exists, while the tool-button
     * entries are added whether or not their buttons were found.
     */
    public SparseArray<AnnotationTool> toolByViewId = new SparseArray<>();

    public PageDetailLayout(final Context context) {
        super(context);

        setUpPresenter();
    }

    public PageDetailLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        setUpPresenter();
    }

    public PageDetailLayout(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        setUpPresenter();
    }

    /**
     * Called from each constructor. The presenter is only initialized here; attachView waits for
     * onFinishInflate, because the child views do not exist until inflation finishes.
     */
    private void setUpPresenter() {
        presenter = new AnnotationToolsPresenterImpl();
        presenter.initialize(getContext());
    }

    /**
     * Subclasses can return false to skip the 2000 ms auto-hide message queued in onFinishInflate.
     */
    protected boolean isAutoHideEnabled() {
        return true;
    }

    /**
     * What value 1 marks the auto-hide timeout. onAutoHideTimeout, onRecordClicked,
     * showPanelImmediately and hideLayout cancel it with removeMessages(1). Created without a
     * Looper argument, so the Handler is bound to the thread that constructs the view.
     */
    protected Handler handler = new Handler() {

        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case 1:
                    onAutoHideTimeout();
                    break;
            }
        }
    };

    /**
     * toggleLayout(false) flips the panels, or opens annotation mode when the tool strip is up.
     * Any further queued timeout messages are then removed, so a single timeout toggles only once.
     */
    private void onAutoHideTimeout() {
        toggleLayout(false);

        handler.removeMessages(1);
    }

    /**
     * Does nothing while the settings report sign stage 2. Otherwise it toggles the layout first
     * and then, if the tool strip is still visible, either opens the more menu or enters
     * annotation mode through toggleAnnotationTray(true).
     */
    public void collapseAnnotationTools() {
        AnnotationSettings settings = AnnotationSettings.getInstance();
        if (settings.getSignStage() != 2) {
            toggleLayout(false);

            final boolean annotationToolbarVisible = annotationScroll != null && annotationScroll.getVisibility() == View.VISIBLE;
            if (annotationToolbarVisible) {
                // With no visible tool button there is no tool to enter annotation mode with,
                // which is why the more button is clicked instead.
                if (!hasVisibleToolButton()) {
                    //can only show options menu
                    if (moreButton != null) {
                        this.moreButton.performClick();
                    }
                } else {
                    toggleAnnotationTray(true);
                }
            }
        }
    }

    public void setOnActionPanelEventListener(final PageViewControls listener) {
        this.actionListener = listener;
    }

    public void setCallback(final AnnotationModeListener callback) {
        this.callback = callback;
    }

    public void setDefaultPenColor(final int defaultPenColor) {
        this.defaultPenColor = defaultPenColor;
    }

    private void setPenColor(final int penColor) {
        this.penColor = penColor;
    }

    public void setDefaultHighlightColor(final int defaultHighlightColor) {
        this.defaultHighlightColor = defaultHighlightColor;
    }

    private void setHighlightColor(final int highlightColor) {
        this.highlightColor = highlightColor;
    }

    public void setDefaultPenSize(final int defaultPenSize) {
        this.defaultPenSize = defaultPenSize;
    }

    /**
     * Besides storing the size, it pushes the size to all registered swatches through
     * sizeNotifier. setHighlightSize and setArrowSize do the same.
     */
    private void setPenSize(final int penSize) {
        this.penSize = penSize;
        sizeNotifier.notifySize(penSize);
    }

    public void setDefaultHighlightSize(final int defaultHighlightSize) {
        this.defaultHighlightSize = defaultHighlightSize;
    }

    private void setHighlightSize(final int highlightSize) {
        this.highlightSize = highlightSize;
        sizeNotifier.notifySize(highlightSize);
    }

    public void setDefaultArrowColor(final int defaultArrowColor) {
        this.defaultArrowColor = defaultArrowColor;
    }

    public void setDefaultArrowSize(final int defaultArrowSize) {
        this.defaultArrowSize = defaultArrowSize;
    }

    private void setArrowSize(final int arrowSize) {
        this.arrowSize = arrowSize;
        sizeNotifier.notifySize(arrowSize);
    }

    /**
     * True for the arrow, line, oval and rectangle icons. The stroke popup tests line, oval and
     * rectangle earlier as pen tools, so in that branch chain only the arrow icon ever reaches
     * this test.
     */
    private boolean isShapeDrawableSelected(int drawableId) {
        return drawableId == R.drawable.annotation_arrow_selected || drawableId == R.drawable.annotation_line_selected || drawableId == R.drawable.annotation_oval_selected || drawableId == R.drawable.annotation_rect_selected;
    }

    /**
     * Looks up every child once inflation is done and sets the start state: secondary panels,
     * thumbnails, tool strip, color group, undo/redo and the selected-tool and selected-color
     * buttons are hidden, while the main toolbar is visible. It also wires the listeners, fills
     * toolByViewId, and starts the auto-hide timer. The presenter is attached last, so any call it
     * makes back finds the views in place.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        primaryView = super.findViewById(R.id.MX_PageDetail_Primary);
        secondaryView1 = super.findViewById(R.id.MX_PageDetail_Secondary1);
        secondaryView2 = super.findViewById(R.id.MX_PageDetail_Secondary2);
        // secondaryView2 stays hidden outside annotation mode. enterAnnotationMode and showLayout
        // make it visible again only in that mode.
        if (secondaryView2 != null) {
            secondaryView2.setVisibility(View.GONE);
        }
        secondary3View = super.findViewById(R.id.MX_PageDetail_Secondary3);
        if (secondary3View != null) {
            secondary3View.setVisibility(View.GONE);
        }

        fontMenu = (LinearLayout) super.findViewById(R.id.ll_text_font_menu);
        setUpFontMenu();

        closeThumbsButton = (ImageButton) super.findViewById(R.id.btn_close_thumbnails);
        if (closeThumbsButton != null) {
            closeThumbsButton.setOnClickListener(this);
        }

        thumbnailsView = super.findViewById(R.id.page_detail_thumbnails);
        if (thumbnailsView != null) {
            thumbnailsView.setVisibility(View.GONE);
        }

        thumbListView = (HListView) super.findViewById(R.id.list_page_thumbnails);
        if (thumbListView != null) {
            // single choice mode
            thumbListView.setChoiceMode(HListView.CHOICE_MODE_SINGLE);
        }

        mainToolbar = super.findViewById(R.id.page_detail_main_toolbar);
        if(mainToolbar != null){
            mainToolbar.setVisibility(View.VISIBLE);
        }
        annotationButton = (ImageButton) super.findViewById(R.id.page_annotation);
        if (annotationButton != null) {
            annotationButton.setVisibility(View.VISIBLE);
            annotationButton.setOnClickListener(this);
        }

        // The laser checkbox reports through onCheckedChanged rather than onClick, so toggling it
        // in code, as exitAnnotationMode does, also reaches the listener.
        laserCheck = (CheckBox) super.findViewById(R.id.page_detail_laser_point);
        if (laserCheck != null) {
            toolByViewId.put(R.id.page_detail_laser_point, AnnotationTool.LaserPointer);
            laserCheck.setOnCheckedChangeListener(this);
        }

        doneButton = (Button) super.findViewById(R.id.page_annotation_done);
        if (doneButton != null) {
            doneButton.setOnClickListener(this);
        }

        View closeButton = super.findViewById(R.id.page_detail_close);
        if (closeButton != null) {
            closeButton.setOnClickListener(this);
        }

        buttonGroup = (RadioGroup) super.findViewById(R.id.annotation_button_group);
        if (buttonGroup != null) {
            buttonGroup.setOnCheckedChangeListener(this);
        }

        annotationScroll = (ScrollView) super.findViewById(R.id.annotation_buttons);
        if (annotationScroll != null) {
            annotationScroll.setVisibility(View.GONE);
        }

        colorButtonGroup = (RadioGroup) super.findViewById(R.id.color_button_group);
        if (colorButtonGroup != null) {
            colorButtonGroup.setVisibility(View.GONE);
        }

        // The tool buttons use click listeners, not the RadioGroup checked-change listener, so a
        // programmatic buttonGroup.check does not run onToolSelected.
        drawRadio = (RadioButton) super.findViewById(R.id.annotation_draw);
        toolByViewId.put(R.id.annotation_draw, AnnotationTool.Points);
        if (drawRadio != null) {
            drawRadio.setOnClickListener(this);
        }

        highlightRadio = (RadioButton) super.findViewById(R.id.annotation_highlight);
        toolByViewId.put(R.id.annotation_highlight, AnnotationTool.Highlight);
        if (highlightRadio != null) {
            highlightRadio.setOnClickListener(this);
        }

        bubbleRadio = (RadioButton) super.findViewById(R.id.annotation_bubble);
        toolByViewId.put(R.id.annotation_bubble, AnnotationTool.AudioBubble);
        if (bubbleRadio != null) {
            bubbleRadio.setOnClickListener(this);
        }

        pictureRadio = (RadioButton) super.findViewById(R.id.annotation_picture);
        toolByViewId.put(R.id.annotation_picture, AnnotationTool.Image);
        if (pictureRadio != null) {
            pictureRadio.setOnClickListener(this);
        }

        arrowRadio = (RadioButton) super.findViewById(R.id.annotation_arrow);
        toolByViewId.put(R.id.annotation_arrow, AnnotationTool.ArrowLine);
        if (arrowRadio != null) {
            arrowRadio.setOnClickListener(this);
        }

        selectRadio = (RadioButton) super.findViewById(R.id.annotation_selecttool);
        toolByViewId.put(R.id.annotation_selecttool, AnnotationTool.Select);
        if (selectRadio != null) {
            selectRadio.setOnClickListener(this);
        }

        eraserRadio = (RadioButton) super.findViewById(R.id.annotation_eraser);
        toolByViewId.put(R.id.annotation_eraser, AnnotationTool.Eraser);
        if (eraserRadio != null) {
            eraserRadio.setOnClickListener(this);
        }

        textRadio = (RadioButton) super.findViewById(R.id.annotation_text);
        toolByViewId.put(R.id.annotation_text, AnnotationTool.Text);
        if (textRadio != null) {
            textRadio.setOnClickListener(this);
        }

        lineRadio = (RadioButton) super.findViewById(R.id.annotation_line);
        toolByViewId.put(R.id.annotation_line, AnnotationTool.Line);
        if (lineRadio != null) {
            lineRadio.setOnClickListener(this);
        }

        ovalRadio = (RadioButton) super.findViewById(R.id.annotation_oval);
        toolByViewId.put(R.id.annotation_oval, AnnotationTool.Ellipse);
        if (ovalRadio != null) {
            ovalRadio.setOnClickListener(this);
        }

        rectangleRadio = (RadioButton) super.findViewById(R.id.annotation_rectangle);
        toolByViewId.put(R.id.annotation_rectangle, AnnotationTool.Rect);
        if (rectangleRadio != null) {
            rectangleRadio.setOnClickListener(this);
        }

        moreButton = (ImageButton) super.findViewById(R.id.annotation_more);
        if (moreButton != null) {
            moreButton.setOnClickListener(this);
        }

        titleText = (TextView) super.findViewById(R.id.txt_page_title);
        if (titleText != null) {
            titleText.setOnClickListener(this);
        }

        selectedToolButton = (ImageButton) super.findViewById(R.id.page_detail_selected_tool);
        if (selectedToolButton != null) {
            selectedToolButton.setVisibility(View.GONE);
            selectedToolButton.setOnClickListener(this);
        }

        // The summary swatch starts with the last preset color and is registered for size
        // broadcasts like the seven color buttons. A tap on it opens the stroke-size popup.
        selectedColorButton = (ColorButton) super.findViewById(R.id.page_detail_selected_color);
        if (selectedColorButton != null) {
            selectedColorButton.setFilledColor(presetColors[6]);
            selectedColorButton.setVisibility(View.GONE);
            selectedColorButton.setOnClickListener(this);
            sizeNotifier.addObserver(selectedColorButton);
        }

        titlePanel = super.findViewById(R.id.page_title_panel);
        undoRedoPanel = super.findViewById(R.id.undo_redo_panel);

        if (undoRedoPanel != null) {
            undoRedoPanel.setVisibility(View.GONE);
        }

        // Undo and redo start disabled until setUndoEnabled or setRedoEnabled is called. The redo
        // button is looked up only when an undo button exists.
        undoButton = (ImageButton) super.findViewById(R.id.page_detail_undo);
        if (undoButton != null) {
            undoButton.setOnClickListener(this);
            undoButton.setEnabled(false);
            redoButton = (ImageButton) super.findViewById(R.id.page_detail_redo);
            redoButton.setOnClickListener(this);
            redoButton.setEnabled(false);
        }

        // ColorButton has to be a java.util.Observer for addObserver to accept it. From then on,
        // each registered button receives every size sent through notifySize.
        colorButton1 = (ColorButton) super.findViewById(R.id.page_detail_color_1);
        if (colorButton1 != null) {
            colorButton1.setOnClickListener(this);
            colorButton1.setFilledColor(presetColors[0]);
            sizeNotifier.addObserver(colorButton1);
        }

        colorButton2 = (ColorButton) super.findViewById(R.id.page_detail_color_2);
        if (colorButton2 != null) {
            colorButton2.setOnClickListener(this);
            colorButton2.setFilledColor(presetColors[1]);
            sizeNotifier.addObserver(colorButton2);
        }

        colorButton3 = (ColorButton) super.findViewById(R.id.page_detail_color_3);
        if (colorButton3 != null) {
            colorButton3.setOnClickListener(this);
            colorButton3.setFilledColor(presetColors[2]);
            sizeNotifier.addObserver(colorButton3);
        }

        colorButton4 = (ColorButton) super.findViewById(R.id.page_detail_color_4);
        if (colorButton4 != null) {
            colorButton4.setOnClickListener(this);
            colorButton4.setFilledColor(presetColors[3]);
            sizeNotifier.addObserver(colorButton4);
        }

        colorButton5 = (ColorButton) super.findViewById(R.id.page_detail_color_5);
        if (colorButton5 != null) {
            colorButton5.setOnClickListener(this);
            colorButton5.setFilledColor(presetColors[4]);
            sizeNotifier.addObserver(colorButton5);
        }

        colorButton6 = (ColorButton) super.findViewById(R.id.page_detail_color_6);
        if (colorButton6 != null) {
            colorButton6.setOnClickListener(this);
            colorButton6.setFilledColor(presetColors[5]);
            sizeNotifier.addObserver(colorButton6);
        }

        colorButton7 = (ColorButton) super.findViewById(R.id.page_detail_color_7);
        if (colorButton7 != null) {
            colorButton7.setOnClickListener(this);
            colorButton7.setFilledColor(presetColors[6]);
            sizeNotifier.addObserver(colorButton7);
        }

        // Queues the what-1 message for 2000 ms later, unless thumbnails are showing. When it
        // fires, onAutoHideTimeout collapses the panels.
        if (isAutoHideEnabled()) {
            if (!thumbnailsShown) {
                handler.sendEmptyMessageDelayed(1, 2000);
            }
        }

        if(presenter != null){
            presenter.attachView(this);
        }
    }

    /**
     * The order matters here. View ids are assigned before the list is stored and refreshed,
     * because isToolActive matches buttons against getViewId.
     */
    @Override
    public void setActiveTools(List<com.belrazo.binder.ui.pageview.annotation.tools.AnnotationTool> activeTools) {
        setViewIdForTools(activeTools);
        this.activeTools = activeTools;
        refreshToolButtons(activeTools);
    }

    @Override
    public void showProgress() {
    }

    @Override
    public void hideProgress() {
    }

    @Override
    public void showError(String errorMsg) {
    }

    /**
     * Hides the font menu and wires its buttons, but only when the menu exists in the layout. The
     * fontButton fields stay null without it.
     */
    private void setUpFontMenu() {
        if (fontMenu != null) {
            fontMenu.setVisibility(View.GONE);
            fontButton1 = (ImageButton) super.findViewById(R.id.btn_font_bold);
            if (fontButton1 != null) {
                fontButton1.setOnClickListener(PageDetailLayout.this);
            }
            fontButton2 = (ImageButton) super.findViewById(R.id.btn_font_bold);
            if (fontButton2 != null) {
                fontButton2.setOnClickListener(PageDetailLayout.this);
            }
            fontButton3 = (ImageButton) super.findViewById(R.id.btn_font_bold);
            if (fontButton3 != null) {
                fontButton3.setOnClickListener(PageDetailLayout.this);
            }
            fontButton4 = (ImageButton) super.findViewById(R.id.btn_font_bold);
            if (fontButton4 != null) {
                fontButton4.setOnClickListener(PageDetailLayout.this);
            }
            fontButton5 = (ImageButton) super.findViewById(R.id.btn_font_bold);
            if (fontButton5 != null) {
                fontButton5.setOnClickListener(PageDetailLayout.this);
            }
            fontDoneButton = (Button) super.findViewById(R.id.btn_font_done);
            if (fontDoneButton != null) {
                fontDoneButton.setOnClickListener(PageDetailLayout.this);
            }
        }
    }

    public HListView getPageThumbListView() {
        return thumbListView;
    }

    protected void hideThumbnails() {
        thumbnailsShown = false;
        setThumbnailsVisible(false);
    }

    /**
     * Only animates the panel and does not touch thumbnailsShown. When hiding, it passes the
     * panel's current height; when showing, it passes 0.
     */
    public void setThumbnailsVisible(final boolean visible) {
        if (thumbnailsView != null) {
            final int translate = thumbnailsView.getHeight();
            if (visible) {
                ViewAnimUtils.animateVisibility(thumbnailsView, 0, View.VISIBLE);
            } else {
                ViewAnimUtils.animateVisibility(thumbnailsView, translate, View.GONE);
            }
        }
    }

    /**
     * Tears down in a fixed order: observers, then the presenter view, then the presenter state.
     * The presenter is nulled and no new one is created, so after detaching this view has no
     * presenter.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        sizeNotifier.deleteObservers();

        if (presenter != null) {
            presenter.detachView();
            presenter.cleanup();
            presenter = null;
        }
    }

    /**
     * Does nothing when the layout has no tool group.
     */
    private void refreshToolButtons(final List<com.belrazo.binder.ui.pageview.annotation.tools.AnnotationTool> tools) {
        if (buttonGroup != null) {
            final boolean annotationToolbarVisible = annotationScroll != null && annotationScroll.getVisibility() == View.VISIBLE;

            // With a non-empty list, buttons are re-filtered only while the tool strip is showing;
            // otherwise the new list applies the next time updateVisibleTools runs. A null or
            // empty list hides every tool button and clicks Done, so annotation mode ends and the
            // listener gets onDoneClicked.
            if (tools != null && !tools.isEmpty()) {
                if (annotationToolbarVisible) {
                    updateVisibleTools();
                    showAnnotationToolbar();
                }
            } else {
                final int total = buttonGroup.getChildCount();
                for (int i = 0; i < total; ++i) {
                    final View child = buttonGroup.getChildAt(i);
                    child.setVisibility(View.GONE);
                }

                if (doneButton != null) {
                    doneButton.performClick();
                }
            }
        }
    }

    /**
     * Shows each tool button whose matching tool is active and hides the rest. The last shown
     * button is then checked and run through onToolSelected. Example: with draw, text and eraser
     * in group order and only draw and text active, eraser goes GONE and text is checked, moved to
     * the end, reported and used to enter annotation mode. With a null or empty list, nothing
     * changes.
     */
    public void updateVisibleTools() {
        if (activeTools != null && !activeTools.isEmpty()) {
            if (buttonGroup != null) {
                final int total = buttonGroup.getChildCount();
                View lastChild = null;
                for (int i = 0; i < total; ++i) {
                    final View child = buttonGroup.getChildAt(i);
                    final boolean active = isToolActive(child, activeTools);
                    child.setVisibility(active ? View.VISIBLE : View.GONE);
                    if (active) {
                        lastChild = child;
                    }
                }

                if (lastChild instanceof Checkable) {
                    ((Checkable) lastChild).setChecked(true);
                    onToolSelected(lastChild);
                }
            }
        }
    }

    /**
     * The first tool whose view id equals the button's id decides the result. When no tool
     * matches, the button counts as inactive and is hidden.
     */
    private boolean isToolActive(View view, final List<com.belrazo.binder.ui.pageview.annotation.tools.AnnotationTool> tools) {
        for (final com.belrazo.binder.ui.pageview.annotation.tools.AnnotationTool tool : tools) {
            if (view.getId() == tool.getViewId()) {
                return tool.isActive();
            }
        }
        return false;
    }

    public boolean isAnnotationToolbarVisible() {
        return annotationScroll != null && annotationScroll.getVisibility() == View.VISIBLE;
    }

    /**
     * Only the laser checkbox is handled. The listener call is posted instead of made directly, so
     * it runs after the current checked-change dispatch has returned.
     */
    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        final int id = buttonView.getId();

        if (id == R.id.page_detail_laser_point) {
            if (actionListener != null) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        actionListener.onLaserPointerClicked(buttonView, isChecked);
                    }
                });

            }
        }
    }

    /**
     * Dispatches on the clicked view's id. The whole tool and color chains funnel into
     * onToolSelected and onColorSwatchClicked. handleFontClick runs after the chain for every
     * click, whatever its id.
     */
    @Override
    public void onClick(final View v) {
        final int id = v.getId();

        // The annotation button passes id 0 through clearToolSelection. Outside annotation mode
        // this re-filters the tools, checks the last active one, enters annotation mode with it,
        // and then brings the tool strip back up.
        if (id == R.id.page_annotation) {
            clearToolSelection();
        } else if (id == R.id.page_annotation_done) {
            // The listener hears about Done before the mode is cleared. exitAnnotationMode then
            // sends onAnnotationStopped as the final call.
            if (actionListener != null) {
                actionListener.onDoneClicked(v);
            }
            exitAnnotationMode();
        } else if (id == R.id.page_detail_close) {
            onCloseClicked(v);
        } else if (id == R.id.page_record) {
            onRecordClicked(v);
        } else if (id == R.id.page_detail_selected_tool) {
            onSelectedToolClicked(v);
        } else if (id == R.id.annotation_highlight) {
            onToolSelected(v);
        } else if (id == R.id.annotation_bubble) {
            onToolSelected(v);
        } else if (id == R.id.annotation_picture) {
            onToolSelected(v);
        } else if (id == R.id.annotation_arrow) {
            onToolSelected(v);
        } else if (id == R.id.annotation_line) {
            onToolSelected(v);
        } else if (id == R.id.annotation_oval) {
            onToolSelected(v);
        } else if (id == R.id.annotation_rectangle) {
            onToolSelected(v);
        } else if (id == R.id.annotation_selecttool) {
            onToolSelected(v);
        } else if (id == R.id.annotation_eraser) {
            onToolSelected(v);
        } else if (id == R.id.annotation_text) {
            onToolSelected(v);
        } else if (id == R.id.annotation_draw) {
            onToolSelected(v);
        } else if (id == R.id.annotation_indicator) {
            onToolSelected(v);
        }  else if (id == R.id.page_detail_selected_color) {
            showStrokeSizePopup(v);
        } else if (id == R.id.page_detail_color_1) {
            onColorSwatchClicked(v);
        } else if (id == R.id.page_detail_color_2) {
            onColorSwatchClicked(v);
        } else if (id == R.id.page_detail_color_3) {
            onColorSwatchClicked(v);
        } else if (id == R.id.page_detail_color_4) {
            onColorSwatchClicked(v);
        } else if (id == R.id.page_detail_color_5) {
            onColorSwatchClicked(v);
        } else if (id == R.id.page_detail_color_6) {
            onColorSwatchClicked(v);
        } else if (id == R.id.page_detail_color_7) {
            onColorSwatchClicked(v);
        } else if (id == R.id.txt_page_title) {
            onTitleClicked(v);
        } else if (id == R.id.page_detail_undo) {
            onUndoClicked(v);
        } else if (id == R.id.page_detail_redo) {
            onRedoClicked(v);
        } else if(id == R.id.annotation_more){
            onMoreClicked(v);
        }
        handleFontClick(v);
    }

    private void onMoreClicked(View v){
        if(actionListener != null){
            actionListener.onAnnotationMoreClicked(v);
        }
    }

    private void handleFontClick(final View v) {
        final int id = v.getId();

        if (id == R.id.btn_font_bold) {

        } else if (id == R.id.btn_font_done) {

        }

    }

    private void onUndoClicked(View v) {
        if (actionListener != null) {
            actionListener.onUndoClicked(v);
        }
    }

    private void onRedoClicked(View v) {
        if (actionListener != null) {
            actionListener.onRedoClicked(v);
        }
    }

    private void onTitleClicked(View v) {
        if (actionListener != null) {
            actionListener.onTitleClicked(v);
        }
    }

    /**
     * Closes the color group, moves the tapped swatch to the end of the group, and copies its
     * color and stroke size onto the summary swatch. Only then is the listener given the color.
     */
    private void onColorSwatchClicked(final View v) {
        if(colorButtonGroup != null){
            colorButtonGroup.setVisibility(View.GONE);
        }
        if (secondaryView1 != null) {
            secondaryView1.setVisibility(View.VISIBLE);
        }

        moveChildToEnd(colorButtonGroup, v);
        int selectedColor = ((ColorButton) v).getFilledColor();

        if (selectedColorButton != null) {
            selectedColorButton.setVisibility(View.VISIBLE);
            selectedColorButton.setFilledColor(selectedColor);
            if (v instanceof ColorButton) {
                selectedColorButton.setStrokeSize(((ColorButton) v).getStrokeSize());
            }
            selectedColorButton.invalidate();
        }

        if (actionListener != null) {
            actionListener.onColorSelected(selectedColor);
        }
    }

    /**
     * Builds the popup without showing it. It is not focusable, but it is touchable and accepts
     * outside touches, so the interceptor can see ACTION_OUTSIDE events.
     */
    protected PopupWindow createPopup(View contentView, final OnTouchListener touchDismissListener) {
        final PopupWindow popup = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        final ColorDrawable drawable = new ColorDrawable(0xeeeeee);
        popup.setBackgroundDrawable(drawable);
        popup.setFocusable(false);
        popup.setTouchable(true);
        popup.setOutsideTouchable(true);
        popup.setTouchInterceptor(touchDismissListener);

        return popup;
    }

    /**
     * Opens the color group and places the stroke-size slider beside the tapped summary swatch.
     * The popup is built on first use, and later calls reuse it.
     */
    private void showStrokeSizePopup(final View v) {
        if (actionListener != null) {
            actionListener.onColorSelectButtonClicked(v);
        }
        setColorPanelShown(true);

        // Finds the first swatch whose fill equals the summary swatch's color and moves it to the
        // end. Every child of colorButtonGroup must be a ColorButton, because each one is cast.
        if (v instanceof ColorButton) {
            int selectedColor = ((ColorButton) v).getFilledColor();
            final int count = colorButtonGroup.getChildCount();
            int i;
            View temp = null;
            for (i = 0; i < count; i++) {
                ColorButton colorButton = (ColorButton) colorButtonGroup.getChildAt(i);
                if (selectedColor == colorButton.getFilledColor()) {
                    temp = colorButton;
                    break;
                }
            }

            if ((i >= 0) && (i < colorButtonGroup.getChildCount()) && (temp != null)) {
                moveChildToEnd(colorButtonGroup, temp);
            }
        }

        if (strokePopup == null) {
            final View contentView = View.inflate(getContext(), R.layout.page_detail_set_stroke_size, null);
            final TextView txtSliderSize = (TextView) contentView.findViewById(R.id.stroke_value);
            // The tool icon is captured once, when the popup is built. A reused popup keeps
            // applying sizes to that tool until strokePopup is set back to null.
            final int toolResId = getSelectedToolResId();

            final SeekBar seekBar = (SeekBar) contentView.findViewById(R.id.seek_stroke_size);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                    // The slider is 0-based and sizes are 1-based. Example: with the line tool,
                    // progress 4 calls setPenSize(5), shows "5" and reports size 5 for the line
                    // icon. With the arrow tool, the same progress goes to setArrowSize.
                    if (toolResId == R.drawable.annotation_draw_selected || toolResId == R.drawable.annotation_line_selected || toolResId == R.drawable.annotation_oval_selected || toolResId == R.drawable.annotation_rect_selected) {
                        setPenSize(progress + 1);
                    } else if (toolResId == R.drawable.annotation_highlight_selected) {
                        setHighlightSize(progress + 1);
                    } else if (isShapeDrawableSelected(toolResId)) {
                        setArrowSize(progress + 1);
                    }

                    txtSliderSize.setText(String.valueOf(progress + 1));

                    if (actionListener != null) {
                        actionListener.onStrokeSizeChanged(toolResId, progress + 1);
                    }
                }

                @Override
                public void onStartTrackingTouch(final SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(final SeekBar seekBar) {
                }
            });

            // size stays null for tools without a stroke, such as text or eraser. In that case the
            // slider and its label keep their inflated values.
            Integer size = null;
            if (toolResId == R.drawable.annotation_draw_selected || toolResId == R.drawable.annotation_line_selected || toolResId == R.drawable.annotation_oval_selected || toolResId == R.drawable.annotation_rect_selected) {
                size = penSize == 0 ? defaultPenSize : penSize;
            } else if (toolResId == R.drawable.annotation_highlight_selected) {
                size = highlightSize == 0 ? defaultHighlightSize : highlightSize;
            }  else if (isShapeDrawableSelected(toolResId)) {
                size = arrowSize == 0 ? defaultArrowSize : arrowSize;
            }

            if (size != null) {
                // Converts back to the 0-based slider position. Example: penSize 0 with
                // defaultPenSize 3 sets progress 2 and the label "3".
                seekBar.setProgress(size - 1);
                txtSliderSize.setText(String.valueOf(size));
            }

            strokePopup = createPopup(contentView, new View.OnTouchListener() {
                @Override
                public boolean onTouch(final View v, final MotionEvent event) {
                    // Clearing strokePopup here makes the next tap build a new popup for whichever
                    // tool is selected then. Returning false leaves the touch to the popup's own
                    // handling.
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        if (strokePopup != null) {
                            strokePopup.dismiss();
                            strokePopup = null;
                        }
                    }
                    return false;
                }
            });
            strokePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Posted, so the panel changes and onStrokeSizeWindowClosed run after the
                    // dismiss has returned. They bring back secondary3View and close the color
                    // group.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (secondary3View != null) {
                                secondary3View.setVisibility(View.VISIBLE);
                            }
                            setColorPanelShown(false);

                            if (actionListener != null) {
                                actionListener.onStrokeSizeWindowClosed();
                            }
                        }
                    });
                }
            });
        }

        // Deferred with handler.post, so the screen positions are read after the current click has
        // been handled.
        handler.post(new Runnable() {
            @Override
            public void run() {
                int[] v1Position = new int[2];
                v.getLocationOnScreen(v1Position);
                int[] groupPos = new int[2];
                colorButtonGroup.getLocationOnScreen(groupPos);

                final int sliderWidth = getResources().getDimensionPixelSize(R.dimen.page_detail_stroke_slider_width);
                final int sliderHeight = getResources().getDimensionPixelSize(R.dimen.page_detail_stroke_slider_height);
                final int buttonMargin = getResources().getDimensionPixelSize(R.dimen.page_detail_button_margin);
                // Places the popup just right of the color group and centers it on the tapped
                // swatch. Example: the group at x 20, a swatch 60 px wide and tall at y 400, a 10
                // px margin and a 100 px slider height give x = 20 + 60 + 10 = 90 and y = 400 + 30
                // - 50 = 380.
                final int x = groupPos[0] + v.getWidth() + buttonMargin;
                final int y = v1Position[1] + v.getHeight() / 2 - sliderHeight / 2;

                strokePopup.showAtLocation(v, Gravity.NO_GRAVITY, x, y);
                if (secondary3View != null) {
                    secondary3View.setVisibility(View.GONE);
                }
            }
        });
    }

    public boolean isTitlePanelHidden(){
        return titlePanelHidden;
    }

    public boolean isTitlePanelLocked() {
        return titlePanelLocked;
    }

    /**
     * Hides the panel and unlocks the title, so updateAnnotationButtons can show the laser
     * checkbox again.
     */
    public void hideTitlePanel() {
        titlePanelHidden = true;
        titlePanelLocked = false;
        if (titlePanel != null) {
            titlePanel.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the hidden flag even in annotation mode, where the panel itself stays gone;
     * exitAnnotationMode shows it later when the flag is clear.
     */
    public void showTitlePanel() {
        titlePanelHidden = false;
        titlePanelLocked = false;
        if (!annotationMode && titlePanel != null) {
            titlePanel.setVisibility(View.VISIBLE);
        }
    }

    public void lockTitlePanel() {
        titlePanelLocked = true;
    }

    public void unlockTitlePanel() {
        titlePanelLocked = false;
    }

    /**
     * Cancels the pending auto-hide before forwarding the click, so the panels stay up.
     */
    private void onRecordClicked(final View v) {
        handler.removeMessages(1);

        if (actionListener != null) {
            actionListener.onRecordClicked(v);
        }
    }

    private void onCloseClicked(final View v) {
        if (actionListener != null) {
            actionListener.onCloseClicked(v);
        }
    }

    public void setPageTitle(final String title) {
        if (titleText != null) {
            titleText.setText(title);
        }
    }

    @Override
    public void onCheckedChanged(final RadioGroup group, final int checkedId) {
    }

    /**
     * An id of 0 leaves the group's check unchanged. Outside annotation mode it also re-filters
     * the buttons, which checks the last active tool. When the listener reports a web note page,
     * the only effect is editWebNote.
     */
    public void selectToolAndNotify(final int id, final boolean doNotify) {
        if(id != 0) {
            buttonGroup.check(id);
        }

        if(actionListener != null && actionListener.isWebNotePage()){
            actionListener.editWebNote();
        }else {
            if (secondaryView1 != null) {
                secondaryView1.setVisibility(View.GONE);
            }

            if(actionListener != null){
                actionListener.lockScreen();
            }

            if (!annotationMode && id == 0) {
                updateVisibleTools();
            }
            showAnnotationToolbar();

            if (doNotify) {
                if (actionListener != null) {
                    if (buttonGroup != null) {
                        actionListener.onAnnotationStarted(buttonGroup.getCheckedRadioButtonId());
                    }
                }
            }
        }
    }

    /**
     * Always notifies the listener with onAnnotationStarted, unless the page is a web note page.
     */
    public void selectTool(final int id) {
        selectToolAndNotify(id, true);
    }

    /**
     * Id 0 keeps the currently checked button and asks for the tool set to be re-filtered.
     */
    protected void clearToolSelection() {
        selectTool(0);
    }

    /**
     * doneButton is dereferenced without a check, so the layout has to contain
     * page_annotation_done. Unchecking the laser fires onCheckedChanged and, through it,
     * onLaserPointerClicked(false) if it was checked. showMainLayout restores the toolbar, and
     * onAnnotationStopped is sent last.
     */
    public void exitAnnotationMode() {
        annotationMode = false;
        doneButton.setVisibility(View.GONE);
        if (titlePanel != null && !isTitlePanelHidden()) {
            titlePanel.setVisibility(View.VISIBLE);
        }
        if (laserCheck != null) {
            laserCheck.setChecked(false);
        }
        if (selectedColorButton != null) {
            selectedColorButton.setVisibility(View.GONE);
        }
        if (selectedToolButton != null) {
            selectedToolButton.setVisibility(View.GONE);
        }
        if (undoRedoPanel != null) {
            undoRedoPanel.setVisibility(View.GONE);
        }
        if (secondaryView1 != null) {
            secondaryView1.setVisibility(View.VISIBLE);
        }
        if(undoRedoPanel != null){
            undoRedoPanel.setVisibility(View.GONE);
        }
        showMainLayout();

        if (actionListener != null) {
            actionListener.onAnnotationStopped();
        }
    }

    /**
     * Called each time the main toolbar's visibility is set, so subclasses can react to it. It
     * does nothing here.
     */
    protected void onToolbarVisibilityChanged(){
    }

    /**
     * onAnnotationToolbarShown(false) is sent only when the tool strip was actually visible, so the listener
     * hears about real transitions only.
     */
    private void showMainLayout() {
        if(mainToolbar != null){
            mainToolbar.setVisibility(View.VISIBLE);
            onToolbarVisibilityChanged();
        }

        if(annotationScroll != null && annotationScroll.getVisibility() != View.GONE) {
            annotationScroll.setVisibility(View.GONE);

            if (actionListener != null) {
                actionListener.onAnnotationToolbarShown(false);
            }
        }
        if(colorButtonGroup != null){
            colorButtonGroup.setVisibility(View.GONE);
        }

        if (callback != null && titlePanelHidden) {
            callback.onAnnotationModeChanged(false);
        }
    }

    /**
     * The scroll, the onAnnotationToolbarShown(true) notice and the hiding of the secondary panels
     * happen only when the strip was not already visible. The color group is hidden on every call.
     */
    private void showAnnotationToolbar() {
        if(mainToolbar != null){
            mainToolbar.setVisibility(View.GONE);
            onToolbarVisibilityChanged();
        }

        if(annotationScroll != null && annotationScroll.getVisibility() != View.VISIBLE) {
            annotationScroll.setVisibility(View.VISIBLE);
            // Scrolls to the bottom, which is where moveChildToEnd puts the most recently selected
            // tool. It is posted because the strip has only just been made visible.
            annotationScroll.post(new Runnable() {
                @Override
                public void run() {
                    annotationScroll.fullScroll(FOCUS_DOWN);
                }
            });
            if (actionListener != null) {
                actionListener.onAnnotationToolbarShown(true);
            }
            if (secondaryView1 != null) {
                secondaryView1.setVisibility(View.GONE);
            }
            if (secondaryView2 != null) {
                secondaryView2.setVisibility(View.GONE);
            }
            if (secondary3View != null) {
                secondary3View.setVisibility(View.GONE);
            }
        }

        if(colorButtonGroup != null){
            colorButtonGroup.setVisibility(View.GONE);
        }
    }

    /**
     * shown swaps secondaryView1 out for the color group, and false swaps them back. Both cases
     * hide the main toolbar and the tool strip. The callback gets the opposite of shown.
     */
    private void setColorPanelShown(boolean shown) {
        if (secondaryView1 != null) {
            secondaryView1.setVisibility(shown ? View.GONE : View.VISIBLE);
        }

        if(mainToolbar != null){
            mainToolbar.setVisibility(View.GONE);
            onToolbarVisibilityChanged();
        }

        if(annotationScroll != null && annotationScroll.getVisibility() != View.GONE) {
            annotationScroll.setVisibility(View.GONE);
            if (actionListener != null) {
                actionListener.onAnnotationToolbarShown(false);
            }
        }
        if(colorButtonGroup != null){
            colorButtonGroup.setVisibility(shown ? View.VISIBLE : View.GONE);
        }

        if (callback != null && titlePanelHidden) {
            callback.onAnnotationModeChanged(!shown);
        }
    }

    /**
     * With the tool strip up, a tap re-enters annotation mode with the checked tool. Otherwise it
     * clears the selected-tool and color summary and returns to the strip. annotationScroll must
     * exist here, because it is read without a check.
     */
    private void onSelectedToolClicked(final View v) {
        if (annotationScroll.getVisibility() == View.VISIBLE) {
            enterAnnotationMode();
        } else {
            if (secondaryView1 != null) {
                secondaryView1.setVisibility(View.GONE);
            }
            if (secondaryView2 != null) {
                secondaryView2.setVisibility(View.GONE);
            }
            if (actionListener != null) {
                actionListener.onSelectedToolClicked(v);
            }
            if (selectedToolButton != null) {
                selectedToolButton.setVisibility(View.GONE);
                selectedToolButton.setImageResource(0);
            }
            if (selectedColorButton != null) {
                selectedColorButton.setVisibility(View.GONE);
            }
            showAnnotationToolbar();
        }
    }

    /**
     * Returns at once when no visible button is checked, since getSelectedToolResId gives 0 then.
     * Only the first entry sets annotationMode, shows Done, hides the title and unchecks the
     * laser. Every entry hides the toolbar and strip, shows undo/redo and all secondary panels,
     * and shows the tool icon and color summary.
     */
    public void enterAnnotationMode() {
        int toolResId = getSelectedToolResId();

        if (toolResId != 0) {
            if (!annotationMode) {
                annotationMode = true;
                doneButton.setVisibility(View.VISIBLE);

                if (titlePanel != null) {
                    titlePanel.setVisibility(View.GONE);
                }

                if (laserCheck != null) {
                    laserCheck.setChecked(false);
                }
            }

            if(actionListener != null){
                if(buttonGroup != null) {
                }
            }

            if(mainToolbar != null){
                mainToolbar.setVisibility(View.GONE);
                onToolbarVisibilityChanged();
            }

            if(annotationScroll != null && annotationScroll.getVisibility() != View.GONE) {
                annotationScroll.setVisibility(View.GONE);
                if (actionListener != null) {
                    actionListener.onAnnotationToolbarShown(false);
                }
            }
            if(colorButtonGroup != null){
                colorButtonGroup.setVisibility(View.GONE);
            }
            if(undoRedoPanel != null){
                undoRedoPanel.setVisibility(View.VISIBLE);
            }

            if (callback != null && titlePanelHidden) {
                callback.onAnnotationModeChanged(true);
            }

            if (primaryView != null) {
                primaryView.setVisibility(View.VISIBLE);
            }
            if (secondaryView1 != null) {
                secondaryView1.setVisibility(View.VISIBLE);
            }
            if (secondaryView2 != null) {
                secondaryView2.setVisibility(View.VISIBLE);
            }
            if (secondary3View != null) {
                secondary3View.setVisibility(View.VISIBLE);
            }

            if (selectedToolButton != null) {
                selectedToolButton.setVisibility(View.VISIBLE);
                selectedToolButton.setImageResource(toolResId);
            }
            if (selectedColorButton != null) {
                // Pen, line, oval and rectangle share the pen color and size, and highlight uses
                // its own pair. Each value falls back to its default while it is 0. Example:
                // penColor 0 with defaultPenColor set fills the summary with that default.
                if (toolResId == R.drawable.annotation_draw_selected || toolResId == R.drawable.annotation_line_selected || toolResId == R.drawable.annotation_oval_selected || toolResId == R.drawable.annotation_rect_selected) {
                    if (penColor == 0) {
                        selectedColorButton.setFilledColor(defaultPenColor);
                    } else {
                        selectedColorButton.setFilledColor(penColor);
                    }
                    if (penSize == 0) {
                        selectedColorButton.setStrokeSize(defaultPenSize);
                    } else {
                        selectedColorButton.setStrokeSize(penSize);
                    }
                } else if (toolResId == R.drawable.annotation_highlight_selected) {
                    if (highlightColor == 0) {
                        selectedColorButton.setFilledColor(defaultHighlightColor);
                    } else {
                        selectedColorButton.setFilledColor(highlightColor);
                    }
                    if (highlightSize == 0) {
                        selectedColorButton.setStrokeSize(defaultHighlightSize);
                    } else {
                        selectedColorButton.setStrokeSize(highlightSize);
                    }
                }  else if (toolResId == R.drawable.annotation_arrow_selected) {
                    if (arrowColor == 0) {
                        selectedColorButton.setFilledColor(defaultArrowColor);
                    } else {
                        selectedColorButton.setFilledColor(arrowColor);
                    }
                    if (arrowSize == 0) {
                        selectedColorButton.setStrokeSize(defaultArrowSize);
                    } else {
                        selectedColorButton.setStrokeSize(arrowSize);
                    }
                }

                // The summary shows only for the six drawing tools. The listener still gets its
                // color and stroke size for every tool, hidden or not.
                selectedColorButton.setVisibility(isDrawingToolSelected() ? View.VISIBLE : View.GONE);
                if (actionListener != null) {
                    actionListener.onColorSelected(selectedColorButton.getFilledColor());
                    int offset = selectedColorButton.getStrokeSize();
                    actionListener.onStrokeSizeChanged(toolResId, offset);
                }
            }
            if (callback != null && titlePanelHidden) {
                callback.onAnnotationModeChanged(true);
            }
        }
    }

    /**
     * The annotation icon is swapped only when a listener is set, since the web-note check needs
     * one. Hiding the laser with showLaser false also unchecks it, which reaches the listener if
     * it was checked.
     */
    public void updateAnnotationButtons(final boolean showAnnotation, final boolean showLaser) {
        if (annotationButton != null) {
            if(actionListener != null){
                if(actionListener.isWebNotePage()){
                    annotationButton.setImageResource(R.drawable.select_annotation_web);
                }else{
                    annotationButton.setImageResource(R.drawable.page_annotation);
                }
            }
            annotationButton.setVisibility(showAnnotation ? View.VISIBLE : View.GONE);
        }
        if (laserCheck != null) {
            laserCheck.setVisibility((showLaser && !isTitlePanelLocked()) ? View.VISIBLE : View.GONE);
            if (!showLaser) {
                laserCheck.setChecked(false);
            }
        }
    }

    /**
     * Maps the checked button to its selected-state icon. The result is 0 when there is no tool
     * group, no visible tool button, no checked button, or a checked id outside this list, such as
     * annotation_indicator.
     */
    private int getSelectedToolResId() {
        int result = 0;

        if (buttonGroup != null) {
            if(hasVisibleToolButton()){
                int checkedId = buttonGroup.getCheckedRadioButtonId();
                if (checkedId == R.id.annotation_highlight) {
                    result = R.drawable.annotation_highlight_selected;
                } else if (checkedId == R.id.annotation_picture) {
                    result = R.drawable.annotation_picture_selected;
                } else if (checkedId == R.id.annotation_arrow) {
                    result = R.drawable.annotation_arrow_selected;
                } else if (checkedId == R.id.annotation_selecttool) {
                    result = R.drawable.annotation_selecttool_selected;
                } else if (checkedId == R.id.annotation_eraser) {
                    result = R.drawable.annotation_eraser_selected;
                } else if (checkedId == R.id.annotation_text) {
                    result = R.drawable.annotation_text_selected;
                } else if (checkedId == R.id.annotation_bubble) {
                    result = R.drawable.annotation_text_speech_bubble_selected;
                } else if (checkedId == R.id.annotation_line) {
                    result = R.drawable.annotation_line_selected;
                } else if (checkedId == R.id.annotation_oval) {
                    result = R.drawable.annotation_oval_selected;
                } else if (checkedId == R.id.annotation_rectangle) {
                    result = R.drawable.annotation_rect_selected;
                } else if (checkedId == R.id.annotation_draw) {
                    result = R.drawable.annotation_draw_selected;
                }
            }
        }

        return result;
    }

    /**
     * True only for draw, highlight, arrow, line, rectangle and oval. It decides whether
     * enterAnnotationMode shows the color summary.
     */
    private boolean isDrawingToolSelected() {
        boolean result = false;

        if (buttonGroup != null) {
            int checkedId = buttonGroup.getCheckedRadioButtonId();
            if (checkedId == R.id.annotation_draw)
                result = true;
            else if (checkedId == R.id.annotation_highlight)
                result = true;
            else if (checkedId == R.id.annotation_arrow)
                result = true;
            else if (checkedId == R.id.annotation_line)
                result = true;
            else if (checkedId == R.id.annotation_rectangle)
                result = true;
            else if (checkedId == R.id.annotation_oval)
                result = true;
        }

        return result;
    }

    /**
     * Moves the chosen button to the end before notifying, so the strip's bottom scroll brings it
     * into view. After that it always enters annotation mode.
     */
    private void onToolSelected(final View v) {
        moveChildToEnd(buttonGroup, v);
        if (actionListener != null) {
            actionListener.onAnnotationToolSelected(v.getId());
        }
        enterAnnotationMode();
    }

    /**
     * Appends the view at the last index by removing it and adding it again. Example: with four
     * children and v at index 1, v ends at index 3. It does nothing when v is null or already
     * last.
     */
    private void moveChildToEnd(RadioGroup viewGroup, final View v) {
        int lastIndex = viewGroup.getChildCount() - 1;
        int indexOfSelectedChild = viewGroup.indexOfChild(v);
        if ((v == null) || (indexOfSelectedChild == lastIndex)) {
            return;
        }
        viewGroup.removeView(v);
        viewGroup.addView(v);
    }

    public boolean isPrimaryVisible() {
        return primaryView.getVisibility() == View.VISIBLE;
    }

    /**
     * Cancels the auto-hide before showing, so the panels stay visible.
     */
    protected void showPanelImmediately() {
        handler.removeMessages(1);
        showLayout();
    }

    /**
     * Does nothing in annotation mode unless immediately is true. Otherwise, a visible tool strip
     * turns the toggle into entering annotation mode; if the strip is not up, the primary panel's
     * current visibility decides between hide and show.
     */
    protected void toggleLayout(final boolean immediately) {
        if (immediately) {
            showLayout();
        } else {
            if (!annotationMode) {
                boolean primaryVisible = isPrimaryVisible();

                boolean toggled = toggleAnnotationTray(false);
                if (!toggled) {
                    if (primaryVisible) {
                        hideLayout();
                    } else {
                        showLayout();
                    }
                }
            }
        }
    }

    public void setPanelEnabled(final boolean enabled) {
    }

    /**
     * Returns true when it entered annotation mode, which tells toggleLayout not to flip the
     * panels as well.
     */
    private boolean toggleAnnotationTray(boolean immediately) {
        final boolean result;

        if (immediately || isAnnotationToolbarVisible()) {
            enterAnnotationMode();
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    /**
     * The main toolbar comes back only while thumbnails are not shown and the settings' sign stage
     * is not 3. The primary and secondary panels are shown whatever that stage is.
     */
    protected void showLayout() {
        if(mainToolbar != null && !thumbnailsShown) {
            final AnnotationSettings settings = AnnotationSettings.getInstance();
            if (settings.getSignStage() != 3) {
                mainToolbar.setVisibility(View.VISIBLE);
                onToolbarVisibilityChanged();
            }
        }

        if (primaryView != null) {
            primaryView.setVisibility(View.VISIBLE);
        }
        if (secondaryView1 != null) {
            secondaryView1.setVisibility(View.VISIBLE);
        }
        if (secondaryView2 != null) {
            secondaryView2.setVisibility(annotationMode ? View.VISIBLE : View.GONE);
        }
        if (secondary3View != null) {
            secondary3View.setVisibility(View.VISIBLE);
        }
        if (thumbnailsView != null && thumbnailsShown) {
            thumbnailsView.setVisibility(View.VISIBLE);
        }
        if (callback != null && titlePanelHidden) {
            callback.onAnnotationModeChanged(false);
        }
    }

    /**
     * Cancels any pending auto-hide first, so a later timeout cannot show the panels again right
     * after this hide.
     */
    protected void hideLayout() {
        handler.removeMessages(1);
        if(mainToolbar != null){
            mainToolbar.setVisibility(View.GONE);
            onToolbarVisibilityChanged();
        }
        if (thumbnailsView != null && thumbnailsShown) {
            thumbnailsView.setVisibility(View.GONE);
        }
        if (primaryView != null) {
            primaryView.setVisibility(View.GONE);
        }
        if (secondaryView1 != null) {
            secondaryView1.setVisibility(View.GONE);
        }
        if (secondaryView2 != null) {
            secondaryView2.setVisibility(View.GONE);
        }
        if (secondary3View != null) {
            secondary3View.setVisibility(View.GONE);
        }
        if (callback != null && titlePanelHidden) {
            callback.onAnnotationModeChanged(true);
        }
    }

    /**
     * PopupWindow.dismiss also runs the dismiss listener, so the color group closes and
     * onStrokeSizeWindowClosed is sent. Nulling the field makes the next tap rebuild the popup.
     */
    public void dismissPopups() {
        if (strokePopup != null) {
            strokePopup.dismiss();
            strokePopup = null;
        }
    }

    public void setUndoEnabled(final boolean isEnabled) {
        if(undoButton != null) {
            undoButton.setEnabled(isEnabled);
        }
    }

    public void setRedoEnabled(final boolean isEnabled) {
        if(redoButton != null) {
            redoButton.setEnabled(isEnabled);
        }
    }

    /**
     * SparseArray.indexOfValue matches values with ==, which works for enum constants, and yields
     * the first id mapped to the tool. Selecting without notifying checks the button but sends no
     * onAnnotationStarted.
     */
    public void setShapeDrawTool(AnnotationTool shapeDrawTool) {
        final int keyIndex = toolByViewId.indexOfValue(shapeDrawTool);
        if(keyIndex != -1) {
            final int tool = toolByViewId.keyAt(keyIndex);
            selectToolAndNotify(tool, false);
        }
    }

    /**
     * A GONE or INVISIBLE child does not count. The result is false for an empty or missing group.
     */
    private boolean hasVisibleToolButton() {
        if (buttonGroup != null) {
            int childCount = buttonGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = buttonGroup.getChildAt(i);
                if (child.getVisibility() == View.VISIBLE) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Gives each tool the id of its button according to its tool id, for tool ids 0 through 11.
     * Any other id gets -1 instead of a button id. A null list is ignored.
     */
    private void setViewIdForTools(final List<com.belrazo.binder.ui.pageview.annotation.tools.AnnotationTool> tools) {
        if (tools != null) {
            for(final com.belrazo.binder.ui.pageview.annotation.tools.AnnotationTool tool: tools) {
                final int id = tool.getToolId();

                switch (id) {
                    case 0:
                        tool.setViewId(R.id.annotation_draw);
                        break;
                    case 1:
                        tool.setViewId(R.id.annotation_text);
                        break;
                    case 2:
                        tool.setViewId(R.id.annotation_rectangle);
                        break;
                    case 3:
                        tool.setViewId(R.id.annotation_arrow);
                        break;
                    case 4:
                        tool.setViewId(R.id.annotation_eraser);
                        break;
                    case 5:
                        tool.setViewId(R.id.annotation_highlight);
                        break;
                    case 6:
                        tool.setViewId(R.id.annotation_bubble);
                        break;
                    case 7:
                        tool.setViewId(R.id.annotation_picture);
                        break;
                    case 8:
                        tool.setViewId(R.id.annotation_oval);
                        break;
                    case 9:
                        tool.setViewId(R.id.annotation_line);
                        break;
                    case 10:
                        tool.setViewId(R.id.annotation_selecttool);
                        break;
                    case 11:
                        tool.setViewId(R.id.annotation_indicator);
                        break;
                    default:
                        tool.setViewId(-1);
                        break;
                }
            }
        }
    }

    /**
     * Observable notifies only after setChanged, so notifySize sets that flag first. The size then
     * reaches each registered ColorButton.
     */
    private class SizeObservable extends Observable {

        public void notifySize(final int size) {
            super.setChanged();

            super.notifyObservers(size);
        }
    }

    /**
     * Starts true and is only written here, not read elsewhere. The flag is stored even when the
     * layout has no more button.
     */
    private boolean moreButtonVisible = true;
    public void setAnnotationMoreButtonVisibility(final boolean visible) {
        moreButtonVisible = visible;
        if(moreButton != null) {
            moreButton.setVisibility(moreButtonVisible ? View.VISIBLE : View.GONE);
        }
    }
}
