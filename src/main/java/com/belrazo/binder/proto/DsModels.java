/*
 * Data holders that DsClient converts to and from its wire messages, plus two enums with explicit
 * wire numbers and toRect, which decodes origin-plus-extent rectangles. The Monitor, DsCache,
 * DsBlock and MouseInfo constructors and SharingInfo.update read incoming wire fields, while
 * DsClient's builders write them in the other direction. Fields without modifiers in Annotation,
 * DsCommand, MonitorList and DsTile are visible only inside this package.
 */
package com.belrazo.binder.proto;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

import java.util.List;

public class DsModels {
    /**
     * Codes reach the wire through getValue, not ordinal, and they have gaps.
     * DS_COMMAND_REMOTECONTROL_REQUEST is the fifth constant but goes out as 10, and inserting a
     * constant does not shift existing codes.
     */
    public enum DsCommandType {
        DS_COMMAND_REMOTECONTROL_NONE(0),
        DS_COMMAND_REMOTECONTROL_START(1),
        DS_COMMAND_REMOTECONTROL_PAUSE(2),
        DS_COMMAND_REMOTECONTROL_REMOTE(3),
        DS_COMMAND_REMOTECONTROL_REQUEST(10),
        DS_COMMAND_REMOTECONTROL_GIVEUP(11),
        DS_COMMAND_REMOTECONTROL_DENIED(12),
        DS_COMMAND_REMOTECONTROL_ACCEPTED(13),
        DS_COMMAND_REMOTECONTROL_STOPPED(14),
        DS_COMMAND_ANNOTATION_CONTROL(30),
        DS_COMMAND_ROSTER_JOINED(50),
        ;
        private int value = 0;
        DsCommandType(int value){this.value=value;}
        public int getValue() {return value;}
    };

    /**
     * Uses the same scheme as DsCommandType. DS_ANNOTATIONEVENT_STROKE_POINTS is the seventh
     * constant but sendCommand sends it as 11.
     */
    public enum AnnotationEvent {
        DS_ANNOTATIONEVENT_NONE(0),
        DS_ANNOTATIONEVENT_INDICATOR(1),
        DS_ANNOTATIONEVENT_ERASER(2),
        DS_ANNOTATIONEVENT_REDO(3),
        DS_ANNOTATIONEVENT_UNDO(4),
        DS_ANNOTATIONEVENT_CLEAR(5),
        DS_ANNOTATIONEVENT_STROKE_POINTS(11),
        DS_ANNOTATIONEVENT_FILL_POINTS(12),
        DS_ANNOTATIONEVENT_STROKE_RECTANGLE(13),
        DS_ANNOTATIONEVENT_FILL_RECTANGLE(14),
        DS_ANNOTATIONEVENT_STROKE_ELLIPSE(15),
        DS_ANNOTATIONEVENT_FILL_ELLIPSE(16),
        ;
        private int value = 0;
        AnnotationEvent(int value){this.value=value;}
        public int getValue() {return value;}
    };

    /**
     * DsClient reads serverAddr to open the socket, and rosterId and token to build the handshake
     * headers.
     */
    public static class ServerConfig {
        public String serverAddr;
        public String token;
        public String rosterId;
        public String sessionKey;
        public String dsId;
        public int port;
        public boolean secure;

        public String toString() {return ("ServerAddr=" + serverAddr + " Token=" + token + " RosterId=" + rosterId + " DSId=" + dsId); };
    }

    public static class Size2 {
        public long width;
        public long height;

        public Size2() {}
        public Size2(long cx, long cy) {width = cx; height = cy;}

        public String toString() {return ("[" + width + ":" + height + "]"); };
    }

