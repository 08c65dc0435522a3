/*
 * Supplies pages to a pager view during a live session. initialize takes the binder, folder and
 * page from PagerParams into fields of the superclass. When a session exists, it registers this
 * presenter as entity listener on the session binder and switches to the page being shared. A
 * BoardEventSubscriber, created once, follows page-sharing switches and scrolls the view to the
 * new sharing page. attachView shows loading, then reloadPages fills the view from the session
 * binder's page entities and scrolls to page. cleanup removes the listener and the subscriber.
 */
package com.belrazo.meetsdk.filepresenting;

import com.belrazo.binder.model.SdkProvider;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.BinderModel;
import com.belrazo.binder.model.service.BoardEventSubscriber;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.ui.pager.PagerParams;
import com.belrazo.binder.ui.pager.PagerPresenterImpl;
import com.belrazo.binder.ui.pager.PagerView;
import com.belrazo.meetsdk.session.MeetSessionManager;
import com.belrazo.util.Log;

import java.util.List;

public class MeetPagerPresenter extends PagerPresenterImpl implements BinderModel.EntityListener {
    static final String TAG = MeetPagerPresenter.class.getSimpleName();

    /**
     * The current session's binder model; it is replaced on each initialize while a session
     * exists.
     */
    private BinderModel liveSessionInteractor;
    private BoardEventSubscriber pageInteractor;

    @Override
    public void initialize(PagerParams pagerParams) {
        Log.d(TAG, "MeetPagerPresenterImpl->initialize value=" + pagerParams + " MeetPagerPresenterImpl");

        this.binder = pagerParams.getBinder();
        if (binder == null || binder.getObjectId() == null) {
            Log.e(TAG, "MeetPagerPresenterImpl->initialize binderId is null!");
        }
        this.folder = pagerParams.getOpenedFolder();
        this.page = pagerParams.getPage();
        // Within a live session, open the session's current page
        if (MeetSessionManager.getInstance().getSession() != null) {
            // Detaches from the previous session binder first, so a repeated initialize does not
            // leave this presenter registered on an old binder.
            if (liveSessionInteractor != null) {
                liveSessionInteractor.removeEntityListener(this);
            }
            liveSessionInteractor = MeetSessionManager.getInstance().getSession().getBinder();
            liveSessionInteractor.addEntityListener(this);
            this.page = liveSessionInteractor.getSharingPage();
        }

        // Created only on the first initialize (or after cleanup), so later calls keep the
        // subscriber tied to the first binder id.
        if (pageInteractor == null) {
            pageInteractor = new BoardEventSubscriber(SdkProvider.getInstance(), binder.getObjectId());
            pageInteractor.setDocumentShareListener(new BoardEventSubscriber.DocumentShareListener() {
                @Override
                public void onPageSharingSwitched() {
                    Log.d(TAG, "onPageSharingSwitched MeetPagerPresenterImpl");
                    if (liveSessionInteractor == null) {
                        return;
                    }
                    // Reads the new sharing page from the session binder rather than from the
                    // event, then scrolls the view to it.
                    page = liveSessionInteractor.getSharingPage();
                    if (view != null & page != null) {
                        view.scrollToPage(page);
                    }
                }

                @Override
                public void onPageSharingStopped() {

                }

                @Override
                public void onLaserPointCleared(String ownerId) {

                }

                @Override
                public void onLaserPointMoved(String ownerId, long posX, long posY) {

                }
            });
            pageInteractor.subscribeEvents();

        }
    }

    @Override
    public void cleanup() {
        Log.d(TAG, "cleanup");
        // The superclass cleanup runs before the session listener and subscriber are released.
        super.cleanup();

        if (liveSessionInteractor != null) {
            liveSessionInteractor.removeEntityListener(this);
        }

        if (pageInteractor != null) {
            pageInteractor.cleanup();
            // Clearing the field lets a later initialize create and subscribe a fresh subscriber.
            pageInteractor = null;
        }
    }

    @Override
    public void attachView(PagerView view) {
        Log.d(TAG, "onViewCreate");
        this.view = view;
        // Loading is shown first; the list replaces it when reloadPages' callback calls
        // setListItems.
        this.view.showLoading();
        reloadPages();
    }

    @Override
    public void loadPages(AsyncCallbacks.Callback<List<EntityBase>> completion) {
        Log.d(TAG, "reload");
        if (liveSessionInteractor != null) {
            // Completes synchronously with the session binder's page entities. Without a session
            // binder the completion is not invoked.
            completion.onCompleted(liveSessionInteractor.getPageEntities());
        }
    }

    @Override
    public void stop() {
    }

    @Override
    public void onFileAdded(BinderFile file) {
        Log.d(TAG, "onFileCreated");
    }

    @Override
    public void onFileRemoved(BinderFile file) {
        Log.d(TAG, "onFileDeleted");
    }

    @Override
    public void onPageAdded(Page2 page) {
        Log.d(TAG, "onPageCreated page=" + page);
        if (view != null) {
            // Only a null item list reaches the view; the added page itself is not passed on.
            view.addItems(null);
        }
    }

    @Override
    public void onFileUpdated(BinderFile file) {

    }

    @Override
    public void onPageRemoved(Page2 page) {
        Log.d(TAG, "onPageDeleted page=" + page);
        if (view != null) {
            view.removeItems((List) null);
        }
    }

    /**
     * Public so the page list can be refreshed again after attachView; it scrolls back to the
     * current page each time.
     */
    public void reloadPages() {
        loadPages(new AsyncCallbacks.Callback<List<EntityBase>>() {

            @Override
            public void onCompleted(List<EntityBase> response) {
                view.setListItems(response);

                Log.d(TAG, "reload() mOpenedPage=" + page);
                view.scrollToPage(page);
            }

            @Override
            public void onError(int errorCode, String msg) {
            }
        });
    }
}
