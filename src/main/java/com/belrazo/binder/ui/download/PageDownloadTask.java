/*
 * Prepares a local file for one page on a worker thread, downloading the page's content first when
 * needed, then hands the result to another app. On the UI thread, onPreExecute checks the path
 * that the page type relies on. If that path is empty, it puts the page in pendingPages, shows a
 * 0–100 progress dialog and starts the downloads with listeners. doInBackground renders or
 * resolves the file. If that gives null, it polls pendingPages until a listener removes the page,
 * then tries once more. onPostExecute dismisses the dialog and opens a map for type 90, shows a
 * toast when no file exists, or offers an ACTION_SEND chooser.
 */
package com.belrazo.binder.ui.download;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.files.PageListSource;
import com.belrazo.binder.ui.util.JsonUtils;
import com.belrazo.binder.ui.util.PageUtils;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;
import org.apache.commons.io.FilenameUtils;

/**
 * Page download task.
 */
public class PageDownloadTask extends AsyncTask<Boolean, Integer, File> {
    private static final String TAG = PageDownloadTask.class.getSimpleName();
    private final Context context;
    private final Page2 page;
    /**
     * Written from listener callbacks and read by the worker thread's wait loop; Vector
     * synchronizes each single call. The page is in it only while its download is running.
     */
    private final Vector<Page2> pendingPages = new Vector<Page2> ();
    /**
     * Stays null unless onPreExecute started a download, so both dismiss and progress updates
     * check for null.
     */
    private ProgressDialog progressDialog;
    /**
     * Passed to PageUtils.renderPage when a page is rendered to a bitmap.
     */
    private PageListSource dataProvider;


    public PageDownloadTask(Context context, final PageListSource dataProvider, final Page2 page) {
        this.context = context;
        this.dataProvider = dataProvider;
        this.page = page;
    }

