/*
 * Holds one active Drawer, built by DrawerFactory from the chosen AnnotationTool, and forwards
 * gestures, touch events and style settings to it, redrawing the affected area when the drawer
 * reports a change. Colours, sizes, callbacks and the page control are kept in fields so that each
 * newly created drawer receives them, and the setters also push them to the current drawer. Matrix
 * notifications map the page rectangle into view coordinates and hand it to the drawer as its
 * drawable area. Through the Layer interface, operation type 2 puts a copy of the given element or
 * elements back into the drawer. updatePageControl mirrors the selection into AnnotationSettings
 * and the context menu.
 */
package com.belrazo.binder.ui.annotation.pageview.layer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.belrazo.binder.ui.annotation.model.AnnotationSettings;
import com.belrazo.binder.ui.annotation.model.AnnotationTool;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.TextTagData;
import com.belrazo.binder.ui.annotation.pageview.control.PageControl;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.DrawCallback;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.MovableCallback;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.SelectCallback;
import com.belrazo.binder.ui.annotation.pageview.layer.drawer.AudioBubbleDrawer;
import com.belrazo.binder.ui.annotation.pageview.layer.drawer.BaseImageDrawer;
import com.belrazo.binder.ui.annotation.pageview.layer.drawer.Drawer;
import com.belrazo.binder.ui.annotation.pageview.layer.drawer.DrawerFactory;
import com.belrazo.binder.ui.annotation.pageview.layer.drawer.FormFieldDrawer;
import com.belrazo.binder.ui.annotation.pageview.layer.drawer.SelectionTool;
import com.belrazo.binder.ui.annotation.pageview.layer.drawer.TouchResult;
import com.belrazo.binder.ui.annotation.pageview.control2.Layer;
import com.belrazo.binder.ui.page.file.PageFileUtils;
import com.belrazo.util.Log;
import com.syvilor.element.SvgElement;
import com.syvilor.element.TextElement;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 绘制和编辑注释元素的图层View，当放大的时候更新可绘制区域。
 */
public class DrawLayer extends View implements Layer, DrawableLayer, PageLayer.MatrixListener {
    /**
     * Null before any tool is chosen and after AnnotationTool.None; then the gesture methods
     * return false and onDraw draws nothing.
     */
    private Drawer drawer;
    private DrawCallback drawCallback;
    private SelectCallback selectCallback;
    private MovableCallback movableCallback;

    private AnnotationTool shapeDrawTool;
    /**
     * Stroke defaults are blue and width 3 until set; they are copied into every drawer created by
     * applyShapeDrawTool.
     */
    private Integer strokeColor = Color.BLUE;
    private float strokeWidth = 3;
    private Integer fillColor;
    private float fontSize;
    private TextTagData textTagData;

    private int fieldType;
    private float pageWidth;
    private float pageHeight;

    /**
     * Page rectangle in view coordinates, rewritten in place by onMatrixChanged; the same RectF
     * instance is given to each drawer.
     */
    private RectF displayRect = new RectF();
    private StringBuilder textBuffer = new StringBuilder();
    private PageControl pageControl;

    public DrawLayer(Context context) {
        super(context);
    }

    @Override
    public boolean scaleTo(float scaleFactor, float focusX, float focusY, float deltaFactor) {
        // The layer declines the gesture without an active element, and after a consumed scale
        // only the element's touch bounds, read after the change, are redrawn.
        boolean consumed = false;
        if (drawer == null || !drawer.hasElement()) return false;

        consumed = drawer.onScale(scaleFactor, focusX, focusY, deltaFactor);
        if (consumed && drawer.getElement() != null) {
            invalidate(drawer.getElement().getTouchBounds());
        }

        return consumed;
    }

