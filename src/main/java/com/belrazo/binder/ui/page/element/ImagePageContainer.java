/*
 * Shows one page as an image with annotations drawn over it. An AnnotationView draws the
 * background image and the SVG elements, an ActionLayer shows loading and progress, and a play
 * button asks for the original image. A presenter behind ImagePageCallback is built in the
 * constructor. On attach the presenter gets the Page2 from the view's tag, the context and this
 * view, then loads the page image; on detach it is detached, destroyed and dropped, and a new one
 * is made on the next attach. The PageElementView methods it can call mostly forward to the
 * AnnotationView, and mode changes also pass through BasePageView.
 */
package com.belrazo.binder.ui.page.element;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Element;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.ui.annotation.model.AnnotationSettings;
import com.belrazo.binder.ui.annotation.model.AnnotationTool;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.TextTagData;
import com.belrazo.binder.ui.annotation.pageview.AnnotationView;
import com.belrazo.binder.ui.annotation.pageview.control2.UndoRedoManager;
import com.belrazo.binder.ui.annotation.pageview.control.PageControl;
import com.belrazo.binder.ui.page.BasePageView;
import com.belrazo.binder.ui.page.layer.ActionLayer;
import com.belrazo.util.Log;

import java.util.List;

public class ImagePageContainer extends BasePageView implements View.OnClickListener, PageElementView {

    private static final String TAG = ImagePageContainer.class.getSimpleName();
    private ImageButton playButton;
    protected AnnotationView annotationView;
    private ActionLayer actionLayer;
    /**
     * Set in initViews and again in onAttachedToWindow if it was dropped; null only between detach
     * and the next attach.
     */
    private ImagePageCallback modelCallback;
    /**
     * Kept from the constructor and handed to the presenter on every attach.
     */
    private Context context;

