/*
 * Shows the comments of one page in a list and lets the user post text comments, edit or delete
 * their own recent ones, play voice comments and record new ones with the voice button. Loading,
 * sending, editing and deleting go through a PageCommentPresenter, which calls back into the show
 * methods of PageCommentView to fill the list adapter. Recording is a small state machine held in
 * the recording, holding, locked, tapHandled and inputActive flags: a long press records while the
 * finger stays down, a double tap records hands-free until the next tap, and dragging far enough
 * left cancels. A single Handler drives the record timer, the playback progress and the delayed
 * button resets, and it also carries the presenter's sent callback.
 */
package com.belrazo.binder.ui.pageview.comment;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseIntArray;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.SdkProvider;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.ChatMessage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.UserGroup;
import com.belrazo.binder.model.entity.Team;
import com.belrazo.binder.ui.adapter.ParticipantFilterAdapter;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.base.BaseSupportFragment;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.event.TaggedRequest;
import com.belrazo.binder.ui.chat.VoiceRecorder;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.util.ClipboardUtils;
import com.belrazo.binder.ui.vo.FeedState;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;
/**
 * Acts as its own click, long-click and adapter-action listener, and as the view the presenter
 * drives through attachView.
 */
public class PageCommentFragment extends BaseSupportFragment implements View.OnClickListener, AdapterView.OnItemLongClickListener, CommentListAdapter.CommentActionListener, PageCommentView {
    private static final String TAG = PageCommentFragment.class.getSimpleName();

    /**
     * The timer compares recordDuration against this limit, so a recording stops after 300 ticks
     * of 200 ms.
     */
    private static final int RECORD_MAX_DURATION = 60000; // 60 seconds
    private static final int RECORD_TIMER_DELAY = 200; // 200ms

    // For PageCommentView
    private PageCommentPresenter presenter;

    /**
     * Optional; it is told after every showFeeds call, including one that received a null list.
     */
    private FeedsListener feedsListener;
    /**
     * Carries only the object id from the arguments; it stays null when no arguments were given,
     * which also keeps the input bar hidden.
     */
    private Binder2 binder;
    private TextView sendButton;
    private ImageButton voiceButton;

    private LinearLayout sendTextLayout;
    private EmojiconAutoMentionedTextView inputText;
    private RelativeLayout voiceRecordLayout;
    private ImageView recordIndicator;
    private TextView recordTimerText;
    private TextView holdInfoText;
    private CommentListAdapter commentAdapter;
    /**
     * Mention suggestions for the input field; filled by showMentionedPeople and also handed to
     * the comment adapter.
     */
    private ParticipantFilterAdapter<EntityBase> mentionAdapter;

    public interface FeedsListener {
        void onFeedsLoaded();
    }

    public void setFeedsListener(FeedsListener listener) {
        feedsListener = listener;
    }

    /**
     * Created lazily on the first play click and reused for later comments; the stop paths here
     * call reset so the next setDataSource is accepted, and only onDestroy releases it.
     */
    private MediaPlayer mediaPlayer;

    /**
     * The item whose progress and remaining time the MEDIA_PLAY ticks update; null when nothing is
     * playing.
     */
    private CommentItem playingComment;

    /**
     * Kept so showCommentMenu can refuse to open a second menu while one is still showing.
     */
    private AlertDialog optionsDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the binder stays null, yet the presenter below is still created and
        // receives null in init.
        if (getArguments() != null) {
            String binderId = getArguments().getString("binderId");
            binder = new Binder2();
            binder.setObjectId(binderId);
        }

