package com.belrazo.binder.ui.conversation;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;

import com.belrazo.binder.callback.ChatInviteCallback;
import com.belrazo.binder.callback.MeetUiSettings;
import com.belrazo.binder.model.entity.Agent;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.Folder2;
import com.belrazo.binder.model.entity.Folder3;
import com.belrazo.binder.model.entity.Todo2;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.model.service.AgentService;
import com.belrazo.binder.model.service.AgentServiceImpl;
import com.belrazo.binder.model.service.BinderController;
import com.belrazo.binder.model.service.FeedUploadInteractorImpl;
import com.belrazo.binder.model.service.BinderFileService;
import com.belrazo.binder.model.service.BinderService;
import com.belrazo.binder.model.service.BoardManager;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.FileFolderManager;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.service.SignatureManager;
import com.belrazo.binder.model.service.UserCapabilityManager;
import com.belrazo.binder.model.service.UserCapabilityService;
import com.belrazo.binder.model.util.BinderMemberUtils;
import com.belrazo.binder.model.viewmodel.InviteesVO;
import com.belrazo.binder.ui.base.BasePresenter;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.event.TaggedRequest;
import com.belrazo.binder.ui.feature.FeatureFlags;
import com.belrazo.binder.ui.files.FileSection;
import com.belrazo.binder.ui.media.MediaProcessTask;
import com.belrazo.binder.ui.agent.DesktopManager;
import com.belrazo.binder.ui.util.BinderUiUtils;
import com.belrazo.binder.ui.util.FileSizeFormatter;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.util.UsageLimits;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.MemberVO;
import com.belrazo.sdk.chat.impl.ChatClientImpl;
import com.belrazo.sdk.chat.impl.ChatSessionImpl;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.parceler.Parcels;

