package com.belrazo.binder.ui.page.element;

import com.belrazo.binder.model.entity.Element;
import com.belrazo.binder.ui.page.PageViewListener;

import java.util.List;

public interface PageElementView extends PageViewListener {

    /**
     * Create, update and delete check this first and fail with error code 3000 when it returns
     * false.
     */
    boolean isNetworkConnected();

    /**
     * Show the page base image
     * @param imagePath The path of the image
     * @param rotate Rotation of the image in degrees
     * @param isAnimatedGif Does the image is animated gif
     * @param isForceUpdate Force to update image
     */
    void showPageImage(String imagePath, int rotate, boolean isAnimatedGif, boolean isForceUpdate);

    /**
     * oldId is the id the caller passed to createElement, and newId is the item id returned by the
     * model.
     */
    void replaceElementId(String oldId, String newId);

    void showElements(List<Element> responses);

    void addElements(List<Element> newElements);

    void updateElements(List<Element> newElements);

    void setDownloadRequired(boolean requireDownload);

    void removeElements(List<Element> response);

    void onElementSigned(String elementId);

    void showEmpty();

    void showOfflineError();

    void showError();
}
