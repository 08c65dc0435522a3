/*
 * Shows a user's boards in a timeline list using three row layouts: meet rows, ordinary board rows
 * and invitation rows (status 10). getItemViewType picks the layout for each item, newView
 * inflates it and stores a ViewHolder as its tag, and bindView fills that holder. Accept and
 * reject controls carry BinderAction tags that onClick routes to the presenter or to the
 * BinderActionListener. Filtering works on a snapshot of allValues, chosen by filterType or by a
 * text constraint. publishResults then replaces objects and sorts them with sortComparator: meets
 * and higher statuses come first, and within a rank the newest timestamp comes first.
 */
package com.belrazo.binder.ui.timeline;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.Category2;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.base.FilterableArrayAdapter;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.branding.widget.BrandingStateButton;
import com.belrazo.binder.ui.branding.widget.brandable.BrandableTextView;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.notification.NotificationUtils;
import com.belrazo.binder.ui.util.BinderUiUtils;
import com.belrazo.binder.ui.util.CategoryUtils;
import com.belrazo.binder.ui.util.DateTimeUtils;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.util.ViewRecycler;
import com.belrazo.binder.ui.widget.BinderCoverContainer;
import com.belrazo.util.Log;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * A ListAdapter for time line board list
 */
public class TimelineListAdapter extends FilterableArrayAdapter<Userboard> implements View.OnClickListener {
    private static final String TAG = TimelineListAdapter.class.getSimpleName();

    /**
     * Accept opens the board through the presenter and reject leaves it; the provider supplies
     * titles, subtitles, default names and the shown update time.
     */
    private TimelinePresenter presenter;
    private BinderInfoProvider provider;

    private boolean isScrolling = false;
    /**
     * With no text constraint, 0 keeps every board, 1 keeps favorites, 2 keeps boards whose feed
     * unread count is above zero, and 3 keeps boards matching userCategory.
     */
    private int filterType = 0;
    /**
     * May be null, in which case Start, Join and Return clicks are dropped after their checks.
     */
    private BinderActionListener actionListener = null;
    /**
     * Read only by filter type 3; when null, that filter yields an empty list.
     */
    private Category2 userCategory;
    /**
     * Compared against each bound row's item id in highlightSelected, and only in two-pane
     * layouts.
     */
    private String selectedBinderId;

    /**
     * Higher rank sorts first because the result is o2Type - o1Type. For example, a meet (rank 10)
     * against a status-0 board gives 0 - 10 = -10, so the meet is placed first. Equal ranks fall
     * back to getTimestamp in descending order.
     */
    private Comparator<Userboard> sortComparator = new Comparator() {
        @Override
        public int compare(Object p1, Object p2) {
            return compareBinders((Userboard) p1, (Userboard) p2);
        }

        public int compareBinders(Userboard object1, Userboard object2) {
            int result = 0;
            int o1Type;
            int o2Type;

            // meets rank like invitations, at the top
            if (object1.isMeet()) {
                o1Type = 10;
            } else {
                o1Type = object1.getStatus();
            }

            if (object2.isMeet()) {
                o2Type = 10;
            } else {
                o2Type = object2.getStatus();
            }

            // Status values are used directly as ranks, so an invitation with status 10 ties with
            // a meet and is then ordered by time.
            if (o1Type != o2Type) {
                result = o2Type - o1Type;
            } else {
                // Between two boards of equal rank with timestamps 500 and 900, the 900 one gives
                // -1 against the other and sorts ahead; equal timestamps return 0.
                long o1Ts = getTimestamp(object1);
                long o2Ts = getTimestamp(object2);
                if (o1Ts < o2Ts) {
                    result = 1;
                } else if (o1Ts > o2Ts) {
                    result = -1;
                }
            }
            return result;
        }
    };

    public TimelineListAdapter(Context context, BinderInfoProvider provider,
                               TimelinePresenter presenter) {
        super(context);
        this.provider = provider;
        this.presenter = presenter;
    }

    public void setScrolling(boolean isScroll) {
        isScrolling = isScroll;
    }