    public ImagePageContainer(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Always true here. It gates loadPageImage() on attach and showPageImage(), so an override returning
     * false skips both.
     */
    public boolean canShowPageImage() {
        return true;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_image_page;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A view detached earlier has lost its presenter, so a new one is made and shared with the
        // AnnotationView, keeping both on the same instance.
        if (modelCallback == null) {
            modelCallback = new PageElementPresenterImpl();
            annotationView.setModelCallback(modelCallback);
        }
        // The page must be set as the view's tag before attach, and the tag must be a Page2 or the
        // cast throws. With no tag, setPage and setPageSize are both skipped.
        page = (Page2) super.getTag();
        if (page != null) {
            modelCallback.setPage(page);
        }
        if (annotationView != null && page != null) {
            annotationView.setPageSize(page.getWidth(), page.getHeight());
        }
        // Order matters: the callback gets the context and this view before loadPageImage() runs.
        modelCallback.attachContext(context);
        modelCallback.attachView(this);
        if (canShowPageImage()) {
            modelCallback.loadPageImage();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After detach the callback is dropped, so a later loadOriginalImage() does nothing.
        if (modelCallback != null) {
            modelCallback.detachView();
            modelCallback.destroy();
            modelCallback = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean dispactch = true;
        // With the laser pointer active, the annotation layer never sees the touch and the base
        // class alone handles it.
        if(annotationTool == AnnotationTool.LaserPointer){
            return super.onTouchEvent(ev);
        }

        if (annotationView != null) {
            // On a locked page, a touch the annotation layer handled is consumed here and never
            // reaches the base class.
            boolean handled = annotationView.dispatchTouch(ev);
            if (isPageLocked() && handled) {
                return dispactch;
            }
        }

        // the annotation layer keeps the touch only while the sign stage is 0
        if (!this.isPageLocked() || AnnotationSettings.getInstance().getSignStage() != 0) {
            dispactch = super.onTouchEvent(ev);
        }
        // If the base class was skipped, dispactch is still true, so the event counts as consumed;
        // a locked page at sign stage 0 returns true this way.
        return dispactch;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        super.onLayout(changed, left, top, right, bottom);

        int w = right - left;
        int h = bottom - top;
        long rotate = 0;
        if (page != null) {
            // Rotation is reduced modulo 360, so a rotate of 450 becomes 90.
            rotate = page.getRotate() % 360;
        }

        if (rotate != 0 && rotate % 180 != 0) {

            int l = (w - h) / 2;
            int t = (h - w) / 2;
        }
        // The action layer always spans the whole view, whatever the page rotation.
        actionLayer.layout(0, 0, w, h);
    }

    @Override
    public void showLoading() {
        if(actionLayer != null) {
            actionLayer.show();
        }
    }

    @Override
    public void hideLoading() {
        if(actionLayer != null) {
            actionLayer.hide();
        }
    }


    @Override
    public void updateProgress(int progress, int max) {
        if (actionLayer != null) {
            actionLayer.setProgress(progress, max);
        }
    }

    @Override
    public void showBackground(String url) {
        annotationView.setBackgroundImage(url);
    }

    @Override
    public void showEmpty() {
        Log.i(TAG, "width==" + page.getWidth() + " ,height==" + page.getHeight());
        // Each dimension is cast to int, and a result of 0 or less falls back to 1024. A 0 x 600
        // page gives a 1024 x 600 bitmap, and a width of 0.5 also truncates to 0 and becomes 1024.
        Bitmap bitmap = Bitmap.createBitmap((int) page.getWidth() > 0 ? (int) page.getWidth() : 1024, (int) page.getHeight() > 0 ? (int) page.getHeight() : 1024, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        annotationView.setBackgroundBitmap(bitmap);
    }

    @Override
    public void showElements(List<Element> elements) {
        for (Element element : elements) {
            annotationView.addSvg(element.getItemId(), element.getSvgTagType(), element.getSvgTag());
        }
    }

    @Override
    public void addElements(List<Element> elements) {
        for (Element element : elements) {
            annotationView.addSvg(element.getItemId(), element.getSvgTagType(), element.getSvgTag());
        }
    }

    @Override
    public void updateElements(List<Element> elements) {
        // Each element is replaced by deleting its item id and adding it again, so it is redrawn
        // from its current SVG tag.
        for (Element element : elements) {
            annotationView.deleteSvg(element.getItemId());
            annotationView.addSvg(element.getItemId(), element.getSvgTagType(), element.getSvgTag());
        }
    }

    @Override
    public void removeElements(List<Element> elements) {
        for (Element element : elements) {
            annotationView.deleteSvg(element.getItemId());
        }
    }

    @Override
    public void replaceElementId(String oldId, String newId) {

        Log.i(TAG, "idMap called with: oldId = {}, newId = {}", oldId, newId);

        annotationView.replaceUniqueId(oldId, newId);
    }

    @Override
    public void showPageImage(String fileBasePath, int rotate, boolean isGif, boolean isOriginalImage) {
        if(!canShowPageImage()) {
            return;
        }
        annotationView.showBackground(fileBasePath,rotate,isGif,isOriginalImage);
    }

    @Override
    public boolean isPageLocked() {
        // At sign stage 0 the lock comes straight from the annotation view. At any other stage the
        // page counts as locked only when it is locked and has a selection, so a locked page with
        // nothing selected at stage 1 gives false and touches reach the base class.
        if(AnnotationSettings.getInstance().getSignStage() == 0){
            return annotationView.isPageLocked();
        }
        return annotationView.isPageLocked() && annotationView.hasCurrentSelection();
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
        // Committing is done by switching the draw tool to None.
        annotationView.startAnnotationWithShapeDrawTool(AnnotationTool.None);
    }

    @Override
    public void finishAnnotating(boolean save) {
        // The annotation layer stops, saving or not, before the base class ends annotation mode.
        annotationView.stopAnnotation(save);
        super.finishAnnotating(save);
    }

    @Override
    public void startTextMode() {
        super.startTextMode();
        // Text mode uses the Sign draw tool, the same tool as sign mode.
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
    public void setFormFieldType(int formFieldType) {
        // The field drawing starts at the inherited touchX and touchY.
        annotationView.startFieldDrawing(formFieldType, touchX, touchY);
    }

    @Override
    public void setAnnotationTool(AnnotationTool tool) {
        super.setAnnotationTool(tool);
        // The laser pointer is kept only by the base class; the annotation view keeps the shape
        // tool it had.
        if(tool != AnnotationTool.LaserPointer) {
            annotationView.setShapeDrawTool(tool);
        }
    }

    @Override
    public void setStrokeWidth(float width) {
        annotationView.setStrokeWidth(width);
    }

    @Override
    public void setColor(int color) {
        annotationView.setColor(color);
    }

    @Override
    public void setPageControl(PageControl callback) {
        Log.w("ImagePageContainer", "setPageControl pageControl=" + callback);
        super.setPageControl(callback);
        // The base class and the annotation view both hold the same PageControl.
        annotationView.setPageControl(callback);
    }

    @Override
    public void setTextTagData(TextTagData textTag) {
        annotationView.setTextTagData(textTag);
    }

    @Override
    public void deleteSelectedAnnotation() {
        annotationView.deleteSelection();
    }

    /**
     * Only an element being edited on this page can be moved or edited.
     */
    @Override
    public void bringSelectedToFront() {
        if (annotationView.getCurrentElementId() != null) {
            annotationView.bringCurrentElementToFront();
        }
    }

    @Override
    public void editSelectedAnnotation() {
        if (annotationView.getCurrentElementId() != null) {
            annotationView.onDrawStart();
        }
    }

    @Override
    public void setImagePath(String localPath) {
        annotationView.addImage(localPath);
    }

    @Override
    public void setFilePath(String filePath) {
        annotationView.setSignatureImage(filePath);
    }

    @Override
    public void addBubbleTag(BubbleTagData bubbleTagData) {
            annotationView.onAudioBubbleSaved(bubbleTagData);
    }

    @Override
    public void undoLastAction() {
        // Undo and redo go to the shared UndoRedoManager instance, not to anything held by this
        // view.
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
    public void loadOriginalImage() {
        if (modelCallback != null) {
            modelCallback.loadOriginalImage();
        }
    }

    @Override
    protected void transformPoint(float[] point, boolean isForDisplay) {
        // The base class's point mapping is done by the annotation view, using the same array and
        // direction flag.
        annotationView.transformPoints(point, isForDisplay);
    }

    @Override
    public void setPrimary(boolean primary) {
        this.annotationView.setPrimary(primary);
    }

    private void initViews(Context context) {
        this.context = context;
        // Runs right after super(context), so the ids from layout_image_page must already be in
        // the view tree for these lookups and the click listener.
        actionLayer = (ActionLayer) super.findViewById(R.id.top);
        annotationView = (AnnotationView) this.findViewById(R.id.annotation_view);
        playButton = (ImageButton) super.findViewById(R.id.btn_play);
        playButton.setOnClickListener(this);

        // The presenter is made here too, so the annotation view has one before the first attach;
        // onAttachedToWindow makes another only after a detach has dropped it.
        modelCallback = new PageElementPresenterImpl();
        annotationView.setModelCallback(modelCallback);
    }


    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        switch (viewId) {
            // Tapping play loads the original image and hides the button; setDownloadRequired(true) can
            // show it again.
            case R.id.btn_play:
                loadOriginalImage();
                playButton.setVisibility(GONE);
                break;
        }
    }

    @Override
    public void setDownloadRequired(boolean show) {
        if(playButton != null) {
            if (show) {
                playButton.setVisibility(View.VISIBLE);
            } else {
                playButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onElementSigned(String elementId) {
        if(annotationView != null){
            annotationView.loadResourceForElement(elementId);
        }
    }

    @Override
    public void showOfflineError() {
        // Both error paths report through the inherited pageControl set by setPageControl.
        pageControl.showOfflineError();
    }

    @Override
    public void showError() {
        pageControl.onActionFailed();
    }

    @Override
    public boolean isNetworkConnected() {

        boolean isHaveNet = false;
        // Only an active network whose state is CONNECTED counts. No active network, or a state
        // such as CONNECTING, gives false.
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null) {
            NetworkInfo.State gprs = info.getState();
            if (gprs == NetworkInfo.State.CONNECTED)
                isHaveNet = true;
        }
        return isHaveNet;

    }

    @Override
    public String getCurrentElementId() {
        // Falls back to the base class's answer when there is no annotation view.
        if (annotationView != null) {
            return annotationView.getCurrentElementId();
        }
        return super.getCurrentElementId();
    }

    @Override
    public void selectElement(String elementId) {
        if(annotationView != null) {
            annotationView.selectElementById(elementId);
        }
    }

    @Override
    public void activatePage() {
        if(annotationView != null) {
            annotationView.activate();
        }
    }

    @Override
    public void deactivatePage() {
        if(annotationView != null) {
            annotationView.deactivate();
        }
    }
}
