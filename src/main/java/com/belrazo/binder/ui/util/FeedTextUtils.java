/*
 * Turns feed records into display text for the UI: names of the acting and affected members, a
 * numeric subtype for type-200 feeds, link-page detection and URL lookup, and a one-line summary
 * of a userboard's latest feed. getBinderLastFeedText is the entry point for that summary. It
 * checks that the inner binder and last feed exist, takes the actor's name, then places it before
 * or leaves it out of the phrase built by getBoardActionDescription. That method switches on the
 * feed's type code and fills a string resource through BinderAppDelegate, using the name helpers
 * defined above it. The class has no fields, so every result depends only on the arguments and the
 * app-wide delegate.
 */
package com.belrazo.binder.ui.util;

import android.app.Application;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.ChatMessage;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.InnerBinder;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.Resource;
import com.belrazo.binder.model.entity.Signee;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.Todo2;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.page.file.PageFileUtils;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Every method is static, and the class has no fields, so calls can be made in any order from any
 * caller.
 */
public class FeedTextUtils {

    /**
     * Returns true only when the feed exists and its first page has page type 60. A null feed or a
     * feed with no first page gives false. Unlike isFeedWithLinkPage, the feed type is not
     * checked, so any feed whose first page is a link counts.
     */
    public static boolean isLinkPageFeed(Feed feedObject) {
        boolean isLinkPage = false;
        if (feedObject != null) {
            Page2 page = feedObject.getFirstPage();
            // page type 60 is a web link page
            if (page != null && page.getPageType() == 60) {
                isLinkPage = true;
            }
        }
        return isLinkPage;
    }

    /**
     * A null feed gives an empty string without calling NameUtils; otherwise the result is the
     * short actor name from NameUtils.getActorName.
     */
    public static String getFeedActorName(Feed f) {
        return f == null ? "" : NameUtils.getActorName(f.getActor());
    }

    /**
     * There is no null guard here, unlike getFeedActorName, so callers must pass a non-null feed.
     * The result is NameUtils' display name for the actor, which may differ from the short actor
     * name.
     */
    public static String getFeedActorDisplayName(Feed f) {
        return NameUtils.getMemberDisplayName(f.getActor());
    }

    /**
     * Collects one name per affected member, in list order. Email users contribute their account
     * name and all others their NameUtils actor name. Null members and empty names are dropped, so
     * the result can be shorter than the member list. A null feed or null member list gives an
     * empty list, never null.
     */
    public static List<String> getEffectUserNames(Feed feedObject) {
        if (feedObject == null)
            return new ArrayList<String>();

        List<String> effectUserNameArray = new ArrayList<String>();

        List<BinderMember> effectUsers = feedObject.getEffectedUsers();
        if (null != effectUsers) {
            for (BinderMember u : effectUsers) {
                if (null != u) {
                    String name = u.isEmailUser() ? u.getAccountName() : NameUtils.getActorName(u);
                    // Dropping empty names keeps joined output such as "Ann, Bob" free of stray ",
                    // " separators.
                    if (false == TextUtils.isEmpty(name))
                        effectUserNameArray.add(name);
                }
            }
        }

        return effectUserNameArray;
    }

    /**
     * Picks one name for the first affected member: the account name for an email user, otherwise
     * the display name rather than the short actor name used by getEffectUserNames. When the feed
     * has no affected member, the actor's display name is used instead.
     */
    public static String getEffectUserName(Feed feed) {
        String ret = "";
        if (feed != null) {
            BinderMember user = feed.getFirstEffectedUser();
            if (null != user) {
                if (user.isEmailUser())
                    ret = user.getAccountName();
                else
                    ret = NameUtils.getMemberDisplayName(user);
            } else
                ret = getFeedActorDisplayName(feed);
            // Turns a null result from the name lookups into "", so a non-null feed always yields
            // a non-null string.
            if (TextUtils.isEmpty(ret))
                ret = "";
        }
        return ret;
    }

    /**
     * Reads only the member at index 0, using the account name for email users and the actor name
     * otherwise. A null feed or a null or empty member list returns "". The single-member phrases
     * for types 504, 505, 506 and 1110 in getBoardActionDescription use this.
     */
    public static String getFirstEffectUserName(Feed feedObject) {

        String effectUserName = "";
        if (feedObject == null)
            return effectUserName;

        List<BinderMember> effectUsers = feedObject.getEffectedUsers();
        if (null == effectUsers || effectUsers.isEmpty())
            return effectUserName;

        BinderMember effectUser = effectUsers.get(0);
        if (effectUser.isEmailUser()) {
            effectUserName = effectUser.getAccountName();
        } else {
            effectUserName = NameUtils.getActorName(effectUser);
        }

        return effectUserName;
    }

