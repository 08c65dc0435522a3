/*
 * Tracks the agents that belong to one user and sends agent requests through the shared SDK.
 * subscribeAgents opens a long-lived RETRIEVE_LIST subscription whose id is kept in
 * subscriptionId. Its progress responses fill the agents map and hand a copy of its values to the
 * caller's callback, while its other responses carry ADD, UPDATE and DELETE entries that update
 * the map and are reported to the listener set by setUser. The other requests are one-shot: each
 * gets a fresh random request id and reports through its own callback, or, for setPasscode, only
 * to the log. Starting a new subscription or calling unsubscribe cancels the previous one first.
 */
package com.belrazo.binder.model.service;

import com.belrazo.binder.model.SdkProvider;
import com.belrazo.binder.model.entity.Agent;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.Folder3;
import com.belrazo.isdk.BelrazoSdk;
import com.belrazo.isdk.BelrazoSdk.ProgressHandler;
import com.belrazo.isdk.BelrazoSdk.ResponseHandler;
import com.belrazo.isdk.json.JsonData;
import com.belrazo.isdk.json.JsonRequest;
import com.belrazo.isdk.json.JsonResponse;
import com.belrazo.isdk.json.JsonResponse.ResultType;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
/**
 * This class manages all the operations related with agent activities.
 * 
 */
public class AgentServiceImpl implements AgentService {
	private static final String TAG = AgentServiceImpl.class.getSimpleName();
	
	public static String instanceId = "";

	/**
	 * Agents keyed by their item id, shared by the initial list and the incremental updates.
	 * Nothing here clears it, so entries stay across subscriptions.
	 */
	private Map<String, Agent> agents;

	private Contact user;

	/**
	 * Id of the active subscription, also used as its request id; null when none is active.
	 */
	private String subscriptionId;

	private AgentListListener listener;

	private BelrazoSdk binderSdk;

	public AgentServiceImpl() {
		agents = new HashMap<String, Agent>();
		binderSdk = SdkProvider.getSdk();
	}
	
	@Override
	public void setUser(Contact user, AgentListListener listener) {
		this.user = user;
		this.listener = listener;
	}
	
	@Override
	public String getInstanceId() {
		return instanceId;
	}



	@Override
	public void subscribeAgents(final Callback<List<Agent>> callback) {
		// Drops any earlier subscription so only one subscription from this instance is registered
		// at a time.
		cancelSubscription();

		JsonRequest req = new JsonRequest("RETRIEVE_LIST");

		subscriptionId = UUID.randomUUID().toString();
		// The handler is registered under the same id the request carries, before the request is
		// sent, so the SDK can route this subscription's responses to it.
		binderSdk.registerSubscribeListener(subscriptionId, new ProgressHandler() {

			@Override
			public void onProgress(JsonResponse response, String reqId) {
				// Progress responses carry the full list and go to the caller's callback.
				handleRetrieveAgentsResponse(response, callback);
			}

			@Override
			public void onResponse(JsonResponse response, String reqId) {
				// Other responses carry per-agent operations and go only to the listener.
				handleAgentsUpdate(response);
			}

		});

		req.setRequestId(subscriptionId);
		req.setObjectId(user.getObjectId());	// set the object ID as user ID
		req.setSubscribed(true);
		req.putData("property", "agents");	// would be list of agents

		Log.i(TAG, "subscribeAgents(), req={}", req);
		binderSdk.sendLongRequest(req);
	}

	@Override
	public void setPasscode(Agent agent, String passcode) {
		// Invalid input is only logged; no request is sent and nothing reports back.
		if (StringUtils.isEmpty(passcode)) {
			Log.w(TAG, "<passcode> cannot be empty!");
			return;
		}

		if (agent == null) {
			Log.w(TAG, "<agent> cannot be null!");
			return;
		}

		JsonRequest req = new JsonRequest("AGENT_REQUEST_SET_PASSCODE");
		req.setRequestId(UUID.randomUUID().toString());
		req.setItemId(agent.getItemId());	// set agent item ID
		req.setObjectId(agent.getObjectId());	// set agent object ID
		req.putData("passcode", passcode);
		Log.i(TAG, "setPasscode(), req={}", req);
		// The response is only logged, so the caller gets no success or failure signal.
		binderSdk.sendRequestWithHandler(req, new ResponseHandler() {

			@Override
			public void onResponse(JsonResponse response, String requestId) {
				Log.i(TAG, "setPasscode(), response={}", response);
			}
		});
	}

