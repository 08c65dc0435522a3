/*
 * Static helpers for the binder screens. They judge a meet's state and the current user's rights
 * from a Userboard's flags and scheduled times. They build display titles for binders,
 * conversations and feeds from stored names or member names, and format phone numbers both as
 * plain strings and as live Editable input. They also compare binders, meets, members and
 * invitees, pick cover images, turn feed types and recurrence rules into text, and open the
 * org-invitation and meet-settings flows. The meet predicates build on each other; canStartMeet,
 * for example, combines canEditMeet and isMeetUpcoming. The only shared mutable state is the topic
 * counter, which keeps growing for as long as the class stays loaded.
 */
package com.belrazo.binder.ui.util;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Pair;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Category2;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.InnerBinder;
import com.belrazo.binder.model.entity.Team;
import com.belrazo.binder.model.entity.Todo2;
import com.belrazo.binder.model.entity.UserGroup;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.model.service.BinderService;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.service.UserBinderApi;
import com.belrazo.binder.model.service.UserBinderManager;
import com.belrazo.binder.ui.app.AppConfigProvider;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.bitmap.UriScheme;
import com.belrazo.binder.ui.calendar.JoinMeetFragment;
import com.belrazo.binder.ui.calendar.RepeatEntity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.feature.FeatureFlags;
import com.belrazo.binder.ui.settings.JoinBusinessOrgActivity;
import com.belrazo.binder.ui.vo.Invitee;
import com.belrazo.binder.ui.vo.SortableItem;
import com.belrazo.util.Log;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Define some helpers for User Binder and Binder UI.
 * <br>
 */
public class BinderUiUtils {
    private static final String LOG_TAG = BinderUiUtils.class.getSimpleName();
    /**
     * Numbering for default topic titles, shared by all callers and never reset; volatile makes
     * each write visible to other threads.
     */
    private static volatile int topicCounter = 0;

    /**
     * Private so the class is only used through its static methods.
     */
    private BinderUiUtils() {
    }

    public static boolean isBinderReadOnly(Binder2 binder) {
        // A binder is writable only when the current user's own member entry is owner or owner
        // delegate; a null binder or a missing self entry both give read-only (true).
        boolean isOwner = false;
        boolean isDelegate = false;
        if (binder != null) {
            BinderMember self = binder.getSelfBoardUser();
            isOwner = self != null && self.isOwner();
            isDelegate = self != null && self.isOwnerDelegate();
        }
        return !isOwner && !isDelegate;
    }
    /**
     * Create default topic title with format 'Topic N'
     */
    public static String createTopicTitle() {
        // The counter is pre-incremented, so the first call in the process gets number 1, the next
        // gets 2, and so on.
        return String.format("%s %d", BinderAppDelegate.getString(R.string.Topic), ++topicCounter);
    }

    /**
     * Build meet invitee names.
     */
    public static String buildInviteeNames(List<Invitee> invitees) {
        // Only invitees whose isActive() is false and whose first name is non-empty are counted,
        // joined with ", "; five such invitees A to E give "A, B, C, D". A null list or no match
        // gives "".
        String displayTitle = "";
        int index = 0;
        if (invitees != null) {
            String firstName;
            for (Invitee invitee : invitees) {
                if (invitee != null && !invitee.isActive()) {
                    firstName = invitee.getFirstName();
                    if (!TextUtils.isEmpty(firstName)) {
                        if (TextUtils.isEmpty(displayTitle)) {
                            displayTitle = String.format("%s", firstName);
                        } else {
                            displayTitle = String.format("%s, %s", displayTitle, firstName);
                        }
                        index++;
                        // index is checked right after the increment, so the loop breaks once the
                        // fourth name has been appended.
                        if (index > 3) {
                            // at most four names
                            break;
                        }
                    }
                }
            }
        }
        return displayTitle;
    }

    /**
     * Tell whether a meet is in progress or will be started soon
     * @param meet
     * @return In progress or soon -> true, otherwise -> false
     */
    public static boolean isMeetInProgressOrSoon(Userboard meet) {
        // A null meet gives false. A started meet always counts; an ad hoc meet that has not
        // started never does.
        if (meet != null) {
            boolean started = meet.isMeetStarted();
            if (started) {
                return true;
            } else {
                if (meet.isAdhoc()) {
                    return false;
                }
                long lScheduledStartTime = meet.getScheduledStartTime();
                long lScheduledEndTime = meet.getScheduledEndTime();
                long now = System.currentTimeMillis();
                // Requires an active meet whose scheduled start is at most 30 minutes (1,800,000
                // ms) away or already past, and whose scheduled end is still ahead. A start at
                // now+20 min with an end at now+80 min qualifies; a start at now+40 min does not.
                boolean isInProgress = meet.isActive() && lScheduledStartTime - now <= (1000 * 60 * 30) && lScheduledEndTime > now;
                boolean isScheduled = meet.isScheduled();
                // Even inside that window, the meet is not reported when isScheduled() is true or
                // its status is 10.
                return isInProgress && !isScheduled && (meet.getStatus() != 10);
            }
        } else {
            return false;
        }
    }

