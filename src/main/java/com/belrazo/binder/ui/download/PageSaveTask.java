/*
 * Saves a list of pages through the MediaUtils gallery calls on a background thread, optionally
 * with annotations drawn in, while a horizontal progress dialog counts the pages processed.
 * onPreExecute counts the page types that can be saved, shows the dialog and attaches download
 * listeners. doInBackground then saves the pages that are ready, queues the rest in pendingPages
 * and polls until that queue is empty. Download progress callbacks remove a queued page once its
 * transfer reports completion or failure, and each saved or dequeued page raises a shared counter
 * that drives the dialog. onPostExecute unregisters from the bus, closes the dialog and shows a
 * success toast.
 */
package com.belrazo.binder.ui.download;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.files.PageListSource;
import com.belrazo.binder.ui.util.MediaUtils;
import com.belrazo.binder.ui.util.PageUtils;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.util.ViewRecycler;
import com.belrazo.util.Log;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * It's used to save page and its annotations to gallery.
 */
public class PageSaveTask extends AsyncTask<Boolean, Integer, Void> {
    private static final String TAG = PageSaveTask.class.getSimpleName();

    /**
     * Used to build the progress dialog and to show the final toast.
     */
    private final Context context;
    private final List<Page2> pages;

    // Pages which still need downloading
    private final Vector<Page2> pendingPages = new Vector<>();

    /**
     * Handed to PageUtils.renderPage each time a page is drawn.
     */
    private PageListSource dataProvider;

    private ProgressDialog progressDialog;

    /**
     * The dialog maximum, fixed in onPreExecute from countProcessablePages; doInBackground
     * publishes it at the end so the bar finishes full.
     */
    private int totalPages;
    /**
     * Both the background thread and download callbacks change this value, and always through the
     * synchronized nextProgressCount.
     */
    private int progressCount = 0; // Processed pages count

    /**
     * Only stores references; nothing is counted, shown or loaded until execute is called.
     */
    public PageSaveTask(Context context, PageListSource dataProvider, List<Page2> pageList) {
        this.context = context;
        this.dataProvider = dataProvider;
        this.pages = pageList;
    }

    /**
     * Add listener to page and see when its video/image will be ready.
     */
    private void registerPageListeners() {
        // Runs on the UI thread from onPreExecute, before doInBackground has put anything into
        // pendingPages.
        for (Page2 binderPage : pages) {
            final Page2 page = binderPage;
            if (page == null) {
                continue;
            }
            // Types 0 and 10 watch both the background and the original image, types 20, 30, 50
            // and 70 watch only the original image, and any other type is skipped. Progress counts
            // only while the page sits in pendingPages, so events for a page that processPages
            // saves at once, such as type 0, are ignored.
            switch (page.getPageType()) {
                case 0:
                case 10:
                    // The load and failure callbacks are empty; completion and failure reach
                    // onPageProgress only through the progress values.
                    page.downloadBackground(new EntityBase.ChangeListener() {
                        @Override
                        public void onPropertyLoaded(String property, String value) {
                        }

                        @Override
                        public void onPropertyFailed(String property, int errorCode, String errorMessage) {
                        }

                        @Override
                        public void onPropertyProgress(String property, final long completed, final long total) {
                            if (isPageQueued(page)) {
                                onPageProgress(page, completed, total);
                            }
                        }
                    });
                    break;
                case 20:
                case 30:
                case 50:
                case 70:
                    break;
                default:
                    // continue rather than break, so an unknown type also skips the original-image
                    // download below.
                    continue;
            }
            // Reached by every type in both case groups above, after their break.
            page.downloadOriginalImage(new EntityBase.ChangeListener() {
                @Override
                public void onPropertyLoaded(String property, String value) {
                }

                @Override
                public void onPropertyFailed(String property, int errorCode, String errorMessage) {
                }

                @Override
                public void onPropertyProgress(String property, final long completed, final long total) {
                    if (isPageQueued(page)) {
                        onPageProgress(page, completed, total);
                    }
                }
            });
        }
    }

