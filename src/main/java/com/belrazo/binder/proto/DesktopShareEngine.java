/*
 * Runs both ends of a desktop-share session over a DsClient transport. On the receiving side
 * (dsConfig.secure false) it collects incoming caches and blocks, waits until every block's cache
 * is present, decodes the JPEG caches into MonitorData pixels and reports updated rectangles and
 * cursor changes to the EngineSink. On the sharing side (secure true) ScreenCapture feeds tiles
 * into onScreenData, which cuts the dirty area into blocks, reuses caches found by MD5, compresses
 * new ones to JPEG and sends caches before the blocks that point at them. State changes and sink
 * callbacks from transport events are posted through MainThreadExecutor. The single instance is
 * released in two steps when capture cannot stop at once, with onCaptureStopped completing it.
 */
package com.belrazo.binder.proto;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import com.belrazo.binder.proto.DsModels.Annotation;
import com.belrazo.binder.proto.DsModels.AnnotationEvent;
import com.belrazo.binder.proto.DsModels.DsBlock;
import com.belrazo.binder.proto.DsModels.DsCache;
import com.belrazo.binder.proto.DsModels.DsCommand;
import com.belrazo.binder.proto.DsModels.DsCommandType;
import com.belrazo.binder.proto.DsModels.DsRemoteInfo;
import com.belrazo.binder.proto.DsModels.DsTile;
import com.belrazo.binder.proto.DsModels.Monitor;
import com.belrazo.binder.proto.DsModels.MouseInfo;
import com.belrazo.binder.proto.DsModels.ServerConfig;
import com.belrazo.binder.proto.DsModels.SharingInfo;
import com.belrazo.binder.proto.DsModels.Size2;
import com.belrazo.mxtp.MXNetworkProxy;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Desktop share engine.
 * It gets caches and blocks and assembles them to display the desktop,
 * and turns captured screen data into caches and blocks to send.
 */
public class DesktopShareEngine implements ScreenCapture.CaptureSink, DsListener
{

    /*! Define log tag */
    private static final String TAG = DesktopShareEngine.class.getSimpleName();

    /**
     * Size of the monitors array; onSharingInfo stops adding monitors once this many are stored.
     */
    final static int MAX_MONITOR_COUNT = 16;

    private static DesktopShareEngine instance = null;

    /**
     * Creates the singleton on first use, but returns null while a release is still waiting for
     * capture to stop, so callers must handle null.
     */
    public static DesktopShareEngine getInstance()
    {
        if (instance == null) {
            instance = new DesktopShareEngine();
        }
        if (instance.releasing) {
            DesktopShareEngine.release(null);
            return null;
        }
        return instance;
    }

    /**
     * Returns true once the instance is gone, or when none exists. If stopDesktopShare cannot
     * finish yet, the instance stays alive with releasing set, the callback is stored, and
     * onCaptureStopped later calls release again to complete it. A second call made while
     * releasing is still set returns false without replacing the stored callback.
     */
    public static boolean release(StopCallback stopCallback)
    {
        if (instance != null) {
            if (instance.releasing) {
                return false;
            }
            instance.releasing = true;

            boolean res = instance.tryRelease();
            if (!res) {
                instance.stopCallback = stopCallback;
                return false;
            } else {
                instance.releasing = false;
                instance = null;
                return true;
            }
        }
        // If instance is null (not initialized), than no need to wait and just treat it as success
        return true;
    }

    public static interface StopCallback
    {
        public void onStopped();
    };

    /**
    *   the state machine 
    */
    public enum State
    {
        DS_NOT_INIT, // not init 
        DS_JOINED, // already joined 
        DS_JONING, // joining
        DS_STARTED, // started 
        DS_STARTING, // starting
        DS_STOPING, // stoping 
        DS_PROXY_AUTH_FAILED; // proxy auth failed in join stage
    };

    /**
     * the data callback to UI
     */
    public interface EngineSink
    {
        void onSessionClosed();

        void onMonitorRemoved(Monitor monitor);

        void onMonitorUpdated(Monitor monitor, Rect updateRect, int[] data);

        void onMonitorCursor(Monitor monitor, int[] cursor);

        void onMouseInfo(DsModels.DsRemoteInfo mouse);

        void onStarted();

        void onAuthFailed();

        void onStoppedSharing();

    }

    /**
     * Receives UI callbacks; set to null in tryRelease, which is why each posted Runnable checks
     * it again before use.
     */
    private EngineSink engineSink;
    private DsClient tpController;
    /**
     * Configuration of the current session; null means no join or start has happened, which
     * stopDesktopShare treats as nothing to stop.
     */
    private DsModels.ServerConfig dsConfig;
    
    /**
     * Holds caches by index and size, and on the sharing side finds them by MD5.
     */
    private ScreenCache cacheController;
    /**
     * Holds the blocks of the frame being assembled; checkPendingKeyframe resets it once the frame
     * has been drawn.
     */
    private BlockCache keyframeController;

    private ScreenCapture captureController;
    