    /**
     * Tell whether a meet is available to let our user to join
     * @param meet
     * @return Available -> true, otherwise -> false
     */
    public static boolean isMeetAvailable(Userboard meet) {
        // Only status 10 qualifies. Then isMeet() alone makes it available; otherwise the meet
        // must still be upcoming by its scheduled end.
        if (meet != null && meet.getStatus() == 10) {
            if (meet.isMeet()) {
                return true;
            } else {
                return BinderUiUtils.isMeetUpcoming(meet);
            }
        } else {
            return false;
        }
    }

    /**
     * Tell whether a meet is an upcoming one
     * @param meet
     * @return Yes -> true, otherwise ->false
     */
    public static boolean isMeetUpcoming(Userboard meet) {
        if (meet != null) {
            // Entries that are both a meet and ad hoc are never upcoming, whatever their times.
            if (meet.isMeet() && meet.isAdhoc()) {
                // ad hoc meet
                return false;
            } else {
                // Upcoming means the scheduled end is strictly after now; a scheduled end of 0
                // lies in the past and so gives false.
                Date endTime = new Date(meet.getScheduledEndTime());
                Date now = new Date();
                return endTime.compareTo(now) > 0;
            }
        } else {
            return false;
        }
    }

    /**
     * Only the meet's owner edits it, and only before it starts.
     */
    public static boolean canEditMeet(Userboard meet) {
        // Both the started and the ended flags are checked, so a meet flagged ended without ever
        // starting is still not editable.
        return meet != null && meet.isOwner() && !meet.isMeetStarted() && !meet.isMeetEnded();
    }

    /**
     * The owner may delete a meet until it has ended; a started one is shown but can't be deleted.
     */
    public static boolean canDeleteMeet(Userboard meet) {
        // Unlike canEditMeet, isMeetStarted() is not read here.
        return meet != null && meet.isOwner() && !meet.isMeetEnded();
    }

    /**
     * The owner starts a meet that hasn't started and whose scheduled end is still ahead.
     */
    public static boolean canStartMeet(Userboard meet) {
        // isMeetUpcoming adds the rule that the scheduled end must be after now. A meet that never
        // started but whose window has passed can therefore be edited but not started.
        return canEditMeet(meet) && isMeetUpcoming(meet);
    }

    /**
     * Tell whether a specified meet is an upcoming scheduled one or not.
     */
    public static boolean isUpcomingScheduledMeet(Userboard meet) {
        if (meet != null) {
            // isMeetUpcoming also rejects ad hoc meets, so this is true only for scheduled,
            // not-started, non-ad-hoc entries whose scheduled end is still ahead.
            return meet.isScheduled() && !meet.isMeetStarted() && isMeetUpcoming(meet);
        }

        return false;
    }

    /**
     * Get the User Binder title by its name for private group and conversation,
     * or participants' names for multi-party conversation
     * @param userBinder
     * @return Binder title
     */
    public static String getUserBinderTitle(Userboard userBinder) {
        // The stored name is used unless it is empty, or unless the binder is a conversation that
        // has a generic name or at most two members. In those cases the title is built from the
        // inner binder's members. If the inner binder is null, the stored name is kept even when
        // it is empty.
        String displayTitle = "";
        if (userBinder != null) {
            displayTitle = userBinder.getName();
            // The generic names are matched ignoring case, so "chat" and "NEW CHAT" count as
            // generic too.
            boolean isCommon = "Conversation".equalsIgnoreCase(displayTitle) || "Chat".equalsIgnoreCase(displayTitle) || "New Chat".equalsIgnoreCase(displayTitle);
            if (org.apache.commons.lang3.StringUtils.isEmpty(displayTitle) || (userBinder.isConversation() && (isCommon || userBinder.getTotalMembers() <= 2))) {
                // Build binder title by its participants' names
                InnerBinder innerBinder = userBinder.getInnerBinder();
                if (innerBinder != null) {
                    List<BinderMember> users = innerBinder.getMembers();
                    displayTitle = buildGroupChatTitle(users);
                }
            }
        }
        return displayTitle;
    }

    /**
     * Get the Binder/Conversation title by its name for private group and conversation,
     * or participants' names for multi-party conversation
     * @param userBinder
     * @return Binder title
     */
    public static String getBinderTitle(Binder2 userBinder) {
        // Same rules as getUserBinderTitle, but the member count and member list come straight
        // from the Binder2 rather than from an inner binder.
        String displayTitle = "";
        if (userBinder != null) {
            displayTitle = userBinder.getName();
            boolean isCommon = "Conversation".equalsIgnoreCase(displayTitle) || "Chat".equalsIgnoreCase(displayTitle) || "New Chat".equalsIgnoreCase(displayTitle);
            if (org.apache.commons.lang3.StringUtils.isEmpty(displayTitle) || (userBinder.isConversation() && (isCommon || userBinder.getMembersCount() <= 2))) {
                // Build binder title by its participants' names
                List<BinderMember> users = userBinder.getMembers();
                displayTitle = buildGroupChatTitle(users);
            }
        }
        return displayTitle;
    }