    public void setActionListener(BinderActionListener listener) {
        actionListener = listener;
    }

    /**
     * A meet in progress uses its meet start time and any other meet uses its creation time. A
     * board uses its updated time, falling back to the inner binder's creation time when the
     * updated time is zero or negative.
     */
    private long getTimestamp(Userboard binder) {
        long ts = 0;
        if (binder.isMeet()) {
            ts = binder.isInProgress() ? binder.getMeetStartTime() : binder.getCreatedTime();
        } else {
            ts = binder.getUpdatedTime();
            if (ts <= 0) {
                ts = binder.getInnerBinder().getCreatedTime();
            }
        }
        return ts;
    }

    /**
     * publishResults calls this as well, so every newly filtered list is reordered before the list
     * is notified.
     */
    public void sort() {
        super.sort(sortComparator);
    }

    /**
     * Applies a batch of changes made with notification off: sorts, then re-runs the filter,
     * whose result notifies the list.
     */
    public void commitChanges() {
        sort();
        super.refreshFilter();
    }

    public int getFilterType() {
        return filterType;
    }

    /**
     * Refilters at once. For type 3, call setUserCategory first, because changing the category
     * alone does not refresh the filter.
     */
    public void setFilterType(int filterType) {
        this.filterType = filterType;
        super.refreshFilter();
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        // A null item leaves the recycled view exactly as it was.
        Userboard binder = super.getItem(position);
        if (binder == null) {
            return;
        }

        // The tag is only present on views built by newView, so bindView depends on that pairing.
        final ViewHolder holder = (ViewHolder) view.getTag();
        int type = getItemViewType(position);
        // Runs for every row type before the switch; an empty title becomes "" so a recycled row
        // never keeps its previous title.
        String boardName = provider.getBinderTitle(binder);
        if (holder.title != null) {
            holder.title.setText(TextUtils.isEmpty(boardName) ? "" : boardName);
        }
        // Only the board layout has a time view; in the other layouts this field is null and the
        // step is skipped.
        if (holder.time != null) {
            long ts = provider.getLastUpdateTime(binder);
            holder.time.setText(DateTimeUtils.formatTimestamp(ts));
        }
        switch (type) {
            case 0: {
                // Meet rows without a title fall back to the provider's default name.
                if (TextUtils.isEmpty(boardName) && holder.title != null) {
                    holder.title.setText(provider.getDefaultName(binder));
                }

                // Both actions are hidden first so a recycled row starts clean. The branches below
                // then reveal only what applies, and if no meet condition matches, both stay
                // hidden.
                if (holder.acceptText != null) {
                    holder.acceptText.setVisibility(View.GONE);
                }
                if (holder.rejectText != null) {
                    holder.rejectText.setVisibility(View.GONE);
                }

                if (holder.notificationOff != null) {
                    holder.notificationOff.setImageResource(R.drawable.topiclist_meet_indicator);
                }

                // The conditions are checked in a fixed order: in progress or soon, then available
                // (accept and reject), then upcoming scheduled (start).
                if (BinderUiUtils.isMeetInProgressOrSoon(binder)) {
                    if (holder.acceptText != null) {
                        holder.acceptText.setVisibility(View.VISIBLE);
                        // If this meet is the current meet session, the button offers Return;
                        // otherwise it offers Join.
                        if (MeetManager.isCurrentMeet(binder.getMeetSessionKey())) {
                            holder.acceptText.setText(R.string.RETURN);
                            holder.acceptText.setTag(new BinderAction(BinderAction.ACTION_RETURN, binder));
                        } else {
                            holder.acceptText.setText(R.string.Join);
                            holder.acceptText.setTag(new BinderAction(BinderAction.ACTION_JOIN, binder));
                        }
                    }
                } else if (BinderUiUtils.isMeetAvailable(binder)) {
                    if (holder.acceptText != null) {
                        holder.acceptText.setVisibility(View.VISIBLE);
                        holder.acceptText.setTag(new BinderAction(BinderAction.ACTION_ACCEPT, binder));
                        holder.acceptText.setText(R.string.Accept);
                    }
                    if (holder.rejectText != null) {
                        holder.rejectText.setVisibility(View.VISIBLE);
                        holder.rejectText.setTag(new BinderAction(BinderAction.ACTION_REJECT, binder));
                    }
                } else if (BinderUiUtils.isUpcomingScheduledMeet(binder)) {
                    if (holder.acceptText != null) {
                        holder.acceptText.setVisibility(View.VISIBLE);
                        holder.acceptText.setText(R.string.Start);
                        holder.acceptText.setTag(new BinderAction(BinderAction.ACTION_START, binder));
                    }
                }

                if (holder.hostedBy != null) {
                    holder.hostedBy.setVisibility(View.VISIBLE);
                    // A meet without an owner shows an empty "hosted by" line rather than stale
                    // text.
                    BinderMember owner = binder.getInnerBinder().getOwner();
                    if (owner != null) {
                        String name = NameUtils.getActorName(owner);
                        holder.hostedBy.setText(BinderAppDelegate.getFormattedString(R.string.Hosted_by, new Object[]{name}));
                    } else {
                        holder.hostedBy.setText("");
                    }
                }

                // A running meet shows the in-progress label. Otherwise the start moment is shown
                // in the locale's short date and time formats, but only when both start and end
                // are nonzero. In every other case the field is empty.
                if (holder.info != null) {
                    String time = "";
                    long ts_start = binder.getScheduledStartTime();
                    long ts_end = binder.getScheduledEndTime();
                    if (binder.isInProgress()) {
                        time = BinderAppDelegate.getBrandedString(R.string.In_Progress);
                    } else if (ts_start != 0 && ts_end != 0) {
                        Date startDate = new Date(ts_start);
                        //use SHORT DateFormat
                        time = String.format("%s %s",
                                DateFormat.getDateInstance(DateFormat.SHORT).format(startDate),
                                DateFormat.getTimeInstance(DateFormat.SHORT).format(startDate)
                        );
                    }
                    holder.info.setText(time);
                    holder.info.setVisibility(View.VISIBLE);
                }
                break;
            }
            // Board rows reset their accept and reject buttons, indicators, subtitle and favorite
            // mark, then draw the cover and the unread badge.
            case 1: {
                bindCommonFields(holder, binder);
                bindCover(holder, binder);
                bindUnreadBadge(holder, binder);
                break;
            }
            // Invitation rows always show both actions; accept opens the board and reject leaves
            // it.
            case 2: {
                if (holder.acceptText != null) {
                    holder.acceptText.setTag(new BinderAction(BinderAction.ACTION_ACCEPT, binder));
                    holder.acceptText.setVisibility(View.VISIBLE);
                }
                if (holder.rejectText != null) {
                    holder.rejectText.setTag(new BinderAction(BinderAction.ACTION_REJECT, binder));
                    holder.rejectText.setVisibility(View.VISIBLE);
                }
                if (holder.externalIndicator != null) {
                    boolean isExternal = binder.isExternal();
                    holder.externalIndicator.setVisibility(isExternal ? View.VISIBLE : View.GONE);
                }
                if (holder.info != null) {
                    holder.info.setText(provider.getBinderSubtitle(binder));
                }
                bindCover(holder, binder);
                break;
            }
        }

        // Runs after the type-specific binding so it also resets the background of recycled rows.
        highlightSelected(context, view, binder);
    }

