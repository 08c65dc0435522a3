/*
 * Presenter for a chat screen that shows one binder's feed, members, bots and pending signatures,
 * and carries out the user's actions on it. bindModel or initBinder must run first: it registers
 * on the event bus, creates the feed, binder and signature managers, and subscribes to feeds for
 * the board. attachView then starts the binder load, and onBinderLoadSuccess starts loading feeds,
 * members, bots and signature files. The listener callbacks then push changes to the attached
 * view. Several pending fields are set by one call and used and cleared by a later bus event in
 * onSubscribeEvent. destroy releases the managers and unregisters from the bus.
 */
package com.belrazo.binder.ui.chat;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Patterns;
import android.view.View;
import android.webkit.MimeTypeMap;

import com.belrazo.binder.R;
import com.belrazo.binder.callback.MeetUiSettings;
import com.belrazo.binder.callback.PairCallback;
import com.belrazo.binder.callback.UserProfileCallback;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.Element;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Folder2;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.Resource;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.Todo2;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.model.service.BinderApi;
import com.belrazo.binder.model.service.BinderController;
import com.belrazo.binder.model.service.BinderFileService;
import com.belrazo.binder.model.service.FeedUploadInteractorImpl;
import com.belrazo.binder.model.service.BinderItemApi;
import com.belrazo.binder.model.service.BoardManager;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.FeedController;
import com.belrazo.binder.model.service.FeedManagerImpl;
import com.belrazo.binder.model.service.FileFolderManager;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.service.PageElementManager;
import com.belrazo.binder.model.service.SignatureManager;
import com.belrazo.binder.model.service.StatusCallback;
import com.belrazo.binder.model.service.TodoManager;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.base.BasePresenter;
import com.belrazo.binder.ui.bbcode.BbCodeUtils;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.event.TaggedRequest;
import com.belrazo.binder.ui.files.PageListSource;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.util.BinderUiUtils;
import com.belrazo.binder.ui.util.FeedTextUtils;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.SortableItem;
import com.belrazo.meetsdk.proxy.ProxyConfig;
import com.belrazo.sdk.chat.ChatSession;
import com.belrazo.sdk.chat.impl.ChatClientImpl;
import com.belrazo.sdk.chat.impl.ChatSessionImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.util.Log;

import com.google.gson.Gson;
import okhttp3.Authenticator;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Route;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.parceler.Parcels;

import org.apache.commons.lang3.StringUtils;
import com.squareup.otto.Subscribe;
import org.apache.commons.io.FileUtils;

/**
 * Implements the feed, binder and folder-subscription listener interfaces, so one instance is the
 * callback target of all three managers it creates. It also implements the data-source interfaces
 * that the view queries. The inherited view field may be null at any callback, so each view call
 * is guarded.
 */