    /**
     * Get feed title by its name
     */
    public static String getFeedTitle(Feed feedObject) {
        // The name is taken from the feed, while the conversation flag and the members come from
        // the feed's board.
        String displayTitle = "";
        if (feedObject != null) {
            displayTitle = feedObject.getBoardName();
            boolean isCommon = "Conversation".equalsIgnoreCase(displayTitle)
                    || "Chat".equalsIgnoreCase(displayTitle)
                    || "New Chat".equalsIgnoreCase(displayTitle);
            Binder2 binderObject = feedObject.getBoard();
            // && binds tighter than ||, so this reads as empty name OR (conversation AND (generic
            // name OR at most two members)), the same rule as the other title methods.
            if (org.apache.commons.lang3.StringUtils.isEmpty(displayTitle) || binderObject.isConversation() && (isCommon || binderObject
                    .getMembersCount() <= 2)) {
                // Build binder title by its participants' names
                List<BinderMember> users = binderObject.getMembers();
                displayTitle = buildGroupChatTitle(users);
            }
        }
        return displayTitle;
    }

    /**
     * Joins the display names of members other than the current user, at most four, with ", ". A
     * one-member list is handled on its own: that member's name is used only if it is the current
     * user. Every empty result falls back to the Group_Chat string, including an empty list.
     */
    private static String buildGroupChatTitle(List<BinderMember> users) {
        String displayTitle = "";
        int index = 0;
        if (users.size() != 1) {
            for (BinderMember u : users) {
                if (u != null) {
                    String fullName = NameUtils.getMemberDisplayName(u);
                    // The current user is skipped, so a conversation of self, A and B is titled
                    // "A, B".
                    if (!u.isMyself()) {
                        if (org.apache.commons.lang3.StringUtils.isEmpty(displayTitle)) {
                            displayTitle = String.format("%s", fullName);
                        } else {
                            displayTitle = String.format("%s, %s", displayTitle, fullName);
                        }
                        index++;
                    }
                    // index changes only for other members, so the loop breaks after the fourth
                    // other name: self, A, B, C, D, E gives "A, B, C, D".
                    if (index > 3) {
                        // at most four participants
                        break;
                    }
                }
            }
        } else {
            // A single member who is not the current user leaves the title empty, which then
            // becomes Group_Chat below.
            BinderMember user = users.get(0);
            if (user != null && user.isMyself()) {
                displayTitle = NameUtils.getMemberDisplayName(user);
            }
        }

        if (org.apache.commons.lang3.StringUtils.isEmpty(displayTitle)) {
            // Group Chat
            displayTitle = BinderAppDelegate.getString(R.string.Group_Chat);
        }

        return displayTitle;
    }

    public static String getBinderCategoryName(Category2 c)
    {
        // Null gives "". The default-category check runs before the business-library check, so a
        // category flagged as both gets the default label; any other category shows its own name.
        if (c == null) {
            return "";
        } else if (c.isDefaultCategory()) {
            return BinderAppDelegate.getString(R.string.Default_Category);
        } else if (c.isBusinessLibrary()) {
            return BinderAppDelegate.getString(R.string.Business_Library);
        } else {
            return c.getName();
        }
    }

    /**
     * Tell whether a meet is in the future
     * @param meet - meet instance
     * @return Yes -> true, No -> false
     */
    public static boolean isMeetRecurring(Userboard meet) {
        if (meet != null) {
            // True for a scheduled, not-started entry that is not an ad hoc meet and whose
            // scheduled end is after now. No recurrence data is read.
            boolean isMeetScheduledRecurring = meet.isScheduled() && !meet.isMeetStarted()
                    && (!meet.isMeet() || !meet.isAdhoc());
            return isMeetScheduledRecurring && (meet.getScheduledEndTime() > System.currentTimeMillis());
        } else {
            return false;
        }
    }

    /**
     * Tell whether a meet is a scheduled or self-owned meet
     * @param meet
     * @return Scheduled or self-owned -> true, other wise -> false
     */
    public static boolean isMeetScheduledOrOwned(Userboard meet) {
        if (meet != null) {
            // The result is isScheduled() alone; null gives false.
            return meet.isScheduled();
        } else {
            return false;
        }
    }

    /**
     * Format phone number for display.
     * @param number
     * @return Returns the formatted number
     */
    public static String formatPhoneNumber(String number) {
        // Groups by length: 8 and 9 characters split 3-3-rest ("12345678" becomes "123 456 78"),
        // and 10 splits 3-4-rest ("1234567890" becomes "123 4567 890"). Any other length comes
        // back unchanged, null or empty becomes "", and characters are not checked to be digits.
        if (TextUtils.isEmpty(number)) {
            number = "";
        } else if (number.length() == 8) {
            number = String.format("%s %s %s", number.substring(0, 3), number.substring(3, 6), number.substring(6));
        } else if (number.length() == 9) {
            number = String.format("%s %s %s", number.substring(0, 3), number.substring(3, 6), number.substring(6));
        } else if (number.length() == 10) {
            number = String.format("%s %s %s", number.substring(0, 3), number.substring(3, 7), number.substring(7));
        }
        return number;
    }

