/*
 * Hosts one page view inside a fragment, built from an entity that is either a whole file or a
 * single page. newInstance packs the entity's ids into a parcelable value object in the arguments.
 * onCreate rebuilds a BinderFile or Page2 holding only those ids, and onCreateView picks a view
 * for the page type through the factory from PageViewFactoryHolder. Lifecycle callbacks and the
 * annotation, selection and laser-pointer calls are forwarded to that view, each guarded so
 * nothing happens while there is no view. The PageControl may be set before or after the view
 * exists; it is stored and handed to the view in either case.
 */
package com.belrazo.binder.ui.page;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.ui.annotation.model.AnnotationTool;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.TextTagData;
import com.belrazo.binder.ui.annotation.pageview.control.PageControl;
import com.belrazo.binder.ui.page.location.LocationPage;
import com.belrazo.binder.ui.page.web.WebPageView;
import com.belrazo.binder.ui.pager.CoreFileVO;
import com.belrazo.binder.ui.pager.CorePageVO;

public class PageFragment extends Fragment {
    private static final String TAG = PageFragment.class.getSimpleName();

    /**
     * Null when the arguments held neither value object; createRootView then uses page type 1.
     */
    private EntityBase entity;

    /**
     * Set in onCreateView; null before then, or when the factory has no view for the page type.
     */
    private BasePageView pageView;

    private PageControl pageControl;

    public static PageFragment newInstance(EntityBase entity, int position) {
        PageFragment f = new PageFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);

