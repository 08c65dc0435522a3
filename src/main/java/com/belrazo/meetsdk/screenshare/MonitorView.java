/*
 * Shows one shared monitor as a bitmap layer. initView stores the monitor and its int pixel
 * buffer, then initBitmap gets a bitmap from the session's screen share provider, wraps it in a
 * Canvas, paints the buffer into it and hands it to the base layer with setBitmap. updateView
 * repaints the whole monitor into that same canvas and invalidates, or retries initBitmap while no
 * canvas exists yet. initView must run before updateView, since drawing reads monitor.rect. After
 * release, getMonitorId returns -1 and getMonitorRect returns an empty rect.
 */
package com.belrazo.meetsdk.screenshare;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;

import com.belrazo.binder.ui.annotation.pageview.layer.BackgroundLayer2;
import com.belrazo.meetsdk.session.MeetSessionManager;
import com.belrazo.meetsdk.share.LongPoint;
import com.belrazo.util.Log;

public class MonitorView extends BackgroundLayer2 {
    private final static String TAG = MonitorView.class.getSimpleName();

    /**
     * Its rect gives both the monitor's place in the combined desktop and the width used as row
     * stride; it is null after release.
     */
    private ShareController.MonitorInfo monitor;

    /**
     * Monitor width and height taken from the monitor rect; initBitmap does nothing while either
     * one is zero.
     */
    private LongPoint frameSize = new LongPoint(0, 0);
    /**
     * The caller's array reference is kept, so whatever it holds when a draw runs is what gets
     * painted.
     */
    private int[] screenPixels;
    private Bitmap monitorBitmap;
    private boolean useHalfResolution;

    private int[] halfPixels;
    /**
     * Non-null only after initBitmap succeeded; updateView uses it to choose between repainting
     * and initializing again.
     */
    private Canvas monitorCanvas;

    public MonitorView(ShareController.MonitorInfo mon, Context context) {
        super(context);
        monitor = mon;
    }

    public int getMonitorId() {
        return (monitor != null) ? monitor.id : -1;
    }

    public Rect getMonitorRect() {
        return (monitor != null) ? monitor.rect : new Rect(0, 0, 0, 0);
    }

    @Override
    @SuppressLint("NewApi")
    public Matrix getImageMatrix() {
        return getMatrix();
    }

    public void release() {
        Log.d(TAG, "release");

        screenPixels = null;
        releaseBitmap();
        monitorBitmap = null;
        monitor = null;
        monitorCanvas = null;
        halfPixels = null;
    }

    private void releaseBitmap() {
        Log.d(TAG, "releaseBitmap");
    }

    public void initView(ShareController.MonitorInfo mon, int[] pScrnBuf) {
        Log.d(TAG, "initView");

        monitor = mon;
        // The monitor must have a non-null rect, because its size is read here.
        frameSize = new LongPoint(mon.rect.width(), mon.rect.height());

        screenPixels = pScrnBuf;

        initBitmap();
    }

    private void initBitmap() {
        if (frameSize.x > 0 && frameSize.y > 0) {
            // take the monitor bitmap from the screen share controller
            if (MeetSessionManager.getInstance().getSession() != null) {
                ShareController ssProvider = MeetSessionManager.getInstance().getSession().getScreenShareProvider();
                if (ssProvider != null)
                    monitorBitmap = ssProvider.captureBitmap();
            }

            if (monitorBitmap != null && !monitorBitmap.isRecycled()) {
                if (monitorCanvas != null) {
                    monitorCanvas = null;
                    System.gc();
                }

                // Drawing into this canvas writes straight into the bitmap that the layer shows,
                // so later updates need only an invalidate.
                monitorCanvas = new Canvas(monitorBitmap);

                //Whole monitor update
                drawUpdate(monitorCanvas, monitor.rect);
                // The full monitor is painted before the bitmap goes to the base layer, so the
                // first draw already shows a complete frame.
                setBitmap(monitorBitmap, true, 0);
                setBackgroundColor(Color.parseColor("#E6E6EB"));
            } else {
                Log.d(TAG, "initBitmap ScreenShare Monitor Bitmap is NULL");
                monitorBitmap = null;
            }
        }
    }

