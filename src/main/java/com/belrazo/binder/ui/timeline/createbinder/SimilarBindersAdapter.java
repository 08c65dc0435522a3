/*
 * Shows similar binders as rows with a cover and a title. newView inflates a row and stores a view
 * holder in its tag, and bindView takes that holder from the tag and fills it with the binder at
 * the position. The cover is loaded from the binder's cover path as a file.
 */
package com.belrazo.binder.ui.timeline.createbinder;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.ui.common.ObjectListAdapter;
import com.belrazo.binder.ui.util.BinderUiUtils;
import com.belrazo.binder.ui.widget.BinderCoverContainer;

import java.io.File;

public class SimilarBindersAdapter extends ObjectListAdapter<Userboard> {

    /**
     * Created by newView and kept in the row's tag, so the child views are looked up only once per
     * row.
     */
    private class BinderViewHolder {
        private BinderCoverContainer coverView;
        private TextView nameView;

        private Userboard binder;

        public BinderViewHolder(View itemView) {
            coverView = (BinderCoverContainer) itemView.findViewById(R.id.iv_binder_cover);
            nameView = (TextView) itemView.findViewById(R.id.tv_binder_name);
        }

        public void bind(Userboard binder) {
            this.binder = binder;
            // The cover path is treated as a local file path.
            coverView.setCover(Uri.fromFile(new File(binder.getCoverPath())));
            nameView.setText(BinderUiUtils.getUserBinderTitle(this.binder));
        }
    }

    public SimilarBindersAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        Userboard binder = super.getItem(position);
        // Assumes the row came from newView, so its tag holds a BinderViewHolder.
        BinderViewHolder holder = (BinderViewHolder) view.getTag();
        holder.bind(binder);
    }

    @Override
    protected View newView(Context context, int id, ViewGroup parent, int layoutResId) {
        // Always inflates item_similar_binder. The id and layoutResId arguments are not used.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_similar_binder, parent, false);
        BinderViewHolder holder = new BinderViewHolder(view);
        view.setTag(holder);
        return view;
    }
}