    private int monitorCount;
    private SharingInfo sharingInfo;
    private MonitorData[] monitors;
    /**
     * Shared scratch buffer of 16384 bytes into which copyCacheData copies JPEG and cursor bytes;
     * larger caches are rejected.
     */
    private byte[] jpegBuffer;
    /**
     * Shared buffer of 16384 ints, used both for decoded block pixels and for the pixels of a
     * captured block before compression, so a block may hold at most 16384 pixels, for example
     * 128x128.
     */
    private int[] pixelBuffer;
    private byte[] dataBuffer;
    private MouseInfo mouseInfo;
    /**
     * Last cursor sent to the sink, kept so refreshMonitors can send it again; set to null when
     * the remote cursor is hidden.
     */
    private DsRemoteInfo lastMouseInfo;
    private State state;
    private boolean releasing;

    /**
     * Counter behind nextPduId; starts at 0 so the first id handed out is 1.
     */
    private int pduIdCounter;

	/**
	 * Stored by release when it has to wait, and invoked from onCaptureStopped.
	 */
	private StopCallback stopCallback;

    /***
     *  create and init member variable
     */
    private DesktopShareEngine()
    {
        Log.d(TAG, "DSEngineController");
        init();
    }

    /**
     * Allocates the buffers and the two cache controllers; the engine is created only through
     * getInstance, so this runs once per instance.
     */
    private void init()
    {
        monitorCount = 0;
        monitors = new MonitorData[MAX_MONITOR_COUNT];

        cacheController = new ScreenCache();
        keyframeController = new BlockCache();
        jpegBuffer = new byte[16384];
        pixelBuffer = new int[16384];
        dataBuffer = new byte[65536];
        mouseInfo = new MouseInfo();
        lastMouseInfo = null;

        releasing = false;
        pduIdCounter = 0;
        state = State.DS_NOT_INIT;
    }

    public void setEngineSink(EngineSink engineSink)
    {
        this.engineSink = engineSink;
    }

    /**
     * Returns false while the session cannot be stopped yet and leaves every member in place; only
     * after a successful stop are the sink, transport, caches and monitor data dropped.
     */
    private boolean tryRelease()
    {
        Log.w(TAG, "releaseMe start");

        if (!stopDesktopShare()) {
            Log.w(TAG, "releaseMe need wait to stop DS");
            return false;
        }
        ScreenCapture.release();
        engineSink = null;

        releaseTpController();
        cacheController = null;
        keyframeController = null;

        monitors = null;
        dsConfig = null;
        return true;
    }

    /**
     * Detaches the listener before releasing, so that DsClient no longer sends callbacks into this
     * engine.
     */
    private void releaseTpController()
    {
        if (tpController != null) {
            tpController.setListener(null);
            tpController.release();
            tpController = null;
        }
    }

    public boolean isInit()
    {
        return state != State.DS_NOT_INIT;
    }

    /**
     * Resets state first, then stops according to the session role. On the sharing path the result
     * is that of stopCapture, so false means capture is still stopping; on the receiving path it
     * is the result of leaveDs.
     */
    public boolean stopDesktopShare()
    {
        Log.w(TAG, "stopDesktopShare ");
        state = State.DS_NOT_INIT;
        if (dsConfig == null) { // not initialized
            return true;
        }
        if (dsConfig.secure) {
            stopSharing();
            return stopCapture();
        } else {
            return leaveDS();
        }

    }

    /**
     * Sends stopDs once and marks the state DS_STOPING so a second call in that state does
     * nothing.
     */
    private void stopSharing()
    {
        Log.w(TAG, "stopDS mState=" + state);

        if (state == State.DS_STOPING) { //already  in stoping 
            return;
        }

        if (tpController != null) {
            tpController.stopDs();
        }

        state = State.DS_STOPING;
    }

    /**
     * Sends the cursor pixels of each stored monitor, and the last mouse info, to the sink again,
     * for example after the UI is rebuilt. Only receiving sessions do this.
     */
    public void refreshMonitors()
    {

        if (sharingInfo == null || monitors == null) {
            return;
        }

        for (int i = 0; i < sharingInfo.monitors.count; ++i) {
            final MonitorData monData = monitors[i];
            if (monData == null) {
                continue;
            }

            // Called directly, not posted, so this runs on the caller's thread.
            if (engineSink != null && !dsConfig.secure) {
                engineSink.onMonitorCursor(monData.monitor, monData.getPixels());
                engineSink.onMouseInfo(lastMouseInfo);
            }
        }

    }

    /**
     * Starts a receiving session: keeps the config, creates the transport once and connects.
     * joinDs itself is sent later from onConnected.
     */
    public boolean joinDS(ServerConfig srvConfig, MXNetworkProxy proxyInfo)
    {
        Log.d(TAG, "JoinDS dsConfig=" + srvConfig.toString());
        //new controllers for a new dssession 
        dsConfig = srvConfig;

        if (tpController == null) {
            tpController = new DsClient();
            tpController.setListener(this);
        }

        if (tpController != null) {
            tpController.connect(srvConfig, proxyInfo);
        }

        state = State.DS_JONING;
        return true;
    }

    /**
     * Starts a sharing session: same connect step as joinDS, plus a ScreenCapture that reports to
     * this engine. The start request follows in onConnected.
     */
    public boolean startDS(ServerConfig srvConfig, MXNetworkProxy proxyInfo)
    {
        Log.d(TAG, "StartDS dsConfig=" + srvConfig.toString());
        //new controllers for a new dssession 
        dsConfig = srvConfig;

        if (tpController == null) {
            tpController = new DsClient();
            tpController.setListener(this);
        }

        if (tpController != null) {
            tpController.connect(srvConfig, proxyInfo);
        }

        if (captureController == null) {
            captureController = ScreenCapture.getInstance(this);
        }

        state = State.DS_STARTING;
        return true;
    }