    @Override
    protected View newView(Context context, int position, final ViewGroup parent, int resource) {
        View item = null;
        // Only 0, 1 or 2 reach the switch, because getItemViewType returns nothing else.
        int type = getItemViewType(position);
        ViewHolder holder = new ViewHolder();

        switch (type) {
            case 0: {
                // Inflated with a null root, so the row's layout params come from the list rather
                // than from the layout file's root.
                item = LayoutInflater.from(context).inflate(R.layout.timeline_item_meet, null);
                holder.title = (TextView) item.findViewById(R.id.text2); // Title
                holder.hostedBy = (TextView) item.findViewById(R.id.text); // Hosted by ...
                holder.info = (TextView) item.findViewById(R.id.info); // Time
                holder.notificationOff = (ImageView) item.findViewById(R.id.iv_notification_off);
                // The meet indicator is always visible and tinted with the meet color; bindView
                // then sets its image.
                holder.notificationOff.setVisibility(View.VISIBLE);
                holder.notificationOff.setColorFilter(BrandingManager.getInstance().getMeetColorFilter());

                holder.acceptText = (BrandableTextView) item.findViewById(R.id.btn_accept);
                // Click listeners are attached once per view here, while the action tags they read
                // are replaced on every bind.
                holder.acceptText.setOnClickListener(this);

                holder.rejectText = (TextView) item.findViewById(R.id.btn_reject);
                holder.rejectText.setOnClickListener(this);
                break;
            }
            case 1: {
                item = LayoutInflater.from(context).inflate(R.layout.timeline_item_binder, null);
                holder.badge = (TextView) item.findViewById(R.id.tv_badge);
                holder.cover = (BinderCoverContainer) item.findViewById(R.id.layout_cover);
                holder.time = (TextView) item.findViewById(R.id.time);
                holder.title = (TextView) item.findViewById(R.id.text2);
                holder.info = (TextView) item.findViewById(R.id.info);
                holder.favorite = (ImageView) item.findViewById(R.id.iv_favorate);
                holder.favorite.setOnClickListener(this);
                holder.favorite.setColorFilter(BrandingManager.getInstance().getFavoriteColorFilter());

                holder.acceptButton = (BrandingStateButton) item.findViewById(R.id.btn_accept);
                // This button shares the btn_accept id, so its clicks go through onClick.
                // bindCommonFields clears its tag, so those clicks find no action and do nothing.
                holder.acceptButton.setOnClickListener(this);
                holder.acceptButton.applyPrimaryStyle();
                holder.rejectButton = (Button) item.findViewById(R.id.btn_reject);
                holder.rejectButton.setOnClickListener(this);
                holder.notificationOff = (ImageView) item.findViewById(R.id.iv_notification_off);
                holder.lockIcon = (ImageView) item.findViewById(R.id.icon_lock);
                holder.externalIndicator = (ImageView) item.findViewById(R.id.indicator_external);
                break;
            }
            case 2: {
                item = LayoutInflater.from(context).inflate(R.layout.timeline_item_binder_invitation, null);
                holder.externalIndicator = (ImageView) item.findViewById(R.id.indicator_external);
                holder.cover = (BinderCoverContainer) item.findViewById(R.id.layout_cover);
                holder.title = (TextView) item.findViewById(R.id.text2);
                holder.info = (TextView) item.findViewById(R.id.info);
                holder.acceptText = (BrandableTextView) item.findViewById(R.id.btn_accept);
                holder.acceptText.setOnClickListener(this);

                holder.rejectText = (TextView) item.findViewById(R.id.btn_reject);
                holder.rejectText.setOnClickListener(this);
                break;
            }
        }

        if (holder.title != null) {
            holder.title.setEllipsize(TextUtils.TruncateAt.END);
            holder.title.setHorizontallyScrolling(true);
            holder.title.setLines(1);
        }

        if (item != null) {
            item.setTag(holder);
        }

        // Registers the new view with ViewRecycler under this adapter.
        ViewRecycler.trackView(this, item);

        return item;
    }

