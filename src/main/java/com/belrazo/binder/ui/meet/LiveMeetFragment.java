/*
 * Runs the live meet screen: a header with leave, floating-mode and call-id controls, a footer
 * with voice, video, chat, sharing and more buttons, and a ViewFlipper that holds three panels:
 * the participant grid, the shared content and the video. A MeetView presenter is created in
 * onCreate, attached once the view exists and destroyed in onDestroy. Button handlers call into
 * it, and it reports back through the MeetCallback methods, which update icons and switch panels.
 * Session events pass through onSessionStateChange into onTabChanged and then into one of the
 * switchTo methods, which read the MeetManager singleton for the current sharing, video and
 * presenter state. Permission and activity results first resume the action that asked for them and
 * are then also passed on to MeetActionHandler. quitMeet ends the meet once, guarded by meetEnded.
 */
package com.belrazo.binder.ui.meet;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belrazo.binder.R;
import com.belrazo.binder.callback.FeatureChecks;
import com.belrazo.binder.callback.FeatureConfig;
import com.belrazo.binder.callback.MeetUiSettings;
import com.belrazo.binder.model.entity.Agent;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Folder3;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.Roster;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.model.service.StatusCallback;
import com.belrazo.binder.model.util.NameFormatter;
import com.belrazo.binder.ui.annotation.model.AnnotationTool;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.audio.AudioRouter;
import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.binder.ui.selectbinder.SelectBinderFragment;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.common.PreferenceUtils;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.feature2.FeatureFlags;
import com.belrazo.binder.ui.media.MediaProcessTask;
import com.belrazo.binder.ui.meet.dialin.DialInFragment;
import com.belrazo.binder.ui.meet.floating.MeetFloatManager;
import com.belrazo.binder.ui.meet.chat.CommentsFragment;
import com.belrazo.binder.ui.meet.participant.GridParticipantFragment;
import com.belrazo.binder.ui.meet.participant.ListParticipantFragment;
import com.belrazo.binder.ui.meet.video.VideoWindowMode;
import com.belrazo.binder.ui.pageview.annotation.bubble.BubbleTagEditFragment;
import com.belrazo.binder.ui.pageview.annotation.bubble.BubbleTagSelectFragment;
import com.belrazo.binder.ui.pageview.annotation.bubble.SpeechBubbleEditFragment;
import com.belrazo.binder.ui.pageview.annotation.signature.SignatureFragment;
import com.belrazo.binder.ui.util.BinderUiUtils;
import com.belrazo.binder.ui.util.ClipboardUtils;
import com.belrazo.binder.ui.util.DateTimeUtils;
import com.belrazo.binder.ui.util.FragmentUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.SmsUtils;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.util.ViewAnimUtils;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderPageVO;
import com.belrazo.binder.ui.widget.CheckableImageButton;
import com.belrazo.meetsdk.Callback;
import com.belrazo.meetsdk.CameraController;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.meetsdk.MeetSdk;
import com.belrazo.meetsdk.session.MeetSessionContract;
import com.belrazo.meetsdk.share.FileShareFragment;
import com.belrazo.mxvideo.util.MXCamerasUtil;
import com.belrazo.sdk.chat.impl.ChatClientImpl;
import com.belrazo.sdk.chat.impl.ChatSessionImpl;
import com.belrazo.sdk.meet.impl.MeetClientImpl;
import com.belrazo.util.Log;

import app.state.FragmentStateHelper;

import java.util.ArrayList;
import java.util.List;

import net.londatiga.android.ActionItem;

import org.parceler.Parcels;
import com.baoyz.actionsheet.ActionSheet;
import com.coderhour.tooltip.Tooltip;

/**
 * Acts as listener for touch events from the sharing panel, for chat events, for meet session
 * callbacks, for the pickers run by MeetActionHandler and for actions from the video fragment. All
 * of these arrive on this fragment and are forwarded to the presenter or used to change the panels
 * and controls.
 */
public class LiveMeetFragment extends BaseFragment2 implements LiveMeetFragmentContainer.MotionEventListener, CommentsFragment.Listener, MeetCallback, MeetActionHandler.MeetActionListener, MeetVideoFragment.OnVideoFragmentActionListener {
    private final static String TAG = LiveMeetFragment.class.getSimpleName();

    /**
     * Panel ids are ViewFlipper child indexes, so they must follow the order of the flipper's
     * children in the layout. The displayed index is also what onPause hands to MeetFloatManager
     * and what onSaveInstanceState stores in savedPanelId.
     */
    private static final int PANEL_MEET_ID = 0;
    private static final int PANEL_SHARING_ID = 1;
    private static final int PANEL_VIDEO_ID = 2;

    /**
     * The permission codes (2, 104, 110, 116) come back in onRequestPermissionsResult, and the
     * overlay and 20x codes come back in onActivityResult. Both handlers pass every code on to
     * permissionHelper after their own switch, so a code handled here is seen there as well.
     */
    private static final int REQUEST_CODE_EXTERNAL_STORAGE_PERMISSION = 2;
    private static final int REQUEST_CODE_VIDEO_CALL_AUDIO_PERMISSION = 104;
    private static final int REQUEST_CODE_OVERLAY_PERMISSION = 109;
    private static final int REQUEST_CODE_CAMERA_PERMISSION = 110;
    private static final int REQUEST_CODE_PHONE_STATE_PERMISSION = 116;
    /**
     * The 20x codes are used by pickAnnotationImage, openSignatureEditor, and selectBubbleTag or
     * editBubbleTag. Both bubble editors share 203 because they return a result of the same shape.
     */
    private static final int REQUEST_CODE_MEET_IMAGE_ANNOTATION = 201;
    private static final int REQUEST_CODE_MEET_SIGNATURE = 202;
    private static final int REQUEST_CODE_MEET_SELECT_BUBBLE_TAG = 203;

    /**
     * Set in initHeader and filled by onTitleChanged. It stays null until the view exists, so
     * onTitleChanged and updateControls check for null first.
     */
    private TextView callIdText;

    /**
     * Assigned in onViewCreated after initHeader, initFooter and the first updateControls, so none
     * of those three may read it. Every panel switch sets its displayed child, and it is read back
     * to decide how a session event is routed.
     */
    private ViewFlipper panelFlipper;
    /**
     * Holds the dialog built by showMoreOptions, so that quitMeet can close it.
     */
    private AlertDialog alertDialog;
    private ImageButton moreButton;
    private ImageButton liveChatButton;
    private ImageButton voiceButton;
    private ImageButton videoButton;
    private TextView badgeText;

    private Button leaveButton;

    /**
     * Child fragment in meet_control_container, shown on the flipper's meet panel. It is looked up
     * first so that a restored instance is reused after recreation.
     */
    private GridParticipantFragment meetControlFragment;

    /**
     * videoFragment sits on the video panel. sharingFragment sits on the sharing panel and is the
     * target for annotation, undo/redo and context-menu actions. Most callers check it for null.
     */
    private MeetVideoFragment videoFragment;
    private MeetFragment sharingFragment;

    private CheckableImageButton speakerButton;
    private ImageButton sharingButton;

    /**
     * Lifecycle: created and started in onCreate, attached in onViewCreated, detached in
     * onDestroyView, destroyed and set to null in onDestroy. Most handlers check it for null, so a
     * callback that arrives after onDestroy does nothing.
     */
    private MeetView presenter;

    /**
     * The last visibility requested for the header and footer. onSharingTapped flips it, while
     * toggleControls reads the header's real visibility instead.
     */
    private boolean controlsVisible;
    private View headerBar;
    private View footerBar;
    private View recIndicator;

    private CommentsFragment liveChatFragment;
    /**
     * Set while the sharing fragment reports an annotation in progress. While it is true, a single
     * tap on the sharing panel does not toggle the bars, so they stay hidden while drawing.
     */
    private boolean annotating;

    /**
     * Package-private and set by setMeetLink. copyMeetLink and smsMeetLink do nothing while it is
     * null or empty.
     */
    String meetLink;
    private View chatContainer;
    /**
     * Null until requestRecordingUrl gets a view URL back. quitMeet passes it to the recording-URL
     * callback only if it was filled in before the meet ended.
     */
    private String recordingUrl = null;
    /**
     * Mirrors whether the chat holder is visible. toggleChat flips it, onChatClosed clears it, and
     * onUnreadCountChanged reads it.
     */
    private boolean chatShown;
    /**
     * The camera id waiting for the CAMERA permission. switchCamera stores it before the request,
     * and the grant branch of onRequestPermissionsResult reads it back. Example: a back-camera tap
     * without the permission stores the back camera id, then a grant calls switchCamera with that
     * id.
     */
    private int pendingCameraId = 0;

    /**
     * These statics are computed once, when the class loads, from the application context, and
     * then stay fixed for the life of the process. The first is 10 dp in pixels, for example 20 px
     * at density 2.0. They are the speaker button margins used in layoutSpeakerButton.
     */
    private static final int marginLeftPx = UiUtils2.dpToPx(BinderAppDelegate.getAppContext(), 10.0F);
    private static final int gridPaddingTop = BinderAppDelegate.getAppContext().getResources().getDimensionPixelSize(R.dimen.participants_grid_view_paddingTop);
    private static final int gridPaddingTopOffset = BinderAppDelegate.getAppContext().getResources().getDimensionPixelSize(R.dimen.participants_grid_view_paddingTop);

    /**
     * Set by openSignatureEditor when no signature path is stored yet, and cleared in
     * onActivityResult once a saved path can be placed on the page.
     */
    private boolean signaturePending;
    /**
     * Created in onCreate with this fragment as both of its arguments and unregistered and cleared
     * in onDestroy. It receives forwarded permission and activity results and opens the file
     * selector.
     */
    private MeetActionHandler permissionHelper;
    /**
     * Built on first use in showBubblePlayIndicator, then reused for each show and hide.
     */
    private PopupWindow playIndicatorPopup;
    /**
     * Inflated once by showSelectContextMenu together with the four fields below, whose visibility
     * is then adjusted for each selection.
     */
    private View contextMenuView;
    private Button bringToFrontButton;
    private Button editButton;
    private View bringToFrontSplit;
    private View editSplit;
    private ImageView playIndicatorView;
    /**
     * Non-null only between a show in showSelectContextMenu and the next hideSelectContextMenu,
     * which sets it to null.
     */
    private Tooltip contextMenuTooltip;
    /**
     * Becomes true once quitMeet runs and never goes back to false. While true, quitMeet returns
     * at once, and onPause does not hand off to floating mode.
     */
    private boolean meetEnded = false;

    /**
     * The presenter is created and started before FragmentStateHelper restores fields.
     * permissionHelper is created last, so it exists before onActivityCreated and onViewCreated
     * can use it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new LiveMeetPresenterImpl();
        presenter.start(null);
        // Matched by the unregister in onDestroy, so the bus holds this fragment only between
        // onCreate and onDestroy.
        BusProvider.getBus().register(this);
        FragmentStateHelper.restoreInstanceState(this, savedInstanceState);
        // Only on a fresh creation, and only when this user is the presenter and screen sharing is
        // already running, the share is shown again with showScreenShare(true). onDestroy calls
        // hideScreenShare(true) under a similar condition.
        if (savedInstanceState == null && presenter.isPresenter() && presenter.isScreenSharing()) {
            presenter.showScreenShare(true);
        }
        permissionHelper = new MeetActionHandler(this, this);
    }

    /**
     * The whiteboard file name is the branded Whiteboard string, an underscore, and the current
     * date and time formatted for this activity. Like every picker callback below, it does nothing
     * once onDestroy has cleared the presenter.
     */
    @Override
    public void onWhiteboardPicked() {
        if (presenter != null) {
            String whiteBoardFileName = BinderAppDelegate.getBrandedString(R.string.Whiteboard) + "_" + DateTimeUtils.formatCurrentDateTime(getActivity());
            presenter.startShareWhiteBoard(whiteBoardFileName);
        }
    }

    /**
     * The picker callbacks below each forward one kind of content to a presenter share call, with
     * no checks of their own beyond the presenter being non-null.
     */
    @Override
    public void onFilePicked(String fileName) {
        if (presenter != null) {
            presenter.startShareWithFile(fileName);
        }
    }

    @Override
    public void onVideoPicked(MediaProcessTask.MediaInfo mediaInfo) {
        if (presenter != null) {
            presenter.startShareVideoFile(mediaInfo);
        }
    }

    /**
     * Both the original media request and the picked location text are passed through unchanged.
     */
    @Override
    public void onGeoLocationPicked(final MediaProcessTask.MediaRequest mediaRequest, final String location) {
        if (presenter != null) {
            presenter.startShareGeoLocation(mediaRequest, location);
        }
    }

    @Override
    public void onWebPagePicked(final String url, String title) {
        if (presenter != null) {
            presenter.startShareUrlFile(url, title);
        }
    }

    @Override
    public void onWebNoteCreated(String path, String title) {
        if (presenter != null) {
            presenter.startShareWebNote(path, title);
        }
    }