    /**
     * Like getEffectUserNames, but regular members get their display name, and both email and
     * phone users get their account name. getFeedSummaryName joins this list for type 500.
     */
    public static List<String> getEffectUserFullNames(Feed feedObject) {
        if (feedObject == null)
            return new ArrayList<String>();

        List<String> effectUserNameArray = new ArrayList<String>();

        List<BinderMember> effectUsers = feedObject.getEffectedUsers();
        if (null != effectUsers) {
            for (BinderMember u : effectUsers) {
                if (null != u) {
                    String name = "";
                    if (!u.isEmailUser() && !u.isPhoneUser()) {
                        name = NameUtils.getMemberDisplayName(u);
                    } else {
                        name = u.getAccountName();
                    }
                    if (false == TextUtils.isEmpty(name))
                        effectUserNameArray.add(name);
                }
            }
        }

        return effectUserNameArray;
    }

    /**
     * Maps a feed to a small integer code. Only type 200 can produce a non-zero value, so a null
     * feed or any other type returns 0. Within type 200, the code depends on whether a resource
     * and first page exist, on the resource name's extension via FileUtils, and, for document
     * files, on the resource status and page counts.
     */
    public static int getFeedSubtype(Feed feed) {
        int feedsubtype = 0;
        if (feed == null) {
            feedsubtype = 0;
        } else if (feed.getType() == 200) {

            // With neither a resource nor a first page the code is 1. When the resource is null
            // but a first page exists, no later branch matches and the result stays 0.
            if (feed.getResource() == null && feed.getFirstPage() == null) {
                feedsubtype = 1;
            } else if (feed.getResource() != null) {
                Resource bResource = feed.getResource();
                int resourceStatus = bResource.getStatus();

                // Image resources get 1 when a first page is present or the page count is 0.
                // Otherwise status 40 gives 6 and any other status gives 2.
                if (FileUtils.isImageExtension(FileUtils.getExtension(bResource.getName()))) {
                    if (feed.getFirstPage() == null && feed.getPagesCount() != 0) {
                        if (feed.getFirstPage() != null) {
                            feedsubtype = 6;
                        } else {
                            if (40 == resourceStatus) {
                                feedsubtype = 6;
                            } else {
                                feedsubtype = 2;
                            }
                        }
                    } else {
                        feedsubtype = 1;
                    }
                } else if (!FileUtils.isDocumentFile(bResource.getName())) {

                    if (bResource.getContentLength() == 0L) {
                        feedsubtype = 4;
                    } else {
                        feedsubtype = 5;
                    }

                } else if (40 == resourceStatus) {
                    // For documents, status 40 gives 6 whatever the page data holds.
                    feedsubtype = 6;
                } else if (30 == resourceStatus
                        || 20 == resourceStatus) {
                    // Statuses 30 and 20 give 5 only when the declared page count is positive and
                    // equals the number of loaded pages, otherwise 4. For example, a count of 3
                    // with 3 loaded pages gives 5, 3 with 2 loaded gives 4, and a count of 0 gives
                    // 4. The && short-circuit means getPages() is only sized when the count is
                    // positive.
                    int pagesCount = feed.getPagesCount();
                    List<Page2> pagesInfo = feed.getPages();
                    boolean isAnyPageThumbnailObjectAvailable = false;

                    if ((pagesCount > 0) && (pagesCount == pagesInfo.size())) {
                        isAnyPageThumbnailObjectAvailable = true;
                    }

                    if (isAnyPageThumbnailObjectAvailable) {
                        feedsubtype = 5;
                    } else {
                        feedsubtype = 4;
                    }

                } else {
                    // Any other document status, including 0 and 10, gives 4.
                    feedsubtype = 4;
                }
            }
        }
        return feedsubtype;
    }