        // Built here, before any view exists, so bindViews can attach it to the input field.
        mentionAdapter = new ParticipantFilterAdapter<EntityBase>(getActivity(), new ArrayList<>());
        presenter = new PageCommentPresenterImpl();
        presenter.init(binder);
    }

    @Override
    public void onDestroy() {
        playingComment = null;
        // Releasing frees the player; nulling the field makes a later play click build a fresh
        // one.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with restoreSpeaker in onPause, so this audio routing lasts only while the
        // fragment is resumed.
        UiUtils.turnOffSpeaker(getContext());
    }

    @Override
    public void onPause() {
        super.onPause();
        UiUtils.restoreSpeaker(getContext());
        // Leaving the screen stops playback and discards any recording in progress; the pending
        // timer messages are removed so no tick runs while paused.
        stopPlayback();

        if (recording) {
            cancelRecording();
            if (handler != null) {
                handler.removeMessages(RECORD_TIMER);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_comments, container, false);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        commentAdapter = new CommentListAdapter(getActivity());
        // The adapter reports play clicks and edit sends back through the CommentActionListener
        // methods below.
        commentAdapter.setListener(this);
        getListView().setAdapter(commentAdapter);
        getListView().setDivider(null);

        View inputContainer = view.findViewById(R.id.input_container);
        // Only an access type of 200 or 300 shows the input bar; any other value, or a null
        // binder, hides it.
        boolean binderEditor = false;
        if(binder != null) {
            final int role = binder.getAccessType();
            binderEditor = role == 200 || role == 300;
        }

        inputContainer.setVisibility(binderEditor?View.VISIBLE:View.GONE);

        View closeBtn = view.findViewById(R.id.iv_close_comments);
        closeBtn.setOnClickListener(this);

        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        getListView().setOnItemLongClickListener(this);

        // Must run before anything touches voiceButton, inputText or floatingRecordIcon, since
        // those fields are assigned only in bindViews.
        bindViews(view);

        // onDestroyView nulls the presenter, so a view recreated on the same fragment instance
        // needs a new one here.
        if (presenter == null) {
            presenter = new PageCommentPresenterImpl();
            presenter.init(binder);
        }
        if (presenter != null) {
            // Attached after bindViews so the presenter's first callbacks find the adapters and
            // views already in place.
            presenter.attachView(this);
        }
    }

    /**
     * Looks up the input and record views and wires the text watcher, the mention listener and the
     * touch and gesture handling that drive the recording flags.
     */
    private void bindViews(View view) {
        sendTextLayout = (LinearLayout) view.findViewById(R.id.layout_send_text);
        holdInfoText = (TextView) view.findViewById(R.id.tv_voice_record_hold_info);
        recordTimerText = (TextView) view.findViewById(R.id.tv_record_timer);
        voiceRecordLayout = (RelativeLayout) view.findViewById(R.id.layout_voice_record);
        recordIndicator = (ImageView) view.findViewById(R.id.iv_record_indicator);
        voiceButton = (ImageButton) view.findViewById(R.id.iv_voice);

        sendButton = (TextView) view.findViewById(R.id.btn_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText(v);
            }
        });

        inputText = (EmojiconAutoMentionedTextView) view.findViewById(R.id.et_input);
        inputText.setAdapter(mentionAdapter);
        inputText.setOnAutoMentionedListener(new EmojiconAutoMentionedTextView.OnAutoMentionedListener() {
            @Override
            public void onAutoMention(CharSequence keyword) {
                // Each typed mention keyword narrows the suggestion list through the adapter's
                // filter prefix.
                if (mentionAdapter != null) {
                    mentionAdapter.setFilterPrefix(keyword.toString());
                }
            }
        });

        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // With text, the send button shows, the voice button hides and the text layout
                // drops the 44 dp right margin it keeps free for the voice button; clearing the
                // text reverses all three.
                final boolean hasText = !TextUtils.isEmpty(s);
                if (sendButton != null) {
                    sendButton.setVisibility(hasText ? View.VISIBLE : View.GONE);

                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) sendTextLayout.getLayoutParams();
                    if (hasText) {
                        params.setMargins(0, 0, 0, 0);
                    } else {
                        params.setMargins(0, 0, UiUtils2.dpToPx(getActivity(), 44.0F), 0);
                    }
                    sendTextLayout.setLayoutParams(params);
                }

                if (voiceButton != null)
                    voiceButton.setVisibility(hasText ? View.GONE : View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        inputText.setOnClickListener(this);
        inputText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Hides the keyboard but returns false, so the field's default long-click handling
                // still runs.
                UiUtils2.hideSoftKeyboard(inputText.getContext(), inputText);
                return false;
            }
        });

        TextView slideToCancelTv = (TextView) view.findViewById(R.id.tv_slide_to_cancel);
        // Starts in the normal state; voiceButton is already assigned here, so the call is not
        // skipped.
        setInputActive(false);
        if (null != slideToCancelTv) {
            // In locked mode the record bar follows the finger. startX holds the previous event
            // for step offsets, while lastX keeps the first touch as the anchor for the cancel
            // distance. Example: with a shorter screen side of 1080 px the limit is 360, so
            // anchoring at x 900 and moving to x 500 gives -400 and cancels.
            slideToCancelTv.setOnTouchListener(new View.OnTouchListener() {
                float startX = 0;
                float lastX = 0;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    if (action == MotionEvent.ACTION_DOWN) {
                        startX = event.getRawX();
                        // A lastX of 0 means no anchor yet; it is set back to 0 after a cancel or
                        // a lift.
                        if (lastX == 0) {
                            lastX = startX;
                        }
                    } else if (action == MotionEvent.ACTION_MOVE) {
                        if (recording && locked) {
                            float xOffset = startX - event.getRawX();

                            slideRecordLayout(xOffset);

                            startX = event.getRawX();
                            if (event.getRawX() - lastX < -(UiUtils2.getScreenSize((Context) getActivity()).min / 3)) {
                                cancelRecording();
                                if (lastX != 0) {
                                    lastX = 0;
                                    resetVoiceButton();
                                }
                            }
                        }
                    } else if (action == MotionEvent.ACTION_UP) {
                        if (lastX != 0) {
                            lastX = 0;
                            resetVoiceButton();
                        }
                    }
                    // Consumes every event so the label never passes touches on to its parent.
                    return true;
                }
            });
        }

        if (voiceButton != null) {
            // Of the plain gestures only the long press acts; the others return false.
            final GestureDetectorCompat detector = new GestureDetectorCompat(getActivity(), new GestureDetector.OnGestureListener() {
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
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    return false;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // A long press is ignored while locked. With permission it drops any pending
                    // hide, enters hold mode, starts recording and shows the floating icon over
                    // the button.
                    if (!locked) {
                        if (hasRecordPermission()) {
                            handler.removeMessages(HIDE_SHOWED_VOICE_BUTTON);
                            holding = true;
                            locked = false;
                            tapHandled = false;
                            if (!inputActive) {
                                setInputActive(true);
                            }
                            setRecordButtonState(S_HOLD);

                            prepareRecording();

                            updateRecordIconPosition();
                            floatingRecordIcon.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    return false;
                }
            });
            detector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    // tapHandled lets one tap through. When locked, the tap stops and uploads the
                    // recording and returns to normal; otherwise it switches to voice mode, and
                    // because tapHandled is now true setInputActive schedules the 3 s hide.
                    // Further taps are ignored until something clears tapHandled.
                    if (!tapHandled) {
                        tapHandled = true;

                        if (locked) { // stop recording
                            if (recording) {
                                stopRecording();
                            }
                            holding = false;
                            locked = false;
                            tapHandled = false;
                            setInputActive(false);
                        } else {
                            setInputActive(true);
                        }
                        return true;
                    }
                    return false;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    // A double tap records in locked mode, so the finger can leave the button; the
                    // next single tap stops it.
                    if (hasRecordPermission()) {
                        handler.removeMessages(HIDE_SHOWED_VOICE_BUTTON);

                        holding = false;
                        locked = true;
                        tapHandled = false;

                        if (!inputActive) {
                            setInputActive(true);
                        }

                        setRecordButtonState(S_LOCKED);
                        prepareRecording();
                        return true;
                    }
                    return false;
                }

                @Override
                public boolean onDoubleTapEvent(MotionEvent e) {
                    return false;
                }
            });
            voiceButton.setOnTouchListener(new View.OnTouchListener() {
                float startX = 0;
                float lastX = 0;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The first touch records the resting X of the button and the record bar; 0
                    // means not captured yet, and resetVoiceButton returns both views to these
                    // positions.
                    if (voiceBtnStartX == 0) {
                        voiceBtnStartX = voiceButton.getX();
                    }

                    if (recordLayoutStartX == 0) {
                        recordLayoutStartX = voiceRecordLayout.getX();
                    }

                    int action = event.getAction();
                    if (action == MotionEvent.ACTION_DOWN) {
                        // The anchor is taken only when no recording runs, so a touch during a
                        // locked recording does not move it.
                        if (!recording) {
                            startX = event.getRawX();
                            if (lastX == 0) {
                                lastX = startX;
                            }
                        }
                    } else if (action == MotionEvent.ACTION_MOVE) {
                        // While holding, the button and the record bar follow the finger by the
                        // same step, and the same one-third-of-screen rule as the slide label
                        // cancels.
                        if (recording && holding) {
                            float xOffset = startX - event.getRawX();

                            dragVoiceButton(xOffset);

                            startX = event.getRawX();
                            if (event.getRawX() - lastX < -(UiUtils2.getScreenSize((Context) getActivity()).min / 3)) {
                                cancelRecording();
                                if (lastX != 0) {
                                    lastX = 0;
                                    resetVoiceButton();
                                }
                            }
                        }
                    } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        // Stopping is delayed 300 ms through ADJUST_RECORD_BUTTON; that branch
                        // does nothing if locked has been set by then, for example by a double
                        // tap. The floating icon is hidden on every lift.
                        if (holding) {
                            handler.sendEmptyMessageDelayed(ADJUST_RECORD_BUTTON, 300);
                            if (lastX != 0) {
                                lastX = 0;
                                resetVoiceButton();
                            }
                        }
                        floatingRecordIcon.setVisibility(View.GONE);
                    }
                    // The detector sees each event after the drag handling, and returning true
                    // keeps the button's own click handling from receiving it.
                    detector.onTouchEvent(event);
                    return true;
                }
            });
        } else {
            Log.d(TAG, "setTextOrVoiceButtonClick(), textOrVoiceButton is null.");
        }

        // An 88 dp branded copy of the record button, added to the window's decor view so it draws
        // above the fragment's views; it stays hidden until a long press shows it.
        floatingRecordIcon = new ImageView(getContext());
        floatingRecordIcon.setImageResource(R.drawable.chat_action_record);
        floatingRecordIcon.setScaleType(ImageView.ScaleType.CENTER);
        Drawable bg = getResources().getDrawable(R.drawable.blue_circle_bg);
        bg.setColorFilter(BrandingManager.getInstance().getBrandingColorFilter());
        floatingRecordIcon.setBackgroundDrawable(bg);
        floatingRecordIcon.setColorFilter(BrandingManager.getInstance().getBrandingForegroundColorFilter());

        ViewGroup decorView = (ViewGroup) getActivity().getWindow().getDecorView();
        decorView.addView(floatingRecordIcon, UiUtils2.dpToPx(getActivity(), 88.0F), UiUtils2.dpToPx(getActivity(), 88.0F));
        floatingRecordIcon.setVisibility(View.GONE);
    }

    /**
     * Shares the value 3 with ADJUST_INPUT_ACTIVE, so the handler runs that branch when this
     * delayed message arrives.
     */
    private static final int HIDE_SHOWED_VOICE_BUTTON = 3; // 3

    private boolean ready = false;
    /**
     * recording is true from startRecording until stop or cancel; holding marks a long-press
     * recording and locked a double-tap one; tapHandled gates single taps; inputActive tells
     * whether voice mode replaces the text layout.
     */
    private boolean recording;
    private boolean holding;
    private boolean locked = false;
    private boolean tapHandled = false;
    private boolean inputActive = false;
    static final int S_NORMAL = 101; // Not actively chatting
    static final int S_ACTIVE = 102; // Actively chatting and Not holding or locked
    static final int S_HOLD = 103; // Recording and holding button
    static final int S_LOCKED = 104; // Recording but the button is locked

    /**
     * Inactive shows the text layout and the plain button and drops any pending hide; active hides
     * the keyboard and the text layout and tints the button. Only a tap-driven activation, with
     * tapHandled true, schedules the return to normal 3 s later.
     */
    private void setInputActive(boolean active) {
        Log.d(TAG, "onTextOrVoiceButtonClicked isClicked = " + active);
        if (voiceButton == null) return;

        inputActive = active;
        if (!active) {
            handler.removeMessages(HIDE_SHOWED_VOICE_BUTTON);
            sendTextLayout.setVisibility(View.VISIBLE);
            setRecordButtonState(S_NORMAL);
        } else {
            UiUtils2.hideSoftKeyboard(getActivity(), inputText);
            sendTextLayout.setVisibility(View.GONE);
            setRecordButtonState(S_ACTIVE);
            if (tapHandled) {
                handler.sendEmptyMessageDelayed(HIDE_SHOWED_VOICE_BUTTON, 3000);
            }
        }
    }

    /**
     * Message codes for the handler below.
     */
    private static final int RECORD_TIMER = 0;
    private static final int MEDIA_PLAY = 1;
    private static final int ADJUST_INPUT_ACTIVE = 3;
    private static final int ADJUST_RECORD_BUTTON = 4;

    /**
     * Resting positions captured on the first touch of the voice button.
     */
    private float voiceBtnStartX = 0;
    private float recordLayoutStartX = 0;
    /**
     * Elapsed recording time in milliseconds, advanced by the timer and zeroed on stop or cancel.
     */
    private long recordDuration = 0;

    /**
     * Reused buffer for getLocationInWindow, so positioning the floating icon allocates nothing.
     */
    private int[] locationInWindow = new int[2];

    /**
     * Bound to the thread that creates the fragment; each branch below runs there, and the delayed
     * messages are cancelled by removeMessages where the flow changes.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RECORD_TIMER: {
                    // Checked before the increment, so the tick that finds 60000 ms stops and
                    // uploads instead of showing the time.
                    if (recordDuration >= RECORD_MAX_DURATION) { // Reach the maximum duration.
                        stopRecording();
                        break;
                    }

                    if (recording) {
                        if (recordTimerText != null)
                            recordTimerText.setText(DateFormatUtils.formatUTC(recordDuration, "m:ss"));
                        recordDuration += RECORD_TIMER_DELAY;
                        sendMessageDelayed(obtainMessage(RECORD_TIMER),
                                RECORD_TIMER_DELAY);
                    }
                    break;
                }
                case MEDIA_PLAY:
                    // Progress is a percentage and the remaining time in ms. Example: duration
                    // 5000 and position 2000 give progress 40 and 3000 remaining.
                    if (isAudioPlaying() && null != playingComment) {
                        final int remain = mediaPlayer.getDuration()
                                - mediaPlayer.getCurrentPosition();
                        // Within the last 400 ms the item shows the end state, progress 100 and
                        // zero remaining.
                        if (remain < (1000 / 5 * 2)) {
                            playingComment.setProgress(mediaPlayer.getDuration() * 100
                                    / mediaPlayer.getDuration());
                            playingComment.setDuration((float) (mediaPlayer.getDuration()
                                    - mediaPlayer.getDuration()));

                        } else {
                            playingComment.setProgress(100
                                    * (mediaPlayer.getCurrentPosition()) / mediaPlayer.getDuration());

                            playingComment.setDuration((float) (mediaPlayer.getDuration()
                                    - mediaPlayer.getCurrentPosition()));
                        }

                        if (commentAdapter != null) {
                            commentAdapter.notifyDataSetChanged();
                        }
                        // Rescheduled only while audio plays, so the ticks stop on their own once
                        // playback ends.
                        sendMessageDelayed(obtainMessage(MEDIA_PLAY), 200);
                    }
                    break;
                case ADJUST_INPUT_ACTIVE:
                    // Reached by the delayed HIDE_SHOWED_VOICE_BUTTON message; it clears the flags
                    // and returns the button to the normal text layout.
                    handler.removeMessages(ADJUST_INPUT_ACTIVE);
                    holding = false;
                    locked = false;
                    tapHandled = false;
                    if (!holding && !locked) {
                        setInputActive(false);
                    }
                    break;
                case ADJUST_RECORD_BUTTON:
                    // Posted 300 ms after a held button is released; unless locked was set in
                    // between, it stops and uploads and returns to normal.
                    handler.removeMessages(ADJUST_RECORD_BUTTON);
                    if (!locked) {
                        if (recording) {
                            stopRecording();
                        }
                        holding = false;
                        locked = false;
                        tapHandled = false;
                        //  Always hide the voice button when the record ends.
                        setInputActive(false);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * A null file path is only logged; the record bar still shows and recording still starts.
     */
    private void prepareRecording() {
        VoiceRecorder.getInstance().prepareFile();

        String path = VoiceRecorder.getInstance().getFilePath();
        if (path == null) {
            Log.e(TAG, "getRecordAbsPath() returns null");
        }

        setRecordingVisible(true);
        startRecording();
    }

    private AlphaAnimation blinkAnimation;

    /**
     * Any playing comment is stopped first, then the recorder starts, the first timer tick runs at
     * once and the indicator begins blinking.
     */
    public void startRecording() {
        recording = true;
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            stopPlayback();
        }

        UiUtils.setAudioMode(true, getActivity());
        VoiceRecorder.getInstance().start();
        handler.sendEmptyMessage(RECORD_TIMER);
        startBlinkAnimation();
    }

    /**
     * Does nothing unless audio is playing; reset returns the player to the idle state so a later
     * setDataSource is accepted.
     */
    private void stopPlayback() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            UiUtils.setAudioMode(false, getActivity());
            if (playingComment != null) {
                setCommentState(playingComment, FeedState.NORMAL);
                playingComment = null;
            }
        }
    }

    /**
     * Fades the record indicator from opaque to clear over 700 ms and back, without end, until a
     * stop or cancel cancels it.
     */
    private void startBlinkAnimation() {
        blinkAnimation = new AlphaAnimation(1, 0); // Change alpha from fully visible - invisible
        blinkAnimation.setDuration(700);
        blinkAnimation.setRepeatCount(Animation.INFINITE); // Repeat animation infinitely
        blinkAnimation.setRepeatMode(Animation.REVERSE); // Reverse animation at the end so the button will fade back in
        recordIndicator.startAnimation(blinkAnimation);
    }

    /**
     * Passes false to the recorder's stop and then uploads; unlike cancelRecording it leaves
     * holding and locked for the caller to clear.
     */
    private void stopRecording() {
        VoiceRecorder.getInstance().stop(false);

        // keep the volume if media is playing
        if (null == mediaPlayer || !mediaPlayer.isPlaying()) {
            UiUtils.setAudioMode(false, getActivity());
        }
        recording = false;
        recordDuration = 0;
        uploadRecording();
        setRecordingVisible(false);
        blinkAnimation.cancel();
    }

    /**
     * Passes true to the recorder's stop, uploads nothing, clears holding and locked and returns
     * the input to normal.
     */
    private void cancelRecording() {
        VoiceRecorder.getInstance().stop(true);

        // keep the volume if media is playing
        if (null == mediaPlayer || !mediaPlayer.isPlaying()) {
            UiUtils.setAudioMode(false, getActivity());
        }
        recording = false;
        recordDuration = 0;
        holding = false;
        locked = false;
        setInputActive(false);
        setRecordingVisible(false);
        blinkAnimation.cancel();
    }

    /**
     * Four looks: NORMAL plain, ACTIVE tinted, HOLD with a branded circle behind the icon, LOCKED
     * with the stop icon; any other value changes nothing.
     */
    private void setRecordButtonState(int state) {
        if (voiceButton == null) return;

        switch (state) {
            case S_NORMAL: {
                voiceButton.setBackgroundDrawable(null);
                voiceButton.setColorFilter(null);
                voiceButton.setImageResource(R.drawable.chat_action_record);
                break;
            }
            case S_ACTIVE: {
                voiceButton.setBackgroundDrawable(null);
                voiceButton.setColorFilter(BrandingManager.getInstance().getBrandingColorFilter());
                voiceButton.setImageResource(R.drawable.chat_action_record);
                break;
            }
            case S_HOLD: {
                voiceButton.setImageResource(R.drawable.chat_action_record);
                Drawable bg = getResources().getDrawable(R.drawable.blue_circle_bg);
                bg.setColorFilter(BrandingManager.getInstance().getBrandingColorFilter());
                voiceButton.setBackgroundDrawable(bg);
                voiceButton.setColorFilter(BrandingManager.getInstance().getBrandingForegroundColorFilter());
                break;
            }
            case S_LOCKED:
                voiceButton.setImageResource(R.drawable.chat_record_stop);
                voiceButton.setBackgroundDrawable(null);
                voiceButton.setColorFilter(null);
                break;
            default:
                break;
        }
    }

    /**
     * The record bar and the hold hint replace each other, so exactly one of them is visible.
     */
    private void setRecordingVisible(boolean visible) {
        if (visible) {
            holdInfoText.setVisibility(View.GONE);
            voiceRecordLayout.setVisibility(View.VISIBLE);
        } else {
            holdInfoText.setVisibility(View.VISIBLE);
            voiceRecordLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Without the microphone permission it asks for it and returns false, so the gesture that
     * called it starts nothing this time.
     */
    private boolean hasRecordPermission() {
        if (UiUtils.lacksPermission(getActivity(), Manifest.permission.RECORD_AUDIO)) {
            Log.i(TAG, "Request <RECORD_AUDIO> permission");
            String[] PERMISSIONS_STORAGE = {Manifest.permission.RECORD_AUDIO
            };
            requestPermissions(PERMISSIONS_STORAGE, RecordPermissionCode);
            return false;
        }
        return true;
    }

    /**
     * The request code that onRequestPermissionsResult matches.
     */
    final public static int RecordPermissionCode = 104;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case RecordPermissionCode:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
                break;
        }
    }

    /**
     * Reads the clip length from the file metadata and either sends the clip with that length or
     * cancels it as too short; an empty path or a detached fragment returns at once.
     */
    private void uploadRecording() {
        String path = VoiceRecorder.getInstance().getFilePath();
        if (TextUtils.isEmpty(path) || null == getActivity()) return;

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        FileInputStream inputStream = null;
        long duration = 0;
        try {
            inputStream = new FileInputStream(path);
            // The retriever reads through the open file descriptor, and the stream is closed in
            // finally once the metadata is read.
            retriever.setDataSource(inputStream.getFD());
            String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

            if (!StringUtils.isEmpty(d)) {
                duration = Long.parseLong(d);
            }
        } catch (Throwable e) {
            Log.e(TAG, "uploadRecording()", e);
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

        // Seconds with their fraction, so a clip over 800 ms is sent; a shorter one is discarded
        // through cancelRecording.
        double s = duration / 1000.0;
        if (s > 0.8) {
            if (presenter != null) {
                presenter.sendVoiceComment(path, duration);
            }
        } else {
            cancelRecording();
        }
    }

    @Override
    public void onDestroyView() {
        // Cleans up the presenter together with the view; onViewCreated builds a new one if the
        // view comes back.
        if (null != presenter) {
            presenter.cleanup();
            presenter = null;
        }

        super.onDestroyView();
    }

    /**
     * Empties the list at once so old comments are not shown while the presenter loads the new
     * page; the results arrive through showFeeds.
     */
    public void loadPage(Page2 page) {
        if (commentAdapter != null) {
            commentAdapter.clear();
        }

        if (presenter != null) {
            presenter.loadPage(page);
        }
    }

    @Override
    public void showFeeds(List<Feed> feeds) {
        if (feeds != null && commentAdapter != null) {
            // Notification is turned off while the list is rebuilt and sent once at the end,
            // instead of once per added item.
            commentAdapter.setNotifyOnChange(false);
            commentAdapter.clear();
            for (Feed feed : feeds) {
                commentAdapter.add(CommentItem.create(feed));
            }

            commentAdapter.notifyDataSetChanged();
        }

        // Called even when the list or the adapter was null, so the listener hears about every
        // load attempt.
        if (this.feedsListener != null) {
            this.feedsListener.onFeedsLoaded();
        }
    }

    @Override
    public void showAddedFeeds(List<Feed> feeds) {
        // Added and removed feeds are not merged in; the whole page is reloaded and rebuilt
        // through showFeeds.
        if (presenter != null) {
            presenter.reloadPage();
        }
    }

    @Override
    public void showUpdatedFeeds(List<Feed> feeds) {
        // Redraws the existing items without rebuilding the list.
        if (commentAdapter != null) {
            commentAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showRemovedFeeds(List<Feed> feeds) {
        if (presenter != null) {
            presenter.reloadPage();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning true keeps the short-click handler from also running for the same press.
        showCommentMenu(position, true);
        return true;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        showCommentMenu(position, false);
    }

    /**
     * Opens an option dialog for one comment. Text comments get Delete and Modify when
     * canEditComment allows, and Copy as well on a long click; voice comments get only Delete, and
     * only on a long click. Example: a short click on a voice comment builds no option, so no
     * dialog opens.
     */
    private void showCommentMenu(int position, boolean longClick) {
        // Short click -> View the whole text to copy if needed
        if (commentAdapter == null || (optionsDialog != null && optionsDialog.isShowing())) {
            return;
        }

        final CommentItem c = commentAdapter.getItem(position);
        if (c == null) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                R.style.MXAlertDialog);

        // Keys 0, 1 and 2 stand for Copy, Delete and Modify; the click handler reads the key back
        // through getItemId.
        SparseIntArray ids = new SparseIntArray();

        if(!c.isVoice()) {
            if (longClick) ids.put(0, R.string.Copy);
            if (canEditComment(c.getComment()))
                ids.put(1, R.string.Delete);
            if (canEditComment(c.getComment()))
                ids.put(2, R.string.Modify);
        } else if (longClick) {
            if (canEditComment(c.getComment()))
                ids.put(1, R.string.Delete);
        }

        if (ids.size() > 0) {
            final ArrayAdapter<String> arrayAdapter = UiUtils.createListAdapter(getActivity(), ids);
            builder.setAdapter(arrayAdapter,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            final int optionId = (int) arrayAdapter.getItemId(which);
                            if (optionId == 1) {
                                deleteComment(c);
                            } else if (optionId == 2) {
                                if (commentAdapter != null) {
                                    // Marks the comment for editing in the adapter and scrolls it
                                    // into view; the edited text comes back through onEditSend.
                                    commentAdapter.setSelectedComment(c);
                                    getListView().smoothScrollToPosition(position);
                                }
                            } else if (optionId == 0 && !TextUtils.isEmpty(c.getText())) {
                                // Copy is offered only on text comments, and the empty-text check
                                // skips copying when there is nothing to copy.
                                ClipboardUtils.copyToClipboard(BinderAppDelegate.getAppContext(), c.getText());
                                UiUtils2.showShortToastRes(BinderAppDelegate.getAppContext(), R.string.Copied_Successfully);
                            }
                        }
                    });
            builder.setNegativeButton(
                    R.string.Cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            // Stored so a later call sees the dialog is showing and returns early.
            optionsDialog = builder.show();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_close_comments) {
            closeComments();
        } else if (id == R.id.btn_send) {
            sendText(v);
        }
    }

    /**
     * Hides the keyboard, clears the field and hands the text to the presenter; an empty field
     * sends nothing.
     */
    private void sendText(View v) {
        UiUtils.hideKeyboard(v.getContext(), v);
        Editable content = inputText.getText();
        if (!TextUtils.isEmpty(content.toString())) {
            inputText.setText("");
            if (presenter != null) {
                presenter.createComment(content.toString());
            }
        }
    }

    private void closeComments() {
        // Posts a TaggedRequest with code 168 on the shared bus; whoever listens for it does the
        // closing.
        final TaggedRequest evt = new TaggedRequest(168);
        BusProvider.getBus().post(evt);
    }

    @Override
    public void onPlayClick(View v, CommentItem comment) {
        if (null == comment) return;

        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }

        if (isCommentPlaying(comment)) {
            mediaPlayer.reset();
            setCommentState(comment, FeedState.NORMAL);
            playingComment = null;
            return;
        }

        if (isAudioPlaying()) {
            mediaPlayer.reset();
            setCommentState(playingComment, FeedState.NORMAL);
        }

        // Set before the path check, so it also names a comment that is only waiting in the
        // DOWNLOAD state.
        playingComment = comment;
        String filePath = comment.getMediaPath();
        if (TextUtils.isEmpty(filePath)) {
            setCommentState(comment, FeedState.DOWNLOAD);
        } else {
            playAudio(comment, filePath);
        }
    }

    private boolean isAudioPlaying() {
        return null != mediaPlayer && mediaPlayer.isPlaying();
    }

    /**
     * Uses equals, so the toggle depends on how CommentItem defines equality, and it is true only
     * while the player is actually playing.
     */
    private boolean isCommentPlaying(CommentItem comment) {
        return null != playingComment && playingComment.equals(comment)
                && mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * Every state change redraws the whole list so the item's view picks it up.
     */
    private void setCommentState(CommentItem comment, FeedState state) {
        comment.setState(state);
        if (commentAdapter != null) {
            commentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Plays a local file through the shared player, marks the comment PLAYING and starts the
     * progress ticks; on failure the finally block puts the comment back to NORMAL.
     */
    private void playAudio(final CommentItem comment, final String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            UiUtils2.showShortToastRes(BinderAppDelegate.getAppContext(), R.string.Failed);
            return;
        }

        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(filePath);
            mediaPlayer.setDataSource(inputStream.getFD());
            mediaPlayer.prepare();
            mediaPlayer.start();
            comment.setState(FeedState.PLAYING);

            handler.sendEmptyMessage(MEDIA_PLAY);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "playAudio()", e);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "playAudio()", e);
        } catch (SecurityException e) {
            Log.e(TAG, "playAudio()", e);
        } catch (IllegalStateException e) {
            Log.e(TAG, "playAudio()", e);
        } catch (IOException e) {
            Log.e(TAG, "playAudio()", e);
        } finally {
            // PLAYING is set only after start succeeds, so any caught failure lands here, resets
            // the player for the next setDataSource and clears the playing comment.
            if (comment.getState() != FeedState.PLAYING) {// if playAudio do not success, reset state
                mediaPlayer.reset();
                playingComment = null;
                setCommentState(comment, FeedState.NORMAL);
            }

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Set after each attempt and capturing this comment; when the clip ends it resets the
        // player, returns the item to NORMAL and stops the progress ticks.
        mediaPlayer
                .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.reset();
                        setCommentState(comment, FeedState.NORMAL);
                        playingComment = null;
                        handler.removeMessages(MEDIA_PLAY);
                    }
                });
    }

    @Override
    public void onEditSend(CommentItem comment, String commentMsg) {
        // An empty message or an unchanged text is ignored, so no update is sent.
        if (comment == null || TextUtils.isEmpty(commentMsg)) return;

        final String oldMsg = comment.getText();
        if (TextUtils.equals(oldMsg, commentMsg)) return;

        // Can not edit after 30 mins
        if (System.currentTimeMillis() - comment.getTime() > 1800000L) {
            Log.w(TAG, "onPageCommentUpdate(), cannot edit the comment if duration is over than 30 mins!");
            return;
        }

        if (presenter != null) {
            // Sends the new text for the underlying message; the changed feed comes back through
            // showUpdatedFeeds.
            presenter.updateComment(comment.getComment(), commentMsg);
        }
    }

    /**
     * Clears the comment chosen with Modify, taking the adapter out of edit mode.
     */
    public void clearSelection() {
        if (commentAdapter != null) {
            commentAdapter.setSelectedComment(null);
        }
    }

    private void deleteComment(CommentItem c) {
        if (presenter != null) {
            presenter.deleteComment(c.getComment());
        }
    }

    // Own comment and less than 30 mins old
    private boolean canEditComment(ChatMessage feed) {
        if (null == feed) {
            return false;
        }

        // Editable only by its creator and up to 1800000 ms after creation, boundary included: a
        // comment exactly 30 minutes old still qualifies, one a millisecond older does not.
        final String feed_creator = feed.getActor().getUserId2();
        final String login_user = SdkProvider.getInstance().getUserId();
        final boolean is_creator = TextUtils.equals(feed_creator, login_user);
        if (is_creator && System.currentTimeMillis() - feed.getCreatedTime() <= 1800000L) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void showMentionedPeople(List<BinderMember> members) {
        // Either null leaves the current suggestions untouched.
        if (mentionAdapter == null || members == null) {
            Log.e(TAG, "reloadBinderMembers(), mMentionedPeopleAdapter is null");
            return;
        }

        mentionAdapter.setNotifyOnChange(false);
        mentionAdapter.clear();

        // Setup mention adapter
        if (members != null) {
            // Null entries are removed from the caller's own list through the iterator as the loop
            // passes them.
            for (Iterator<BinderMember> iterator = members.iterator(); iterator.hasNext(); ) {
                BinderMember user = iterator.next();
                if (user == null) {
                    iterator.remove();
                    continue;
                }

                // A team entry is added itself and then each of its members except the current
                // user; a plain member is added unless it is the current user. Example: a team of
                // three including the current user adds four entries.
                if (user.isTeam()) {
                    mentionAdapter.add(user);
                    UserGroup group = user.getGroup();
                    if (group != null) {
                        List<Team> team = group.getMembers();
                        if (team != null) {
                            for (Team t : team) {
                                if (t != null && !t.isMyself()) {
                                    mentionAdapter.add(t);
                                }
                            }
                        }
                    }
                } else if (!user.isMyself()) {
                    mentionAdapter.add(user);
                }
            }
        }

        mentionAdapter.notifyDataSetChanged();
        if (commentAdapter != null) {
            commentAdapter.setMentionedPeopleAdapter(mentionAdapter);
        }
    }

    /**
     * Lives in the decor view and is positioned in window coordinates by translation.
     */
    private ImageView floatingRecordIcon;

    /**
     * Centres the floating icon on the voice button in window coordinates. Example: a 120 px
     * button at 900,1700 has its centre at 960,1760, so a 264 px icon is moved to 828,1628.
     */
    private void updateRecordIconPosition() {
        voiceButton.getLocationInWindow(locationInWindow);
        int centerX = locationInWindow[0] + voiceButton.getWidth() / 2;
        int centerY = locationInWindow[1] + voiceButton.getHeight() / 2;

        float newX = centerX - floatingRecordIcon.getWidth() / (float) 2;
        float newY = centerY - floatingRecordIcon.getHeight() / (float) 2;
        floatingRecordIcon.setTranslationX(newX);
        floatingRecordIcon.setTranslationY(newY);
    }

    /**
     * Moves the button and the record bar back by their offsets from the saved resting positions.
     * Example: a button dragged from 900 to 700 has a difference of -200, so its new X is 700 +
     * 200 = 900.
     */
    private void resetVoiceButton() {
        float difX = voiceButton.getX() - voiceBtnStartX;
        float difLayoutX = voiceRecordLayout.getX() - recordLayoutStartX;

        animateVoiceButtons(difX, difLayoutX);

        ObjectAnimator animatorX = ObjectAnimator.ofFloat(voiceButton, "scaleX", 1f, 1f);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(voiceButton, "scaleY", 1f, 1f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorX, animatorY);
        animatorSet.setDuration(500);
        animatorSet.start();

        updateRecordIconPosition();

        floatingRecordIcon.setVisibility(View.GONE);
    }

    /**
     * The button and the record bar move by the same step, and the floating icon follows the
     * button.
     */
    private void dragVoiceButton(float x) {
        animateVoiceButtons(x, x);

        updateRecordIconPosition();

        floatingRecordIcon.setVisibility(View.VISIBLE);
    }

    /**
     * A zero-length animator sets the record bar's X at once, shifted left by dx.
     */
    private void slideRecordLayout(float dx) {
        float newrecordx = voiceRecordLayout.getX() - dx;
        ObjectAnimator animator = ObjectAnimator.ofFloat(voiceRecordLayout, "x", voiceRecordLayout.getX(), newrecordx);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animator);
        animatorSet.setDuration(0);
        animatorSet.start();
    }

    /**
     * The button's X is kept between 0 and the shorter screen side minus its width; the record bar
     * is not limited. Example: with 1080 px and a 120 px button, X stays in 0 to 960.
     */
    private void animateVoiceButtons(float dx, float dLayout) {
        float newX = voiceButton.getX() - dx;
        if (newX < 0) {
            newX = 0;
        } else if (newX > UiUtils2.getScreenSize(getActivity()).min - voiceButton.getWidth()) {
            newX = UiUtils2.getScreenSize(getActivity()).min - voiceButton.getWidth();
        }

        float newrecordx = voiceRecordLayout.getX() - dLayout;

        ObjectAnimator animatorLayout = ObjectAnimator.ofFloat(voiceRecordLayout, "x", voiceRecordLayout.getX(), newrecordx);
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(voiceButton, "x", voiceButton.getX(), newX);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorX, animatorLayout);
        animatorSet.setDuration(0);
        animatorSet.start();
    }

    @Override
    public void onVoiceCommentSent() {
        // Posting moves the check onto the handler's thread and runs it after the current event,
        // whatever thread the presenter calls from.
        if (handler != null)
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Start the next recording while the button is still held or locked
                    if (holding || locked) {
                        prepareRecording();
                    }
                }
            });
    }
}
