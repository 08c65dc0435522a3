/*
 * Contract for turning a bookmarked URL or a saved screenshot into a file under a parent folder,
 * on behalf of a view bound to a Userboard.
 */
package com.belrazo.binder.ui.webclip;

import com.belrazo.binder.model.entity.Folder2;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.ui.base.Presenter;

public interface WebClipPresenter extends Presenter<WebClipView, Userboard> {
    void addUrlFile(String url, Folder2 parent, String name);

    void addImageFile(Folder2 parent, String imagePath, String customizeNames, long imageSizeWidth, long imageSizeHeight, String thumbnailPath, String origPath);
}