    /**
     * Formats the user input for mobile phone number. It will insert a space
     * (' ') between digit 3 and 4, 6 and 7.
     * @param text
     */
    public static void formatPhoneInput(Editable text) {
        // Reformats in place: it strips the spaces, walks the text with a small state machine to
        // record where spaces belong, then inserts them. Text of three characters or fewer is left
        // untouched.
        int length = text.length();
        if (length > 3) {
            // The snapshot is taken before the spaces are removed, so every invalid-input exit can
            // put back exactly what the user typed.
            CharSequence saved = text.subSequence(0, length);

            // first remove spaces
            removeSpaces(text);
            length = text.length();

            // process phone number
            int state = 0x01;
            // space counts the digits seen so far, count is the number of insertion points
            // recorded, and positions holds up to three of them.
            int space = 0;
            int count = 0;
            int[] positions = new int[3];

            for (int i = 0; i < length; i++) {
                char ch = text.charAt(i);
                switch (ch) {
                    case '+':
                        // only first digit can be +, otherwise treated as invalid input
                        if (i == 0) {
                            state = 0x02;
                        } else {
                            text.replace(0, length, saved);
                            return;
                        }
                        break;
                    case '0':
                    case '1':
                    case '2':
                    case '3':
                    case '4':
                    case '5':
                    case '6':
                    case '7':
                    case '8':
                    case '9':
                        // State 2 is left only by a digit, and this branch rejects that digit, so
                        // any '+' followed by a digit restores the saved text.
                        if (state == 0x02) {
                            // a digit cannot directly follow +
                            text.replace(0, length, saved);
                            return;
                        }
                        if (state == 0x03) {
                            // when the stat machine reaches 3, in this case, a blank
                            // will be inserted.
                            positions[count++] = i;
                        } else if (state != 0x04) {
                            // insert a space at the proper position
                            if ((space == 3) || (space == 6)) {
                                positions[count++] = i;
                            }
                        }
                        state = 0x01;
                        space++;
                        break;
                    case ' ':
                        // a space has been inserted. set the state to 4 to ignore it
                        state = 0x04;
                        break;
                    default:
                        // invalid input
                        text.replace(0, length, saved);
                        return;
                }
            }

            // Each earlier insertion shifts later points right by one, so the j-th point is offset
            // by j: points 3 and 6 are inserted at 3 and then at 7.
            for (int j = 0; j < count; j++) {
                int n = positions[j];
                // insert a space using 'replace'
                text.replace(n + j, n + j, " ");
            }

            // remove surplus spaces that might be appended at the tail
            for (int k = length = text.length(); k > 0; k--) {
                if (text.charAt(k - 1) != ' ') {
                    break;
                }
                text.delete(k - 1, k);
            }
        }
    }

    /**
     * Remove all spaces in the input text.
     */
    private static void removeSpaces(Editable text) {
        // i advances only when nothing was deleted, because a deletion moves the next character
        // into position i.
        for (int i = 0; i < text.length();) {
            if (text.charAt(i) == ' ') {
                text.delete(i, i + 1);
            } else {
                i++;
            }
        }
    }

    public static String extractDigits(Editable s) {
        // Keeps only characters for which Character.isDigit is true, so "+1 234 5" gives "12345";
        // that test also accepts non-ASCII digits.
        StringBuffer number = new StringBuffer();

        int length = s.length();
        for (int i = 0; i < length; i++) {
            char ch = s.charAt(i);
            if (Character.isDigit(ch)) {
                number.append(ch);
            }
        }
        return number.toString();
    }

    /**
     * Tell whether a specified binder in a specified team
     */
    public static boolean isBinderInTeam(Userboard binder, String targetTeamID) {
        boolean result = false;
        // The target id must be non-empty. The inner binder's members are scanned for team entries
        // whose group id equals it, and the first match returns true.
        if (binder != null && !org.apache.commons.lang3.StringUtils.isEmpty(targetTeamID)) {

            InnerBinder innerBinder = binder.getInnerBinder();
            List<BinderMember> groups = innerBinder.getMembers();
            if (groups != null && !groups.isEmpty()) {
                for (BinderMember g : groups) {
                    if (g != null && g.isTeam() && g.getGroup() != null
                            && org.apache.commons.lang3.StringUtils.equals(g.getGroup().getId(), targetTeamID)) {
                        result = true;
                        break;
                    }
                }
            }

        }
        return result;
    }

    /**
     * Tell whether a specified binder in a specified org
     */
    public static boolean isBinderInOrg(Userboard binder, String targetOrgID) {
        boolean result = false;
        // Same scan as isBinderInTeam, but it matches entries for which isOrg() is true.
        if (binder != null && !org.apache.commons.lang3.StringUtils.isEmpty(targetOrgID)) {

            InnerBinder innerBinder = binder.getInnerBinder();
            List<BinderMember> groups = innerBinder.getMembers();
            if (groups != null && !groups.isEmpty()) {
                for (BinderMember g : groups) {
                    if (g != null && g.isOrg() && g.getGroup() != null
                            && org.apache.commons.lang3.StringUtils.equals(g.getGroup().getId(), targetOrgID)) {
                        result = true;
                        break;
                    }
                }
            }

        }
        return result;
    }

