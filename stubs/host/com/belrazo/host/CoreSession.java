package com.belrazo.host;

import com.belrazo.host.CoreStore.Node;
import com.belrazo.host.CoreStore.Obj;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for one instance of the native binder core (what nativeInit creates): it answers the
 * app's JSON requests from the shared CoreStore in the core's reply format ("[10000]{...}",
 * "[10001]{...}" pending, "[10002]{"code":"RESPONSE_FAILED",...}"), keeps the subscriptions the
 * requests open, pushes their updates through the Pusher, and reads properties for the entities.
 * Every answer is computed from the requests received; unknown request types are acknowledged.
 */
public class CoreSession {
    public interface Pusher {
        void push(String requestId, String response);
    }

    static class Sub {
        String id;
        String type;
        String objectId;
        String itemId;
        String list;
        Set<String> filters = new HashSet<>();
        long from;
        long to;
    }

    private static final Set<String> ID_ARRAY_LISTS = new HashSet<>(Arrays.asList("todos", "folders", "files"));
    private static final Set<String> PARENTED = new HashSet<>(Arrays.asList("files", "folders", "pages",
            "elements", "todo_activities", "todo_references", "file_activities", "signee", "entries", "effected_users"));

    final CoreStore store;
    private final Pusher pusher;
    private final String domainUrl;
    private String userId;
    private final Map<String, Sub> subs = new LinkedHashMap<>();
    private String userStateId;

    public CoreSession(CoreStore store, Pusher pusher, String domainUrl) {
        this.store = store;
        this.pusher = pusher;
        this.domainUrl = domainUrl == null ? "" : domainUrl;
        store.sessions.add(this);
    }

    public void close() {
        store.sessions.remove(this);
        subs.clear();
    }

    // ---------------------------------------------------------------- replies

