/*
 * Feeds a RecyclerView with FileSection rows for folders and files, each group led by a shared
 * header section. Callers fill the list with addFolder and addFile, which add a header before the
 * first entry of its kind. They then call sortItems, which orders the list with sortOrder and
 * refreshes the view, so the headers end up where the comparator puts them. getItemViewType maps
 * each row to a layout type, and the holders built for it are bound through bindFileHolder.
 * Selection is kept in a MultiSelector passed to every holder and in the selectedItems list kept
 * by updateSelection.
 */
package com.belrazo.binder.ui.filepicker.filelist;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.RequestBuilder;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Folder2;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.common.Constants;
import com.belrazo.binder.ui.files.FileSection;
import com.belrazo.binder.ui.files.FileItemViewHolder;
import com.belrazo.binder.ui.files.MultiSelector;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.util.UiUtils2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class FileListAdapter extends RecyclerView.Adapter {

    // Orders the folders header, new folder item and sign folder first, then folders, the files header, newer items and starred items.
    public static Comparator<FileSection> sortOrder = new Comparator() {
        @Override
        public int compare(Object lhs, Object rhs) {
            // The raw Comparator casts both arguments, so sorting a list that holds anything but
            // FileSection fails with ClassCastException.
            return this.compareItems((FileSection) lhs, (FileSection) rhs);
        }

        // Precedence: folders header, new folder, sign folder, then folder. Among folders the newer modified
        // time comes first: times 200 and 100 give -1, so 200 sorts ahead. Among other items,
        // the files header comes first, then newer times, then starred ones.
        public int compareItems(FileSection item1, FileSection item2) {
            // -1 is the fallback: whenever no branch decides, item1 sorts first. This covers, for
            // example, the folders header against any other item, and a folder against a file.
            int result = -1;
            if (!item1.isFoldersHeader()) {
                if (item2.isFoldersHeader()) {
                    result = 1;
                } else if (!item1.isNewFolderItem()) {
                    if (item2.isNewFolderItem()) {
                        result = 1;
                    } else if (!item1.isSignFolder()) {
                        if (item2.isSignFolder()) {
                            result = 1;
                        } else if (item1.isFolder()) {
                            if (item2.isFolder()) {
                                long time1 = item1.getModifiedTime();
                                long time2 = item2.getModifiedTime();
                                if (time1 < time2) {
                                    result = 1;
                                } else if (time1 <= time2) {
                                    result = 0;
                                }
                            }
                        } else if (item2.isFolder()) {
                            result = 1;
                        } else if (!item1.isFilesHeader()) {
                            if (item2.isFilesHeader()) {
                                result = 1;
                            } else {
                                long time1 = item1.getModifiedTime();
                                long time2 = item2.getModifiedTime();
                                if (time1 < time2) {
                                    result = 1;
                                } else if (time1 <= time2 && !item1.isStarred()) {
                                    if (item2.isStarred()) {
                                        result = 1;
                                    } else {
                                        result = 0;
                                    }
                                } else if (time1 <= time2 && item2.isStarred()) {
                                    result = 0;
                                }
                            }
                        } else if (item2.isFilesHeader()) {
                            result = 0;
                        }
                    } else if (item2.isSignFolder()) {
                        result = 0;
                    }
                } else if (item2.isNewFolderItem()) {
                    result = 0;
                }
            } else if (item2.isFoldersHeader()) {
                result = 0;
            }
            return result;
        }
    };
    /**
     * These are static, so each new adapter replaces the headers for all instances, and addFolder
     * and addFile compare against the current objects.
     */
    private static FileSection folderHeader;
    private static FileSection fileHeader;
    private final RequestBuilder<Drawable> thumbBuilder;
    private List<FileSection> items = new ArrayList();
    private com.belrazo.binder.ui.files.FileListAdapter.FileActionListener itemClickListener;
    private MultiSelector selector = new MultiSelector();
    /**
     * Holds the chosen file sections apart from the selector. Within this class only
     * updateSelection changes it, and getSelectedItems returns this list itself, not a copy.
     */
    private List<FileSection> selectedItems = new ArrayList();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindFileHolder((FileItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createFileViewHolder(parent, viewType);
    }

    public FileListAdapter(com.belrazo.binder.ui.files.FileListAdapter.FileActionListener itemClickListener, RequestBuilder<Drawable> thumbBuilder) {
        this.itemClickListener = itemClickListener;
        // Each header carries its own flag. The comparator therefore puts "Folders"
        // before all folders and "Files" after the folders but ahead of plain files.
        // getItemViewType renders both as type 1.
        folderHeader = FileSection.createFoldersHeader(BinderAppDelegate.getBrandedString(R.string.Folders));
        fileHeader = FileSection.createFilesHeader(BinderAppDelegate.getBrandedString(R.string.Files));
        this.thumbBuilder = thumbBuilder;
    }

    /**
     * Each view type inflates its own layout, and types 3 to 7 also get a fixed thumbnail height
     * from setThumbnailSize. A type outside 1 to 9 passes a null view to the holder.
     */
    public FileItemViewHolder createFileViewHolder(ViewGroup parent, int viewType) {
        View view = null;

        switch (viewType) {
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_file_header, parent, false);
                break;
            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_folder_list_view, parent, false);
                break;
            case 3:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_media_file, parent, false);
                this.setThumbnailSize(parent.getContext(), view);
                break;
            case 4:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_image_file, parent, false);
                this.setThumbnailSize(parent.getContext(), view);
                break;
            case 5:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_web_file, parent, false);
                this.setThumbnailSize(parent.getContext(), view);
                break;
            case 6:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_whiteboard_file, parent, false);
                this.setThumbnailSize(parent.getContext(), view);
                break;
            case 7:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_multi_pages_file, parent, false);
                this.setThumbnailSize(parent.getContext(), view);
                break;
            case 8:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_folder_tile_view, parent, false);
                break;
            case 9:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_select_file_list_view, parent, false);
                break;
        }

        return new FileItemViewHolder(view, this.selector, false, this.itemClickListener);
    }

    public void bindFileHolder(FileItemViewHolder holder, int listPosition) {
        FileSection item = this.items.get(listPosition);

        holder.bind(item, listPosition, true, com.belrazo.binder.ui.files.FileListAdapter.SortMode.LIST);
    }

    @Override
    public int getItemViewType(int listPosition) {
        FileSection item = this.items.get(listPosition);
        // The folders and files headers are 1, folders are 2, and everything else is 9.
        return !item.isFoldersHeader() && !item.isFilesHeader() ? item.isFolder() ? 2 : 9 : 1;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public void setSelectMode(boolean enable) {
        // Acts only when the mode really changes. Leaving select mode clears the selector first,
        // and the full refresh redraws every row in the new mode.
        if (this.selector != null && this.selector.isSelectable() != enable) {
            if (!enable) {
                this.selector.clearSelections();
            }

            this.selector.setSelectable(enable);
            super.notifyDataSetChanged();
        }
    }

    public List<FileSection> updateSelection(int position, boolean isChecked) {
        FileSection item = this.items.get(position);

        if (isChecked) {
            // A null item or one without an entity is never added. Folders are skipped too, and
            // isSelected keeps one entry per entity.
            if (item == null || item.getEntity() == null) {
                return this.selectedItems;
            }
            if (!item.isFolder() && !this.isSelected(item)) {
                this.selectedItems.add(item);
            }
        } else if (this.isSelected(item)) {
            this.deselect(item);
        }

        return this.selectedItems;
    }

    public List<FileSection> getSelectedItems() {
        return this.selectedItems;
    }

    private boolean isSelected(FileSection item) {
        if (this.selectedItems != null) {
            Iterator iterator = this.selectedItems.iterator();

            while (iterator.hasNext()) {
                FileSection element = (FileSection) iterator.next();
                // Matches by identity or by entity, so a new section for an already chosen entity
                // counts as selected.
                if (element == item || element.isSameEntity(item.getEntity())) {
                    return true;
                }
            }
        }

        return false;
    }

    private void deselect(FileSection item) {
        if (this.selectedItems != null) {
            Iterator iterator = this.selectedItems.iterator();

            while (iterator.hasNext()) {
                FileSection element = (FileSection) iterator.next();
                if (element == item || element.isSameEntity(item.getEntity())) {
                    // Removing from the list while iterating works here only because the loop
                    // breaks at once. Another call to next() would throw
                    // ConcurrentModificationException.
                    this.selectedItems.remove(element);
                    break;
                }
            }
        }

    }

    /**
     * Empties the rows and the selector but leaves selectedItems as it is and does not notify the
     * RecyclerView.
     */
    public void clearItems() {
        if (this.items != null) {
            this.items.clear();
        }

        if (this.selector != null) {
            this.selector.clearSelections();
        }
    }

    public FileSection getItem(int position) {
        // Out-of-range positions give null instead of throwing.
        return this.items != null && position >= 0 && position < this.items.size() ? this.items.get(position) : null;
    }

    public void addFolder(Folder2 folder) {
        // The header is added only while absent, so it comes before the first folder in insertion
        // order. Its final position still comes from sortItems.
        if (!this.items.contains(folderHeader)) {
            this.items.add(folderHeader);
        }

        this.items.add(FileSection.forFolder(folder));
    }

    public void addFile(BinderFile file) {
        if (!this.items.contains(fileHeader)) {
            this.items.add(fileHeader);
        }

        this.items.add(FileSection.forFile(file));
    }

    /**
     * Call this after each batch of adds, because addFolder and addFile do not notify the
     * RecyclerView.
     */
    public void sortItems() {
        Collections.sort(this.items, sortOrder);
        super.notifyDataSetChanged();
    }

    private void setThumbnailSize(Context context, View view) {
        float density = UiUtils2.getDisplayDensity(context);
        int thumbnailHeight = 0;
        if (UiUtils.isTablet(context)) {
            // The height is the second entry of the icon size pair, scaled by display density and
            // truncated to whole pixels. For example, an entry of 75 at density 1.5 gives 112.
            thumbnailHeight = (int) (Constants.iconSizeXLarge[1] * density);
        } else {
            thumbnailHeight = (int) (Constants.iconSizeLarge[1] * density);
        }

        // Fixes the row height while the width fills the parent.
        GridLayoutManager.LayoutParams params = new GridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, thumbnailHeight);
        view.setLayoutParams(params);
    }
}
