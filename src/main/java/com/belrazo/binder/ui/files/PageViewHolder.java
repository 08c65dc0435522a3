/*
 * Binds one page tile in a list: a thumbnail loaded through Glide, a 1-based position label, a
 * selection checkbox and, for one view type, a play button. Clicks go to the shared selector
 * first. In selection mode they toggle the tile's selection and report the new state to the
 * listener; otherwise they report a plain page click. Views that a layout may lack are
 * null-checked before use.
 */
package com.belrazo.binder.ui.files;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.app.PageCacheKey;

public class PageViewHolder extends ActivatableHolder implements
        View.OnClickListener {

    private final CheckBox selectCheckBox;
    private final TextView pageInfoView;
    private final ImageView thumbnailView;
    private final ImageView playButton;
    private final ImageView mediaIcon;
    private final ImageView webIndicator;
    private final TextView commentsView;
    private final PageAdapter.PageListener listener;
    private Page2 page;

	public PageViewHolder(final View itemView,
            final MultiSelector multiSelector, final PageAdapter.PageListener listener) {
		super(itemView, multiSelector);

        this.listener = listener;

        itemView.setOnClickListener(this);
        pageInfoView = (TextView) itemView.findViewById(R.id.tv_page_info);
        selectCheckBox = (CheckBox) itemView
                .findViewById(R.id.iv_page_selected);
        commentsView = (TextView) itemView.findViewById(R.id.tv_page_comments);
        thumbnailView = (ImageView) itemView.findViewById(R.id.iv_thumbnail);
        webIndicator = (ImageView) itemView.findViewById(R.id.web_indicator);

        playButton = (ImageView) itemView.findViewById(R.id.iv_media_play);
        // Hidden by default; only bindMediaItem shows it, for view type 1.
        if (playButton != null) {
            playButton.setVisibility(View.GONE);
        }

        mediaIcon = (ImageView) itemView.findViewById(R.id.media_icon);

        final ProgressBar pbUploading = (ProgressBar) itemView
                .findViewById(R.id.pb_uploading);
        if (pbUploading != null) {
            pbUploading.setVisibility(View.GONE);
        }

    }

	@Override
	public void onClick(final View v) {
		// toggleHolder flips the selection and rebinds the holder registered for this position, so
		// isItemActivated then reads the new state that the checkbox and listener receive.
		if (multiSelector.toggleHolder(this)) {
			if (selectCheckBox != null)
				selectCheckBox.setChecked(super.isItemActivated());

			if (listener != null) {
				listener.onPageCheckChanged(page, super.isItemActivated());
			}
		} else {
			if (listener != null) {
				listener.onPageClick(page);
			}
		}
	}

	public void bind(final Page2 page) {
        this.page = page;

        // Types 2 to 4 load only the thumbnail, and any other type loads no image.
        final int viewType = getItemViewType();
        switch (viewType) {
            // type 1 gets a play button over its thumbnail
            case 1:
                bindMediaItem();
                break;
            case 2:
            case 3:
            case 4:
                loadThumbnail();
                break;
            default:
        }

        if (selectCheckBox != null) {
            selectCheckBox.setVisibility(super.multiSelector.isSelectable() ? View.VISIBLE
                    : View.GONE);
            selectCheckBox.setChecked(super.multiSelector.isSelected(getPosition(), 0));
        }

        if (pageInfoView != null) {
            // Positions are 0-based, so position 0 is shown as 1.
            pageInfoView.setText(String.valueOf(getPosition() + 1));
        }
    }

    private void bindMediaItem() {
        loadThumbnail();
        if (playButton != null) {
            playButton.setTag(page);
            playButton.setImageResource(R.drawable.play_button);
            playButton.setVisibility(View.VISIBLE);
        }
        if (mediaIcon != null) {
            mediaIcon.setVisibility(View.GONE);
        }
    }

    private void loadThumbnail() {
        if (page == null || thumbnailView == null) {
            return;
        }
        // Uses the application context, so the request is not tied to an activity or fragment
        // lifecycle.
        final RequestBuilder<Drawable> requestBuilder = Glide.with(BinderAppDelegate.getAppContext()).asDrawable()
                .load(page);
        // Thumbnails are kept out of Glide's disk cache, and the signature from PageCacheKey
        // becomes part of the cache key, so a page whose key changes is reloaded instead of served
        // from memory.
        final RequestOptions cacheOptions = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE);
        requestBuilder.apply(cacheOptions).apply(RequestOptions.signatureOf(PageCacheKey.of(page)).centerCrop())
                .transition(DrawableTransitionOptions.withCrossFade()).into(thumbnailView);
    }

}
