/*
 * Wraps the SDK's JSON request API for one user's boards: the request methods build a JsonRequest
 * with a fresh UUID request id, send it through the shared SDK, and report the JsonResponse to the
 * caller's callback as a Userboard, a list, or plain success or error. subscribeBinders and
 * retrieveBinders both fill binderCache, keyed by the server's board id. A subscription's progress
 * responses load that cache through handleBindersResponse, and its later responses go through
 * handleBindersUpdate, which edits the cache and tells the single registered listener what was
 * created, updated or deleted. A non-empty subscriptionId marks an active subscription: refresh
 * ends it, and stop also clears the cache and the connection-state listener.
 */
package com.belrazo.binder.model.service;

import com.belrazo.binder.model.SdkProvider;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.model.viewmodel.InviteesVO;
import com.belrazo.isdk.BelrazoSdk;
import com.belrazo.isdk.json.JsonData;
import com.belrazo.isdk.json.JsonRequest;
import com.belrazo.isdk.json.JsonResponse;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
/**
 * 
 * 留言板（Userboard）的一些操作，包括创建，收藏，Mute，邀请成员等。
 *
 */
public class UserBinderManager implements UserBinderApi {
    private static final String TAG = UserBinderManager.class.getSimpleName();

    /**
     * Taken from SdkProvider once, when the instance is built. Every request in this class goes
     * through it, and subscribeBinders and retrieveBinders throw if it is null.
     */
    private BelrazoSdk binderSdk = SdkProvider.getSdk();
    /* 存放从服务器获取的留言板*/
    private Map<String, Userboard> binderCache = new HashMap<String, Userboard>();
    /**
     * Non-empty only while a subscription is active. The same UUID is both the subscribe-listener
     * key and the long request's id, so refresh can unregister it with this value alone.
     */
    private String subscriptionId;
    /**
     * Only one listener is held. handleBindersUpdate skips all notifications while it is null.
     */
    private UserBinderListener listener;
    /**
     * The status listener most recently added by retrieveUnreadCount, kept so it can be removed
     * before a replacement is added or when stop runs.
     */
    private BelrazoSdk.StatusListener connectionStateListener;

    @Override
    public void stop() {
        // The cache is emptied before the subscription ends, so a later subscribeBinders starts
        // from an empty cache instead of merging into old entries.
        binderCache.clear();
        refresh();
        // Nulling the field after removal means a later retrieveUnreadCount does not try to remove
        // the same listener a second time.
        if(connectionStateListener != null) {
            binderSdk.removeStatusListener(connectionStateListener);
            connectionStateListener = null;
        }
    }

    @Override
    public void addListener(UserBinderListener listener) {
        // Replaces any earlier listener rather than adding to a list. Passing null turns update
        // notifications off.
        this.listener = listener;
    }

    /**
     * 取消对Userboard的订阅
     */
    @Override
    public void refresh(){
        // Both this method and subscribeBinders branch on subscriptionId. Dropping it after
        // unsubscribing lets the next subscribeBinders call subscribe again.
        if(!StringUtils.isEmpty(subscriptionId)) {
            // The id passed here is the one used for both registerSubscribeListener and the long
            // request in subscribeBinders.
            binderSdk.unregisterLongRequest(subscriptionId);
            subscriptionId = null;
        }
    }