        // Other entity types store only the position, so the fragment ends up with a null entity.
        if (entity instanceof BinderFile) {
            CoreFileVO vo = new CoreFileVO();
            vo.setFileId(entity.getItemId());
            vo.setObjectId(entity.getObjectId());
            args.putParcelable("entity", vo);
        } else if (entity instanceof Page2) {
            CorePageVO vo = new CorePageVO();
            vo.setPageId(entity.getItemId());
            vo.setObjectId(entity.getObjectId());
            args.putParcelable("entity", vo);
        }
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires arguments set by newInstance; only the ids travel through them, so no other
        // entity data is restored by this step.
        Parcelable parcelable  = getArguments().getParcelable("entity");
        if (parcelable instanceof CoreFileVO) {
            entity = new BinderFile();
            entity.setItemId(((CoreFileVO) parcelable).getFileId());
            entity.setObjectId(((CoreFileVO) parcelable).getObjectId());

        } else if (parcelable instanceof CorePageVO) {
            entity = new Page2();
            entity.setItemId(((CorePageVO) parcelable).getPageId());
            entity.setObjectId(((CorePageVO) parcelable).getObjectId());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // onCreateView runs before this in the fragment lifecycle, so the view exists here unless
        // the factory returned null.
        if (pageView != null) {
            pageView.restoreState(savedInstanceState);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resume, pause and destroy reach the view after the fragment's own handling.
        if (pageView != null) {
            pageView.onPageResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (pageView != null) {
            pageView.onPagePause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (pageView != null) {
            pageView.onPageDestroy();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each call builds a fresh root and page view, replacing the earlier pageView reference.
        return createRootView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.w(TAG, "onDestroyView");
    }

    /**
     * These queries answer false when there is no view.
     */
    public boolean isPageLocked() {
        return pageView != null ? pageView.isPageLocked() : false;
    }

    public boolean isZoomed() {
        return pageView != null ? pageView.isZoomed() : false;
    }

    public boolean hasSelection() {
        return pageView != null ? pageView.hasSelection() : false;
    }

    public EntityBase getEntity() {
        return entity;
    }

    public int getPosition() {
        // Returns -1 when there are no arguments or no position key.
        return super.getArguments() != null ? super.getArguments().getInt("position", -1) : -1;
    }

    private View createRootView() {
        RelativeLayout rootView = new RelativeLayout(getContext());
        rootView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // unknown page type by default
        int pageType = 1;
        // The view of a file that has a page shows that page, so the page is its tag.
        Object viewTag = entity;
        // For example, a BinderFile whose getFirstPage returns null keeps type 1 and is itself the
        // tag, so UnknownPageView can show its name, size and icon.
        if (entity instanceof Page2) {
            Log.i(TAG, "createRootView(), it is a page.");
            pageType = ((Page2) entity).getPageType();
        } else if (entity instanceof BinderFile) {
            Log.i(TAG, "createRootView(), it is a file.");
            Page2 page = ((BinderFile) entity).getFirstPage();
            if (page != null) {
                pageType = page.getPageType();
                viewTag = page;
            }
        }

        Log.i(TAG, "createRootView(), page type = " + pageType);
        // A type the factory does not map gives null; the root is then returned empty, and every
        // forwarding method below does nothing.
        pageView = createPageView(pageType);
        if (pageView == null) {
            Log.e(TAG, "createRootView mPageContainer is null!");
        } else {
            // Hands over a control that may have been set before the view existed.
            pageView.setPageControl(pageControl);
            pageView.setTag(viewTag);
            rootView.addView(pageView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
        return rootView;
    }

    protected BasePageView createPageView(int type) {
        // Overridable, so a subclass can build views without the shared factory.
        return PageViewFactoryHolder.getFactory().createPageView(this.getContext(), type);
    }

    /**
     * Commits the view's changes. loadOriginalImage is the one that calls the view's loadOriginalImage.
     */
    public void commitChanges() {
        if (pageView != null) {
            pageView.commitChanges();
        }
    }

    public void finishAnnotating(boolean write) {
        if (pageView != null) {
            pageView.finishAnnotating(write);
        }
    }

    public void startTextMode() {
        if (pageView != null) {
            pageView.startTextMode();
        }
    }

    public void resetAnnotationMode() {
        if (pageView != null) {
            pageView.resetAnnotationMode();
        }
    }

    public void clearAnnotationMode() {
        if (pageView != null) {
            pageView.clearAnnotationMode();
        }
    }

    public void cancelAnnotationMode() {
        if (pageView != null) {
            pageView.cancelAnnotationMode();
        }
    }

    public void startSignMode(boolean hasSignature) {
        if (pageView != null) {
            pageView.startSignMode(hasSignature);
        }
    }

    public void setFormFieldType(int formFieldType) {
        if (pageView != null) {
            pageView.setFormFieldType(formFieldType);
        }
    }

    public AnnotationTool getAnnotationTool() {
        return pageView != null ? pageView.getAnnotationTool() : null;
    }

    public void setAnnotationTool(AnnotationTool annotationTool) {
        // Forwards only on a change, so selecting the laser pointer again does not move it back to
        // the centre.
        if(pageView != null && pageView.getAnnotationTool() != annotationTool) {
            pageView.setAnnotationTool(annotationTool);
        }

        // Text and audio bubble tools always get the default style (black, no outline, size 50),
        // even if the tool was already selected.
        if (annotationTool == AnnotationTool.Text || annotationTool == AnnotationTool.AudioBubble) {
            TextTagData data = new TextTagData();
            data.fontColor = Color.BLACK;
            data.outlineColor = null;
            data.fontSize = 50.0f;
            // Goes through setTextTagData, which drops the data when there is no view.
            setTextTagData(data);
        }
    }

    public void setStrokeWidth(float width) {
        if (pageView != null) {
            pageView.setStrokeWidth(width);
        }
    }

    public void setColor(int selectedColor) {
        if (pageView != null) {
            pageView.setColor(selectedColor);
        }
    }

    public void setPageControl(PageControl pageControl) {
        Log.w(TAG, "setPageControl pageControl=" + pageControl);
        this.pageControl = pageControl;
        // Forwards at once if the view already exists; otherwise createRootView passes the stored
        // control later.
        if (pageView != null) {
            pageView.setPageControl(pageControl);
        }
    }

    public void setTextTagData(TextTagData textTagData) {
        if (pageView != null) {
            pageView.setTextTagData(textTagData);
        }
    }

    public void deleteSelectedAnnotation() {
        if (pageView != null) {
            pageView.deleteSelectedAnnotation();
        }
    }

    public void bringSelectedToFront() {
        if (pageView != null) {
            pageView.bringSelectedToFront();
        }
    }

    public void editSelectedAnnotation() {
        if (pageView != null) {
            pageView.editSelectedAnnotation();
        }
    }

    public void setImagePath(String photoPath) {
        if (pageView != null) {
            pageView.setImagePath(photoPath);
        }
    }

    public void setFilePath(String filePath) {
        if (pageView != null) {
            pageView.setFilePath(filePath);
        }
    }

    public void addBubbleTag(BubbleTagData bubbleTagData) {
        if (pageView != null) {
            pageView.addBubbleTag(bubbleTagData);
        }
    }

    /**
     * p must hold at least two ints; it is left unchanged when there is no view.
     */
    public void fillLocationOnScreen(int[] p) {
        if (pageView != null) {
            pageView.getLocationOnScreen(p);
        }
    }

    public void undoLastAction() {
        if (pageView != null) {
            pageView.undoLastAction();
        }
    }

    public void redoLastAction() {
        if (pageView != null) {
            pageView.redoLastAction();
        }
    }

    public void flushAnnotations() {
        if (pageView != null) {
            pageView.flushAnnotations();
        }
    }

    public void clearAllAnnotations() {
        if (pageView != null) {
            pageView.clearAllAnnotations();
        }
    }

    public void saveAnnotations(AsyncCallbacks.Callback<Void> callback) {
        if (pageView != null) {
            pageView.saveAnnotations(callback);
        }
    }

    public void loadOriginalImage() {
        if (pageView != null) {
            pageView.loadOriginalImage();
        }
    }

    public void setPrimary(boolean isPrimary) {
        if (pageView != null) {
            pageView.setPrimary(isPrimary);
        }
    }

    public void setDimmed(boolean isDim) {
        if (pageView != null) {
            // Dimmed pages are drawn at half opacity, others fully opaque.
            pageView.setAlpha(isDim ? 0.5f : 1.0f);
        }
    }

    public void updateLaserPointer(long pageSeq, long rate) {
        if (pageView != null) {
            pageView.updateLaserPointer(pageSeq, rate);
        }
    }

    public void stopLaserPointer() {
        if (pageView != null) {
            pageView.stopLaserPointer();
        }
    }

    public boolean isWebPage() {
        // False when there is no view, since instanceof is false for null.
        return pageView instanceof WebPageView;
    }
    public boolean isLocationPage(){
        return pageView instanceof LocationPage;
    }

    public String getCurrentElementId() {
        return pageView != null ? pageView.getCurrentElementId() : null;
    }

    public void selectElement(String imagePageElementId) {
        if (pageView != null) {
            pageView.selectElement(imagePageElementId);
        }
    }

    public void activatePage() {
        if (pageView != null) {
            pageView.activatePage();
        }
    }

    public void deactivatePage() {
        if (pageView != null) {
            pageView.deactivatePage();
        }
    }
}