    public static String getFeedDescription(Feed feed) {
        String des = "";
        final int feedType = feed.getType();
        switch (feedType) {
            case 603:
                des = BinderAppDelegate.getString(R.string.deleted_this_to_do);
                break;
            case 608:
                des = BinderAppDelegate.getString(R.string.completed_this_to_do);
                break;
            case 609:
                des = BinderAppDelegate.getString(R.string.reopened_this_to_do);
                break;
            case 607:
                Todo2 todo = feed.getTodo();
                if (todo != null) {
                    if (todo.getDueDate() == 0) {
                        des = BinderAppDelegate.getString(R.string.due_date_was_removed);
                    } else {
                        des = BinderAppDelegate.getFormattedString(R.string.set_due_date,
                                new Object[]{UiUtils.formatDate(BinderAppDelegate.getAppContext(), todo.getDueDate())});
                    }
                }
                break;
            case 604:
                // User assigned
                String secondaryInitial = NameUtils.getFeedSecondaryInitial(feed);
                // An empty secondary initial picks the removal message; otherwise the initial is
                // placed in the assigned_to text.
                if (org.apache.commons.lang3.StringUtils.isEmpty(secondaryInitial)) {
                    des = BinderAppDelegate.getString(R.string.removed_the_assignee);
                } else {
                    des = BinderAppDelegate.getFormattedString(R.string.assigned_to, new Object[]{secondaryInitial});
                }
                break;
            case 606:
                if (feed.isTodoAttachmentDeleted()) {
                    des = BinderAppDelegate.getString(R.string.deleted_an_attachment);
                } else {
                    des = BinderAppDelegate.getString(R.string.added_an_attachment);
                }
                break;
            case 600:
            case 601:
                des = BinderAppDelegate.getString(R.string.created_this_to_do);
                break;
            case 602:
                des = BinderAppDelegate.getString(R.string.updated_this_to_do);
                break;
            default:
                break;
        }

        return des;
    }

    /**
     * Tell whether a specified Binder is equal to another one
     */
    public static boolean isSameBinder(Userboard binder, Userboard another) {
        // Null on either side gives false. The same instance is always equal; distinct objects are
        // equal only if both item ids are non-empty and equal, so two objects with empty ids never
        // match.
        boolean result = false;
        if (another != null && binder != null) {
            if (binder == another) {
                result = true;
            } else if (!org.apache.commons.lang3.StringUtils.isEmpty(binder.getItemId()) &&
                    !org.apache.commons.lang3.StringUtils.isEmpty(another.getItemId())) {
                result = binder.getItemId().equals(another.getItemId());
            }
        }
        return result;
    }

    public static void handleOrgInvitation(Context context, final String orgId, final String orgName ) {
        // An empty org id or name only logs an error. A null interactor, or a user with no org,
        // goes straight to the join screen.
        if (!TextUtils.isEmpty(orgId) && !TextUtils.isEmpty(orgName)) {
            BinderService interactor = MyProfileInteractorImpl.getInstance();
            if (interactor != null && interactor.isOrgMember()) {
                // If the interactor's getName() equals orgId, the join screen opens. Otherwise the
                // invitation is declined with a null callback and a dialog names both the inviting
                // org and the user's current org.
                if (TextUtils.equals(interactor.getName(), orgId)) {
                    JoinBusinessOrgActivity.start(context, orgId, orgName);
                } else {
                    interactor.declineOrgInvitation(orgId, null);
                    MXAlertDialog.showMessageWithPositive(context,context.getString(
                            R.string.the_administrator_of_1_org_has_invited_you_to_join_the_business_edition_but_you_are_already_a_member,
                            orgName, interactor.getOrgName()),R.string.OK,  null);
                }
            } else {
                JoinBusinessOrgActivity.start(context, orgId, orgName);
            }
        } else {
            Log.e(LOG_TAG, "onUserGroupStatesChanged(), orgId or orgName is empty");
        }
    }

    public static void loadUserBinder( String binderId, AsyncCallbacks.Callback<Userboard> callback){
        // A new manager is created on every call; the result arrives only through the callback, at
        // whatever time queryBinder delivers it.
        UserBinderApi userBindersInteractor = new UserBinderManager();
        userBindersInteractor.queryBinder(binderId,callback);
    }

