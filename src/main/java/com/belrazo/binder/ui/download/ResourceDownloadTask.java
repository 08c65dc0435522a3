/*
 * Copies one resource's downloaded content into the user temp folder on a worker thread and offers
 * it through an ACTION_SEND chooser. If the content path is empty, onPreExecute marks the resource
 * pending, shows a 0–100 progress dialog and starts the download. The listener publishes progress
 * and removes the resource once it has loaded or failed. doInBackground waits on that removal by
 * polling every 500 ms, then copies the file. onPostExecute dismisses the dialog and opens the
 * copy using contentType, which saveResource sets on the worker thread.
 */
package com.belrazo.binder.ui.download;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.Resource;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Vector;
import org.apache.commons.io.FileUtils;

/**
 * Resource download task.
 */
public class ResourceDownloadTask extends AsyncTask<Boolean, Integer, File> {
    private static final String TAG = ResourceDownloadTask.class.getSimpleName();
    private final Context context;
    private final Resource resource;
    /**
     * Holds the resource only while its download runs. The listeners' contains checks ignore
     * callbacks that arrive after removal.
     */
    private final Vector<Resource> pendingResources = new Vector<Resource> ();
    private ProgressDialog progressDialog;

    private String contentType;

    public ResourceDownloadTask(Context context, Resource resource) {
        this.context = context;
        this.resource = resource;
    }

    @Override
    protected void onPreExecute() {
        Log.d(TAG, "onPreExecute()");

        // A null resource reports no empty path, so no download is started and
        // registerProgressListeners never sees null.
        if (isPathEmpty()) {
            pendingResources.add(resource);
            showProgressDialog(100);
            registerProgressListeners();
        }
    }

    private boolean isPathEmpty() {
        boolean ret = false;
        if (resource != null) {
            ret = (TextUtils.isEmpty(resource.getContentPath()));
        }
        return ret;
    }

    private void registerProgressListeners() {
        // Unlike the page task, completion comes from onPropertyLoaded and failure from
        // onPropertyFailed; either one removes the resource and ends the wait loop.
        resource.downloadContent(new EntityBase.ChangeListener() {

            @Override
            public void onPropertyLoaded(String requestId, String value) {
                if (resource != null && pendingResources.contains(resource)) {
                    onDownloadComplete(resource);
                }
            }

            @Override
            public void onPropertyProgress(String requestId, long completed, long total) {
                if (resource != null && pendingResources.contains(resource)) {
                    onDownloadProgress(completed, total);
                }
            }

            @Override
            public void onPropertyFailed(String requestId, int errorCode, String errorMessage) {
                if (resource != null && pendingResources.contains(resource)) {
                    onDownloadError(resource);
                }
            }
        });
    }

