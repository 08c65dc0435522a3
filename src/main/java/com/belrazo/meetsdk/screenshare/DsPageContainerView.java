/*
 * Shows a shared screen with an annotation layer on top and sends local annotations back to the
 * screen share. The view holds a MultiMonitorView in attendeeContainer that is created, fed and
 * released through the ShareController monitor and mouse callbacks. onMeasure and onLayout scale
 * that view so its content fits this page. Shapes drawn in the AnnotationView reach modelCallback,
 * which turns their SVG into point lists, sends them with updateDrawing and removes the local copy
 * after a delay. The annotatorListener registered in bindViews lets the share controller set tool,
 * color, stroke width, undo and redo. The controller is looked up from MeetSessionManager on each
 * use, and each send is skipped when there is no session or provider.
 */
package com.belrazo.meetsdk.screenshare;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.belrazo.binder.R;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.proto.DsModels;
import com.belrazo.binder.ui.annotation.model.AnnotationTool;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.TextTagData;
import com.belrazo.binder.ui.annotation.pageview.AnnotationPageListener;
import com.belrazo.binder.ui.annotation.pageview.AnnotationView;
import com.belrazo.binder.ui.annotation.pageview.control2.UndoRedoManager;
import com.belrazo.binder.ui.annotation.pageview.control.PageControl;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.AnnotationRemote;
import com.belrazo.binder.ui.page.BasePageView;
import com.belrazo.meetsdk.filepresenting.AnnotationTool.ToolType;
import com.belrazo.meetsdk.session.MeetSessionManager;
import com.belrazo.util.Log;
import com.syvilor.element.CubicSegment;
import com.syvilor.element.LineSegment;
import com.syvilor.element.MoveSegment;
import com.syvilor.element.PathSegment;
import com.syvilor.element.QuadraticSegment;
import com.syvilor.element.RectShape2;
import com.syvilor.element.SvgEllipse;
import com.syvilor.element.SvgElement;
import com.syvilor.element.SvgLine;
import com.syvilor.element.SvgPage;
import com.syvilor.element.SvgPath;
import com.syvilor.parser.SvgParser;

import java.util.ArrayList;
import java.util.List;