    /**
     * Fetch binder cover uri.
     * Covers for Conversation/Binder:
     * One other member: User Avatar, or Team Avatar for a team
     * More than one other member: home_default_thumb_image
     * Other Binder: its own cover, or home_default_thumb_image
     * @param packageName
     * @param binder
     * @return binder cover uri, boolean value
     *         cover define status: true-- need to be define by invitations,false -- other.
     */
    public static Pair<Uri,Boolean> getBinderCoverUri(String packageName, Userboard binder){

        // binder must be non-null, since its cover path is read first. The first value is the
        // chosen image URI; the second is true only in the single-user conversation case.
        Uri uri = null;
        boolean needDeterminCover = false;
        String coverPath = binder.getCoverPath();

        // Member-based covers apply to every conversation, and to other binders that have no cover
        // path and more than one member.
        if( binder.isConversation() || ( TextUtils.isEmpty( coverPath ) && binder.getTotalMembers() > 1 )){
            // get members of the conversation binder
            List<BinderMember> members = null;
            InnerBinder innerBinder = binder.getInnerBinder();
            if ( innerBinder != null){
                members = innerBinder.getMembers();
                if ( members != null ){
                // remove self user from the members
                BinderMember self = null;
                for (BinderMember member : members) {
                    if (member != null && member.isMyself()) {
                        self = member;
                        break;
                    }
                }
                if (self != null) {
                    members.remove( self );
                }

                // Two or more other members use the default thumbnail resource, for example a
                // conversation of self, A and B.
                if( members.size() > 1  ){
                    // more than 2 members
                    coverPath = packageName + "/" + R.drawable.home_default_thumb_image;
                    uri = Uri.parse(UriScheme.ANDROID_RESOURCE.wrap(coverPath));
                }else if (members.size() == 1 && binder.isConversation()){
                    BinderMember u = members.get( 0 );
                    if ( u != null ){
                       // A user shows their picture file, or the default avatar resource if the
                       // picture path is empty; a non-user entry shows the team avatar and leaves
                       // the flag false.
                       if( u.isUser() ){
                           // user
                           String lastestAvatar = u.getPicture();
                           if (!TextUtils.isEmpty(lastestAvatar)) {
                               uri = Uri.parse(UriScheme.FILE.wrap(lastestAvatar));
                           } else {
                               coverPath = packageName + "/" + R.drawable.user_default_avatar;
                               uri = Uri.parse(UriScheme.ANDROID_RESOURCE.wrap(coverPath));
                           }
                           // the define status: true-- need to be define by invitations,false -- other.
                           needDeterminCover = true;
                       }else{
                            // team
                           coverPath = packageName + "/" + R.drawable.mx_team_avatar;
                           uri = Uri.parse(UriScheme.ANDROID_RESOURCE.wrap(coverPath));
                       }

                  }

                 }
            }
            }
        }

        // No cover chosen yet: try the binder's own path, then the path from FeatureFlags, and
        // finally the default thumbnail resource.
        if(uri == null) {
            if (TextUtils.isEmpty(coverPath)) {
                // if no cover for the binder, use the default cover
                coverPath = FeatureFlags.getInstance().getCoverPath();
            }

            if (!TextUtils.isEmpty(coverPath)) {
                uri = Uri.parse(UriScheme.FILE.wrap(coverPath));
            } else {
                coverPath = packageName + "/" + R.drawable.home_default_thumb_image;
                uri = Uri.parse(UriScheme.ANDROID_RESOURCE.wrap(coverPath));
            }
        }
        return new Pair<>(uri,needDeterminCover);
    }

    public static long getMeetStartTime(Userboard meet) {
        // Null gives 0. Ad hoc meets use only the actual start, which can be 0; all other entries
        // prefer the actual start and fall back to the scheduled start when it is 0.
        long startTime = 0;

        if (null == meet) {
            return 0;
        }

        if (meet.isMeet() && meet.isAdhoc()) {
            // adhoc without scheduled.
            // In this case, use actual start time for display.
            startTime = meet.getMeetStartTime();
        } else {
            startTime = meet.getMeetStartTime();
            if (startTime == 0) {
                startTime = meet.getScheduledStartTime();
            }
        }

        return startTime;
    }

    public static long getMeetEndTime(Userboard meet) {
        // Mirrors getMeetStartTime for the end: the actual end, falling back to the scheduled end
        // except for ad hoc meets.
        long endTime = 0;

        if (null == meet) {
            return 0;
        }

        if (meet.isMeet() && meet.isAdhoc()) {
            // adhoc without scheduled. In this case, use actual end time for display.
            endTime = meet.getMeetEndTime();
        } else {
            endTime = meet.getMeetEndTime();
            if (endTime == 0) {
                endTime = meet.getScheduledEndTime();
            }
        }

        return endTime;
    }

    public static long getMeetScheduledStartTime(Userboard meet) {
        // The preference is reversed from getMeetStartTime: the scheduled start first, then the
        // actual start when the scheduled value is 0. Ad hoc meets still use the actual start.
        long startTime = 0;

        if (null == meet) {
            return 0;
        }

        if (meet.isMeet() && meet.isAdhoc()) {
            // adhoc without scheduled.
            // In this case, use actual start time for display.
            startTime = meet.getMeetStartTime();
        } else {
            startTime = meet.getScheduledStartTime();
            if (startTime == 0) {
                startTime = meet.getMeetStartTime();
            }
        }

        return startTime;
    }

    public static long getMeetScheduledEndTime(Userboard meet) {
        // Scheduled end first, then the actual end when the scheduled value is 0; ad hoc meets use
        // the actual end.
        long endTime = 0;

        if (null == meet) {
            return 0;
        }

        if (meet.isMeet() && meet.isAdhoc()) {
            // adhoc without scheduled. In this case, use actual end time for display.
            endTime = meet.getMeetEndTime();
        } else {
            endTime = meet.getScheduledEndTime();
            if (endTime == 0) {
                endTime = meet.getMeetEndTime();
            }
        }

        return endTime;
    }