    @Override
    protected File doInBackground(Boolean... params) {
        if (params == null || params.length == 0) {
            return null;
        }
        
        boolean includeAnnot = params[0];

        // First attempt: non-null when the content was already on the device.
        File result = prepareResource(includeAnnot);
        if (result != null) {
            Log.d(TAG, "doInBackground(), local path: " + result);
        } else {
            Log.d(TAG, "doInBackground(), downloading...");
            try {
                // Exits at once when no download was started, so the second attempt simply repeats
                // the first.
                while (!pendingResources.isEmpty()) {
                    Thread.sleep(500);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Log.d(TAG, "doInBackground(), downloaded");
            result = prepareResource(includeAnnot);
        }

        return result;
    }

    @Override
    protected void onPostExecute(File localFile) {
        Log.d(TAG, "onPostExecute(), local path: " + localFile);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        // saveResource sets contentType on the background thread, and AsyncTask makes
        // doInBackground's writes visible here. It stays null if saveResource returned before
        // setting it, but then localFile is also null and only the toast shows.
        openFile(localFile, contentType);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (values == null || values.length <= 0) {
            return;
        }
        int progress = values[0];
        if (progressDialog != null) {
            progressDialog.setProgress(progress);
        }
    }

    private File prepareResource(boolean includeAnnot) {
        if (resource == null) {
            Log.w(TAG, "process(), no this file");
            return null;
        }

        return saveResource(resource);
    }

    /**
     * The content path, the name and the temp folder must all be non-empty, or the result is null.
     */
    private File saveResource(Resource resource) {
        if (resource == null) {
            Log.w(TAG, "saveResource(), failed");
            return null;
        }
        String path = resource.getContentPath();
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        // Set before the later checks, so contentType holds a value even when a later check
        // returns null.
        contentType = getMimeType(resource);
        String srcFileName = resource.getName();
        if (TextUtils.isEmpty(srcFileName)) {
            return null;
        }
        String srcFilePath = resource.getContentPath();
        if (TextUtils.isEmpty(srcFilePath)) {
            return null;
        }
        String tmpDir = BinderAppDelegate.getUserTmpFolder();
        if (TextUtils.isEmpty(tmpDir)) {
            return null;
        }
        // getName drops any directory part of the resource name; for example, "a/b/report.pdf"
        // becomes "report.pdf". "." and ".." are rejected so that the target is a plain file name
        // directly under tmpDir.
        String targetFileName = new File(srcFileName).getName();
        if (TextUtils.isEmpty(targetFileName) || ".".equals(targetFileName) || "..".equals(targetFileName)) {
            return null;
        }
        File srcFile = new File(resource.getContentPath());
        File targetFile = new File(tmpDir, targetFileName);
        try {
            // false means the file date is not preserved. An existing file of the same name in
            // tmpDir is overwritten.
            FileUtils.copyFile(srcFile, targetFile, false);
            return targetFile;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void showProgressDialog(int total) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(BinderAppDelegate.getBrandedString(R.string.Downloading));
        progressDialog.setMax(total);
        progressDialog.setProgress(0);
        progressDialog.setIndeterminate(false);
        progressDialog.show();
    }

    private void openFile(File localFile, String contentType) {
        if (context == null) {
            return;
        }

        // A null or missing file ends with a toast; no chooser is shown.
        if (localFile == null || !localFile.exists()) {
            String msg = BinderAppDelegate.getBrandedString(R.string.Resource_are_not_ready_for_sharing_Please_try_again);
            UiUtils2.showLongToast(BinderAppDelegate.getAppContext(), msg);
            return;
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(localFile));
        intent.setType(contentType);
        context.startActivity(Intent.createChooser(intent, BinderAppDelegate.getBrandedString(R.string.Open_in)));
    }

    /**
     * A zero total is skipped to avoid division by zero. Example: 300 of 1200 publishes 25.
     * Completion is reported separately through onPropertyLoaded.
     */
    private void onDownloadProgress(long completed, long total) {
        if (total == 0) {
            return;
        }
        int percent = (int)(completed * 1.0 / total * 100);
        super.publishProgress(percent);
    }

    private void onDownloadError(Resource resource) {
        // Emptying the vector releases doInBackground's wait, and its second attempt then finds no
        // content path and returns null.
        pendingResources.remove(resource);
    }

    private void onDownloadComplete(Resource resource) {
        // Publishes 100 before removal, so the bar is full just before the dialog is dismissed.
        super.publishProgress(100);
        pendingResources.remove(resource);
    }

    /**
     * A content type of "application/pdf" is used as it is. Otherwise the type comes from the
     * first page of the resource file, and text/plain is used when there is no first page or its
     * type is not listed. Here type 50 maps to application/pdf, not image/png as in the page task,
     * because the file is copied unchanged rather than rendered.
     */
    private String getMimeType(Resource resource) {
        String mimeType = null;
        if (resource == null) {
            return mimeType;
        }
        if (resource.getContentType() != null && resource.getContentType().equals("application/pdf")) {
            mimeType = resource.getContentType();
        } else {
            Page2 page = resource.getResourceFile().getFirstPage();
            if(page != null) {
                switch (page.getPageType()) {
                    case 0:
                        mimeType = "image/*";
                        break;
                    case 10:
                        mimeType = "image/*";
                        break;
                    case 20:
                        mimeType = "text/html";
                        break;
                    case 30:
                        mimeType = "video/*";
                        break;
                    case 40:
                        mimeType = "audio/*";
                        break;
                    case 50:
                        mimeType = "application/pdf";
                        break;
                    case 60:
                        mimeType = "text/plain";
                        break;
                    case 70:
                        mimeType = "video/*";
                        break;
                    case 80:
                        mimeType = "image/*";
                        break;
                    default:
                        mimeType = "text/plain";
                        break;
                }
            } else {
                mimeType = "text/plain";
            }
        }
        return mimeType;
    }

}