    public static String getFeedSummaryName(Feed feed) {

        String actorName = "";
        if (feed != null) {
            int feedType = feed.getType();
            if (feedType == 500) {
                BinderMember actor = feed.getActor();
                BinderMember effected = feed.getFirstEffectedUser();
                // StringUtils.equals is null-safe, so two null user ids count as the same user.
                // That case, like a missing actor or affected member, falls through to the joined
                // list of affected names.
                if (null == actor || null == effected || StringUtils.equals(actor.getUserId2(), effected.getUserId2())) {
                    List<String> effectuserNames = getEffectUserFullNames(feed);
                    actorName = StringUtils.join(effectuserNames, ", ");
                } else {
                    actorName = getFeedActorDisplayName(feed);
                }

            } else if (feedType == 501) {

                // Email and phone users are named by their account name, others by display name. A
                // feed with no affected member falls back to the actor's display name.
                BinderMember effectuser = feed.getFirstEffectedUser();

                if (null != effectuser) {
                    if (effectuser.isEmailUser() || effectuser.isPhoneUser()) {
                        actorName = effectuser.getAccountName();
                    } else {
                        actorName = NameUtils.getMemberDisplayName(effectuser);
                    }
                } else {
                    actorName = getFeedActorDisplayName(feed);
                }

            } else if (feedType == 502
                    || feedType == 503
                    || feedType == 504
                    || feedType == 505
                    || feedType == 506) {
                BinderMember actor = feed.getActor();
                // A null actor still goes through getFeedActorDisplayName, which hands that null
                // actor on to NameUtils.
                if (null == actor || (!actor.isEmailUser() && !actor.isPhoneUser()))
                    actorName = getFeedActorDisplayName(feed);
                else
                    actorName = actor.getAccountName();
            } else if (feedType == 610) {
                Todo2 todo = feed.getTodo();
                if (null != todo)
                    actorName = String.format("\"%s\"", todo.getName());
                else
                    actorName = "\"\"";
            } else
                actorName = getFeedActorDisplayName(feed);

            if (TextUtils.isEmpty(actorName))
                actorName = "";
        }
        return actorName;
    }

    /**
     * This is stricter than isLinkPageFeed: the first page is checked only when the feed type or
     * the pinned content type is 200. For example, a type-900 feed with pinned content type 200
     * and a first page of type 60 returns true. A type-260 feed with the same page returns false.
     */
    public static boolean isFeedWithLinkPage(Feed feedObject) {
        if (feedObject == null)
            return false;
        Page2 page = null;
        if (feedObject.getType() == 200 || feedObject.getPinnedContentType() == 200)
            page = feedObject.getFirstPage();
        return page != null && page.getPageType() == 60;
    }

    /**
     * The feed must be non-null because it is read without a check. Types 200 and 260 are accepted
     * on either the feed type or the pinned content type, and the URL is returned only for a first
     * page of type 60. Every other case returns "".
     */
    public static String getLinkPageUrl(Feed feedObject) {
        if (feedObject.getType() == 200
                || feedObject.getPinnedContentType() == 200
                || feedObject.getType() == 260
                || feedObject.getPinnedContentType() == 260) {
            Page2 page = feedObject.getFirstPage();
            if (page != null && page.getPageType() == 60)
                return page.getUrl();
        }

        return "";
    }

    /**
     * Builds the preview line for a userboard's most recent feed. userBinder must be non-null. A
     * missing inner binder or last feed returns "", and these checks also ensure
     * getBoardActionDescription, which reads the last feed unchecked, only runs when both exist.
     */
    public static String getBinderLastFeedText(Userboard userBinder) {

        String feedText = "";
        InnerBinder innerBinder = userBinder.getInnerBinder();

        if (innerBinder == null) {
            return feedText;
        }

        Feed lastFeedObject = innerBinder.getLastFeed();
        if (lastFeedObject == null) {
            return feedText;
        }

        int category = lastFeedObject.getType();
        String actorName = getFeedActorName(lastFeedObject);
        switch (category) {
            // Types 102, 1000 and 1010 read as "actor: text". For example, actor Ann with a
            // comment Hello gives "Ann: Hello". For 1000 and 1010 the description is always empty,
            // so the result is "Ann: ".
            case 102:
            case 1000:
            case 1010:
                feedText = String.format("%s: %s", actorName, getBoardActionDescription(userBinder));
                break;

            // The phrases for 1100 and 1110 already take the actor's name as a format argument, so
            // no prefix is added here.
            case 1100:
            case 1110:
                feedText = getBoardActionDescription(userBinder);
                break;

            default:
                // Every other type reads as "actor description" with one space between. An empty
                // actor name leaves a leading space, and an empty description leaves a trailing
                // one.
                feedText = String.format("%s %s", actorName, getBoardActionDescription(userBinder));
                break;
        }

        return feedText;
    }

