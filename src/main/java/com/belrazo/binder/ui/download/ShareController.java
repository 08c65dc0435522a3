/*
 * Runs the share menu for one object at a time: a Feed, BinderFile, Page2, Resource or List set
 * through setSource, together with a page source and an activity. showShareOptions builds a dialog
 * from the item ids that apply, then routes the choice to the public-link flow or to an export.
 * promptAnnotationChoice starts a page save, and either path may first ask whether to include
 * annotations. Exports start PageSaveTask, PageDownloadTask or ResourceDownloadTask, and the
 * latest task of each kind is kept so release can cancel it. Because one instance serves all
 * callers, source, data provider and activity must be set before each use.
 */
package com.belrazo.binder.ui.download;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.widget.ArrayAdapter;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.Resource;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.feature2.FeatureFlags;
import com.belrazo.binder.ui.files.PageListSource;
import com.belrazo.binder.ui.util.FileEntityUtils;
import com.belrazo.binder.ui.util.PageUtils;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.util.UiUtils2;

import java.util.Arrays;
import java.util.List;

/**
 * A controller to manage all the share actions
 */
public class ShareController<T> {

    // Ids of the dialog items
    private static final int IDS_PUBLIC_LINK = 101;
    /**
     * Item ids are the keys of the SparseIntArray behind each dialog, and click handlers compare
     * against them.
     */
    private static final int IDS_OPEN_IN = 102;
    private static final int IDS_ANNOTATION = 103;
    private static final int IDS_NO_ANNOTATION = 104;
    private static final int IDS_COPY = 107;
    private static final int IDS_EMAIL = 108;
    private static final int IDS_MORE = 109;

    // Operations started after the annotation choice
    private static final int OPERATION_TYPE_EXPORT_PAGES = 105;
    /**
     * Operation codes tell showAnnotationOptions which export to start; with any other value, both
     * annotation choices do nothing.
     */
    private static final int OPERATION_TYPE_EXPORT = 106;

    /**
     * Raw type, so getInstance hands every caller the same untyped controller.
     */
    private static ShareController instance;

    /**
     * Its runtime type alone selects the dialog items and the export path.
     */
    private T source; //source to share
    private PageListSource dataProvider; //data provider
    private Activity activity;
    /**
     * Only the newest task of each kind is held; starting another replaces the reference without
     * cancelling the earlier one.
     */
    private PageSaveTask pagesTask;
    private PageDownloadTask pageTask;
    private ResourceDownloadTask documentTask;

    private ShareController() {

    }

    /**
     * Creates the instance on first use, with a second null check under the class lock so that two
     * threads racing here do not build two controllers.
     */
    public static ShareController getInstance() {
        if (instance == null) {
            synchronized (ShareController.class) {
                if (instance == null) {
                    instance = new ShareController();
                }
            }
        }
        return instance;
    }

    public void setSource(T sourceObject) {
        this.source = sourceObject;
    }

    public void setDataProvider(PageListSource dataProvider) {
        this.dataProvider = dataProvider;
    }

    public void setActivity(Activity attachedActivity) {
        this.activity = attachedActivity;
    }

    /**
     * Clearing the activity makes later dialog calls return early. The running tasks are cancelled
     * with interruption, which also ends the wait loop in PageSaveTask. Source and data provider
     * are kept.
     */
    public void release() {
        this.activity = null;
        if (pagesTask != null) {
            pagesTask.cancel(true);
            pagesTask = null;
        }
        if (pageTask != null) {
            pageTask.cancel(true);
            pageTask = null;
        }
        if (documentTask != null) {
            documentTask.cancel(true);
            documentTask = null;
        }
    }

