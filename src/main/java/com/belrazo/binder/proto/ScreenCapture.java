package com.belrazo.binder.proto;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Manages screen capture
 */
public class ScreenCapture implements PeriodicHandler.TickListener{
    static final String TAG = ScreenCapture.class.getSimpleName();

    /**
     * Process-wide singleton; neither getInstance nor release is synchronized.
     */
    private static ScreenCapture instance;

    private boolean capturing = false;

    private boolean paused = false;

    private View sharedView;

    private Rect lastRect;

    private PeriodicHandler timer;

    private CaptureSink sink;

    private Thread captureThread;

    private List<View> windowViews;

    private Bitmap currentBitmap;

    private List<String> classFilter;

    /**
     * The sink argument only takes effect on first creation; use setSink afterwards.
     */
    public static ScreenCapture getInstance(CaptureSink sink) {
        if (instance == null) {
            instance = new ScreenCapture(sink);
        }
        return instance;
    }

    /**
     * Stops capture before dropping the sink, so the stop still has a sink to report to.
     */
    public static void release() {
        if (instance != null) {
            if (instance.capturing) {
                instance.stopCapture();
            }

            instance.sink = null;
            instance = null;
        }

    }

    private ScreenCapture(CaptureSink sink) {
        windowViews = null;
        capturing = false;
        this.sink = sink;
        lastRect = new Rect();
    }

    public void setSink(CaptureSink sink) {
        this.sink = sink;
    }

    /**
     * Two loops cooperate. The timer calls onTick every 1000 ms to grab a bitmap, and the capture
     * thread polls every 100 ms and hands any pending bitmap to the sink.
     */
    public boolean startCapture(View sharedView) {
        Log.d(TAG, "startCapture sharedView=" + sharedView);
        capturing = true;
        this.sharedView = sharedView;
        if (captureThread == null)
            createCaptureThread();
        if (!captureThread.isAlive())
            captureThread.start();
        if (timer == null)
            timer = new PeriodicHandler();
        timer.start(this, 1000);
        return true;
    }

    private void createCaptureThread() {
        Log.d(TAG, "createCaptureThread");
        // The sink is captured here, so onCaptureStopped goes to this sink even if setSink is
        // called later.
        final CaptureSink fSink = this.sink;
        this.captureThread = new Thread(new Runnable() {
            public void run() {
                while (capturing) {
                    captureFrame();
                    Lock lock = new ReentrantLock();
                    lock.lock();
                    try {
                        // An interrupt from stopCapture ends the sleep early. The loop then exits
                        // because capturing is already false.
                        Thread.sleep(100L);
                    } catch (InterruptedException e) {
                    }
                    lock.unlock();
                }
                // onCaptureStopped runs on the capture thread, not the main thread.
                capturing = false;
                if (fSink != null)
                    fSink.onCaptureStopped();
            }
        });
        Log.w(TAG, "createCaptureThread end");
    }

    public void setPaused(boolean pauseCapture) {
        this.paused = pauseCapture;
    }

    public boolean isPaused() {
        return this.paused;
    }

    /**
     * Returns false only if the thread is neither flagged interrupted nor finished after
     * interrupt(); the handle is then kept.
     */
    public boolean stopCapture() {
        boolean stopped = false;
        Log.w(TAG, "stopCapture");
        if (timer != null)
            timer.stop();
        timer = null;
        // Must run before sharedView is cleared, because it acts on sharedView.
        disableDrawingCache();
        Log.w(TAG, "stopCapture clear mStartCapture");
        capturing = false;
        sharedView = null;
        if (captureThread != null) {
            Log.w(TAG, "stopCapture interrupt");
            captureThread.interrupt();
            if (captureThread.isInterrupted() || !captureThread.isAlive()) {
                captureThread = null;
            } else {
                Log.w(TAG, "stopCapture thread isAlive");
                stopped = false;
                return stopped;
            }
        }
        Log.w(TAG, "stopCapture thread stopped");
        stopped = true;
        return stopped;
    }