    public static class Monitor {
        public int id;
        public String deviceName;
        public String displayName;
        public int index;
        public int flags;
        public int primary;
        public Rect rect;
        public Monitor() {rect = new Rect();}
        /**
         * Reads id from version, primary from count, and the name and rectangle; displayName,
         * index and flags keep their defaults.
         */
        public Monitor(BinderProto.ItemInfo mon) {
            id = (int)mon.getVersion();
            deviceName = mon.getName();
            primary = (int)mon.getCount();
            rect = DsModels.toRect(mon.getDetails());
        }
        /**
         * Copies id, deviceName and primary, and gives the copy its own Rect, so changing one
         * rectangle leaves the other intact. mon.rect must be non-null.
         */
        public Monitor(Monitor mon) {id = mon.id; deviceName = mon.deviceName; primary = mon.primary; rect = new Rect(mon.rect); }
        public String toString() {return ("[MonitorId=" + id + " rcMonitor=" + rect.toString() + "]"); }
    };

    /**
     * Fixed array of 17 slots, where count tells how many leading slots are valid.
     * SharingInfo.update caps count at the array length.
     */
    public static class MonitorList {
        int count;
        Monitor[] monitors = new Monitor[17];
    };

    public static class DsCache {
        public int pduId;
        public int cacheIndex;
        public int type1;
        public int dataSize1;
        public int type2;
        public int dataSize2;
        public byte[] data;
        public byte[] dataCopy;
        public int cacheCount;
        public long lastUpdateTime;
        public BinderProto.CachedImageList source;

        /**
         * Clears only pduId, dataCopy and lastUpdateTime; the other fields keep their values.
         */
        public void reset() {pduId = 0; dataCopy = null; lastUpdateTime = 0; }
        public DsCache() { }
        /**
         * getImages(0) is read unconditionally, so the list must hold at least one image, and the
         * second image is read only when more than one exists. lastUpdateTime is stamped with the
         * current wall-clock time.
         */
        public DsCache(BinderProto.CachedImageList dsCache) {
            cacheIndex = (int)dsCache.getTotal();
            pduId = (int)dsCache.getOffset();
            cacheCount = dsCache.getImagesCount();
            type1 = dsCache.getImages(0).getFormat().getNumber();
            dataSize1 = (int)dsCache.getImages(0).getVersion();
            source = dsCache;
            if (cacheCount > 1) {
                type2 = dsCache.getImages(1).getFormat().ordinal();
                dataSize2 = (int)dsCache.getImages(1).getVersion();
            }
            lastUpdateTime = System.currentTimeMillis();
        }

        public void touch() {
            lastUpdateTime = System.currentTimeMillis();
        }

        public String toString() { return ("cache Index=" + cacheIndex + " pduId=" + pduId + " dataSize1=" + dataSize1 + " type1=" + type1); }
    };

    public static class DsPayload {

    };

    public static class Annotation {
        AnnotationEvent event;
        int color;
        int fillColor;
        int strokeWidth;
        List<Point> points;
    };

    /**
     * Read by DsClient.sendCommand, where type must be set and annotation may be null.
     */
    public static class DsCommand {
        DsCommandType type;
        String text;
        String text2;
        DsPayload payload;
        Annotation annotation;
    };

    public static class DsBlock {
        /**
         * toString needs rcBlock, which the no-argument constructor leaves null, so it must be set
         * before logging a hand-built block.
         */
        public int pduId = 0;
        public int blockIndex;
        public int position;
        public int cacheIndex;
        public int flags;
        public int dataSize;
        public Rect rcBlock;

        public String toString() { return ("[blkIndex=" + blockIndex + " blockPduId=" + pduId + " pos=" + position + " cacheIndex=" + cacheIndex +
                " rcBlock=" + rcBlock.toString() + "]"); }

        public DsBlock() { }
        /**
         * Each field is copied from the wire block's field of the same name. DsClient.requestCaches
         * and createBlocks write the same fields.
         */
        public DsBlock(BinderProto.UsageStats dsBlock) {
            blockIndex = (int)dsBlock.getBlockIndex();
            pduId = (int)dsBlock.getPduId();
            position = (int)dsBlock.getPosition();
            cacheIndex = (int)dsBlock.getCacheIndex();
            dataSize = (int)dsBlock.getDataSize();
            flags = (int)dsBlock.getFlags();
            rcBlock = DsModels.toRect(dsBlock.getDetail());
        }

    };

