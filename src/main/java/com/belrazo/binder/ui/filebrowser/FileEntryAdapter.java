/*
 * List adapter that shows FileEntry rows for folders, drives and files. Views are built once with
 * a ViewHolder tag and refilled in bindView. File rows show locale-formatted size and date, plus
 * either a Glide thumbnail loaded through ThumbnailLoader with the adapter's DownloadApi and
 * folder, or an icon chosen from the MIME type.
 */
package com.belrazo.binder.ui.filebrowser;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.belrazo.binder.R;
import com.belrazo.binder.ui.adapter.NamedEntryAdapter;
import com.belrazo.binder.ui.app.BinderAppDelegate;

public class FileEntryAdapter extends NamedEntryAdapter<FileEntry> {

    private DownloadApi api = null;
    private String appFolder = null;
    /**
     * Built once in the constructor and reused for every row. It skips the disk cache,
     * center-crops and cross-fades; each bind gives it a new ThumbnailLoader model.
     */
    RequestBuilder<Drawable> thumbnailRequest = null;

    /**
     * Kept as the row view's tag so bindView reaches the child views without searching again.
     */
    protected static class ViewHolder {
        public ImageView iconView;
        public TextView nameView;
        public TextView detailView;
        public LinearLayout container;
        public ImageView disclosureView;
    }

    public FileEntryAdapter(Context context, DownloadApi api, String appFolder,
                            FileListFragment fileListFragment) {
        super(context);
        this.api = api;
        this.appFolder = appFolder;
        // Glide is bound to the application context, so these requests are not tied to one
        // activity's lifecycle.
        thumbnailRequest = Glide.with(BinderAppDelegate.getAppContext()).asDrawable()
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE).centerCrop()).transition(DrawableTransitionOptions.withCrossFade());
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int resource) {
        ViewHolder holder = new ViewHolder();

        // Inflate a new layout...
        View view = LayoutInflater.from(context).inflate(R.layout.row_file_entry, null);

        // Initialize holder...
        holder.container = (LinearLayout) view.findViewById(R.id.layout_entry);
        holder.iconView = (ImageView) view.findViewById(R.id.iv_icon_left);
        holder.nameView = (TextView) view.findViewById(android.R.id.text1);
        holder.detailView = (TextView) view.findViewById(android.R.id.text2);
        holder.disclosureView = (ImageView) view.findViewById(R.id.iv_disclosure);

        view.setTag(holder);

        return view;
    }

    @Override
    protected void bindView(View layout, Context context, int position) {
        FileEntry entry = getItem(position);
        ViewHolder holder = (ViewHolder) layout.getTag();

        // Rows are reused, so the background and every visibility are set again on each bind.
        holder.container.setBackgroundResource(R.drawable.list_cell_bg);

        // Folder and drive rows show the disclosure arrow and hide the detail line; file rows do
        // the reverse.
        switch (entry.type) {
            case ENTRY_FOLDER:
                String detail = "";
                holder.iconView.setImageResource(R.drawable.folder);
                holder.nameView.setText(entry.name);
                holder.detailView.setText(detail);
                holder.disclosureView.setVisibility(View.VISIBLE);
                holder.detailView.setVisibility(View.GONE);
                break;
            case ENTRY_DRIVE:
                detail = "";
                holder.iconView.setImageResource(R.drawable.driver);
                holder.nameView.setText(entry.name);
                holder.detailView.setText(detail);
                holder.disclosureView.setVisibility(View.VISIBLE);
                holder.detailView.setVisibility(View.GONE);
                break;
            case ENTRY_FILE:
                // Detail reads like "1.2 MB, " followed by entry.modifiedDate, with the size formatted
                // for the device locale.
                detail = String.format("%s, %s",
                        Formatter.formatFileSize(BinderAppDelegate.getAppContext(), entry.size), entry.modifiedDate);
                holder.nameView.setText(entry.name);
                holder.detailView.setText(detail);
                holder.detailView.setVisibility(View.VISIBLE);
                holder.disclosureView.setVisibility(View.GONE);

                // With a thumbnail, Glide loads the image using the ThumbnailLoader as its model
                // and draws it into the icon view; otherwise the icon comes from the MIME type.
                if (entry.hasThumbnail) {
                    ThumbnailLoader task = new ThumbnailLoader(api, entry, appFolder);
                    thumbnailRequest.load(task).into(holder.iconView);
                } else {
                    holder.iconView.setImageResource(getFileIcon(entry));
                }
                break;

            default:
                break;
        }
    }

    /**
     * Sets an empty thumbnailUrl to null for each entry that has a thumbnail, changing the items
     * in place. Entries without a thumbnail are left alone.
     */
    public void clearEmptyTags() {
        for (int k = 0; k < getCount(); k++) {
            if (getItem(k).hasThumbnail) {
                if (getItem(k).thumbnailUrl != null) {
                    if (getItem(k).thumbnailUrl.equals("")) {
                        getItem(k).thumbnailUrl = null;
                    }
                }
            }
        }
    }

    /**
     * The MIME type is lowercased and the checks run in order, so the first substring match wins.
     * "application/vnd.ms-excel" gives the Excel icon, "application/x-zip-compressed" gives zip,
     * and "image/" needs the slash. A null or unmatched type gets the generic file icon.
     */
    private int getFileIcon(FileEntry entry) {
        if (entry.mimeType != null) {
            String mimeType = entry.mimeType.toLowerCase();

            if (mimeType.contains("video")) {
                return R.drawable.file_video;
            } else if (mimeType.contains("audio")) {
                return R.drawable.file_audio;
            } else if (mimeType.contains("image/")) {
                return R.drawable.file_image;
            } else if (mimeType.contains("text")) {
                return R.drawable.file_text;
            } else if (mimeType.contains("zip")) {
                return R.drawable.file_zip;
            } else if (mimeType.contains("powerpoint")) {
                return R.drawable.file_ppoint;
            } else if (mimeType.contains("msword")) {
                return R.drawable.file_word;
            } else if (mimeType.contains("ms-excel")) {
                return R.drawable.file_excel;
            } else if (mimeType.contains("pdf")) {
                return R.drawable.file_pdf;
            }
        }
        return R.drawable.file;
    }
}
