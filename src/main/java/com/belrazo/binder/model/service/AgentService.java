package com.belrazo.binder.model.service;

import com.belrazo.binder.model.entity.Agent;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.Folder3;

import java.util.List;

/**
 * The AgentService is the interface class of agent request management
 * 
 */
public interface AgentService extends AsyncCallbacks {

	/**
	 * Receives agent changes from a subscription, with one call per kind of change.
	 */
	public interface AgentListListener {
		public void onAgentsAdded(List<Agent> list);

		public void onAgentsUpdated(List<Agent> list);

		public void onAgentsDeleted(List<Agent> list);
	}

	public interface AgentCallback {
		public void onCompleted(Agent agent);

		public void onError(int errorCode, String description);
	}

	public interface EntryCallback {
		public void onCompleted(Folder3 entry);

		public void onError(int errorCode, String description);
	}

	/**
	 * Must be called before subscribeAgents, because the implementation reads this user's object
	 * id there and in every list response.
	 */
	void setUser(Contact user, AgentListListener listener);

	String getInstanceId();

	void subscribeAgents(Callback<List<Agent>> callback);

	void setPasscode(Agent agent, String passcode);
	void clearAgent(Agent agent);
	
	void listAgentRootFolder(Agent agent, AgentCallback callback);

	void listFolder(Folder3 entry, EntryCallback callback);

	void importEntryTo(Agent agent, Folder3 entry, String binderId, Callback<Void> callback);

	void unsubscribe();
}
