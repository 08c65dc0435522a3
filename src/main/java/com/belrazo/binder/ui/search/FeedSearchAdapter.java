/*
 * Binds a list of FeedWrapper search results into rows and plays the audio attached to message
 * feeds. newView inflates a layout and caches its views in a ViewHolder set as the row's tag.
 * bindView then fills the title from the optional FeedDataProvider and the body from
 * buildFeedDescription, which turns a feed's type into a localized sentence through
 * getActionDescription. Indicator taps go to the FeedIndicatorListener; play-button taps go to
 * playFeedAudio, which drives one shared MediaPlayer, records each row's playback state on its
 * wrapper as NORMAL, DOWNLOAD or PLAYING, and redraws. While audio plays, progressHandler repaints
 * the attached progress bar and timer every 200 ms, and the owner must call release() when the
 * list goes away.
 */
package com.belrazo.binder.ui.search;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.ChatMessage;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.Signee;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.common.ObjectListAdapter;
import com.belrazo.binder.ui.page.file.PageFileUtils;
import com.belrazo.binder.ui.util.BinderUiUtils;
import com.belrazo.binder.ui.util.FeedTextUtils;
import com.belrazo.binder.ui.util.ImageLoader;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.PageUtils;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.vo.FeedState;
import com.belrazo.binder.ui.vo.FeedWrapper;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
/**
 * The adapter is itself the click listener for both the indicator and the play button of every
 * row, and tells them apart by view id in onClick. Playback state lives partly on the FeedWrapper
 * items (their state) and partly in the fields playingFeed, progressBar and timeText, so both must
 * be kept in step when changing playback code.
 */
public class FeedSearchAdapter extends ObjectListAdapter<FeedWrapper> implements View.OnClickListener {

    /**
     * Filled once in newView and stored as the row view's tag. A field stays null when the
     * inflated layout has no such view, which is why bindView checks several of them for null
     * before use.
     */
    public static class ViewHolder {
        ImageView indicator;
        TextView title, content;
        ImageView picture;
        // audio part
        ImageView playButton;
        ProgressBar audioProgress, audioLoading;
        TextView audioTimer;
    }

    /**
     * Receives the FeedWrapper that bindView stored as the tapped indicator's tag.
     */
    public interface FeedIndicatorListener {
        void onIndicatorClick(FeedWrapper feedWrapper);
    }

    /**
     * Optional; when it is null, bindView leaves titles empty and the picture branch treats every
     * feed as an image.
     */
    public interface FeedDataProvider {
        String getFeedTitle(Context context, FeedWrapper feedWrapper);

        boolean isImageFeed(FeedWrapper feedWrapper);
    }

    /**
     * Read only in newView to pick the indicator icon: 1 gives the favorite button, 2 the pin
     * button, and any other value keeps whatever the layout defines.
     */
    private int listMode;
    private FeedIndicatorListener indicatorListener;
    private final FeedDataProvider dataProvider;
    /**
     * When true, text is black and the chat play/stop drawables and horizontal progress drawable
     * are used; when false, text is white and the page-view audio drawables are used.
     */
    private boolean chatStyle = false;
    // for description of audio duration
    public static final DecimalFormat durationFormat = new DecimalFormat("#0.0s");
    /**
     * One player shared by all rows, freed by release(). It is recreated in playFeedAudio if it
     * is ever null.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * The wrapper whose audio owns the player. It is set before the path check, so a row waiting
     * in DOWNLOAD also counts as current, and it is cleared on stop, completion or failure.
     * progressHandler only paints while the attached bar's tag is this same object.
     */
    private FeedWrapper playingFeed = null;
    /**
     * The bar and timer of the row being animated; attachProgressViews sets them and
     * progressHandler writes to them on each tick.
     */
    private ProgressBar progressBar = null;
    private TextView timeText = null;
    /**
     * The constructor's context cast to Activity; used only to lock and unlock screen orientation
     * around playback.
     */
    private Activity activity;

    @Override
    public void onClick(View v) {
        // Both kinds of click read their FeedWrapper from the view tag set in bindView. An
        // indicator tap is dropped when no listener was given; a play-button tap toggles playback
        // for that row.
        if (v.getId() == R.id.indicator) {
            if (indicatorListener != null) {
                indicatorListener.onIndicatorClick((FeedWrapper) v.getTag());
            }
        } else if (v.getId() == R.id.iv_play_btn) {
            playFeedAudio((FeedWrapper) v.getTag());
        }
    }

    public FeedSearchAdapter(Context context, int listMode, FeedIndicatorListener listener,
            FeedDataProvider provider) {
        super(context);
        // The cast throws ClassCastException if the adapter is built with a context that is not an
        // Activity, such as the application context.
        this.activity = (Activity) context;
        this.listMode = listMode;
        this.indicatorListener = listener;
        this.dataProvider = provider;

    }

    /**
     * Orders newest first: the larger timestamp sorts earlier. For timestamps 200 and 100 the
     * result is -1, so the feed at 200 comes first; equal timestamps give 0. The comparator is
     * raw, so the casts in compare fail at runtime if a non-FeedWrapper is ever sorted.
     */
    private static final Comparator<FeedWrapper> timeOrderComparator = new java.util.Comparator() {

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareByTimestamp((FeedWrapper) lhs, (FeedWrapper) rhs);
        }

