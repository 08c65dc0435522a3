/*
 * Keeps a map of the user's groups, filled from RETRIEVE_LIST responses for the groups property,
 * and answers member lookups from it. fetchBinders clears the map and opens a subscription:
 * progress responses add groups and report the map to the callback, while other responses apply
 * ADD, UPDATE and DELETE entries and notify the listener. loadBinders sends the same request once,
 * without a subscription, and merges the result into the map. getBinder, getBinderDetail and
 * fetchMembers only read the map, walking every group's members. fetchBinder sends a CREATE_TEAM
 * request and adds the returned group. refresh and each new fetchBinders cancel the current
 * subscription.
 */
package com.belrazo.binder.model.service;

import android.telephony.PhoneNumberUtils;

import com.belrazo.binder.model.SdkProvider;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.Team;
import com.belrazo.binder.model.entity.UserGroup;
import com.belrazo.binder.model.viewmodel.MatchedContactVO;
import com.belrazo.isdk.BelrazoSdk;
import com.belrazo.isdk.BelrazoSdk.ProgressHandler;
import com.belrazo.isdk.BelrazoSdk.ResponseHandler;
import com.belrazo.isdk.json.JsonData;
import com.belrazo.isdk.json.JsonRequest;
import com.belrazo.isdk.json.JsonResponse;
import com.belrazo.isdk.json.JsonResponse.ResultType;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
/**
 * This class manages all the operations related with team activities.
 * 
 */
public class TeamManager2 implements BinderListService {
	private static final String TAG = TeamManager2.class.getSimpleName();

	/**
	 * Groups keyed by id; the member lookups also use it as their lock.
	 */
	private Map<String, UserGroup> teams;

	private String subscriptionId;

	private BinderListListener listener;

	private BelrazoSdk binderSdk;

	public TeamManager2() {
		teams = new HashMap<String, UserGroup>();
		binderSdk = SdkProvider.getSdk();
	}

	@Override
	public void setListener(BinderListListener listener) {
		this.listener = listener;
	}

	@Override
	public void fetchBinders(final AsyncCallbacks.Callback<Collection<UserGroup>> callback) {
		if (binderSdk == null) {
			throw new IllegalStateException("mBinderSdk must not be null");
		}
		// Cancels any earlier subscription and empties the map, so the map starts empty for this
		// subscription's responses.
		unsubscribe();

		teams.clear();

		subscriptionId = UUID.randomUUID().toString();
		// Registered under the subscription id before the request carrying that id goes out.
		binderSdk.registerSubscribeListener(subscriptionId, new ProgressHandler() {

			@Override
			public void onResponse(JsonResponse response, String subId) {
				handleTeamsUpdate(response);
			}

			@Override
			public void onProgress(JsonResponse response, String subId) {
				handleRetrieveTeamsResponse(response, callback);
			}
		});

		JsonRequest reqt = new JsonRequest("RETRIEVE_LIST");
		reqt.setRequestId(subscriptionId);
		reqt.setSubscribed(true);
		reqt.setObjectId(binderSdk.getUserId());
		reqt.putData("property", "groups");
		Log.v(TAG, "subscribe(), request={}", reqt);
		binderSdk.sendLongRequest(reqt);
	}

	@Override
	public void loadBinders(final AsyncCallbacks.Callback<Collection<UserGroup>> callback) {
		if (binderSdk == null) {
			throw new IllegalStateException("mBinderSdk must not be null");
		}
		// Not subscribed, and the map is not cleared, so groups from this response are added to
		// those already held.
		JsonRequest reqt = new JsonRequest("RETRIEVE_LIST");
		reqt.setRequestId(UUID.randomUUID().toString());
		reqt.setObjectId(binderSdk.getUserId());	// set the user ID as <object id>
		reqt.putData("property", "groups");	// type of the teams
		Log.v(TAG, "retrieveTeams(), request={}", reqt);

		binderSdk.sendRequestWithHandler(reqt, new ResponseHandler() {

			@Override
			public void onResponse(JsonResponse response, String reqId) {
				handleRetrieveTeamsResponse(response, callback);
			}
		});
	}

