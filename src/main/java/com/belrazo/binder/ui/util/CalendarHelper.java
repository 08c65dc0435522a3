/*
 * Keeps one calendar-provider event per location string, using the location text as the event's
 * identity. replaceEvent looks up the last event whose EVENT_LOCATION equals the given location
 * and deletes it. It then inserts a new event into the last calendar the provider lists and
 * attaches a 10-minute alert reminder to it. deleteEventByLocation runs the same lookup and
 * deletes the event it finds. All access goes through the app Context's ContentResolver, and each
 * cursor is closed before the method returns.
 */
package com.belrazo.binder.ui.util;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.CalendarContract;

import com.belrazo.util.Log;

import java.util.TimeZone;

public class CalendarHelper {
    /**
     * The trailing numbers are the column positions a cursor queried with this projection returns
     * these columns at.
     */
    public static final String[] EVENT_PROJECTION = new String[] {
            CalendarContract.Calendars._ID,                           // 0
            CalendarContract.Calendars.ACCOUNT_NAME,                  // 1
            CalendarContract.Calendars.CALENDAR_DISPLAY_NAME          // 2
    };

    private static final String TAG = CalendarHelper.class.getSimpleName();
    /**
     * Fallback calendar ID, used by insertEvent when the calendars query returns no rows.
     */
    private static long DEFAULT_CALENDAR_ID = 1l;

    private CalendarHelper() {
    }

    /**
     * If several events share the location, only the last match is deleted, so earlier duplicates
     * stay. insertEvent's success flag is not returned to the caller.
     */
    public static void replaceEvent(Context context, long startTime, long endTime,
            String title, String note, String location, String rrule) {

        long eventID = getEventIdByLocation(context, location);
        if (eventID != -1) {
            deleteEvent(context, eventID);
        }
        insertEvent(context, startTime, endTime, title, note, location, rrule);
    }

    /**
     * According to the location to search if there already exist a same event if true return the
     * event ID else return -1
     *
     * @param location
     * @return
     */
    public static long getEventIdByLocation(Context context, String location) {
        // -1 is the "not found" result. It is also returned when the query yields a null cursor.
        long eventId = -1;
        String EVENT_ID = CalendarContract.Events._ID;
        String EVENT_LOCATION = CalendarContract.Events.EVENT_LOCATION;
        String selection = EVENT_LOCATION + " = ?";
        String[] selectionArgs = {location};

        Uri eventUri = CalendarContract.Events.CONTENT_URI;

        // A null projection returns every column. The location is bound as a selection argument
        // rather than concatenated into the SQL.
        Cursor eventCursor = context.getContentResolver().query(eventUri, null, selection, selectionArgs, null);

        if (eventCursor == null) {
            Log.e(TAG, "getEventIDByLocation(), query(CalendarContract.Events.CONTENT_URI, ...) returns null");
        } else {
            if (eventCursor.getCount() > 0) {
                // No sort order is given, so "last" means the last row in whatever order the
                // provider returns.
                eventCursor.moveToLast();
                String locationGot = eventCursor.getString(eventCursor.getColumnIndex(EVENT_LOCATION));
                if (location.equals(locationGot)) {
                    // getColumnIndex returns -1 when the column is absent, which leaves eventId at
                    // -1.
                    int index = eventCursor.getColumnIndex(EVENT_ID);
                    if (index != -1) {
                        eventId = eventCursor.getLong(index);
                    }
                }
            }
            eventCursor.close();
        }
        return eventId;
    }

    private static boolean insertEvent(Context context, long startTime, long endTime,
            String title, String note, String location, String rrule) {
        Uri newEvent;
        boolean success = false;

        // Starts with the fallback ID and is overwritten by the last calendar row when any exist.
        long calId = DEFAULT_CALENDAR_ID;
        Uri CalenderURL = Uri.parse("content://com.android.calendar/calendars");

        Cursor userCursor = context.getContentResolver().query(CalenderURL,
                null, null, null, null);
        if (userCursor == null) {
            Log.e(TAG, "getEventIDByLocation(), query(Uri.parse(CalenderURL), ...) returns null");
        } else {
            if (userCursor.getCount() > 0) {
                userCursor.moveToLast();
                calId = userCursor.getLong(userCursor.getColumnIndex(CalendarContract.Calendars._ID));
            }
            userCursor.close();
            // DTSTART and DTEND are stored as epoch milliseconds, and the event is tagged with the
            // device's current default time zone ID.
            TimeZone tz = TimeZone.getDefault();
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Events.DTSTART, startTime);
            values.put(CalendarContract.Events.DTEND, endTime);
            values.put(CalendarContract.Events.TITLE, title);
            values.put(CalendarContract.Events.DESCRIPTION, note);
            values.put(CalendarContract.Events.CALENDAR_ID, calId);
            values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
            values.put(CalendarContract.Events.EVENT_LOCATION, location);
            // Marks the event as having an alarm. The matching reminder row is inserted below once
            // the event ID is known.
            values.put(CalendarContract.Events.HAS_ALARM, 1);
            values.put(CalendarContract.Events.EVENT_TIMEZONE, tz.getID());
            values.put(CalendarContract.Events.RRULE, rrule);
            // Insert the event into the calendar provider
            newEvent = context.getContentResolver().insert(
                    Uri.parse("content://com.android.calendar/events"), values);

            // A null URI from insert leaves success false and adds no reminder.
            if (newEvent != null) {
                try {
                    // The new event's ID is the last path segment of the returned URI, for example
                    // ".../events/42" gives 42.
                    long id = Long.parseLong(newEvent.getLastPathSegment());
                    ContentValues reminders = new ContentValues();
                    reminders.put(CalendarContract.Reminders.EVENT_ID, id);
                    // The alert fires 10 minutes before DTSTART.
                    reminders.put(CalendarContract.Reminders.MINUTES, 10);
                    reminders.put(CalendarContract.Reminders.METHOD,
                            CalendarContract.Reminders.METHOD_ALERT);
                    context.getContentResolver().insert(
                            Uri.parse("content://com.android.calendar/reminders"), reminders);
                    success = true;
                } catch (SQLiteException e) {
                    Log.e(TAG, "addEvent()", e);
                }
            }
        }
        // True only when the event insert returned a URI and the reminder insert ran without a
        // SQLiteException. The reminder insert's own result is not checked.
        return success;
    }

    private static void deleteEvent(Context context, long eventID) {
        // Builds ".../events/<id>", so exactly one event row is targeted.
        Uri eventUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventID);
        try {
            int rows = context.getContentResolver().delete(eventUri, null, null);
            Log.d(TAG, "Rows deleted: " + rows);
        } catch (Throwable e) {
            Log.e(TAG, "deleteEvent()", e);
        }
    }

    /**
     * Uses the same last-match lookup as replaceEvent.
     */
    public static void deleteEventByLocation(Context context, String location) {
        long eventID = getEventIdByLocation(context, location);
        deleteEvent(context, eventID);
    }
}
