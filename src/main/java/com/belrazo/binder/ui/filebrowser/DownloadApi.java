/*
 * Defines what a file source must provide to the file browser: set-up with a Context, listing
 * entries under a parent, downloading files and cancelling everything. DownloadTask reads getMode
 * to pick its flow. In Synchronous mode it downloads entries one after another on a worker thread.
 * In Asynchronous mode it starts one entry at a time and moves on from onFileFinished.
 */
package com.belrazo.binder.ui.filebrowser;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

public interface DownloadApi {

    enum ExecutionMode {
        Synchronous,
        Asynchronous
    }

    public interface DownloadCallback {

        public void onStatus(String filename, int status, String reason);

        public void onMessage(String filename, String message);

        public void onProgress(String filename, long current, long total);
    }

    public void init(Context context);

    public ArrayList<FileEntry> listFiles(String parent, Object query) throws RequestException;

    public void downloadFile(final FileEntry fileEntry, String appFolder,
                             final DownloadCallback callback) throws DownloadException2;

    /**
     * DownloadTask passes the full target path (folder, slash, entry name) as appFolder and itself
     * as the ProgressListener. A thrown DownloadException makes it count that entry as failed.
     */
    public void downloadFileWithProgress(final FileEntry fileEntry, String appFolder,
                                         ProgressListener progress, Bundle args) throws DownloadException;

    public void cancelAll();

    public ExecutionMode getMode();

    public ExecutionMode getFallbackMode();
}