    private void captureFrame() {
        if (sharedView == null) {
            return;
        }
        // Read once into a local, since onTick replaces currentBitmap from another thread.
        Bitmap lCopyBitmap = currentBitmap;
        if (lCopyBitmap == null) {
            return;
        }
        if(isPaused()){
            return;
        }

        Rect currentRect = new Rect(0, 0, lCopyBitmap.getWidth(), lCopyBitmap.getHeight());
        // Sharing info is resent only when the bitmap size changes, and before the frame, so the
        // receiver learns the new monitor size first.
        if (!lastRect.equals(currentRect)) {
            if (sink != null && capturing)
                sink.onCapturedSharingInfo(buildSharingInfo(lCopyBitmap.getWidth(), lCopyBitmap.getHeight()));
            lastRect = currentRect;
        }
        DsModels.DsTile screenData = new DsModels.DsTile();
        screenData.index = 1;
        screenData.dirtyRect.left = 0;
        screenData.dirtyRect.top = 0;
        screenData.dirtyRect.right = lCopyBitmap.getWidth();
        screenData.dirtyRect.bottom = lCopyBitmap.getHeight();
        // width and height carry the colour depth and the byte size, not the tile size. Example:
        // 720x1280 gives 3,686,400.
        screenData.width = 32;
        screenData.height = (lCopyBitmap.getWidth() * lCopyBitmap.getHeight() * 4);
        screenData.rect = new Rect(screenData.dirtyRect);
        screenData.bitmap = lCopyBitmap;
        if (sink != null && capturing)
            sink.onScreenData(screenData);

        //Reset
        currentBitmap = null;
    }

    /**
     * Describes a single monitor covering the whole view from origin 0,0.
     */
    private DsModels.SharingInfo buildSharingInfo(int viewWidth, int viewHeight) {
        DsModels.SharingInfo sharingInfo = new DsModels.SharingInfo();
        sharingInfo.sharingId = 0x02;
        sharingInfo.pointer = new DsModels.Size2(128L, 128L);
        sharingInfo.isDesktopSharing = true;
        sharingInfo.sharedRect = new Rect(0, 0, viewWidth, viewHeight);
        sharingInfo.monitors.count = 1;
        sharingInfo.monitors.monitors[0] = new DsModels.Monitor();
        sharingInfo.monitors.monitors[0].id = 0x01;
        sharingInfo.monitors.monitors[0].flags = 0x01;
        sharingInfo.monitors.monitors[0].deviceName = "Android";
        sharingInfo.monitors.monitors[0].displayName = "Android";
        sharingInfo.monitors.monitors[0].primary = 32;
        sharingInfo.monitors.monitors[0].index = 0;
        sharingInfo.monitors.monitors[0].rect = new Rect(sharingInfo.sharedRect);
        return sharingInfo;
    }

    @Override
    public void onTick() {
        if (sharedView == null) {
            return;
        }

        if(isPaused()){
            return;
        }

        // Turning the cache off first makes the next getDrawingCache rebuild it instead of
        // returning the previous frame.
        disableDrawingCache();
        Bitmap bmp = null;
        // No new capture while the last bitmap is undelivered; frames are skipped, not queued.
        if (currentBitmap == null) {
            enableDrawingCache();
            long startTick = System.currentTimeMillis();
            bmp = captureBitmap();
            long usedTicks = System.currentTimeMillis() - startTick;
            Log.w(TAG, "Screen Capture took time=" + usedTicks);
            if(bmp == null) {
                disableDrawingCache();
                return;
            }

            currentBitmap = bmp;
        }
    }

    public void setViewClassFilter(List<String> viewClasses){
        this.classFilter = viewClasses;
    }

    private Bitmap captureBitmap() {
        Bitmap bitmap = null;
        if (sharedView == null) {
            return bitmap;
        }

        // Before API 14 only the shared view's own drawing cache is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            bitmap = sharedView.getDrawingCache();
            return bitmap;
        }

