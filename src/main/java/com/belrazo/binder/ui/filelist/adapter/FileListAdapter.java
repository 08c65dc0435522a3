/*
 * RecyclerView adapter that lists folders and files as FileSection rows under a folders header and
 * a files header. Callers add rows with addFolder and addFile, which insert the matching header
 * the first time it is needed. They then call sortItems, which orders the rows with
 * FILE_COMPARATOR and refreshes the list; clearItems alone does not notify. getItemViewType picks
 * a header, folder or file type, and onCreateViewHolder turns that type into a layout. Every
 * holder shares one MultiSelector and the action listener.
 */
package com.belrazo.binder.ui.filelist.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Folder2;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.common.Constants;
import com.belrazo.binder.ui.files.FileItemViewHolder;
import com.belrazo.binder.ui.files.FileSection;
import com.belrazo.binder.ui.files.MultiSelector;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.util.UiUtils2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileListAdapter extends RecyclerView.Adapter<FileItemViewHolder> {

    /**
     * Rows are in display order once sortItems has run, and in the order added before that.
     */
    private List<FileSection> items = new ArrayList();
    /**
     * Shared by every view holder this adapter creates, so selection state is kept here rather
     * than per row.
     */
    private MultiSelector selectionMode = new MultiSelector();
    private com.belrazo.binder.ui.files.FileListAdapter.FileActionListener listener;

    /**
     * The folders header and the files header each carry their own flag. These flags sort
     * each header ahead of its items and make it a header row.
     */
    private static FileSection folderHeader;
    private static FileSection fileHeader;

    public FileListAdapter(com.belrazo.binder.ui.files.FileListAdapter.FileActionListener listener) {
        this.listener = listener;
        // Both header titles come from branded strings, resolved when the adapter is constructed.
        folderHeader = FileSection.createFoldersHeader(BinderAppDelegate.getBrandedString(R.string.Folders));
        fileHeader = FileSection.createFilesHeader(BinderAppDelegate.getBrandedString(R.string.Files));
    }

    /**
     * Order is folders header, new folder, sign folders, other folders newest first, files header,
     * then files newest first, with starred first on equal times. For example, folders modified at
     * 200 and 100 sort 200, 100, and of two files both at 50 the starred one comes first.
     */
    public static Comparator<FileSection> FILE_COMPARATOR = new Comparator<FileSection>() {
        @Override
        public int compare(FileSection lhs, FileSection rhs) {
            return compareSections(lhs, rhs);
        }

        // Each pair of checks moves one kind of row ahead of all the others. When both sides or
        // neither side has the flag, the comparison falls through to the next pair. For example, a
        // folder compared with the files header returns -1 at the folder checks, so folders land
        // above the files header.
        public int compareSections(FileSection lhs, FileSection rhs) {
            if (!lhs.isFoldersHeader() && rhs.isFoldersHeader()) {
                return 1;
            }
            if (lhs.isFoldersHeader() && !rhs.isFoldersHeader()) {
                return -1;
            }
            if (!lhs.isNewFolderItem() && rhs.isNewFolderItem()) {
                return 1;
            }
            if (lhs.isNewFolderItem() && !rhs.isNewFolderItem()) {
                return -1;
            }
            if (!lhs.isSignFolder() && rhs.isSignFolder()) {
                return 1;
            }
            if (lhs.isSignFolder() && !rhs.isSignFolder()) {
                return -1;
            }
            if (!lhs.isFolder() && rhs.isFolder()) {
                return 1;
            }

            if (lhs.isFolder() && !rhs.isFolder()) {
                return -1;
            }

            // Two folders compare only by modified time, so equal times give 0. Collections.sort
            // is stable, so those folders keep their insertion order.
            if (lhs.isFolder() && rhs.isFolder()) {
                int ret = 0;
                long l = lhs.getModifiedTime();
                long r = rhs.getModifiedTime();
                // newer folders first
                if (l < r) {
                    ret = 1;
                    return ret;
                }
                if (l > r) {
                    ret = -1;
                    return ret;
                }
                return ret;
            }
            if (!lhs.isFilesHeader() && rhs.isFilesHeader()) {
                return 1;
            }

            if (lhs.isFilesHeader() && !rhs.isFilesHeader()) {
                return -1;
            }

            // Reached only when neither side is a folder or any earlier kind. For example, file
            // times of 300 and 100 give -1, so the 300 file comes first.
            int ret = 0;
            // newer files first, then starred ones
            long l = lhs.getModifiedTime();
            long r = rhs.getModifiedTime();

            if (l < r) {
                ret = 1;
                return ret;
            }
            if (l > r) {
                ret = -1;
                return ret;
            }
            if (!lhs.isStarred() && rhs.isStarred()) {
                return 1;
            }
            if (lhs.isStarred() && !rhs.isStarred()) {
                return -1;
            }
            return ret;
        }
    };

    @Override
    public FileItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = null;
        // getItemViewType here returns only types 1, 2 and 9; the other cases map types that this
        // adapter never produces. Cases 3 to 7 also get a fixed height from setItemSize.
        switch (viewType) {
            case 9:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_file_list_view, parent, false);
                break;
            case 5:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_web_file, parent, false);
                setItemSize(parent.getContext(), v);
                break;
            case 2:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_folder_list_view, parent, false);
                break;
            case 3:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_media_file, parent, false);
                setItemSize(parent.getContext(), v);
                break;
            case 8:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_folder_tile_view, parent, false);
                break;
            case 1:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_file_header, parent, false);
                break;
            case 6:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_whiteboard_file, parent, false);
                setItemSize(parent.getContext(), v);
                break;
            case 4:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_image_file, parent, false);
                setItemSize(parent.getContext(), v);
                break;
            case 7:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_multi_pages_file, parent, false);
                setItemSize(parent.getContext(), v);
                break;

            default:
                break;
        }
        return new FileItemViewHolder(v, selectionMode, false, false, listener);
    }

    @Override
    public void onBindViewHolder(FileItemViewHolder holder, int position) {
        FileSection file = items.get(position);
        // Every row is bound with the same mode and flag, whatever its view type; only the item
        // and position vary.
        holder.bind(file, position, true, com.belrazo.binder.ui.files.FileListAdapter.SortMode.LIST);

    }

    @Override
    public int getItemViewType(int position) {
        FileSection file = items.get(position);
        // 1: section header, 2: folder row, 9: file row
        if (file.isFoldersHeader() || file.isFilesHeader()) {
            return 1;
        } else if (file.isFolder()) {
            return 2;
        } else {
            return 9;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setSelectionMode(boolean selectable) {
        // Acts only when the mode actually changes. Leaving selection mode drops all selections
        // first, and the full refresh then rebinds every row.
        if (selectionMode != null && selectionMode.isSelectable() != selectable) {
            if (!selectable) {
                selectionMode.clearSelections();
            }
            selectionMode.setSelectable(selectable);

            notifyDataSetChanged();
        }
    }

    public void clearItems() {
        // Does not notify the RecyclerView; the next sortItems call refreshes the list.
        if (items != null) {
            items.clear();
        }
    }


    public FileSection getItem(int position) {
        // items is never null in this class, so an out-of-range position throws from the list
        // rather than returning null.
        return items == null ? null : items.get(position);
    }

    public void addFolder(Folder2 folder) {
        // A header is added once, before the first row of its kind. Its final position comes from
        // sortItems, not from this insertion order.
        if (!items.contains(folderHeader)) {
            items.add(folderHeader);
        }
        items.add(FileSection.forFolder(folder));

    }

    public void addFile(BinderFile file) {
        if (!items.contains(fileHeader)) {
            items.add(fileHeader);
        }
        items.add(FileSection.forFile(file));
    }

    public void sortItems() {
        Collections.sort(items, FILE_COMPARATOR);
        notifyDataSetChanged();
    }

    private void setItemSize(Context context, View v) {
        // Height is the second entry of the tablet or phone icon size table times the display
        // density, truncated to int. For example, 100 at density 2.5 gives 250 pixels. Width
        // always matches the parent.
        float d = UiUtils2.getDisplayDensity(context);
        int size;
        if (UiUtils.isTablet(context))
            size = (int) (Constants.iconSizeXLarge[1] * d);
        else
            size = (int) (Constants.iconSizeLarge[1] * d);
        RecyclerView.LayoutParams params = new GridLayoutManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, size);
        v.setLayoutParams(params);
    }
}