    /**
     * Returns the action phrase for the userboard's last feed, chosen by its type code. Fixed
     * phrases come from BinderAppDelegate.getBrandedString and templates filled with arguments
     * from getFormattedString. The inner binder and last feed must be non-null, as
     * getBinderLastFeedText ensures. Type 0 returns "" before any lookup. Types without a case use
     * the default branch, which reports viewed pages.
     */
    public static String getBoardActionDescription(Userboard userBinder) {
        String message = "";
        Feed feedObject = userBinder.getInnerBinder().getLastFeed();
        int category = feedObject.getType();
        if (category == 0) {
            return message;
        }
        // Only the meet-time formatting in types 800 and 801 uses the application context.
        final Application app = BinderAppDelegate.getInstance().getApplication();
        switch (category) {
            case 100:
                // In a conversation, any member total other than two gives the group-chat phrase.
                // Non-conversation binders give the topic-created phrase.
                if (userBinder.isConversation()) {
                    if (userBinder.getTotalMembers() == 2) {
                        List<BinderMember> members = userBinder.getInnerBinder().getMembers();
                        if (members != null) {
                            // one-on-one chat: only reported when another member than the actor is present
                            for (BinderMember member : members) {
                                // getActor() is dereferenced for each member, so a type-100 feed
                                // in a two-member conversation must carry an actor.
                                if (!StringUtils.equals(member.getUserId2(), feedObject.getActor().getUserId2())) {
                                    message = BinderAppDelegate.getBrandedString(R.string.has_started_a_chat);
                                    break;
                                }
                            }
                        }
                    } else {
                        message = BinderAppDelegate.getBrandedString(R.string.has_started_a_new_group_chat);
                    }
                } else {
                    message = BinderAppDelegate.getBrandedString(R.string.created_this_topic);
                }
                break;
            case 101: {
                final Object newName = feedObject.getBoardName();
                message = BinderAppDelegate.getFormattedString(R.string.renamed_this_binder_to, new Object[] {newName});
            }
            break;
            case 102: {
                // Uses the comment's plain text and falls back to its rich text when the plain
                // text is empty. A feed with no comment leaves the message as "".
                final ChatMessage commentFeed = feedObject.getComment();
                if (commentFeed != null) {
                    message = commentFeed.getText();
                    if(TextUtils.isEmpty(message)) {
                        message = commentFeed.getRichText();
                    }
                }

            }
            break;
            case 200:
            case 201: {
                // The phrase is picked by the first page's type, and the file-name variant is used
                // only when the name is non-empty. Page types with no case of their own, and feeds
                // with no first page, get the generic added-a-file phrase.
                String fileName = feedObject.getFileName();
                Page2 page = feedObject.getFirstPage();

                if (null != page) {
                    switch (page.getPageType()) {
                        case 0:
                            if (!StringUtils.isEmpty(fileName))
                                message = BinderAppDelegate.getFormattedString(R.string.added_a_whiteboard_, new Object[] { fileName });
                            else
                                message = BinderAppDelegate.getBrandedString(R.string.added_a_whiteboard);
                            break;
                        case 10:
                            if (!StringUtils.isEmpty(fileName))
                                message = BinderAppDelegate.getFormattedString(R.string.added_a_photo_, new Object[] { fileName });
                            else
                                message = BinderAppDelegate.getBrandedString(R.string.added_a_photo);
                            break;
                        case 20:
                            if (!StringUtils.isEmpty(fileName))
                                message = BinderAppDelegate.getFormattedString(R.string.added_a_note_, new Object[] { fileName });
                            else
                                message = BinderAppDelegate.getBrandedString(R.string.added_a_note);
                            break;
                        case 30:
                            if (!StringUtils.isEmpty(fileName))
                                message = BinderAppDelegate.getFormattedString(R.string.added_a_video_, new Object[] { fileName });
                            else
                                message = BinderAppDelegate.getBrandedString(R.string.added_a_video);
                            break;
                        case 40:
                            if (!StringUtils.isEmpty(fileName))
                                message = BinderAppDelegate.getFormattedString(R.string.added_an_audio_, new Object[] { fileName });
                            else
                                message = BinderAppDelegate.getBrandedString(R.string.added_an_audio);
                            break;
                        case 60:
                            if (!StringUtils.isEmpty(fileName))
                                message = BinderAppDelegate.getFormattedString(R.string.added_a_link, new Object[] { fileName });
                            else
                                message = BinderAppDelegate.getBrandedString(R.string.added_a_link_);
                            break;
                        case 70:
                            if (!StringUtils.isEmpty(fileName))
                                message = BinderAppDelegate.getFormattedString(R.string.recorded_a_video_clip_, new Object[] { fileName });
                            else
                                message = BinderAppDelegate.getBrandedString(R.string.recorded_a_video_clip);
                            break;
                        case 90:
                            // Page type 90 uses a fixed phrase and ignores the file name.
                            message = BinderAppDelegate.getBrandedString(R.string.shared_you_a_location_f7c6ff528d9270f157fef2e3b4b4d90e);
                            break;
                        default:
                            if (!StringUtils.isEmpty(fileName))
                                message = BinderAppDelegate.getFormattedString(R.string.added_a_file_, new Object[] { fileName });
                            else
                                message = BinderAppDelegate.getBrandedString(R.string.added_a_file);

                            break;
                    }
                } else {
                    if (!StringUtils.isEmpty(fileName))
                        message = BinderAppDelegate.getFormattedString(R.string.added_a_file_, new Object[] { fileName });
                    else
                        message = BinderAppDelegate.getBrandedString(R.string.added_a_file);
                }
            }
            break;
            case 230: {
                message = BinderAppDelegate.getBrandedString(R.string.annotated_a_page_);
            }
            break;
            case 240: {
                String fileName = feedObject.getFileName();
                Page2 page = feedObject.getFirstPage();

                // The named variant needs a first page of type 20 and a non-empty file name
                // together. Any other combination gets the fixed phrase.
                if (null != page && 20 == page.getPageType() && false == StringUtils.isEmpty(fileName)) {
                    message = BinderAppDelegate.getFormattedString(R.string.updated_a_note, new Object[] { fileName });
                } else
                    message = BinderAppDelegate.getBrandedString(R.string.updated_a_Note);
            }
            break;
            case 250: {
                // Joins the names of all listed files with ", " as the second argument and passes
                // "" as the first. With no files, the joined argument is "". StringUtils.join
                // writes null names as empty text.
                List<BinderFile> pages = feedObject.getFiles();
                List<String> names = new ArrayList<String>();
                if (null != pages && !pages.isEmpty()) {
                    for (BinderFile file : pages)
                        names.add(file.getName());
                }
                message = BinderAppDelegate.getFormattedString(R.string.feed_pages_delete, new Object[] { "", StringUtils.join(names, ", ") });
            }
            break;
            case 260: {
                // getPageComment() must be non-null here. A removed comment takes priority over
                // everything else. A comment counts as a voice comment when it has a media file or
                // a positive media duration; otherwise its text fills the template.
                ChatMessage commentObject = feedObject.getPageComment();
                if (commentObject.isRemoved()) {
                    message = BinderAppDelegate.getBrandedString(R.string.deleted_a_comment_b41284a6020807dd924dbffb916e551a);
                } else if (commentObject.hasMediaFile() || commentObject.getMediaDuration() > 0L) {
                    message = BinderAppDelegate.getBrandedString(R.string.added_a_voice_comment);
                } else {
                    String commentText = commentObject.getText();
                    message = BinderAppDelegate.getFormattedString(R.string.commented_on_a_page, new Object[] { commentText });
                }

            }
            break;
            case 270: {
                String fileName = feedObject.getFileName();
                // The file-name variant is used only for a non-empty name, and the same rule holds
                // for type 271 below.
                if (!StringUtils.isEmpty(fileName))
                    message = BinderAppDelegate.getFormattedString(R.string.renamed_a_file_, new Object[] { fileName });
                else
                    message = BinderAppDelegate.getBrandedString(R.string.renamed_a_file);
            }
            break;
            case 271: {
                String fileName = feedObject.getFileName();
                if (!StringUtils.isEmpty(fileName))
                    message = BinderAppDelegate.getFormattedString(R.string.recycled_a_file_, new Object[] { fileName });
                else
                    message = BinderAppDelegate.getBrandedString(R.string.recycled_a_file);
            }
            break;
            // These types leave the message as "". getBinderLastFeedText still adds the actor name
            // before 1000 and 1010, giving output such as "Ann: ".
            case 272:
            case 1000:
            case 1010:
                break;
            case 300:
                message = BinderAppDelegate.getBrandedString(R.string.sent_a_message_via_email);
                break;
            case 500:
                message = BinderAppDelegate.getBrandedString(R.string.joined);
                break;

            case 501:
                // Leaving a conversation uses a fixed phrase. Leaving any other binder passes the
                // binder title from BinderUiUtils into the template.
                if (userBinder.isConversation()) {
                    message = BinderAppDelegate.getBrandedString(R.string.left_this_conversation);
                } else {
                    String binder = BinderUiUtils.getUserBinderTitle(userBinder);
                    message = BinderAppDelegate.getFormattedString(
                            R.string.left, new Object[] { binder });
                }
                break;
            case 502: {
                // All affected names are joined with ", ". A conversation uses the chat-started
                // template with that list alone. Other binders add the binder title as a second
                // argument.
                List<String> effectuserNames = getEffectUserNames(feedObject);
                if (userBinder.isConversation())
                    message = BinderAppDelegate.getFormattedString(
                            R.string.stared_a_chat_with, new Object[] {
                                    StringUtils.join(effectuserNames, ", ") });
                else {
                    String binder = BinderUiUtils.getUserBinderTitle(userBinder);
                    message = BinderAppDelegate.getFormattedString(R.string.invited_to_join,
                            new Object[] { StringUtils.join(effectuserNames, ", "), binder });
                }
            }
            break;

            case 503:
                message = BinderAppDelegate.getBrandedString(R.string.declined_to_join);
                break;

            case 504:
                message = BinderAppDelegate.getFormattedString(
                        R.string.cancelled_the_invitation_to, new Object[] {
                                getFirstEffectUserName(feedObject) });
                break;

            case 505:
                if (userBinder.isConversation())
                    message = BinderAppDelegate.getFormattedString(
                            R.string.removed_from_this_conversation, new Object[] {
                                    getFirstEffectUserName(feedObject) });
                else
                    message = BinderAppDelegate.getFormattedString(
                            R.string.removed_from, new Object[] { getFirstEffectUserName(feedObject),
                                    BinderUiUtils.getUserBinderTitle(userBinder) });
                break;

            case 506: {
                // The phrase follows the first affected member's role. Viewer is checked first,
                // then editor, which uses the delegate variant when isOwnerDelegate is true. Any
                // other role, or no affected member at all, gets the generic changed-roles phrase.
                BinderMember effectedUser = feedObject.getFirstEffectedUser();
                if(effectedUser!=null){
                    if (effectedUser.isViewer()) {
                        message = BinderAppDelegate.getFormattedString(R.string.changed_role_to_viewer, new Object[] { getFirstEffectUserName(feedObject) });
                    } else if (effectedUser.isEditor()) {
                        message = BinderAppDelegate.getFormattedString(effectedUser.isOwnerDelegate() ? R.string.make_delegate_feed : R.string.changed_role_to_editor, new Object[] { getFirstEffectUserName(feedObject) });
                    }else
                        message = BinderAppDelegate.getFormattedString(R.string.changed_roles, new Object[] { getFirstEffectUserName(feedObject)});
                }else{
                    message = BinderAppDelegate.getFormattedString(R.string.changed_roles, new Object[] { getFirstEffectUserName(feedObject)});
                }
            }
            break;

            case 600: {
                message = BinderAppDelegate.getBrandedString(R.string.added_a_to_do_item);
            }
            break;
            case 602:
                message = BinderAppDelegate.getBrandedString(R.string.updated_a_to_do_item);
                break;
            case 603: {
                message = BinderAppDelegate.getBrandedString(R.string.deleted_a_to_do_item);
            }
            break;
            case 604: {
                // The template depends on whether the first affected member's actor name is empty.
                // An empty name selects removed_the_assignee_from_a_todo_item and a non-empty name
                // selects assigned_a_to_do_item_to_, each with that name as the argument. With no
                // affected member, the fixed removed phrase is used.
                BinderMember userobject = feedObject.getFirstEffectedUser();

                if (null != userobject) {
                    String memberName = NameUtils.getActorName(userobject);
                    if (StringUtils.isEmpty(memberName))
                        message = BinderAppDelegate.getFormattedString(
                                R.string.removed_the_assignee_from_a_todo_item, new Object[] {
                                        memberName });
                    else
                        message = BinderAppDelegate.getFormattedString(
                                R.string.assigned_a_to_do_item_to_, new Object[] {
                                        memberName });

                } else {
                    message = BinderAppDelegate.getBrandedString(R.string.removed_the_assignee_from_a_todo_item);
                }
            }
            break;
            case 605: {
                ChatMessage todoComment = feedObject.getTodoComment();
                if (todoComment != null) {
                    String commentText = todoComment.getText();
                    if (commentText != null) {
                        message = BinderAppDelegate.getFormattedString(R.string.commented_on_a_to_do_item, new Object[] { commentText });
                    }
                }
            }
            break;
            case 606:
                message = BinderAppDelegate.getBrandedString(R.string.updated_the_attachment_to_a_to_do_item);
                break;
            case 607:
                message = BinderAppDelegate.getBrandedString(R.string.set_due_date_to_a_to_do_item);
                break;
            case 608: {
                message = BinderAppDelegate.getBrandedString(R.string.completed_a_to_do_item);
            }
            break;
            case 609: {
                message = BinderAppDelegate.getBrandedString(R.string.reopened_a_to_do_item);
            }
            break;
            case 610: {
                message = BinderAppDelegate.getBrandedString(R.string.is_due);
            }
            break;
            case 700: {
                // Folder types use the folder-name variant when the name is non-empty. For 702 and
                // 703 the other branch still passes the name as a template argument.
                String folderName = feedObject.getFolderName();
                if (!StringUtils.isEmpty(folderName))
                    message = BinderAppDelegate.getFormattedString(R.string.created_a_folder_, new Object[] { folderName });
                else
                    message = BinderAppDelegate.getBrandedString(R.string.created_a_folder);
            }
            break;
            case 701: {
                String folderName = feedObject.getFolderName();
                if (!StringUtils.isEmpty(folderName))
                    message = BinderAppDelegate.getFormattedString(R.string.renamed_a_folder_to, new Object[] { folderName });
                else
                    message = BinderAppDelegate.getBrandedString(R.string.renamed_a_folder);
            }
            break;
            case 702: {
                String folderName = feedObject.getFolderName();
                if (!StringUtils.isEmpty(folderName))
                    message = BinderAppDelegate.getFormattedString(R.string.recycled_a_folder_, new Object[] { folderName });
                else
                    message = BinderAppDelegate.getFormattedString(R.string.recycled_a_folder, new Object[] { folderName });
            }
            break;
            case 703: {
                String folderName = feedObject.getFolderName();
                if (!StringUtils.isEmpty(folderName))
                    message = BinderAppDelegate.getFormattedString(R.string.deleted_a_folder_, new Object[] { folderName });
                else
                    message = BinderAppDelegate.getFormattedString(R.string.deleted_a_folder, new Object[] { folderName });
            }
            break;
            case 800: {
                // The start and end values go through the platform DateUtils.formatDateTime, which
                // takes epoch milliseconds. UiUtils supplies a flag that is combined with
                // FORMAT_SHOW_TIME. The two results are joined as "start - end", for example "9:00
                // AM - 10:00 AM".
                String startTime = DateUtils.formatDateTime(app, feedObject.getMeetScheduleStartTime(),
                        UiUtils.getTimeFormatFlag(app) | DateUtils.FORMAT_SHOW_TIME);
                String endTime = DateUtils.formatDateTime(app, feedObject.getMeetScheduleEndTime(),
                        UiUtils.getTimeFormatFlag(app) | DateUtils.FORMAT_SHOW_TIME);
                String time = String.format("%s - %s", startTime, endTime);
                message = BinderAppDelegate.getFormattedString(R.string.scheduled_a_Meet_on, new Object[] { time });
            }
            break;
            case 801: {
                String startTime = DateUtils.formatDateTime(app, feedObject.getMeetScheduleStartTime(),
                        UiUtils.getTimeFormatFlag(app) | DateUtils.FORMAT_SHOW_TIME);
                String endTime = DateUtils.formatDateTime(app, feedObject.getMeetScheduleEndTime(),
                        UiUtils.getTimeFormatFlag(app) | DateUtils.FORMAT_SHOW_TIME);
                String time = String.format("%s - %s", startTime, endTime);
                message = BinderAppDelegate.getFormattedString(R.string.updated_Meet_time, new Object[] { time });
            }
            break;
            case 802:
                // The meet topic goes into each of these templates unchanged.
                message = BinderAppDelegate.getFormattedString(R.string.started_the_Meet, new Object[] { feedObject.getMeetTopic() });
                break;
            case 803:
                message = BinderAppDelegate.getFormattedString(R.string.ended_the_Meet, new Object[] { feedObject.getMeetTopic() });
                break;
            case 804:
                message = BinderAppDelegate.getFormattedString(R.string.Meet_recording_is_ready_for_the_Meet, new Object[] { feedObject.getMeetTopic() });
                break;
            case 805:
                message = BinderAppDelegate.getFormattedString(R.string.canceled_the_Meet, new Object[] { feedObject.getMeetTopic() });
                break;
            case 806:
                message = BinderAppDelegate.getFormattedString(R.string.updated_Meet_name, new Object[] { feedObject.getMeetTopic() });
                break;
            case 900: {
                // A pinned content type of 102 gives the pinned-message phrase. Next,
                // isLinkPageFeed checks for a first page of type 60, whatever the feed type. All
                // other pins get the pinned-file phrase.
                int originalCategory = feedObject.getPinnedContentType();
                if (originalCategory == 102)
                    message = BinderAppDelegate.getBrandedString(R.string.Pinned_a_message);
                else if (FeedTextUtils.isLinkPageFeed(feedObject))
                    message = BinderAppDelegate.getBrandedString(R.string.Pinned_a_link);
                else
                    message = BinderAppDelegate.getBrandedString(R.string.Pinned_a_file);
            }
            break;
            case 1100: {

                // host is the actor's short name, and inviter is the affected members' names
                // joined with ", ". approver comes from the owner delegate and becomes "" when
                // there is no delegate or its name is empty. Only statuses 20 and 30 use approver.
                String host = getFeedActorName(feedObject);
                String inviter = StringUtils.join(getEffectUserNames(feedObject), ", ");
                BinderMember delegate = feedObject.getOwnerDelegate();
                String approver = null;
                if (delegate != null) {
                    approver = NameUtils.getActorName(delegate);
                }
                if (StringUtils.isEmpty(approver)) {
                    approver = "";
                }

                // Status 10 gives the waiting phrase, 20 the approved phrase and 30 the rejected
                // phrase. Any other status leaves the message as "".
                switch (feedObject.getStatus()) {
                    case 10:
                        message = BinderAppDelegate.getFormattedString(R.string.FR_invite_waiting_approval, new Object[] { host, inviter, BinderUiUtils.getUserBinderTitle(userBinder) });
                        break;
                    case 20:
                        message = BinderAppDelegate.getFormattedString(R.string.FR_invite_approved, new Object[] { host, inviter, BinderUiUtils.getUserBinderTitle(userBinder), approver });
                        break;
                    case 30:
                        message = BinderAppDelegate.getFormattedString(R.string.FR_invite_rejected, new Object[] { host, inviter, BinderUiUtils.getUserBinderTitle(userBinder), approver });
                        break;
                    default:
                        break;
                }
            }
            break;
            case 1110: {
                String host = getFeedActorName(feedObject);
                // Names the first affected member as the one removed, alongside the actor and the
                // binder title.
                String removed = getFirstEffectUserName(feedObject);
                message = BinderAppDelegate.getFormattedString(R.string.FR_Msg_remove_approval, new Object[] { host, removed, BinderUiUtils.getUserBinderTitle(userBinder) });
            }
            break;
            case 1200: {
                // getFeedSignatureFile() must be non-null for every status. PageFileUtils supplies
                // the file name used by every template in this case.
                SignatureFile signatureFile = feedObject.getFeedSignatureFile();
                String fileName = PageFileUtils.getFeedFileName(feedObject);
                switch (signatureFile.getStatus()) {
                    case 0: {
                        // Status 0 reports a signature only when the feed's signee has submitted,
                        // so the signee must be non-null here. An unsubmitted signee leaves "".
                        Signee signee = feedObject.getFeedSignatureSignee();
                        if (signee.isSubmitted()) {
                            message = BinderAppDelegate.getFormattedString(R.string.signed_a_document_file_name, new Object[] { fileName });
                        }
                    }
                    break;
                    case 20:
                        message = BinderAppDelegate.getFormattedString(R.string.created_a_document_to_sign_file_name, new Object[] { fileName });
                        break;
                    case 30:
                        // Status 30 uses the created-and-signed phrase for self-signed feeds and
                        // the signature-completed phrase otherwise.
                        if (feedObject.isFeedSelfSign())
                            message = BinderAppDelegate.getFormattedString(R.string.created_and_signed_a_document_file_name, new Object[] { fileName });
                        else
                            message = BinderAppDelegate.getFormattedString(R.string.signature_completed_file_name, new Object[] { fileName });
                        break;
                    case 40:
                        message = BinderAppDelegate.getFormattedString(R.string.declined_to_sign_a_document_file_name, new Object[] { fileName });
                        break;
                    default:
                        break;
                }
            }
            break;
            case 1201: {
                String fileName = PageFileUtils.getFeedFileName(feedObject);
                message = BinderAppDelegate.getFormattedString(R.string.deleted_a_document_file_name, new Object[] { fileName });
            }
            break;
            case 1202: {
                String fileName = PageFileUtils.getFeedFileName(feedObject);
                message = BinderAppDelegate.getFormattedString(R.string.renamed_a_document_file_name, new Object[] { fileName });
            }
            break;
            default: {
                // More than one page gives the counted variant; for example, 3 pages pass Integer
                // 3 as the argument. A null list, no pages or a single page gives the single-page
                // phrase.
                List<Page2> pages = feedObject.getPages();
                if (null != pages && pages.size() > 1)
                    message = BinderAppDelegate.getFormattedString(R.string.viewed_pages_, new Object[] { Integer.valueOf(pages.size()) });
                else
                    message = BinderAppDelegate.getBrandedString(R.string.viewed_page);
            }
            break;
        }

        // Several branches can leave this as "", so callers must handle an empty phrase.
        return message;
    }
}
