/*
 * Lists a Google Drive folder and downloads files from it for the file browser, through the
 * DownloadApi interface. listFiles requests Drive's file list page by page and hands all results
 * to appendEntries, which turns each Drive file into a FileEntry and then moves folders ahead of
 * files. downloadFileWithProgress fetches a file by its id through MediaHttpDownloader, and the
 * inner listener forwards chunk progress to the ProgressListener stored by that call. downloadFile
 * fetches the entry's webLink with a plain authorized GET instead. Only listFiles builds a missing
 * Drive service from GoogleDriveManager, so a source created with a null service rejects downloads
 * with INVALID_PARAMETERS until a listing has run.
 */
package com.belrazo.drive;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.media.MediaHttpDownloader;
import com.google.api.client.googleapis.media.MediaHttpDownloaderProgressListener;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpResponse;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.filebrowser.DownloadApi;
import com.belrazo.binder.ui.filebrowser.DownloadException;
import com.belrazo.binder.ui.filebrowser.FileEntry;
import com.belrazo.binder.ui.filebrowser.ProgressListener;
import com.belrazo.binder.ui.filebrowser.RequestException;
import com.belrazo.binder.ui.filebrowser.DownloadException2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.time.DateFormatUtils;
public class GoogleDriveFileSource implements DownloadApi {
    /**
     * The quoted 'Z' is matched as a literal and no time zone is set, so parsing and
     * DateFormatUtils.format both use the device zone and the digits pass through unchanged, e.g.
     * T14:05:09.123Z shows as 14:05.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    private Drive driveService = null;
    /**
     * One listener serves every download from this source and reads progressNotifier when it
     * fires, so progress goes to whichever notifier the latest downloadFileWithProgress call
     * stored.
     */
    private GoogleDriveFileSource.DownloadProgressListener progressListener = new GoogleDriveFileSource.DownloadProgressListener();
    /**
     * Replaced at the start of each downloadFileWithProgress call, even one that then fails its
     * parameter check, and never cleared afterwards.
     */
    private ProgressListener progressNotifier = null;

    /**
     * api may be null: GoogleDriveManager passes its current service, which stays null until
     * buildDriveService runs.
     */
    GoogleDriveFileSource(Drive api) {
        this.driveService = api;
    }

    @Override
    public ArrayList<FileEntry> listFiles(String path, Object originalObject) throws RequestException {
        // A source created before the service existed picks it up here, but only once the manager
        // has been marked logged in.
        if(this.driveService == null && GoogleDriveManager.getInstance().isLoggedIn()) {
            GoogleDriveManager.getInstance().buildDriveService();
            this.driveService = GoogleDriveManager.getInstance().getDriveService();
        }

        // A null service (not logged in) or a null path leads to INVALID_PARAMETERS below.
        if(this.driveService != null && path != null) {
            List<com.google.api.services.drive.model.File> files = new ArrayList<>();

            try {
                Drive.Files.List request = this.driveService.files().list();
                // The root "/" sends no query, so Drive returns every file the account can see
                // rather than only the root's children.
                if(!path.equals("/")) {
                    // escape the folder id for the Drive query string
                    request.setQ("\'" + path.replace("\\", "\\\\").replace("'", "\\'") + "\' in parents");
                }

                String pageToken = null;

                // Pages of 10 are fetched until Drive returns no nextPageToken, so 25 files take
                // three requests (10, 10, 5) and every page is gathered before any conversion.
                do {
                    // The fields mask limits each response to the token and the file properties
                    // that appendEntries reads.
                    FileList result = request.setPageSize(Integer.valueOf(10)).setFields("nextPageToken, files(id, name, thumbnailLink, mimeType, modifiedTime, size, hasThumbnail,webContentLink)").setPageToken(pageToken).execute();
                    files.addAll(result.getFiles());
                    pageToken = result.getNextPageToken();
                } while(pageToken != null);
            } catch (Exception e) {
                // For a UserRecoverableAuthIOException failure, the intent it carries is launched with code 1001, which the
                // fragment's onActivityResult handles. The listing still fails with ERROR.
                if(e instanceof UserRecoverableAuthIOException) {
                    Activity activity = BinderAppDelegate.getTopActivity();
                    activity.startActivityForResult(((UserRecoverableAuthIOException)e).getIntent(), 1001);
                }

                e.printStackTrace();
                // Any failure, even on a later page, discards the pages already fetched.
                throw new RequestException("ERROR");
            }

            ArrayList<FileEntry> fileList = new ArrayList<>();
            fileList.clear();
            this.appendEntries(fileList, files);
            return fileList;
        } else {
            throw new RequestException("INVALID_PARAMETERS");
        }
    }