    private boolean leaveDS()
    {
        Log.w(TAG, "Leave DS ");

        if (tpController != null) {
            return tpController.leaveDs();
        }
        return true;
    }

    /**
     * Always returns true; the command is dropped without notice when no transport exists.
     */
    public boolean sendCommand(DsCommand cmd)
    {

        if (tpController != null) {
            tpController.sendCommand(cmd);
        }
        return true;

    }

    /**
     * Builds an annotation command carrying the roster id and session key from dsConfig. Both
     * dsConfig and sharingInfo must already be set, or this throws.
     */
    public void sendAnnotationControl(AnnotationEvent event, int color, int strokeWidth,
            List<Point> pnts)
    {
        DsCommand cmd = new DsCommand();

        cmd.type = DsCommandType.DS_COMMAND_ANNOTATION_CONTROL;
        cmd.text = dsConfig.rosterId;
        cmd.text2 = dsConfig.sessionKey;
        cmd.annotation = new Annotation();
        cmd.annotation.event = event;
        cmd.annotation.strokeWidth = sharingInfo.getMonitorId(); //monitorId
        cmd.annotation.color = color;
        cmd.annotation.fillColor = strokeWidth;
        cmd.annotation.points = pnts;

        sendCommand(cmd);
    }

    /**
     * Chooses startDs or joinDs by dsConfig.secure; the call is posted to the main thread and
     * repeats the null checks there, because a release may run before the Runnable does.
     */
    @Override
    public boolean onConnected()
    {
        Log.w(TAG, "OnOpened");
        if (tpController == null || dsConfig == null) {
            return false;
        }

        MainThreadExecutor.getInstance().post(new Runnable() {
            @Override
            public void run()
            {
                if (tpController == null || dsConfig == null) {
                    return;
                }
                if (dsConfig.secure) {
                    tpController.startDs(dsConfig.dsId);
                } else {
                    tpController.joinDs(dsConfig.dsId);
                }
            }
        });

        return true;
    }

    /**
     * Any error code closes the session: the state is reset and the sink told on the main thread.
     */
    @Override
    public boolean onCodeResult(int errCode)
    {
        Log.w(TAG, "OnClosed errCode=" + errCode);
        MainThreadExecutor.getInstance().post(new Runnable() {
            @Override
            public void run()
            {
                state = State.DS_NOT_INIT;
                if (engineSink != null) {
                    engineSink.onSessionClosed();
                }
            }
        });
        return true;
    }

    /**
     * A positive error code closes the session; zero or a negative code marks it started. Nothing
     * is posted when no sink is set, so the state then stays as it was.
     */
    @Override
    public boolean onStarted(int errCode)
    {
        Log.w(TAG, "OnDSTpStart errCode=" + errCode);
        if (engineSink != null) {
            if (errCode > 0) {
                MainThreadExecutor.getInstance().post(new Runnable() {
                    @Override
                    public void run()
                    {
                        state = State.DS_NOT_INIT;
                        if (engineSink != null) {
                            engineSink.onSessionClosed();
                        }
                    }
                });

            } else {
                MainThreadExecutor.getInstance().post(new Runnable() {
                    @Override
                    public void run()
                    {
                        state = State.DS_STARTED;
                        if (engineSink != null) {
                            engineSink.onStarted();
                        }
                    }
                });

            }
        }
        return true;
    }

    @Override
    public boolean onStopped()
    {
        Log.w(TAG, "OnDSTpStop");

        MainThreadExecutor.getInstance().post(new Runnable() {
            @Override
            public void run()
            {
                state = State.DS_NOT_INIT;
                if (engineSink != null) {
                    engineSink.onStoppedSharing();
                }
            }
        });

        return true;
    }

    /**
     * Same split as onStarted, except the check runs inside the posted Runnable, so the state is
     * updated even with no sink set.
     */
    @Override
    public boolean onJoined(final int errCode)
    {
        MainThreadExecutor.getInstance().post(new Runnable() {
            @Override
            public void run()
            {
                Log.w(TAG, "OnDSTpJoin errCode=" + errCode + " mEngineSink=" + engineSink);

                if (errCode > 0) {
                    state = State.DS_NOT_INIT;
                    if (engineSink != null) {
                        engineSink.onSessionClosed();
                    }
                }

                else {
                    state = State.DS_JOINED;

                    if (engineSink != null) {
                        engineSink.onStarted();
                    }
                }
            }
        });

        return true;
    }

    @Override
    public boolean onLeft()
    {
        Log.w(TAG, "OnDSTpLeave");

        MainThreadExecutor.getInstance().post(new Runnable() {
            @Override
            public void run()
            {
                state = State.DS_NOT_INIT;
            }
        });
        return true;
    }

