/*
 * Drives a page's comment screen: it owns a BinderItemApi model, subscribes it to the current page
 * with itself as listener, and forwards feed lists to the attached PageCommentView. bindModel must
 * run before loadPage and the comment calls, since it creates the model; detachView drops the
 * view, then destroy cleans up the model and forgets the binder and page. Create, update and
 * delete only log their outcome, while feed additions, updates and removals reach the view through
 * the listener callbacks.
 */
package com.belrazo.binder.ui.pageview.comment;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.ChatMessage;
import com.belrazo.binder.model.entity.Element;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.service.AsyncCallbacks.Callback;
import com.belrazo.binder.model.service.BinderItemApi;
import com.belrazo.binder.model.service.BinderItemApi.ItemChangeListener;
import com.belrazo.binder.model.service.PageElementManager;
import com.belrazo.binder.ui.util.PageUtils;
import com.belrazo.util.Log;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
public class PageCommentPresenterImpl
        implements ItemChangeListener, PageCommentPresenter {

    private final static String TAG = PageCommentPresenterImpl.class.getSimpleName();

    /**
     * Created in bindModel and set to null by destroy. The comment methods do nothing while it is
     * null, and loadPage needs it to be set.
     */
    private BinderItemApi model;

    private PageCommentView view;

    private Binder2 binder;
    /**
     * The page the model is currently subscribed to; loadPage uses it to decide whether to
     * subscribe again.
     */
    private Page2 currentPage;

    @Override
    public void bindModel(Binder2 binder) {
        this.model = new PageElementManager();
        this.binder = binder;
    }

    @Override
    public void destroy() {
        if (model != null) {
            model.cleanup();
            model = null;
        }
        binder = null;
        currentPage = null;
    }

    @Override
    public void attachView(PageCommentView view) {
        this.view = view;
        if (this.view != null) {
            // Members are offered for mentions only when a binder is already bound, so bindModel
            // has to come before attachView for the list to fill.
            if(binder != null)
                this.view.showMentionedPeople(binder.fetchMembers(false));
        }
    }

    @Override
    public void detachView() {
        this.view = null;
        // Detaching also destroys, so the presenter needs bindModel again before it can load
        // anything.
        destroy();
    }

    @Override
    public void loadPage(Page2 page) {
        // A new page, including the first one while currentPage is still null, cleans up the old
        // subscription before listening to this one. Loading the same page again keeps the
        // subscription and only fetches activities. The page must not be null.
        if (!page.equals(currentPage)) {
            currentPage = page;
            this.model.cleanup();
            this.model.setListener(page, this);
            this.model.subscribe();
        }
        // The flag tells the model whether this is the first page of its file. Errors are dropped,
        // and the view keeps whatever it already shows.
        this.model.retrieveFileActivities(PageUtils.isFirstPageOfFile(page), new Callback<List<Feed>>() {

            @Override
            public void onCompleted(List<Feed> response) {
                if (view != null) {
                    view.showFeeds(response);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
            }
        });
    }

    @Override
    public void reloadPage() {
        // Needs a prior loadPage, because a null currentPage cannot be loaded.
        this.loadPage(currentPage);
    }

    @Override
    public void deleteComment(ChatMessage comment) {
        if (model != null) {
            // Only the outcome is logged; the view is not told here.
            model.deleteComment(comment, new Callback<Void>() {

                @Override
                public void onCompleted(Void response) {

                    Log.i(TAG,
                            "deleteComment(), completed.");

                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG,
                            "deleteComment(), errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    @Override
    public void createComment(final String commentContent) {
        if (model != null) {
            // A text comment passes no media path and zero duration; sendVoiceComment passes no
            // text instead.
            model.createComment(commentContent, null, 0, new Callback<ChatMessage>() {

                @Override
                public void onCompleted(ChatMessage response) {

                    Log.i(TAG,
                            "createComment(), completed.");
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG,
                            "createComment(), errorCode={}, message={}", errorCode, message);
                }
            });
        }

    }

    @Override
    public void updateComment(ChatMessage comment, String newText) {
        // Both checks run before the model is touched, so a bad call only logs a warning and sends
        // nothing.
        if (comment == null) {
            Log.w(TAG,
                    "<comment> cannot be null!");
            return;
        }
        if (StringUtils.isEmpty(newText)) {
            Log.w(TAG,
                    "<newText> cannot be empty!");
            return;
        }

        if (model != null)
            model.updateComment(comment, newText, new Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    Log.i(TAG,
                            "updateComment(), completed.");
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG,
                            "updateComment(), errorCode={}, message={}", errorCode, message);
                }
            });
    }

    // ItemChangeListener
    @Override
    public void onAdded(List<Element> element) {
    }

    @Override
    public void onUpdated(List<Element> element) {
    }

    @Override
    public void onRemoved(List<Element> element) {
    }

    @Override
    public void onPageUpdated() {
    }

    @Override
    public void onVectorUpdated() {
    }

    @Override
    public void onPageDeleted() {
    }

    /**
     * Each of the three feed callbacks passes the change to the view when one is attached and
     * drops it otherwise.
     */
    @Override
    public void onFeedsAdded(List<Feed> feed) {
        if (view != null) {
            view.showAddedFeeds(feed);
        }
    }

    @Override
    public void onFeedsUpdated(List<Feed> feed) {
        if (view != null) {
            view.showUpdatedFeeds(feed);
        }
    }

    @Override
    public void onFeedsRemoved(List<Feed> feed) {
        if (view != null) {
            view.showRemovedFeeds(feed);
        }
    }

    @Override
    public void sendVoiceComment(String filePath, long duration) {
        if (model != null) {
            // Unlike the other comment calls, success here is also reported to the view.
            model.createComment(null, filePath, duration, new Callback<ChatMessage>() {

                @Override
                public void onCompleted(ChatMessage response) {

                    Log.i(TAG,
                            "sendVoiceComment(), completed.");
                    if (view != null) {
                        view.onVoiceCommentSent();
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG,
                            "sendVoiceComment(), errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

}
