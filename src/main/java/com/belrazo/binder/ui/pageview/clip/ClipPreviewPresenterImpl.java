/*
 * Sends a previewed clip to a binder through FeedUploadInteractorImpl and drives the preview's
 * progress display and closing. bindModel must run first to create the upload model, while
 * attachView and detachView set the view that the upload callbacks update. Save and share make the
 * same createClipFile call with the clip's path, name, size, images and length. Share also posts a
 * TaggedRequest carrying the created file on the event bus once the upload succeeds.
 */
package com.belrazo.binder.ui.pageview.clip;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.BinderFileService;
import com.belrazo.binder.model.service.FeedUploadInteractorImpl;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.event.TaggedRequest;
import com.belrazo.binder.ui.vo.MediaMetadata;
import com.belrazo.util.Log;

public class ClipPreviewPresenterImpl implements ClipPreviewPresenter {
    private final static String TAG = ClipPreviewPresenterImpl.class.getSimpleName();
    private Binder2 binder;
    private BinderFileService model;
    private ClipPreviewView view;

    @Override
    public void bindModel(Binder2 data) {
        binder = data;
        // A new upload model is made on every bind and tied to the given binder.
        model = new FeedUploadInteractorImpl();
        model.setBinder(binder);
    }

    @Override
    public void destroy() {

    }

    @Override
    public void attachView(ClipPreviewView clipPreviewView) {
        this.view = clipPreviewView;
    }

    @Override
    public void detachView() {
        // The callbacks check view for null, so a response arriving after detach updates nothing
        // on screen.
        this.view = null;
    }

    @Override
    public void saveClip(MediaMetadata clip) {
        // A null clip is logged and ignored, and no progress is shown.
        if (clip == null) {
            Log.w(TAG, "<clip> cannot be null!");
            return;
        }

        Log.i(TAG, "save(), clip info: {}", clip);
        // Before bindModel there is no model, and the call does nothing.
        if (model == null) {
            return;
        }

        if (view != null) {
            view.showProgress();
        }
        // The clip's fields are read at this point, so the preview must already have filled them
        // in.
        model.createClipFile(null, clip.getPath(), clip.getName(),
                clip.getWidth(), clip.getHeight(),
                clip.getBackgroundPath(), clip.getThumbnailPath(),
                clip.getLength(), new AsyncCallbacks.Callback<BinderFile>() {
                    @Override
                    public void onCompleted(BinderFile response) {
                        Log.i(TAG, "createClipFile(), response = {}", response);

                        if (view != null) {
                            view.hideProgress();
                            // Success closes the preview; on error it stays open with the progress
                            // hidden, so the user can try again.
                            view.closePreview();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "createClipFile(), errorCode = {}, message = {}", errorCode, message);

                        if (view != null) {
                            view.hideProgress();
                        }
                    }
                });
    }

    @Override
    public void shareClip(MediaMetadata clip) {
        if (clip == null) {
            Log.w(TAG, "<clip> cannot be null!");
            return;
        }

        Log.i(TAG, "save(), clip info: {}", clip);
        if (model == null) {
            return;
        }

        if (view != null) {
            view.showProgress();
        }
        model.createClipFile(null, clip.getPath(), clip.getName(),
                clip.getWidth(), clip.getHeight(),
                clip.getBackgroundPath(), clip.getThumbnailPath(),
                clip.getLength(), new AsyncCallbacks.Callback<BinderFile>() {
                    @Override
                    public void onCompleted(BinderFile response) {
                        Log.i(TAG, "createClipFile(), response = {}", response);

                        // The share event is posted only while a view is attached and the upload
                        // returned a file; if the view was detached in the meantime, the file is
                        // still created but no share request is sent.
                        if (view != null) {
                            view.hideProgress();
                            view.closePreview();
                            if (response != null) {
                                // send request share media
                                TaggedRequest event = new TaggedRequest(141);
                                event.setTag(response);
                                BusProvider.getBus().post(event);
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "createClipFile(), errorCode = {}, message = {}", errorCode, message);

                        if (view != null) {
                            view.hideProgress();
                        }
                    }
                });
    }
}
