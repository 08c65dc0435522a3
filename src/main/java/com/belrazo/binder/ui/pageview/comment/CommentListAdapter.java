/*
 * Binds CommentItem rows into three layouts: text comments (type 0), voice comments (type 1) and
 * activity rows for feeds without a message (type 2), with getItemViewType choosing the type so
 * that newView and bindView agree. One text comment at a time can be edited in place:
 * setSelectedComment marks it and refreshes the list, bindView swaps its label for an edit box and
 * keeps that box in editText, and commitEdit sends the typed text to the CommentActionListener and
 * clears the selection. Play-button clicks on voice rows go to the same listener along with the
 * row's item, and updateAudioState redraws a voice row from the item's FeedState.
 */
package com.belrazo.binder.ui.pageview.comment;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.ui.adapter.ParticipantFilterAdapter;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.common.ObjectListAdapter;
import com.belrazo.binder.ui.util.FeedTextUtils;
import com.belrazo.binder.ui.util.ImageLoader;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.vo.FeedState;
import com.belrazo.binder.ui.vo.FeedWrapper;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.text.DecimalFormat;

import org.apache.commons.lang3.time.DateFormatUtils;
public class CommentListAdapter extends ObjectListAdapter<CommentItem>
        implements View.OnClickListener {
    public static final DecimalFormat SECONDS_FORMAT = new DecimalFormat("#0.0s");
    public static final DecimalFormat MINUTES_FORMAT = new DecimalFormat("00.0");
    /**
     * Receives play clicks and committed edits; while it is null, both are dropped.
     */
    private CommentActionListener listener = null;
    /**
     * The edit box of the row being edited, captured in bindView. Its text survives rebinds of the
     * same selection and is dropped whenever the selection moves to another item or to null.
     */
    private EditText editText;
    /**
     * bindView compares this by reference, so only the exact instance passed to setSelectedComment
     * is shown in edit mode.
     */
    private CommentItem selectedComment;
    /**
     * Feeds mention suggestions to the edit box; while it is null, the mention listener skips
     * filtering.
     */
    private ParticipantFilterAdapter mentionedPeopleAdapter;

    public CommentListAdapter(Context context) {
        super(context);
    }

    public void setMentionedPeopleAdapter(ParticipantFilterAdapter mentionedPeopleAdapter) {
        this.mentionedPeopleAdapter = mentionedPeopleAdapter;
    }

    @Override
    protected void bindView(View convertView, Context context, int position) {
        final CommentItem comment = super.getItem(position);
        // The tag holds the ViewHolder that newView built for this view type, and fields belonging
        // to other layouts are null; activity rows have no owner line or avatar, so the two
        // null-checked blocks below run only for text and voice rows.
        final ViewHolder holder = (ViewHolder) convertView.getTag();
        // first line of label.
        if (holder.owner != null) {
            holder.owner.setText(String.format("%s - %s", comment.getCommenterName(),
                    UiUtils.formatRelativeDateTime(context, comment.getTime())));
        }

        // avatar.
        if (holder.avatar != null) {
            String url = null;
            BinderMember commenter = comment.getCommenter();
            if (commenter != null) {
                url = commenter.getPicture();
            }
            // A member without a picture, or no member at all, gets the default avatar, so a
            // recycled view does not keep the previous row's image.
            if (url != null) {
                ImageLoader.loadAvatar(holder.avatar, url);
            } else {
                holder.avatar.setImageResource(R.drawable.user_default_avatar);
            }
        }
        // The type is recomputed from the item and matches the one newView used for this view.
        int viewType = this.getItemViewType(position);
        switch (viewType) {
            case 0:
                String txt = comment.getText();
                holder.content.setText(txt);
                holder.editContent.setAdapter(mentionedPeopleAdapter);
                // Reference comparison: an equal but distinct item is not put into edit mode.
                if (this.selectedComment != null && this.selectedComment == comment) {
                    holder.content.setVisibility(View.GONE);
                    holder.editContent.setVisibility(View.VISIBLE);
                    // The mention listener is set only on the row being edited and removed in the
                    // else branch, so recycled rows stop driving the filter.
                    holder.editContent.setOnAutoMentionedListener(
                            new EmojiconAutoMentionedTextView.OnAutoMentionedListener() {
                                @Override
                                public void onAutoMention(CharSequence text) {
                                    if (mentionedPeopleAdapter != null) {
                                        mentionedPeopleAdapter.setFilterPrefix(text.toString());
                                    }
                                }
                            });
                    // A rebind keeps the text already typed into the edit box.
                    String editTxt = editText != null ? editText.getText().toString() : txt;
                    holder.editContent.setText(editTxt);

                    // Pointing editText at this row's box makes commitEdit read from the view that
                    // is actually on screen.
                    editText = holder.editContent;
                    if (editText != null) {
                        editText.setOnKeyListener(new View.OnKeyListener() {
                            @Override
                            public boolean onKey(View v, int keyCode, KeyEvent event) {
                                // Enter commits instead of inserting a new line; the editor-action
                                // listener below also catches Done from soft keyboards that send
                                // an action rather than a key event.
                                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                                    commitEdit();
                                    return true;
                                }
                                return false;
                            }
                        });
                        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(TextView v, int actionId,
                                    KeyEvent event) {
                                if (actionId == EditorInfo.IME_ACTION_DONE
                                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                                    commitEdit();
                                    return true;
                                }
                                return false;
                            }
                        });
                    }

                    // Focus plus a caret at the end let typing continue after the existing text;
                    // setSelection is skipped when there is no text.
                    holder.editContent.requestFocus();
                    if (!TextUtils.isEmpty(editTxt)) {
                        holder.editContent.setSelection(editTxt.length());
                    }
                } else {
                    holder.content.setVisibility(View.VISIBLE);
                    holder.editContent.setVisibility(View.GONE);
                    holder.editContent.setOnAutoMentionedListener(null);
                }

                break;
            case 1:
                if (comment.isVoice()) {
                    // onClick is shared by every play button and reads this tag to learn which
                    // item was tapped.
                    holder.playButton.setTag(comment);
                    updateAudioState(holder, comment, getContext());
                }
                break;
            case 2:
                // Builds a sentence from the feed's type and, for some types, from the page type
                // of the file's first page. A combination that matches no branch leaves the
                // sentence empty, but the date line is still shown.
                final FeedWrapper decoratedFeed = comment.getFeed();
                String activeString = "";
                if (decoratedFeed != null) {
                    final Feed feed = decoratedFeed.getFeed();
                    String actor = FeedTextUtils.getFeedActorName(feed);
                    int eventType = feed.getType();
                    BinderFile file = feed.getFile();
                    Page2 page = null;
                    if (file != null)
                        page = file.getFirstPage();

                    // Types without a case fall through to default and leave activeString empty.
                    switch (eventType) {
                        case 230:
                            activeString =
                                    BinderAppDelegate.getFormattedString(R.string.Msg_add_annotation, actor);
                            break;
                        case 200:
                        case 201:
                            if (page != null) {
                                int subtype = page.getPageType();
                                if (subtype == 0) {
                                    activeString =
                                            BinderAppDelegate.getFormattedString(R.string.Msg_add_whiteboard, actor);
                                } else if (subtype == 20) {
                                    // A page of this type counts as an added file when the feed
                                    // has a resource, and as a note when it does not.
                                    if (feed.getResource() != null) {
                                        String name = page.getFileName();
                                        // An added file whose name ends in .eml produces no text
                                        // here, whereas the rename case below has its own email
                                        // message.
                                        if (name != null && name.endsWith(".eml")) {
                                            // skip email
                                        } else {
                                            activeString = BinderAppDelegate.getFormattedString(R.string.Msg_add_file,
                                                    actor, feed.getFileName());
                                        }
                                    } else {
                                        activeString = BinderAppDelegate.getFormattedString(R.string.Msg_add_note,
                                                actor);
                                    }
                                } else if (subtype == 90) {
                                    activeString = BinderAppDelegate.getFormattedString(R.string.Msg_add_location,
                                            actor);
                                } else {
                                    activeString = BinderAppDelegate.getFormattedString(R.string.Msg_add_file, actor,
                                            feed.getFileName());
                                }
                            } else {
                                activeString = BinderAppDelegate.getFormattedString(R.string.Msg_add_file, actor,
                                        feed.getFileName());
                            }
                            break;
                        case 240:
                            if (page != null) {
                                int subtype = page.getPageType();
                                if (subtype == 20) {
                                    activeString = BinderAppDelegate.getFormattedString(R.string.Msg_edit_note,
                                            actor);
                                }
                            }
                            break;
                        case 270:
                            if (page != null) {
                                int subType = page.getPageType();
                                if (subType == 0) {
                                    activeString =
                                            BinderAppDelegate.getFormattedString(R.string.Msg_rename_whiteboard,
                                                    actor,
                                                    feed.getFileName());
                                } else if (subType == 20) {
                                    // For renames, the file's original resource decides between
                                    // file and note, and only names ending in .eml count as email.
                                    if (file != null && file.getOriginalResource() != null) {
                                        String name = page.getFileName();
                                        if (name != null && name.endsWith(".eml")) {
                                            activeString = BinderAppDelegate.getFormattedString(
                                                    R.string.Msg_rename_email, actor,
                                                    feed.getFileName());
                                        } else {
                                            activeString = BinderAppDelegate.getFormattedString(
                                                    R.string.Msg_rename_file, actor,
                                                    feed.getFileName());
                                        }
                                    } else {
                                        activeString = BinderAppDelegate.getFormattedString(
                                                R.string.Msg_rename_note, actor,
                                                feed.getFileName());
                                    }
                                } else if (subType == 90) {
                                    activeString = BinderAppDelegate.getFormattedString(
                                            R.string.Msg_rename_location, actor, feed.getFileName());
                                } else {
                                    activeString = BinderAppDelegate.getFormattedString(R.string.Msg_rename_file,
                                            actor, feed.getFileName());
                                }
                            } else {
                                activeString =
                                        BinderAppDelegate.getFormattedString(R.string.Msg_rename_file,
                                                actor,
                                                feed.getFileName());
                            }
                            break;
                        case 300:
                            activeString = BinderAppDelegate.getFormattedString(R.string.Msg_add_email, actor);
                            break;
                        default:
                            // no event
                            break;
                    }
                    // The row always has two lines, the sentence and then the feed's relative
                    // creation time, so an empty sentence leaves the first line blank.
                    holder.activities.setText(String.format("%s\n%s", activeString,
                            UiUtils.formatRelativeDateTime(context, feed.getCreatedTime())));
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int viewType) {
        // Inflates with no parent, so the list does not apply the root layout's XML parameters.
        // Each case fills only the holder fields that its layout contains, and bindView relies on
        // exactly that set.
        View view = null;
        final ViewHolder holder = new ViewHolder();
        final int type = this.getItemViewType(position);
        switch (type) {
            case 0:
                view = LayoutInflater.from(context).inflate(R.layout.row_normal_page_comment, null);
                holder.owner = (TextView) view.findViewById(R.id.tv_owner);
                holder.content = (EmojiconTextView) view.findViewById(R.id.tv_content);
                holder.avatar = (ImageView) view.findViewById(R.id.iv_user_avator);
                holder.editContent = (EmojiconAutoMentionedTextView) view
                        .findViewById(R.id.et_content);
                break;
            case 1:
                view = LayoutInflater.from(context).inflate(R.layout.row_audio_page_comment, null);
                holder.owner = (TextView) view.findViewById(R.id.tv_owner);
                holder.avatar = (ImageView) view.findViewById(R.id.iv_user_avator);
                holder.playButton = (ImageView) view.findViewById(R.id.iv_play);
                // The adapter handles the click itself; bindView puts the item on the button's
                // tag.
                holder.playButton.setOnClickListener(this);
                holder.duration = (TextView) view.findViewById(R.id.tv_duration);
                holder.playProgress = (ProgressBar) view.findViewById(R.id.play_progress);
                holder.loadingProgress = (ProgressBar) view.findViewById(R.id.loading_progress);
                break;
            case 2:
                view = LayoutInflater.from(context).inflate(R.layout.row_activities_page_comment,
                        null);
                holder.activities = (TextView) view.findViewById(R.id.tv_activities);
                break;
            default:
                break;
        }

        view.setTag(holder);
        return view;
    }

    @Override
    public int getItemViewType(int position) {
        // The feed-without-message test comes first, so such items become activity rows regardless
        // of voice; a null item is drawn as a text row.
        int type = 0;
        final CommentItem comment = super.getItem(position);
        if (comment != null) {
            FeedWrapper feed = comment.getFeed();
            if (feed != null && comment.getComment() == null) {
                type = 2;
            } else if (comment.isVoice()) {
                type = 1;
            } else {
                type = 0;
            }
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every value that getItemViewType returns, 0 to 2, so the list recycles views
        // separately per layout.
        return 3;
    }

    @Override
    public void onClick(View v) {
        // Only the play button registers this listener, so any other id is ignored.
        int id = v.getId();
        switch (id) {
            case R.id.iv_play:
                if (null != listener) {
                    listener.onPlayClick(v, (CommentItem) v.getTag());
                }
                break;
        }

    }

    public void setListener(CommentActionListener listener) {
        this.listener = listener;
    }

    /**
     * Selecting the same item again keeps editText, so text already typed stays in the box after
     * the refresh, while null or a different item drops it. The refresh makes bindView redraw the
     * rows in or out of edit mode.
     */
    public void setSelectedComment(CommentItem comment) {
        if (comment == null || comment != selectedComment) {
            editText = null;
            selectedComment = null;
        }

        selectedComment = comment;
        super.notifyDataSetChanged();
    }

    /**
     * Sends only while an edit box is showing and holds non-empty text, hiding the keyboard first.
     * The selection is cleared in every case, even when nothing was sent, which takes the row out
     * of edit mode.
     */
    public void commitEdit() {
        if (editText != null && editText.getVisibility() == View.VISIBLE) {
            UiUtils.hideKeyboard(editText.getContext(), editText);

            String newcontent = editText.getText().toString();
            if (!TextUtils.isEmpty(newcontent) && listener != null) {
                listener.onEditSend(selectedComment, newcontent);

            }
        }

        setSelectedComment(null);
    }

    /**
     * A null state is treated as NORMAL. The loading spinner is hidden up front, so only the
     * DOWNLOAD state shows it.
     */
    private void updateAudioState(ViewHolder holder, CommentItem comment, Context context) {
        if (comment != null) {
            long duration = comment.getMediaLength();
            FeedState state = comment.getState();
            if (state == null) {
                state = FeedState.NORMAL;
            }
            holder.loadingProgress.setVisibility(View.GONE);
            if (state == FeedState.NORMAL) {
                holder.playButton.setImageResource(R.drawable.chat_play);
                // formatUTC reads the media length as milliseconds, so 75000 is shown as 1:15.
                String sdurtation = DateFormatUtils.formatUTC(duration,
                        "m:ss");
                holder.duration.setText(sdurtation);
                ViewGroup.LayoutParams lp = holder.playProgress.getLayoutParams();
                // Only the NORMAL state resizes the bar to match the clip length; the other states
                // leave the width as it already is.
                lp.width = (int) calculateWidth(duration);
                holder.playProgress.setLayoutParams(lp);
                holder.playProgress.setProgress(0);
            } else if (state == FeedState.DOWNLOAD) {
                holder.playButton.setImageResource(R.drawable.chat_play);
                String sdurtation = DateFormatUtils.formatUTC(duration,
                        "m:ss");
                holder.duration.setText(sdurtation);
                holder.playProgress.setProgress(0);
                holder.loadingProgress.setVisibility(View.VISIBLE);
            } else if (state == FeedState.PLAYING) {
                holder.playButton.setImageResource(R.drawable.chat_stop);
                holder.playProgress.setProgress(comment.getProgress());
                // While playing, the label comes from the item's duration field rather than from
                // the media length.
                String sdurtation = DateFormatUtils.formatUTC((long) comment.getDuration(),
                        "m:ss");
                holder.duration.setText(sdurtation);
            } else if (state == FeedState.RECORDING) {

            } else {
                holder.playButton.setImageResource(0);
                holder.duration.setText("0");
                holder.playProgress.setProgress(0);
            }
        }
    }

    /**
     * Converts the clip length from milliseconds to whole seconds, dropping the remainder. Up to
     * 10 seconds gets a fixed 30 dp, and each second beyond that adds the pixel width of 120 dp
     * divided by 50, rounded down. Example: if 30 dp is 90 px and 120 dp is 360 px, a 20000 ms
     * clip is 20 s and gives 90 + 360 / 50 * 10 = 90 + 7 * 10 = 160 px.
     */
    private int calculateWidth(long duration) {
        int tmpDurtaion = (int) duration / 1000;
        if (tmpDurtaion <= 10) {
            return UiUtils2.dpToPx(getContext(), 30.0f);
        }
        return UiUtils2.dpToPx(getContext(), 30.0f)
                + UiUtils2.dpToPx(getContext(), 120f) / 50 * (tmpDurtaion - 10);
    }

    /**
     * Holds the views of one row; which fields are set depends on the layout that newView
     * inflated, and the rest stay null.
     */
    private static class ViewHolder {
        public ImageView avatar;
        public TextView owner;
        public EmojiconTextView content;
        public ImageView playButton;
        public TextView duration;
        public ProgressBar playProgress;
        public ProgressBar loadingProgress;
        public TextView activities;
        public EmojiconAutoMentionedTextView editContent;
    }

    /**
     * Callbacks to the screen that hosts the list: a play tap with the button view and its item,
     * and the text of a committed edit with the item that was being edited.
     */
    public interface CommentActionListener {
        void onPlayClick(View v, CommentItem comment);

        void onEditSend(CommentItem comment, String newContent);
    }
}