public class DsPageContainerView extends BasePageView
                                 implements MultiMonitorView.ContentSizeListener, ShareController.ShareEventListener {
    private static final String TAG = DsPageContainerView.class.getSimpleName();
    /**
     * The no-argument Handler is bound to the Looper of the thread that builds this view, so the
     * delayed deletions posted by createAnnotation run on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Holds the attendee view and is emptied by releaseResource.
     */
    private FrameLayout attendeeContainer;
    /**
     * Stays null until the first onMonitorShared call with a non-empty monitor rect, and is null
     * again after releaseResource, so every use checks for null.
     */
    private MultiMonitorView attendeeView;
    /**
     * Set in bindViews from the constructor; many overrides below call it with no null check, so
     * they rely on bindViews having found it.
     */
    private AnnotationView annotationView;
    /**
     * Receives element changes from the AnnotationView. Only creation is forwarded to the share
     * controller; update, delete and file lookup just log and complete their callback with null.
     */
    private AnnotationRemote modelCallback = new AnnotationRemote() {

        @Override
        public void createAnnotation(String id, String svgTag, int elementType, List<String> arrPageWhiteList, List<String> arrPageBlackList, AsyncCallbacks.Callback<Void> callback) {
            Log.d(TAG, "MxDSPageContainerView: createElement, id=" + id + ", svgTag=" + svgTag + "type=" + elementType);

            ShareController ssProvider = getMxScreenShareProvider();
            if (ssProvider != null) {
                try {
                    DsModels.AnnotationEvent regions = DsModels.AnnotationEvent.DS_ANNOTATIONEVENT_NONE;
                    List<Point> points = new ArrayList<Point>();

                    SvgPage si = SvgParser.parseString(svgTag);
                    // Holds the first moveTo point of the current path when elementType is 10; it
                    // is appended after the segments.
                    Point non = null;
                    for (SvgElement se : si.getElements()) {
                        // The list, event type and closing point are reset for each element, so
                        // one element's points never leak into the next call.
                        points = new ArrayList<Point>();
                        regions = DsModels.AnnotationEvent.DS_ANNOTATIONEVENT_NONE;
                        non = null;
                        // A rectangle is sent as its two corners: x=10, y=20, width=30, height=40
                        // gives (10,20) and (40,60).
                        if (se.getType() == SvgElement.ElementType.svgRect) {
                            RectShape2 sre = (RectShape2) se;
                            points.add(new Point((int) sre.getX(), (int) sre.getY()));
                            points.add(new Point((int) (sre.getX() + sre.getWidth()), (int) (sre.getY() + sre.getHeight())));
                            regions = DsModels.AnnotationEvent.DS_ANNOTATIONEVENT_STROKE_RECTANGLE;
                        } else if (se.getType() == SvgElement.ElementType.svgPath) {
                            SvgPath spe = (SvgPath) se;
                            // Each segment adds its end point, and a cubic curve also adds both
                            // control points first (control 1, control 2, end). A quadratic curve
                            // adds only its end point, and other segment types add nothing.
                            for (PathSegment sps : spe.getSegments()) {
                                if (sps.getSegmentType() == PathSegment.SegmentType.curveToQuadratic) {
                                    QuadraticSegment curve =  (QuadraticSegment) sps;
                                    points.add(new Point((int)curve.getX(), (int)curve.getY()));
                                } else if (sps.getSegmentType() == PathSegment.SegmentType.moveTo) {
                                    MoveSegment moveTo =  (MoveSegment) sps;
                                    // Filled shapes are closed by repeating their first point
                                    if (non == null && elementType == 10) {
                                        non = new Point((int)moveTo.getX(), (int)moveTo.getY());
                                    }
                                    points.add(new Point((int)moveTo.getX(), (int)moveTo.getY()));
                                } else if (sps.getSegmentType() == PathSegment.SegmentType.curveToCubic) {
                                    CubicSegment cubic =  (CubicSegment) sps;
                                    points.add(new Point((int)cubic.getX1(), (int)cubic.getY1()));
                                    points.add(new Point((int)cubic.getX2(), (int)cubic.getY2()));
                                    points.add(new Point((int)cubic.getX(), (int)cubic.getY()));
                                } else if (sps.getSegmentType() == PathSegment.SegmentType.lineTo) {
                                    LineSegment lineTo =  (LineSegment) sps;
                                    points.add(new Point((int)lineTo.getX(), (int)lineTo.getY()));
                                }
                            }
                            if (non != null) {
                                points.add(non);
                            }

                            // The event type for a path depends only on elementType, not on the
                            // segments it contains.
                            if (elementType == 10){
                                regions = DsModels.AnnotationEvent.DS_ANNOTATIONEVENT_FILL_POINTS;
                            } else {
                                regions = DsModels.AnnotationEvent.DS_ANNOTATIONEVENT_STROKE_POINTS;
                            }
                        } else if (se.getType() == SvgElement.ElementType.svgEllipse) {
                            SvgEllipse sce = (SvgEllipse) se;
                            // An ellipse is sent as its bounding box: center (50,50) with radii
                            // (20,10) gives (30,40) and (70,60); the int casts truncate toward
                            // zero.
                            points.add(new Point((int)((sce.getCenterX()- sce.getRadiusX())), (int)((sce.getCenterY()- sce.getRadiusY()))));
                            points.add(new Point((int)((sce.getCenterX()+ sce.getRadiusX())), (int)((sce.getCenterY()+ sce.getRadiusY()))));
                            regions = DsModels.AnnotationEvent.DS_ANNOTATIONEVENT_STROKE_ELLIPSE;
                        } else if (se.getType() == SvgElement.ElementType.svgLine) {
                            SvgLine sle = (SvgLine) se;
                            points.add(new Point((int)sle.getX1(), (int)sle.getY1()));
                            points.add(new Point((int)sle.getX2(), (int)sle.getY2()));
                            regions = DsModels.AnnotationEvent.DS_ANNOTATIONEVENT_STROKE_POINTS;
                        } else {
                            Log.d(TAG, "unsupported SvgElement: "+ se);
                        }

                        // ARGB color from the element's opacity and stroke color
                        int alpha = se.getOpacity();
                        // The low byte of the opacity becomes the alpha, and only the RGB bits of
                        // the stroke color are kept. Opacity 128 with stroke 0xFF0000 gives
                        // 0x80FF0000; a null stroke color gives 0x80000000.
                        int color = (alpha&0xff)<<24 | (((se.getStrokeColor() != null) ? se.getStrokeColor() : 0)&0xffffff);
                        if (!points.isEmpty()) {
                            ssProvider.updateDrawing(regions, color, (int)se.getStrokeWidth(), points);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                if (callback != null) {
                    callback.onCompleted(null);
                }
                // Remove the local element after 7 seconds
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        annotationView.deleteSvg(id);
                    }
                }, 7000);
            }
        }

        @Override
        public void updateAnnotation(String id, String svgTag, int elementType, List<String> arrPageWhiteList, List<String> arrPageBlackList, AsyncCallbacks.Callback<Void> callback) {
            Log.d(TAG, "MxDSPageContainerView: updateElement, id=" + id + ", svgTag=" + svgTag + "type=" + elementType);

            if (callback != null) {
                callback.onCompleted(null);
            }
        }

        @Override
        public void deleteAnnotation(String id, int elementType, AsyncCallbacks.Callback<Void> callback) {
            Log.d(TAG, "MxDSPageContainerView: deleteElement, id=" + id + "type=" + elementType);

            if (callback != null) {
                callback.onCompleted(null);
            }
        }

        @Override
        public void fetchFileUrl(String id, String name, AsyncCallbacks.Callback<String> callback) {
            Log.d(TAG, "MxDSPageContainerView: getResourcePath, id=" + id + "type=" + name);

            if (callback != null) {
                callback.onCompleted(null);
            }
        }
    };
    /**
     * Each erase offset reported by the annotation view is truncated to whole pixels and sent as
     * one erase point when a provider exists.
     */
    private AnnotationPageListener.OffsetListener eraseCallback = new AnnotationPageListener.OffsetListener() {

        @Override
        public void onOffset(float x, float y) {
            Log.d(TAG, "onPointErased: " + x + ", " + y);
            ShareController ssProvider = getMxScreenShareProvider();
            if (ssProvider != null) {
                ssProvider.sendErasePoint(new Point((int) x, (int) y));
            }
        }
    };

    /**
     * bindViews looks up child views by id, so it runs only after the superclass constructor has
     * finished.
     */
    public DsPageContainerView(Context context) {
        super(context);

        bindViews();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_ds_page;
    }

    /**
     * Takes the smaller of the width and height ratios so the content fits both ways. A 1080x1920
     * parent with 1920x1080 content gives scaleW 0.5625 and scaleH about 1.78, so 0.5625. Callers
     * check that the content rect is non-empty before calling.
     */
    private float computeScale(Rect rcParent, Rect rcAV) {
        float scaleW = (rcParent.width() * 1.0f) / (rcAV.width());
        float scaleH = (rcParent.height() * 1.0f) / (rcAV.height());
        float scale = (scaleW > scaleH) ? scaleH : scaleW;
        return scale;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (annotationView != null) {
            boolean selected = annotationView.dispatchTouch(event);
            if (isPageLocked() && selected) {
                return true;
            }
        }

        Log.d(TAG, "onTouchEvent: " + event);
        if (attendeeView != null) {
            attendeeView.dispatchTouch(event);
        }

        return super.onTouchEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        Log.d(TAG, "onLayout: changed={}, left={}, top={}, right={}, bottom={}, view={}", changed, left, top, right, bottom, attendeeView);

        super.onLayout(changed, left, top, right, bottom);
        if (attendeeView != null) {
            attendeeView.setScaleFactor(this.scaleFactor);

            Rect rcAV = attendeeView.getAllMonitorsRect();
            int w = rcAV.width();
            int h = rcAV.width();
            if ((w > 0) && (h > 0)) {
                w = (int)(rcAV.width() * this.scaleFactor);
                h = (int)(rcAV.height() * this.scaleFactor);
                int newLeft = (right - w) / 2;
                int newTop = (bottom - h) / 2;
                attendeeView.layout(left, top, right, bottom);
            } else {
                attendeeView.layout(left, top, right, bottom);
            }
        }
    }

    /**
     * Set when the parent size changes, so the next measure recomputes the scale.
     */
    private boolean scaleDirty;
    /**
     * Parent size from the last measure specs; used both for the scale and as the minimum measured
     * size.
     */
    private Rect lastParentRect;
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        Rect rcParent = new Rect(0, 0, parentWidth, parentHeight);
        // The change is checked against the previous size before lastParentRect is replaced below.
        if ((lastParentRect == null) ||(lastParentRect.width() != parentWidth ) ||(lastParentRect.height() != parentHeight)) {
            scaleDirty = true;
        }
        lastParentRect = rcParent;

        // The base measure runs first; with an attendee view present, setMeasuredDimension below
        // replaces its result.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (attendeeView != null) {
            Rect rcAV = attendeeView.getAllMonitorsRect();

            if (scaleDirty) {
                if ((rcAV.width() > 0) && (rcAV.height() > 0)) {
                    scaleFactor = computeScale(lastParentRect, rcAV);
                }
                // Cleared even when the content rect is still empty, so the branch below covers
                // content that arrives later while the scale is not positive.
                scaleDirty = false;
            } else if ((rcAV.width() > 0) && (rcAV.height() > 0) && (scaleFactor <= 0)) {
                scaleFactor = computeScale(lastParentRect, rcAV);
            }

            // Make the attendee view fit the parent view.
            attendeeView.setScaleFactor(scaleFactor);

            int targetWidth = (int)(rcAV.width() * scaleFactor);
            targetWidth = (targetWidth < lastParentRect.width()) ? lastParentRect.width(): targetWidth;
            int targetHeight = (int)(rcAV.height() * scaleFactor);
            targetHeight = (targetHeight < lastParentRect.height()) ? lastParentRect.height() : targetHeight;
            setMeasuredDimension(targetWidth, targetHeight);
            Log.d(TAG, "onMeasure: allRect=" + rcAV + ", target=" + targetWidth + ", " + targetHeight);
            attendeeView.measure(MeasureSpec.makeMeasureSpec(targetWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(targetHeight, MeasureSpec.EXACTLY));
        }
    }

    /**
     * Restore the screen share view.
     */
    public void initViews() {
        Log.d(TAG, "restoreScreenShareView");
        if (MeetSessionManager.getInstance().getSession() != null) {
            ShareController ssProvider = MeetSessionManager.getInstance().getSession().getScreenShareProvider();
            if (ssProvider != null) {
                ssProvider.refreshMonitors();
            }
        }
    }

    /**
     * Style values are stored even while inactive. startAnnotation() activates the listener and
     * applies them, and stopAnnotation() deactivates it, so later setters only store their values.
     */
    private ShareViewListener annotatorListener = new ShareViewListener() {
        // Color and width start at zero and are applied as they are if startAnnotation runs before
        // any setter.
        private int color;
        private float strokeWidth;
        private AnnotationTool toolType = AnnotationTool.None;
        boolean active = false;

        // Arrow lines and the three filled shapes always get stroke width 1; every other tool uses
        // the stored width.
        private void applyToolStyle() {
            annotationView.setShapeDrawTool(toolType);
            annotationView.setColor(color);
            switch (toolType) {
                case ArrowLine:
                case FilledRect:
                case FilledRoundRect:
                case FilledEllipse:
                    annotationView.setStrokeWidth(1f);
                    break;
                default:
                    annotationView.setStrokeWidth(strokeWidth);
            }
        }

        /**
         * Starts the annotation environment.
         */
        @Override
        public void startAnnotation() {
            Log.d(TAG, "IMxScreenShareAnnotator: start...");

            // Default is no tool process.
            annotationView.startAnnotationWithShapeDrawTool(AnnotationTool.None);
            active = true;
            applyToolStyle();
        }

        @Override
        public void setColor(int color) {
            Log.d(TAG, "IMxScreenShareAnnotator: setColor - " + color);
            this.color = color;
            if (active) {
                annotationView.setColor(this.color);
            }
        }

        @Override
        public void setTool(ToolType tool) {
            Log.d(TAG, "IMxScreenShareAnnotator: setType - " + tool);

            toolType = toAnnotationTool(tool);
            if (active) {
                applyToolStyle();
            }
        }

        @Override
        public void setStrokeSize(float width) {
            Log.d(TAG, "IMxScreenShareAnnotator: setStrokeWidth - " + width);
            strokeWidth = width;
            if (active) {
                applyToolStyle();
            }
        }

        // Any drawing in progress is ended before the undo is sent.
        @Override
        public void sendUndo() {
            annotationView.onDrawFinished();

            ShareController ssProvider = getMxScreenShareProvider();
            if (ssProvider != null) {
                ssProvider.sendUndo();
            }
        }

        // Any drawing in progress is ended before the redo is sent.
        @Override
        public void sendRedo() {
            annotationView.onDrawFinished();

            ShareController ssProvider = getMxScreenShareProvider();
            if (ssProvider != null) {
                ssProvider.sendRedo();
            }
        }

        @Override
        public void undo() {
            UndoRedoManager.getInstance().undo();
        }

        @Override
        public void redo() {
            UndoRedoManager.getInstance().redo();
        }

        @Override
        public void stopAnnotation() {
            Log.d(TAG, "IMxScreenShareAnnotator: stop...");
            annotationView.onDrawFinished();
            annotationView.stopAnnotation(true);
            active = false;
        }

    };

    /**
     * Detaches this view as listener before releasing the monitor views. Setting attendeeView to
     * null makes the next onMonitorShared build a fresh view.
     */
    public void releaseResource() {
        Log.d(TAG, "releaseResource");

        attendeeContainer.removeAllViews();
        if (null != attendeeView) {
            attendeeView.setEventListener(null);
            attendeeView.releaseMonitorViews();
        }
        attendeeView = null;
    }

    @Override
    public void onMonitorShared(ShareController.MonitorInfo monitor, int[] arrData) {
        Log.d(TAG, "onMonitorShared, view=" + attendeeView);
        if (attendeeView == null) {
            FrameLayout.LayoutParams params = null;

            if ((monitor.rect.width() == 0) || (monitor.rect.height() == 0)) {
                return;
            }
            attendeeView = new MultiMonitorView(getContext());
            attendeeView.setEventListener(this);
            attendeeContainer.addView(attendeeView);

            if ((getMeasuredWidth() != 0) && (getMeasuredHeight() != 0)) {
                Rect rcAlls = monitor.rect;
                params = new FrameLayout.LayoutParams(getMeasuredWidth(), getMeasuredHeight());
                Rect rcParent = new Rect(0, 0, getMeasuredWidth(), getMeasuredHeight());
                scaleFactor = computeScale(rcParent, rcAlls);
                attendeeView.setScaleFactor(scaleFactor);
                attendeeView.setLayoutParams(params);
            } else {
                params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                attendeeView.setLayoutParams(params);
            }
        }

        // Every call, including the first, pushes the current scale before handing over the
        // monitor data.
        if (attendeeView != null) {
            attendeeView.setScaleFactor(scaleFactor);
            attendeeView.shareMonitor(monitor, arrData);
        }
    }

    @Override
    public void onMonitorUpdated(ShareController.MonitorInfo monitor, Rect rcLogicalUpdated, int[] arrData) {
        Log.d(TAG, "onMonitorUpdated, monitor={}, rect={}", monitor.id, rcLogicalUpdated);
        if (attendeeView != null) {
            attendeeView.updateMonitor(monitor, rcLogicalUpdated, arrData);
        }
    }

    @Override
    public void onMonitorUnshared(ShareController.MonitorInfo monitor) {
        Log.d(TAG, "onMonitorUnShared");
        if (attendeeView != null) {
            FrameLayout.LayoutParams lps = new FrameLayout.LayoutParams(attendeeView.getWidth(), attendeeView.getHeight());
            attendeeView.setLayoutParams(lps);
            attendeeView.unshareMonitor(monitor);
        }
    }

    @Override
    public void onMouseUpdate(ShareController.MouseInfo mouseInfo) {
        if (mouseInfo == null) {
            Log.e(TAG, "onMouseUpdate, invalud mouseInfo");
            return;
        }
        if (attendeeView != null) {
            attendeeView.onMouseUpdate(mouseInfo);
        }
    }

    @Override
    public void onContentSizeChanged(DsModels.Size2 pageSize) {
        Log.d(TAG, "onPageSize: " + pageSize);
        annotationView.setPageSize(pageSize.width, pageSize.height);
        annotationView.setBackgroundImage("");
    }

    @Override
    public boolean isPageLocked() {
        return (annotationView != null) && (annotationView.isPageLocked());
    }

    @Override
    public boolean isZoomed() {
        return annotationView.isBackgroundZoomed();
    }

    @Override
    public boolean hasSelection() {
        return annotationView.hasCurrentSelection();
    }

    @Override
    public void commitChanges() {
        annotationView.startAnnotationWithShapeDrawTool(AnnotationTool.None);
    }

    @Override
    public void finishAnnotating(boolean save) {
        annotationView.stopAnnotation(save);
        super.finishAnnotating(save);
    }

    @Override
    public void startTextMode() {
        super.startTextMode();
        annotationView.startAnnotationWithShapeDrawTool(AnnotationTool.Sign);
    }

    @Override
    public void resetAnnotationMode() {
        annotationView.stopAnnotation(false);
        super.resetAnnotationMode();
    }

    @Override
    public void startSignMode(boolean isSignNow) {
        super.startSignMode(isSignNow);
        annotationView.startAnnotationWithShapeDrawTool(AnnotationTool.Sign);
    }

    @Override
    public void clearAnnotationMode() {
        annotationView.stopAnnotation(false);
        super.clearAnnotationMode();
    }

    @Override
    public void setFormFieldType(int type) {
        annotationView.startFieldDrawing(type, touchX, touchY);
    }

    @Override
    public void setAnnotationTool(AnnotationTool shapeDrawStyle) {
        super.setAnnotationTool(shapeDrawStyle);
        if (shapeDrawStyle != AnnotationTool.LaserPointer) {
            annotationView.setShapeDrawTool(shapeDrawStyle);
        }
    }

    @Override
    public void setStrokeWidth(float width) {
        annotationView.setStrokeWidth(width);
    }

    @Override
    public void setColor(int selectedColor) {
        annotationView.setColor(selectedColor);
    }

    @Override
    public void setPageControl(PageControl pageControl) {
        Log.w(TAG, "setPageControl pageControl=" + pageControl);
        super.setPageControl(pageControl);
        annotationView.setPageControl(pageControl);
    }

    @Override
    public void setTextTagData(TextTagData textTagData) {
        annotationView.setTextTagData(textTagData);
    }

    @Override
    public void deleteSelectedAnnotation() {
        annotationView.deleteSelection();
    }

    @Override
    public void setImagePath(String realPath) {
        annotationView.addImage(realPath);
    }

    @Override
    public void setFilePath(String path) {
        annotationView.setSignatureImage(path);
    }

    @Override
    public void addBubbleTag(BubbleTagData bubbleTagData) {
        annotationView.onAudioBubbleSaved(bubbleTagData);
    }

    @Override
    public void undoLastAction() {
        UndoRedoManager.getInstance().undo();
    }

    @Override
    public void redoLastAction() {
        UndoRedoManager.getInstance().redo();
    }

    @Override
    public void flushAnnotations() {
        annotationView.finishEditing();
    }

    @Override
    public void clearAllAnnotations() {
        annotationView.deleteAllSvgs();
    }

    @Override
    public void saveAnnotations(AsyncCallbacks.Callback<Void> callback) {
        annotationView.saveAnnotation(callback);
    }

    @Override
    protected void transformPoint(float[] srcePoints, boolean screencoord2Page) {
        annotationView.transformPoints(srcePoints, screencoord2Page);
    }

    @Override
    public void setPrimary(boolean primary) {
        annotationView.setPrimary(primary);
    }

    @Override
    public String getCurrentElementId() {
        return (annotationView != null) ? annotationView.getCurrentElementId() : super.getCurrentElementId();
    }

    @Override
    public void selectElement(String elementId) {
        if (annotationView != null) {
            annotationView.selectElementById(elementId);
        }
    }

    @Override
    public void activatePage() {
        if (annotationView != null) {
            annotationView.activate();
        }
    }

    @Override
    public void deactivatePage() {
        if (annotationView != null) {
            annotationView.deactivate();
        }
    }

    /**
     * The listener is registered with the provider only here, so if no session exists when the
     * view is built, this class never registers it. The erase and model callbacks connect the
     * annotation view to this page.
     */
    private void bindViews() {
        super.setBackgroundColor(0); // Transparent background
        attendeeContainer =  (FrameLayout) super.findViewById(R.id.ds_attendee_container);
        annotationView = (AnnotationView) super.findViewById(R.id.ds_annotation_view);
        annotationView.setEraseCallback(this.eraseCallback);
        annotationView.setModelCallback(modelCallback);
        ShareController ssProvider = getMxScreenShareProvider();
        if (ssProvider != null) {
            ssProvider.setViewListener(annotatorListener);
        }
    }

    /**
     * Reads the session again on each call and returns null when there is none.
     */
    private ShareController getMxScreenShareProvider() {
        return MeetSessionManager.getInstance().getSession() != null ? MeetSessionManager.getInstance().getSession().getScreenShareProvider() : null;
    }

    /**
     * Most tools map to the annotation tool of the same name. RoundRect maps to Rect, and
     * Handwriting and every unmatched tool map to Points. A null tool throws NullPointerException
     * from the switch.
     */
    private static AnnotationTool toAnnotationTool(ToolType tool) {
        AnnotationTool style;
        switch (tool) {
            case Handwriting:
                style = AnnotationTool.Points;
                break;
            case Highlight:
                style = AnnotationTool.Highlight;
                break;
            case Line:
                style = AnnotationTool.Line;
                break;
            case Arrow:
                style = AnnotationTool.ArrowLine;
                break;
            case RoundRect:
                style = AnnotationTool.Rect;
                break;
            case Eraser:
                style = AnnotationTool.Eraser;
                break;
            case LaserPointer:
                style = AnnotationTool.LaserPointer;
                break;
            case Ellipse:
                style = AnnotationTool.Ellipse;
                break;
            case Select:
                style = AnnotationTool.Select;
                break;
            case Text:
                style = AnnotationTool.Text;
                break;
            case Image:
                style = AnnotationTool.Image;
                break;
            case Signature:
                style = AnnotationTool.Signature;
                break;
            case AudioBubble:
                style = AnnotationTool.AudioBubble;
                break;
            default:
                style = AnnotationTool.Points;
                break;
        }
        return style;
    }
}