    public static String getRecurrenceDescription(RepeatEntity recurrence) {
        // Null, or any frequency other than daily, weekly or monthly, gives "".
        String des = "";
        if (recurrence != null) {
            if (recurrence.getFreqType() == RepeatEntity.FREQ_DAILY) {
                // An interval of 0 or 1 uses the plain daily text; 3 gives the number-of-days text
                // with 3.
                if (recurrence.getInterval() <= 1) {
                    des = BinderAppDelegate.getString(R.string.Msg_meet_recurring_daily);
                } else {
                    des = BinderAppDelegate.getFormattedString(R.string.Msg_meet_recurring_number_days,
                            new Object[]{recurrence.getInterval()});
                }
            } else if (recurrence.getFreqType() == RepeatEntity.FREQ_WEEKLY
                    || recurrence.getFreqType() == RepeatEntity.FREQ_MONTHLY) {
                // The brackets from the day list's toString are cut off and every comma gets a
                // space after it; the string is built before the empty-list check.
                String s = recurrence.getSelectDays().toString();
                s = s.substring(1, s.length() - 1).replaceAll(",", ", ");
                // An empty selection gives "" for both weekly and monthly.
                if (recurrence.getSelectDays().size() > 0) {
                    if (recurrence.getFreqType() == RepeatEntity.FREQ_WEEKLY) {
                        if (recurrence.getInterval() <= 1) {
                            des = BinderAppDelegate.getFormattedString(R.string.Msg_meet_recurring_weekly_days, new Object[]{s});
                        } else {
                            des = BinderAppDelegate.getFormattedString(R.string.Msg_meet_recurring_number_weeks_days,
                                    new Object[]{String.valueOf(recurrence.getInterval()), s});
                        }
                    } else if (recurrence.getFreqType() == RepeatEntity.FREQ_MONTHLY) {
                        // The monthly text takes only the days; the interval is not used.
                        des = BinderAppDelegate.getFormattedString(R.string.Msg_meet_recurring_monthly, new Object[]{s});
                    }
                } else {
                    des = "";
                }
            }
        }
        return des;
    }

    /**
     * Tell whether the meets are equal or not.
     *
     * @param meet    This should be a meet instance.
     * @param another This should be a meet instance.
     * @return Equal -> true, otherwise -> false
     */
    public static boolean isSameMeet(Userboard meet, Userboard another) {
        boolean result = false;
        // Both must be meets, and either being null gives false.
        if (meet != null && another != null && meet.isMeet() && another.isMeet()) {
            if (meet == another) {
                // the same meet instance
                result = true;
            } else if (!org.apache.commons.lang3.StringUtils.isEmpty(meet.getItemId())
                    && !org.apache.commons.lang3.StringUtils.isEmpty(another.getItemId())) {
                // compare by meet ID
                result = meet.getItemId().equals(another.getItemId());
                // A matching id alone is not enough; the scheduled start and end must match too.
                // Two occurrences with the same id starting a week apart are not the same.
                if (result) {
                    // must consider recurring meet, i.e. same meet ID but different duration
                    result = meet.getScheduledStartTime() == another.getScheduledStartTime()
                            && meet.getScheduledEndTime() == another.getScheduledEndTime();
                }
            }
        }

        return result;
    }

    /**
     * Tell whether all members are in a specified binder are also specified in the invitees
     */
    public static boolean allMembersInvited(Userboard userBinder, List<SortableItem<?>> invitees) {
        // A null binder counts as all invited.
        boolean result = false;

        if (userBinder != null) {
            InnerBinder innerBinder = userBinder.getInnerBinder();
            List<BinderMember> members = innerBinder.getMembers();

            // Does any invitee is not in the binder members?
            for (SortableItem<?> invitee : invitees) {
                if (!isInviteeInMembers(members, invitee)) {
                    return false;
                }
            }

            // Does any member that is still not a invitee?
            for (BinderMember member : members) {
                // Team entries are checked even when they report isMyself; other entries for the
                // current user are skipped.
                if (member.isTeam() || !member.isMyself()) {
                    if (!isMemberInInvitees(invitees, member)) {
                        return false;
                    }
                }
            }

            result = true;
        } else {
            result = true;
        }

        return result;
    }

    public static boolean isMemberInInvitees(List<SortableItem<?>> invitees, BinderMember member) {
        // A null member gives false. For each invitee, emails are compared if both are present,
        // otherwise user ids if both are present, otherwise item ids; the first equal pair returns
        // true.
        if (member == null) {
            return false;
        }

        int count = invitees.size();

        // Check member.getEmail() if it's available;
        // otherwise, check member.getUserId() if it's available;
        // otherwise, check member.getItemId() if it's available.
        String email0 = member.getEmail();
        String id0 = member.getUserId2();
        String itemID0 = member.getItemId();

        String email1 = null;
        String id1 = null;
        String itemID1 = null;


        SortableItem<?> c;
        for (int i = 0; i < count; i++) {
            c = invitees.get(i);
            if (c != null) {
                email1 = c.getEmail();
                id1 = c.getUserId();
                // An invitee has an item id only when its wrapped object is an EntityBase.
                itemID1 = c.getObject() instanceof EntityBase ? ((EntityBase) c.getObject()).getItemId() : null;

                // A tier is used only when both sides have it, and a mismatch there does not fall
                // through: for a pair where both emails are present but differ, the user ids are
                // not compared.
                if (!TextUtils.isEmpty(email0) && !TextUtils.isEmpty(email1)) {
                    if (TextUtils.equals(email0, email1)) {
                        return true;
                    }
                } else if (!TextUtils.isEmpty(id0) && !TextUtils.isEmpty(id1)) {
                    if (TextUtils.equals(id0, id1)) {
                        return true;
                    }
                } else if (!TextUtils.isEmpty(itemID0) && !TextUtils.isEmpty(itemID1)) {
                    if (TextUtils.equals(itemID0, itemID1)) {
                        return true;
                    }
                }
            }

        }

        return false;
    }

