/*
 * Lists and downloads files from a Dropbox account, using a DbxClientV2 supplied by
 * DropboxManager, and turns Dropbox metadata into the file browser's FileEntry model. listFiles
 * pages through a folder listing, converts each entry with toFileItem and then moves the folders
 * to the front. downloadFileWithProgress streams a file through ProgressOutputStream, whose
 * callback forwards cumulative byte counts to the listener held in a field. downloadFile saves a
 * small JPEG thumbnail instead. Every method does its network work on the calling thread, and both
 * execution modes report Synchronous.
 */
package com.belrazo.binder.ui.dropbox;

import android.content.Context;
import android.os.Bundle;
import android.webkit.MimeTypeMap;

import com.dropbox.core.DbxDownloader;
import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.ThumbnailFormat;
import com.dropbox.core.v2.files.ThumbnailSize;
import com.belrazo.binder.ui.filebrowser.DownloadApi;
import com.belrazo.binder.ui.filebrowser.DownloadException;
import com.belrazo.binder.ui.filebrowser.DownloadException2;
import com.belrazo.binder.ui.filebrowser.FileEntry;
import com.belrazo.binder.ui.filebrowser.ProgressListener;
import com.belrazo.binder.ui.filebrowser.RequestException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.time.DateFormatUtils;
public class DropboxFileProvider implements DownloadApi {
    /**
     * Set once by the constructor. After DropboxManager signs out it passes null here, and every
     * public operation then fails its parameter check.
     */
    private DbxClientV2 client;
    /**
     * The progress callback reads this field on each write, so a later download call replaces the
     * listener that an earlier stream still reports to.
     */
    private ProgressListener listener = null;

    DropboxFileProvider(DbxClientV2 client) {
        this.client = client;
    }

    /**
     * A null client or path raises RequestException. Any later failure, from the network or from
     * converting an entry, is printed and makes the result null, so callers must handle null as
     * well as an empty list.
     */
    @Override
    public ArrayList<FileEntry> listFiles(String path, final Object originalObject) throws RequestException {
        if ((client == null) || (path == null)) {
            throw new RequestException("INVALID_PARAMETERS");
        }

        ArrayList<FileEntry> fileList;
        try {
            // The root folder is addressed by an empty path.
            if (path.equals("/")) {
                path = "";
            }
            // Collects the entries of the listFolder result and of every continuation page.
            ListFolderResult result = client.files().listFolder(path);
            List<Metadata> metadatas = new ArrayList<>(result.getEntries());
            // Dropbox returns a folder in pages. The loop follows each cursor until getHasMore is
            // false, so a large folder is fully listed before any entry is converted.
            while (result.getHasMore()) {
                result = client.files().listFolderContinue(result.getCursor());
                metadatas.addAll(result.getEntries());
            }
            fileList = new ArrayList<>();
            fileList.clear();
            for (Metadata ent : metadatas) {
                FileEntry item = toFileItem(ent);
                fileList.add(item);
            }
            // Runs after conversion because it reads the folder flag that toFileItem sets.
            moveFoldersFirst(fileList);
        } catch (Exception e) {
            e.printStackTrace();
            fileList = null;
        }
        return fileList;
    }

    /**
     * Both this mode and the fallback mode report Synchronous, because these methods block their
     * caller until the network work finishes.
     */
    @Override
    public DownloadApi.ExecutionMode getMode() {
        return DownloadApi.ExecutionMode.Synchronous;
    }

    @Override
    public DownloadApi.ExecutionMode getFallbackMode() {
        return DownloadApi.ExecutionMode.Synchronous;
    }

    /**
     * Needs no setup: the client arrives through the constructor.
     */
    @Override
    public void init(Context context) {
    }

    /**
     * Downloads a file to the destination path and reports the progress.
     */
    @Override
    public void downloadFileWithProgress(FileEntry fileEntry, String destinationPath, final ProgressListener listener, Bundle options) throws DownloadException {

        // The listener is stored before the parameter check, so even a call that throws
        // INVALID_PARAMETERS replaces the listener that the callback uses.
        this.listener = listener;
        if ((client == null) || (fileEntry == null) || (destinationPath == null)) {
            throw new DownloadException("INVALID_PARAMETERS");
        }


        FileOutputStream originalOut = null;
        DbxDownloader<FileMetadata> downloader = null;
        try {
            File outputFile = new File(destinationPath);
            // Opening the output creates or truncates the destination before any network call, so
            // a failed download can leave an empty or partial file there.
            originalOut = new FileOutputStream(outputFile);
            downloader = client.files().download(fileEntry.downloadPath);
            // The size comes from the file's metadata, which is available before the body is read,
            // and becomes the total sent with every report. For example, a 4096-byte file written
            // in two 2048-byte chunks reports (2048, 4096) and then (4096, 4096).
            long total = downloader.getResult().getSize();
            ProgressOutputStream progressOut = new ProgressOutputStream(total, originalOut, new ProgressOutputStream.ProgressCallback() {
                @Override
                public void onProgress(long progress, long total) {
                    // Reads the field rather than the parameter, so a null listener simply
                    // suppresses reports.
                    if (DropboxFileProvider.this.listener != null) {
                        DropboxFileProvider.this.listener.onProgress(progress, total);
                    }
                }
            });
            downloader.download(progressOut);
            progressOut.flush();
            // Closing a FileOutputStream a second time has no effect, so the close in finally is
            // harmless here and still releases the file when an exception skips this line.
            originalOut.close();

        } catch (DbxException e) {
            // Dropbox and I/O failures are both rethrown as DownloadException with only the
            // message, so the original cause and its stack are not kept.
            throw new DownloadException(e.getMessage());
        } catch (IOException e) {
            throw new DownloadException(e.getMessage());
        } finally {
            // Closing the downloader releases its HTTP response. Failures while closing are
            // ignored so they cannot replace an exception that is already in flight.
            if (downloader != null) {
                try {
                    downloader.close();
                } catch (Exception ignore) {
                }
            }
            if (originalOut != null) {
                try {
                    originalOut.close();
                } catch (IOException ignore) {
                }
            }
        }

    }

