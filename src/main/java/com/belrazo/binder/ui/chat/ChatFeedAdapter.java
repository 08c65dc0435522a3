/*
 * Builds and fills the rows of a chat feed list. newView inflates a layout chosen by the item's
 * view type and its wrapper's isPinned flag, caches the found child views in a ViewHolder and
 * stores it, with up to two bubble background drawables, as view tags. bindView reads those tags
 * back and calls a type-specific bind method that fills the row from the wrapped Feed. Row
 * grouping (timestamp, avatar, actor name and bubble corners) reads showTimeFlags, so
 * updateTimeVisibility has to run after the items change and before rows are bound. Clicks and
 * long clicks find their feed through view tags and reach the FeedActionListener as ActionType
 * values.
 */
package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.belrazo.binder.R;
import com.belrazo.binder.callback.FeatureChecks;
import com.belrazo.binder.callback.MeetUiSettings;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.ChatMessage;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.Resource;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.Signee;
import com.belrazo.binder.model.entity.Todo2;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.app.PageCacheKey;
import com.belrazo.binder.ui.base.FilterableDynamicArrayAdapter;
import com.belrazo.binder.ui.bbcode.Attachment;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.download.IntentRouter;
import com.belrazo.binder.ui.feature.FeatureFlags;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.page.file.PageFileUtils;
import com.belrazo.binder.ui.util.BinderNameUtils;
import com.belrazo.binder.ui.util.DurationFormatter;
import com.belrazo.binder.ui.util.FeedTextUtils;
import com.belrazo.binder.ui.util.ImageLoader;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.PageUtils;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.util.ViewRecycler;
import com.belrazo.binder.ui.vo.FeedState;
import com.belrazo.binder.ui.vo.FeedWrapper;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.binder.ui.widget.TodoActionContent;
import com.belrazo.util.Log;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;
/**
 * <p>
 * Adapter for chat feeds.
 * </p>
 */