    //update monitor 
    @Override
    public boolean onSharingInfo(SharingInfo dsSharingInfo)
    {
        // Rebuilds the monitor list from new sharing info. Old monitors are reported as removed
        // and the keyframe is cleared, because its blocks refer to the earlier layout.
        Log.w(TAG, "OnDSTpSharingInfo dsSharingInfo=" + dsSharingInfo);

        // reset monitors
        resetMonitors();
        //also need clear the keyframe controller
        keyframeController.clear();

        // Stored before the loop because findMonitor and the capture path read sharingInfo.
        sharingInfo = dsSharingInfo;
        for (int i = 0; i < dsSharingInfo.monitors.count; ++i) {
            // MonitorData objects are reused across updates; only empty slots get a new object.
            MonitorData monData = monitors[i];
            Log.e(TAG, "OnDSTpSharingInfo i=" + i + " monInfo=" + dsSharingInfo.monitors.monitors[i].toString());

            if (monData == null) {
                monitors[i] = new MonitorData(dsSharingInfo.monitors.monitors[i]);
            } else {
                monitors[i].updateMonitor(dsSharingInfo.monitors.monitors[i]);
            }
            // monitorCount was reset to 0 and grows with i, so this is the same slot as
            // monitors[i].
            final MonitorData current = monitors[monitorCount];

            if (engineSink != null && !dsConfig.secure) {
                MainThreadExecutor.getInstance().post(new Runnable() {
                    @Override
                    public void run()
                    {
                        if (engineSink != null) {
                            engineSink.onMonitorCursor(current.monitor, current.getPixels());
                        }
                    }
                });
            }
            monitorCount++;

            // Keeps the loop inside the array even when the sharing info lists more than 16
            // monitors.
            if (monitorCount >= MAX_MONITOR_COUNT) {
                break;
            }
        }
        return true;
    }

    // the pdu may have cache 
    @Override
    public boolean onCaches(DsCache caches[], int count)
    {
        // Only stores caches; drawing happens when blocks arrive or when a cache request is
        // answered.
        final boolean bRet = true;

        for (int i = 0; i < count; ++i) {
            cacheController.putCache(caches[i]);
        }

        return bRet;
    }

    @Override
    public boolean onBlocks(DsBlock[] blocks, int count)
    {
        // At most one request per block, and the list never holds two blocks with the same
        // cacheIndex and dataSize.
        DsBlock[] blocksRequest = new DsBlock[count];
        int blocksRequestCount = 0;

        //add block to list
        for (int i = 0; i < count; ++i) {
            DsBlock block = blocks[i];

            // Every block is kept, whether or not its cache is present, so the frame can be drawn
            // once the cache arrives.
            keyframeController.putBlock(block);

            //decide request
            boolean needRequest = (cacheController.getCache(block.cacheIndex, block.dataSize) == null);
            // A cache is identified by index and size together; for example two blocks with
            // cacheIndex 5 and dataSize 900 produce a single request.
            boolean needAdd = needRequest;
            if (needAdd) {
                // already exist
                for (int j = 0; j < blocksRequestCount; ++j) {
                    DsBlock blkRequest = blocksRequest[j];
                    if (blkRequest.dataSize == block.dataSize && blkRequest.cacheIndex == block.cacheIndex) {
                        needAdd = false;
                        break;
                    }
                }
                if (needAdd) {
                    blocksRequest[blocksRequestCount] = block;
                    blocksRequestCount++;
                }
            }
        }

        // request miss blocks
        if (blocksRequestCount > 0 && tpController != null) {
            // With caches missing, drawing waits for onGetCaches; otherwise the frame is drawn at
            // once below.
            Log.w(TAG, "OnDSTpBlocks miss blocks=" + blocksRequestCount);
            if (!tpController.requestCaches(blocksRequest, blocksRequestCount)) {
                Log.e(TAG, "OnDSTpBlocks failed to request missed blocks");
            }
        } else {
            checkPendingKeyframe();
        }

        // refresh the caches used by the keyframe blocks
        flushCachedBlocks();

        // flushCachedBlocks runs on both paths, so every cache that a kept block uses is
        // refreshed.
        return true;
    }

    /**
     * Calls refreshCache for the cache index of each block in the current keyframe; it does
     * nothing once release has cleared either controller.
     */
    private void flushCachedBlocks()
    {
        if (keyframeController == null || cacheController == null)
            return;

        DsBlock blk;
        for (int i = 0; i < keyframeController.size(); ++i) {
            blk = keyframeController.getBlock(i);
            cacheController.refreshCache(blk.cacheIndex);
        }
    }