        public int compareByTimestamp(FeedWrapper lhs, FeedWrapper rhs) {
            int result = 0;
            // A null wrapper compares as equal to anything, so it keeps no fixed place in the
            // order. Neither wrapper's feed is checked for null before its timestamp is read.
            if (lhs == null || rhs == null) {
                return result;
            }
            Feed feed1 = lhs.getFeed();
            Feed feed2 = rhs.getFeed();
            long timeStamp1 = feed1.getTimestamp();
            long timeStamp2 = feed2.getTimestamp();
            if (timeStamp1 > timeStamp2) {
                return -1;
            }
            if (timeStamp1 < timeStamp2) {
                return 1;
            }

            return result;
        }
    };

    /**
     * Sorts the adapter's items newest-first and then redraws. Call it after adding items if the
     * rows should appear in time order; the sort alone does not refresh the list.
     */
    public void sortAndRefresh() {
        super.sort(timeOrderComparator);
        super.notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports type 5 whatever the item. newView turns type 5 into the chat-row
        // layout, and bindView turns it into the text-description branch.
        return 5;
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        // Assumes the view came from newView, which sets the holder as its tag; a foreign view
        // would fail the cast or give a null holder.
        ViewHolder holder = (ViewHolder) view.getTag();
        FeedWrapper feedWrapper = getItem(position);
        if (holder.indicator != null) {
            holder.indicator.setTag(feedWrapper);
        }
        Feed feed = feedWrapper.getFeed();
        String title = null;
        // Without a provider the title stays null, and setText(null) shows an empty title.
        if (dataProvider != null) {
            title = dataProvider.getFeedTitle(context, feedWrapper);
        }
        // set title
        if (holder.title != null) {
            holder.title.setText(title);
        }

        // content setting
        switch (getItemViewType(position)) {
            case 0:
            case 5:
                if (holder.content != null) {
                    // The description is rebuilt on every bind, so a recycled row never keeps an
                    // old feed's text.
                    holder.content.setText(buildFeedDescription(feed));
                }
                break;
            case 1:
                if (holder.content != null) {
                    holder.content.setText(feed.getFileName());
                }
                break;
            case 2: {

                // With no provider, a feed in this branch is always treated as an image.
                if (dataProvider == null || dataProvider.isImageFeed(feedWrapper)) {
                    holder.content.setVisibility(View.GONE);
                    holder.picture.setVisibility(View.VISIBLE);
                    Page2 page = feed.getFirstPage();
                    // An empty thumbnail path falls back to a placeholder drawable built from the
                    // page; otherwise ImageLoader loads the thumbnail file into the picture.
                    if (page != null) {
                        String path = page.getThumbnailPath();
                        if (TextUtils.isEmpty(path)) {
                            if (page != null) {
                                holder.picture.setImageDrawable(PageUtils.createPlaceholder(page));
                            } else {
                                holder.picture.setVisibility(View.GONE);
                            }
                        } else {
                            ImageLoader.loadFileImage(holder.picture, path);
                        }
                    }
                } else {
                    // The non-image path shows the file name text instead and hides the picture. A
                    // null name leaves whatever text the recycled row held.
                    holder.content.setVisibility(View.VISIBLE);
                    holder.picture.setVisibility(View.GONE);
                    if (holder.content != null) {
                        String fileName = feed.getFileName();
                        if (fileName != null) {
                            holder.content.setText(fileName);
                        }
                    }
                }
                break;
            }
            case 3: { // play button

                // The tag set here is what onClick later passes to playFeedAudio.
                holder.playButton.setTag(feedWrapper);

                // Duration in milliseconds from the message's media. With no comment it stays 0,
                // which the timer shows as "0.0s".
                long duration = 0;
                ChatMessage cm = feedWrapper.getFeed().getComment();
                if (cm != null) {
                    duration = feedWrapper.getFeed().getComment().getMediaDuration();
                }

                FeedState feedState;
                // A wrapper that has never had a state is treated as ready to play.
                if (feedWrapper.getState() == null) {
                    feedState = FeedState.NORMAL;
                } else {
                    feedState = feedWrapper.getState();
                }

                if (feedState == FeedState.NORMAL) { // ready to play.
                    // Set play button to PLAY
                    holder.playButton.setImageResource(chatStyle ? R.drawable.chat_play
                            : R.drawable.pageview_comment_audio_play);
                    // reset the progress view and timer view
                    String seconds = durationFormat.format(duration / 1000.0f);
                    // For example, a duration of 2500 ms gives 2.5f, which durationFormat renders
                    // as "2.5s"; 500 ms gives "0.5s", since the pattern keeps at least one digit
                    // before the point.
                    holder.audioTimer.setText(seconds);
                    // Progress is reset because rows are recycled and may still show another
                    // feed's progress.
                    holder.audioProgress.setProgress(0);
                    holder.audioProgress.setTag(feedWrapper.getFeed());
                } else if (feedState == FeedState.DOWNLOAD) {
                    // While the audio is pending download, the row keeps the play icon and shows
                    // the loading spinner, if the layout has one.
                    holder.playButton.setImageResource(chatStyle ? R.drawable.chat_play
                            : R.drawable.pageview_comment_audio_play);
                    if (holder.audioLoading != null) {
                        holder.audioLoading.setVisibility(View.VISIBLE);
                    }
                    String seconds = durationFormat.format(duration / 1000.0f);
                    holder.audioTimer.setText(seconds);
                    holder.audioProgress.setProgress(0);
                    holder.audioProgress.setTag(feedWrapper.getFeed());
                } else if (feedState == FeedState.PLAYING) {
                    // Set play button to STOP
                    holder.playButton.setImageResource(chatStyle ? R.drawable.chat_stop
                            : R.drawable.pageview_comment_audio_stop);
                    // PLAYING rows swap to the stop icon and hand their bar and timer to the
                    // progress handler, so a row scrolled back into view picks up live progress.
                    holder.audioProgress.setTag(feedWrapper.getFeed());
                    attachProgressViews(holder.audioProgress, holder.audioTimer, false);
                } else {
                    // Any other state clears the icon and shows a zero timer and an empty bar.
                    holder.playButton.setImageResource(0);
                    holder.audioTimer.setText("0");
                    holder.audioProgress.setProgress(0);
                }
                break;
            }
            case 4:
                if (holder.content != null) {

                }
                break;
        }
    }

    // used to update the playing progress views
    public void attachProgressViews(ProgressBar progressBar, TextView timeText, boolean loadingImg) {
        // The bar and timer become the handler's targets only when a timer view is supplied.
        if (timeText != null) {
            this.progressBar = progressBar;
            this.timeText = timeText;
            FeedWrapper feedWrapper = (FeedWrapper) progressBar.getTag();
            if (feedWrapper.getPayload() == FeedState.PLAYING) {
                // Message 1 starts the handler's self-reposting refresh loop.
                progressHandler.sendEmptyMessage(1);
            }
        }

    }

    public void playFeedAudio(FeedWrapper feedWrapper) {
        if (feedWrapper == null)
            return;
        // Recreates the player after release() has nulled it, so playback works again later.
        if (this.mediaPlayer == null) {
            this.mediaPlayer = new MediaPlayer();
        }
        // A tap on the row that is already playing stops it. reset returns the player to idle for
        // reuse, the orientation lock is dropped, the row goes back to NORMAL, and playingFeed is
        // cleared.
        if (isFeedPlaying(feedWrapper)) {
            this.mediaPlayer.reset();
            // mark done
            UiUtils.lockOrientation(false, activity);
            feedWrapper.setState(FeedState.NORMAL);
            this.notifyDataSetChanged();
            playingFeed = null;
        } else {
            // stop previously playing audio
            if (isAudioPlaying()) {
                this.mediaPlayer.reset();
                // mark done
                UiUtils.lockOrientation(false, activity);
                playingFeed.setState(FeedState.NORMAL);
                this.notifyDataSetChanged();
            }
            ChatMessage chatMessage = null;
            int type = feedWrapper.getViewType();
            // Only view type 102 (message) and 260 (page comment) feeds carry audio. Any other type,
            // or a message without a media file, is ignored.
            if (type == 102) {
                chatMessage = feedWrapper.getFeed().getComment();
            } else if (type == 260) {
                chatMessage = feedWrapper.getFeed().getPageComment();
            }

            // Nothing happens for a message without media or for other view types; the previous
            // playback has still been stopped above.
            if (chatMessage != null && chatMessage.hasMediaFile()) {
                // Set before the path check, so a row waiting for its file is still the current
                // one.
                playingFeed = feedWrapper;
                String path = chatMessage.getMediaPath();
                // With no local media path yet, the row is marked DOWNLOAD so bindView shows the
                // spinner instead of playing.
                if (isPathEmpty(path)) {
                    feedWrapper.setState(FeedState.DOWNLOAD);
                    this.notifyDataSetChanged();
                } else {
                    // ready to play...
                    playAudioFile(feedWrapper, path);
                }
            }
        }
    }

    /**
     * Loads and starts the file synchronously: prepare() blocks the calling thread until the
     * player is ready. The orientation is locked only after prepare succeeds, so every failure
     * path just resets the player, clears playingFeed, puts the row back to NORMAL and redraws.
     */
    private void playAudioFile(FeedWrapper feedWrapper, String path) {
        // On an empty path a failure toast is shown and the method returns without touching the
        // player or the row state.
        if (TextUtils.isEmpty(path)) {
            UiUtils2.showLongToastRes(BinderAppDelegate.getAppContext(), R.string.Failed);
            return;
        }
        FileInputStream fis = null;
        try {
            // The player is given the stream's file descriptor; the stream itself is closed in
            // finally once setup has either finished or failed.
            fis = new FileInputStream(path);
            mediaPlayer.setDataSource(fis.getFD());
            mediaPlayer.prepare();
            UiUtils.lockOrientation(true, activity);
            this.mediaPlayer.start();
            // Setting PLAYING and then redrawing makes bindView show the stop icon and attach this
            // row's progress views, which starts the refresh loop.
            feedWrapper.setState(FeedState.PLAYING);
            this.notifyDataSetChanged();
        } catch (FileNotFoundException e) {
            this.mediaPlayer.reset();
            playingFeed = null;
            feedWrapper.setState(FeedState.NORMAL);
            this.notifyDataSetChanged();
        } catch (IllegalArgumentException e) {
            this.mediaPlayer.reset();
            playingFeed = null;
            feedWrapper.setState(FeedState.NORMAL);
            this.notifyDataSetChanged();
        } catch (SecurityException e) {
            this.mediaPlayer.reset();
            playingFeed = null;
            feedWrapper.setState(FeedState.NORMAL);
            this.notifyDataSetChanged();
        } catch (IllegalStateException e) {
            this.mediaPlayer.reset();
            playingFeed = null;
            feedWrapper.setState(FeedState.NORMAL);
            this.notifyDataSetChanged();
        } catch (IOException e) {
            this.mediaPlayer.reset();
            playingFeed = null;
            feedWrapper.setState(FeedState.NORMAL);
            this.notifyDataSetChanged();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // The listener is set on every call, including calls where setup failed. It captures this
        // call's feedWrapper, so each new playback replaces it with one bound to the new row.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // On completion the player goes back to idle for reuse, the row is redrawn as
                // NORMAL, and any queued progress tick is dropped, which ends the refresh loop.
                mp.reset();
                // mark done
                UiUtils.lockOrientation(false, activity);
                feedWrapper.setState(FeedState.NORMAL);
                FeedSearchAdapter.this.notifyDataSetChanged();
                playingFeed = null;
                progressHandler.removeMessages(1);
            }

        });
    }

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the adapter. Message 1 paints the attached bar and timer and then reposts itself,
     * but only while the player is playing and the attached bar's tag is playingFeed; once either
     * check fails, nothing is reposted and the loop ends.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (isAudioPlaying()) {
                        FeedWrapper feedWrapper = (FeedWrapper) progressBar.getTag();
                        if (feedWrapper == playingFeed) {
                            // Within 400 ms of the end, the bar is forced to full and the timer to
                            // zero. With a duration of 10000, the integer math gives
                            // 10000*100/10000 = 100, and (10000-10000)/1000.0 = 0.0 gives "0.0s".
                            if (mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition() < 400) {
                                // make it finished
                                progressBar
                                        .setProgress((mediaPlayer.getDuration() * 100 / mediaPlayer
                                                .getDuration()));
                                String seconds = durationFormat.format((mediaPlayer.getDuration() - mediaPlayer
                                        .getDuration()) / 1000.0f);
                                timeText.setText(seconds);
                            } else {
                                // Otherwise the bar shows integer percent and the timer shows the
                                // time left. At position 2500 of 10000, progress is 250000/10000 =
                                // 25 and the timer is (10000-2500)/1000.0 = 7.5, shown as "7.5s".
                                progressBar
                                        .setProgress((mediaPlayer.getCurrentPosition() * 100 / mediaPlayer
                                                .getDuration()));
                                String seconds = durationFormat.format((mediaPlayer.getDuration() - mediaPlayer
                                        .getCurrentPosition()) / 1000.0f);
                                timeText.setText(seconds);

                            }
                            // The next tick comes 200 ms later and reuses message code 1, so
                            // removeMessages(1) on completion cancels it.
                            sendMessageDelayed(obtainMessage(1), 200);
                        }

                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * True only for the wrapper that started the player while it is actually playing. A row in
     * DOWNLOAD state is never "playing", so tapping it again goes through the start branch once
     * more.
     */
    private boolean isFeedPlaying(FeedWrapper feedWrapper) {
        return feedWrapper == playingFeed && mediaPlayer != null && mediaPlayer.isPlaying();
    }

    private boolean isAudioPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * Stops any playback and frees the player when the list is destroyed; the orientation lock
     * taken for playback is let go. A later play creates a new player.
     */
    public void release() {
        // The orientation is unlocked only while audio plays, because the lock is taken only after
        // playback has started.
        if (isAudioPlaying()) {
            UiUtils.lockOrientation(false, activity);
        }
        if (mediaPlayer != null) {
            // A released player cannot be reused; nulling the field is what lets playFeedAudio
            // build a fresh one.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private boolean isPathEmpty(String path) {
        return TextUtils.isEmpty(path);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int viewType) {
        ViewHolder holder = new ViewHolder();
        View view = null;
        // The layout is chosen by getItemViewType, not by the viewType argument. Types 0, 4 and 5
        // share the chat-row layout.
        switch (getItemViewType(position)) {
            case 0:
            case 4:
            case 5:
                view = View.inflate(parent.getContext(), R.layout.row_pin_favorite_chat, null);
                holder.content = (TextView) view.findViewById(R.id.content);
                // Text color follows chatStyle, which is read at inflation time only, so rows made
                // earlier keep their color.
                holder.content.setTextColor(chatStyle ? Color.BLACK : Color.WHITE);
                break;
            case 1:
                view = View.inflate(parent.getContext(), R.layout.row_pin_favorite_file, null);
                holder.content = (TextView) view.findViewById(R.id.content);
                holder.content.setTextColor(chatStyle ? Color.BLACK : Color.WHITE);
                break;
            case 2:
                view = View.inflate(parent.getContext(), R.layout.row_pin_favorite_pic, null);
                // In the picture layout, R.id.content is the ImageView, and the file name text
                // sits under content_name.
                holder.picture = (ImageView) view.findViewById(R.id.content);
                holder.content = (TextView) view.findViewById(R.id.content_name);
                holder.content.setTextColor(chatStyle ? Color.BLACK : Color.WHITE);
                break;
            case 3:
                view = View.inflate(parent.getContext(), R.layout.row_pin_favorite_audio, null);
                holder.playButton = (ImageView) view.findViewById(R.id.iv_play_btn);
                // The play button's click comes back to onClick, which reads the FeedWrapper tag
                // set in bindView.
                holder.playButton.setOnClickListener(this);
                holder.audioProgress = (ProgressBar) view
                        .findViewById(R.id.pb_audio_progressing);
                // The progress drawable is also picked by chatStyle, matching the play/stop icons
                // used in bindView.
                holder.audioProgress.setProgressDrawable(BinderAppDelegate
                        .getDrawable(chatStyle ? R.drawable.progress_horizontal
                                : R.drawable.progress_audio_comment));
                holder.audioLoading = (ProgressBar) view.findViewById(R.id.pb_audio_loading);
                holder.audioTimer = (TextView) view.findViewById(R.id.tv_timer_conter);
                holder.audioTimer.setTextColor(chatStyle ? Color.BLACK : Color.WHITE);
                break;
            default:
                // Any other type gets an empty RelativeLayout. Its lookups below find nothing,
                // which is why the indicator and title are null-checked.
                view = new RelativeLayout(parent.getContext());
                break;
        }
        // The indicator and title are looked up in every layout; a layout without them leaves
        // these holder fields null.
        holder.indicator = (ImageView) view.findViewById(R.id.indicator);
        if (holder.indicator != null) {
            holder.indicator.setOnClickListener(this);

            switch (listMode) {
                case 1:
                    holder.indicator.setImageResource(R.drawable.search_favorite_button);
                    break;
                case 2:
                    holder.indicator.setImageResource(R.drawable.search_pin_button);
                    break;
                default:
                    break;
            }
        }
        holder.title = (TextView) view.findViewById(R.id.title);
        if (holder.title != null) {
            holder.title.setTextColor(chatStyle ? Color.BLACK : Color.WHITE);
        }
        // The holder becomes the tag that bindView reads back.
        view.setTag(holder);
        return view;
    }

    /**
     * Type 102 shows only the action text, which for that type is the message itself. Every other
     * type puts the summary name first, so name N and action A give "N A". A null name becomes
     * empty, giving " A" with a leading space.
     */
    private String buildFeedDescription(Feed feed) {
        int type = feed.getType();
        String user = FeedTextUtils.getFeedSummaryName(feed);
        if (user == null) {
            user = "";
        }
        String action = "";
        StringBuffer feedContent = new StringBuffer(10);
        action = getActionDescription(feed);
        if (action == null) {
            action = "";
        }
        if (type == 102) {
            feedContent.append(action);
        } else {
            feedContent.append(user);
            feedContent.append(" ");
            feedContent.append(action);
        }
        return feedContent.toString();
    }

    /**
     * Maps a feed's type to a localized sentence built from BinderAppDelegate string lookups; the
     * formatted variants fill in names, counts or times. A null feed and type 0 give an empty
     * string, and any case that finds nothing to describe also leaves it empty.
     */
    private static String getActionDescription(Feed feed) {
        String desc = "";
        if (feed == null)
            return desc;
        int type = feed.getType();
        if (type == 0) {
            return desc;
        }
        // The application context is used only for the time formatting in the scheduling cases.
        Application app = BinderAppDelegate.getInstance().getApplication();
        Page2 page = feed.getFirstPage();
        switch (type) {
            case 100:
                String text;
                // A conversation with exactly two members gets the started-a-chat text once some
                // member differs from the actor. If members are null or all of them match the
                // actor, desc stays empty. Larger conversations get the group-chat text, and
                // non-conversation binders get the topic text.
                Binder2 binder = feed.getBoard();
                if (binder.isConversation()) {
                    if (binder.getMembersCount() == 2) {
                        List<BinderMember> members = binder.getMembers();
                        if (members != null) {
                            for (BinderMember member : members) {
                                if (!StringUtils.equals(member.getUserId2(), feed.getActor().getUserId2())) {
                                    desc = BinderAppDelegate.getBrandedString(R.string.has_started_a_chat);
                                    break;
                                }
                            }
                        }
                    } else {
                        desc = BinderAppDelegate
                                .getBrandedString(R.string.has_started_a_new_group_chat);
                    }
                } else {
                    desc = BinderAppDelegate.getBrandedString(R.string.created_this_topic);
                }
                break;
            case 101:
                desc = BinderAppDelegate.getFormattedString(R.string.renamed_this_binder_to,
                        feed.getBoardName());
                break;
            case 102:
                ChatMessage comment = feed.getComment();
                // The message text is returned as is; with no comment the result is empty.
                if (comment != null) {
                    desc = comment.getText();
                }
                break;
            case 200:
            case 201:
                // Each listed first-page type picks its own "added" string, using the variant that
                // includes the file name when the name is not empty. Page type 90 ignores the
                // name. Other page types, and feeds with no first page, fall back to the generic
                // file strings.
                String fileName = feed.getFileName();
                if (page != null) {
                    int pageType = page.getPageType();
                    if (pageType == 0) {
                        if (!StringUtils.isEmpty(fileName)) {
                            desc = BinderAppDelegate.getFormattedString(R.string.added_a_whiteboard_,
                                    fileName);
                        } else {
                            desc = BinderAppDelegate.getBrandedString(R.string.added_a_whiteboard);
                        }
                    } else if (pageType == 10) {
                        if (!StringUtils.isEmpty(fileName)) {
                            desc = BinderAppDelegate
                                    .getFormattedString(R.string.added_a_photo_, fileName);
                        } else {
                            desc = BinderAppDelegate.getBrandedString(R.string.added_a_photo);
                        }
                    } else if (pageType == 20) {
                        if (!StringUtils.isEmpty(fileName)) {
                            desc = BinderAppDelegate.getFormattedString(R.string.added_a_note_,
                                    fileName);
                        } else {
                            desc = BinderAppDelegate.getBrandedString(R.string.added_a_note);
                        }
                    } else if (pageType == 30) {
                        if (!StringUtils.isEmpty(fileName)) {
                            desc = BinderAppDelegate.getFormattedString(R.string.added_a_video_,
                                    fileName);
                        } else {
                            desc = BinderAppDelegate.getBrandedString(R.string.added_a_video);
                        }
                    } else if (pageType == 40) {
                        if (!StringUtils.isEmpty(fileName)) {
                            desc = BinderAppDelegate.getFormattedString(
                                    R.string.added_an_audio_, fileName);
                        } else {
                            desc = BinderAppDelegate.getBrandedString(R.string.added_an_audio);
                        }
                    } else if (pageType == 60) {
                        if (!StringUtils.isEmpty(fileName)) {
                            desc = BinderAppDelegate.getFormattedString(R.string.added_a_link,
                                    fileName);
                        } else {
                            desc = BinderAppDelegate.getBrandedString(R.string.added_a_link_);
                        }
                    } else if (pageType == 70) {
                        if (!StringUtils.isEmpty(fileName)) {
                            desc = BinderAppDelegate.getFormattedString(
                                    R.string.recorded_a_video_clip_, fileName);
                        } else {
                            desc = BinderAppDelegate.getBrandedString(R.string.recorded_a_video_clip);
                        }
                    } else if (pageType == 90) {
                        desc = BinderAppDelegate
                                .getBrandedString(R.string.shared_you_a_location_f7c6ff528d9270f157fef2e3b4b4d90e);
                    } else {
                        if (!StringUtils.isEmpty(fileName)) {
                            desc = BinderAppDelegate.getFormattedString(R.string.added_a_file_,
                                    fileName);
                        } else {
                            desc = BinderAppDelegate.getBrandedString(R.string.added_a_file);
                        }
                    }
                } else {
                    if (!StringUtils.isEmpty(fileName)) {
                        desc = BinderAppDelegate
                                .getFormattedString(R.string.added_a_file_, fileName);
                    } else {
                        desc = BinderAppDelegate.getBrandedString(R.string.added_a_file);
                    }
                }
                break;
            case 230:
                desc = BinderAppDelegate.getBrandedString(R.string.annotated_a_page_);
                break;
            case 240:
                fileName = feed.getFileName();
                // Only a page of type 20 is described; any other page, or no page at all, leaves
                // desc empty.
                if (page != null
                        && 20 == page.getPageType()) {
                    if (!StringUtils.isEmpty(fileName)) {
                        desc = BinderAppDelegate.getFormattedString(R.string.updated_a_note,
                                fileName);
                    } else {
                        desc = BinderAppDelegate.getBrandedString(R.string.updated_a_Note);
                    }
                }
                break;
            case 250:
                int count = feed.getFilesCount();
                // A count of 0 or 1 uses the singular text with or without the file name; 3 files
                // format the number 3 into the plural string instead.
                if (count <= 1) {
                    fileName = feed.getFileName();
                    if (!StringUtils.isEmpty(fileName)) {
                        desc = BinderAppDelegate.getFormattedString(R.string.deleted_a_file_,
                                fileName);
                    } else {
                        desc = BinderAppDelegate.getBrandedString(R.string.deleted_a_file);
                    }
                } else {
                    desc = BinderAppDelegate.getFormattedString(R.string.deleted_files,
                            new Object[] {
                                count
                            });
                }
                break;
            case 260:
                // Case 260 requires a non-null page comment.
                comment = feed.getPageComment();
                // Assumes a non-null page comment. A removed comment gets the deleted text. A
                // comment with no media file and no positive duration is treated as text and
                // quoted; anything else, such as a 3000 ms duration with no file yet, counts as a
                // voice comment.
                if (comment.isRemoved()) {
                    desc = BinderAppDelegate
                            .getBrandedString(R.string.deleted_a_comment_b41284a6020807dd924dbffb916e551a);
                } else {
                    if (!comment.hasMediaFile() && comment.getMediaDuration() <= 0) {
                        desc = BinderAppDelegate.getFormattedString(
                                R.string.commented_on_a_page, comment.getText());
                    } else {
                        desc = BinderAppDelegate.getBrandedString(R.string.added_a_voice_comment);
                    }
                }
                break;
            case 270:
                fileName = feed.getFileName();
                if (!StringUtils.isEmpty(fileName)) {
                    desc = BinderAppDelegate.getFormattedString(R.string.renamed_a_file_,
                            fileName);
                } else {
                    desc = BinderAppDelegate.getBrandedString(R.string.renamed_a_file);
                }
                break;
            case 271:
                fileName = feed.getFileName();
                if (!StringUtils.isEmpty(fileName)) {
                    desc = BinderAppDelegate.getFormattedString(R.string.recycled_a_file_,
                            fileName);
                } else {
                    desc = BinderAppDelegate.getBrandedString(R.string.recycled_a_file);
                }
                break;
            case 272:
                fileName = feed.getFileName();
                if (!StringUtils.isEmpty(fileName)) {
                    desc = BinderAppDelegate.getFormattedString(R.string.moved_a_file_, fileName);
                } else {
                    desc = BinderAppDelegate.getBrandedString(R.string.moved_a_file);
                }
                break;
            // Although default sits before later cases, a Java switch matches by value, so it runs
            // only for unmatched types, and its break keeps it from falling into case 300. A null
            // or single-page list gives the viewed-page text, while 4 pages format 4 into the
            // plural string.
            default:
                text = BinderAppDelegate.getBrandedString(R.string.viewed_page);
                desc = text;
                List<Page2> pages = feed.getPages();
                if (pages == null) {
                    desc = text;
                } else if (pages.size() > 1) {
                    text = BinderAppDelegate.getFormattedString(R.string.viewed_pages_,
                            new Object[] {
                                pages.size()
                            });
                    desc = text;
                }
                break;
            case 300:
                desc = BinderAppDelegate.getBrandedString(R.string.sent_a_message_via_email);
                break;
            case 500:
                desc = BinderAppDelegate.getBrandedString(R.string.joined);
                break;
            case 501:
                binder = feed.getBoard();
                if (binder.isConversation()) {
                    desc = BinderAppDelegate.getBrandedString(R.string.left_this_conversation);
                } else {
                    desc = BinderAppDelegate.getFormattedString(R.string.left,
                            new Object[] {
                                BinderUiUtils.getFeedTitle(feed)
                            });
                }
                break;
            case 502:
                // All affected user names are joined with ", " into one string. Conversations use
                // the started-a-chat text, and other binders add the feed title.
                List<String> userNames = FeedTextUtils.getEffectUserNames(feed);
                binder = feed.getBoard();
                if (binder.isConversation()) {
                    desc = BinderAppDelegate.getFormattedString(R.string.stared_a_chat_with,
                            StringUtils.join(userNames, ", "));
                } else {
                    desc = BinderAppDelegate.getFormattedString(R.string.invited_to_join,
                            StringUtils.join(userNames, ", "),
                            BinderUiUtils.getFeedTitle(feed));
                }
                break;
            case 503:
                desc = BinderAppDelegate.getBrandedString(R.string.declined_to_join);
                break;
            case 504:
                desc = BinderAppDelegate.getFormattedString(R.string.cancelled_the_invitation_to,
                        FeedTextUtils.getFirstEffectUserName(feed));
                break;
            case 505:
                binder = feed.getBoard();
                // Conversations use the shorter text with only the removed user's name; other
                // binders also pass the feed title as a second argument.
                if (binder.isConversation()) {
                    desc = BinderAppDelegate.getFormattedString(
                            R.string.removed_from_this_conversation,
                            FeedTextUtils.getFirstEffectUserName(feed));
                } else {
                    desc = BinderAppDelegate.getFormattedString(
                            R.string.removed_from,
                            new Object[] {
                                    FeedTextUtils.getFirstEffectUserName(feed),
                                    BinderUiUtils.getFeedTitle(feed)
                            });
                }
                break;
            case 506:
                // The role text follows the first affected member: viewer, editor, or a generic
                // changed-roles string, which is also used when there is no member.
                BinderMember member = feed.getFirstEffectedUser();
                if (member != null) {
                    if (member.isViewer()) {
                        desc = BinderAppDelegate.getFormattedString(
                                R.string.changed_role_to_viewer,
                                FeedTextUtils.getFirstEffectUserName(feed));
                    } else if (member.isEditor()) {
                        desc = BinderAppDelegate
                                .getFormattedString(R.string.changed_role_to_editor,
                                        FeedTextUtils.getFirstEffectUserName(feed));
                    } else {
                        desc = BinderAppDelegate.getFormattedString(R.string.changed_roles,
                                FeedTextUtils.getFirstEffectUserName(feed));
                    }
                } else {
                    desc = BinderAppDelegate.getFormattedString(R.string.changed_roles,
                            FeedTextUtils.getFirstEffectUserName(feed));
                }
                break;
            case 600:
                desc = BinderAppDelegate.getBrandedString(R.string.added_a_to_do_item);
                break;
            case 602:
                desc = BinderAppDelegate.getBrandedString(R.string.updated_a_to_do_item);
                break;
            case 603:
                desc = BinderAppDelegate.getBrandedString(R.string.deleted_a_to_do_item);
                break;
            case 604:
                member = feed.getFirstEffectedUser();
                if (member != null) {
                    String assignName = NameUtils.getActorName(member);
                    if (StringUtils.isEmpty(assignName)) {
                        desc = BinderAppDelegate.getFormattedString(
                                R.string.removed_the_assignee_from_a_todo_item, assignName);
                    } else {
                        desc = BinderAppDelegate.getFormattedString(
                                R.string.assigned_a_to_do_item_to_, assignName);
                    }
                } else {
                    desc = BinderAppDelegate
                            .getBrandedString(R.string.removed_the_assignee_from_a_todo_item);
                }
                break;
            case 605:
                ChatMessage todoComment = feed.getTodoComment();
                // A missing to-do comment or a null comment text leaves desc empty.
                if (todoComment != null) {
                    String todoCommentName = todoComment.getText();
                    if (todoCommentName != null) {
                        desc = BinderAppDelegate.getFormattedString(
                                R.string.commented_on_a_to_do_item, todoCommentName);
                    }
                }
                break;
            case 606:
                desc = BinderAppDelegate
                        .getBrandedString(R.string.updated_the_attachment_to_a_to_do_item);
                break;
            case 607:
                desc = BinderAppDelegate.getBrandedString(R.string.set_due_date_to_a_to_do_item);
                break;
            case 608:
                desc = BinderAppDelegate.getBrandedString(R.string.completed_a_to_do_item);
                break;
            case 609:
                desc = BinderAppDelegate.getBrandedString(R.string.reopened_a_to_do_item);
                break;
            case 803:
                desc = BinderAppDelegate.getFormattedString(R.string.ended_the_Meet,
                        feed.getMeetTopic());
                break;
            case 804:
                desc = BinderAppDelegate.getFormattedString(
                        R.string.Meet_recording_is_ready_for_the_Meet, feed.getMeetTopic());
                break;
            case 800:
                // Start and end are each formatted as a time, with DateUtils.FORMAT_SHOW_TIME
                // combined with the flag from UiUtils.getTimeFormatFlag, then joined as "start -
                // end" into the scheduled text.
                long start = feed.getMeetScheduleStartTime();
                long end = feed.getMeetScheduleEndTime();
                desc = BinderAppDelegate.getFormattedString(R.string.scheduled_a_Meet_on,
                        String.format(
                                "%s - %s",
                                DateUtils.formatDateTime(
                                        app,
                                        start,
                                        DateUtils.FORMAT_SHOW_TIME
                                                | UiUtils.getTimeFormatFlag(app)),
                                DateUtils.formatDateTime(app, end,
                                        DateUtils.FORMAT_SHOW_TIME
                                                | UiUtils.getTimeFormatFlag(app))));
                break;
            case 801:
                // The same "start - end" formatting as the case above, placed into the
                // updated-time string instead.
                start = feed.getMeetScheduleStartTime();
                end = feed.getMeetScheduleEndTime();
                desc = BinderAppDelegate.getFormattedString(R.string.updated_Meet_time,
                        String.format(
                                "%s - %s",
                                DateUtils.formatDateTime(
                                        app,
                                        start,
                                        DateUtils.FORMAT_SHOW_TIME
                                                | UiUtils.getTimeFormatFlag(app)),
                                DateUtils.formatDateTime(app, end,
                                        DateUtils.FORMAT_SHOW_TIME
                                                | UiUtils.getTimeFormatFlag(app))));
                break;
            case 802:
                desc = BinderAppDelegate
                        .getFormattedString(R.string.started_the_Meet, feed.getMeetTopic());
                break;
            case 805:
                desc = BinderAppDelegate.getFormattedString(R.string.canceled_the_Meet,
                        feed.getMeetTopic());
                break;
            case 806:
                desc = BinderAppDelegate.getFormattedString(R.string.updated_Meet_name,
                        feed.getMeetTopic());
                break;
            case 610:
                desc = BinderAppDelegate.getBrandedString(R.string.is_due);
                break;
            case 700: {
                String folderName = feed.getFolderName();
                if (!StringUtils.isEmpty(folderName)) {
                    desc = BinderAppDelegate.getFormattedString(R.string.created_a_folder_,
                            folderName);
                } else {
                    desc = BinderAppDelegate.getBrandedString(R.string.created_a_folder);
                }
                break;
            }
            case 701: {
                String folderName = feed.getFolderName();
                if (!StringUtils.isEmpty(folderName)) {
                    desc = BinderAppDelegate.getFormattedString(R.string.renamed_a_folder_to,
                            folderName);
                } else {
                    desc = BinderAppDelegate.getBrandedString(R.string.renamed_a_folder);
                }
                break;
            }
            case 702: {
                String folderName = feed.getFolderName();
                if (!StringUtils.isEmpty(folderName)) {
                    desc = BinderAppDelegate.getFormattedString(R.string.recycled_a_folder_,
                            folderName);
                } else {
                    desc = BinderAppDelegate.getFormattedString(R.string.recycled_a_folder,
                            folderName);
                }
                break;
            }
            case 703: {
                String folderName = feed.getFolderName();
                if (!StringUtils.isEmpty(folderName)) {
                    desc = BinderAppDelegate.getFormattedString(R.string.deleted_a_folder_,
                            folderName);
                } else {
                    desc = BinderAppDelegate.getFormattedString(R.string.deleted_a_folder,
                            folderName);
                }
                break;
            }
            case 900:
                // Pinned content of type 102 gets the message text; otherwise a link page gets the
                // link text, and anything else gets the file text.
                int feedType = feed.getPinnedContentType();
                if (feedType == 102) {
                    desc = BinderAppDelegate.getBrandedString(R.string.Pinned_a_message);
                } else if (FeedTextUtils.isLinkPageFeed(feed)) {
                    desc = BinderAppDelegate.getBrandedString(R.string.Pinned_a_link);
                } else {
                    desc = BinderAppDelegate.getBrandedString(R.string.Pinned_a_file);
                }
                break;
            case 1200: {
                // get signature file submission entity
                SignatureFile sigFile = feed.getFeedSignatureFile();
                // Without a signature file, the method returns the empty string at once.
                if (sigFile == null)
                    return desc;
                String documentName = PageFileUtils.getFeedFileName(feed);
                // Statuses 20, 30, 0 and 40 each pick a sentence, and any other status leaves desc
                // empty. Status 30 uses a different sentence when the feed is self-signed.
                switch (sigFile.getStatus()) {
                    case 20:
                        desc = BinderAppDelegate.getFormattedString(
                                R.string.created_a_document_to_sign_file_name, documentName);
                        break;
                    case 30:
                        if (!feed.isFeedSelfSign()) {
                            desc = BinderAppDelegate.getFormattedString(
                                    R.string.signature_completed_file_name,
                                    documentName);
                        } else {
                            desc = BinderAppDelegate.getFormattedString(
                                    R.string.created_and_signed_a_document_file_name,
                                    documentName);
                        }
                        break;
                    case 0: {
                        Signee signee = feed.getFeedSignatureSignee();
                        // Status 0 is described only when the signee has fully submitted;
                        // otherwise desc stays empty.
                        if (signee.isFullySubmitted()) {
                            desc = BinderAppDelegate.getFormattedString(
                                    R.string.signed_a_document_file_name,
                                    documentName);
                        }
                        break;
                    }
                    case 40:
                        desc = BinderAppDelegate.getFormattedString(
                                R.string.declined_to_sign_a_document_file_name,
                                documentName);
                        break;
                }
                break;
            }
            case 1201: {
                // Document cases take the file name from PageFileUtils rather than from the feed's
                // own file name.
                String documentName = PageFileUtils.getFeedFileName(feed);
                desc = BinderAppDelegate.getFormattedString(R.string.deleted_a_document_file_name,
                        documentName);
                break;
            }
            case 1202: {
                String documentName = PageFileUtils.getFeedFileName(feed);
                desc = BinderAppDelegate.getFormattedString(R.string.renamed_a_document_file_name,
                        documentName);
                break;
            }
        }
        // Whatever branch ran, desc starts as "" and is only replaced by a lookup result, so
        // buildFeedDescription's null check covers a lookup that yields null.
        return desc;
    }

}
