/*
 * Builds the shelf list shown by ShelfView: the ShelfItem recent and favorites shelves plus one
 * shelf per visible category, each holding its binders. bindModel registers on the event bus and
 * as a listener of a UserBinderManager and a CategoryManager. attachView then loads categories,
 * which creates the shelves list, and binders, which are sorted onto those shelves. Later binder
 * and category notifications edit the same list in place while holding its lock, then re-send it
 * to the view. An event with id 130 assigns the binder given to setTargetBinder to a category, and
 * destroy undoes the registrations.
 */
package com.belrazo.binder.ui.shelf;

import com.belrazo.binder.model.entity.Category2;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.model.service.BinderService2;
import com.belrazo.binder.model.service.CategoryManager;
import com.belrazo.binder.model.service.AsyncCallbacks.Callback;
import com.belrazo.binder.model.service.UserBinderApi;
import com.belrazo.binder.model.service.UserBinderManager;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.event.TaggedRequest;
import com.belrazo.binder.ui.util.BinderUiUtils;
import com.belrazo.binder.ui.util.CategoryUtils;
import com.belrazo.binder.ui.vo.ShelfItem;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class ShelfPresenterImpl implements UserBinderApi.UserBinderListener, BinderService2.BinderListener,
        ShelfPresenter {

    private static final String TAG = ShelfPresenterImpl.class.getSimpleName();

    /**
     * Null while no view is attached; every push to the view checks it.
     */
    private ShelfView view;

    private UserBinderApi userBinderModel;
    private BinderService2 categoryModel;
    /**
     * Null until the first category response arrives, and binder notifications that come before
     * then are dropped by the shelves null checks.
     */
    private List<ShelfItem> shelves;
    /**
     * Binder picked for recategorization; the id 130 event consumes it and clears it whether the
     * assignment succeeds or fails.
     */
    private Userboard targetBinder = null;

    /**
     * While false, archived and pinned categories get no shelf; nothing in this class sets it to
     * true.
     */
    private boolean showAllCategories = false;

    @Override
    public void bindModel(Void options) {
        Log.d(TAG, "initialize()");
        // Registering lets onSubscribeEvent receive TaggedRequest posts; destroy unregisters.
        BusProvider.getBus().register(this);

        userBinderModel = new UserBinderManager();
        userBinderModel.addListener(this);
        categoryModel = new CategoryManager();
        categoryModel.addListener(this);
    }

    @Override
    public void attachView(ShelfView view) {
        this.view = view;
        // Requires bindModel to have run first, because loadCategories calls categoryModel without
        // a null check.
        loadCategories();
        loadBinders();

        // On re-attach, shelves built earlier are shown at once instead of waiting for new
        // responses.
        if (this.view != null && shelves != null) {
            this.view.showShelves(shelves);
        }
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void destroy() {
        if (userBinderModel != null) {
            userBinderModel.stop();
            userBinderModel = null;
        }
        if (categoryModel != null) {
            categoryModel.clearCache();
            categoryModel = null;
        }
        targetBinder = null;

        BusProvider.getBus().unregister(this);
    }

    @Override
    public void onUserBindersCreated(List<Userboard> binders) {
        if (binders != null) {
            shelveBinders(binders);
        }
    }

    @Override
    public void onUserBindersUpdated(List<Userboard> binders) {
        // Removing and then re-adding moves a binder whose category, favorite flag or member count
        // changed, since addBinderToShelf places binders by those fields.
        if (shelves != null && binders != null) {
            for (Userboard binder : binders) {
                removeBinderFromShelves(binder);
            }
            shelveBinders(binders);
        }
    }

    @Override
    public void onUserBindersDeleted(List<Userboard> binders) {
        if (shelves != null && binders != null) {
            for (Userboard binder : binders) {
                removeBinderFromShelves(binder);
            }
            if (view != null) {
                view.showShelves(shelves);
            }
        }
    }

    private void addBinderToShelf(Userboard binder) {
        if (shelves == null) {
            return;
        }

        // A favorite goes onto the type-4 shelf and the scan continues, so it can also land on a
        // later shelf. The scan stops at the first type-5 shelf for a two-member conversation, or
        // at the first type-3 or type-0 shelf whose category matches. For example, a favorite
        // binder in category X ends up on both the favorites shelf and X's shelf.
        for (ShelfItem info : shelves) {
            if (binder.isFavorite() && info.getType() == 4) {
                info.getShelfList().add(binder);
            }
            if (binder.isConversation()
                    && binder.getTotalMembers() == 2
                    && info.getType() == 5) {
                info.getShelfList().add(binder);
                break;
            }

            if (info.getType() == 1) {
            }

            if (info.getType() == 2) {
            }

            if (info.getType() == 3
                    || info.getType() == 0) {
                if (CategoryUtils.isSameCategory(binder.getCategory(), info.getShelfObject())) {
                    info.getShelfList().add(binder);
                    break;
                }
            }
        }
    }

    private void removeBinderFromShelves(Userboard binder) {
        // Removes at most one matching entry per shelf, so a binder listed on both the favorites
        // shelf and its category shelf is taken off both.
        synchronized (shelves) {
            if (shelves != null) {
                for (ShelfItem info : shelves) {
                    List<Userboard> shelfList = info.getShelfList();
                    if (shelfList != null) {
                        Iterator<Userboard> iterator = shelfList.iterator();
                        while (iterator.hasNext()) {
                            Userboard shelfBinder = iterator.next();
                            if (BinderUiUtils.isSameBinder(binder, shelfBinder)) {
                                iterator.remove();
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onCategoriesAdded(List<Category2> categories) {
        if (shelves != null) {
            synchronized (shelves) {
                for (Category2 item : categories) {
                    ShelfItem info = ShelfItem.fromUserCategory(item);
                    shelves.add(info);
                }
                if (view != null) {
                    view.showShelves(shelves);
                }
            }
        }
    }

    @Override
    public void onCategoriesUpdated(List<Category2> categories) {
        // Shelves are not rebuilt; the existing list is just pushed to the view again.
        if (shelves != null && view != null) {
            view.showShelves(shelves);
        }
    }

    @Override
    public void onCategoriesDeleted(List<Category2> categories) {
        if (shelves != null) {
            synchronized (shelves) {
                List<Userboard> binderList = new ArrayList<>();

                for (Category2 item : categories) {
                    // Breaking right after remove ends the iteration before the list is read
                    // again, which avoids a ConcurrentModificationException; only the first
                    // matching shelf per category is removed.
                    for (ShelfItem info : shelves) {
                        if (CategoryUtils.isSameCategory(item, info.getShelfObject())) {
                            binderList.addAll(info.getShelfList());
                            shelves.remove(info);
                            break;
                        }
                    }
                }

                // Binders of a deleted category move to the first shelf of type 0
                if (binderList != null && !binderList.isEmpty()) {
                    for (ShelfItem info : shelves) {
                        // If no type-0 shelf exists, the collected binders are not placed on any
                        // shelf.
                        if (info.getType() == 0) {
                            info.getShelfList().addAll(binderList);
                            break;
                        }
                    }
                }

                if (view != null) {
                    view.showShelves(shelves);
                }
            }
        }
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onSubscribeEvent(TaggedRequest event) {
        // Id 130 carries the chosen Category2 as its source; other ids are ignored.
        int id = event.getId();
        switch (id) {
            case 130: {
                Category2 category = (Category2) event.getSource();
                // Nothing happens without a target binder, so the event only acts after
                // setTargetBinder.
                if (category != null && categoryModel != null && targetBinder != null) {
                    if (view != null) {
                        view.showProgress();
                    }
                    categoryModel.assignToCategory(targetBinder, category, new Callback<Void>() {
                        @Override
                        public void onCompleted(Void response) {
                            if (view != null) {
                                view.hideProgress();
                            }
                            targetBinder = null;
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(TAG, "assignToCategory() errorCode {} message {}",
                                    errorCode, message);
                            if (view != null) {
                                view.hideProgress();
                            }
                            targetBinder = null;
                        }
                    });
                }
                break;
            }

            default:
                break;
        }
    }

    @Override
    public void setTargetBinder(Userboard binder) {
        targetBinder = binder;
    }

    private void loadCategories() {
        categoryModel.subscribeCategories(new Callback<List<Category2>>() {
            @Override
            public void onCompleted(List<Category2> categories) {
                // Each response starts a new list: the recent shelf, then favorites, then category
                // shelves in response order.
                shelves = new ArrayList<>();

                synchronized (shelves) {
                    shelves.add(ShelfItem.getRecent());

                    shelves.add(ShelfItem.getFavorites());

                    for (Category2 item : categories) {
                        // While the flag is false, an archived or pinned category gets no shelf,
                        // so binders in it match no category shelf in addBinderToShelf.
                        if ((item.isArchivedCategory() || item.isPinnedCategory()) && !showAllCategories) {
                            continue;
                        }

                        ShelfItem info = ShelfItem.fromUserCategory(item);
                        shelves.add(info);
                    }
                    if (view != null) {
                        view.showShelves(shelves);
                    }
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "subscribeCategories(), errorCode={}, message={}", errorCode, message);
            }
        });
    }

    private void loadBinders() {
        if (userBinderModel != null) {
            userBinderModel.subscribeBinders(true, new Callback<Collection<Userboard>>() {
                @Override
                public void onCompleted(Collection<Userboard> response) {
                    // The collection is copied into a list because shelveBinders takes a List.
                    shelveBinders(new ArrayList<>(response));
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "retrieveBinders(), errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    private void shelveBinders(List<Userboard> binders) {
        if (shelves == null) {
            return;
        }
        // Binders are placed first. Then type-1 and type-2 shelves are refilled from the model,
        // and an empty favorites or type-5 shelf is flagged for removal.
        synchronized (shelves) {
            for (Userboard binder : binders) {
                addBinderToShelf(binder);
            }

            boolean removeFavourites = false;
            boolean removeConversations = false;
            for (ShelfItem info : shelves) {
                if (info.getType() == 1
                        || info.getType() == 2) {
                    loadShelfBinders(info);
                } else if (info.getType() == 4) {
                    if (info.getShelfList().isEmpty()) {
                        removeFavourites = true;
                    }
                } else if (info.getType() == 5) {
                    if (info.getShelfList().isEmpty()) {
                        removeConversations = true;
                    }
                }
            }

            // Removals wait until after the scan, because removing inside the for-each would throw
            // ConcurrentModificationException.
            if (removeFavourites) {
                shelves.remove(ShelfItem.favorites);
            }
            if (removeConversations) {
                shelves.remove(ShelfItem.recent);
            }
            if (view != null) {
                view.showShelves(shelves);
            }
        }
    }

    private void loadShelfBinders(final ShelfItem info) {
        categoryModel.retrieveBinders(info.getShelfObject(), new Callback<List<Userboard>>() {
            @Override
            public void onCompleted(List<Userboard> response) {
                // Runs when the model replies and does not call showShelves, so the refreshed
                // contents appear on the view's next update.
                info.getShelfList().clear();
                info.getShelfList().addAll(response);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "retrieveBinders(), errorCode={}, message={}", errorCode, message);
            }
        });
    }
}