    /**
     * Returns false while any block still lacks its cache; a block with both index and size 0 is
     * not waited for. Otherwise each usable block is decoded into its monitor, the block
     * rectangles are joined in screen coordinates, the keyframe is reset, and every monitor gets
     * its part of that rectangle posted to the sink.
     */
    private boolean checkPendingKeyframe()
    {
        boolean result = false;

        // do we have pending requests?
        for (int i = 0; i < keyframeController.size(); ++i) {
            DsBlock blk = keyframeController.getBlock(i);
            if (blk == null) {
                continue;
            }
            DsCache cache = cacheController.getCache(blk.cacheIndex, blk.dataSize);
            if (cache == null) {
                if (blk.cacheIndex != 0 || blk.dataSize != 0) {
                    Log.e(TAG, "AttendeeCheckPendingKeyframe have pending request, block="
                            + blk.toString());
                    return result;
                }
            }
        }

        // Starts empty; if every block is skipped it stays empty and the method returns early
        // after the reset.
        Rect updateRect = new Rect(0, 0, 0, 0);

        for (int i = 0; i < keyframeController.size(); ++i) {
            final DsBlock blk = keyframeController.getBlock(i);
            // Blocks with a zero flags, size or cache index carry nothing to draw; flags is the
            // monitor id that findMonitor looks up.
            if (blk.flags == 0 || blk.dataSize == 0 || blk.cacheIndex == 0) {
                continue;
            }

            final MonitorData monData = findMonitor(blk.flags);
            if (monData == null) {
                Log.w(TAG, "Not this monitor");
                continue;
            }

            DsCache cache = cacheController.getCache(blk.cacheIndex, blk.dataSize);

            if (cache != null) {
                updateMonitorData(cache, monData, blk.rcBlock);
            }

            // Copied so that toScreenRect does not change the rectangle stored in the block.
            Rect rcBlock = new Rect(blk.rcBlock);
            monData.toScreenRect(rcBlock);
            if (rcBlock.left == 0 && rcBlock.right == 0 && rcBlock.top == 0 && rcBlock.bottom == 0) {
                Log.w(TAG, "Empty update block RECT");
            }
            // Block 0 sets the rectangle, later blocks widen it; union on an empty Rect takes the
            // other rectangle, so a skipped block 0 still works.
            if (i == 0) {
                updateRect = rcBlock;
            } else {
                updateRect.union(rcBlock);
            }

        }

        // Cleared before the sink is told, so the next set of blocks starts a new frame.
        keyframeController.reset();

        if (updateRect.right - updateRect.left == 0 || updateRect.bottom - updateRect.top == 0) {
            Log.w(TAG, "update Rect is zero");
            result = true;
            return result;
        }

        // The single joined rectangle is cut back to each monitor and made relative to it, so one
        // screen-wide update becomes one callback per monitor.
        for (int i = 0; i < monitorCount; ++i) {
            // A new Rect per monitor, because each posted Runnable keeps its own reference.
            final Rect rcUpdate = new Rect(updateRect);
            rcUpdate.intersect(monitors[i].monitor.rect);
            monitors[i].toMonitorRect(rcUpdate);

            //fire callback
            final MonitorData monData = monitors[i];
            Log.d(TAG, "AttendeeCheckPendingKeyframe ready to update UI");
            MainThreadExecutor.getInstance().post(new Runnable() {
                @Override
                public void run()
                {
                    if (engineSink != null) {
                        engineSink.onMonitorUpdated(monData.monitor, rcUpdate, monData.getPixels());
                    } else {
                        Log.e(TAG, "mEngineSink is NULL, fail to update UI");
                    }
                }
            });
        }

        result = true;
        return result;
    }

    /**
     * Linear search over the active monitors by monitor id; null when the id is not among them.
     */
    private MonitorData findMonitor(int index)
    {
        for (int i = 0; i < monitorCount; ++i) {
            if (monitors[i].monitor.id == index) {
                return monitors[i];
            }
        }
        return null;
    }

    private void resetMonitors()
    {
        //reset the controller
        for (int i = 0; i < monitorCount; ++i) {
            // A copy of each monitor is made, since the MonitorData object is reused by
            // onSharingInfo before the posted removal runs.
            MonitorData monData = monitors[i];

            final Monitor monitor = new Monitor(monData.monitor);

            if (engineSink != null) {
                MainThreadExecutor.getInstance().post(new Runnable() {
                    @Override
                    public void run()
                    {
                        if (engineSink != null) {
                            engineSink.onMonitorRemoved(monitor);
                        }
                    }
                });
            }
        }
        // Only the count is reset; the MonitorData objects stay in the array for reuse.
        monitorCount = 0;
    }

