/*
 * Runs the chat screen of one binder. It shows the binder's feeds in a list fed by FeedAdapter,
 * which reads its data from the presenter, and offers an input bar with normal, silent and to-do
 * modes, @-mention suggestions, a voice-record button, inline audio playback, a typing indicator
 * and an unread badge. The presenter reports changes through the BinderListView callbacks
 * (showFeeds, appendFeeds, replaceFeeds, removeFeeds, startRecording and others), and the fragment
 * turns user actions into presenter calls. Two handlers share the fragment's state: mainHandler
 * drives the recording and playback timers, load-more and the voice-gesture timeouts, and
 * typingHandler owns the typingUsers map. onCreate must build the presenter from the arguments
 * before onViewCreated wires the views and, as its last step, attaches the presenter.
 */
package com.belrazo.binder.ui.chat;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.URLUtil;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.ChatMessage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.Resource;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.Team;
import com.belrazo.binder.model.entity.Todo2;
import com.belrazo.binder.model.entity.UserGroup;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.callback.MeetUiSettings;
import com.belrazo.binder.sdk.SdkFeatures;
import com.belrazo.binder.ui.adapter.ParticipantFilterAdapter;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.base.PresenterFragment;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.calendar.JoinMeetFragment;
import com.belrazo.binder.ui.calendar.MeetInfoFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.ImageSource;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.common.PreferenceUtils;
import com.belrazo.binder.ui.conversation.ConversationCallbacks;
import com.belrazo.binder.ui.selectbinder.ForwardBinderFragment;
import com.belrazo.binder.ui.selectbinder.SelectBinderFragment;
import com.belrazo.binder.ui.filelist2.SelectFolderFragment;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.feature.FeatureFlags;
import com.belrazo.binder.ui.files.PageListSource;
import com.belrazo.binder.ui.files.signature.SignFileListFragment;
import com.belrazo.binder.ui.appmenu.FileImportFragment;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.meet.floating.MeetFloatManager;
import com.belrazo.binder.ui.binderselect.ProfileFragment;
import com.belrazo.binder.ui.download.ShareController;
import com.belrazo.binder.ui.util.BinderUiUtils;
import com.belrazo.binder.ui.util.ClipboardUtils;
import com.belrazo.binder.ui.util.DownloadUtils;
import com.belrazo.binder.ui.util.FeedTextUtils;
import com.belrazo.binder.ui.util.FragmentUtils;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.PageUtils;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.util.ViewRecycler;
import com.belrazo.binder.ui.vo.BinderFeedVO;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.FeedState;
import com.belrazo.binder.ui.vo.FeedWrapper;
import com.belrazo.binder.ui.vo.UserBinderViewItem;
import com.belrazo.binder.ui.widget.CheckableImageButton;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.sdk.chat.impl.ChatClientImpl;
import com.belrazo.sdk.chat.impl.ChatSessionImpl;
import com.belrazo.sdk.chat.impl.DataMapper;
import com.belrazo.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DurationFormatUtils;
import org.parceler.Parcels;
import com.bumptech.glide.Glide;

/**
 * Chat view showing the feeds of a binder.
 */