	@Override
	public void fetchBinder(String binderName, final AsyncCallbacks.Callback<UserGroup> callback) {
		// Creates a group with the given name; only the team_id in the reply is read.
		JsonRequest reqt = new JsonRequest("CREATE_TEAM");
		reqt.setRequestId(UUID.randomUUID().toString());
		reqt.putData("name", binderName);
		Log.v(TAG, "createTeam(), request={}", reqt);

		binderSdk.sendRequestWithHandler(reqt, new ResponseHandler() {

			@Override
			public void onResponse(JsonResponse response, String reqId) {
				ResultType status = response.getResultType();
				if (status == ResultType.SUCCESS) {
					JsonData data = response.getData();
					if (data != null) {
						String binderId = data.getString("team_id");
						// If data or team_id is missing, neither callback method runs.
						if (!StringUtils.isEmpty(binderId)) {
							// An id already in the map reuses that UserGroup, so a group the
							// subscription already added is not duplicated.
							UserGroup team = teams.get(binderId);
							if (team == null) {
								team = new UserGroup(binderSdk.getUserId(), binderId);
								teams.put(binderId, team);
							}
							if (callback != null) {
								callback.onCompleted(team);
							}
						}
					}
				} else {
					if (callback != null) {
						// Failure passes 0 and null instead of the response's error code and
						// description.
						callback.onError(0, null);
					}
				}
			}
		});
	}

	@Override
	public Contact getBinder(String number) {
		// Returns the first member, in the map's iteration order, whose phone, work or extension
		// number matches through Android's PhoneNumberUtils.compare, which compares numbers
		// loosely rather than as exact strings; null if none match.
		if (StringUtils.isEmpty(number)) {
			return null;
		}
		synchronized (teams) {
			if (teams != null) {
				Collection<UserGroup> groups = teams.values();
				if (groups != null) {
					for (UserGroup ug : groups) {
						List<Team> members = ug.getMembers();
						if (members != null) {
							for (Team member : members) {
								if (PhoneNumberUtils.compare(number, member.getPhoneNumber())
										|| PhoneNumberUtils.compare(number, member.getWorkPhoneNumber())
										|| PhoneNumberUtils.compare(number, member.getExtensionPhoneNumber())) {
									return member;
								}
							}
						}
					}
				}
			}
		}
		return null;
	}

	@Override
	public Contact getBinderDetail(String userId) {
		// Matches on getUserId2 exactly; the first hit across all groups wins, and null means no
		// member matched.
		if (StringUtils.isEmpty(userId)) {
			return null;
		}
		synchronized (teams) {
			if (teams != null) {
				Collection<UserGroup> groups = teams.values();
				if (groups != null) {
					for (UserGroup ug : groups) {
						List<Team> members = ug.getMembers();
						if (members != null) {
							for (Team member : members) {
								if (StringUtils.equals(member.getUserId2(), userId)) {
									return member;
								}
							}
						}
					}
				}
			}
		}
		return null;
	}

	@Override
	public void fetchMembers(String keyword,
			AsyncCallbacks.Callback<List<MatchedContactVO>> callback) {
		// One member can appear up to three times, one entry per matching field, each with its own
		// flag: the extension sets the name flag, the work number the org flag, and the phone
		// number the email flag. Example: keyword 12 with extension 1234 and work number 5123
		// gives two entries. The callback runs synchronously while the lock is held.
		synchronized (teams) {
			List<MatchedContactVO> result = new ArrayList<MatchedContactVO>();
			if (teams != null) {
				Collection<UserGroup> groups = teams.values();
				if (groups != null) {
					for (UserGroup ug : groups) {
						List<Team> members = ug.getMembers();
						if (members != null) {
							for (Team member : members) {
								String emailAddress = member.getPhoneNumber();
								String extensionNumber = member.getExtensionPhoneNumber();
								String workNumber = member.getWorkPhoneNumber();
								if (!StringUtils.isEmpty(extensionNumber) && extensionNumber.indexOf(keyword) != -1) {
									MatchedContactVO matchedContact = new MatchedContactVO(member);
									matchedContact.setNameMatched(true);
									result.add(matchedContact);
								}
								if (!StringUtils.isEmpty(workNumber) && workNumber.indexOf(keyword) != -1) {
									MatchedContactVO matchedContact = new MatchedContactVO(member);
									matchedContact.setOrgMatched(true);
									result.add(matchedContact);
								}
								if (!StringUtils.isEmpty(emailAddress) && emailAddress.indexOf(keyword) != -1) {
									MatchedContactVO matchedContact = new MatchedContactVO(member);
									matchedContact.setEmailMatched(true);
									result.add(matchedContact);
								}
							}
						}
					}
				}
			}
			if (callback != null) {
				callback.onCompleted(result);
			}
		}
	}