    @Override
    public boolean scrollContentBy(float dx, float dy) {
        boolean consumed = false;

        if (drawer == null || !drawer.hasElement()) return false;

        consumed = drawer.onScroll(dx, dy);
        // A SelectionTool may hold several elements and no single element, so its scrolls skip the
        // per-element invalidate.
        if (consumed && !(drawer instanceof SelectionTool)) {
            invalidate(drawer.getElement().getTouchBounds());
        }

        return consumed;
    }

    @Override
    public boolean tapAt(float x, float y) {
        boolean consumed = false;
        if (drawer == null || !drawer.hasElement()) return false;

        consumed = drawer.onTap(x, y);
        if(consumed) {
            invalidate(drawer.getElement().getTouchBounds());
        }

        return consumed;
    }

    @Override
    public boolean rotate(int rotation) {
        boolean consumed = false;
        if (drawer == null || !drawer.hasElement()) return false;

        consumed = drawer.onRotate(rotation);
        if(consumed) {
            invalidate(drawer.getElement().getTouchBounds());
        }

        return consumed;
    }

    @Override
    public boolean isVisibleAt(float x, float y) {
        // Visibility alone decides; the coordinates are not consulted.
        return getVisibility() == VISIBLE;
    }

    @Override
    public void onPause() {
        // The context menu is hidden only when an element is being edited; onResume brings it back
        // through updatePageControl.
        if(drawer == null || !drawer.hasElement()) return;

        if (drawer.getElement() != null) {
            pageControl.hideSelectContextMenu();
        }
    }


    @Override
    public void onResume() {
        if (drawer != null && drawer.hasElement()) {
            if (drawer.getElement() != null) {
                updatePageControl();
            }
        }
    }

    @Override
    public void setPageSize(float width, float height) {
        // Only stored; the new size reaches displayRect at the next onMatrixChanged.
        pageWidth = width;
        pageHeight = height;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (drawer != null) {
            drawer.onDraw(canvas);
        }
    }

    /**
     * Kept for drawers created later and applied to the current one; the other callback and style
     * setters follow the same pattern.
     */
    public void setDrawCallback(DrawCallback callback) {
        this.drawCallback = callback;
        if (drawer != null) {
            drawer.setDrawCallback(drawCallback);
        }
    }

    public void setSelectCallback(SelectCallback callback) {
        this.selectCallback = callback;
        if (drawer != null) {
            drawer.setSelectCallback(selectCallback);
        }
    }

    public void setMovableCallback(MovableCallback callback) {
        this.movableCallback = callback;
        if (drawer != null) {
            drawer.setMovableCallback(movableCallback);
        }
    }

    public void setShapeDrawTool(AnnotationTool annotationTool) {
        Log.d("DrawLayer", "setShapeDrawTool() called with: shapeDrawStyle = [" + annotationTool + "]");
        // Treated as a tool switch not triggered by a double tap, so choosing Image here also asks
        // the page control to pick an image.
        applyShapeDrawTool(annotationTool, false);
    }

    public void applyShapeDrawTool(AnnotationTool shapeDrawStyle, boolean isDoubleTapTriggered) {
        Log.d("DrawLayer", "setShapeDrawTool() called with: shapeDrawStyle = [" + shapeDrawStyle + "], isDoubleTapTriggered = [" + isDoubleTapTriggered + "]");

        // None drops the drawer but leaves shapeDrawTool at its previous value, so
        // getShapeDrawTool still returns the old tool.
        if (shapeDrawStyle == AnnotationTool.None) {
            drawer = null;
            return;
        }

        this.shapeDrawTool = shapeDrawStyle;
        // Each call replaces the drawer, discarding the previous drawer and its element, and then
        // copies every stored setting into the new one.
        this.drawer = DrawerFactory.createDrawer(shapeDrawTool);
        drawer.setDrawCallback(drawCallback);
        drawer.setSelectCallback(selectCallback);
        drawer.setMovableCallback(movableCallback);
        drawer.setStrokeColor(strokeColor);
        drawer.setStrokeWidth(strokeWidth);
        drawer.setFillColor(fillColor);
        drawer.setPageControl(pageControl);
        drawer.setFontSize(fontSize);
        drawer.setUndoable(this);
        if (displayRect != null) {
            drawer.setDrawableRect(displayRect);
        }

        // 让主控件记录当前的描边颜色和宽度
        if (drawer.isDraggable() && pageControl != null) {
            pageControl.setColorAndSize(strokeColor, strokeWidth);
        }

        // A tool switch to Image that was not triggered by a double tap also asks the page control
        // to pick an image.
        if (!isDoubleTapTriggered && shapeDrawTool == AnnotationTool.Image) {
            // pageControl is dereferenced here without a check, so setPageControl must have been
            // called before an Image tool is chosen this way.
            pageControl.pickImage();
        }
    }

