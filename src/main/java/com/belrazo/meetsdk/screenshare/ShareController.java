/*
 * Defines the contract for a screen share controller and the data types passed through it. An
 * implementation creates the view, takes annotation input to send out (erase points, drawing
 * events, undo and redo), and reports monitor and mouse events to a ShareEventListener. That
 * listener's callbacks take the same arguments as MultiMonitorView's shareMonitor, updateMonitor,
 * unshareMonitor and onMouseUpdate. pauseShare and resumeShare report back through a Callback, and
 * captureBitmap supplies the bitmap that MonitorView paints into.
 */
package com.belrazo.meetsdk.screenshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.ViewGroup;

import com.belrazo.binder.proto.DsModels;
import com.belrazo.meetsdk.Callback;
import com.belrazo.meetsdk.MeetViewController;

import java.util.List;

public interface ShareController extends MeetViewController {

    /**
     * The values are spaced apart rather than ordinal, and getValue widens them to long, for
     * example Resumed gives 25.
     */
    enum ShareState {
        Stopped(0),
        Started(10),
        Paused(20),
        Resumed(25);

        private long value;

        ShareState(int value) {
            this.value = value;
        }

        public long getValue() {
            return value;
        }
    }

    interface ShareCallback {
        void onDone();
    }

    interface ShareStateListener {
        void onScreenSharePaused(MeetViewController controller);

        void onScreenShareResumed(MeetViewController controller);
    }

    /**
     * Raw cursor image. MultiMonitorView treats bitsPerPixel > 0 together with non-null pixels as
     * a new image being present.
     */
    class ScreenFrame {
        public long width;
        public long height;
        public int stride;
        public int bitsPerPixel;
        public byte[] pixels;
        public Point cursorSize = new Point();
    }

    /**
     * cursorPos is relative to the monitor named by monitorId; MultiMonitorView offsets it into
     * the combined desktop.
     */
    class MouseInfo {
        public int monitorId;
        public Point cursorPos;
        public ScreenFrame cursorFrame = new ScreenFrame();
    }

    /**
     * id is what views are matched by, and rect places the monitor in the combined desktop; its
     * width also serves as the pixel row stride.
     */
    class MonitorInfo {
        public int id;
        public String name;
        public Rect rect;
        public int flags;
        public int depth;
        public String data;
    }

    class ShareFrame {

        public MonitorInfo monitor;
        public Bitmap image;
    }

    interface ShareEventListener {
        void onMouseUpdate(ShareController.MouseInfo mouseInfoShared);

        /**
         * MonitorView only logs updateRect and repaints the whole monitor.
         */
        void onMonitorUpdated(MonitorInfo mon, Rect updateRect, int[] pScrnBuf);

        void onMonitorShared(MonitorInfo monitor, int[] pScreenBuffer);

        void onMonitorUnshared(MonitorInfo monitor);
    }

    ViewGroup createView(Context context);

    void sendErasePoint(Point position);

    void updateDrawing(DsModels.AnnotationEvent event, int pageWidth, int pageHeight, List<Point> points);

    void setViewListener(ShareViewListener listener);

    void setShareListener(ShareEventListener shareListener);

    void pauseShare(boolean needSync, Callback<Void> callback);

    void resumeShare(boolean needSync, Callback<Void> callback);

    void refreshMonitors();

    /**
     * MonitorView wraps the returned bitmap in a Canvas, which throws IllegalStateException for an
     * immutable bitmap.
     */
    Bitmap captureBitmap();

    void sendUndo();

    void sendRedo();

    ShareViewListener getShareViewListener();
}