public class ChatPresenter extends BasePresenter<BinderListView, Userboard>
        implements FeedController.FeedListener, SignatureManager.FolderSubscriptionListener, BinderController.BinderListener,
        FeedDataSource, BinderListPresenter, PageListSource {
    private static final String TAG = ChatPresenter.class.getSimpleName();

    /**
     * Created in initBinder and set to null in destroy; most methods check it for null, so calls
     * made outside that window do nothing.
     */
    private FeedController feedController;
    private BinderController binderController;

    /**
     * The board this screen shows; its board id seeds binderEntity and is used to build download
     * URLs.
     */
    private Userboard userBinder;
    /**
     * A Binder2 built in initBinder that holds only the board id; the feed subscription, the
     * signature manager and ad hoc interactors all key off it.
     */
    private Binder2 binderEntity;
    /**
     * Set by setForwardTodo and used by bus event 115, which copies it to the chosen binder and
     * clears it whether the copy succeeds or fails.
     */
    private Todo2 forwardTodo = null;// store forward text or todo;
    /**
     * Set by setPendingFeed and used by bus event 119 to copy the feed's file or resource; cleared
     * on every outcome of that event and in destroy.
     */
    private Feed pendingFeed = null;
    /**
     * Set by shareResource before it fetches the public URL, and used by bus event 112 with type 2
     * to email that URL; the fetch error path leaves it set.
     */
    private Resource pendingResource = null;
    /**
     * Set by shareFeed to the first page's file, and used by bus event 112 with type 1 to email
     * its public link; cleared on either outcome of the email request.
     */
    private BinderFile pendingFile = null;
    /**
     * Set by setPendingPages and used by bus event 118 to copy the pages into another binder;
     * cleared on every outcome of that event.
     */
    private List<Page2> pendingPages = null;
    private SignatureManager signatureManager;
    /**
     * Null until the first subscribeSignatureFiles result replaces it. The onSignatureFiles
     * callbacks then edit this list in place, and updatePendingSignatures reads it.
     */
    private List<SignatureFile> signatureFiles;
    /**
     * Reused list, rebuilt by updatePendingSignatures with the files waiting for the current
     * user's signature; its size is what the view shows.
     */
    private List<SignatureFile> pendingSignatures;
    /**
     * Holds the element list most recently delivered to a getPages load callback; destroy clears
     * it.
     */
    private AtomicReference<List<Element>> elementsRef = new AtomicReference<>();

    @Override
    public void bindModel(Userboard model) {
        // Delegates to initBinder, so attaching a model also registers on the bus and creates the
        // managers.
        initBinder(model);
    }

    /**
     * Package-private factory called once from initBinder; a subclass in the same package can
     * override it to supply another FeedController.
     */
    FeedController createFeedController() {
        return new FeedManagerImpl();
    }

    /**
     * Package-private factory for the binder controller, called from initBinder after the feed
     * subscription is set up.
     */
    BinderController createBinderController() {
        return new BoardManager();
    }

    /**
     * Package-private factory for the signature manager; the instance is configured later in
     * attachView.
     */
    SignatureManager createSignatureManager() {
        return new FileFolderManager();
    }

    /**
     * initial binder.
     */
    public void initBinder(Userboard binder) {
        // Registering makes onSubscribeEvent receive TaggedRequest posts; destroy unregisters, and
        // the two calls are meant to pair.
        BusProvider.getBus().register(this);
        this.userBinder = binder;

        feedController = createFeedController();
        binderEntity = new Binder2();
        binderEntity.setObjectId(userBinder.getBoardId());
        // Subscribes with this as listener, so from here on onFeedsAdded, onFeedsUpdated and
        // onFeedsDeleted can be called for this board.
        feedController.subscribeFeeds(binderEntity, this);
        binderController = createBinderController();
        signatureManager = createSignatureManager();
    }

    @Override
    public void setPendingFeed(Feed feed) {
        // Stored for the copy flow handled by bus event 119.
        pendingFeed = feed;
    }

    @Override
    public void setPendingPages(List<Page2> pages) {
        // Stored for the copy flow handled by bus event 118.
        pendingPages = pages;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onFeedsAdded(List<Feed> feeds) {
        Log.d(TAG, "onBinderFeedsCreated()");
        // Incremental feed changes go to the view only when one is attached, and the
        // pending-invite count is refreshed after each addition or update.
        if (view != null) {
            view.appendFeeds(feeds);
            updateUnreadCount();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onFeedsUpdated(List<Feed> feeds) {
        Log.d(TAG, "onBinderFeedsUpdated()");
        if (view != null) {
            view.replaceFeeds(feeds);
            updateUnreadCount();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onFeedsDeleted(List<Feed> feeds) {
        Log.d(TAG, "onBinderFeedsDeleted()");
        // Deletions do not recompute the unread count, unlike additions and updates.
        if (view != null)
            view.removeFeeds(feeds);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void destroy() {
        // Teardown releases each manager through its own cleanup call and nulls it, so later calls
        // on this presenter pass their null checks and do nothing.
        super.destroy();
        if (feedController != null) {
            feedController.clearFeeds();
            feedController = null;
        }
        if (binderController != null) {
            binderController.release();
            binderController = null;
        }
        if (signatureManager != null) {
            signatureManager.cleanup();
            signatureManager = null;
        }

        this.pendingFeed = null;
        this.pendingPages = null;
        this.pendingResource = null;
        this.pendingFile = null;
        // Clearing the pending fields and the element cache drops references to entities of this
        // board before the bus registration is removed.
        elementsRef.set(null);
        BusProvider.getBus().unregister(this);
    }

    /**
     * Needs initBinder to have run, because it uses binderController and signatureManager without
     * null checks.
     */
    public void attachView(BinderListView view) {
        super.attachView(view);

        // The progress shown here is hidden by onBinderLoadSuccess.
        showProgress();

        binderController.addBinderListener(this);
        // Passing this as the folder-subscription listener routes signature-file changes to the
        // onSignatureFiles callbacks.
        signatureManager.init(binderEntity, null, this);
        // The load result comes back through the listener added just above, as onBinderLoadSuccess
        // or onBinderLoadFailed.
        binderController.loadBinder(userBinder, null);
    }

    @Override
    public String getFeedTitle(Feed feed) {
        // Builds the text for system feeds by chaining on the feed type. Types not matched return
        // an empty string. Types 200 and 201 with a subtype other than 6 return null, because
        // title keeps its initial value.
        String title = null;
        int type = feed.getType();
        if (type == 500) {
            BinderMember actor = feed.getActor();
            BinderMember effect = feed.getFirstEffectedUser();
            // meChanged is true only when both the actor and the first affected user exist and
            // their user ids differ. For example, actor u1 and affected u2 give the invite text,
            // while the same id, or a missing actor or affected user, gives the joined text.
            boolean meChanged = false;
            if (actor != null && effect != null) {
                if (!StringUtils.equals(actor.getUserId2(), effect.getUserId2())) {
                    meChanged = true;
                }
            }
            // someone else was added by the actor
            if (meChanged) {
                // Affected user names are joined with a comma and a space, so Ann and Bo become
                // "Ann, Bo". A conversation uses the chat-with string, and any other board also
                // passes its title.
                List<String> effectUserNameArray = FeedTextUtils.getEffectUserNames(feed);
                if (userBinder.isConversation()) {
                    // Stared a chat with ABC, DEF and XYZ.
                    title = BinderAppDelegate.getFormattedString(R.string.stared_a_chat_with,
                            StringUtils.join(effectUserNameArray, ", "));
                } else {
                    // Invited ABC, DEF and XYZ to join this binder.
                    title = BinderAppDelegate.getFormattedString(R.string.invited_to_join,
                            StringUtils.join(effectUserNameArray, ", "), BinderUiUtils.getUserBinderTitle(userBinder));
                }
            } else {
                // Joined
                title = BinderAppDelegate.getString(R.string.joined);
            }
        } else if (type == 501) {
            // Conversations use a fixed string; other boards pass their title into the formatted
            // string.
            if (userBinder.isConversation()) {
                title = BinderAppDelegate.getString(R.string.left_this_conversation);
            } else {
                title = BinderAppDelegate.getFormattedString(R.string.left, BinderUiUtils.getUserBinderTitle(userBinder));
            }
        } else if (type == 502) {
            // Start a chat with XXX / Invite XXX to join "XXX Binder"
            List<String> effectUserNameArray = FeedTextUtils.getEffectUserNames(feed);
            // The same join as above. Unlike type 500, this type does not compare the actor with
            // the affected user.
            String invitees = StringUtils.join(effectUserNameArray, ", ");
            if (userBinder.isConversation()) {
                title = BinderAppDelegate.getFormattedString(R.string.stared_a_chat_with, invitees);
            } else {
                title = BinderAppDelegate.getFormattedString(R.string.invited_to_join,
                        invitees,
                        BinderUiUtils.getUserBinderTitle(userBinder));
            }
        } else if (type == 503) {
            // Declined to join
            title = BinderAppDelegate.getString(R.string.declined_to_join);
        } else if (type == 504) {
            // Cancelled the invitation to XXX
            title = BinderAppDelegate.getFormattedString(R.string.cancelled_the_invitation_to, FeedTextUtils.getEffectUserName(feed));
        } else if (type == 505) {
            // Removed from the chat / Removed from "XXX"
            if (userBinder.isConversation()) {
                title = BinderAppDelegate.getFormattedString(R.string.removed_from_this_conversation, FeedTextUtils.getEffectUserName(feed));
            } else {
                title = BinderAppDelegate.getFormattedString(R.string.removed_from, FeedTextUtils.getEffectUserName(feed), BinderUiUtils.getUserBinderTitle(userBinder));
            }
        } else if (type == 506) {
            // Changed role to XXX
            BinderMember effectuser = feed.getFirstEffectedUser();
            // Viewer and editor roles get specific strings, and an editor who is also owner
            // delegate gets the delegate string. Any other role, or no affected user, falls back
            // to the generic changed-roles text.
            if (effectuser != null) {
                if (effectuser.isViewer()) {
                    // member changed role to viewer
                    title = BinderAppDelegate.getFormattedString(R.string.changed_role_to_viewer, FeedTextUtils.getEffectUserName(feed));
                } else if (effectuser.isEditor()) {
                    // member changed role to editor
                    int messageResId = R.string.changed_role_to_editor;
                    if (effectuser.isOwnerDelegate()) {
                        messageResId = R.string.make_delegate_feed;
                    }
                    title = BinderAppDelegate.getFormattedString(messageResId, FeedTextUtils.getEffectUserName(feed));
                } else {
                    // member changed role to ...
                    title = BinderAppDelegate.getFormattedString(R.string.changed_roles, FeedTextUtils.getEffectUserName(feed));
                }
            } else {
                // member changed role to ...
                title = BinderAppDelegate.getFormattedString(R.string.changed_roles, FeedTextUtils.getEffectUserName(feed));
            }
        } else if (type == 250) {
            // File names are collected in list order and joined with ", "; a null or empty file
            // list yields an empty name string. An empty string fills the first placeholder.
            List<BinderFile> files = feed.getFiles();
            List<String> names = new ArrayList<>();
            if (files != null && !files.isEmpty()) {
                for (BinderFile file : files) {
                    names.add(file.getName());
                }
            }
            String namesStr = StringUtils.join(names, ", ");
            // {0} deleted pages: {1}
            title = BinderAppDelegate.getFormattedString(R.string.feed_pages_delete, "", namesStr);
        } else if (type == 101) {
            // Updated this binder name to "XXX"
            title = BinderAppDelegate.getFormattedString(R.string.renamed_this_binder_to, feed.getBoardName());
        } else if (type == 100) {
            // Created this topic
            if (userBinder.isConversation()) {
                // For subtype 2, the title is set at the first member whose user id differs from
                // the actor's. If the member list is null or holds only the actor, title stays
                // null.
                if (userBinder.getSubType() == 2) {
                    List<BinderMember> members = userBinder.getInnerBinder().getMembers();
                    if (members != null) {
                        for (BinderMember member : members) {
                            if (TextUtils.equals(member.getUserId2(), feed.getActor().getUserId2())) {
                                continue;
                            }
                            title = BinderAppDelegate.getString(R.string.has_started_a_chat);
                            break;
                        }
                    }
                } else {
                    title = BinderAppDelegate.getString(R.string.has_started_a_new_group_chat);
                }
            } else {
                title = BinderAppDelegate.getString(R.string.created_this_topic);
            }
        } else if (type == 240) {
            // Viewed pages
            if (feed.getPagesCount() > 1) {
                title = BinderAppDelegate.getFormattedString(R.string.viewed_pages, feed.getPagesCount());
            } else {
                title = BinderAppDelegate.getString(R.string.viewed_a_page);
            }
        } else if (type == 700) {
            // A folder name that is empty or null falls back to the generic string without a name.
            String foldername = feed.getFolderName();
            if (!TextUtils.isEmpty(foldername)) {
                title = BinderAppDelegate.getFormattedString(R.string.created_a_folder_, foldername);
            } else {
                title = BinderAppDelegate.getString(R.string.created_a_folder);
            }
        } else if (type == 701) {
            String folderName = feed.getFolderName();
            if (!TextUtils.isEmpty(folderName)) {
                title = BinderAppDelegate.getFormattedString(R.string.renamed_a_folder_to, folderName);
            } else {
                title = BinderAppDelegate.getString(R.string.renamed_a_folder);
            }
        } else if (type == 702) {
            String folderName = feed.getFolderName();
            if (!TextUtils.isEmpty(folderName)) {
                title = BinderAppDelegate.getFormattedString(R.string.recycled_a_folder_, folderName);
            } else {
                title = BinderAppDelegate.getFormattedString(R.string.recycled_a_folder, folderName);
            }
        } else if (type == 703) {
            String folderName = feed.getFolderName();
            if (!TextUtils.isEmpty(folderName)) {
                title = BinderAppDelegate.getFormattedString(R.string.deleted_a_folder_, folderName);
            } else {
                title = BinderAppDelegate.getFormattedString(R.string.deleted_a_folder, folderName);
            }
        } else if (type == 270) {
            String fileName = feed.getFileName();
            if (!TextUtils.isEmpty(fileName)) {
                title = BinderAppDelegate.getFormattedString(R.string.renamed_a_file_, fileName);
            } else {
                title = BinderAppDelegate.getString(R.string.renamed_a_file);
            }
        } else if (type == 271) {
            String fileName = feed.getFileName();
            if (!TextUtils.isEmpty(fileName)) {
                title = BinderAppDelegate.getFormattedString(R.string.recycled_a_file_, fileName);
            } else {
                title = BinderAppDelegate.getString(R.string.recycled_a_file);
            }
        } else if (type == 272) {
            String fileName = feed.getFileName();
            if (!TextUtils.isEmpty(fileName)) {
                title = BinderAppDelegate.getFormattedString(R.string.moved_a_file_, fileName);
            } else {
                title = BinderAppDelegate.getString(R.string.moved_a_file);
            }
        } else if (type == 1100) { //add invitee to file-approval feeds
            // Builds the actor name, the joined target names and the operator name for the
            // invite-approval feeds. The operator is the owner delegate's display name, or an
            // empty string when there is none.
            String actorName = FeedTextUtils.getFeedActorName(feed);
            String targetName = StringUtils.join(FeedTextUtils.getEffectUserNames(feed), ", ");
            BinderMember operator = feed.getOwnerDelegate();
            String operatorName = null;
            if (operator != null){
                operatorName = NameUtils.getDisplayName(operator);
            }
            if (StringUtils.isEmpty(operatorName)){
                operatorName = "";
            }

            int op_status = feed.getStatus();

            // Status 10 formats three values. Statuses 20 and 30 also pass the operator name. Any
            // other status gives an empty title.
            switch (op_status){
                case 10:
                    title = BinderAppDelegate.getFormattedString(R.string.FR_invite_waiting_approval,
                            actorName, targetName, BinderUiUtils.getUserBinderTitle(userBinder));
                    break;
                case 20:
                    title = BinderAppDelegate.getFormattedString(R.string.FR_invite_approved,
                            actorName, targetName, BinderUiUtils.getUserBinderTitle(userBinder), operatorName);
                    break;
                case 30:
                    title = BinderAppDelegate.getFormattedString(R.string.FR_invite_rejected,
                            actorName, targetName, BinderUiUtils.getUserBinderTitle(userBinder), operatorName);
                    break;
                default:
                    title = "";
            }

        } else if (type == 1110) { //remove invitee to file-approval feeds
            // Same structure as the invite-approval branch above, using the removal strings.
            String actorName = FeedTextUtils.getFeedActorName(feed);
            String targetName = StringUtils.join(FeedTextUtils.getEffectUserNames(feed), ", ");

            BinderMember operator = feed.getOwnerDelegate();
            String operatorName = null;
            if (operator != null){
                operatorName = NameUtils.getDisplayName(operator);
            }
            if (StringUtils.isEmpty(operatorName)){
                operatorName = "";
            }

            int op_status = feed.getStatus();

            switch (op_status){
                case 10:
                    title = BinderAppDelegate.getFormattedString(R.string.FR_remove_waiting_approval,
                            actorName, targetName, BinderUiUtils.getUserBinderTitle(userBinder));
                    break;
                case 20:
                    title = BinderAppDelegate.getFormattedString(R.string.FR_remove_approved,
                            actorName, targetName ,BinderUiUtils.getUserBinderTitle(userBinder), operatorName);
                    break;
                case 30:
                    title = BinderAppDelegate.getFormattedString(R.string.FR_remove_rejected,
                            actorName, targetName, BinderUiUtils.getUserBinderTitle(userBinder), operatorName);
                    break;
                default:
                    title = "";
            }

        } else if (type == 1210) {
            BinderMember actor = feed.getActor();
            // An actor with member type 100 selects the bot string; any other actor, or none,
            // selects the integration string.
            if (actor != null && actor.getMemberType() == 100) {
                title = BinderAppDelegate.getFormattedString(R.string.feed_bot_create, "");
            } else {
                title = BinderAppDelegate.getFormattedString(R.string.feed_integration_create, "");
            }
        } else if (type == 1211) {
            BinderMember actor = feed.getActor();
            if (actor != null && actor.getMemberType() == 100) {
                title = BinderAppDelegate.getFormattedString(R.string.feed_bot_delete, "");
            } else {
                title = BinderAppDelegate.getFormattedString(R.string.feed_integration_delete, "");
            }
        } else if (type == 701) {
            String folderName = feed.getFolderName();
            if (!StringUtils.isEmpty(folderName)) {
                title = BinderAppDelegate.getFormattedString(R.string.renamed_a_folder_to, folderName);
            } else {
                title = BinderAppDelegate.getString(R.string.renamed_a_folder);
            }
        } else if (type == 703) {
            String folderName = feed.getFolderName();
            if (!StringUtils.isEmpty(folderName)) {
                title = BinderAppDelegate.getFormattedString(R.string.deleted_a_folder_, folderName);
            } else {
                title = BinderAppDelegate.getFormattedString(R.string.deleted_a_folder, folderName);
            }
        } else if (type == 200 || type == 201) {
            // preview generation failed for the file
            int subType = FeedTextUtils.getFeedSubtype(feed);
            if (subType == 6) {
                Resource res = feed.getResource();
                if (res != null && !TextUtils.isEmpty(res.getName())) {
                    title = BinderAppDelegate.getFormattedString(R.string.failed_to_generate_preview_pages, res.getName());
                } else {
                    title = BinderAppDelegate.getString(R.string.failed_to_generate_preview_page_for_this_file);
                }
            }
        } else {
            title = "";
        }
        return title;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isDeletable(Feed feed) {// check current binder type whether is userboard, if
        // yes, should not can recall the feed
        boolean deletable = false;
        // With no board loaded, nothing is deletable.
        if (userBinder == null) {
            deletable = false;
        } else {
            // Boards of type 0 or 100 never allow deleting. On other boards only a feed with a
            // page can be deleted, while the page can still be modified.
            if (userBinder.getAccessType() == 0 || userBinder.getAccessType() == 100) {
                deletable = false;
            } else {
                // A feed without a first page stays non-deletable, even on boards that allow
                // deletion.
                Page2 page = feed.getFirstPage();
                if (page != null) {
                    deletable = page.canModify();
                }
            }
        }

        return deletable;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getFeedSubtitle(Feed feed) {
        // Builds the subtitle from the owner's display name, or an empty string when there is
        // none, and the feed's creation time formatted with date and year.
        String userName = null;
        if (binderEntity.getOwner() != null) {
            userName = binderEntity.getOwner().getDisplayName();
        }
        String date = DateUtils.formatDateTime(BinderAppDelegate.getAppContext(),
                feed.getCreatedTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
        return BinderAppDelegate.getFormattedString(R.string.This_conversation_was_initiated_by,
                TextUtils.isEmpty(userName) ? "" : userName, date);
    }

    /**
     * refresh current binder.
     */
    @Override
    public void refresh() {
        // Sends a typing indication through the binder controller and ignores both outcomes;
        // nothing happens before initBinder or after destroy.
        if (binderController != null) {
            binderController.sendTypingIndication(new AsyncCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {

                }

                @Override
                public void onError(int errorCode, String message) {

                }
            });
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setBinderOff(boolean off) {
        // Forwarded to the binder controller when one exists.
        if (binderController != null) {
            binderController.setBinderOff(off);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void createTodo(String title) {
        // Same as the two-argument form with no comment.
        createTodo(title, null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void createUrlFile(String text, Folder2 folder, final String url) {

        // A fresh uploader bound to binderEntity is used for each call. Success is ignored and
        // failures are only logged; addBinderItem calls this with a null folder for shared web
        // URLs.
        BinderFileService binderFileCreator = new FeedUploadInteractorImpl();
        binderFileCreator.setBinder(binderEntity);
        binderFileCreator.createUrlFile(folder, url, text, new AsyncCallbacks.Callback<BinderFile>() {
            @Override
            public void onCompleted(BinderFile binderFile) {

            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "createUrlFile errorCode = {}, message = {}", errorCode, message);
            }
        });

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void joinMeet(final Userboard currentBoard) {
        // Does nothing if a meet is already running. An empty session key also does nothing,
        // without showing progress.
        if (MeetManager.isMeetInProgress()) {
            Log.w(TAG, "startScheduledMeet(), meet already started!");
            return;
        }
        Log.d(TAG, "joinMeet meetId {}", currentBoard.getMeetSessionKey());
        if (!TextUtils.isEmpty(currentBoard.getMeetSessionKey())) {
            showProgress();
            // Progress is hidden on both outcomes, and the view opens the meet only on success and
            // only while it is still attached.
            MeetManager.getInstance().joinMeet(currentBoard.getMeetSessionKey(), new MeetManager.MeetJoinCallback() {

                @Override
                public void onMeetJoined(String meetSessionKey) {
                    if (view != null) {
                        view.openMeet(meetSessionKey);
                    }
                    hideProgress();
                }

                @Override
                public void onMeetJoinFailed(int errCode, String errMsg) {
                    hideProgress();
                }
            }, null);
        }
    }

    @Override
    public void startScheduledMeet(final Userboard currentBoard) {
        // Same guard as joinMeet. Here progress is shown unconditionally because the board itself,
        // not a session key, is passed on.
        if (MeetManager.isMeetInProgress()) {
            Log.w(TAG, "startScheduledMeet(), meet already started!");
            return;
        }
        showProgress();
        MeetManager.getInstance().startScheduledMeet(currentBoard,
                new MeetManager.MeetStartCallback() {

                    @Override
                    public void onMeetStarted(String meetSessionKey) {
                        if (view != null) {
                            view.openMeet(meetSessionKey);
                        }
                        hideProgress();
                    }

                    @Override
                    public void onMeetStartFailed(int errCode, String errMsg) {
                        hideProgress();
                    }
                });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void sendTextMessage(String remark, String audioFilePath, long length, String clientMsgId) {
        if (feedController != null) {
            // Each tag pattern from BbCodeUtils is applied in turn with replaceAll, where the key
            // is a regular expression and the value its replacement. The result is sent as the
            // plain text, and the original input as the BBCode.
            String codeStr = remark;
            String contentBBCode = codeStr;
            Map<String, String> bbCodeMap = BbCodeUtils.getTagPatterns();
            for (Map.Entry<String, String> iterator : bbCodeMap.entrySet()) {
                codeStr = codeStr.replaceAll(iterator.getKey().toString(), iterator.getValue().toString());
            }
            // If no pattern changed the text, the BBCode argument becomes null, so plain input is
            // sent as text only.
            if (codeStr.equals(contentBBCode)) {
                contentBBCode = null;
            }
            feedController.sendTextMessage(codeStr, contentBBCode, new AsyncCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {

                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "sendTextMessage errorCode = {}, message = {}", errorCode, message);
                }
            });
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updateFeedMessage(Feed feed, String message) {

        if (feedController != null) {
            // Applies the same tag-pattern replacement as sendTextMessage to the edited text
            // before updating the existing feed.
            String codeStr = message;
            String contentBBCode = codeStr;
            Map<String, String> bbCodeMap = BbCodeUtils.getTagPatterns();
            for (Map.Entry<String, String> iterator : bbCodeMap.entrySet()) {
                codeStr = codeStr.replaceAll(iterator.getKey().toString(), iterator.getValue().toString());
            }
            // Unlike sendTextMessage, an unchanged comment passes "" rather than null as the BBCode
            // field.
            if (codeStr.equals(contentBBCode)) {
                contentBBCode = "";
            }
            feedController.updateTextMessage(feed, codeStr, contentBBCode, new AsyncCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {

                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "updateCommentOffline errorCode = {}, message = {}", errorCode, message);
                }
            });
        }
    }

    /**
     * Handles bus events for copying, forwarding and sharing feeds.
     */
    @Subscribe
    public void onSubscribeEvent(final TaggedRequest e) {
        // Handles the ids listed below and ignores all others. Each branch reads its data from the
        // event's source, tag or arguments.
        switch (e.getId()) {

            case 114: {
                // chat forward to binder
                final Userboard binder = (Userboard) e.getSource();
                // The text to forward is read from the "data" key of the Bundle carried in the
                // tag; a missing Bundle or empty text skips the whole branch.
                Bundle data = (Bundle) e.getTag();
                String text = null;
                if (data != null) {
                    text = data.getString("data");
                }
                if (!TextUtils.isEmpty(text)) {
                    Log.d(TAG, "chat copy \"{}\" to binder {}:", text, binder.getName());
                    // Builds a binder entity, binder controller and feed controller for the target
                    // board. They are separate from this presenter's own managers and do not
                    // report to any listener.
                    final Binder2 binderEntity = new Binder2();
                    binderEntity.setObjectId(binder.getBoardId());

                    final BinderController binderController = new BoardManager();
                    binderController.addBinderListener(null);
                    binderController.loadBinderById(binder.getBoardId(), null);// must set binder id.

                    final FeedController binderFeedsInteractor = new FeedManagerImpl();
                    binderFeedsInteractor.subscribeFeeds(binderEntity, null);

                    showProgress();
                    // Both outcomes clear the temporary feed controller's feeds and hide the
                    // progress shown just above.
                    binderFeedsInteractor.createInstantComment(text, null, new AsyncCallbacks.Callback<Void>() {
                        @Override
                        public void onCompleted(Void aVoid) {
                            binderFeedsInteractor.clearFeeds();
                            hideProgress();
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(TAG, "forwardTextMessage errorCode = {}, message = {}", errorCode, message);
                            binderFeedsInteractor.clearFeeds();
                            hideProgress();
                        }
                    });

                    // The temporary binder controller is released straight after the comment
                    // request is issued, without waiting for its result.
                    binderController.release();
                }
            }
            break;

            case 115: {
                // todo copy
                final Userboard binder = (Userboard) e.getSource();
                Log.d(TAG, "todo copy to binder: {}", binder != null ? binder.getName() : null);

                if (forwardTodo != null && binder != null) {
                    showProgress();
                    BinderApi todoProfileInteractor = new TodoManager();
                    todoProfileInteractor.subscribeTodo(forwardTodo, null);
                    todoProfileInteractor.copyTodo(binder, new AsyncCallbacks.Callback<Void>() {
                        @Override
                        public void onCompleted(Void aVoid) {
                            forwardTodo = null;
                            hideProgress();
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(TAG, "copyTodo errorCode = {}, message = {}", errorCode, message);
                            forwardTodo = null;
                            hideProgress();
                        }
                    });
                }
                break;
            }

            case 118: {
                // Needs pendingPages from setPendingPages. The optional target folder comes from a
                // Parceler-wrapped BinderFolderVO under "BinderFolderVO", and a missing value
                // means a null folder.
                if (binderEntity != null && pendingPages != null) {
                    Bundle data = e.getArguments();
                    BinderFolderVO binderFolderVO = Parcels.unwrap(data.getParcelable("BinderFolderVO"));
                    Folder2 binderFolder = null;
                    if (binderFolderVO != null) {
                        binderFolder = binderFolderVO.toBinderFolder();
                    }

                    final Userboard binder = (Userboard) e.getSource();
                    // A null target clears the pending pages and returns from the whole handler.
                    if (binder == null) {
                        pendingPages = null;
                        return;
                    }

                    // A temporary FileFolderManager bound to this board performs the copy. The
                    // view learns whether the target is the board already shown, through
                    // isCurrentBinder.
                    SignatureManager interactor = new FileFolderManager();
                    interactor.init(binderEntity, null, null);
                    interactor.copyPages(pendingPages, binder, binderFolder, true, false, new AsyncCallbacks.Callback<Void>() {
                        @Override
                        public void onCompleted(Void aVoid) {
                            if (view != null) {
                                view.onCopySucceeded(binder, isCurrentBinder(binder));
                            }
                            pendingPages = null;
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(TAG, "copyPages errorCode = {}, message = {}", errorCode, message);
                            if (view != null) {
                                view.onCopyFailed();
                            }
                            pendingPages = null;
                        }
                    });
                }
            }
            break;

            case 119: {
                // Needs pendingFeed from setPendingFeed. The target folder is read the same way as
                // in event 118.
                if (feedController != null && pendingFeed != null) {
                    Bundle data = e.getArguments();
                    BinderFolderVO binderFolderVO = Parcels.unwrap(data.getParcelable("BinderFolderVO"));
                    Folder2 binderFolder = null;
                    if (binderFolderVO != null) {
                        binderFolder = binderFolderVO.toBinderFolder();
                    }
                    final Userboard binder = (Userboard) e.getSource();
                    if (binder == null) {
                        pendingFeed = null;
                        return;
                    }
                    BinderFile file = pendingFeed.getFile();
                    // A feed with a file is copied through the signature manager as a single-item
                    // list. The return below keeps the resource copy that follows from also
                    // running.
                    if (file != null && signatureManager != null) {
                        List<BinderFile> files = new ArrayList<>();
                        files.add(file);
                        signatureManager.copyFiles(files, binder, binderFolder, new AsyncCallbacks.Callback<Void>() {
                            @Override
                            public void onCompleted(Void aVoid) {
                                if (view != null) {
                                    view.onCopySucceeded(binder, isCurrentBinder(binder));
                                }
                                pendingFeed = null;
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                Log.e(TAG, "copyFeedResource errorCode = {}, message = {}", errorCode, message);
                                if (view != null) {
                                    view.onCopyFailed();
                                }
                                pendingFeed = null;
                            }
                        });
                        return;
                    }
                    // Feeds without a file, or a call made when no signature manager exists, are
                    // copied as a feed resource. pendingFeed is cleared on either outcome.
                    feedController.copyFeedResource(pendingFeed, binder, binderFolder, new AsyncCallbacks.Callback<Void>() {
                        @Override
                        public void onCompleted(Void aVoid) {
                            if (view != null) {
                                view.onCopySucceeded(binder, isCurrentBinder(binder));
                            }
                            pendingFeed = null;
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(TAG, "copyFeedResource errorCode = {}, message = {}", errorCode, message);
                            if (view != null) {
                                view.onCopyFailed();
                            }
                            pendingFeed = null;
                        }
                    });
                }
            }
            break;

            case 112: {
                Bundle datab = e.getArguments();
                int type = datab.getInt("email_public_link_type");
                List<? extends SortableItem<?>> inviteeList = (List<? extends SortableItem<?>>) e.getSource();

                datab.getString("email_public_link_url");

                // Collects one email address per invitee in list order; a null invitee list gives
                // no recipients.
                final List<String> emails = new ArrayList<>();
                if (inviteeList != null) {
                    for (SortableItem<?> invite : inviteeList) {
                        emails.add(invite.getEmail());
                    }
                }
                // Type 2 mails the resource stored by shareResource; type 1 mails the file stored
                // by shareFeed. Each pending field is cleared on either outcome. Recipients are
                // the email addresses of the invitees in the event data.
                if (type == 2) {
                    if (binderController != null && pendingResource != null) {
                        binderController.emailPublicViewUrl(pendingResource, emails, null, new AsyncCallbacks.Callback<Void>() {
                            @Override
                            public void onCompleted(Void aVoid) {
                                Log.d(TAG, "emailPublicViewUrl onCompleted");
                                pendingResource = null;
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                Log.e(TAG, "emailPublicViewUrl errorCode = {}, message = {}", errorCode, message);
                                pendingResource = null;
                            }
                        });
                    }
                } else if (type == 1) {
                    if (type == 1 && pendingFile != null) {
                        SignatureManager interactor = new FileFolderManager();
                        // A temporary FileFolderManager bound to this board sends the public link
                        // of the single file stored by shareFeed.
                        interactor.init(binderEntity, null, null);

                        List<BinderFile> files = new ArrayList<>();
                        files.add(pendingFile);
                        interactor.emailPublicViewUrl(null, files, null, emails, null, new AsyncCallbacks.Callback<Void>() {
                            @Override
                            public void onCompleted(Void aVoid) {
                                Log.d(TAG, "emailPublicViewUrl onCompleted");
                                pendingFile = null;
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                Log.e(TAG, "emailPublicViewUrl errorCode = {}, message = {}", errorCode, message);
                                pendingFile = null;
                            }
                        });
                    }
                }
            }
            break;

            case 120: {
                Bundle data = e.getArguments();
                // Only an event whose REQUEST_FROM is "CHAT" closes the import view;
                // sendSharePaths tags its requests with that same value.
                if (data != null && "CHAT".equals(data.getString("REQUEST_FROM")) && view != null) {
                    view.onFileImportClosed();
                }
            }

            case 128: {
                // The event source is the feed to scroll to; nothing happens without a feed or an
                // attached view.
                Feed feed = (Feed) e.getSource();
                if (feed != null && view != null) {
                    view.scrollToFeed(feed);
                }
            }
            break;
        }
    }

    /**
     * called when feed item clicked, check feed details
     *
     * @param feed The feed object.
     */
    @Override
    public void shareResource(final Feed feed, final Resource res) {
        // Stores the resource first, so a later bus event 112 with type 2 can email its public
        // URL. Progress is hidden on both outcomes of the fetch.
        if (binderController != null) {
            pendingResource = res;
            showProgress();
            // On success the view receives the view, picture and download URLs for the given feed;
            // on failure it receives the error code and message.
            binderController.fetchPublicViewUrl(res, new StatusCallback() {
                @Override
                public void onResult(String viewUrl, String pictureUrl, String downloadUrl) {
                    Log.d(TAG, "fetchPublicViewUrlForShare viewUrl {} pictureUrl {} downloadUrl {}", viewUrl,
                            pictureUrl,
                            downloadUrl);
                    if (view != null) {
                        view.updateFeedInfo(feed, viewUrl, pictureUrl, downloadUrl);
                    }

                    hideProgress();
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "fetchPublicViewUrlForShare errorCode = {}, message = {}", errorCode, message);
                    if (view != null) {
                        view.onResourceShareFailed(errorCode, message);
                    }
                    hideProgress();
                }
            });
        }
    }

    /**
     * open chat feed
     *
     * @param feed The feed object.
     */
    @Override
    public void shareFeed(final Feed feed) {

        // Works on the file of the feed's first page. If the feed, that page or its file is
        // missing, nothing happens and pendingFile is left unchanged.
        if (feed != null) {
            Page2 page = feed.getFirstPage();
            if (page != null) {
                final BinderFile file = page.getFile();
                if (file != null) {
                    if (view != null) {
                        view.showProgress();
                    }
                    // Stored for bus event 112 with type 1, which emails this file's public link.
                    pendingFile = file;

                    SignatureManager interactor = new FileFolderManager();
                    // Uses binderController without a null check, so it needs initBinder to have
                    // run and destroy not to have run yet.
                    interactor.init(binderController.getBinder(), null, null);
                    interactor.requestFilePublicViewUrl(file, new StatusCallback() {
                        @Override
                        public void onResult(String viewUrl, String pictureUrl, String downloadUrl) {
                            if (view != null) {
                                view.hideProgress();
                                view.showFeedInfo(feed, viewUrl, pictureUrl, downloadUrl);
                            }
                        }

                        @Override
                        public void onError(int code, String msg) {
                            Log.e(TAG, "requestPublicViewUrl(), code={}, message={}", code, msg);
                            if (view != null) {
                                view.hideProgress();
                                view.onPagesShareFailed(code, msg);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void downloadPages(final String url, List<Page2> pages, boolean withOriginalFile) {
        // A null or empty page list does nothing. Only the first page names the download.
        if (pages == null || pages.isEmpty())
            return;

        Page2 page = pages.get(0);
        BinderFile file = page.getFile();
        String fileName = null;
        if (file != null) {
            fileName = file.getName();
        }

        if (TextUtils.isEmpty(fileName)) {
            // Without a file name the page sequence number is used. Page type 70 then gets ".mp4",
            // so sequence 3 becomes "3.mp4".
            fileName = String.valueOf(page.getSequence());
        }

        if (page.getPageType() == 70) {
            fileName += ".mp4";
        }

        // For a preview download the name is cut at its first dot and ".pdf" is appended.
        // "report.v2.docx" becomes "report.pdf", and "3.mp4" becomes "3.pdf".
        if (!withOriginalFile) {
            if (fileName.contains(".")) {
                fileName = fileName.substring(0, fileName.indexOf("."));
            }
            // add path suffix name for preview type.
            fileName += ".pdf";
        }

        // Captured as final so the callback below can use the computed name.
        final String pm_name = fileName;

        if (view != null) {
            view.showProgress();// start loading progressBar view
        }

        SignatureManager interactor = new FileFolderManager();
        interactor.init(binderController.getBinder(), null, null);
        // The URL request covers all the given pages, though only the first page named the file.
        // The view gets the composed URL on success and the error on failure.
        interactor.requestPublicViewUrl(null, pages, new StatusCallback() {
            @Override
            public void onResult(String viewUrl, String pictureUrl, String downloadUrl) {

                Log.d(TAG, "requestPublicViewUrl viewUrl {} pictureUrl {} downloadUrl {}", viewUrl, pictureUrl,
                        downloadUrl);
                String baseUrl = BinderAppDelegate.getInstance().getDomainUrl();
                String tempUrl = baseUrl + "/board/" + userBinder.getBoardId() + url;
                // The part of downloadUrl from its last "&t=" to the end is appended. For example,
                // downloadUrl ".../x?a=1&t=abc" with url "/f" gives base + "/board/" + binderId +
                // "/f&t=abc". Without "&t=" nothing is appended.
                int tokenIndex = downloadUrl.lastIndexOf("&t=");
                String tempUrlParams = tokenIndex >= 0 ? downloadUrl.substring(tokenIndex) : "";
                tempUrl = tempUrl + tempUrlParams;

                if (view != null) {
                    view.hideProgress();
                    view.downloadFile(tempUrl, pm_name);
                }
            }

            @Override
            public void onError(int code, String msg) {
                Log.e(TAG, "requestPublicViewUrl(), code={}, message={}", code, msg);
                if (view != null) {
                    view.hideProgress();
                    view.onDownloadFailed(code, msg);
                }
            }
        });

    }

    @Override
    public void setDescription(final String des) {
        // Forwarded to the binder controller; no result is reported.
        if (binderController != null) {
            binderController.updateDescription(des);
        }
    }

    /**
     * called when the view stop
     */
    @Override
    public void onStop() {
        // Clears the listener on the board model when the screen stops.
        if (userBinder != null) {
            userBinder.setListener(null);
        }
    }

    /**
     * called when favorite button clicked
     */
    @Override
    public void setFeedFlag(Feed feed, boolean flagged) {

        // Shows progress while the star flag is changed, and hides it on either outcome.
        if (feedController != null) {
            showProgress();
            feedController.setFeedStarred(feed, flagged, new AsyncCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    hideProgress();
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "setFavorite errorCode = {}, message = {}", errorCode, message);
                    hideProgress();
                }
            });
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isVisible() {
        // Follows the board's full-access flag; false when no board is set.
        boolean visible = false;
        if (userBinder != null) {
            visible = userBinder.hasFullAccess();
        }
        return visible;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void createTodo(String title, String comment) {
        if (feedController != null) {
            feedController.createTodo(title, comment, new AsyncCallbacks.Callback<Todo2>() {
                @Override
                public void onCompleted(Todo2 todo2) {

                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "createTodo errorCode = {}, message = {}", errorCode, message);
                }
            });
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void startRecording(String path) {
        if (feedController != null) {
            // The controller creates the voice-message feed from the recording path, and the view
            // then starts recording into that feed; nothing happens without a feed controller.
            Feed item = feedController.createVoiceMessageFeed(path);
            if (view != null) {
                view.startRecording(item);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void sendVoiceMessage(final Feed feed, String audioFilePath, long length, String resId) {
        if (feedController != null) {
            // Sends the recorded file for the feed made by startRecording; both outcomes are only
            // logged.
            feedController.sendVoiceMessage(feed, audioFilePath, length, resId, new AsyncCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.d(TAG, "sendVoiceMessage success");
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "sendVoiceMessage errorCode = {}, message = {}", errorCode, message);
                }
            });
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void deleteFeed(Feed feed) {

        // A non-empty resource name means the feed's resource is deleted with it; a null or empty
        // name deletes the feed alone.
        if (feed != null) {
            String filePath = feed.getResourceName();
            if (filePath != null && filePath.length() > 0) {
                this.deleteFeed(feed, true);
            } else {
                this.deleteFeed(feed, false);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void deleteFeed(Feed feed, boolean containResource) {
        // Null feed or no feed controller means no request is made.
        if (feed == null || feedController == null) {
            return;
        }

        feedController.deleteFeed(feed, containResource, new AsyncCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {

            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "deleteFeed errorCode = {}, message = {}", errorCode, message);
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void createTodoFromFeed(Feed feed, String msg) {

        final List<EntityBase> refs = new ArrayList<>();

        Resource resource = feed.getResource();
        if (resource != null) {
            BinderFile file = resource.getResourceFile();
            if (file != null) {
                refs.add(file);
            }
        } else {
            Page2 page = feed.getFirstPage();
            if (page != null) {
                refs.add(page);
            }
        }

        if (feedController != null) {
            feedController.createTodo(msg, null, new AsyncCallbacks.Callback<Todo2>() {
                @Override
                public void onCompleted(Todo2 todo2) {
                    BinderApi interactor = new TodoManager();
                    interactor.subscribeTodo(todo2, null);
                    interactor.createReferences(refs, new AsyncCallbacks.Callback<Void>() {
                        @Override
                        public void onCompleted(Void response) {
                            Log.i(TAG, "onCompleted called with: response = {}", response);
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, message);
                        }
                    });
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "createTodo errorCode = {}, message = {}", errorCode, message);
                }
            });
        }
    }

    /**
     * Null means false. The same instance means true, and otherwise BinderUiUtils decides whether
     * the two boards are the same.
     */
    private boolean isCurrentBinder(Userboard openedBinder) {
        return openedBinder != null ?
                (openedBinder == userBinder ?
                        true : BinderUiUtils.isSameBinder(userBinder, openedBinder))
                : false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<Element> getPages(Page2 page) {
        // Loads the page's elements with a new manager and returns what elementsRef holds once
        // loadEntities returns. That is the new list if the callback has already run, otherwise
        // the earlier value, which may be null.
        BinderItemApi itemApi = new PageElementManager();
        itemApi.setListener(page, null);
        itemApi.loadEntities(new AsyncCallbacks.Callback<List<Element>>() {
            @Override
            public void onCompleted(List<Element> list) {
                elementsRef.set(list);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "subscribeElements(), errorCode={}, message={}", errorCode, message);
            }
        });
        return elementsRef.get();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void downloadResource(final String url, final Resource resource) {
        if (resource != null) {
            // The resource name is the file name handed to the view for the download.
            final String subPath = resource.getName();
            if (binderController != null) {
                showProgress();
                // Progress is hidden after either outcome; on success the view gets the composed
                // URL, on failure the error code and message.
                binderController.fetchPublicViewUrl(resource, new StatusCallback() {
                    @Override
                    public void onResult(String viewUrl, String pictureUrl, String downloadUrl) {
                        Log.d(TAG, "fetchPublicViewUrlForShare viewUrl {} pictureUrl {} downloadUrl {}", viewUrl,
                                pictureUrl, downloadUrl);

                        String baseUrl = BinderAppDelegate.getInstance().getDomainUrl();
                        String tempUrl = baseUrl + "/board/" + userBinder.getBoardId() + url;
                        // Same token-suffix rule as downloadPages: everything from the last "&t="
                        // in downloadUrl is appended, and nothing without one.
                        int tokenIndex = downloadUrl.lastIndexOf("&t=");
                        String tempUrlParams = tokenIndex >= 0 ? downloadUrl.substring(tokenIndex) : "";
                        tempUrl += tempUrlParams;

                        if (view != null) {
                            view.downloadFile(tempUrl, subPath);
                        }

                        hideProgress();
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "fetchPublicViewUrlForShare errorCode = {}, message = {}", errorCode, message);
                        if (view != null) {
                            view.onDownloadFailed(errorCode, message);
                        }
                        hideProgress();
                    }
                });
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void openBinderEmail() {

        if (binderController != null) {
            // The address comes from the binder controller; the view receives it, rewritten when
            // the chat session config provides an email domain.
            String email = binderController.getBinderEmail();

            ChatClientImpl client = ChatClientImpl.getInstance();
            // The domain is replaced only when a client, its session config and a non-empty email
            // domain all exist.
            if (null != client && null != client.getChatSessionConfig() && !TextUtils.isEmpty(client.getChatSessionConfig().getEmailDomain())) {
                try {
                    // replace the domain part of the address with the configured one
                    email = email.substring(0, email.indexOf('@') + 1) + client.getChatSessionConfig()
                            .getEmailDomain();

                } catch (IndexOutOfBoundsException e) {
                    Log.i(TAG, e.toString());
                }
            }
            if (view != null) {
                view.showBinderEmail(email);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void loadMembers() {
        if (binderController != null) {
            // Members are passed to the view on success; errors are ignored.
            binderController.retrieveMembers(false, new AsyncCallbacks.Callback<List<BinderMember>>() {
                @Override
                public void onCompleted(List<BinderMember> binderMembers) {
                    if (view != null) {
                        view.showMembers(binderMembers);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {

                }
            });

        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isEnabled() {
        // Enabled when the board's access type is at least 200: 100 gives false and 200 gives
        // true. No board gives false.
        if (userBinder == null) {
            return false;
        } else if (userBinder.getAccessType() >= 200) {
            return true;
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setForwardTodo(Todo2 todo) {
        // Stored for bus event 115, which copies it to another binder.
        forwardTodo = todo;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isAddFileHandledExternally() {

        // Returns true when either a button listener or an SDK add-files listener exists. In each
        // case the board is registered as the resource uploader first, and both checks can run.
        boolean isEmpty = false;

        //for button
        View.OnClickListener addFileBtnClickListener = MeetUiSettings.getAddFileBtnClickedListener();
        if (addFileBtnClickListener != null) {
            MeetUiSettings.setResourceUploader(binderEntity, null);
            isEmpty = true;
        }

        ChatSessionImpl chatSession = ChatClientImpl.getInstance().getChatSession();
        if (chatSession != null) {
            //for SDK
            if (chatSession.getAddFilesActionListener() != null) {
                MeetUiSettings.setResourceUploader(binderEntity, null);
                isEmpty = true;
            }
        }
        return isEmpty;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean forwardShareUrls(String shareUrl, String previewUrl, String webUrl) {
        boolean hasResult = false;

        // for button
        PairCallback shareCallback = MeetUiSettings.getShareResourceCallback();
        // The share URL and web URL go to the button callback and to the SDK share listener, when
        // present; both can receive them. The preview URL is not forwarded.
        if (shareCallback != null) {
            shareCallback.onPairTextCallback(shareUrl, webUrl);
            hasResult = true;
        }

        ChatSessionImpl session = ChatClientImpl.getInstance().getChatSession();
        if (session != null) {
            // for SDK
            if (session.getShareActionListener() != null) {
                session.getShareActionListener().onAction(null, new ChatSession.ShareData(shareUrl, webUrl));
                hasResult = true;
            }
        }
        return hasResult;
    }

    @Override
    public boolean forwardShareError(int errorCode, String errorMessage) {
        boolean hasResult = false;
        PairCallback shareCallback = MeetUiSettings.getShareResourceCallback();
        if (shareCallback != null) {
            shareCallback.onPairCodeCallback(errorCode, errorMessage);
            hasResult = true;
        }
        return hasResult;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean forwardMemberProfile(BinderMember user) {
        // A null member is never forwarded. Otherwise the unique id goes to the button callback
        // and a User built from the member goes to the SDK listener.
        boolean hasResult = false;
        if (user != null) {
            // for button
            UserProfileCallback callback = MeetUiSettings.getUserProfileCallback();
            if (callback != null) {
                callback.onProfileEvent(user.getUniqueId(), null);
                hasResult = true;
            }

            ChatSessionImpl session = ChatClientImpl.getInstance().getChatSession();
            if (session != null) {
                // for SDK
                if (session.getMemberProfileActionListener() != null) {
                    session.getMemberProfileActionListener().onAction(null, new User(user));
                    hasResult = true;
                }
            }
        }
        return hasResult;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBinderLoadSuccess(boolean isUpToDate) {
        // Hides the progress shown by attachView. A board that is not up to date shows a syncing
        // state, which onBinderUpToDate later clears.
        hideProgress();

        if (!isUpToDate) {
            if (view != null) {
                view.showSyncing();
            }
        }

        if (feedController != null) {
            // Full feed load: the collection is copied into a list, replaces the view's feeds, and
            // the unread count is refreshed. Later changes arrive through the onFeeds callbacks.
            feedController.loadFeeds(new AsyncCallbacks.Callback<Collection<Feed>>() {
                @Override
                public void onCompleted(Collection<Feed> feeds) {
                    if (view != null) {
                        List list = new ArrayList<>(feeds);
                        view.showFeeds(list);
                        updateUnreadCount();
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "Error when subscribeAllFeeds: errorCode = {}, message = {}", errorCode, message);
                }
            });
        }

        if (binderController != null) {
            // Fetch all members here
            binderController.loadMemberList(new AsyncCallbacks.Callback<List<BinderMember>>() {

                @Override
                public void onCompleted(List<BinderMember> binderMembers) {
                    if (view != null) {
                        view.showMembers(binderMembers);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {

                }
            });

            // Fetch all bots.
            binderController.fetchBots(new AsyncCallbacks.Callback<List<Bot>>() {

                @Override
                public void onCompleted(List<Bot> bots) {
                    Log.i(TAG, "fetchBots: success, bots={}", bots);
                    if (view != null) {
                        view.showBots(bots);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "fetchBots: errorCode={}, message={}", errorCode, message);
                }
            });

            // Runs right after both fetches are issued, without waiting for them, and uses the
            // permission the controller reports at that moment.
            updateWriteState();
        }

        if (signatureManager != null) {
            // The first result replaces signatureFiles, so the add, update and delete callbacks
            // edit this list from then on.
            signatureManager.subscribeSignatureFiles(new AsyncCallbacks.Callback<List<SignatureFile>>() {
                @Override
                public void onCompleted(List<SignatureFile> files) {
                    Log.i(TAG, "subscribeSignatureFiles onCompleted() called with: size = {}", files == null ? 0 : files.size());
                    ChatPresenter.this.signatureFiles = files;
                    updatePendingSignatures();
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "subscribeSignatureFiles() - onError() called with: errorCode = {}, message = {}", errorCode, message);
                }
            });
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBinderLoadFailed(int code, String msg) {
        if (view != null) {
            // On load failure the pending-invite badge is reset to zero.
            view.showPendingInvites(0);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBinderUpToDate() {
        if (view != null) {
            // Ends the syncing state started in onBinderLoadSuccess and asks the view to refresh.
            view.hideSyncing();
            view.onRefresh();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBinderUpToDateFailed(int code, String msg) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBinderMembersCreated(List<BinderMember> binderMembers) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBinderMembersUpdated(List<BinderMember> binderMembers) {
        // Only the first member that is the current user matters. For that member, event 153 is
        // posted with the member as tag, write permission and unread count are refreshed, and the
        // loop stops.
        if (null == binderMembers) {
            return;
        }
        for (BinderMember member : binderMembers) {
            if (!member.isMyself()) {
                continue;
            }
            // notify others that the current user's membership changed
            TaggedRequest event = new TaggedRequest(153);
            event.setTag(member);
            BusProvider.getBus().post(event);
            updateWriteState();
            updateUnreadCount();
            return;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBinderMembersDeleted(List<BinderMember> binderMembers) {
        // Deletions are not inspected; the full member list is checked instead.
        checkMembersLeft();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBinderThumbnailUpdated() {
        // No use for ChatPresenter
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBinderUpdated() {
        if (view != null) {
            // The view recomputes its titles from the changed board.
            view.onMembersChanged();// update the items title.
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBinderDeleted() {
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void onBinderMemberTyping(BinderMember actor, long timestamp) {
        Log.d(TAG, "ChatPresenter onBinderMemberTyping");
        if (view != null) {
            // The typing member and the event time go straight to the view.
            view.showMemberTyping(actor, timestamp);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void cancelUploading(Feed feed) {
        if (feedController != null) {
            // Asks the feed controller to cancel the upload behind this feed; both outcomes are
            // only logged.
            feedController.cancelUploadingFeed(feed, new AsyncCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    Log.d(TAG, "cancelUploading(), success!");
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "cancelUploading(), errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    public void sendSharePaths(List<String> paths) {
        // A null or empty list posts nothing. Otherwise event 123 carries the paths as tag and
        // REQUEST_FROM "CHAT", which bus event 120 later checks.
        if (paths != null && paths.size() > 0) {
            TaggedRequest e = new TaggedRequest(null, 123);
            Bundle data = new Bundle();
            data.putString("REQUEST_FROM", "CHAT");
            e.setArguments(data);
            e.setTag(paths);
            BusProvider.getBus().post(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addBinderItem(Userboard openInBinder) {
        // The shared URIs are sent only when all of these hold: a target board, pending URIs, a
        // current board, and the target being that same board. An early return leaves the pending
        // URIs in place.
        if (null == openInBinder) {
            return;
        }
        Userboard currentBinder = BinderAppDelegate.getInstance().getCurrentBinder();
        List<Uri> uris = BinderAppDelegate.getInstance().getPendingUris();
        if (uris == null || uris.isEmpty()) {
            // nothing shared
            return;
        }
        if (null == currentBinder) {
            // any binder not opened when we receive message, then return
            return;
        }
        if (!BinderUiUtils.isSameBinder(openInBinder, currentBinder)) {
            // openInBinder is not current binder
            return;
        }
        //send message
        List<String> pathList = new ArrayList<>();
        ContentResolver contentResolver = BinderAppDelegate.getContentResolver();
        if (null != contentResolver) {
            for (Uri uri : uris) {
                // Web URLs become URL files through createUrlFile and are not part of the paths sent.
                if (Patterns.WEB_URL.matcher(uri.toString()).matches()) {
                    createUrlFile(uri.toString(), null, uri.toString());
                    continue;
                }
                String filePathName = null;
                // file: URIs are used by path directly; any other scheme is copied into the app
                // cache directory first.
                if (uri.getScheme().equals("file")) {
                    filePathName = uri.getPath();
                } else {
                    try {
                        String fileName = queryDisplayName(contentResolver, uri);
                        File tempDir = BinderAppDelegate.getAppContext().getCacheDir();
                        File tempFile = null;
                        if (!TextUtils.isEmpty(fileName)) {
                            // Only the last path element of the display name is kept, and the
                            // candidate is used only when its canonical parent is the canonical
                            // cache directory; otherwise the code falls through to a temp file.
                            File candidate = new File(tempDir, new File(fileName).getName());
                            File candidateParent = candidate.getCanonicalFile().getParentFile();
                            if (tempDir.getCanonicalFile().equals(candidateParent)) {
                                tempFile = candidate;
                            }
                        }
                        if (tempFile == null) {
                            // The fallback name is "share", then a generated part, then "." and
                            // the extension mapped from the URI's MIME type.
                            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
                            String ext = mimeTypeMap.getExtensionFromMimeType(contentResolver.getType(uri));
                            ext = "." + ext;
                            tempFile = File.createTempFile("share", ext, tempDir);
                        }
                        // The content is copied into the chosen file. An IOException is logged and
                        // leaves filePathName null, so that URI is skipped.
                        InputStream is = contentResolver.openInputStream(uri);
                        FileUtils.copyInputStreamToFile(is, tempFile);
                        filePathName = tempFile.getAbsolutePath();
                    } catch (IOException io) {
                        Log.e(TAG, "Error when create temp file", io);
                    }
                }

                if (!TextUtils.isEmpty(filePathName)) {
                    pathList.add(filePathName);
                }
            }
        }

        if (!pathList.isEmpty()) {
            sendSharePaths(pathList);
        }
        // Pending URIs are cleared once all of them have been processed, even when no path was
        // produced.
        BinderAppDelegate.getInstance().setPendingUris((List) null);
    }

    private String queryDisplayName(ContentResolver contentResolver, Uri uri) {
        // Reads the "_display_name" column of the first row; no row or no such column gives an
        // empty string. The cursor is closed in finally.
        Cursor returnCursor = contentResolver.query(uri, null, null, null, null);
        String name = "";
        try {
            if (returnCursor.moveToFirst()) {
                int nameIndex = returnCursor.getColumnIndex("_display_name");
                if (nameIndex != -1) {
                    name = returnCursor.getString(nameIndex);
                }
            }
        } finally {
            returnCursor.close();
        }
        return name;
    }

    private void updateUnreadCount() {

        // Only an owner or owner delegate sees the board's unread count; any other member, or no
        // self member, gets 0.
        if (binderEntity != null) {
            int unreadCount = 0;

            BinderMember me = binderEntity.getSelfMember();
            if (me != null && (me.isOwnerDelegate() || me.isOwner())) {
                unreadCount = binderEntity.getUnreadCount();
            }

            if (view != null) {
                view.showPendingInvites(unreadCount);
            }
        }

    }

    private void updateWriteState() {
        if (view != null) {
            // Calls binderController without a null check, so this needs an attached view and a
            // live controller.
            boolean hasWritePermission = binderController.hasWritePermission();
            view.setWritePermission(hasWritePermission);
        }
    }

    private void checkMembersLeft() {
        if (binderController != null) {
            // Scans the controller's current member list for the current user; if absent, the view
            // is sent to the timeline.
            List<BinderMember> memberList = binderController.getBinder().getMembers();
            boolean isUserIn = false;
            for (BinderMember member : memberList) {
                if (member.isMyself()) {
                    // User is still in the binder.
                    isUserIn = true;
                    break;
                }
            }
            if (!isUserIn && view != null) {
                view.openTimeline();
            }
        }
    }

    @Override
    public void setRecordButtonHeld(boolean isHold) {
        // Event 162 carries the held flag as its source.
        TaggedRequest e = new TaggedRequest(isHold, 162);
        BusProvider.getBus().post(e);
    }

    @Override
    public void onSignatureFilesAdded(List<SignatureFile> files) {
        // Appends to the list set by the subscription callback, so it needs that callback to have
        // run.
        signatureFiles.addAll(files);
        updatePendingSignatures();
    }

    @Override
    public void onSignatureFilesUpdated(List<SignatureFile> files) {
        // Removing and then adding replaces matching entries with their new versions, matched by
        // SignatureFile equality.
        signatureFiles.removeAll(files);
        signatureFiles.addAll(files);
        updatePendingSignatures();
    }

    @Override
    public void onSignatureFilesDeleted(List<SignatureFile> files) {
        signatureFiles.removeAll(files);
        updatePendingSignatures();
    }

    /**
     * The list object is reused and cleared, then refilled from signatureFiles.
     */
    private void updatePendingSignatures() {
        if (pendingSignatures == null) {
            pendingSignatures = new ArrayList<>();
        } else {
            pendingSignatures.clear();
        }

        for (SignatureFile file : signatureFiles) {
            if (file.getStatus() == 20) {// pending request
                // Kept only when a pending signee exists and that signee's actor is the current
                // user.
                if (file.getPendingSignee() != null && file.getPendingSignee().getActor().isMyself()) {// ok to current user
                    pendingSignatures.add(file);
                }
            }
        }

        if (view == null) {
            return;
        }
        // The count is shown as the pending-document badge, and zero when the list is empty.
        if (pendingSignatures != null && pendingSignatures.size() > 0) {
            ((BinderListView) view).showPendingDocuments(pendingSignatures.size());
        } else {
            ((BinderListView) view).showPendingDocuments(0);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void openBotAccountLink(final Feed feed) {
        showProgress();
        if (feedController != null) {
            // On success the URL built from the token opens in the view; on failure the view only
            // loses its progress.
            feedController.createWebappToken(feed, new AsyncCallbacks.Callback<String>() {
                @Override
                public void onCompleted(String url) {
                    hideProgress();
                    if (view != null) {
                        view.openUrl(url);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    hideProgress();
                }
            });
        }
    }

    @Override
    public void sendBotPostback(Feed feed, String sKey, String realUrl, String clientId) {
        showProgress();
        // Positional mapping: sKey becomes the postback text and realUrl its payload. Progress
        // shown here is hidden in onPostExecute.
        PostbackTask task = new PostbackTask(feed,sKey, realUrl, clientId);
        task.execute();
    }

    /**
     * Builds and sends the postback off the main thread. The result 20 marks a missing view token
     * and 0 means the request was queued; the HTTP outcome is only logged.
     */
    class PostbackTask extends AsyncTask{
        Feed feed;
        String text;
        String payload;
        String clientId;

        public PostbackTask(Feed feed, String text, String payload, String clientId){
            this.feed = feed;
            this.text = text;
            this.payload = payload;
            this.clientId = clientId;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return sendPostBack(feed, text, payload, clientId);
        }

        @Override
        protected void onPostExecute(Object o) {
            hideProgress();
            // Only result 20 reports failure to the view; a queued request counts as success here.
            if((int)o == 20 &&view != null) {
                view.onPostbackFailed();
            }
            super.onPostExecute(o);
        }

        public Integer sendPostBack(Feed feed, String text, String payload, String clientId) {
            // Without a view token no request is built and 20 is returned.
            String authToken = feed.getViewTokensToken();
            if (authToken == null) {
                return 20;
            }

            // The callback URL embeds the feed's board id and feed sequence.
            String urlStr = "https://www.botservice.example/board/"+feed.getBoardId()+"/callback/"+feed.getFeedSequence();

            BotUser botUser  = new BotUser();
            // The current user's id and display name fill the user block of the event.
            botUser.id = MyProfileInteractorImpl.getInstance().getOwner().getUserId2();
            botUser.name = MyProfileInteractorImpl.getInstance().getOwner().getDisplayName();

            BotPostback botPostback = new BotPostback();
            botPostback.text = text;
            // A null payload becomes an empty string, so the payload key stays in the JSON, since
            // Gson omits null fields by default.
            botPostback.payload = payload == null ? "" : payload;

            BotTarget botTarget = new BotTarget();
            botTarget.id = feed.getBoardId();
            botTarget.type = "binder";

            BotEvent botEvent = new BotEvent();
            botEvent.timestamp = String.valueOf(System.currentTimeMillis());
            botEvent.user = botUser;
            botEvent.postback = botPostback;
            botEvent.target = botTarget;

            // Gson writes field names as JSON keys: id, type "bot_postback", binderId, clientId,
            // actorId and event with timestamp, user, postback and target. A missing actor gives
            // actorId "".
            BotRequestData data = new BotRequestData();
            data.id = String.valueOf(feed.getFeedSequence());
            data.type = "bot_postback";
            data.binderId = feed.getBoardId();
            data.clientId =clientId;
            data.actorId = feed.getActor() == null ? "" : feed.getActor().getObjectId();
            data.event = botEvent;

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            Proxy proxy = null;
            // With a configured proxy, requests go through an HTTP proxy at its host and port.
            // Proxy authentication adds a basic Proxy-Authorization header only when both name and
            // password are non-empty, and otherwise resends the request unchanged.
            if (ProxyConfig.getInstance().getProxy() != null) {
                proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(ProxyConfig.getInstance().getProxy().proxy, ProxyConfig.getInstance().getProxy().port));
                builder.proxy(proxy).proxyAuthenticator(new Authenticator() {
                    @Override
                    public Request authenticate(Route route, Response response)
                            throws IOException {

                        if (ProxyConfig.getInstance().getProxy() != null
                                && !TextUtils.isEmpty(ProxyConfig.getInstance().getProxy().name)
                                && !TextUtils.isEmpty(ProxyConfig.getInstance().getProxy().pass)) {
                            String credential = Credentials.basic(ProxyConfig.getInstance().getProxy().name, ProxyConfig.getInstance().getProxy().pass);
                            return response.request().newBuilder().header("Proxy-Authorization", credential).build();
                        } else {
                            return response.request().newBuilder().build();
                        }
                    }
                });
            }
            OkHttpClient client = builder.build();
            // The request body is the JSON form of data, posted with a Cookie header built from
            // the feed's current user id and token.
            RequestBody formBody = RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(data));
            Request request = new Request.Builder()
                    .addHeader("Cookie", String.format("c_user=%1s; token=%2s;", feed.getCurrentUserId(), feed.getCurrentUserToken()))
                    .url(urlStr)
                    .post(formBody)
                    .build();
            Call call = client.newCall(request);
            // enqueue runs the call on the client's own threads, so this method returns 0 before
            // any response. The response body is closed after logging, and failures are only
            // logged.
            call.enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG, "botPostBack Exception:" + e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Log.d(TAG, "botPostBack result:" + response);
                    response.body().close();
                }
            });

            return 0;
        }
    }

    /**
     * Gson shape for the user block of the event: the current user's id and name.
     */
    class BotUser {
        String id;
        String name;
    }

    /**
     * Gson shape for the target block; filled with the board id and the type "binder".
     */
    class BotTarget {
        String id;
        String type;
    }

    /**
     * Gson shape for the postback block holding the text and payload strings.
     */
    class BotPostback {
        String text;
        String payload;
    }

    /**
     * Gson shape for the event; timestamp holds epoch milliseconds as a string.
     */
    class BotEvent{
        String timestamp;
        BotUser user;
        BotPostback postback;
        BotTarget target;
    }

    /**
     * Top-level Gson body: id is the feed sequence and event nests the blocks above.
     */
    class BotRequestData {
        String id;
        String type;
        String binderId;
        String clientId;
        String actorId;
        BotEvent event;
    }
}