    /**
     * Check if certain page still in pending list.
     *
     * @param page Page to check.
     * @return True if certain page still need downloading, otherwise false.
     */
    private boolean isPageQueued(Page2 page) {
        // Compares with equals, so a different but equal Page2 object also counts as queued. The
        // isEmpty check is only a shortcut; the lock on the Vector guards the iteration against a
        // concurrent removal in removeQueued.
        boolean queued = false;
        if (pendingPages != null && !pendingPages.isEmpty()) {
            synchronized (pendingPages) {
                for (Page2 p : pendingPages) {
                    if (p != null) {
                        if (p.equals(page)) {
                            queued = true;
                            break;
                        }
                    }
                }
            }
        }
        return queued;
    }

    @Override
    protected void onPreExecute() {
        Log.i(TAG, "onPreExecute()");

        // Registered here and unregistered in onPostExecute; AsyncTask runs both on the UI thread.
        BusProvider.getBus().register(this);

        // count the pages which can be saved
        totalPages = countProcessablePages();
        Log.d(TAG, "onPreExecute(), total processing: " + totalPages);

        // When nothing can be saved, no dialog appears and no listeners are attached, but
        // doInBackground and onPostExecute still run, so the success toast still shows.
        if (totalPages > 0) {
            showProgressDialog(totalPages);
            registerPageListeners();
        }
    }

    @Override
    protected Void doInBackground(Boolean... params) {
        // Only params[0] is read, and true draws annotations into the saved images. Without an
        // argument the method returns at once, nothing is processed and no final progress is
        // published.
        if (params == null || params.length == 0) {
            return null;
        }
        boolean withAnnotation = params[0].booleanValue();
        processPages(withAnnotation);
        // Polls every 500 ms until download callbacks have emptied pendingPages. cancel(true)
        // interrupts the sleep, and because the catch sits outside the loop, that ends the wait.
        try {
            // !!! Waiting for completion of downloads !!!
            while (!pendingPages.isEmpty()) {
                Thread.sleep(500);
            }
        } catch (InterruptedException ie) {
            ie.printStackTrace();
        }
        Log.d(TAG, "doInBackground(), exit");
        // Sets the bar to its maximum however many increments actually happened.
        publishProgress(totalPages);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        Log.i(TAG, "onPostExecute()");
        BusProvider.getBus().unregister(this);
        // The dialog is null when totalPages was 0.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Shown whatever the number of pages that were actually saved.
        UiUtils2.showLongToastRes(context, R.string.Saved_successfully);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Each value is an absolute count from nextProgressCount or totalPages, not a step.
        if (values != null && values.length > 0) {
            int progress = values[0];
            if (progressDialog != null) {
                progressDialog.setProgress(progress);
            }
        }
    }

    /**
     * Goes through pages.
     * Takes the ones with all resources and saves them, for missed ones waits until we obtain those.
     */
    private void processPages(boolean withAnnotation) {
        // Example: for types [0, 10 with a background path, 30 without a resource path], progress
        // 1 and 2 are published at once and the type 30 page is queued. When its download reports
        // (5000, 5000), onPageDone publishes 3 and dequeues it, which ends the wait in
        // doInBackground.
        if (pages == null || pages.isEmpty()) {
            Log.e(TAG, "process(), no pages");
            return;
        }
        for (Page2 page : pages) {
            int type = page.getPageType();
            // Type 20 and any unlisted type fall through untouched, which matches
            // countProcessablePages, since it does not count them either.
            switch (type) {
                case 0:
                    // Type 0 is drawn at once, with no readiness check.
                    savePage(page, withAnnotation);
                    publishProgress(nextProgressCount());
                    continue;

                case 30:
                case 70:
                    // Types 30 and 70 are copied as video files from their local resource path. An
                    // empty path means the file is not local yet, so the page waits in the queue.
                    String stream = page.getResourcePath();
                    if (!TextUtils.isEmpty(stream)) {
                        MediaUtils.saveVideoToGallery(BinderAppDelegate.getAppContext(), stream);
                        publishProgress(nextProgressCount());
                    } else {
                        Log.i(TAG, "process(), type = " + type + ", downloading...");
                        pendingPages.add(page);
                    }
                    break;

                case 10:
                case 50:
                    // Types 10 and 50 need their background image present locally before they can
                    // be drawn.
                    String background = page.getBackgroundPath();
                    if (!TextUtils.isEmpty(background)) {
                        savePage(page, withAnnotation);
                        publishProgress(nextProgressCount());
                    } else {
                        Log.i(TAG, "process(), type = " + type + ", downloading...");
                        pendingPages.add(page);
                    }
                    break;
            }
        }
    }

