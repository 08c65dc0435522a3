/*
 * Presenter that uploads images for a web note through a file service bound to the note's board.
 * bindModel must run first with a non-null board, because it builds the binder entity and the
 * service that uploadImage uses.
 */
package com.belrazo.binder.ui.webnote;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Folder2;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.model.service.FeedUploadInteractorImpl;
import com.belrazo.binder.model.service.BinderFileService;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.ui.base.BasePresenter;
import com.belrazo.util.Log;

public class WebNotePresenterImpl extends BasePresenter<WebNoteView, Userboard> implements WebNotePresenter {
    private final static String TAG = WebNotePresenterImpl.class.getSimpleName();
    private Binder2 webNoteEntity;
    private BinderFileService webNoteModel;

    @Override
    public void bindModel(Userboard binder) {
        if (binder != null) {
            webNoteEntity = new Binder2();
            // The entity carries only the board id, copied from the given board.
            webNoteEntity.setObjectId(binder.getBoardId());

            // A new service is created on each non-null bind, replacing any earlier one.
            webNoteModel = new FeedUploadInteractorImpl();
            webNoteModel.setBinder(webNoteEntity);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    public void attachView(WebNoteView view) {
        super.attachView(view);
    }

@Override
    public void uploadImage(Folder2 parent, String path, final String fileName, final int width, final int height, final String thumbnailPath) {
        // The result arrives through the callback: a success response is cast to BinderFile, and
        // errors are only logged with their code and message.
        webNoteModel.createWebFile(parent, path, fileName, width, height, thumbnailPath, new AsyncCallbacks.Callback() {
            @Override
            public void onCompleted(Object response) {
                handleResponse((BinderFile) response);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, message);
            }

            public void handleResponse(BinderFile response) {

            }
        });
    }
}
