/*
 * A binder page fragment for meetings: for page type 80 it builds a screen-share container, and
 * for other types it uses the page view from the shared factory. When a session has a screen share
 * controller, the container becomes that controller's share listener. onDestroyView removes that
 * link and releases the container. The container's views are initialized after view creation only
 * while the fragment is the visible page.
 */
package com.belrazo.meetsdk.share;

import android.os.Bundle;
import android.view.View;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.ui.page.BasePageView;
import com.belrazo.binder.ui.page.PageViewFactoryHolder;
import com.belrazo.binder.ui.pager.CorePageVO;
import com.belrazo.meetsdk.screenshare.DsPageContainerView;
import com.belrazo.meetsdk.screenshare.ShareController;
import com.belrazo.meetsdk.session.MeetSessionManager;
import com.belrazo.util.Log;

public class PageFragment extends com.belrazo.binder.ui.page.PageFragment {
    private static final String TAG = PageFragment.class.getSimpleName();


    private ShareController screenShareProvider;
    private DsPageContainerView pageContainer;

    /**
     * Arguments always hold the position. Only Page2 entities also get a CorePageVO with their
     * item id and object id, so other entity types arrive without an entity argument.
     */
    public static PageFragment newSharedPageInstance(EntityBase entity, int position) {
        PageFragment fragment = new PageFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        if (entity instanceof Page2) {
            CorePageVO vo = new CorePageVO();
            vo.setPageId(entity.getItemId());
            vo.setObjectId(entity.getObjectId());
            args.putParcelable("entity", vo);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViewsIfVisible();
    }

    @Override
    protected BasePageView createPageView(int type) {
        Log.d(TAG, "getPageContainer...");
        BasePageView pageContainer;
        switch (type) {
            case 80:
                // Screen share pages are rendered by the meet screen share container
                DsPageContainerView dsPageContainer = new DsPageContainerView(this.getContext());
                pageContainer = dsPageContainer;
                this.pageContainer = dsPageContainer;
                // Without an active session, or without a screen share provider, the container is
                // built but nothing feeds it.
                if (MeetSessionManager.getInstance().getSession() != null) {
                    screenShareProvider = MeetSessionManager.getInstance().getSession().getScreenShareProvider();
                    if (screenShareProvider != null) {
                        screenShareProvider.setShareListener(dsPageContainer);
                    }
                }
                break;
            default:
                pageContainer = PageViewFactoryHolder.getFactory().createPageView(getContext(), type);
                break;
        }
        return pageContainer;
    }

    /**
     * Runs after the base teardown. It detaches the controller first, so nothing is delivered to
     * the container after releaseResource, then drops both references so a new view starts clean.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView mScreenShareProvider=" + screenShareProvider);
        if (screenShareProvider != null) {
            screenShareProvider.setShareListener(null);
            screenShareProvider = null;
        }
        if (pageContainer != null) {
            pageContainer.releaseResource();
            pageContainer = null;
        }
    }

    /**
     * Skips initialization when the user-visible hint is false, and when the page type did not
     * create a screen-share container.
     */
    private void initViewsIfVisible() {
        if (getUserVisibleHint()) {
            if (pageContainer != null) {
                pageContainer.initViews();
            }
        }
    }
}
