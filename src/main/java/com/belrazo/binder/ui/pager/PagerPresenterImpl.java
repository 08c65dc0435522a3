/*
 * Connects binder loading services to a PagerView. initialize must run before attachView, since
 * attachView uses the binder and page loader it sets up. attachView shows loading and requests the
 * binder by id. A successful load subscribes to the opened folder's files; their response fills
 * the view and scrolls to the start page. File and page change callbacks forward additions,
 * updates, deletions and reorders to the view while one is attached. stop blocks further
 * subscriptions and responses, and cleanup unsubscribes and releases both loaders.
 */
package com.belrazo.binder.ui.pager;

import com.belrazo.binder.model.service.BinderSignatureApi;
import com.belrazo.binder.model.service.BinderSignatureApiImpl;
import com.belrazo.binder.model.service.BinderController;
import com.belrazo.binder.model.service.BoardManager;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.SignatureManager;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Folder2;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.isdk.common.StringUtil;
import com.belrazo.util.Log;

import java.util.List;

/**
 * <p>The presenter definition, it needs to provide all
 * the necessary data and handle the user actions.</p>
 */
public class PagerPresenterImpl implements SignatureManager.BinderListener, BinderController.BinderListener,
        PagerPresenter {

    private final static String TAG = PagerPresenterImpl.class.getSimpleName();

    /**
     * Starts true and is only ever cleared by stop; nothing here sets it back.
     */
    private boolean active = true;

    protected PagerView view;
    protected BinderController pageLoader;
    protected BinderSignatureApi binderLoader;

    protected Binder2 binder;
    protected Folder2 folder;
    protected EntityBase page;

    @Override
    public void initialize(PagerParams value) {
        Log.w(TAG, "initialize value=" + value);
        this.binder = value.getBinder();
        this.folder = value.getOpenedFolder();
        this.page = value.getPage();

        // A file cannot be scrolled to as a page, so its first page is used; a file with no pages
        // keeps the file itself.
        if (this.page instanceof BinderFile) {
            // Use the first page of the opened file
            Page2 p = ((BinderFile) page).getFirstPage();
            this.page = p != null ? p : page;
        }

        binderLoader = new BinderSignatureApiImpl();
        // Registers this presenter as the listener for binder, file and page events.
        binderLoader.setBinder(this.binder, this);

        pageLoader = new BoardManager();
        pageLoader.addBinderListener(this);
    }

    @Override
    public void cleanup() {
        Log.w(TAG, "cleanup");
        if (binderLoader != null) {
            binderLoader.unsubscribe();
            binderLoader = null;
        }

        if (pageLoader != null) {
            pageLoader.release();
            pageLoader = null;
        }
    }

    @Override
    public void attachView(PagerView view) {
        this.view = view;
        this.view.showLoading();

        // With an empty or null object id no load is requested here, so the loading state set
        // above stays until some other load success or error.
        if (!StringUtil.isNullOrEmpty(binder.getObjectId())) {
            pageLoader.loadBinderById(binder.getObjectId(), null);
        }
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void loadPages(AsyncCallbacks.Callback<List<EntityBase>> cb) {
        // When stopped, no subscription is made and the callback is never called.
        if (active) {
            binderLoader.subscribeFiles(folder, cb);
        }
    }

    @Override
    public void stop() {
        active = false;
    }

    @Override
    public void onBinderLoadSuccess(boolean isUpToDate) {
        if (active) {
            // Each successful binder load starts a new file subscription with a fresh callback.
            loadPages(new AsyncCallbacks.Callback<List<EntityBase>>() {
                @Override
                public void onCompleted(List<EntityBase> response) {
                    handleResponse(response);
                }

                public void handleResponse(List<EntityBase> response) {
                    // Checked again because the response arrives later and stop may have been
                    // called in between.
                    if (active) {
                        Log.i(TAG, "subscribePages - onCompleted called with: response = {}", response);
                        if (view != null) {
                            view.hideLoading();
                            view.setListItems(response);

                            // Scrolling comes after setListItems so the target page is already in
                            // the view's list.
                            if (page != null) {
                                view.scrollToPage(page);
                            }
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    // Loading is hidden even when stopped; the page list is left as it was.
                    Log.e(TAG, "subscribePages - onError called with: errorCode = {}, message = {}", errorCode, message);
                    if (view != null) {
                        view.hideLoading();
                    }
                }
            });
        }
    }

    @Override
    public void onBinderLoadFailed(int errorCode, String message) {

    }

    @Override
    public void onBinderUpToDate() {

    }

    @Override
    public void onBinderMembersCreated(List<BinderMember> members) {

    }

    @Override
    public void onBinderMembersUpdated(List<BinderMember> member) {

    }

    @Override
    public void onBinderMembersDeleted(List<BinderMember> members) {

    }

    @Override
    public void onBinderThumbnailUpdated() {

    }

    @Override
    public void onBinderUpdated() {

    }

    @Override
    public void onBinderDeleted() {

    }

    @Override
    public void onBinderMemberTyping(BinderMember member, long time) {

    }

    @Override
    public void onBinderUpToDateFailed(int errorCode, String message) {

    }

    @Override
    public void onFilesAdded(List<BinderFile> addedObjs) {
        // Events arriving while no view is attached are dropped, not queued.
        if (view != null) {
            view.addItems(addedObjs);
        }
    }

    @Override
    public void onFilesUpdated(List<BinderFile> updatedObjs) {
        if (view != null) {
            view.updateItems(updatedObjs);
        }
    }

    @Override
    public void onFilesDeleted(List<BinderFile> removedObjs) {
        if (view != null) {
            view.removeItems(removedObjs);
        }
    }

    @Override
    public void onFileOrderChanged(Folder2 folder) {
        // The folder argument is not used; the whole view is refreshed.
        if (view != null) {
            view.refresh();
        }
    }

    @Override
    public void onPagesAdded(List<Page2> addedObjs) {
        if (view != null) {
            view.addItems(addedObjs);
        }
    }

    @Override
    public void onPagesUpdated(List<Page2> updatedObjs) {
        if (view != null) {
            view.updateItems(updatedObjs);
        }
    }

    @Override
    public void onPagesDeleted(List<Page2> removedObjs) {
        if (view != null) {
            view.removeItems(removedObjs);
        }
    }

    /**
     * A reorder is handled by a full refresh, not a positional move.
     */
    @Override
    public void onPageOrderChanged() {
        if (view != null) {
            view.refresh();
        }
    }


}
