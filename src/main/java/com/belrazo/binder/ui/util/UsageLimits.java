/*
 * Checks client actions against usage limits read from UserCapabilityManager (session size,
 * meeting duration, board history, board membership, upload size and cloud storage). Each check
 * returns true when its limit is hit and, if a UserActionExceededCallback is registered in
 * SdkCallbacks, reports the limit through it. For most numeric limits a value of 0 means no limit
 * is enforced. The code handlers map server result codes 413, 130 and 120 to the matching check so
 * that the callback fires. All settings are read with capability type 0, by key, with a default.
 */
package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.model.service.UserCapabilityManager;
import com.belrazo.binder.sdk.MeetActionExceededCallback;
import com.belrazo.binder.sdk.SdkCallbacks;
import com.belrazo.binder.sdk.UserActionExceededCallback;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.meet.MeetManager;

import java.util.List;

public class UsageLimits {

    // A missing feed counts as beyond the history limit
    public static boolean isObjectFeedLimitReached(Feed feed) {
        // Starting at true is what makes a null feed count as over the limit.
        boolean result = true;
        if (feed != null) {
            long maxHistoryLimit = getBoardHistoryMax();

            // A cutoff of 0 means no history limit applies. Example: now is 1,000,000 ms and the
            // history max is 600,000, so the cutoff is 400,000; a feed created at 300,000 fires
            // onMeetResume and returns true, while one created at 500,000 returns false.
            if (getHistoryLimitTime() != 0 && feed.getCreatedTime() < getHistoryLimitTime()) {
                if (SdkCallbacks.getUserActionExceededCallback() != null) {
                    SdkCallbacks.getUserActionExceededCallback().onMeetResume(maxHistoryLimit);
                }
            } else {
                result = false;
            }
        }

        return result;
    }

    public static boolean isSessionDurationExceeded(long scheduleTime) {
        long max = getMeetDurationMax();
        // The duration must exceed the maximum strictly; only a MeetActionExceededCallback gets
        // onMeetTime, but true is returned even when no callback is told.
        if (max > 0 && scheduleTime > max) {
            if (SdkCallbacks.getUserActionExceededCallback() != null) {
                UserActionExceededCallback cb = SdkCallbacks.getUserActionExceededCallback();

                // We need notify the user how long the session duration can be
                if (cb instanceof MeetActionExceededCallback) {
                    ((MeetActionExceededCallback) cb).onMeetTime(max);
                }
            }
            return true;
        }

        return false;
    }

    public static boolean isSessionUsersExceeded(boolean notify, long scheduleUsers) {
        long max = getSessionUsersMax();
        // scheduleUsers > max - 1 is true once the count reaches max: with max 10, a count of 10
        // returns true and 9 returns false. notify false suppresses the callback but not the
        // result.
        if (max > 0 && scheduleUsers > max - 1) {
            if (notify && SdkCallbacks.getUserActionExceededCallback() != null) {
                SdkCallbacks.getUserActionExceededCallback().onMeetTick(max);
            }
            return true;
        }
        return false;
    }

    public static boolean isSessionAttendeesExceeded(String digitId, long scheduleUsers) {
        long max = getSessionUsersMax();

        // Hosts use the global session-size value, and other participants use the value from
        // getSessionUsersMaxFromServer.
        if (!MeetManager.getInstance().isHost()) {
            max = getSessionUsersMaxFromServer();
        }

        if (max > 0 && scheduleUsers > max - 1) {

            UserActionExceededCallback cb = SdkCallbacks.getUserActionExceededCallback();
            if (cb != null) {
                if (MeetManager.getInstance().isHost()) {
                    //If we are the session host , notify UI that how long the session user can be
                    cb.onMeetTick(max);
                } else {
                    //If we are not the host then notify UI with the session id
                    if (cb instanceof MeetActionExceededCallback) {
                        ((MeetActionExceededCallback) cb).onMeetEvent(digitId, max);
                    } else if (cb instanceof UserActionExceededCallback) {
                        cb.onMeetTick(max);
                    }
                }
            }
            return true;
        }

        return false;
    }

    public static boolean isBinderUsersExceeded(long scheduleUsers) {
        long max = getBoardUsersMax();
        if (max > 0 && scheduleUsers > max - 1) {
            if (SdkCallbacks.getUserActionExceededCallback() != null) {
                // Board membership overflow reports through onMeetStart, without passing the
                // limit.
                SdkCallbacks.getUserActionExceededCallback().onMeetStart();
            }
            return true;
        }
        return false;
    }

    public static boolean isAttendeeLimitCode(int code) {
        boolean result = false;
        if (code == 413
            || code == 130) {
            result = true;
            // The limit itself is passed as the user count, so the check notifies whenever it
            // reaches the global session maximum: the default 9999 gives 9999 > 9998. The result
            // is true for either code, whether or not the callback fired.
            long max = getSessionUsersMax();
            if (MeetManager.isMeetInProgress() && !MeetManager.getInstance().isHost()) {
                max = UsageLimits.getSessionUsersMaxFromServer();
            }
            UsageLimits.isSessionUsersExceeded(true, max);
        }

        return result;
    }

    public static boolean handleAttendeeLimitCode(String digitId, int code) {
        boolean result = false;
        if (code == 413
            || code == 130) {
            result = true;
            long max = getSessionUsersMax();
            // The same code handling as isAttendeeLimitCode, but it does not require a meeting to
            // be in progress, and non-hosts are routed to isSessionAttendeesExceeded so that the
            // callback receives digitId.
            if (!MeetManager.getInstance().isHost()) {
                max = UsageLimits.getSessionUsersMaxFromServer();
            }

            if (MeetManager.getInstance().isHost()) {
                UsageLimits.isSessionUsersExceeded(true, max);
            } else {
                UsageLimits.isSessionAttendeesExceeded(digitId, max);
            }
        }
        return result;
    }