	@Override
	public void refresh() {
		// Only cancels the subscription; nothing is refetched and the map keeps its groups.
		unsubscribe();
	}

	private void unsubscribe() {
		if (!StringUtils.isEmpty(subscriptionId)) {
			binderSdk.unregisterLongRequest(subscriptionId);
			subscriptionId = null;
		}
	}

	/**
	 * Builds a UserGroup for each id but keeps only those whose getType() is 10; the rest are
	 * dropped. The callback receives teams.values(), a live view of the map, so later adds and
	 * removes show through it.
	 */
	private void handleRetrieveTeamsResponse(final JsonResponse response,
			final AsyncCallbacks.Callback<Collection<UserGroup>> callback) {
		Log.i(TAG, "handelRetrieveTeamsResponse(), response={}", response);
		if (response == null) {
			return;
		}

		ResultType status = response.getResultType();
		if (status == ResultType.SUCCESS) {
			JsonData data = response.getData();
			if (data != null) {
				List<JsonData> array = data.getDataList("groups");
				if (array != null) {
					for (JsonData jdata : array) {
						String binderId = jdata.getString("id");
						UserGroup team = new UserGroup(binderSdk.getUserId(), binderId);
						// only keep type == 10
						if(team.getType() == 10){
							teams.put(binderId, team);
						}
					}
				}
			}
			if (callback != null) {
				callback.onCompleted(teams.values());
			}
		} else {
			if (callback != null) {
				callback.onError(response.getErrorCode(), response.getErrorDescription());
			}
		}
	}

	/**
	 * Handles operations without the type filter of the initial list: ADD keeps any group, reusing
	 * one already held, UPDATE and DELETE skip unknown ids, and other operations are ignored. Each
	 * of the three lists is created only when it first needs an entry.
	 */
	private void handleTeamsUpdate(final JsonResponse response) {
		Log.i(TAG, "handleTeamsUpdate(), response={}", response);
		if (response == null) {
			return;
		}

		ResultType result = response.getResultType();
		if (result == ResultType.SUCCESS) {

			JsonData data = response.getData();
			if (data != null) {
				List<JsonData> array = data.getDataList("groups");
				if (array != null) {
					List<UserGroup> updateArray = null;
					List<UserGroup> addArray = null;
					List<UserGroup> removeArray = null;
					for (JsonData jdata : array) {
						String binderId = jdata.getString("id");
						String operation = jdata.getString("operation");
						if ("ADD".equals(operation)) {
							UserGroup team = teams.get(binderId);
							if (team == null) {
								team = new UserGroup(binderSdk.getUserId(), binderId);
								teams.put(binderId, team);
							}
							if (addArray == null) {
								addArray = new ArrayList<UserGroup>();
							}
							addArray.add(team);
						} else if ("UPDATE".equals(operation)) {
							UserGroup team = teams.get(binderId);
							if (team != null) {
								if (updateArray == null) {
									updateArray = new ArrayList<UserGroup>();
								}
								updateArray.add(team);
							}
						} else if ("DELETE".equals(operation)) {
							UserGroup team = teams.remove(binderId);
							if (team != null) {
								if (removeArray == null) {
									removeArray = new ArrayList<UserGroup>();
								}
								removeArray.add(team);
							}
						}
					}

					// notify listener
					if (listener != null) {
						// Listener order is added, updated, removed, and a list that was never
						// created is skipped.
						if (addArray != null && !addArray.isEmpty()) {
							listener.onBindersAdded(addArray);
						}
						if (updateArray != null && !updateArray.isEmpty()) {
							listener.onBindersUpdated(updateArray);
						}
						if (removeArray != null && !removeArray.isEmpty()) {
							listener.onBindersRemoved(removeArray);
						}
					}
				}
			}
		}
	}
}
