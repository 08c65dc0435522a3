/*
 * Routes content that the user picks for a live meet to a listener: files, photos, videos, web
 * pages, web notes, binder pages, locations, agent entries and the whiteboard. The owning fragment
 * builds the handler with a listener and opens the import menu through showFileSelector. It must
 * also pass every activity result and permission result to handleActivityResult and
 * handlePermissionResult, because each picker here is started from that fragment with a request
 * code. Some pickers answer instead through the event bus, which the constructor subscribes to.
 * unregister drops both the listener and that subscription, and most entry points return early
 * once the fragment has lost its activity.
 */
package com.belrazo.binder.ui.meet;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;

import com.belrazo.binder.R;
import com.belrazo.binder.callback.MeetUiSettings;
import com.belrazo.binder.model.SdkProvider;
import com.belrazo.binder.model.entity.Agent;
import com.belrazo.binder.model.entity.Folder3;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Folder2;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.model.util.FileUtils;
import com.belrazo.binder.ui.agent.AgentLoginFragment;
import com.belrazo.binder.ui.agent.DesktopManager;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.app.MainComponentProvider;
import com.belrazo.binder.ui.appmenu.AppListFragment;
import com.belrazo.binder.ui.appmenu.FileImportFragment;
import com.belrazo.binder.ui.selectbinder.SelectBinderFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.contacts2.ContactTabs;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.event.TaggedRequest;
import com.belrazo.binder.ui.feature2.FeatureFlags;
import com.belrazo.binder.ui.files.FileSection;
import com.belrazo.binder.ui.media.MediaProcessTask;
import com.belrazo.binder.ui.places.PlaceMapFragment;
import com.belrazo.binder.ui.util.CameraHelper;
import com.belrazo.binder.ui.util.CameraResultHandler;
import com.belrazo.binder.ui.util.MediaUtils;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.util.PageUtils;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.util.UriUtils;
import com.belrazo.binder.ui.vo.BinderPageVO;
import com.belrazo.binder.ui.webclip.WebClipFragment;
import com.belrazo.binder.ui.webnote.WEditorFragment;
import com.belrazo.sdk.chat.impl.ChatClientImpl;
import com.belrazo.sdk.chat.impl.ChatSessionImpl;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.parceler.Parcels;

public class MeetActionHandler {
    private final static String TAG = MeetActionHandler.class.getSimpleName();

    /**
     * The fragment serves as the context, as the starter of activities for a result and as the
     * requester of permissions; once it is detached, isFragmentDestroyed turns most methods into
     * no-ops.
     */
    private final Fragment fragment;
    /**
     * Set to null by unregister, and every callback checks it first, so results that arrive after
     * unregister are dropped without error.
     */
    private MeetActionListener listener;
    /**
     * Created on the first showFileSelector call and reused after that; each menu choice dismisses
     * it.
     */
    private FileImportFragment fileSelectorDialog;

    /**
     * Callbacks through which the handler passes on what the user chose; file arguments are local
     * paths, usually copies placed in the user temp folder.
     */
    public interface MeetActionListener {
        void onWebPagePicked(String url, String title);

        void onWebNoteCreated(String path, String title);

        void onFilePicked(String path);

        void onPagesImported(String binderId, List<BinderFile> pages);

        void onVideoPicked(MediaProcessTask.MediaInfo info);

        void onGeoLocationPicked(MediaProcessTask.MediaRequest info, String address);

        void onAgentEntrySelected(Agent agent, Folder3 entry, Userboard board);

        void onWhiteboardPicked();
    }

    /**
     * Registration happens at once, so bus requests are handled from construction until unregister
     * is called.
     */
    public MeetActionHandler(Fragment ft, MeetActionListener l) {
        this.fragment = ft;
        this.listener = l;
        BusProvider.getBus().register(this);
    }

    /**
     * Must be called when the owner goes away, since the bus otherwise keeps this handler
     * registered.
     */
    public void unregister() {
        listener = null;
        BusProvider.getBus().unregister(this);
    }