    public static boolean handleBinderAttendeeLimitCode(int code) {
        boolean result = false;
        if (code == 413
                || code == 120) {
            result = true;
            // Passing the board maximum as the count makes isBinderUsersExceeded fire whenever
            // that maximum is positive.
            long max = getBoardUsersMax();
            UsageLimits.isBinderUsersExceeded(max);
        }
        return result;
    }

    public static boolean isFileSizeExceeded(String filePath) {
        // A blank path never exceeds the limit and skips the size lookup.
        if (!StringUtils.isBlank(filePath)) {
            long max = getClientMaxBodySize();
            long size = FileSizeFormatter.getFileSize(filePath);
            if (max > 0 && size > max) {
                if (SdkCallbacks.getUserActionExceededCallback() != null) {
                    SdkCallbacks.getUserActionExceededCallback().onMeetResumeNamed(filePath, max);
                }
                return true;
            }
        }

        return false;
    }

    public static boolean isTotalSizeExceeded(List<String> paths) {
        if (paths != null) {
            long totalSize = 0;

            // Each file is checked on its own first, and the first oversized file returns at once
            // after its own callback.
            for (String path : paths) {
                if (isFileSizeExceeded(path)) {
                    return true;
                }

                totalSize += FileSizeFormatter.getFileSize(path);
            }

            // The total uses >=, unlike the per-file check: with a cloud max of 100 and files of
            // 60 and 40, the sum of 100 triggers onMeetEnd. A null or empty list returns false.
            if (getUserCloudMax() != 0 && totalSize >= getUserCloudMax()) {
                if (SdkCallbacks.getUserActionExceededCallback() != null) {
                    SdkCallbacks.getUserActionExceededCallback().onMeetEnd();
                }
                return true;
            }
        }

        return false;
    }

    public static long getHistoryLimitTime() {
        long result = 0;
        long localTime = System.currentTimeMillis();
        Userboard binder = BinderAppDelegate.getInstance().getCurrentBinder();
        if (binder != null) {
            // The later of the device clock and the binder's update time serves as the current
            // time, so a device clock that lags the binder does not widen the visible history.
            long updateTime = binder.getUpdatedTime();
            if (localTime <= updateTime) {
                localTime = updateTime;
            }
        }

        long historyMax = getBoardHistoryMax();
        // Returns 0, meaning no cutoff, when there is no limit or when the current time is smaller
        // than the limit, which keeps the subtraction from going negative.
        if (historyMax != 0 && localTime >= historyMax) {
            result = localTime - historyMax;
        }

        return result;
    }

    //
    // Wrapper method for user capabilities
    //

    public static long getSessionUsersMax() {
        // When the setting is absent, the default of 9999 keeps session-size checks effectively
        // open.
        return getGlobalLongSetting("session_users_max", 9999L);
    }

    public static long getMeetDurationMax() {
        return getGlobalLongSetting("meet_duration_max", 0L);
    }

    public static boolean isMeetRecordingAllowed() {
        return getGlobalBooleanSetting("allow_meet_recording", true);
    }

    public static long getBoardHistoryMax() {
        return getGlobalLongSetting("board_history_max", 0);
    }

    public static boolean isMeetVoipAllowed() {
        return getGlobalBooleanSetting("allow_meet_voip", true);
    }

    public static boolean isMeetTelephonyAllowed() {
        return getGlobalBooleanSetting("allow_meet_telephony", true);
    }

    public static long getUserCloudMax() {
        return getGlobalLongSetting("user_cloud_max", 0L);
    }

    public static long getBoardUsersMax() {
        return getGlobalLongSetting("board_users_max", 0L);
    }

    public static long getClientMaxBodySize() {
        return getGlobalLongSetting("client_max_body_size", 0L);
    }

    private static long getLongSetting(int capabilityType, String key, long def) {
        return UserCapabilityManager.getInstance().getCapability(capabilityType, key, def);
    }

    private static boolean getBooleanSetting(int capabilityType, String key, boolean def) {
        // Booleans are stored as longs: true defaults to 1, and any nonzero stored value reads
        // back as true.
        long ret = UserCapabilityManager.getInstance().getCapability(capabilityType, key, def ? 1 : 0);
        return (ret == 0) ? false : true;
    }

    private static long getGlobalLongSetting(String key, long def) {
        // Capability type 0 is the one every limit in this class is read from.
        return UserCapabilityManager.getInstance().getCapability(0, key, def);
    }

    private static boolean getGlobalBooleanSetting(String key, boolean def) {
        long ret = UserCapabilityManager.getInstance().getCapability(0, key, def ? 1 : 0);
        return ret != 0;
    }

    public static long getMeetDurationMaxFromServer() {
        return getLongSetting(0, "meet_duration_max", 0L);
    }

    public static long getSessionUsersMaxFromServer() {
        return getLongSetting(0, "session_users_max", 9999L);
    }

    public static boolean isMeetRecordingAllowedFromServer() {
        return getBooleanSetting(0, "allow_meet_recording", true);
    }

    public static boolean isMeetVoipAllowedFromServer() {
        return getBooleanSetting(0, "allow_meet_voip", true);
    }

    public static boolean isMeetTelephonyAllowedFromServer() {
        return getBooleanSetting(0, "allow_meet_telephony", true);
    }
}
