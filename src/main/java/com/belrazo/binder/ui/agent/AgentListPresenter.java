/*
 * Presents the signed-in user's agent list. bindModel registers on the event bus and creates an
 * agent service for the profile owner, with this presenter as its listener. attachView then shows
 * progress and asks that service for the full list, while later adds, updates and deletes arrive
 * through the listener methods. bindModel has to run before attachView, because without a service
 * no list is requested. destroy undoes both the bus registration and the service subscription.
 */
package com.belrazo.binder.ui.agent;

import com.belrazo.binder.model.service.AgentService;
import com.belrazo.binder.model.service.AgentServiceImpl;
import com.belrazo.binder.model.service.BinderService;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.entity.Agent;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.ui.base.BasePresenter;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.util.Log;

import java.util.List;

public class AgentListPresenter extends BasePresenter<AgentListView, Contact> implements AgentService.AgentListListener, AgentLoginPresenter {

    private static final String TAG = AgentListPresenter.class.getSimpleName();

    private AgentService subscriber;

    @Override
    public void bindModel(Contact data) {
        BusProvider.getBus().register(this);
        BinderService profileInteractor = MyProfileInteractorImpl.getInstance();
        Contact userObject = profileInteractor.getOwner();
        // A new service is created on each bind, and destroy unsubscribes and drops it.
        this.subscriber = new AgentServiceImpl();
        this.subscriber.setUser(userObject, this);
    }

    @Override
    public void destroy() {
        super.destroy();

        BusProvider.getBus().unregister(this);
        // Nulling the field after unsubscribing makes a second destroy skip the service.
        if (subscriber != null) {
            this.subscriber.unsubscribe();
            this.subscriber = null;
        }
    }

    @Override
    public void attachView(AgentListView view) {
        super.attachView(view);
        showProgress();
        if (subscriber != null) {
            // The callback may arrive after the view has detached, so both branches check view
            // first. On error the view gets null rather than an empty list.
            this.subscriber.subscribeAgents(new AsyncCallbacks.Callback<List<Agent>>() {
                @Override
                public void onCompleted(List<Agent> response) {
                    AgentListPresenter.this.hideProgress();
                    if (AgentListPresenter.this.view != null) {
                        AgentListPresenter.this.view.showAgents(response);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    AgentListPresenter.this.hideProgress();
                    if (AgentListPresenter.this.view != null) {
                        AgentListPresenter.this.view.showAgents(null);
                    }
                    Log.e(TAG, "Error when subscribeAgents: errorCode = {}, message = {}", errorCode, message);
                }
            });
        }
    }

    @Override
    public void onDownloadLinkClicked() {
        // The view receives whatever getInstanceId returns, and nothing is shown when no service
        // exists.
        if (subscriber != null) {
            String link = this.subscriber.getInstanceId();
            if (view != null) {
                this.view.showAgentLink(link);
            }
        }
    }

    /**
     * These three listener methods pass incremental changes straight to the view and drop them
     * while no view is attached.
     */
    @Override
    public void onAgentsAdded(List<Agent> agents) {
        if (view != null) {
            view.addAgents(agents);
        }
    }

    @Override
    public void onAgentsUpdated(List<Agent> agents) {
        if (view != null) {
            view.updateAgents(agents);
        }
    }

    @Override
    public void onAgentsDeleted(List<Agent> agents) {
        if (view != null) {
            view.removeAgents(agents);
        }
    }
}
