/*
 * Stitches the shared monitors and a cursor overlay into one annotation page view. Share events
 * arrive through shareMonitor, updateMonitor, unshareMonitor and onMouseUpdate. Each MonitorView
 * is both a child view and an entry in the inherited layers list, so it is added to and removed
 * from both. getAllMonitorsRect unions the monitor rects into desktop bounds, computeCentralRect
 * scales them by scale and centers them in the client area, and the cursor overlay is laid over
 * that centered rect. Cursor positions are offset into union coordinates, then multiplied by
 * scale.
 */
package com.belrazo.meetsdk.screenshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.belrazo.binder.proto.DsModels;
import com.belrazo.binder.ui.annotation.pageview.AnnotationPageView;
import com.belrazo.binder.ui.annotation.pageview.layer.PageLayer;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MultiMonitorView extends AnnotationPageView implements PageLayer.MatrixListener {
    private static final String TAG = MultiMonitorView.class.getSimpleName();

    /**
     * Receives the unscaled union size after each shareMonitor.
     */
    private ContentSizeListener eventListener;

    private CursorView cursorView;

    /**
     * Set by dispatchTouch: false on the first finger down, true once a second pointer goes down.
     */
    private boolean touchActive = false;
    private List<MonitorView> monitorViews = new ArrayList<>();
    private DsModels.Size2 viewsSize = new DsModels.Size2();
    private Rect tempRect = new Rect();
    private Point tempPoint = new Point();
    private Rect clientRect = new Rect();

    /**
     * Content-to-view scale, set through setScaleFactor. It starts at 0, so until it is set
     * computeCentralRect returns an empty rect at the client center and cursor positions collapse
     * to (0,0).
     */
    private float scale = 0f;
    private DsModels.Size2 clientSize = new DsModels.Size2();
    /**
     * Last union that was computed; it is returned when no monitor views remain.
     */
    private Rect allMonitorsRect = new Rect();

    public void setEventListener(ContentSizeListener evt) {
        eventListener = evt;
    }

    public interface ContentSizeListener {

        void onContentSizeChanged(DsModels.Size2 multiMonitorSize);
    }

    public MultiMonitorView(Context context) {
        super(context);
        setDefaultBackground();
    }

    public void releaseMonitorViews() {
        Log.d(TAG, "releaseChildViews");

        if (monitorViews != null) {
            // Walks backwards because removeMonitorView removes entries from the list during the
            // loop; this keeps the remaining indexes valid.
            for (int i = (monitorViews.size() - 1); i >= 0; i--) {
                MonitorView monView = monitorViews.get(i);
                if (monView != null) {
                    monView.release();
                    removeMonitorView(monView);
                    layers.remove(monView);
                }
            }
        }
    }

    @Override
    public boolean dispatchTouch(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchActive = false;
        } else if (event.getAction() == MotionEvent.ACTION_POINTER_DOWN ||
                event.getAction() == (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT | MotionEvent.ACTION_POINTER_DOWN)) {
            touchActive = true;
        }

        super.dispatchTouch(event);
        handleGesture(event);

        return false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        Log.e(TAG, "onSizeChanged w=" + w + " h=" + h + " oldW=" + oldw + " oldh=" + oldh);

        // Zero sizes are ignored, so an unmeasured or hidden state does not wipe the last known
        // client size.
        if (w != 0 && h != 0) {

            clientSize.width = w;
            clientSize.height = h;

            Log.e(TAG, "onSizeChanged mMyClientSize=" + clientSize.toString());
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * A view is created only when none exists, so at most one monitor is shown; a second monitor
     * id returns before anything is initialized. Sharing an id that is already shown initializes
     * it again with the new buffer, lays it out and notifies eventListener.
     */
    public void shareMonitor(ShareController.MonitorInfo mon, int[] pMonitorBuf) {

        Log.e(TAG, "shareMointor the monitor id=" + mon.id +
                " total monitorViews=" + monitorViews.size());

        MonitorView monView = findMonitorView(mon.id);
        if (monView == null) {
            if (monitorViews.size() >= 1) {
                return;
            }

            Log.w(TAG, "shareMointor doesn't have the monitor id=" + mon.id);

            monView = new MonitorView(mon, getContext());
            monitorViews.add(monView);
            monView.addMatrixListener(this);

            // Starts at the container's current size; layoutMonitors later sets its bounds to the
            // full client area.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(getWidth(), getHeight());
            monView.setLayoutParams(params);
            addView(monView);
            layers.add(monView);
        }

        allMonitorsRect = getAllMonitorsRect();

        monView.initView(mon, pMonitorBuf);

        // requestLayout schedules a normal pass, while the direct layoutMonitors call places the
        // views at once with the current size.
        super.requestLayout();

        layoutMonitors(0, 0, getWidth(), getHeight());

        if (eventListener != null) {
            eventListener.onContentSizeChanged(getAllViewsSize());
        }
    }

    public void unshareMonitor(ShareController.MonitorInfo mon) {
        Log.e(TAG, "unsharedMonitor the monitor id=" + mon.id +
                " total Monitor Views=" + monitorViews.size());

        MonitorView monView = findMonitorView(mon.id);
        // The union is taken before the removal, so once the last monitor is gone the stored
        // bounds still include it.
        allMonitorsRect = getAllMonitorsRect();

        if (monView != null) {
            if (monitorViews.size() == 0) {
                //hide this container
                this.setVisibility(View.INVISIBLE);
            }

            removeMonitorView(monView);
            layers.remove(monView);
            // Lays out again with the last known client rect so the remaining views take the new
            // bounds.
            layout(clientRect.left, clientRect.top, clientRect.right, clientRect.bottom);
            this.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Scales the union and centers it on any axis where it fits. Example: 1920×1080 at scale 0.5
     * is 960×540; in a 1200×800 client, left is (1200−960)/2 = 120 and top is (800−540)/2 = 130,
     * giving (120,130,1080,670). An axis that overflows stays at 0, and the result is relative to
     * the client origin.
     */
    protected Rect computeCentralRect(final Rect viewsRect, final Rect clientRect) {
        Rect rcCentral = new Rect();
        int widthViewsScaled = (int) (viewsRect.width() * scale);
        int heightViewsScaled = (int) (viewsRect.height() * scale);

        int left = 0;
        int top = 0;
        if (widthViewsScaled < clientRect.width()) {
            // center
            left += (clientRect.width() - widthViewsScaled) / 2;
        }

        if (heightViewsScaled < clientRect.height()) {
            // center
            top += (clientRect.height() - heightViewsScaled) / 2;
        }

        rcCentral.set(left, top, left + widthViewsScaled, top + heightViewsScaled);

        return rcCentral;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        layoutMonitors(left, top, right, bottom);
    }

    private void layoutMonitors(int left, int top, int right, int bottom) {
        Rect viewsRect = getAllMonitorsRect();
        // Layout is skipped while the container has no width or there are no monitor bounds, and
        // the previous positions stay.
        if (right == 0 || viewsRect.width() == 0 || viewsRect.height() == 0) {
            return;
        }

        float scale = this.scale;

        // right and bottom are the width and height only when left and top are 0.
        clientSize.width = right;
        clientSize.height = bottom;
        clientRect.set(left, top, right, bottom);

        Rect rcCentral = computeCentralRect(viewsRect, clientRect);

        for (MonitorView monView : monitorViews) {
            // Each monitor view is given the whole client area, in local coordinates.
            monView.layout(0, 0, right - left, bottom - top);
        }

        if (cursorView != null) {
            cursorView.setScaleFactor(scale);
            // The overlay covers the scaled, centered content, so cursor coordinates inside it
            // start at the content's origin.
            cursorView.layout(rcCentral.left, rcCentral.top, rcCentral.right, rcCentral.bottom);
        }
    }

    public void setDefaultBackground() {
        setBackgroundColor(Color.rgb(88, 95, 97));
    }

    public void updateMonitor(ShareController.MonitorInfo mon, Rect updateRect, int[] scrnBuf) {
        MonitorView monView = findMonitorView(mon.id);
        if (monView != null) {
            monView.updateView(updateRect, scrnBuf);
        } else {
            Log.e(TAG, "updateMonitor can't find monView id=" + mon.id);
        }
    }

    /**
     * A null update hides the cursor. Otherwise the overlay is created on first use. When a new
     * image comes with the update, the old cursor is hidden and setCursor attaches it again with
     * the new bitmap. The position is converted to union coordinates, stored unscaled for later
     * relayouts, then scaled and applied.
     */
    public void onMouseUpdate(ShareController.MouseInfo mouseInfo) {
        if (mouseInfo == null) {
            if(cursorView != null)
                cursorView.hideCursor();
            return;
        }

        if (cursorView == null) {
            cursorView = new CursorView(getContext());
            cursorView.setScaleFactor(scale);//use the current multi-monitorview scale
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams
                    (FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = 0;
            params.topMargin = 0;
            cursorView.setLayoutParams(params);
            addView(cursorView);
        }

        if (mouseInfo.cursorFrame.bitsPerPixel > 0 && mouseInfo.cursorFrame.pixels != null) {
            if (cursorView != null) {
                cursorView.hideCursor();

                Bitmap bmpCursor = BitmapFactory.decodeByteArray(mouseInfo.cursorFrame.pixels, 0,
                        mouseInfo.cursorFrame.bitsPerPixel);
                cursorView.setCursor(bmpCursor);
            }
        }
        Point p = mouseInfo.cursorPos;

        //Cursor position is based on the monitor view.
        //Convert to the monitor stiching view's system
        p = toMonitorPoint(p, mouseInfo.monitorId);
        // setCursorPos copies the coordinates, so scaling p below leaves the stored value
        // unscaled.
        cursorView.setCursorPos(p);

        // Compound assignment from float truncates toward zero: at scale 0.5, (101, 40) becomes
        // (50, 20).
        p.x *= scale;
        p.y *= scale;

        cursorView.moveCursor(p.x, p.y);
    }


    //Convert "p" from a monitor view to the monitor stitching view
    private Point toMonitorPoint(Point p, int monId) {
        // Example: union (0,0,3840,1080) and monitor at (1920,0) turn point (100,50) into
        // (2020,50). An unknown monId gives an empty monitor rect, so the offset is just minus the
        // union origin.
        Point np = new Point();

        Rect rcMon = getMonitorRect(monId);
        Rect rcAll = getAllMonitorsRect();
        int left = rcMon.left - rcAll.left;
        int top = rcMon.top - rcAll.top;

        np.x = p.x + left;
        np.y = p.y + top;

        return np;
    }

    private MonitorView findMonitorView(int monitorId) {
        MonitorView monView = null;
        // Returns the first view with that id, or null.
        for (int i = 0; i < monitorViews.size(); i++) {
            if (monitorViews.get(i).getMonitorId() == monitorId) {
                monView = monitorViews.get(i);
                break;
            }
        }
        return monView;
    }

    /**
     * Detaches the view from both the list and the view hierarchy, stopping at the first matching
     * child.
     */
    private void removeMonitorView(MonitorView monView) {
        monView.release();
        monitorViews.remove(monView);
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) == monView) {
                removeViewAt(i);
                break;
            }
        }
    }

    public DsModels.Size2 getAllViewsSize() {
        Rect viewsRect = getAllMonitorsRect();
        return (new DsModels.Size2(viewsRect.width(), viewsRect.height()));
    }

    /**
     * Example: (0,0,1920,1080) united with (1920,0,3840,1200) gives (0,0,3840,1200). A non-empty
     * result also replaces the cached allMonitorsRect.
     */
    public Rect getAllMonitorsRect() {
        Rect rect;
        if (monitorViews.size() == 0)
            rect = allMonitorsRect;
        else {
            rect = new Rect(monitorViews.get(0).getMonitorRect());
            for (int i = 1; i < monitorViews.size(); i++) {
                rect.union(monitorViews.get(i).getMonitorRect());
            }

            allMonitorsRect = rect;
        }

        return rect;
    }

    private Rect getMonitorRect(int monId) {
        Rect rcMon = new Rect();
        for (int i = 0; i < monitorViews.size(); i++) {
            if (monitorViews.get(i).getMonitorId() == monId) {
                rcMon = new Rect(monitorViews.get(i).getMonitorRect());
                break;
            }
        }

        return (rcMon);
    }

    public float getScale() {
        return scale;
    }

    /**
     * Does not lay out again; the new scale takes effect on the next layoutMonitors, while the
     * cursor overlay gets it at once.
     */
    public void setScaleFactor(float factor) {

        Log.e(TAG, "setScaleFactor factor=" + factor );

        scale = factor;
        if (cursorView != null)
            cursorView.setScaleFactor(scale);

    }

    @Override
    public void onMatrixChanged(Matrix displayMatrix) {
        if (cursorView != null) {
        }
    }

}
