/*
 * Shows the pages of one binder, identified by objectId, in a MeetBinderPager, and relays
 * annotation, selection, media and laser-pointer callbacks from those pages to a ShareListener.
 * The setters must run before the view is created, because onCreateView reads objectId,
 * isFileShare and pageSwitchEnabled. After recreation, onCreate restores the first two from the
 * saved bundle. PageAdapter builds each page fragment with this fragment as its PageControl, and
 * selected-page changes go to the listener's onPageChanged. While its view exists and a meet
 * session is active, a file-share instance is registered with the session's file presenting
 * controller.
 */
package com.belrazo.meetsdk.share;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.util.MediaOpener;
import com.belrazo.binder.ui.annotation.model.AnnotationTool;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.TextTagData;
import com.belrazo.binder.ui.annotation.pageview.control.PageControl;
import com.belrazo.binder.ui.pager.BinderPager;
import com.belrazo.binder.ui.pager.PagerParams;
import com.belrazo.binder.ui.pager.PagerView;
import com.belrazo.meetsdk.filepresenting.MeetController;
import com.belrazo.meetsdk.session.MeetSessionManager;
import com.belrazo.util.Log;

import java.util.Date;

public class FileShareFragment extends Fragment implements PageControl {
    private static final String TAG = FileShareFragment.class.getSimpleName();

    protected MeetBinderPager pager;
    protected PageAdapter pagerAdapter;
    /**
     * Wraps a Binder2 that carries only objectId; it is stored as the pager's view tag in
     * onCreateView.
     */
    protected PagerParams pageModel;
    protected String objectId;
    protected String pageId;
    protected View rootView;

    private ShareListener shareListener;

    /**
     * Decides whether this fragment registers with the session's file presenting controller; it is
     * kept across recreation through the saved state.
     */
    private boolean isFileShare;
    /**
     * Kept so that a value set before onCreateView reaches the new pager; the default false means
     * page switching starts disabled.
     */
    private boolean pageSwitchEnabled = false;

    /**
     * Only onCreateView reads this, so a change made after the view exists does not reach the
     * current pager.
     */
    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public void setFileShare(boolean isFileShare) {
        this.isFileShare = isFileShare;
    }