    /**
     * Dispatches on the request id. 123 carries picked file paths in its tag and is acted on only
     * when the arguments mark it as coming from "MEET". 140 carries file sections taken from a
     * binder, plus a bundle holding "binder_id"; it matches the action_id that importBinderPages
     * sets. 160 carries an agent and a folder, and matches the board id set by the agent menu
     * choice. Any other id is ignored.
     */
    @Subscribe
    public void onSubscribeEvent(TaggedRequest request) {
        switch (request.getId()) {
            case 123:
                if (isFromMeet(request)) {
                    Folder2 selectedFolder = (Folder2) request.getSource();
                    @SuppressWarnings({"unchecked"})
                    List<String> paths = (List) request.getTag();
                    // Each path gets its own callback, so a tag with three paths produces three
                    // onFilePicked calls, in list order.
                    for (int i = 0; i < paths.size(); i++) {
                        String path = paths.get(i);
                        if (listener != null) {
                            listener.onFilePicked(path);
                        }
                    }
                }
                break;
            case 140:
                @SuppressWarnings({"unchecked"})
                List<FileSection> files = (List<FileSection>) request.getSource();
                Bundle extras = (Bundle) request.getTag();
                // A missing key yields the null default, which sends the request to the error
                // branch below instead of importing.
                String binderId = extras.getString("binder_id", null);

                if (files != null && binderId != null) {
                    List<BinderFile> selectedFiles = new ArrayList<>();

                    // Each section's entity is cast to BinderFile, and the selection order is
                    // kept.
                    for (FileSection fileSection : files) {
                        selectedFiles.add((BinderFile)fileSection.getEntity());
                    }
                    if (listener != null) {
                        listener.onPagesImported(binderId, selectedFiles);
                    }
                } else {
                    Log.e(TAG, "Error, files or binder is null when import pages from binder.");
                }
                break;
            case 160:
                Agent agent = (Agent) request.getSource();
                Folder3 folder = (Folder3) request.getTag();
                // The board comes from DesktopManager, where the agent menu choice stored the
                // meet's user binder before it opened the agent login screen.
                Userboard userBoard = DesktopManager.getBoard();
                if (listener != null) {
                    listener.onAgentEntrySelected(agent, folder, userBoard);
                }
                break;
        }
    }

    /**
     * Shows the import menu. Because the dialog instance is kept, the action listener built on the
     * first call handles every later showing as well.
     */
    public void showFileSelector(FragmentManager fragmentManager) {
        if (isFragmentDestroyed()) {
            Log.w(TAG, "showFileSelector: original fragment is destroyed!!");
            return;
        }

        if (fileSelectorDialog == null) {
            fileSelectorDialog = FileImportFragment.newInstance(new FileImportFragment.ImportActionListener() {
                @Override
                public void onImportAction(int actionId, View view, Bundle extra) {
                    // Each action id starts one picker. Request codes given to the fragment here
                    // come back later through handleActivityResult, either in its own switch or
                    // through CameraResultHandler.
                    switch (actionId) {
                        case 2:
                            openLocalStorage();
                            break;
                        case 6:
                            openLocation();
                            break;
                        case 14:
                            // Photos
                            if (!FeatureFlags.getInstance().isEnabled(R.bool.enable_app_in_container)) {
                                MediaUtils.pickImageWithPicker(fragment.getContext(), fragment, 7);
                            } else {
                                MediaUtils.pickImage(fragment, 2);
                            }
                            break;
                        case 16:
                            takePhoto();
                            break;
                        case 15:
                            pickVideos();
                            break;
                        case 17:
                            takeVideo();
                            break;
                        // The whiteboard choice also falls through to the dismiss below, like every other
                        // choice.
                        case 3:
                            if (null != listener) {
                                listener.onWhiteboardPicked();
                            }
                            break;
                        case 9:
                            importBinderPages();
                            break;
                        case 7:
                            // Code 301 returns either a web URL or a saved clip file, and
                            // handleActivityResult tells the two apart by extras key.
                            WebClipFragment.launchForResult(fragment, 301, "com.belrazo.action.CREATE_WEB_CLIP_FOR_LIVE_MEET");
                            break;
                        case 18:
                            // More apps
                            if (!handleMoreFiles(fragment.getContext(), null)) {
                                Bundle args = new Bundle();
                                args.putString("REQUEST_FROM", "MEET");
                                UiUtils2.startActivityWithFragmentName(fragment.getContext(),
                                        Navigator.getActivityClass(8),
                                        AppListFragment.class.getName(), args);
                            }
                            break;
                        case 4:
                            // New text note
                            WEditorFragment.launchCreateForLiveMeet(fragment.getContext(), fragment, 300, null,null);
                            break;
                        case 8:
                            // Agent
                            Userboard binder = MeetManager.getInstance().getUserBinder();
                            if (binder != null) {
                                DesktopManager.setBoard(binder);
                                DesktopManager.setBoardId(160);
                                UiUtils2.startActivityWithFragmentName(fragment.getContext(),
                                        Navigator.getActivityClass(2),
                                        AgentLoginFragment.class.getName(), null);
                            }
                            break;
                        default:
                            // Any other action id goes to the file import provider of the app
                            // delegate, when one exists. The app data folder is passed as the
                            // download location, and the request is marked as coming from "MEET".
                            MainComponentProvider pushFactory = BinderAppDelegate.getInstance().getPushFactory();
                            if (pushFactory != null) {
                                ContactTabs lineStyle = pushFactory.getFileImportProvider();
                                if (lineStyle != null) {
                                    Bundle args = new Bundle();
                                    args.putString("downloads", BinderAppDelegate.getInstance().getAppDataFolderPath());
                                    args.putString("REQUEST_FROM", "MEET");
                                    args.putBoolean("flattened", true);
                                    lineStyle.openItem(fragment.getContext(), actionId, args);
                                }
                            }
                            break;
                    }
                    // The dialog is dismissed after every choice, including choices whose picker
                    // returned early because the fragment was gone.
                    if (fileSelectorDialog != null) {
                        fileSelectorDialog.dismiss();
                    }
                }
            }, true);
        }
        fileSelectorDialog.show(fragmentManager, null);
    }

