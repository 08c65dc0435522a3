/*
 * Backs a checkable list of Userboard rows for picking binders. newView inflates a row, stores a
 * holder in the row's tag and makes the adapter the row's click listener. bindView fills that
 * holder, tags the checkbox with its Userboard and checks it when selectedBinders contains it. A
 * row click flips the checkbox and adds or removes that Userboard in selectedBinders, so the list,
 * not the checkbox, is what survives when rows are recycled and rebound. sortBinders orders rows
 * newest first by a per-binder timestamp.
 */
package com.belrazo.binder.ui.shelf;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.ui.common.ObjectListAdapter;
import com.belrazo.binder.ui.feature.FeatureFlags;
import com.belrazo.binder.ui.util.BinderUiUtils;
import com.belrazo.binder.ui.util.ImageLoader;
import com.belrazo.binder.ui.util.ViewRecycler;
import com.belrazo.binder.ui.widget.RoundedImageView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Adapter for a list of Binders
 */
public class BinderSelectAdapter extends ObjectListAdapter<Userboard> implements View.OnClickListener {

    /**
     * ViewHolder for a Binder item
     */
    public class BinderViewHolder {
        public RoundedImageView thumbnailView;
        public TextView nameView;
        public CheckBox checkBox;

        public void bind(Context context, Userboard binder, int position) {
            // A null item leaves the recycled row showing whatever it held before.
            if (binder != null) {
                this.nameView.setTag(binder);
                this.nameView.setText(BinderUiUtils.getUserBinderTitle(binder));
                String path = binder.getCoverPath();
                // Binders without a cover path fall back to the cover path from FeatureFlags.
                if (TextUtils.isEmpty(path)) {
                    path = FeatureFlags.getInstance().getCoverPath();
                }
                ImageLoader.loadTeamOrDefaultThumb(this.thumbnailView, path, false);
                this.checkBox.setTag(binder);
                this.checkBox.setChecked(selectedBinders.contains(binder));
            }
        }
    }

    /**
     * Picks one timestamp per side: a started meet uses its meet start time and an unstarted meet
     * its created time. Anything else uses its last feed timestamp, or the inner binder's updated
     * time when that is zero or negative.
     */
    private Comparator<Userboard> timestampComparator = new Comparator<Userboard>() {
        @Override
        public int compare(Userboard lhs, Userboard rhs) {
            long lts = 0;
            if (lhs.isMeet()) {
                if (lhs.isMeetStarted()) {
                    lts = lhs.getMeetStartTime();
                } else {
                    lts = lhs.getCreatedTime();
                }
            } else {
                lts = lhs.getLastFeedTimestamp();
                if (lts <= 0) {
                    lts = lhs.getInnerBinder().getUpdatedTime();
                }
            }
            long rts = 0;
            if (rhs.isMeet()) {
                if (rhs.isMeetStarted()) {
                    rts = rhs.getMeetStartTime();
                } else {
                    rts = rhs.getCreatedTime();
                }
            } else {
                rts = rhs.getLastFeedTimestamp();
                if (rts <= 0) {
                    rts = rhs.getInnerBinder().getUpdatedTime();
                }
            }
            // Descending order: with lts 100 and rts 200 this returns 1, so the newer right-hand
            // binder sorts first.
            return (lts < rts ? 1 : (lts > rts ? -1 : 0));
        }
    };

    private List<Userboard> selectedBinders = new ArrayList<Userboard>();

    public BinderSelectAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        Userboard binder = getItem(position);
        BinderViewHolder holder = (BinderViewHolder) view.getTag();
        holder.bind(context, binder, position);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int type) {
        BinderViewHolder holder = new BinderViewHolder();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.row_category_select_binder, null);
        // Binder thumbnail
        holder.thumbnailView = (RoundedImageView) view.findViewById(R.id.iv_binder_thumbnail);
        // Binder name
        holder.nameView = (TextView) view.findViewById(R.id.tv_binder_name);
        // Binder CheckBox
        holder.checkBox = (CheckBox) view.findViewById(R.id.tv_binder_checkbox);
        ViewRecycler.trackView(this, view);

        view.setOnClickListener(this);
        if (view != null) {
            view.setTag(holder);
        }
        return view;
    }

    public void sortBinders() {
        super.sort(timestampComparator);
    }

    @Override
    public void onClick(View v) {
        BinderViewHolder holder = (BinderViewHolder) v.getTag();
        // The checkbox tag, set in bind, tells which binder the clicked row currently shows.
        Userboard binder = (Userboard) holder.checkBox.getTag();
        if (!holder.checkBox.isChecked()) {
            holder.checkBox.setChecked(true);
            // The contains check keeps the same binder from being added twice.
            if (!selectedBinders.contains(binder)) {
                selectedBinders.add(binder);
            }
        } else {
            holder.checkBox.setChecked(false);
            selectedBinders.remove(binder);
        }
    }

    /**
     * Returns the adapter's own list, not a copy, so later clicks keep changing what the caller
     * holds.
     */
    public List<Userboard> getSelectedBinders() {
        return selectedBinders;
    }
}
