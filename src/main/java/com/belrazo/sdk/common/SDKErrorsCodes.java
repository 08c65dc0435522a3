package com.belrazo.sdk.common;

/**
 * Codes group by area: 1xx account and network, 2xx meet, 5xx chat, 700 meet members. Five-digit
 * codes refine a base code as base × 100 + reason. For example, 50101 to 50105 refine 501, and
 * 20201 refines 202. Negative codes sit apart from these ranges. Declarations are not in numeric
 * order, so look codes up by name.
 */
public class SDKErrorsCodes {
    /**
     * Parameter error.
     */
    public static final int ErrorParameter = -1000;

    /**
     * Unknown statusCode.
     */
    public static final int ErrorUnknownStatusCode = -3000;

    /**
     * Network connection error.
     */
    public static final int ErrorNetworkError = 101;

    /**
     * User account already exist.
     */
    public static final int ErrorUserAccountAlreadyExist = 104;

    /**
     * User account setup failed.
     */
    public static final int ErrorUserAccountSetupFailed = 105;

    /**
     * User update user profile failed.
     */
    public static final int ErrorUpdateUserProfileFailed = 130;

    /**
     * User account not login.
     */
    public static final int ErrorUserAccountNotLogin = 110;

    /**
     * Create binder failed.
     */
    public static final int ErrorChatCreateFailed = 500;

    /**
     * Open binder failed.
     */
    public static final int ErrorChatOpenFailed = 501;

    /**
     * Open binder failed because the binderID is null.
     */
    public static final int ErrorChatOpenFailed_BinderIDIsNull = 50101;

    /**
     * Open binder failed because the binder does not exist.
     */
    public static final int ErrorChatOpenFailed_BinderNotExist = 50102;

    /**
     * Open binder failed because user account offline.
     */
    public static final int ErrorChatOpenFailed_UserOffline = 50103;

    /**
     * Open binder failed because user is not logged in.
     */
    public static final int ErrorChatOpenFailed_UserNotLogin = 50104;

    /**
     * Open binder failed because the binder is meet.
     */
    public static final int ErrorChatOpenFailed_BinderIsMeet = 50105;

    /**
     * Invite members failed.
     */
    public static final int ErrorInviteMembersFailed = 502;

    /**
     * Invite members failed because exceed the binder members number limit.
     */
    public static final int ErrorInviteMembersFailed_MemberNumberLimit = 50201;

    /**
     * Invite meet attendees failed.
     */
    public static final int ErrorInviteMeetAttendeesFailed = 503;

    /**
     * Invite meet attendees failed because exceed the meet attendees number limit.
     */
    public static final int ErrorInviteMeetAttendeesFailed_MemberNumberLimit = 50301;

    /**
     * Delete binder success.
     */
    public static final int ErrorChatDeleteSuccess = 504;

    /**
     * Get binder UI component failed.
     */
    public static final int ErrorChatGetUIComponentFailed = 505;

    /**
     * Get binder members failed.
     */
    public static final int ErrorChatGetMembersFailed = 506;

    /**
     * Delete binder failed.
     */
    public static final int ErrorChatDeleteFailed = 50401;

    /**
     * Delete binder failed because binder ID is null.
     */
    public static final int ErrorChatDeleteFailed_BinderIDIsNull = 50402;

    /**
     * Start meet failed.
     */
    public static final int ErrorMeetStartFailed = 201;

    /**
     * Join meet failed.
     */
    public static final int ErrorMeetJoinFailed = 202;

    /**
     * Join meet failed because exceed the meet attendees number limit.
     */
    public static final int ErrorMeetJoinFailed_MemberNumberLimit = 20201;

    /**
     * No meet in progress.
     */
    public static final int ErrorMeetNoMeetInProgress = 203;

    /**
     * Meet already started.
     */
    public static final int ErrorMeetAlreadyStarted = 200;

    /**
     * Get meet members failed.
     */
    public static final int ErrorMeetGetMembersFailed = 700;
}