    public AnnotationTool getShapeDrawTool() {
        return shapeDrawTool;
    }

    @Override
    public void setStrokeColor(Integer strokeColor) {
        this.strokeColor = strokeColor;
        if (drawer != null) {
            drawer.setStrokeColor(strokeColor);
        }
    }

    @Override
    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        if (drawer != null) {
            drawer.setStrokeWidth(strokeWidth);
        }
    }

    @Override
    public void setFillColor(Integer fillColor) {
        this.fillColor = fillColor;
        if (drawer != null) {
            drawer.setFillColor(fillColor);
        }
    }


    @Override
    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
        if (drawer != null) {
            drawer.setFontSize(fontSize);
        }
    }

    /**
     * Needs a current drawer and a non-null element, because both are dereferenced below. Elements
     * whose sign field type PageFileUtils treats as special are reset first.
     */
    public void editSelectedElement(SvgElement svgElement) {
        Log.d("DrawLayer", "editSelectedElement() called with: svgElement = [" + svgElement + "]");
        setVisibility(View.VISIBLE);
        // Setting VISIBLE first makes the layer draw the element handed over for editing.
        if ((svgElement != null) && (PageFileUtils.isSpecialType(svgElement.getSignFieldType()))) {
            svgElement.reset();
        }
        drawer.setElement(svgElement);
        if (pageControl != null) {
            updatePageControl();
        }
        // Only the new element's touch bounds are redrawn, read after any reset above.
        invalidate(svgElement.getTouchBounds());
    }

    public void selectElements(List<SvgElement> svgElements) {
        // Lists are accepted only by the Select tool; for any other drawer a warning is logged and
        // the list is ignored.
        if (drawer instanceof SelectionTool) {
            setVisibility(View.VISIBLE);
            ((SelectionTool) drawer).setElements(svgElements);
            invalidate();
        }
        else {
            Log.w("DrawLayer", "The multiple selection can only apply to Select tool");
        }
    }

    public void clear() {
        // Without a drawer nothing is cleared or redrawn; otherwise the element and the typed text
        // buffer are emptied together.
        if (drawer != null) {
            drawer.clearElement();
            textBuffer.setLength(0);
            invalidate();
        }
    }

    public void setPageControl(PageControl pageControl) {
        this.pageControl = pageControl;
        if (this.drawer != null) {
            this.drawer.setPageControl(this.pageControl);
        }
    }

    public void refresh() {
        if (drawer != null) {
            drawer.reset();
        }
        // The layer is redrawn even when there is no drawer.
        invalidate();
    }

    public void addImage(String imageName) {
        Log.d("DrawLayer", "addImage() called with: path = [" + imageName + "]");
        // The cast follows the tool: Sign expects a FormFieldDrawer and any other tool a
        // BaseImageDrawer, so a different drawer type throws ClassCastException. Only the image
        // path refreshes the page control.
        if (shapeDrawTool == AnnotationTool.Sign) {
            ((FormFieldDrawer) drawer).setFieldPath(imageName);
            invalidate();
        } else {
            ((BaseImageDrawer) drawer).loadImage(imageName);
            invalidate();
            updatePageControl();
        }
    }

    public SvgElement getCurrentSvgElement() {
        return drawer != null ? drawer.getElement() : null;
    }

    public List<SvgElement> getCurrentSvgElements() {
        return drawer instanceof SelectionTool ? ((SelectionTool) drawer).getElements() : null;
    }

    public boolean isActive() {
        // True only while a drawer exists and reports an element.
        return drawer != null ? drawer.hasElement() : false;
    }

    /**
     * 将触摸事件交给当前的绘制工具处理。
     */
    public boolean handleTouch(MotionEvent event) {
        boolean consumed = false;

        if (drawer != null) {
            // pending means something must be redrawn. When an element or a non-empty selection
            // exists and the drawer is text-editable, a changed result re-shows the context menu
            // and an unchanged one hides it. A null dirtyRect redraws the whole view. consumed is
            // returned whether or not anything was pending.
            TouchResult result = drawer.onTouchEvent(event);
            if (result.pending) {
                if (drawer.getElement() != null ||
                        (drawer instanceof SelectionTool && ((SelectionTool) drawer).getElements() != null &&
                                ((SelectionTool) drawer).getElements().size() > 0)) {
                    if (pageControl != null && drawer.isTextEditable()) {
                        if (result.changed) {
                            updatePageControl();
                        }else {
                            pageControl.hideSelectContextMenu();
                        }
                    }
                }
                if (result.dirtyRect != null) {
                    invalidate(result.dirtyRect);
                } else {
                    invalidate();
                }
            }
            consumed = result.consumed;
        }

        return consumed;
    }

    public void saveBubbleTag(BubbleTagData bubbleTagData) {
        // The resource is written as a PNG into the cache directory under a millisecond-timestamp
        // name; the quality 100 has no effect for PNG, which is lossless.
        Bitmap charBitmap = BitmapFactory.decodeResource(getResources(), bubbleTagData.resId);
        String bubbleImagePath = getContext().getCacheDir() + "/audio_bubble_" + System.currentTimeMillis() + ".png";
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(bubbleImagePath);
            charBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            Log.e("DrawLayer", "Error when save picture.", e);
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
            }
        }
        ((AudioBubbleDrawer)drawer).updateBubble(bubbleTagData, bubbleImagePath, charBitmap.getWidth(), charBitmap.getHeight());
        charBitmap.recycle();
        invalidate();
    }

    public void setTextTagData(TextTagData textTagData) {
        this.textTagData = textTagData;
        if (drawer != null) {
            drawer.setTextTagData(textTagData);
        }
        // The current element is refilled from the tag data only when the tool is Text, and it is
        // then cast to TextElement.
        if (drawer != null && drawer.getElement() != null && shapeDrawTool == AnnotationTool.Text) {
            ((TextElement) drawer.getElement()).fromTagData(textTagData);
        }
    }

    public void startFieldDrawing(int fieldType, int x, int y) {
        // Switching to Sign creates a fresh drawer before the field settings are applied, so this
        // order matters, and setFontSize(12) also becomes the font size for later drawers.
        setShapeDrawTool(AnnotationTool.Sign);

        this.fieldType = fieldType;
        drawer.setSignFieldType(fieldType);
        drawer.setDrawCallback(drawCallback);
        setFontSize(12);
        // Viewport size depends on the field type: 100 gives 18x18, 60 or 70 give 100x24, and any
        // other type 100x18; e.g. type 70 at (40, 50) gets a 100x24 viewport at (40, 50).
        if (fieldType == 100) {
            drawer.setViewport(x, y, 18, 18);
        } else if (fieldType == 60 || fieldType == 70) {
            drawer.setViewport(x, y, 100, 24);
        } else {
            drawer.setViewport(x, y, 100, 18);
        }
    }

    /**
     * 接收matrix的变化通知，更新可绘制区域。
     */
    @Override
    public void onMatrixChanged(Matrix matrix) {
        // Example: a matrix scaling by 1.7647 and shifting down by 261.2 maps a 612x792 page to
        // (0, 261.2, 1080, 1658.8), the area the drawer may draw in.
        matrix.mapRect(displayRect, new RectF(0, 0, pageWidth, pageHeight));

        if (drawer != null) {
            drawer.setDrawableRect(displayRect);
        }
    }

    private void restoreElement(SvgElement svgElement) {
        // Needs both pageControl and drawer to be set, because both are dereferenced without
        // checks.
        pageControl.hideSelectContextMenu();
        drawer.reset();
        drawer.setElement(svgElement);
        invalidate();
        updatePageControl();
    }

    private void restoreElements(List<SvgElement> svgElementList) {
        pageControl.hideSelectContextMenu();
        // A replacement Select drawer gets only setUndoable; callbacks, style, page control and
        // the drawable rect are not copied in, and shapeDrawTool keeps its old value.
        if (!(drawer instanceof SelectionTool)) {
            drawer = DrawerFactory.createDrawer(AnnotationTool.Select);
            drawer.setUndoable(this);
        }
        drawer.reset();
        ((SelectionTool) drawer).setElements(svgElementList);
        invalidate();
        updatePageControl();
    }

    private List<SvgElement> cloneElements(List<SvgElement> svgElementList) {
        // Builds the list from each element's cloneElement() result, in the same order.
        List<SvgElement> list = new ArrayList<SvgElement>(svgElementList.size());
        for (SvgElement svgElement : svgElementList) {
            list.add(svgElement.cloneElement());
        }
        return list;
    }

    /**
     * implement Layer interface.
     */
    @Override
    public void addElement(int operationType, SvgElement newSvgElement) {
        // Only operation type 2 acts, restoring a clone of the element; types 0 and 1 are only
        // logged and other values are ignored. The other three Layer methods follow the same rule.
        switch (operationType) {
            case 0:
            case 1:
                Log.e("DrawLayer", "undo: Unsupported type ADD or REMOVE");
                break;
            case 2:
                restoreElement(newSvgElement.cloneElement());
                break;
            default:
                break;
        }
    }

    @Override
    public void addElements(int operationType, List<SvgElement> newSvgElementList) {
        switch (operationType) {
            case 0:
            case 1:
                Log.e("DrawLayer", "undo: Unsupported type ADD or REMOVE");
                break;
            case 2:
                restoreElements(cloneElements(newSvgElementList));
                break;
            default:
                break;
        }
    }

    @Override
    public void removeElement(int operationType, SvgElement oldSvgElement) {
        switch (operationType) {
            case 0:
            case 1:
                Log.e("DrawLayer", "undo: Unsupported type ADD or REMOVE");
                break;
            case 2:
                restoreElement(oldSvgElement.cloneElement());
                break;
            default:
                break;
        }
    }

    @Override
    public void removeElements(int operationType, List<SvgElement> oldSvgElementList) {
        switch (operationType) {
            case 0:
            case 1:
                Log.e("DrawLayer", "undo: Unsupported type ADD or REMOVE");
                break;
            case 2:
                restoreElements(cloneElements(oldSvgElementList));
                break;
            default:
                break;
        }
    }

    // 将当前选中的元素同步到PageControl
    private void updatePageControl() {
        // With a single element, it becomes the current element in AnnotationSettings and the menu
        // is hidden and re-shown at its bounds. A SelectionTool with no single element shows the
        // menu at the selection bounds. drawer must be non-null here.
        if (pageControl != null) {
            if (drawer.getElement() != null) {
                AnnotationSettings.getInstance().setCurrentElement(drawer.getElement());
                pageControl.hideSelectContextMenu();
                pageControl.showSelectContextMenu(drawer.getElement().getBounds(), drawer.getElement().getShapeType(), false);
            } else if (drawer instanceof SelectionTool) {
                pageControl.showSelectContextMenu(((SelectionTool) drawer).getSelectionBounds(), AnnotationTool.Select, true);
            }
        }
    }
}
