/*
 * Turns web-clip requests into binder files through a file service and announces each created file
 * on the event bus. bindModel() has to run first: it registers on the bus and, only when given a
 * Userboard, builds a Binder2 carrying that board's id plus a FeedUploadInteractorImpl that writes
 * into it. Without a board, both add methods log an error and return. A successful creation posts
 * a TaggedRequest tagged with the new file; failures are only logged.
 */
package com.belrazo.binder.ui.webclip;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Folder2;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.model.service.FeedUploadInteractorImpl;
import com.belrazo.binder.model.service.BinderFileService;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.ui.base.BasePresenter;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.event.TaggedRequest;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;

public class WebClipPresenterImpl extends BasePresenter<WebClipView, Userboard> implements WebClipPresenter {
    private static final String TAG = WebClipPresenterImpl.class.getSimpleName();

    /**
     * Holds nothing but the board id; it identifies the binder that the file service writes into.
     */
    private Binder2 webClipEntity;
    private BinderFileService fileInteractor;

    @Override
    public void bindModel(Userboard data) {
        BusProvider.getBus().register(this);
        if (data != null) {
            webClipEntity = new Binder2();
            webClipEntity.setObjectId(data.getBoardId());
            fileInteractor = new FeedUploadInteractorImpl();
            fileInteractor.setBinder(webClipEntity);
        }
    }

    /**
     * Unregisters from the bus, balancing the registration made in bindModel().
     */
    @Override
    public void destroy() {
        super.destroy();
        BusProvider.getBus().unregister(this);
    }

    @Override
    public void attachView(WebClipView webClipView) {
        super.attachView(webClipView);
    }

    @Override
    public void addUrlFile(String targetURL, Folder2 parent, String customizeNames) {
        if (fileInteractor == null) {
            Log.e(TAG, "createUrlFile mInteractor is null");
            return;
        }
        // An empty or null URL is rejected before the service is called; addImageFile has no such
        // check on its path.
        if (StringUtils.isEmpty(targetURL)) {
            Log.w(TAG, "createUrlFile(), <url> must not be empty!");
            return;
        }

        fileInteractor.createUrlFile(parent, targetURL, customizeNames, new AsyncCallbacks.Callback() {
            @Override
            public void onCompleted(Object result) {
                // The new file goes to bus subscribers, not to an attached view; the fragment
                // finishes right after calling addUrlFile or addImageFile.
                notifyFileCreated((BinderFile) result);
            }

            @Override
            public void onError(int errorCode, String detail) {
                Log.e(TAG, "createUrlFile errorCode = {}, message = {}", errorCode, detail);
            }
        });
    }

    @Override
    public void addImageFile(Folder2 parent, String fullPath, String customizeNames, long imageSizeWidth, long imageSizeHeight, String mediumImagePath, String originalPath) {
        if (fileInteractor == null) {
            Log.e(TAG, "createImageFile mInteractor is null");
            return;
        }

        fileInteractor.createImageFile(parent, fullPath, customizeNames, imageSizeWidth, imageSizeHeight, mediumImagePath, originalPath, new AsyncCallbacks.Callback() {
            @Override
            public void onCompleted(Object result) {
                notifyFileCreated((BinderFile) result);
            }

            @Override
            public void onError(int errorCode, String detail) {
                Log.e(TAG, "createImageFile errorCode = {}, message = {}", errorCode, detail);
            }
        });
    }

    /**
     * Subscribers pick the event out by the code given to TaggedRequest and read the created
     * BinderFile from its tag.
     */
    private void notifyFileCreated(BinderFile file) {
        TaggedRequest request = new TaggedRequest(122);
        request.setTag(file);
        BusProvider.getBus().post(request);
    }
}
