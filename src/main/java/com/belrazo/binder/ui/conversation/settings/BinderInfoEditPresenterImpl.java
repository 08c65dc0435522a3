/*
 * Drives the binder edit screen through a BoardManager interactor. bindModel must run first, with
 * non-null data. It keeps the binder, creates the interactor, adds a listener that passes the
 * binder to the view on load success and on update, and registers on the event bus. Name and cover
 * edits post a TaggedRequest on the bus when they succeed, with the new value as the tag; the
 * description edit has no callback. destroy undoes the view, interactor and bus setup.
 */
package com.belrazo.binder.ui.conversation.settings;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.model.service.BinderController;
import com.belrazo.binder.model.service.BoardManager;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.ui.base.BasePresenter;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.event.TaggedRequest;
import com.belrazo.util.Log;

import java.util.List;

/**
 * Presenter to interact with Model and manage the data
 */
public class BinderInfoEditPresenterImpl extends BasePresenter<BinderInfoEditView, Userboard> implements
        BinderInfoEditPresenter {
    private static final String TAG = BinderInfoEditPresenterImpl.class.getSimpleName();

    private BinderController interactor;
    /**
     * Starts as an empty Userboard so it is never null, even when bindModel gets null.
     */
    private Userboard binder = new Userboard();

    /**
     * Each call returns a new BoardManager; bindModel calls it once per non-null bind.
     */
    BinderController createInteractor() {
        return new BoardManager();
    }

    @Override
    public void bindModel(Userboard data) {
        // Null leaves interactor null, so attachView and setDescription throw and getDescription
        // returns null.
        if (null == data) {
            Log.w(TAG, "initialize(), no data");
            return;
        }

        binder = data;
        interactor = createInteractor();
        // Only load success and binder updates act, and both hand the same bound binder object to
        // the view. Every other event, failures included, is ignored.
        interactor.addBinderListener(new BinderController.BinderListener() {
            @Override
            public void onBinderLoadSuccess(boolean fromCache) {
                if (view != null) {
                    view.showBinderInfo(binder);
                }
            }

            @Override
            public void onBinderLoadFailed(int code, String error) {
            }

            @Override
            public void onBinderUpToDate() {
            }

            @Override
            public void onBinderMembersCreated(List<BinderMember> members) {
            }

            @Override
            public void onBinderMembersUpdated(List<BinderMember> members) {
            }

            @Override
            public void onBinderMembersDeleted(List<BinderMember> members) {
            }

            @Override
            public void onBinderThumbnailUpdated() {
            }

            @Override
            public void onBinderUpdated() {
                if (view != null) {
                    view.showBinderInfo(binder);
                }
            }

            @Override
            public void onBinderDeleted() {
            }

            @Override
            public void onBinderMemberTyping(BinderMember member, long time) {
            }

            @Override
            public void onBinderUpToDateFailed(int errorCode, String error) {
            }
        });

        // Paired with unregister in destroy.
        BusProvider.getBus().register(this);
    }


    @Override
    public void attachView(BinderInfoEditView v) {
        view = v;
        if (interactor == null) {
            throw new IllegalStateException("mInteractor must not be null");
        }
        if (view == null) {
            throw new IllegalStateException("mView must not be null");
        }

        // The result arrives through the listener added in bindModel, not as a return value.
        interactor.loadBinder(binder, null);
    }

    @Override
    public void destroy() {
        // Cleared first, so listener events that arrive during teardown skip rendering.
        view = null;

        if (null != interactor) {
            interactor.release();
            interactor = null;
        }
        BusProvider.getBus().unregister(this);
    }

    @Override
    public void setDescription(String newDescription) {
        if (interactor == null) {
            throw new IllegalStateException("mInteractor must not be null");
        } else {
            // No completion callback is passed; any refresh of the screen comes through the
            // listener's onBinderUpdated.
            interactor.updateDescription(newDescription);
        }
    }

    @Override
    public void setName(final String newName) {
        interactor.renameBinder(newName, new AsyncCallbacks.Callback<Void>() {
           @Override public void onCompleted(Void res) {
               // The new name rides along as the event tag; errors are ignored.
               TaggedRequest event = new TaggedRequest(binder, 136);
               event.setTag(newName);
               BusProvider.getBus().post(event);
            }

            @Override public void onError(int errorCode, String errorMessage) {
            }
        });
    }

    @Override
    public void setCover(final String coverPath) {
        // Null or empty paths skip the upload; on success the path is posted as the event tag.
        if (!TextUtils.isEmpty(coverPath)) {
            interactor.uploadBinderCover(coverPath, new AsyncCallbacks.Callback<Void>() {
                @Override public void onCompleted(Void res) {
                    TaggedRequest event = new TaggedRequest(binder, 165);
                    event.setTag(coverPath);
                    BusProvider.getBus().post(event);
                }

                @Override public void onError(int errorCode, String errorMessage) {
                }
            });

        }
    }

    @Override
    public String getDescription() {
        // Reads from the interactor's binder, not the bound field. It returns null before a
        // successful bindModel and after destroy.
        return interactor != null ? interactor.getBinder().getDescription() : null;
    }
}
