/*
 * Downloads a list of FileEntry items into an app data folder through a DownloadApi, shows a
 * cancelable progress dialog, and reports the outcome to a DownloadListener. start picks the flow
 * from the API's mode. Synchronous mode runs every entry in order on an AsyncTask worker, and the
 * worker's progress values drive the dialog. Asynchronous mode shows the dialog itself, starts the
 * first entry, and starts each later entry from onFileFinished. Both flows go through
 * downloadEntry, which refuses target paths outside the folder, and both stop on the cancelled
 * flag that the dialog's cancel listener sets.
 */
package com.belrazo.binder.ui.filebrowser;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;

import com.belrazo.binder.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Executors;

/**
 * Acts both as the dialog's cancel listener and as the ProgressListener handed to the API for each
 * file.
 */
public class DownloadTask implements DialogInterface.OnCancelListener, ProgressListener {

    private DownloadListener listener;
    private DownloadApi api;
    private Context context;
    private ProgressDialog progressDialog = null;
    private String appDataFolder;
    private String errorMessage = "";
    private List<FileEntry> downloadList;
    private boolean cancelled = false;
    /**
     * Used only by the synchronous worker to build the "n/total" dialog title; remaining counts
     * down as files change.
     */
    private int total, remaining;
    /**
     * Percent of the current file. A drop from lastProgress to a lower currentProgress is taken to
     * mean the next file has started.
     */
    private long lastProgress, currentProgress;
    private DownloadWorker worker = null;
    private List<String> downloadedPaths;
    private final Bundle args;
    /**
     * Set only in asynchronous mode, so onFileFinished must not run unless start took that branch.
     */
    private Queue<FileEntry> pendingFiles = null;
    private boolean indeterminate = false;

    public interface DownloadListener {

        public void onSuccess(List<String> paths);

        public void onDownloadError(String error);
    }

    public DownloadTask(Context context, DownloadApi api, String appDataFolder,
                        List<FileEntry> downloadList, DownloadListener listener, Bundle extras) {
        this.api = api;
        this.appDataFolder = appDataFolder;
        this.downloadList = downloadList;
        this.listener = listener;
        this.downloadedPaths = new ArrayList<String>();
        this.context = context;
        this.args = extras;
    }

