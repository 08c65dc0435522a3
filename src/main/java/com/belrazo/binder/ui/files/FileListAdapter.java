/*
 * Backs a RecyclerView that shows a binder folder's contents as one flat, sorted list of
 * FileSection items: shared header items, folders, date sections and files. populate rebuilds the
 * list, addFile and getOrCreateSection attach each file to a date section kept in sectionsByTime,
 * and sortItems orders everything with ITEM_ORDER before notifying the view. getItemViewType picks
 * a layout from the item kind, the SortMode and, in TILE mode, the type of the first page, and
 * createFileViewHolder inflates that layout. Selection state lives in one MultiSelector that every
 * holder shares, addressed by list position. Several methods synchronize on items and
 * sectionsByTime while changing them.
 */
package com.belrazo.binder.ui.files;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Folder2;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.util.UiUtils2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FileListAdapter extends RecyclerView.Adapter {

    /**
     * LIST shows date section rows and list-style rows; TILE takes the date sections out of items
     * and shows files as grid tiles sized by applyItemLayoutParams.
     */
    public enum SortMode {
        TILE, LIST;
    }

    // Order: folders header, new folder item, signature folder, folders, files header,
    // then sections and files by ascending time (a section before files of the same time).
    public static Comparator<FileSection> ITEM_ORDER = new Comparator<FileSection>() {
        @Override
        public int compare(FileSection object1, FileSection object2) {
            return compareItems(object1, object2);
        }

        // The kind checks run in priority order and return as soon as either side matches, so a
        // kind checked earlier always sorts first. Example: a folder compared with the files
        // header returns -1 at the isFolder branch, before the files-header checks are reached.
        // Ties return 0.
        public int compareItems(FileSection object1, FileSection object2) {
            if (object1.isFoldersHeader()) {
                return object2.isFoldersHeader() ? 0 : -1;
            }

            if (object2.isFoldersHeader()) {
                return 1;
            }

            if (object1.isNewFolderItem()) {
                return object2.isNewFolderItem() ? 0 : -1;
            }

            if (object2.isNewFolderItem()) {
                return 1;
            }

            if (object1.isSignFolder()) {
                return object2.isSignFolder() ? 0 : -1;
            }

            if (object2.isSignFolder()) {
                return 1;
            }

            // Folders are ordered among themselves by modified time ascending, so a folder
            // modified at 100 comes before one modified at 200.
            if (object1.isFolder()) {
                if (object2.isFolder()) {
                    long time1 = object1.getModifiedTime();
                    long time2 = object2.getModifiedTime();
                    if (time1 < time2) {
                        return -1;
                    }

                    if (time1 > time2) {
                        return 1;
                    }
                    return 0;
                }

                return -1;
            }

            if (object2.isFolder()) {
                return 1;
            }

            if (object1.isFilesHeader()) {
                return object2.isFilesHeader() ? 0 : -1;
            }

            if (object2.isFilesHeader()) {
                return 1;
            }

            // Only date sections and files reach this point, and they are ordered by modified time
            // ascending: a file at 500 sorts before a file at 900.
            long time1 = object1.getModifiedTime();
            long time2 = object2.getModifiedTime();
            if (time1 < time2) {
                return -1;
            }

            if (time1 > time2) {
                return 1;
            }

            if (object1.isStarred()) {
                return object2.isStarred() ? 0 : -1;
            }

            if (object2.isStarred()) {
                return 1;
            }

            return 0;
        }
    };
    /**
     * Handed unchanged to every FileItemViewHolder this adapter creates.
     */
    private final View.OnCreateContextMenuListener contextMenuListener;

    public interface FileActionListener {
        void onFileCellClick(View view, int position, long id);

        void onItemCheckChanged(View buttonView, int position, long id, boolean isChecked);

        void onHeaderClick(int position);

        void onItemLongClick(View view, int position, long id);

        void onHeaderLongClick(int position);

        void onItemMenuClick(View view, int position, long id);

        void onItemDoubleTap(View view, int position, long id);
    }

    // Folders header
    public static FileSection FOLDERS_HEADER = FileSection.createFoldersHeader(BinderAppDelegate
            .getBrandedString(R.string.Folders));

    // Files header.
    public static FileSection FILES_HEADER = FileSection.createFilesHeader(BinderAppDelegate
            .getBrandedString(R.string.Files));

    // New folder item
    public static FileSection NEW_FOLDER_ITEM = FileSection.createNewFolderItem("+ " +
            BinderAppDelegate.getBrandedString(R.string.New_Folder));

    // The signature files folder.
    public static FileSection SIGNATURE_HEADER = FileSection.createSignFolder(
            BinderAppDelegate.getBrandedString(R.string.Signature_Files));

    /**
     * Passed to every bind, and populate uses it to decide whether NEW_FOLDER_ITEM is added.
     * setCanWrite neither rebuilds nor notifies, so a change shows on the next populate or rebind.
     */
    private boolean canWrite;

    /**
     * The flat list the RecyclerView shows; an index here is both the adapter position and the
     * position used by the selection.
     */
    private List<FileSection> items = new ArrayList<>();

    /**
     * Date sections keyed by the truncated time they were created for. They stay here in TILE mode
     * while absent from items, which lets setSortMode put them back.
     */
    private Map<Long, FileSection> sectionsByTime = new HashMap<>();

    /**
     * Starts as LIST, so date sections are added to items from the first populate onward.
     */
    private SortMode sortMode = SortMode.LIST;

    /**
     * Handed to every holder at creation; it cannot be replaced after construction.
     */
    private final FileActionListener listener;

    private MultiSelector selection = new MultiSelector();

    public void setCanWrite(boolean canWrite) {
        this.canWrite = canWrite;
    }

    public FileListAdapter(final FileActionListener listener,
                           View.OnCreateContextMenuListener contextMenuListener, boolean canWrite) {

        this.listener = listener;
        this.contextMenuListener = contextMenuListener;
        this.canWrite = canWrite;

        // With stable ids off and getItemId not overridden here, getItemId returns
        // RecyclerView.NO_ID for every row, so selection calls pass the same id and rely on the
        // position.
        super.setHasStableIds(false);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        bindViewHolder((FileItemViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createFileViewHolder(viewGroup, viewType);
    }

    /**
     * Only the grid tile layouts (types 3 to 7) get the fixed cell size from
     * applyItemLayoutParams; list rows, headers and sections keep the layout params set during
     * inflation.
     */
    public FileItemViewHolder createFileViewHolder(ViewGroup viewGroup, int viewType) {
        View v = null;
        switch (viewType) {
            case 1: // files header
                v = LayoutInflater.from(viewGroup.getContext()).inflate(
                        R.layout.mx_item_file_header, viewGroup, false);
                break;
            case 2: // folder
                v = LayoutInflater.from(viewGroup.getContext()).inflate(
                        R.layout.mx_item_folder_list_view, viewGroup, false);
                break;
            case 3: // media tile
                v = LayoutInflater.from(viewGroup.getContext()).inflate(
                        R.layout.mx_item_media_file, viewGroup, false);

                applyItemLayoutParams(viewGroup.getContext(), v);
                break;

            case 4: // image tile
                v = LayoutInflater.from(viewGroup.getContext()).inflate(
                        R.layout.mx_item_image_file, viewGroup, false);
                applyItemLayoutParams(viewGroup.getContext(), v);
                break;

            case 5: // web tile
                v = LayoutInflater.from(viewGroup.getContext()).inflate(
                        R.layout.mx_item_web_file, viewGroup, false);
                applyItemLayoutParams(viewGroup.getContext(), v);
                break;
            case 6: // whiteboard tile
                v = LayoutInflater.from(viewGroup.getContext()).inflate(
                        R.layout.mx_item_whiteboard_file, viewGroup, false);
                applyItemLayoutParams(viewGroup.getContext(), v);
                break;
            case 7: // multi-page tile
                v = LayoutInflater.from(viewGroup.getContext()).inflate(
                        R.layout.mx_item_multi_pages_file, viewGroup, false);
                applyItemLayoutParams(viewGroup.getContext(), v);
                break;
            case 9: // file list item
                v = LayoutInflater.from(viewGroup.getContext()).inflate(
                        R.layout.mx_item_file_list_view, viewGroup, false);
                break;

            case 11: // folders header
                v = LayoutInflater.from(viewGroup.getContext()).inflate(
                            R.layout.mx_item_folder_header, viewGroup, false);
                    break;

            case 12: // date section
                v = LayoutInflater.from(viewGroup.getContext()).inflate(
                            R.layout.mx_item_file_section, viewGroup, false);
                 break;

            // The new folder row's text and branding color are set once, here at inflation, not
            // during binding.
            case 10: { // new folder item
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.mx_item_new_folder_view,
                        viewGroup, false);
                TextView itemView = (TextView) v;
                itemView.setText("+ " + BinderAppDelegate.getBrandedString(R.string.New_Folder));
                itemView.setTextColor(BrandingManager.getInstance().getBrandingColor());
                break;
            }

            case 13: { // signature file list item
                v = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.mx_item_sign_file_list_view, viewGroup, false);
                break;
            }
            default:
                break;
        }

        // Every holder shares this adapter's selection, listener and context menu listener.
        return new FileItemViewHolder(v, selection, listener,
                contextMenuListener);
    }

    /**
     * Passes the current canWrite and sortMode, so a change to either takes effect on the next
     * rebind. A null entry is left unbound.
     */
    public void bindViewHolder(FileItemViewHolder holder, int position) {

        if (items != null) {
            FileSection entity = items.get(position);
            if (entity != null) {
                holder.bind(entity, position, canWrite, sortMode);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The checks run in order and the first match wins: folders header 11, files header 1,
        // starred date section 12, new folder item 10, folder 2. Every other item is treated as a
        // file. In LIST mode a signature file gets 13 and the rest keep the default 9; in TILE
        // mode the tile type comes from the first page.
        FileSection fs = items.get(position);
        int type = 9;
        if (fs.isFoldersHeader()) {
            type = 11;
        } else if (fs.isFilesHeader()) {
            type = 1;
        } else if (fs.isStarred()) {
            type = 12;
        } else if (fs.isNewFolderItem()) {
            type = 10;
        } else if (fs.isFolder()) {
            type = 2;
        } else if (sortMode == SortMode.LIST) {
            if (fs.isSignature()) {
                type = 13;
            }
        } else {
            // A BinderFile is typed by its first page and a Page2 by itself. Without a page, the
            // item falls back to the image tile 4.
            Page2 page = null;
            EntityBase content = fs.getEntity();
            if (content instanceof BinderFile) {
                page = ((BinderFile) content).getFirstPage();
            } else if (content instanceof Page2) {
                page = (Page2) content;
            }

            if(null == page){
                type = 4;
            } else {
                type = getPageViewType(page);
            }
        }
        return type;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Find {@link com.belrazo.binder.ui.files.FileSection} by {@link com.belrazo.binder.model.entity.BinderFile}
     *
     * @return {@link com.belrazo.binder.ui.files.FileSection}
     */
    public FileSection findItemForFile(BinderFile file) {
        // A linear scan that returns the first item matching by isSameEntity, or null when none
        // matches.
        FileSection ret = null;
        for (FileSection item : items) {
            if (item.isSameEntity(file)) {
                ret = item;
                break;
            }
        }
        return ret;
    }

    /**
     * Set {@link SortMode}
     *
     * @param mode {@link SortMode}
     */
    public void setSortMode(SortMode mode) {
        // Switching to TILE removes every date section from items; the rest of the list stays in
        // sorted order, so a plain notify is enough. Switching to LIST appends the sections at the
        // end, so the list is re-sorted to move each section back in front of its files. With no
        // sections, switching to LIST also just notifies.
        if (sortMode != mode) {
            this.sortMode = mode;
            boolean toSort = false;
            synchronized (sectionsByTime) {
                final Collection<FileSection> sections = sectionsByTime.values();
                if (sections != null) {
                    synchronized (items) {
                        for (FileSection section : sections) {
                            if (mode == SortMode.TILE) {
                                items.remove(section);
                            } else {
                                toSort = true;
                                items.add(section);
                            }
                        }
                    }
                }
            }
            if (toSort) {
                sortItems();
            } else {
                super.notifyDataSetChanged();
            }
        }
    }

    public boolean isInSelectionMode() {
        return selection != null && selection.isSelectable();
    }

    /**
     * Leaving selection mode clears every selection first. Nothing happens, not even a redraw,
     * when the mode is unchanged.
     */
    public void setSelectionMode(boolean selectionMode) {
        if (selection != null && selection.isSelectable() != selectionMode) {
            if (!selectionMode) {
                selection.clearSelections();
            }
            selection.setSelectable(selectionMode);
            super.notifyDataSetChanged();
        }
    }

    /**
     * Only items whose isCompleted is true are selected, and the whole list is redrawn afterwards.
     */
    public void selectAll() {
        final int size = getItemCount();
        for (int i = 0; i < size; i++) {
            if(getItem(i).isCompleted()){
                if (selection != null) {
                    selection.setSelected(i, getItemId(i), true);
                }
            }
        }
        super.notifyDataSetChanged();
    }

    public void deselectAll() {
        final int size = getItemCount();
        for (int i = 0; i < size; i++) {
            if(getItem(i).isCompleted()){
                if (selection != null) {
                    selection.setSelected(i, getItemId(i), false);
                }
            }
        }
        super.notifyDataSetChanged();
    }

    /**
     * Returns true when no completed item is unselected, so an empty list, or one with no
     * completed items, also returns true.
     */
    public boolean isAllSelected() {
        boolean isAll = true;
        final int size = getItemCount();
        for (int i = 0; i < size; i++) {
            if(getItem(i).isCompleted()){
                if (selection != null && !selection.isSelected(i, getItemId(i))) {
                    isAll = false;
                }
            }
        }
        return isAll;
    }

    /**
     * Get selected {@link com.belrazo.binder.model.entity.BinderFile}s
     *
     * @return {@link com.belrazo.binder.model.entity.BinderFile}s
     */
    public List<BinderFile> getSelectedFiles() {
        // Selected positions index into items as it stands now. Folders, the files header and date
        // sections are skipped, and every other selected item is cast to BinderFile.
        List<BinderFile> files = new ArrayList<>();

        if (selection != null) {
            final List<Integer> poses = selection.getSelectedPositions();
            if (poses != null) {
                for (int pos : poses) {
                    FileSection container = items.get(pos);
                    // filter out folders and headers
                    if (container.isFolder() || container.isFilesHeader() || container.isStarred()) {
                        continue;
                    }
                    files.add((BinderFile) container.getEntity());
                }
            }
        }

        return files;
    }

    /**
     * Headers are the folders and files headers and starred sections, not {@link #NEW_FOLDER_ITEM}.
     *
     * @param position position of the item.
     * @return true if item is a header, false otherwise.
     */
    public boolean isHeaderItem(int position) {
        // A position at or past the end returns false instead of throwing.
        boolean ret = false;
        if(position < items.size()) {
            FileSection fs = items.get(position);
            if (fs.isFoldersHeader() || fs.isFilesHeader() || fs.isStarred()) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Populate contents. Add the folders header and, if user can write, the new folder item
     * unless showing signature files. Add the signature folder if requested, then the files
     * header, folders and files.
     *
     * @param folders             List of {@link Folder2}s.
     * @param files               List of {@link BinderFile}s.
     * @param hasSignFile          Whether to show the signature folder.
     * @param signRequired         Sign indicator of the signature folder.
     * @param lastSignModifiedTime Last sign modified time of the signature folder.
     */
    public void populate(final List<Folder2> folders, final List<BinderFile> files,
                         boolean hasSignFile, boolean signRequired, long lastSignModifiedTime) {

        // Both collections are emptied before rebuilding, so date sections from an earlier
        // populate do not carry over.
        synchronized (items) {
            if (items != null) {
                items.clear();
            }
        }
        synchronized (sectionsByTime) {
            if (sectionsByTime != null) {
                sectionsByTime.clear();
            }
        }

        // The first file alone decides this. If it is a SignatureFile, the folders header and new
        // folder item are left out.
        boolean isSignSubfolder = false;
        if (files != null && !files.isEmpty() && files.get(0) instanceof SignatureFile) {
            isSignSubfolder = true;
        }
        if (!isSignSubfolder) {
            addSection(FileListAdapter.FOLDERS_HEADER);
            if (canWrite) {
                addSection(FileListAdapter.NEW_FOLDER_ITEM);
            }
        }

        // SIGNATURE_HEADER is static, so the indicator and time set here are shared by every
        // adapter that uses it.
        if (hasSignFile) {
            FileListAdapter.SIGNATURE_HEADER.setSignIndicator(signRequired);
            FileListAdapter.SIGNATURE_HEADER.setLastSignModifiedTime(lastSignModifiedTime);
            addSection(FileListAdapter.SIGNATURE_HEADER);
        }

        // FILES_HEADER is added in every case, including the signature subfolder.
        addSection(FILES_HEADER);

        // folders at the top!
        if (folders != null) {
            for (Folder2 f : folders) {
                addFolder(f);
            }
        }

        // ... and files below...
        if (files != null) {
            for (BinderFile f : files) {
                addFile(f);
            }
        }

        // Insertion order only decides ties. sortItems moves every item to its ITEM_ORDER place
        // and notifies the view.
        sortItems();
    }

    /**
     * get the specified item.
     *
     * @param position position of the item.
     * @return the specified item.
     */
    public FileSection getItem(int position) {
        // An out-of-range position, including a negative one, returns null instead of throwing.
        FileSection item = null;
        if (items != null && position >= 0 && position < items.size()) {
            item = items.get(position);
        }
        return item;
    }

    /**
     * add the section item.
     *
     * @param item the section item.
     */
    public void addSection(FileSection item) {
        // The contains check keeps the shared static header items from appearing twice when they
        // are added again.
        if (!items.contains(item)) {
            items.add(item);
        }
    }

    /**
     * Add a folder into the list
     *
     * @param f {@link Folder2}
     */
    public void addFolder(final Folder2 f) {
        // Appends without sorting or notifying, so the folder sits at the end until sortItems
        // runs.
        items.add(FileSection.forFolder(f));
    }

    /**
     * Add a file into the list.
     *
     * @param file {@link BinderFile}
     */
    public FileSection addFile(final BinderFile file) {
        // Links the file and its date section both ways, which detachSection and updateFile need
        // in order to drop a section once its last file leaves. Like addFolder, this appends
        // without sorting or notifying.
        FileSection group = getOrCreateSection(file);
        FileSection fileCon = FileSection.forFile(file);
        fileCon.setParent(group);
        group.addChildFile(fileCon);
        items.add(fileCon);

        return fileCon;
    }

    /**
     * Return a FileSection for a file. If such section does not exist, then create one.
     *
     * @param file {@link BinderFile}
     * @return FileSection
     */
    private FileSection getOrCreateSection(final BinderFile file) {
        FileSection ret = null;
        synchronized (sectionsByTime) {
            // Files whose updated times give the same truncateToDay key share one section. The
            // label is formatted with the year and an abbreviated month, and without the day of
            // the month.
            long time = FileSection.truncateToDay(file.getUpdatedTime());
            FileSection section = sectionsByTime.get(time);
            if (section == null) {
                section = FileSection
                        .createStarred(DateUtils.formatDateTime(BinderAppDelegate.getAppContext(),
                                time, DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_NO_MONTH_DAY | DateUtils.FORMAT_ABBREV_MONTH));
                section.setModifiedDate(time);
                sectionsByTime.put(time, section);
                // In TILE mode the new section is kept only in sectionsByTime, so no section row
                // appears in the grid.
                if (sortMode == SortMode.LIST) {
                    items.add(section);
                }
            }

            ret = section;
        }

        return ret;
    }

    /**
     * Remove a folder from the list.
     *
     * @param f {@link Folder2}
     */
    public void removeFolder(final Folder2 f) {
        // Removes only the first matching item and does not notify, so the view changes on the
        // next notify.
        Iterator<FileSection> itor = items.iterator();
        while (itor.hasNext()) {
            FileSection item = itor.next();
            if (item != null && item.isSameEntity(f)) {
                itor.remove();
                break;
            }
        }
    }

    /**
     * Remove a file from the list.
     *
     * @param f {@link BinderFile}
     */
    public void removeFile(final BinderFile f) {
        // After removing the file, it detaches the file from its date section, dropping the
        // section when empty. No notify is sent here.
        synchronized (items) {
            Iterator<FileSection> itor = items.iterator();
            while (itor.hasNext()) {
                FileSection item = itor.next();
                if (item != null && item.isSameEntity(f)) {
                    itor.remove();

                    detachSection(item);
                    break;
                }
            }
        }
    }

    /**
     * Detach the file from its section and remove the section once it has no files left.
     *
     * @param fileSection {@link FileSection}
     */
    private void detachSection(final FileSection fileSection) {
        if (fileSection != null) {
            synchronized (sectionsByTime) {
                final FileSection parent = fileSection.getParent();
                if (parent != null) {
                    parent.removeChildFile(fileSection);
                    if (!parent.hasChildFiles()) {
                        // The section is removed under the same key it was stored with, the
                        // modified time set in getOrCreateSection.
                        sectionsByTime.remove(parent.getModifiedTime());
                        synchronized (items) {
                            items.remove(parent);
                        }
                    }
                }
                // With the parent cleared, detaching the same item a second time does nothing.
                fileSection.setParent(null);
            }
        }
    }

    /**
     * Refresh the list. When some properties of an item are changed, need to call
     * this method to refresh the list.
     */
    public void refresh(Folder2 folder) {
        // The folder argument is not used; the whole list is redrawn.
        super.notifyDataSetChanged();
    }

    /**
     * Update a file into the list. Refresh the list.
     *
     * @param file {@link BinderFile}
     */
    public FileSection updateFile(final BinderFile file) {
        // A file can move only if it is already listed and attached to a date section; otherwise
        // the list is just redrawn. Example: a file in the section keyed 1000 whose new updated
        // time maps to key 2000 is added to section 2000 (created if missing) and removed from
        // 1000. Section 1000 is dropped if it is now empty, and then the list is re-sorted.
        // Returns the item found, or null.
        FileSection ret = null;
        FileSection fs = null, parentFs = null;
        boolean moveFromParent = false;
        Iterator<FileSection> itor = items.iterator();
        while (itor.hasNext()) {
            FileSection item = itor.next();
            if (item != null && item.isSameEntity(file)) {
                ret = item;
                fs = item;
                break;
            }
        }
        FileSection oldParentFs = null;
        if (fs != null) {
            oldParentFs = fs.getParent();
        }
        if (oldParentFs != null) {
            // getOrCreateSection may create a section, and in LIST mode append it to items, before
            // the code checks whether the file moves at all.
            parentFs = getOrCreateSection(file);
        }

        synchronized (sectionsByTime) {
            if (parentFs != null && oldParentFs != null) {
                if (parentFs.getModifiedTime() != oldParentFs.getModifiedTime()) {
                    if (fs != null) {
                        parentFs.addChildFile(fs);
                        fs.setParent(parentFs);

                        oldParentFs.removeChildFile(fs);
                        moveFromParent = true;
                        // Remove empty parent
                        if (!oldParentFs.hasChildFiles()) {
                            sectionsByTime.remove(oldParentFs.getModifiedTime());
                            synchronized (items) {
                                items.remove(oldParentFs);
                            }
                        }
                    }
                }
            }

            // A move needs re-sorting because the file's new section may sit elsewhere in the
            // order. Otherwise a notify is enough to redraw changed properties.
            if (moveFromParent) {
                sortItems();
            } else {
                super.notifyDataSetChanged();
            }
        }

        return ret;
    }

    /**
     * Sort the list
     */
    public void sortItems() {
        // Collections.sort is stable, so items that ITEM_ORDER treats as equal keep their current
        // relative order.
        Collections.sort(items, ITEM_ORDER);
        super.notifyDataSetChanged();
    }

    /**
     * Maps page type 0 to the whiteboard tile 6, types 20 and 60 to the web tile 5, types 30, 40
     * and 70 to the media tile 3, and any other type to the image tile 4, using the labels in
     * createFileViewHolder.
     */
    private int getPageViewType(Page2 page) {
        int viewType = 4;
        int pageType = page.getPageType();
        switch (pageType) {
            case 0:
                viewType = 6;
                break;
            case 20:
            case 60:
                viewType = 5;
                break;
            case 30:
            case 40:
            case 70:
                viewType = 3;
                break;
            default:
                break;
        }

        return viewType;
    }

    /**
     * On tablets the tile is 196 by 233 density-independent units, for example 392 by 466 pixels
     * at density 2. On phones two tiles share the screen width after 20 pixels of padding and 20
     * of spacing: a 1080-pixel width gives (1080 - 20 - 20) / 2 = 520 wide and 618 high.
     */
    private void applyItemLayoutParams(Context context, View itemView) {
        int w = 0;
        int h = 0;
        if (UiUtils.isTablet(context)) {
            w = (int) (196.0f * UiUtils2.getDisplayDensity(context));
            h = (int) (233.0f * UiUtils2.getDisplayDensity(context));
        } else {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
            int screenW = metrics.widthPixels;
            int padding = 20; // left + right;
            int spacing = 20;
            w = (screenW - padding - spacing) / 2;
            // 1.1887755 is 233 divided by 196, so phone tiles keep the tablet tile's aspect ratio.
            h = (int) (w * 1.1887755f);
        }

        itemView.setLayoutParams(new GridLayoutManager.LayoutParams(w, h));
    }

    /**
     * Show or hide the header before the files.
     *
     * @param isShowFilesHeader Whether the files header is shown.
     */
    public void setFilesHeaderShown(boolean isShowFilesHeader) {
        // Writes to the static FILES_HEADER, so every adapter sees the change. It does not notify.
        FileListAdapter.FILES_HEADER.setFolder(isShowFilesHeader);
    }

    /**
     * Check if there is no files folder or file in the binder.
     * @return true if no any file, otherwise false.
     */
    public boolean hasNoFiles() {
        // Returns false at the first item that is not a header, new folder item or date section,
        // so a single folder, the signature folder or a file counts as content. An empty list
        // returns true.
        boolean isAllEmpty = true;
        for(FileSection item : items){
            if(! item.isFoldersHeader() && ! item.isFilesHeader() && ! item.isNewFolderItem() && ! item.isStarred()){
                isAllEmpty = false;
                break;
            }
        }
        return isAllEmpty;
    }
}