public class ChatFragment extends PresenterFragment<BinderListPresenter> implements View.OnClickListener,
        View.OnFocusChangeListener, View.OnTouchListener, FeedAdapter.FeedActionListener, BinderListView {

    /**
     * Codes for mainHandler: the recording and playing timers re-post themselves every 200 ms,
     * MSG_LOAD_MORE pulls older feeds after a swipe refresh, and the tap and hold timeouts end
     * voice mode after a voice-button gesture.
     */
    private static final int MSG_RECORDING_TIMER = 0;
    private static final int MSG_PLAYING_TIMER = 1;
    private static final int MSG_LOAD_MORE = 2;
    private static final int MSG_TAP_TIMEOUT = 3;
    private static final int MSG_HOLD_TIMEOUT = 4;

    // messages of the typing indicator handler
    private static final int MSG_SHOW_INDICATOR = 1;
    /**
     * These codes overlap the mainHandler codes in value (MSG_HIDE_INDICATOR equals
     * MSG_LOAD_MORE), but they are only posted to and removed from typingHandler, so the two
     * handlers never confuse them.
     */
    private static final int MSG_HIDE_INDICATOR = 2;

    private static final int CHAT_OPTION_TODO = 0;
    private static final int CHAT_OPTION_SILENT = 1;
    private static final int CHAT_OPTION_NORMAL = 2;

    /**
     * Request codes passed to chatDelegate.requestPermissions. onRequestPermissionsResult resumes
     * the pending action for the write and read codes.
     */
    private static final int PERMISSION_RECORD_AUDIO = 104;
    private static final int PERMISSION_WRITE_EXTERNAL_STORAGE = 117;
    private static final int PERMISSION_READ_EXTERNAL_STORAGE = 127;

    /**
     * DurationFormatUtils pattern with minutes unpadded and seconds padded: 65000 ms prints as
     * 1:05 and 7500 ms as 0:07, because the fraction of a second is dropped.
     */
    private static final String AUDIO_TIME_FORMAT = "m:ss";

    private static final String TAG = "chat_fragment";
    /**
     * ToolbarState stores the checked state of the add button. USER_BINDER_VO and BINDER_FEED_VO
     * are argument keys for the parcelled binder and the optional initial feed. FEED_TIMESTAMP
     * carries the time of a typing signal inside typingHandler messages.
     */
    private static final String ToolbarState = "ToolbarState";
    private static final String USER_BINDER_VO = "UserBinderVO";
    private static final String BINDER_FEED_VO = "BinderFeedVO";
    private static final String STATE_CHAT_OPTION = "chat_option";
    private static final String FEED_TIMESTAMP = "chat_feed_timestamp";

    /**
     * Written only by setInputDisabled, which also passes the flag on to the presenter.
     */
    private int chatOption = CHAT_OPTION_NORMAL;
    private boolean chatDisabled = false;
    /**
     * Child fragment shown inside layout_chat_buttons. initChatButtons creates it on a fresh start
     * and looks it up again after a re-creation.
     */
    private FileImportFragment chatButtonsFragment;

    private FeedAdapter feedAdapter;

    private ParticipantFilterAdapter mentionAdapter;

    private ListView chatListView;
    private ImageView waterMarkIcon;

    private CheckableImageButton addButton;
    private ImageButton voiceButton;
    private TextView sendButton;
    private EmojiconAutoMentionedTextView inputEditText;

    /**
     * isRecording is true from startRecording until stopRecording or discardRecording.
     * recordingFeed is the placeholder feed the presenter hands to startRecording; uploadRecording
     * sends it, and appendFeeds clears it once the presenter returns it.
     */
    private boolean isRecording;
    private Feed recordingFeed;

    /**
     * Created on the first audio tap and released in onDestroy. playingFeed names the feed whose
     * audio is loaded. The progress bar and time text belong to the row last handed over by
     * onAudioAction, and the bar's tag holds that row's FeedWrapper.
     */
    private MediaPlayer mediaPlayer;
    private DownloadCallback audioPlayerCallback;
    private Feed playingFeed;
    private ProgressBar audioProgressBar;
    private TextView audioTimeText;

    private SwipeRefreshLayout refreshLayout;

    private ProgressBar loadingProgress;

    private ConversationCallbacks chatDelegate;

    private ActionPopupMenu feedActionPopup;

    private View loadMoreView;

    private View loadMoreProgress;

    private LinearLayout sendTextLayout;
    private View chatControlLayout;

    private LinearLayout chatButtonsLayout;

    /**
     * Created in onViewCreated. It handles only MSG_SHOW_INDICATOR and MSG_HIDE_INDICATOR.
     */
    private Handler typingHandler;
    private LinearLayout typingIndicatorLayout;
    private TextView typingIndicatorText;

    private View pendingInvitesHolder;

    private View pendingDocumentsHolder;

    private boolean pendingInitialLoad;

    /**
     * Reused buffer for getLocationInWindow, so moving the record overlay allocates no array per
     * touch event.
     */
    private int[] locationInWindow = new int[2];

    private RelativeLayout voiceRecordLayout;
    private TextView recordHoldInfo;
    private TextView recordTimer;
    private ImageView recordIndicator;
    private AlphaAnimation recordBlinkAnimation;
    private TextView pendingInvitesText;
    private TextView pendingDocumentsText;

    /**
     * Maps each typing member to the time of their last typing signal. Every read and write in the
     * handlers and in onDestroy is made while holding this fragment's lock.
     */
    private Map<BinderMember, Long> typingUsers = new HashMap<>();

    /**
     * Throttles presenter.refresh to at most once per 10 s of typing. sendChatMessage resets it to
     * 0, so the first keystroke after a send refreshes at once.
     */
    private long lastTypingTime = 0;

    /**
     * Voice-gesture state. isRecordPressed is set by a long press (hold to record), isRecordLocked
     * by a double tap (hands-free recording), and isTapPending by a single tap until the tap
     * timeout or the next gesture.
     */
    private boolean isRecordPressed;
    private boolean isRecordLocked = false;
    private boolean isTapPending = false;

    /**
     * True while voice mode is shown, which hides the text input layout. onVoiceButtonClicked
     * keeps it in step with its argument.
     */
    private boolean isRecordingMode = false;

    /**
     * Advanced by 200 ms on each recording tick and reset to 0 by stopRecording and
     * discardRecording.
     */
    private long recordElapsedMs = 0;

    /**
     * Feed taken from the BINDER_FEED_VO argument. showFeeds and onRefresh scroll to it once the
     * list has data.
     */
    private Feed initialFeed = null;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * every case here runs on that thread and may touch views.
     */
    private Handler mainHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RECORDING_TIMER:
                    // Auto-stop at 60000 ms. With a tick every 200 ms this happens after about 300
                    // ticks, and stopRecording then uploads the take like a normal release.
                    if (recordElapsedMs >= 60000) {
                        stopRecording();
                    } else {
                        // When isRecording is false no further tick is posted, so the loop ends by
                        // itself after a stop or a discard.
                        if (isRecording) {
                            if (recordTimer != null) {
                                recordTimer.setText(DurationFormatUtils.formatDuration(recordElapsedMs, AUDIO_TIME_FORMAT));
                            }
                            // The text shows the time before the increment, so the first tick
                            // prints 0:00 and the tick at 1000 ms prints 0:01.
                            recordElapsedMs = recordElapsedMs + 200;
                            sendMessageDelayed(obtainMessage(MSG_RECORDING_TIMER), 200);
                        }
                    }

                    break;
                case MSG_PLAYING_TIMER:
                    // Ticks continue only while audio plays and the bound progress bar still
                    // belongs to playingFeed. If the row was rebound to another feed, the tag no
                    // longer matches and the chain stops without posting again.
                    if (isAudioPlaying()) {
                        FeedWrapper curFeed = (FeedWrapper) audioProgressBar.getTag();
                        if (curFeed.getFeed() == playingFeed) {
                            // In the final 400 ms the bar is filled and the remaining time reads
                            // 0:00. Otherwise, for example, with a duration of 10000 and a
                            // position of 2500, the bar reads 25 and the text 0:07.
                            if ((mediaPlayer.getDuration() - mediaPlayer
                                    .getCurrentPosition()) < 400) {
                                audioProgressBar.setProgress(100 * mediaPlayer.getDuration() /
                                        mediaPlayer.getDuration());
                                audioTimeText.setText(DurationFormatUtils.formatDuration(mediaPlayer.getDuration()
                                                - mediaPlayer.getDuration(),
                                        AUDIO_TIME_FORMAT));
                            } else {
                                audioProgressBar.setProgress(100 * mediaPlayer
                                        .getCurrentPosition() / mediaPlayer.getDuration());
                                audioTimeText.setText(DurationFormatUtils.formatDuration(mediaPlayer.getDuration()
                                        - mediaPlayer.getCurrentPosition(), AUDIO_TIME_FORMAT));
                            }
                            sendMessageDelayed(obtainMessage(MSG_PLAYING_TIMER), 200);
                        }
                    }
                    break;
                case MSG_LOAD_MORE:
                    // The row count is taken before loadMore. Selecting newCount minus oldCount
                    // keeps the previously visible rows in place: with 40 rows before and 60
                    // after, the selection goes to row 20.
                    int count = chatListView.getCount();
                    feedAdapter.loadMore();
                    feedAdapter.notifyDataSetChanged();

                    // remain to show the top loaded item
                    chatListView.setSelection(chatListView.getCount() - count);
                    // Stops the spinner that SwipeRefreshLayout started when it fired onRefresh.
                    refreshLayout.setRefreshing(false);

                    break;

                // Posted 3 s after a single tap opened voice mode (see onVoiceButtonClicked). It
                // clears all gesture flags and returns the bar to text mode.
                case MSG_TAP_TIMEOUT:
                    mainHandler.removeMessages(MSG_TAP_TIMEOUT);
                    isRecordPressed = false;
                    isRecordLocked = false;
                    isTapPending = false;

                    if (!isRecordPressed && !isRecordLocked) {
                        onVoiceButtonClicked(false);
                    }
                    break;
                // Posted 300 ms after the finger lifts from a long press. If a double tap locked
                // the recording in that window, the recording keeps going; otherwise it is stopped
                // and uploaded and the bar returns to text mode.
                case MSG_HOLD_TIMEOUT:
                    mainHandler.removeMessages(MSG_HOLD_TIMEOUT);
                    if (!isRecordLocked) {
                        if (isRecording) {
                            stopRecording();
                        }
                        isRecordPressed = false;
                        isRecordLocked = false;
                        isTapPending = false;

                        onVoiceButtonClicked(false);
                    }

                    break;
                default:
                    break;
            }
        }

    };

    /**
     * editingFeed is non-null while a sent message is being edited in the input. editingText is
     * the text loaded into the input, so Save can tell whether anything changed.
     */
    private Feed editingFeed = null;
    private String editingText = null;

    /**
     * Makes presenter.loadMembers run once per stretch of non-empty input that contains '@'.
     * onTextChanged resets it when the input becomes empty.
     */
    private boolean hasMentionTrigger = false;

    /**
     * Resting X positions of the voice button and the record layout. They are captured on the
     * first touch of the button, and resetRecordButton slides both back by their offset from these
     * values.
     */
    private float voiceButtonStartX = 0;
    private float recordLayoutStartX = 0;

    /**
     * Touch tracking for the chat list. touchMoved becomes true once the finger moves more than
     * touchSlop (20 px) on either axis, and the context menu listener then adds no items.
     */
    private boolean touchMoved;
    private float touchDownX;
    private float touchDownY;
    private static int touchSlop = 20;

    /**
     * Kept so replaceFeeds can close the confirm dialog when the upload it refers to finishes.
     */
    private AlertDialogFragment cancelUploadDialog;

    /**
     * Holds the feed chosen for download while the storage permission request is outstanding. It
     * is cleared when a download callback fires.
     */
    private FeedWrapper pendingDownloadFeed = null;

    private TextView unreadBadgeText;

    private LinearLayout unreadBadgeLayout;

    /**
     * 88 dp circle added to the activity's decor view, so it can draw over the input bar. It
     * follows the voice button while it is held, and onDestroyView detaches it.
     */
    private ImageView recordButtonOverlay;

    private View editChatLayout;

    /**
     * Only records whether the finger moved, then returns the view's own onTouchEvent result, so
     * list scrolling and long presses work as usual. Example: down at (100,100), move to
     * (115,125); dY is 25 > 20, so touchMoved is set and no context menu is built.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchMoved = false;
            touchDownX = event.getX();
            touchDownY = event.getY();
        }

        if (event.getAction() == MotionEvent.ACTION_MOVE && !touchMoved) {
            float dX = Math.abs(event.getX() - touchDownX);
            float dY = Math.abs(event.getY() - touchDownY);
            if (dX > touchSlop || dY > touchSlop) {
                touchMoved = true;
            }
        }

        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Cleared on release so the next gesture starts fresh.
            touchMoved = false;
        }
        return view.onTouchEvent(event);
    }

    /**
     * The delegate may be null or arrive late. Every use (permission requests, to-dos, switching
     * binders) checks it first.
     */
    public void setDelegate(ConversationCallbacks delegate) {
        Log.i(TAG, "setDelegate delegate={}", delegate);
        this.chatDelegate = delegate;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // addButton is null before onViewCreated, so ToolbarState may be absent. initInputView
        // then reads false as the default.
        if (addButton != null) {
            outState.putBoolean(ToolbarState, addButton.isChecked());
        }
        outState.putInt(STATE_CHAT_OPTION, chatOption);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);

        // cache the path for voice recording
        VoiceRecorder.getInstance().setOutputDir(BinderAppDelegate.getUserTmpFolder());

        // USER_BINDER_VO is a required argument. The presenter is built from it before anything
        // else, because onViewCreated hands the presenter to FeedAdapter as its data source.
        UserBinderViewItem userBinderViewItem = (UserBinderViewItem) Parcels.unwrap(super.getArguments().getParcelable(USER_BINDER_VO));

        presenter = new ChatPresenter();
        presenter.initialize(userBinderViewItem.toUserBinder());
        // Registered here and unregistered in onDestroy, so bus events can arrive while no view
        // exists.
        BusProvider.getBus().register(this);

        pendingInitialLoad = false;

        // Restores the input mode saved by onSaveInstanceState; a fresh start uses normal mode.
        if (savedInstanceState != null) {
            chatOption = savedInstanceState.getInt(STATE_CHAT_OPTION, CHAT_OPTION_NORMAL);
        } else {
            chatOption = CHAT_OPTION_NORMAL;
        }

        // Starts empty. showMembers and showBots fill it when the user types '@'.
        mentionAdapter = new ParticipantFilterAdapter<>(getActivity(), new ArrayList<>());

        // Optional argument; when present, showFeeds and onRefresh scroll to this feed.
        final BinderFeedVO feedVO = (BinderFeedVO) Parcels.unwrap(super.getArguments().getParcelable
                (BINDER_FEED_VO));
        if (feedVO != null) {
            initialFeed = feedVO.toBinderFeed();
        }

        Log.d(TAG, "onCreate() done");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // reset the presenter of the description editor after a re-creation
        Fragment fragment = getFragmentManager().findFragmentByTag("descriptionEditor");
        // The dialog fragment survives re-creation through the fragment manager, but the presenter
        // is new, so the dialog is bound to the new instance here.
        if (fragment instanceof EditTextDialog) {
            ((EditTextDialog) fragment).setPresenter(presenter);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with turnOffSpeaker in onResume.
        UiUtils.restoreSpeaker(getContext());

        // reset play state
        stopPlayback();
        // reset recording state
        if (isRecording) {
            // A recording in progress when the screen pauses is thrown away, not uploaded. The
            // timer tick is removed too, though the loop also stops once isRecording is false.
            discardRecording();
            if (mainHandler != null) {
                mainHandler.removeMessages(MSG_RECORDING_TIMER);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Counterpart of restoreSpeaker in onPause, so chat audio uses the earpiece route only
        // while this screen is in front.
        UiUtils.turnOffSpeaker(getContext());

        // Syncs the chat-buttons panel with the add button's checked state, which may have been
        // restored from ToolbarState.
        updateChatButtons();

        Log.d(TAG, "onResume()");
    }

    /**
     * Every item uses group 1, which onContextItemSelected checks before calling
     * handleContextMenuItem. The item ids 100 to 111 are the cases handled there.
     */
    private View.OnCreateContextMenuListener contextMenuListener = new View
            .OnCreateContextMenuListener() {
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v,
                                        ContextMenu.ContextMenuInfo menuInfo) {
            // A moved touch (see onTouch) adds no items, so no menu appears after a scroll that
            // ended as a long press.
            if (!touchMoved) {
                // must call, otherwise the menu showing will NOT call onContextItemSelect() later
                ChatFragment.super.onCreateContextMenu(menu, v, menuInfo);

                AdapterView.AdapterContextMenuInfo adpMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
                FeedWrapper wrapper = (FeedWrapper) chatListView.getItemAtPosition(adpMenuInfo.position);

                if (wrapper == null) {
                    return;
                }

                int feedType = wrapper.getViewType();
                // View type 1. Edit (111) is offered for the user's own messages, with write
                // access, when the last update was at most 1800000 ms (30 minutes) ago: a message
                // updated 29 minutes ago gives 1740000 ≤ 1800000, so Edit shows.
                if (feedType == 1) {

                    if (wrapper.isMine() && canWriteFeeds() &&
                            System.currentTimeMillis() - wrapper.getFeed().getUpdatedTime() <= 1800000L) {
                        menu.add(1, 111, Menu.NONE, getString(R.string.Edit));
                    }
                    int favTextId;
                    if (wrapper.getFeed().isFavorite()) {
                        favTextId = R.string.Unfavorite;
                    } else {
                        favTextId = R.string.Favorite;
                    }
                    menu.add(1, 110, Menu.NONE, getString(favTextId));

                    menu.add(1, 100, Menu.NONE, getString(R.string.Copy));
                    // Reply (102) is offered only for other people's messages, because it inserts
                    // an @-mention of the author.
                    if (!wrapper.isMine() && canWriteFeeds()) {
                        menu.add(1, 102, Menu.NONE, getString(R.string.Reply));
                    }
                    menu.add(1, 103, Menu.NONE, getString(R.string.Copy_to));

                    // The to-do item needs both the feature flag and write access.
                    if (FeatureFlags.getInstance().isTodoVisible() && canWriteFeeds()) {
                        menu.add(1, 104, Menu.NONE, getString(R.string.Add_a_To_Do));
                    }

                    // The pin toggle appears only when the enable_pin_feature resource flag is on,
                    // and its label follows the feed's current pinned state.
                    if (com.belrazo.binder.ui.feature2.FeatureFlags.getInstance().isEnabled(R.bool.enable_pin_feature)) {
                        int pinTextId;
                        if (wrapper.getFeed().isPinned()) {
                            pinTextId = R.string.Unpin_to_This_Binder;
                        } else {
                            pinTextId = R.string.Pin_to_This_Binder;
                        }
                        menu.add(1, 109, Menu.NONE, getString(pinTextId));
                    }
                    // Delete (101) uses the creation time and a strict limit, unlike Edit, which
                    // uses the update time and ≤.
                    if (wrapper.isMine() && canWriteFeeds() && System.currentTimeMillis() - wrapper.getFeed().getCreatedTime() < 1800000L) {
                        menu.add(1, 101, Menu.NONE, getString(R.string.Delete));
                    }

                } else if (feedType == 0) {

                    // View type 0 offers favorite, pin and a delete (105). When the deleted feed
                    // is playing, handleContextMenuItem also stops playback.
                    int favTextId;
                    if (wrapper.getFeed().isFavorite()) {
                        favTextId = R.string.Unfavorite;
                    } else {
                        favTextId = R.string.Favorite;
                    }
                    menu.add(1, 110, Menu.NONE, getString(favTextId));

                    if (com.belrazo.binder.ui.feature2.FeatureFlags.getInstance().isEnabled(R.bool.enable_pin_feature)) {
                        int pinTextId;
                        if (wrapper.getFeed().isPinned()) {
                            pinTextId = R.string.Unpin_to_This_Binder;
                        } else {
                            pinTextId = R.string.Pin_to_This_Binder;
                        }
                        menu.add(1, 109, Menu.NONE, getString(pinTextId));
                    }
                    if (wrapper.isMine() && canWriteFeeds()) {
                        menu.add(1, 105, Menu.NONE, getString(R.string.Delete));
                    }

                } else if (feedType == 11) {

                    // View type 11 offers items only while the comment is not completed. Ids 106
                    // to 108 act on the feed's to-do, not on a chat message.
                    if (!wrapper.isCommentCompleted()) {
                        menu.add(1, 106, Menu.NONE, getString(R.string.Copy));
                        menu.add(1, 107, Menu.NONE, getString(R.string.Copy_to));
                        if (canWriteFeeds()) {
                            menu.add(1, 108, Menu.NONE, getString(R.string.Delete));
                        }
                    }
                } else if (feedType == 8 || feedType == 5 ||
                        feedType == 4 || feedType == 12) {
                    // No Context Menu
                } else if (feedType == 7) {
                    int favTextId;
                    if (wrapper.getFeed().isFavorite()) {
                        favTextId = R.string.Unfavorite;
                    } else {
                        favTextId = R.string.Favorite;
                    }
                    menu.add(1, 110, Menu.NONE, getString(favTextId));
                    // For view type 7, Copy (100) copies the link page URL instead of message
                    // text; see handleContextMenuItem.
                    menu.add(1, 100, Menu.NONE, getString(R.string.Copy));

                    if (com.belrazo.binder.ui.feature2.FeatureFlags.getInstance().isEnabled(R.bool.enable_pin_feature)) {
                        int pinTextId;
                        if (wrapper.getFeed().isPinned()) {
                            pinTextId = R.string.Unpin_to_This_Binder;
                        } else {
                            pinTextId = R.string.Pin_to_This_Binder;
                        }
                        menu.add(1, 109, Menu.NONE, getString(pinTextId));
                    }

                } else if (feedType == 14 || feedType == 3) {
                    // No Context Menu
                } else {
                    // All view types not named above get only the favorite and pin toggles.
                    int favTextId;
                    if (wrapper.getFeed().isFavorite()) {
                        favTextId = R.string.Unfavorite;
                    } else {
                        favTextId = R.string.Favorite;
                    }
                    menu.add(1, 110, Menu.NONE, getString(favTextId));

                    if (com.belrazo.binder.ui.feature2.FeatureFlags.getInstance().isEnabled(R.bool.enable_pin_feature)) {
                        int pinTextId;
                        if (wrapper.getFeed().isPinned()) {
                            pinTextId = R.string.Unpin_to_This_Binder;
                        } else {
                            pinTextId = R.string.Pin_to_This_Binder;
                        }
                        menu.add(1, 109, Menu.NONE, getString(pinTextId));
                    }
                }
            }
        }
    };

    @Override
    public void onDestroy() {

        // Drops the fragment reference from the download callback, so a download that finishes
        // later cannot start playback on a destroyed fragment.
        if (audioPlayerCallback != null) {
            audioPlayerCallback.reset();
            audioPlayerCallback = null;
        }

        BusProvider.getBus().unregister(this);
        if (feedAdapter != null) {
            // The adapter's tracked row views are recycled and its listener removed before the
            // reference is dropped, so no row keeps calling back into this fragment.
            ViewRecycler.recycleTrackedViews(feedAdapter);
            feedAdapter.clearListener();
            feedAdapter = null;
        }

        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        initialFeed = null;
        // ShareController is a shared instance that showFeedInfo configures with this activity and
        // presenter; releasing it here drops those references.
        ShareController.getInstance().release();

        // Uses the same lock as the typingHandler cases that read and write typingUsers.
        synchronized (ChatFragment.this) {
            if (typingHandler != null) {
                typingHandler.removeMessages(MSG_HIDE_INDICATOR);
                typingHandler.removeMessages(MSG_HIDE_INDICATOR);
            }
            if (typingUsers != null) {
                typingUsers.clear();
            }
        }

        cancelUploadDialog = null;

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // The presenter is stopped before the view goes away, so it does not call back into views
        // being torn down.
        if (presenter != null) {
            presenter.onStop();
        }
        super.onDestroyView();

        // A pending load-more would touch the list and refresh layout of a view that no longer
        // exists.
        if (mainHandler != null) {
            mainHandler.removeMessages(MSG_LOAD_MORE);
        }

        // The overlay lives in the activity's decor view, not in this fragment's layout, so it
        // must be detached explicitly or it would outlive the view.
        if (recordButtonOverlay != null && recordButtonOverlay.getParent() != null) {
            ((ViewGroup) recordButtonOverlay.getParent()).removeView(recordButtonOverlay);
        }

        // Runs last, while inputEditText still holds the text to save.
        saveDraft();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_chat, container, false);

        // The footer is inflated without a parent; onViewCreated adds it to the list as a footer.
        loadMoreView = inflater.inflate(R.layout.mx_chat_load_more, null);
        loadMoreProgress = loadMoreView.findViewById(R.id.progress_load_more);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        sendTextLayout = (LinearLayout) view.findViewById(R.id.layout_send_text);
        chatControlLayout = view.findViewById(R.id.layout_chat_control);
        // Hidden until setWritePermission shows it for users who may write.
        chatControlLayout.setVisibility(View.GONE);

        editChatLayout = view.findViewById(R.id.layout_edit_chat);
        editChatLayout.setVisibility(View.GONE);

        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        view.findViewById(R.id.tv_save).setOnClickListener(this);

        chatListView = (ListView) view.findViewById(R.id.lv_chat_content_list);
        // Routes list touches to onTouch, which feeds touchMoved to the context menu listener.
        chatListView.setOnTouchListener(this);

        // When a row is moved to the scrap heap its pending Glide load is cleared, so a recycled
        // row cannot show a late image meant for a different feed.
        chatListView.setRecyclerListener(new AbsListView.RecyclerListener() {

            @Override
            public void onMovedToScrapHeap(View view) {
                FeedAdapter.ViewHolder holder = (FeedAdapter.ViewHolder) view.getTag();
                // cancel the image loading of a holder moved to the scrap pile
                if (holder != null && holder.picture != null) {
                    Glide.with(BinderAppDelegate.getAppContext())
                            .clear(holder.picture);
                }
            }
        });
        chatListView.setHeaderDividersEnabled(false);
        // Added before setAdapter, which ListView requires for header and footer views on older
        // platform versions.
        chatListView.addFooterView(loadMoreView);
        loadMoreProgress.setVisibility(View.GONE);

        chatListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Starting a touch scroll hides the keyboard and closes the chat-buttons panel.
                // performClick toggles the checked state and runs the add button's listener, which
                // updates the panel.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    // when scrolling, close the chat buttons bar
                    hideKeyboard();
                    if (addButton != null && addButton.isChecked()) {
                        addButton.performClick();
                    }
                } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && feedAdapter != null) {
                    // When scrolling settles with the unread placeholder row on screen, the badge
                    // is hidden, since the new messages are now in view.
                    int index = feedAdapter.findPlaceholderIndex();
                    boolean isInVisibleArea = chatListView == null ? false :
                            index < chatListView.getFirstVisiblePosition() ? false :
                                    index > chatListView.getLastVisiblePosition() ? false : true;
                    if (unreadBadgeLayout != null && isInVisibleArea) {
                        unreadBadgeLayout.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }
        });

        chatListView.setDivider(null);

        // The presenter must also implement FeedDataSource, because the adapter reads its rows
        // from it through this cast.
        feedAdapter = new FeedAdapter(BinderAppDelegate.getInstance().getApplication(), (FeedDataSource) presenter);
        feedAdapter.setListener(this);
        chatListView.setAdapter(feedAdapter);
        chatListView.setOnCreateContextMenuListener(contextMenuListener);

        // initChatButtons runs before initInputView, because initInputView ends in initAddButton,
        // which shows or hides the panel that hosts the child fragment.
        initChatButtons(savedInstanceState);
        initInputView(view, savedInstanceState);

        isRecording = false;
        recordingFeed = null;

        playingFeed = null;

        // Only phones look up this progress view; on other devices loadingProgress stays null.
        if (UiUtils.isPhone(getActivity())) {
            loadingProgress = (ProgressBar) view.findViewById(R.id.pb_binder_loading);
        }

        // Hidden checkbox that switches the adapter filter between chat-only and all feeds.
        final CheckBox showChatFeed = (CheckBox) view.findViewById(R.id.show_chat);
        showChatFeed.setVisibility(View.GONE);
        showChatFeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showChatFeed.isChecked()) {
                    showChatFeeds();
                } else {
                    hideChatFeeds();
                }
            }
        });

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        // A pull-to-refresh posts MSG_LOAD_MORE instead of loading inline; that case loads older
        // feeds and stops the spinner.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mainHandler.sendEmptyMessage(MSG_LOAD_MORE);

            }
        });

        refreshLayout.setColorSchemeResources(
                R.color.light_blue,
                R.color.holo_green_light,
                R.color.holo_orange_light,
                R.color.holo_purple);

        sendButton = (TextView) view.findViewById(R.id.btn_send);
        // Sends a new message; Save in edit mode calls sendChatMessage(true) instead.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendChatMessage(false);
            }
        });

        // Also creates the record overlay and starts the bar in text mode. updateInputHint follows
        // because it needs inputEditText from initInputView.
        initVoiceButton(view, true);
        updateInputHint();

        // Load draft
        if (savedInstanceState == null) {
            // A draft is restored only on a fresh start. After a re-creation the EditText restores
            // its own saved text, and restoreDraft would also delete the stored draft.
            restoreDraft();
        }

        unreadBadgeLayout = (LinearLayout) view.findViewById(R.id.unread_badge_layout);
        unreadBadgeText = (TextView) view.findViewById(R.id.unread_badge);
        // ensureFeedVisible returns a list position or -1. The selection is posted, so it applies
        // after the adapter change is laid out, and it leaves the row 50 px below the top.
        unreadBadgeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (feedAdapter != null) {
                    final int pos = feedAdapter.ensureFeedVisible();

                    if (pos != -1) {
                        chatListView.post(new Runnable() {
                            @Override
                            public void run() {
                                chatListView.setSelectionFromTop(pos, 50);
                            }
                        });
                    }
                }
                unreadBadgeLayout.setVisibility(View.GONE);
            }
        });

        // The default bottom padding of 48 px is replaced when the watermark shows: the padding
        // then becomes the watermark bitmap's height plus the item margin, so the last row is not
        // covered.
        chatListView.setPadding(0, 0, 0, 48);
        String userAgent = BinderAppDelegate.getInstance().getBizServerFactory().getProvider().getUserAgent();
        // The watermark appears only when the server provider's user agent equals this fixed SDK
        // string and the powered-by flag is not hidden.
        if ("Belrazo SDK".equals(userAgent) && !FeatureFlags.getInstance().isPoweredByHidden()) {
            BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(R.drawable.powered_by_belrazo_chat_water_mark);
            int imageHeight = bd.getBitmap().getHeight();
            int itemMargin = getResources().getDimensionPixelSize(R.dimen.list_item_margin);
            waterMarkIcon = (ImageView) view.findViewById(R.id.iv_water_mark_icon);
            waterMarkIcon.setVisibility(View.VISIBLE);
            chatListView.setPadding(0, 0, 0,  imageHeight + itemMargin);
        }

        // Typing indicator
        typingIndicatorLayout = (LinearLayout) view.findViewById(R.id.typing_indicator_layout);
        typingIndicatorText = (TextView) view.findViewById(R.id.typing_indicator_text);
        // Created per view, so after a view re-creation a new handler replaces the old one.
        typingHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_SHOW_INDICATOR: {
                        // arg1 == 2 comes from showMemberTyping, a typing signal. appendFeeds sends
                        // 1 for the creators of new feeds.
                        List<BinderMember> users = (List<BinderMember>) msg.obj;
                        // The time comes from the FEED_TIMESTAMP extra when present, else from the
                        // current clock; appendFeeds sends an empty bundle, so feed messages use
                        // the current time.
                        long time = System.currentTimeMillis();
                        Bundle data = msg.getData();
                        if (data != null && data.containsKey(FEED_TIMESTAMP)) {
                            time = data.getLong(FEED_TIMESTAMP, System.currentTimeMillis());
                        }

                        boolean isTyping = msg.arg1 == 2 ? true : false;
                        for (BinderMember user : users) {
                            // Null actors and team entries are skipped, so only individual members
                            // can appear in the indicator.
                            if (user == null || user.isTeam()) {
                                continue;
                            }

                            synchronized (ChatFragment.this) {
                                if (isTyping) {
                                    // A new typing signal cancels any pending hide, so the
                                    // indicator stays up while signals keep arriving.
                                    removeMessages(MSG_HIDE_INDICATOR);
                                }
                                // Entries are matched by user id, not by object, because each
                                // signal may carry a different BinderMember instance. A match is
                                // dropped when its stored time minus the new time is under 10000
                                // ms; for a later signal this gap is negative, so a stored 5000
                                // against a new 12000 gives -7000 and the old entry goes.
                                Iterator<BinderMember> it = typingUsers.keySet().iterator();
                                while (it.hasNext()) {
                                    BinderMember tmpUser = it.next();
                                    if (!tmpUser.getUserId2().equals(user.getUserId2())) {
                                        continue;
                                    }

                                    long timeGap = typingUsers.get(tmpUser).longValue() - time;
                                    if (timeGap < 10 * 1000) {
                                        typingUsers.remove(tmpUser);
                                        break;
                                    }
                                }

                                // Typing signals store the member again with the new time. Feed
                                // messages only remove, so a member who has just posted leaves the
                                // indicator.
                                if (isTyping) {
                                    typingUsers.put(user, Long.valueOf(time));
                                }
                            }
                        }

                        // One typer shows that name. Two or more show the first two names in the
                        // HashMap's iteration order, which is not arrival order, joined by ", ". A
                        // member with an empty display name adds nothing, so the result can also
                        // be empty.
                        String displayNames = "";
                        int totalNumber = typingUsers.keySet().size();
                        Object[] userAr = typingUsers.keySet().toArray();
                        if (totalNumber == 1) {
                            BinderMember user = (BinderMember) userAr[0];
                            String name = NameUtils.getMemberDisplayName(user);
                            if (!TextUtils.isEmpty(name)) {
                                displayNames += name;
                            }
                        } else if (totalNumber >= 2) {
                            for (int i = 0; i < 2; i++) {
                                BinderMember user = (BinderMember) userAr[i];
                                if (i != 0) {
                                    displayNames += ", ";
                                }
                                String name = NameUtils.getMemberDisplayName(user);
                                if (!TextUtils.isEmpty(name)) {
                                    displayNames += name;
                                }
                            }
                        }

                        // With nothing to show, a hide is posted; it also clears the whole map.
                        if (totalNumber == 0 || TextUtils.isEmpty(displayNames)) {
                            removeMessages(MSG_HIDE_INDICATOR);
                            sendEmptyMessage(MSG_HIDE_INDICATOR);
                            return;
                        }

                        // Message choice by count: 1 uses is_typing, 2 uses are_typing, and 3 or
                        // more use and_others_are_typing, still with only two names.
                        int formatResId;
                        switch (totalNumber) {
                            case 1:
                                formatResId = R.string.is_typing;
                                break;
                            case 2:
                                formatResId = R.string.are_typing;
                                break;
                            default:
                                formatResId = R.string.and_others_are_typing;
                                break;
                        }

                        String info = BinderAppDelegate.getFormattedString(formatResId, new Object[]{displayNames});

                        if (typingIndicatorText != null) {
                            typingIndicatorText.setText(info);
                        }

                        if (typingIndicatorLayout != null) {
                            typingIndicatorLayout.setVisibility(View.VISIBLE);
                        }

                        // Only typing signals schedule the hide, 10 s out. Each later signal
                        // removes and re-posts it, so the indicator goes away 10 s after the last
                        // one.
                        if (isTyping) {
                            sendEmptyMessageDelayed(MSG_HIDE_INDICATOR,
                                    10 * 1000);
                        }
                    }
                    break;
                    // The hide clears every typer, not just the one whose timer ran out.
                    case MSG_HIDE_INDICATOR: {
                        if (typingIndicatorLayout != null) {
                            typingIndicatorLayout.setVisibility(View.GONE);
                        }

                        if (typingUsers != null) {
                            synchronized (ChatFragment.this) {
                                typingUsers.clear();
                            }
                        }
                    }
                    break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };

        // Both banner holders and their close buttons are handled in onClick.
        pendingInvitesHolder = view.findViewById(R.id.pending_invites_holder);
        pendingInvitesHolder.setOnClickListener(this);

        pendingDocumentsHolder = view.findViewById(R.id.pending_documents_holder);
        pendingDocumentsHolder.setOnClickListener(this);

        pendingInvitesText = (TextView) view.findViewById(R.id.tv_pending_invites);
        pendingDocumentsText = (TextView) view.findViewById(R.id.tv_pending_documents);
        ImageButton closeNotification = (ImageButton) view.findViewById(R.id.btn_close_notification);
        closeNotification.setOnClickListener(this);

        ImageButton closeDocNotification = (ImageButton) view.findViewById(R.id.btn_close_doc_notification);
        closeDocNotification.setOnClickListener(this);

        recordHoldInfo = (TextView) view.findViewById(R.id.tv_voice_record_hold_info);
        recordTimer = (TextView) view.findViewById(R.id.tv_record_timer);
        voiceRecordLayout = (RelativeLayout) view.findViewById(R.id.layout_voice_record);
        recordIndicator = (ImageView) view.findViewById(R.id.iv_record_indicator);

        // Attached last, once every view field is set, so presenter callbacks that arrive at once
        // find their views.
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    /**
     * Shows the new-messages badge when the unread placeholder row is off screen. It is called
     * with a delay after showFeeds and onRefresh, so the list has been laid out.
     */
    private void updateUnreadIndicator() {
        if (chatListView == null || unreadBadgeLayout == null || feedAdapter == null) {
            Log.e(TAG, "updateUnreadIndicator(), no instances");
            return;
        }

        // Index of the placeholder row that marks where unread feeds start. The badge hides
        // whenever that row lies between the first and last visible positions.
        int index = feedAdapter.findPlaceholderIndex();

        boolean isInVisibleArea = chatListView == null ? false :
                (index >= chatListView.getFirstVisiblePosition() && index <= chatListView.getLastVisiblePosition());
        if (isInVisibleArea) {
            unreadBadgeLayout.setVisibility(View.GONE);
        } else {
            // getIndexFromEnd gives the unread count, and negative values are clamped to 0.
            // Example: 5 gives the _New_Messages text with 5 and stores 5 in the view's tag; 0 or
            // less hides the badge.
            int unreadCount = feedAdapter.getIndexFromEnd();
            unreadCount = unreadCount < 0 ? 0 : unreadCount;

            if (unreadCount > 0) {
                unreadBadgeLayout.setVisibility(View.VISIBLE);
                unreadBadgeText.setText(getString(R.string._New_Messages, unreadCount));
                unreadBadgeText.setTag(unreadCount);
            } else {
                unreadBadgeLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shared click handler for edit Cancel and Save, the two pending banners with their close
     * buttons, and the input field.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.tv_cancel) {// handle Cancel button event
            cancelEditing();
        } else if (id == R.id.tv_save) {// handle Save button event
            // Save with unchanged text acts as Cancel. Otherwise sendChatMessage(true) must run
            // first, because it reads editingFeed, which is cleared only afterwards.
            boolean noChanges = inputEditText != null && StringUtils
                    .equals(inputEditText.getText().toString(), editingText);
            if (noChanges) {
                // if no changes, just cancel it
                cancelEditing();
            } else {
                sendChatMessage(true);
                setEditMode(false);
                if (feedAdapter != null) {
                    feedAdapter.refreshFeed(editingFeed);
                }
                // The row taken out of the list when editing began comes back through refreshFeed
                // above, before the reference is dropped.
                editingFeed = null;
                editingText = null;
            }
        } else if (id == R.id.btn_close_notification) {
            hidePendingInvites();
        } else if (id == R.id.pending_invites_holder) {
            openMemberRequests();
        } else if (id == R.id.btn_close_doc_notification) {
            hidePendingDocuments();
        } else if (id == R.id.pending_documents_holder) {
            openSignFileList();
        } else if (id == R.id.et_input) {
            if (addButton.isChecked()) {
                addButton.setChecked(false);
                chatButtonsLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Opens the member requests screen in the host activity from Navigator.getActivityClass(8),
     * passing this fragment's arguments so it sees the same binder.
     */
    private void openMemberRequests() {
        UiUtils2.startActivityWithFragmentClass(getContext(),
                Navigator.getActivityClass(8), MemberRequestsFragment.class,
                super.getArguments());
    }

    /**
     * Hides the banner for this view only; the next showPendingInvites call can show it again.
     */
    private void hidePendingInvites() {
        if (pendingInvitesHolder != null) {
            pendingInvitesHolder.setVisibility(View.GONE);
        }
    }

    private void openSignFileList() {
        UiUtils2.startActivityWithFragmentClass(getContext(),
                Navigator.getActivityClass(8), SignFileListFragment.class,
                super.getArguments());
    }

    private void hidePendingDocuments() {
        if (pendingDocumentsHolder != null) {
            pendingDocumentsHolder.setVisibility(View.GONE);
        }
    }

    /**
     * The feeds replace the adapter's content. The unread placeholder is placed at the binder's
     * last feed timestamp when its unread count is positive, else 0 is passed.
     */
    @Override
    public void showFeeds(List<Feed> result) {
        if (feedAdapter != null) {
            Userboard binder = getUserBinder();
            if (binder != null) {
                boolean isUnWatched = binder.getFeedUnreadCount() > 0;
                feedAdapter.setFeeds(result, isUnWatched ? binder.getLastFeedTimestamp() : 0);
            }
            feedAdapter.notifyDataSetChanged();

            chatListView.setHeaderDividersEnabled(false);
        }

        // The badge update waits 1000 ms so list positions reflect the new data.
        chatListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateUnreadIndicator();
            }
        }, 1000);

        // Scrolls to the feed from the arguments, then handles the open-in-binder argument, which
        // may first ask for storage permission.
        scrollToFeed(initialFeed);
        openBinderFromArguments();
    }

    /**
     * Adds the binder passed under extra_open_in_binder to this chat. When read storage access is
     * lacking, it asks for it and returns; onRequestPermissionsResult calls this method again once
     * access is granted.
     */
    public void openBinderFromArguments() {
        if (isDetached()) {
            return;
        }
        // lacksPermission returns true when the permission is missing; that is the case that
        // requests it.
        boolean isGranted = UiUtils.lacksPermission(getActivity(), "android.permission.READ_EXTERNAL_STORAGE");
        if (isGranted) {
            Log.i(TAG, "Request <READ_EXTERNAL_STORAGE> permission");
            if (chatDelegate != null) {
                chatDelegate.requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, PERMISSION_READ_EXTERNAL_STORAGE);
            }
            return;
        }
        Userboard binder = null;
        if (getArguments().containsKey("extra_open_in_binder")) {
            UserBinderViewItem vo = (UserBinderViewItem) Parcels.unwrap(getArguments().getParcelable("extra_open_in_binder"));
            binder = vo.toUserBinder();
            // The argument is removed after use, so later showFeeds calls do not add the same
            // binder again.
            getArguments().remove("extra_open_in_binder");
        }
        if (presenter != null && binder != null) {
            presenter.addBinderItem(binder);
        }
    }

    /**
     * New feeds go to the end of the adapter. Their actors are passed to the typing handler as
     * feed messages (arg1 1), which removes them from the typing indicator.
     */
    @Override
    public void appendFeeds(List<Feed> result) {
        if (feedAdapter != null) {
            if (result != null && !result.isEmpty()) {
                for (Feed feed : result) {
                    if (feed != null) {
                        // When the placeholder of the current recording comes back, the fragment
                        // forgets it. If the button is still held or locked, a new recording is
                        // prepared; this is posted so it runs after the adapter update.
                        if (feed == recordingFeed) {
                            recordingFeed = null;
                            if (mainHandler != null) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isRecordPressed || isRecordLocked) {
                                            preStartRecording();
                                        }
                                    }
                                });
                            }
                        }
                    }
                }

                feedAdapter.addFeeds(result);

                feedAdapter.notifyDataSetChanged();

                // Actors may be null; the typing handler skips null entries.
                List<BinderMember> users = new ArrayList<>();
                for (Feed feed : result) {
                    BinderMember user = feed.getActor();
                    users.add(user);
                }
                if (!users.isEmpty()) {
                    Message msg = typingHandler.obtainMessage(MSG_SHOW_INDICATOR, 1, 0, users);
                    Bundle data = new Bundle();
                    msg.setData(data);
                    typingHandler.sendMessage(msg);
                }

            }
        }
    }

    /**
     * Only triggers a redraw, so the adapter must already hold the changed feed objects. It also
     * closes the cancel-upload dialog when the feed it refers to, matched by object and item id,
     * has finished uploading.
     */
    @Override
    public void replaceFeeds(List<Feed> result) {
        if (feedAdapter != null) {
            for (Feed feed : result) {
                if (cancelUploadDialog != null && cancelUploadDialog.isAdded()) {
                    Bundle bundle = cancelUploadDialog.getArguments();
                    String objectId = bundle.getString("objectId");
                    String itemId = bundle.getString("itemId");
                    if (feed.isUploaded() && feed.getObjectId().equals(objectId)
                            && feed.getItemId().equals(itemId)) {
                        cancelUploadDialog.dismiss();
                        cancelUploadDialog = null;
                    }
                }
            }
            feedAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Each feed is removed on its own, then a single notify redraws the list.
     */
    @Override
    public void removeFeeds(List<Feed> result) {
        if (feedAdapter != null) {
            if (result != null && !result.isEmpty()) {

                for (Feed feed : result) {
                    feedAdapter.removeFeed(feed);
                }

                feedAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Registered on the input by initInputView, but focus changes need no handling.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
    }

    /*
     * hide the keyboard
     */
    private void hideKeyboard() {
        // Focus is cleared before the keyboard is hidden, so the input does not reopen it.
        inputEditText.clearFocus();
        UiUtils2.hideSoftKeyboard(getActivity(), inputEditText);
    }

    /**
     * Sets the input hint and left icon for chatOption. To-do mode adds 4 dp of icon padding.
     * Silent mode sets its icon but leaves the padding as it was, and normal mode removes both.
     */
    private void updateInputHint() {
        switch (chatOption) {
            case CHAT_OPTION_TODO:
                if (inputEditText != null) {
                    inputEditText.setHint(R.string.Add_a_To_Do_item_);
                    inputEditText.setCompoundDrawablesWithIntrinsicBounds(
                            BinderAppDelegate.getDrawable(
                                    R.drawable.chat_todo_indicator), null, null, null);
                    inputEditText
                            .setCompoundDrawablePadding(UiUtils2.dpToPx(getActivity(), 4.0f));
                }
                break;
            case CHAT_OPTION_SILENT:
                if (inputEditText != null) {
                    inputEditText.setHint(R.string.Send_a_silent_message_);
                    inputEditText.setCompoundDrawablesWithIntrinsicBounds(
                            BinderAppDelegate.getDrawable(
                                    R.drawable.chat_silent_indicator), null, null, null);
                }

                break;
            case CHAT_OPTION_NORMAL:
                if (inputEditText != null) {
                    inputEditText.setHint(R.string.Send_message);
                    inputEditText.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            null, null);
                    inputEditText.setCompoundDrawablePadding(0);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Switches the input to to-do mode. The next send creates a to-do, and sendChatMessage then
     * switches back to normal mode.
     */
    public void setTextMode() {
        chatOption = CHAT_OPTION_TODO;
        updateInputHint();
    }

    public void setNormalMode() {
        chatOption = CHAT_OPTION_NORMAL;
        updateInputHint();
    }

    /**
     * Also tells the presenter whether the binder input is off. sendChatMessage calls it with
     * false after each new message.
     */
    private void setInputDisabled(boolean isDisabled) {
        chatDisabled = isDisabled;

        if (presenter != null) {
            presenter.setBinderOff(isDisabled);
        }

    }

    /**
     * Open user profile
     */
    private void openUserProfile(FeedWrapper feed) {
        // Missing wrappers are ignored. The profile screen receives only the actor's object and
        // item id, parcelled under the "vo" key.
        if (feed == null) {
            return;
        }

        BinderMember user = feed.getFeed().getActor();
        // No profile opens for an unknown creator, when presenter.forwardMemberProfile returns true,
        // or when the profile flag is off.
        if (user == null || presenter != null && presenter.forwardMemberProfile(user)) {
            return;
        }

        if (!com.belrazo.binder.ui.feature2.FeatureFlags.getInstance().isEnabled(R.bool.enable_user_profile_page)) {
            return;
        }

        Bundle args = new Bundle();
        EntityVO vo = new EntityVO();
        vo.setObjectId(user.getObjectId());
        vo.setItemId(user.getItemId());

        args.putParcelable("vo", Parcels.wrap(vo));

        UiUtils2.startActivityWithFragmentName(getActivity(), Navigator.getActivityClass(8), ProfileFragment.class.getName(), args);
    }

    /**
     * On a fresh start the import fragment is created with REQUEST_FROM set to CHAT. Otherwise the
     * child fragment manager has restored it, so it is found by container id and its listener,
     * which is not saved, is set again. The parent fragment must implement ImportActionListener.
     */
    private void initChatButtons(Bundle savedInstanceState) {
        if (savedInstanceState == null && chatButtonsFragment == null) {
            // Because the test uses &&, a fresh start that already has an instance takes the
            // lookup path instead of adding a second fragment.
            chatButtonsFragment = new FileImportFragment();
            Bundle args = new Bundle();
            args.putString("REQUEST_FROM", "CHAT");
            chatButtonsFragment.setListener((FileImportFragment.ImportActionListener) getParentFragment());
            FragmentUtils.addFragmentWithArgs(getChildFragmentManager(), chatButtonsFragment,
                    args, R.id.layout_chat_buttons);
        } else {
            chatButtonsFragment = (FileImportFragment) FragmentUtils.findFragmentById(
                    getChildFragmentManager(), R.id.layout_chat_buttons);
            if (chatButtonsFragment != null) {
                chatButtonsFragment.setListener((FileImportFragment.ImportActionListener) getParentFragment());
            }
        }
    }

    private void initInputView(View view, Bundle savedInstanceState) {
        inputEditText = (EmojiconAutoMentionedTextView) view.findViewById(R.id.et_input);
        inputEditText.setAdapter(mentionAdapter);
        // Each typed mention prefix narrows the suggestion list through the adapter's filter
        // prefix.
        inputEditText.setOnAutoMentionedListener(new EmojiconAutoMentionedTextView.OnAutoMentionedListener() {
            @Override
            public void onAutoMention(CharSequence charSequence) {
                if (mentionAdapter != null) {
                    mentionAdapter.setFilterPrefix(charSequence.toString());
                }
            }
        });
        // Keeps the input bar layout in step with the text and starts the typing refresh and
        // member loading.
        inputEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Send shows only with text and outside edit mode. When the field is empty outside
                // edit mode, the input layout keeps a 44 dp right margin for the voice and add
                // buttons; otherwise the margin is 0.
                boolean hasText = !TextUtils.isEmpty(s);
                if (sendButton != null) {
                    boolean canShowSend = hasText && editingFeed == null;

                    sendButton.setVisibility(canShowSend ? View.VISIBLE : View.GONE);

                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) sendTextLayout.getLayoutParams();
                    if (!hasText && editingFeed == null) {
                        layoutParams.setMargins(0, 0, UiUtils2.dpToPx(getActivity(), 44.0f), 0);
                    } else {
                        layoutParams.setMargins(0, 0, 0, 0);
                    }
                    sendTextLayout.setLayoutParams(layoutParams);
                }
                if (!hasText) {
                    hasMentionTrigger = false;
                }
                if (voiceButton != null) {
                    voiceButton.setVisibility(hasText ? View.GONE : View.VISIBLE);
                }

                if (addButton != null) {
                    addButton.setVisibility(
                            editingFeed != null || hasText ? View.GONE : View.VISIBLE);
                }

                // Refresh at most once per 10 s: with keystrokes at 0 s, 4 s and 11 s, the first
                // refreshes (lastTypingTime starts at 0), the second is skipped and the third
                // refreshes again.
                long now = System.currentTimeMillis();
                if (now - 10000L > lastTypingTime) {
                    lastTypingTime = now;
                    if (presenter != null) {
                        (presenter).refresh();
                    }
                }

                // The first '@' in the text loads the member list for suggestions. Later '@'s do
                // nothing until the field has been emptied.
                if (!hasMentionTrigger && s.toString().contains("@") && presenter != null) {
                    hasMentionTrigger = true;
                    presenter.loadMembers();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        inputEditText.setOnFocusChangeListener(this);
        inputEditText.setOnClickListener(this);

        // hide the soft keyboard when long clicking in the input
        inputEditText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returns false, so the normal long-click handling of the text field, such as
                // selection, still runs.
                UiUtils2.hideSoftKeyboard(inputEditText.getContext(), inputEditText);
                return false;
            }
        });

        inputEditText.setDelKeyEventListener(new EmojiconAutoMentionedTextView.OnDelKeyEventListener() {
            @Override
            public void onDelKey() {
                // Pressing delete on an empty field in to-do mode returns to normal mode, which is
                // how the user leaves to-do mode without sending.
                if (chatOption == CHAT_OPTION_TODO) {
                    // switch back to chat mode once the input is empty
                    if (TextUtils.isEmpty(inputEditText.getText().toString())) {
                        setNormalMode();
                    }
                }
            }
        });

        // Restores whether the chat-buttons panel was open; a fresh start begins with it closed.
        if (savedInstanceState != null) {
            initAddButton(view, savedInstanceState.getBoolean(ToolbarState));
        } else {
            initAddButton(view, false);
        }
    }

    @Override
    public void showMemberTyping(BinderMember users, long time) {

        // Signals about the user themselves are ignored. The member goes to the typing handler as
        // a typing signal (arg1 2) with the signal time.
        if (users == null) {
            return;
        }

        if (users.isMyself()) {
            return;
        }

        List<BinderMember> userList = new ArrayList<BinderMember>();
        userList.add(users);

        Message msg = typingHandler.obtainMessage(MSG_SHOW_INDICATOR, 2, 0, userList);
        Bundle data = new Bundle();
        data.putLong(FEED_TIMESTAMP, time);
        msg.setData(data);
        typingHandler.sendMessage(msg);

    }

    /**
     * Starts the bar in text mode, then wires three parts: slide-to-cancel dragging for locked
     * recordings, the voice button's touch listener and gesture detector, and the floating
     * overlay.
     */
    private void initVoiceButton(View view, boolean addBtnChecked) {
        voiceButton = (ImageButton) view.findViewById(R.id.iv_voice);

        final TextView slideToCancelTv = (TextView) view.findViewById(R.id.tv_slide_to_cancel);
        onVoiceButtonClicked(false);

        if (slideToCancelTv != null) {
            slideToCancelTv.setOnTouchListener(new View.OnTouchListener() {

                // startRawX records where the first press landed and is reset to 0 after a cancel
                // or a release; 0 serves as the "not captured" marker.
                float lastRawX = 0;
                float startRawX = 0;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    if (action == MotionEvent.ACTION_DOWN) {
                        lastRawX = event.getRawX();
                        if (startRawX == 0) {
                            startRawX = lastRawX;
                        }

                    } else if (action == MotionEvent.ACTION_MOVE) {
                        // Dragging moves the record layout only during a locked recording. Past a
                        // third of the shorter screen side to the left, the take is discarded:
                        // with a shorter side of 1080 px the limit is 360 px, so a press at 900
                        // dragged to 530 (−370) discards.
                        if (isRecording && isRecordLocked) {
                            float distanceX = lastRawX - event.getRawX();
                            moveRecordLayout(distanceX);
                            lastRawX = event.getRawX();

                            if (event.getRawX() - startRawX < -(UiUtils2.getScreenSize(getActivity()).min / 3L)) {
                                discardRecording();
                                if (startRawX != 0) {
                                    startRawX = 0;
                                    resetRecordButton();
                                }
                            }
                        }
                    } else if (action == MotionEvent.ACTION_UP) {
                        if (startRawX != 0) {
                            startRawX = 0;
                            resetRecordButton();
                        }
                    }

                    return true;
                }
            });


        }

        // The detector turns touches into three gestures: a long press records while held, a
        // single tap toggles voice mode or stops a locked recording, and a double tap starts a
        // locked recording.
        if (voiceButton != null) {
            final GestureDetectorCompat detector = new GestureDetectorCompat(getActivity(),
                    new GestureDetector.OnGestureListener() {

                        @Override
                        public boolean onDown(MotionEvent e) {
                            return false;
                        }

                        @Override
                        public void onShowPress(MotionEvent e) {

                        }

                        @Override
                        public boolean onSingleTapUp(MotionEvent e) {
                            return false;
                        }

                        @Override
                        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                                float distanceX, float distanceY) {
                            return false;
                        }

                        @Override
                        public void onLongPress(MotionEvent e) {
                            // Ignored during a locked recording or without record permission; in
                            // the second case the permission is requested and the user must press
                            // again.
                            if (!isRecordLocked && checkRecordPermission()) {
                                mainHandler.removeMessages(MSG_TAP_TIMEOUT);
                                isRecordPressed = true;
                                isRecordLocked = false;
                                isTapPending = false;
                                if (!isRecordingMode) {
                                    onVoiceButtonClicked(true);
                                }
                                // Shows the pressed look and prepares the file. The presenter then
                                // calls startRecording with a placeholder feed.
                                updateVoiceButtonState(103);
                                preStartRecording();
                                updateRecordButtonPosition();
                                // The overlay is centred on the button before it is shown, so it
                                // appears over it.
                                recordButtonOverlay.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public boolean onFling(MotionEvent e1, MotionEvent e2,
                                               float velocityX, float velocityY) {
                            return false;
                        }

                    });
            detector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    // isTapPending blocks a second single tap until the tap timeout or another
                    // gesture clears it. During a locked recording a tap stops and uploads it;
                    // otherwise voice mode opens, and onVoiceButtonClicked then posts the 3 s tap
                    // timeout because the flag is set.
                    if (!isTapPending) {
                        isTapPending = true;
                        if (isRecordLocked) {
                            if (isRecording) {
                                stopRecording();
                            }
                            isRecordPressed = false;
                            isRecordLocked = false;
                            isTapPending = false;

                            onVoiceButtonClicked(false);
                        } else {
                            // audio input mode
                            onVoiceButtonClicked(true);
                        }

                        return true;
                    }
                    return false;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    // A double tap starts a locked recording that needs no held finger; the button
                    // shows the stop icon (state 104). It cancels any tap timeout from the first
                    // tap.
                    if (checkRecordPermission()) {
                        mainHandler.removeMessages(MSG_TAP_TIMEOUT);
                        isRecordPressed = false;
                        isRecordLocked = true;
                        isTapPending = false;
                        if (!isRecordingMode) {
                            onVoiceButtonClicked(true);
                        }
                        updateVoiceButtonState(104);
                        preStartRecording();
                        return true;
                    }
                    return false;
                }

                @Override
                public boolean onDoubleTapEvent(MotionEvent e) {
                    return false;
                }
            });
            // Returns true for every event, so the button consumes the whole gesture. The detector
            // gets each event after the drag handling below.
            voiceButton.setOnTouchListener(new View.OnTouchListener() {

                float startX = 0;
                float lastX = 0;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Resting positions are captured on the first touch, once the layout has run.
                    // A value of 0 means "not yet captured".
                    if (voiceButtonStartX == 0) {
                        voiceButtonStartX = voiceButton.getX();
                    }
                    if (recordLayoutStartX == 0) {
                        recordLayoutStartX = voiceRecordLayout.getX();
                    }
                    int action = event.getAction();
                    // A press while not recording tells the presenter the button is held.
                    if (action == MotionEvent.ACTION_DOWN && !isRecording) {
                        lastX = event.getRawX();

                        if (startX == 0) {
                            startX = lastX;
                        }
                        if (presenter != null) {
                            ((BinderListPresenter) presenter).setRecordButtonHeld(true);
                        }

                    } else if (action == MotionEvent.ACTION_MOVE) {
                        // During a held recording, horizontal drags move the button and the record
                        // layout together. The same third-of-the-shorter-side limit discards the
                        // take.
                        if (isRecording && isRecordPressed) {
                            float distanceX = lastX - event.getRawX();
                            moveRecordButton(distanceX);
                            lastX = event.getRawX();

                            if (event.getRawX() - startX < -(UiUtils2.getScreenSize(getActivity()).min / 3L)) {
                                discardRecording();
                                if (startX != 0) {
                                    startX = 0;
                                    resetRecordButton();
                                }
                            }
                        }
                    } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        // Releasing a held recording posts the hold timeout, 300 ms later, instead
                        // of stopping at once; if a double tap locks the recording in that window,
                        // the timeout leaves it running.
                        if (isRecordPressed) {
                            mainHandler.sendEmptyMessageDelayed(MSG_HOLD_TIMEOUT, 300);
                            if (startX != 0) {
                                startX = 0;
                                resetRecordButton();
                            }
                        }

                        // The held flag is cleared only when no recording runs; a running take is
                        // ended by the hold timeout instead.
                        if (!isRecording && presenter != null) {
                            ((BinderListPresenter) presenter).setRecordButtonHeld(false);
                        }
                        recordButtonOverlay.setVisibility(View.GONE);
                    }
                    // The detector runs after the drag handling, so a long press detected on this
                    // event already sees the updated flags.
                    detector.onTouchEvent(event);
                    return true;
                }
            });
        } else {
            Log.d(TAG,
                    "setTextOrVoiceButtonClick(), textOrVoiceButton is null.");
        }

        // The overlay is an 88 × 88 dp ImageView tinted with the branding colours, like the
        // pressed button, and added to the activity's decor view so it can draw above the
        // fragment. It stays hidden until a long press.
        recordButtonOverlay = new ImageView(getContext());
        recordButtonOverlay.setImageResource(R.drawable.chat_action_record);
        recordButtonOverlay.setScaleType(ImageView.ScaleType.CENTER);
        Drawable bgDrawable = getResources().getDrawable(R.drawable.blue_circle_bg);
        bgDrawable.setColorFilter(BrandingManager.getInstance().getBrandingColorFilter());
        recordButtonOverlay.setBackgroundDrawable(bgDrawable);
        recordButtonOverlay.setColorFilter(BrandingManager.getInstance().getBrandingForegroundColorFilter());
        ((ViewGroup) getActivity().getWindow().getDecorView()).addView(recordButtonOverlay, UiUtils2.dpToPx(getActivity(), 88.0f), UiUtils2.dpToPx(getActivity(), 88.0f));
        recordButtonOverlay.setVisibility(View.GONE);
    }

    /**
     * Centres the overlay on the voice button in window coordinates. Example: a 96 px button at
     * (900, 1700) has its centre at (948, 1748), and a 264 px overlay is translated to (816,
     * 1616).
     */
    private void updateRecordButtonPosition() {
        voiceButton.getLocationInWindow(locationInWindow);
        int x = locationInWindow[0] + voiceButton.getWidth() / 2;
        int y = locationInWindow[1] + voiceButton.getHeight() / 2;
        float translationX = x - recordButtonOverlay.getWidth() / 2f;
        float translationY = y - recordButtonOverlay.getHeight() / 2f;
        recordButtonOverlay.setTranslationX(translationX);
        recordButtonOverlay.setTranslationY(translationY);
    }

    /**
     * Moves the button and the record layout back by their offsets from the resting positions
     * captured on the first touch, then hides the overlay.
     */
    private void resetRecordButton() {
        float x = voiceButton.getX() - voiceButtonStartX;
        float rX = voiceRecordLayout.getX() - recordLayoutStartX;
        moveVoiceButton(x, rX);

        // Both scale animators run from 1 to 1, so the 500 ms set leaves the button at normal
        // size.
        ObjectAnimator objectAnimatorScaleX = ObjectAnimator.ofFloat(voiceButton, "scaleX", 1, 1);
        ObjectAnimator objectAnimatorScaleY = ObjectAnimator.ofFloat(voiceButton, "scaleY", 1, 1);
        AnimatorSet scaleDown = new AnimatorSet();
        scaleDown.playTogether(objectAnimatorScaleX, objectAnimatorScaleY);
        scaleDown.setDuration(500);
        scaleDown.start();

        updateRecordButtonPosition();
        recordButtonOverlay.setVisibility(View.GONE);
    }

    /**
     * The button and the record layout move by the same distance, and the overlay follows the
     * button.
     */
    private void moveRecordButton(float x) {
        moveVoiceButton(x, x);
        updateRecordButtonPosition();
        recordButtonOverlay.setVisibility(View.VISIBLE);
    }

    /**
     * Moves the layout left by rX. A zero-duration animator applies the new X at once.
     */
    private void moveRecordLayout(float rX) {

        float rLayoutX = voiceRecordLayout.getX() - rX;
        ObjectAnimator objectAnimatorTranslationXRecordLayout = ObjectAnimator
                .ofFloat(voiceRecordLayout, "x", voiceRecordLayout.getX(), rLayoutX);
        AnimatorSet alphaAnimatorRecordLayout = new AnimatorSet();
        alphaAnimatorRecordLayout.playTogether(objectAnimatorTranslationXRecordLayout);
        alphaAnimatorRecordLayout.setDuration(0);
        alphaAnimatorRecordLayout.start();
    }

    /**
     * A positive x moves the button left, because lastX minus rawX is positive when dragging left.
     * The new X is clamped to 0 … (shorter screen side − button width): with 1080 and 96, the
     * range is 0 to 984.
     */
    private void moveVoiceButton(float x, float rX) {
        float tempX = voiceButton.getX() - x;
        if (tempX < 0) {
            tempX = 0;
        } else if (tempX > UiUtils2.getScreenSize(getActivity()).min - voiceButton.getWidth()) {
            tempX = UiUtils2.getScreenSize(getActivity()).min - voiceButton.getWidth();
        }

        float rLayoutX = voiceRecordLayout.getX() - rX;
        ObjectAnimator objectAnimatorTranslationXRecordLayout = ObjectAnimator
                .ofFloat(voiceRecordLayout, "x", voiceRecordLayout.getX(), rLayoutX);
        ObjectAnimator objectAnimatorTranslationX = ObjectAnimator
                .ofFloat(voiceButton, "x", voiceButton.getX(), tempX);
        AnimatorSet alphaAnimator = new AnimatorSet();
        alphaAnimator.playTogether(objectAnimatorTranslationX, objectAnimatorTranslationXRecordLayout);
        alphaAnimator.setDuration(0);
        alphaAnimator.start();
    }

    private void initAddButton(View view, boolean status) {
        addButton = (CheckableImageButton) view.findViewById(R.id.iv_addbutton);
        // Stays disabled until setWritePermission enables it.
        addButton.setEnabled(false);
        // Clicks are ignored until setWritePermission enables the button.
        addButton.setChecked(status);
        addButton.setVisibility(FeatureFlags.getInstance().isAddFileVisible() ? View.VISIBLE : View.GONE);

        View.OnClickListener listener;
        // When presenter.isAddFileHandledExternally() is true, the button forwards clicks to the SDK
        // listeners and does not toggle. chatButtonsLayout then stays null, so updateChatButtons
        // does nothing.
        if (presenter.isAddFileHandledExternally()) {
            // External mode: clicks go to the add-file listener from MeetUiSettings and to the
            // chat session's add-files listener, each only when it is set.
            listener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (MeetUiSettings.getAddFileBtnClickedListener() != null) {
                        MeetUiSettings.getAddFileBtnClickedListener().onClick(v);
                    }
                    ChatSessionImpl chatSession = ChatClientImpl
                            .getInstance().getChatSession();
                    if (chatSession == null) {
                        return;
                    }
                    if (chatSession.getAddFilesActionListener() != null) {
                        chatSession.getAddFilesActionListener()
                                .onAction(v, null);
                    }
                }
            };
            addButton.disableToggle();
        } else {
            listener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    updateChatButtons();
                }
            };

            // chatButtonsLayout is assigned only here, so in external mode every panel check sees
            // null and skips.
            chatButtonsLayout = (LinearLayout) view.findViewById(R.id.layout_chat_buttons);
            updateChatButtons();
        }
        addButton.setOnClickListener(listener);
    }

    /**
     * Returns true when record access is already granted. Otherwise it asks through the delegate
     * and returns false, so the gesture that called it does nothing.
     */
    private boolean checkRecordPermission() {
        boolean isGranted = UiUtils.lacksPermission(getActivity(), "android.permission.RECORD_AUDIO");
        if (isGranted) {
            Log.i(TAG, "Request <RECORD_AUDIO> permission");
            if (chatDelegate != null) {
                chatDelegate.requestPermissions(new String[]{"android.permission.RECORD_AUDIO"}, PERMISSION_RECORD_AUDIO);
            }

        } else {
            return true;
        }
        return false;
    }

    /**
     * true switches to voice mode (keyboard and text layout hidden, tinted button); false switches
     * to text mode and cancels any pending tap timeout.
     */
    private void onVoiceButtonClicked(boolean isClicked) {
        Log.d(TAG, "onTextOrVoiceButtonClicked isClicked = " + isClicked);
        if (voiceButton != null) {
            isRecordingMode = isClicked;
            if (isClicked) {
                UiUtils2.hideSoftKeyboard(getActivity(), inputEditText);
                // recording mode
                sendTextLayout.setVisibility(View.GONE);
                updateVoiceButtonState(102);

                // The 3 s timeout is armed only when a single tap is pending, so a long press or
                // double tap that enters voice mode is not cut short.
                if (isTapPending) {
                    mainHandler.sendEmptyMessageDelayed(MSG_TAP_TIMEOUT, 3000);
                }
            } else {
                mainHandler.removeMessages(MSG_TAP_TIMEOUT);

                // Change to text mode
                sendTextLayout.setVisibility(View.VISIBLE);
                updateVoiceButtonState(101);
            }

        }
    }

    /**
     * The keyboard is always hidden first, so it cannot cover the panel. The panel follows the add
     * button's checked state.
     */
    private void updateChatButtons() {
        if (chatButtonsLayout != null && addButton != null) {
            // always hide KBD to show button layout
            UiUtils2.hideSoftKeyboard(inputEditText.getContext(), inputEditText);
            if (addButton.isChecked()) {
                inputEditText.requestFocus();
                chatButtonsLayout.setVisibility(View.VISIBLE);
            } else {
                chatButtonsLayout.setVisibility(View.GONE);
                // Closing scrolls the import list back to the top, so it opens there the next
                // time.
                if (chatButtonsFragment != null) {
                    chatButtonsFragment.scrollToTop();
                }
            }
        }
    }

    /**
     * Called by the presenter with the user's write access. The add button is enabled here for the
     * first time and left unchecked.
     */
    @Override
    public void setWritePermission(boolean hasWritePermission) {

        if (chatControlLayout == null) {
            return;
        }

        chatControlLayout.setVisibility(hasWritePermission ? View.VISIBLE : View.GONE);
        if (addButton != null) {
            addButton.setEnabled(true);
            addButton.setChecked(false);
        }
        if (chatButtonsLayout != null && chatButtonsLayout.getVisibility() == View.VISIBLE) {
            chatButtonsLayout.setVisibility(hasWritePermission ? View.VISIBLE : View.GONE);
        }
        // Without write access any edit in progress is cancelled, because saving it would fail.
        if (!hasWritePermission) {
            cancelEditing();
        }
    }

    /**
     * Rebuilds the mention list. Teams are added together with their members except the user;
     * individual members are added unless they are the user. Null entries are also removed from
     * the caller's list.
     */
    @Override
    public void showMembers(List<BinderMember> binderMembers) {

        if (mentionAdapter == null) {
            Log.e(TAG, "reloadBinderMembers(), mMentionedPeopleAdapter is null");
            return;
        }

        if (binderMembers == null || binderMembers.isEmpty()) {
            return;
        }

        // Change notification is turned off while adding, so the single notifyDataSetChanged at
        // the end redraws the list once.
        mentionAdapter.setNotifyOnChange(false);
        mentionAdapter.clear();

        Iterator<BinderMember> it = binderMembers.iterator();
        while (it.hasNext()) {
            BinderMember user = it.next();
            if (user == null) {
                it.remove();
                continue;
            }
            // Team members are added right after their team, so suggestions list a team and then
            // its people.
            if (user.isTeam()) {
                mentionAdapter.add(user);
                UserGroup group = user.getGroup();
                if (group != null) {
                    List<Team> members = group.getMembers();
                    if (members != null) {
                        for (Team member : members) {
                            if (member != null && !member.isMyself()) {
                                mentionAdapter.add(member);
                            }
                        }
                    }
                }

            } else if (!user.isMyself()) {
                mentionAdapter.add(user);
            }
        }

        mentionAdapter.notifyDataSetChanged();

    }

    /**
     * Adds bots to the current suggestions without clearing, so they join the members from
     * showMembers. An empty or null list changes nothing.
     */
    @Override
    public void showBots(List<Bot> questions) {
        if (mentionAdapter == null) {
            Log.e(TAG, "reloadBots(), mMentionedPeopleAdapter is null");
            return;
        }

        if (questions == null || questions.isEmpty()) {
            return;
        }

        mentionAdapter.setNotifyOnChange(false);

        Iterator<Bot> it = questions.iterator();
        while (it.hasNext()) {
            Bot bot = it.next();
            if (bot == null) {
                it.remove();
                continue;
            }
            mentionAdapter.add(bot);
        }

        mentionAdapter.notifyDataSetChanged();
    }

    /**
     * Does nothing for an empty input. Otherwise the text goes to the presenter as an update of
     * editingFeed or, by chatOption, as a to-do, a web-page file or a text message. The input is
     * then cleared and normal mode restored.
     */
    private void sendChatMessage(boolean isUpdate) {
        if (inputEditText != null) {
            String input = inputEditText.getText().toString();
            if (!TextUtils.isEmpty(input)) {
                // An external listener may rewrite the text before it is sent.
                if (MeetUiSettings.getOnMessageSendListener() != null) {
                    input = MeetUiSettings.getOnMessageSendListener().onMessageSend(input);
                }

                if (presenter != null) {
                    if (isUpdate) {
                        presenter.updateFeedMessage(editingFeed, input);
                    } else {
                        switch (chatOption) {
                            case CHAT_OPTION_TODO:
                                presenter.createTodo(input);
                                break;
                            case CHAT_OPTION_SILENT:
                            case CHAT_OPTION_NORMAL:
                                // Only an input that as a whole starts with a URL scheme, and is
                                // not a meet link, becomes a web-page file; text with a link
                                // inside it is sent as a plain message.
                                if (URLUtil.isValidUrl(input) && !BinderUiUtils.isMeetLink(input)) {
                                    // Check if is a valid url link
                                    presenter.createUrlFile(input, null,
                                            BinderAppDelegate.getBrandedString(R.string.Web_Page));
                                } else {
                                    presenter.sendTextMessage(input, null, 0, null);
                                }
                                break;

                            default:
                                break;
                        }
                        // Only new messages reach this line; updates skip it.
                        setInputDisabled(false);
                    }
                }
                if (inputEditText != null) {
                    inputEditText.setText("");
                }
                // Each send returns to normal mode, and resetting lastTypingTime lets the next
                // keystroke refresh at once.
                chatOption = CHAT_OPTION_NORMAL;
                updateInputHint();
                lastTypingTime = 0;
            }
        }
    }

    /**
     * Ends a recording and keeps the take: the file is kept, the orientation is unlocked unless
     * audio is playing, and the take is uploaded before the recording views are hidden.
     */
    private void stopRecording() {
        Log.d(TAG, "stopRecording");

        VoiceRecorder.getInstance().stop(false);

        // Playback holds its own orientation lock, so the lock stays while audio plays.
        if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
            UiUtils.lockOrientation(false, getActivity());
        }

        isRecording = false;
        recordElapsedMs = 0;

        // recordingFeed is still set at this point, and uploadRecording needs it.
        uploadRecording();
        // The blink animation was created by startRecordBlink when the recording began.
        updateRecordingViews(false);
        recordBlinkAnimation.cancel();
    }

    /**
     * Ends a recording and throws the take away, then clears every gesture flag and returns to
     * text mode, so the next press starts from a clean state.
     */
    private void discardRecording() {
        Log.d(TAG, "discardRecording");

        // true tells the recorder to drop the file instead of keeping it.
        VoiceRecorder.getInstance().stop(true);

        if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
            UiUtils.lockOrientation(false, getActivity());
        }

        isRecording = false;
        recordElapsedMs = 0;
        recordingFeed = null;
        isRecordPressed = false;
        isRecordLocked = false;
        isTapPending = false;

        onVoiceButtonClicked(false);
        updateRecordingViews(false);
        recordBlinkAnimation.cancel();
    }

    /**
     * Presenter callback after preStartRecording, with the placeholder feed for the take. A null
     * feed is logged and ignored.
     */
    @Override
    public void startRecording(Feed feed) {
        Log.d(TAG, "startRecording");

        if (feed == null) {
            Log.e(TAG, "startRecording recordingFeed = null");
            return;
        }
        this.recordingFeed = feed;
        if (recordingFeed != null) {
            isRecording = true;

            // Only one audio source at a time: playback stops before the recorder starts.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                stopPlayback();
            }

            // The screen orientation is locked for the whole recording; stopRecording and
            // discardRecording unlock it.
            UiUtils.lockOrientation(true, getActivity());

            // The first timer tick is sent right away; it shows 0:00 and posts the next one.
            VoiceRecorder.getInstance().start();
            mainHandler.sendEmptyMessage(MSG_RECORDING_TIMER);
            startRecordBlink();
        }
    }

    private void updateFeedState(Feed feed, FeedState state) {
        if (feedAdapter != null) {
            feedAdapter.updateFeedState(feed, state);
            feedAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Does nothing unless audio is playing. stop followed by reset returns the player to its idle
     * state, so openFeedFile can set a new data source on it.
     */
    private void stopPlayback() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            updateFeedState(playingFeed, FeedState.NORMAL);
            playingFeed = null;
            UiUtils.lockOrientation(false, getActivity());
        }
    }


    /**
     * Reads the take's duration from the file's metadata and sends it through the presenter, or
     * discards takes that are too short. It returns early when there is no file path or no
     * activity.
     */
    private void uploadRecording() {
        String path = VoiceRecorder.getInstance().getFilePath();
        if (TextUtils.isEmpty(path)) {
            return;
        }

        if (recordingFeed != null) {
            if (getActivity() == null) {
                return;
            }
            long duration = 0;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            FileInputStream inputStream = null;
            try {
                // The metadata is read from a file descriptor opened here, and both the stream and
                // the retriever are closed in the finally block, whether reading succeeds or not.
                inputStream = new FileInputStream(path);
                retriever.setDataSource(inputStream.getFD());
                String durationStr = retriever
                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

                if (!StringUtils.isEmpty(durationStr)) {
                    duration = Long.parseLong(durationStr);
                }

            } catch (Throwable t) {
                // If reading the metadata fails, the take is discarded and the method ends here.
                Log.e(TAG, "uploadRecording()", t);
                discardRecording();
                return;
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                try {
                    retriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Seconds with the fraction kept: 900 ms gives 0.9 and the take is sent, while 700 ms
            // gives 0.7 and it is discarded.
            double durationSeconds = duration / 1000.0;
            if (durationSeconds > 0.8) {

                if (presenter != null) {
                    String name = getActivity().getString(R.string.Audio);
                    presenter.sendVoiceMessage(recordingFeed, path, duration, name);
                }
                updateFeedState(recordingFeed, FeedState.NORMAL);
            } else {
                discardRecording();
            }
        }
    }

    /**
     * Closes the chat-buttons panel through the add button's click, so the checked state and panel
     * stay in step. Returns true only when a visible panel was closed.
     */
    public boolean hideChatButtons() {
        boolean isHidden = false;
        if (chatButtonsLayout != null && chatButtonsLayout.getVisibility() == View.VISIBLE
                && addButton != null) {
            addButton.performClick();
            isHidden = true;
        }

        return isHidden;

    }

    private boolean isAudioPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * Saves unsent input under a key built from the board id, so board "b1" uses "C_b1". Nothing
     * is saved while editing or with an empty field.
     */
    private void saveDraft() {
        String boardId = getBinderId();
        if (!TextUtils.isEmpty(boardId) && inputEditText != null &&
                !TextUtils.isEmpty(inputEditText.getText()) && editingFeed == null) {
            String key = String.format("C_%s", boardId);
            String text = inputEditText.getText().toString();
            PreferenceUtils.putString(key, text);
        }
    }

    /**
     * The argument is unwrapped on each call; a missing argument gives null.
     */
    private String getBinderId() {
        String boardId = null;
        if (getArguments() != null) {
            UserBinderViewItem userBinderViewItem = (UserBinderViewItem) Parcels.unwrap(super.getArguments().getParcelable(USER_BINDER_VO));
            if (userBinderViewItem != null) {
                boardId = userBinderViewItem.toUserBinder().getBoardId();
            }
        }
        return boardId;
    }

    private Userboard getUserBinder() {
        Userboard binder = null;
        if (getArguments() != null) {
            UserBinderViewItem userBinderViewItem = (UserBinderViewItem) Parcels.unwrap(super.getArguments().getParcelable(USER_BINDER_VO));
            if (userBinderViewItem != null) {
                binder = userBinderViewItem.toUserBinder();
            }
        }
        return binder;
    }

    /**
     * Loads the draft saved for this board and deletes the key, so each draft is restored once.
     */
    private void restoreDraft() {
        String boardId = getBinderId();
        if (TextUtils.isEmpty(boardId)) {
            return;
        }

        String key = String.format("C_%s", boardId);
        String text = PreferenceUtils.getString(key, null);

        if (inputEditText != null && !TextUtils.isEmpty(text)) {
            inputEditText.setText(text);
        }

        PreferenceUtils.remove(key);
    }

    /**
     * Switches the adapter between chat-only and all feeds.
     */
    private void showChatFeeds() {
        if (feedAdapter != null) {
            feedAdapter.setFilter(FeedAdapter.FilterType.CHAT);
            feedAdapter.notifyDataSetChanged();
        }
    }

    private void hideChatFeeds() {
        if (feedAdapter != null) {
            feedAdapter.setFilter(FeedAdapter.FilterType.NONE);
            feedAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only group 1, the chat list menu, is handled here. The call to super still runs, and its
     * result is returned.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        if (item.getGroupId() == 1) {
            handleContextMenuItem(item);
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Maps the menu item ids added by contextMenuListener to actions on the feed at the menu's
     * list position.
     */
    private void handleContextMenuItem(MenuItem item) {
        AdapterView.AdapterContextMenuInfo adpMenuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        FeedWrapper wrapper = (FeedWrapper) chatListView.getItemAtPosition(adpMenuInfo.position);

        if (wrapper == null) {
            return;
        }
        Feed feed = wrapper.getFeed();
        ChatMessage chatMessage = null;
        String msg = null;
        Bundle args = null;
        switch (item.getItemId()) {
            case 100:// Copy msg
                // For view type 7, Copy takes the link page URL. Otherwise the rich text is
                // preferred, with plain text as the fallback.
                if (wrapper.getViewType() == 7) {
                    String url = FeedTextUtils.getLinkPageUrl(feed);
                    ClipboardUtils.copyToClipboard(getActivity(), url);
                } else {
                    chatMessage = feed.getComment();
                    if (chatMessage != null) {
                        if (!TextUtils.isEmpty(chatMessage.getRichText())) {
                            msg = chatMessage.getRichText();
                        } else {
                            msg = chatMessage.getText();
                        }
                        ClipboardUtils.copyToClipboard(getActivity(), msg);
                    }
                }
                break;

            case 101:// Delete msg
                if (feed != null && presenter != null) {
                    presenter.deleteFeed(feed, false);
                }
                break;
            case 102:// Reply
                mentionFeedAuthor(feed);
                break;
            // Opens the forward-binder picker with the message text under "data" and action id
            // 114, without listing the current binder.
            case 103:// Copy to
                chatMessage = feed.getComment();
                if (chatMessage != null) {
                    String input = null;
                    if (!TextUtils.isEmpty(chatMessage.getRichText())) {
                        input = chatMessage.getRichText();
                    } else {
                        input = chatMessage.getText();
                    }

                    if (args == null) {
                        args = new Bundle();
                    }

                    args.putBoolean("show_create_binder", com.belrazo.binder.ui.feature2.FeatureFlags.getInstance().isEnabled(R.bool.enable_create_binder));
                    args.putBoolean("show_current_binder", false);
                    args.putString("data", input);
                    args.putInt("action_id", 114);

                    UiUtils2.startActivityWithTag(getActivity(), Navigator.getActivityClass(8), ForwardBinderFragment.class.getName(),
                            args, "forward_binder_fragment");
                }
                break;
            // The to-do title uses the plain text, not the rich text.
            case 104:// Add todo item
                chatMessage = feed.getComment();
                if (chatMessage != null) {
                    String todoTitle = chatMessage.getText();

                    if (!TextUtils.isEmpty(todoTitle) && presenter != null) {
                        presenter.createTodo(todoTitle, null);
                    }
                }
                break;
            case 105:// Delete meet request item
                if (feed != null && presenter != null) {
                    presenter.deleteFeed(feed, false);
                }
                // When the deleted feed is the one playing, playback stops.
                if (feed == playingFeed) {
                    stopPlayback();
                }
                break;
            // Ids 106 to 108 come from view type 11 rows and act on the feed's to-do.
            case 106:// Copy todo item
                if (feed != null) {
                    Todo2 todoItem = feed.getTodo();
                    if (todoItem != null) {
                        String todoTitle = todoItem.getName();

                        ClipboardUtils.copyToClipboard(
                                getActivity(), todoTitle);
                    }
                }
                break;

            case 107:// Copy to todo item
                if (feed != null) {
                    Todo2 todoItem = feed.getTodo();
                    if (todoItem != null) {
                        forwardTodo(todoItem);
                    }
                }
                break;

            case 108:// Delete todo item
                if (feed != null) {
                    Todo2 todoItem = feed.getTodo();
                    if (todoItem != null && presenter != null) {
                        presenter.deleteFeed(feed, false);
                    }
                }
                break;

            case 110: // Set/Unset feed flag
                if (feed != null) {
                    toggleFavorite(feed);
                }
                break;

            // Editing cancels any earlier edit first, so that row is put back. The edited row is
            // taken out of the list until Save or Cancel, and to-do mode is left because Save
            // updates a message.
            case 111: // Edit

                // clear any previous edit mode
                cancelEditing();
                editingFeed = feed;
                if (feedAdapter != null) {
                    feedAdapter.removeItem(wrapper);
                }
                if (chatOption == CHAT_OPTION_TODO) {
                    setNormalMode();
                }
                setEditMode(true);

                // enter edit mode
                if (feed != null && inputEditText != null) {
                    chatMessage = feed.getComment();
                    if (chatMessage != null) {
                        if (!TextUtils.isEmpty(chatMessage.getRichText())) {
                            inputEditText.setText(chatMessage.getRichText());
                        } else {
                            String originalText = chatMessage.getText();
                            if (originalText != null) {
                                inputEditText.setText(originalText);
                            }
                        }
                        // Read back from the field after setText, so the no-change test on Save
                        // compares with exactly what the field held.
                        editingText = inputEditText.getText().toString();
                    }
                }
                break;
            default:
                break;
        }
    }

    private void mentionFeedAuthor(Feed feed) {
        if (inputEditText == null || feed == null || TextUtils.isEmpty(FeedTextUtils.getFeedSummaryName(feed))) {
            return;
        }

        // clear the editing mode if so
        cancelEditing();
        final String atUser = String.format("@%s ", FeedTextUtils.getFeedSummaryName(feed).trim());
        inputEditText.setText(atUser);

        Editable text = inputEditText.getText();
        if (!TextUtils.isEmpty(text)) {
            Selection.setSelection(text, text.length());
        }
        // Focus is requested 200 ms later, after the text change has settled, and the keyboard is
        // kept hidden.
        inputEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                inputEditText.requestFocus();
                UiUtils2.hideSoftKeyboard(inputEditText.getContext(), inputEditText);
            }
        }, 200);
    }

    /**
     * Asks the presenter to flip the favorite flag; the row changes when the presenter reports the
     * update.
     */
    private void toggleFavorite(Feed feed) {
        if (presenter != null) {
            presenter.setFeedFlag(feed, !feed.isFavorite());
        }
    }

    /**
     * The adapter hands over a row's progress views; the bar's tag holds the row's FeedWrapper. A
     * row in RECORDING state starts the recording timer ticks, any other state the playback ticks.
     */
    @Override
    public void onAudioAction(ProgressBar progressBar, TextView audioTime, boolean isMuted) {
        if (audioTime != null) {
            audioProgressBar = progressBar;
            audioTimeText = audioTime;
            FeedWrapper feed = (FeedWrapper) progressBar.getTag();

            if (feed.getState() == FeedState.RECORDING) {
                mainHandler.sendEmptyMessage(MSG_RECORDING_TIMER);
            } else {
                mainHandler.sendEmptyMessage(MSG_PLAYING_TIMER);
            }
        }
    }

    /**
     * Handles actions reported by the adapter's rows. Every case except a deleted signature file
     * ends by hiding the keyboard.
     */
    @Override
    public void onFeedAction(FeedAdapter.ActionType action, FeedWrapper wrapper,
                             View view, Object extra) {

        switch (action) {
            case AUDIO:
                playAudioFeed(wrapper.getFeed());
                break;
            case AVATAR:
                openUserProfile(wrapper);
                break;
            case AVATAR_LONG:
                onAvatarLongPress(wrapper, view);
                break;
            case VIDEO:
                openFeedMedia(wrapper.getFeed());
                break;
            case EXTRA:
                showFeedActionMenu(wrapper, view);
                break;
            case PAGE:
                openPage(wrapper.getFeed(), PageOpenType.NORMAL_PAGE);
                break;
            case ANNOTATE:
                openPage(wrapper.getFeed(), PageOpenType.ANNOTATE_PAGE);
                break;
            case EDIT:
                openPage(wrapper.getFeed(), PageOpenType.EDIT_PAGE);
                break;
            case COMMENT:
                openPage(wrapper.getFeed(), PageOpenType.COMMENT_PAGE);
                break;
            case SHARE:
                shareFeed(wrapper);
                break;
            case EMAIL_RESOURCE:
                openResourceFile(wrapper.getFeed(), (Integer) extra);
                break;
            case EMAIL_RESOURCE_SHARE:
                shareEmailResource(wrapper.getFeed(), ((Integer) extra).intValue());
                break;
            case TODO:
                openTodo(extra);
                break;
            case TODO_ACTIVITIES:
                openTodoActivities(extra);
                break;
            case ALL_PINNED_ITEMS:
                openAllPinnedItems();
                break;
            case NOTE:
                openNoteFeed(wrapper.getFeed());
                break;
            case CONTAINER_LONG:
            case TODO_LONG:
                // Long presses on containers and to-dos open the list's context menu for the
                // pressed view.
                getActivity().openContextMenu(view);
                break;
            case BEGINNING_ADD_MEMBERS:
                // Hands the inner binder of this chat's binder to the delegate.
                if (chatDelegate != null) {
                    UserBinderViewItem vo = (UserBinderViewItem) Parcels.unwrap(super.getArguments().getParcelable(USER_BINDER_VO));
                    chatDelegate.setBinderObject(vo.toUserBinder().getInnerBinder());
                }
                break;
            case BEGINNING_ADD_SERVICE:
                URL url = null;
                try {
                    url = new URL("http://www.vendor.example");
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                UiUtils2.openUrl(BinderAppDelegate.getAppContext(), url);
                break;
            case BEGINNING_EMAIL_TO_BINDER:
                if (presenter != null) {
                    presenter.openBinderEmail();
                }
                break;
            case BEGINNING_EDIT:
                String description = (String) extra;
                showDescriptionEditor(description);
                break;
            // Meet info opens only for meets that have not ended.
            case SHOW_MEET_INFO:
                Userboard meetBoard = wrapper.getFeed().getMeet();
                if (meetBoard != null && !wrapper.getFeed().isMeetEnded()) {
                    UserBinderViewItem userBinderViewItem = new UserBinderViewItem();
                    userBinderViewItem.fromUserBinder(meetBoard);

                    Bundle args = new Bundle();
                    args.putParcelable(USER_BINDER_VO, Parcels.wrap(userBinderViewItem));
                    UiUtils2.startActivityWithTag(getActivity(),
                            Navigator.getActivityClass(8),
                            MeetInfoFragment.class.getName(), args,
                            "meet_info_fragment");
                }
                break;
            // Opens the meet recording from its local content path. Each missing link (meet,
            // recording, path) is logged and nothing opens.
            case PLAY_MEET_RECORDING:
                meetBoard = wrapper.getFeed().getMeet();
                if (meetBoard != null) {

                    Resource resource = meetBoard.getMeetRecord();
                    if (resource != null) {
                        String localUri = resource.getContentPath();
                        if (localUri != null) {
                            UiUtils2.openFile(BinderAppDelegate.getAppContext(),
                                    localUri);
                        } else {
                            Log.e(TAG,
                                    "PLAY_MEET_RECORDING, uri is null");
                        }
                    } else {
                        Log.e(TAG,
                                "PLAY_MEET_RECORDING, recording is null");
                    }
                } else {
                    Log.e(TAG,
                            "PLAY_MEET_RECORDING, meetBoard is null");
                }
                break;
            // If this meet is the current one, the floating meet window goes full screen.
            // Otherwise the join screen opens with the session key filled in, not editable, and
            // meet type 2.
            case JOIN_MEET:
                if (wrapper == null) {
                    Log.e(TAG, "JOIN_MEET, feed is null");
                    break;
                }
                Feed originalFeed = wrapper.getFeed();
                if (originalFeed == null) {
                    Log.e(TAG, "JOIN_MEET, originalFeed is null");
                    break;
                }
                meetBoard = originalFeed.getMeet();
                if (meetBoard != null) {
                    if (MeetManager.isCurrentMeet(meetBoard.getMeetSessionKey())) {
                        MeetFloatManager.getInstance().switchToFullScreen();
                    } else {
                        Bundle args = new Bundle();
                        args.putInt(JoinMeetFragment.ARG_MEET_TYPE, 2);
                        args.putBoolean(JoinMeetFragment.ARG_MEET_ID_EDIT_ENABLE, false);
                        args.putString(JoinMeetFragment.ARG_JOIN_MEET_ID, meetBoard.getMeetSessionKey());
                        UiUtils2
                                .startActivityWithTag(getActivity(),
                                        Navigator.getActivityClass(8),
                                        JoinMeetFragment.class.getName(), args,
                                        JoinMeetFragment.TAG);
                    }
                }
                break;
            // Only clears the flag when the feed is currently a favorite.
            case UNFAVORITE:
                if (wrapper != null) {
                    originalFeed = wrapper.getFeed();
                    if (originalFeed != null && originalFeed.isFavorite()) {
                        if (presenter != null) {
                            presenter.setFeedFlag(originalFeed, false);
                        }
                    }
                }
                break;
            case CANCEL_UPLOADING:
                if (wrapper != null) {
                    confirmCancelUpload(wrapper.getFeed());
                }
                break;
            // The button view's tags 1 to 4 carry the callback name, payload, button text and
            // client id. "bot_account_link" opens the bot's link; "bot_postback" sends the payload
            // back to the bot.
            case MXBUTTON:
                if (wrapper != null) {
                    Log.e(TAG, "MxButton:" + view.getTag(R.id.tag_key_1) + " -- " + view.getTag(R.id.tag_key_2));
                    String callback = (String) view.getTag(R.id.tag_key_1);
                    String payload = (String) view.getTag(R.id.tag_key_2);
                    String text = (String) view.getTag(R.id.tag_key_3);
                    String clientId = (String) view.getTag(R.id.tag_key_4);
                    if ("bot_account_link".equals(callback)) {
                        if (presenter != null) {
                            presenter.openBotAccountLink(wrapper.getFeed());
                        }

                    } else if ("bot_postback".equals(callback)) {
                        if (presenter != null) {
                            presenter.sendBotPostback(wrapper.getFeed(), text, payload, clientId);
                        }
                    } else if ("callback".equals(callback)) {

                    }
                }
                break;
            case SIGN:
                SignatureFile signatureFile = wrapper.getFeed().getFeedSignatureFile();
                // A deleted signature file opens nothing and returns before the keyboard is
                // hidden.
                if (signatureFile.isDeleted()) {
                    return;
                }
                Binder2 binder = wrapper.getFeed().getBoard();
                Navigator.navigateToViewFile(getContext(), binder, signatureFile, false);
                break;
            default:
                break;
        }

        UiUtils2.hideSoftKeyboard(getActivity(), inputEditText);
    }

    /**
     * The dialog carries the feed's object and item id in its arguments; onPositive reads them
     * back. The reference lets replaceFeeds close the dialog when the upload finishes.
     */
    private void confirmCancelUpload(Feed feed) {
        if (feed != null) {
            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
            String message = BinderAppDelegate.getBrandedString(R.string.Msg_confirm_cancel_upload);
            builder.setMessage(message);
            builder.setPositiveButtonRes(R.string.Confirm, this);
            builder.setNegativeButtonRes(R.string.Cancel, this);
            Bundle args = new Bundle();
            args.putString("objectId", feed.getObjectId());
            args.putString("itemId", feed.getItemId());
            builder.addArguments(args);
            cancelUploadDialog = builder.create();
            super.showDialog(cancelUploadDialog, "cancel_uploading_dlg");
        }
    }

    /**
     * Tapping the playing feed stops it. Tapping another feed stops the current one, then
     * downloads the new feed's media; playback starts in openFeedFile when the download callback
     * reports the local file.
     */
    private void playAudioFeed(final Feed feed) {
        if (feed == null) {
            return;
        }
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }

        // Orientation is unlocked only when no recording runs, because a recording holds its own
        // lock.
        if (isPlayingFeed(feed)) {
            mediaPlayer.reset();
            if (!isRecording) {
                UiUtils.lockOrientation(false, getActivity());
            }
            updateFeedState(feed, FeedState.NORMAL);
            playingFeed = null;
        } else {
            if (isAudioPlaying()) {
                mediaPlayer.reset();
                if (!isRecording) {
                    UiUtils.lockOrientation(false, getActivity());
                }
                updateFeedState(playingFeed, FeedState.NORMAL);
            }

            playingFeed = feed;
            // The old callback is reset before a new one is made, so a late result for the
            // previous feed is ignored.
            if (audioPlayerCallback != null) {
                audioPlayerCallback.reset();
                audioPlayerCallback = null;
            }
            audioPlayerCallback = DownloadCallback.create(this);
            audioPlayerCallback.start(playingFeed);
        }
    }

    /**
     * Static nested class that holds the fragment explicitly, so reset can drop it. It downloads
     * the media of one feed and plays it when the feed is still the one chosen for playback.
     */
    private static class DownloadCallback implements EntityBase.ChangeListener {

        private ChatFragment fragment;
        private Feed pendingFeed;

        private DownloadCallback(ChatFragment fragment) {
            this.fragment = fragment;
        }

        public static DownloadCallback create(ChatFragment fragment) {
            return new DownloadCallback(fragment);
        }

        /**
         * Clears both references, which makes any later callback a no-op.
         */
        public void reset() {
            this.fragment = null;
            this.pendingFeed = null;
        }

        /**
         * Marks the feed as downloading, then starts the media download of its chat message for
         * feed type 102 or 260, or for pinned content type 102, when the message has a media file.
         */
        public void start(Feed feed) {
            if (feed == null) {
                return;
            }

            if (fragment != null) {
                fragment.updateFeedState(feed, FeedState.DOWNLOAD);
            }
            this.pendingFeed = feed;
            ChatMessage chatMessage = null;
            int feedType = feed.getType();
            if (feedType == 102) {
                chatMessage = feed.getComment();
            } else if (feedType == 260) {
                chatMessage = feed.getComment();
            } else if (feed.getPinnedContentType() == 102) {
                chatMessage = feed.getComment();
            }
            if (chatMessage != null && chatMessage.hasMediaFile()) {
                chatMessage.downloadMedia(this);
            }
        }

        @Override
        public void onPropertyFailed(String requestId, int errorCode, String errorMessage) {

        }

        /**
         * result is the downloaded file path. Playback starts only if this feed is still
         * playingFeed, and the reset makes the callback fire at most once.
         */
        @Override
        public void onPropertyLoaded(String requestId, String result) {
            Log.d(TAG, "onComplete(), result = {}", result);
            if (fragment != null && pendingFeed != null && pendingFeed.equals(fragment.playingFeed)) {
                fragment.openFeedFile(pendingFeed, result);
                reset();
            }
        }

        @Override
        public void onPropertyProgress(String requestId, long old, long current) {

        }

    }

    /**
     * True only for the loaded feed while the player is actually playing.
     */
    private boolean isPlayingFeed(Feed feed) {
        return feed == playingFeed && mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * Plays the downloaded file. An empty path shows a "Failed" toast. On any error the feed
     * returns to NORMAL and playingFeed is cleared; the player is reset for every error except a
     * missing file, which fails before the player is touched.
     */
    private void openFeedFile(final Feed feed, final String fileName) {
        final Context appContext = BinderAppDelegate.getAppContext();
        if (TextUtils.isEmpty(fileName)) {
            UiUtils2.showLongToastRes(appContext, R.string.Failed);
            return;
        }

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(fileName);
            mediaPlayer.setDataSource(fis.getFD());
            // prepare runs on this thread and returns once the file is ready to start.
            mediaPlayer.prepare();
            if (!isRecording) {
                UiUtils.lockOrientation(true, getActivity());
            }
            mediaPlayer.start();
            updateFeedState(feed, FeedState.PLAYING);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "playAudio()", e);
            playingFeed = null;
            updateFeedState(feed, FeedState.NORMAL);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "playAudio()", e);
            mediaPlayer.reset();
            playingFeed = null;
            updateFeedState(feed, FeedState.NORMAL);
        } catch (SecurityException e) {
            Log.e(TAG, "playAudio()", e);
            mediaPlayer.reset();
            playingFeed = null;
            updateFeedState(feed, FeedState.NORMAL);
        } catch (IllegalStateException e) {
            Log.e(TAG, "playAudio()", e);
            mediaPlayer.reset();
            playingFeed = null;
            updateFeedState(feed, FeedState.NORMAL);
        } catch (IOException e) {
            Log.e(TAG, "playAudio()", e);
            mediaPlayer.reset();
            playingFeed = null;
            updateFeedState(feed, FeedState.NORMAL);
        } finally {

            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        // Set after the try block, so the listener is in place for any later start.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.reset();
                updateFeedState(feed, FeedState.NORMAL);
                playingFeed = null;
                mainHandler.removeMessages(MSG_PLAYING_TIMER);

                // On completion the player is reset, the ticks stop, and the next voice message
                // from the same sender plays.
                playNextFeed(feed);
            }
        });

    }

    /**
     * Keeps playing while the next feed has the same actor id: three voice notes in a row from one
     * sender play back to back, and a different sender ends the run and unlocks the orientation.
     */
    private void playNextFeed(Feed feed) {
        Feed nextFeed = feedAdapter.getNextFeed(feed);
        if (nextFeed != null && feed != null && TextUtils.equals(nextFeed.getActorId(), feed.getActorId())) {
            playAudioFeed(nextFeed);
        } else {
            if (!isRecording) {
                UiUtils.lockOrientation(false, getActivity());
            }
        }
    }

    /*
     * Triggered when long press on chat item's avatar.
     */
    private void onAvatarLongPress(FeedWrapper feed, View view) {
        // Ignored while recording. An external long-click callback, if set, receives the actor's
        // unique id and takes over. Otherwise other people's avatars start a reply mention, and
        // the text layout is shown.
        if (feed == null) {
            return;
        }
        if (isRecording) {
            return;
        }

        if (MeetUiSettings.getUserAvatarLongClickCallback() != null) {
            BinderMember user = feed.getFeed().getActor();
            MeetUiSettings.getUserAvatarLongClickCallback().onLongClick(user != null ? user.getUniqueId() : null, null);
            return;
        }

        if (!feed.isMine()) {
            mentionFeedAuthor(feed.getFeed());
        }

        sendTextLayout.setVisibility(View.VISIBLE);
    }


    /**
     * Only feeds of type 200 with a playable page are handled. The first playable page opens from
     * its local resource path, given the file source prefix, or else from its URL.
     */
    private void openFeedMedia(Feed feed) {
        if (feed == null || !hasPlayableContent(feed) || feed.getType() != 200) {
            // only handle group video
            return;
        }
        Page2 page = getFirstPlayablePage(feed);
        if (page != null) {
            String fileName = page.getResourcePath();
            if (TextUtils.isEmpty(fileName)) {
                fileName = page.getUrl();
            } else {
                fileName = ImageSource.FILE.wrap(fileName);
            }
            if (!TextUtils.isEmpty(fileName)) {
                stopPlayback();
                int pageType = page.getPageType();
                // Page types 30 and 70 open as a file with the page's name, and type 40 opens as
                // audio; other types open nothing.
                if (pageType == 30 || pageType == 70) {
                    UiUtils2.openFileWithName(BinderAppDelegate.getAppContext(), fileName, page.getName());
                } else if (pageType == 40) {
                    UiUtils2.openAudio(BinderAppDelegate.getAppContext(), fileName);
                }
            }

        }

    }

    /**
     * True for type 200 when any page is playable, and for type 260 when the chat message has
     * media with a positive duration.
     */
    private boolean hasPlayableContent(Feed feed) {
        boolean result = false;
        if (feed != null) {
            int feedType = feed.getType();
            if (feedType == 200) {
                List<Page2> pages = feed.getPages();
                if (pages != null) {
                    for (Page2 page : pages) {
                        if (page != null && page.isPlayable()) {
                            result = true;
                            break;
                        }
                    }
                }
            } else if (feedType == 260) {
                ChatMessage chatMessage = feed.getComment();
                if (chatMessage.hasMediaFile() && chatMessage.getMediaDuration() > 0) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * First non-null playable page of a type 200 feed, else null.
     */
    private Page2 getFirstPlayablePage(Feed feed) {
        if (feed == null) {
            return null;
        }
        if (feed.getType() == 200) {
            List<Page2> pages = feed.getPages();
            if (pages != null) {
                for (Page2 page : pages) {
                    if (page != null && page.isPlayable()) {
                        return page;
                    }
                }
            }
        }
        return null;
    }

    private enum PageOpenType {
        NORMAL_PAGE, COMMENT_PAGE, ANNOTATE_PAGE, RECORDING_PAGE, EDIT_PAGE
    }

    /**
     * A feed with no first page opens its file. Otherwise the first non-deleted page opens; if
     * every page is deleted, the loop leaves the last page selected, and an empty list gives null,
     * which opens nothing.
     */
    private void openPage(Feed feed, PageOpenType type) {
        if (feed != null) {
            List<Page2> pages = null;
            Page2 page = feed.getFirstPage();
            if (page == null) {
                BinderFile file = feed.getFile();
                openPageEntity(feed, type, file);
            } else {
                pages = feed.getPages();

                Page2 pageEntity = null;
                if (pages != null) {
                    for (int i = 0; i < pages.size(); i++) {
                        pageEntity = pages.get(i);
                        if (pageEntity != null && !pageEntity.isDeleted()) {
                            break;
                        }
                    }
                }

                openPageEntity(feed, type, pageEntity);
            }
        }
    }

    /**
     * Only Page2 and BinderFile targets are opened, and only when the feed has a board. Audio
     * stops before navigating away.
     */
    private void openPageEntity(Feed feed, PageOpenType type, EntityBase targetEntity) {
        if (feed == null || type == null) {
            return;
        }
        if (targetEntity == null || !(targetEntity instanceof Page2 || targetEntity instanceof BinderFile)) {
            return;
        }

        Binder2 binder = feed.getBoard();

        if (targetEntity != null && binder != null) {
            stopPlayback();
            switch (type) {
                case ANNOTATE_PAGE:
                    Navigator.navigateToAnnotationAtPageView(getActivity(), binder, targetEntity, false);
                    break;
                case COMMENT_PAGE:
                    Navigator.navigateToCommentAtPageView(getActivity(), binder, null, targetEntity);
                    break;
                case NORMAL_PAGE:
                    Navigator.navigateToPageView(getActivity(), binder, targetEntity);
                    break;
                case RECORDING_PAGE:
                    Navigator.navigateToAutoRecordingAtPageView(getActivity(), binder, targetEntity);
                    break;
                case EDIT_PAGE:
                    Navigator.navigateToEditAtPageView(getActivity(), binder, targetEntity, false);
                    break;
                default:
                    break;
            }
        }
    }

    private void shareFeed(FeedWrapper feed) {
        if (feed != null) {
            Feed originalFeed = feed.getFeed();
            if (presenter != null) {
                presenter.shareFeed(originalFeed);
            }
        }
    }

    /**
     * The presenter may take over the share URLs; if it returns true, nothing else happens.
     * Otherwise the shared ShareController is reset and configured with this activity, the
     * presenter as page source and the feed, then shows its options.
     */
    @Override
    public void showFeedInfo(Feed feed, String viewUrl, String pictureUrl, String downloadUrl) {
        if (presenter == null) {
            return;
        }
        if (presenter.forwardShareUrls(viewUrl, pictureUrl, downloadUrl)) {
            return;
        }

        ShareController.getInstance().release();
        ShareController.getInstance().setDataProvider((PageListSource) presenter);
        ShareController.getInstance().setActivity(getActivity());
        // The annotation option depends on the presenter returning a non-empty page list for the
        // feed's first page.
        boolean hasAnnotation = false;
        Page2 firstPage = feed.getFirstPage();
        if (firstPage != null) {
            hasAnnotation = ((PageListSource) presenter).getPages(firstPage).size() > 0;
        }
        ShareController.getInstance().setSource(feed);
        ShareController.getInstance().showShareOptions(PageUtils.allSamePageType(feed.getPages()),
                hasAnnotation,
                viewUrl,
                1);
    }

    @Override
    public void onPagesShareFailed(int errorCode, String errorMessage) {
        if (presenter != null && !presenter.forwardShareError(errorCode, errorMessage)) {
            UiUtils2.showLongToastRes(BinderAppDelegate.getAppContext(), R.string
                    .Pages_are_not_ready_for_sharing_Please_try_again);
        }
    }

    @Override
    public void onDownloadFailed(int errorCode, String errorMessage) {

    }

    /**
     * Same flow as showFeedInfo, but the source is the feed's resource and the options are fixed:
     * single type, no annotation.
     */
    @Override
    public void updateFeedInfo(Feed feed, String viewUrl, String pictureUrl, String downloadUrl) {
        if (presenter == null) {
            return;
        }

        if (presenter.forwardShareUrls(viewUrl, pictureUrl, downloadUrl)) {
            return;
        }
        ShareController.getInstance().release();
        ShareController.getInstance().setDataProvider((PageListSource) presenter);
        ShareController.getInstance().setActivity(getActivity());
        ShareController.getInstance().setSource(feed.getResource());
        ShareController.getInstance().showShareOptions(true, false,
                viewUrl, 2);
    }

    @Override
    public void onResourceShareFailed(int errorCode, String errorMessage) {
        if (presenter != null && !presenter.forwardShareError(errorCode, errorMessage)) {
            UiUtils2.showLongToastRes(BinderAppDelegate.getAppContext(), R.string
                    .Resource_are_not_ready_for_sharing_Please_try_again);
        }
    }

    /**
     * For email only
     */
    private void openResourceFile(Feed feed, Integer position) {
        // Email attachments only: the attachment at the given position opens in the page viewer
        // when it has a file.
        Resource resource = getResourceAt(feed, position);
        if (resource == null) {
            Log.e(TAG, "No resource");
            return;
        }

        BinderFile file = resource.getResourceFile();
        if (file != null) {
            Navigator.navigateToPageView(getActivity(), feed.getBoard(), file);
        }
    }

    /**
     * A null feed or negative position gives null, and so does a position at or past the end;
     * position 2 of a 2-item list returns null.
     */
    private Resource getResourceAt(Feed feed, int position) {
        if (feed == null || position < 0) {
            return null;
        }
        Resource resource = null;
        List<Resource> list = feed.getEmailAttachments();
        if (position < list.size()) {
            resource = list.get(position);
        }
        return resource;
    }

    /**
     * Shares the email attachment at the given position through the presenter.
     */
    private void shareEmailResource(Feed feed, int pos) {
        if (feed == null) {
            Log.e(TAG, "onEmailResourceShareClick(), feed is null");
            return;
        }

        List<Resource> resources = feed.getEmailAttachments();
        if (resources != null) {
            Resource resource = getResourceAt(feed, pos);
            sendResource(feed, resource);
        }
    }

    private void sendResource(Feed feed, Resource msg) {
        if (presenter != null) {
            presenter.shareResource(feed, msg);
        }
    }

    /**
     * The adapter passes the to-do as extra.
     */
    private void openTodo(Object extra) {
        if (chatDelegate != null) {
            chatDelegate.showTodo((Todo2) extra);
        }
    }

    private void openTodoActivities(Object extra) {
        if (chatDelegate != null) {
            chatDelegate.onTodoUpdated((Todo2) extra);
        }
    }

    private void openAllPinnedItems() {
    }

    /**
     * Opens the feed's page in recording mode and drops the popup reference.
     */
    private void openNoteFeed(Feed feed) {
        if (feed != null) {
            openPage(feed, PageOpenType.RECORDING_PAGE);
            feedActionPopup = null;
        }
    }

    /**
     * Shows the binder's email address screen in the host activity.
     */
    @Override
    public void showBinderEmail(String emailAddress) {

        Bundle args = new Bundle();
        args.putString("binder_email", emailAddress);

        UiUtils2.startActivityWithFragmentName(getActivity(),
                Navigator.getActivityClass(8),
                EmailAddressFragment.class.getName(),
                args);
    }

    /**
     * Only uploaded feeds get the popup. The popup's tag holds the wrapper, which comes back as
     * extra in onAction.
     */
    private void showFeedActionMenu(FeedWrapper wrapper, View view) {
        if (wrapper == null || wrapper.getFeed() == null) {
            return;
        }
        Feed feed = wrapper.getFeed();
        if (feed == null || !feed.isUploaded()) {
            return;
        }

        // The items come from the bitmask built by buildFeedActionConfig; each bit matches a case
        // in the listener below.
        feedActionPopup = new ActionPopupMenu(view);
        feedActionPopup.setTag(wrapper);
        int config = buildFeedActionConfig(wrapper);
        feedActionPopup.addMenuItems(config);
        feedActionPopup.setListener(new ActionPopupMenu.OnActionListener() {
            @Override
            public void onAction(int actionType, Object extra) {
                FeedWrapper wrapper = (FeedWrapper) extra;
                if (wrapper == null) {
                    return;
                }

                switch (actionType) {
                    case 1: // share
                        // Share sends the feed's resource when it has one and otherwise goes
                        // through shareFeed.
                        if (wrapper.hasResource()) {
                            Feed feed = wrapper.getFeed();
                            if (feed != null) {
                                sendResource(feed, feed.getResource());
                            }
                        } else {
                            shareFeed(wrapper);
                        }

                        break;

                    case 2: // copy / move
                        copyOrMoveFeed(wrapper.getFeed());
                        break;
                    case 4: // delete
                        confirmDeletePages(wrapper.getFeed());
                        break;
                    case 8: // annotate
                        annotateFeed(wrapper.getFeed());
                        break;
                    case 16: // comment
                        commentOnFeed(wrapper.getFeed());
                        break;
                    case 32: // note
                        openNoteFeed(wrapper.getFeed());
                        break;
                    case 64: // start meet
                        startMeetFromFeed(wrapper.getFeed());
                        break;
                    case 128: // add to-do
                        addTodoFromFeed(wrapper.getFeed());
                        break;
                    // The wrapper is kept until storage permission is settled;
                    // onRequestPermissionsResult calls requestStoragePermissionAndShare again
                    // after a grant.
                    case 512: // download
                        pendingDownloadFeed = wrapper;
                        requestStoragePermissionAndShare();
                        break;
                    case 1024: // edit
                        editFeedPages(wrapper.getFeed());
                        break;
                    // Sets up ShareController the same way as showFeedInfo, but lets the user
                    // choose whether annotations are included.
                    case 2048: // share with annotation choice
                        ShareController.getInstance().release();
                        ShareController.getInstance().setDataProvider((PageListSource) presenter);
                        ShareController.getInstance().setActivity(getActivity());
                        ShareController.getInstance().setSource(wrapper.getFeed());
                        ShareController.getInstance().promptAnnotationChoice();
                        break;
                    case 8192: // favorite
                        toggleFavorite(wrapper.getFeed());
                        break;
                    case 32768: // location
                        PageUtils.copyLocationAddress(wrapper.getFeed().getFirstPage());
                        break;
                    default:
                        break;
                }
            }
        });

        feedActionPopup.show();
    }

    /**
     * Builds the popup bitmask. The bits match the listener cases: 1 share, 2 copy or move, 4
     * delete, 8 annotate, 16 comment, 32 note, 64 meet, 128 to-do, 512 download, 1024 edit, 8192
     * favorite, 32768 location. View types not listed keep -1.
     */
    private int buildFeedActionConfig(FeedWrapper wrapper) {
        int config = -1;
        if (canWriteFeeds()) {
            boolean canSaveToAlbum = PageUtils.allMedia(wrapper.getFeed().getPages());
            boolean hasShare = FeatureFlags.getInstance().isShareVisible();
            boolean hasTodo = FeatureFlags.getInstance().isTodoVisible();
            switch (wrapper.getViewType()) {
                case 2:
                case 15: {
                    config = 8192;
                    canSaveToAlbum = false;
                    break;
                }

                // With write access, type 4 starts from 6 (copy or move plus delete). With
                // download, share and favorite on but to-do and pin off, the result is 6 | 512 | 1
                // | 8192 = 8711.
                case 4: {
                    config = 6;
                    if (SdkFeatures.isDownloadEnabled()) {
                        config |= 0x200;
                    }
                    if (hasShare) {
                        config |= 1;
                    }
                    if (hasTodo) {
                        config |= 0x80;
                    }
                    if (com.belrazo.binder.ui.feature2.FeatureFlags.getInstance().isEnabled(R.bool.enable_pin_feature)) {
                        config |= 0x1000;
                    }
                    // Favorite is always added for this type when the user can write.
                    config |= 0x2000;
                    break;
                }

                case 5: {
                    config = 6;
                    if (SdkFeatures.isDownloadEnabled()) {
                        config |= 0x200;
                    }
                    if (hasShare) {
                        config |= 1;
                    }
                    if (hasTodo) {
                        config |= 0x80;
                    }
                    if (com.belrazo.binder.ui.feature2.FeatureFlags.getInstance().isEnabled(R.bool.enable_pin_feature)) {
                        config |= 0x1000;
                    }
                    config |= 0x2000;
                    break;
                }

                // 8198 is 8192 | 4 | 2: favorite, delete and copy or move. These types do not get
                // the download bit below.
                case 7:
                case 10: {
                    config = 8198;
                    canSaveToAlbum = false;
                    break;
                }

                // Type 8 adds the location bit when its first page has a location address.
                case 8: {
                    config = 6;
                    if (hasShare) {
                        config |= 1;
                    }
                    if (hasTodo) {
                        config |= 0x80;
                    }
                    if (com.belrazo.binder.ui.feature2.FeatureFlags.getInstance().isEnabled(R.bool.enable_pin_feature)) {
                        config |= 0x1000;
                    }
                    config |= 0x2000;

                    Page2 page = null;
                    if (wrapper.getFeed().getPages().size() > 0) {
                        page = wrapper.getFeed().getPages().get(0);
                    }
                    String locationAddress = PageUtils.getLocationAddress(page);
                    if (!TextUtils.isEmpty(locationAddress)) {
                        config |= 0x8000;
                    }
                    break;
                }

                // Type 9 starts from 16384 and adds download and share when they are enabled.
                case 9: {
                    config = 16384;
                    if (SdkFeatures.isDownloadEnabled()) {
                        config |= 0x200;
                    }
                    if (hasShare) {
                        config |= 1;
                    }
                    break;
                }

                case 12: {
                    config = 6;
                    if (hasShare) {
                        config |= 1;
                    }
                    if (hasTodo) {
                        config |= 0x80;
                    }
                    if (com.belrazo.binder.ui.feature2.FeatureFlags.getInstance().isEnabled(R.bool.enable_pin_feature)) {
                        config |= 0x1000;
                    }
                    config |= 0x2000;
                    break;
                }

                default:
                    break;
            }

            // Feeds whose pages are all media get download when it is enabled, unless a case above
            // turned that off. An OR with -1 stays -1.
            if (canSaveToAlbum && SdkFeatures.isDownloadEnabled()) {
                config |= 0x200;
            }

        } else {
            // Read-only users get at most copy or move, favorite and location.
            switch (wrapper.getViewType()) {
                case 2:
                case 15: {
                    config = 8192;
                    break;
                }

                case 4:
                case 5: {
                    config = 2;
                    break;
                }

                case 7:
                case 10: {
                    config = 8194;
                    break;
                }

                case 8:
                case 12: {
                    config = 2;
                    Page2 page = null;
                    if (wrapper.getFeed().getPages().size() > 0) {
                        page = wrapper.getFeed().getPages().get(0);
                    }
                    int type = -1;
                    if (page != null) {
                        type = page.getPageType();
                    }
                    // Read-only location needs the first page to be of page type 90.
                    if (type == 90) {
                        config |= 0x8000;
                    }
                    break;
                }

                case 9: {
                    config = 16384;
                    break;
                }

                default:
                    break;
            }
        }

        // Non-positive values collapse to -1.
        if (config <= 0) {
            config = -1;
        }
        return config;
    }

    /**
     * The presenter keeps the to-do until the forward-binder picker returns, opened with page
     * choice mode 1, pages shown, the current binder hidden and action id 115.
     */
    public void forwardTodo(Todo2 todo2) {
        if (todo2 == null) {
            return;
        }

        if (presenter != null) {
            presenter.setForwardTodo(todo2);

            Bundle args = new Bundle();
            args.putInt("page_choice_mode", 1);
            args.putBoolean("show_create_binder", com.belrazo.binder.ui.feature2.FeatureFlags.getInstance().isEnabled(R.bool.enable_create_binder));
            args.putBoolean("show_current_binder", false);
            args.putBoolean("show_pages", true);
            args.putInt("action_id", 115);
            UiUtils2.startActivityWithTag(getActivity(),
                    Navigator.getActivityClass(8),
                    ForwardBinderFragment.class.getName(), args,
                    "forward_binder_fragment");
        }
    }

    public void showDescriptionEditor(String description) {
        // DialogFragment.show() will take care of adding the fragment
        // in a transaction. We also want to remove any currently showing
        // dialog, so make our own transaction and take care of that here.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("descriptionEditor");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        EditTextDialog newFragment = EditTextDialog.newInstance(description);
        // The presenter is given to the new dialog here; onActivityCreated gives it again after a
        // re-creation, finding the dialog by the same tag.
        newFragment.setPresenter(presenter);

        newFragment.show(ft, "descriptionEditor");
    }

    /**
     * The dialog carries the feed's ids. onPositive deletes through the presenter when its tag is
     * delete_pages_dlg.
     */
    private void confirmDeletePages(Feed feed) {
        if (feed != null) {
            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
            String message = BinderAppDelegate.getBrandedString(R.string.Pages_related_with_this_file_also_will_be_deleted);
            builder.setMessage(message);
            builder.setPositiveButtonRes(R.string.Delete, this);
            builder.setNegativeButtonRes(R.string.Cancel, this);
            Bundle args = new Bundle();
            args.putString("objectId", feed.getObjectId());
            args.putString("itemId", feed.getItemId());
            builder.addArguments(args);
            super.showDialog(builder.create(), "delete_pages_dlg");
        }
        feedActionPopup = null;
    }

    /**
     * Both dialogs rebuild a Feed holding only the object and item id from their arguments, so
     * they work even when the original Feed object is gone.
     */
    @Override
    public void onPositive(AlertDialogFragment dialog) {
        String tag = dialog.getTag();
        if ("delete_pages_dlg".equals(tag)) {
            if (presenter != null) {
                Bundle args = dialog.getArguments();
                String objId = args.getString("objectId");
                String itemId = args.getString("itemId");

                Feed feed = new Feed();
                feed.setObjectId(objId);
                feed.setItemId(itemId);

                presenter.deleteFeed(feed);
            }
        } else if ("cancel_uploading_dlg".equals(tag)) {
            // Cancels the upload of the feed named by the dialog's ids.
            if (presenter != null) {
                Bundle args = dialog.getArguments();
                String objId = args.getString("objectId");
                String itemId = args.getString("itemId");
                Feed feed = new Feed();
                feed.setObjectId(objId);
                feed.setItemId(itemId);
                presenter.cancelUploading(feed);
            }
        }
    }

    private void editFeedPages(Feed feed) {
        if (feed != null) {
            openPage(feed, PageOpenType.EDIT_PAGE);
            feedActionPopup = null;
        }
    }

    private void annotateFeed(Feed feed) {
        if (feed != null) {
            openPage(feed, PageOpenType.ANNOTATE_PAGE);
            feedActionPopup = null;
        }
    }

    private void commentOnFeed(Feed feed) {
        if (feed != null) {
            openPage(feed, PageOpenType.COMMENT_PAGE);
            feedActionPopup = null;
        }
    }

    /**
     * Playback stops first, then the feed's meet board is started or joined.
     */
    private void startMeetFromFeed(Feed feed) {
        if (feed != null) {
            // quit audio player
            stopPlayback();
            Userboard meetBoard = feed.getMeet();
            startScheduledMeet(meetBoard);
            feedActionPopup = null;
        }
    }

    /**
     * Does nothing when a meet is already in progress, or when the board is missing or not a meet.
     * A meet already running is joined; otherwise the scheduled meet is started.
     */
    public void startScheduledMeet(Userboard meetBoard) {

        if (MeetManager.isMeetInProgress()) {
            Log.w(TAG, "startScheduledMeet(), meet already started!");
            return;
        }

        if (meetBoard == null || !meetBoard.isMeet()) {
            Log.w(TAG,
                    "startScheduledMeet(), the parameter is invalid!");
            return;
        }
        if (meetBoard.isInProgress()) {
            if (presenter != null) {
                presenter.joinMeet(meetBoard);
            }
        } else {
            if (presenter != null) {
                presenter.startScheduledMeet(meetBoard);
            }
        }
    }

    private void addTodoFromFeed(Feed feed) {
        if (feed != null) {
            showAddTodoDialog(feed);
            feedActionPopup = null;
        }

    }

    /**
     * Asks for a to-do name with the soft keyboard shown at once. Both buttons hide the keyboard,
     * and an empty name creates nothing.
     */
    private void showAddTodoDialog(final Feed originalFeed) {

        if (originalFeed == null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                R.style.MXAlertDialog);
        builder.setTitle(R.string.Add_a_To_Do_item);
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.dialog_with_edit, null);
        final EditText etTodoName = (EditText) view.findViewById(R.id.editText);
        builder.setView(view);
        builder.setPositiveButton(R.string.Done, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                UiUtils2.hideSoftKeyboard(getActivity(), etTodoName);
                String todoName = etTodoName.getText().toString();
                if (!TextUtils.isEmpty(todoName) && presenter != null) {
                    presenter.createTodoFromFeed(originalFeed, todoName);
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                UiUtils2.hideSoftKeyboard(getActivity(), etTodoName);

            }
        });

        Dialog dlg = builder.create();
        // Makes the keyboard appear as soon as the dialog opens.
        dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dlg.show();


    }

    /**
     * lacksPermission returns true when write storage access is missing; in that case the request
     * goes through the delegate and the method returns, to be called again on a grant. Otherwise
     * the pending feed is downloaded as a resource or as pages, and each callback clears it.
     */
    public void requestStoragePermissionAndShare() {
        boolean isGranted = UiUtils.lacksPermission(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE");
        if (isGranted) {
            Log.i(TAG, "Request <WRITE_EXTERNAL_STORAGE> permission");
            if (chatDelegate != null) {
                chatDelegate.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, PERMISSION_WRITE_EXTERNAL_STORAGE);
            }
            return;
        }


        if (pendingDownloadFeed != null) {
            DownloadUtils.downloadFeed(getActivity(), (PageListSource) presenter,
                    pendingDownloadFeed.getFeed(), new DownloadUtils.DownloadCallback() {
                        @Override
                        public void onResource(String localPath, Resource r) {
                            if (presenter != null) {
                                presenter.downloadResource(localPath, r);
                            }
                            pendingDownloadFeed = null;
                        }

                        @Override
                        public void onPages(String localPath,
                                            List<Page2> pages, boolean isPdf) {
                            if (presenter != null) {
                                presenter.downloadPages(localPath, pages, isPdf);
                            }
                            pendingDownloadFeed = null;
                        }
                    });
        }
    }

    /**
     * A feed with a resource uses the copy-resource action (119) and parks the feed in the
     * presenter; otherwise the pages are parked and the copy-pages action (118) is used. The
     * current binder is offered as a target only to users who can write.
     */
    private void copyOrMoveFeed(Feed feed) {
        feedActionPopup = null;

        if (feed != null) {

            Bundle args = new Bundle();
            args.putString("sourceBoardId", getBinderId());
            if (feed.getResource() != null) {
                args.putString("action_type", "action_copy_feed_resource");
                args.putInt("action_id", 119);
                if (presenter != null) {
                    presenter.setPendingFeed(feed);
                }
            } else {
                args.putString("action_type", "action_copy_pages");
                args.putInt("action_id", 118);
                List<Page2> pages = feed.getPages();
                if (presenter != null) {
                    presenter.setPendingPages(pages);
                }
            }

            args.putBoolean("only_show_folders", true);
            args.putBoolean("show_create_binder", com.belrazo.binder.ui.feature2.FeatureFlags.getInstance().isEnabled(R.bool.enable_create_binder));
            args.putBoolean("show_current_binder", canWriteFeeds());

            args.putParcelable(USER_BINDER_VO, super.getArguments().getParcelable(USER_BINDER_VO));
            // When copying to other binders is allowed the binder picker opens; otherwise the
            // folder picker opens, with the flag that asks it to go straight to folder selection.
            if (FeatureFlags.getInstance().isCopyMoveToOtherBinderAllowed()) {
                UiUtils2.startActivityWithTag(getActivity(),
                        Navigator.getActivityClass(8),
                        SelectBinderFragment.class.getName(),
                        args, "select_binder_fragment");
            } else {
                args.putBoolean("arg_jump_to_select_folder_fragment", true);

                UiUtils2.startActivityWithTag(getActivity(),
                        Navigator.getActivityClass(8),
                        SelectFolderFragment.class.getName(),
                        args, SelectFolderFragment.TAG);
            }
        }
    }

    /**
     * After a copy into another binder, with the jump flag on, the chat session's copy-move
     * listener receives the mapped binder when set; otherwise the delegate switches to that
     * binder.
     */
    @Override
    public void onCopySucceeded(final Userboard result, boolean isCurrentBinder) {
        UiUtils2.showShortToastRes(BinderAppDelegate.getAppContext(),
                R.string.Copied_Successfully);
        if (!isCurrentBinder && com.belrazo.binder.ui.feature2.FeatureFlags.getInstance().isEnabled(R.bool.enable_jump_after_copy_resource)) {
            ChatSessionImpl chatSession = ChatClientImpl.getInstance()
                    .getChatSession();
            if (chatSession != null && chatSession.getCopyMoveFileEventListener() != null) {
                chatSession.getCopyMoveFileEventListener()
                        .onFileCopyMoveDone(DataMapper.mapUserBinderToChat(result));
            } else if (chatDelegate != null) {
                chatDelegate.setBinder(result);
            }
        }
    }

    @Override
    public void onCopyFailed() {
        UiUtils2.showShortToastRes(BinderAppDelegate.getAppContext(),
                R.string.Failed_to_copy);
    }

    /**
     * Unchecks the add button and closes the panel when the import fragment closes itself.
     */
    @Override
    public void onFileImportClosed() {
        addButton.setChecked(false);
        updateChatButtons();
    }

    /**
     * Prepares a new recording file and shows the recording views. The presenter then creates the
     * placeholder feed and calls startRecording. A null path is logged, and the steps still run.
     */
    private void preStartRecording() {
        Log.d(TAG, "preStartRecording");

        VoiceRecorder.getInstance().prepareFile();

        String path = VoiceRecorder.getInstance().getFilePath();

        if (path == null) {
            Log.e(TAG, "getRecordAbsPath() returns null");
        }

        updateRecordingViews(true);

        if (presenter != null) {
            presenter.startRecording(path);
        }
    }

    @Override
    public void downloadFile(String downloadUrl, String subPath) {
        DownloadUtils.downloadFile(getActivity(), Uri.parse(downloadUrl.toString()), subPath);
    }

    /**
     * Only feeds of this board are handled. The selection is the adapter count minus the feed's
     * position, so a count of 50 and a position of 3 select row 47. It is posted 50 ms later,
     * after the adapter change.
     */
    @Override
    public void scrollToFeed(Feed feed) {
        if (feed != null && feed.getBoardId().equals(getUserBinder().getBoardId())) {
            final int position = feedAdapter.findFeedPosition(feed.getItemId());
            feedAdapter.notifyDataSetChanged();
            feedAdapter.isTodoAddOrDelete(position);
            chatListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (feedAdapter != null) {
                        int lastItemPossition = feedAdapter.getCount();
                        int listPosition = lastItemPossition - position;
                        chatListView.setSelection(listPosition);
                    }
                }
            }, 50);
        } else {
            Log.w(TAG, "scrollToFeed: not this binder, skip!");
        }
    }

    /**
     * Only the first grant result is checked. A grant resumes the pending download or the
     * open-in-binder step; a denial does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_WRITE_EXTERNAL_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestStoragePermissionAndShare();
                }
                break;
            case PERMISSION_READ_EXTERNAL_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openBinderFromArguments();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void openMeet(String meetSessionKey) {
        Bundle args = new Bundle();
        Context context = getContext();
        Navigator.navigateToLiveMeet(context, args);
    }

    /**
     * The load-more footer spinner doubles as the sync indicator.
     */
    @Override
    public void showSyncing() {
        if (loadMoreProgress != null) {
            loadMoreProgress.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void hideSyncing() {
        if (loadMoreProgress != null) {
            loadMoreProgress.setVisibility(View.GONE);
        }

    }

    /**
     * Re-sets the adapter's own feeds without the old placeholder, so the unread marker is
     * recomputed from the binder's current unread state. Then it updates the badge and scrolls
     * like showFeeds, without the open-in-binder step.
     */
    @Override
    public void onRefresh() {
        if (feedAdapter != null) {
            Userboard binder = getUserBinder();
            if (binder != null) {
                boolean isUnWatched = binder.getFeedUnreadCount() > 0;
                feedAdapter.setFeeds(feedAdapter.getFeedsWithoutPlaceholder(), isUnWatched ? binder
                        .getLastFeedTimestamp() : 0);
            }
            feedAdapter.notifyDataSetChanged();

            chatListView.setHeaderDividersEnabled(false);
        }

        chatListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateUnreadIndicator();
            }
        }, 1000);

        scrollToFeed(initialFeed);
    }

    /**
     * Write access as reported by the presenter; false when there is no presenter.
     */
    private boolean canWriteFeeds() {
        return presenter != null ? presenter.isEnabled() : false;
    }

    @Override
    public void onMembersChanged() {
        if (feedAdapter != null) {
            feedAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A positive count shows the banner with a plural text; zero or less hides it.
     */
    @Override
    public void showPendingInvites(int number) {

        if (pendingInvitesHolder != null) {
            pendingInvitesHolder.setVisibility((number > 0) ? View.VISIBLE : View.GONE);
        }
        if (pendingInvitesText != null && number > 0) {
            pendingInvitesText.setText(
                    BinderAppDelegate.getQuantityString(
                            R.plurals.FR_pending_invites, number, new Object[]{Integer.valueOf(number)}));
        }
    }

    @Override
    public void showPendingDocuments(int number) {
        Log.i(TAG, "showPendingDocuments() called with: pendingDocumentsCount = {}", number);
        if (pendingDocumentsHolder != null) {
            pendingDocumentsHolder.setVisibility((number > 0) ? View.VISIBLE : View.GONE);
        }
        if (pendingDocumentsText != null && number > 0) {
            pendingDocumentsText.setText(getResources().getQuantityString(R.plurals.number_documents_need_your_signature, number, number));
        }
    }

    /**
     * Entering edit mode forces text mode and shows the Cancel and Save bar in place of the send
     * and add buttons. Leaving restores the add button and the 44 dp margin.
     */
    private void setEditMode(boolean visible) {
        if (visible) {
            onVoiceButtonClicked(false);
            editChatLayout.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.GONE);
            addButton.setVisibility(View.GONE);
        } else {
            // Send visibility is not restored here; the text watcher sets it on the next text
            // change.
            editChatLayout.setVisibility(View.GONE);
            addButton.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) sendTextLayout
                    .getLayoutParams();
            layoutParams.setMargins(0, 0, UiUtils2.dpToPx(getActivity(), 44.0f), 0);
            sendTextLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * Does nothing unless an edit is in progress. The row removed when editing began is put back
     * through refreshFeed.
     */
    private void cancelEditing() {
        if (editingFeed != null) {
            setEditMode(false);
            if (feedAdapter != null) {
                feedAdapter.refreshFeed(editingFeed);
            }
            // editingFeed is cleared before the field is emptied, so the text watcher that setText
            // triggers sees no edit and shows the add and voice buttons again.
            editingFeed = null;
            editingText = null;

            if (inputEditText != null) {
                inputEditText.setText("");
            }
        }
    }

    @Override
    public void openTimeline() {
        Navigator.navigateToTimeline(getContext(), (Intent) null);
    }

    /**
     * The hold hint and the recording layout take turns: one is visible whenever the other is
     * hidden.
     */
    private void updateRecordingViews(boolean recording) {
        if (recording) {
            recordHoldInfo.setVisibility(View.GONE);
            voiceRecordLayout.setVisibility(View.VISIBLE);
        } else {
            recordHoldInfo.setVisibility(View.VISIBLE);
            voiceRecordLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Updates the voice button look: 101 text mode, 102 voice mode,
     * 103 record button pressed, 104 recording locked.
     */
    private void updateVoiceButtonState(int action) {
        if (voiceButton == null) {
            return;
        }
        switch (action) {
            case 101:
                voiceButton.setBackgroundDrawable(null);
                voiceButton.setColorFilter(null);
                voiceButton.setImageResource(R.drawable.chat_action_record);
                break;

            case 102:
                voiceButton.setBackgroundDrawable(null);
                voiceButton.setColorFilter(BrandingManager.getInstance().getBrandingColorFilter());
                voiceButton.setImageResource(R.drawable.chat_action_record);
                break;
            // The pressed state gives the button the same branded circle and tint as the floating
            // overlay.
            case 103:
                voiceButton.setImageResource(R.drawable.chat_action_record);
                Drawable bgDrawable = getResources().getDrawable(R.drawable.blue_circle_bg);
                bgDrawable.setColorFilter(BrandingManager.getInstance().getBrandingColorFilter());
                voiceButton.setBackgroundDrawable(bgDrawable);
                voiceButton.setColorFilter(BrandingManager.getInstance().getBrandingForegroundColorFilter());
                break;
            case 104:
                voiceButton.setImageResource(R.drawable.chat_record_stop);
                voiceButton.setBackgroundDrawable(null);
                voiceButton.setColorFilter(null);
                break;
            default:
                break;
        }
    }

    /**
     * Fades the record indicator from opaque to clear over 500 ms and back without end, one full
     * blink per second, until stopRecording or discardRecording cancels it.
     */
    private void startRecordBlink() {
        recordBlinkAnimation = new AlphaAnimation(1.0f, 0.0f);
        recordBlinkAnimation.setDuration(500);
        recordBlinkAnimation.setRepeatCount(Animation.INFINITE);
        recordBlinkAnimation.setRepeatMode(Animation.REVERSE);

        recordIndicator.startAnimation(recordBlinkAnimation);
    }

    /**
     * Empty URLs are ignored.
     */
    @Override
    public void openUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            URL uri = null;
            try {
                uri = new URL(url);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            UiUtils2.openUrl(getActivity(), uri);
        }
    }

    /**
     * Reports a failed bot postback with the bot-uninstalled warning.
     */
    @Override
    public void onPostbackFailed() {
        showError(getString(R.string.warning_bot_unistalled));
    }
}
