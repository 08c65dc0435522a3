/*
 * Maps each binder id to a stable notification id and keeps a short rolling list of message lines
 * per notification id. Binder-to-id pairs are cached in a static map and saved in the
 * notifications preferences, together with the highest id handed out, so new ids keep growing
 * across restarts. The message lines live only in memory.
 */
package com.belrazo.binder.ui.notification;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class NotificationIds {


    /**
     * -1 means not yet loaded. nextId then reads KEY_MAX_ID, defaulting to 100, so the first id on
     * a fresh install is 101.
     */
    static int lastId = -1;

    static Map<String, Integer> binderIds = new HashMap<String, Integer>();
    static Map<Integer, List<String>> messagesById = new HashMap<>();

    private static synchronized int nextId(Context context) {
        if (lastId == -1) {
            lastId = context.getSharedPreferences("notifications", Context.MODE_PRIVATE).getInt("KEY_MAX_ID", 100);
        }

        return ++lastId;
    }

    private static void saveId(Context context, String binderID, int id) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("notifications", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsPrivateEditor = sharedPreferences.edit();
        prefsPrivateEditor.putInt(binderID, id);
        prefsPrivateEditor.putInt("KEY_MAX_ID", id);
        // commit writes synchronously, so the pair and the new maximum are stored before
        // getOrCreateId returns.
        prefsPrivateEditor.commit();
    }

    private static int loadId(Context context, String boardID) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("notifications", Context.MODE_PRIVATE);
        return sharedPreferences.getInt(boardID, -1);
    }

    public static int getId(Context context, String binderID) {
        int id = -1;

        // Memory is checked first, then preferences. A result of -1 means no id was ever stored,
        // and that result is not cached.
        if (binderIds.containsKey(binderID)) {
            id = binderIds.get(binderID);
        } else {
            id = loadId(context, binderID);
            if (id != -1) {
                binderIds.put(binderID, id);
            } else {
                id = -1;
            }
        }

        return id;
    }

    public static int getOrCreateId(Context context, String binderID) {
        int id = getId(context, binderID);
        if (id == -1) {
            id = nextId(context);
            saveId(context, binderID, id);
            binderIds.put(binderID, id);
        }

        return id;
    }

    /**
     * Returns the live list for notId, capped at five lines and holding at most unreadItemsCnt
     * lines after the add. Example: 5 lines and 3 unread drop the oldest line, then 4-3+1 = 2
     * more, leaving 3 with the new message. A count above the size makes linesToRemove negative,
     * so nothing is trimmed. A count of 0 clears the list, removes its entry and returns it empty.
     */
    public static List<String> pushMessage(Integer notId, String message, int unreadItemsCnt) {
        if (!messagesById.containsKey(notId))
            messagesById.put(notId, new LinkedList<String>());

        List<String> lines = messagesById.get(notId);
        if (unreadItemsCnt == 0) {
            lines.clear();
            removeMessages(notId);
        } else {
            if (lines.size() == 5)
                lines.remove(0);
            int linesToRemove = lines.size() - unreadItemsCnt + 1;
            for (int i = 0; i < linesToRemove; i++)
                lines.remove(0);

            lines.add(message);
        }

        return lines;
    }

    public static void removeMessages(int notId) {
        messagesById.remove(notId);
    }

}