public class ChatFeedAdapter extends FilterableDynamicArrayAdapter<FeedWrapper>
        implements View.OnClickListener, View.OnLongClickListener {
    private static final String LOG_TAG = ChatFeedAdapter.class.getSimpleName();
    /**
     * Matches IntentRouter.scheme followed by "://" and then every non-whitespace character, so a
     * link inside a sentence ends at the next space.
     */
    public static Pattern URL_PATTERN = Pattern.compile(String.format("%s://\\S*", IntentRouter.scheme));

    /**
     * Source of colors, dimensions and strings in the create and bind code; the constructor stores
     * the same Context that it passes to the superclass.
     */
    private Context adapterContext;
    /**
     * Supplies feed titles and subtitles and the isVisible, isEnabled and isDeletable answers that
     * pick the bubble color and button visibility; notifyDataSetChanged calls it without a null
     * check, so it has to be set.
     */
    private FeedDataSource dataProvider;
    /**
     * Null until setListener and again after clearListener; every dispatch site checks for null,
     * so clicks and audio updates are then simply dropped.
     */
    private FeedActionListener listener;
    /**
     * One entry per adapter position once updateTimeVisibility has run; true means the row at that
     * position shows its timestamp, and the same flag also starts a new bubble group in
     * isTopOfGroup and isBottomOfGroup.
     */
    private List<Boolean> showTimeFlags;
    /**
     * Fill color that bindView applies to the bubble backgrounds of rows whose wrapper isPinned()
     * returns true; recomputed on every notifyDataSetChanged.
     */
    private int bubbleColor;

    /**
     * Each value maps to one filter string in setFilter: CHAT to "chat", which matches limits to
     * text-only feeds, and NONE to "", which matches lets through unchanged.
     */
    public enum FilterType {
        NONE, CHAT
    }

    /**
     * The click actions of {@link ChatFeedAdapter} reported to {@link FeedActionListener}.
     */
    public static enum ActionType {
        /**
         * Each constant is the first argument of onFeedAction; onClick, onLongClick, the rich-text
         * listener and the attachment listeners decide which constant a tapped view produces,
         * mostly from the view id and the feed's view type.
         */
        AUDIO,
        AVATAR,
        AVATAR_LONG,
        VIDEO,
        EXTRA,
        PAGE,
        ANNOTATE,
        EDIT,
        COMMENT,
        SHARE,
        EMAIL_RESOURCE,
        EMAIL_RESOURCE_SHARE,
        TODO,
        TODO_ACTIVITIES,
        NOTE,
        TODO_LONG,
        CONTAINER_LONG,
        BEGINNING_EDIT,
        BEGINNING_ADD_MEMBERS,
        BEGINNING_ADD_SERVICE,
        BEGINNING_EMAIL_TO_BINDER,
        SHOW_MEET_INFO,
        PLAY_MEET_RECORDING, // play meet recording
        JOIN_MEET,
        ALL_PINNED_ITEMS,
        UNFAVORITE,
        CANCEL_UPLOADING,
        MXBUTTON,
        SIGN
    }

    /**
     * A listener receiving the actions of {@link ChatFeedAdapter}.
     */
    public interface FeedActionListener {
        public void onFeedAction(ActionType action, FeedWrapper feed, View v, Object feedResource);

        /**
         * Called during binding while an audio row is playing or recording, handing over that
         * row's progress bar and timer text so the listener can keep updating them; every call in
         * this class passes controlOnly as false.
         */
        public void onAudioAction(ProgressBar p, TextView t, boolean controlOnly);
    }

    /**
     * Construct a new Adapter.
     *
     * @param context The package context to be held by the new Adapter.
     */
    public ChatFeedAdapter(Context context, FeedDataSource ds) {
        super(context);
        this.adapterContext = context;
        this.dataProvider = ds;
        // Starts empty, so until updateTimeVisibility runs bindTimestamp leaves every timestamp as
        // inflated and the group checks have no flags to read.
        showTimeFlags = new ArrayList<Boolean>();
    }

    /**
     * Lets the superclass notify its observers first, then picks the bubble color that bindView
     * paints onto pinned-wrapper bubbles.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // When the data source reports isVisible the fixed mxColorExternal color wins; otherwise a
        // feature flag chooses between the branding color and the default primary color.
        if (dataProvider.isVisible()) {
            bubbleColor = adapterContext.getResources().getColor(R.color.mxColorExternal);
        } else {
            bubbleColor = com.belrazo.binder.ui.feature2.FeatureFlags.getInstance().isEnabled(R.bool.enable_chat_bubble_branding)
                    ? BrandingManager.getInstance().getBrandingColor()
                    : BinderAppDelegate.getColor(R.color.def_primary_color);
        }
    }

    /**
     * Set a listener to be invoked when either {@link FeedActionListener#onFeedAction} or
     * {@link FeedActionListener#onAudioAction} need to call.
     *
     * @param noti
     */
    public void setListener(FeedActionListener noti) {
        // Replaces any earlier listener; only one receiver gets actions at a time.
        listener = noti;
    }

    /**
     * Afterwards audio rows in the playing or recording state no longer hand their progress views
     * to anyone.
     */
    public void clearListener() {
        listener = null;
    }

    /**
     * Rebuilds showTimeFlags from scratch, walking from the second-to-last item back to index 0
     * and comparing each creation time with the item that last opened a time gap. Because the loop
     * computes flags for items count-2 down to 0 and a final true is prepended, the flag computed
     * for item i lands at index i+1. Example with items created at 0, 2, 10 and 11 minutes: base
     * 11; item 2 gives false; item 1 is 9 minutes older, gives true and becomes the base; item 0
     * gives false; the result is [true, false, true, false].
     */
    public void updateTimeVisibility() {
        showTimeFlags.clear();

        if (getCount() > 0) {
            // If the last item has no Feed the base stays at Long.MAX_VALUE, so the first real
            // timestamp examined always exceeds the gap and opens a new group.
            long baseTimestamp = Long.MAX_VALUE;
            Feed baseFeed = getItem(getCount() - 1).getFeed();
            if (baseFeed != null) {
                baseTimestamp = baseFeed.getCreatedTime();
            }

            // Each flag is inserted at index 0, so the list ends up in ascending position order
            // even though the loop runs backwards.
            for (int i = (getCount() - 2); i >= 0; i--) {
                FeedWrapper feed = getItem(i);
                Feed originalFeed = feed.getFeed();

                if (originalFeed == null || feed == null) {
                    showTimeFlags.add(0, Boolean.valueOf(false));
                    continue;
                }

                // Rows of view type 16, built from the unread-message-line layout, always count as
                // a break; the base timestamp is not moved past them.
                if (feed.getViewType() == 16) {
                    showTimeFlags.add(0, Boolean.valueOf(true));
                    continue;
                }

                long curTimestamp = originalFeed.getCreatedTime();
                // Gaps are measured from the base, not from the neighboring item: items at 20, 16
                // and 12 minutes give false for 16 (4 minutes from the base) and true for 12 (8
                // minutes, over the 300,000 ms limit).
                if ((baseTimestamp - curTimestamp) > 300000) { // 5 min
                    showTimeFlags.add(0, Boolean.valueOf(true));
                    baseTimestamp = curTimestamp;
                    continue;
                }

                showTimeFlags.add(0, Boolean.valueOf(false));
            }

            // Show the first item's time by default.
            showTimeFlags.add(0, Boolean.valueOf(true));
        }
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids shift whenever items are inserted or removed above a
        // row.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Combines the view type with the wrapper's isPinned flag: type 4 pinned gives 8, unpinned
        // gives 9, and type 16 always gives 32 because its layout has no variants. A null item
        // returns -1, the value Android's Adapter defines as IGNORE_ITEM_VIEW_TYPE, so that view
        // is not recycled.
        FeedWrapper feed = getItem(position);
        if (feed == null) {
            return -1;
        }
        int nSelf = 0;
        if (feed.getViewType() == 16) {
            nSelf = 0; // don't need to differentiate
        } else {
            nSelf = feed.isPinned() ? 0 : 1;
        }
        return (feed.getViewType() * 2) + nSelf;
    }

    @Override
    public int getViewTypeCount() {
        // Must exceed the largest value getItemViewType can return: view type 23 unpinned gives
        // 23*2+1 = 47, the top of the 0..47 range this count allows.
        return 48;
    }

    /**
     * Make view item of given layout resource. For each item view, the UI elements will save
     * themselves in a view holder. It will save local variable (handler) on the view to avoid
     * retrieving it again.
     *
     * @param context The package context.
     * @param position The position associated with the given view.
     * @param parent The parent view group which will hold the new item view.
     * @param resource The layout resource of the view to be created.
     *
     * @return The new created item view.
     */
    @Override
    protected View newView(Context context, int position, ViewGroup parent, int resource) {
        // Called for a position with no reusable view; the three tags set at the end (tag_key_1,
        // tag_key_2, tag_key_3) are what bindView reads back, so each branch leaves the holder
        // fields and drawables that its bind method needs.
        FeedWrapper feed = getItem(position);
        ViewHolder holder = new ViewHolder();
        View convertView = null;
        // d is the main bubble background and dTop the header strip above it; both stay null for
        // rows whose shape bindView should leave alone.
        GradientDrawable d = null;
        GradientDrawable dTop = null;
        // Each case chooses the *_to layout when the wrapper isPinned() and the *_from layout
        // otherwise, then wires only the views that layout has; fields for other row kinds stay
        // null in the holder.
        switch (feed.getViewType()) {
            case 0:
                if (feed.isPinned()) {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_audio_to, null);
                } else {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_audio_from, null);
                }
                // slideToCancel exists only in these audio rows; bindAudioState shows it while
                // recording and hides it in the normal state.
                holder.slideToCancel = convertView.findViewById(R.id.tv_slide_up_to_cancel);
                holder.playButton = (ImageView) convertView.findViewById(R.id.iv_play_btn);
                holder.playButton.setOnClickListener(this);
                holder.sendingProgress = (ProgressBar) convertView.findViewById(R.id.pb_sending);
                holder.audioProgress = (ProgressBar) convertView.findViewById(R.id.pb_audio_progressing);
                holder.subInfo = (TextView) convertView.findViewById(R.id.tv_timer_counter);
                holder.actorNameText = (TextView) convertView.findViewById(R.id.tv_actor_name);
                // The background is cast to GradientDrawable, so both audio layouts must give
                // layout_audio_content a shape drawable; bindView later recolors and reshapes it.
                d = (GradientDrawable) convertView.findViewById(R.id.layout_audio_content).getBackground();
                // Pinned-wrapper audio bubbles tint the playback bar with the branding foreground
                // color filter.
                if (feed.isPinned()) {
                    Drawable progressDrawable = holder.audioProgress.getProgressDrawable();
                    if (progressDrawable != null) {
                        progressDrawable.setColorFilter(BrandingManager.getInstance().getBrandingForegroundColorFilter());
                    }
                }
                findCommonViews(holder, convertView);
                break;
            case 1:
                if (feed.isPinned()) {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_talk_to, null);
                } else {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_talk_from, null);
                }
                holder.sendingProgress = (ProgressBar) convertView.findViewById(R.id.pb_sending);
                holder.talkContent = (FlexibleRichTextView) convertView.findViewById(R.id.tv_talk_content_flex);
                holder.actorNameText = (TextView) convertView.findViewById(R.id.tv_actor_name);
                holder.editTag = (TextView) convertView.findViewById(R.id.tv_edit_tag);
                // Caps the rich text width at chat_message_max_width before any text is bound.
                holder.talkContent.setMaxWidth(adapterContext.getResources().getDimensionPixelSize(R.dimen.chat_message_max_width));
                findCommonViews(holder, convertView);
                d = (GradientDrawable) convertView.findViewById(R.id.layout_talk_content).getBackground();
                // setup link color
                if (feed.isPinned()) {
                    holder.talkContent.setTextColor(BrandingManager.getInstance().getBrandingForegroundColor());
                    holder.talkContent.setLinkTextColor(BrandingManager.getInstance().getBrandingForegroundColor());
                    holder.talkContent.setButtonStyle(FlexibleRichTextView.BUTTON_STYLE_TO);
                } else {
                    holder.talkContent.setTextColor(adapterContext.getResources().getColor(R.color.chat_text_color));
                    holder.talkContent.setLinkTextColor(adapterContext.getResources().getColor(R.color.mxColorPrimary));
                    holder.talkContent.setButtonStyle(FlexibleRichTextView.BUTTON_STYLE_FROM);
                }
                // One listener per created row; it finds its feed through the tag bindTalk sets on
                // talkContent, so after recycling it reports the currently bound feed.
                FlexibleRichTextView.RichTextListener richTextListener = new FlexibleRichTextView.RichTextListener() {
                    @Override
                    public void onImageClick(ImageView imageView) {
                        // The image's tag holds the link; an empty tag ignores the tap.
                        String link = (String) imageView.getTag();
                        if (!TextUtils.isEmpty(link)) {
                            URL url = null;
                            try {
                                url = new URL(link);
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            }
                            // When the link does not parse, url stays null after the stack trace
                            // and is still handed to openUrl.
                            UiUtils2.openUrl(adapterContext, url);
                        }
                    }

                    // Attachment taps inside rich text produce no action.
                    @Override
                    public void onAttachmentClick(Attachment attachment) {
                    }

                    @Override
                    public void onContentClick(View view) {
                        FeedWrapper feed = (FeedWrapper) holder.talkContent.getTag();
                        if (listener != null && feed != null) {
                            // Reports MXBUTTON with Integer 0 as the resource and the clicked
                            // child view as v.
                            listener.onFeedAction(ActionType.MXBUTTON, feed, view, Integer.valueOf(0));
                        }
                    }
                };
                holder.talkContent.setOnClickListener(richTextListener);
                break;
            case 2:
                if (feed.isPinned()) {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_comment_to, null);
                } else {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_comment_from, null);
                }
                // Comment rows: bindComment casts layout_info_container to ViewSwitcher, so both
                // comment layouts must use one there.
                holder.commentText = (TextView) convertView.findViewById(R.id.tv_comment);
                holder.picture = (ImageView) convertView.findViewById(R.id.iv_pic_src);
                holder.thumbnail = (ImageView) convertView.findViewById(R.id.iv_pic_src_small);
                holder.pageIndicator = (ImageView) convertView.findViewById(R.id.page_indicator);
                holder.infoContainer = (ViewGroup) convertView.findViewById(R.id.layout_info_container);
                // The container forwards taps to onClick and long presses to onLongClick, which
                // recognize it by the id layout_info_container.
                holder.infoContainer.setOnClickListener(this);
                holder.infoContainer.setOnLongClickListener(this);
                holder.bottomContainer = (LinearLayout) convertView.findViewById(R.id.layout_bottom_buttons);

                // Helper order matters where two helpers look up the same field: findActorViews
                // sets infoText to tv_title and actorNameText to tv_actor_name, overwriting
                // earlier assignments.
                findExtraViews(holder, convertView);
                findAnnotateViews(holder, convertView);
                findCommentViews(holder, convertView);
                findNoteViews(holder, convertView);
                findActorViews(holder, convertView);
                findCommonViews(holder, convertView);
                d = (GradientDrawable) convertView.findViewById(R.id.layout_info_container).getBackground();
                break;
            case 3:
            // These view types share one info layout with only text and a timestamp, so no bubble
            // drawable is recorded and bindView leaves their shape alone; the group checks also
            // treat types 3, 20 and 21 as group breaks.
            case 20:
            case 21:
            case 23:
                convertView = View.inflate(parent.getContext(), R.layout.row_chat_info, null);
                holder.infoText = (TextView) convertView.findViewById(R.id.tv_text_info);
                holder.timestamp = (TextView) convertView.findViewById(R.id.tv_timer_stamp);
                break;
            case 4:
                if (feed.isPinned()) {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_file_to, null);
                } else {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_file_from, null);
                }
                holder.uploadProgress = (ProgressBar) convertView.findViewById(R.id.pb_uploading);
                holder.sendingProgress = (ProgressBar) convertView.findViewById(R.id.pb_sending);
                holder.cancelButton = (ImageView) convertView.findViewById(R.id.iv_cancel);
                // The cancel icon can be absent, hence the null check; taps on it go to the early
                // CANCEL_UPLOADING branch of onClick.
                if (holder.cancelButton != null) {
                    holder.cancelButton.setOnClickListener(this);
                }
                holder.picture = (ImageView) convertView.findViewById(R.id.iv_file_icon);
                holder.thumbnail = (ImageView) convertView.findViewById(R.id.iv_file_thumb);
                holder.infoText = (TextView) convertView.findViewById(R.id.tv_file_name);
                // headerText here is the tv_text_info strip whose background becomes dTop;
                // bindFileMessage shows it with the Renamed_a_file text only for feed type 270.
                holder.headerText = (TextView) convertView.findViewById(R.id.tv_text_info);
                holder.actorNameText = (TextView) convertView.findViewById(R.id.tv_actor_name);
                holder.infoContainer = (ViewGroup) convertView.findViewById(R.id.layout_info_container);
                holder.infoContainer.setOnClickListener(this);
                holder.infoContainer.setOnLongClickListener(this);

                findExtraViews(holder, convertView);
                findCommonViews(holder, convertView);
                d = (GradientDrawable) convertView.findViewById(R.id.layout_info_container).getBackground();
                dTop = (GradientDrawable) convertView.findViewById(R.id.tv_text_info).getBackground();
                break;
            case 5:
                if (feed.isPinned()) {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_video_to, null);
                } else {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_video_from, null);
                }
                holder.uploadProgress = (ProgressBar) convertView.findViewById(R.id.pb_uploading);
                holder.sendingProgress = (ProgressBar) convertView.findViewById(R.id.pb_sending);
                holder.mediaPlayButton = (ImageView) convertView.findViewById(R.id.iv_video_play_btn);
                holder.mediaPlayButton.setOnClickListener(this);
                holder.cancelButton = (ImageView) convertView.findViewById(R.id.iv_cancel);
                if (holder.cancelButton != null) {
                    holder.cancelButton.setOnClickListener(this);
                }
                holder.picture = (ImageView) convertView.findViewById(R.id.iv_video_src);
                holder.infoContainer = (ViewGroup) convertView.findViewById(R.id.layout_info_container);
                holder.infoContainer.setOnClickListener(this);
                holder.infoContainer.setOnLongClickListener(this);

                holder.actorNameText = (TextView) convertView.findViewById(R.id.tv_actor_name);

                findActorViews(holder, convertView);
                findExtraViews(holder, convertView);
                findAnnotateViews(holder, convertView);
                findCommentViews(holder, convertView);
                findCommonViews(holder, convertView);
                d = (GradientDrawable) convertView.findViewById(R.id.layout_info_container).getBackground();
                break;
            case 6:
                if (feed.isPinned()) {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_annotation_to, null);
                } else {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_annotation_from, null);
                }
                holder.picture = (ImageView) convertView.findViewById(R.id.iv_pic_src);
                holder.headerText = (TextView) convertView.findViewById(R.id.tv_title);
                holder.infoContainer = (ViewGroup) convertView.findViewById(R.id.layout_info_container);
                holder.infoContainer.setOnClickListener(this);
                holder.infoContainer.setOnLongClickListener(this);
                holder.infoText = (TextView) convertView.findViewById(R.id.tv_text_info);
                holder.actorNameText = (TextView) convertView.findViewById(R.id.tv_actor_name);
                findCommonViews(holder, convertView);
                d = (GradientDrawable) convertView.findViewById(R.id.layout_info_container).getBackground();
                dTop = (GradientDrawable) convertView.findViewById(R.id.tv_title).getBackground();
                break;
            case 7:
                if (feed.isPinned()) {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_book_mark_to, null);
                } else {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_book_mark_from, null);
                }
                // The link text takes its own taps and long presses, routed through the same
                // onClick and onLongClick paths as the container.
                holder.infoText = (TextView) convertView.findViewById(R.id.tv_book_mark);
                if (holder.infoText != null) {
                    holder.infoText.setOnClickListener(this);
                    holder.infoText.setOnLongClickListener(this);
                }
                holder.actorNameText = (TextView) convertView.findViewById(R.id.tv_actor_name);
                holder.infoContainer = (ViewGroup) convertView.findViewById(R.id.layout_info_container);
                holder.infoContainer.setOnClickListener(this);
                holder.infoContainer.setOnLongClickListener(this);
                findCommonViews(holder, convertView);
                d = (GradientDrawable) convertView.findViewById(R.id.layout_info_container).getBackground();
                // Only the pinned-wrapper variant recolors links, using the branding foreground
                // color.
                if (feed.isPinned()) {
                    holder.infoText.setLinkTextColor(BrandingManager.getInstance().getBrandingForegroundColor());
                }
                break;
            case 8:
                if (feed.isPinned()) {
                    // View types 8 and 12 share the picture layouts and bindPicture; only type 8
                    // wires the GIF play button, and type 12 differs again at click time, where
                    // its annotate button reports EDIT.
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_pic_to, null);
                } else {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_pic_from, null);
                }
                holder.sendingProgress = (ProgressBar) convertView.findViewById(R.id.pb_sending);
                holder.uploadProgress = (ProgressBar) convertView.findViewById(R.id.pb_uploading);
                holder.picture = (ImageView) convertView.findViewById(R.id.iv_pic_src);
                holder.mediaPlayButton = (ImageView) convertView.findViewById(R.id.iv_gif_play_btn);
                holder.mediaPlayButton.setOnClickListener(this);
                holder.cancelButton = (ImageView) convertView.findViewById(R.id.iv_cancel);
                if (holder.cancelButton != null) {
                    holder.cancelButton.setOnClickListener(this);
                }
                holder.infoContainer = (ViewGroup) convertView.findViewById(R.id.layout_info_container);
                holder.infoContainer.setOnClickListener(this);
                holder.infoContainer.setOnLongClickListener(this);
                holder.pageIndicator = (ImageView) convertView.findViewById(R.id.page_indicator);

                findActorViews(holder, convertView);
                findExtraViews(holder, convertView);
                findAnnotateViews(holder, convertView);
                findCommentViews(holder, convertView);
                findNoteViews(holder, convertView);
                findCommonViews(holder, convertView);
                d = (GradientDrawable) convertView.findViewById(R.id.layout_info_container).getBackground();
                break;
            case 9:
                if (feed.isPinned()) {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_meet_to, null);
                } else {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_meet_from, null);
                }
                holder.infoContainer = (ViewGroup) convertView.findViewById(R.id.layout_info_container);
                holder.infoContainer.setOnClickListener(this);
                holder.infoContainer.setOnLongClickListener(this);
                holder.actorNameText = (TextView) convertView.findViewById(R.id.tv_actor_name);
                holder.infoText = (TextView) convertView.findViewById(R.id.tv_text_info);
                holder.subInfo = (TextView) convertView.findViewById(R.id.tv_sub_info);
                holder.scheduledTime = (TextView) convertView.findViewById(R.id.tv_scheduled_time);
                holder.actionButton = (TextView) convertView.findViewById(R.id.btn_action);
                // Hidden at creation; bindMeet decides per feed whether the Join or Play action
                // appears.
                holder.actionButton.setVisibility(View.GONE);
                holder.actionButton.setOnClickListener(this);
                holder.playButton = (ImageView) convertView.findViewById(R.id.iv_play);
                findCommonViews(holder, convertView);
                d = (GradientDrawable) convertView.findViewById(R.id.layout_info_container).getBackground();
                dTop = (GradientDrawable) convertView.findViewById(R.id.tv_text_info).getBackground();
                break;
            case 10:
                if (feed.isPinned()) {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_email_to, null);
                } else {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_email_from, null);
                }
                holder.actorNameText = (TextView) convertView.findViewById(R.id.tv_actor_name);
                holder.infoText = (TextView) convertView.findViewById(R.id.tv_email);
                holder.picture = (ImageView) convertView.findViewById(R.id.iv_pic_src);
                holder.infoContainer = (ViewGroup) convertView.findViewById(R.id.layout_info_container);
                holder.infoContainer.setOnClickListener(this);
                holder.infoContainer.setOnLongClickListener(this);
                // For these rows bottomContainer is the attachment container that bindResources
                // fills with one view per attachment.
                holder.bottomContainer = (LinearLayout) convertView.findViewById(R.id.layout_attachment_container);
                findCommonViews(holder, convertView);
                findExtraViews(holder, convertView);
                findCommentViews(holder, convertView);
                findNoteViews(holder, convertView);

                d = (GradientDrawable) convertView.findViewById(R.id.layout_info_container).getBackground();
                break;
            case 11:
                if (feed.isPinned()) {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_todo_to, null);
                } else {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_todo_from, null);
                }
                holder.commentIndicator = (ImageView) convertView.findViewById(R.id.iv_comment_indicator);
                holder.todoActivities = (TextView) convertView.findViewById(R.id.tv_todo_activities);
                holder.todoActivities.setOnClickListener(this);
                holder.todoTitle = (TextView) convertView.findViewById(R.id.tv_todo_title);
                holder.todoAction = (TodoActionContent) convertView.findViewById(R.id.tv_todo_comments);
                holder.actorNameText = (TextView) convertView.findViewById(R.id.tv_actor_name);
                holder.todoCheckbox = (ImageView) convertView.findViewById(R.id.iv_todo_checkbox);
                holder.todoContainer = (RelativeLayout) convertView.findViewById(R.id.layout_todo_container);
                if (holder.todoContainer != null) {
                    holder.todoContainer.setOnClickListener(this);
                    holder.todoContainer.setOnLongClickListener(this);
                }
                findCommonViews(holder, convertView);
                d = (GradientDrawable) convertView.findViewById(R.id.layout_todo_container).getBackground();
                dTop = (GradientDrawable) convertView.findViewById(R.id.layout_top).getBackground();
                break;
            case 12:
                if (feed.isPinned()) {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_pic_to, null);
                } else {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_pic_from, null);
                }
                holder.sendingProgress = (ProgressBar) convertView.findViewById(R.id.pb_sending);
                holder.uploadProgress = (ProgressBar) convertView.findViewById(R.id.pb_uploading);
                holder.cancelButton = (ImageView) convertView.findViewById(R.id.iv_cancel);
                if (holder.cancelButton != null) {
                    holder.cancelButton.setOnClickListener(this);
                }
                holder.infoContainer = (ViewGroup) convertView.findViewById(R.id.layout_info_container);
                holder.infoContainer.setOnClickListener(this);
                holder.infoContainer.setOnLongClickListener(this);
                holder.picture = (ImageView) convertView.findViewById(R.id.iv_pic_src);
                holder.pageIndicator = (ImageView) convertView.findViewById(R.id.page_indicator);

                findActorViews(holder, convertView);
                findExtraViews(holder, convertView);
                findAnnotateViews(holder, convertView);
                findCommentViews(holder, convertView);
                findNoteViews(holder, convertView);
                findCommonViews(holder, convertView);
                d = (GradientDrawable) convertView.findViewById(R.id.layout_info_container).getBackground();
                break;
            case 13:
                // A bare ProgressBar with an empty holder; bindView has no case for view type 13,
                // so only the common tag work runs for it.
                convertView = new ProgressBar(context);
                break;
            case 14:
                // The beginning row has no common views and no bubble, so avatar, timestamp and
                // corner shaping do not apply to it.
                convertView = View.inflate(parent.getContext(), R.layout.row_chat_beginning, null);
                holder.binderTopic = (TextView) convertView.findViewById(R.id.tv_binder_topic);
                holder.descriptionText = (TextView) convertView.findViewById(R.id.tv_description);
                holder.addMembers = (TextView) convertView.findViewById(R.id.tv_add_members);
                holder.memberCount = (TextView) convertView.findViewById(R.id.tv_member_count);
                holder.addMembers.setOnClickListener(this);
                holder.separator = convertView.findViewById(R.id.separator);
                holder.rootView = (ViewGroup) convertView.findViewById(R.id.rootView);
                break;
            case 15:
                if (feed.isPinned()) {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_audio_comment_to, null);
                } else {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_audio_comment_from, null);
                }
                // Audio comment rows keep the duration in audioTimer rather than subInfo, which is
                // why bindAudioComment repeats the state logic of bindAudioState.
                holder.playButton = (ImageView) convertView.findViewById(R.id.iv_play_btn);
                holder.playButton.setOnClickListener(this);
                holder.picture = (ImageView) convertView.findViewById(R.id.iv_pic_src);
                holder.audioProgress = (ProgressBar) convertView.findViewById(R.id.pb_audio_progressing);
                holder.sendingProgress = (ProgressBar) convertView.findViewById(R.id.pb_sending);
                holder.audioTimer = (TextView) convertView.findViewById(R.id.tv_timer_counter);
                holder.infoContainer = (ViewGroup) convertView.findViewById(R.id.layout_info_container);
                holder.infoContainer.setOnClickListener(this);
                holder.infoContainer.setOnLongClickListener(this);
                holder.bottomContainer = (LinearLayout) convertView.findViewById(R.id.layout_bottom_buttons);

                findAnnotateViews(holder, convertView);
                findCommentViews(holder, convertView);
                findNoteViews(holder, convertView);
                findExtraViews(holder, convertView);
                findActorViews(holder, convertView);
                findCommonViews(holder, convertView);

                d = (GradientDrawable) convertView.findViewById(R.id.layout_info_container).getBackground();
                break;
            case 16:
                // The unread line is colored once here with the branding color; its holder stays
                // empty and it records no bubble drawable.
                convertView = View.inflate(parent.getContext(), R.layout.row_chat_unread_message_line, null);
                // setup gradient background
                GradientDrawable drawable = (GradientDrawable) convertView.findViewById(R.id.tv_new_messages_layout)
                        .getBackground();
                drawable.setColor(BrandingManager.getInstance().getBrandingColor());
                break;
            case 17:
                if (feed.isPinned()) {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_pin_to, null);
                } else {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_pin_from, null);
                }
                // Pin rows wire the all-pinned-items link and the pin container for taps; no
                // bubble drawable is recorded, so bindView does not reshape them.
                holder.allPinnedItems = (TextView) convertView.findViewById(R.id.tv_all_pinned_items);
                holder.allPinnedItems.setOnClickListener(this);
                holder.pinTitle = (TextView) convertView.findViewById(R.id.tv_pin_title);
                holder.pinSubtitle = (TextView) convertView.findViewById(R.id.tv_pin_subtitle);
                holder.pinContent = (TextView) convertView.findViewById(R.id.tv_pin_content);
                holder.pinContainer = (LinearLayout) convertView.findViewById(R.id.layout_pin_container);
                holder.pinContainer.setOnClickListener(this);
                holder.pinAudioContent = (ViewGroup) convertView.findViewById(R.id.layout_audio_content);
                holder.pinPicContainer = (ViewGroup) convertView.findViewById(R.id.pic_container);
                holder.picture = (ImageView) convertView.findViewById(R.id.iv_pic_src);
                holder.playButton = (ImageView) convertView.findViewById(R.id.iv_play_btn);
                holder.playButton.setOnClickListener(this);
                // infoText here is looked up by the id tv_timer_conter.
                holder.infoText = (TextView) convertView.findViewById(R.id.tv_timer_conter);
                holder.actorNameText = (TextView) convertView.findViewById(R.id.tv_actor_name);
                holder.audioProgress = (ProgressBar) convertView.findViewById(R.id.pb_audio_progressing);
                findCommonViews(holder, convertView);
                break;
            case 18:
                if (feed.isPinned()) {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_info_to, null);
                } else {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_info_from, null);
                }
                // Taps on the text itself go to onClick, which reports PAGE for it only when the
                // feed type is 270.
                holder.infoText = (TextView) convertView.findViewById(R.id.tv_text_info);
                holder.infoText.setOnClickListener(this);
                holder.actorNameText = (TextView) convertView.findViewById(R.id.tv_actor_name);
                findCommonViews(holder, convertView);
                d = (GradientDrawable) convertView.findViewById(R.id.layout_info_container).getBackground();
                break;
            case 19:
                if (feed.isPinned()) {
                    convertView = View.inflate(parent.getContext(), R.layout.row_uc_call_to, null);
                } else {
                    convertView = View.inflate(parent.getContext(), R.layout.row_uc_call_from, null);
                }
                // Call rows: bindDefault fills avatar, name and icons, and leaves infoText as
                // inflated.
                holder.infoText = (TextView) convertView.findViewById(R.id.tv_text_info);
                holder.actorNameText = (TextView) convertView.findViewById(R.id.tv_actor_name);
                findCommonViews(holder, convertView);
                d = (GradientDrawable) convertView.findViewById(R.id.layout_info_container).getBackground();
                break;

            case 22:
                if (feed.isPinned()) {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_sign_to, null);
                } else {
                    convertView = View.inflate(parent.getContext(), R.layout.row_chat_sign_from, null);
                }
                // Sign rows mirror the annotation layout; bindSignature writes the action into
                // headerText and the file name into infoText.
                holder.picture = (ImageView) convertView.findViewById(R.id.iv_pic_src);
                holder.headerText = (TextView) convertView.findViewById(R.id.tv_title);
                holder.infoContainer = (ViewGroup) convertView.findViewById(R.id.layout_info_container);
                holder.infoContainer.setOnClickListener(this);
                holder.infoContainer.setOnLongClickListener(this);
                holder.infoText = (TextView) convertView.findViewById(R.id.tv_text_info);
                holder.actorNameText = (TextView) convertView.findViewById(R.id.tv_actor_name);
                findCommonViews(holder, convertView);
                d = (GradientDrawable) convertView.findViewById(R.id.layout_info_container).getBackground();
                dTop = (GradientDrawable) convertView.findViewById(R.id.tv_title).getBackground();
                break;

            default:
                // Unknown view types get an empty RelativeLayout and an empty holder, so binding
                // only runs the null-checked common steps.
                convertView = new RelativeLayout(parent.getContext());
                break;
        }
        // bindView reads these three tags back by the same keys; a holder is stored even when
        // empty, so the cast there always finds one for rows built here.
        convertView.setTag(R.id.tag_key_1, d);
        convertView.setTag(R.id.tag_key_3, dTop);
        convertView.setTag(R.id.tag_key_2, holder);

        ViewRecycler.trackView(this, convertView);
        return convertView;
    }

    /**
     * The annotate button is used without a check, so every layout that calls this helper must
     * contain iv_annotate_button.
     */
    private void findAnnotateViews(ViewHolder holder, View convertView) {
        holder.annotateButton = (ImageView) convertView.findViewById(R.id.iv_annotate_button);
        holder.annotateButton.setOnClickListener(this);
    }

    /**
     * Overwrites actorNameText and infoText; in picture rows infoText therefore ends up as the
     * tv_title view that bindFileName fills.
     */
    private void findActorViews(ViewHolder holder, View convertView) {
        holder.actorNameText = (TextView) convertView.findViewById(R.id.tv_actor_name);
        holder.infoText = (TextView) convertView.findViewById(R.id.tv_title);
        holder.smallTitle = (TextView) convertView.findViewById(R.id.tv_title_small);
    }

    /**
     * Same rule for iv_comment_button; tv_comment_number may be missing, which bindCommentCount
     * tolerates.
     */
    private void findCommentViews(ViewHolder holder, View convertView) {
        holder.commentButton = (ImageView) convertView.findViewById(R.id.iv_comment_button);
        holder.commentButton.setOnClickListener(this);
        holder.commentCount = (TextView) convertView.findViewById(R.id.tv_comment_number);
    }

    /**
     * Every bubble row goes through here; pin and favorite icons start hidden and are shown per
     * feed by bindPinFavorite, and the avatar gets a white border of width 2 and both click
     * listeners.
     */
    private void findCommonViews(ViewHolder holder, View convertView) {
        holder.avatar = (MXAvatarImageView) convertView.findViewById(R.id.avatar);
        if (holder.avatar != null) {
            holder.avatar.setBorder(2, getContext().getResources().getColor(R.color.white));
            holder.avatar.setOnClickListener(this);
            holder.avatar.setOnLongClickListener(this);
        }
        holder.timestamp = (TextView) convertView.findViewById(R.id.tv_timer_stamp);

        holder.pinIcon = (ImageView) convertView.findViewById(R.id.iv_pin);
        if (holder.pinIcon != null) {
            holder.pinIcon.setVisibility(View.GONE);
        }

        holder.favoriteIcon = (ImageView) convertView.findViewById(R.id.iv_favorite);
        if (holder.favoriteIcon != null) {
            holder.favoriteIcon.setOnClickListener(this);
            holder.favoriteIcon.setVisibility(View.GONE);
        }
    }

    private void findExtraViews(ViewHolder holder, View convertView) {
        holder.extraButton = (ImageView) convertView.findViewById(R.id.iv_extra_button);
        if (holder.extraButton != null) {
            holder.extraButton.setOnClickListener(this);
        }
    }

    /**
     * Only the initial visibility; bindActionButtons, bindComment and bindVideo recompute it per
     * feed later, and only the last two check isClipForceInvisible again.
     */
    private void findNoteViews(ViewHolder holder, View convertView) {
        holder.noteButton = (ImageView) convertView.findViewById(R.id.iv_note_button);
        if (holder.noteButton != null) {
            holder.noteButton.setOnClickListener(this);
            holder.noteButton.setVisibility(MeetUiSettings.isClipForceInvisible() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Update item view elements with the specified item object.
     *
     * @param convertView The item view need to be updated.
     * @param context The package context.
     * @param position The item position need to be updated.
     */
    @Override
    protected void bindView(View convertView, Context context, int position) {
        // Reads back the holder and bubble drawables stored by newView, tags clickable views with
        // the current feed, fills the row by view type, then reshapes the bubble according to its
        // place in a group.
        ViewHolder holder = (ViewHolder) (convertView.getTag(R.id.tag_key_2));
        GradientDrawable d = (GradientDrawable) convertView.getTag(R.id.tag_key_1);
        GradientDrawable dTop = (GradientDrawable) convertView.getTag(R.id.tag_key_3);
        FeedWrapper feed = getItem(position);
        if (feed == null) {
            return;
        }

        // Tagging with the feed on every bind keeps the shared onClick and onLongClick handlers
        // pointed at the row's current item after recycling.
        if (holder.picture != null) {
            holder.picture.setTag(feed);
        }
        if (holder.playButton != null) {
            holder.playButton.setTag(feed);
        }
        if (holder.infoContainer != null) {
            holder.infoContainer.setTag(feed);
        }

        if (holder.favoriteIcon != null) {
            holder.favoriteIcon.setTag(feed);
        }

        if (holder.cancelButton != null) {
            holder.cancelButton.setTag(feed);
        }

        if (holder.infoText != null) {
            holder.infoText.setTag(feed);
        }

        // Timestamp and annotate icon are set for every type before the switch; both touch only
        // views that this row's holder has.
        bindTimestamp(holder, position, context, feed.getFeed());
        setAnnotateIcon(holder, feed);

        // update view here based on view type;
        switch (feed.getViewType()) {
            // The cases mirror newView: 3, 20, 21 and 23 share bindInfo and 8 and 12 share
            // bindPicture, while 13, 16 and unknown types need no binding.
            case 0:
                bindAudio(holder, feed);
                break;
            case 1:
                bindTalk(holder, feed);
                break;
            case 2:
                bindComment(holder, feed, context);
                break;
            case 3:
            case 20:
            case 21:
            case 23:
                bindInfo(holder, feed, context);
                break;
            case 4:
                bindFileMessage(holder, feed);
                break;
            case 5:
                bindVideo(holder, feed, context);
                break;
            case 6:
                bindFile(holder, feed, context);
                break;
            case 7:
                bindLink(holder, feed, context);
                break;
            case 8:
            case 12:
                bindPicture(holder, feed, context);
                break;
            case 9:
                bindMeet(holder, feed, context);
                break;
            case 10:
                bindResourceFeed(holder, feed, context);
                break;
            case 11:
                bindTodo(holder, feed, context);
                break;
            case 14:
                bindBeginningRow(holder, feed);
                break;
            case 15:
                if (holder.playButton != null) {
                    holder.playButton.setTag(feed);
                }
                bindAudioComment(holder, feed, context);
                break;
            case 17:
                bindPin(holder, feed, context);
                break;
            case 18:
                bindSimpleInfo(holder, feed, context);
                break;
            case 19:
                bindDefault(holder, feed);
                break;
            case 22:
                bindSignature(holder, feed);
                break;
            default:
                break;
        }
        // setup the bubble background
        float radius = adapterContext.getResources().getDimension(R.dimen.chat_bubble_radius);
        // Only rows whose newView recorded a bubble drawable are reshaped. setCornerRadii takes
        // four x/y pairs in the order top-left, top-right, bottom-right, bottom-left, so a 0,0
        // pair squares that corner.
        if (d != null) {
            float[] radii;
            // Pinned-wrapper bubbles also take bubbleColor; unpinned ones keep the color from
            // their layout.
            if (feed.isPinned()) {
                d.setColor(bubbleColor);
                // Pinned-wrapper bubbles square the right side where they touch a row of the same
                // group: the top row squares bottom-right, a middle row top-right and
                // bottom-right, the bottom row top-right, and a single bubble squares bottom-right
                // like a top row.
                if (isTopOfGroup(position) && !isBottomOfGroup(position)) {
                    // top of the group
                    radii = new float[]{radius, radius, radius, radius, 0, 0, radius, radius};
                } else if (!isTopOfGroup(position) && !isBottomOfGroup(position)) {
                    // middle of the group
                    radii = new float[]{radius, radius, 0, 0, 0, 0, radius, radius};
                } else if (!isTopOfGroup(position) && isBottomOfGroup(position)) {
                    // bottom of the group
                    radii = new float[]{radius, radius, 0, 0, radius, radius, radius, radius};
                } else {
                    // single bubble
                    radii = new float[]{radius, radius, radius, radius, 0, 0, radius, radius};
                }
            } else {
                // Unpinned bubbles mirror this on the left: top squares bottom-left, middle
                // squares top-left and bottom-left, bottom squares top-left, and single squares
                // bottom-left.
                if (isTopOfGroup(position) && !isBottomOfGroup(position)) {
                    // top of the group
                    radii = new float[]{radius, radius, radius, radius, radius, radius, 0, 0};
                } else if (!isTopOfGroup(position) && !isBottomOfGroup(position)) {
                    // middle of the group
                    radii = new float[]{0, 0, radius, radius, radius, radius, 0, 0};
                } else if (!isTopOfGroup(position) && isBottomOfGroup(position)) {
                    // bottom of the group
                    radii = new float[]{0, 0, radius, radius, radius, radius, radius, radius};
                } else {
                    // single bubble
                    radii = new float[]{radius, radius, radius, radius, radius, radius, 0, 0};
                }
            }
            d.setCornerRadii(radii);
        }

        // The header strip rounds only top corners; its bottom pairs are always 0, and middle or
        // bottom rows keep just the outer top corner rounded, top-left for pinned wrappers and
        // top-right otherwise.
        if (dTop != null) {
            float[] radii;
            if (feed.isPinned()) {
                if (isTopOfGroup(position) && !isBottomOfGroup(position)) {
                    // top of the group
                    radii = new float[]{radius, radius, radius, radius, 0, 0, 0, 0};
                } else if (!isTopOfGroup(position) && !isBottomOfGroup(position)) {
                    // middle of the group
                    radii = new float[]{radius, radius, 0, 0, 0, 0, 0, 0};
                } else if (!isTopOfGroup(position) && isBottomOfGroup(position)) {
                    // bottom of the group
                    radii = new float[]{radius, radius, 0, 0, 0, 0, 0, 0};
                } else {
                    // single bubble
                    radii = new float[]{radius, radius, radius, radius, 0, 0, 0, 0};
                }
            } else {
                if (isTopOfGroup(position) && !isBottomOfGroup(position)) {
                    // top of the group
                    radii = new float[]{radius, radius, radius, radius, 0, 0, 0, 0};
                } else if (!isTopOfGroup(position) && !isBottomOfGroup(position)) {
                    // middle of the group
                    radii = new float[]{0, 0, radius, radius, 0, 0, 0, 0};
                } else if (!isTopOfGroup(position) && isBottomOfGroup(position)) {
                    // bottom of the group
                    radii = new float[]{0, 0, radius, radius, 0, 0, 0, 0};
                } else {
                    // single bubble
                    radii = new float[]{radius, radius, radius, radius, 0, 0, 0, 0};
                }
            }
            dTop.setCornerRadii(radii);
        }
    }

    /**
     * True when the row ends its group: it is the last row, the next row is an info row of type 3,
     * 20 or 21, the next row has a different actor item id, or the next row shows its own
     * timestamp. Two consecutive messages by one actor with no timestamp on the second make the
     * first not the bottom, so its avatar hides.
     */
    private boolean isBottomOfGroup(int position) {
        if (position < getCount() - 1) {
            // Both feeds and their actors are read without null checks, and showTimeFlags must
            // already hold an entry for position + 1, so updateTimeVisibility has to have run for
            // the current items.
            Feed baseFeed = getItem((position + 1)).getFeed();
            Feed currentFeed = getItem(position).getFeed();
            int feedType = getItem((position + 1)).getViewType();
            if (feedType == 20 || feedType == 21 || feedType == 3) {
                return true;
            } else if (!TextUtils.equals(baseFeed.getActor().getItemId(), currentFeed.getActor().getItemId())) {
                return true;
            } else if (showTimeFlags.get((position + 1)).booleanValue()) {
                return true;
            } else {
                return false;
            }
        }
        // The last row, and any position past the end, always ends a group.
        return true;
    }

    /**
     * Mirror of isBottomOfGroup looking at the previous row; the time flag checked is the current
     * row's own, since a shown timestamp starts a new group. Position 0 and out-of-range positions
     * always count as a group start.
     */
    private boolean isTopOfGroup(int position) {
        if (position > 0 && position < getCount()) {

            Feed baseFeed = getItem((position - 1)).getFeed();
            Feed currentFeed = getItem(position).getFeed();
            int feedType = getItem((position - 1)).getViewType();

            if (feedType == 20 || feedType == 21 || feedType == 3) {
                return true;
            } else if (!TextUtils.equals(baseFeed.getActor().getItemId(), currentFeed.getActor().getItemId())) {
                return true;
            } else if (showTimeFlags.get(position).booleanValue()) {
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Fills a pin row by the feed's pinned content type, with titles for a message, a link or a
     * file; every optional part is hidden first so a recycled row does not keep an earlier pin's
     * audio, picture, text or subtitle.
     */
    private void bindPin(ViewHolder holder, FeedWrapper feed, Context context) {
        if (holder != null && feed != null) {
            Feed feedObject = feed.getFeed();
            if (feedObject == null) {
                Log.e(LOG_TAG, "setFeedPin(), feedObject is null");
            } else {
                if (holder.allPinnedItems != null) {
                    holder.allPinnedItems.setTag(feed);
                }
                if (holder.pinContainer != null) {
                    holder.pinContainer.setTag(feed);
                }
                bindAvatar(holder, feed);
                bindActorName(holder, feed);
                int pinFeedType = feedObject.getPinnedContentType();
                if (holder.pinSubtitle != null) {
                    holder.pinSubtitle.setVisibility(View.GONE);
                }
                if (holder.pinAudioContent != null) {
                    holder.pinAudioContent.setVisibility(View.GONE);
                }
                if (holder.pinPicContainer != null) {
                    holder.pinPicContainer.setVisibility(View.GONE);
                }
                if (holder.pinContent != null) {
                    holder.pinContent.setVisibility(View.GONE);
                }
                // Content type 102: a comment with a media file shows the audio player through
                // bindAudioState, otherwise its text wrapped in double quotes; the subtitle then
                // joins the actor name and update time with U+30FB.
                if (pinFeedType == 102) {
                    if (holder.pinTitle != null) {
                        holder.pinTitle.setText(R.string.Pinned_a_message);
                    }
                    ChatMessage boardComment = feedObject.getComment();
                    if (boardComment != null) {
                        if (boardComment.hasMediaFile()) {
                            if (holder.pinAudioContent != null) {
                                holder.pinAudioContent.setVisibility(View.VISIBLE);
                            }
                            bindAudioState(holder, feed);
                        } else if (holder.pinContent != null) {
                            holder.pinContent.setVisibility(View.VISIBLE);
                            holder.pinContent.setText(String.format("\"%s\"", boardComment.getText()));
                        }
                        BinderMember actor = boardComment.getActor();
                        String actorName = NameUtils.getMemberDisplayName(actor);
                        // A member without a display name yields an empty actor part rather than
                        // the text "null".
                        if (actorName == null) {
                            actorName = "";
                        }
                        String updateTime = DateUtils.formatDateTime(getContext(), boardComment.getUpdatedTime(),
                                UiUtils.getTimeFormatFlag(getContext()) | 0x11);
                        if (holder.pinSubtitle != null) {
                            holder.pinSubtitle.setVisibility(View.VISIBLE);
                            holder.pinSubtitle.setText(String.format("%s\u30fb%s", actorName, updateTime));
                        }
                    }
                } else if (FeedTextUtils.isFeedWithLinkPage(feedObject)) {
                    if (holder.pinTitle != null) {
                        holder.pinTitle.setText(R.string.Pinned_a_link);
                    }
                    if (holder.pinSubtitle != null) {
                        holder.pinSubtitle.setVisibility(View.VISIBLE);
                        holder.pinSubtitle.setText(FeedTextUtils.getLinkPageUrl(feedObject));
                    }
                } else if (pinFeedType == 200) {
                    if (holder.pinTitle != null) {
                        holder.pinTitle.setText(R.string.Pinned_a_file);
                    }
                    Page2 page = feedObject.getFirstPage();
                    String fileName = null;
                    Resource resource = feedObject.getResource();
                    if (resource != null) {
                        fileName = resource.getName();
                    }
                    if (holder.pinSubtitle != null) {
                        holder.pinSubtitle.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(fileName)) {
                            holder.pinSubtitle.setText(fileName);
                        } else if (page != null) {
                            holder.pinSubtitle.setText(page.getName());
                        }
                    }
                    if (page != null) {
                        if (holder.pinPicContainer != null) {
                            holder.pinPicContainer.setVisibility(View.VISIBLE);
                        }
                        String picPath = page.getThumbnailPath();
                        if (TextUtils.isEmpty(picPath)) {
                            if (page != null) {
                                holder.picture.setImageDrawable(PageUtils.createPlaceholder(page));
                            } else {
                                holder.picture.setVisibility(View.GONE);
                            }
                        } else {
                            ImageLoader.loadFileImage(holder.picture, picPath);
                        }
                    }
                }
            }
        } else {
            Log.e(LOG_TAG, "setFeedPin(), holder = " + holder + ", feed = " + feed);
        }
    }

    /**
     * Shows the intro row only when the feed's board exists and the current user is not its owner;
     * otherwise the whole root view is hidden.
     */
    private void bindBeginningRow(ViewHolder holder, FeedWrapper feed) {
        if (holder != null && feed != null) {
            Binder2 binder = feed.getFeed().getBoard();
            if (binder != null && !binder.isOwner()) {
                if (holder.rootView != null) {
                    holder.rootView.setVisibility(View.VISIBLE);
                }
                if (holder.binderTopic != null) {
                    holder.binderTopic.setText(BinderNameUtils.getBinderName(feed.getFeed()));
                }
                String description = feed.getFeed().getBoard().getDescription();
                if (holder.descriptionText != null) {
                    if (TextUtils.isEmpty(description)) {
                        // An empty board description is replaced with the data source's subtitle
                        // for this feed.
                        description = getDefaultDescription(feed);
                    }
                    holder.descriptionText.setText(description);
                }
                if (holder.memberCount != null) {
                    // Plural form and number both come from getMembersCount, so a count of 1
                    // selects the singular quantity string.
                    holder.memberCount.setText(adapterContext.getResources()
                            .getQuantityString(R.plurals.members, binder.getMembersCount(),
                                    Integer.valueOf(binder.getMembersCount())));
                }
                if (holder.addMembers != null) {
                    // Label is "+ " followed by the upper-cased Invite string.
                    holder.addMembers.setText("+ " + adapterContext.getString(R.string.Invite).toUpperCase());
                }
                if (holder.addMembers != null) {
                    // With the invite-for-all flag on, the link follows isInviteAllowed; with it
                    // off it follows isOwner, which is false in this branch because it only runs
                    // for non-owners, so the link stays hidden.
                    if (com.belrazo.binder.ui.feature2.FeatureFlags.getInstance().isEnabled(R.bool.enable_invite_members_for_all)) {
                        holder.addMembers.setVisibility(!binder.isInviteAllowed() ? View.GONE : View.VISIBLE);
                    } else {
                        holder.addMembers.setVisibility(binder == null || !binder.isOwner() ? View.GONE : View.VISIBLE);
                    }
                }
            } else if (holder.rootView != null) {
                holder.rootView.setVisibility(View.GONE);
            }
        } else {
            Log.e(LOG_TAG, "setFeedPin(), holder = " + holder + ", feed = " + feed);
        }
    }

    private String getDefaultDescription(FeedWrapper feed) {
        return feed == null ? null : dataProvider.getFeedSubtitle(feed.getFeed());
    }

    /**
     * Email-style rows: sender email, or the board name when that is empty, as the actor line, the
     * subject as text, a preview image, the avatar and an attachment list rebuilt from
     * getEmailAttachments.
     */
    private void bindResourceFeed(ViewHolder holder, FeedWrapper feed, Context context) {
        if (feed != null && holder != null) {
            if (holder.actorNameText != null) {
                String name = feed.getFeed().getSenderEmail();
                if (TextUtils.isEmpty(name)) {
                    name = feed.getFeed().getBoardName();
                }
                holder.actorNameText.setText(name);
            }
            if (holder.infoText != null) {
                holder.infoText.setText(feed.getFeed().getEmailSubject());
            }

            bindPreview(holder, feed);
            bindAvatar(holder, feed);

            List<Resource> resList = feed.getFeed().getEmailAttachments();
            if (resList != null && !resList.isEmpty()) {
                bindResources(feed, holder);
            } else {
                // Without attachments the container is emptied so a recycled row drops the
                // previous feed's attachment views.
                clearAttachments(holder);
            }

            bindPinFavorite(holder, feed);
        }
    }

    /**
     * Each feed type sets the headline and whether the topic and the time line appear; those two
     * optional lines are then filled from the meet or, when the feed carries no Userboard, from
     * the feed's own time fields.
     */
    private void bindMeet(ViewHolder holder, FeedWrapper feed, Context context) {
        if (feed != null) {
            bindAvatar(holder, feed);

            // All optional views are hidden first, since a recycled row may still show another
            // meet's button, topic or time.
            if (holder.actionButton != null) {
                holder.actionButton.setVisibility(View.GONE);
            }
            if (holder.subInfo != null) {
                holder.subInfo.setVisibility(View.GONE);
            }
            if (holder.scheduledTime != null) {
                holder.scheduledTime.setVisibility(View.GONE);
            }
            if (holder.playButton != null) {
                holder.playButton.setVisibility(View.GONE);
            }
            bindActorName(holder, feed);

            Feed originalFeed = feed.getFeed();
            if (originalFeed != null) {
                String actorName = "";
                boolean bSmallTopicVisible = true;
                boolean bScheduledTimeVisible = false;
                int type = originalFeed.getType();

                // Type 802: the time line appears unless the meet's last status is 20, and the
                // Join button appears only when the status is 20 and the meet is not the one
                // MeetManager currently holds.
                if (type == 802) {
                    if (holder.infoText != null) {
                        holder.infoText.setText(BinderAppDelegate.getBrandedString(R.string.Started_a_Meet));
                    }
                    bSmallTopicVisible = true;
                    bScheduledTimeVisible = originalFeed.getMeetLastStatus() != 20;
                    if (holder.actionButton != null) {
                        holder.actionButton.setTag(feed);
                        holder.actionButton.setText(R.string.Join_Now);
                        if ((originalFeed.getMeetLastStatus() == 20)
                                && !TextUtils.equals(MeetManager.getInstance().getMeetId(), originalFeed.getMeetKey())) {
                            holder.actionButton.setVisibility(View.VISIBLE);
                        } else {
                            holder.actionButton.setVisibility(View.GONE);
                        }
                    }
                } else if (type == 803) {
                    if (holder.infoText != null) {
                        holder.infoText.setText(BinderAppDelegate.getBrandedString(R.string.Ended_Meet));
                    }
                    bScheduledTimeVisible = true;
                    bSmallTopicVisible = true;
                } else if (type == 800) {
                    if (holder.infoText != null) {
                        holder.infoText.setText(BinderAppDelegate.getBrandedString(R.string.Scheduled_a_Meet));
                    }
                    bScheduledTimeVisible = true;
                    bSmallTopicVisible = true;
                    if (!originalFeed.isRecurring()) {
                    }
                } else if (type == 804) {
                    // Type 804 shows the upper-cased Play action and the play icon and leaves the
                    // time line hidden.
                    if (holder.infoText != null) {
                        holder.infoText.setText(R.string.Meet_recording_is_ready);
                    }
                    if (holder.actionButton != null) {
                        holder.actionButton.setVisibility(View.VISIBLE);
                        holder.actionButton.setTag(feed);
                        holder.actionButton.setText(adapterContext.getString(R.string.Play).toUpperCase());
                    }
                    if (holder.playButton != null) {
                        holder.playButton.setVisibility(View.VISIBLE);
                    }
                    bSmallTopicVisible = true;
                } else if (type == 805) {
                    // Type 805 keeps both flags as initialized: topic allowed, time line hidden.
                    if (holder.infoText != null) {
                        holder.infoText.setText(BinderAppDelegate.getBrandedString(R.string.Removed_Meet));
                    }
                } else if (type == 806) {
                    if (holder.infoText != null) {
                        // actorName is still the empty string here, so the formatted text receives
                        // "" as its argument.
                        holder.infoText.setText(BinderAppDelegate.getFormattedString(R.string.Renamed_Meet, new Object[]{actorName}));
                    }
                    bSmallTopicVisible = true;
                    bScheduledTimeVisible = false;
                    if (!originalFeed.isRecurring()) {
                    }
                } else if (type == 801) {
                    if (holder.infoText != null) {
                        holder.infoText.setText(BinderAppDelegate.getBrandedString(R.string.Rescheduled_Meet));
                    }
                    bScheduledTimeVisible = true;
                    bSmallTopicVisible = true;
                    if (!originalFeed.isRecurring()) {
                    }
                }

                // The topic line appears only when the topic is non-empty, even if the type asked
                // for it.
                if (bSmallTopicVisible) {
                    String topic = originalFeed.getMeetTopic();
                    if (!TextUtils.isEmpty(topic)) {
                        if (holder.subInfo != null) {
                            holder.subInfo.setVisibility(View.VISIBLE);
                            holder.subInfo.setText(topic);
                        }
                    }
                }
                if (bScheduledTimeVisible) {
                    String strStartTime;
                    long lStartTime;
                    long lEndTime;
                    if (holder.scheduledTime != null) {
                        holder.scheduledTime.setVisibility(View.VISIBLE);
                        // Types 802 and 803 use actual start and end times; 802 shows just the
                        // start, 803 appends the duration, so a start and end 1,800,000 ms apart
                        // pass 1,800,000 to DurationFormatter.
                        if (type == 802 || type == 803) {
                            Userboard meet = originalFeed.getMeet();
                            if (meet != null) {
                                strStartTime = DateUtils.formatDateTime(getContext(),
                                        originalFeed.getMeet().getMeetStartTime(),
                                        UiUtils.getTimeFormatFlag(getContext()) | 0x15);
                                lStartTime = originalFeed.getMeet().getMeetStartTime();
                                lEndTime = originalFeed.getMeet().getMeetEndTime();
                            } else {
                                strStartTime = DateUtils.formatDateTime(getContext(), originalFeed.getMeetStartedTime(),
                                        UiUtils.getTimeFormatFlag(getContext()) | 0x15);
                                lStartTime = originalFeed.getMeetStartedTime();
                                lEndTime = originalFeed.getMeetEndedTime();
                            }
                            if (type == 802) {
                                holder.scheduledTime.setText(strStartTime);
                            } else {
                                long duration = lEndTime - lStartTime;
                                holder.scheduledTime.setText(String.format("%s - %s", strStartTime, DurationFormatter.formatDuration(getContext(), duration)));
                            }
                        } else {
                            // Other types use the scheduled window and always append its duration.
                            Userboard meet = originalFeed.getMeet();
                            if (meet != null) {
                                strStartTime = DateUtils.formatDateTime(getContext(),
                                        originalFeed.getMeet().getScheduledStartTime(),
                                        UiUtils.getTimeFormatFlag(getContext()) | 0x15);
                                lStartTime = originalFeed.getMeet().getScheduledStartTime();
                                lEndTime = originalFeed.getMeet().getScheduledEndTime();
                            } else {
                                strStartTime = DateUtils.formatDateTime(getContext(), originalFeed.getMeetScheduleStartTime(),
                                        UiUtils.getTimeFormatFlag(getContext()) | 0x15);
                                lStartTime = originalFeed.getMeetScheduleStartTime();
                                lEndTime = originalFeed.getMeetScheduleEndTime();
                            }
                            long duration = lEndTime - lStartTime;
                            holder.scheduledTime.setText(String.format("%s - %s", strStartTime, DurationFormatter.formatDuration(getContext(), duration)));
                        }
                    }
                }
            }
            bindPinFavorite(holder, feed);
        }
    }

    /**
     * Link rows show the link page URL, or "" when there is none, and tag every action button with
     * the feed so onClick can route taps.
     */
    private void bindLink(ViewHolder holder, FeedWrapper feed, Context context) {
        if (feed != null && holder != null) {

            bindAvatar(holder, feed);
            bindActorName(holder, feed);

            if (holder.infoText != null) {
                holder.infoText.setTag(feed);

                Feed originalFeed = feed.getFeed();
                String url = FeedTextUtils.getLinkPageUrl(originalFeed);
                holder.infoText.setText(TextUtils.isEmpty(url) ? "" : url);
            }
            bindCommentCount(holder, feed);
            bindActionButtons(holder, feed.getFeed());
            if (holder.annotateButton != null) {
                holder.annotateButton.setTag(feed);
            }
            if (holder.commentButton != null) {
                holder.commentButton.setTag(feed);
            }
            if (holder.optionButton != null) {
                holder.optionButton.setTag(feed);
            }
            if (holder.extraButton != null) {
                holder.extraButton.setTag(feed);
            }

            bindPinFavorite(holder, feed);
        }
    }

    /**
     * Rows of view type 6 show a preview, avatar, actor name, icons and the file name, set to ""
     * when empty so a recycled row loses the old name.
     */
    private void bindFile(ViewHolder holder, FeedWrapper feed, Context context) {
        bindPreview(holder, feed);
        bindAvatar(holder, feed);
        if (holder.infoText != null) {
            holder.infoText.setTag(feed);
            String fileName = feed.getFeed().getFileName();
            if (!TextUtils.isEmpty(fileName)) {
                holder.infoText.setText(fileName);
            } else {
                holder.infoText.setText("");
            }
        }
        bindActorName(holder, feed);
        bindPinFavorite(holder, feed);
    }

    private void bindTodo(ViewHolder holder, FeedWrapper feed, Context context) {

        if (feed != null && holder != null) {
            Todo2 todo = feed.getFeed().getTodo();
            if (todo != null) {
                if (holder.todoContainer != null) {
                    holder.todoContainer.setTag(feed);
                }
                if (holder.todoActivities != null) {
                    holder.todoActivities.setTag(feed);
                }

                // Hidden here; only bindTodoComment turns it back on.
                if (holder.commentIndicator != null) {
                    holder.commentIndicator.setVisibility(View.GONE);
                }

                int feedType = feed.getFeed().getType();
                switch (feedType) {
                    case 600:
                        bindTodoAdded(holder, feed, context);
                        break;
                    case 602:
                        bindTodoUpdated(holder, feed, context);
                        break;
                    case 603:
                        bindTodoDeleted(holder, feed, context);
                        break;
                    case 604:
                        bindTodoAssignee(holder, feed, todo, context);
                        break;
                    case 605:
                        bindTodoComment(holder, feed, context);
                        break;
                    case 606:
                        bindTodoAttachment(holder, feed, context);
                        break;
                    case 607:
                        bindTodoDueDate(holder, feed, todo, context);
                        break;
                    case 608:
                        bindTodoCompleted(holder, feed, context);
                        break;
                    case 609:
                        bindTodoReopened(holder, feed, context);
                        break;
                    case 610:
                        bindTodoDue(holder, feed, context);
                        break;
                    default:
                        break;
                }

                // Toggles only the strike-through bit of the title's paint flags, set for a
                // completed to-do and cleared otherwise, leaving other flags intact.
                if (holder.todoTitle != null && holder.todoCheckbox != null) {
                    holder.todoTitle.setText(todo.getName());
                    holder.todoTitle.getPaint().setFlags(todo.isCompleted()
                            ? (holder.todoTitle.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG)
                            : (holder.todoTitle.getPaint().getFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG)));

                    if (todo.isCompleted()) {
                        holder.todoCheckbox.setImageResource(R.drawable.feed_todo_checkbox_finished);
                    } else {
                        holder.todoCheckbox.setImageResource(R.drawable.feed_todo_checkbox);
                    }
                }

                if (feed.isPinned()) {
                    if (holder.todoAction != null) {
                        holder.todoAction.setTextColor(BrandingManager.getInstance().getBrandingForegroundColor());
                    }
                } else {
                    if (holder.todoAction != null) {
                        holder.todoAction.setTextColor(adapterContext.getResources().getColor(R.color.chat_text_color));
                    }
                }

                // The count shows only above 1, when the feed is not an add or delete, and only
                // while a listener is set; with one activity the old text stays but is hidden.
                if (holder.todoActivities != null && listener != null) {
                    int activitiesCount = todo.getActivityCount();
                    if (activitiesCount > 1) {
                        holder.todoActivities.setText(String.format("%s", Integer.valueOf(activitiesCount)));
                    }
                    holder.todoActivities.setVisibility(
                            ((activitiesCount > 1) && !isTodoAddOrDelete(feedType)) ? View.VISIBLE : View.GONE);
                }
                bindAvatar(holder, feed);

                bindActorName(holder, feed);
            }
        }
    }

    /**
     * 600 and 603 are the feed types routed to bindTodoAdded and bindTodoDeleted.
     */
    private boolean isTodoAddOrDelete(int feedType) {
        return (feedType == 603 || feedType == 600);
    }

    private void bindTodoDue(ViewHolder holder, FeedWrapper feed, Context context) {

        if (holder.todoAction != null) {
            holder.todoAction.setVisibility(View.VISIBLE);
            holder.todoAction.setSpacerVisible(false);
            String content = "";
            Todo2 todo = feed.getFeed().getTodo();
            if (todo != null) {
                content = context.getString(R.string._is_due, feed.getFeed().getTodo().getName());
            }
            holder.todoAction.setAction(content);

            if (holder.subInfo != null) {
                holder.subInfo.setVisibility(View.VISIBLE);
                String actorName = FeedTextUtils.getFeedActorDisplayName(feed.getFeed());
                String title = context.getString(R.string._updated_, actorName);
                holder.subInfo.setText(title);
            }
        }
    }

    private void bindTodoReopened(ViewHolder holder, FeedWrapper feed, Context context) {

        if (holder.todoAction != null) {
            holder.todoAction.setVisibility(View.VISIBLE);
            holder.todoAction.setSpacerVisible(false);
            holder.todoAction.setAction(R.string.Reopened);

            if (holder.subInfo != null) {
                holder.subInfo.setVisibility(View.VISIBLE);
                String actorName = FeedTextUtils.getFeedActorDisplayName(feed.getFeed());
                String title = context.getString(R.string._updated_, actorName);
                holder.subInfo.setText(title);
            }
        }
    }

    private void bindTodoCompleted(ViewHolder holder, FeedWrapper feed, Context context) {
        if (holder.todoAction != null) {
            holder.todoAction.setVisibility(View.VISIBLE);
            holder.todoAction.setSpacerVisible(false);
            holder.todoAction.setAction(R.string.Completed_a_to_do);

            if (holder.subInfo != null) {
                holder.subInfo.setVisibility(View.VISIBLE);
                String actorName = FeedTextUtils.getFeedActorDisplayName(feed.getFeed());
                String title = context.getString(R.string._updated_, actorName);
                holder.subInfo.setText(title);
            }
        }
    }

    private void bindTodoAdded(ViewHolder holder, FeedWrapper feed, Context context) {

        if (holder.todoAction != null) {
            holder.todoAction.setVisibility(View.VISIBLE);
            holder.todoAction.setSpacerVisible(false);
            holder.todoAction.setAction(R.string.Added_a_todo);
        }

        if (holder.subInfo != null) {
            if (feed.isPinned()) {
                holder.subInfo.setVisibility(View.GONE);
            } else {
                holder.subInfo.setVisibility(View.VISIBLE);
                String actorName = FeedTextUtils.getFeedActorDisplayName(feed.getFeed());
                String title = context.getString(R.string._added, actorName);
                holder.subInfo.setText(title);
            }
        }
    }

    private void bindTodoDeleted(ViewHolder holder, FeedWrapper feed, Context context) {

        if (holder.todoAction != null) {
            holder.todoAction.setVisibility(View.VISIBLE);
            holder.todoAction.setSpacerVisible(false);
            holder.todoAction.setAction(R.string.Deleted_a_todo);

            if (holder.subInfo != null) {
                holder.subInfo.setVisibility(View.VISIBLE);
                String actorName = FeedTextUtils.getFeedActorDisplayName(feed.getFeed());
                String title = context.getString(R.string._updated_, actorName);
                holder.subInfo.setText(title);
            }
        }
    }

    private void bindTodoComment(ViewHolder holder, FeedWrapper feed, Context context) {

        if (holder.todoAction != null) {
            holder.todoAction.setVisibility(View.VISIBLE);
            holder.todoAction.setSpacerVisible(false);
            // Only a non-empty comment text fills the action line and shows the indicator; the
            // commented-by sub info is set even without a comment.
            ChatMessage todoComment = feed.getFeed().getTodoComment();
            if (todoComment != null) {
                String comment = todoComment.getText();
                if (!TextUtils.isEmpty(comment)) {
                    holder.todoAction.setComment(comment);
                    if (holder.commentIndicator != null) {
                        holder.commentIndicator.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        if (holder.subInfo != null) {
            holder.subInfo.setVisibility(View.VISIBLE);
            String actorName = FeedTextUtils.getFeedActorDisplayName(feed.getFeed());
            String title = context.getString(R.string._commented_, actorName);
            holder.subInfo.setText(title);
        }
    }

    /**
     * A due date of 0 reads as removed; any other value is shown relative to now. This binder
     * neither hides the spacer nor sets the sub info.
     */
    private void bindTodoDueDate(ViewHolder holder, FeedWrapper feed, Todo2 todo, Context context) {

        if (holder.todoAction != null) {
            holder.todoAction.setVisibility(View.VISIBLE);
            if (todo.getDueDate() == 0) {
                holder.todoAction.setAction(getContext().getString(R.string.due_date_was_removed));
            } else {
                holder.todoAction.setAction(getContext().getString(R.string.Due_on_, UiUtils.formatRelativeDate(getContext(), todo.getDueDate())));
            }
        }
    }

    private void bindTodoAttachment(ViewHolder holder, FeedWrapper feed, Context context) {

        if (holder.todoAction != null) {
            holder.todoAction.setVisibility(View.VISIBLE);
            holder.todoAction.setSpacerVisible(false);
            if (feed.getFeed().isTodoAttachmentDeleted()) {
                holder.todoAction.setAction(R.string.Deleted_an_attachment);
            } else {
                holder.todoAction.setAction(R.string.Added_an_attachment);
            }

            if (holder.subInfo != null) {
                holder.subInfo.setVisibility(View.VISIBLE);
                String actorName = FeedTextUtils.getFeedActorDisplayName(feed.getFeed());
                String title = context.getString(R.string._updated_, actorName);
                holder.subInfo.setText(title);
            }
        }
    }

    private void bindTodoUpdated(ViewHolder holder, FeedWrapper feed, Context context) {

        if (holder.todoAction != null) {
            holder.todoAction.setVisibility(View.VISIBLE);
            holder.todoAction.setSpacerVisible(false);
            holder.todoAction.setAction(R.string.Updated_a_todo);

            if (holder.subInfo != null) {
                holder.subInfo.setVisibility(View.VISIBLE);
                String actorName = FeedTextUtils.getFeedActorDisplayName(feed.getFeed());
                String title = context.getString(R.string._updated_, actorName);
                holder.subInfo.setText(title);
            }
        }

    }

    private void bindTodoAssignee(ViewHolder holder, FeedWrapper feed, Todo2 todo, Context context) {

        if (holder.todoAction != null) {
            holder.todoAction.setVisibility(View.VISIBLE);
            holder.todoAction.setSpacerVisible(false);
            // An assignee without a display name is treated the same as no assignee.
            BinderMember user = feed.getFeed().getAssignee();
            if (user != null) {
                String userName = NameUtils.getMemberDisplayName(user);
                if (TextUtils.isEmpty(userName)) {
                    holder.todoAction.setAction(context.getString(R.string.Removed_the_assignee));
                } else {
                    holder.todoAction.setAction(context.getString(R.string.Assigned_to_, userName));
                }
            } else {
                holder.todoAction.setAction(context.getString(R.string.Removed_the_assignee));
            }

            if (holder.subInfo != null) {
                holder.subInfo.setVisibility(View.VISIBLE);
                String actorName = FeedTextUtils.getFeedActorDisplayName(feed.getFeed());
                String title = context.getString(R.string._updated_, actorName);
                holder.subInfo.setText(title);
            }
        }
    }

    /**
     * Hides the badge when the page comment count is 0 or less and clears its text, so a recycled
     * row cannot show a stale number.
     */
    private void bindCommentCount(ViewHolder holder, FeedWrapper feed) {
        if (holder.commentCount != null) {
            int count = feed.getFeed().getPageCommentsCount();
            if (count > 0) {
                holder.commentCount.setText(String.valueOf(feed.getFeed().getPageCommentsCount()));
                holder.commentCount.setVisibility(View.VISIBLE);
            } else {
                holder.commentCount.setText("");
                holder.commentCount.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Writes the link URL when the first page is of type 60, else the file name, else the
     * Whiteboard string for a first page of type 0; if none applies the old text stays.
     */
    private void bindFileName(ViewHolder holder, FeedWrapper feed, Context context) {
        if (holder.infoText != null && feed != null && feed.getFeed() != null) {
            Feed originalFeed = feed.getFeed();
            Page2 page = originalFeed.getFirstPage();
            if (page != null && page.getPageType() == 60) {
                if (holder.infoText != null) {
                    String url = FeedTextUtils.getLinkPageUrl(originalFeed);
                    holder.infoText.setText(url);
                }
            } else {
                String fileName = feed.getFeed().getFileName();
                if (!TextUtils.isEmpty(fileName)) {
                    holder.infoText.setText(fileName);
                } else {
                    Page2 firstPage = feed.getFeed().getFirstPage();
                    if (firstPage != null && firstPage.getPageType() == 0) {
                        holder.infoText.setText(adapterContext.getString(R.string.Whiteboard));
                    }
                }
            }
        }
    }

    /**
     * Feed type 270 shows the rename header and a comma-joined list of file names, other types
     * show upload state and the resource or file name; both paths then choose between the page
     * thumbnail and the generic icon.
     */
    private void bindFileMessage(ViewHolder holder, FeedWrapper feed) {
        Feed objectFeed = feed.getFeed();

        // headerText is used without a check, so only layouts with tv_text_info reach this method.
        if (objectFeed.getType() == 270) {
            holder.headerText.setText(adapterContext.getString(R.string.Renamed_a_file));
            holder.headerText.setVisibility(View.VISIBLE);
            if (holder.cancelButton != null) {
                holder.cancelButton.setVisibility(View.GONE);
            }
            if (holder.uploadProgress != null) {
                holder.uploadProgress.setVisibility(View.GONE);
            }
            if (holder.extraButton != null) {
                holder.extraButton.setVisibility(View.GONE);
            }
            if (holder.picture != null) {
                holder.picture.setImageResource(R.drawable.chat_file_unknown);
                holder.picture.setVisibility(View.VISIBLE);
            }
            if (holder.infoText != null) {
                holder.infoText.setVisibility(View.VISIBLE);
            }

            if (holder.infoText != null) {
                holder.infoText.setTag(feed);
                List<BinderFile> files = feed.getFeed().getFiles();
                List<String> names = new ArrayList<String>();
                if (files != null && !files.isEmpty()) {
                    for (BinderFile f : files) {
                        names.add(f.getName());
                    }
                }
                // StringUtils.join gives "a.pdf, b.doc" for two files and "" for none.
                holder.infoText.setText(StringUtils.join(names, ", "));
            }
        } else {
            holder.headerText.setVisibility(View.GONE);
            boolean isProgressDone = feed.isShowable();
            if (holder.uploadProgress != null) {
                // An unsent feed shows cancel, the upload bar and the upload icon, hides the name
                // and extra button, and shows the sending spinner only when the extra button
                // exists.
                if (!objectFeed.isSent()) {
                    if (holder.cancelButton != null) {
                        holder.cancelButton.setVisibility(View.VISIBLE);
                    }
                    holder.uploadProgress.setVisibility(View.VISIBLE);
                    if (holder.picture != null) {
                        holder.picture.setImageResource(R.drawable.chat_file_upload);
                    }
                    if (holder.infoText != null) {
                        holder.infoText.setVisibility(View.GONE);
                    }
                    if (holder.extraButton != null) {
                        holder.extraButton.setVisibility(View.GONE);

                        if (holder.sendingProgress != null) {
                            holder.sendingProgress.setVisibility(View.VISIBLE);
                        }
                    }
                    // Subtype 4 also reveals the file name; subtypes 2 and 3 only update progress;
                    // any other subtype leaves the bar's progress as it was.
                    int subType = FeedTextUtils.getFeedSubtype(objectFeed);
                    if (subType == 4) {
                        if (holder.infoText != null) {
                            holder.infoText.setVisibility(View.VISIBLE);
                        }
                        holder.uploadProgress.setProgress((int) objectFeed.getProgressPercent());
                    } else if (subType != 5 && (subType == 2 || subType == 3)) {
                        holder.uploadProgress.setProgress((int) objectFeed.getProgressPercent());
                    }
                } else {
                    // Once sent, feed.isShowable() decides between the finished state (file icon,
                    // extra button) and the still-processing state (upload icon, progress,
                    // spinner, cancel).
                    if (holder.picture != null) {
                        holder.picture.setImageResource(isProgressDone
                                ? R.drawable.chat_file_unknown
                                : R.drawable.chat_file_upload);
                    }
                    if (holder.infoText != null) {
                        holder.infoText.setVisibility(View.VISIBLE);
                    }
                    if (holder.extraButton != null) {
                        holder.extraButton.setVisibility(isProgressDone ? View.VISIBLE : View.GONE);
                    }
                    holder.uploadProgress.setVisibility(isProgressDone ? View.GONE : View.VISIBLE);
                    holder.uploadProgress.setProgress((int) objectFeed.getProgressPercent());
                    if (holder.sendingProgress != null) {
                        holder.sendingProgress.setVisibility(isProgressDone ? View.GONE : View.VISIBLE);
                    }
                    if (holder.cancelButton != null) {
                        holder.cancelButton.setVisibility(isProgressDone ? View.GONE : View.VISIBLE);
                    }
                }
            }
            if (holder.extraButton != null) {
                holder.extraButton.setTag(feed);
            }

            if (holder.infoText != null) {
                holder.infoText.setTag(feed);

                // The resource name wins over the feed's file name.
                Resource boardResource = objectFeed.getResource();
                String fileName = null;
                if (boardResource != null) {
                    fileName = boardResource.getName();
                }
                if (TextUtils.isEmpty(fileName)) {
                    fileName = feed.getFeed().getFileName();
                }
                holder.infoText.setText(fileName);
            }
        }

        bindActorName(holder, feed);

        // With a first page its thumbnail replaces the generic icon; otherwise the icon shows and
        // the thumbnail hides.
        if (holder.thumbnail != null && holder.picture != null) {
            Page2 page = objectFeed.getFirstPage();
            if (page != null) {
                holder.thumbnail.setVisibility(View.VISIBLE);
                holder.picture.setVisibility(View.GONE);
                ImageLoader.loadFileImage(holder.thumbnail, page.getThumbnailPath());
            } else {
                holder.thumbnail.setVisibility(View.GONE);
                holder.picture.setVisibility(View.VISIBLE);
            }
        }

        bindAvatar(holder, feed);
        bindPinFavorite(holder, feed);
    }

    /**
     * The sending spinner follows isShowable, while cancel and the upload bar follow
     * isPendingPage, so a row can show the spinner without the upload bar.
     */
    private void bindPicture(ViewHolder holder, FeedWrapper feed, Context context) {
        Feed originalFeed = feed.getFeed();
        boolean isProgressDone = feed.isShowable();

        if (holder.sendingProgress != null) {
            holder.sendingProgress.setVisibility(isProgressDone ? View.GONE : View.VISIBLE);
        }

        if (holder.cancelButton != null) {
            holder.cancelButton.setVisibility(feed.isPendingPage() ? View.VISIBLE : View.GONE);
        }
        if (holder.uploadProgress != null) {
            holder.uploadProgress.setVisibility(feed.isPendingPage() ? View.VISIBLE : View.GONE);
            holder.uploadProgress.setProgress((int) originalFeed.getProgressPercent());
        }

        // Passing true sends animated GIFs through bindPageImage's original-resolution path.
        bindPageImage(holder, feed, true);

        bindActorName(holder, feed);
        bindFileName(holder, feed, context);
        bindAvatar(holder, feed);
        bindCommentCount(holder, feed);
        bindPageIndicator(holder, feed.getFeed());

        bindPinFavorite(holder, feed);
    }

    /**
     * Shown only when shouldShowPageIndicator allows it and the first page's type is 0 or 20, each
     * with its own drawable; every other case hides the indicator.
     */
    private void bindPageIndicator(ViewHolder holder, Feed feed) {
        if (holder.pageIndicator != null && feed != null) {
            if (shouldShowPageIndicator(feed)) {
                holder.pageIndicator.setVisibility(View.VISIBLE);
                Page2 cpage = feed.getFirstPage();
                if (cpage == null) {
                    holder.pageIndicator.setVisibility(View.GONE);
                } else {
                    int boardPageType = cpage.getPageType();
                    if (boardPageType == 0) {
                        holder.pageIndicator.setImageResource(R.drawable.whiteboard_indicator);
                    } else if (boardPageType == 20) {
                        holder.pageIndicator.setImageResource(R.drawable.note_indicator);
                    } else {
                        holder.pageIndicator.setVisibility(View.GONE);
                    }
                }
            } else {
                holder.pageIndicator.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Listed feed types never show the indicator, type 200 shows it unless its subtype is 5 or 6,
     * and every other type shows it; a null feed gives false.
     */
    private boolean shouldShowPageIndicator(Feed feedObject) {
        boolean result = false;
        if (feedObject != null) {
            int feedType = feedObject.getType();
            switch (feedType) {
                case 100:
                case 101:
                case 102:
                case 250:
                case 270:
                case 271:
                case 272:
                case 500:
                case 501:
                case 502:
                case 503:
                case 504:
                case 505:
                case 506:
                case 700:
                case 701:
                case 702:
                case 703:
                    break;
                case 200:
                    int subType = FeedTextUtils.getFeedSubtype(feedObject);
                    if (5 != subType && 6 != subType) {
                        result = true;
                    }
                    break;
                default:
                    result = true;
            }
        }
        return result;
    }

    /**
     * Status 10, 20 or 30 shows the data source's title alone; any other status prefixes it with
     * the summary name and one space.
     */
    private void bindInfo(ViewHolder holder, FeedWrapper feed, Context context) {
        Feed originalFeed = feed.getFeed();

        String info = dataProvider.getFeedTitle(originalFeed);
        int status = originalFeed.getStatus();
        switch (status) {
            case 10:
            case 20:
            case 30:
                if (holder.infoText != null) {
                    holder.infoText.setText(info);
                }
                break;
            default:
                String actorName = FeedTextUtils.getFeedSummaryName(originalFeed);
                if (holder.infoText != null) {
                    holder.infoText.setText(String.format("%s %s", actorName, info));
                }
                break;
        }
    }

    /**
     * Simple info rows show the data source's title along with actor name, avatar and icons.
     */
    private void bindSimpleInfo(ViewHolder holder, FeedWrapper feed, Context context) {
        Feed originalFeed = feed.getFeed();

        String info = dataProvider.getFeedTitle(originalFeed);
        if (holder.infoText != null) {
            holder.infoText.setText(info);
        }

        bindActorName(holder, feed);
        bindAvatar(holder, feed);
        bindPinFavorite(holder, feed);
    }

    /**
     * Mirrors bindAudioState for audio comments, using the large-width formula and the audioTimer
     * view; a feed with no comment leaves the row as previously bound.
     */
    private void bindAudioComment(ViewHolder holder, FeedWrapper feed, Context context) {
        ChatMessage boardComment = feed.getFeed().getComment();
        if (boardComment != null) {
            // A removed comment hides the bottom buttons; otherwise they show and the file name is
            // refreshed.
            if (boardComment.isRemoved()) {
                holder.bottomContainer.setVisibility(View.GONE);
            } else {
                holder.bottomContainer.setVisibility(View.VISIBLE);
                bindFileName(holder, feed, context);
            }

            // A null state counts as NORMAL.
            FeedState audioState = (feed.getState() == null) ? FeedState.NORMAL : feed.getState();
            long mediaLength = boardComment.getMediaDuration();

            if (holder.sendingProgress != null) {
                holder.sendingProgress.setVisibility((audioState == FeedState.DOWNLOAD) ? View.VISIBLE : View.GONE);
            }
            if (audioState == FeedState.NORMAL) {
                holder.playButton.setImageResource(R.drawable.chat_play);
                // formatUTC with "m:ss" turns 75,000 ms into "1:15".
                String audioLength = DateFormatUtils.formatUTC(mediaLength, "m:ss");
                holder.audioTimer.setText(audioLength);
                ViewGroup.LayoutParams layoutParams = holder.audioProgress.getLayoutParams();
                layoutParams.width = calcLargeAudioWidth(mediaLength);
                holder.audioProgress.setLayoutParams(layoutParams);
                holder.audioProgress.setProgress(0);
                holder.audioProgress.setTag(feed);
            } else if (audioState == FeedState.DOWNLOAD) {
                holder.playButton.setImageResource(R.drawable.chat_play);
                String audioLength = DateFormatUtils.formatUTC(mediaLength, "m:ss");
                holder.audioTimer.setText(audioLength);
                holder.audioProgress.setProgress(0);
                holder.audioProgress.setTag(feed);
            } else if (audioState == FeedState.PLAYING) {
                holder.playButton.setImageResource(R.drawable.chat_stop);
                holder.audioProgress.setTag(feed);
                // While playing or recording the listener receives this row's progress bar and
                // timer to drive them.
                if (listener != null) {
                    listener.onAudioAction(holder.audioProgress, holder.audioTimer, false);
                }
            } else if (audioState == FeedState.RECORDING) {
                holder.playButton.setImageResource(R.drawable.chat_recording);
                holder.audioProgress.setTag(feed);
                if (listener != null) {
                    listener.onAudioAction(holder.audioProgress, holder.audioTimer, false);
                }
            } else {
                // Any other state clears the icon, shows "0" and resets progress.
                holder.playButton.setImageResource(0);
                holder.audioTimer.setText("0");
                holder.audioProgress.setProgress(0);
            }

            bindCommentCount(holder, feed);
            bindActorName(holder, feed);
            bindPreview(holder, feed);
            bindAvatar(holder, feed);
            bindPinFavorite(holder, feed);
        }
    }

    /**
     * Switches the ViewSwitcher between the comment view (child 0) and the removed-comment view
     * (child 1), then sets the shared parts and the note button.
     */
    private void bindComment(ViewHolder holder, FeedWrapper feed, Context context) {
        boolean isShow = true;
        ChatMessage boardComment = feed.getFeed().getComment();
        String comment = "";
        if (boardComment != null) {
            comment = boardComment.getText();
        }
        if (boardComment != null && boardComment.isRemoved()) {
            if (holder.infoContainer != null) {
                ((ViewSwitcher) holder.infoContainer).setDisplayedChild(1);
            }
            if (holder.commentText != null) {
                holder.commentText.setText("");
            }
            if (holder.smallTitle != null) {
                // The small title is the actor name, a space and the deleted_a_comment string.
                String nameplus = FeedTextUtils.getFeedActorDisplayName(feed.getFeed());
                String title = nameplus + " " + context.getString(R.string.deleted_a_comment);
                holder.smallTitle.setText(title);
            }

            bindThumbnail(holder, feed);
        } else {
            if (holder.infoContainer != null) {
                ((ViewSwitcher) holder.infoContainer).setDisplayedChild(0);
            }
            if (holder.commentText != null) {

                holder.commentText.setText(comment);
            }
            bindFileName(holder, feed, context);
            bindPageImage(holder, feed, true);
        }
        bindCommentCount(holder, feed);
        bindActorName(holder, feed);
        bindAvatar(holder, feed);
        bindPageIndicator(holder, feed.getFeed());

        bindPinFavorite(holder, feed);

        if (holder.noteButton != null) {
            holder.noteButton.setTag(feed);

            // The note button hides for first pages of type 70 or 30, when the data source is
            // disabled, or when clips are forced invisible, overriding any earlier setting.
            Page2 page = feed.getFeed().getFirstPage();
            if (page != null && (page.getPageType() == 70 || page.getPageType() == 30)) {
                isShow = false;
            }
            holder.noteButton.setVisibility(dataProvider.isEnabled() && isShow ? View.VISIBLE : View.GONE);
            if (MeetUiSettings.isClipForceInvisible()) {
                holder.noteButton.setVisibility(View.GONE);
            }

        }
    }

    private void bindAudio(ViewHolder holder, FeedWrapper feed) {

        bindAvatar(holder, feed);
        bindAudioState(holder, feed);
        bindPinFavorite(holder, feed);
        bindActorName(holder, feed);
    }

    /**
     * Drives the audio bubble from the wrapper's FeedState: NORMAL shows the play icon, the
     * duration and a width scaled to the length; DOWNLOAD keeps the play icon with the spinner;
     * PLAYING and RECORDING hand progress and timer to the listener; any other state clears the
     * row.
     */
    private void bindAudioState(ViewHolder holder, FeedWrapper feed) {

        long mediaLength = 0;
        ChatMessage comment = feed.getFeed().getComment();
        if (comment != null) {
            mediaLength = comment.getMediaDuration();
        }

        Feed originalFeed = feed.getFeed();
        FeedState audioState = (feed.getState() == null) ? FeedState.NORMAL : feed.getState();

        if (audioState == FeedState.NORMAL) {
            if (holder.slideToCancel != null) {
                holder.slideToCancel.setVisibility(View.GONE);
            }
            holder.playButton.setImageResource(R.drawable.chat_play);
            String audioLength = DateFormatUtils.formatUTC(mediaLength, "m:ss");
            holder.subInfo.setText(audioLength);
            ViewGroup.LayoutParams layoutParams = holder.audioProgress.getLayoutParams();
            layoutParams.width = calcSmallAudioWidth(mediaLength);
            holder.audioProgress.setLayoutParams(layoutParams);
            holder.audioProgress.setProgress(0);
            holder.audioProgress.setTag(feed);

            // In the normal state the spinner shows until the feed is sent.
            if (holder.sendingProgress != null) {
                holder.sendingProgress.setVisibility(originalFeed.isSent() ? View.GONE : View.VISIBLE);
            }
        } else if (audioState == FeedState.DOWNLOAD) {
            holder.playButton.setImageResource(R.drawable.chat_play);
            if (holder.sendingProgress != null) {
                holder.sendingProgress.setVisibility(View.VISIBLE);
            }
            String audioLength = DateFormatUtils.formatUTC(mediaLength, "m:ss");
            holder.subInfo.setText(audioLength);
            holder.audioProgress.setProgress(0);
            holder.audioProgress.setTag(feed);
        } else if (audioState == FeedState.PLAYING) {
            holder.playButton.setImageResource(R.drawable.chat_stop);
            if (holder.sendingProgress != null) {
                holder.sendingProgress.setVisibility(View.GONE);
            }
            holder.audioProgress.setTag(feed);
            if (listener != null) {
                listener.onAudioAction(holder.audioProgress, holder.subInfo, false);
            }
        } else if (audioState == FeedState.RECORDING) {
            if (holder.slideToCancel != null) {
                holder.slideToCancel.setVisibility(View.VISIBLE);
            }
            holder.playButton.setImageResource(R.drawable.chat_recording);
            if (holder.sendingProgress != null) {
                holder.sendingProgress.setVisibility(View.GONE);
            }
            holder.audioProgress.setTag(feed);
            if (listener != null) {
                listener.onAudioAction(holder.audioProgress, holder.subInfo, false);
            }
        } else {
            holder.playButton.setImageResource(0);
            holder.subInfo.setText("0");
            holder.audioProgress.setProgress(0);
            if (holder.sendingProgress != null) {
                holder.sendingProgress.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Pin and favorite icons follow the Feed's own isPinned and isFavorite, not the wrapper's
     * isPinned that picks the layout.
     */
    private void bindPinFavorite(ViewHolder holder, FeedWrapper feed) {
        if (feed != null) {
            if (holder.pinIcon != null) {
                holder.pinIcon.setVisibility(feed.getFeed().isPinned() ? View.VISIBLE : View.GONE);
            }

            if (holder.favoriteIcon != null) {
                holder.favoriteIcon.setVisibility(feed.getFeed().isFavorite() ? View.VISIBLE : View.GONE);
            }
        }
    }

    private void bindTalk(ViewHolder holder, FeedWrapper feed) {
        if (holder.talkContent != null) {
            ChatMessage comment = feed.getFeed().getComment();
            if (comment != null) {
                // Rich text wins over plain text; a comment with neither leaves the previous text,
                // while a missing comment clears it.
                String richText = comment.getRichText();
                if (!TextUtils.isEmpty(richText)) {
                    holder.talkContent.setText(comment.getRichText());
                } else {
                    String originalText = comment.getText();
                    if (originalText != null) {
                        holder.talkContent.setText(originalText);
                    }
                }
            } else {
                holder.talkContent.setText("");
            }

            // The tag lets the rich-text listener created in newView find this feed on tap.
            holder.talkContent.setTag(feed);
            bindAvatar(holder, feed);
            bindActorName(holder, feed);
            if (holder.sendingProgress != null) {
                holder.sendingProgress.setVisibility(feed.getFeed().isSent() ? View.GONE : View.VISIBLE);
            }
            bindPinFavorite(holder, feed);
            if (holder.editTag != null) {
                // The edit tag appears only on pinned-wrapper rows whose feed shows its actor.
                if (feed.isPinned() && feed.getFeed().isActorShown()) {
                    holder.editTag.setVisibility(View.VISIBLE);
                } else {
                    holder.editTag.setVisibility(View.GONE);
                }
            }

        }
    }

    /**
     * Binds only avatar, actor name and icons; the row's text stays as inflated.
     */
    private void bindDefault(ViewHolder holder, FeedWrapper feed) {
        feed.getFeed();

        bindAvatar(holder, feed);
        bindActorName(holder, feed);
        bindPinFavorite(holder, feed);
    }

    /**
     * Builds the header text from the feed type and, for type 1200, the signature file's status;
     * combinations not matched leave the header empty.
     */
    private void bindSignature(ViewHolder holder, FeedWrapper feed) {
        String action = "";
        Feed feedObject = feed.getFeed();
        SignatureFile file = feedObject.getFeedSignatureFile();
        String fileName = PageFileUtils.getFeedFileName(feedObject);
        switch (feedObject.getType()) {
            case 1200:
                switch (file.getStatus()) {
                    case 0:
                        Signee signee = feedObject.getFeedSignatureSignee();
                        // Status 0 reads as signed only when the feed's signee is fully submitted.
                        if (signee.isFullySubmitted()) {
                            action = BinderAppDelegate.getBrandedString(R.string.Signed_a_document);
                        }
                        break;
                    case 20:
                        action = BinderAppDelegate.getBrandedString(R.string.Created_a_document_to_sign);
                        break;
                    case 30:
                        if (feedObject.isFeedSelfSign()) {
                            action = BinderAppDelegate.getBrandedString(R.string.Created_and_signed_a_document);
                        } else {
                            action = BinderAppDelegate.getBrandedString(R.string.Signature_completed);
                        }
                        break;
                    case 40:
                        action = BinderAppDelegate.getBrandedString(R.string.Declined_to_sign_a_document);
                        break;
                    default:
                        break;
                }
                break;
            case 1201:
                action = BinderAppDelegate.getBrandedString(R.string.Deleted_a_document);
                break;
            case 1202:
                action = BinderAppDelegate.getBrandedString(R.string.Renamed_a_document);
                break;
            default:
                break;
        }

        // Trim the space before and after the string.
        action = action.trim();
        // Capitalize the first character.
        if (!action.isEmpty()) {
            // Upper-cases just the first character after trimming, so " done " becomes "Done"; an
            // empty action stays empty.
            action = action.substring(0, 1).toUpperCase() + action.substring(1);
        }

        // set status field
        holder.headerText.setText(action);
        // set file name
        holder.infoText.setText(fileName);
        // set avatar and actor name
        bindAvatar(holder, feed);
        bindActorName(holder, feed);

        bindPinFavorite(holder, feed);
    }

    /**
     * The media play button hides while the page is pending and its icon follows a FeedState
     * payload; annotate is always hidden; the spinner stays until the first page is a server page,
     * which also keeps playback disabled.
     */
    private void bindVideo(ViewHolder holder, FeedWrapper feed, Context context) {
        bindActorName(holder, feed);

        bindPreview(holder, feed);
        bindFileName(holder, feed, context);

        bindAvatar(holder, feed);

        if (holder.mediaPlayButton != null) {
            holder.mediaPlayButton.setVisibility(feed.isPendingPage() ? View.GONE : View.VISIBLE);
            holder.mediaPlayButton.setTag(feed);
        }

        // Only a FeedState payload changes the icon; any other payload leaves the icon from the
        // previous bind.
        Object tag = feed.getPayload();
        if (tag instanceof FeedState) {
            FeedState audioState = (FeedState) tag;
            if (holder.mediaPlayButton != null) {
                if (audioState == FeedState.PLAYING) {
                    holder.mediaPlayButton.setImageResource(R.drawable.stop_button);
                } else {
                    holder.mediaPlayButton.setImageResource(R.drawable.play_button);
                }
            }
        }
        if (holder.annotateButton != null) {
            holder.annotateButton.setVisibility(View.GONE);
        }

        if (holder.noteButton != null) {
            holder.noteButton.setTag(feed);

            Page2 page = feed.getFeed().getFirstPage();
            // A first page of type 70 hides the note button, and forced-invisible clips hide it in
            // every case.
            holder.noteButton.setVisibility(page != null && page.getPageType() == 70 ? View.GONE : View.VISIBLE);
            if (MeetUiSettings.isClipForceInvisible()) {
                holder.noteButton.setVisibility(View.GONE);
            }
        }

        // Without a first page the spinner stays visible and the play button stays disabled.
        if (holder.sendingProgress != null) {
            boolean isShowSending = true;
            Page2 page = feed.getFeed().getFirstPage();
            if (page != null && page.isServerPage()) {
                isShowSending = false;
            }
            holder.sendingProgress.setVisibility(isShowSending ? View.VISIBLE : View.GONE);
            if (holder.mediaPlayButton != null) {
                holder.mediaPlayButton.setEnabled(!isShowSending);
            }
        }

        if (holder.cancelButton != null) {
            holder.cancelButton.setVisibility(feed.isPendingPage() ? View.VISIBLE : View.GONE);
        }
        if (holder.uploadProgress != null) {
            holder.uploadProgress.setVisibility(feed.isPendingPage() ? View.VISIBLE : View.GONE);
            holder.uploadProgress.setProgress((int) feed.getFeed().getProgressPercent());
        }

        bindPinFavorite(holder, feed);
        bindCommentCount(holder, feed);
    }

    /**
     * The name shows at the top of a group, or on any row whose feed asks for its actor to be
     * shown.
     */
    private void bindActorName(ViewHolder holder, FeedWrapper feed) {
        if (holder.actorNameText != null) {
            String actorName = FeedTextUtils.getFeedActorDisplayName(feed.getFeed());
            holder.actorNameText.setText(actorName);
            holder.actorNameText.setVisibility(!isTopOfGroup(indexOf(feed)) && !feed.getFeed().isActorShown()
                    ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Formats the creation time only for rows flagged in showTimeFlags, with one DateUtils flag
     * set for the current local day and another for other days; positions beyond the flag list are
     * left untouched.
     */
    private void bindTimestamp(ViewHolder holder, int position, Context context, Feed feed) {
        if (holder.timestamp != null && position < showTimeFlags.size()) {
            if (showTimeFlags.get(position).booleanValue()) {
                long time = feed.getCreatedTime();
                long currentTime = System.currentTimeMillis();

                String formatedTime;
                // Day numbers add the zone's raw offset, ignoring daylight saving: with an offset
                // of 3,600,000 ms a time of 86,000,000 ms becomes 89,600,000, which divided by
                // 86,400,000 is day 1 rather than day 0.
                int feedDate = (int) ((time + TimeZone.getDefault().getRawOffset()) / 1000 / 60 / 60 / 24);
                int currentDate = (int) ((currentTime + TimeZone.getDefault().getRawOffset()) / 1000 / 60 / 60 / 24);
                if (feedDate == currentDate) {
                    formatedTime = DateUtils.formatDateTime(context, time, UiUtils.getTimeFormatFlag(getContext()) | 0x101);
                } else {
                    formatedTime = DateUtils.formatDateTime(context, time,
                            UiUtils.getTimeFormatFlag(getContext()) | 0x115);
                }
                holder.timestamp.setText(formatedTime);
                holder.timestamp.setVisibility(View.VISIBLE);
            } else {
                holder.timestamp.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hidden on pinned-wrapper rows; otherwise loaded from the actor's picture with initials as
     * fallback and shown only on the bottom row of a group, so a run of messages carries one
     * avatar.
     */
    private void bindAvatar(ViewHolder holder, FeedWrapper feed) {
        if (holder.avatar != null) {
            if (feed.isPinned()) {
                holder.avatar.setVisibility(View.GONE);
            } else {
                holder.avatar.setTag(feed);

                Feed originalFeed = feed.getFeed();
                String path = null;

                BinderMember user = originalFeed.getActor();
                if (user != null) {
                    path = user.getPicture();
                }

                holder.avatar.getAvatarView().setBackgroundResource(R.drawable.avatar_view_background);
                holder.avatar.setAvatar(path, NameUtils.getNameInitials(user));

                if (user != null) {
                    // The online indicator also needs meet collaboration; with no actor it keeps
                    // its previous state.
                    holder.avatar.setIndicatorVisible(user.isOnline() && FeatureChecks.isMeetCollaborationAllowed());
                }
                holder.avatar.setVisibility(isBottomOfGroup(indexOf(feed)) ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Uses the first page's thumbnail path, or a placeholder when the path is empty, and hides the
     * thumbnail only when there is no page at all.
     */
    private void bindThumbnail(ViewHolder holder, FeedWrapper feed) {
        Page2 page = feed.getFeed().getFirstPage();
        String picPath = (page == null) ? null : page.getThumbnailPath();

        holder.thumbnail.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(picPath)) {
            if (page != null) {
                holder.thumbnail.setImageDrawable(PageUtils.createPlaceholder(page));
            } else {
                holder.thumbnail.setVisibility(View.GONE);
            }
        } else {
            ImageLoader.loadFileImage(holder.thumbnail, picPath);
        }
    }

    /**
     * With false every image, GIFs included, takes the Glide path with a placeholder.
     */
    private void bindPreview(ViewHolder holder, FeedWrapper feed) {
        bindPageImage(holder, feed, false);
    }

    /**
     * Loads the first page's image into picture or hides it without a page, then refreshes
     * action-button visibility and tags every action button with the feed.
     */
    private void bindPageImage(ViewHolder holder, FeedWrapper feed, boolean showOriginalRes) {
        Feed originalFeed = feed.getFeed();

        Page2 page = originalFeed.getFirstPage();

        if (holder.mediaPlayButton != null) {
            holder.mediaPlayButton.setVisibility(View.GONE);
        }
        if (page == null) {
            holder.picture.setVisibility(View.GONE);
        } else {
            holder.picture.setVisibility(View.VISIBLE);
            // An animated GIF at original resolution loads at once on Wi-Fi, when the original is
            // already stored, when there is no original resource or when its content length is at
            // most 0x200000; otherwise the play button keeps the page and picture as tags for
            // onClick.
            if (showOriginalRes && page.isAnimatedGif()) {
                // large GIFs off Wi-Fi wait for an explicit tap on the play button
                if (UiUtils.isWifiConnected() || page.isOriginalImageExist()
                        || (page.getOriginalResource() == null) || (page.getOriginalResource().getContentLength() <= 0x200000)) {
                    if (holder.mediaPlayButton != null) {
                        holder.mediaPlayButton.setVisibility(View.GONE);
                    }
                    PageUtils.loadThumbnailInto(page, holder.picture);
                } else {
                    if (holder.mediaPlayButton != null) {
                        holder.mediaPlayButton.setVisibility(View.VISIBLE);
                        holder.mediaPlayButton.setTag(R.id.tag_key_1, page);
                        holder.mediaPlayButton.setTag(R.id.tag_key_2, holder.picture);
                    }
                }
            } else {
                // Other images go through Glide with disk caching off, PageCacheKey as signature,
                // center-crop and the page placeholder, fading in; a changed signature makes Glide
                // treat the page as a new image.
                Drawable placeholder = PageUtils.createPlaceholder(page);

                RequestBuilder<Drawable> request = Glide.with(BinderAppDelegate.getAppContext()).asDrawable().load(page);
                request.apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE));
                request.apply(RequestOptions.signatureOf(PageCacheKey.of(page)).centerCrop().placeholder(placeholder))
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(holder.picture);

            }
        }
        bindActionButtons(holder, originalFeed);
        if (holder.annotateButton != null) {
            holder.annotateButton.setTag(feed);
        }
        if (holder.commentButton != null) {
            holder.commentButton.setTag(feed);
        }
        if (holder.optionButton != null) {
            holder.optionButton.setTag(feed);
        }
        if (holder.extraButton != null) {
            holder.extraButton.setTag(feed);
        }
        if (holder.noteButton != null) {
            holder.noteButton.setTag(feed);
        }
    }

    /**
     * Annotate follows isDeletable, comment and note follow isEnabled; a null feed changes
     * nothing.
     */
    private void bindActionButtons(ViewHolder holder, Feed feed) {
        if (feed != null) {
            if (holder.annotateButton != null) {
                holder.annotateButton.setVisibility(dataProvider.isDeletable(feed) ? View.VISIBLE : View.GONE);
            }
            if (holder.commentButton != null) {
                holder.commentButton.setVisibility(dataProvider.isEnabled() ? View.VISIBLE : View.GONE);
            }
            if (holder.noteButton != null) {
                holder.noteButton.setVisibility(dataProvider.isEnabled() ? View.VISIBLE : View.GONE);
            }

        }
    }

    /**
     * Width grows linearly past 10 seconds: where 75 dp is 150 px each extra second adds 150/50 =
     * 3 px, so 30 seconds gives 150 + 3*20 = 210 px; 10 seconds or less keeps the base.
     */
    private int calcLargeAudioWidth(long mediaLength) {
        int mediaSecond = (int) mediaLength / 1000;
        if (mediaSecond <= 10) {
            return UiUtils2.dpToPx(getContext(), 75);
        } else {
            return UiUtils2.dpToPx(getContext(), 75) + (((UiUtils2.dpToPx(getContext(), 75) / 50) * (mediaSecond - 10)));
        }
    }

    /**
     * Base 30 dp and a step of one fiftieth of 120 dp in whole pixels: where 1 dp is 2 px the step
     * is 240/50 = 4, so 30 seconds gives 60 + 4*20 = 140 px.
     */
    private int calcSmallAudioWidth(long mediaLength) {
        int mediaSecond = (int) mediaLength / 1000;
        if (mediaSecond <= 10) {
            return UiUtils2.dpToPx(getContext(), 30);
        } else {
            return UiUtils2.dpToPx(getContext(), 30) + (((UiUtils2.dpToPx(getContext(), 120) / 50) * (mediaSecond - 10)));
        }
    }

    /**
     * Dispatches clicks on the row views to the listener.
     */
    @Override
    public void onClick(View v) {
        // Finds the feed in the view's tag; cancel taps are reported whatever the feed's state,
        // other taps only when there is no feed or it is showable, and most branches end by
        // sending the chosen ActionType with a null resource.
        int id = v.getId();
        FeedWrapper feed;
        Object tag = v.getTag();
        if (tag instanceof FeedWrapper) {
            feed = (FeedWrapper) v.getTag();
        } else {
            feed = null;
        }
        ActionType type = null;
        // The resource passed is the view's tag, the same FeedWrapper given as feed.
        if (id == R.id.iv_cancel) {
            if (listener != null) {
                listener.onFeedAction(ActionType.CANCEL_UPLOADING, feed, v, v.getTag());
            }
            return; // early return
        }

        if (feed == null || feed.isShowable()) {
            if (id == R.id.iv_play_btn) {
                type = ActionType.AUDIO;
            } else if (id == R.id.iv_video_play_btn) {
                type = ActionType.VIDEO;
            } else if (id == R.id.iv_pic_src || id == R.id.iv_video_src || id == R.id.tv_book_mark
                    || id == R.id.tv_file_name || id == R.id.layout_info_container) {
                // Content taps on feed type 250 produce nothing; comment rows report COMMENT, meet
                // rows SHOW_MEET_INFO, sign rows SIGN and all others PAGE.
                if (feed.getFeed().getType() == 250) {
                    return;
                } else if (feed.getViewType() == 2) {
                    type = ActionType.COMMENT;
                } else if (feed.getViewType() == 9) {
                    type = ActionType.SHOW_MEET_INFO;
                } else if (feed.getViewType() == 22) {
                    type = ActionType.SIGN;
                } else {
                    type = ActionType.PAGE;
                }
            } else if (id == R.id.iv_extra_button) {
                type = ActionType.EXTRA;
            } else if (id == R.id.avatar) {
                type = ActionType.AVATAR;
            } else if (id == R.id.iv_annotate_button) {
                // Annotate becomes EDIT for view type 12 and for comment rows on a page of type
                // 20; setAnnotateIcon uses the same two tests but applies the page-type test to
                // any row.
                if (feed.getViewType() == 12) {
                    type = ActionType.EDIT;
                } else if (feed.getViewType() == 2 && feed.getFeed().getFirstPage() != null
                        && feed.getFeed().getFirstPage().getPageType() == 20) {
                    type = ActionType.EDIT;
                } else {
                    type = ActionType.ANNOTATE;
                }
            } else if (id == R.id.iv_comment_button) {
                type = ActionType.COMMENT;
            } else if (id == R.id.iv_note_button) {
                type = ActionType.NOTE;
            } else if (id == R.id.layout_todo_container) {
                if (feed != null && !feed.isDeleted()) {
                    Todo2 todo = feed.getFeed().getTodo();
                    if (listener != null) {
                        listener.onFeedAction(ActionType.TODO, null, v, todo);
                    }
                }
                return;
            } else if (id == R.id.tv_todo_activities) {
                if (feed != null && !feed.isDeleted()) {
                    Todo2 todo = feed.getFeed().getTodo();
                    if (listener != null) {
                        listener.onFeedAction(ActionType.TODO_ACTIVITIES, null, v, todo);
                    }
                }
                return;
            } else if (id == R.id.tv_add_members) {
                if (listener != null) {
                    listener.onFeedAction(ActionType.BEGINNING_ADD_MEMBERS, null, v, null);
                }
                return;
            } else if (id == R.id.btn_action) {
                // The action follows the feed type, matching the buttons bindMeet shows for 802
                // and 804.
                if (listener != null && feed != null) {
                    int feedType = feed.getFeedType();
                    if (feedType == 802) {
                        listener.onFeedAction(ActionType.JOIN_MEET, feed, v,
                                v.getTag());
                    } else if (feedType == 804) {
                        listener.onFeedAction(ActionType.PLAY_MEET_RECORDING, feed, v,
                                v.getTag());
                    }
                }
                return;
            } else if (id == R.id.tv_all_pinned_items) {
                if (feed != null && !feed.isDeleted()) {
                    if (listener != null) {
                        listener.onFeedAction(ActionType.ALL_PINNED_ITEMS, null, v, v.getTag());
                    }
                }
                return;
            } else if (id == R.id.layout_pin_container) {
                // A pin container tap reports PAGE only for pinned content type 200; other pins
                // produce no action.
                Feed originalFeed = feed.getFeed();
                if (originalFeed != null && originalFeed.getPinnedContentType() == 200) {
                    type = ActionType.PAGE;
                }
            } else if (id == R.id.iv_favorite) {
                if (listener != null) {
                    listener.onFeedAction(ActionType.UNFAVORITE, feed, v, v.getTag());
                }
                return;
            } else if (id == R.id.tv_text_info) {
                Feed originalFeed = feed.getFeed();
                if (originalFeed != null && originalFeed.getType() == 270) {
                    type = ActionType.PAGE;
                }
            } else if (id == R.id.iv_gif_play_btn) {
                // The GIF play button hides itself and loads the page stored by bindPageImage into
                // the picture view stored with it.
                v.setVisibility(View.GONE);

                Page2 page = (Page2) v.getTag(R.id.tag_key_1);
                ImageView pic = (ImageView) v.getTag(R.id.tag_key_2);

                PageUtils.loadThumbnailInto(page, pic);
                return;
            }

            // Branches that only set type reach here; an unset type sends nothing.
            if (listener != null && feed != null && type != null) {
                listener.onFeedAction(type, feed, v, null);
            }
        }
    }

    /**
     * Dispatches long clicks on the row views to the listener.
     */
    @Override
    public boolean onLongClick(View v) {
        // Every long click returns true, even when nothing is sent, so Android performs no click
        // after it.
        int id = v.getId();
        FeedWrapper feed = (FeedWrapper) v.getTag();

        if (id == R.id.avatar) {
            if (listener != null) {
                listener.onFeedAction(ActionType.AVATAR_LONG, feed, v, null);
            }
            return true;
        } else if (id == R.id.layout_todo_container) {
            // Long presses on feed type 603 send nothing.
            if (feed.getFeed().getType() != 603) {
                Todo2 todo = feed.getFeed().getTodo();
                if (listener != null) {
                    listener.onFeedAction(ActionType.TODO_LONG, null, v, todo);
                }
            }
            return true;
        } else if (id == R.id.layout_info_container) {
            if (listener != null) {
                // Container and link long presses send only the view; a receiver can read the
                // FeedWrapper from its tag.
                listener.onFeedAction(ActionType.CONTAINER_LONG, null, v, null);
            }

            return true;
        } else if (id == R.id.tv_book_mark) {
            if (listener != null) {
                listener.onFeedAction(ActionType.CONTAINER_LONG, null, v, null);
            }
            return true;
        }

        return true;
    }


    /**
     * Linear search by reference equality on Feed objects; returns the following item's feed, or
     * null when the feed is last or not found.
     */
    public Feed getNextFeed(Feed feed) {
        for (int i = 0; i < getCount(); i++) {
            if (feed == getItem(i).getFeed()) {
                return (i == (getCount() - 1)) ? null : getItem(i + 1).getFeed();
            }
        }
        return null;
    }

    /**
     * Rebuilds the attachment views from scratch and marks the wrapper as showing.
     */
    private void bindResources(FeedWrapper feed, ViewHolder holder) {
        if (feed != null) {
            List<Resource> resList = feed.getFeed().getEmailAttachments();
            if (resList != null && resList.size() > 0) {
                clearAttachments(holder);

                feed.setShowing(true);
                for (int i = 0; i < resList.size(); i++) {
                    addAttachmentView(holder.bottomContainer, resList.get(i), feed, i);
                }
            }
        }
    }

    private void clearAttachments(ViewHolder holder) {
        if (holder != null && holder.bottomContainer != null) {
            holder.bottomContainer.removeAllViews();
        }
    }

    /**
     * Inflates one attachment row in the variant matching the wrapper; the index is captured so
     * taps report which attachment was chosen.
     */
    private void addAttachmentView(ViewGroup container, final Resource resource, final FeedWrapper feed,
            final int index) {
        View attachmentView = null;
        if (feed.isPinned()) {
            attachmentView = View.inflate(container.getContext(), R.layout.row_attachment_to, null);
        } else {
            attachmentView = View.inflate(container.getContext(), R.layout.row_attachment_from, null);
        }
        if (attachmentView != null) {
            TextView name = (TextView) attachmentView.findViewById(R.id.tv_attachment_name);
            if (name != null) {
                name.setText(resource.getName());
                name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        notifyEmailResource(feed, Integer.valueOf(index));
                    }
                });
            }

            ImageView share = (ImageView) attachmentView.findViewById(R.id.iv_attachment_share);
            if (share != null) {
                share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        notifyEmailResourceShare(feed, Integer.valueOf(index));
                    }
                });
                // The share icon hides when FeatureFlags turns sharing off.
                if (!FeatureFlags.getInstance().isShareVisible()) {
                    share.setVisibility(View.GONE);
                }
            }

            container.addView(attachmentView);
        }
    }

    private void notifyEmailResourceShare(FeedWrapper feed, Integer index) {
        if (listener != null && feed != null) {
            listener.onFeedAction(ActionType.EMAIL_RESOURCE_SHARE, feed, null, index);
        }
    }

    private void notifyEmailResource(FeedWrapper feed, Integer index) {
        if (listener != null && feed != null) {
            listener.onFeedAction(ActionType.EMAIL_RESOURCE, feed, null, index);
        }
    }

    /**
     * Set filter criteria of feeds displayed by this adapter.
     *
     * @param criteria The type of {@link ChatFeedAdapter.FilterType}
     */
    public void setFilter(FilterType criteria) {
        // CHAT filters by "chat", anything else by the empty string, which matches treats as no
        // filter.
        switch (criteria) {
            case CHAT:
                super.filter("chat");
                break;
            default:
                super.filter("");
                break;
        }
    }

    /**
     * Judge whether a specified item object matches the filter criteria specified
     * for this adapter.<br>
     * {@inheritDoc}
     */
    @Override
    public boolean matches(FeedWrapper object, String filterString) {
        // Only the exact string "chat" filters; any other string, including "", lets every feed
        // through.
        if (filterString.equals("chat")) {
            return object.isTextOnly();
        }
        return true; // no filter.
    }

    /**
     * Get the comparator for the item collection.
     *
     * @return Always null here.
     */
    @Override
    protected Comparator<? super FeedWrapper> getComparator() {
        return null;
    }

    /**
     * A view holder class for saving view elements of chat rows, so the views can be found
     * directly.
     */
    public static class ViewHolder {
        /**
         * Fields stay null when a row's layout lacks the view, which is why the bind methods check
         * them before use.
         */
        public FlexibleRichTextView talkContent; // talk content
        public TextView infoText; // title or filename
        public TextView headerText; // title text
        public TextView smallTitle; // small title
        public TextView subInfo; // audio time or sub info
        public TextView actorNameText; // actor name
        public TextView audioTimer; // audio timer counter
        public ViewGroup infoContainer; // info container for feed.
        public View slideToCancel; // cancel audio hint
        public MXAvatarImageView avatar; // avatar
        public ProgressBar sendingProgress; // sending
        public ProgressBar audioProgress; // audio progress
        public ProgressBar uploadProgress; // uploading
        public ImageView picture; // image holder
        public ImageView thumbnail; // file thumbnail
        public ImageView commentButton; // comment button
        public ImageView playButton; // audio play
        public ImageView extraButton; // extra button
        public ImageView annotateButton; // annotate icon
        public ImageView pinIcon;
        public ImageView favoriteIcon; // favorite
        public ImageView optionButton;
        public ImageView pageIndicator; // page indicator
        public ImageView mediaPlayButton; // video or gif play
        public ImageView cancelButton; // cancel button when sending
        public ImageView noteButton; // note icon
        public TextView commentText; // comment content
        public TextView timestamp; // timestamp
        public TextView scheduledTime; // scheduled time for meet info
        public TextView actionButton; // action button
        public TextView commentCount; // comments count
        public LinearLayout bottomContainer; // bottom buttons
        public RelativeLayout todoContainer; // todo container
        public TextView todoTitle; // todo title.
        public TodoActionContent todoAction; // todo comment.
        public ImageView todoCheckbox; // todo done box.
        public ImageView commentIndicator;
        public TextView todoActivities; // todo activities
        /**
         * Set only for the beginning row, whose bind method hides or shows the whole row through
         * it.
         */
        public ViewGroup rootView;
        public TextView addMembers; // add members
        public TextView binderTopic;
        public TextView descriptionText; // description text
        public View separator; // separator
        public TextView memberCount;
        public TextView allPinnedItems;
        public LinearLayout pinContainer;
        public TextView pinTitle;
        public TextView pinSubtitle;
        public TextView pinContent;
        public ViewGroup pinAudioContent;
        public ViewGroup pinPicContainer;
        public TextView editTag; // edit tag
    }

    /**
     * Picks the web annotation icon for view type 12 or any row whose first page has type 20, and
     * the chat annotation icon otherwise.
     */
    private void setAnnotateIcon(ViewHolder viewHolder, FeedWrapper feed) {
        if (viewHolder.annotateButton != null) {
            if (feed.getViewType() == 12) {
                viewHolder.annotateButton.setImageResource(R.drawable.select_annotation_web);
            } else if (feed.getFeed().getFirstPage() != null && feed.getFeed().getFirstPage().getPageType() == 20) {
                viewHolder.annotateButton.setImageResource(R.drawable.select_annotation_web);
            } else {
                viewHolder.annotateButton.setImageResource(R.drawable.selector_annotation_chat);
            }
        }
    }

}
