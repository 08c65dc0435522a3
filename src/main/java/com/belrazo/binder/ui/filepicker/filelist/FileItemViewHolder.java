/*
 * Binds one file-picker row to a FileSection. The constructor looks up the child views and hides
 * the selection box, new indicator, play button and info icon. bind then fills in the name and,
 * depending on the holder's view type, a thumbnail or a media preview. Clicks are routed by entry
 * kind: folders go to the file action listener with position and id, and BinderFile entries go to
 * the preview listener. Any child view may be missing from a given layout, so each use is guarded
 * by a null check.
 */
package com.belrazo.binder.ui.filepicker.filelist;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.util.FileUtils;
import com.belrazo.binder.ui.files.ActivatableHolder;
import com.belrazo.binder.ui.files.FileSection;
import com.belrazo.binder.ui.files.FileListAdapter;
import com.belrazo.binder.ui.files.MultiSelector;
import com.belrazo.binder.ui.util.ImageLoader;
import com.belrazo.binder.ui.filelist.FileGridAdapter;

public class FileItemViewHolder extends ActivatableHolder implements View.OnClickListener {

    private final CheckBox selectedBox;
    private final TextView pageInfo;
    private final TextView commentsView;
    private final TextView newIndicator;
    private final ImageView thumbnail;
    private final ImageView playButton;
    private final ImageView mediaIcon;
    private final TextView nameView;
    private final ImageView infoIcon;
    private final ImageView webIndicator;

    /**
     * Either listener may be null, and a click whose listener is missing does nothing.
     */
    private final FileGridAdapter.PreviewClickListener previewListener;
    private final FileListAdapter.FileActionListener itemClickListener;
    /**
     * Set by bind and read by onClick, so a click before the first bind does nothing.
     */
    private FileSection file;

    public FileItemViewHolder(
            View itemView,
            MultiSelector selector,
            FileGridAdapter.PreviewClickListener onPreviewClickListener,
            FileListAdapter.FileActionListener onFileItemClickListener
    ) {
        super(itemView, selector);
        this.previewListener = onPreviewClickListener;
        this.itemClickListener = onFileItemClickListener;

        itemView.setOnClickListener(this);

        this.pageInfo = (TextView) itemView.findViewById(R.id.tv_page_info);
        this.selectedBox = (CheckBox) itemView.findViewById(R.id.iv_page_selected);
        if (selectedBox != null) {
            selectedBox.setVisibility(View.GONE);
        }
        this.commentsView = (TextView) itemView.findViewById(R.id.tv_page_comments);
        this.newIndicator = (TextView) itemView.findViewById(R.id.iv_new_indicator);
        if (newIndicator != null) {
            newIndicator.setVisibility(View.GONE);
        }
        this.thumbnail = (ImageView) itemView.findViewById(R.id.iv_thumbnail);
        this.webIndicator = (ImageView) itemView.findViewById(R.id.web_indicator);
        this.playButton = (ImageView) itemView.findViewById(R.id.iv_media_play);
        if (playButton != null) {
            playButton.setVisibility(View.GONE);
        }
        this.mediaIcon = (ImageView) itemView.findViewById(R.id.media_icon);
        this.nameView = (TextView) itemView.findViewById(R.id.tv_name);
        this.infoIcon = (ImageView) itemView.findViewById(R.id.iv_info);
        if (infoIcon != null) {
            infoIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {

        if (this.file != null) {
            // A folder with no action listener falls through to the preview branch, which acts
            // only for BinderFile entities.
            if (this.file.isFolder() && this.itemClickListener != null) {
                this.itemClickListener.onFileCellClick(this.itemView, this.getPosition(),
                        this.getItemId());
            } else if (this.previewListener != null) {
                EntityBase entity = this.file.getEntity();
                if (entity instanceof BinderFile) {
                    this.previewListener.onPreviewClick(this.file);
                }
            }
        }
    }

    public void bind(FileSection item) {
        if (item != null) {
            this.file = item;
            // View type 1 adds a play button over the thumbnail, types 2 to 4 show only the
            // thumbnail, and any other type shows just the name. A null item is ignored, and the
            // previously bound file stays.
            int viewType = this.getItemViewType();

            switch (viewType) {
                case 1:
                    this.bindMediaItem();
                    break;
                case 2:
                case 3:
                case 4:
                    this.bindThumbnail();
                    break;
            }

            if (this.nameView != null) {
                this.nameView.setText(this.file.getDisplayName());
            }
        }
    }

    /**
     * Writes the number as text, for layouts that have a page info view.
     */
    public void setPageNumber(int number) {
        if (this.pageInfo != null) {
            this.pageInfo.setText(String.valueOf(number));
        }
    }

    private void bindMediaItem() {
        bindThumbnail();
        if (playButton != null) {
            // The tag holds the bound section, so code that reads the button's tag gets the file
            // to play.
            playButton.setTag(file);
            playButton.setImageResource(R.drawable.play_button);
            playButton.setVisibility(View.VISIBLE);
        }
        if (mediaIcon != null) {
            mediaIcon.setVisibility(View.GONE);
        }
    }

    private void bindThumbnail() {
        if (file != null) {
            String path = file.getPageName();

            if (thumbnail != null) {
                // With no page name, the icon of the BinderFile's type (by its name's extension)
                // stands in. For other entity types the image view is left unchanged.
                if (TextUtils.isEmpty(path)) {
                    EntityBase entity = file.getEntity();
                    if (entity instanceof BinderFile) {
                        thumbnail.setImageResource(
                                FileUtils.getFileTypeIcon((BinderFile) entity, false));
                    }
                } else {
                    // A non-empty page name is used as the image path given to ImageLoader.
                    ImageLoader.loadFileImage(thumbnail, path);
                }
            }
        }
    }

}