    // update cache data to screen data  
    private boolean updateMonitorData(DsCache cache, MonitorData monData, Rect rcBlock)
    {
        // Only caches of type 10 are decoded. The bytes go into jpegBuffer, are decoded to a
        // Bitmap, and the Bitmap is read into pixelBuffer row by row, with the image width as
        // stride, before monData.copyBlock places them at rcBlock.
        int[] pBmpBuf = null;

        // type 10 is JPEG
        if (cache.type1 == 10) {
            if (!copyCacheData(cache)) {
                Log.e(TAG, "Invalid cache data size=" + cache.dataSize1);
                return false;
            }
            Bitmap img = BitmapFactory.decodeByteArray(jpegBuffer, 0, cache.dataSize1);
            if (img == null) {
                Log.e(TAG, "Failed to decode JPEG cache data");
                return false;
            }
            // Multiplied as long so a very large image cannot overflow before the comparison; for
            // example 200x100 is 20000 pixels, more than 16384, and is rejected.
            if ((long) img.getWidth() * img.getHeight() > pixelBuffer.length) {
                Log.e(TAG, "Decoded image is too large w=" + img.getWidth() + " h=" + img.getHeight());
                img.recycle();
                return false;
            }
            pBmpBuf = pixelBuffer;
            img.getPixels(pBmpBuf, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
            // Recycled straight after the copy, as its pixels now live in pixelBuffer.
            img.recycle();
        } else {
            Log.w(TAG, "The data isn't JPEG");
        }

        if (pBmpBuf == null || monData == null) {
            Log.e(TAG, "pBmpBuf is null or pMonitorData is null");
            return false;
        }

        boolean ok = monData.copyBlock(pBmpBuf, rcBlock);
        if (!ok) {
            Log.e(TAG, "Update Mointor Dta Failed");
            return false;
        }

        return true;
    }

    /**
     * Accepts sizes from 0 to the 16384-byte buffer length. Only the first source is copied; an
     * empty source list or data too long for the buffer raises IndexOutOfBoundsException, which
     * gives false.
     */
    private boolean copyCacheData(DsCache cache)
    {
        if (cache.dataSize1 < 0 || cache.dataSize1 > jpegBuffer.length) {
            return false;
        }
        try {
            cache.source.get(0).getData().copyTo(jpegBuffer, 0);
        } catch (IndexOutOfBoundsException e) {
            return false;
        }
        return true;
    }

    @Override
    public boolean onGetCaches(DsBlock[] blocks, int count)
    {
        // A single returned block with position 0 matches the cursor request built in onMouseInfo;
        // any other reply may complete a waiting keyframe.
        if (count == 1 && blocks[0].position == 0) {
            Log.w(TAG, "Mouse cache come back");
            sendCachedMouseInfo();
        } else {
            checkPendingKeyframe();
        }
        return true;
    }

    @Override
    public boolean onMouseInfo(MouseInfo info)
    {
        boolean bRet = true;
        //hide the mouse indeed
        if (info.buttons == 0 && info.y == 0) {
            // buttons 0 with y 0 hides the cursor: lastMouseInfo is cleared and the sink gets
            // null, but only when a sink is set.
            if (engineSink != null) {
                lastMouseInfo = null;
                MainThreadExecutor.getInstance().post(new Runnable() {
                    @Override
                    public void run()
                    {
                        if (engineSink != null) {
                            engineSink.onMouseInfo(null);
                        }
                    }
                });
            }
            return bRet;
        }

        // same cursor. just update position
        if (mouseInfo.y == info.y || info.y == 0) {
            // Here x and y act as the cursor cache index and size. When y equals the stored one
            // (for example 500 and 500), or is 0, the shape is unchanged and only the position and
            // buttons are sent, without shape data.
            mouseInfo = info;
            DsRemoteInfo remoteInfo = new DsRemoteInfo();
            remoteInfo.id = mouseInfo.buttons;
            remoteInfo.position = mouseInfo.origin;

            lastMouseInfo = remoteInfo;
            MainThreadExecutor.getInstance().post(new Runnable() {
                @Override
                public void run()
                {
                    if (engineSink != null) {
                        engineSink.onMouseInfo(remoteInfo);
                    }
                }
            });
            return bRet;
        }

        // Stored before the lookup, because sendCachedMouseInfo reads mouseInfo and onGetCaches
        // calls it again when the cache arrives.
        mouseInfo = info;

        if (!sendCachedMouseInfo()) {
            // Need to request cursor
            DsBlock[] blocks = new DsBlock[1];
            // Position 0 marks this request so onGetCaches can tell the reply apart from keyframe
            // caches. dataSize and cacheIndex come from y and x, the same pair sendCachedMouseInfo
            // uses to find the cache.
            blocks[0] = new DsBlock();
            blocks[0].blockIndex = 0;
            blocks[0].pduId = 0;
            blocks[0].position = 0;
            Rect rc = new Rect(info.origin.x, info.origin.y, (int) (info.origin.x + info.sizeInfo.width), (int) (info.origin.y + info.sizeInfo.height));
            blocks[0].rcBlock = rc;
            blocks[0].dataSize = info.y;
            blocks[0].cacheIndex = info.x;
            DsClient tpCtrl = tpController;
            if (tpCtrl != null) {
                Log.w(TAG, "OnDSTpMouseInfo reqyest cursor");
                tpCtrl.requestCaches(blocks, 1);
            }
            bRet = false;
        }

        return bRet;
    }

    /**
     * Looks up the cursor cache by (x, y) of the stored mouse info and sends the full shape: size,
     * offset, type, data size and bytes. Returns false when the cache is absent or its data cannot
     * be copied.
     */
    boolean sendCachedMouseInfo()
    {
        DsCache cache = cacheController.getCache(mouseInfo.x, mouseInfo.y);
        if (cache != null) {
            DsRemoteInfo remoteInfo = new DsRemoteInfo();
            remoteInfo.id = mouseInfo.buttons;
            remoteInfo.position = mouseInfo.origin;

            remoteInfo.state.size = mouseInfo.sizeInfo;
            remoteInfo.state.offset = mouseInfo.position;
            remoteInfo.state.type = cache.type1;
            remoteInfo.state.dataSize = cache.dataSize1;

            if (!copyCacheData(cache)) {
                Log.e(TAG, "Invalid cursor cache data size=" + cache.dataSize1);
                return false;
            }

            // The whole shared buffer is cloned, so later copies into jpegBuffer do not change
            // this cursor; state.dataSize tells how many of its bytes are valid.
            remoteInfo.state.bytes = jpegBuffer.clone();

            if (engineSink != null) {
                lastMouseInfo = remoteInfo;
                MainThreadExecutor.getInstance().post(new Runnable() {
                    @Override
                    public void run()
                    {
                        if (engineSink != null) {
                            engineSink.onMouseInfo(remoteInfo);
                        }
                    }
                });
            }
        } else {
            Log.e(TAG, "AttendeeCheckPendingMouseInfo not found");
            return false;
        }
        return true;
    }

    /**
     * Points an existing capture at the new view; without one it calls startCapture, which then
     * returns false.
     */
    public void onViewChanged(View sharedView)
    {
        Log.w(TAG, "onViewChanged sharedView=" + sharedView);
        if (captureController != null) {
            captureController.setSharedView(sharedView);
        } else {
            startCapture(sharedView);
        }
    }

    public boolean startCapture(View sharedView)
    {
        Log.w(TAG, "startCapture");
        return captureController == null ? false : captureController.startCapture(sharedView);
    }

    /**
     * Returns false while the capture is still stopping; the controller is kept so that
     * onCaptureStopped can arrive later.
     */
    public boolean stopCapture()
    {
        Log.w(TAG, "stopCapture");
        if (captureController != null) {
            if (!captureController.stopCapture()) {
                return false;
            }
            captureController.setSink(null);
            captureController = null;
        }
        return true;
    }

    public void pauseCapture()
    {
        Log.w(TAG, "pauseCapture");
        if (captureController != null) {
            captureController.setPaused(true);
        }
    }

    public void resumeCapture()
    {
        if (captureController != null) {
            captureController.setPaused(false);
        }
    }

    /**
     * Ends a release that had to wait. releasing is cleared first so the next release call is not
     * turned away, and the callback runs before that call clears the instance.
     */
    @Override
    public void onCaptureStopped()
    {
        Log.w(TAG, "onDSCaptureStopped");

        MainThreadExecutor.getInstance().post(new Runnable() {
            @Override
            public void run()
            {
                releasing = false;
                if (stopCallback != null) {
                    stopCallback.onStopped();
                }
                release(null);
            }
        });
    }

    /**
     * Local sharing info takes the same path as remote info, so the monitor list is rebuilt first
     * and then sent to the server.
     */
    @Override
    public void onCapturedSharingInfo(SharingInfo sharingInfo)
    {
        Log.w(TAG, "onDSKeSharingInfo sharingInfo=" + sharingInfo.toString());
        onSharingInfo(sharingInfo);
        DsClient tpCtrl = tpController;
        if (tpCtrl != null) {
            tpCtrl.sendSharingInfo(sharingInfo);
        }

    }

    /**
     * Turns a captured tile into blocks on a grid whose step is sharingInfo.pointer. Each block's
     * pixels are hashed to find its cache; a cache with pduId 0 is new, gets compressed to JPEG
     * and gets an id. A block is queued when the keyframe lacks that index with that cache id. New
     * caches are sent before the changed blocks that use them.
     */
    @Override
    public void onScreenData(DsTile screenData)
    {
        Log.w(TAG, "onDSKeScreenData");

        // check valid
        ScreenCache cacheCtrl = cacheController;
        // Taken into locals so that a release clearing these fields during the loop cannot cause a
        // null dereference here.
        BlockCache keyframeCtrl = keyframeController;
        DsClient tpCtrl = tpController;
        if (cacheCtrl == null || keyframeCtrl == null || tpCtrl == null) {
            return;
        }

        MonitorData monData = findMonitor(screenData.index);
        if (monData == null) {
            return;
        }

        // The monitor pixels must hold the new tile before blocks are hashed from them.
        if (!monData.updateScreenData(screenData)) {
            Log.e(TAG, "onDSKeScreenData update screen data failed!");
            return;
        }

        // for each blocks, send if changed
        int monWidth = monData.monitor.rect.width();
        int monHeight = monData.monitor.rect.height();

        byte[] md5;
        DsCache aCache;
        ArrayList<DsCache> cachesNew = new ArrayList<DsCache>();
        ArrayList<DsBlock> blocksChanged = new ArrayList<DsBlock>();

        byte[] blkData;
        int blkIndex;
        int blkOriginX, blkOriginY;
        int pduId;

        Rect rectChanged = new Rect(screenData.dirtyRect);
        // Widens the dirty rectangle to whole blocks so each loop step starts on a block boundary.
        alignChangedRect(screenData.rect, sharingInfo.pointer, rectChanged);

        for (blkOriginY = rectChanged.top; blkOriginY < rectChanged.bottom; blkOriginY += sharingInfo.pointer.height) {
            for (blkOriginX = rectChanged.left; blkOriginX < rectChanged.right; blkOriginX += sharingInfo.pointer.width) {
                // Checked on each block so a release that starts mid-frame ends the work early,
                // with nothing sent.
                if (releasing) {
                    Log.w(TAG, "onDSKeScreenData engine is releasing, quit");
                    return;
                }

                // find cache
                Rect blockRect = buildBlockRect(monWidth, monHeight, blkOriginY, blkOriginX);

                // pixelBuffer is passed in here and compressBlockToJpeg reads it for the same
                // block, so these two calls must stay in this order with no other use of the
                // buffer in between.
                md5 = cacheCtrl.computeBlockMd5(monData, blockRect, dataBuffer, pixelBuffer);

                // A null result drops the whole tile, including blocks already gathered in this
                // pass.
                aCache = cacheCtrl.findCacheByMd5(md5);
                if (aCache == null) {
                    Log.e(TAG, " onDSKeScreenData Can't find cache for MD5=" + md5 + " blockRect="
                            + blockRect.toString());
                    return;
                }

                // Identifies the block by monitor and grid cell; containsBlock and updateBlock use
                // it together with the cache id.
                blkIndex = calcBlockIndex(monData.monitor.id, blockRect, sharingInfo.pointer);

                // build cache if not exists
                if (aCache.pduId == 0) {
                    // compress
                    blkData = compressBlockToJpeg(monData, blockRect, blkIndex);
                    // Marks the cache as type 10 with a fresh nonzero id, so later blocks with the
                    // same MD5 find it already built.
                    if (blkData != null) {
                        aCache.type1 = 10;
                        pduId = nextPduId();
                        aCache.pduId = pduId;
                        aCache.dataSize1 = blkData.length;
                        aCache.data = blkData;
                    }
                    cachesNew.add(aCache);
                }
                // build block
                if (!keyframeCtrl.containsBlock(blkIndex, aCache.pduId)) {
                    // Blocks and caches draw from the same id counter.
                    pduId = nextPduId();

                    // add to keyframe controller
                    DsBlock blkNew = keyframeCtrl.updateBlock(monData.monitor.id, pduId, blkIndex, blockRect, aCache.cacheIndex, aCache.pduId);
                    if (blkNew == null) {
                        return;
                    }

                    blocksChanged.add(blkNew);
                }
            }
        }

        // Nothing is sent when a release began during the last block.
        if (releasing) {
            return;
        }

        if (cachesNew.size() > 0) {
            tpCtrl.createCaches(cachesNew);
        }

        // Runs before createBlocks, with the keyframe already holding the new blocks.
        flushCachedBlocks();
        if (blocksChanged.size() > 0) {
            tpCtrl.createBlocks(blocksChanged);
        }
    }

    /**
     * Cuts one block at the given origin, one grid step wide and high, and clamps it to the
     * monitor; with a step of 64 and a monitor width of 1000, the block at x 960 gets right 1000
     * instead of 1024.
     */
    private Rect buildBlockRect(int monWidth, int monHeight, int blkOriginY, int blkOriginX)
    {
        Rect blockRect = new Rect();
        blockRect.left = blkOriginX;
        blockRect.top = blkOriginY;
        blockRect.right = blockRect.left + (int) sharingInfo.pointer.width;
        blockRect.bottom = blockRect.top + (int) sharingInfo.pointer.height;
        if (blockRect.right > monWidth) {
            blockRect.right = monWidth;
        }
        if (blockRect.bottom > monHeight) {
            blockRect.bottom = monHeight;
        }

        return blockRect;
    }

    /**
     * Skips 0 when the counter wraps, since onScreenData reads pduId 0 as a cache not built yet.
     */
    private int nextPduId()
    {
        pduIdCounter++;

        if (pduIdCounter == 0) {
            pduIdCounter = 1;
        }
        return pduIdCounter;
    }

    /**
     * Numbers grid cells from 1. For a 64x64 step, top 128, left 64 and monitor 2: row 3, col 2,
     * giving 300 + 2 + 20000 = 20302.
     */
    int calcBlockIndex(int monId, Rect rcBlock, Size2 blockSize)
    {
        int row, col;

        row = rcBlock.top / (int) blockSize.height + 1;
        col = rcBlock.left / (int) blockSize.width + 1;
        return ((row * 100) + col) + monId * 10000;
    }

    /**
     * Builds an ARGB_8888 bitmap from the first width times height ints of pixelBuffer and
     * compresses it at JPEG quality 75. Returns null for an empty rectangle or a failed bitmap.
     */
    private byte[] compressBlockToJpeg(MonitorData monData, Rect rcBlock, int blkIndex)
    {
        byte[] jpg = null;

        if (rcBlock.width() <= 0 || rcBlock.height() <= 0) {
            return jpg;
        }

        Bitmap img = null;

        //use int[width*height] to create bitmap
        img = Bitmap.createBitmap(pixelBuffer, rcBlock.width(), rcBlock.height(), Bitmap.Config.ARGB_8888);
        if (img == null) {
            Log.e(TAG, "CompressBlockDataToJpeg fail to create Bitmap by buffer");
            return jpg;
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream(16384);
        img.compress(Bitmap.CompressFormat.JPEG, 75, out);
        img.recycle();
        jpg = out.toByteArray();

        return jpg;
    }

    /**
     * Rounds left and top down to the grid, and right and bottom to one step past the grid line
     * below them, then clamps to the monitor size. For a step of 64 and a monitor 1000 wide: left
     * 70 becomes 64 and right 130 becomes 192; right 990 would become 1024 and is clamped to 1000.
     * A step of 0 skips the rounding.
     */
    boolean alignChangedRect(Rect monRect, Size2 blkSize, Rect rect)
    {
        if (blkSize.width > 0 && blkSize.height > 0) {
            rect.left = (int) ((int) ((rect.left / blkSize.width)) * blkSize.width);
            rect.right = (int) ((((int) ((rect.right / blkSize.width)) + 1) * blkSize.width));
            rect.top = (int) ((int) ((rect.top / blkSize.height)) * blkSize.height);
            rect.bottom = (int) ((((int) ((rect.bottom / blkSize.height)) + 1) * blkSize.height));
        }

        //clamp to the monitor size
        int monWidth = monRect.width();
        int monHeight = monRect.height();
        if (rect.right > monWidth) {
            rect.right = monWidth;
        }
        if (rect.bottom > monHeight) {
            rect.bottom = monHeight;
        }
        return true;
    }

    /**
     * Drops the transport at once and notifies the sink synchronously, unlike the other transport
     * callbacks, which post to the main thread.
     */
    @Override
    public void onProxyAuthFailed()
    {
        releaseTpController();
        state = State.DS_PROXY_AUTH_FAILED;
        if (engineSink != null) {
            engineSink.onAuthFailed();
        }
    }

	/**
	 * Passes the filter on only when a capture exists, so it must be called after startDS has
	 * created one.
	 */
	public void setSharedViewClasses(List<String> classes) {
		if (captureController != null) {
			captureController.setViewClassFilter(classes);
		}
	}

}
