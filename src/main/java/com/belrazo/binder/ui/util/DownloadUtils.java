/*
 * Decides how a feed, document or page is downloaded, and hands a server-relative path to a
 * DownloadCallback, which performs the fetch. downloadFeed, downloadDocument and downloadPage
 * reduce their input to a page list plus a resource. dispatchDownload then chooses between the
 * signature PDF, the combined page PDF, an annotation-choice dialog, the original resource, or a
 * single page. downloadFile is separate: it enqueues a system DownloadManager request straight
 * into the public Downloads folder.
 */
package com.belrazo.binder.ui.util;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.util.SparseIntArray;
import android.widget.ArrayAdapter;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.Resource;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.files.PageListSource;
import com.belrazo.util.Log;

import java.util.Arrays;
import java.util.List;

public class DownloadUtils {
    private static final String TAG = DownloadUtils.class.getSimpleName();

    /**
     * Both paths are relative. onPages receives isSinglePage true only for a single-page path, and
     * false for the combined "/download?...&pages=" form.
     */
    public interface DownloadCallback {
        void onResource(String path, Resource resource);

        void onPages(String path, List<Page2> pages, boolean isSinglePage);
    }

    private DownloadUtils() {
    }

    /**
     * A null URI shows a failure toast. Missing external storage returns with only a log entry and
     * no toast.
     */
    public static void downloadFile(Context context, Uri uri, String fileName) {
        if (uri == null) {
            Log.e(TAG, "download(), invalid path");
            UiUtils2.showToast(context,
                    context.getString(R.string.Download_failed_please_try_again, fileName));
            return;
        }

        if (!UiUtils2.isExternalStorageMounted(context)) {
            Log.e(TAG, "download(), sd card is not exist");
            return;
        }

        // remove the invalid characters of Windows file system
        fileName = fileName.replaceAll("[\\\\\\\\/:*?\\\"<>|]", "");

        final DownloadManager downloadManager = (DownloadManager) context
                .getSystemService(Context.DOWNLOAD_SERVICE);
        final DownloadManager.Request request = new DownloadManager.Request(uri);
        // Saves to the public Downloads directory under the sanitised name, which is also shown as
        // the notification title.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        request.setTitle(fileName);
        request.setDescription(BinderAppDelegate.getBrandedString(R.string.belrazo_app_name));
        // Lets the media scanner index the finished file so gallery and file apps can see it.
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
                | DownloadManager.Request.NETWORK_WIFI);
        // The MIME type is looked up from the lowercased name, so "REPORT.PDF" and "report.pdf"
        // resolve the same way.
        request.setMimeType(FileUtils.getMimeType(fileName.toLowerCase()));