    @Override
    public DownloadApi.ExecutionMode getMode() {
        return DownloadApi.ExecutionMode.Synchronous;
    }

    @Override
    public void downloadFileWithProgress(FileEntry file, String localPath, ProgressListener notify, Bundle args) throws DownloadException {
        // Stored before validation, so even a call that fails sets the notifier used by later
        // progress events.
        this.progressNotifier = notify;
        if(this.driveService != null && file != null && localPath != null) {
            File fileAdress = new File(localPath);
            // FileOutputStream creates or truncates the target before the request starts. It is
            // closed whether the download succeeds or fails.
            try (FileOutputStream outputStream = new FileOutputStream(fileAdress)) {
                // fileId is set by appendEntries, and only for entries it marks with
                // hasDownloadUrl.
                Drive.Files.Get get = this.driveService.files().get(file.fileId);
                MediaHttpDownloader downloader = get.getMediaHttpDownloader();
                // With direct download off, the downloader fetches ranges of 102400 bytes and
                // fires the listener after each one, so a 350000-byte file takes four requests.
                downloader.setDirectDownloadEnabled(false);
                downloader.setChunkSize(102400);
                downloader.setProgressListener(this.progressListener);
                downloader.download(get.buildHttpRequestUrl(), outputStream);
            } catch (IOException e) {
                // The target file was already truncated and keeps whatever bytes arrived before
                // the IOException.
                e.printStackTrace();
                throw new DownloadException("ERROR");
            }
        } else {
            throw new DownloadException("INVALID_PARAMETERS");
        }
    }

    @Override
    public DownloadApi.ExecutionMode getFallbackMode() {
        return DownloadApi.ExecutionMode.Synchronous;
    }

    @Override
    public void downloadFile(FileEntry file, String localPath, DownloadApi.DownloadCallback listener) throws DownloadException2 {
        // The request comes from the Drive service's request factory, so the credential's
        // authorization applies to this GET too. The callback is not used here; success is a
        // normal return and failure is DownloadException2.
        if(this.driveService != null && file != null && localPath != null) {
            File fileThumb = new File(localPath);
            try (FileOutputStream outputStream = new FileOutputStream(fileThumb)) {
                // webLink is the webContentLink that appendEntries sets only when hasWebLink is
                // true.
                HttpResponse resp = this.driveService.getRequestFactory().buildGetRequest(new GenericUrl(file.webLink)).execute();
                try (InputStream inStream = resp.getContent()) {
                byte[] buffer = new byte[4096];

                int len;
                // Copies in 4096-byte blocks until read reports end of stream with -1.
                while((len = inStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, len);
                }
                }
            } catch (IOException e) {
                // Unlike the other two paths, no stack trace is printed before the exception is
                // thrown.
                throw new DownloadException2("ERROR");
            }
        } else {
            throw new DownloadException2("INVALID_PARAMETERS");
        }
    }

    @Override
    public void init(Context context) {
    }

    /**
     * Does nothing, so an ongoing synchronous download cannot be stopped through this call.
     */
    @Override
    public void cancelAll() {
    }