	@Override
	public void clearAgent(Agent agent) {
		
	}
	
	@Override
	public void listAgentRootFolder(final Agent agent, final AgentCallback callback) {
		if (agent == null) {
			Log.w(TAG, "<agent> cannot be null!");
			return;
		}

		JsonRequest req = new JsonRequest("AGENT_REQUEST_LIST_FOLDER");
		req.setRequestId(UUID.randomUUID().toString());
		req.setItemId(agent.getItemId());	// set agent item ID
		req.setObjectId(agent.getObjectId());	// set agent object ID
		Log.i(TAG, "listAgentRootFolder(), req={}", req);
		binderSdk.sendRequestWithHandler(req, new ResponseHandler() {

			@Override
			public void onResponse(JsonResponse response, String requestId) {
				// No response data is read; success hands back the same Agent object that was
				// passed in.
				ResultType status = response.getResultType();
				if (status == ResultType.SUCCESS) {
					if (callback != null) {
						callback.onCompleted(agent);
					}
				} else {
					if (callback != null) {
						callback.onError(response.getErrorCode(), response.getErrorDescription());
					}
				}
			}
		});
	}

	/**
	 * Sends the same request type as listAgentRootFolder, addressed by the entry's ids. Success
	 * returns the given entry unchanged.
	 */
	@Override
	public void listFolder(final Folder3 entry, final EntryCallback callback) {
		if (entry == null) {
			Log.w(TAG, "<entry> cannot be null!");
			return;
		}

		JsonRequest req = new JsonRequest("AGENT_REQUEST_LIST_FOLDER");
		req.setRequestId(UUID.randomUUID().toString());
		req.setItemId(entry.getItemId());	// set entry item ID
		req.setObjectId(entry.getObjectId());	// set entry object ID
		Log.i(TAG, "listFolder(), req={}", req);
		binderSdk.sendRequestWithHandler(req, new ResponseHandler() {

			@Override
			public void onResponse(JsonResponse response, String requestId) {
				ResultType status = response.getResultType();
				if (status == ResultType.SUCCESS) {
					if (callback != null) {
						callback.onCompleted(entry);
					}
				} else {
					if (callback != null) {
						callback.onError(response.getErrorCode(), response.getErrorDescription());
					}
				}
			}
		});

	}

	@Override
	public void importEntryTo(final Agent agent, final Folder3 entry, String binderId,
			final Callback<Void> callback) {
		// A null agent or entry, or an empty binderId, returns without calling the callback.
		if (agent == null || entry == null) {
			Log.w(TAG, "<agent> or <entry> cannot be null!");
			return;
		}

		if (StringUtils.isEmpty(binderId)) {
			Log.w(TAG, "<destBinderId> cannot be empty!");
			return;
		}

		JsonRequest req = new JsonRequest("AGENT_REQUEST_UPLOAD_RESOURCE");
		req.setRequestId(UUID.randomUUID().toString());
		req.setItemId(agent.getItemId());	// set agent item ID
		// The request is addressed to the agent; the entry travels only as its item id in
		// entry_id, next to the destination board_id.
		req.setObjectId(agent.getObjectId());	// set agent object ID
		req.putData("board_id", binderId);
		req.putData("entry_id", entry.getItemId());
		Log.i(TAG, "importEntryTo(), req={}", req);
		binderSdk.sendRequestWithHandler(req, new ResponseHandler() {

			@Override
			public void onResponse(JsonResponse response, String requestId) {
				ResultType status = response.getResultType();
				if (status == ResultType.SUCCESS) {
					if (callback != null) {
						// Callback<Void> has no result to pass, so success reports null.
						callback.onCompleted(null);
					}
				} else {
					if (callback != null) {
						callback.onError(response.getErrorCode(), response.getErrorDescription());
					}
				}
			}
		});
	}