    public void setIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;
    }

    /**
     * Does nothing when api is null. In asynchronous mode an empty list shows no dialog and calls
     * no listener method.
     */
    public void start() {
        if (api != null) {
            if (api.getMode() == DownloadApi.ExecutionMode.Synchronous) {
                // Each start creates its own cached thread pool to run the worker.
                worker = (DownloadWorker) new DownloadWorker()
                        .executeOnExecutor(Executors.newCachedThreadPool());
            } else if (api.getMode() == DownloadApi.ExecutionMode.Asynchronous) {
                pendingFiles = new LinkedList<FileEntry>();
                pendingFiles.addAll(downloadList);
                if (!pendingFiles.isEmpty()) {
                    lastProgress = currentProgress = 0;
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setIndeterminate(indeterminate);
                    progressDialog.setTitle(context.getString(R.string.Downloading));
                    progressDialog.setMax(100);
                    progressDialog.setProgress(0);
                    progressDialog.setCancelable(true);
                    progressDialog.setOnCancelListener(this);

                    progressDialog.show();

                    // A rejected first entry counts as finished with failure, which moves straight
                    // on to the next pending entry.
                    if (!downloadEntry(pendingFiles.poll())) {
                        onFileFinished(true);
                    }
                }
            }
        }
    }

    /**
     * Returns false and sets errorMessage to the entry name when the path escapes the folder or
     * the API throws. The path is added to downloadedPaths before the call, so a path whose
     * download then throws is still on the list.
     */
    private boolean downloadEntry(FileEntry fileEntry) {
        String path = appDataFolder + "/" + fileEntry.name;
        if (!isInsideFolder(appDataFolder, path)) {
            errorMessage = fileEntry.name;
            return false;
        }
        downloadedPaths.add(path);

        try {
            api.downloadFileWithProgress(fileEntry, path, this, args);
            return true;
        } catch (DownloadException exception) {
            errorMessage = fileEntry.name;
            return false;
        }
    }

    /**
     * Compares canonical paths, which resolve ".." and symlinks. Example: folder /data/app with
     * name "../x" resolves to /data/x, which lacks the prefix "/data/app/", so the result is
     * false. The trailing separator stops /data/app2/x from matching /data/app. Any IOException
     * gives false.
     */
    private static boolean isInsideFolder(String folder, String path) {
        try {
            String base = new File(folder + "/").getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Sets the flag first so onFileFinished and the worker loop stop. Progress -1 makes
        // updateProgress dismiss the dialog. The listener gets "Cancel" in both modes.
        lastProgress = 0;
        cancelled = true;
        if (worker != null) {
            worker.reportProgress(-1);
            worker.cancel(true);
        }
        listener.onDownloadError("Cancel");
    }

    @Override
    public void onProgress(long current, long total) {
        // Percent of the current file: 512 of 2048 gives 25. A zero total counts as complete.
        currentProgress = total == 0 ? 100 : (current * 100) / total;
        // In asynchronous mode worker is null, so the percentage is only stored, and the dialog
        // moves forward by whole files in onFileFinished.
        if (worker != null) {
            worker.reportProgress(currentProgress);
        }
    }

    /**
     * In asynchronous mode the flag alone stops later entries from starting; the current file is
     * not interrupted here.
     */
    public void cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
        if (worker != null) {
            worker.cancel(mayInterruptIfRunning);
        }
    }

    /**
     * Dialog progress counts finished files over the whole list: 3 files with 1 pending gives
     * (3-1)*100/3 = 66. A rejected next entry recurses with failed=true, so the final report
     * reflects only the last call's flag. Success reports null paths, not downloadedPaths. When
     * cancelled, the dialog closes without a second listener call, because onCancel has already
     * reported.
     */
    public void onFileFinished(boolean failed) {
        progressDialog.setProgress(((downloadList.size() - pendingFiles.size()) * 100) / downloadList.size());
        if (!pendingFiles.isEmpty() && !cancelled) {
            if (!downloadEntry(pendingFiles.poll())) {
                onFileFinished(true);
            }
        } else {
            progressDialog.dismiss();
            if (cancelled) {
                return;
            }
            if (!failed) {
                listener.onSuccess(null);
            } else {
                listener.onDownloadError("");
            }
        }
    }

    /**
     * Progress values carry either a percent (0 to 100) or a marker: -1 cancel, -2 all done, -3
     * failure. updateProgress runs on the UI thread and branches on them.
     */
    private class DownloadWorker extends AsyncTask<Void, Long, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            return runDownloads(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onDownloadsDone(result);
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            updateProgress(values);
        }

        public void reportProgress(long current) {
            this.publishProgress(current);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before runDownloads, so the counters and dialog are ready
            // before any progress arrives.
            total = downloadList.size();
            remaining = downloadList.size();
            lastProgress = currentProgress = 0;
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setTitle(context.getString(R.string.Downloading));
            progressDialog.setMax(100);
            progressDialog.setProgress(0);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(DownloadTask.this);
            progressDialog.show();
        }

        /**
         * Stops at the first cancelled check or failed entry. It returns true only when every
         * entry downloads; an empty list returns true.
         */
        protected Boolean runDownloads(Void... params) {
            boolean failed = false;
            for (int i = 0; i < downloadList.size(); i++) {
                if (isCancelled()) {
                    errorMessage = "Cancel";
                    failed = true;
                    break;
                } else {
                    failed = !downloadEntry(downloadList.get(i));
                    if (failed) {
                        break;
                    }
                }
            }
            return !failed;
        }

        protected void onDownloadsDone(Boolean result) {
            if (listener != null) {
                if (isCancelled()) {
                    listener.onDownloadError("Cancel");
                }
                // Success and failure both close the dialog through the -2 and -3 markers in
                // updateProgress. On failure the listener gets errorMessage, which is the name of
                // the entry that failed.
                if (result) {
                    publishProgress(-2l);
                } else {
                    publishProgress(-3l);
                    listener.onDownloadError(errorMessage);
                }
            }
        }

        protected void updateProgress(Long... values) {

            // Example with total 3: the title starts at "1/3". When the percent drops from 90 to
            // 5, remaining goes from 3 to 2 and the title becomes "2/3". The remaining > 1 guard
            // keeps n from passing total.
            if (lastProgress > currentProgress && remaining > 1) {
                remaining--;
            }

            // On success the listener gets every target path in list order.
            if (values[0].equals(-2l)) {
                progressDialog.setProgress(100);
                progressDialog.dismiss();
                listener.onSuccess(downloadedPaths);
            } else if (values[0].equals(-1l) || values[0].equals(-3l)) {
                progressDialog.dismiss();
            } else {
                progressDialog.setTitle(context.getString(R.string.Downloading) + " "
                        + String.valueOf((total - remaining) + 1) + "/" + String.valueOf(total));
                progressDialog.setProgress((int) currentProgress);
                lastProgress = currentProgress;
            }
        }
    }
}