    /**
     * onDestroyView clears the listener, so it has to be set again for each new view or callbacks
     * are dropped.
     */
    public void setShareListener(ShareListener listener) {
        shareListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // Saved values replace any setter values only when state was saved; the keys match those
        // in onSaveInstanceState.
        if (savedInstance != null) {
            objectId = savedInstance.getString("objectId");
            pageId = savedInstance.getString("pageId");
            isFileShare = savedInstance.getBoolean("is_file_share");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        pager = (MeetBinderPager) rootView.findViewById(R.id.pager);
        pager.setPageSwitchEnabled(pageSwitchEnabled);
        pager.setOffscreenPageLimit(0);

        // Pages are nested fragments, so the adapter uses the child manager that the restore loop
        // below also scans.
        pagerAdapter = new PageAdapter(getChildFragmentManager());
        pagerAdapter.setPageControl(this);

        // Builds a fresh Binder2 from the current objectId each time the view is created, so a
        // restored objectId is picked up here.
        pageModel = new PagerParams();
        Binder2 binder = new Binder2();
        binder.setObjectId(objectId);
        pageModel.setBinder(binder);
        pager.setTag(pageModel);
        pager.setAdapter(pagerAdapter);

        // After recreation the child manager may already hold restored page fragments that
        // getItem never built. Those fragments are reattached to this control here, and the null
        // check covers a manager with no fragment list.
        if (getChildFragmentManager().getFragments() != null) {
            for (Fragment fragment : getChildFragmentManager().getFragments()) {
                if (fragment instanceof com.belrazo.binder.ui.page.PageFragment) {
                    ((com.belrazo.binder.ui.page.PageFragment) fragment).setPageControl(FileShareFragment.this);
                }
            }
        }

        pager.setOnCorePagerListener(new PagerView.OnPageActionListener() {
            @Override
            public void onCorePageSelected(int position) {

            }

            // An empty pager is only logged; the listener is not told.
            @Override
            public void onPagerEmpty() {
                Log.w(TAG, "notifyPagerEmpty");
            }
        });
        // Media requests from pages open against the host activity, so they need the fragment to
        // be attached.
        pager.setOnPageContainerListener(new BinderPager.PageContainerListener() {
            @Override
            public void onVideoPlayRequested(String url, String fileName) {
                MediaOpener.openVideoWithName(getActivity(), url, fileName);
            }

            @Override
            public void onAudioPlayRequested(String path) {
                MediaOpener.openAudio(getActivity(), path);
            }

            @Override
            public void onMotionEvent(MotionEvent event) {
            }
        });
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // The entity at the new position goes to the listener as a Page2. getPage may give
            // null for a position without an entity, since getItem allows that case.
            @Override
            public void onPageSelected(int page) {
                Page2 page2 = (Page2) pagerAdapter.getPage(page);
                if (shareListener != null) {
                    shareListener.onPageChanged(page2);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Registered with each new view, as onDestroyView unregisters. Registering needs an active
        // session. Without one the fragment is never registered, and onDestroyView skips
        // unregistering under the same check.
        if (isFileShare && getScreenShareHandler() != null) {
            getScreenShareHandler().register(this);
        }

        return rootView;
    }

    /**
     * Applies the flag at once if the pager exists, and also stores it so a pager built later in
     * onCreateView gets the same value.
     */
    public void setPageSwitchEnabled(boolean isPresenter) {
        if (pager != null) {
            pager.setPageSwitchEnabled(isPresenter);
        }
        pageSwitchEnabled = isPresenter;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("objectId", objectId);
        outState.putString("pageId", pageId);
        outState.putBoolean("is_file_share", isFileShare);
    }

    /**
     * Recycles the views first, then drops the listener so no page callback reaches it after
     * teardown, and unregisters only under the same condition used for registering.
     */
    @Override
    public void onDestroyView() {
        recycleViews(rootView);

        releaseListener();

        super.onDestroyView();

        if (isFileShare && getScreenShareHandler() != null) {
            getScreenShareHandler().unregister(this);
        }
    }

    private void releaseListener() {
        if (shareListener != null) {
            shareListener = null;
        }
    }

    // Detaches drawables and child views recursively so the view tree can be released
    private void recycleViews(View rootView) {
        if (rootView != null) {
            // Clears the background's callback so the drawable no longer points back at the view.
            if (rootView.getBackground() != null) {
                rootView.getBackground().setCallback(null);
            }
            if (rootView instanceof ImageView)
                ((ImageView) rootView).setImageDrawable(null);
            // AdapterView children are left in place because AdapterView.removeAllViews throws
            // UnsupportedOperationException.
            boolean isAdapterView = rootView instanceof AdapterView;
            if (rootView instanceof ViewGroup && !isAdapterView) {
                // Each child subtree is recycled before its parent removes all children, so the
                // whole tree is detached from the bottom up.
                for (int i = 0; i < ((ViewGroup) rootView).getChildCount(); i++)
                    recycleViews(((ViewGroup) rootView).getChildAt(i));
                ((ViewGroup) rootView).removeAllViews();
            }
        }
    }

    /**
     * A subclass may return another layout, but it must contain a MeetBinderPager with id pager,
     * since onCreateView casts that view.
     */
    protected int getLayoutId() {
        return R.layout.fragment_filesharing_view;
    }

    /**
     * Returns null before onCreateView creates the adapter; otherwise it gives whatever fragment
     * the adapter reports as current.
     */
    public com.belrazo.binder.ui.page.PageFragment getCurrentPageView() {
        return pagerAdapter == null ? null : (com.belrazo.binder.ui.page.PageFragment) pagerAdapter.getCurrentFragment();
    }

    /**
     * A shape selection is forwarded to the listener as addShape with its bounds, tool and
     * multi-select flag.
     */
    @Override
    public void showSelectContextMenu(RectF rectF, AnnotationTool shapeDrawStyle, boolean multipleSelect) {
        if (shareListener != null) {
            shareListener.addShape(rectF, shapeDrawStyle, multipleSelect);
        }
    }

    /**
     * Clearing the selection is reported to the listener as onSelectionCleared.
     */
    @Override
    public void hideSelectContextMenu() {
        if (shareListener != null) {
            shareListener.onSelectionCleared();
        }
    }

    @Override
    public void setUndoEnabled(boolean enabled) {
        if (shareListener != null) {
            shareListener.setUndoEnabled(enabled);
        }
    }

    @Override
    public void setRedoEnabled(boolean enabled) {
        if (shareListener != null) {
            shareListener.setRedoEnabled(enabled);
        }
    }

    @Override
    public void pickImage() {
        if (shareListener != null) {
            // The image tool calls this when it needs an image; it is forwarded as an image
            // request.
            shareListener.requestImage();
        }
    }

    /**
     * No date formatting is supplied here, so callers receive null.
     */
    @Override
    public String formatDate(Date date) {
        return null;
    }

    /**
     * Always reports that the required elements are not done.
     */
    @Override
    public boolean areRequiredElementsDone(String idInEdit) {
        return false;
    }

    /**
     * Editing, tool, colour, assignee and popup callbacks are accepted and ignored by this
     * control.
     */
    @Override
    public void setEditable(boolean editable) {

    }

    @Override
    public void setShapeDrawTool(AnnotationTool tool) {

    }

    @Override
    public void setColorAndSize(Integer color, float strokeWidth) {

    }

    @Override
    public void onAssigneeChanged() {

    }

    @Override
    public void dismissPopups() {
    }

    /**
     * Signature editing is handed to the listener as requestSignature.
     */
    @Override
    public void editSignature() {
        if (shareListener != null) {
            shareListener.requestSignature();
        }
    }

    @Override
    public String getSignaturePath() {
        // Returns the signature path from the private belrazo_cfg preferences, or null when none
        // was saved.
        SharedPreferences preferences = getActivity().getApplicationContext().getSharedPreferences("belrazo_cfg", Context.MODE_PRIVATE);
        if (preferences != null) {
            return preferences.getString("KEY_SIGNATURE_PATH", null);
        }
        return null;
    }

    /**
     * Initials are not supported here; the path is always null and editInitials does nothing.
     */
    @Override
    public String getInitialsPath() {
        return null;
    }

    @Override
    public void editInitials() {

    }

    /**
     * Audio bubbles are passed to the listener as generic annotations, addAnnotation for new ones
     * and editAnnotation for edits.
     */
    @Override
    public void createAudioBubble(BubbleTagData vo) {
        if (shareListener != null) {
            shareListener.addAnnotation(vo);
        }
    }

    @Override
    public void editAudioBubble(BubbleTagData vo) {
        if (shareListener != null) {
            shareListener.editAnnotation(vo);
        }
    }

    @Override
    public void showOfflineError() {

    }

    @Override
    public void onActionFailed() {
    }

    /**
     * The play indicator's visibility and bounds go straight to the listener.
     */
    @Override
    public void showBubblePlayIndicator(boolean show, RectF rectF) {
        if (shareListener != null) {
            shareListener.setPlayIndicatorVisible(show, rectF);
        }
    }

    @Override
    public void showBubbleText(String text, float x, float y, Integer fontColor,
                                  float fontSize, Integer strokeColor, float strokeWidth,
                                  Typeface typeface) {

    }

    @Override
    public void showTextStyleSelectView(TextTagData vo, float x, float y) {

    }

    @Override
    public void hideTextStyleSelectView() {

    }

    /**
     * Laser movement on a page is reported outward with that page's id and whole-number
     * coordinates.
     */
    @Override
    public void moveLaserPointer(String pageId, long x, long y) {
        if (shareListener != null) {
            shareListener.moveLaserPointer(pageId, x, y);
        }
    }

    @Override
    public void clearLaserPointer(String pageId) {
        if (shareListener != null) {
            // The page id is forwarded so that page's laser pointer is cleared.
            shareListener.clearLaserPointer(pageId);
        }
    }

    /**
     * Draws on whichever page view is current; the page argument does not select the page.
     */
    public void updateLaserPointer(Page2 page, long x, long y) {
        if (getCurrentPageView() != null) {
            getCurrentPageView().updateLaserPointer(x, y);
        }
    }

    public void stopLaserPointer(Page2 page) {
        if (getCurrentPageView() != null) {
            getCurrentPageView().stopLaserPointer();
        }
    }

    /**
     * Passes true to the current page's finishAnnotating; it does nothing when no page view
     * exists.
     */
    public void finishAnnotating() {
        if (getCurrentPageView() != null) {
            getCurrentPageView().finishAnnotating(true);
        }
    }

    /**
     * Before onCreateView both pager and adapter are null, so the -1 position is never passed to
     * getPage.
     */
    public EntityBase getCurrentEntity() {
        int pos = getCurrentPosition();
        return pagerAdapter != null ? pagerAdapter.getPage(pos) : null;
    }

    /**
     * Asks the listener which page is shared, unlike getCurrentEntity, which reads the pager.
     */
    public Page2 getSharedPage() {
        return shareListener != null ? shareListener.getCurrentPage() : null;
    }

    /**
     * Returns -1 while no pager exists.
     */
    protected int getCurrentPosition() {
        return pager != null ? pager.getCurrentItem() : -1;
    }

    /**
     * Returns null when no session is active; otherwise it returns the session's file presenting
     * provider.
     */
    private MeetController getScreenShareHandler() {
        return MeetSessionManager.getInstance().getSession() == null ? null : MeetSessionManager.getInstance().getSession().getFilePresentingProvider();
    }
}