	@Override
	public void unsubscribe() {
		cancelSubscription();
	}

	private void cancelSubscription() {
		// Clearing the id makes repeated calls no-ops.
		if (!StringUtils.isEmpty(subscriptionId)) {
			binderSdk.unregisterLongRequest(subscriptionId);
			subscriptionId = null;
		}
	}

	/**
	 * Turns the agents array into Agent objects keyed by id, each with the user's object id as
	 * container; a duplicate id replaces the earlier Agent in the map. The callback gets a new
	 * ArrayList of all map values, so later map changes don't reach it. A success without data or
	 * agents still reports the current map.
	 */
	private void handleRetrieveAgentsResponse(JsonResponse response, Callback<List<Agent>> callback) {
		if (response == null) {
			Log.w(TAG, "no response content!");
			return;
		}

		ResultType status = response.getResultType();
		if (status == ResultType.SUCCESS) {
			JsonData data = response.getData();
			if (data != null) {
				List<JsonData> array = data.getDataList("agents");
				if (array != null) {
					for (JsonData jdata : array) {
						String agentId = jdata.getString("id");	// get agent ID
						Agent agent = new Agent();
						agent.setItemId(agentId);
						agent.setObjectId(user.getObjectId());	// set user as container
						
						agents.put(agentId, agent);
					}
				}
			}

			if (callback != null) {
				callback.onCompleted(new ArrayList<Agent>(agents.values()));
			}
		} else {
			if (callback != null) {
				callback.onError(response.getErrorCode(), response.getErrorDescription());
			}
		}
	}

	/**
	 * Sorts each entry into added, updated or deleted by its operation field; other operation
	 * values are ignored. ADD reuses an existing Agent with that id and still reports it as added,
	 * while UPDATE and DELETE of unknown ids are dropped. Example: entries ADD a and DELETE b,
	 * with b not in the map, give added [a] and an empty deleted list, so only onAgentsAdded
	 * fires.
	 */
	private void handleAgentsUpdate(JsonResponse response) {
		if (response == null) {
			Log.w(TAG, "no response content!");
			return;
		}

		ResultType status = response.getResultType();
		if (status == ResultType.SUCCESS) {
			List<Agent> updatedArray = new ArrayList<Agent>();
			List<Agent> addedArray = new ArrayList<Agent>();
			List<Agent> deletedArray = new ArrayList<Agent>();

			JsonData data = response.getData();
			if (data != null) {
				List<JsonData> array = data.getDataList("agents");
				if (array != null) {
					for (JsonData jdata : array) {
						String agentId = jdata.getString("id");
						String operation = jdata.getString("operation");

						Agent agent;
						if ("ADD".equals(operation)) {
							agent =agents.get(agentId);
							if (agent == null) {
								agent = new Agent();
								agent.setItemId(agentId);
								agent.setObjectId(user.getObjectId());	// set user as container
								agents.put(agentId, agent);
							}
							addedArray.add(agent);
						} else if ("UPDATE".equals(operation)) {
							agent = agents.get(agentId);
							if (agent != null) {
								updatedArray.add(agent);
							}
						} else if ("DELETE".equals(operation)) {
							agent = agents.remove(agentId);
							if (agent != null) {
								deletedArray.add(agent);
							}
						}
					}
				}

				// Listener calls go in the order added, updated, deleted, and empty groups are
				// skipped.
				if (listener != null) {
					if (!addedArray.isEmpty()) {
						listener.onAgentsAdded(addedArray);
					}

					if (!updatedArray.isEmpty()) {
						listener.onAgentsUpdated(updatedArray);
					}

					if (!deletedArray.isEmpty()) {
						listener.onAgentsDeleted(deletedArray);
					}
				}
			}
		}
	}

}
