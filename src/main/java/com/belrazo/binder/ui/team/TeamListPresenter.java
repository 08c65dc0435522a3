/*
 * Connects the team list view to TeamManager2. bindModel registers on the event bus and creates
 * the manager, and it must run before attachView, which shows progress and fetches the teams.
 * Manager callbacks copy each collection into a List<EntityBase> and pass it to the view's add,
 * remove or update method, or drop it when no view is attached. Check and uncheck are posted on
 * the bus as TaggedRequest ids 102 and 103, and an incoming id 104 is handed back to the view as
 * addItem.
 */
package com.belrazo.binder.ui.team;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserGroup;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.BinderListService;
import com.belrazo.binder.model.service.TeamManager2;
import com.belrazo.binder.ui.contacts.InviteContactsView;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.event.TaggedRequest;
import com.belrazo.binder.ui.vo.SortableItem;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TeamListPresenter implements BinderListService.BinderListListener, TeamListView {
    private static final String TAG = TeamListPresenter.class.getSimpleName();

    private InviteContactsView view;
    private BinderListService interactor;

    @Override
    public void bindModel(Void data) {
        BusProvider.getBus().register(this);
        interactor = new TeamManager2();
        interactor.setListener(this);
    }

    @Override
    public void destroy() {
        if (interactor != null) {
            // The manager's refresh is called before the presenter leaves the bus.
            interactor.refresh();
        }
        BusProvider.getBus().unregister(this);
    }

    @Override
    public void attachView(InviteContactsView view) {
        this.view = view;
        if (interactor == null) {
            // Fails fast when bindModel has not run.
            throw new IllegalStateException("mInteractor must not be null");
        }
        if (this.view != null) {
            this.view.showProgress();
        }
        interactor.fetchBinders(new AsyncCallbacks.Callback() {
            @Override
            public void onCompleted(Object o) {
                handleTeams((Collection<UserGroup>) o);
            }

            public void handleTeams(Collection<UserGroup> response) {
                // Skipped when the view detached before the fetch finished, so the result is
                // dropped.
                if (TeamListPresenter.this.view != null) {
                    // Copied because a Collection<UserGroup> cannot be passed where a
                    // List<EntityBase> is expected under Java generics; the copy gives the needed
                    // element type.
                    List<EntityBase> teams = new ArrayList<EntityBase>();
                    teams.addAll(response);
                    TeamListPresenter.this.view.hideProgress();
                    TeamListPresenter.this.view.onContactsSelected(teams);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // Errors only clear the progress indicator; no message reaches the view.
                if (TeamListPresenter.this.view != null) {
                    TeamListPresenter.this.view.hideProgress();
                }
            }
        });
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    @Override
    public void onBindersAdded(Collection<UserGroup> itemList) {
        Log.i(TAG, "onTeamsCreated()");
        if (view != null) {
            List<EntityBase> list = new ArrayList<EntityBase>();
            list.addAll(itemList);
            view.addMembers(list);
        }
    }

    @Override
    public void onBindersRemoved(Collection<UserGroup> itemList) {
        Log.i(TAG, "onTeamsDeleted()");
        if (view != null) {
            List<EntityBase> list = new ArrayList<EntityBase>();
            list.addAll(itemList);
            view.removeMembers(list);
        }
    }

    @Override
    public void onBindersUpdated(Collection<UserGroup> itemList) {
        Log.i(TAG, "onTeamsUpdated()");
        if (view != null) {
            List<EntityBase> list = new ArrayList<EntityBase>();
            list.addAll(itemList);
            view.updateMembers(list);
        }
    }

    @Override
    public void onTeamChecked(SortableItem item) {
        TaggedRequest evt = new TaggedRequest(item, 102);
        BusProvider.getBus().post(evt);
    }

    @Override
    public void onTeamUnchecked(SortableItem item) {
        TaggedRequest evt = new TaggedRequest(item, 103);
        BusProvider.getBus().post(evt);
    }

    @Subscribe
    public void onSubscribeEvent(TaggedRequest event) {
        int id = event.getId();
        switch (id) {
            case 104: {
                // Event 104 has to carry a SortableItem as its source; any other source fails this
                // cast.
                SortableItem item = (SortableItem) event.getSource();
                if (view != null) {
                    view.addItem(item);
                }
                break;
            }
            default:
                break;

        }
    }
}