    /**
     * The binder id goes along with its files, so the presenter can tell where the pages came
     * from.
     */
    @Override
    public void onPagesImported(String binderId, List<BinderFile> pages) {
        if (presenter != null) {
            presenter.startShareBinderFiles(binderId, pages);
        }
    }

    /**
     * The agent, folder and userboard are forwarded together. Each may be whatever the picker
     * supplied, since nothing is checked here.
     */
    @Override
    public void onAgentEntrySelected(Agent agent, Folder3 folder, Userboard ub) {
        if (presenter != null) {
            presenter.startShareAgentFiles(agent, folder, ub);
        }
    }

    /**
     * Records the flipper's current child just before FragmentStateHelper writes this fragment's
     * state. It assumes the view was created, because panelFlipper is read without a null check.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        savedPanelId = panelFlipper.getDisplayedChild();
        FragmentStateHelper.saveInstanceState(this, outState);
    }

    int savedPanelId;

    /**
     * The inflated layout is kept in the inherited rootView. It is not attached to the container
     * here, because the fragment manager adds it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_live_meet, container, false);
        return rootView;
    }

    /**
     * Order matters: the header and footer are wired first so updateControls and the panel code
     * find their buttons. The child fragments are then found or created, the default panel is
     * chosen, and only then is the presenter attached, so its callbacks reach views that already
     * exist.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initHeader(view);
        initFooter(view);
        // Runs before panelFlipper is assigned, so it may touch only the header and footer views
        // and the presenter.
        updateControls();

        // The bars start visible, so this field matches the layout's initial state.
        this.controlsVisible = true;

        panelFlipper = (ViewFlipper) view.findViewById(R.id.flipper);
        FragmentManager fragmentManager = super.getChildFragmentManager();
        // Each child fragment is looked up by its container id before a new one is added. After
        // recreation the fragment manager has already restored them, and adding again would stack
        // duplicates in the same container.
        meetControlFragment = (GridParticipantFragment) FragmentUtils.findFragmentById(fragmentManager, R.id.meet_control_container);
        if (meetControlFragment == null) {
            meetControlFragment = new GridParticipantFragment();
            FragmentUtils.addFragmentWithArgs(fragmentManager, meetControlFragment, null, R.id.meet_control_container);
        }

        sharingFragment = (MeetFragment) FragmentUtils.findFragmentById(fragmentManager, R.id.sharing_container);
        if (sharingFragment == null) {
            sharingFragment = new MeetFragment();
            FragmentUtils.addFragmentWithArgs(fragmentManager, sharingFragment, null, R.id.sharing_container);
        }
        // The motion listener and annotation callback are set on every view creation and cleared
        // in onDestroyView, so the sharing fragment never calls into a torn-down view.
        sharingFragment.setMotionListener(this);
        // Starting an annotation or changing tools hides the bars and sets annotating. Stopping
        // shows the bars again and clears annotating, which lets taps toggle the controls once
        // more.
        sharingFragment.setAnnotationCallback(new LiveShareViewFragment.AnnotationCallback() {
            @Override
            public void onAnnotationStart() {
                setControlsVisible(false);
                annotating = true;
            }

            @Override
            public void onToolChanged() {
                setControlsVisible(false);
                annotating = true;
            }

            @Override
            public void onAnnotationStop() {
                setControlsVisible(true);
                annotating = false;
            }

            // Takes a snapshot of whatever the share fragment in fl_pager_holder is showing.
            // Nothing happens if that fragment is absent, has no current entity, or the presenter
            // is gone.
            @Override
            public void onSnapRequested() {
                Log.d(TAG, "onSnapClick");
                // The lookup uses the child fragment manager captured as fragmentManager in
                // onViewCreated, which is the same manager the share content is added to in
                // onFileShareStarted and showSharedPage.
                FileShareFragment fileShareFragment = (FileShareFragment) FragmentUtils.findFragmentById(fragmentManager, R.id.fl_pager_holder);
                if (fileShareFragment != null) {
                    EntityBase entity = fileShareFragment.getCurrentEntity();
                    if (presenter != null && entity != null) {
                        presenter.takeSnapshot(entity);
                    }
                }
            }

            // Returns null when no share content fragment is in fl_pager_holder, for example
            // before any share has started.
            @Override
            public Page2 getSharingPage() {
                FileShareFragment shareFragment = (FileShareFragment) FragmentUtils.findFragmentById(fragmentManager, R.id.fl_pager_holder);
                if (shareFragment != null) {
                    return shareFragment.getSharedPage();
                }
                return null;
            }

        });

        videoFragment = (MeetVideoFragment) FragmentUtils.findFragmentById(fragmentManager, R.id.video_container);
        if (videoFragment == null) {
            videoFragment = new MeetVideoFragment();
            FragmentUtils.addFragmentWithArgs(fragmentManager, videoFragment, null, R.id.video_container);
        }

        liveChatFragment = (CommentsFragment) FragmentUtils.findFragmentById(fragmentManager, R.id.livechat_container);
        if (liveChatFragment == null) {
            liveChatFragment = new CommentsFragment();
            FragmentUtils.addFragmentWithArgs(fragmentManager, liveChatFragment, null, R.id.livechat_container);
        }
        // Set on every view creation, including a restored instance, so chat events always reach
        // the current fragment.
        liveChatFragment.setListener(this);

        chatContainer = view.findViewById(R.id.livechat_holder);
        // A tap on the chat holder, outside the chat itself, closes the chat just like the close
        // path, including hiding the keyboard.
        chatContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChatClosed(v);
            }
        });

        speakerButton = (CheckableImageButton) view.findViewById(R.id.toggle_speaker);
        // The initial checked state comes from AudioRouter before the checked-change listener is
        // attached below, so this first setChecked cannot trigger that listener's wake lock
        // update.
        speakerButton.setChecked(AudioRouter.getInstance().isSpeakerOn());

        // Needs panelFlipper, videoFragment and sharingFragment, all assigned above. It also calls
        // onTabChanged, which repositions the speaker button.
        selectDefaultPanel(savedInstanceState);
        updateSpeakerButton();

        speakerButton.setOnCheckedChangeListener(new CheckableImageButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CheckableImageButton button, boolean isChecked) {
                // The wake lock flag is the opposite of the speaker state: checked (speaker on)
                // passes false, unchecked passes true.
                MeetManager.getInstance().updateWakeLock(!isChecked);
            }
        });
        speakerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the button's checked state at click time to the presenter. The
                // checked-change listener above handles only the wake lock.
                if (presenter != null) {
                    presenter.setSpeakerOn(speakerButton.isChecked());
                }
            }
        });

        if (presenter != null) {
            // Attached last, so any callback the presenter makes at once finds the header, footer
            // and panels already built.
            presenter.attachView(this);
        }

        // Every action sheet in this fragment is shown with the tag "action_sheet". One still
        // present when the view is created again is dismissed rather than left on screen.
        Fragment fragment = getFragmentManager().findFragmentByTag("action_sheet");
        if (fragment instanceof ActionSheet) {
            ActionSheet sheet = (ActionSheet) fragment;
            sheet.dismiss();
        }

    }

    /**
     * isFinishing separates leaving the screen from being sent to the background. Only on
     * finishing are roster notifications turned off and, unless the meet has already ended, the
     * displayed panel index handed to the floating window.
     */
    @Override
    public void onPause() {
        if (getActivity().isFinishing()) {
            MeetManager.getInstance().setRosterNotificationEnabled(false);
            if (!meetEnded) {
                MeetFloatManager.getInstance().switchToFloating(panelFlipper.getDisplayedChild(), getActivity());
            }
        }
        super.onPause();
        // Keep-screen-on is cleared on every pause and added again in onResume, so it applies only
        // while this screen is in front.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * The reverse of onPause: video is restored, roster notifications are turned on, and any
     * floating window is dismissed, because the full screen is now in front again.
     */
    @Override
    public void onResume() {
        if (presenter != null) {
            presenter.restoreVideo();
        }
        MeetManager.getInstance().setRosterNotificationEnabled(true);
        super.onResume();
        MeetFloatManager.getInstance().dismiss();
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Asked on every activity creation. The outcome arrives in onActivityResult under
        // REQUEST_CODE_OVERLAY_PERMISSION, where it is only logged.
        UiUtils.requestOverlayPermission(this);
        // Only a newly started live meet is initialized here.
        if (savedInstanceState == null) {
            if (presenter != null) {
                // The voice choice is offered only when audio does not auto-join and has not been
                // joined yet. The true argument makes showVoiceOptionDialog stay silent when the
                // fragment arguments carry "panel_id".
                if (!MeetManager.getInstance().isAudioAutoJoin() && !presenter.isAudioJoined()) {
                    showVoiceOptionDialog(true);
                }

                if (MeetManager.getInstance().isAutoStartScreenShare()) {
                    Log.i(TAG, "auto start screen sharing.");
                    startSharing();
                }

                if (FeatureChecks.isMeetChatEnabled()) {
                    onShareOptionClick(ACTION_SHARE_IMPORT_FILE);
                }

                if (FeatureChecks.isMeetParticipantPanelEnabled()) {
                    onWhiteboardPicked();
                }
                // Called after the auto flags above have been read, so these startup actions run
                // once for the configuration that requested them.
                FeatureConfig.getInstance().resetAutoFlags();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The handled codes act on their result first. After the switch, every code, handled or
        // not, is also passed to permissionHelper.
        switch (requestCode) {
            case REQUEST_CODE_OVERLAY_PERMISSION:
                // Settings.canDrawOverlays exists only from API 23, hence the version check. The
                // result is only logged either way.
                if (UiUtils.isMarshmallowOrLater()) {
                    if (!Settings.canDrawOverlays(getContext())) {
                        Log.w(TAG, "REQUEST_CODE_OVERLAY_PERMISSION, not granted!!");
                    } else {
                        Log.i(TAG, "REQUEST_CODE_OVERLAY_PERMISSION is granted!");
                    }
                }
                break;
            case REQUEST_CODE_MEET_IMAGE_ANNOTATION:
                if (resultCode == Activity.RESULT_OK && sharingFragment != null) {
                    // Turns the returned content Intent into a local file path. A null path is
                    // logged and nothing is added.
                    String imagePath = UiUtils.saveSelectedImage(getContext(), data);
                    if (imagePath != null) {
                        sharingFragment.addImageAnnotation(imagePath);
                    } else {
                        Log.e(TAG, "The image path is null when add image annotation.");
                    }
                }
                break;
            case REQUEST_CODE_MEET_SIGNATURE:
                if (resultCode == Activity.RESULT_OK && sharingFragment != null) {
                    // signaturePending is set by openSignatureEditor when no signature was stored yet. The
                    // first signature saved through the editor is therefore also placed on the
                    // page, and the flag is cleared only once a path exists.
                    if (signaturePending) {
                        String imagePath = PreferenceUtils.getPreference("KEY_SIGNATURE_PATH", null);
                        if (imagePath != null) {
                            sharingFragment.addImageAnnotation(imagePath);
                            signaturePending = false;
                        }
                    }
                    // The signature drawing is shown for every successful result, whether or not a
                    // stored signature was placed first.
                    sharingFragment.showSignatureDrawing();
                }
                break;
            case REQUEST_CODE_MEET_SELECT_BUBBLE_TAG:
                if (resultCode == Activity.RESULT_OK && sharingFragment != null) {
                    // The extra key "BubbleTagData" is the same one selectBubbleTag and
                    // editBubbleTag put into their launch arguments.
                    sharingFragment.addBubbleTag((BubbleTagData) data.getParcelableExtra("BubbleTagData"));
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }

        if (permissionHelper != null) {
            permissionHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroyView() {
        // Detached before super.onDestroyView, so the presenter stops calling view methods before
        // the views go away.
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroyView();
        // Clearing both hooks on the retained sharing fragment means it no longer calls back into
        // this fragment's view callbacks once the view is destroyed.
        if (sharingFragment != null) {
            sharingFragment.setAnnotationCallback(null);
            sharingFragment.setMotionListener(null);
        }
    }

    @Override
    public void onDestroy() {
        // The counterpart of onCreate's showScreenShare(true): the share is hidden only when the
        // activity is finishing and this user is the presenter with screen sharing on.
        if (getActivity().isFinishing() && presenter.isPresenter() && presenter.isScreenSharing()) {
            presenter.hideScreenShare(true);
        }
        // After this, presenter is null for any late callback. That is why most handlers and async
        // completions check it for null.
        if (presenter != null) {
            presenter.destroy();
            presenter = null;
        }

        if (permissionHelper != null) {
            permissionHelper.unregister();
            permissionHelper = null;
        }

        BusProvider.getBus().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onTitleChanged(String title) {
        if (callIdText != null) {
            // The title is shown formatted as a phone number. A title that arrives before the view
            // exists is dropped.
            callIdText.setText(BinderUiUtils.formatPhoneNumber(title));
        }
    }

    @Override
    public void onMyRosterUpdated(Roster info) {
        // The speaker button is refreshed first. The voice icon is then chosen: VoIP is checked
        // before telephony, so a roster in both shows the VoIP state. Example: telephony, not
        // muted, gives the phone icon with "unmuted". Neither session gives the audio-off icon.
        if (voiceButton != null && info != null) {
            updateSpeakerButton();
            if (info.isInVoipSession()) {
                if (info.isVoipMuted()) {
                    voiceButton.setImageResource(R.drawable.liveshare_audio_muted);
                    voiceButton.setContentDescription("muted");
                } else {
                    voiceButton.setImageResource(R.drawable.liveshare_audio_on);
                    voiceButton.setContentDescription("unmuted");
                }
            } else if (info.isInTelephonySession()) {
                if (info.isTelephoneMuted()) {
                    voiceButton.setImageResource(R.drawable.liveshare_audio_muted);
                    voiceButton.setContentDescription("muted");
                } else {
                    voiceButton.setImageResource(R.drawable.liveshare_phone_on);
                    voiceButton.setContentDescription("unmuted");
                }
            } else {
                voiceButton.setImageResource(R.drawable.liveshare_audio_off);
                voiceButton.setContentDescription("audio_off");
            }
        }

    }

    @Override
    public void onMeetLeft() {
        quitMeet();
    }

    @Override
    public void onError(int errorCode, String errorString) {

    }

    @Override
    public void setLeaveButton(boolean isHost) {
        if (leaveButton == null) {
            Log.e(TAG, "setLeaveButton(), view is destroyed!");
        } else {
            Log.e(TAG, "setLeaveButton(), host={}", isHost);
            if (isHost) {
                leaveButton.setText(getString(R.string.End));
            } else {
                leaveButton.setText(getString(R.string.Leave));
            }
        }
    }

    /**
     * Every panel switch goes through here. The speaker button is placed for the target panel
     * first, the video icon is refreshed last. Example: a sharing request while MeetManager
     * reports no shared content goes to the meet panel instead. An unknown id changes no panel but
     * still refreshes the speaker position and video icon.
     */
    @Override
    public void onTabChanged(int id) {
        layoutSpeakerButton(id);
        switch (id) {
            case PANEL_MEET_ID:
                switchToMeetControl();
                break;
            case PANEL_SHARING_ID:
                if (MeetManager.getInstance().isSharingContent()) {
                    switchToSharingPanel();
                } else {
                    switchToMeetControl();
                }
                break;
            case PANEL_VIDEO_ID:
                switchToVideoPanel();
                break;
            default:

                break;
        }
        updateVideoButton();
    }

    /**
     * The meet panel puts the speaker bottom-left with a bottom margin. Sharing and video put it
     * top-left with a top margin. The left margin is always marginLeftPx. The cast assumes the
     * button sits in a FrameLayout.
     */
    private void layoutSpeakerButton(int panelID) {

        if (speakerButton != null) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) speakerButton.getLayoutParams();
            switch (panelID) {
                case PANEL_MEET_ID:
                    layoutParams.setMargins(marginLeftPx, 0, 0, gridPaddingTop);
                    layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
                    speakerButton.setLayoutParams(layoutParams);
                    break;
                case PANEL_SHARING_ID:
                case PANEL_VIDEO_ID:
                    layoutParams.setMargins(marginLeftPx, gridPaddingTopOffset, 0, 0);
                    layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                    speakerButton.setLayoutParams(layoutParams);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onSessionEnded() {
        quitMeet();
    }

    /**
     * Ends the meet at most once. onMeetLeft and onSessionEnded both land here, and onPause reads
     * meetEnded to skip the floating hand-off. A second call only logs and returns.
     */
    private void quitMeet() {
        if (meetEnded) {
            Log.w(TAG, "quitMeet: already ended!");
            return;
        }

        // The recording URL goes to the callback only if one is registered and a URL was fetched.
        // This happens before meetEnded is set and before any teardown.
        if (!meetEnded && MeetUiSettings.getOnRequestMeetRecordingUrlCallback() != null && recordingUrl != null) {
            MeetUiSettings.getOnRequestMeetRecordingUrlCallback().onRequest(recordingUrl);
        }

        meetEnded = true;
        // Closes the more-options dialog if it is still open, so no option can be picked after the
        // meet has ended.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }


        // When an end-meet listener is registered and the host activity is not LiveMeetActivity,
        // nothing is torn down here. Otherwise the meet service stops and the screen closes.
        if (MeetUiSettings.getOnEndMeetListener() != null && !(getActivity() instanceof LiveMeetActivity)) {
            Log.i(TAG, "quitMeet(), callback to third party.");
        } else {
            Log.i(TAG, "quitMeet(), finishing...");
            MeetManager.getInstance().stopMeetService();
            // When this activity is the task root, it navigates to login instead of finishing.
            // Otherwise it finishes and the activity below it shows.
            if (getActivity().isTaskRoot()) {
                Navigator.navigateToLogin(getActivity(), null);
            } else {
                getActivity().finish();
            }
        }
    }

    @Override
    public void onPresenterChanged(Roster newPresenter) {
        if (sharingButton != null) {
            final boolean isDesktopShareAllowed = FeatureChecks.isMeetFileImportAllowed() || FeatureChecks.isDesktopShareAllowed();
            final boolean isMyself = newPresenter != null && newPresenter.isMyself();
            final boolean canStartSharing = isDesktopShareAllowed
                    && (!MeetManager.getInstance().isLocked() && isMyself || MeetManager.getInstance().isLocked());
            sharingButton.setVisibility(canStartSharing ? View.VISIBLE : View.GONE);

            // Losing the presenter role unselects the button. That may raise the "host stopped
            // your sharing" toast in setSharingButtonSelected. Becoming presenter while already sharing
            // reselects it.
            if (!isMyself) {
                setSharingButtonSelected(false);
            } else if (presenter.isFilePresenting() || presenter.isScreenSharing()) {
                setSharingButtonSelected(true);
            }
        }
        // The sharing panel is refreshed and the new presenter is announced by toast whether or
        // not the sharing button exists. A null presenter gives no toast.
        if (sharingFragment != null) {
            sharingFragment.refreshPanelState();
        }
        announcePresenter(newPresenter);
    }

    @Override
    public void onHostChanged(boolean isHost) {
        if (presenter != null) {
            setLeaveButton(presenter.isAudioOn());
        }
        // Recomputes header and footer visibility rules, which depend on the presenter's audio and
        // recording state.
        updateControls();
    }

    @Override
    public void onMeetEnded() {
        setLeaveButton(true);
        updateControls();
    }

    @Override
    public void onVideoJoined() {
        // Routed through onSessionStateChange: while the sharing panel is shown, only its
        // presenting video refreshes. Otherwise the flipper moves to the video panel.
        onSessionStateChange(SessionState.kSessionStateChangeVideoJoined);
        updateVideoButton();
    }

    @Override
    public void onMessage(int msgId, String info) {
    }

    @Override
    public void onMyVideoTurnedOn() {
        onSessionStateChange(SessionState.kSessionStateChangeVideoLeft);
        updateVideoButton();
    }

    @Override
    public void onVideoLeft() {
        updateVideoButton();
    }

    @Override
    public void onMyVideoTurnedOff() {
        updateVideoButton();
    }

    @Override
    public void onScreenShareStarted() {
        // Screen share content enters through showSharedPage and leaves through removeSharingPage,
        // the same pair the file share callbacks use.
        showSharedPage();
    }

    @Override
    public void onScreenShareEnded() {
        removeSharingPage();
    }

    /**
     * The panel is switched first, to video if it is still joined, otherwise to the meet panel.
     * Then the share content fragment is removed and the sharing button unselected, which may
     * raise the host-stopped toast.
     */
    private void removeSharingPage() {
        onSessionStateChange(SessionState.KSessionStateChangeSharingLeft);

        Fragment fragment = FragmentUtils.findFragmentById(super.getChildFragmentManager(), R.id.fl_pager_holder);
        if (fragment != null) {
            FragmentUtils.removeFragmentById(super.getChildFragmentManager(), R.id.fl_pager_holder);
        }

        setSharingButtonSelected(false);
    }

    @Override
    public void onFileShareStarted() {
        // The flipper moves to the sharing panel first. The content goes in only if MeetManager
        // has a file presenting provider, so without one the panel is shown empty.
        onSessionStateChange(SessionState.KSessionStateChangeSharingJoined);
        if (MeetManager.getInstance().getFilePresentingProvider() != null) {
            FragmentManager fragmentManager = super.getChildFragmentManager();
            // Any earlier share fragment is removed before the new one is added, so
            // fl_pager_holder holds exactly one share fragment.
            Fragment fragment = FragmentUtils.findFragmentById(fragmentManager, R.id.fl_pager_holder);
            if (fragment != null) {
                FragmentUtils.removeFragmentById(fragmentManager, R.id.fl_pager_holder);
            }
            Fragment videoFragment = MeetManager.getInstance().getFilePresentingProvider().createFragment();
            FragmentUtils.addFragmentWithoutArgs(fragmentManager, videoFragment, R.id.fl_pager_holder);
            if (sharingFragment != null) {
                sharingFragment.refreshPanelState();
            }
        }
    }

    @Override
    public void onFileShareEnded() {
        Log.d("LiveMeetFragment", "onFileShareEnded");
        removeSharingPage();
    }

    @Override
    public void pickAnnotationImage() {
        // Without READ_EXTERNAL_STORAGE it only asks. A grant comes back in
        // onRequestPermissionsResult, which calls this method again and then reaches the picker.
        // The picked image returns under REQUEST_CODE_MEET_IMAGE_ANNOTATION.
        if (UiUtils.lacksPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            Log.i(TAG, "Request <READ_EXTERNAL_STORAGE> permission");
            this.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_EXTERNAL_STORAGE_PERMISSION);
        } else {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_CODE_MEET_IMAGE_ANNOTATION);
        }
    }

    @Override
    public void openSignatureEditor() {
        // The pending flag is set only when no signature path is stored. When a signature already
        // exists, the editor result shows the drawing without placing the stored image.
        String path = PreferenceUtils.getPreference("KEY_SIGNATURE_PATH", null);
        if (path == null) {
            signaturePending = true;
        }
        UiUtils2.startActivityForResultFromFragment(getActivity(), this, REQUEST_CODE_MEET_SIGNATURE, Navigator.getActivityClass(8), SignatureFragment.class.getName(), null);
    }

    /**
     * The first call inflates the menu and wires its four buttons. Later calls reuse them.
     */
    @Override
    public void showSelectContextMenu(RectF rectF, AnnotationTool shapeDrawStyle, boolean isMultipleSelect) {
        // The context menu view and its click handlers are created once and reused. The tooltip is
        // rebuilt after each hideSelectContextMenu because that sets it to null.
        if (contextMenuView == null) {
            contextMenuView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_annotation_select_context_control, null);
            contextMenuView.findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sharingFragment != null) {
                        sharingFragment.deleteSelected();
                    }
                }
            });

            contextMenuView.findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sharingFragment != null) {
                        sharingFragment.confirmSelected();
                    }
                }
            });
            bringToFrontSplit = contextMenuView.findViewById(R.id.btnBringToFrontSplit);
            editSplit = contextMenuView.findViewById(R.id.btnEditSplit);
            bringToFrontButton = (Button) contextMenuView.findViewById(R.id.btnBringToFront);
            editButton = (Button) contextMenuView.findViewById(R.id.btnEdit);
            bringToFrontButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sharingFragment != null) {
                        sharingFragment.bringToFront();
                    }
                }
            });
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sharingFragment != null) {
                        sharingFragment.editSelected();
                    }
                }
            });
        }
        // While the tooltip is already showing it returns here, before the visibility rules below.
        // A new selection then keeps the old buttons and position until the menu is hidden.
        if (contextMenuTooltip != null && contextMenuTooltip.isShowing()) {
            return;
        }

        Log.d(TAG, "showSelectContextMenu called with: rectF = {}, shapeDrawStyle = {}, isMultipleSelect = {}", rectF, shapeDrawStyle, isMultipleSelect);

        // Signature, Text and AudioBubble always offer both Bring to Front and Edit. Any other
        // tool hides Edit and also hides Bring to Front when several items are selected. Each
        // split view follows its button.
        if (shapeDrawStyle == AnnotationTool.Signature
                || shapeDrawStyle == AnnotationTool.Text
                || shapeDrawStyle == AnnotationTool.AudioBubble) {
            bringToFrontButton.setVisibility(View.VISIBLE);
            bringToFrontSplit.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.VISIBLE);
            editSplit.setVisibility(View.VISIBLE);
        } else {
            bringToFrontButton.setVisibility(isMultipleSelect ? View.GONE : View.VISIBLE);
            bringToFrontSplit.setVisibility(isMultipleSelect ? View.GONE : View.VISIBLE);
            editButton.setVisibility(View.GONE);
            editSplit.setVisibility(View.GONE);
        }

        // The anchor rect is set only when the tooltip is built. Because hideSelectContextMenu
        // clears it, each show after a hide anchors to the new selection.
        if (contextMenuTooltip == null) {
            contextMenuTooltip = new Tooltip(contextMenuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setPosition(4)
                    .setAnchorRect(adjustRect(rectF))
                    .setBubbleColor(Color.BLACK);
        }
        contextMenuTooltip.show(getActivity().getWindow().getDecorView());

    }

    /**
     * Works on a copy of rectF, so the caller's rect is not changed. Only the vertical edges move,
     * by the sharing fragment's window y. Example: top 100 with the fragment at window y 240 gives
     * top 340. Without a sharing fragment the offset stays 0.
     */
    private RectF adjustRect(RectF rectF) {
        RectF outRect = new RectF(rectF);
        int location[] = new int[2];
        if (sharingFragment != null) {
            sharingFragment.getWindowLocation(location);
        }
        outRect.top += location[1];
        outRect.bottom += location[1];
        return outRect;
    }

    @Override
    public void hideSelectContextMenu() {
        // Dismisses and drops the tooltip, so the next showSelectContextMenu builds a fresh one at
        // the new anchor.
        if (contextMenuTooltip != null && contextMenuTooltip.isShowing()) {
            Log.d(TAG, "hideSelectContextMenu()");
            contextMenuTooltip.dismiss();
            contextMenuTooltip = null;
        }
    }

    @Override
    public void selectBubbleTag(Object data) {
        Bundle argument = new Bundle();
        // The data must be a BubbleTagData, because the cast fails otherwise. It travels under the
        // same "BubbleTagData" key that onActivityResult reads back, and the fragment class name
        // serves as the tag.
        argument.putParcelable("BubbleTagData", (BubbleTagData) data);
        UiUtils2.startActivityForResultFromFragmentWithTag(getActivity(), this, REQUEST_CODE_MEET_SELECT_BUBBLE_TAG, Navigator.getActivityClass(8), BubbleTagSelectFragment.class.getName(), argument, BubbleTagSelectFragment.class.getName());
    }

    @Override
    public void editBubbleTag(Object data) {
        Bundle argument = new Bundle();
        argument.putParcelable("BubbleTagData", (BubbleTagData) data);
        Class fragmentCls = BubbleTagEditFragment.class;
        // Speech bubbles open SpeechBubbleEditFragment, and other tags open BubbleTagEditFragment.
        // Both return under the same request code, so onActivityResult treats their results the
        // same way.
        if (((BubbleTagData) data).isBubble) {
            fragmentCls = SpeechBubbleEditFragment.class;
        }
        UiUtils2.startActivityForResultFromFragmentWithTag(getActivity(), this, REQUEST_CODE_MEET_SELECT_BUBBLE_TAG, Navigator.getActivityClass(8), fragmentCls.getName(), argument, fragmentCls.getName());
    }

    @Override
    public void showBubblePlayIndicator(boolean show, RectF rectF) {
        Log.d(TAG, "showBubblePlayIndicator() called with: isShow = [" + show + "], rectF = [" + rectF + "]");
        // The indicator is a square whose side comes from a dimen. The view and popup are built on
        // the first call only.
        int width = (int) getResources().getDimension(R.dimen.audio_play_indicator_size);
        int height = width;
        if (playIndicatorPopup == null) {
            playIndicatorView = new ImageView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
            playIndicatorView.setLayoutParams(params);
            playIndicatorView.getLayoutParams().height = height;
            playIndicatorView.getLayoutParams().width = width;
            playIndicatorView.setImageResource(R.drawable.audio_play_indicator);
            playIndicatorView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            playIndicatorPopup = new PopupWindow(playIndicatorView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // The cast requires the audio_play_indicator drawable to be an AnimationDrawable.
        AnimationDrawable animationDrawable = (AnimationDrawable) (playIndicatorView).getDrawable();
        if (show) {
            // Half the side is subtracted so the popup's top-left puts its center on the rect
            // center. Example: a 48 px side and a center at (300, 500) after adjustRect places it
            // at (276, 476).
            width = width / 2;
            height = height / 2;
            rectF = adjustRect(rectF);
            playIndicatorPopup.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.TOP | Gravity.LEFT, (int) rectF.centerX() - width, (int) rectF.centerY() - height);
            animationDrawable.start();
        } else {
            // Hiding stops the animation and then dismisses the popup, which stays around for the
            // next show.
            animationDrawable.stop();
            playIndicatorPopup.dismiss();
        }

    }

    @Override
    public void onFileShareStopped() {
        if (sharingFragment != null) {
            sharingFragment.refreshPanelState();
        }
    }

    public void onSharingTapped() {
        // While annotating, taps are ignored so the bars stay hidden during drawing. Otherwise
        // each tap flips controlsVisible.
        if (annotating) {
            Log.d(TAG, "onSharingUISingleTapped, annotaion is in progress!");
            return;
        }
        setControlsVisible(!controlsVisible);
    }

    @Override
    public void onLayoutChanged(boolean isUndoEnabled, boolean isRedoEnabled) {
        // Ignored when no sharing fragment exists, because that is where the undo and redo buttons
        // live.
        if (sharingFragment != null) {
            sharingFragment.setUndoEnabled(isUndoEnabled);
            sharingFragment.setRedoEnabled(isRedoEnabled);
        }
    }

    private void initHeader(View view) {
        headerBar = view.findViewById(R.id.action_bar_header);
        // The header and footer both take the branded meet color.
        headerBar.setBackgroundColor(BrandingManager.getInstance().getMeetColor());
        leaveButton = (Button) view.findViewById(R.id.btn_exit);
        leaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An external end-or-leave listener, if one is registered, is told first. The
                // confirmation dialog is shown in either case.
                if (MeetClientImpl.getInstance().getMeetSession() != null && MeetClientImpl.getInstance().getMeetSession().getEndOrLeaveMeetActionListener() != null) {
                    MeetClientImpl.getInstance().getMeetSession().getEndOrLeaveMeetActionListener().onAction(v, null);
                }
                showEndMeetDialog(v);
            }
        });

        ImageButton btnSwitchToFloating = (ImageButton) view.findViewById(R.id.btn_switch_to_floating);
        btnSwitchToFloating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without an external float-view listener, the activity finishes. Its onPause then
                // sees isFinishing and, unless the meet has ended, switches to the floating
                // window.
                if (MeetUiSettings.getOnEnterMeetFloatViewListener() != null) {
                    MeetUiSettings.getOnEnterMeetFloatViewListener().onEnter();
                } else {
                    getActivity().finish();
                }
            }
        });
        if (!FeatureConfig.getInstance().getMeetOptions().supportMeetFloatMode) {
            // INVISIBLE keeps the button's space in the header, so the other header views do not
            // shift.
            btnSwitchToFloating.setVisibility(View.INVISIBLE);
        }

        callIdText = (TextView) view.findViewById(R.id.tv_call_id);
        callIdText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCallIdClick(v);
            }
        });

        recIndicator = headerBar.findViewById(R.id.iv_rec_indication);
        // Hidden until updateControls or setRecordingStatus finds recording started or resumed.
        recIndicator.setVisibility(View.GONE);
    }

    private void updateControls() {
        if (callIdText != null) {
            if (!FeatureChecks.isMeetIdHidden()) {
                callIdText.setVisibility(View.INVISIBLE);
            } else {
                callIdText.setVisibility(View.VISIBLE);
            }
        }
        if (recIndicator != null) {
            // With audio off the indicator is hidden. With STARTED or RESUMED it is shown and the
            // recording URL fetched. Any other status leaves its visibility as it was.
            if (!presenter.isAudioOn()) {
                recIndicator.setVisibility(View.GONE);
            } else {
                MeetSessionContract.RecordingStatus meetStatus = presenter.getRecordingStatus();
                if (meetStatus == MeetSessionContract.RecordingStatus.RESUMED || (meetStatus == MeetSessionContract.RecordingStatus.STARTED)) {
                    recIndicator.setVisibility(View.VISIBLE);
                    requestRecordingUrl();
                }
            }
        }
        if (voiceButton != null) {
            // The voice button is shown when either telephony for meets or participant control is
            // allowed.
            boolean visible = (FeatureChecks.isTelephonyEnabledForMeet() || FeatureChecks.isParticipantControlAllowed()) ? true : false;
            voiceButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (videoButton != null) {
            // The video button needs chat allowed plus either audio on or attendee video allowed.
            // Example: chat allowed, audio off and no attendee video hides it.
            boolean visible = (FeatureChecks.isChatAllowed() && (presenter.isAudioOn() || FeatureChecks.isAttendeeVideoAllowed())) ? true : false;
            videoButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Fetched at most once per fragment; quitMeet reads the stored link. An error leaves it null,
     * so the next recording status change tries again.
     */
    private void requestRecordingUrl() {
        if (recordingUrl == null) {
            // Only the view URL is kept. The picture and download URLs are ignored.
            MeetManager.getInstance().fetchMeetRecordingPublicViewUrl(new StatusCallback() {
                @Override
                public void onResult(String viewUrl, String pictureUrl, String downloadUrl) {
                    recordingUrl = viewUrl;
                }

                @Override
                public void onError(int errorCode, String msg) {
                }
            });
        }
    }

    private void initFooter(View view) {
        footerBar = view.findViewById(R.id.action_bar_footer);
        footerBar.setBackgroundColor(BrandingManager.getInstance().getMeetColor());
        voiceButton = (ImageButton) view.findViewById(R.id.btn_voice);
        // Each footer button hands off to one options method, which builds its menu from the
        // current state at tap time.
        voiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAudioOptions(v);
            }
        });

        videoButton = (ImageButton) view.findViewById(R.id.btn_video);
        videoButton.setImageResource(R.drawable.meet_video);
        videoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCameraOptions(v);
            }
        });

        liveChatButton = (ImageButton) view.findViewById(R.id.btn_livechat);
        liveChatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleChat();
            }
        });

        if (!FeatureChecks.isMeetChatDisabled()) {
            View livechatHolderView = view.findViewById(R.id.btn_livechat_wrap);
            livechatHolderView.setVisibility(View.GONE);
        }

        badgeText = (TextView) view.findViewById(R.id.tv_badge);

        sharingButton = (ImageButton) view.findViewById(R.id.btn_sharing);
        // Hidden until onPresenterChanged or setCanShare decides it may show.
        sharingButton.setVisibility(View.GONE);
        sharingButton.setOnClickListener(new View.OnClickListener() {
            // While something is being shared, the button manages that share. Otherwise it opens
            // the choice of what to share.
            @Override
            public void onClick(View v) {
                if (presenter.isFilePresenting() || presenter.isScreenSharing()) {
                    onSharingButtonClick(v);
                } else {
                    showShareOptions(v);
                }
            }
        });

        moreButton = (ImageButton) view.findViewById(R.id.btn_more);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreOptions(v);
            }
        });
    }

    private void onSharingButtonClick(View v) {
        // The current presenter gets the stop or add menu for their own share.
        if (MeetManager.getInstance().isPresenter()) {
            showSharingMenu();
        } else {
            // Hosts are asked whether to stop the other's sharing; attendees are only warned.
            if (MeetManager.getInstance().isHost()) {
                showForceStopDialog();
            } else {
                showSharingWarning();
            }
        }
    }

    private void showSharingWarning() {
        // Only an OK button is offered. This fragment is both the button listener and the target
        // fragment, and onPositive ignores this dialog's tag.
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessageRes(R.string.Warning_Failed_Since_Others_Is_Sharing);
        builder.setPositiveButtonRes(R.string.OK, this);
        AlertDialogFragment dialog = builder.create();
        dialog.setTargetFragment(this, 0);
        super.showDialog(dialog, "start_sharing_warning_dlg");
    }

    @Override
    public void onUnreadCountChanged(int unreadCount) throws MeetCallback.MeetException {
        // With the chat open, a positive count is refused by throwing, and the badge is not
        // touched. A zero count falls through and hides the badge.
        if (chatShown) {
            if (unreadCount > 0) {
                throw new MeetCallback.MeetException("The chat window is already shown!");
            }

        }
        if (badgeText != null) {
            // Counts above 99 show "...". Example: 150 gives "...", 7 gives "7", 0 hides the
            // badge.
            badgeText.setVisibility(unreadCount > 0 ? View.VISIBLE : View.GONE);
            if (unreadCount > 99) {
                badgeText.setText("...");
            } else {
                badgeText.setText(String.valueOf(unreadCount));
            }
        }
    }

    @Override
    public void onTimeChanged(long h, long m, long s) {
    }

    @Override
    public void setMeetLink(String link) {
        meetLink = link;
    }

    @Override
    public void setRecordingStatus(MeetSdk.SessionState status) {
        Log.d(TAG, "setRecordingStatus(), status={}", status);
        if (recIndicator != null) {
            // Started shows the indicator and fetches the URL. Paused and None hide it. Any other
            // state leaves it unchanged.
            if (status == MeetSdk.SessionState.Started) {
                recIndicator.setVisibility(View.VISIBLE);
                requestRecordingUrl();
            } else if (status == MeetSdk.SessionState.Paused || (status == MeetSdk.SessionState.None)) {
                recIndicator.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setCanShare(boolean canShare) {
        // The sharing button shows only when some form of sharing is allowed and canShare is true.
        if (sharingButton != null) {
            boolean isDesktopShareAllowed = FeatureChecks.isMeetFileImportAllowed() || FeatureChecks.isDesktopShareAllowed();
            sharingButton.setVisibility(isDesktopShareAllowed && canShare ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setSharingButtonSelected(boolean selected) {
        // Selected -> not selected while not being the presenter means the host stopped this user's sharing.
        boolean previousSelected = sharingButton.isSelected();
        if (sharingButton != null) {
            sharingButton.setSelected(selected);
        }
        // Example: the host stops this user's screen share. onScreenShareEnded then reaches
        // removeSharingPage, which unselects the button while this user is no longer presenter,
        // and the toast appears.
        if (previousSelected && !selected && !MeetManager.getInstance().isPresenter()) {
            UiUtils2.showCenteredToast(BinderAppDelegate.getAppContext(), BinderAppDelegate.getBrandedString(R.string.Msg_host_stop_your_sharing));
        }
    }

    @Override
    public void onScreenShareStopped() {
    }

    @Override
    public void onWarning(int errcode, String errmsg) {
    }

    @Override
    public void onClosed() {
        // Same behavior as the floating-mode button in the header: an external listener takes
        // over, or the activity finishes.
        if (MeetUiSettings.getOnEnterMeetFloatViewListener() != null) {
            MeetUiSettings.getOnEnterMeetFloatViewListener().onEnter();
        } else {
            getActivity().finish();
        }
    }

    public void onChatClosed(View view) {
        // The keyboard is hidden along with the holder so it does not stay up over the meet.
        chatShown = false;
        if (chatContainer != null) {
            chatContainer.setVisibility(View.GONE);
            UiUtils.hideKeyboard(getContext(), chatContainer);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A grant retries the original action: storage reopens the image picker, audio restarts
        // startVoIP, and camera turns video on with pendingCameraId. Denials do nothing beyond the
        // phone-state log. Every code is then passed to permissionHelper.
        switch (requestCode) {
            case REQUEST_CODE_EXTERNAL_STORAGE_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickAnnotationImage();
                }
                break;
            case REQUEST_CODE_VIDEO_CALL_AUDIO_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startVoIP();
                }
                break;
            case REQUEST_CODE_CAMERA_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    switchCamera(pendingCameraId);
                }
                break;
            case REQUEST_CODE_PHONE_STATE_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "READ_PHONE_STATE permission granted.");
                } else {
                    Log.w(TAG, "READ_PHONE_STATE permission denied.");
                }
                break;
            default:
                break;
        }

        if (permissionHelper != null) {
            permissionHelper.handlePermissionResult(requestCode, permissions, grantResults);
        }
    }

    private void updateVideoButton() {
        // Three icons: enabled when video is joined and mine is on, muted when joined but mine is
        // off, plain when not joined. Relies on initFooter having set videoButton.
        if (MeetManager.getInstance().isVideoJoined()) {
            if (MeetManager.getInstance().isMyVideoOn()) {
                videoButton.setImageResource(R.drawable.meet_video_enabled);
            } else {
                videoButton.setImageResource(R.drawable.meet_video_muted);
            }
        } else {
            videoButton.setImageResource(R.drawable.meet_video);
        }
    }


    private void switchToMeetControl() {
        Log.d(TAG, "switchToMeetControl()");
        // The child is set only when it differs. The bars are shown on every call, including when
        // the panel was already displayed.
        if (panelFlipper != null && panelFlipper.getDisplayedChild() != PANEL_MEET_ID) {
            panelFlipper.setDisplayedChild(PANEL_MEET_ID);
        }
        setControlsVisible(true);
    }

    @Override
    public void onSingleTap() {
        // Taps only matter while the sharing panel is shown. On the meet and video panels they are
        // ignored here.
        if (panelFlipper != null && panelFlipper.getDisplayedChild() == PANEL_SHARING_ID) {
            onSharingTapped();
        }
    }

    @Override
    public void onVideoAction() {
        // Toggles from the header's real visibility, not from controlsVisible, so it stays in step
        // with what is on screen.
        toggleControls();
    }

    public void setControlsVisible(boolean visible) {
        this.controlsVisible = visible;
        if (visible) {
            // Showing passes the footer height to the video thumbnails and sharing grid, then lets
            // updateSpeakerButton decide on the speaker. Example: a 56 px footer gives a 66 px
            // margin.
            ViewAnimUtils.animateVisibility(headerBar, 0, View.VISIBLE);
            ViewAnimUtils.animateVisibility(footerBar, 0, View.VISIBLE);
            setToolbarHeight(footerBar.getHeight());
            updateSpeakerButton();
        } else {
            // Hiding slides the header up by its height and the footer down by its height, removes
            // the offset, and hides the speaker.
            int headerDistance = headerBar.getHeight();
            int footerDistance = footerBar.getHeight();
            ViewAnimUtils.animateVisibility(headerBar, -headerDistance, View.GONE);
            ViewAnimUtils.animateVisibility(footerBar, footerDistance, View.GONE);
            setToolbarHeight(0);
            setSpeakerVisibility(View.GONE);
        }
    }

    private void setToolbarHeight(int newHeight) {
        // The 10 px gap is added to every height, so a hidden toolbar still leaves 10 px. Nothing
        // is set, not even on the sharing grid, while no video renderer view exists.
        if (MeetManager.getInstance().getVideoRendererView() != null) {
            MeetManager.getInstance().getVideoRendererView().setThumbsBottomMargin(newHeight + 10);
            if (sharingFragment != null) {
                sharingFragment.setGridPaddingTop(newHeight + 10);
            }
        }
    }

    private void showCameraOptions(View view) {
        ArrayList<ActionItem> items = new ArrayList<>();

        // With my video on, one item switches to the other camera (only when more than one camera
        // exists) and one stops my video. With video off or not joined, the list offers front,
        // plus back when more than one camera exists. Example: one camera with video on gives only
        // "stop my video".
        if (MeetManager.getInstance().isVideoJoined()) {
            if (MeetManager.getInstance().isMyVideoOn()) {
                if (MXCamerasUtil.getCameraCount() > 1) {
                    CameraController cameraController = MeetManager.getInstance().getVideoProvider().getCameraController();
                    if (cameraController.getFacing() == CameraController.CameraFacing.Front) {
                        items.add(new ActionItem(ACTION_CAMERA_BACK, R.string.Back_Camera));
                    } else {
                        items.add(new ActionItem(ACTION_CAMERA_FRONT, R.string.Front_Camera));
                    }
                }
                items.add(new ActionItem(ACTION_FULL_SCREEN, R.string.stop_my_video));
            } else {
                items.add(new ActionItem(ACTION_CAMERA_FRONT, R.string.Front_Camera));
                if (MXCamerasUtil.getCameraCount() > 1) {
                    items.add(new ActionItem(ACTION_CAMERA_BACK, R.string.Back_Camera));
                }
            }
        } else {
            items.add(new ActionItem(ACTION_CAMERA_FRONT, R.string.Front_Camera));
            if (MXCamerasUtil.getCameraCount() > 1) {
                items.add(new ActionItem(ACTION_CAMERA_BACK, R.string.Back_Camera));
            }
        }

        // Phones with the action sheet flag get an ActionSheet tagged "action_sheet", which
        // onViewCreated dismisses after recreation. Tablets and phones without the flag get a
        // PopupMenu. The same dispatch follows in either case.
        if (!UiUtils.isTablet(getContext()) && FeatureFlags.getInstance().isEnabled(R.bool.enable_action_sheet)) {
            ActionSheet.Builder builder = ActionSheet.createBuilder(getContext(), getFragmentManager());
            builder.setCancelButtonTitle(BinderAppDelegate.getBrandedString(R.string.Cancel));
            builder.setCancelableOnTouchOutside(true);
            builder.setListener(new ActionSheet.ActionSheetListener() {
                @Override
                public void onDismiss(ActionSheet actionSheet, boolean b) {
                }

                @Override
                public void onOtherButtonClick(ActionSheet actionSheet, int id) {
                    onCameraOption(id);
                }
            });
            builder.setOtherButtonItems(items);
            builder.setTag("action_sheet");
            builder.show();
        } else {
            PopupMenu popupMenu = new PopupMenu(getContext(), sharingButton);
            for (int i = 0; i < items.size(); i++) {
                ActionItem item = items.get(i);
                popupMenu.getMenu().add(0, item.getActionId(), 0, item.getTitleResId());
            }
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    onCameraOption(menuItem.getItemId());
                    return false;
                }
            });
            popupMenu.show();
        }


    }

    private void onCameraOption(int id) {
        // Nothing happens without a video fragment, even for the stop-video choice.
        if (videoFragment != null) {
            switch (id) {
                case LiveMeetFragment.ACTION_CAMERA_FRONT:
                    int cameraID = MXCamerasUtil.getFrontCameraId();
                    // Fall back to the back camera when there is no front camera.
                    if (cameraID == -1) {
                        cameraID = MXCamerasUtil.getBackCameraId();
                    }
                    switchCamera(cameraID);
                    break;
                case LiveMeetFragment.ACTION_CAMERA_BACK:
                    switchCamera(MXCamerasUtil.getBackCameraId());
                    break;
                case LiveMeetFragment.ACTION_FULL_SCREEN:
                    if (presenter != null) {
                        presenter.turnOffMyVideo();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void switchCamera(int cameraID) {
        // Without CAMERA permission it stores the id and asks. The grant branch in
        // onRequestPermissionsResult calls this method again with pendingCameraId.
        if (UiUtils.lacksPermission(getActivity(), Manifest.permission.CAMERA)) {
            pendingCameraId = cameraID;
            Log.i(TAG, "Request CAMERA permission.");
            this.requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA_PERMISSION);
        } else {
            if (presenter != null) {
                presenter.turnOnMyVideo(cameraID);
            }
        }
    }

    private void switchToVideoPanel() {
        Log.d(TAG, "switchToVideoPanel()");
        // When isChatAllowed is false it returns before any panel change, so the flipper stays
        // where it was.
        if (!FeatureChecks.isChatAllowed()) {
            return;
        }
        if (panelFlipper != null && panelFlipper.getDisplayedChild() != PANEL_VIDEO_ID) {
            panelFlipper.setDisplayedChild(PANEL_VIDEO_ID);
        }

        // The video panel hides the bars, attaches the video view, and sets the renderer to the
        // normal window mode.
        setControlsVisible(false);

        if (videoFragment != null) {
            videoFragment.attachVideoView();
        }
        if (MeetManager.getInstance().getVideoRendererView() != null) {
            MeetManager.getInstance().getVideoRendererView().setVideoWindowMode(VideoWindowMode.kAVVideoWindowModeNormal);
        }
    }

    private void switchToSharingPanel() {
        // The presenter's sharing button is selected here. A non-presenter's selection is left
        // unchanged.
        if (MeetManager.getInstance().isPresenter()) {
            setSharingButtonSelected(true);
        }
        if (panelFlipper != null) {
            int lastChild = panelFlipper.getDisplayedChild();
            if (lastChild != PANEL_SHARING_ID) {
                panelFlipper.setDisplayedChild(PANEL_SHARING_ID);
            }
        }
        // sharingFragment is used without a null check, so this requires onViewCreated to have
        // run.
        sharingFragment.refreshPanelState();
        sharingFragment.refreshPresentingVideo();
    }

    /**
     * With telephony joined, nothing is done. A muted VoIP user rejoins computer audio only if
     * it is my own roster or the participants list is allowed. An unmuted VoIP user leaves computer audio.
     */
    private void showAudioOptions(View view) {
        if (presenter == null) {
            Log.w(TAG, "showAudioOptions(), mPresenter cannot be null!");
            return;
        }
        Roster meetRoster = presenter.getMyRoster();
        if (meetRoster != null) {
            ArrayList<ActionItem> items = new ArrayList<ActionItem>();
            // With telephony joined, nothing is offered at all.
            if (!meetRoster.isInTelephonySession()) {
                if (meetRoster.isInVoipSession()) {
                    if (meetRoster.isVoipMuted()) {
                        if (meetRoster.isMyself() || ((FeatureChecks.isParticipantsListAllowed() && !meetRoster.isMyself()))) {
                            onAudioOptionClick(ACTION_AUDIO_JOIN_COMPUTER);
                        }
                    } else {
                        onAudioOptionClick(ACTION_AUDIO_LEAVE_COMPUTER);
                    }
                } else {
                    // Not in any audio session: VoIP comes from participant control, and telephony
                    // needs both the feature and MeetManager.hasTelephony. Example: VoIP only
                    // gives startVoIP. Both give the choice dialog. Neither makes
                    // showVoiceOptionDialog show nothing.
                    boolean voip = FeatureChecks.isParticipantControlAllowed();
                    boolean pstn = FeatureChecks.isTelephonyEnabledForMeet() && MeetManager.getInstance().hasTelephony();
                    if (voip && !pstn) {
                        // Only VoIP is available, join it directly.
                        startVoIP();
                    } else {
                        showVoiceOptionDialog(false);
                    }
                }
            }


            if (items.size() > 0) {
                if (!UiUtils.isTablet(getContext()) && FeatureFlags.getInstance().isEnabled(R.bool.enable_action_sheet)) {
                    ActionSheet.Builder builder = ActionSheet.createBuilder(getContext(), getFragmentManager());
                    builder.setCancelButtonTitle(BinderAppDelegate.getBrandedString(R.string.Cancel));
                    builder.setCancelableOnTouchOutside(true);
                    builder.setListener(new ActionSheet.ActionSheetListener() {
                        @Override
                        public void onDismiss(ActionSheet actionSheet, boolean b) {
                        }

                        @Override
                        public void onOtherButtonClick(ActionSheet actionSheet, int id) {
                            onAudioOptionClick(id);
                        }
                    });
                    builder.setOtherButtonItems(items);
                    builder.setTag("action_sheet");
                    builder.show();
                } else {
                    PopupMenu popupMenu = new PopupMenu(getContext(), sharingButton);
                    for (int i = 0; i < items.size(); i++) {
                        ActionItem item = items.get(i);
                        popupMenu.getMenu().add(0, item.getActionId(), 0, item.getTitleResId());
                    }
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            onAudioOptionClick(menuItem.getItemId());
                            return false;
                        }
                    });
                    popupMenu.show();
                }
            }
        }
    }

    private void onAudioOptionClick(int id) {
        // Every choice is also written to the session log with its action id.
        Log.d(TAG, "onAudioOptionItemClick(), actionId={}", id);
        MeetManager.logToSession("[User Action] onAudioOptionItemClick actionId=" + id);
        switch (id) {
            // Joining computer audio unmutes me, and leaving computer audio mutes me. These go
            // through the presenter, while the plain leave and join choices go through
            // MeetManager.
            case ACTION_AUDIO_JOIN_COMPUTER:
                if (presenter != null) {
                    presenter.unmuteMyself();
                }
                break;
            case ACTION_AUDIO_LEAVE_COMPUTER:
                if (presenter != null) {
                    presenter.muteMyself();
                }
                break;
            case ACTION_AUDIO_MUTE_ALL:
                muteAllAttendees();
                break;
            case ACTION_AUDIO_LEAVE:
                MeetManager.getInstance().leaveAudio();
                break;
            case ACTION_AUDIO_JOIN:
                MeetManager.logToSession("[User Action] onAudioOptionItemClick");
                MeetManager.getInstance().joinAudio(false, null);
                break;
            default:
                break;
        }

    }

    @Override
    public void showVoiceOptionDialog(boolean fromNoticeInvitePanel) {
        Log.i(TAG, "showVoiceOptionDialog begin");
        // Nothing is shown unless telephony or participant control is allowed. The true argument
        // also returns early when the fragment was opened with a "panel_id" argument.
        if (FeatureChecks.isTelephonyEnabledForMeet() || FeatureChecks.isParticipantControlAllowed()) {
            if (fromNoticeInvitePanel && hasPanelArgument()) {
                return;
            }

            // The string resource ids serve both as labels and as the ids handed back to
            // onItemSelected, which tells the two choices apart by them.
            final ArrayList<Integer> menus = new ArrayList<Integer>();
            if (FeatureChecks.isParticipantControlAllowed()) {
                menus.add(R.string.Call_using_Internet_Audio);
            }
            if (FeatureChecks.isTelephonyEnabledForMeet() && MeetManager.getInstance().hasTelephony()) {
                menus.add(R.string.Dial_in);
            }

            // With an empty list no dialog appears. Example: telephony enabled but MeetManager
            // without telephony and no participant control.
            if (menus.size() > 0) {
                MXAlertDialog.showItemList(BinderAppDelegate.getAppContext(), null, menus, new MXAlertDialog.ItemListener() {
                    @Override
                    public void onItemSelected(int menuId) {
                        if (menuId == R.string.Call_using_Internet_Audio) {
                            MeetManager.logToSession("[User Action] showVoiceOptionDialog user click Voip");
                            startVoIP();
                        } else if (menuId == R.string.Dial_in) {
                            MeetManager.logToSession("[User Action] showVoiceOptionDialog user click Dial In");
                            showDialInDialog();
                        }
                    }

                    @Override
                    public void onCancel() {

                    }

                });
                Log.i(TAG, "showVoiceOptionDialog end");

            }
        }

    }

    private void setSpeakerVisibility(int vis) {
        // Only on devices with telephony. On others the button keeps whatever visibility it has.
        if (speakerButton != null && UiUtils.hasTelephony(BinderAppDelegate.getAppContext())) {
            speakerButton.setVisibility(vis);
        }
    }

    @Override
    public void onSpeakerChanged(boolean speaker) {
        // The direct wake lock update with !speaker matches what the checked-change listener in
        // onViewCreated does for a toggle. Devices without telephony are ignored.
        if (speakerButton != null && UiUtils.hasTelephony(BinderAppDelegate.getAppContext())) {
            if (speaker == speakerButton.isChecked()) {
                MeetManager.getInstance().updateWakeLock(!speaker);
            }
            // Update the speaker button checked state anyway.
            speakerButton.setChecked(speaker);

        }
    }

    private void updateSpeakerButton() {
        Roster roster = MeetManager.getInstance().getMyRoster();
        // Visible only when my roster is in VoIP and the device has telephony. The roster comes
        // from MeetManager, not the presenter, so this works before the presenter is attached.
        boolean visible = roster != null && roster.isInVoipSession() && UiUtils.hasTelephony(BinderAppDelegate.getAppContext());

        if (speakerButton != null) {
            speakerButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Used as ActionItem and PopupMenu item ids: 101-103 for the camera menu, 104-106 for the
     * sharing menus, 107-111 for audio. Ids only need to differ within one menu.
     */
    private static final int ACTION_AUDIO_JOIN = 111;
    private static final int ACTION_AUDIO_JOIN_COMPUTER = 107;
    private static final int ACTION_AUDIO_LEAVE_COMPUTER = 108;
    private static final int ACTION_AUDIO_MUTE_ALL = 109;
    private static final int ACTION_AUDIO_LEAVE = 110;
    private static final int ACTION_CAMERA_FRONT = 101;
    private static final int ACTION_CAMERA_BACK = 102;
    private static final int ACTION_FULL_SCREEN = 103;
    private static final int ACTION_STOP_FILE_SHARING = 104;
    private static final int ACTION_ADD_FILE = 105;
    private static final int ACTION_STOP_SCREEN_SHARING = 106;

    /**
     * Option values are the keys of the SparseIntArray in showMoreOptions and come back as
     * adapter item ids, so each must be unique.
     */
    private static final int OPTION_PARTICIPANTS = 0;
    private static final int OPTION_MUTE_ALL = 1;
    private static final int OPTION_START_RECORDING = 2;
    private static final int OPTION_STOP_RECORDING = 3;
    private static final int OPTION_RESUME_RECORDING = 4;
    private static final int OPTION_COPY_LINK = 5;
    private static final int OPTION_SMS_LINK = 6;
    private static final int OPTION_LEAVE_AUDIO = 7;

    private void toggleControls() {
        // Flips from the header's current visibility, so a mid-animation state counts as whatever
        // the header reports.
        setControlsVisible(!isHeaderVisible());
    }

    private boolean isHeaderVisible() {
        return headerBar != null && headerBar.getVisibility() == View.VISIBLE;
    }

    private void showDialInDialog() {
        // Opening from a detached fragment only logs. The dial-in screen takes an empty argument
        // bundle.
        if (getActivity() == null) {
            Log.w(TAG, "showDialInDialog(), the current fragment is detached!");
        } else {
            Bundle argument = new Bundle();
            UiUtils2.startActivityWithFragmentName(BinderAppDelegate.getAppContext(), Navigator.getActivityClass(8), DialInFragment.class.getName(), argument);
        }
    }

    private void showShareOptions(View view) {
        // Returns at once when neither page import nor desktop share is allowed, so no empty menu
        // is shown.
        if (!FeatureChecks.isDesktopShareAllowed() && !FeatureChecks.isMeetFileImportAllowed()) {
            return;
        }
        if (!UiUtils.isTablet(BinderAppDelegate.getAppContext()) && FeatureFlags.getInstance().isEnabled(R.bool.enable_action_sheet)) {
            ArrayList<ActionItem> items = new ArrayList<ActionItem>();
            if (FeatureChecks.isMeetFileImportAllowed()) {
                items.add(new ActionItem(ACTION_SHARE_IMPORT_FILE, R.string.Share_Pages));
            }
            if (FeatureChecks.isDesktopShareAllowed()) {
                items.add(new ActionItem(ACTION_SHARE_START_SCREEN, R.string.Share_Screen));
            }

            ActionSheet.Builder builder = ActionSheet.createBuilder(getContext(), getFragmentManager());
            builder.setCancelButtonTitle(BinderAppDelegate.getBrandedString(R.string.Cancel));
            builder.setCancelableOnTouchOutside(true);
            builder.setListener(new ActionSheet.ActionSheetListener() {
                @Override
                public void onDismiss(ActionSheet actionSheet, boolean b) {
                }

                @Override
                public void onOtherButtonClick(ActionSheet actionSheet, int id) {
                    onShareOptionClick(id);
                }
            });
            builder.setOtherButtonItems(items);
            builder.setTag("action_sheet");
            builder.show();
        } else {
            // The popup is anchored to the tapped view, unlike the camera and sharing menus, which
            // anchor to sharingButton.
            PopupMenu popupMenu = new PopupMenu(getContext(), view);
            if (FeatureChecks.isMeetFileImportAllowed()) {
                popupMenu.getMenu().add(0, ACTION_SHARE_IMPORT_FILE, 0, R.string.Share_Pages);
            }
            if (FeatureChecks.isDesktopShareAllowed()) {
                popupMenu.getMenu().add(0, ACTION_SHARE_START_SCREEN, 0, R.string.Share_Screen);
            }

            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    onShareOptionClick(menuItem.getItemId());
                    return false;
                }
            });
            popupMenu.show();
        }
    }

    /**
     * Share choices use their own small ids. onActivityCreated also calls onShareOptionClick
     * directly with the import id.
     */
    private final static int ACTION_SHARE_IMPORT_FILE = 3;
    private final static int ACTION_SHARE_START_SCREEN = 4;

    private void showSharingMenu() {
        if (presenter != null) {
            // File presenting is checked first, so with both active the add or stop-file menu is
            // shown.
            if (presenter.isFilePresenting()) {
                showSharingActions();
            } else if (presenter.isScreenSharing()) {
                showStopSharingMenu();
            }
        }
    }

    @Override
    public void onPositive(AlertDialogFragment dialog) {
        String tag = dialog.getTag();
        // Force stop: a running screen share is stopped first, then any file share, and only after
        // both complete does the share menu open so the host can start their own. A failure at any
        // step silently ends the chain.
        if ("force_stop_sharing_dlg".equals(tag)) {
            if (presenter != null) {
                if (presenter.isScreenSharing()) {
                    presenter.stopScreenShare(new Callback() {
                        @Override
                        public void onCompleted(Object response) {
                            // The completion is asynchronous. onDestroy may have cleared the
                            // presenter by then, so the chain stops.
                            if (presenter == null) {
                                return;
                            }
                            if (presenter.isFilePresenting()) {
                                presenter.stopFileShare(new Callback() {
                                    @Override
                                    public void onCompleted(Object response) {
                                        showShareOptions(sharingButton);
                                    }

                                    @Override
                                    public void onFailed(MeetError error) {
                                    }
                                });
                            } else {
                                showShareOptions(sharingButton);
                            }
                        }

                        @Override
                        public void onFailed(MeetError error) {
                        }
                    });
                } else if (presenter.isFilePresenting()) {
                    presenter.stopFileShare(new Callback() {
                        @Override
                        public void onCompleted(Object response) {
                            showShareOptions(sharingButton);
                        }

                        @Override
                        public void onFailed(MeetError error) {
                        }
                    });
                } else {
                    showShareOptions(sharingButton);
                }
            }
        } else if ("start_sharing_confirm_dlg".equals(tag)) {
            startSharing();
        }
    }

    private void onScreenShareMenuItemClick(View view, int itemId) {
        switch (itemId) {
            case ACTION_STOP_SCREEN_SHARING:
                stopSharing(true);
                break;
            default:
                break;
        }
    }

    private void onFileShareMenuItemClick(View view, int itemId) {
        switch (itemId) {
            case ACTION_STOP_FILE_SHARING:
                stopSharing(false);
                break;
            case ACTION_ADD_FILE: {
                View.OnClickListener listener = MeetUiSettings.getAddFileBtnClickedListener();
                ChatSessionImpl chatSession = ChatClientImpl.getInstance().getChatSession();
                // The built-in file selector is used only when neither the UI-settings listener
                // nor the chat session's add-files listener exists. Otherwise every registered
                // listener is called, and the selector is not shown.
                if (listener == null && (chatSession == null || chatSession.getAddFilesActionListener() == null)) {
                    showFileSelector();
                    break;
                }
                if (listener != null) {
                    listener.onClick(view);
                }
                if (chatSession != null && chatSession.getAddFilesActionListener() != null) {
                    chatSession.getAddFilesActionListener().onAction(view, null);
                }
                break;
            }
            default:
                break;
        }
    }

    private void stopSharing(boolean isScreenShare) {
        Log.d(TAG, "stopSharing()");
        if (presenter != null) {
            // The flag tells the presenter whether a screen share or a file share is being
            // stopped.
            presenter.stopSharing(isScreenShare);
        }
    }

    private void onShareOptionClick(int actionId) {
        Log.d(TAG, "onShareOptionItemClick(), actionId = {}", actionId);
        switch (actionId) {
            case ACTION_SHARE_IMPORT_FILE: {
                View.OnClickListener listener = MeetUiSettings.getAddFileBtnClickedListener();
                ChatSessionImpl chatSession = ChatClientImpl.getInstance().getChatSession();
                // Same routing as the add-file menu, with sharingButton as the source view.
                if (listener == null && (chatSession == null || chatSession.getAddFilesActionListener() == null)) {
                    showFileSelector();
                } else {
                    if (listener != null) {
                        listener.onClick(sharingButton);
                    }
                    if (chatSession != null && chatSession.getAddFilesActionListener() != null) {
                        chatSession.getAddFilesActionListener().onAction(sharingButton, null);
                    }
                }
                // After the import path, the presenter is told about the request whenever it has
                // files to save, whichever path was taken.
                if (presenter != null && presenter.hasFilesToSave()) {
                    presenter.onFileShareRequested();
                }
                break;
            }
            case ACTION_SHARE_START_SCREEN:
                if (presenter != null) {
                    presenter.startScreenShare();
                }
                break;
            default:
                break;
        }
    }

    private void showFileSelector() {
        if (permissionHelper != null) {
            // The selector goes into this fragment's child manager. Its picks come back through
            // the picker callbacks near the top of this class.
            permissionHelper.showFileSelector(super.getChildFragmentManager());
        }
    }

    private void showParticipants() {
        UiUtils2.startActivityWithFragmentName(getActivity(), Navigator.getActivityClass(8), ListParticipantFragment.class.getName(), null);
    }

    private void toggleChat() {
        // The flag is flipped first. Opening notifies the presenter, and closing hides the
        // keyboard instead.
        chatShown = !chatShown;
        if (chatShown) {
            if (presenter != null) {
                presenter.onChatOpened();
            }
            chatContainer.setVisibility(View.VISIBLE);
        } else {
            chatContainer.setVisibility(View.GONE);
            UiUtils.hideKeyboard(getContext(), chatContainer);
        }
    }

    private void onCallIdClick(View view) {
    }

    private void startRecording() {
        // Recording actions from the more-options menu go straight to the presenter. Without a
        // presenter they do nothing.
        if (presenter != null) {
            presenter.startRecording();
        }
    }

    private void resumeRecording() {
        if (presenter != null) {
            presenter.startRecording();
        }
    }

    private void stopRecording() {
        if (presenter != null) {
            presenter.stopRecording();
        }
    }

    private void showSharingActions() {
        ArrayList<ActionItem> items = new ArrayList<ActionItem>();
        // Both items depend on the same flag, so the list has either both or none. With none, no
        // menu appears.
        if (FeatureChecks.isMeetFileImportAllowed()) {
            items.add(new ActionItem(ACTION_ADD_FILE, R.string.Add_File));
        }
        if (FeatureChecks.isMeetFileImportAllowed()) {
            items.add(new ActionItem(ACTION_STOP_FILE_SHARING, R.string.Stop_Sharing));
        }
        if (items.size() > 0) {
            if (!UiUtils.isTablet(BinderAppDelegate.getAppContext()) && FeatureFlags.getInstance().isEnabled(R.bool.enable_action_sheet)) {
                ActionSheet.Builder builder = ActionSheet.createBuilder(getContext(), getFragmentManager());
                builder.setCancelButtonTitle(BinderAppDelegate.getBrandedString(R.string.Cancel));
                builder.setCancelableOnTouchOutside(true);
                builder.setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean b) {
                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int id) {
                        onFileShareMenuItemClick(sharingButton, id);
                    }
                });
                builder.setOtherButtonItems(items);
                builder.setTag("action_sheet");
                builder.show();
            } else {
                PopupMenu popupMenu = new PopupMenu(getContext(), sharingButton);
                for (int i = 0; i < items.size(); i++) {
                    ActionItem item = items.get(i);
                    popupMenu.getMenu().add(0, item.getActionId(), 0, item.getTitleResId());
                }
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        onFileShareMenuItemClick(sharingButton, menuItem.getItemId());
                        return false;
                    }
                });
                popupMenu.show();
            }
        }
    }

    private void showStopSharingMenu() {
        ArrayList<ActionItem> items = new ArrayList<ActionItem>();
        // The only choice is to stop, which calls stopSharing(true) through
        // onScreenShareMenuItemClick.
        items.add(new ActionItem(ACTION_STOP_SCREEN_SHARING, R.string.Stop_Sharing));
        if (!UiUtils.isTablet(BinderAppDelegate.getAppContext()) && FeatureFlags.getInstance().isEnabled(R.bool.enable_action_sheet)) {
            ActionSheet.Builder builder = ActionSheet.createBuilder(getContext(), getFragmentManager());
            builder.setCancelButtonTitle(BinderAppDelegate.getBrandedString(R.string.Cancel));
            builder.setCancelableOnTouchOutside(true);
            builder.setListener(new ActionSheet.ActionSheetListener() {
                @Override
                public void onDismiss(ActionSheet actionSheet, boolean b) {
                }

                @Override
                public void onOtherButtonClick(ActionSheet actionSheet, int id) {
                    onScreenShareMenuItemClick(sharingButton, id);
                }
            });
            builder.setOtherButtonItems(items);
            builder.setTag("action_sheet");
            builder.show();
        } else {
            PopupMenu popupMenu = new PopupMenu(getContext(), sharingButton);
            for (int i = 0; i < items.size(); i++) {
                ActionItem item = items.get(i);
                popupMenu.getMenu().add(0, item.getActionId(), 0, item.getTitleResId());
            }
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    onScreenShareMenuItemClick(sharingButton, menuItem.getItemId());
                    return false;
                }
            });
            popupMenu.show();
        }
    }

    /**
     * The tag is matched in onPositive. Cancel does nothing.
     */
    private void showForceStopDialog() {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessageRes(R.string.Warning_Stop_Others_Sharing);
        builder.setPositiveButtonRes(R.string.Continue, this);
        builder.setNegativeButtonRes(R.string.Cancel, this);
        AlertDialogFragment dialog = builder.create();
        dialog.setTargetFragment(this, 0);
        super.showDialog(dialog, "force_stop_sharing_dlg");
    }


    private void onSessionStateChange(SessionState sessionStateChnage) {
        // VideoJoined refreshes the sharing panel's video, or otherwise moves to the video panel.
        // VideoLeft refreshes sharing, or moves from video to the meet panel, and leaves the meet
        // panel alone. SharingJoined moves to sharing. SharingLeft moves to video when it is still
        // joined, otherwise to meet. A null event is ignored.
        if (sessionStateChnage != null) {
            switch (sessionStateChnage) {
                case kSessionStateChangeVideoJoined:
                    if (panelFlipper.getDisplayedChild() == PANEL_SHARING_ID) {
                        sharingFragment.refreshPresentingVideo();
                    } else {
                        onTabChanged(PANEL_VIDEO_ID);
                    }
                    break;
                case kSessionStateChangeVideoLeft:
                    if (panelFlipper.getDisplayedChild() == PANEL_SHARING_ID) {
                        sharingFragment.refreshPresentingVideo();
                    } else {
                        if (panelFlipper.getDisplayedChild() == PANEL_VIDEO_ID) {
                            onTabChanged(PANEL_MEET_ID);
                        }
                    }
                    break;
                case KSessionStateChangeSharingJoined:
                    onTabChanged(PANEL_SHARING_ID);
                    break;
                case KSessionStateChangeSharingLeft:
                    if (MeetManager.getInstance().isVideoJoined()) {
                        onTabChanged(PANEL_VIDEO_ID);
                    } else {
                        onTabChanged(PANEL_MEET_ID);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void selectDefaultPanel(Bundle saveInstanceState) {
        int defaultTab = PANEL_MEET_ID;
        if (MeetManager.getInstance().isFilePresenting()) {
            defaultTab = PANEL_SHARING_ID;
        } else if (MeetManager.getInstance().isScreenSharing()) {
            if (!MeetManager.getInstance().isPresenter()) {
                defaultTab = PANEL_SHARING_ID;
            } else if (MeetManager.getInstance().isVideoJoined()) {
                defaultTab = PANEL_VIDEO_ID;
            } else {
                defaultTab = PANEL_MEET_ID;
            }
        } else if (MeetManager.getInstance().isVideoJoined()) {
            defaultTab = PANEL_VIDEO_ID;
        } else {
            defaultTab = PANEL_MEET_ID;
        }
        onTabChanged(defaultTab);

        // The panel actually shown is read back, since onTabChanged may have fallen back to
        // another one. The needAttach flags mark which fragment should attach the video view.
        if (panelFlipper.getDisplayedChild() == PANEL_VIDEO_ID) {
            videoFragment.setNeedAttach(true);
        }
        if (panelFlipper.getDisplayedChild() == PANEL_SHARING_ID && MeetManager.getInstance().isVideoJoined()) {
            sharingFragment.setNeedAttach(true);
        }
    }

    private boolean hasPanelArgument() {
        Bundle argument = super.getArguments();
        // Only the presence of the "panel_id" key counts, not its value.
        return argument != null ? argument.containsKey("panel_id") : false;
    }

    private void showSharedPage() {
        // Same sequence as onFileShareStarted but uses the screen share provider's fragment.
        onSessionStateChange(SessionState.KSessionStateChangeSharingJoined);

        // Any earlier share fragment is replaced by the one built by the screen share provider.
        // Without a provider the sharing panel is shown empty.
        if (MeetManager.getInstance().getScreenShareProvider() != null) {
            FragmentManager fragmentManager = super.getChildFragmentManager();
            Fragment fragment = FragmentUtils.findFragmentById(fragmentManager, R.id.fl_pager_holder);
            if (fragment != null) {
                FragmentUtils.removeFragmentById(fragmentManager, R.id.fl_pager_holder);
            }
            Fragment videoFragment = MeetManager.getInstance().getScreenShareProvider().createFragment();
            FragmentUtils.addFragmentWithoutArgs(fragmentManager, videoFragment, R.id.fl_pager_holder);
            if (sharingFragment != null) {
                sharingFragment.refreshPanelState();
            }
        }
    }

    private void showEndMeetDialog(View view) {
        if (presenter != null) {
            // Saving is offered only when the presenter has files to save and the participant
            // panel is allowed, and further below only when audio is on.
            boolean needSaveBinder = (presenter.hasFilesToSave() && FeatureChecks.isMeetParticipantPanelAllowed());
            if (UiUtils.isTablet(BinderAppDelegate.getAppContext())) {
                int positiveTitleString = R.string.End;
                // -1 means there is no second choice. It selects the simple confirm dialog over
                // the two-item list.
                int negativeTitleString = -1;
                int titleString = R.string.Do_you_want_to_end_your_Meet;
                String messageString = getString(titleString);
                if (!presenter.isAudioOn()) {
                    positiveTitleString = R.string.Leave;
                    titleString = R.string.Do_you_want_to_leave_the_Meet;
                    messageString = getString(titleString);
                } else {
                    if (needSaveBinder) {
                        negativeTitleString = R.string.End_and_Save;
                    }
                }
                if (negativeTitleString == -1) {
                    MXAlertDialog.showConfirm(BinderAppDelegate.getAppContext(), null, messageString, positiveTitleString, new MXAlertDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            leaveOrEndMeet();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                } else {
                    final ArrayList<Integer> resIds = new ArrayList<Integer>();
                    resIds.add(positiveTitleString);
                    resIds.add(negativeTitleString);
                    MXAlertDialog.showItemList(BinderAppDelegate.getAppContext(), getString(R.string.Ending_Meet), resIds, new MXAlertDialog.ItemListener() {
                        @Override
                        public void onItemSelected(int resId) {
                            // Position 0 holds End and position 1 holds End and Save. The save
                            // choice opens the binder picker through saveToBinder and does not
                            // call leaveOrEndMeet.
                            if (resId == resIds.get(0)) {
                                leaveOrEndMeet();
                            } else if (resId == resIds.get(1)) {
                                saveToBinder();
                            }
                        }

                        @Override
                        public void onCancel() {

                        }

                    });
                }
            } else {
                if (getActivity() != null) {
                    DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The positive button checks again at click time: End and Save goes to
                            // saveToBinder only if files, audio and permission still hold,
                            // otherwise it ends. Neutral (End) always ends. Cancel and every other
                            // button only dismiss.
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                if (presenter != null) {
                                    if (presenter.hasFilesToSave() && presenter.isAudioOn() && FeatureChecks.isMeetParticipantPanelAllowed()) {
                                        saveToBinder();
                                    } else {
                                        leaveOrEndMeet();
                                    }
                                }
                            } else if (which == DialogInterface.BUTTON_NEUTRAL) {
                                leaveOrEndMeet();
                            }
                            dialog.dismiss();
                        }
                    };
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MXAlertDialog);
                    if (presenter.isAudioOn()) {
                        builder.setMessage(R.string.Do_you_want_to_end_your_Meet);
                        if (needSaveBinder) {
                            builder.setPositiveButton(R.string.End_and_Save, onClickListener);
                            builder.setNeutralButton(R.string.End, onClickListener);
                        } else {
                            builder.setPositiveButton(R.string.End, onClickListener);
                        }
                    } else {
                        builder.setMessage(R.string.Do_you_want_to_leave_the_Meet);
                        builder.setPositiveButton(R.string.Leave, onClickListener);
                    }

                    builder.setNegativeButton(R.string.Cancel, onClickListener);


                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {

                        }
                    });
                    AlertDialog dlg = builder.create();
                    dlg.show();
                }
            }
        }
    }

    private void startVoIP() {
        if (getActivity() == null) {
            Log.w(TAG, "startVoIP(), the current fragment is detached!");
            return;
        }

        // Without RECORD_AUDIO it only asks. A grant reenters startVoIP through
        // onRequestPermissionsResult.
        if (UiUtils.lacksPermission(BinderAppDelegate.getAppContext(), Manifest.permission.RECORD_AUDIO)) {
            Log.i(TAG, "Request RECORD_AUDIO permission.");
            this.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_CODE_VIDEO_CALL_AUDIO_PERMISSION);
        } else {
            // READ_PHONE_STATE is requested through the activity, and the audio join below goes
            // ahead without waiting for that answer.
            if (UiUtils.lacksPermission(BinderAppDelegate.getAppContext(), Manifest.permission.READ_PHONE_STATE)) {
                Log.i(TAG, "Request PHONE_STATE permission.");
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_CODE_PHONE_STATE_PERMISSION);
            }
            boolean joinMuted = false;
            // Joining is muted whenever attendee mute is allowed, and unmuted otherwise.
            if (FeatureChecks.isAttendeeMuteAllowed()) {
                joinMuted = true;
            }
            if (presenter != null) {
                presenter.joinAudio(joinMuted);
            }
        }
    }

    private void startSharing() {
        if (presenter != null) {
            presenter.startScreenShare();
        }
    }

    private void saveToBinder() {
        // Skipped while the activity is finishing. The picker shows folders only, hides the
        // current binder, and offers binder creation according to the feature flag.
        if (!getActivity().isFinishing()) {
            Bundle argument = new Bundle();
            argument.putInt("action_id", 139);
            argument.putString("action_type", "action_save");
            argument.putBoolean("only_show_folders", true);
            argument.putBoolean("show_current_binder", false);
            argument.putBoolean("show_create_binder", FeatureFlags.getInstance().isEnabled(R.bool.enable_create_binder));
            UiUtils2.startActivityWithTag(getActivity(), Navigator.getActivityClass(8), SelectBinderFragment.class.getName(), argument, "select_binder_fragment");
        }
    }

    @Override
    public void snapEntity(EntityBase entity) {
        // A BinderFile goes to snapFile. A Page2 is wrapped with Parcels as a page value object
        // holding only its item and object ids. Any other entity, or null, is ignored.
        if (entity != null) {
            if (entity instanceof BinderFile) {
                snapFile((BinderFile) entity);
            } else if (entity instanceof Page2) {
                Bundle argument = new Bundle();
                argument.putBoolean("only_show_folders", true);
                argument.putBoolean("show_create_binder", true);
                argument.putBoolean("show_current_binder", false);
                argument.putString("action_type", "action_snap_page");
                argument.putInt("action_id", 118);
                argument.putInt("action_module", 1);
                BinderPageVO page = new BinderPageVO();
                page.setItemId(entity.getItemId());
                page.setObjectId(entity.getObjectId());
                argument.putParcelable("entity", Parcels.wrap(page));
                UiUtils2.startActivityWithTag(getActivity(), Navigator.getActivityClass(8), SelectBinderFragment.class.getName(), argument, "select_binder_fragment");

            }
        }
    }

    private void snapFile(BinderFile entity) {
        // Same picker arguments as a page snap except for the action id and the file value object.
        // Only the item and object ids are sent.
        if (entity != null) {
            Bundle argument = new Bundle();
            argument.putBoolean("only_show_folders", true);
            argument.putBoolean("show_create_binder", true);
            argument.putBoolean("show_current_binder", false);
            argument.putString("action_type", "action_snap_page");
            argument.putInt("action_id", 124);
            argument.putInt("action_module", 1);
            BinderFileVO file = new BinderFileVO();
            file.setItemId(entity.getItemId());
            file.setObjectId(entity.getObjectId());
            argument.putParcelable("entity", Parcels.wrap(file));
            UiUtils2.startActivityWithTag(getActivity(), Navigator.getActivityClass(8), SelectBinderFragment.class.getName(), argument, "select_binder_fragment");
        }
    }

    @Override
    public void snapScreen(String path, String thumb_path) {
        // The screen snapshot is passed as two file paths, the image and its thumbnail, rather
        // than as an entity.
        Bundle argument = new Bundle();
        argument.putBoolean("only_show_folders", true);
        argument.putBoolean("show_create_binder", true);
        argument.putBoolean("show_current_binder", false);
        argument.putString("action_type", "action_snap_screen");
        argument.putInt("action_id", 142);
        argument.putInt("action_module", 1);
        argument.putString("screen_bmp_path", path);
        argument.putString("screen_bmp_thumb_path", thumb_path);

        UiUtils2.startActivityWithTag(getActivity(), Navigator.getActivityClass(8), SelectBinderFragment.class.getName(), argument, "select_binder_fragment");


    }

    @Override
    public void onSaved() {
        UiUtils2.showShortToastRes(BinderAppDelegate.getAppContext(), R.string.Saved_successfully);
    }

    @Override
    public void onInviteSent() {
        UiUtils2.showShortToastRes(BinderAppDelegate.getAppContext(), R.string.Invitation_has_been_sent);
    }

    @Override
    public void onInviteFailed(int error, String msg) {
        UiUtils2.showShortToastRes(BinderAppDelegate.getAppContext(), R.string.Failed);
    }


    @Override
    public void onVoipChanged(boolean joined) {
        // Joining VoIP passes true to the wake lock and leaving passes false.
        MeetManager.getInstance().updateWakeLock(joined);
    }

    @Override
    public void onVoiceEnabledChanged(boolean enabled) {
        // Enabling shows the button only when participant control or telephony is allowed.
        // Disabling always hides it.
        if (enabled) {
            if (FeatureChecks.isParticipantControlAllowed() || FeatureChecks.isTelephonyEnabledForMeet()) {
                voiceButton.setVisibility(View.VISIBLE);
            }
        } else {
            voiceButton.setVisibility(View.GONE);
        }
    }

    /**
     * Internal event kinds consumed only by onSessionStateChange to pick the next panel.
     */
    private enum SessionState {
        kSessionStateChangeVideoJoined(0), kSessionStateChangeVideoLeft(1), KSessionStateChangeSharingJoined(2), KSessionStateChangeSharingLeft(3);
        private int value;

        SessionState(int index) {
            this.value = index;
        }
    }

    @Override
    public void onPreviewNotAvailable() {
        UiUtils2.showShortToastRes(getContext(), R.string.Preview_not_available);
    }

    private void showMoreOptions(View view) {
        if (presenter == null) {
            Log.w(TAG, "showMoreOptions(), <mPresenter> cannot be null!!");
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MXAlertDialog);

        // Keys are option ids and values are string ids. The list adapter is built from this map,
        // and tapped rows come back as their option ids.
        final SparseIntArray options = new SparseIntArray();
        if (FeatureChecks.isInviteViaSmsAllowed()) {
            options.put(OPTION_PARTICIPANTS, R.string.Participants);
        }

        Roster meetRoster = presenter.getMyRoster();
        // Mute All is for owners and myself on either audio route. Leave Audio is offered only on
        // VoIP.
        if (meetRoster != null && meetRoster.isInTelephonySession()) {
            if (meetRoster.isOwner() || meetRoster.isMyself()) {
                options.put(OPTION_MUTE_ALL, R.string.Mute_All);
            }
        } else if (meetRoster != null && meetRoster.isInVoipSession()) {
            if (meetRoster.isOwner() || meetRoster.isMyself()) {
                options.put(OPTION_MUTE_ALL, R.string.Mute_All);
            }
            options.put(OPTION_LEAVE_AUDIO, R.string.Leave_Audio);
        }

        boolean hasAudioCallInProgress = presenter.isAudioOn();
        // Recording items need audio on, the recording feature flag, and meet feature permission.
        // PAUSED offers Resume, STARTED or RESUMED offers Stop, and any other status offers Start.
        if (hasAudioCallInProgress && FeatureFlags.getInstance().isEnabled(R.bool.enable_meet_recording) && FeatureChecks.isMeetFeatureAllowed()) {
            MeetSessionContract.RecordingStatus meetStatus = presenter.getRecordingStatus();
            if (meetStatus == MeetSessionContract.RecordingStatus.PAUSED || meetStatus == MeetSessionContract.RecordingStatus.RESUMED || (meetStatus == MeetSessionContract.RecordingStatus.STARTED)) {
                if (meetStatus == MeetSessionContract.RecordingStatus.PAUSED) {
                    options.put(OPTION_RESUME_RECORDING, R.string.Resume_Record);
                } else {
                    options.put(OPTION_STOP_RECORDING, R.string.stop_record);
                }
            } else {
                options.put(OPTION_START_RECORDING, R.string.Start_Record);
            }
        }

        if (FeatureChecks.isMeetLinkAllowed()) {
            options.put(OPTION_COPY_LINK, R.string.Copy_Meet_Link);
        }
        if (FeatureChecks.isMeetTrackingAllowed()) {
            options.put(OPTION_SMS_LINK, R.string.SMS_Meet_Link);
        }

        ArrayAdapter<String> arrayAdapter = UiUtils.createListAdapter(getActivity(), options, 7);
        builder.setAdapter(arrayAdapter, new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The tapped row's position is converted back to its option id, so the
                        // order of the rows does not matter to onMoreOptionClick.
                        int id = (int) arrayAdapter.getItemId(i);
                        onMoreOptionClick(id);
                    }
                });

        builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        // Stored so quitMeet can dismiss it if the meet ends while it is open.
        alertDialog = builder.create();

        alertDialog.show();
    }

    private void onMoreOptionClick(int id) {
        // Maps option ids to actions. Leave Audio reuses the audio menu's leave action, which
        // calls MeetManager.leaveAudio.
        switch (id) {
            case OPTION_PARTICIPANTS:
                showParticipants();
                break;
            case OPTION_MUTE_ALL:
                muteAllAttendees();
                break;
            case OPTION_START_RECORDING:
                startRecording();
                break;
            case OPTION_STOP_RECORDING:
                stopRecording();
                break;
            case OPTION_RESUME_RECORDING:
                resumeRecording();
                break;
            case OPTION_COPY_LINK:
                copyMeetLink();
                break;
            case OPTION_SMS_LINK:
                smsMeetLink();
                break;
            case OPTION_LEAVE_AUDIO:
                onAudioOptionClick(ACTION_AUDIO_LEAVE);
                break;
            default:
                break;
        }
    }

    private void leaveOrEndMeet() {
        // The presenter decides whether this leaves or ends the meet.
        if (presenter != null) {
            presenter.finishMeet();
        }
    }

    private void muteAllAttendees() {
        // Shared by the audio menu and the more-options menu. Without a presenter it does nothing.
        if (presenter != null) {
            presenter.muteAllAttendees();
        }
    }

    /**
     * Does nothing until setMeetLink has provided a link.
     */
    private void copyMeetLink() {
        if (!TextUtils.isEmpty(meetLink)) {
            ClipboardUtils.copyToClipboard(BinderAppDelegate.getAppContext(), meetLink);
            UiUtils2.showLongToastRes(BinderAppDelegate.getAppContext(), R.string.Copied_Successfully);
        }
    }

    private void smsMeetLink() {
        // Does nothing until setMeetLink has provided a link. The link text is handed to the SMS
        // helper as the message.
        if (!TextUtils.isEmpty(meetLink)) {
            SmsUtils.sendSms(getContext(), meetLink);
        }
    }

    private void announcePresenter(Roster presenter) {
        // The parameter shadows the presenter field, so in this method presenter is the new
        // presenter's Roster. The display name is built from first name, last name, email and
        // phone.
        if (presenter != null) {
            String presenterFullName = NameFormatter.formatDisplayName(presenter.getFirstName(), presenter.getLastName(), presenter.getEmail(), presenter.getPhoneNumber());
            UiUtils2.showToast(BinderAppDelegate.getAppContext(), BinderAppDelegate.getFormattedString(R.string.is_presenter_now, presenterFullName));
        }
    }

}