    public void showShareOptions(final boolean canOpenIn, final boolean hasAnnotation, final String publicUrl, final int type) {
        if (activity == null) {
            return;
        }

        // A List source offers only the public link, even when publicUrl is empty; in that case
        // shareLink returns without acting.
        if (source instanceof List) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MXAlertDialog);
            builder.setTitle(R.string.Share_Options);
            final SparseIntArray ids = new SparseIntArray();
            ids.put(IDS_PUBLIC_LINK, R.string.Public_Link);
            // Clicks get the chosen id back through getItemId, so the keys put into ids are the
            // values the handler compares.
            final ArrayAdapter<String> arrayAdapter = UiUtils.createListAdapter(activity, ids);
            builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    final int id = (int) arrayAdapter.getItemId(which);
                    if (id == IDS_PUBLIC_LINK) {
                        shareLink(publicUrl, type);
                    }
                }
            });
            builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MXAlertDialog);
            builder.setTitle(R.string.Share_Options);
            final SparseIntArray ids = new SparseIntArray();
            // Items are added only when they apply; if neither applies, the dialog shows only
            // Cancel.
            if (!TextUtils.isEmpty(publicUrl)) {
                ids.put(IDS_PUBLIC_LINK, R.string.Public_Link);
            }
            if (canOpenIn) {
                ids.put(IDS_OPEN_IN, R.string.Open_in);
            }
            final ArrayAdapter<String> arrayAdapter = UiUtils.createListAdapter(activity, ids);
            builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    final int id = (int) arrayAdapter.getItemId(which);
                    if (id == IDS_PUBLIC_LINK) {
                        shareLink(publicUrl, type);
                    } else if (id == IDS_OPEN_IN) {
                        // With annotations the user chooses first; otherwise the export starts
                        // without them.
                        if (hasAnnotation) {
                            showAnnotationOptions(OPERATION_TYPE_EXPORT);
                        } else {
                            startExport(false);
                        }
                    }
                }
            });
            builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }

    private void shareLink(String publicUrl, int type) {
        if (TextUtils.isEmpty(publicUrl)) {
            return;
        }

        // With the flag on, the link goes straight to the plain-text send intent; otherwise the
        // copy, email and more menu opens.
        if (FeatureFlags.getInstance().isEnabled(R.bool.share_as_plain_text_for_public_link)) { //show all the support apps
            ShareUtils.sharePlainText(publicUrl);
        } else {
            showPublicLinkOptions(publicUrl, type);
        }
    }

    /**
     * annotationOption must be one of the two operation codes to have any effect.
     */
    private void showAnnotationOptions(final int annotationOption) {
        if (activity == null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MXAlertDialog);
        final SparseIntArray ids = new SparseIntArray();
        ids.put(IDS_ANNOTATION, R.string.Image_with_Annotation);
        ids.put(IDS_NO_ANNOTATION, R.string.Image_without_Annotation);
        final ArrayAdapter<String> arrayAdapter = UiUtils.createListAdapter(activity, ids);
        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final int id = (int) arrayAdapter.getItemId(which);
                if (id == IDS_ANNOTATION) {
                    // Both choices map the same way: EXPORT_PAGES goes to startPagesExport and
                    // EXPORT goes to startExport, passing true or false for annotations.
                    switch (annotationOption) {
                        case OPERATION_TYPE_EXPORT_PAGES:
                            startPagesExport(true);
                            break;
                        case OPERATION_TYPE_EXPORT:
                            startExport(true);
                            break;
                    }
                } else if (id == IDS_NO_ANNOTATION) {
                    switch (annotationOption) {
                        case OPERATION_TYPE_EXPORT_PAGES:
                            startPagesExport(false);
                            break;
                        case OPERATION_TYPE_EXPORT:
                            startExport(false);
                            break;
                    }
                }
            }
        });
        builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }


    /**
     * Public, so it can be called without showShareOptions; it still needs an activity.
     */
    public void showPublicLinkOptions(final String publicUrl, final int type) {
        if (activity == null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MXAlertDialog);
        builder.setTitle(R.string.Public_Link);
        final SparseIntArray ids = new SparseIntArray();
        ids.put(IDS_COPY, R.string.Copy);
        // The email item appears only when its feature flag is enabled.
        if (FeatureFlags.getInstance().isEnabled(R.bool.enable_share_by_email)) {
            ids.put(IDS_EMAIL, R.string.Email_Link);
        }
        ids.put(IDS_MORE, R.string.More);
        final ArrayAdapter<String> arrayAdapter = UiUtils.createListAdapter(activity, ids);
        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final int id = (int) arrayAdapter.getItemId(which);
                switch (id) {
                    case IDS_EMAIL:
                        // Passes the link, its type and an invite type to the screen returned by
                        // Navigator.getActivityClass(3), under these bundle keys.
                        Bundle args = new Bundle();
                        args.putInt("invite_type", 9);
                        args.putInt("email_public_link_type", type);
                        args.putString("email_public_link_url", publicUrl);
                        UiUtils2.startActivityWithArgs(activity, Navigator.getActivityClass(3), args);
                        break;
                    case IDS_COPY:
                        ShareUtils.copyLink(publicUrl);
                        break;
                    case IDS_MORE:
                        ShareUtils.sharePlainText(publicUrl);
                        break;
                }
            }
        });
        builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Asks about annotations only when the object has something to draw. For a Feed, that is when
     * the data provider returns any pages for its first page; for a BinderFile, when
     * FileEntityUtils reports renderable pages; for a Page2, when PageUtils finds elements. Other
     * sources, including Resource and List, start nothing. The data provider must be set for these
     * checks.
     */
    public void promptAnnotationChoice() {
        if (source instanceof Feed) {
            boolean hasAnnotation = false;
            Page2 firstPage = ((Feed) source).getFirstPage();
            if (firstPage != null) {
                if (dataProvider.getPages(firstPage).size() > 0) {
                    hasAnnotation = true;
                }
            }
            if (hasAnnotation) {
                showAnnotationOptions(OPERATION_TYPE_EXPORT_PAGES);
            } else {
                startPagesExport(false);
            }
        } else if (source instanceof BinderFile) {
            if (FileEntityUtils.hasRenderablePages(dataProvider, (BinderFile) source)) {
                showAnnotationOptions(OPERATION_TYPE_EXPORT_PAGES);
            } else {
                startPagesExport(false);
            }
        } else if (source instanceof Page2) { //page
            if (PageUtils.hasElements(dataProvider, (Page2) source)) {
                showAnnotationOptions(OPERATION_TYPE_EXPORT_PAGES);
            } else {
                startPagesExport(false);
            }
        }
    }

    /**
     * Starts exporting of the objects.
     *
     * @param withAnnotation Whether export the annotations
     */
    private void startExport(boolean withAnnotation) {
        // Nothing starts without both an activity and a source.
        if (activity != null && source != null) {
            if (source instanceof Resource) {
                documentTask = new ResourceDownloadTask(activity, (Resource) source);
                // Resources always run with false, so the annotation choice does not reach them.
                documentTask.execute(false);
            } else if (source instanceof Feed) {
                Page2 firstPage = ((Feed) source).getFirstPage();
                // A Feed with no first page starts nothing.
                if (firstPage != null) {
                    pageTask = new PageDownloadTask(activity, dataProvider, firstPage);
                    pageTask.execute(withAnnotation);
                }
            } else if (source instanceof Page2) {
                pageTask = new PageDownloadTask(activity, dataProvider, (Page2) source);
                pageTask.execute(withAnnotation);
            } else if (source instanceof BinderFile) {
                // A file with an original resource downloads that resource; otherwise its first
                // page is exported.
                Resource res = ((BinderFile) source).getOriginalResource();
                if (res != null) {
                    documentTask = new ResourceDownloadTask(activity, res);
                    documentTask.execute(false);
                } else {
                    Page2 src = ((BinderFile) source).getFirstPage();
                    pageTask = new PageDownloadTask(activity, dataProvider, src);
                    pageTask.execute(withAnnotation);
                }
            }
        }
    }

    /**
     * Starts pages export task.
     *
     * @param withAnnotations Whether export annotations.
     */
    private void startPagesExport(boolean withAnnotations) {
        // Unlike startExport, a Resource source starts nothing here.
        if (activity != null && source != null) {
            if (source instanceof Feed) {
                pagesTask = new PageSaveTask(activity, dataProvider, ((Feed) source).getPages());
                pagesTask.execute(withAnnotations);
            } else if (source instanceof BinderFile) {
                List<Page2> pages = ((BinderFile) source).getPages();
                pagesTask = new PageSaveTask(activity, dataProvider, pages);
                pagesTask.execute(withAnnotations);
            } else if (source instanceof Page2) {
                // A single page is wrapped in a one-element list so PageSaveTask handles it like a
                // page list.
                List<Page2> pages = Arrays.asList((Page2) source);
                pagesTask = new PageSaveTask(activity, dataProvider, pages);
                pagesTask.execute(withAnnotations);
            }
        }
    }
}