    //return filter results according to the current filter type
    @Override
    public Filter getFilter() {
        // Created lazily and reused. As with any android.widget.Filter, performFiltering runs on a
        // worker thread and publishResults on the UI thread.
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence inText) {
                    FilterResults results = new FilterResults();

                    // The first filtering run copies objects into allValues under the lock. From
                    // then on allValues holds the full set and objects holds only the filtered
                    // result.
                    if (allValues == null) {
                        synchronized (lock) {
                            allValues = new ArrayList<>(objects);
                        }
                    }

                    if (inText == null || inText.length() == 0) {
                        if (filterType == 0) { // all
                            ArrayList<Userboard> binders;
                            synchronized (lock) {
                                // The list is copied under the lock and scanned outside it, so the
                                // lock is held only for the copy.
                                binders = new ArrayList<>(allValues);
                            }
                            results.values = binders;
                            results.count = binders.size();
                        } else if (filterType == 1) { // favorites
                            ArrayList<Userboard> binders;
                            synchronized (lock) {
                                binders = new ArrayList<>(allValues);
                            }
                            int size = binders.size();
                            ArrayList<Userboard> new_binders = new ArrayList<>();
                            for (int i = 0; i < size; i++) {
                                Userboard binder = binders.get(i);
                                if (null != binder && binder.isFavorite()) {
                                    new_binders.add(binder);
                                }
                            }
                            results.values = new_binders;
                            results.count = new_binders.size();
                        } else if (filterType == 2) { // unread
                            ArrayList<Userboard> binders;
                            synchronized (lock) {
                                binders = new ArrayList<>(allValues);
                            }
                            int size = binders.size();
                            ArrayList<Userboard> new_binders = new ArrayList<>();
                            for (int i = 0; i < size; i++) {
                                Userboard binder = binders.get(i);
                                if (null != binder && binder.getFeedUnreadCount() > 0) {
                                    new_binders.add(binder);
                                }
                            }
                            results.values = new_binders;
                            results.count = new_binders.size();
                        } else if (filterType == 3) { // category
                            ArrayList<Userboard> binders;
                            synchronized (lock) {
                                binders = new ArrayList<>(allValues);
                            }
                            ArrayList<Userboard> new_binders = new ArrayList<>();
                            if (userCategory != null) {
                                for (Userboard binder : binders) {
                                    if (binder == null) {
                                        continue;
                                    }
                                    // A binder category matches by equal item id and an org
                                    // category by org membership. Any board that fails those
                                    // checks still gets the plain category comparison in the last
                                    // branch.
                                    if (userCategory.isBinderCategory() && !TextUtils.isEmpty(userCategory.getTargetId()) && TextUtils.equals(binder.getItemId(), userCategory.getTargetId())) {
                                        new_binders.add(binder);
                                    } else if (userCategory.isOrgCategory() && BinderUiUtils.isBinderInOrg(binder, userCategory.getTargetId())) {
                                        new_binders.add(binder);
                                    } else if (CategoryUtils.isSameCategory(binder.getCategory(), userCategory)) {
                                        new_binders.add(binder);
                                    }
                                }
                            }
                            results.values = new_binders;
                            results.count = new_binders.size();
                        }
                    } else {
                        // A text constraint ignores filterType and keeps only the boards that
                        // matches accepts.
                        ArrayList<Userboard> binders;
                        synchronized (lock) {
                            binders = new ArrayList<>(allValues);
                        }

                        int size = binders.size();
                        ArrayList<Userboard> new_binders = new ArrayList<>();
                        for (int i = 0; i < size; i++) {
                            Userboard binder = binders.get(i);
                            if (matches(binder)) {
                                new_binders.add(binder);
                            }
                        }
                        results.values = new_binders;
                        results.count = new_binders.size();
                    }

                    return results;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Swaps in the filtered list and sorts it before notifying; an empty result
                    // invalidates the list instead of signalling a change.
                    objects = (List<Userboard>) results.values;
                    sort();
                    if (results.count > 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }
            };
        }
        return filter;
    }

    //handle the events of Reject/Accept buttons in a binder item
    @Override
    public void onClick(View v) {
        // Both click paths read a BinderAction tag; a view with a null tag, or with an action its
        // branch does not handle, produces nothing.
        int id = v.getId();
        if (id == R.id.btn_accept) {
            final BinderAction action = (BinderAction) v.getTag();
            if (action != null) {
                if (action.actionType == BinderAction.ACTION_ACCEPT) {
                    presenter.openBinder(action.binder);
                } else if (action.actionType == BinderAction.ACTION_JOIN) {
                    // Join and Start are refused while any meet is in progress, whereas Return is
                    // always passed on.
                    if (MeetManager.isMeetInProgress()) {
                        Log.w(TAG, "startScheduledMeet(), meet already started!");
                        return;
                    }
                    if (actionListener != null) {
                        actionListener.onJoinClicked(action.binder);
                    }
                } else if (action.actionType == BinderAction.ACTION_START) {
                    if (MeetManager.isMeetInProgress()) {
                        Log.w(TAG, "startScheduledMeet(), meet already started!");
                        return;
                    }
                    if (actionListener != null) {
                        actionListener.onStartClicked(action.binder);
                    }
                } else if (action.actionType == BinderAction.ACTION_RETURN) {
                    if (actionListener != null) {
                        actionListener.onReturnClicked(action.binder);
                    }
                }
            }
        } else if (id == R.id.btn_reject) {
            BinderAction action = (BinderAction) v.getTag();
            // Reject only acts on the reject action type and asks the presenter to leave the
            // board.
            if (action != null && action.actionType == BinderAction.ACTION_REJECT) {
                presenter.leaveBinder(action.binder);
            }
        }
    }

    //define the number of view type
    @Override
    public int getViewTypeCount() {
        // Rows use types 0 to 2, all below this count, as ListView requires.
        return 5;
    }

    //return the item view type according to the object stored in the specified position
    @Override
    public int getItemViewType(int position) {
        // The meet check comes first, so a meet with status 10 still gets the meet layout. Null
        // items and all other boards get type 1.
        int type = 1;
        Userboard binder = super.getItem(position);
        if (binder != null) {
            if (binder.isMeet()) {
                type = 0;
            } else if (binder.getStatus() == 10) {
                type = 2;
            }
        }
        return type;
    }

    @Override
    public boolean isEmpty() {
        // Once filtering has run, emptiness reflects the full set, so a filter that matches
        // nothing does not make the adapter report empty.
        if (allValues != null) {
            return allValues.isEmpty();
        } else {
            return super.isEmpty();
        }
    }

    //bind common fields with binder object
    private void bindCommonFields(ViewHolder holder, Userboard binder) {
        if (holder.favorite != null) {
            holder.favorite.setTag(binder);
            // INVISIBLE keeps the star's space, so the layout of non-favorite rows does not shift.
            holder.favorite.setVisibility(binder.isFavorite() ? View.VISIBLE : View.INVISIBLE);
        }

        if (holder.info != null) {
            holder.info.setText(provider.getBinderSubtitle(binder));

            if (holder.info.getVisibility() != View.VISIBLE) {
                holder.info.setVisibility(View.VISIBLE);
            }
        }

        if (holder.accessory != null) {
            holder.accessory.setVisibility(View.GONE);
        }

        if (holder.time != null) {
            holder.time.setVisibility(View.VISIBLE);
        }

        // Clearing the tags means these buttons carry no action in board rows.
        if (holder.acceptButton != null) {
            holder.acceptButton.setTag(null);
            holder.acceptButton.setVisibility(View.GONE);
        }

        if (holder.rejectButton != null) {
            holder.rejectButton.setTag(null);
            holder.rejectButton.setVisibility(View.GONE);
        }

        bindIndicators(holder, binder);
    }

    //bind cover with binder object
    private void bindCover(ViewHolder holder, Userboard binder) {
        if (binder != null && (holder.cover != null)) {
            holder.cover.setBinder(binder);
        }
    }

    //bind boolean indicators with binder object
    private void bindIndicators(ViewHolder holder, Userboard binder) {
        // The notification and lock icons use INVISIBLE to keep their space, while the external
        // indicator uses GONE to free it.
        if (holder != null && binder != null) {

            if (holder.notificationOff != null) {
                holder.notificationOff.setVisibility(binder.isNotificationOff() ? View.VISIBLE : View.INVISIBLE);
            }

            if (holder.lockIcon != null) {
                holder.lockIcon.setVisibility(binder.isRestricted() ? View.VISIBLE : View.INVISIBLE);
            }
            if (holder.externalIndicator != null) {
                boolean isExternal = binder.isExternal();
                holder.externalIndicator.setVisibility(isExternal ? View.VISIBLE : View.GONE);
            }

        }
    }

    //bind unread badge with binder object
    private void bindUnreadBadge(ViewHolder holder, Userboard binder) {
        // Counts above 999 show "...", so 1200 shows "..." and 37 shows "37". A zero count hides
        // the badge and cancels the system notification for that board's item id.
        int unreadCount = binder.getFeedUnreadCount();
        if (holder != null) {
            if (holder.badge != null) {
                holder.badge.setVisibility(unreadCount > 0 ? View.VISIBLE : View.INVISIBLE);

                if (unreadCount > 999) {
                    holder.badge.setText("...");
                } else {
                    holder.badge.setText(String.valueOf(unreadCount));
                }

                if (unreadCount == 0) {
                    NotificationUtils.cancelBinderNotification(binder.getItemId());
                }
            }
        }
    }

    /**
     * Attached as a view tag so onClick knows both what was pressed and for which board.
     */
    private static class BinderAction {
        static final int ACTION_ACCEPT = 0;
        static final int ACTION_JOIN = 1;
        static final int ACTION_REJECT = 2;
        static final int ACTION_START = 3;
        static final int ACTION_RETURN = 4;
        int actionType;
        Userboard binder;

        BinderAction(int actionType, Userboard binder) {
            this.actionType = actionType;
            this.binder = binder;
        }
    }

    public interface BinderActionListener {
        void onStartClicked(Userboard board);

        void onJoinClicked(Userboard board);

        void onReturnClicked(Userboard board);
    }

    /**
     * One holder class serves all three layouts. Fields a layout lacks stay null, which is why
     * each binding step checks for null.
     */
    public static class ViewHolder {

        public BinderCoverContainer cover;
        public TextView time;
        /**
         * used in binder item as title.
         * used in meet item as Title.
         */
        public TextView title;
        /**
         * used in meet item as Hosted by ...
         */
        public TextView hostedBy;
        /**
         * used in meet item as Time.
         */
        public TextView info;
        public ImageView favorite;
        public BrandingStateButton acceptButton;
        public Button rejectButton;
        public TextView badge;       // count of unread items
        public TextView rejectText;
        public BrandableTextView acceptText;
        public ImageView notificationOff;
        public ImageView lockIcon;
        public ImageView externalIndicator;// external binder indicator
        public View accessory;
    }

    public void setUserCategory(Category2 userCategory) {
        this.userCategory = userCategory;
    }

    /**
     * Returns objects, which after filtering holds only the filtered, sorted rows.
     */
    public List<Userboard> getBinders() {
        return objects;
    }

    /**
     * Returns allValues: the full unfiltered snapshot, or null before the first filtering run.
     */
    public List<Userboard> getFilteredBinders() {
        return allValues;
    }

    /**
     * Walks the displayed rows in order and skips meets. It returns the first board with status 0
     * or already joined, or null if there is none.
     */
    public Userboard getFirstAvailableBinder() {
        for (int i = 0; i < getCount(); i++) {
            if (getItemViewType(i) == 0) {
                continue;
            }
            Userboard binder = getItem(i);
            boolean isAvailable = (binder.getStatus() == 0 || binder.isJoined());
            if (isAvailable) {
                return binder;
            }
        }
        return null;
    }

    public Userboard findBinderById(String binder_id) {
        // Searches the full snapshot when one exists, so boards hidden by the current filter are
        // found as well.
        List<Userboard> binders = allValues != null ? allValues : objects;
        if (binders != null) {
            for (Userboard binder : binders) {
                if (binder.getItemId().equals(binder_id)) {
                    return binder;
                }
            }
        }
        return null;
    }

    public void setSelectedBinderId(String boardId) {
        this.selectedBinderId = boardId;
    }

    private void highlightSelected(Context context, View view, Userboard binder) {
        // In single-pane layouts the row background is left untouched.
        if (UiUtils.isTwoPanes(context)) {
            if (binder.getItemId().equals(selectedBinderId)) {
                view.setBackgroundColor(context.getResources().getColor(R.color.list_cell_selected));
            } else {
                view.setBackgroundResource(R.drawable.time_line_list_selector);
            }
        }
    }
}
