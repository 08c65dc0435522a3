package com.belrazo.host;

import org.json.JSONArray;
import org.robolectric.RuntimeEnvironment;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the server behind the native binder core: the data the core would sync, kept in
 * memory. An object (user, board, team) holds properties and items; an item holds properties and
 * belongs to one named list ("$list") under an optional parent item ("$parent"). The accounts come
 * from stubs/host/accounts.json. One store serves every core session of the application: it lives
 * as long as the Application object (under Robolectric, one test), like a server's memory.
 */
public class CoreStore {
    static final String LIST = "$list";
    static final String PARENT = "$parent";
    /** Every user's default category (category_type 0), under an id no new id takes. */
    static final String DEFAULT_CATEGORY = "CA0";

    static class Node {
        final String id;
        final Map<String, Object> props = new LinkedHashMap<>();

        Node(String id) {
            this.id = id;
        }
    }

    static class Obj extends Node {
        final Map<String, Node> items;

        Obj(String id) {
            this(id, new LinkedHashMap<String, Node>());
        }

        /** An object that shows the items of another one. */
        Obj(String id, Map<String, Node> items) {
            super(id);
            this.items = items;
        }
    }

    private static CoreStore instance;
    private static Object owner;

    final Map<String, Obj> objects = new HashMap<>();
    /** The entries of favorites and mentions lists, by id (see feedEntry). */
    final Map<String, Obj> feedEntries = new HashMap<>();
    final List<CoreSession> sessions = new ArrayList<>();
    final List<JSONObject> accounts = new ArrayList<>();
    final List<JSONObject> clients = new ArrayList<>();
    /** The plans on offer ("plan_pack_info" in accounts.json), or null. */
    JSONObject planPack;
    private long sequence = 1000;

    static synchronized CoreStore get() {
        Object app = RuntimeEnvironment.getApplication();
        if (instance == null || owner != app) {
            instance = new CoreStore();
            owner = app;
        }
        return instance;
    }