        WindowManager wm = (WindowManager) sharedView.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        windowViews = null;
        try {
            // Reads the window manager's private root-view list via reflection. The layout varies
            // by API level: an array on the manager itself before 17, an array in mGlobal on
            // 17-18, and a List from 19.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                Field viewsField = wm.getClass().getDeclaredField("mViews");
                viewsField.setAccessible(true);
                View[] list = (View[]) viewsField.get(wm);
                windowViews = Arrays.asList(list);
            }else{
                Class<? extends WindowManager> clz = wm.getClass();
                // This vendor window manager wraps the real one in mDelegate, which is unwrapped
                // first.
                if (clz.getName().equals("amazon.view.AmazonWindowManagerImpl")) {
                    Field delegateField = clz.getDeclaredField("mDelegate");
                    delegateField.setAccessible(true);
                    wm = (WindowManager) delegateField.get(wm);
                    clz = wm.getClass();
                }
                Field windowManagerGlobalField = clz.getDeclaredField("mGlobal");
                windowManagerGlobalField.setAccessible(true);
                Object windowManagerGlobalObj = windowManagerGlobalField.get(wm);
                Field viewsField = windowManagerGlobalObj.getClass().getDeclaredField("mViews");
                viewsField.setAccessible(true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    windowViews =  (List<View>) viewsField.get(windowManagerGlobalObj);
                }else{
                    View[] list = (View[]) viewsField.get(windowManagerGlobalObj);
                    windowViews = Arrays.asList(list);
                }
            }
        } catch (NoSuchFieldException e) {
            Log.w(TAG, e.getMessage());
        } catch (IllegalAccessException e) {
            Log.w(TAG, e.getMessage());
        }

        if (windowViews != null) {
            Canvas canvas = null;
            int[] location = new int[2];
            List<Integer> idxList = new ArrayList<Integer>(windowViews.size());
            for (int i = 0; i < windowViews.size(); i++) {
                idxList.add(i);
            }
            // order the decor views by opacity, preferring the main activity's window on ties
            Collections.sort(idxList, new Comparator() {
                @Override
                public int compare(Object object, Object object1) {
                    return compareViews((Integer) object, (Integer) object1);
                }

                public int compareViews(Integer i1, Integer i2) {
                    View v1 = windowViews.get(i1);
                    View v2 = windowViews.get(i2);
                    int result = 0;
                    if (v1.getClass().getName().contains("DecorView") && v2.getClass().getName().contains("DecorView")) {
                        try {
                            Field mDefaultOpacityField = v1.getClass().getDeclaredField("mDefaultOpacity");
                            mDefaultOpacityField.setAccessible(true);
                            int o1 = (Integer) mDefaultOpacityField.get(v1);
                            int o2 = (Integer) mDefaultOpacityField.get(v2);
                            if (o1 == o2) {
                                // On a tie, the window whose context is the app's main activity
                                // sorts first.
                                if (v1.getContext().getClass().getName().equals("com.belrazo.binder.tabs.MainActivity"))
                                    result = -1;
                                else if (v2.getContext().getClass().getName().equals("com.belrazo.binder.tabs.MainActivity"))
                                    result = 1;
                                return result;
                            }
                            if (o1 < o2)
                                result = 1;
                            else if (o1 > o2)
                                result = -1;
                        } catch (NoSuchFieldException e) {
                            Log.w(TAG, e.getMessage());
                        } catch (IllegalArgumentException e) {
                            Log.w(TAG, e.getMessage());
                        } catch (IllegalAccessException e) {
                            Log.w(TAG, e.getMessage());
                        }
                    }
                    return result;
                }
            });
            Iterator iterator = idxList.iterator();
            while (iterator.hasNext()) {
                int idx = (Integer) iterator.next();
                View dialogView = windowViews.get(idx);
                // Views whose simple class name is in classFilter are left out of the capture.
                if (classFilter != null && classFilter.contains(dialogView.getClass().getSimpleName())) {
                    continue;
                }
                if (dialogView != null) {
                    if (canvas == null) {
                        // The canvas is sized to the display. The first drawn window sits at its
                        // screen position, and later ones are placed relative to it.
                        bitmap = Bitmap.createBitmap(size.x , size.y, Bitmap.Config.ARGB_8888);
                        canvas = new Canvas(bitmap);
                        // Toggling off and on forces a fresh drawing cache for this frame.
                        if (dialogView.isDrawingCacheEnabled())
                            dialogView.setDrawingCacheEnabled(false);
                        dialogView.setDrawingCacheEnabled(true);
                        Bitmap bitmapToDraw = dialogView.getDrawingCache();
                        dialogView.getLocationOnScreen(location);
                        // Drawing a recycled or null cache throws. The partly drawn bitmap is
                        // still returned.
                        try {
                            canvas.drawBitmap(bitmapToDraw, location[0], location[1], new Paint());
                        } catch (Exception e) {
                            Log.w(TAG, "bitmapToDraw may be recycled");
                        }
                    } else {
                        int[] windowLocation = new int[2];
                        dialogView.getLocationOnScreen(windowLocation);
                        if (dialogView.isDrawingCacheEnabled())
                            dialogView.setDrawingCacheEnabled(false);
                        dialogView.setDrawingCacheEnabled(true);
                        Bitmap windowBitmap = dialogView.getDrawingCache();
                        if (windowBitmap != null)
                            canvas.drawBitmap(windowBitmap, windowLocation[0] - location[0], windowLocation[1] - location[1], new Paint());
                    }
                }
            }
        } else {
            bitmap = sharedView.getDrawingCache();
        }
        return bitmap;
    }

    public void setSharedView(View sharedView) {
        // The old view's drawing cache is released before switching.
        if (sharedView != this.sharedView) {
            disableDrawingCache();
            this.sharedView = sharedView;
        }
    }

    private void enableDrawingCache() {
        if (sharedView != null)
            if (!sharedView.isDrawingCacheEnabled())
                sharedView.setDrawingCacheEnabled(true);
    }

    private void disableDrawingCache() {
        if (sharedView != null)
            if (sharedView.isDrawingCacheEnabled())
                sharedView.setDrawingCacheEnabled(false);
    }

    public interface CaptureSink {
        void onCaptureStopped();

        void onScreenData(DsModels.DsTile screenTile);

        void onCapturedSharingInfo(DsModels.SharingInfo sharingInfo);
    }

}