        // enqueue returns at once; the toast only says the download has started.
        downloadManager.enqueue(request);
        UiUtils2.showLongToastRes(context, R.string.Downloading);
    }

    /**
     * Resource fallback order is the feed's resource, then its original resource, then its file's
     * original resource. A feed never takes the signature path.
     */
    public static void downloadFeed(Context context, PageListSource dataProvider, Feed feed,
            DownloadCallback callback) {
        if (feed == null) {
            return;
        }
        List<Page2> pages = feed.getPages();
        Resource resource = feed.getResource();
        if (resource == null) {
            resource = feed.getOriginalResource();
        }
        if (resource == null) {
            BinderFile file = feed.getFile();
            if (file != null) {
                resource = file.getOriginalResource();
            }
        }

        dispatchDownload(context, pages, resource, dataProvider, callback, false);
    }

    /**
     * For a SignatureFile the converted PDF replaces the original resource, even when it is null.
     */
    public static void downloadDocument(Context context, PageListSource dataProvider,
            BinderFile file, DownloadCallback callback) {
        if (file == null) {
            return;
        }

        List<Page2> pages = file.getPages();
        Resource resource = file.getOriginalResource();
        boolean isSignFile = false;
        if (file instanceof SignatureFile) {
            resource = ((SignatureFile) file).getConvertedPdf();
            isSignFile = true;
        }

        dispatchDownload(context, pages, resource, dataProvider, callback, isSignFile);
    }

    public static void downloadPage(Context context, PageListSource dataProvider, Page2 page,
            DownloadCallback callback) {
        if (page == null) {
            return;
        }

        // A page downloads its whole file. A page with no file returns at downloadDocument's null
        // check.
        BinderFile file = page.getFile();
        downloadDocument(context, dataProvider, file, callback);
    }

    /**
     * Decision order: a signature file always uses its resource. Otherwise, a non-empty page list
     * is checked by page type, then for elements, then for a resource, then by count. With no
     * pages, the resource is used.
     */
    private static void dispatchDownload(Context context, final List<Page2> pages,
            final Resource resource, PageListSource dataProvider, final DownloadCallback callback,
            boolean isSignFile) {
        if (isSignFile) {
            downloadResource(resource, callback);
        } else {
            if (pages != null && pages.size() > 0) {
                // Only the first page's type is checked. Type 0 goes straight to the combined page
                // PDF.
                if (pages.get(0).getPageType() == 0) {
                    downloadPages(pages, callback);
                } else if (PageUtils.anyPageHasElements(dataProvider, pages)) {
                    showDownloadDialog(context, pages, resource, callback);
                } else {
                    if (resource != null) {// dl resource directly
                        downloadResource(resource, callback);
                    } else {// dl pages
                        if (pages.size() == 1) {// single page
                            downloadSinglePage(pages.get(0), callback);
                        } else {// multi pages
                            downloadPages(pages, callback);
                        }
                    }
                }
            } else {
                // With no pages and a null resource, downloadResource returns and nothing is
                // downloaded.
                downloadResource(resource, callback);
            }
        }
    }

    private static void downloadPages(List<Page2> pages, DownloadCallback callback) {
        if (pages == null) {
            return;
        }

        // Sequences 3, 5 and 8 build "3,5,8," and the last comma is cut to give "3,5,8". Every
        // caller passes a non-empty list; an empty one would make the substring call throw.
        String pagesStr = "";
        for (int i = 0; i < pages.size(); i++) {
            pagesStr = pagesStr + pages.get(i).getSequence() + ",";
        }
        pagesStr = pagesStr.substring(0, pagesStr.length() - 1);

        String url = "/download?d=&type=pdf&pages=" + pagesStr;

        if (callback != null) {
            callback.onPages(url, pages, false);
        }
    }

    private static void showDownloadDialog(Context context, final List<Page2> pages,
            final Resource resource, final DownloadCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MXAlertDialog);
        // Keys 101 and 102 are compared in onClick with the value getItemId returns, so the
        // adapter must report these keys as item IDs.
        final SparseIntArray ids = new SparseIntArray();
        ids.put(101, R.string.Image_with_Annotation);
        ids.put(102, R.string.Image_without_Annotation);
        final ArrayAdapter<String> arrayAdapter = UiUtils.createListAdapter(context, ids);
        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                int id = (int) arrayAdapter.getItemId(which);

                if (id == 101) {// image with annotation
                    // send downloading pages request
                    downloadPages(pages, callback);
                } else if (id == 102) {// image without annotation
                    // "Without annotation" uses the same fallback as dispatchDownload: the
                    // resource first, then a single page or the combined pages.
                    if (resource != null) {// dl resource directly
                        downloadResource(resource, callback);
                    } else {
                        if (pages.size() == 1) {// single page
                            downloadSinglePage(pages.get(0), callback);
                        } else {// multi pages
                            // redl pages
                            downloadPages(pages, callback);
                        }
                    }
                }
            }
        });
        // Cancelling only closes the dialog, and no callback fires.
        builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                /* User clicked cancel */
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private static void downloadResource(Resource resource, DownloadCallback callback) {
        if (resource == null) {
            return;
        }

        // A resource with sequence 12 yields "/12?d=".
        String url = "/" + resource.getSequence() + "?d=";

        if (callback != null) {
            callback.onResource(url, resource);
        }
    }

    private static void downloadSinglePage(Page2 page, DownloadCallback callback) {// single page
        if (page == null) {
            return;
        }

        String url;
        // Page types 30 and 70 address the vector ID and all others the background ID. For
        // example, sequence 4 with background 9 gives "/4/9?d=".
        if (page.getPageType() == 30 || page.getPageType() == 70) {
            url = "/" + page.getSequence() + "/" + page.getVectorId() + "?d=";
        } else {
            url = "/" + page.getSequence() + "/" + page.getBackgroundId() + "?d=";
        }

        if (callback != null) {
            // Wraps the page in a one-element list and flags it as a single page.
            callback.onPages(url, Arrays.asList(page), true);
        }
    }
}
