/*
 * A custom view that stacks a page image, saved vector annotations, a live drawing/editing layer
 * and a text editor, and routes touches, tool choices and selection between them. Saved elements
 * live in the SVG layer; when one is selected it is hidden there and handed to the draw layer for
 * editing, and on finish it is committed back to the SVG layer with an id and the draw layer is
 * cleared. The background layer owns the zoom/pan matrix and pushes each change to the other
 * layers and to this view, which keeps a forward and inverse copy for coordinate mapping and sizes
 * four edge spacers around the page. The pageLocked flag decides whether touches go to the draw
 * layer or to pan/zoom handling. A PageControl must be set before editing starts, since most
 * selection paths call it without a null check.
 */
package com.belrazo.binder.ui.annotation.pageview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.ui.annotation.model.AnnotationSettings;
import com.belrazo.binder.ui.annotation.model.AnnotationTool;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.TextTagData;
import com.belrazo.binder.ui.annotation.pageview.control.PageControl;
import com.belrazo.binder.ui.annotation.pageview.control2.Layer;
import com.belrazo.binder.ui.annotation.pageview.control2.UndoRedoManager;
import com.belrazo.binder.ui.annotation.pageview.layer.BackgroundLayer2;
import com.belrazo.binder.ui.annotation.pageview.layer.DrawLayer;
import com.belrazo.binder.ui.annotation.pageview.layer.PageLayer;
import com.belrazo.binder.ui.annotation.pageview.layer.SvgLayer;
import com.belrazo.binder.ui.annotation.pageview.layer.TextEditLayer;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.AnnotationRemote;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.DrawCallback;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.MovableCallback;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.SelectCallback;
import com.belrazo.binder.ui.page.file.PageFileUtils;
import com.belrazo.util.Log;
import com.syvilor.element.BubbleGroup;
import com.syvilor.element.SignCheckbox;
import com.syvilor.element.SignDateElement;
import com.syvilor.element.SignatureShape;
import com.syvilor.element.SvgElement;
import com.syvilor.element.SvgImage;
import com.syvilor.element.TextElement;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * Implements the draw, move and select callbacks the layers call back into, plus the matrix
 * listener fed by the background layer.
 */
public class AnnotationView extends AnnotationPageView implements AnnotationPageListener, DrawCallback, MovableCallback, SelectCallback, PageLayer.MatrixListener {
    private BackgroundLayer2 backgroundLayer;
    private SvgLayer svgLayer;
    private DrawLayer drawLayer;
    private TextEditLayer textEditLayer;
    private PageControl pageControl;
    private AnnotationRemote annotationRemote;
    private float pageWidth;
    private float pageHeight;
    /**
     * Page size after rotation; equals pageWidth/pageHeight until showBackground swaps them for a
     * 90 or 270 degree rotation.
     */
    private float rotatedWidth;
    private float rotatedHeight;
    /**
     * Becomes true once a second pointer lands in the current gesture and is reset on the next
     * ACTION_DOWN; while true, a locked page stops feeding the draw layer.
     */
    private boolean touching = false;
    /**
     * Filled in initViews with keys 1, 2 and 3 for the SVG, draw and text-edit layers.
     */
    private Map<Integer, Layer> layerById = new HashMap<>();
    private View leftSpace;
    private View topSpace;
    private View rightSpace;
    private View bottomSpace;
    /**
     * Page-to-screen matrix from the background layer; stays null until the first onMatrixChanged
     * call.
     */
    private Matrix displayMatrix;
    /**
     * Screen-to-page inverse of displayMatrix, refilled on every matrix change.
     */
    private Matrix invertMatrix = new Matrix();
    /**
     * Id of the element last selected during sign stage 2; returned by getCurrentElementId when
     * nothing is being edited.
     */
    private String lastElementId;
    private OffsetListener eraseListener = null;
    /**
     * Soft references so the list does not keep bitmaps alive; any still reachable are recycled
     * when the view is detached.
     */
    private List<SoftReference<Bitmap>> bitmapRefs = new ArrayList<>();

    public AnnotationView(Context context) {
        super(context);
        initViews();
    }

    public AnnotationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public AnnotationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @TargetApi(21)
    public AnnotationView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    /**
     * Child order sets the drawing order: background at the bottom, then SVG, draw and text-edit
     * layers, then the four spacers on top. The draw and text-edit layers start invisible and are
     * shown only when a tool or editor needs them.
     */
    protected void initViews() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        backgroundLayer = new BackgroundLayer2(getContext());
        addView(backgroundLayer, layoutParams);

        svgLayer = new SvgLayer(getContext());
        addView(svgLayer, layoutParams);

        drawLayer = new DrawLayer(getContext());
        drawLayer.setVisibility(View.INVISIBLE);
        addView(drawLayer, layoutParams);

        textEditLayer = new TextEditLayer(getContext());
        textEditLayer.setVisibility(View.INVISIBLE);
        addView(textEditLayer, layoutParams);

        // Spacers start at zero size; onMatrixChanged grows them to fill the area between the view
        // edge and the page.
        FrameLayout.LayoutParams layoutParamsLeft = new FrameLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParamsLeft.gravity = Gravity.LEFT;
        FrameLayout.LayoutParams layoutParamsRight = new FrameLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParamsRight.gravity = Gravity.RIGHT;

        FrameLayout.LayoutParams layoutParamsTop = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        layoutParamsTop.gravity = Gravity.TOP;

        FrameLayout.LayoutParams layoutParamsBottom = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        layoutParamsBottom.gravity = Gravity.BOTTOM;

        leftSpace = new View(getContext());
        addView(leftSpace, layoutParamsLeft);
        rightSpace = new View(getContext());
        addView(rightSpace, layoutParamsRight);
        topSpace = new View(getContext());
        addView(topSpace, layoutParamsTop);
        bottomSpace = new View(getContext());
        addView(bottomSpace, layoutParamsBottom);

