package com.belrazo.binder.ui.files;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Folder2;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.Resource;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.util.FileEntityUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Binder File section item
 */
public class FileSection<T extends EntityBase> {
    /**
     * Only sections made by forFile set this flag, which isEditable depends on.
     */
    private boolean fromFile; //true if created for a file
    private boolean folder; //is a folder?
    private boolean foldersHeader; // is the Folders header?
    private boolean filesHeader; // is the Files header?
    private boolean starred; // is folder for Starred files?
    private boolean newFolderItem; // is the New Folder item?
    private boolean viewModelSwitch; // need show view mode switch?
    private boolean signIndicator; // need show sign indicator?
    private FileSection parent; // parent
    private T entity; //entity associated with folder/file. Can be null
    private String title; //title of the folder
    /**
     * A modifiedDate of -1 means unset, so getModifiedTime falls back to the entity's time.
     * lastSignModifiedTime defaults to 0.
     */
    private long modifiedDate = -1L, lastSignModifiedTime; //last modified time, -1 if not set
    /**
     * Holds BinderFile children only, keyed by item id. A child with an id already present
     * replaces the earlier one.
     */
    private Map<String, FileSection> childFiles = new HashMap<>();

    private FileSection() {
    }

    private FileSection(String title) {
        this.title = title;
    }

    public static FileSection createFoldersHeader(String title) {
        FileSection fs = new FileSection(title);
        fs.foldersHeader = true;
        fs.setFolder(true);
        return fs;
    }

    public static FileSection createFilesHeader(String title) {
        FileSection fs = new FileSection(title);
        fs.filesHeader = true;
        // The files header and starred sections are not folders; the other sections made here are.
        fs.setFolder(false);
        return fs;
    }

    public static FileSection createNewFolderItem(String title) {
        FileSection fs = new FileSection(title);
        fs.setFolder(true);
        fs.newFolderItem = true;
        return fs;
    }

    public static FileSection createStarred(String title) {
        FileSection fs = new FileSection(title);
        fs.setFolder(false);
        fs.starred = true;
        return fs;
    }

    public static FileSection createSignFolder(String title) {
        FileSection fs = new FileSection(title);
        fs.setFolder(true);
        Folder2 folder = new Folder2();
        // isSignFolder matches on this item id, so the two strings must stay equal.
        folder.setItemId("sign_folder");
        fs.entity = folder;
        return fs;
    }

    public FileSection getParent() {
        return parent;
    }

    public void setParent(FileSection parent) {
        this.parent = parent;
    }

    public void addChildFile(FileSection child) {
        // A null child, or a child whose entity is not a BinderFile, is silently ignored.
        if (child != null) {
            EntityBase childEntity = child.getEntity();
            if (childEntity instanceof BinderFile) {
                childFiles.put(childEntity.getItemId(), child);
            }
        }
    }

    public void removeChildFile(FileSection child) {
        if (child != null) {
            EntityBase childEntity = child.getEntity();
            if (childEntity instanceof BinderFile) {
                childFiles.remove(childEntity.getItemId());
            }
        }
    }

    public boolean hasChildFiles() {
        return !childFiles.isEmpty();
    }