    /**
     * Linear scan with equals that skips null entries. The listeners use it so that progress
     * arriving after the page was removed is ignored.
     */
    private boolean isPending(Page2 page) {
        if (pendingPages != null && !pendingPages.isEmpty()) {
            Iterator<Page2> i = pendingPages.iterator();
            while (i.hasNext()) {
                Page2 entity = i.next();
                if (entity == null) {
                    continue;
                }
                if (entity.equals(page)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void onPreExecute() {
        Log.d(TAG, "onPreExecute()");

        // A page whose file path is already set gets no dialog and no download, and pendingPages
        // stays empty, so the wait loop in doInBackground exits at once.
        if (isLocalPathMissing()) {
            pendingPages.add(page);
            showProgressDialog(100);
            registerProgressListeners();
        }
    }

    /**
     * Types 0 and 10 depend on the background path, and types 20, 30, 50 and 70 on the vector
     * path. A null page or any other type counts as present.
     */
    private boolean isLocalPathMissing() {
        if (page == null) {
            return false;
        }

        int type = page.getPageType();
        switch (type) {
            case 0:
            case 10:
                return TextUtils.isEmpty(page.getBackgroundPath());
            case 20:
            case 30:
            case 50:
            case 70:
                return TextUtils.isEmpty(page.getVectorPath());
        }
        return false;
    }

    private void registerProgressListeners() {
        if (page == null) {
            return;
        }

        int type = page.getPageType();
        switch (type) {
            case 0:
            case 10:
                // Both listeners feed onDownloadProgress, and the page sits in pendingPages once,
                // so the first completion or failure reported by either download ends the wait.
                // Failures are seen only as -1 progress values, because onPropertyFailed does
                // nothing.
                page.downloadBackground(new EntityBase.ChangeListener() {

                    @Override
                    public void onPropertyLoaded(String requestId, String value) {
                    }

                    @Override
                    public void onPropertyProgress(String requestId, long completed, long total) {
                        if (isPending(page)) {
                            onDownloadProgress(page, completed, total);
                        }
                    }

                    @Override
                    public void onPropertyFailed(String requestId, int errorCode, String errorMessage) {
                    }
                });
                // fall through: these pages also need the vector listener
            case 20:
            case 30:
            case 50:
            case 70:
                page.downloadVector(new EntityBase.ChangeListener() {

                    @Override
                    public void onPropertyLoaded(String requestId, String value) {
                    }

                    @Override
                    public void onPropertyProgress(String requestId, long completed, long total) {
                        if (isPending(page)) {
                            onDownloadProgress(page, completed, total);
                        }
                    }

                    @Override
                    public void onPropertyFailed(String requestId, int errorCode, String errorMessage) {
                    }
                });
                break;
        }
    }

    @Override
    protected File doInBackground(Boolean... params) {
        // Without an argument the result is null, which onPostExecute turns into the not-ready
        // toast, except for type 90.
        if (params == null || params.length == 0) {
            return null;
        }
        
        boolean includeAnnot = params[0];

        // First attempt: non-null when the page's file was already on the device, and then no
        // waiting happens.
        File result = renderPage(includeAnnot);
        if (result != null) {
            Log.d(TAG, "doInBackground(), local path: " + result);
        } else {
            Log.d(TAG, "doInBackground(), downloading...");
            try {
                // Polls every 500 ms on the worker thread until removePending empties the vector.
                // An interrupt ends the wait early and falls through to the second attempt.
                while (!pendingPages.isEmpty()) {
                    Thread.sleep(500);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Log.d(TAG, "doInBackground(), downloaded");
            // Second attempt after the download; it can still be null if the download failed.
            result = renderPage(includeAnnot);
        }

        return result;
    }

    @Override
    protected void onPostExecute(File localFile) {
        Log.d(TAG, "onPostExecute(), local path: " + localFile);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        // localFile may be null here; openFile handles that case by showing a toast.
        String mimeType = getMimeType(page);
        openFile(localFile, mimeType);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (values == null || values.length <= 0) {
            return;
        }
        // Values are percentages, matching the dialog's maximum of 100.
        int progress = values[0];
        if (progressDialog != null) {
            progressDialog.setProgress(progress);
        }
    }

    /**
     * Types 0, 10 and 50 are drawn to a bitmap with or without annotations and saved as a new PNG
     * temp file. Types 20, 30 and 70 return the downloaded vector file itself. Every other type,
     * and a null page, gives null.
     */
    private File renderPage(boolean includeAnnot) {
        if (page == null) {
            Log.w(TAG, "process(), no this page");
            return null;
        }

        File localFile = null;
        int type = page.getPageType();
        switch (type) {
            case 0:
            case 10:
            case 50:
                Bitmap bmp = PageUtils.renderPage(
                        dataProvider, page, includeAnnot);
                // A failed render leaves localFile null, which later leads to the not-ready toast.
                if (bmp == null) {
                    break;
                }
                FileOutputStream out = null;
                try {
                    localFile = createTempFile(
                            BinderAppDelegate.getAppContext(), page, ".png");
                    if (localFile != null) {
                        out = new FileOutputStream(localFile);
                        // PNG is lossless, so Android ignores the quality value of 100.
                        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                    }
                } catch (IOException e) {
                    Log.e(TAG, "Error when save bitmap.", e);
                    localFile = null;
                } finally {
                    // Closing in finally releases the stream whether or not the write failed.
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case 20:
            case 30:
            case 70:
                final String vectorPath = page.getVectorPath();
                // An empty vector path gives null rather than a File for an empty name.
                if (!TextUtils.isEmpty(vectorPath)) {
                    localFile = new File(vectorPath);
                }
                break;
        }

        return localFile;
    }

    private void showProgressDialog(int total) {
        // Must run on the UI thread with an activity context; onPreExecute is its only caller.
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(BinderAppDelegate.getBrandedString(R.string.Downloading));
        progressDialog.setMax(total);
        progressDialog.setProgress(0);
        progressDialog.setIndeterminate(false);
        progressDialog.show();
    }

    private void openFile(File localFile, String mimeType) {
        if (context == null) {
            return;
        }

        // Type 90 ignores localFile. It reads the geo_location tag as JSON, takes "title" and the
        // "location" object's lat and lng, and opens a geo: URI. Example: lat 48.1, lng 11.5 and
        // title "Main Hall" give geo:48.1,11.5?q=Main%20Hall.
        if (page != null && page.getPageType() == 90) {
            String info = page.getPageTags().get("geo_location");
            if (TextUtils.isEmpty(info)) {
                Log.e(TAG, "getLocation() geoLocation null ");
            } else {
                Map<String, Object> map = JsonUtils.toMap(info);
                if (map == null) {
                    Log.e(TAG, "getLocation() map null ");
                } else {
                    String locationTitle = "";
                    String title = (String) map.get("title");
                    if (!TextUtils.isEmpty(title)) {
                        locationTitle = title;
                    }
                    Object locationInfo = map.get("location");
                    if (locationInfo instanceof JSONObject) {
                        double lat = 0;
                        double lng = 0;
                        // If a key is missing, getDouble throws; any coordinate not yet read stays
                        // 0, and the map still opens.
                        try {
                            lat = ((JSONObject) locationInfo).getDouble("lat");
                            lng = ((JSONObject) locationInfo).getDouble("lng");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Uri geoUri = Uri.parse("geo:" + lat + "," + lng + "?q=" + Uri.encode(locationTitle));
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, geoUri);
                        context.startActivity(mapIntent);
                    } else {
                        Log.e(TAG, "getLocation() ! location instanceof JSONObject ");
                    }
                }
            }
        } else if (localFile == null || !localFile.exists()) {
            String msg = BinderAppDelegate.getBrandedString(R.string.Resource_are_not_ready_for_sharing_Please_try_again);
            UiUtils2.showLongToast(BinderAppDelegate.getAppContext(), msg);
            return;
        } else {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(localFile));
            intent.setType(mimeType);
            context.startActivity(Intent.createChooser(intent, BinderAppDelegate.getBrandedString(R.string.Open_in)));
        }

    }

    /**
     * A zero total is skipped. A -1 in either value counts as an error. Example: 250 of 1000
     * publishes 25. When completed equals total, the page is removed and 100 is published, then
     * the division publishes 100 again.
     */
    private void onDownloadProgress(Page2 page, long completed, long total) {
        if (total == 0) {
            return;
        }
        if (completed == total) {
            onDownloadComplete(page);
        }
        if (completed == -1 || total == -1) {
            onDownloadError(page);
        }
        int percent = (int)(completed * 1.0 / total * 100);
        // publishProgress may be called from any thread; AsyncTask delivers the value to
        // onProgressUpdate on the UI thread.
        super.publishProgress(percent);
    }

    private void onDownloadError(Page2 page) {
        removePending(page);
    }

    private void onDownloadComplete(Page2 page) {
        super.publishProgress(100);
        removePending(page);
    }

    /**
     * The prefix is the base name of the page's file name, or the item id if that is empty. The
     * suffix is suffixIn, or the page's extension if suffixIn is empty. The "tmp_" start meets
     * createTempFile's minimum prefix length of three. A null cache dir makes Java use its default
     * temp directory. An IOException gives null.
     */
    private File createTempFile(Context context, Page2 page, String suffixIn) {
        File file = null;
        try {
            String prefix = FilenameUtils.getBaseName(PageUtils.getFileName(page));
            if (TextUtils.isEmpty(prefix)) {
                prefix = page.getItemId();
            }

            String suffix = suffixIn;
            if (TextUtils.isEmpty(suffix)) {
                suffix = getFileExtension(page);
            }
            file = File.createTempFile("tmp_" + prefix, suffix, context.getExternalCacheDir());
        } catch (IOException e) {
            Log.e(TAG, "Error when create temp file.", e);
        }

        return file;
    }

    /**
     * Types 50 and 20 have fixed extensions. Other types take the extension of the original
     * resource name, then of the page name, and give "" if both are empty. Example:
     * "report.final.docx" gives ".docx", while a name with no dot gives just ".".
     */
    private String getFileExtension(Page2 page) {
        String extension = "";
        switch (page.getPageType()) {
            case 50:
                extension = ".pdf";
                break;
            case 20:
                extension = ".html";
                break;
            default:
                String fileName = page.getOriginalResourceName();
                if (!TextUtils.isEmpty(fileName)) {
                    extension = "." + FilenameUtils.getExtension(fileName);
                } else {
                    fileName = page.getName();
                    if (!TextUtils.isEmpty(fileName)) {
                        extension = "." + FilenameUtils.getExtension(fileName);
                    }
                }
                break;
        }
        return extension;
    }

    /**
     * Removes only the first equal entry. Returning right after i.remove() keeps the iterator from
     * being used again after the change.
     */
    private void removePending(Page2 page) {
        if (pendingPages != null) {
            Iterator<Page2> i = pendingPages.iterator();
            while (i.hasNext()) {
                Page2 entity = i.next();
                if (entity == null) {
                    continue;
                }
                if (entity.equals(page)) {
                    i.remove();
                    return; // break out of iterator loop
                }
            }
        }
    }

    /**
     * Type 50 maps to image/png because renderPage turns those pages into PNG files. Type 90, and
     * any type not listed, gives null.
     */
    private String getMimeType(Page2 page) {
        String mimeType = null;
        if (page == null) {
            return mimeType;
        }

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
                mimeType = "image/png";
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
                break;
        }
        return mimeType;
    }

}
