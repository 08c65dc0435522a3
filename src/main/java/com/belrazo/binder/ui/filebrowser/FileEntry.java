package com.belrazo.binder.ui.filebrowser;

/**
 * One row of the file browser: a folder, drive or file of the current source. Each DownloadApi
 * fills the fields it knows; path and source are handed back to it when a folder is opened.
 */
public class FileEntry {

    public enum EntryType {
        ENTRY_FOLDER,
        ENTRY_FILE,
        ENTRY_DRIVE
    }

    public EntryType type = EntryType.ENTRY_FILE;
    public String name;
    /**
     * What the source lists a folder by: a path, or a folder id for Drive.
     */
    public String path;
    public String lowerPath;
    public String downloadPath;
    public String localPath;
    public String thumbnailPath;
    public String thumbnailUrl;
    public String webLink;
    public String fileId;
    public String mimeType;
    public String extension;
    /**
     * Shown after the size in the list.
     */
    public String modifiedDate;
    public long size;
    public boolean folder;
    /**
     * Every entry can be picked unless its source says otherwise.
     */
    public boolean selectable = true;
    public boolean checked;
    public boolean hasThumbnail;
    public boolean hasWebLink;
    public boolean hasDownloadUrl;
    public boolean downloadable;
    public boolean exportable;
    public boolean shareable;
    public boolean isImage;
    public boolean isWeb;
    /**
     * The source's own object for this entry (an agent's Folder3).
     */
    public Object source;

    public boolean isFolder() {
        return folder;
    }
}