    public void updateView(Rect rcUpdated, int [] pScrnBuf) {
        Log.d(TAG, "updateView rcUpdated=" + rcUpdated.toString());
        if (monitorCanvas != null) {
            // rcUpdated is only logged; every update repaints the whole monitor rect.
            drawUpdate(monitorCanvas, monitor.rect);//Always full screen update
            invalidate();
        } else
            initBitmap();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing is skipped while there is no usable bitmap, so the base layer is never asked to
        // draw a null or recycled one.
        if (monitorBitmap != null && !monitorBitmap.isRecycled()) {
            super.onDraw(canvas);
        }
    }

    private void drawUpdate(Canvas canvas, Rect rcUpdated) {
        if (useHalfResolution) {
            drawHalfFrame(canvas, rcUpdated);
        } else {
            drawFullFrame(canvas, rcUpdated);
        }
    }

    /**
     * Canvas.drawBitmap with an int array reads rows stride pixels apart, and stride here is the
     * monitor width. hasAlpha false makes the pixels draw as opaque.
     */
    private void drawFullFrame(Canvas canvas, Rect rcUpdated) {
        if (monitorBitmap.isRecycled())
            return;

        canvas.save();

        int stride = monitor.rect.width();

        Rect rcCentral = getCentralRect(rcUpdated);

        int width = rcCentral.width();
        int height = rcCentral.height();

        int left = rcCentral.left;
        int top = rcCentral.top;

        int offset = top * width + left;

        canvas.drawBitmap(screenPixels, offset, stride, left, top, width, height, false, null);

        canvas.restore();
    }

    private void drawHalfFrame(Canvas canvas, Rect rcUpdated) {
        if (halfPixels == null) {
            return;
        }

        canvas.save();

        downsampleToHalf(rcUpdated);

        int stride = monitor.rect.width() / 2;

        Rect rcCentral = getCentralRect(rcUpdated);

        int width = rcCentral.width() / 2;
        int height = rcCentral.height() / 2;

        int left = rcCentral.left;
        int top = rcCentral.top;

        int offset = top * width / 2 + left;

        canvas.drawBitmap(halfPixels, offset, stride, left, top, width, height, false, null);

        canvas.restore();
    }

    private void downsampleToHalf(Rect rcUpdated) {
        Rect rcCentral = getCentralRect(rcUpdated);

        int width = rcCentral.width();
        int height = rcCentral.height();
        int i,j;

        int indexOfHalf = 0;
        for (i = 0; i < height; i+=2) {
            for (j = 0; j < width; j+=2) {
                long pixel1 = screenPixels[i * width + j];
                long pixel2 = screenPixels[i * width + j + 1];
                if(indexOfHalf >= screenPixels.length/4) {
                    Log.d(TAG, "i=" + i + "j=" + j + " indexOfHalf=" + indexOfHalf);
                    break;
                }
                halfPixels[indexOfHalf++] = (int) pixel2;
            }
        }
    }

    /**
     * Moves rcUpdated into monitor-local coordinates by subtracting the monitor origin, then
     * always gives it the full monitor size. Example: monitor (1920,0,3840,1080) and an update
     * starting at (1920,0) give (0,0,1920,1080).
     */
    private Rect getCentralRect(Rect rcUpdated) {
        Rect rcMonitor = monitor.rect;
        Rect rcCentral = new Rect(rcUpdated);
        rcCentral.left -= rcMonitor.left;
        rcCentral.top -= rcMonitor.top;
        rcCentral.right = rcCentral.left + rcMonitor.width();
        rcCentral.bottom = rcCentral.top + rcMonitor.height();
        return rcCentral;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        Log.e(TAG, "onSizeChanged w=" + w + " h=" + h + " oldW=" + oldw + " oldh=" + oldh);
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        Log.e(TAG, "onLayout left=" + left + " right=" + right + " top=" + top + " bottom=" + bottom);
        super.onLayout(changed, left, top, right, bottom);
    }
}