    /**
     * 订阅并获取所有的Userboard。
     * 之后新增、更新、删除的Userboard通过监听器通知。
     * @param excludeMeets  如果传递true，则不返回Meet对象。
     * @param callback  回调函数
     */
    @Override
    public void subscribeBinders(boolean excludeMeets, final AsyncCallbacks.Callback<Collection<Userboard>> callback) {
        if(binderSdk == null) {
            throw new IllegalStateException("mBinderSdk must not be null");
        }
        // A second call while subscribed sends nothing. It goes to the else branch, which hands
        // back the cached boards.
        if(StringUtils.isEmpty(subscriptionId)) {
            // One UUID ties the handler registration to the request below, because setRequestId
            // receives the same value.
            subscriptionId = UUID.randomUUID().toString();
            // The handler is registered before sendLongRequest, so it is already in place when the
            // request goes out.
            binderSdk.registerSubscribeListener(subscriptionId, new BelrazoSdk.ProgressHandler() {
                // Responses after the initial load go to handleBindersUpdate, which reports
                // through the listener and never touches this method's callback.
                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    // update binders
                    handleBindersUpdate(response);
                }

                // Each progress response calls the callback with the whole cache so far. If
                // several arrive, the callback runs several times, each time with a larger
                // collection.
                @Override
                public void onProgress(JsonResponse response, String requestId) {
                    // init binders
                    handleBindersResponse(response, callback);
                }
            });

            JsonRequest request = new JsonRequest("RETRIEVE_TIMELINE_V1");
            request.setRequestId(subscriptionId);
            // The timeline is requested for the SDK's current user id, which is also stamped on
            // every Userboard built from the reply.
            request.setObjectId(binderSdk.getUserId());
            // Subscribing is what makes the server push later changes; retrieveBinders
            // sends the same request without it.
            request.setSubscribed(true);
            if(excludeMeets) {
                request.addFilter("except_meet");
            }
            Log.v(TAG, "subscribe(), request={}", request);
            binderSdk.sendLongRequest(request);
        } else {
            // In this branch the callback receives binderCache.values() straight away, without a
            // server round trip.
            Log.w(TAG, "subscribe(), it is already subscribed, please call unsubscribe() first!");
            if(callback != null) {
                callback.onCompleted(binderCache.values());
            }
        }
    }

    /**
     * 一次性获取所有的Userboard（不订阅）。
     * @param excludeMeets  如果传递true，则不返回Meet对象。
     * @param callback 回调函数
     */
    @Override
    public void retrieveBinders(boolean excludeMeets, AsyncCallbacks.Callback<Collection<Userboard>> callback) {
        // Same request as subscribeBinders but not subscribed and with its own random id. The
        // result still passes through handleBindersResponse, so it is merged into binderCache as
        // well.
        if(binderSdk == null) {
            throw new IllegalStateException("mBinderSdk must not be null");
        }
        JsonRequest request = new JsonRequest("RETRIEVE_TIMELINE_V1");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderSdk.getUserId());
        if(excludeMeets) {
            request.addFilter("except_meet");
        }
        Log.i(TAG, "retrieveBinders(), request={}", request);
        binderSdk.sendRequestWithHandler(request, new BelrazoSdk.ResponseHandler(){

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // handleBindersResponse adds these boards to the shared cache and then passes the
                // whole cache to the callback. The callback therefore also sees boards an earlier
                // subscription loaded, not just this reply's.
                handleBindersResponse(response, callback);
            }
        });
    }

    /**
     * 获取已经存在的相似的Binder。
     * @param invitees 主要用于标识相似性，具体为用户的邮箱，用户Id和团队Id。
     *                 如果没有设置邀请人则不传递任何相似性标识
     * @param callback 这个回调函数，返回相似的Binder列表
     */
    @Override
    public void retrieveSimilarBinders(InviteesVO invitees, final AsyncCallbacks.Callback<List<Userboard>> callback) {
        // A null argument throws here, whereas retrieveConversations only logs and returns.
        if(invitees == null) {
            // Throws before any request is built.
            throw new IllegalArgumentException("<invitees> must not be null");
        }
        JsonRequest request = new JsonRequest("GET_SIMILAR_BOARD");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderSdk.getUserId());
        // 设置一些参数
        List<String> emails = invitees.getEmails();
        // Each identifier list is attached only when it is non-null and non-empty. With all three
        // empty, the request carries no similarity fields at all.
        if(emails != null && !emails.isEmpty()) {
            request.putData("email", emails);
        }

        List<String> userIds = invitees.getUserIds();
        if(userIds != null && !userIds.isEmpty()) {
            request.putData("user_ids", userIds);
        }

        List<String> teamIds = invitees.getTeamIds();
        if(teamIds != null && !teamIds.isEmpty()) {
            request.putData("team_ids", teamIds);
        }

        Log.i(TAG, "retrieveSimilarBinders(), req={}", request);
        binderSdk.sendRequestWithHandler(request, new BelrazoSdk.ResponseHandler(){
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                JsonResponse.ResultType code = response.getResultType();
                if(code == JsonResponse.ResultType.SUCCESS) {
                    // Boards built here are new objects that are not put into binderCache. The
                    // list is empty when the reply has no "boards" entry.
                    List<Userboard> binders = new ArrayList<Userboard>();
                    List<JsonData> boards = response.getData().getDataList("boards");
                    if(boards != null) {
                        for(JsonData item : boards)
                        {
                            String id = item.getString("id");
                            Userboard userBinder = new Userboard();
                            userBinder.setItemId(id);
                            // The object id is the current user's id, not anything taken from the
                            // reply.
                            userBinder.setObjectId(binderSdk.getUserId());
                            binders.add(userBinder);
                        }
                    }

                    if(callback != null) {
                        callback.onCompleted(binders);
                    }
                } else {
                    if(callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }
    
    /**
     * 根据Binder Id获取一个Userboard
     * @param binderLinkId 留言板Id
     * @param callback 回调函数
     */
    @Override
    public void queryBinder(String binderLinkId, final AsyncCallbacks.Callback<Userboard> callback) {
        // With a null or empty id the method logs and returns, and the callback is never called.
        if(StringUtils.isEmpty(binderLinkId)) {
            Log.w(TAG, "queryBinder(), <binderId> cannot be empty!");
            return;
        }
        JsonRequest request = new JsonRequest("USER_QUERY_USERBOARD_BY_BOARD_ID");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderSdk.getUserId());
        request.putData("id", binderLinkId);
        Log.i(TAG, "queryBinder(), req={}", request);

        binderSdk.sendRequestWithHandler(request, new BelrazoSdk.ResponseHandler(){
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                JsonResponse.ResultType code = response.getResultType();
                if(code == JsonResponse.ResultType.SUCCESS) {
                    // A success reply with no data, or with an empty "id", gives onCompleted(null)
                    // instead of an error.
                    Userboard userBinder = null;
                    JsonData data = response.getData();
                    if (data != null) {
                        String id = data.getString("id");
                        if (!StringUtils.isEmpty(id)) {
                            userBinder = new Userboard();
                            userBinder.setItemId(id);
                            userBinder.setObjectId(binderSdk.getUserId());
                        }
                    }

                    if(callback != null) {
                        callback.onCompleted(userBinder);
                    }
                } else {
                    if(callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * 根据MeetId获取Userboard
     * @param meetId 会议Id
     * @param callback 回调函数
     */
    @Override
    public void queryMeet(String meetId, final AsyncCallbacks.Callback<Userboard> callback) {
        if(StringUtils.isEmpty(meetId)) {
            Log.w(TAG, "queryMeet(), <meetId> cannot be empty!");
            return;
        }
        JsonRequest request = new JsonRequest("USER_QUERY_USERBOARD_BY_MEET_KEY");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderSdk.getUserId());
        request.putData("meet_key", meetId);
        Log.i(TAG, "queryMeet(), req={}", request);

        binderSdk.sendRequestWithHandler(request, new BelrazoSdk.ResponseHandler(){
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                JsonResponse.ResultType code = response.getResultType();
                if(code == JsonResponse.ResultType.SUCCESS) {
                    Userboard userBinder = null;
                    JsonData data = response.getData();
                    // Unlike queryBinder, the id is not checked here. Whatever getString
                    // returns becomes the item id.
                    if(data != null) {
                        String id = data.getString("id");
                        userBinder = new Userboard();
                        userBinder.setItemId(id);
                        userBinder.setObjectId(binderSdk.getUserId());
                    }

                    if(callback != null) {
                        callback.onCompleted(userBinder);
                    }
                } else {
                    if(callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * 创建一个Binder
     * @param name Binder名称
     * @param callback 回调函数
     */
    @Override
    public void createBinder(String name, AsyncCallbacks.Callback<Userboard> callback) {
        // This is the same as createBinder with restricted set to false.
        createBinder(name, false, callback);
    }

    /**
     * 创建一个Binder
     * @param name Binder名称
     * @param restricted 是否受限
     * @param callback 回调函数
     */
    @Override
    public void createBinder(String name, boolean restricted, final AsyncCallbacks.Callback<Userboard> callback) {
        // The request sets no object id. Only the name, and the restricted flag when true, are
        // sent.
        JsonRequest request = new JsonRequest("CREATE_BOARD");
        String requestId = UUID.randomUUID().toString();
        request.setRequestId(requestId);
        // A null name is sent as an empty string, so the "name" key is always present.
        request.putData("name", name == null ? "" : name);
        // The flag is added only when true. A false value leaves the key out of the request
        // entirely.
        if(restricted)
            request.putData("is_restricted", restricted);
        Log.i(TAG, "createBinder(), request={}", request);

        binderSdk.sendRequestWithHandler(request, new BelrazoSdk.ResponseHandler(){
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                handleBinderResponse(response, callback);
            }
        });
    }

    /**
     * 创建一个会话，不直接邀请
     * @param invitees 邀请的用户列表
     * @param callback 回调函数
     */
    @Deprecated
    @Override
    public void createBinderLegacy(InviteesVO invitees, AsyncCallbacks.Callback<Userboard> callback) {
        // This is startConversation with directly set to false.
        startConversation(invitees, false, callback);
    }

    /**
     * 创建一个会话
     * @param invitees 邀请的用户列表
     * @param directly 是否直接邀请
     * @param callback 回调函数
     */
    @Override
    public void startConversation(InviteesVO invitees, boolean directly, AsyncCallbacks.Callback<Userboard> callback) {
        // Throws before any request is built, unlike inviteMembers and retrieveConversations,
        // which log and return.
        if(invitees == null) {
            throw new IllegalArgumentException("invitees must not be null");
        }
        JsonRequest request = new JsonRequest("CREATE_CONVERSATION");
        String requestId = UUID.randomUUID().toString();
        request.setRequestId(requestId);
        List<String> emails = invitees.getEmails();
        if(emails != null && !emails.isEmpty()) {
            request.putData("emails", emails);
        }

        List<String> userIds = invitees.getUserIds();
        if(userIds != null && !userIds.isEmpty()) {
            request.putData("user_ids", userIds);
        }

        List<String> uniqueIds = invitees.getUniqueIds();
        if(uniqueIds != null && !uniqueIds.isEmpty()) {
            request.putData("unique_ids", uniqueIds);
        }
        // Each org key becomes one entry pairing it with its unique ids. For example, {"o1":
        // ["u1", "u2"]} becomes [{org_id: "o1", unique_ids: ["u1", "u2"]}]. Entries follow the key
        // order of the map passed in.
        Map<String, List<String>> orgIds = invitees.getOrgIds();
        if(orgIds != null && !orgIds.isEmpty()) {
            List<Map<String, Object>> crossOrgArray = new ArrayList<Map<String, Object>>();
            Set<String> ks = orgIds.keySet();
            for(String orgId : ks)
            {
                Map<String, Object> crossOrg = new HashMap<String, Object>();
                crossOrg.put("org_id", orgId);
                crossOrg.put("unique_ids", orgIds.get(orgId));
                crossOrgArray.add(crossOrg);
            }

            request.putData("cross_org_unique_ids", crossOrgArray);
        }

        // Sent whether true or false, unlike the identifier lists, which are added only when
        // non-empty.
        request.putOption("invite_directly", directly);
        Log.i(TAG, "startConversation(), request={}", request);

        binderSdk.sendRequestWithHandler(request, new BelrazoSdk.ResponseHandler(){

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // Success returns the cached Userboard for the new id if one exists, otherwise a
                // fresh one. See handleBinderResponse.
                handleBinderResponse(response, callback);
            }
        });
    }

    /**
     * 获取与邀请人匹配的已有会话。
     * @param inviteesVO 邀请人
     * @param callback 返回Binder列表
     */
    @Override
    public void retrieveConversations(InviteesVO inviteesVO, final AsyncCallbacks.Callback<List<Userboard>> callback) {
        // A null argument logs and returns without calling the callback.
        if(inviteesVO == null) {
            Log.w(TAG, "retrieveConversations(), <inviteesVO> cannot be null!!");
            return;
        }
        JsonRequest req = new JsonRequest("GET_CONVERSATION");
        req.setRequestId(UUID.randomUUID().toString());
        // The current user is the request's object, and each returned board is built with that
        // same user id.
        req.setObjectId(binderSdk.getUserId());
        List<String> emails = inviteesVO.getEmails();
        if(emails != null && !emails.isEmpty()) {
            req.putData("emails", emails);
        }
        List<String> userIds = inviteesVO.getUserIds();
        if(userIds != null && !userIds.isEmpty()) {
            req.putData("user_ids", userIds);
        }
        List<String> uniqueIds = inviteesVO.getUniqueIds();
        if(uniqueIds != null && !uniqueIds.isEmpty()) {
            req.putData("unique_ids", uniqueIds);
        }
        Map<String, List<String>> orgIds = inviteesVO.getOrgIds();
        if(orgIds != null && !orgIds.isEmpty()) {
            List<Map<String, Object>> crossOrgArray = new ArrayList<Map<String, Object>>();
            Set<String> ks = orgIds.keySet();
            for(String orgId : ks)
            {
                Map<String, Object> crossOrg = new HashMap<String, Object>();
                crossOrg.put("org_id", orgId);
                crossOrg.put("unique_ids", orgIds.get(orgId));
                crossOrgArray.add(crossOrg);
            }

            req.putData("cross_org_unique_ids", crossOrgArray);
        }
        Log.i(TAG, "retrieveConversations(), req={}", req);

        binderSdk.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler(){

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                JsonResponse.ResultType code = response.getResultType();
                if(code == JsonResponse.ResultType.SUCCESS) {
                    // The callback receives an empty list on success when the reply has no data or
                    // no "boards" list. The boards built here are not added to binderCache.
                    List<Userboard> binders = new ArrayList<Userboard>();
                    JsonData data = response.getData();
                    if(data != null) {
                        List<JsonData> dataBinders = data.getDataList("boards");
                        if (dataBinders != null) {
                            for (JsonData item : dataBinders) {
                                String id = item.getString("id");

                                Userboard binder = new Userboard();
                                binder.setItemId(id);
                                binder.setObjectId(binderSdk.getUserId());

                                binders.add(binder);
                            }
                        }
                    }

                    if(callback != null) {
                        callback.onCompleted(binders);
                    }
                } else {
                    if(callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    

    /**
     * 监听连接状态变化，通过回调返回状态值：
     * 0 无，1 已连接，2 已断开，3 连接中或重连中。
     */
    @Override
    public void retrieveUnreadCount(final AsyncCallbacks.Callback<Integer> callback) {
        // Only one status listener from this class is registered at a time. The previous one is
        // removed before the new one replaces it in the field.
        if(connectionStateListener != null) {
            binderSdk.removeStatusListener(connectionStateListener);
        }
        connectionStateListener = new BelrazoSdk.StatusListener(){
            @Override
            public void onStatusChanged(BelrazoSdk.ConnectionState state, BelrazoSdk.ProxyError type, BelrazoSdk.ErrorType errorType) {
                // Maps the SDK state to an integer for the callback: NONE is 0, CONNECTED is 1,
                // DISCONNECTED is 2, and CONNECTING or RECONNECTING is 3. Each state change
                // produces one callback.
                switch(state) {
                    case NONE: {
                        callback.onCompleted(0);
                        break;
                    }
                    case CONNECTED: {
                        callback.onCompleted(1);
                        break;
                    }
                    case DISCONNECTED: {
                        callback.onCompleted(2);
                        break;
                    }
                    case CONNECTING:
                    case RECONNECTING: {
                        callback.onCompleted(3);
                        break;
                    }
                    // Any other state is ignored, and the callback does not run.
                    default:
                        break;
                }
            }
        };
        // The listener stays registered until this method runs again or stop removes it.
        binderSdk.addStatusListener(connectionStateListener);
    }

    /**
     * 清除Userboard的未读标记。
     * @param userBinder Userboard
     * @param callback 回调函数
     */
    @Override
    public void markBinderAsRead(Userboard userBinder, final AsyncCallbacks.Callback<Void> callback) {
        String requestId = UUID.randomUUID().toString();
        JsonRequest request = new JsonRequest("USER_CLEAR_USERBOARD_UNREAD_BADGE");
        request.setRequestId(requestId);
        // Both ids come from the passed board. The object id goes on the request and the item id
        // is sent as "userboard_id".
        request.setObjectId(userBinder.getObjectId());
        request.putData("userboard_id", userBinder.getItemId());
        Log.i(TAG, "markBinderAsRead(), request={}", request);
        binderSdk.sendRequestWithHandler(request, new BelrazoSdk.ResponseHandler(){

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if(response.getResultType() == JsonResponse.ResultType.SUCCESS) {
                    if(callback != null) {
                        // Success carries no payload, so the callback gets null.
                        callback.onCompleted(null);
                    }
                } else {
                    if(callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * 收藏或取消收藏Userboard
     * @param userBinder 留言板
     * @param isFavorite 为true时收藏，false时取消收藏
     * @param callback 回调函数
     */
    @Override
    public void markBinderAsFavorite(final Userboard userBinder, boolean isFavorite, final AsyncCallbacks.Callback<Void> callback) {
        Log.i(TAG, "markBinderAsFavorite()");
        String requestId = UUID.randomUUID().toString();
        // The boolean picks the request type. Both types carry the same object id and item id
        // taken from the board.
        JsonRequest request = new JsonRequest(isFavorite ? "FAVORITE_BOARD" : "UNFAVORITE_BOARD");
        request.setRequestId(requestId);
        request.setObjectId(userBinder.getObjectId());
        request.setItemId(userBinder.getItemId());
        Log.i(TAG, "markBinderAsFavorite(), request={}", request);
        binderSdk.sendRequestWithHandler(request, new BelrazoSdk.ResponseHandler(){

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // The response is logged before it is checked, so errors show up in the log as
                // well as in onError.
                Log.i(TAG, "markBinderAsFavorite(), response={}", response);
                if(response.getResultType() == JsonResponse.ResultType.SUCCESS) {
                    if(callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if(callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }



    /**
     * 设置消息免打扰
     * mute为true时开启，为false时关闭
     * @param userBinder 留言板
     * @param mute 免打扰状态
     * @param callback 回调函数
     */
    @Override
    public void muteBinder(final Userboard userBinder, boolean mute, final AsyncCallbacks.Callback<Void> callback) {
        Log.i(TAG, "mute()");
        String requestId = UUID.randomUUID().toString();
        // As in markBinderAsFavorite, the flag only switches the request type. The ids sent are
        // the same either way.
        JsonRequest request = new JsonRequest(mute ? "MUTE_BOARD" : "UNMUTE_BOARD");
        request.setRequestId(requestId);
        request.setObjectId(userBinder.getObjectId());
        request.setItemId(userBinder.getItemId());
        Log.i(TAG, "mute(), request={}", request);
        binderSdk.sendRequestWithHandler(request, new BelrazoSdk.ResponseHandler(){

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.i(TAG, "mute(), response={}", response);
                if(response.getResultType() == JsonResponse.ResultType.SUCCESS) {
                    if(callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if(callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * 接受Binder
     * @param userBinder 留言板
     * @param callback 回调函数
     */
    @Override
    public void acceptBinder(Userboard userBinder, final AsyncCallbacks.Callback<Void> callback) {
        Log.i(TAG, "acceptBinder()");
        // The accept request carries the binder id as "id", through sendRequest.
        sendRequest(userBinder, "ACCEPT_BOARD", new BelrazoSdk.ResponseHandler(){

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.i(TAG, "acceptBinder(), response={}", response);
                if(response.getResultType() == JsonResponse.ResultType.SUCCESS) {
                    if(callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if(callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * 拒绝Binder
     * @param userBinder 留言板
     * @param callback 回调函数
     */
    @Override
    public void declineBinder(Userboard userBinder, final AsyncCallbacks.Callback<Void> callback) {
        Log.i(TAG, "declineBinder()");
        // Identical to acceptBinder except for the request type. sendRequest fills in the board's
        // object id and board id.
        sendRequest(userBinder, "DECLINE_BOARD", new BelrazoSdk.ResponseHandler(){

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.i(TAG, "declineBinder(), response={}", response);
                if(response.getResultType() == JsonResponse.ResultType.SUCCESS) {
                    if(callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if(callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * 删除Binder
     * @param userBinder 留言板
     * @param callback 回调函数
     */
    @Override
    public void deleteBinder(Userboard userBinder, final AsyncCallbacks.Callback<Void> callback) {
        Log.i(TAG, "deleteBinder()");
        String requestId = UUID.randomUUID().toString();
        JsonRequest request = new JsonRequest("DELETE_BOARD");
        request.setRequestId(requestId);
        // The board id is sent under "object_id" in the data, and no request-level object id is
        // set.
        request.putData("object_id", userBinder.getBoardId());
        Log.i(TAG, "deleteBinder(), request={}", request);
        binderSdk.sendRequestWithHandler(request, new BelrazoSdk.ResponseHandler(){

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.i(TAG, "deleteBinder(), response={}", response);
                if(response.getResultType() == JsonResponse.ResultType.SUCCESS) {
                    if(callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if(callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * 给Userboard添加成员
     * @param userBinder 用户留言板
     * @param invitees 邀请的人
     * @param notification 访问权限类型
     * @param msg 邀请消息
     * @param emailOff 是否关闭邮件通知
     * @param directly 是否直接邀请
     * @param callback 回调函数
     */
    @Override
    public void inviteMembers(Userboard userBinder, InviteesVO invitees, int notification, String msg, boolean emailOff, boolean directly, final AsyncCallbacks.Callback<Void> callback) {
        // Either argument being null logs and returns, and the callback is never called.
        if(userBinder == null || invitees == null) {
            Log.w(TAG, "inviteMembers(), <binder> or <invitees> cannot be null!");
            return;
        }

        JsonRequest request = new JsonRequest("BOARD_INVITE");
        String requestId = UUID.randomUUID().toString();
        request.setRequestId(requestId);
        // Here the request object is the board itself, not the current user as in the query
        // methods.
        request.setObjectId(userBinder.getBoardId());

        // When the SDK reports this board as off, the request is marked silent.
        if(binderSdk.isBinderOff(userBinder.getBoardId())) {
            request.setSilent(true);
        }

        // The integer is sent unchanged as "access_type". This method does not check its range.
        request.putData("access_type", Integer.valueOf(notification));

        //邮件|用户ID|唯一ID|团队ID
        List<String> emails = invitees.getEmails();
        if(emails != null && !emails.isEmpty()) {
            request.putData("emails", emails);
        }
        List<String> userIds = invitees.getUserIds();
        if(userIds != null && !userIds.isEmpty()) {
            request.putData("user_ids", userIds);
        }
        List<String> uniqueIds = invitees.getUniqueIds();
        if(uniqueIds != null && !uniqueIds.isEmpty()) {
            request.putData("unique_ids", uniqueIds);
        }
        List<String> teamIds = invitees.getTeamIds();
        if(teamIds != null && !teamIds.isEmpty()) {
            request.putData("team_ids", teamIds);
        }
        Map<String, List<String>> orgIds = invitees.getOrgIds();
        if(orgIds != null && !orgIds.isEmpty()) {
            List<Map<String, Object>> crossOrgArray = new ArrayList<Map<String, Object>>();
            Set<String> ks = orgIds.keySet();
            for(String orgId : ks)
            {
                Map<String, Object> crossOrg = new HashMap<String, Object>();
                crossOrg.put("org_id", orgId);
                crossOrg.put("unique_ids", orgIds.get(orgId));
                crossOrgArray.add(crossOrg);
            }

            request.putData("cross_org_unique_ids", crossOrgArray);
        }
        // A null or empty message leaves the "message" key out.
        if(!StringUtils.isEmpty(msg)) {
            request.putData("message", msg);
        }
        // Both options are always present in the request, with the values given.
        request.putOption("email_off", emailOff);
        // 是否直接发送邀请
        request.putOption("invite_directly", directly);
        Log.i(TAG, "inviteMembers(), request={}", request);

        binderSdk.sendRequestWithHandler(request, new BelrazoSdk.ResponseHandler(){

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                JsonResponse.ResultType code = response.getResultType();
                if(code == JsonResponse.ResultType.SUCCESS) {
                    if(callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if(callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * 检测是否存在外部成员
     */
    @Override
    public void checkExternalMembers(InviteesVO inviteesVO, InvitationListener callback) {
        if(inviteesVO == null) {
            Log.w(TAG, "checkIfExistExternalMembers(), <inviteesVO> cannot be null");
            return;
        }

        // 标识
        List<String> emails = inviteesVO.getEmails();
        List<String> userIds = inviteesVO.getUserIds();
        List<String> uniqueIds = inviteesVO.getUniqueIds();

        JsonRequest request = new JsonRequest("CONVERSATION_CHECK_USER_ISRESTRICT");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderSdk.getUserId());
        // Only emails, user ids and unique ids count here. Team ids and org ids in the argument
        // are not read.
        boolean hasEmails = (emails != null && emails.size() > 0);
        if(hasEmails) {
            request.putData("emails", emails);
        }

        boolean hasUserIds = (userIds != null && userIds.size() > 0);
        if(hasUserIds) {
            request.putData("user_ids", userIds);
        }


        boolean hasUniqueIds = (uniqueIds != null && uniqueIds.size() > 0);
        if(hasUniqueIds) {
            request.putData("unique_ids", uniqueIds);
        }
        Log.i(TAG, "checkIfExistExternalMembers(), request={}", request);

        // The request is built and logged but not sent when all three lists are empty. The
        // callback then gets (false, null). For example, an InviteesVO holding only team ids takes
        // this path.
        if(!hasEmails && !hasUserIds && !hasUniqueIds) {
            if(callback != null) {
                callback.onOrgCheckResult(false, null);
            }
            return;
        }

        binderSdk.sendRequestWithHandler(request, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // A successful reply reports true with no invitees.
                if (response.isSuccess()) {
                    if (callback != null) {
                        callback.onOrgCheckResult(true, null);
                    }
                } else {
                    // A failed reply reports false together with the identifiers the server
                    // returned under "emails", "user_ids" and "unique_ids". Empty lists are left
                    // unset, and missing data gives an empty InviteesVO.
                    InviteesVO invitees = new InviteesVO();
                    JsonData data = response.getData();
                    if (data != null) {
                        List<String> emails = data.getStringList("emails");
                        List<String> userIds = data.getStringList("user_ids");
                        List<String> uniqueIds = data.getStringList("unique_ids");
                        if (emails != null && emails.size() > 0)
                            invitees.setEmails(emails);
                        if (userIds != null && userIds.size() > 0)
                            invitees.setUserIds(userIds);
                        if (uniqueIds != null && uniqueIds.size() > 0)
                            invitees.setUniqueIds(uniqueIds);
                    }

                    if (callback != null) {
                        callback.onOrgCheckResult(false, invitees);
                    }
                }
            }
        });
    }

    /**
     * 从服务器上处理当前的Binder。
     * @param response 服务器响应
     * @param callback 回调函数
     */
    private void handleBindersResponse(JsonResponse response, AsyncCallbacks.Callback<Collection<Userboard>> callback) {
        // Entries are merged into the cache and nothing is removed. A board missing from a later
        // full reply stays cached until a DELETE update or stop clears it.
        if(response.getResultType() == JsonResponse.ResultType.SUCCESS) {
            List<JsonData> boards = response.getData().getDataList("boards");
            if(boards != null) {
                for(JsonData item : boards) {
                    String id = item.getString("id");
                    Userboard userBinder = new Userboard();
                    userBinder.setItemId(id);
                    userBinder.setObjectId(binderSdk.getUserId());
                    // A repeated id replaces the cached entry with a new Userboard object. ADD in
                    // handleBindersUpdate works differently and keeps the existing instance.
                    binderCache.put(id, userBinder);
                }
            }

            if(callback != null) {
                // HashMap.values() is a view backed by the cache, so a caller holding it sees
                // later additions and removals.
                callback.onCompleted(binderCache.values());
            }
        } else {
            if(callback != null) {
                // Errors here report code 0 and the whole response text, not the server's error
                // code and description.
                callback.onError(0, response.toString());
            }
        }
    }

    /*
     * 新创建、有更新或被删除的Binder都会走这个逻辑。
     */
    private void handleBindersUpdate(JsonResponse response) {
        // Non-success responses are dropped without any notification. Each board in a success
        // reply is sorted by its "operation" string into added, updated or deleted.
        if(response.getResultType() == JsonResponse.ResultType.SUCCESS) {
            JsonData data = response.getData();
            List<JsonData> boards = data.getDataList("boards");
            List<Userboard> addedArray = null;
            List<Userboard> updatedArray = null,deletedArray = null;
            if(boards != null) {
                for(JsonData item : boards) {
                    String id = item.getString("id");
                    String operation = item.getString("operation");
                    // An ADD for an id already cached reuses that instance, so earlier references
                    // stay valid. Otherwise a new board is created and cached.
                    if("ADD".equals(operation)) {
                        Userboard userBinder = binderCache.get(id);
                        if(userBinder == null) {
                            userBinder = new Userboard();
                            userBinder.setItemId(id);
                            userBinder.setObjectId(binderSdk.getUserId());
                            binderCache.put(id, userBinder);
                        }
                        if(addedArray == null) {
                            addedArray = new ArrayList<Userboard>();
                        }
                        addedArray.add(userBinder);
                    } else if("UPDATE".equals(operation)) {
                        Userboard userBinder = binderCache.get(id);
                        if (userBinder != null) {
                            if (updatedArray == null) {
                                updatedArray = new ArrayList<Userboard>();
                            }
                            updatedArray.add(userBinder);
                        }
                    } else if("DELETE".equals(operation)) {
                        // DELETE removes the entry and reports it only if it was cached. For
                        // example, with "c" cached, the replies [a: ADD, b: UPDATE (b not cached),
                        // c: DELETE] give created [a], no update call and deleted [c].
                        Userboard userBinder = binderCache.remove(id);
                        if(userBinder != null) {
                            if(deletedArray == null) {
                                deletedArray = new ArrayList<Userboard>();
                            }
                            deletedArray.add(userBinder);
                        }
                    }
                }

                // The listener is called at most once per category per response, in the order
                // created, updated, deleted, and only for non-empty lists. Operations other than
                // ADD, UPDATE and DELETE produce no call.
                if(listener != null){
                    if(addedArray != null && !addedArray.isEmpty()){
                        listener.onUserBindersCreated(addedArray);
                    }
                    if(updatedArray != null && !updatedArray.isEmpty()) {
                        listener.onUserBindersUpdated(updatedArray);
                    }
                    if(deletedArray != null && !deletedArray.isEmpty()){
                        listener.onUserBindersDeleted(deletedArray);
                    }
                }
            }
        }
    }
    
    private <T> void sendRequest(Userboard userBinder, String type, BelrazoSdk.ResponseHandler listener) {
        Log.i(TAG, "sendRequest(), type={}", type);
        // An empty type throws before any request is built or sent.
        if(StringUtils.isEmpty(type)) {
            throw new IllegalArgumentException("<type> must not be empty");
        }
        String requestId = UUID.randomUUID().toString();
        JsonRequest request = new JsonRequest(type);
        request.setRequestId(requestId);
        // The object id comes from the board, and the board id is sent as "id". Only acceptBinder
        // and declineBinder use this helper.
        request.setObjectId(userBinder.getObjectId());
        request.putData("id", userBinder.getBoardId());
        Log.i(TAG, "sendRequest(), request={}", request);

        binderSdk.sendRequestWithHandler(request, listener);
    }

    /**
     * On success the reply's "id" is looked up in binderCache and the cached instance is returned
     * if present. Otherwise a new Userboard is built but not cached, so a later ADD from the
     * subscription creates a different instance for the same id.
     */
    private void handleBinderResponse(JsonResponse response, AsyncCallbacks.Callback<Userboard> callback) {
        JsonResponse.ResultType code = response.getResultType();
        if(code == JsonResponse.ResultType.SUCCESS) {
            String id = response.getData().getString("id");
            Userboard binder = binderCache.get(id);
            if(binder == null) {
                binder = new Userboard();
                binder.setItemId(id);
                binder.setObjectId(binderSdk.getUserId());
            }
            if(callback != null) {
                callback.onCompleted(binder);
            }
        } else {
            if(callback != null) {
                // Failures pass on the server's error code and description, unlike
                // handleBindersResponse, which reports code 0.
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }
}
