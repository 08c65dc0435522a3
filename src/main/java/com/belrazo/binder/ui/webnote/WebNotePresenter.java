/*
 * Presenter contract for the web note screen, adding one call that uploads an image, with its size
 * and thumbnail, into a folder.
 */
package com.belrazo.binder.ui.webnote;

import com.belrazo.binder.model.entity.Folder2;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.ui.base.Presenter;

public interface WebNotePresenter extends Presenter<WebNoteView, Userboard> {

    void uploadImage(Folder2 parent, String path, String fileName, int width, int height,
                     String thumbnailPath);
}