    /**
     * Counts the same five types that processPages handles, and that count becomes the dialog
     * maximum.
     */
    private int countProcessablePages() {
        int pagesCount = 0;
        if (pages != null) {
            for (Page2 page : pages) {
                int type = page.getPageType();
                switch (type) {
                    case 10:
                    case 70:
                    case 30:
                    case 50:
                    case 0:
                        pagesCount++;
                        break;
                }
            }
        }
        return pagesCount;
    }

    /**
     * Saves device render of the page.
     *
     * @param page           Page to save.
     * @param withAnnotation Whether save annotations
     */
    private boolean savePage(Page2 page, boolean withAnnotation) {
        // Returns true only when rendering produced a bitmap; processPages ignores the result and
        // advances progress either way.
        boolean ret = false;
        // The file name is the IMG_ prefix followed by buildPageName and the page sequence, joined
        // with underscores.
        String savedFilename = String.format("IMG_%s_%s", buildPageName(page), page.getSequence());
        Bitmap background = PageUtils.renderPage(dataProvider, page, withAnnotation);
        if (background != null) {
            saveBitmap(background, savedFilename);
            ret = true;
        }
        return ret;
    }

    /**
     * Builds name for page
     *
     * @param page Page to build name
     * @return Page name
     */
    private String buildPageName(Page2 page) {
        // A null page yields an empty name.
        if (page != null) {
            String binderName = page.getBinderName();
            String rawIndex = "FIXME";
            return String.format("%s_%s", binderName, rawIndex);
        }
        return "";
    }

    private void saveBitmap(Bitmap bmp, String filename) {
        // Skips a null or already recycled bitmap and an empty name. After saving, the bitmap is
        // recycled, so callers must not use it again.
        if (bmp != null && !bmp.isRecycled() && !TextUtils.isEmpty(filename)) {
            MediaUtils.saveBitmapToGallery(BinderAppDelegate.getAppContext(), bmp, filename);
            ViewRecycler.recycleBitmap(bmp);
        }
    }

    /**
     * Events with a total of 0 are ignored. Equal values finish the page, and -1 in either value
     * marks it failed. For example, (2048, 2048) is done, (-1, 2048) is failed and (300, 0) is
     * ignored.
     */
    private void onPageProgress(Page2 page, long completed, long total) {
        if (total != 0) {
            if (completed == total) {
                onPageDone(page);
            }
            if (completed == -1 || total == -1) {
                onPageFailed(page);
            }
        }
    }

    private void onPageDone(Page2 page) {
        // Advances the shared count and dequeues the page; the dequeue is what lets the wait loop
        // in doInBackground end.
        publishProgress(nextProgressCount());
        removeQueued(page);
    }

    private void onPageFailed(Page2 page) {
        // Takes the same steps as onPageDone, so a failed download still counts toward the total.
        publishProgress(nextProgressCount());
        removeQueued(page);
    }

    /**
     * Synchronized on the task because doInBackground and the download callbacks may both call it.
     */
    private synchronized int nextProgressCount() {
        return ++progressCount;
    }

    private void showProgressDialog(int total) {
        // Needs the UI thread, and is only called from onPreExecute.
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(BinderAppDelegate.getBrandedString(R.string.Saving));
        progressDialog.setMax(total);
        progressDialog.setProgress(0);
        progressDialog.setIndeterminate(false);
        progressDialog.show();
    }

    /**
     * Removes the first entry equal to page while holding the queue lock; a page that is not
     * queued leaves the queue unchanged.
     */
    private void removeQueued(Page2 page) {
        if (pendingPages != null) {
            synchronized (pendingPages) {
                Iterator<Page2> itor = pendingPages.iterator();
                while (itor.hasNext()) {
                    Page2 queued = itor.next();
                    if (queued != null) {
                        if (queued.equals(page)) {
                            itor.remove();
                            break;
                        }
                    }
                }
            }
        }
    }
}