    /**
     * The switch handles document picks (132), new web notes (300), web clips (301) and edited web
     * notes (302). After it, the same result is always passed to CameraResultHandler, which
     * reports photo, video and location results through the callback below. Codes from both paths
     * therefore reach both.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (isFragmentDestroyed()) {
            Log.w(TAG, "onActivityResult: original fragment is destroyed!!");
            return;
        }

        Uri fileUri;
        String fileName;
        String filePath;
        switch (requestCode) {
            case 132:
                // Code 132 is handled whatever the result code is; a result without data or
                // without a URI is skipped.
                Uri uri = data != null ? data.getData() : null;
                if (uri != null) {
                    fileName = null;
                    // Content URIs get their name from the content resolver, and file URIs from
                    // their last path segment. Other schemes leave the name null.
                    if ("content".equals(uri.getScheme())) {
                        fileName = UriUtils.getFileName(uri,
                                fragment.getActivity().getContentResolver());
                        // Only the part after the last separator is kept, so "a/b/report.pdf"
                        // becomes "report.pdf" and the copy lands directly in the temp folder.
                        if (fileName != null && fileName.contains(File.separator)) {
                            String[] strings = fileName.split(File.separator);
                            fileName = strings[strings.length - 1];
                        }
                    } else if ("file".equals(uri.getScheme())) {
                        fileName = uri.getLastPathSegment();
                    }
                    // A random UUID is used as the name when none could be found; such a file has
                    // no extension.
                    if (fileName == null) {
                        Log.d(TAG, "use UUID as file name");
                        fileName = UUID.randomUUID().toString();
                    }
                    // The content is copied into the user temp folder before the listener is told,
                    // so the listener gets a local path instead of a URI.
                    File file = new File(SdkProvider.getInstance().getUserTmpFolder(), fileName);
                    FileUtils.copyUriToFile(fragment.getContext(), uri, file);
                    Log.d(TAG, "pick file, uri=" + uri + ", name=" + file.getName());
                    if (listener != null) {
                        listener.onFilePicked(file.getAbsolutePath());
                    }
                }
                break;
            case 300:
                if (resultCode == Activity.RESULT_OK) {
                    // Only the create-for-live-meet action is accepted; an OK result with any
                    // other action is ignored.
                    String action = data.getAction();
                    if ("com.belrazo.action.CREATE_WEB_NOTE_FOR_LIVE_MEET".equals(action)) {
                        fileUri = data.getData();
                        fileName = data.getExtras().getString("file_name");
                        if (listener != null) {
                            listener.onWebNoteCreated(fileUri.getPath(), fileName);
                        }
                    }
                }
                break;
            case 301:
                if (resultCode == Activity.RESULT_OK) {
                    // "web_url" is checked before "web_clip_path". A URL is passed on with the
                    // branded "Web Page" string as its title, and a clip goes out as a picked
                    // file.
                    if (data.getExtras().containsKey("web_url")) {
                        String webUrl = data.getExtras().getString("web_url");
                        if (listener != null) {
                            listener.onWebPagePicked(webUrl, BinderAppDelegate.getBrandedString(R.string.Web_Page));
                        }
                    } else if (data.getExtras().containsKey("web_clip_path")) {
                        filePath = data.getExtras().getString("web_clip_path");
                        if (listener != null) {
                            listener.onFilePicked(filePath);
                        }
                    }
                }
                break;
            case 302:
                // Only the item id and object id are rebuilt from the parcelled page. The page
                // stays null when there is no data or the entity is not a BinderPageVO.
                Page2 page = null;
                if (data != null) {
                    Object parcelable = Parcels.unwrap(data.getParcelableExtra("entity"));
                    if (parcelable instanceof BinderPageVO) {
                        page = new Page2();
                        page.setItemId(((BinderPageVO) parcelable).getItemId());
                        page.setObjectId(((BinderPageVO) parcelable).getObjectId());
                    }
                }
                // The editor lock is released for every result, cancelled ones included, before
                // the result code is checked. Only an OK result with the update action and a URI
                // then updates the note.
                MeetManager.getInstance().lockWebEditor(page, false);
                if (resultCode == Activity.RESULT_OK) {
                    String action = data.getAction();
                    if ("com.belrazo.action.UPDATE_WEB_NOTE".equals(action)) {
                        fileUri = data.getData();
                        if (fileUri != null) {
                            MeetManager.getInstance().updateWebNote(page, fileUri.getPath());
                        }
                    }
                }
                break;
        }
        // Runs for every request code, including the ones handled in the switch above.
        CameraResultHandler.onActivityResult(fragment.getContext(), new CameraResultHandler.ResultCallback() {
            @Override
            public void onResult(Message msg) {
                // Only message 1012 with a data bundle is used, and arg1 picks the media type: 1
                // or 6 is a single photo request, 2 a list of picked photos, 4 a picked video, 5 a
                // recorded video and 8 a location. Other types are ignored.
                switch (msg.what) {
                    case 1012:
                        Bundle data = msg.getData();
                        if (data != null) {
                            final int mediaType = msg.arg1;
                            if (mediaType == 1 || mediaType == 6) {
                                MediaProcessTask.MediaRequest info =
                                        (MediaProcessTask.MediaRequest) msg.obj;
                                onTakePhoto(info);
                            } else if (mediaType == 2) {
                                @SuppressWarnings("unchecked")
                                List<MediaProcessTask.MediaRequest> pics =
                                        (List<MediaProcessTask.MediaRequest>) msg.obj;
                                onPickPhotos(pics);
                            } else if (mediaType == 4) {
                                MediaProcessTask.MediaInfo info = (MediaProcessTask.MediaInfo) msg.obj;
                                onPickVideos(info);
                            } else if (mediaType == 5) {
                                MediaProcessTask.MediaInfo info = (MediaProcessTask.MediaInfo) msg.obj;
                                onTakeVideo(info);
                            } else if (mediaType == 8) {
                                MediaProcessTask.MediaRequest info =
                                        (MediaProcessTask.MediaRequest) msg.obj;
                                onGeoLocation(info);
                            }
                        }
                        break;
                }
            }
        }, requestCode, resultCode, data);
    }

    /**
     * Only the first grant result is checked. When it is granted, the action that asked for it
     * runs again: 107 reopens local storage and 111 reopens location. A denial does nothing.
     */
    public void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
        case 107:
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openLocalStorage();
            }
            break;
        case 111:
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openLocation();
            }
            break;
        }
    }

    private void openLocalStorage() {
        if (isFragmentDestroyed()) {
            Log.w(TAG, "openLocalStorage: original fragment is destroyed!!");
            return;
        }

        // Without read permission the method asks for it with code 107 and stops here;
        // handlePermissionResult calls this method again once permission is granted.
        if (UiUtils.lacksPermission(fragment.getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            Log.i(TAG, "Request <READ_EXTERNAL_STORAGE> permission");
            fragment.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    107);
        } else {
            // With the container flag off, the in-app file import screen opens, marked as coming
            // from "MEET". With it on, the system picker is used for any openable local content,
            // and its result comes back as code 132.
            if (!FeatureFlags.getInstance().isEnabled(R.bool.enable_app_in_container)) {
                Bundle args = new Bundle();
                args.putString("REQUEST_FROM", "MEET");
                UiUtils2.startActivityWithFragmentName(fragment.getContext(),
                        Navigator.getActivityClass(8),
                        com.belrazo.binder.ui.fileimport.FileImportFragment.class.getName(), args);
            } else {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                fragment.startActivityForResult(intent, 132);
            }
        }
    }

    private void pickVideos() {
        if (isFragmentDestroyed()) {
            Log.w(TAG, "pickVideos: original fragment is destroyed!!");
            return;
        }

        Log.d(TAG, "pickVideos()");
        // Code 5 is not matched by the switch in handleActivityResult, so the picked video comes
        // back through CameraResultHandler.
        MediaUtils.pickVideo(fragment, 5);
    }

    private void takePhoto() {
        if (isFragmentDestroyed()) {
            Log.w(TAG, "takePhoto: original fragment is destroyed!!");
            return;
        }

        Log.d(TAG, "takePhoto()");
        // Orientation is locked before the camera starts and unlocked in onTakePhoto, which runs
        // once the camera result comes back.
        UiUtils.lockOrientation(true, fragment.getActivity());
        CameraHelper.launchCamera(fragment, 3);
    }

    private void takeVideo() {
        if (isFragmentDestroyed()) {
            Log.w(TAG, "takeVideo: original fragment is destroyed!!");
            return;
        }

        Log.d(TAG, "takeVideo()");
        // The lock is released in onTakeVideo, which unlocks before it checks the result for null.
        UiUtils.lockOrientation(true, fragment.getActivity());
        CameraHelper.startVideoCapture(fragment, 6);
    }

    private void importBinderPages() {
        if (isFragmentDestroyed()) {
            Log.w(TAG, "importBinderPages: original fragment is destroyed!!");
            return;
        }

        // The binder picker shows files but offers no create-binder or current-binder entries. Its
        // action_id of 140 is the bus id that onSubscribeEvent turns into onPagesImported.
        Bundle args = new Bundle();
        args.putBoolean("show_files", true);
        args.putBoolean("show_create_binder", false);
        args.putBoolean("show_current_binder", false);
        args.putInt("action_id", 140);
        UiUtils2.startActivityWithTag(fragment.getContext(),
                Navigator.getActivityClass(8),
                SelectBinderFragment.class.getName(), args, "select_binder_fragment");
    }

    private void openLocation() {
        if (isFragmentDestroyed()) {
            Log.w(TAG, "openLocation: original fragment is destroyed!!");
            return;
        }

        // When a location callback is registered and the meet has a user board, the callback gets
        // the board's item id and the built-in map is not used. Otherwise fine location permission
        // is needed (code 111) before the place map opens for a result with code 10.
        Userboard userBinder = MeetManager.getInstance().getBinderObject().getUserBoard();
        if (MeetUiSettings.getOnLocationClickedCallback() != null &&
                userBinder != null) {

                MeetUiSettings.getOnLocationClickedCallback()
                        .onLocationClicked(userBinder.getItemId(), null);
        } else {
            Log.d(TAG, "openLocation()");

            if (UiUtils.lacksPermission(fragment.getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                Log.i(TAG, "Request <ACCESS_FINE_LOCATION> permission");
                fragment.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        111);
            } else {
                UiUtils2.startActivityForResultFromFragmentWithTag(fragment.getContext(),
                        fragment, 10,
                        Navigator.getActivityClass(8),
                        PlaceMapFragment.class.getName(), null, null);
            }
        }
    }

    /**
     * Each picked photo is reported by its thumbnail path, one callback for each item.
     */
    private void onPickPhotos(List<MediaProcessTask.MediaRequest> pics) {
        if (isFragmentDestroyed()) {
            Log.w(TAG, "onPickPhotos: original fragment is destroyed!!");
            return;
        }

        Log.d(TAG, "onPickPhotos()");

        if (pics == null) {
            Log.e(TAG, "Invalid parameters pics=" + pics);
            return;
        }
        for (int i = 0; i < pics.size(); i++) {
            MediaProcessTask.MediaRequest info = pics.get(i);
            if (listener != null) {
                listener.onFilePicked(info.thumbnailPath);
            }
        }
    }

    /**
     * This null check runs before the fragment check, so a null result returns without logging.
     */
    private void onPickVideos(final MediaProcessTask.MediaInfo info) {
        if (info == null) {
            return;
        }
        if (isFragmentDestroyed()) {
            Log.w(TAG, "onPickVideos: original fragment is destroyed!!");
            return;
        }

        // When a video has only a URI, it is copied into the user temp folder, its path is set to
        // the copy and the URI is cleared, so the listener gets a local path. When it has neither,
        // it is passed on unchanged.
        if (TextUtils.isEmpty(info.path)) {
            if (info.uri != null) {
                File file = FileUtils.copyUriToFolder(fragment.getContext(), info.uri, SdkProvider.getInstance().getUserTmpFolder());
                info.path = file.getAbsolutePath();
                info.uri = null;
            }
        }
        Log.d(TAG, "onPickVideos() - succeed");
        if (listener != null) {
            listener.onVideoPicked(info);
        }
    }

    private void onTakeVideo(final MediaProcessTask.MediaInfo info) {
        if (isFragmentDestroyed()) {
            Log.w(TAG, "onTakeVideo: original fragment is destroyed!!");
            return;
        }

        // Unlocking comes before the null check, so a cancelled capture still releases the
        // orientation lock that takeVideo set.
        UiUtils.lockOrientation(false, fragment.getActivity());

        if (info == null) {
            return;
        }

        if (TextUtils.isEmpty(info.path)) {
            if (info.uri != null) {
                File file = FileUtils.copyUriToFolder(fragment.getContext(), info.uri, SdkProvider.getInstance().getUserTmpFolder());
                info.path = file.getAbsolutePath();
                info.uri = null;
            }
        }
        if (listener != null) {
            listener.onVideoPicked(info);
        }
    }

    private void onTakePhoto(final MediaProcessTask.MediaRequest info) {
        if (isFragmentDestroyed()) {
            Log.w(TAG, "onTakePhoto: original fragment is destroyed!!");
            return;
        }

        // Releases the lock set by takePhoto even when info is null.
        UiUtils.lockOrientation(false, fragment.getActivity());

        if (info != null && listener != null) {
            listener.onFilePicked(info.thumbnailPath);
        }
    }

    private void onGeoLocation(MediaProcessTask.MediaRequest info) {
        if (isFragmentDestroyed()) {
            Log.w(TAG, "onGeoLocation: original fragment is destroyed!!");
            return;
        }

        Log.d(TAG, "onGeoLocation()");

        if (info == null) {
            Log.e(TAG, "Invalid parameters info=" + info);
            return;
        }

        // The address is resolved from the request with the activity as context before the
        // listener is told.
        String address = PageUtils.getLocationName(info, fragment.getActivity());
        if (listener != null) {
            listener.onGeoLocationPicked(info, address);
        }
    }

    /**
     * The fragment counts as destroyed once it has no activity; most methods check this before
     * using its context or starting screens.
     */
    private boolean isFragmentDestroyed() {
        return fragment == null || fragment.getActivity() == null;
    }

    /**
     * Returns true only when the arguments hold "REQUEST_FROM" equal to "MEET"; missing arguments
     * give false.
     */
    private boolean isFromMeet(TaggedRequest request) {
        boolean result = false;
        if (request.getArguments() != null) {
            String s = request.getArguments().getString("REQUEST_FROM");
            result = "MEET".equals(s);
        }
        return result;
    }

    /**
     * Two handlers can run, and both can run in the same call. The first is the custom more-button
     * listener from MeetUiSettings, used only while a meet is in progress. The second is the chat
     * session's more-files action. Before each one, the meet's binder object and the given folder
     * are set as the resource uploader target. Returns true if either ran.
     */
    public boolean handleMoreFiles(Context context, Folder2 folder) {
        boolean result = false;
        // Handle the customized more button click in Meet
        View.OnClickListener moreButtonClickListener = MeetUiSettings.getMoreButtonClickListener();
        if (moreButtonClickListener != null && MeetManager.getInstance().isMeetInProgress()) {
            MeetUiSettings.setResourceUploader(MeetManager.getInstance().getBinderObject(), folder);
            // A new, unattached View is built only to satisfy the click listener's argument.
            View view = new View(context);
            moreButtonClickListener.onClick(view);
            result = true;
        }

        // Handle the more button click in chat session
        ChatSessionImpl chatSession = ChatClientImpl.getInstance().getChatSession();
        if (chatSession != null &&
                chatSession.getMoreFilesActionListener() != null) {
            MeetUiSettings.setResourceUploader(MeetManager.getInstance().getBinderObject(), folder);
            chatSession.getMoreFilesActionListener().onAction(null, null);
            result = true;
        }

        return result;
    }
}