    public void setModifiedDate(long modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public boolean isFoldersHeader() {
        return foldersHeader;
    }

    public boolean isFilesHeader() {
        return filesHeader;
    }

    public boolean isNewFolderItem() {
        return newFolderItem;
    }

    public boolean isStarred() {
        return starred;
    }

    public boolean isSignFolder() {
        return entity != null && entity.getItemId() != null && entity.getItemId().equals("sign_folder");
    }

    public boolean isSignature() {
        return entity != null && entity instanceof SignatureFile;
    }

    public boolean isSignatureDone() {
        if (isSignature()) {
            // Only a SignatureFile whose sign status equals 30 counts as done.
            return ((SignatureFile)entity).getStatus() == 30;
        }
        return false;
    }

    public boolean isSignIndicator() {
        return signIndicator;
    }

    public void setSignIndicator(boolean value) {
        signIndicator = value;
    }

    public void setLastSignModifiedTime(long lastSignModifiedTime) {
        this.lastSignModifiedTime = lastSignModifiedTime;
    }

    public void setViewModelSwitch(boolean viewModelSwitch) {
        this.viewModelSwitch = viewModelSwitch;
    }

    public boolean isViewModelSwitch() {
        return viewModelSwitch;
    }

    /**
     * Create new FileSection with folder, or null if folder is null
     */
    public static FileSection forFolder(Folder2 folder) {
        if (folder == null) {
            return null;
        }

        FileSection section = new FileSection();
        section.setFolder(true);
        section.entity = folder;
        return section;
    }

    /**
     * Create new FileSection with file, or null if file is null
     */
    public static FileSection forFile(BinderFile file) {
        if (file == null) {
            return null;
        }

        FileSection section = new FileSection();
        section.entity = file;
        section.fromFile = true;
        return section;
    }

    public long getModifiedTime() {
        // The sign folder always reports lastSignModifiedTime, even if setModifiedDate was called.
        if (isSignFolder()) {
            return lastSignModifiedTime;
        }

        // Calling setModifiedDate(-1) restores the fallback to the entity's updated time.
        if (modifiedDate != -1L) return modifiedDate;

        if (entity instanceof Folder2) {
            Folder2 folder = (Folder2) entity;
            return folder.getUpdatedTime();
        } else if (entity instanceof BinderFile) {
            BinderFile file = (BinderFile) entity;
            return file.getUpdatedTime();
        }

        // A null entity, or one that is neither Folder2 nor BinderFile, gives 0.
        return 0L;
    }

    /**
     * Get associated Page's name
     */
    public String getPageName() {
        // Returns null for a file with no first page and for any other entity type.
        String res = null;
        if (entity instanceof BinderFile) {
            Page2 page = ((BinderFile) entity).getFirstPage();
            if (page != null) {
                res = page.getName();
            }
        } else if (entity instanceof Page2) {
            res = ((Page2) entity).getName();
        }

        return res;
    }

    /**
     * Get File Resource
     */
    public Resource getSourceInfo() {
        if (entity instanceof BinderFile) {
            return ((BinderFile) entity).getOriginalResource();
        }

        return null;
    }

    public T getEntity() {
        return entity;
    }

    public boolean isFolder() {
        return folder;
    }

    public void setFolder(boolean f) {
        folder = f;
    }

    /**
     * Get title if it's defined or entity title instead.
     */
    public String getDisplayName() {
        // A null or empty title counts as unset.
        if (!TextUtils.isEmpty(this.title)) {
            return this.title;
        }

        return FileEntityUtils.getEntityTitle(this.entity);
    }

    public boolean isEditable() {
        //Only a section created for a file whose entity is not locked
        return fromFile && isNotLocked();
    }

    /**
     * Check if entity is not locked
     */
    private boolean isNotLocked() {
        if (entity instanceof Page2) {
            return !((Page2) entity).isLocked();
        }

        if (entity instanceof BinderFile) {
            return !((BinderFile) entity).isLocked();
        }

        // A null entity, or one that is neither Page2 nor BinderFile, counts as unlocked.
        return true;
    }

    /**
     * Check if entities same
     */
    public boolean isSameEntity(T entity) {
        // Always false when this section has no entity, even if the argument is null.
        return this.entity != null && this.entity.equals(entity);
    }

    public boolean isCompleted() {
        if (entity instanceof BinderFile) {
            BinderFile file = (BinderFile) entity;
            // A locked file counts as completed whatever its status. Entities that are not files
            // are always completed. Status 0 means no upload is tracked: the file came from the
            // server as it is.
            return file.isLocked() || (file.getStatus() == 30) || (file.getStatus() == 0);
        }

        return true;
    }

    /**
     * True while the file's upload runs (status 10, set from FILE_UPLOAD events).
     */
    public boolean isUploading() {
        return entity instanceof BinderFile && ((BinderFile) entity).getStatus() == 10;
    }

    public float getProgress() {
        if (entity instanceof BinderFile) {
            return ((BinderFile) entity).getProgressPercent();
        }

        // Entities that are not files report full progress.
        return 100f;
    }

    public Page2 getFirstPage() {
        if (entity instanceof BinderFile) {
            BinderFile file = (BinderFile) entity;
            return file.getFirstPage();
        }

        if (entity instanceof Page2) {
            return (Page2) entity;
        }

        return null;
    }

    /**
     * Check if you can modify section object
     */
    public boolean canModify() {
        // A null entity, or an entity of any other type, cannot be modified.
        boolean valid = false;

        if (entity instanceof BinderFile) {
            valid = ((BinderFile) entity).canModify();
        } else if (entity instanceof Page2) {
            valid = ((Page2) entity).canModify();
        } else if (entity instanceof Folder2) {
            valid = ((Folder2) entity).canModify();
        }

        return valid;
    }

    /**
     * @param currentDate Current Date in milliseconds
     * @return Returns the time in milliseconds truncated down to the start of its month
     */
    public static long truncateToDay(long currentDate) {
        // Calendar.getInstance uses the default time zone, so the result depends on the device
        // setting.
        Calendar calendar = Calendar.getInstance();

        calendar.setTimeInMillis(currentDate);

        int minSeconds = calendar.getActualMinimum(Calendar.SECOND);
        int minMilliSeconds = calendar.getActualMinimum(Calendar.MILLISECOND);

        // Any instant in a month maps to day 1 of that month at 00:00:00.000. For example, the
        // 15th at 14:30:05.250 becomes the 1st at 00:00:00.000 of the same month.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
        calendar.set(Calendar.HOUR_OF_DAY, calendar.getActualMinimum(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, calendar.getActualMinimum(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, minSeconds);
        calendar.set(Calendar.MILLISECOND, minMilliSeconds);

        return calendar.getTimeInMillis();
    }
}