import org.apache.commons.lang3.StringUtils;
public class ConversationPresenter extends BasePresenter<ConversationView2, Userboard>
        implements BinderController.BinderListener, ConversationView {

    private static final String TAG = ConversationPresenter.class.getSimpleName();
    /**
     * Created in bindModel with only the board id set. The same instance is handed to the file
     * service and is later read for conversation state, members, member count and title.
     */
    private Binder2 binderObject;
    private Userboard binder;
    /**
     * Stays null until loadMemberList completes or a create or delete callback starts an empty
     * list. While it is null, checkCallButton skips the single-visible-member rule and
     * scheduleMeet does nothing.
     */
    private List<BinderMember> members;
    private BinderController membersInteractor;
    private BinderFileService fileInteractor;
    /**
     * In a conversation, the first member of binderObject that is not the current user. It is
     * cleared on destroy and when a conversation falls below two stored members.
     */
    private BinderMember callMember;
    /**
     * Counts files in the current import batch that have not yet reported success or failure.
     * importFiles sets it, and destroy resets it.
     */
    private int pendingUploads = 0;

    /**
     * Package-private and overridable, so code in the same package can supply another controller.
     * bindModel calls it once per bind.
     */
    BinderController createMembersInteractor() {
        return new BoardManager();
    }

    /**
     * attachView uses this service to fetch capabilities before it loads the binder.
     */
    UserCapabilityService createUserCapInteractor() {
        return UserCapabilityManager.getInstance();
    }

    /**
     * attachView only loads the binder when membersInteractor is set, so this must run first or
     * the binder is never loaded.
     */
    @Override
    public void bindModel(Userboard binder) {
        // Registers for the @Subscribe handler below. destroy unregisters it.
        BusProvider.getBus().register(this);
        this.binder = binder;
        binderObject = new Binder2();
        binderObject.setObjectId(binder.getBoardId());
        membersInteractor = createMembersInteractor();
        // From here on this presenter receives load, member and binder-change callbacks from the
        // controller.
        membersInteractor.addBinderListener(this);
        fileInteractor = new FeedUploadInteractorImpl();
        fileInteractor.setBinder(binderObject);
    }

    @Override
    public void attachView(ConversationView2 view) {
        super.attachView(view);
        this.view.showProgress();
        // Load the binder only after the user's capabilities are fetched, whether or not that succeeds
        UserCapabilityService userCapInteractor = createUserCapInteractor();
        userCapInteractor.fetchUserCap2(new AsyncCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                // The capability fetch can finish after destroy has released the controller, so
                // the null check keeps the load from running on a released presenter.
                if (membersInteractor != null) {
                    membersInteractor.loadBinder(binder, null);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG,
                        "Error when fetch user cap: errorCode = {}, message = {}",
                        errorCode,
                        message);

                if (membersInteractor != null) {
                    membersInteractor.loadBinder(binder, null);
                }
            }
        });
    }

    /**
     * Releases the controller, drops the file service, zeroes the upload count and leaves the bus.
     * Callbacks still in flight then find null interactors and skip their work.
     */
    @Override
    public void destroy() {
        super.destroy();
        callMember = null;
        if (membersInteractor != null) {
            membersInteractor.release();
            membersInteractor = null;
        }
        if (fileInteractor != null) {
            fileInteractor = null;
        }
        pendingUploads = 0;
        BusProvider.getBus().unregister(this);
    }

    /**
     * callMember is picked before checkCallButton runs, so the conversation branch sees it. The
     * member list is fetched afterwards, and its result re-runs the check with the visible-member
     * count. If that fetch fails, the button keeps the state set from the binder alone.
     */
    @Override
    public void onBinderLoadSuccess(boolean upToDate) {
        Log.i(TAG, "The binder was loaded: {}" + binder.getBoardId());
        if (binderObject.isConversation()) {
            // get call members from binder members list
            List<BinderMember> binderMembers = binderObject.getMembers();
            for (BinderMember binderMember : binderMembers) {
                if (!binderMember.isMyself()) {
                    callMember = binderMember;
                    break;
                }
            }
        }
        if (view != null) {
            view.hideProgress();
            view.onBinderLoaded();
            view.setBinderOptionsEnabled(FeatureFlags.getInstance().isBinderOptionsVisible());
            view.showTitle(BinderUiUtils.getBinderTitle(binderObject));
            this.checkCallButton();
        }
        membersInteractor.loadMemberList(new AsyncCallbacks.Callback<List<BinderMember>>() {
            @Override
            public void onCompleted(List<BinderMember> response) {
                ConversationPresenter.this.members = response;
                ConversationPresenter.this.checkCallButton();
            }

            @Override
            public void onError(int errorCode, String message) {
                // do nothing.
            }
        });
    }

    @Override
    public void onBinderLoadFailed(int code, String message) {

    }

    /**
     * New members are appended without checking for ones already stored. For example, 2 stored
     * plus 1 created gives a count of 3 on the view.
     */
    @Override
    public void onBinderMembersCreated(List<BinderMember> members) {
        Log.d(TAG, "onBinderMembersCreated");
        if (this.members == null) {
            this.members = new ArrayList<>();
        }
        this.members.addAll(members);
        if (view != null) {
            checkCallButton();
            view.updateMemberCount(this.members.size());
        }

    }

    /**
     * Only an update list that contains the current user's own entry triggers a recheck of the
     * call button. A null list or others' updates are ignored.
     */
    @Override
    public void onBinderMembersUpdated(List<BinderMember> members) {
        Log.d(TAG, "onBinderMembersUpdated");
        if (members != null) {
            for (BinderMember m : members) {
                if (m.isMyself()) {
                    checkCallButton();
                    break;
                }
            }
        }
    }

    /**
     * Removes every stored member whose itemId equals that of any deleted member. The iterator's
     * remove allows deletion during traversal, and a null stored list becomes empty first.
     */
    @Override
    public void onBinderMembersDeleted(List<BinderMember> members) {
        Log.d(TAG, "onBinderMembersDeleted");
        if (this.members == null) {
            this.members = new ArrayList<>();
        }
        Iterator<BinderMember> iterator = this.members.iterator();
        while (iterator.hasNext()) {
            BinderMember binderMember = iterator.next();
            for (BinderMember m : members) {
                if (binderMember.getItemId().equals(m.getItemId())) {
                    iterator.remove();
                }
            }
        }

        // For example, a conversation with 2 members that loses 1 leaves size 1, so callMember is
        // cleared before the button is rechecked.
        if (binder != null && binder.isConversation() && this.members.size() < 2) {
            callMember = null;
        }

        if (view != null) {
            checkCallButton();
            view.updateMemberCount(this.members.size());
        }

    }

    @Override
    public void onBinderMemberTyping(BinderMember member, long timestamp) {
    }

    @Override
    public void onBinderUpToDate() {
        Log.d(TAG, "onBinderUpToDate");
    }

    @Override
    public void onBinderUpToDateFailed(int code, String message) {

    }

    @Override
    public void onBinderThumbnailUpdated() {
        Log.d(TAG, "onBinderThumbnailUpdated");
        if (view != null) {
            view.refreshBinder();
        }
    }

    @Override
    public void onBinderUpdated() {
        Log.d(TAG, "onBinderUpdated");
        if (view != null) {
            view.refreshBinder();
        }
    }

    /**
     * Deletion of the binder closes the view rather than refreshing it.
     */
    @Override
    public void onBinderDeleted() {
        Log.d(TAG, "onBinderUpdated");
        if (view != null) {
            view.closeBinder();
        }
    }

    /**
     * Events whose arguments mark REQUEST_FROM as "MEET" are ignored, and the rest are dispatched
     * on id. Each case casts source and tag to fixed types, so a sender using other types causes a
     * ClassCastException.
     */
    @Subscribe
    public void onSubscribeEvent(TaggedRequest event) {
        if (event.getArguments() != null) {
            String eventFrom = event.getArguments().getString("REQUEST_FROM");
            if ("MEET".equals(eventFrom)) {
                return;
            }
        }
        int id = event.getId();
        switch (id) {
            // Source is an Agent and tag a Folder3. The target board comes from DesktopManager,
            // not from this presenter's binder.
            case 145:
                Agent agent = (Agent) event.getSource();
                Folder3 entry = (Folder3) event.getTag();
                Userboard board = DesktopManager.getBoard();

                importDesktopFiles(agent, entry, board);
                break;

            // Tag holds local file paths. A false return from importFiles (size limit) is dropped
            // here.
            case 123:
                Folder2 folder = (Folder2) event.getSource();
                List<String> fileList = (List<String>) event.getTag();
                importFiles(folder, fileList);
                break;

            // Acts only when the source board matches the current binder. The tag string then
            // becomes the shown title.
            case 136:
                Userboard userBinder = (Userboard) event.getSource();
                if (userBinder == null || binder == null
                        || !BinderUiUtils.isSameBinder(userBinder, binder)) {
                    // not current binder, ignore
                } else {
                    String newBinderName = (String) event.getTag();
                    if (view != null) {
                        view.showTitle(newBinderName);
                    }
                }
                break;
            case 129:
                Todo2 todo = (Todo2) event.getSource();
                if (todo != null && view != null) {
                    view.showTodo(todo);
                }
                break;
            // Copies pages from the binder named by "binder_id" in the tag Bundle into the current
            // binder. Each section's entity must be a BinderFile. A missing file list or id ends
            // the case after logging.
            case 121: {
                final List<FileSection> files = (List<FileSection>) event.getSource();
                String binderId = ((Bundle) event.getTag()).getString("binder_id", null);
                if (files == null || binderId == null) {
                    Log.e(TAG, "Error, files or binder is null when import pages from binder.");
                    break;
                }
                List<BinderFile> bfs = new ArrayList<>();
                for (FileSection section : files) {
                    BinderFile bf = (BinderFile) section.getEntity();
                    bfs.add(bf);
                }

                // A fresh manager is initialised with only the source binder's id. copyFiles then
                // targets this presenter's binder and the optional folder unwrapped from the
                // parcel.
                SignatureManager fileFolderInteractor = new FileFolderManager();
                Binder2 selectedBinderObj = new Binder2();
                selectedBinderObj.setObjectId(binderId);

                Folder2 signatureFolder = null;
                Parcelable p = ((Bundle) event.getTag()).getParcelable("BinderFolderVO");
                BinderFolderVO folderVO = Parcels.unwrap(p);
                if (folderVO != null) {
                    signatureFolder = folderVO.toBinderFolder();
                }

                fileFolderInteractor.init(selectedBinderObj, null, null);
                fileFolderInteractor.copyFiles(bfs, binder, signatureFolder, new AsyncCallbacks.Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {

                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "onError(), errorCode={}, message={}",
                                errorCode, message);
                    }
                });
                break;
            }
            case 128: {
                if (view != null) {
                    view.showChatTab();
                }
                break;
            }
            case 132:
                if (view != null) {
                    view.finishOnPhone();
                }
                break;
            // Same matching rule as the title case. The tag is the new cover path.
            case 165: {
                Userboard coverBinder = (Userboard) event.getSource();
                if (coverBinder == null || binder == null
                        || !BinderUiUtils.isSameBinder(coverBinder, binder)) {
                    // not current binder, ignore
                } else {
                    String newCoverPath = (String) event.getTag();
                    if (view != null) {
                        view.updateCover(newCoverPath);
                    }
                }
                break;
            }
            // Unboxes the source, so a null source throws. Swipe stays disabled while the flag is
            // true.
            case 162: {
                boolean isHold = (boolean) event.getSource();
                if (view != null) {
                    view.setSwipeEnabled(!isHold);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Does nothing after destroy. On success the view shows the new whiteboard file, and errors
     * are only logged.
     */
    @Override
    public void uploadWhiteBoard(Folder2 parent, int width, int height, String fileName) {

        if (fileInteractor != null) {
            fileInteractor.createWhiteboardFile(parent, width, height, fileName, new AsyncCallbacks.Callback<BinderFile>() {
                @Override
                public void onCompleted(BinderFile response) {
                    if (view != null) {
                        view.showFile(response);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "onError(), errorCode={}, message={}",
                            errorCode, message);
                }
            });
        }
    }

    /**
     * A null agent or entry returns at once. A null board skips the import entirely. Each call
     * creates its own AgentServiceImpl bound to the profile owner, and both outcomes unsubscribe
     * it.
     */
    public void importDesktopFiles(final Agent agent, final Folder3 entry, final Userboard board) {
        if (agent == null || entry == null) {
            return;
        }
        // Progress is shown only when there is a board, and only the import callbacks hide it again.
        if (view != null && board != null) {
            view.showProgress();
        }

        BinderService profileInteractor = MyProfileInteractorImpl.getInstance();
        Contact userObject = profileInteractor.getOwner();
        final AgentService interactor = new AgentServiceImpl();
        interactor.setUser(userObject, null);
        if (board != null && interactor != null) {
            interactor.importEntryTo(agent, entry, board.getBoardId(), new AsyncCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    Log.i(TAG, "import desktop files - import files successfully!");

                    if (view != null) {
                        view.hideProgress();
                    }
                    if (interactor != null) {
                        interactor.unsubscribe();
                    }

                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "import desktop files failed and error code is " + errorCode + ", error message is " + message);

                    if (view != null) {
                        view.hideProgress();
                    }
                    if (interactor != null) {
                        interactor.unsubscribe();
                    }
                }
            });
        }
    }

    /**
     * Returns false without uploading when the total size limit is exceeded. Otherwise it sets
     * pendingUploads to the batch size, then starts each upload. For example, with 3 paths and 1
     * missing, the missing one drops the count to 2 and the two results bring it to 0, which fires
     * onUploadFinished. An empty list sets 0 and starts nothing, so onUploadFinished is not
     * called.
     */
    private boolean importFiles(Folder2 parent, List<String> path) {
        if (UsageLimits.isTotalSizeExceeded(path)) {
            return false;
        }

        if (FileSizeFormatter.hasLargeFile(path) && view != null) {
            view.showImportingDialog();
        }

        // The count is set before the loop because a missing file decrements it synchronously
        // inside uploadFile.
        pendingUploads = path.size();
        for (int i = 0; i < path.size(); i++) {
            uploadFile(parent, path.get(i));
        }
        return true;
    }

    /**
     * A path with no file on disk counts as finished at once, so a batch whose last files are
     * missing still completes.
     */
    private void uploadFile(Folder2 parent, String path) {
        File f = new File(path);
        if (!f.exists()) {
            if (--pendingUploads <= 0 && view != null) {
                view.onUploadFinished();
            }
            return;
        }

        // The file's own name on disk becomes the display name.
        uploadFile(parent, path, f.getName());
    }

    /**
     * If the file service is gone, no upload starts and pendingUploads is left unchanged.
     */
    @Override
    public void uploadFile(Folder2 parent, String path, String fileName) {

        if (fileInteractor != null) {
            // Here path is the local file path and fileName is the display name, as passed by
            // uploadFile. Success and failure both count toward the batch.
            fileInteractor.uploadResourceFile(parent, path, fileName, new AsyncCallbacks.Callback<BinderFile>() {
                @Override
                public void onCompleted(BinderFile response) {
                    Log.i(TAG, "uploadResourceFile onCompleted");
                    pendingUploads--;
                    if (pendingUploads <= 0 && view != null) {
                        view.onUploadFinished();
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "onError(), errorCode={}, message={}",
                            errorCode, message);
                    pendingUploads--;
                    if (pendingUploads <= 0 && view != null) {
                        view.onUploadFinished();
                    }
                }
            });
        }
    }

    /**
     * A null info is logged. An empty path, an oversized file or a missing file is dropped without
     * a view call. The result of a started upload always reaches onUploadFinished, separately from
     * the import batch count.
     */
    @Override
    public void uploadVideo(MediaProcessTask.MediaInfo info, Folder2 folder) {
        if (info == null) {
            Log.e(TAG, "createVideo(), info is null");
            return;
        }

        if (TextUtils.isEmpty(info.path) || UsageLimits.isFileSizeExceeded(info.path)) {
            return;
        }

        if (FileSizeFormatter.hasLargeFile(Arrays.asList(info.path)) && view != null) {
            view.showImportingDialog();
        }

        final File f = new File(info.path);
        if (f.exists() && fileInteractor != null) {
            fileInteractor.createVideoFile(folder, f.getAbsolutePath(), null,
                    info.width, info.height, info.backgroundPath,
                    info.thumbnailPath, info.length, new AsyncCallbacks.Callback<BinderFile>() {
                        @Override
                        public void onCompleted(BinderFile response) {
                            if (view != null) {
                                view.onUploadFinished();
                            }
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(TAG, "onError(), errorCode={}, message={}",
                                    errorCode, message);
                            if (view != null) {
                                view.onUploadFinished();
                            }
                        }
                    });
        }
    }

    /**
     * The size limit is checked against thumbnailPath. When the original path is a GIF, isGif is
     * set on the request itself and the original path is passed along; otherwise null is passed.
     * Results give the view no feedback.
     */
    @Override
    public void uploadPhoto(MediaProcessTask.MediaRequest info, Folder2 folder) {
        if (UsageLimits.isFileSizeExceeded(info.thumbnailPath)) {
            return;
        }
        if (fileInteractor != null) {
            // Use original file if it is gif format
            if (!TextUtils.isEmpty(info.path) && UiUtils.isGifFile(info.path)) {
                info.isGif = true;
            }
            fileInteractor.createImageFile(folder, info.thumbnailPath, null,
                    info.width, info.height, info.backgroundPath,
                    info.isGif ? info.path : null, new AsyncCallbacks.Callback<BinderFile>() {
                        @Override
                        public void onCompleted(BinderFile response) {
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(TAG, "onError(), errorCode={}, message={}",
                                    errorCode, message);
                        }
                    });
        }
    }

    /**
     * A null list is logged. An empty list does nothing, and each entry goes through uploadPhoto.
     */
    @Override
    public void uploadPhotos(List<MediaProcessTask.MediaRequest> pics, Folder2 folder) {
        if (pics == null) {
            Log.e(TAG, "Oops! createImageWithGroup(), model is null");
            return;
        }
        if (pics.size() > 0) {
            for (MediaProcessTask.MediaRequest p : pics) {
                uploadPhoto(p, folder);
            }
        }
    }

    /**
     * Tries two hooks: the invite-to-chat callback with the board id, and the chat session's
     * invite listener. Both may fire, and the result is true if at least one did.
     */
    @Override
    public boolean delegateInvite() {
        boolean result = false;
        ChatInviteCallback inviteToChatCallback = MeetUiSettings.getInviteToChatCallback();
        if (inviteToChatCallback != null && binder != null) {
            inviteToChatCallback.onInvite(binder.getBoardId(), null);
            result = true;
        }
        ChatSessionImpl chatSession = ChatClientImpl.getInstance().getChatSession();
        if (chatSession != null && chatSession.getInviteMemberActionListener() != null) {
            chatSession.getInviteMemberActionListener().onAction(null, null);
            result = true;
        }
        return result;
    }

    /**
     * Before notifying each hook, the upload target is set to binderObject and folder. The View
     * built from the context serves only as the click source. The result is true if either hook
     * ran.
     */
    @Override
    public boolean delegateMoreFiles(Context context, Folder2 folder) {
        boolean result = false;
        View.OnClickListener listener = MeetUiSettings.getMoreButtonClickListener();
        if (listener != null) {
            MeetUiSettings.setResourceUploader(binderObject, folder);
            if (listener != null) {
                listener.onClick(new View(context));
            }
            result = true;
        }
        ChatSessionImpl chatSession = ChatClientImpl.getInstance().getChatSession();
        if (chatSession != null && chatSession.getMoreFilesActionListener() != null) {
            MeetUiSettings.setResourceUploader(binderObject, folder);
            chatSession.getMoreFilesActionListener().onAction(null, null);
            result = true;
        }
        return result;
    }

    /**
     * The created location file is only logged, with no view update.
     */
    @Override
    public void uploadLocation(MediaProcessTask.MediaRequest request, Folder2 parent, String name) {
        if (fileInteractor != null) {
            fileInteractor.createLocationFile(parent, request.thumbnailPath, name, request.width, request.height, request.backgroundPath, request.tags, new AsyncCallbacks.Callback<BinderFile>() {
                @Override
                public void onCompleted(BinderFile response) {
                    Log.d(TAG, "createLocationFile onCompleted(),getName {}", response.getName());
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "createLocationFile onError(), errorCode={}, message={}",
                            errorCode, message);
                }
            });
        }
    }

    @Override
    @Deprecated
    public void dialPhone(String phoneNum) {

    }

    /**
     * On success, a read-only binder triggers a property fetch. The owner delegate is shown only
     * when "has_board_owner_delegate" is true, and a missing key or a failed fetch hides it. A
     * writable binder hides it directly. On failure, the attendee limit code is handled before the
     * error is shown.
     */
    @Override
    public void inviteMembers(InviteesVO invitees) {
        if (membersInteractor != null) {
            membersInteractor.inviteMembers(invitees, 200, null, true, new AsyncCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    Log.d(TAG, "inviteMembers onCompleted");

                    if (membersInteractor != null && BinderUiUtils.isBinderReadOnly(binderObject)) {
                        membersInteractor.getBinderProperties(new AsyncCallbacks.Callback<Map<String, Object>>() {
                            @Override
                            public void onCompleted(Map<String, Object> response) {
                                if (response.containsKey("has_board_owner_delegate")) {
                                    // The cast unboxes the map value, so a null or non-Boolean
                                    // value throws.
                                    boolean value = (boolean) response.get("has_board_owner_delegate");
                                    Log.i(TAG, "fetchOwnerCap: value={}", value);
                                    if (view != null) {
                                        if (value) {
                                            view.showOwnerDelegate();
                                        } else {
                                            view.hideOwnerDelegate();
                                        }
                                    }
                                } else {
                                    if (view != null) {
                                        view.hideOwnerDelegate();
                                    }
                                }
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                if (view != null) {
                                    view.hideOwnerDelegate();
                                }
                            }
                        });
                    } else {
                        if (view != null) {
                            view.hideOwnerDelegate();
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "onError(), errorCode={}, message={}",
                            errorCode, message);
                    UsageLimits.handleBinderAttendeeLimitCode(errorCode);
                    if (view != null) {
                        view.showError(errorCode, message);
                    }
                }
            });
        }
    }

    /**
     * Calls callMember directly only for a conversation with exactly 2 members. Otherwise the view
     * gets a picker built from every binder member, so a conversation with 3 members also shows
     * the picker.
     */
    @Override
    public void startAudioCall() {
        Log.i(TAG, "startAudioCall: begin");
        if (view != null) {
            if (binder == null || !binderObject.isConversation() || binderObject.getMembersCount() != 2) {
                ArrayList<EntityVO> members = buildMemberVOs();
                view.showCallMembers(members);
            } else {
                view.callMember(callMember);
            }
        }
        Log.i(TAG, "startAudioCall: end");
    }

    /**
     * Needs the member list from loadMemberList or the member callbacks. Hidden members are
     * removed before the schedule is shown.
     */
    @Override
    public void scheduleMeet() {
        if (view == null || members == null) return;

        view.showMeetSchedule(BinderMemberUtils.removeHiddenMembers(members));
    }

    /**
     * Build a list of binder members
     */
    private ArrayList<EntityVO> buildMemberVOs() {
        // Returns null when binderObject is null. Each VO copies only the member's object id and
        // item id.
        ArrayList<EntityVO> list = null;
        if (binderObject != null) {
            List<BinderMember> members = binderObject.getMembers();
            list = new ArrayList<>();
            for (BinderMember m : members) {
                MemberVO binderMemberVO = new MemberVO();
                binderMemberVO.setObjectId(m.getObjectId());
                binderMemberVO.setItemId(m.getItemId());
                list.add(binderMemberVO);
            }
        }
        return list;
    }

    /**
     * Checks in order: exactly one visible member disables the call. A conversation enables it per
     * the start-meet flag, but only if callMember has a non-empty user id. Any other binder needs
     * both write permission and the flag. For example, a group of 3 visible members with write
     * permission but the flag off stays disabled.
     */
    private void checkCallButton() {
        if (binderObject == null || membersInteractor == null || view == null) {
            Log.w(TAG, "checkCallButton: no binder object!");
            return;
        }
        boolean enabled = false;

        if (members != null && BinderMemberUtils.removeHiddenMembers(members).size() == 1) {
            view.setCallButtonEnabled(false);
        } else if (binderObject.isConversation()) {
            if (callMember != null && !StringUtils.isEmpty(callMember.getUserId2())) {
                view.setCallButtonEnabled(FeatureFlags.getInstance().isStartMeetFromBinderEnabled());
            } else {
                view.setCallButtonEnabled(false);
            }
        } else {
            enabled = membersInteractor.hasWritePermission() && FeatureFlags.getInstance().isStartMeetFromBinderEnabled();
            view.setCallButtonEnabled(enabled);
        }
    }
}
