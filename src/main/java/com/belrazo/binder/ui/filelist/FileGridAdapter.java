/*
 * Shows a binder's folders and files as a grid of tiles, with a "Folders" header row before the
 * folders and a "Files" header row before the files. Callers fill it through addFolder and
 * addFile, then call sortItems, which orders the rows with FileListAdapter.ITEM_ORDER and
 * refreshes the grid. Each row is a FileSection: getItemViewType maps it to one of six layouts,
 * createItemViewHolder inflates that layout, and bindViewHolder fills it and numbers file tiles
 * from the files header. Selection is switched off on the shared MultiSelector, so tiles only
 * report taps to the two listeners.
 */
package com.belrazo.binder.ui.filelist;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Folder2;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.files.FileListAdapter;
import com.belrazo.binder.ui.files.FileSection;
import com.belrazo.binder.ui.files.MultiSelector;
import com.belrazo.binder.ui.util.UiUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import com.belrazo.binder.ui.filepicker.filelist.FileItemViewHolder;

public class FileGridAdapter extends RecyclerView.Adapter {
    /**
     * The two header rows are static and rebuilt by every constructor; addFolder, addFile and
     * bindViewHolder find them in items through these references.
     */
    private static FileSection foldersHeader;
    private static FileSection filesHeader;

    /**
     * Flat row list in display order, headers included; adapter positions index straight into it.
     */
    private List<FileSection> items = new ArrayList<>();
    /**
     * One MultiSelector is handed to every view holder, so all tiles share its state.
     */
    private MultiSelector itemMapper;
    private final PreviewClickListener previewListener;
    private final FileListAdapter.FileActionListener fileClickListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindViewHolder((FileItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * Header labels come from branded strings. Stable ids are enabled, so getItemId must give each
     * row an id that stays with it across refreshes.
     */
    public FileGridAdapter(PreviewClickListener onPreviewClickListener,
                           FileListAdapter.FileActionListener onFileItemClickListener) {
        itemMapper = new MultiSelector();
        itemMapper.setSelectable(false);

        previewListener = onPreviewClickListener;
        fileClickListener = onFileItemClickListener;
        foldersHeader = FileSection.createFoldersHeader(BinderAppDelegate.getBrandedString(R.string.Folders));
        filesHeader = FileSection.createFilesHeader(BinderAppDelegate.getBrandedString(R.string.Files));
        super.setHasStableIds(true);
    }

    public boolean isHeaderPosition(int position) {
        FileSection itemSection = items.get(position);
        // Each of these flags is set only by its header's create method, so
        // these flags identify exactly the two header rows.
        if (itemSection.isFoldersHeader() || itemSection.isFilesHeader()) {
            return true;
        }
        return false;
    }

    /**
     * viewType comes from getItemViewType: types 1 to 4 are file tiles and get a computed size,
     * while 5 (header) and 6 (folder tile) keep their layout's own size.
     */
    public FileItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        switch (viewType) {
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.page_grid_item_media, parent, false);
                setItemLayoutSize(parent.getContext(), view);
                break;
            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.page_grid_item_image, parent, false);
                setItemLayoutSize(parent.getContext(), view);
                break;
            case 3:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.page_grid_item_web, parent, false);
                setItemLayoutSize(parent.getContext(), view);
                break;
            case 4:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.page_grid_item_whiteboard, parent, false);
                setItemLayoutSize(parent.getContext(), view);
                break;
            case 5:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_file_header, parent, false);
                break;
            case 6:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_folder_tile_view, parent, false);
                break;
        }
        return new FileItemViewHolder(view, itemMapper, previewListener, fileClickListener);
    }

    /**
     * Every row is bound. Rows that are not folders also get a page number counted from the files
     * header. Example: folders header at 0, two folders at 1 and 2, files header at 3, so the file
     * at 4 gets 4 - 3 = 1.
     */
    public void bindViewHolder(FileItemViewHolder holder, int position) {
        FileSection file = items.get(position);
        holder.bind(file);
        if (!file.isFolder()) {
            int offset = items.indexOf(filesHeader);
            if (offset != -1) {
                holder.setPageNumber(position - offset);
            }
        }
    }

    /**
     * Header rows take type 5 and folders type 6. File rows take their type from the first page in
     * getViewTypeForFile. A null row, or an entity that is not a BinderFile, keeps the image type
     * 2.
     */
    @Override
    public int getItemViewType(int position) {
        int viewType = 2;   // default is image file viewer;
        FileSection item = items.get(position);
        if (item != null) {
            if (item.isFoldersHeader() || item.isFilesHeader()) {
                viewType = 5;
            } else if (item.isFolder()) {
                viewType = 6;
            } else {
                EntityBase entity = item.getEntity();
                if (entity instanceof BinderFile) {
                    viewType = getViewTypeForFile((BinderFile) entity);
                }
            }
        }
        return viewType;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The folders header is added only before the first folder. Rows keep call order until
     * sortItems runs.
     */
    public void addFolder(Folder2 folder) {
        if (!items.contains(foldersHeader)) {
            items.add(foldersHeader);
        }
        FileSection section = FileSection.forFolder(folder);
        items.add(section);
    }

    public void addFile(BinderFile file) {
        if (!items.contains(filesHeader)) {
            items.add(filesHeader);
        }
        FileSection section = FileSection.forFile(file);
        items.add(section);
    }

    /**
     * Headers get the fixed ids 1 and 2. Folder, file and page rows use their entity's sequence,
     * and anything else falls back to the default.
     */
    @Override
    public long getItemId(int position) {
        if (items == null) {
            return super.getItemId(position);
        } else {
            FileSection section = items.get(position);
            if (section.isFoldersHeader()) {
                return 1;
            } else if (section.isFilesHeader()) {
                return 2;
            } else {
                EntityBase source = section.getEntity();
                if (source instanceof Folder2) {
                    return ((Folder2) source).getSequence();
                } else if (source instanceof BinderFile) {
                    return ((BinderFile) source).getSequence();
                } else if (source instanceof Page2) {
                    return ((Page2) source).getSequence();
                }
            }
            return super.getItemId(position);
        }
    }

    public void clear() {
        if (items != null) {
            items.clear();
        }
    }

    /**
     * Returns null instead of throwing for a position outside the list.
     */
    public FileSection getItem(int position) {
        return items != null
                && position >= 0
                && position < items.size() ? items.get(position) : null;
    }

    /**
     * Notifies a full data change, since sorting can move any row.
     */
    public void sortItems() {
        Collections.sort(items, FileListAdapter.ITEM_ORDER);
        super.notifyDataSetChanged();
    }

    /**
     * Picks the tile layout from the first page's type: 30, 40 and 70 give 1 (media), 20 and 60
     * give 3 (web), and 0 gives 4 (whiteboard). Any other type, or no first page, keeps 2 (image).
     */
    private int getViewTypeForFile(BinderFile file) {
        int viewType = 2;
        Page2 page = file.getFirstPage();
        if (page != null) {
            switch (page.getPageType()) {
                case 30:
                case 40:
                case 70:
                    viewType = 1;
                    break;
                case 20:
                case 60:
                    viewType = 3;
                    break;
                case 0:
                    viewType = 4;
                    break;
            }
        }
        return viewType;
    }

    /**
     * Tablets use a fixed 196 by 233 tile. Phones fit two tiles across: the screen width less 40
     * is halved, and the height is that width times 233/196, the tablet tile's ratio. Example:
     * 1080 pixels wide gives (1080 - 40) / 2 = 520 wide and (int)(520 * 1.18877551) = 618 high.
     */
    private void setItemLayoutSize(Context context, View itemView) {
        int width;
        int height;
        if (UiUtils.isTablet(context)) {
            width = 196;
            height = 233;
        } else {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(displayMetrics);

            int screenWidth = displayMetrics.widthPixels;
            width = (screenWidth - 10 * 2 * 2) / 2;
            height = (int) (width * 1.18877551f);
        }
        itemView.setLayoutParams(new GridLayoutManager.LayoutParams(width, height));
    }

    /**
     * Receives the row whose preview was tapped; the adapter passes the listener to each view
     * holder.
     */
    public interface PreviewClickListener {
        void onPreviewClick(FileSection file);
    }
}