    public static class SharingInfo {
        public boolean isDesktopSharing;
        public int sharingId;
        public MonitorList monitors = new MonitorList();
        public Rect sharedRect = new Rect();
        public Size2 pointer = new Size2();
        /**
         * Adds in long before narrowing to int. For example, usage 100, limit 800, delta 50,
         * resetTime 600 gives Rect(100, 50, 900, 650).
         */
        public void update(BinderProto.BinderSummary dsSharingInfo) {
            BinderProto.Quota dsRect = dsSharingInfo.getQuota();
            long right = dsRect.getUsage() + dsRect.getLimit();
            long bottom = dsRect.getDelta() + dsRect.getResetTime();
            sharedRect = new Rect((int)dsRect.getUsage(), (int)dsRect.getDelta(), (int)right, (int)bottom);
            // Monitors are replaced by a fresh list rather than merged, and records beyond the 17
            // slots are dropped.
            monitors = new MonitorList();
            monitors.count = Math.min(dsSharingInfo.getRecordCount(), monitors.monitors.length);
            for (int i = 0; i < monitors.count; i++)
                monitors.monitors[i] = new Monitor(dsSharingInfo.getRecord(i));
        }

        /**
         * Yields 0 when there are no monitors, otherwise the id of the first monitor.
         */
        public int getMonitorId() { return (monitors == null || monitors.count <= 0) ? 0 : monitors.monitors[0].id; }
    };

    public static class DsTile {
        int width;
        int height;
        int index;
        Bitmap bitmap;
        Rect rect;
        Rect dirtyRect;

        public DsTile() {
            rect = new Rect();
            dirtyRect = new Rect();
        }
    };

    public static class MouseInfo {
        public int x;
        public int y;
        public int buttons;
        public Size2 sizeInfo;
        public Point origin;
        public Point position;

        public MouseInfo() { }
        /**
         * x, y and buttons come from pageNumber, pageCount and version. The zone gives size and
         * origin, and the range gives position.
         */
        public MouseInfo(BinderProto.Page2 dsMouse) {
            x = (int)dsMouse.getPageNumber();
            y = (int)dsMouse.getPageCount();
            buttons = (int)dsMouse.getVersion();
            BinderProto.Quota dsRect = dsMouse.getZone();
            // When the zone is null, sizeInfo and origin stay null while position is still filled.
            if (dsRect != null) {
                sizeInfo = new Size2();
                sizeInfo.width = (int)dsRect.getLimit();
                sizeInfo.height = (int)dsRect.getResetTime();
                origin = new Point();
                origin.x = (int)dsRect.getUsage();
                origin.y = (int)dsRect.getDelta();
            }
            position = new Point();
            position.x = (int)dsMouse.getRange().getOffset();
            position.y = (int)dsMouse.getRange().getLength();
        }
    };

    /**
     * Inverse of DsClient.buildRect, adding width and height to left and top. Usage 10, delta 20,
     * limit 100, resetTime 50 gives Rect(10, 20, 110, 70), with each value narrowed to int before
     * the addition.
     */
    public static Rect toRect(BinderProto.Quota dsRect) {
        int left = (int)dsRect.getUsage();
        int top = (int)dsRect.getDelta();
        int right = left + (int)dsRect.getLimit();
        int bottom = top + (int)dsRect.getResetTime();
        return new Rect(left, top, right, bottom);
    }

    public static class DsRemoteInfo {
        public int id;
        public Point position;
        public DsCacheData state = new DsCacheData();
    };

    public static class DsCacheData {
        public Size2 size = new Size2();
        public Point offset = new Point();
        public int width;
        public int height;
        public int type;
        public int dataSize;
        public byte[] bytes;
    };
}