    /**
     * Converts each Drive file to a FileEntry in response order, then reorders the whole list. An
     * empty result adds nothing and skips the sort.
     */
    private void appendEntries(ArrayList<FileEntry> fileList, List<com.google.api.services.drive.model.File> result) {
        if(result.size() > 0) {
            Iterator<com.google.api.services.drive.model.File> iterator = result.iterator();

            while(iterator.hasNext()) {
                com.google.api.services.drive.model.File file = iterator.next();
                FileEntry fileEntry = new FileEntry();
                String mimeType = file.getMimeType();
                // The Drive id serves as the entry path, which is what listFiles puts in its
                // parents query when the user opens a folder.
                fileEntry.path = file.getId();
                fileEntry.name = file.getName();
                // Folders get only path, name, folder and type; size, date and link fields keep
                // their FileEntry defaults.
                if(mimeType.equals("application/vnd.google-apps.folder")) {
                    fileEntry.folder = true;
                    fileEntry.type = FileEntry.EntryType.ENTRY_FOLDER;
                } else {
                    // A missing size is stored as 0.
                    Long size = file.getSize();
                    if(size != null) {
                        fileEntry.size = file.getSize();
                    } else {
                        fileEntry.size = 0L;
                    }

                    fileEntry.mimeType = file.getMimeType();
                    fileEntry.folder = false;
                    fileEntry.exportable = false;
                    fileEntry.modifiedDate = this.formatDate(file.getModifiedTime().toString());
                    fileEntry.type = FileEntry.EntryType.ENTRY_FILE;
                    // Stays null even though thumbnailLink is requested in the fields mask.
                    fileEntry.thumbnailUrl = null;
                    // hasWebLink requires a non-empty link, while the check below only requires
                    // non-null, so an empty link gives hasDownloadUrl true but hasWebLink false.
                    if(file.getWebContentLink() != null && !file.getWebContentLink().isEmpty()) {
                        fileEntry.webLink = file.getWebContentLink();
                        fileEntry.hasWebLink = true;
                    } else {
                        fileEntry.hasWebLink = false;
                    }

                    // Google Docs, Slides and Sheets are offered as PDF
                    if("application/vnd.google-apps.document".equals(mimeType) || "application/vnd.google-apps.presentation".equals(mimeType) || "application/vnd.google-apps.spreadsheet".equals(mimeType)) {
                        // For these types a non-empty id marks the entry downloadable and
                        // switches it to PDF, for example "Report" becomes "Report.pdf".
                        if(file.getId() != null) {
                            String pdfDownloadUrl = file.getId();
                            if(!TextUtils.isEmpty(pdfDownloadUrl)) {
                                fileEntry.fileId = pdfDownloadUrl;
                                fileEntry.hasDownloadUrl = true;
                                fileEntry.mimeType = "application/pdf";
                                fileEntry.name = fileEntry.name + ".pdf";
                            } else {
                                // An empty id clears the flag and the id; a null id skips both
                                // branches, so both fields keep their FileEntry defaults.
                                fileEntry.hasDownloadUrl = false;
                                fileEntry.fileId = null;
                            }
                        }
                    } else if(file.getWebContentLink() != null) {
                        fileEntry.hasDownloadUrl = true;
                        fileEntry.fileId = file.getId();
                    } else {
                        fileEntry.hasDownloadUrl = false;
                        fileEntry.fileId = null;
                    }
                }

                fileList.add(fileEntry);
            }

            this.sortFoldersFirst(fileList);
        }

    }

    /**
     * Moves folders ahead of files in place and keeps the order within each group, with j counting
     * the folders placed so far. Each folder found at i is inserted at j, and its old copy, now
     * shifted to i+1, is removed. For [f1, D1, f2, D2], D1 goes to index 0, giving [D1, f1, f2,
     * D2], and then D2 goes to index 1, giving [D1, D2, f1, f2].
     */
    private void sortFoldersFirst(ArrayList<FileEntry> files) {
        int j = 0;

        for(int i = 0; i < files.size(); ++i) {
            if(files.get(i).folder) {
                if(i != j) {
                    FileEntry tempFolder = files.get(i);
                    files.add(j, tempFolder);
                    files.remove(i + 1);
                }

                ++j;
            }
        }

    }

    /**
     * Null or empty input returns "" without parsing.
     */
    private String formatDate(String modified_date) {
        String formatted = "";
        if(!TextUtils.isEmpty(modified_date)) {
            try {
                Date date = DATE_FORMAT.parse(modified_date);
                formatted = DateFormatUtils.format(date, "yyyy-MM-dd HH:mm");
            } catch (ParseException e) {
                // unparsable dates are shown as empty
            }
        }

        return formatted;
    }

    private class DownloadProgressListener implements MediaHttpDownloaderProgressListener {
        @Override
        public void progressChanged(MediaHttpDownloader mediaHttpDownloader) throws IOException {
            if(mediaHttpDownloader != null) {
                // States other than in-progress and complete, such as not started, report nothing.
                switch(mediaHttpDownloader.getDownloadState()) {
                    case MEDIA_IN_PROGRESS:
                        // The value from getProgress() is scaled by 100 and truncated, so 0.456 reports 45;
                        // the total is always 100.
                        double percent = mediaHttpDownloader.getProgress() * 100.0D;
                        if(GoogleDriveFileSource.this.progressNotifier != null) {
                            GoogleDriveFileSource.this.progressNotifier.onProgress((long)percent, 100L);
                        }
                        break;
                    case MEDIA_COMPLETE:
                        if(GoogleDriveFileSource.this.progressNotifier != null) {
                            // Completion always reports 100 of 100, even when the last chunk
                            // update was lower.
                            GoogleDriveFileSource.this.progressNotifier.onProgress(100L, 100L);
                        }
                        break;
                    default:
                        break;
                }

            }
        }
    }
}