    private CoreStore() {
        try {
            JSONObject json = new JSONObject(readAccounts());
            JSONArray list = json.optJSONArray("accounts");
            for (int i = 0; list != null && i < list.length(); i++) {
                addAccount(list.getJSONObject(i));
            }
            JSONArray orgs = json.optJSONArray("orgs");
            for (int i = 0; orgs != null && i < orgs.length(); i++) {
                JSONObject org = orgs.getJSONObject(i);
                for (java.util.Iterator<String> k = org.keys(); k.hasNext(); ) {
                    String key = k.next();
                    object(org.getString("org_id")).props.put(key, org.get(key));
                }
            }
            planPack = json.optJSONObject("plan_pack_info");
            JSONArray cl = json.optJSONArray("clients");
            for (int i = 0; cl != null && i < cl.length(); i++) {
                clients.add(cl.getJSONObject(i));
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read the stand-in accounts", e);
        }
    }

    private static String readAccounts() throws Exception {
        File file = new File(System.getProperty("user.dir"), "stubs/host/accounts.json");
        InputStream in = file.exists() ? new FileInputStream(file)
                : CoreStore.class.getResourceAsStream("/accounts.json");
        if (in == null) {
            throw new IllegalStateException("accounts.json not found");
        }
        try {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * Registers an account and creates its user object.
     */
    Obj addAccount(JSONObject account) throws Exception {
        if (!account.has("user_id")) {
            account.put("user_id", newId("U"));
        }
        accounts.add(account);
        Obj user = object(account.getString("user_id"));
        String first = account.optString("first_name", "");
        String last = account.optString("last_name", "");
        user.props.put("user_id", user.id);
        user.props.put("email", account.optString("email", ""));
        user.props.put("unique_id", account.optString("unique_id", ""));
        user.props.put("first_name", first);
        user.props.put("last_name", last);
        user.props.put("name", (first + " " + last).trim());
        user.props.put("title", account.optString("title", ""));
        user.props.put("is_email_verified", account.optBoolean("is_email_verified", true));
        user.props.put("org_id", account.optString("org_id", ""));
        if (account.has("sip_configuration")) {
            user.props.put("sip_configuration", account.getJSONObject("sip_configuration").toString());
            // The stand-in has no phone gateway to register with: a configured account counts as registered.
            user.props.put("is_sip_registered", true);
        }
        user.props.put("org_type", "");
        user.props.put("created_time", now());
        putItem(user, "categories", "", DEFAULT_CATEGORY).props.put("category_type", 0);
        if (account.optBoolean("is_bot")) {
            // a bot is listed among its org's group_bot_users, under its user id
            Node bot = putItem(object(account.getString("org_id")), "group_bot_users", "", user.id);
            for (Map.Entry<String, Object> e : user.props.entrySet()) {
                bot.props.putIfAbsent(e.getKey(), e.getValue());
            }
        } else if (!account.optString("org_id").isEmpty()) {
            joinOrg(user, account.getString("org_id"));
        }
        return user;
    }

    /** Makes the user a member of the org (member_type 3), listed among its group_users under the user's id. */
    void joinOrg(Obj user, String orgId) {
        user.props.put("org_id", orgId);
        user.props.put("member_type", 3);
        Node member = putItem(object(orgId), "group_users", "", user.id);
        for (Map.Entry<String, Object> e : user.props.entrySet()) {
            member.props.putIfAbsent(e.getKey(), e.getValue());
        }
    }

    JSONObject findAccount(String key, String value) {
        if (value == null) {
            return null;
        }
        for (JSONObject a : accounts) {
            if (value.equalsIgnoreCase(a.optString(key, null))) {
                return a;
            }
        }
        return null;
    }

    boolean isClient(String clientId, String secret) {
        for (JSONObject c : clients) {
            if (c.optString("client_id").equals(clientId) && c.optString("secret").equals(secret)) {
                return true;
            }
        }
        return false;
    }

    /** A new id, skipping the ids of the objects already in the store (the accounts' preset ones). */
    synchronized String newId(String prefix) {
        String id;
        do {
            id = prefix + (++sequence);
        } while (objects.containsKey(id));
        return id;
    }

    long now() {
        return System.currentTimeMillis();
    }

    Obj object(String id) {
        Obj o = objects.get(id);
        if (o == null) {
            o = new Obj(id);
            objects.put(id, o);
        }
        return o;
    }

    Obj find(String id) {
        return id == null ? null : objects.containsKey(id) ? objects.get(id) : feedEntries.get(id);
    }

    /**
     * An entry of a favorites or mentions list: the feed's board, under an id of its own, whose
     * last_feed is that feed (the app lists each entry's last_feed).
     */
    Obj feedEntry(Obj board, Node feed) {
        Obj entry = new Obj(board.id + "_" + feed.id, board.items);
        entry.props.putAll(board.props);
        entry.props.put("last_feed", feed.id);
        feedEntries.put(entry.id, entry);
        return entry;
    }

    /**
     * The node that (objectId, itemId) addresses, or null. An empty item id is the object itself.
     */
    Node node(String objectId, String itemId) {
        Obj o = find(objectId);
        if (o == null) {
            return null;
        }
        if (itemId == null || itemId.isEmpty()) {
            return o;
        }
        return o.items.get(itemId);
    }

    Node addItem(Obj o, String list, String parent, String prefix) {
        return putItem(o, list, parent, newId(prefix));
    }

    /** Adds an item under a given id (a user's team entry goes by the team's id). */
    Node putItem(Obj o, String list, String parent, String id) {
        Node n = new Node(id);
        n.props.put(LIST, list);
        n.props.put(PARENT, parent == null ? "" : parent);
        n.props.put("id", n.id);
        n.props.put("created_time", now());
        n.props.put("updated_time", now());
        n.props.put("sequence", sequence);
        o.items.put(n.id, n);
        return n;
    }

    /**
     * Items of a list, in creation order; parent null means any parent.
     */
    List<Node> list(Obj o, String list, String parent) {
        List<Node> result = new ArrayList<>();
        if (o == null) {
            return result;
        }
        for (Node n : o.items.values()) {
            if (list.equals(n.props.get(LIST))
                    && (parent == null || parent.equals(n.props.get(PARENT)))) {
                result.add(n);
            }
        }
        return result;
    }

    Node first(Obj o, String list, String key, Object value) {
        for (Node n : list(o, list, null)) {
            if (value != null && value.equals(n.props.get(key))) {
                return n;
            }
        }
        return null;
    }

    /** For tests: the properties stored on an object (user, board, team), or null. */
    public static Map<String, Object> stored(String objectId) {
        Obj o = get().find(objectId);
        return o == null ? null : o.props;
    }

    /** For tests: the properties of each item of an object's list, in creation order. */
    public static List<Map<String, Object>> stored(String objectId, String list) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Node n : get().list(get().find(objectId), list, null)) {
            out.add(n.props);
        }
        return out;
    }

    static String str(Node n, String key) {
        Object v = n == null ? null : n.props.get(key);
        return v == null ? null : v.toString();
    }

    static List<String> strings(Object value) {
        List<String> out = new ArrayList<>();
        if (value instanceof JSONArray) {
            JSONArray a = (JSONArray) value;
            for (int i = 0; i < a.length(); i++) {
                out.add(a.optString(i));
            }
        } else if (value instanceof Collection) {
            for (Object o : (Collection<?>) value) {
                out.add(String.valueOf(o));
            }
        } else if (value != null && value != JSONObject.NULL) {
            out.add(value.toString());
        }
        return out;
    }

    /**
     * Every session shares one store; a change is pushed to each session's matching subscriptions.
     */
    void itemChanged(Obj o, Node item, String operation) {
        for (CoreSession s : new ArrayList<>(sessions)) {
            s.onItemChanged(o, item, operation);
        }
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }
}