        layerById.put(1, svgLayer);
        layerById.put(2, drawLayer);
        layerById.put(3, textEditLayer);

        // Every layer that draws in page coordinates, and this view, must follow the background
        // layer's zoom and pan, so each is registered for matrix changes.
        backgroundLayer.addMatrixListener(svgLayer);
        backgroundLayer.addMatrixListener(drawLayer);
        backgroundLayer.addMatrixListener(textEditLayer);
        backgroundLayer.addMatrixListener(this);

        // The inherited layers list is the set used for page size, resume and pause calls, and its
        // order differs from the child order above.
        layers.add(drawLayer);
        layers.add(svgLayer);
        layers.add(backgroundLayer);
        layers.add(textEditLayer);

        svgLayer.setSelectCallback(this);
        textEditLayer.setSelectCallback(this);
    }


    /**
     * Returns true while the page is locked and the draw layer consumed the event, and false when
     * unlocked so the event can continue to other handlers.
     */
    @Override
    public boolean dispatchTouch(MotionEvent event) {
        boolean handled = true;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touching = false;
        } else if (event.getAction() == MotionEvent.ACTION_POINTER_DOWN || event.getAction() == MotionEvent.ACTION_POINTER_2_DOWN) {
            touching = true;
        }

        // When locked, pan/zoom handling only runs if the draw layer reports itself active; the
        // draw layer gets the event only in a single-finger gesture.
        if (pageLocked) {
            //check for zoom & scroll
            if (drawLayer.isActive()) {
                super.dispatchTouch(event);
                handleGesture(event);
            }

            if (!touching && drawLayer != null) {
                handled = drawLayer.handleTouch(event);
            }
        } else {
            super.dispatchTouch(event);
            handleGesture(event);
            handled = false;
        }

        return handled;
    }

    public void setPrimary(boolean isPrimary) {
        if (isPrimary && svgLayer != null) {
            svgLayer.invalidate();
        }
    }

    /**
     * isForDisplay true maps page coordinates to screen and false maps screen to page; mapping is
     * done in place on the array. Example: with a pure 2x scale, screen (200, 100) becomes page
     * (100, 50). Before the first matrix change, the page-to-screen direction is a no-op and the
     * other uses the identity.
     */
    public void transformPoints(float[] point, boolean isForDisplay) {
        if (displayMatrix != null && isForDisplay) {
            displayMatrix.mapPoints(point);
        }
        if (invertMatrix != null && !isForDisplay) {
            invertMatrix.mapPoints(point);
        }
    }

    /**
     * Size in pixels of the rotated page as currently displayed, e.g. a 600x800 page at scale 1.5
     * gives 900x1200. It relies on onMatrixChanged having already set displayMatrix.
     */
    public int[] getBitmapSizeForPDFRender() {
        int[] size = new int[2];
        RectF rectF = new RectF(0, 0, rotatedWidth, rotatedHeight);
        displayMatrix.mapRect(rectF);
        size[0] = (int) rectF.width();
        size[1] = (int) rectF.height();
        return size;
    }

    /**
     * Resets the rotated size to the unrotated one and passes it to every layer; showBackground
     * may then swap the two for a quarter-turn rotation.
     */
    public void setPageSize(float pageWidth, float pageHeight) {
        Log.d("AnnotationView", "setPageSize: " + pageWidth + ", " + pageHeight);
        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;
        rotatedWidth = pageWidth;
        rotatedHeight = pageHeight;
        for (PageLayer layer : layers) {
            layer.setPageSize(rotatedWidth, rotatedHeight);
        }
    }

    public void setColor(int color) {
        if (drawLayer != null) {
            // Arrow lines are filled and stroked in the same color; every other tool gets the
            // stroke color and a null fill.
            if (drawLayer.getShapeDrawTool() == AnnotationTool.ArrowLine) {
                drawLayer.setFillColor(color);
                drawLayer.setStrokeColor(color);
            } else {
                this.drawLayer.setStrokeColor(color);
                this.drawLayer.setFillColor(null);
            }
        }
    }

    public void setBackgroundImage(String path) {
        // With no path, a blank page-sized ARGB bitmap is used; the size is truncated to whole
        // pixels.
        if (TextUtils.isEmpty(path)) {
            Bitmap bitmap = Bitmap.createBitmap((int) pageWidth, (int) pageHeight, Bitmap.Config.ARGB_8888);
            backgroundLayer.setBitmap(bitmap, true);
        } else {
            // Other paths are decoded as mutable bitmaps downsampled to fit about 1024x1024.
            backgroundLayer.setBitmap(loadBitmap(path, 1024, 1024, true), true);
        }
    }

    public void showBackground(final String path, int rotation, boolean isGif, boolean isOriginalImage) {
        Log.d("AnnotationView", "showBackground() called with: path = [" + path + "], rotation = [" + rotation + "]], isGif = [" + isGif + "]");
        // Rotations of 90 or 270 swap the page dimensions: a 600x800 page at 90 becomes 800x600,
        // while 0 or 180 keep 600x800.
        if (rotation % 180 != 0) {
            rotatedWidth = pageHeight;
            rotatedHeight = pageWidth;
        } else {
            rotatedWidth = pageWidth;
            rotatedHeight = pageHeight;
        }
        for (PageLayer layer : layers) {
            layer.setPageSize(rotatedWidth, rotatedHeight);
        }
        // GIFs get a same-size ALPHA_8 placeholder right away, then Glide decodes into the
        // background layer asynchronously, skipping its memory cache.
        if (isGif) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            decodeBounds(path, options);
            final int width, height;
            // A failed bounds read leaves outWidth/outHeight non-positive, so the page size is
            // used instead. Example: a 3000x2000 GIF with sample size 2 gives a 1500x1000
            // placeholder.
            if (options.outWidth > 0 && options.outHeight > 0) {
                int inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, 1024, 1024);
                width = options.outWidth / inSampleSize;
                height = options.outHeight / inSampleSize;
            } else {
                width = (int) pageWidth;
                height = (int) pageHeight;
            }
            Bitmap emptyBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
            bitmapRefs.add(new SoftReference<Bitmap>(emptyBitmap));
            backgroundLayer.setBitmap(emptyBitmap, true, rotation);
            loadBackground(path, width, height);
        } else {
            Bitmap backgroundBitmap;
            // Original images are decoded at full resolution; others use the same 1024x1024
            // downsampling as setBackgroundImage. Either decode can yield null, which is still
            // recorded and passed on.
            if (isOriginalImage) {
                backgroundBitmap = decodeFullBitmap(path);
            } else {
                backgroundBitmap = loadBitmap(path, 1024, 1024, true);
            }
            bitmapRefs.add(new SoftReference<Bitmap>(backgroundBitmap));
            backgroundLayer.setBitmap(backgroundBitmap, true, rotation);
        }
    }

    /**
     * Fills outWidth/outHeight without allocating pixels, since inJustDecodeBounds makes
     * decodeFile return no bitmap.
     */
    private void decodeBounds(String path, BitmapFactory.Options options) {
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
    }

    public void setBackgroundBitmap(Bitmap bitmap) {
        bitmapRefs.add(new SoftReference<Bitmap>(bitmap));
        backgroundLayer.setBitmap(bitmap, true);
    }

    /**
     * orientation is passed to the background layer as the rotation; resetSupp is passed as its
     * second argument.
     */
    public void setBackgroundBitmap(Bitmap bitmap, int orientation, boolean resetSupp) {
        bitmapRefs.add(new SoftReference<Bitmap>(bitmap));
        backgroundLayer.setBitmap(bitmap, resetSupp, orientation);
    }

    public void loadBackground(String path, int width, int height) {
        Glide.with(getContext())
                .load(path)
                .apply(RequestOptions.overrideOf(width, height).skipMemoryCache(true))
                .into(backgroundLayer);
    }

    /**
     * Adds or updates a tagged SVG element; addTaggedSvg reports whether the id was new.
     */
    public void addSvg(String id, int type, String svg) {
        Log.i("AnnotationView", "SVG CRUD: addSvg() called with: id = {}, elementType = {}, svgTag = {}", id, type, svg);
        svgLayer.setVisibility(View.VISIBLE);
        boolean newAdded = svgLayer.addTaggedSvg(id, type, svg);
        Log.i("AnnotationView", "addSvg: newAdded = {} id = {} svgTag = {}", new Object[]{newAdded, id, svg});
        // A newly added special element type other than 90 is selected right away, but only in
        // sign stage 2 or 4.
        if (newAdded && PageFileUtils.isSpecialType(type)) {
            if (type != 90) {
                if (AnnotationSettings.getInstance().getSignStage() == 2) {
                    selectElementById(id);
                } else if (AnnotationSettings.getInstance().getSignStage() == 4) {
                    selectElementById(id);
                }
            }
        }
    }

    /**
     * The extra true argument is forwarded to the SVG layer's removeElement; the single-argument
     * form is used elsewhere.
     */
    public void deleteSvg(String id) {
        Log.i("AnnotationView", "SVG CRUD: deleteSvg() called with: id = {}", new Object[]{id});
        svgLayer.removeElement(id, true);
    }

    public void deleteAllSvgs() {
        Log.d("AnnotationView", "SVG CRUD: deleteAllSvgs() called");
        svgLayer.clear();
    }

    /**
     * Enters annotation mode: shows the draw layer, wires this view as its callbacks and locks the
     * page so touches go to drawing. AnnotationTool.None keeps the draw layer's current tool.
     */
    public void startAnnotationWithShapeDrawTool(AnnotationTool shapeDrawStyle) {
        Log.d("AnnotationView", "startAnnotationWithShapeDrawTool() called with: tool = [" + shapeDrawStyle + "]");
        drawLayer.setVisibility(View.VISIBLE);
        if (shapeDrawStyle != AnnotationTool.None) {
            drawLayer.setShapeDrawTool(shapeDrawStyle);
        }
        drawLayer.setDrawCallback(this);
        drawLayer.setSelectCallback(this);
        drawLayer.setMovableCallback(this);
        pageLocked = true;
    }

    /**
     * complete=true commits the element being edited before the draw layer is hidden; undo history
     * is cleared either way and touches go back to pan/zoom.
     */
    public void stopAnnotation(boolean complete) {
        Log.i("AnnotationView", "stopAnnotation() called with: save = {}", new Object[]{complete});
        // Please remove history while exit annotation mode.
        if (complete) {
            onDrawFinished();
        }
        drawLayer.setVisibility(View.GONE);
        UndoRedoManager.getInstance().clearHistory();
        pageLocked = false;
    }

    /**
     * The element in progress is committed first, so the new tool never applies to it.
     */
    public void setShapeDrawTool(AnnotationTool shapeDrawStyle) {
        Log.d("AnnotationView", "setShapeDrawTool() called with: shapeDrawStyle = [" + shapeDrawStyle + "]");
        onDrawFinished();
        if (pageControl != null) {
            pageControl.hideSelectContextMenu();
        }
        drawLayer.setShapeDrawTool(shapeDrawStyle);
    }

    /**
     * Called by the draw layer when an edit starts on its current element, which must be non-null
     * here. Under the Select tool the draw layer and page control first switch to that element's
     * own shape type.
     */
    @Override
    public void onDrawStart() {
        if (pageControl != null) {
            pageControl.hideSelectContextMenu();
        }
        SvgElement element = drawLayer.getCurrentSvgElement();
        if (drawLayer.getShapeDrawTool() == AnnotationTool.Select) {
            drawLayer.setShapeDrawTool(element.getShapeType());
            pageControl.setShapeDrawTool(element.getShapeType());
            drawLayer.editSelectedElement(element);
        }
        // After the tool switch, the element's shape type decides the follow-up: text opens the
        // inline editor, signatures and audio bubbles ask the page control to open their editors.
        if (element.getShapeType() == AnnotationTool.Text) {
            onElementSelected((TextElement) element);
        } else if (element.getShapeType() == AnnotationTool.Signature) {
            pageControl.editSignature();
        } else if (element.getShapeType() == AnnotationTool.AudioBubble) {
            pageControl.editAudioBubble(((BubbleGroup) element).toTagData());
        } else if (element.getShapeType() == AnnotationTool.Sign) {
            // Sign elements are dispatched by sign field type; types outside these values do
            // nothing.
            switch (element.getSignFieldType()) {
                case 60:
                    pageControl.editSignature();
                    break;
                case 70:
                    pageControl.editInitials();
                    break;
                // This case fills the date element with today's date as formatted by the page
                // control, redraws only its bounds and updates whether editing may continue.
                case 80:
                    ((SignDateElement) element).setContents(pageControl.formatDate(new Date()));
                    drawLayer.invalidate(element.getTouchBounds());
                    pageControl.setEditable(canEdit());
                    break;
                case 90:
                    onElementSelected((TextElement) element);
                    break;
                // This case toggles the checkbox on each edit start, then redraws and re-checks
                // editability.
                case 100:
                    ((SignCheckbox) element).setChecked(!((SignCheckbox)element).isChecked());
                    drawLayer.invalidate(element.getTouchBounds());
                    pageControl.setEditable(canEdit());
                    break;
            }
        }
    }

    @Override
    public float getScale() {
        return svgLayer.getScale();
    }

    /**
     * True only while the text-edit layer is visible.
     */
    @Override
    public boolean isDrawable() {
        return textEditLayer != null && textEditLayer.getVisibility() == VISIBLE;
    }

    /**
     * The id is read before onDrawFinished because committing clears the draw layer's current
     * element.
     */
    public void bringCurrentElementToFront() {
        String uniqueId = drawLayer.getCurrentSvgElement().getUniqueId();
        onDrawFinished();
        svgLayer.bringToFront(uniqueId);
    }

    @Override
    public void setStrokeColor(Integer strokeColor) {
    }

    @Override
    public void setStrokeWidth(float strokeWidth) {
        if (drawLayer != null) {
            drawLayer.setStrokeWidth(strokeWidth);
        }
    }

    @Override
    public void setFillColor(Integer fillColor) {
        if (drawLayer != null) {
            drawLayer.setFillColor(fillColor);
        }
    }

    @Override
    public void setFontSize(float fontSize) {
        if (drawLayer != null) {
            drawLayer.setFontSize(fontSize);
        }
    }

    /**
     * With a single current element, an unsaved one (no id) is only dropped from the draw layer,
     * while a saved one is also removed from the SVG layer. A multi-selection is deleted only
     * under the Select tool, by collecting the ids and removing them from the SVG layer in one
     * call.
     */
    public void deleteSelection() {
        SvgElement element = drawLayer.getCurrentSvgElement();
        if (element != null) {
            if (element.getUniqueId() == null) {
                drawLayer.clear();
            } else {
                drawLayer.clear();
                svgLayer.removeElement(element.getUniqueId());
            }
        } else if (drawLayer.getShapeDrawTool() == AnnotationTool.Select) {
            List<SvgElement> elementList = drawLayer.getCurrentSvgElements();
            if (elementList != null && elementList.size() > 0) {
                List<String> uniqueIds = new ArrayList<>(elementList.size());
                if (elementList != null && elementList.size() > 0) {
                    for (SvgElement svgElement : elementList) {
                        uniqueIds.add(svgElement.getUniqueId());
                    }
                    svgLayer.removeElements(uniqueIds);
                }
            }
        }
        pageControl.hideSelectContextMenu();
        drawLayer.refresh();
        // Editability is re-checked only in sign stages 1 and 4.
        if (AnnotationSettings.getInstance().getSignStage() == 1 ||
                AnnotationSettings.getInstance().getSignStage() == 4) {
            pageControl.setEditable(canEdit());
        }
    }

    /**
     * Commits the current edit, closes the context menu and refreshes the draw layer; editability
     * is re-checked only in sign stage 1.
     */
    public void finishEditing() {
        onDrawFinished();
        pageControl.hideSelectContextMenu();
        drawLayer.refresh();
        if (AnnotationSettings.getInstance().getSignStage() == 1) {
            pageControl.setEditable(canEdit());
        }
    }

    /**
     * Same as finishEditing, except the single-element commit goes through finishCurrent so the
     * callback reaches the SVG layer's addElement.
     */
    public void saveAnnotation(AsyncCallbacks.Callback<Void> callback) {
        finishCurrent(callback);
        pageControl.hideSelectContextMenu();
        drawLayer.refresh();
        if (AnnotationSettings.getInstance().getSignStage() == 1) {
            pageControl.setEditable(canEdit());
        }
    }

    /**
     * Shares one PageControl with all three editing layers and the undo manager singleton; the
     * undo manager reference is cleared again on detach.
     */
    public void setPageControl(PageControl pageControl) {
        Log.w("AnnotationView", "setPageControl pageControl=" + pageControl);
        this.pageControl = pageControl;
        drawLayer.setPageControl(this.pageControl);
        svgLayer.setPageControl(this.pageControl);
        textEditLayer.setPageControl(this.pageControl);
        UndoRedoManager.getInstance().setPageControl(pageControl);
    }

    /**
     * Only the SVG layer receives the model callback; the field is kept for this view.
     */
    public void setModelCallback(AnnotationRemote modelCallback) {
        this.annotationRemote = modelCallback;
        svgLayer.setModelCallback(modelCallback);
    }

    public void addImage(final String path) {
        drawLayer.addImage(path);
    }

    /**
     * Only acts when the element being edited is a SignatureShape; editability is re-checked on
     * every path that gets past that check.
     */
    public void setSignatureImage(final String path) {
        SvgElement signElement = drawLayer.getCurrentSvgElement();
        if (signElement == null || !(signElement instanceof SignatureShape)) {
            return;
        }
        if (TextUtils.isEmpty(path)) {
            // An empty path in sign stage 4 removes the signature element entirely.
            if (AnnotationSettings.getInstance().getSignStage() == 4) {
                String cleanedId = signElement.getUniqueId();
                drawLayer.refresh();
                svgLayer.removeElement(cleanedId);
            } else if (AnnotationSettings.getInstance().getSignStage() == 2) {
                signElement.setCacheEnabled(false);
                ((SignatureShape) signElement).setLocalPath(null);
                ((SignatureShape)signElement).setHref(null);
                // In sign stage 2 an empty path clears the image and grows the box to a 100:24
                // aspect, scaling by the larger ratio so it still covers the old box. Example:
                // 200x24 gives ratios 2 and 1, so the box becomes 200x48.
                final float widthRatio = ((SignatureShape) signElement).getWidth() / 100;
                final float heightRatio = ((SignatureShape) signElement).getHeight() / 24;
                final float ratio = Math.max(widthRatio, heightRatio);
                ((SignatureShape) signElement).setWidth(ratio * 100);
                ((SignatureShape) signElement).setHeight(ratio * 24);
                signElement.updatePath();
                onDrawFinished();
            }
        } else {
            // Caching is off while the path and href change so updatePath rebuilds from the new
            // image; href is the file name with a .png extension ensured.
            signElement.setCacheEnabled(false);
            ((SignatureShape) signElement).setLocalPath(path);
            ((SignatureShape)signElement).setHref(PageFileUtils.ensurePngExtension(new File(path).getName()));
            signElement.updatePath();
            signElement.setCacheEnabled(true);
            drawLayer.invalidate(signElement.getTouchBounds());
            pageControl.showSelectContextMenu(drawLayer.getCurrentSvgElement().getBounds(), drawLayer.getCurrentSvgElement().getShapeType(), false);
        }
        pageControl.setEditable(canEdit());
    }


    /**
     * Stores the bubble data on the draw layer's current element, then reopens the context menu at
     * its bounds; a current element must exist.
     */
    public void onAudioBubbleSaved(BubbleTagData bubbleTagData) {
        Log.d("AnnotationView", "onAudioBubbleSaved() called with: bubbleTagData = [" + bubbleTagData + "]");
        drawLayer.saveBubbleTag(bubbleTagData);
        pageControl.showSelectContextMenu(drawLayer.getCurrentSvgElement().getBounds(), drawLayer.getCurrentSvgElement().getShapeType(), false);
    }

    public void setTextTagData(TextTagData textTagData) {
        drawLayer.setTextTagData(textTagData);
        // The editor layout is refreshed only if something is being edited.
        if (drawLayer.getCurrentSvgElement() != null) {
            updateTextEditor();
        }
    }

    public void showDrawLayer() {
        drawLayer.setVisibility(View.VISIBLE);
        onDrawFinished();
    }

    /**
     * Delegates to the background layer.
     */
    public boolean isBackgroundZoomed() {
        return backgroundLayer.isZoomed();
    }

    /**
     * Renames in both the SVG layer and undo history so later undo and redo steps still find the
     * element.
     */
    public void replaceUniqueId(String oldId, String newId) {
        svgLayer.replaceUniqueId(oldId, newId);
        UndoRedoManager.getInstance().replaceId(oldId, newId);
    }

    /**
     * Commits whatever the draw layer holds: a single current element takes precedence over a
     * multi-selection.
     */
    @Override
    public void onDrawFinished() {
        if (drawLayer.getCurrentSvgElement() != null) {
            finishElement(drawLayer.getCurrentSvgElement());
        } else if (drawLayer.getCurrentSvgElements() != null && drawLayer.getCurrentSvgElements().size() > 0) {
            finishElements(drawLayer.getCurrentSvgElements());
        }
    }

    public void finishCurrent(AsyncCallbacks.Callback<Void> callback) {
        if (drawLayer.getCurrentSvgElement() != null) {
            finishElement(drawLayer.getCurrentSvgElement(), callback);
        } else if (drawLayer.getCurrentSvgElements() != null && drawLayer.getCurrentSvgElements().size() > 0) {
            finishElements(drawLayer.getCurrentSvgElements());
        }
    }

    /**
     * Visible elements get a random UUID if they have none, have caching turned off and have the
     * SVG layer's matrix step undone before being added with the callback. An invisible or null
     * element is not added, but the draw layer is still cleared and the text editor hidden.
     */
    private void finishElement(SvgElement element, AsyncCallbacks.Callback<Void> callback) {
        Log.i("AnnotationView", "onDrawFinished() called with: svgElement = {}, callback = {}", new Object[]{element, callback});
        if (svgLayer != null) {
            if (element != null && element.isVisible()) {
                if (element.getUniqueId() == null) {
                    element.setUniqueId(UUID.randomUUID().toString());
                }
                element.setCacheEnabled(false);
                pageControl.hideSelectContextMenu();
                svgLayer.unapplyMatrix(element);
                svgLayer.addElement(element, callback);
            }
        }
        if (drawLayer != null) {
            drawLayer.refresh();
            drawLayer.clear();
        }
        if (textEditLayer != null) {
            textEditLayer.hideEditor();
        }
    }

    private void finishElement(SvgElement element) {
        Log.d("AnnotationView", "onDrawFinished() called with: svgElement = [" + element + "]");
        finishElement(element, null);
    }

    /**
     * The whole list is passed to addElements; the cache and matrix steps run only for the
     * visible, non-null entries. Unlike the single-element path, no ids are assigned here.
     */
    private void finishElements(List<SvgElement> list) {
        Log.d("AnnotationView", "onDrawFinished() called with: svgElements = [" + list + "]");
        if (svgLayer != null) {
            for (SvgElement element : list) {
                if (element != null
                        && element.isVisible()) {
                    element.setCacheEnabled(false);
                    svgLayer.unapplyMatrix(element);
                }
            }
            svgLayer.addElements(list);
            pageControl.hideSelectContextMenu();
        }
        if (drawLayer != null) {
            drawLayer.refresh();
            drawLayer.clear();
        }
        if (textEditLayer != null) {
            textEditLayer.hideEditor();
        }
    }


    @Override
    public void onDrawCancelled() {
        if (drawLayer != null) {
            drawLayer.invalidate();
        }
    }

    /**
     * Returns false when nothing is under the point. Otherwise the current edit is committed
     * before the hit element is selected, so two elements are never edited at once.
     */
    @Override
    public boolean hitTest(float x, float y) {
        boolean ret = true;
        SvgElement hitElement = svgLayer.findElementAt(x, y, drawLayer.getShapeDrawTool());
        Log.d("AnnotationView", "selectElementByXY: selected element is " + hitElement);
        if (hitElement == null) {
            ret = false;
        } else {
            onDrawFinished();
            selectElement(hitElement);
            Contact assignee = AnnotationSettings.getInstance().getAssigneeFor(hitElement.getUniqueId());
            // In sign stage 1, touching an element assigned to a different contact makes that
            // contact the active assignee and redraws the page.
            if (assignee != null
                    && !assignee.equals(AnnotationSettings.getInstance().getAssignee())
                    && AnnotationSettings.getInstance().getSignStage() == 1) {
                AnnotationSettings.getInstance().setAssignee(assignee);
                pageControl.onAssigneeChanged();
                invalidate();
            }
        }
        return ret;
    }

    /**
     * In sign stage 2 the id is kept for getCurrentElementId. The hide is bracketed by the shared
     * undo manager's busy flag, which must be set back to false afterwards.
     */
    private void selectElement(SvgElement element) {
        if (element != null) {
            if (AnnotationSettings.getInstance().getSignStage() == 2) {
                lastElementId = element.getUniqueId();
            }
            UndoRedoManager.getInstance().busy = true;
            svgLayer.hideElement(element.getUniqueId(), true);
            UndoRedoManager.getInstance().busy = false;
            drawLayer.editSelectedElement(element);
        }
    }

    /**
     * Each element inside the rectangle (filtered by the current tool) is hidden in the SVG layer
     * under the busy flag, then the group goes to the draw layer as a multi-selection. An empty
     * result changes nothing.
     */
    @Override
    public void onRectSelected(RectF rect) {
        List<SvgElement> elementList = svgLayer.findElementsInRect(rect, drawLayer.getShapeDrawTool());
        if (elementList != null && !elementList.isEmpty()) {
            UndoRedoManager.getInstance().busy = true;
            for (SvgElement elementSelected : elementList) {
                svgLayer.hideElement(elementSelected.getUniqueId(), true);
            }
            UndoRedoManager.getInstance().busy = false;
            drawLayer.selectElements(elementList);
        }
    }

    /**
     * Eraser behavior: the element under the finger is removed from the SVG layer. The point is
     * also converted to page coordinates for the erase listener, e.g. screen (200, 100) at 2x
     * scale with no pan reports (100, 50).
     */
    @Override
    public void onTouchMove(float x, float y) {
        SvgElement element = svgLayer.findElementAt(x, y, drawLayer.getShapeDrawTool());
        if (element != null) {
            svgLayer.removeElement(element.getUniqueId());
        }
        if (eraseListener != null) {
            float[] point = new float[] {x, y};
            transformPoints(point, false);
            Log.d("AnnotationView", "eraseElementByXY: " + x + ", " + y + " -> " + point[0] + ", " + point[1]);
            eraseListener.onOffset(point[0], point[1]);
        }
    }

    @Override
    public void onElementRemoved(String elementId) {
        svgLayer.removeElement(elementId);
    }

    /**
     * Ignored unless the Select tool is active. If the page was unlocked the draw layer is shown
     * and wired up, and any edit in progress is committed first.
     */
    @Override
    public void onSelectElement(SvgElement element) {
        if (drawLayer.getShapeDrawTool() == AnnotationTool.Select) {
            if (!pageLocked) {
                drawLayer.setVisibility(View.VISIBLE);
                drawLayer.setDrawCallback(this);
                drawLayer.setSelectCallback(this);
                drawLayer.setMovableCallback(this);
            }
            if (drawLayer.getCurrentSvgElement() != null) {
                onDrawFinished();
            }
            // The chosen element leaves the SVG layer and becomes the draw layer's edit target,
            // with the draw tool and page control switched to its shape type.
            svgLayer.hideElement(element.getUniqueId(), true);
            drawLayer.applyShapeDrawTool(element.getShapeType(), true);
            drawLayer.editSelectedElement(element);
            pageControl.setShapeDrawTool(element.getShapeType());
            // The lock is applied in a posted Runnable, so it takes effect after the current event
            // has been handled and the touch that selected the element still follows the unlocked
            // path.
            post(new Runnable() {
                @Override
                public void run() {
                    pageLocked = true;
                }
            });
        }
    }

    /**
     * A saved text element (with an id) is hidden in the SVG layer and the draw layer is hidden
     * while the editor is open; a new text element without an id leaves the draw layer visible.
     */
    @Override
    public void onElementSelected(TextElement textElement) {
        if (textElement.getUniqueId() != null) {
            svgLayer.hideElement(textElement.getUniqueId(), true);
            drawLayer.setVisibility(View.INVISIBLE);
        }
        textEditLayer.setVisibility(View.VISIBLE);
        textEditLayer.setDrawCallback(this);
        pageControl.hideSelectContextMenu();
        textEditLayer.showEditor(textElement);
    }

    public void updateTextEditor() {
        textEditLayer.updateEditorLayout();
    }

    /**
     * Negative widths, which occur when the zoomed page extends past the view edge, are clamped to
     * zero.
     */
    private void setSpaceWidth(View v, int width) {
        width = width < 0 ? 0 : width;
        ViewGroup.LayoutParams params = v.getLayoutParams();
        params.width = width;
        v.setLayoutParams(params);
        invalidate();
    }

    /**
     * Same clamping as setSpaceWidth, for the top and bottom spacers.
     */
    private void setSpaceHeight(View v, int height) {
        height = height < 0 ? 0 : height;
        ViewGroup.LayoutParams params = v.getLayoutParams();
        params.height = height;
        v.setLayoutParams(params);
        invalidate();
    }

    /**
     * Stores the new matrix and its inverse, publishes the page's screen rectangle to the
     * settings, and sizes each spacer to the gap between that edge of the view and the page.
     * Example: in a 1080-wide view with the page mapped to left 40 and right 1040, both side
     * spacers become 40 wide.
     */
    @Override
    public void onMatrixChanged(Matrix matrix) {
        this.displayMatrix = matrix;
        matrix.invert(invertMatrix);
        RectF rect = new RectF();
        matrix.mapRect(rect, new RectF(0, 0, rotatedWidth, rotatedHeight));
        AnnotationSettings.getInstance().setDrawableRect(rect);
        setSpaceWidth(leftSpace, (int) rect.left);
        setSpaceWidth(rightSpace, (int) (getWidth() - rect.right));
        setSpaceHeight(topSpace, (int) rect.top);
        setSpaceHeight(bottomSpace, (int) (getHeight() - rect.bottom));
    }

    /**
     * Two-pass decode: the first pass reads only the bounds to pick a power-of-two sample size,
     * the second decodes the pixels. An OutOfMemoryError is logged and null returned; decodeFile
     * also returns null for files it cannot decode.
     */
    private static Bitmap loadBitmap(String fileName, int maxWidth, int maxHeight, boolean mutable) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fileName, options);
        options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, maxWidth, maxHeight);
        options.inJustDecodeBounds = false;
        options.inMutable = mutable;

        Bitmap bmp = null;
        try {
            bmp = BitmapFactory.decodeFile(fileName, options);
        } catch (OutOfMemoryError err) {
            Log.e("AnnotationView", "decodeFile()", err);
        }

        return bmp;
    }

    /**
     * Decodes at full size with no downsampling; out-of-memory is logged and yields null.
     */
    private static Bitmap decodeFullBitmap(String fileName) {
        Bitmap bmp = null;
        try {
            bmp = BitmapFactory.decodeFile(fileName);
        } catch (OutOfMemoryError err) {
            Log.e("AnnotationView", "decodeFile()", err);
        }

        return bmp;
    }

    /**
     * Sizes at or under the limit return 1, e.g. 800x600 against 1024x1024. For 4000x3000 the
     * first loop reaches 2, the pixel loop goes 6,000,000 to 1,500,000 while the sample size goes
     * to 8, and since 1,500,000 is within 85 percent of the 2,097,152 cap it halves back to 4.
     */
    private static int calculateInSampleSize(int width, int height, int maxWidth, int maxHeight) {
        int inSampleSize = 1;

        if (height > maxHeight || width > maxWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > maxHeight
                    && ((halfWidth / inSampleSize) > maxWidth)) {
                inSampleSize *= 2;
            }

            // This offers some additional logic in case the image has a strange
            // aspect ratio. For example, a panorama may have a much larger
            // width than height. In these cases the total pixels might still
            // end up being too large to fit into memory, so this will take that
            // into account.
            long totalPixels = width * height / inSampleSize;
            final long totalReqPixelsCap = maxWidth * maxHeight * 2;
            while (totalPixels > totalReqPixelsCap) {
                totalPixels /= 2;
                inSampleSize *= 2;
            }
            // The halving can drop the result to 0, e.g. 1100x100 ends the loops at 1 and halves
            // it, so the following check restores the minimum of 1.
            if (totalPixels <= totalReqPixelsCap * 0.85) {
                inSampleSize /= 2;
            }
            if (1 > inSampleSize) {
                inSampleSize = 1;
            }
        }
        Log.d("AnnotationView", "calculateInSampleSize(), inSampleSize=" + inSampleSize);
        return inSampleSize;
    }

    /**
     * Shows the draw layer and starts placing a field of the given type at (x, y); unlike
     * startAnnotationWithShapeDrawTool it neither sets the movable callback nor changes
     * pageLocked.
     */
    public void startFieldDrawing(int type, int x, int y) {
        drawLayer.setVisibility(View.VISIBLE);
        drawLayer.setDrawCallback(this);
        drawLayer.setSelectCallback(this);
        drawLayer.startFieldDrawing(type, x, y);
    }

    /**
     * True for either a single element or a non-empty multi-selection in the draw layer.
     */
    public boolean hasCurrentSelection() {
        return drawLayer != null && ((drawLayer.getCurrentSvgElement() != null)
                || ((drawLayer.getCurrentSvgElements() != null && drawLayer.getCurrentSvgElements().size() > 0)));
    }

    /**
     * Releases bitmaps and layer content before the superclass detaches, and clears the undo
     * singleton's page control and history.
     */
    @Override
    protected void onDetachedFromWindow() {
        releaseResources();
        UndoRedoManager.getInstance().setPageControl(null);
        UndoRedoManager.getInstance().clearHistory();
        super.onDetachedFromWindow();
    }

    /**
     * Recycles every tracked bitmap still reachable through its soft reference; references already
     * cleared are skipped.
     */
    private void releaseResources() {
        if (bitmapRefs.size() > 0) {
            for (SoftReference<Bitmap> refBitmap : bitmapRefs) {
                if (refBitmap != null) {
                    Bitmap bitmap = refBitmap.get();
                    if(bitmap != null) {
                        bitmap.recycle();
                    }
                }
            }
            bitmapRefs.clear();
        }
        if (drawLayer != null) {
            drawLayer.clear();
        }
        if (backgroundLayer != null) {
            backgroundLayer.clear();
        }
    }

    /**
     * Prefers the element being edited; otherwise only sign stage 2 falls back to the last
     * selected id, and other stages return null.
     */
    public String getCurrentElementId() {
        if (drawLayer != null && drawLayer.getCurrentSvgElement() != null) {
            return drawLayer.getCurrentSvgElement().getUniqueId();
        } else {

            if (AnnotationSettings.getInstance().getSignStage() == 2) {
                return lastElementId;
            } else {
                return null;
            }
        }
    }

    /**
     * Before selecting, scrolls the background so the element's bounds fit within this view's
     * window rectangle. Example: with a visible bottom of 900 and an element bottom of 950, dY is
     * 50 and the content scrolls by -50. When both opposite edges overflow, the right or bottom
     * difference wins.
     */
    @Override
    public void selectElementById(String id) {
        if (svgLayer != null) {
            SvgElement selectedElement = svgLayer.getElementById(id);
            if (selectedElement != null) {

                RectF selectedElementBounds = selectedElement.getBounds();

                int[] loc = new int[2];
                getLocationInWindow(loc);
                RectF visibleRect = new RectF(loc[0], loc[1], loc[0] + getWidth(), loc[1] + getHeight());
                float dX = 0, dY = 0;
                if (selectedElementBounds.left < visibleRect.left) {
                    dX = selectedElementBounds.left - visibleRect.left;
                }
                if (selectedElementBounds.top < visibleRect.top) {
                    dY = selectedElementBounds.top - visibleRect.top;
                }
                if (selectedElementBounds.right > visibleRect.right) {
                    dX = selectedElementBounds.right - visibleRect.right;
                }
                if (selectedElementBounds.bottom > visibleRect.bottom) {
                    dY = selectedElementBounds.bottom - visibleRect.bottom;
                }
                if (dX != 0 || dY != 0) {
                    backgroundLayer.scrollContentBy(-dX, -dY);
                }
                // The element is looked up again after the scroll and that instance is the one
                // selected.
                selectedElement = svgLayer.getElementById(id);
                selectElement(selectedElement);
            } else {
                Log.w("AnnotationView", "selectElementById: Can't select element by ID = {}", id);
            }
        }
    }

    /**
     * Asks the SVG layer to fetch the element's data file. A non-empty result path is applied only
     * if the draw layer is still editing that same id and the element is an SvgImage; the draw
     * layer is redrawn for any non-empty path.
     */
    public void loadResourceForElement(final String id) {
        if (svgLayer != null) {
            svgLayer.fetchElementData(id, new AsyncCallbacks.Callback<String>() {
                @Override
                public void onCompleted(String path) {
                    applyResponse(path);
                }

                public void applyResponse(String path) {
                    if (drawLayer != null && !TextUtils.isEmpty(path)) {
                        SvgElement svgElement = drawLayer.getCurrentSvgElement();
                        if (svgElement != null && id.equals(svgElement.getUniqueId()) && svgElement instanceof SvgImage) {
                            ((SvgImage) svgElement).setLocalPath(path);
                            svgElement.updatePath();
                        }
                        drawLayer.invalidate();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e("AnnotationView", "loadResourceForElement - onError() called with: errorCode = {}, message = {}", errorCode, errorMsg);
                }
            });
        }
    }

    public void resetBackground() {
        backgroundLayer.resetMatrix();
    }

    /**
     * In sign stage 1 with an element being edited the answer is true. Otherwise the page
     * control's required-elements check decides (with a null id when nothing is edited): if it
     * fails the result is false, and if it passes the current element's filled state decides, or
     * true when nothing is edited.
     */
    @Override
    public boolean canEdit() {
        boolean canEdit = true;
        if (AnnotationSettings.getInstance().getSignStage() != 1 || drawLayer.getCurrentSvgElement() == null) {
            String id = null;
            if (drawLayer.getCurrentSvgElement() != null) {
                id = drawLayer.getCurrentSvgElement().getUniqueId();
            }
            if (pageControl.areRequiredElementsDone(id)) {
                if (drawLayer.getCurrentSvgElement() != null) {
                    canEdit = drawLayer.getCurrentSvgElement().isFilled();
                }
            } else {
                canEdit = false;
            }
        }
        return canEdit;
    }

    /**
     * The page became the shown one: each layer resumes.
     */
    public void activate() {
        for (PageLayer layer : layers) {
            layer.onResume();
        }
    }

    /**
     * The page is no longer shown: each layer pauses.
     */
    public void deactivate() {
        for (PageLayer layer : layers) {
            layer.onPause();
        }
    }

    /**
     * Redraws the SVG layer if it exists.
     */
    public void refreshSvgLayer() {
        if (svgLayer != null) {
            svgLayer.invalidate();
        }
    }

    /**
     * Receives page-space erase points from onTouchMove; null disables reporting.
     */
    public void setEraseCallback(OffsetListener callback) {
        eraseListener = callback;
    }

}