    public static boolean isInviteeInMembers(List<BinderMember> members, SortableItem<?> c) {
        // Mirror of isMemberInInvitees with the roles swapped. The same email, then user id, then
        // item id order applies, and a null invitee gives false.
        if (c == null) {
            return false;
        }

        int count = members.size();

        // Check invitee.getEmail() if it's available;
        // otherwise, check invitee.getUserId() if it's available;
        // otherwise, check the item ID if it's available.
        String email0 = c.getEmail();
        String id0 = c.getUserId();
        String itemID0 = c.getObject() instanceof EntityBase ? ((EntityBase) c.getObject()).getItemId() : null;

        String email1 = null;
        String id1 = null;
        String itemID1 = null;


        BinderMember member;
        for (int i = 0; i < count; i++) {
            member = members.get(i);
            if (member != null) {
                email1 = member.getEmail();
                id1 = member.getUserId2();
                itemID1 = member.getItemId();

                // As in isMemberInInvitees, differing emails end the comparison for this member
                // even if the user ids would match.
                if (!TextUtils.isEmpty(email0) && !TextUtils.isEmpty(email1)) {
                    if (TextUtils.equals(email0, email1)) {
                        return true;
                    }
                } else if (!TextUtils.isEmpty(id0) && !TextUtils.isEmpty(id1)) {
                    if (TextUtils.equals(id0, id1)) {
                        return true;
                    }
                } else if (!TextUtils.isEmpty(itemID0) && !TextUtils.isEmpty(itemID1)) {
                    if (TextUtils.equals(itemID0, itemID1)) {
                        return true;
                    }
                }
            }

        }

        return false;
    }

    public static boolean isMeetLink(final String strTargetUrl) {
        // An empty target, a null config factory, an empty domain or a malformed domain all give
        // false; a malformed domain also prints its stack trace.
        boolean isMeetLink = false;

        if (!TextUtils.isEmpty(strTargetUrl)) {
            Log.d(LOG_TAG, "isMeetLink(), strTargetUrl={}", strTargetUrl);

            String strDomain = "";
            AppConfigProvider factory = BinderAppDelegate.getInstance().getBizServerFactory();
            if (null != factory) {
                strDomain = factory.getProvider().getDomainUrl();
                Log.d(LOG_TAG, "isMeetLink(), strDomain={}", strDomain);

                if (!TextUtils.isEmpty(strDomain)) {

                    URL domainUrl;
                    try {
                        domainUrl = new URL(strDomain);
                        // The target matches when the configured host, a slash and exactly nine
                        // digits end the string. Only an optional scheme may come before the host,
                        // which is matched literally.
                        String regEx = "^(?:[a-zA-Z][a-zA-Z0-9+.-]*://)?" + Pattern.quote(domainUrl.getHost()) + "/[0-9]{9}$";
                        Pattern pattern = Pattern.compile(regEx);
                        Matcher matcher = pattern.matcher(strTargetUrl);

                        isMeetLink = matcher.find();
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return isMeetLink;
    }

    public static void openMeetSettings(Context context, Userboard userBinder) {
        // Opens JoinMeetFragment in the activity that Navigator returns for 8, with meet type 2,
        // editing of the meet id disabled, and the binder's session key as the id; userBinder must
        // be non-null.
        Bundle bundle = new Bundle();
        bundle.putInt(JoinMeetFragment.ARG_MEET_TYPE, 2);
        bundle.putBoolean(JoinMeetFragment.ARG_MEET_ID_EDIT_ENABLE, false);
        bundle.putString(JoinMeetFragment.ARG_JOIN_MEET_ID, userBinder.getMeetSessionKey());
        UiUtils2.startActivityWithTag(context, Navigator.getActivityClass(8), JoinMeetFragment.class.getName(), bundle,
                JoinMeetFragment.TAG);
    }

    public static BinderMember findMemberUser(Binder2 binder, Contact userObject) {
        // A BinderMember is returned as is, and binder is ignored for it. A Team is looked up
        // among the binder's team members by group id. Any other contact type, a null binder for a
        // Team, or no match gives null.
        if (userObject instanceof BinderMember) {
            // Normal users
            return (BinderMember) userObject;
        } else if (binder != null && userObject instanceof Team) {
            // Team
            List<BinderMember> members = binder.getMembers();
            if (members != null) {
                UserGroup team;
                for (BinderMember member : members) {
                    if (member != null && member.isTeam()) {
                        team = member.getGroup();
                        if (team != null && org.apache.commons.lang3.StringUtils.equals(team.getId(), ((Team) userObject).getTeamId())) {
                            return member;
                        }
                    }
                }
            }
        }

        return null;
    }

}