    @Override
    public void downloadFile(FileEntry fileEntry, String destinationPath, DownloadApi.DownloadCallback callback) throws DownloadException2 {
        // Invalid parameters throw DownloadException2. Every other failure is only printed, so the
        // call returns normally and the destination may be empty or partial.
        if ((client == null) || (fileEntry == null) || (destinationPath == null)) {
            throw new DownloadException2("INVALID_PARAMETERS");
        }
        FileOutputStream originalOut = null;
        try {
            File outputFile = new File(destinationPath);
            originalOut = new FileOutputStream(outputFile);
            // Fetches a 32x32 JPEG thumbnail of the entry at fileEntry.path, not the file's
            // contents, and writes it straight to the destination without progress reports.
            client.files().getThumbnailBuilder(fileEntry.path).withFormat(ThumbnailFormat.JPEG).withSize(ThumbnailSize.W32H32).
                    download(originalOut);
            originalOut.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (originalOut != null) {
                try {
                    originalOut.close();
                } catch (IOException ignore) {
                }
            }
        }
    }

    /**
     * Does nothing, so a running download ends only when it finishes or fails.
     */
    @Override
    public void cancelAll() {

    }


    // Moves folders to the front of the list, keeping their relative order.
    private void moveFoldersFirst(ArrayList<FileEntry> fileList) {
        // first marks where the next folder goes; every index below it already holds a folder.
        int first = 0;
        for (int i = 0; i < fileList.size(); i++) {
            if (fileList.get(i).folder) {
                if (i != first) {
                    FileEntry tempFolder = fileList.get(i);
                    // Inserting at first shifts the folder from i to i + 1, which is why the
                    // removal uses i + 1. For example, [f1, d1, f2, d2] becomes [d1, f1, f2, d2]
                    // and then [d1, d2, f1, f2].
                    fileList.add(first, tempFolder);
                    fileList.remove(i + 1);
                }
                // Counting every folder, including one already in place, keeps first just past the
                // block of folders.
                first++;
            }
        }
    }

    /**
     * Folder entries get only name, type, folder flag and path. Their downloadPath, size, date and
     * MIME fields keep the FileEntry defaults.
     */
    private FileEntry toFileItem(Metadata metadata) {
        FileEntry fileItem = new FileEntry();
        fileItem.name = metadata.getName();
        if (metadata instanceof FolderMetadata) {
            FolderMetadata folderMetadata = (FolderMetadata) metadata;
            fileItem.type = FileEntry.EntryType.ENTRY_FOLDER;
            fileItem.folder = true;
            // Paths use the lowercased form from the Dropbox metadata, and that form is what later
            // listFiles and download calls send back.
            fileItem.path = folderMetadata.getPathLower();
        } else {
            FileMetadata fileMetadata = (FileMetadata) metadata;
            fileItem.type = FileEntry.EntryType.ENTRY_FILE;
            fileItem.folder = false;
            fileItem.modifiedDate = formatDate(fileMetadata.getServerModified());
            fileItem.path = fileMetadata.getPathLower();
            fileItem.lowerPath = fileMetadata.getPathLower();
            fileItem.size = fileMetadata.getSize();
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            // The extension is the text after the last dot: "notes.tar.gz" gives "gz". A name with
            // no dot gives the whole name, because lastIndexOf returns -1 and the substring then
            // starts at 0.
            String extension = fileMetadata.getName().substring(fileMetadata.getName().lastIndexOf(".") + 1);
            String type = mime.getMimeTypeFromExtension(extension);
            fileItem.mimeType = type;
            // An extension that maps to no MIME type leaves mimeType null and isImage false.
            if (type != null && type.startsWith("image/")) {
                fileItem.isImage = true;
            } else {
                fileItem.isImage = false;
            }
            fileItem.isWeb = false;
            fileItem.downloadable = true;
            fileItem.downloadPath = fileMetadata.getPathLower();
        }
        return fileItem;
    }

    private static final DateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);

    /**
     * Returns "" for a null date or for any formatting failure. Otherwise the date is formatted to
     * the minute with the "yyyy-MM-dd HH:mm" pattern in the default time zone.
     */
    private String formatDate(Date modified_date) {
        String modifiedDate = "";
        try {
            if (modified_date == null)
                modifiedDate = "";
            else
                modifiedDate = DateFormatUtils.format(modified_date, "yyyy-MM-dd HH:mm");
        } catch (Exception ignore) {
        }
        return modifiedDate;
    }


}