    static String ok(Object data) {
        JSONObject o = new JSONObject();
        try {
            o.put("code", "RESPONSE_SUCCESS");
            o.put("data", data == null ? new JSONObject() : data);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return "[10000]" + o;
    }

    static String fail(int detailCode, String description) {
        JSONObject o = new JSONObject();
        try {
            o.put("code", "RESPONSE_FAILED");
            o.put("error", new JSONObject().put("detail_code", detailCode).put("description", description));
            o.put("data", new JSONObject());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return "[10002]" + o;
    }

    static String pending() {
        return "[10001]{\"code\":\"RESPONSE_PENDING\"}";
    }

    private static String body(String reply) {
        return reply.substring(reply.indexOf(']') + 1);
    }

    private void push(String requestId, JSONObject data) {
        pusher.push(requestId, body(ok(data)));
    }

    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i + 1 < kv.length; i += 2) {
                o.put((String) kv[i], kv[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    private static JSONArray idList(List<Node> nodes, String... extraKeys) {
        JSONArray a = new JSONArray();
        for (Node n : nodes) {
            JSONObject e = obj("id", n.id);
            for (String k : extraKeys) {
                Object v = n.props.get(k);
                if (v != null) {
                    try {
                        e.put(k, v);
                    } catch (JSONException ignored) {
                    }
                }
            }
            a.put(e);
        }
        return a;
    }

    private static JSONArray ids(List<Node> nodes) {
        JSONArray a = new JSONArray();
        for (Node n : nodes) {
            a.put(n.id);
        }
        return a;
    }

    // ---------------------------------------------------------------- requests

    /**
     * Answers one request in the core's "[code]body" form.
     */
    public String handle(String text) {
        JSONObject req;
        try {
            req = new JSONObject(text);
        } catch (JSONException e) {
            return fail(400, "invalid request");
        }
        String type = req.optString("type", "");
        String id = req.optString("request_id", "");
        String objectId = req.optString("object_id", "");
        String itemId = req.optString("item_id", "");
        JSONObject data = req.optJSONObject("data");
        if (data == null) {
            data = new JSONObject();
        }
        JSONObject options = req.optJSONObject("options");
        boolean subscribe = options != null && options.optBoolean("is_subscribe");
        try {
            return dispatch(type, id, objectId, itemId, data, options, req.optJSONArray("filters"), subscribe);
        } catch (JSONException e) {
            return fail(400, e.getMessage());
        }
    }

    private String dispatch(String type, String id, String objectId, String itemId, JSONObject data,
                            JSONObject options, JSONArray filters, boolean subscribe) throws JSONException {
        switch (type) {
            // connection and session
            case "SUBSCIBE_NETWORK_STATE":
                addSub(id, type, "", "", null, null);
                push(id, obj("state", "NETWORK_STATE_CONNECTED", "ERROR_CODE", 0, "ERROR_CODE_TYPE", 0));
                return ok(null);
            case "SUBSCRIBE_USER_STATE":
                userStateId = id;
                addSub(id, type, "", "", null, null);
                pushUserState(userId == null ? "USER_STATE_NONE" : "USER_STATE_ONLINE");
                return ok(null);
            case "SUBSCRIBE_GROUP_STATE":
            case "SUBSCIBE_CLOUD_STORAGE_USAGE_STATUS":
            case "SUBSCIBE_GCM_PUSH_NOTIFICATION":
                addSub(id, type, "", "", null, null);
                return ok(null);
            case "UNSUBSCRIBE_GROUP_STATE":
            case "UNSUBSCIBE_CLOUD_STORAGE_USAGE_STATUS":
            case "UNSUBSCIBE_GCM_PUSH_NOTIFICATION":
                subs.remove(id);
                return ok(null);
            case "UPDATE_DEVICE_TOKEN":
                if (userId != null) {
                    me().props.put("device_token", data.optString("device_token"));
                }
                return ok(null);
            case "UPLOAD_CRASH_REPORT_FILE":
                return uploadCrashReport(data.optString("crash_file"));
            case "enter_foreground":
            case "SAVE_CACHE":
                return ok(null);
            case "LOGIN":
                return login(id, data);
            case "REGISTER":
                return register(id, data);
        }
        if (userId == null) {
            return fail(110, "not signed in");
        }
        switch (type) {
            case "LOGOUT":
                // like LOGIN: the user state reaches the app before the request's own success
                userId = null;
                pushUserState("USER_STATE_NONE");
                push(id, null);
                return pending();
            case "GET_USER_CAP":
            case "GET_MEET_OWNER_USER_CAP": {
                JSONObject account = store.findAccount("user_id", userId);
                JSONObject cap = account == null ? null : account.optJSONObject("user_cap");
                return ok(obj("user_cap", cap == null ? new JSONObject() : cap));
            }
            case "GET_PLAN_PACK_INFO":
                if (store.planPack == null) {
                    return fail(404, "no plan information");
                }
                // the core asks its server: the plans (a JSON text) arrive as a push
                push(id, obj("plan_pack_info", store.planPack.toString()));
                return pending();
            case "RETRIEVE_PROPERTY":
                return retrieveProperty(objectId, itemId, data);
            case "READ_APP_RESOURCE":
                return fail(404, "resource not found: " + data.optString("url"));
            case "UPDATE_ME":
            case "UPDATE_ME_EMAIL":
            case "UPDATE_ME_UPDATE_INITIALS":
            case "UPDATE_ME_UPDATE_SIGNATURE":
            case "UPDATE_ME_UPDATE_THUMBNAIL":
                return updateMe(type, data);
            case "UPDATE_ME_CLEAR_INITIALS":
                return clearMe("initials", "has_initials");
            case "UPDATE_ME_CLEAR_SIGNATURE":
            case "USER_DELETE_SINGATURE":
                return clearMe("signature", "has_signature");
            case "UPDATE_ME_CLEAR_THUMBNAIL":
                return clearMe("picture", null);
            case "RETRIEVE_TIMELINE_V1":
                return timeline(id, filters, subscribe);
            case "RETRIEVE_BOARD_FEEDS_V1": {
                Obj board = store.find(objectId);
                if (board == null) {
                    return fail(404, "board not found");
                }
                if (subscribe) {
                    addSub(id, type, objectId, "", "feeds", filters);
                }
                readFeeds(userboardOf(userId, objectId));
                return ok(ids(store.list(board, "feeds", null)));
            }
            case "RETRIEVE_LIST":
                return retrieveList(id, objectId, itemId, data.optString("property"), options, filters, subscribe);
            case "CREATE_BOARD":
                return createBoard(data.optString("name"), false, data, false);
            case "CREATE_CONVERSATION":
                return createBoard("", true, data, options != null && options.optBoolean("invite_directly"));
            case "DUPLICATE_BOARD":
                return duplicateBoard(data);
            case "UPDATE_BOARD":
                return updateBoard(objectId, data);
            case "UPLOAD_BOARD_COVER":
                return setBoardProps(objectId, "cover_path", data.optString("cover_path"));
            case "DELETE_BOARD":
                return deleteBoard(data.optString("object_id", objectId));
            case "ACCEPT_BOARD":
                // ACCEPT_BOARD and DECLINE_BOARD name the board ("id"); DELETE_USERBOARD the userboard
                return setUserboard(userId, userboardIdOf(data.optString("id")), "status", 20);
            case "DECLINE_BOARD":
                return removeUserboard(userboardIdOf(data.optString("id")));
            case "DELETE_USERBOARD":
                return removeUserboard(data.optString("id", data.optString("userboard_id")));
            case "FAVORITE_BOARD":
                return setUserboard(objectId, itemId, "is_favorite", true);
            case "UNFAVORITE_BOARD":
                return setUserboard(objectId, itemId, "is_favorite", false);
            case "MUTE_BOARD":
                return setUserboard(objectId, itemId, "is_notification_off", true);
            case "UNMUTE_BOARD":
                return setUserboard(objectId, itemId, "is_notification_off", false);
            case "USER_CLEAR_USERBOARD_UNREAD_BADGE":
                readFeeds(me().items.get(data.optString("userboard_id")));
                return setUserboard(userId, data.optString("userboard_id"), "feed_unread_count", 0L);
            case "ASSIGN_BOARD_TO_CATEGORY":
                return setUserboard(userId, itemId, "category", data.optString("category_id"));
            case "USER_QUERY_USERBOARD_BY_BOARD_ID": {
                Node ub = userboardOf(userId, data.optString("id"));
                return ub == null ? fail(404, "board not found") : ok(obj("id", ub.id));
            }
            case "USER_QUERY_USERBOARD_BY_MEET_KEY": {
                Obj board = boardByMeetKey(data.optString("meet_key"));
                Node ub = board == null ? null : userboardOf(userId, board.id);
                return ub == null ? fail(404, "meet not found") : ok(obj("id", ub.id));
            }
            case "GET_CONVERSATION":
            case "GET_SIMILAR_BOARD":
                return findConversations(data, "GET_CONVERSATION".equals(type));
            case "CONVERSATION_CHECK_USER_ISRESTRICT":
                return ok(obj("emails", new JSONArray(), "user_ids", new JSONArray(), "unique_ids", new JSONArray()));
            case "SEARCH_BOARD":
                return searchBoards(data);
            case "SEARCH_BOARD_CONTENT":
                return searchContent(objectId, data);
            case "BOARD_INVITE":
            case "MEET_INVITE":
            case "MEET_INVITE_IN_MEET":
                return invite(objectId, data);
            case "BOARD_EXPEL_USER":
                return expel(objectId, data.optString("user_id"));
            case "BOARD_UPDATE_USER":
                return setItem(objectId, itemId, "access_type", data.optInt("access_type"));
            case "BOARD_SET_OWNER_DELEGATE":
                return setItem(objectId, itemId, "is_owner_delegate", data.optBoolean("is_owner_delegate"));
            case "BOARD_CREATE_TAG":
            case "BOARD_CREATE_OR_UPDATE_TAG":
                return createTags(objectId, data.optJSONArray("tags"));
            case "SUBSCRIBE_BOARD": {
                Obj board = store.find(objectId);
                if (board == null) {
                    return fail(1001, "board not found");
                }
                addSub(id, type, objectId, "", null, filters);
                // a core loads the board on its own thread: every state arrives as a push
                push(id, obj("state", "BOARD_STATE_READY"));
                push(id, obj("state", Boolean.TRUE.equals(board.props.get("is_meet")) ? "MEET_STATE_UPTODATE" : "BOARD_STATE_UPTODATE"));
                return pending();
            }
            case "BOARD_SEND_TYPING_INDICATION": {
                Obj board = store.find(objectId);
                Node self = memberOf(board, userId);
                if (self == null) {
                    return fail(404, "not a member of the board");
                }
                boardEvent(board, obj("name", "BOARD_USER_IS_TYPING", "boarduser_id", self.id, "timestamp", store.now()));
                return ok(null);
            }
            case "BOARD_GET_BOTS":
                return ok(obj("bots", new JSONArray()));
            case "GET_ORG_GROUP_CAP":
                return ok(obj("group_cap", new JSONObject()));
            case "CREATE_COMMENT":
            case "CREATE_INSTANT_COMMENT":
            case "UPLOAD_COMMENT":
                return createComment("CREATE_INSTANT_COMMENT".equals(type) ? data.optString("to_board_id") : objectId, data);
            case "UPDATE_COMMENT":
                return updateComment(objectId, data.optString("comment_id"), data);
            case "DELETE_COMMENT":
                return deleteItem(objectId, data.optString("comment_id"), true);
            case "FEED_SET_FAVORITE":
                return setItem(objectId, itemId, "is_favorite", true);
            case "FEED_REMOVE_FAVORITE":
                return setItem(objectId, itemId, "is_favorite", false);
            case "FEED_SET_STATUS":
                return decideInvite(objectId, itemId, data.optInt("status"));
            case "GET_UPLOAD_FEED_ID":
                return ok(obj("upload_feed_id", store.newId("F"), "upload_file_id", store.newId("I")));
            case "GET_RESOURCE_PUBLIC_URL":
            case "GET_PAGES_FILES_FOLDERS_PUBLIC_URL":
            case "GET_MEET_RECORDING_PUBLIC_URL": {
                String url = domainUrl + "/board/" + objectId + "/view/" + store.newId("T");
                return ok(obj("url", url, "download_url", url + "?download=1&t=" + userId, "picture_url", url + "/picture"));
            }
            case "CREATE_TODO":
                return createTodo(objectId, data);
            case "UPDATE_TODO":
                return updateTodo(objectId, itemId, data);
            case "DELETE_TODO":
                return todoAction(objectId, data.optString("todo_id", itemId), 603,
                        deleteItem(objectId, data.optString("todo_id", itemId), false));
            case "ASSIGN_TODO":
                return todoAction(objectId, itemId, 604,
                        setItem(objectId, itemId, "assignee", data.optString("assignee_item_id")));
            case "TODO_SET_REMINDER":
                return setReminder(objectId, itemId, data.optLong("reminder_time"));
            case "CREATE_TODO_COMMENT":
                return createChild(objectId, itemId, "todo_activities", "A", data, "comment_count", "text");
            case "UPDATE_TODO_COMMENT":
                return setItem(objectId, itemId, "text", data.optString("text"));
            case "DELETE_TODO_COMMENT":
                return deleteItem(objectId, data.optString("comment_id"), false);
            case "TODO_CREATE_REFERENCE":
                return todoReferences(objectId, itemId, data);
            case "TODO_DELETE_REFERENCE":
                return deleteItems(objectId, data.optJSONArray("todo_references"));
            case "BOARD_REORDER_TODO":
                return reorderTodo(objectId, data.optString("src_todo"), data.optString("before_todo"));
            case "BOARD_COPY_TODO":
                return copyTodo(objectId, data);
            case "CREATE_FOLDER":
                return createFolder(objectId, itemId, data);
            case "UPDATE_FOLDER":
                return setItem(objectId, itemId, "name", data.optString("name"));
            case "DELETE_FOLDER":
                return deleteItem(objectId, data.optString("folder_id"), false);
            case "CREATE_FILE":
            case "UPLOAD_ORIGINAL_FILE":
                return createFile(objectId, itemId, data);
            case "DELETE_FILE":
            case "CANCEL_UPLOAD_FILE":
                return deleteItems(objectId, data.optJSONArray("files"));
            case "FILE_PAGE":
            case "UPDATE_BOARD_SIGNATURE":
                return setItem(objectId, itemId, "name", data.optString("new_name", data.optString("name")));
            case "BOARD_MOVE_FILE":
                return moveFiles(objectId, data, true);
            case "BOARD_COPY_FILE":
            case "BOARD_COPY_PAGE":
                return moveFiles(objectId, data, false);
            case "BOARD_DELETE_PAEG":
                return deleteItems(objectId, data.optJSONArray("pages"));
            case "UPDATE_PAGE":
                return updatePage(objectId, itemId, data);
            case "CREATE_PAGE_ELEMENT":
            case "CREATE_PAGE_SIGNATURE_ELEMENT":
                return createChild(objectId, itemId, "elements", "E", data, "elements_count", "svg_tag", "type");
            case "UPDATE_PAGE_ELEMENT":
            case "UPDATE_PAGE_SIGNATURE_ELEMENT":
            case "LOCAL_UPDATE_SIGNATURE_ELEMENT":
                return updateElement(objectId, itemId, data);
            case "DELETE_PAGE_ELEMENT":
            case "DELETE_PAGE_SIGNATURE_ELEMENT":
                return deleteItems(objectId, data.optJSONArray("elements"));
            case "CREATE_PAGE_COMMENT":
            case "UPLOAD_PAGE_COMMENT":
                return createChild(objectId, itemId, "page_comments", "C", data, "comments_count", "text");
            case "UPDATE_PAGE_COMMENT":
                return setItem(objectId, itemId, "text", data.optString("text"));
            case "DELETE_PAGE_COMMENT":
                return deleteItem(objectId, data.optString("comment_id"), false);
            case "CREATE_BOARD_SIGNATURE":
                return createSignature(objectId, data);
            case "START_SIGNATURE":
                return setItem(objectId, itemId, "status", 20);
            case "DECLINE_SIGNATURE_ELEMENTS":
                return declineSignature(objectId, itemId, data);
            case "SUBMIT_SIGNED_SIGNATURE_ELEMENTS":
                return submitSignature(objectId, itemId);
            case "DELETE_BOARD_SIGNATURE":
                return deleteItem(objectId, data.optString("signature_id"), false);
            case "CREATE_SIGNATURE_SIGNEE":
            case "GET_SIGNEE":
                return signee(objectId, itemId, data, "CREATE_SIGNATURE_SIGNEE".equals(type));
            case "ASSIGN_PAGE_SIGNATURE_ELEMENT":
                return setItem(objectId, itemId, "element_signature_signee", data.optString("signee_id"));
            case "UNASSIGN_PAGE_SIGNATURE_ELEMENT":
                return setItem(objectId, itemId, "element_signature_signee", "");
            case "UPDATE_PAGE_VECTOR":
                return updateVector(objectId, itemId, data);
            case "BOARD_DELETE_RESOURCE":
                return deleteItem(objectId, data.optString("feed_id"), false);
            case "BOARD_CREATE_WEBAPP_TOKEN":
                return store.node(objectId, itemId) == null ? fail(404, "feed not found")
                        : ok(obj("account_link_token", store.newId(userId + "-")));
            case "GET_COMMENT_ROSTER":
                return commentRoster(objectId, data.optString("comment_id"));
            case "GET_RESOURCE_PATH": {
                Node n = store.node(objectId, itemId);
                Object path = n == null ? null : n.props.get(data.optString("resource_name"));
                return path == null ? fail(404, "resource not found")
                        : ok(obj("resource_path", path, "properties", obj(data.optString("resource_name"), path)));
            }
            case "AGENT_REQUEST_LIST_FOLDER":
            case "AGENT_REQUEST_SET_PASSCODE":
            case "AGENT_REQUEST_UPLOAD_RESOURCE":
                return store.node(objectId, itemId) == null ? fail(404, "agent not found") : ok(null);
            case "CREATE_AND_START_DESKTOP_SHARING":
                return startDesktopShare(objectId);
            case "SWITCH_PAGE":
            case "STOP_PAGE_SHARING":
                return sharePage(store.find(objectId), "SWITCH_PAGE".equals(type) ? data.optString("page_id") : null);
            case "SET_HOST":
            case "SET_PRESENTER":
                return setRosterFlag(objectId, data.optString("roster_id"),
                        "SET_HOST".equals(type) ? "is_host" : "is_presenter");
            case "MUTE":
            case "UNMUTE":
                return muteRosters(objectId, data, "MUTE".equals(type));
            case "JOIN_AUDIO":
            case "LEAVE_AUDIO":
                return joinMedia(objectId, "JOIN_AUDIO".equals(type), "is_in_voip_session", "is_voip_muted", data.optBoolean("mute"), data.optLong("ssrc"));
            case "JOIN_VIDEO":
            case "LEAVE_VIDEO":
                return joinMedia(objectId, "JOIN_VIDEO".equals(type), "is_in_video_session", "is_broadcast", data.optBoolean("broadcast"), 0);
            case "START_MEET":
            case "SCHEDULE_MEET":
                return startMeet(type, data);
            case "JOIN_MEET":
                return joinMeet(data);
            case "LEAVE_MEET":
            case "END_MEET":
                return endMeet(type, data.optString("meet_key"));
            case "UPDATE_MEET":
                return updateMeet(objectId, data);
            case "ADD_CONTACT":
                return addContact(data);
            case "DELETE_CONTACT":
                return deleteItem(userId, data.optString("contact_id"), false);
            case "LOOKUP_EMAIL_REGISTER_STATUS":
                return ok(obj("register_status", store.findAccount("email", data.optString("email")) != null ? 1 : 0));
            case "RETRIEVE_SHARED_BOARDS":
                return sharedBoards(data.optString("user_id"));
            case "CREATE_TEAM":
                return createTeam(data.optString("name"));
            case "UPDATE_TEAM":
                return setBoardProps(objectId, "name", data.optString("name"));
            case "DELETE_TEAM":
            case "LEAVE_TEAM":
                return leaveTeam(data.optString("object_id", objectId));
            case "GROUP_ADD_MEMBER":
                return addTeamMembers(objectId, data);
            case "GROUP_REMOVE_MEMBER":
                unlinkTeam(CoreStore.str(store.node(objectId, data.optString("member_id")), "user_id"), objectId);
                return deleteItem(objectId, data.optString("member_id"), false);
            case "SEARCH_ORG_MEMBER":
                return searchOrg(objectId, itemId, "group_users", data);
            case "SEARCH_ORG_UNIT":
                return searchOrg(objectId, itemId, "org_units", data);
            case "CREATE_CATEGORY":
                return createCategory(data.optString("category_name"));
            case "UPDATE_CATEGORY":
                return setItem(userId, itemId, "name", data.optString("category_name"));
            case "DELETE_CATEGORY":
                // the category's boards go back to the default category
                for (Node ub : store.list(me(), "boards", null)) {
                    if (data.optString("category_id").equals(ub.props.get("category"))) {
                        setUserboard(userId, ub.id, "category", CoreStore.DEFAULT_CATEGORY);
                    }
                }
                return deleteItem(userId, data.optString("category_id"), false);
            case "USER_REORDER_CATEGORY":
                return reorder(userId, data.optString("src_category"), data.optString("before_category"));
            case "USER_CREATE_CALL_LOG":
                return createCallLog(data);
            case "USER_UPDATE_CALL_LOG":
                return updateItem(userId, itemId, data);
            case "USER_DELETE_CALL_LOG":
                return deleteItem(userId, data.optString("call_log_id"), false);
            case "USER_SEND_FEEDBACK": {
                Node feedback = store.addItem(me(), "feedback", "", "FB");
                feedback.props.put("subject", data.optString("subject"));
                feedback.props.put("message", data.optString("message"));
                return ok(null);
            }
            case "GROUP_ACCEPT":
            case "GROUP_DECLINE":
                return answerOrgInvitation(data.optString("id"), "GROUP_ACCEPT".equals(type));
            case "CREATE_GROUP":
                return createOrg(data.optString("name"), data.optString("plan_code"));
        }
        if (type.startsWith("UNSUBSCRIBE_")) {
            String subType = "SUBSCRIBE_" + type.substring("UNSUBSCRIBE_".length());
            for (Iterator<Sub> it = subs.values().iterator(); it.hasNext(); ) {
                Sub s = it.next();
                if (s.type.equals(subType) && s.objectId.equals(objectId)) {
                    it.remove();
                }
            }
            return ok(null);
        }
        if (type.startsWith("SUBSCRIBE_")) {
            addSub(id, type, objectId, itemId, null, filters);
            return ok(null);
        }
        // The rest (typing indication, laser pointer, media joins, e-mails of public links, ...)
        // change nothing that the stand-in stores: acknowledged.
        return ok(null);
    }

    private Sub addSub(String id, String type, String objectId, String itemId, String list, JSONArray filters) {
        Sub s = new Sub();
        s.id = id;
        s.type = type;
        s.objectId = objectId == null ? "" : objectId;
        s.itemId = itemId == null ? "" : itemId;
        s.list = list;
        for (int i = 0; filters != null && i < filters.length(); i++) {
            s.filters.add(filters.optString(i));
        }
        subs.put(id, s);
        return s;
    }

    // ---------------------------------------------------------------- user and session

    private Obj me() {
        return store.object(userId);
    }

    private void pushUserState(String state) {
        if (userStateId != null) {
            push(userStateId, obj("state", state, "user_id", userId == null ? JSONObject.NULL : userId, "detail_code", 0));
        }
    }

    /**
     * LOGIN answers pending, then pushes USER_STATE_ONLINE and the login's own success, in that
     * order, the way the core signs in. An unknown address fails with 3000, a wrong secret with 401.
     */
    private String login(String requestId, JSONObject data) {
        String kind = data.optString("type", "email");
        JSONObject account;
        switch (kind) {
            case "email":
                account = store.findAccount("email", data.optString("email"));
                if (account == null) {
                    return fail(3000, "account not found");
                }
                // a bot account has no password and never signs in by one
                if (!account.has("password") || !account.optString("password").equals(data.optString("password"))) {
                    return fail(401, "incorrect email or password");
                }
                break;
            case "user_id":
                account = store.findAccount("user_id", data.optString("user_id"));
                if (account == null) {
                    return fail(3000, "account not found");
                }
                if (!account.optString("token").equals(data.optString("token"))) {
                    return fail(401, "invalid token");
                }
                break;
            case "token":
                account = store.findAccount("token", data.optString("token"));
                if (account == null) {
                    return fail(401, "invalid token");
                }
                break;
            case "client":
                if (!store.isClient(data.optString("client_id"), data.optString("secret"))) {
                    return fail(401, "invalid client");
                }
                account = store.findAccount("unique_id", data.optString("unique_id"));
                if (account == null) {
                    return fail(3000, "account not found");
                }
                break;
            default:
                return fail(400, "unknown login type " + kind);
        }
        signIn(requestId, account.optString("user_id"));
        return pending();
    }

    private void signIn(String requestId, String id) {
        userId = id;
        pushUserState("USER_STATE_ONLINE");
        pushOrgInvitation();
        push(requestId, obj("user_id", id));
    }

    /** The signed-in account's open invitation to an org ("org_invitation" in accounts.json), or null. */
    private JSONObject orgInvitation() {
        JSONObject account = store.findAccount("user_id", userId);
        return account == null ? null : account.optJSONObject("org_invitation");
    }

    /** Signed in with an open invitation: the group state subscription hears of it. */
    private void pushOrgInvitation() {
        JSONObject invitation = orgInvitation();
        for (Sub s : new ArrayList<>(subs.values())) {
            if (invitation != null && "SUBSCRIBE_GROUP_STATE".equals(s.type)) {
                push(s.id, obj("org_id", invitation.optString("org_id"), "org_name", invitation.optString("org_name")));
            }
        }
    }

    /**
     * GROUP_ACCEPT makes the user a member of the org it was invited to and tells the user's
     * subscriptions (SUBCRIBE_ORG_CHANGED); GROUP_DECLINE drops the invitation. No invitation: 404.
     */
    private String answerOrgInvitation(String orgId, boolean accept) {
        JSONObject invitation = orgInvitation();
        if (invitation == null || !orgId.equals(invitation.optString("org_id"))) {
            return fail(404, "no invitation to " + orgId);
        }
        store.findAccount("user_id", userId).remove("org_invitation");
        if (accept) {
            store.joinOrg(me(), orgId);
            me().props.put("org_name", invitation.optString("org_name"));
            pushOrgChanged();
        }
        return ok(null);
    }

    private void pushOrgChanged() {
        JSONObject event = obj("name", "SUBCRIBE_ORG_CHANGED", "is_successed", true);
        for (Sub s : new ArrayList<>(subs.values())) {
            if ("SUBSCRIBE_USER".equals(s.type)) {
                push(s.id, obj("event", new JSONArray().put(event)));
            }
        }
    }

    /**
     * CREATE_GROUP makes an org on the plan it names, the user its owner, and tells the user's
     * subscriptions of the changed user and, as GROUP_ACCEPT does, of the org. Only a free plan is
     * had this way: nothing here is paid.
     */
    private String createOrg(String name, String planCode) {
        if (name.trim().isEmpty() || !planCode.endsWith("-free")) {
            return fail(400, "an org needs a name and a free plan");
        }
        Obj org = store.object(store.newId("OR"));
        org.props.put("org_id", org.id);
        org.props.put("name", name);
        org.props.put("org_type", planCode);
        me().props.put("org_id", org.id);
        me().props.put("org_name", name);
        me().props.put("org_type", planCode);
        me().props.put("is_org_owner", true);
        userUpdated();
        pushOrgChanged();
        return ok(obj("org_id", org.id));
    }

    private String register(String requestId, JSONObject data) throws JSONException {
        String email = data.optString("email");
        if (email.isEmpty() || data.optString("passcode").isEmpty()) {
            return fail(400, "email and password are required");
        }
        if (store.findAccount("email", email) != null) {
            return fail(104, "account already exists");
        }
        JSONObject account = obj("email", email, "password", data.optString("passcode"),
                "first_name", data.optString("first_name"), "last_name", data.optString("last_name"));
        Obj user;
        try {
            user = store.addAccount(account);
        } catch (Exception e) {
            return fail(500, e.getMessage());
        }
        user.props.put("timezone", data.optString("timezone"));
        signIn(requestId, user.id);
        return pending();
    }

    private String retrieveProperty(String objectId, String itemId, JSONObject data) throws JSONException {
        Node n = store.node(objectId, itemId);
        if (n == null) {
            return fail(404, "object not found");
        }
        JSONObject props = new JSONObject();
        JSONArray names = data.optJSONArray("properties");
        for (int i = 0; names != null && i < names.length(); i++) {
            Object v = value(objectId, itemId, names.optString(i));
            if (v != null) {
                props.put(names.optString(i), v);
            }
        }
        return ok(obj("properties", props));
    }

    private String updateMe(String type, JSONObject data) throws JSONException {
        Obj user = me();
        for (Iterator<String> it = data.keys(); it.hasNext(); ) {
            String k = it.next();
            user.props.put(k, data.get(k));
        }
        if (data.has("first_name") || data.has("last_name")) {
            user.props.put("name", (CoreStore.str(user, "first_name") + " " + CoreStore.str(user, "last_name")).trim());
        }
        if (data.has("initials")) {
            user.props.put("has_initials", true);
        }
        if (data.has("signature")) {
            user.props.put("has_signature", true);
        }
        if (data.has("thumbnail_path")) {
            user.props.put("picture", data.optString("thumbnail_path"));
            user.props.put("picture2x", data.optString("thumbnail2x_path", data.optString("thumbnail_path")));
            user.props.put("picture4x", data.optString("thumbnail4x_path", data.optString("thumbnail_path")));
        }
        userUpdated();
        return ok(null);
    }

    private String clearMe(String key, String flag) {
        me().props.remove(key);
        if (flag != null) {
            me().props.put(flag, false);
        }
        userUpdated();
        return ok(null);
    }

    /** The crash server keeps each uploaded file (name and content) under "crash_reports". */
    private String uploadCrashReport(String path) {
        java.io.File file = new java.io.File(path);
        Node report = store.addItem(store.object("crash_reports"), "files", "", "CR");
        report.props.put("name", file.getName());
        try {
            report.props.put("content", new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8"));
        } catch (java.io.IOException e) {
            return fail(404, "no crash file " + path);
        }
        return ok(null);
    }

    /** A change of the signed-in user reaches its SUBSCRIBE_USER subscriptions as USER_LOCAL_UPDATED. */
    private void userUpdated() {
        for (Sub s : new ArrayList<>(subs.values())) {
            if ("SUBSCRIBE_USER".equals(s.type)) {
                push(s.id, obj("event", new JSONArray().put(obj("name", "USER_LOCAL_UPDATED"))));
            }
        }
    }

    // ---------------------------------------------------------------- boards

    private boolean isMeet(Node userboard) {
        return Boolean.TRUE.equals(userboard.props.get("is_meet"));
    }

    private String timeline(String id, JSONArray filters, boolean subscribe) {
        Sub s = new Sub();
        for (int i = 0; filters != null && i < filters.length(); i++) {
            s.filters.add(filters.optString(i));
        }
        if (subscribe) {
            s = addSub(id, "RETRIEVE_TIMELINE_V1", userId, "", "boards", filters);
        }
        List<Node> boards = new ArrayList<>();
        for (Node ub : store.list(me(), "boards", null)) {
            if (!(s.filters.contains("except_meet") && isMeet(ub))) {
                boards.add(ub);
            }
        }
        return ok(obj("boards", idList(boards)));
    }

    Node userboardOf(String user, String boardId) {
        return store.first(store.find(user), "boards", "board_id", boardId);
    }

    private String userboardIdOf(String boardId) {
        Node ub = userboardOf(userId, boardId);
        return ub == null ? boardId : ub.id;
    }

    private Node memberOf(Obj board, String user) {
        for (Node m : store.list(board, "users", null)) {
            if (user != null && user.equals(m.props.get("user_id")) && !Integer.valueOf(100).equals(m.props.get("status"))) {
                return m;
            }
        }
        return null;
    }

    private List<String> userboardsOwners(Obj board) {
        List<String> users = new ArrayList<>();
        for (Node m : store.list(board, "users", null)) {
            String u = CoreStore.str(m, "user_id");
            if (u != null && store.find(u) != null) {
                users.add(u);
            }
        }
        return users;
    }

    /**
     * A member item: the user's profile copied into the board, or an e-mail address alone.
     */
    private Node addMember(Obj board, String user, String email, int accessType, int status) {
        Node m = store.addItem(board, "users", "", "M");
        Obj u = user == null ? null : store.find(user);
        if (u != null) {
            for (String k : new String[]{"user_id", "email", "unique_id", "first_name", "last_name", "name", "title", "picture"}) {
                if (u.props.containsKey(k)) {
                    m.props.put(k, u.props.get(k));
                }
            }
        } else {
            m.props.put("email", email);
            m.props.put("name", email);
        }
        m.props.put("access_type", accessType);
        m.props.put("status", status);
        m.props.put("type", 0);
        return m;
    }

    private Node addUserboard(String user, Obj board, int status) {
        Obj u = store.find(user);
        Node ub = store.addItem(u, "boards", "", "UB");
        ub.props.put("board_id", board.id);
        ub.props.put("name", board.props.get("name"));
        ub.props.put("isconversation", board.props.get("isconversation"));
        ub.props.put("is_meet", board.props.get("is_meet"));
        ub.props.put("status", status);
        Node member = memberOf(board, user);
        ub.props.put("access_type", member == null ? 200 : member.props.get("access_type"));
        ub.props.put("feed_unread_count", 0L);
        ub.props.put("accessed_time", store.now());
        store.itemChanged(u, ub, "ADD");
        return ub;
    }

    /**
     * The invitees of a request as user ids (known accounts) and bare e-mail addresses.
     */
    private void invitees(JSONObject data, List<String> users, List<String> emails) {
        for (String u : CoreStore.strings(data.opt("user_ids"))) {
            if (store.find(u) != null && !users.contains(u)) {
                users.add(u);
            }
        }
        List<String> addresses = CoreStore.strings(data.opt("emails"));
        addresses.addAll(CoreStore.strings(data.opt("email")));
        for (String e : addresses) {
            JSONObject a = store.findAccount("email", e);
            if (a != null) {
                if (!users.contains(a.optString("user_id"))) {
                    users.add(a.optString("user_id"));
                }
            } else if (!emails.contains(e)) {
                emails.add(e);
            }
        }
        for (String uid : CoreStore.strings(data.opt("unique_ids"))) {
            JSONObject a = store.findAccount("unique_id", uid);
            if (a != null && !users.contains(a.optString("user_id"))) {
                users.add(a.optString("user_id"));
            }
        }
        users.remove(userId);
    }

    private Obj newBoard(String name, boolean conversation, boolean meet) {
        Obj board = store.object(store.newId("B"));
        board.props.put("$kind", "board");
        board.props.put("board_id", board.id);
        board.props.put("name", name);
        board.props.put("description", "");
        board.props.put("isconversation", conversation);
        board.props.put("is_meet", meet);
        board.props.put("iscall", false);
        board.props.put("created_time", store.now());
        board.props.put("updated_time", store.now());
        Node owner = addMember(board, userId, null, 300, 20);
        board.props.put("owner", owner.id);
        return board;
    }

    private String createBoard(String name, boolean conversation, JSONObject data, boolean directly) {
        List<String> users = new ArrayList<>();
        List<String> emails = new ArrayList<>();
        invitees(data, users, emails);
        Obj board = newBoard(name, conversation, false);
        if (data.optBoolean("is_restricted")) {
            board.props.put("is_restricted", true);
        }
        Node ub = addUserboard(userId, board, 20);
        for (String u : users) {
            addMember(board, u, null, 200, directly ? 20 : 10);
            addUserboard(u, board, directly ? 20 : 10);
        }
        for (String e : emails) {
            addMember(board, null, e, 200, 10);
        }
        return ok(obj("id", ub.id, "board_id", board.id));
    }

    private String duplicateBoard(JSONObject data) {
        Obj src = store.find(data.optString("id"));
        if (src == null) {
            return fail(404, "board not found");
        }
        Obj board = newBoard(data.optString("name", CoreStore.str(src, "name")), false, false);
        board.props.put("description", src.props.get("description"));
        Node ub = addUserboard(userId, board, 20);
        return ok(obj("id", ub.id));
    }

    private String updateBoard(String boardId, JSONObject data) throws JSONException {
        Obj board = store.find(boardId);
        if (board == null) {
            return fail(404, "board not found");
        }
        for (String k : new String[]{"name", "description"}) {
            if (data.has(k)) {
                board.props.put(k, data.getString(k));
            }
        }
        if (data.has("is_call")) {
            board.props.put("iscall", data.optBoolean("is_call"));
        }
        touchBoard(board, data.has("name") ? "name" : null);
        boardEvent(board, obj("name", data.has("name") ? "BOARD_NAME_UPDATED" : "BOARD_UPDATED"));
        return ok(null);
    }

    private String setBoardProps(String boardId, String key, Object value) {
        Obj board = store.find(boardId);
        if (board == null) {
            return fail(404, "not found");
        }
        board.props.put(key, value);
        touchBoard(board, key);
        if ("cover_path".equals(key)) {
            boardEvent(board, obj("name", "BOARD_THUMBNAIL_UPDATED"));
        }
        return ok(null);
    }

    /**
     * Marks every userboard of the board updated (copying a changed property) and pushes it.
     */
    private void touchBoard(Obj board, String copyKey) {
        board.props.put("updated_time", store.now());
        for (String u : userboardsOwners(board)) {
            Node ub = userboardOf(u, board.id);
            if (ub != null) {
                ub.props.put("updated_time", store.now());
                if (copyKey != null) {
                    ub.props.put(copyKey, board.props.get(copyKey));
                }
                store.itemChanged(store.find(u), ub, "UPDATE");
            }
        }
    }

    private String deleteBoard(String boardId) {
        Obj board = store.find(boardId);
        if (board == null) {
            return fail(404, "board not found");
        }
        if (!Boolean.TRUE.equals(value(boardId, "", "is_owner"))) {
            // a member who does not own the board leaves it; it stays for the others
            return removeUserboard(userboardIdOf(boardId));
        }
        for (String u : userboardsOwners(board)) {
            Node ub = userboardOf(u, boardId);
            if (ub != null) {
                store.find(u).items.remove(ub.id);
                store.itemChanged(store.find(u), ub, "DELETE");
            }
        }
        boardEvent(board, obj("name", "BOARD_DELETED"));
        store.objects.remove(boardId);
        return ok(null);
    }

    private String setUserboard(String user, String userboardId, String key, Object value) {
        Obj u = store.find(user);
        Node ub = u == null ? null : u.items.get(userboardId);
        if (ub == null) {
            return fail(404, "userboard not found");
        }
        ub.props.put(key, value);
        if ("status".equals(key)) {
            Node m = memberOf(store.find(CoreStore.str(ub, "board_id")), user);
            if (m != null) {
                m.props.put("status", value);
            }
        }
        store.itemChanged(u, ub, "UPDATE");
        return ok(null);
    }

    /** The user has opened the conversation or marked it read: its feeds so far are read for that user. */
    private void readFeeds(Node userboard) {
        for (Node f : store.list(userboard == null ? null : store.find(CoreStore.str(userboard, "board_id")), "feeds", null)) {
            userboard.props.put("$read_sequence", f.props.get("sequence"));
        }
    }

    private String removeUserboard(String userboardId) {
        Node ub = me().items.get(userboardId);
        if (ub == null) {
            return fail(404, "userboard not found");
        }
        me().items.remove(userboardId);
        Obj board = store.find(CoreStore.str(ub, "board_id"));
        Node m = memberOf(board, userId);
        if (m != null) {
            m.props.put("status", 100);
            store.itemChanged(board, m, "DELETE");
        }
        store.itemChanged(me(), ub, "DELETE");
        return ok(null);
    }

    private String findConversations(JSONObject data, boolean exact) {
        List<String> users = new ArrayList<>();
        List<String> emails = new ArrayList<>();
        invitees(data, users, emails);
        Set<String> wanted = new HashSet<>(users);
        wanted.add(userId);
        List<Node> found = new ArrayList<>();
        for (Node ub : store.list(me(), "boards", null)) {
            Obj board = store.find(CoreStore.str(ub, "board_id"));
            if (board == null || isMeet(ub)) {
                continue;
            }
            Set<String> members = new HashSet<>(userboardsOwners(board));
            if (exact ? (Boolean.TRUE.equals(board.props.get("isconversation")) && members.equals(wanted))
                    : members.containsAll(wanted)) {
                found.add(ub);
            }
        }
        return ok(obj("boards", idList(found)));
    }

    private String searchBoards(JSONObject data) {
        String keyword = data.optString("keyword").toLowerCase(Locale.US);
        List<Node> found = new ArrayList<>();
        for (Node ub : store.list(me(), "boards", null)) {
            Obj board = store.find(CoreStore.str(ub, "board_id"));
            String name = board == null ? null : CoreStore.str(board, "name");
            if (name != null && name.toLowerCase(Locale.US).contains(keyword)) {
                found.add(ub);
            }
        }
        return ok(obj("boards", idList(page(found, data))));
    }

    private static List<Node> page(List<Node> all, JSONObject data) {
        int from = Math.max(0, data.optInt("from_index", 0));
        int size = data.optInt("size", 0);
        int to = size > 0 ? Math.min(all.size(), from + size) : all.size();
        return from >= to ? Collections.<Node>emptyList() : all.subList(from, to);
    }

    private String searchContent(String boardId, JSONObject data) {
        Obj board = store.find(boardId);
        if (board == null) {
            return fail(404, "board not found");
        }
        String keyword = data.optString("keyword").toLowerCase(Locale.US);
        List<Node> feeds = new ArrayList<>();
        for (Node f : store.list(board, "feeds", null)) {
            Node c = board.items.get(CoreStore.str(f, "board_comment"));
            if (c != null && String.valueOf(c.props.get("text")).toLowerCase(Locale.US).contains(keyword)) {
                feeds.add(f);
            }
        }
        return ok(obj("feeds", idList(page(feeds, data)), "pages", idList(matching(board, "pages", keyword)),
                "todos", idList(matching(board, "todos", keyword))));
    }

    private List<Node> matching(Obj o, String list, String keyword) {
        List<Node> out = new ArrayList<>();
        for (Node n : store.list(o, list, null)) {
            String name = CoreStore.str(n, "name");
            if (name != null && name.toLowerCase(Locale.US).contains(keyword)) {
                out.add(n);
            }
        }
        return out;
    }

    private String invite(String boardId, JSONObject data) {
        Obj board = store.find(boardId);
        if (board == null) {
            return fail(404, "board not found");
        }
        List<String> users = new ArrayList<>();
        List<String> emails = new ArrayList<>();
        invitees(data, users, emails);
        int access = data.optInt("access_type", 200);
        if (needsApproval(board)) {
            return pendingInvite(board, users, emails, access);
        }
        for (String u : users) {
            if (memberOf(board, u) == null) {
                store.itemChanged(board, addMember(board, u, null, access, 10), "ADD");
                addUserboard(u, board, 10);
            }
        }
        for (String e : emails) {
            store.itemChanged(board, addMember(board, null, e, access, 10), "ADD");
        }
        touchBoard(board, null);
        return ok(null);
    }

    /** A member's invite waits for the owner when the owner's org asks for approval. */
    private boolean needsApproval(Obj board) {
        Node self = memberOf(board, userId);
        Node owner = board.items.get(CoreStore.str(board, "owner"));
        Obj ownerUser = owner == null ? null : store.find(CoreStore.str(owner, "user_id"));
        Obj org = ownerUser == null ? null : store.find(CoreStore.str(ownerUser, "org_id"));
        return self != null && self != owner && !Boolean.TRUE.equals(self.props.get("is_owner_delegate"))
                && org != null && Boolean.TRUE.equals(org.props.get("invite_needs_approval"));
    }

    /**
     * A pending invite (feed type 1100, status 10) in the board's delegate_feeds: its invitees are
     * its effected_users, and the unread counts of the owner and owner delegates show it.
     */
    private String pendingInvite(Obj board, List<String> users, List<String> emails, int access) {
        Node f = store.addItem(board, "delegate_feeds", "", "F");
        f.props.put("type", 1100);
        f.props.put("status", 10);
        f.props.put("actor", memberOf(board, userId).id);
        f.props.put("board_id", board.id);
        f.props.put("access_type", access);
        f.props.put("timestamp", store.now());
        List<String> all = new ArrayList<>(users);
        all.addAll(emails);
        for (String invitee : all) {
            Node m = addMember(board, users.contains(invitee) ? invitee : null, invitee, access, 10);
            m.props.put(CoreStore.LIST, "effected_users");
            m.props.put(CoreStore.PARENT, f.id);
        }
        store.itemChanged(board, f, "ADD");
        for (Node m : store.list(board, "users", null)) {
            String u = CoreStore.str(m, "user_id");
            Node ub = userboardOf(u, board.id);
            if (ub != null && (m.id.equals(board.props.get("owner")) || Boolean.TRUE.equals(m.props.get("is_owner_delegate")))) {
                ub.props.put("feed_unread_count", longValue(ub.props.get("feed_unread_count"), 0) + 1);
                store.itemChanged(store.find(u), ub, "UPDATE");
            }
        }
        return ok(null);
    }

    /** Sets a feed's status; approving (20) a pending invite adds its invitees as members. */
    private String decideInvite(String boardId, String feedId, int status) {
        Obj board = store.find(boardId);
        Node f = board == null ? null : board.items.get(feedId);
        if (f != null && "delegate_feeds".equals(CoreStore.str(f, CoreStore.LIST))) {
            Node self = memberOf(board, userId);
            f.props.put("owner_delegate", self == null ? "" : self.id);
            if (status == 20 && Integer.valueOf(10).equals(f.props.get("status"))) {
                int access = ((Number) f.props.get("access_type")).intValue();
                for (Node e : store.list(board, "effected_users", f.id)) {
                    String u = CoreStore.str(e, "user_id");
                    if (u == null) {
                        store.itemChanged(board, addMember(board, null, CoreStore.str(e, "email"), access, 10), "ADD");
                    } else if (memberOf(board, u) == null) {
                        store.itemChanged(board, addMember(board, u, null, access, 10), "ADD");
                        addUserboard(u, board, 10);
                    }
                }
                touchBoard(board, null);
            }
        }
        return setItem(boardId, feedId, "status", status);
    }

    private String expel(String boardId, String memberId) {
        Obj board = store.find(boardId);
        String user = CoreStore.str(store.node(boardId, memberId), "user_id");
        Node m = memberOf(board, user);
        if (m == null) {
            return fail(404, "member not found");
        }
        m.props.put("status", 100);
        store.itemChanged(board, m, "DELETE");
        Node ub = userboardOf(user, boardId);
        if (ub != null) {
            store.find(user).items.remove(ub.id);
            store.itemChanged(store.find(user), ub, "DELETE");
        }
        return ok(null);
    }

    private String createTags(String objectId, JSONArray tags) throws JSONException {
        Obj o = store.find(objectId);
        if (o == null) {
            return fail(404, "not found");
        }
        for (int i = 0; tags != null && i < tags.length(); i++) {
            JSONObject t = tags.getJSONObject(i);
            Node n = store.first(o, "tags", "key", t.optString("key"));
            String op = "UPDATE";
            if (n == null) {
                n = store.addItem(o, "tags", "", "G");
                n.props.put("key", t.optString("key"));
                op = "ADD";
            }
            n.props.put("value", t.optString("value"));
            store.itemChanged(o, n, op);
        }
        return ok(null);
    }

    // ---------------------------------------------------------------- feeds, comments, todos

    /**
     * A feed item for an action in the board: it becomes the board's last feed, marks the other
     * members' userboards unread and is pushed with the userboards.
     */
    private Node addFeed(Obj board, int type, Map<String, Object> props) {
        Node self = memberOf(board, userId);
        Node f = store.addItem(board, "feeds", "", "F");
        f.props.put("type", type);
        f.props.put("actor", self == null ? "" : self.id);
        f.props.put("board_id", board.id);
        f.props.put("timestamp", store.now());
        f.props.put("feed_sequence", (long) store.list(board, "feeds", null).size());
        f.props.putAll(props);
        board.props.put("last_feed", f.id);
        store.itemChanged(board, f, "ADD");
        for (String u : userboardsOwners(board)) {
            Node ub = userboardOf(u, board.id);
            if (ub != null) {
                ub.props.put("last_feed_timestamp", store.now());
                ub.props.put("updated_time", store.now());
                if (!u.equals(userId)) {
                    Object n = ub.props.get("feed_unread_count");
                    ub.props.put("feed_unread_count", (n instanceof Number ? ((Number) n).longValue() : 0L) + 1);
                }
                store.itemChanged(store.find(u), ub, "UPDATE");
            }
        }
        return f;
    }

    private String createComment(String boardId, JSONObject data) {
        Obj board = store.find(boardId);
        if (board == null) {
            return fail(404, "board not found");
        }
        Node self = memberOf(board, userId);
        if (self == null) {
            return fail(403, "not a member of the board");
        }
        Node c = store.addItem(board, "comments", "", "C");
        c.props.put("text", data.optString("text"));
        c.props.put("rich_text", data.optString("rich_text"));
        c.props.put("actor", self.id);
        if (data.has("path")) {
            c.props.put("has_media", true);
            c.props.put("media_path", data.optString("path"));
            c.props.put("media_duration", data.optLong("duration"));
        }
        store.itemChanged(board, c, "ADD");
        Node f = addFeed(board, 102, CoreStore.map("board_comment", c.id));
        return ok(obj("item_id", c.id, "feed_id", f.id));
    }

    private String updateComment(String boardId, String commentId, JSONObject data) {
        Node c = store.node(boardId, commentId);
        if (c == null) {
            return fail(404, "comment not found");
        }
        c.props.put("text", data.optString("text"));
        c.props.put("rich_text", data.optString("rich_text"));
        c.props.put("updated_time", store.now());
        store.itemChanged(store.find(boardId), c, "UPDATE");
        for (Node f : store.list(store.find(boardId), "feeds", null)) {
            if (commentId.equals(f.props.get("board_comment"))) {
                f.props.put("updated_time", store.now());
                store.itemChanged(store.find(boardId), f, "UPDATE");
            }
        }
        return ok(null);
    }

    private String todoAction(String boardId, String todoId, int feedType, String reply) {
        if (reply.startsWith("[10000]")) {
            todoFeed(store.find(boardId), feedType, todoId, null);
        }
        return reply;
    }

    private String createTodo(String boardId, JSONObject data) {
        Obj board = store.find(boardId);
        if (board == null) {
            return fail(404, "board not found");
        }
        Node self = memberOf(board, userId);
        Node t = store.addItem(board, "todos", "", "T");
        t.props.put("name", data.optString("name"));
        t.props.put("note", data.optString("note"));
        t.props.put("is_completed", false);
        t.props.put("creator", self == null ? "" : self.id);
        t.props.put("assignee", "");
        t.props.put("binder_id", board.id);
        t.props.put("due_date", 0L);
        t.props.put("order_number", String.valueOf(store.list(board, "todos", null).size()));
        store.itemChanged(board, t, "ADD");
        todoFeed(board, 600, t.id, null);
        return ok(obj("todo_id", t.id, "item_id", t.id));
    }

    /**
     * Moves a todo before another (to the end without one) in the board's order, which the app
     * reads as each todo's order_number; every todo whose number changes is pushed.
     */
    private String reorderTodo(String boardId, String todoId, String beforeId) {
        Obj board = store.find(boardId);
        Node moved = board == null ? null : board.items.get(todoId);
        if (moved == null) {
            return fail(404, "todo not found");
        }
        List<Node> order = new ArrayList<>(store.list(board, "todos", null));
        Collections.sort(order, new java.util.Comparator<Node>() {
            @Override
            public int compare(Node a, Node b) {
                return Double.compare(Double.parseDouble(CoreStore.str(a, "order_number")),
                        Double.parseDouble(CoreStore.str(b, "order_number")));
            }
        });
        order.remove(moved);
        Node before = board.items.get(beforeId);
        order.add(order.contains(before) ? order.indexOf(before) : order.size(), moved);
        for (int i = 0; i < order.size(); i++) {
            Node t = order.get(i);
            if (!String.valueOf(i + 1).equals(t.props.get("order_number"))) {
                t.props.put("order_number", String.valueOf(i + 1));
                store.itemChanged(board, t, "UPDATE");
            }
        }
        return ok(null);
    }

    private String updateTodo(String boardId, String todoId, JSONObject data) throws JSONException {
        Node t = store.node(boardId, todoId);
        if (t == null) {
            return fail(404, "todo not found");
        }
        String[][] keys = {{"name", "name"}, {"note", "note"}, {"is_complete", "is_completed"},
                {"is_favorite", "is_marked"}, {"due_time", "due_date"}};
        for (String[] k : keys) {
            if (data.has(k[0])) {
                t.props.put(k[1], data.get(k[0]));
            }
        }
        t.props.put("updated_time", store.now());
        store.itemChanged(store.find(boardId), t, "UPDATE");
        int feedType = data.has("is_complete") ? (data.optBoolean("is_complete") ? 608 : 609)
                : data.has("due_time") ? 607 : 602;
        todoFeed(store.find(boardId), feedType, todoId, null);
        return ok(null);
    }

    /**
     * The feed of a todo action: 600 added, 602 updated, 603 deleted, 604 assigned, 605 commented,
     * 606 attachment, 607 due date, 608 completed, 609 reopened.
     */
    private void todoFeed(Obj board, int type, String todoId, String commentId) {
        Map<String, Object> props = CoreStore.map("todo", todoId, "is_todo_feed", true);
        if (commentId != null) {
            props.put("todo_comment", commentId);
        }
        addFeed(board, type, props);
    }

    private String todoReferences(String boardId, String todoId, JSONObject data) {
        Obj board = store.find(boardId);
        if (board == null || board.items.get(todoId) == null) {
            return fail(404, "todo not found");
        }
        List<String> refs = CoreStore.strings(data.opt("files"));
        refs.addAll(CoreStore.strings(data.opt("pages")));
        for (String ref : refs) {
            Node r = store.addItem(board, "todo_references", todoId, "R");
            r.props.put("reference", ref);
            store.itemChanged(board, r, "ADD");
        }
        board.items.get(todoId).props.put("has_references", true);
        todoFeed(board, 606, todoId, null);
        return ok(null);
    }

    private String copyTodo(String boardId, JSONObject data) {
        Node src = store.node(boardId, data.optString("todo_id"));
        Obj to = store.find(data.optString("to_board_id"));
        if (src == null || to == null) {
            return fail(404, "not found");
        }
        JSONObject copy = obj("name", src.props.get("name"), "note", src.props.get("note"));
        return createTodo(to.id, copy);
    }

    /**
     * An item under another item (todo comment, page element or comment): its parent's counter
     * rises and the new item is pushed.
     */
    private String createChild(String objectId, String parentId, String list, String prefix, JSONObject data,
                               String counter, String... keys) {
        Obj o = store.find(objectId);
        Node parent = o == null ? null : o.items.get(parentId);
        if (parent == null) {
            return fail(404, "item not found");
        }
        Node self = memberOf(o, userId);
        Node n = store.addItem(o, list, parentId, prefix);
        for (String k : keys) {
            if (data.has(k)) {
                n.props.put(k, data.opt(k));
            }
        }
        if (data.has("type")) {
            n.props.put("svg_tag_type", data.optLong("type"));
        }
        n.props.put("actor", self == null ? "" : self.id);
        Object count = parent.props.get(counter);
        parent.props.put(counter, (count instanceof Number ? ((Number) count).longValue() : 0L) + 1);
        store.itemChanged(o, n, "ADD");
        store.itemChanged(o, parent, "UPDATE");
        if ("page_comments".equals(list)) {
            Node feed = addFeed(o, 260, CoreStore.map("page_comment", n.id, "first_page", parentId));
            // the page's file lists the same feed among its activities, which the comment list reads
            Node activity = store.addItem(o, "file_activities", CoreStore.str(parent, CoreStore.PARENT), "A");
            for (Map.Entry<String, Object> e : feed.props.entrySet()) {
                if (!e.getKey().startsWith("$")) {
                    activity.props.putIfAbsent(e.getKey(), e.getValue());
                }
            }
            store.itemChanged(o, activity, "ADD");
        } else if ("todo_activities".equals(list)) {
            // the todo's activity is a comment feed (605); the comment it points at is the item itself
            n.props.put("type", 605);
            n.props.put("board_comment", n.id);
            todoFeed(o, 605, parentId, n.id);
        }
        return ok(obj("item_id", n.id, "element_id", n.id));
    }

    private String updateElement(String objectId, String itemId, JSONObject data) throws JSONException {
        Node e = store.node(objectId, itemId);
        if (e == null) {
            return fail(404, "element not found");
        }
        for (String k : new String[]{"svg_tag", "is_signed"}) {
            if (data.has(k)) {
                e.props.put(k, data.get(k));
            }
        }
        store.itemChanged(store.find(objectId), e, "UPDATE");
        return ok(obj("item_id", e.id));
    }

    // ---------------------------------------------------------------- files, folders, pages

    private String createFolder(String boardId, String parentId, JSONObject data) {
        Obj board = store.find(boardId);
        if (board == null) {
            return fail(404, "board not found");
        }
        Node f = store.addItem(board, "folders", parentId, "D");
        f.props.put("name", data.optString("name"));
        f.props.put("parent", parentId);
        f.props.put("is_deleted", false);
        store.itemChanged(board, f, "ADD");
        return ok(obj("folder_id", f.id));
    }

    private String createFile(String boardId, String parentId, JSONObject data) {
        Obj board = store.find(boardId);
        if (board == null) {
            return fail(404, "board not found");
        }
        Node file = store.addItem(board, "files", parentId, "I");
        file.props.put("name", data.optString("name"));
        file.props.put("parent", parentId);
        file.props.put("is_server_file", true);
        file.props.put("is_deleted", false);
        file.props.put("page_count", 1L);
        Node page = store.addItem(board, "pages", file.id, "P");
        page.props.put("file", file.id);
        page.props.put("name", data.optString("name"));
        page.props.put("binder_id", board.id);
        page.props.put("width", data.optLong("width"));
        page.props.put("height", data.optLong("height"));
        page.props.put("is_server_page", true);
        String path = data.optString("path", data.optString("background_path", data.optString("original_path")));
        page.props.put("page_type", data.has("page_type") ? data.optInt("page_type") : pageType(data.optString("type"), path));
        page.props.put("background_path", path);
        page.props.put("original_resource_name", data.optString("name"));
        if (Integer.valueOf(20).equals(page.props.get("page_type"))) {
            // a web page's HTML is its vector too
            page.props.put("vector_path", path);
        }
        if (Arrays.asList(30, 70).contains(page.props.get("page_type"))) {
            // a media page's original is the kept file itself; its player opens that file, typed by the file's own name
            page.props.put("original_image_path", path);
            page.props.put("vector_url", "file://" + path);
            page.props.put("vector_resource_name", new java.io.File(path).getName());
        }
        if (data.has("thumbnail_path")) {
            page.props.put("thumbnail_path", data.optString("thumbnail_path"));
            page.props.put("has_thumbnail", true);
        }
        if (data.has("url")) {
            page.props.put("url", data.optString("url"));
        }
        JSONArray tags = data.optJSONArray("tags");
        if (tags != null) {
            // the sent tags ({name, string_value} each) are the page's tags, a JSON object of name to value
            Map<String, Object> pageTags = new LinkedHashMap<>();
            for (int i = 0; i < tags.length(); i++) {
                pageTags.put(tags.optJSONObject(i).optString("name"), tags.optJSONObject(i).optString("string_value"));
            }
            page.props.put("page_tags", new JSONObject(pageTags).toString());
        }
        file.props.put("first_page", page.id);
        store.itemChanged(board, file, "ADD");
        store.itemChanged(board, page, "ADD");
        addFeed(board, 200, CoreStore.map("file", file.id, "first_page", page.id, "files_count", 1L, "pages_count", 1));
        // file_id lists the new file's item and then its page's
        JSONArray created = new JSONArray().put(obj("item_id", file.id)).put(obj("item_id", page.id));
        return ok(obj("file_id", created, "item_id", file.id, "upload_file_id", file.id));
    }

    /** The page type the app reads for CREATE_FILE's kind; an upload, sent with none, is typed by its content. */
    private static int pageType(String kind, String path) {
        switch (kind) {
            case "whiteboard":
                return 0;
            case "image":
                return 10;
            case "web":
                return 20;
            case "video":
                return 30;
            case "url":
                return 60;
            case "note":
                return 70;
            case "geo_location":
                return 90;
            default:
                try (InputStream in = new BufferedInputStream(new FileInputStream(path))) {
                    String mime = URLConnection.guessContentTypeFromStream(in);
                    return mime != null && mime.startsWith("image/") ? 10 : 50;
                } catch (IOException e) {
                    return 50;
                }
        }
    }

    private String moveFiles(String boardId, JSONObject data, boolean move) {
        Obj from = store.find(boardId);
        Obj to = store.find(data.optString("to_board_id", boardId));
        if (from == null || to == null) {
            return fail(404, "board not found");
        }
        String folder = data.optString("to_folder_id", "");
        // pages copied become files of their own, as files copied do
        for (String id : CoreStore.strings(data.opt(data.has("pages") ? "pages" : "files"))) {
            Node f = from.items.get(id);
            if (f == null) {
                continue;
            }
            if (move && from == to) {
                f.props.put(CoreStore.PARENT, folder);
                f.props.put("parent", folder);
                store.itemChanged(from, f, "UPDATE");
                continue;
            }
            JSONObject copy = obj("name", f.props.get("name"));
            Node page = "pages".equals(CoreStore.str(f, CoreStore.LIST)) ? f : from.items.get(CoreStore.str(f, "first_page"));
            if (page != null) {
                try {
                    copy.put("path", page.props.get("background_path"));
                    copy.put("page_type", page.props.get("page_type"));
                } catch (JSONException ignored) {
                }
            }
            createFile(to.id, folder, copy);
            if (move) {
                from.items.remove(id);
                store.itemChanged(from, f, "DELETE");
            }
        }
        return ok(null);
    }

    private String updatePage(String boardId, String pageId, JSONObject data) {
        Node p = store.node(boardId, pageId);
        if (p == null) {
            return fail(404, "page not found");
        }
        if (data.has("new_name")) {
            p.props.put("name", data.optString("new_name"));
        }
        if (data.has("rotate")) {
            p.props.put("rotate", data.optLong("rotate"));
        }
        p.props.put("updated_time", store.now());
        store.itemChanged(store.find(boardId), p, "UPDATE");
        return ok(null);
    }

    private String createSignature(String boardId, JSONObject data) {
        Obj board = store.find(boardId);
        if (board == null) {
            return fail(404, "board not found");
        }
        Node src = board.items.get(data.optString("original_file"));
        Node s = store.addItem(board, "signatures", "", "S");
        s.props.put("name", src == null ? "" : src.props.get("name"));
        s.props.put("status", 10);
        Node self = memberOf(board, userId);
        s.props.put("creator", self == null ? "" : self.id);
        s.props.put("first_page", "");
        // the signature document gets its own copy of the original's pages
        for (Node page : src == null ? Collections.<Node>emptyList() : store.list(board, "pages", src.id)) {
            Node copy = store.addItem(board, "pages", s.id, "P");
            for (Map.Entry<String, Object> e : page.props.entrySet()) {
                if (!e.getKey().startsWith("$")) {
                    copy.props.putIfAbsent(e.getKey(), e.getValue());
                }
            }
            copy.props.put("file", s.id);
            if ("".equals(s.props.get("first_page"))) {
                s.props.put("first_page", copy.id);
            }
        }
        store.itemChanged(board, s, "ADD");
        return ok(obj("signature_id", s.id));
    }

    private String submitSignature(String boardId, String fileId) {
        Obj board = store.find(boardId);
        Node file = board == null ? null : board.items.get(fileId);
        if (file == null) {
            return fail(404, "signature file not found");
        }
        boolean all = true;
        for (Node signee : store.list(board, "signee", fileId)) {
            if (userId.equals(signee.props.get("user_id"))) {
                signee.props.put("is_submitted", true);
                signee.props.put("submitted_elements_count", (long) assignedTo(board, signee.id).size());
                store.itemChanged(board, signee, "UPDATE");
            }
            all &= Boolean.TRUE.equals(signee.props.get("is_submitted"));
        }
        return setItem(boardId, fileId, "status", all ? 30 : 20);
    }

    /** A decline: the signee submits no elements, with the reason as its message, and the request ends. */
    private String declineSignature(String boardId, String fileId, JSONObject data) {
        Obj board = store.find(boardId);
        Node file = board == null ? null : board.items.get(fileId);
        if (file == null) {
            return fail(404, "signature file not found");
        }
        String declined = "";
        for (Node signee : store.list(board, "signee", fileId)) {
            if (userId.equals(signee.props.get("user_id"))) {
                signee.props.put("is_submitted", true);
                signee.props.put("submitted_elements_count", 0L);
                signee.props.put("updated_time", store.now());
                if (data.has("message")) {
                    signee.props.put("msg", data.optString("message"));
                }
                store.itemChanged(board, signee, "UPDATE");
                declined = signee.id;
            }
        }
        String reply = setItem(boardId, fileId, "status", 40);
        addFeed(board, 1200, CoreStore.map("feed_signature_file", fileId, "feed_signature_signee", declined));
        return reply;
    }

    /** A signee's elements: the signature fields assigned to it. */
    private List<Node> assignedTo(Obj board, String signeeId) {
        List<Node> assigned = new ArrayList<>();
        for (Node e : store.list(board, "elements", null)) {
            if (signeeId.equals(e.props.get("element_signature_signee"))) {
                assigned.add(e);
            }
        }
        return assigned;
    }

    private String signee(String boardId, String fileId, JSONObject data, boolean create) {
        Obj board = store.find(boardId);
        if (board == null || board.items.get(fileId) == null) {
            return fail(404, "signature file not found");
        }
        String user = data.optString("user_id");
        String email = data.optString("email");
        for (Node s : store.list(board, "signee", fileId)) {
            if ((!user.isEmpty() && user.equals(s.props.get("user_id"))) || (!email.isEmpty() && email.equals(s.props.get("email")))) {
                return ok(obj("signee_id", s.id));
            }
        }
        if (!create) {
            return fail(404, "signee not found");
        }
        Node s = store.addItem(board, "signee", fileId, "SG");
        s.props.put("user_id", user);
        s.props.put("email", email);
        Node member = memberOf(board, user);
        s.props.put("actor", member == null ? "" : member.id);
        s.props.put("is_submitted", false);
        s.props.put("current_signature", fileId);
        store.itemChanged(board, s, "ADD");
        return ok(obj("signee_id", s.id));
    }

    private String updateVector(String boardId, String pageId, JSONObject data) {
        Obj board = store.find(boardId);
        Node page = board == null ? null : board.items.get(pageId);
        if (page == null) {
            return fail(404, "page not found");
        }
        page.props.put("vector_path", data.optString("file_path"));
        page.props.put("vector", store.now());
        store.itemChanged(board, page, "UPDATE");
        if (data.optBoolean("generate_feed")) {
            addFeed(board, 230, CoreStore.map("first_page", pageId));
        }
        return ok(null);
    }

    private String commentRoster(String boardId, String commentId) {
        Obj board = store.find(boardId);
        Node comment = board == null ? null : board.items.get(commentId);
        Node actor = comment == null ? null : board.items.get(CoreStore.str(comment, "actor"));
        if (actor != null) {
            for (Node r : store.list(board, "rosters", null)) {
                if (actor.props.get("user_id") != null && actor.props.get("user_id").equals(r.props.get("user_id"))) {
                    return ok(obj("roster_id", r.id));
                }
            }
        }
        return fail(404, "roster not found");
    }

    private String startDesktopShare(String boardId) {
        Obj board = store.find(boardId);
        if (board == null) {
            return fail(404, "meet not found");
        }
        Node page = store.addItem(board, "pages", "", "P");
        page.props.put("page_type", 80);
        page.props.put("name", "desktop share");
        board.props.put("desktop_share_id", page.id);
        board.props.put("desktop_share_is_in_progress", true);
        board.props.put("desktop_share_conf_url", DesktopShareServer.url());
        store.itemChanged(board, page, "ADD");
        sharePage(board, page.id);
        return ok(obj("page_id", page.id));
    }

    /**
     * The page the meet shares (SWITCH_PAGE), or none (STOP_PAGE_SHARING, END_MEET): stopping
     * also ends a desktop share. The meet's SUBSCRIBE_BOARD hears of the switch or the stop.
     */
    private String sharePage(Obj board, String pageId) {
        if (board == null) {
            return fail(404, "meet not found");
        }
        board.props.put("page_share_is_started", pageId != null);
        board.props.put("page_share_sharing_page", pageId == null ? "" : pageId);
        if (pageId == null) {
            board.props.put("desktop_share_is_in_progress", false);
            board.props.put("desktop_share_id", "");
        }
        boardEvent(board, obj("name", pageId == null ? "MEET_PAGE_SHARING_STOPPED" : "MEET_PAGE_SHARING_SWITCHED"));
        return ok(null);
    }

    private String setRosterFlag(String boardId, String rosterId, String flag) {
        Obj board = store.find(boardId);
        if (board == null || board.items.get(rosterId) == null) {
            return fail(404, "roster not found");
        }
        for (Node r : store.list(board, "rosters", null)) {
            boolean on = r.id.equals(rosterId);
            if (on != Boolean.TRUE.equals(r.props.get(flag))) {
                r.props.put(flag, on);
                store.itemChanged(board, r, "UPDATE");
            }
        }
        board.props.put("is_presenter".equals(flag) ? "presenter_roster" : "host_roster", rosterId);
        return ok(null);
    }

    private String muteRosters(String boardId, JSONObject data, boolean mute) {
        Obj board = store.find(boardId);
        if (board == null) {
            return fail(404, "meet not found");
        }
        List<String> ids = CoreStore.strings(data.opt("roster_ids"));
        ids.addAll(CoreStore.strings(data.opt("roster_id")));
        for (String id : ids) {
            Node r = board.items.get(id);
            if (r != null) {
                r.props.put("is_voip_muted", mute);
                store.itemChanged(board, r, "UPDATE");
            }
        }
        return ok(null);
    }

    // ---------------------------------------------------------------- meets

    /**
     * The caller's roster joins or leaves the meet's audio or video: the session flag, with the
     * mute or broadcast flag and the audio SSRC, is stored and pushed.
     */
    private String joinMedia(String boardId, boolean join, String sessionFlag, String stateFlag, boolean state, long ssrc) {
        Obj board = store.find(boardId);
        Node r = null;
        for (Node n : board == null ? new ArrayList<Node>() : store.list(board, "rosters", null)) {
            if (userId.equals(n.props.get("user_id"))) {
                r = n;
            }
        }
        if (r == null) {
            return fail(404, "not in the meet");
        }
        r.props.put(sessionFlag, join);
        r.props.put(stateFlag, join && state);
        // what the update is about: the update_types bit of voip (1) or video (4)
        r.props.put("update_types", "is_in_voip_session".equals(sessionFlag) ? 1 : 4);
        if (ssrc != 0) {
            r.props.put("ssrc", ssrc);
        }
        store.itemChanged(board, r, "UPDATE");
        return ok(null);
    }

    private Obj boardByMeetKey(String key) {
        for (Obj o : store.objects.values()) {
            if (key != null && key.equals(o.props.get("meet_key"))) {
                return o;
            }
        }
        return null;
    }

    private String startMeet(String type, JSONObject data) {
        boolean scheduled = "SCHEDULE_MEET".equals(type);
        Obj board = newBoard(data.optString("topic"), false, true);
        String key = String.valueOf(100000000L + Long.parseLong(board.id.substring(1)));
        board.props.put("meet_key", key);
        // The meet's audio and video conferences, which the media engines join by id on the
        // configured server.
        String host = domainUrl.replaceFirst("^\\w+://", "").replaceFirst("[:/].*$", "");
        for (String media : new String[]{"audio", "video"}) {
            board.props.put(media + "_conf_id", key);
            board.props.put(media + "_conf_address", host);
            board.props.put(media + "_conf_server_url", domainUrl);
        }
        board.props.put("audio_edge_servers", "[]");
        board.props.put("agenda", data.optString("agenda"));
        board.props.put("is_host", true);
        board.props.put("is_presenter", true);
        board.props.put("is_flexible", data.optBoolean("is_flexible"));
        board.props.put("auto_recording", data.optBoolean("auto_recording"));
        Node ub = addUserboard(userId, board, 20);
        ub.props.put("meet_session_key", key);
        ub.props.put("meet_agenda", data.optString("agenda"));
        ub.props.put("rrule", data.optString("rrule"));
        if (scheduled) {
            ub.props.put("scheduled_start_time", data.optLong("scheduled_start_time"));
            ub.props.put("scheduled_end_time", data.optLong("scheduled_end_time"));
        } else {
            ub.props.put("is_meet_started", true);
            ub.props.put("meet_start_time", store.now());
            addRoster(board, true);
        }
        store.itemChanged(me(), ub, "UPDATE");
        return ok(obj("board_id", board.id, "meet_key", key, "id", ub.id));
    }

    private void addRoster(Obj board, boolean host) {
        Node r = store.addItem(board, "rosters", "", "RO");
        Obj u = me();
        for (String k : new String[]{"email", "first_name", "last_name", "name", "unique_id"}) {
            r.props.put(k, u.props.get(k));
        }
        r.props.put("user_id", userId);
        r.props.put("is_host", host);
        r.props.put("is_presenter", host);
        r.props.put("isonline", true);
        Node owner = board.items.get(CoreStore.str(board, "owner"));
        r.props.put("is_owner", owner != null && userId.equals(owner.props.get("user_id")));
        r.props.put("invite_response", 2); // joined
        if (host) {
            board.props.put("presenter_roster", r.id);
        }
        board.props.put("myself_roster", r.id);
        store.itemChanged(board, r, "ADD");
    }

    private String joinMeet(JSONObject data) {
        Obj board = boardByMeetKey(data.optString("meet_key"));
        if (board == null) {
            return fail(404, "meet not found");
        }
        if (Boolean.TRUE.equals(board.props.get("is_meet_ended"))) {
            return fail(60020, "meet has ended");
        }
        Node ub = userboardOf(userId, board.id);
        if (ub == null) {
            addMember(board, userId, null, 200, 20);
            ub = addUserboard(userId, board, 20);
        }
        addRoster(board, false);
        return ok(obj("board_id", board.id, "meet_key", board.props.get("meet_key"), "id", ub.id));
    }

    private String endMeet(String type, String key) {
        Obj board = boardByMeetKey(key);
        if (board == null) {
            return fail(404, "meet not found");
        }
        for (Node r : store.list(board, "rosters", null)) {
            if (userId.equals(r.props.get("user_id")) || "END_MEET".equals(type)) {
                r.props.put("isonline", false);
                store.itemChanged(board, r, "UPDATE");
            }
        }
        if ("END_MEET".equals(type)) {
            board.props.put("is_meet_ended", true);
            sharePage(board, null);
            for (String u : userboardsOwners(board)) {
                setUserboard(u, userboardOf(u, board.id).id, "is_meet_ended", true);
            }
        }
        return ok(obj("id", key));
    }

    private String updateMeet(String boardId, JSONObject data) {
        Obj board = store.find(boardId);
        Node ub = board == null ? null : userboardOf(userId, boardId);
        if (ub == null) {
            return fail(404, "meet not found");
        }
        if (data.has("topic")) {
            board.props.put("name", data.optString("topic"));
            ub.props.put("name", data.optString("topic"));
        }
        String[][] keys = {{"agenda", "meet_agenda"}, {"rrule", "rrule"},
                {"scheduled_start_time", "scheduled_start_time"}, {"scheduled_end_time", "scheduled_end_time"}};
        for (String[] k : keys) {
            if (data.has(k[0])) {
                ub.props.put(k[1], data.opt(k[0]));
            }
        }
        store.itemChanged(me(), ub, "UPDATE");
        return ok(null);
    }

    // ---------------------------------------------------------------- contacts, teams, categories, call logs

    private String addContact(JSONObject data) {
        String email = data.optString("email");
        JSONObject account = data.has("contact_user_id") ? store.findAccount("user_id", data.optString("contact_user_id"))
                : store.findAccount("email", email);
        if (account != null && store.first(me(), "contacts", "user_id", account.optString("user_id")) != null) {
            return fail(409, "contact already exists");
        }
        Node c = store.addItem(me(), "contacts", "", "K");
        if (account != null) {
            Obj u = store.find(account.optString("user_id"));
            for (String k : new String[]{"user_id", "email", "unique_id", "first_name", "last_name", "name", "title"}) {
                c.props.put(k, u.props.get(k));
            }
        } else {
            c.props.put("email", email);
            c.props.put("first_name", data.optString("first_name"));
            c.props.put("last_name", data.optString("last_name"));
            c.props.put("name", (data.optString("first_name") + " " + data.optString("last_name")).trim());
        }
        store.itemChanged(me(), c, "ADD");
        return ok(obj("item_id", c.id));
    }

    private String sharedBoards(String other) {
        List<Node> shared = new ArrayList<>();
        for (Node ub : store.list(me(), "boards", null)) {
            Obj board = store.find(CoreStore.str(ub, "board_id"));
            if (board != null && memberOf(board, other) != null) {
                shared.add(ub);
            }
        }
        return ok(obj("boards", idList(shared)));
    }

    private String createTeam(String name) {
        Obj team = store.object(store.newId("TM"));
        team.props.put("name", name);
        team.props.put("team_name", name);
        team.props.put("group_id", team.id);
        Node owner = addMember(team, userId, null, 100, 20);
        owner.props.put(CoreStore.LIST, "group_users");
        owner.props.put("is_owner", true);
        linkTeam(userId, team, true);
        return ok(obj("team_id", team.id));
    }

    private void linkTeam(String user, Obj team, boolean owner) {
        Node g = store.putItem(store.find(user), "groups", "", team.id);
        g.props.put("id", team.id);
        g.props.put("name", team.props.get("name"));
        g.props.put("type", 10);
        g.props.put("is_owner", owner);
        store.itemChanged(store.find(user), g, "ADD");
    }

    private String addTeamMembers(String teamId, JSONObject data) throws JSONException {
        Obj team = store.find(teamId);
        if (team == null) {
            return fail(404, "team not found");
        }
        List<String> users = new ArrayList<>();
        invitees(data, users, new ArrayList<String>());
        boolean org = team.props.containsKey("org_id");
        for (String u : users) {
            Node m = addMember(team, u, null, 200, org ? 10 : 20);
            m.props.put(CoreStore.LIST, "group_users");
            store.itemChanged(team, m, "ADD");
            if (org) {
                // an org's invitee is asked when signing in and joins by GROUP_ACCEPT
                store.findAccount("user_id", u).put("org_invitation", obj("org_id", team.id, "org_name", team.props.get("name")));
            } else {
                linkTeam(u, team, false);
            }
        }
        return ok(null);
    }

    private String leaveTeam(String teamId) {
        if (store.first(me(), "groups", "id", teamId) == null) {
            return fail(404, "team not found");
        }
        unlinkTeam(userId, teamId);
        Node m = store.first(store.find(teamId), "group_users", "user_id", userId);
        return m == null ? ok(null) : deleteItem(teamId, m.id, false);
    }

    /** The org's members or units under a unit (anywhere when recursively) whose name or email holds the keyword. */
    private String searchOrg(String orgId, String unitId, String list, JSONObject data) {
        String keyword = data.optString("keyword").toLowerCase(Locale.ROOT);
        List<Node> found = new ArrayList<>();
        for (Node n : store.list(store.find(orgId), list, data.optBoolean("recursively") ? null : unitId)) {
            if ((n.props.get("name") + " " + n.props.get("email")).toLowerCase(Locale.ROOT).contains(keyword)) {
                found.add(n);
            }
        }
        return ok(obj(list, idList(found)));
    }

    private void unlinkTeam(String user, String teamId) {
        Node g = store.first(store.find(user), "groups", "id", teamId);
        if (g != null) {
            store.find(user).items.remove(g.id);
            store.itemChanged(store.find(user), g, "DELETE");
        }
    }

    private String createCategory(String name) {
        if (name.isEmpty()) {
            return fail(400, "category name is required");
        }
        Node c = store.addItem(me(), "categories", "", "CA");
        c.props.put("name", name);
        // A category the user makes is a common one: none of the kinds the app tells apart by
        // category_type (0 default, 10 business library, 20 archived, 30 pinned, 40 binder, 50 org).
        c.props.put("category_type", 1);
        store.itemChanged(me(), c, "ADD");
        return ok(obj("category_id", c.id));
    }

    private String createCallLog(JSONObject data) {
        Node log = store.addItem(me(), "call_logs", "", "L");
        String[][] keys = {{"board_id", "board_id"}, {"session_key", "session_key"}, {"call_type", "type"},
                {"call_status", "status"}, {"call_client_type", "client_type"},
                {"peer_client_type", "peer_client_type"}, {"peer_user_id", "peer_user_id"},
                {"peer_sip_address", "peer_sip_address"}};
        for (String[] k : keys) {
            if (data.has(k[0])) {
                log.props.put(k[1], data.opt(k[0]));
            }
        }
        Obj peer = store.find(data.optString("peer_user_id"));
        if (peer != null) {
            log.props.put("peer_first_name", peer.props.get("first_name"));
            log.props.put("peer_last_name", peer.props.get("last_name"));
        }
        log.props.put("start_time", store.now());
        log.props.put("call_id", log.id);
        store.itemChanged(me(), log, "ADD");
        // An outgoing call (type 10) to a user reaches that user as an incoming call log (type 20).
        if (peer != null && data.optInt("call_type") == 10) {
            Node in = store.addItem(peer, "call_logs", "", "L");
            in.props.putAll(log.props);
            in.props.putAll(CoreStore.map("id", in.id, "type", 20, "peer_user_id", userId,
                    "peer_first_name", me().props.get("first_name"), "peer_last_name", me().props.get("last_name"),
                    "peer_client_type", data.opt("call_client_type"), "client_type", data.opt("peer_client_type")));
            store.itemChanged(peer, in, "ADD");
        }
        return ok(obj("call_log_id", log.id));
    }

    // ---------------------------------------------------------------- generic items and lists

    private String setItem(String objectId, String itemId, String key, Object value) {
        Obj o = store.find(objectId);
        Node n = o == null ? null : o.items.get(itemId);
        if (n == null) {
            return fail(404, "item not found");
        }
        n.props.put(key, value);
        n.props.put("updated_time", store.now());
        store.itemChanged(o, n, "UPDATE");
        return ok(null);
    }

    private String updateItem(String objectId, String itemId, JSONObject data) throws JSONException {
        Obj o = store.find(objectId);
        Node n = o == null ? null : o.items.get(itemId);
        if (n == null) {
            return fail(404, "item not found");
        }
        for (Iterator<String> it = data.keys(); it.hasNext(); ) {
            String k = it.next();
            n.props.put(k.startsWith("call_") ? k.substring(5) : k, data.get(k));
        }
        store.itemChanged(o, n, "UPDATE");
        // The other side's log of the same call follows its status and meet.
        Obj peer = n.props.containsKey("call_id") ? store.find(CoreStore.str(n, "peer_user_id")) : null;
        for (Node other : peer == null ? Collections.<Node>emptyList() : new ArrayList<>(peer.items.values())) {
            if (other != n && n.props.get("call_id").equals(other.props.get("call_id"))) {
                for (String k : new String[]{"status", "board_id", "session_key"}) {
                    if (n.props.containsKey(k)) {
                        other.props.put(k, n.props.get(k));
                    }
                }
                store.itemChanged(peer, other, "UPDATE");
            }
        }
        return ok(null);
    }

    private String deleteItem(String objectId, String itemId, boolean withFeeds) {
        Obj o = store.find(objectId);
        Node n = o == null ? null : o.items.remove(itemId);
        if (n == null) {
            return fail(404, "item not found");
        }
        store.itemChanged(o, n, "DELETE");
        for (Node child : new ArrayList<>(o.items.values())) {
            // a file's pages and feeds go with it
            if (itemId.equals(child.props.get(CoreStore.PARENT)) || itemId.equals(child.props.get("file"))
                    || (withFeeds && itemId.equals(child.props.get("board_comment")))) {
                o.items.remove(child.id);
                store.itemChanged(o, child, "DELETE");
            }
        }
        return ok(null);
    }

    private String deleteItems(String objectId, JSONArray ids) {
        for (String id : CoreStore.strings(ids)) {
            deleteItem(objectId, id, false);
        }
        return ok(null);
    }

    private String reorder(String objectId, String src, String before) {
        Obj o = store.find(objectId);
        Node s = o == null ? null : o.items.get(src);
        if (s == null) {
            return fail(404, "item not found");
        }
        Node b = o.items.get(before);
        long seq = b == null ? Long.MAX_VALUE / 2 : ((Number) b.props.get("sequence")).longValue();
        s.props.put("sequence", seq - 1);
        store.itemChanged(o, s, "UPDATE");
        return ok(null);
    }

    private List<Node> listItems(Obj o, String property, String itemId, Sub s) {
        if ("favorites".equals(property) || "mentionmes".equals(property)) {
            return flaggedFeeds(o, "favorites".equals(property));
        }
        if ("meets".equals(property)) {
            List<Node> meets = new ArrayList<>();
            for (Node ub : store.list(o, "boards", null)) {
                long start = longValue(ub.props.get("scheduled_start_time"), longValue(ub.props.get("meet_start_time"), 0));
                if (isMeet(ub) && (s.from <= 0 || (start >= s.from && start <= s.to))) {
                    meets.add(ub);
                }
            }
            return meets;
        }
        if ("boards".equals(property) && !itemId.isEmpty()) {
            List<Node> inCategory = new ArrayList<>();
            for (Node ub : store.list(o, "boards", null)) {
                if (itemId.equals(ub.props.get("category"))) {
                    inCategory.add(ub);
                }
            }
            return inCategory;
        }
        if ("elements".equals(property) && "signee".equals(CoreStore.str(o.items.get(itemId), CoreStore.LIST))) {
            return assignedTo(o, itemId);
        }
        Node feed = o.items.get(itemId);
        if ("pages".equals(property) && "feeds".equals(CoreStore.str(feed, CoreStore.LIST)) && feed.props.get("file") != null) {
            // a file's feed lists the pages of its file
            return store.list(o, "pages", CoreStore.str(feed, "file"));
        }
        String parent = null;
        if (PARENTED.contains(property)) {
            parent = itemId.isEmpty() && ("files".equals(property) || "folders".equals(property)) ? "" : itemId;
            if (parent.isEmpty() && !"files".equals(property) && !"folders".equals(property)) {
                parent = null;
            }
        }
        List<Node> items = store.list(o, property, parent);
        if ("users".equals(property)) {
            for (Node m : new ArrayList<>(items)) {
                if (Integer.valueOf(100).equals(m.props.get("status"))) {
                    // a member removed, left or declined (its DELETE pushed) is no longer listed
                    items.remove(m);
                }
            }
        }
        if (s.filters.contains("assign_to_me")) {
            Node self = memberOf(o, userId);
            List<Node> mine = new ArrayList<>();
            for (Node t : items) {
                if (self != null && self.id.equals(t.props.get("assignee"))) {
                    mine.add(t);
                }
            }
            return mine;
        }
        return items;
    }

    /**
     * A board's feeds (on the user: those of each of the user's boards) that are flagged
     * (favorites) or whose message or page comment mentions the signed-in user as "@" and the
     * user's name (mentionmes): one entry per feed, whose last_feed is that feed.
     */
    private List<Node> flaggedFeeds(Obj o, boolean favorites) {
        boolean user = o.id.equals(userId);
        List<Obj> boards = new ArrayList<>();
        if (user) {
            for (Node ub : store.list(o, "boards", null)) {
                Obj board = store.find(CoreStore.str(ub, "board_id"));
                if (board != null) {
                    boards.add(board);
                }
            }
        } else {
            boards.add(o);
        }
        List<Node> out = new ArrayList<>();
        for (Obj board : boards) {
            for (Node f : store.list(board, "feeds", null)) {
                boolean match = favorites ? Boolean.TRUE.equals(f.props.get("is_favorite"))
                        : mentionsMe(board, f);
                if (match) {
                    out.add(store.feedEntry(board, f));
                }
            }
        }
        return out;
    }

    /** Whether the feed's message or page comment names the signed-in user as "@" and the name. */
    private boolean mentionsMe(Obj board, Node feed) {
        Node c = board.items.get(CoreStore.str(feed, feed.props.containsKey("page_comment") ? "page_comment" : "board_comment"));
        return c != null && String.valueOf(c.props.get("text")).contains("@" + CoreStore.str(me(), "name"));
    }

    private String retrieveList(String id, String objectId, String itemId, String property, JSONObject options,
                                JSONArray filters, boolean subscribe) {
        Obj o = store.find(objectId);
        if (o == null) {
            return fail(404, "object not found");
        }
        Sub s = subscribe ? addSub(id, "RETRIEVE_LIST", objectId, itemId, property, filters)
                : new Sub();
        if (!subscribe) {
            for (int i = 0; filters != null && i < filters.length(); i++) {
                s.filters.add(filters.optString(i));
            }
        }
        if (options != null) {
            s.from = options.optLong("from_timestamp");
            s.to = options.optLong("to_timestamp");
        }
        if ("reference_files".equals(property)) {
            // a todo reference lists the file or page of the board that it points at
            Node ref = o.items.get(CoreStore.str(o.items.get(itemId), "reference"));
            JSONArray files = new JSONArray();
            if (ref != null) {
                files.put(obj("id", ref.id, "type", "pages".equals(ref.props.get(CoreStore.LIST)) ? "PAGE" : "FILE"));
            }
            return ok(obj(property, files));
        }
        List<Node> items = listItems(o, property, itemId, s);
        if (ID_ARRAY_LISTS.contains(property) && !s.filters.contains("is_load_pages")) {
            return ok(ids(items));
        }
        JSONArray list = idList(items, "boards_count");
        if ("files".equals(property)) {
            // is_load_pages: each file lists its pages, which the viewer shows in its place
            for (int i = 0; i < list.length(); i++) {
                JSONObject file = list.optJSONObject(i);
                try {
                    file.put("pages", idList(store.list(o, "pages", file.optString("id"))));
                } catch (JSONException ignored) {
                }
            }
        }
        return ok(obj(property, list));
    }

    /**
     * Pushes an item change to this session's subscriptions on its list.
     */
    void onItemChanged(Obj o, Node item, String operation) {
        String list = CoreStore.str(item, CoreStore.LIST);
        for (Sub s : new ArrayList<>(subs.values())) {
            if ("SUBSCRIBE_BOARD_TODO".equals(s.type) && o.id.equals(s.objectId) && item.id.equals(s.itemId)) {
                todoEvent(s, "DELETE".equals(operation) ? "TODO_DELETED" : "TODO_UPDATED");
            }
            if (!o.id.equals(s.objectId) || s.list == null) {
                continue;
            }
            String key = s.list;
            boolean match;
            if ("meets".equals(s.list)) {
                match = "boards".equals(list) && isMeet(item);
            } else if ("boards".equals(s.list) && !s.itemId.isEmpty() && "RETRIEVE_LIST".equals(s.type)) {
                match = "boards".equals(list) && s.itemId.equals(item.props.get("category"));
            } else {
                match = s.list.equals(list);
                if ("RETRIEVE_TIMELINE_V1".equals(s.type) && s.filters.contains("except_meet") && isMeet(item)) {
                    match = false;
                }
                if (match && PARENTED.contains(list) && !s.itemId.isEmpty()) {
                    match = s.itemId.equals(item.props.get(CoreStore.PARENT));
                }
            }
            if ("mentionmes".equals(s.list) && "feeds".equals(list) && "ADD".equals(operation) && mentionsMe(o, item)) {
                // a feed added to the board that names the user joins the board's mentions list
                push(s.id, obj(key, new JSONArray().put(obj("id", store.feedEntry(o, item).id, "operation", operation))));
            }
            if (match) {
                JSONObject entry = obj("id", item.id, "operation", operation);
                push(s.id, obj(key, new JSONArray().put(entry)));
            }
        }
    }

    /** Tells a todo's subscription (SUBSCRIBE_BOARD_TODO) what happened to it. */
    private void todoEvent(Sub s, String name) {
        push(s.id, obj("event", new JSONArray().put(obj("name", name))));
    }

    /** A reminder is the signed-in user's own: only this session's subscriptions to the todo hear of it. */
    private String setReminder(String boardId, String todoId, long time) {
        String reply = setItem(boardId, todoId, "my_reminder_time", time);
        for (Sub s : new ArrayList<>(subs.values())) {
            if ("SUBSCRIBE_BOARD_TODO".equals(s.type) && boardId.equals(s.objectId) && todoId.equals(s.itemId)) {
                todoEvent(s, "TODO_REMINDER_UPDATED");
            }
        }
        return reply;
    }

    /**
     * Pushes a board event to every session's SUBSCRIBE_BOARD on the board.
     */
    private void boardEvent(Obj board, JSONObject event) {
        for (CoreSession s : new ArrayList<>(store.sessions)) {
            for (Sub sub : new ArrayList<>(s.subs.values())) {
                if ("SUBSCRIBE_BOARD".equals(sub.type) && board.id.equals(sub.objectId)) {
                    s.push(sub.id, obj("event", new JSONArray().put(event)));
                }
            }
        }
    }

    // ---------------------------------------------------------------- properties

    /**
     * The property as the core reports it; some depend on who is signed in.
     */
    Object value(String objectId, String itemId, String name) {
        Node n = store.node(objectId, itemId);
        if (n == null || name.startsWith("$")) {
            return null;
        }
        Obj o = store.find(objectId);
        boolean item = itemId != null && !itemId.isEmpty();
        if (!item && "board".equals(n.props.get("$kind"))) {
            switch (name) {
                case "self_member":
                case "self_board_user": {
                    Node m = memberOf(o, userId);
                    return m == null ? null : m.id;
                }
                case "user_board": {
                    Node ub = userboardOf(userId, objectId);
                    return ub == null ? null : ub.id;
                }
                case "access_type": {
                    Node m = memberOf(o, userId);
                    return m == null ? 0 : m.props.get("access_type");
                }
                case "members_count":
                    return (long) userboardsOwners(o).size();
                case "is_owner": {
                    Node owner = o.items.get(CoreStore.str(o, "owner"));
                    return owner != null && userId != null && userId.equals(owner.props.get("user_id"));
                }
                case "myself_roster":
                case "is_host":
                case "is_presenter": {
                    // a meet answers these for the user who asks: from that user's own roster
                    Node mine = null;
                    for (Node r : store.list(o, "rosters", null)) {
                        mine = userId != null && userId.equals(r.props.get("user_id")) ? r : mine;
                    }
                    if (mine != null) {
                        return "myself_roster".equals(name) ? mine.id : mine.props.get(name);
                    }
                    break;
                }
            }
        }
        if (!item && ("org_tags".equals(name) || "org_name".equals(name)) && !n.props.containsKey(name)) {
            // a user's org tags are the branding settings of the org the user is in, its org name that org's name
            Obj org = store.find(CoreStore.str(n, "org_id"));
            return org == null ? null : org.props.get("org_tags".equals(name) ? "tags" : "name");
        }
        if (item) {
            String list = CoreStore.str(n, CoreStore.LIST);
            if ("is_myself".equals(name) && n.props.containsKey("user_id")) {
                return userId != null && userId.equals(n.props.get("user_id"));
            }
            if ("boards".equals(list)) {
                Obj board = store.find(CoreStore.str(n, "board_id"));
                if (board != null) {
                    switch (name) {
                        case "total_members":
                            return (long) userboardsOwners(board).size();
                        case "is_owner":
                            return value(board.id, "", "is_owner");
                        case "total_todos":
                            return (long) store.list(board, "todos", null).size();
                        case "total_open_todos": {
                            long open = 0;
                            for (Node t : store.list(board, "todos", null)) {
                                open += Boolean.TRUE.equals(t.props.get("is_completed")) ? 0 : 1;
                            }
                            return open;
                        }
                        case "inner_board_id":
                            return board.id;
                        case "meet_session_key":
                            return board.props.get("meet_key");
                    }
                }
            }
            if ("feeds".equals(list) && "is_read".equals(name)) {
                // read for the user who made the feed, and for the others once they have opened the conversation after it
                Node self = memberOf(o, userId);
                Node ub = userboardOf(userId, objectId);
                return self != null && self.id.equals(n.props.get("actor"))
                        || ub != null && longValue(n.props.get("sequence"), 0) <= longValue(ub.props.get("$read_sequence"), 0);
            }
            if ("groups".equals(list) && "members_count".equals(name)) {
                // a user's team entry goes by the team's id
                return (long) store.list(store.find(itemId), "group_users", null).size();
            }
            if ("categories".equals(list) && "boards_count".equals(name)) {
                long count = 0;
                for (Node ub : store.list(o, "boards", null)) {
                    count += itemId.equals(ub.props.get("category")) ? 1 : 0;
                }
                return count;
            }
        }
        return n.props.get(name);
    }

    static long longValue(Object v, long fallback) {
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        if (v instanceof Boolean) {
            return ((Boolean) v) ? 1 : 0;
        }
        if (v != null) {
            try {
                return Long.parseLong(v.toString());
            } catch (NumberFormatException ignored) {
            }
        }
        return fallback;
    }

    public String getString(String objectId, String itemId, String name) {
        Object v = value(objectId, itemId, name);
        // Like the native core, a property that isn't set reads as an empty string.
        return v == null || v == JSONObject.NULL ? "" : v.toString();
    }

    public boolean getBoolean(String objectId, String itemId, String name) {
        Object v = value(objectId, itemId, name);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        return v != null && ("true".equals(v.toString()) || longValue(v, 0) != 0);
    }

    public long getLong(String objectId, String itemId, String name) {
        return longValue(value(objectId, itemId, name), 0);
    }

    public String[] getStringArray(String objectId, String itemId, String name) {
        List<String> list = CoreStore.strings(value(objectId, itemId, name));
        return list.toArray(new String[0]);
    }

    public String getUserId() {
        return userId;
    }
}
