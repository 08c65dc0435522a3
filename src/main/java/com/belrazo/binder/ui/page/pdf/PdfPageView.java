/*
 * Shows one PDF page as the background bitmap of the annotation view inherited from
 * ImagePageContainer. On attach, a PdfPresenterImpl downloads the page's file and calls
 * showDocument, which opens the file in a PdfDocument and renders the first page at the view size.
 * A double tap or the end of a pinch renders again at the annotation view's zoomed size, capped at
 * 4000 pixels per side. Rendering runs in one AsyncTask at a time. The document is closed on
 * detach, or by the running task once it ends.
 */
package com.belrazo.binder.ui.page.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.ScaleGestureDetector;

import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.ui.page.element.ImagePageContainer;
import com.belrazo.util.Log;

public class PdfPageView extends ImagePageContainer implements PdfView {
    private static final String TAG = PdfPageView.class.getSimpleName();
    private PdfPresenter	presenter;
    private PdfDocument	    pdfDocument;
    private int		        viewWidth;
    private int		        viewHeight;
    private int		        renderWidth;
    private int		        renderHeight;
    /**
     * Set by showDocument; a non-empty value lets the first onSizeChanged render a document that
     * arrived before the view had a size.
     */
    private String	        path;
    private int             rotation = 0;

    private AsyncTask<Void, Void, Bitmap> renderTask;

    public PdfPageView(Context context) {
        super(context);
        init();
    }

    public boolean isEditable() {
        return false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Only the first non-zero size triggers a render; later size changes just record the new
        // size for the next renderAtViewSize.
        if (viewWidth == 0 && viewHeight == 0 && w > 0 && h > 0) {
            viewWidth = w;
            viewHeight = h;

            if (!TextUtils.isEmpty(path)) {
                renderAtViewSize();
            } else {
                if (annotationView != null) {
                    annotationView.setBackgroundBitmap(null);
                }
            }
        }
        else if (w > 0 && h > 0) {
            viewWidth = w;
            viewHeight = h;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        Log.d(TAG, "init()");
        Object object = super.getTag();
        // The presenter is nulled on detach, so a re-attach builds a new one, which downloads and
        // shows the document again.
        if (presenter == null) {
            presenter = new PdfPresenterImpl();
        }
        if (object instanceof Page2) {
            presenter.setPage((Page2)object);
        }
        // setPage comes before attachView because PdfPresenterImpl.attachView starts the download
        // only when it already holds a page.
        presenter.attachView(this);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        Log.d(TAG, "onDetachedFromWindow()");
        // Only a running render is cancelled, and it releases the document when it ends; otherwise
        // the document is released here.
        if (renderTask != null && renderTask.getStatus() == AsyncTask.Status.RUNNING) {
            renderTask.cancel(true);
        } else if (pdfDocument != null) {
            pdfDocument.close();
        }
        if (presenter != null) {
            presenter.detachView();
            presenter.destroy();
            presenter =  null;
        }
        if (annotationView != null) {
            annotationView.setBackgroundBitmap(null);
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void showDocument(String path, int rotation) {
        this.rotation = rotation;
        this.path = path;
        if( !TextUtils.isEmpty(path) ) {
            if (pdfDocument != null) {
                pdfDocument.open(path);
            }
        }
        if (annotationView != null) {
            annotationView.setBackgroundBitmap(null);
        }
        // When the view has no size yet, render returns at once, and onSizeChanged renders later
        // from the stored path.
        renderAtViewSize();
    }

    private void renderAtViewSize() {
        renderWidth  = viewWidth;
        renderHeight = viewHeight;
        render(viewWidth, viewHeight, true, true);
    }

    // Renders the first page in the background and hands the bitmap to the annotation view.
    // resetSupp is passed along with the bitmap; showProgress shows the progress indicator first.
    private void render(final int width, final int height, final boolean resetSupp, final boolean showProgress) {
        Log.d(TAG, "render()");
        if (annotationView == null) {
            Log.w(TAG, "render(), <mAnnotationView> is null!");
            return;
        }
        if (width <= 0 || height <= 0) return;
        if (showProgress) {
            showLoading();
        }

        // A request made while a render is still running is dropped, not queued.
        if (renderTask != null && renderTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }

        renderTask = new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                Log.i(TAG, "doInBackground createBitmap width="+width+" ,height="+height);
                // Always renders page 0 on the background thread; the result comes back in
                // onPostExecute, or in onCancelled after cancel.
                return width > 0 && height > 0 ? pdfDocument.renderPage(0, width, height) : null;
            }

            @Override
            protected void onCancelled(Bitmap bitmap) {
                super.onCancelled(bitmap);
                hideLoading();
                // A task cancelled by onDetachedFromWindow closes the document here, because
                // detach leaves that to the running task.
                if (pdfDocument != null) {
                    pdfDocument.close();
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                hideLoading();
                if (bitmap != null && !bitmap.isRecycled()) {
                    annotationView.setBackgroundBitmap(bitmap, rotation, resetSupp);
                } else {
                    Log.w(TAG, "render(), <bitmap> is null or recycled!");
                    annotationView.setBackgroundBitmap(null);
                }

                try {
                    // isAttachedToWindow exists only from API level 19; on older platforms the
                    // call throws NoSuchMethodError, which is caught, and the document is left
                    // open.
                    if (!isAttachedToWindow()) {
                        Log.d(TAG, "isAttachedToWindow====false");
                        if (pdfDocument != null)
                            pdfDocument.close();
                    } else {
                        Log.d(TAG, "isAttachedToWindow====TRUE");
                    }
                } catch (NoSuchMethodError e) {
                    e.printStackTrace();
                }
            }
        };
        renderTask.execute();
    }

    protected void init() {
        Log.d(TAG, "init()");
        // API level 23 and up use the platform renderer; older platforms use RadaeePdfDocument.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pdfDocument = new AndroidPdfDocument();
        } else {
            pdfDocument = new RadaeePdfDocument();
        }
        presenter   = new PdfPresenterImpl();
    }


    @Override
    protected void onDoubleTapped() {
        renderAtZoom();
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        renderAtZoom();
    }

    private void renderAtZoom() {
        // Once either render side has reached the 4000 cap, further zoom gestures do nothing.
        if (renderWidth == 4000 || renderHeight == 4000) {
            return;
        }

        int[] size = annotationView.getBitmapSizeForPDFRender();
        // Each side is capped at 4000: a zoomed size of 5000 x 3000 renders at 4000 x 3000, and
        // later zooms then stop at the check above.
        renderWidth = Math.min(4000, size[0]);
        renderHeight = Math.min(4000, size[1]);
        render(renderWidth, renderHeight, false, false);
    }
}
