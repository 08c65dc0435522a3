package com.belrazo.binder.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.WireFormat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The desktop-sharing messages exchanged with the DS server over the web socket, in protobuf wire
 * format. Fields are numbered from 1 in the order they are declared here; numbers are varints,
 * nested messages are length-delimited. An unset nested message reads as null, an unset number
 * as 0.
 */
public final class BinderProto {

    private BinderProto() {
    }

    public enum DataType {
        DS_DATA_NONE,
        DS_DATA_START,
        DS_DATA_STOP,
        DS_DATA_JOIN,
        DS_DATA_LEAVE,
        DS_DATA_CREATE_SHARINGINFO,
        DS_DATA_CREATE_CACHES,
        DS_DATA_CREATE_BLOCKS,
        DS_DATA_GET_CACHES,
        DS_DATA_COMMAND;

        static DataType forNumber(int value) {
            return value >= 0 && value < values().length ? values()[value] : DS_DATA_NONE;
        }
    }

    /**
     * Result of a request; DsClient reports the ordinal of anything but success.
     */
    public enum StatusCode {
        DS_CODE_SUCCESS,
        DS_CODE_ERROR;

        static StatusCode forNumber(int value) {
            return value == 0 ? DS_CODE_SUCCESS : DS_CODE_ERROR;
        }
    }

    /**
     * Format of a cached image; 10 is JPEG.
     */
    public enum CacheType {
        DS_CACHE_JPEG(10);

        private final int number;

        CacheType(int number) {
            this.number = number;
        }

        public int getNumber() {
            return number;
        }

        public static CacheType forNumber(int value) {
            for (CacheType type : values()) {
                if (type.number == value) {
                    return type;
                }
            }
            return null;
        }
    }

    abstract static class Message {
        abstract void writeTo(CodedOutputStream out) throws IOException;

        /**
         * Reads one field; false when the field number is unknown.
         */
        abstract boolean readField(int field, CodedInputStream in) throws IOException;

        public byte[] toByteArray() {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                CodedOutputStream out = CodedOutputStream.newInstance(bytes);
                writeTo(out);
                out.flush();
                return bytes.toByteArray();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        public ByteString toByteString() {
            return ByteString.copyFrom(toByteArray());
        }

        <T extends Message> T mergeFrom(byte[] data) throws InvalidProtocolBufferException {
            try {
                CodedInputStream in = CodedInputStream.newInstance(data);
                int tag;
                while ((tag = in.readTag()) != 0) {
                    if (!readField(WireFormat.getTagFieldNumber(tag), in)) {
                        in.skipField(tag);
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                throw e;
            } catch (IOException e) {
                throw new InvalidProtocolBufferException(e);
            }
            @SuppressWarnings("unchecked") T self = (T) this;
            return self;
        }

        static void write(CodedOutputStream out, int field, Message msg) throws IOException {
            if (msg != null) {
                out.writeByteArray(field, msg.toByteArray());
            }
        }

        static void write(CodedOutputStream out, int field, long value) throws IOException {
            if (value != 0) {
                out.writeInt64(field, value);
            }
        }

        static void write(CodedOutputStream out, int field, String value) throws IOException {
            if (value != null) {
                out.writeString(field, value);
            }
        }
    }

    public static class Quota extends Message {
        long usage;
        long delta;
        long limit;
        long resetTime;

        public long getUsage() { return usage; }
        public long getDelta() { return delta; }
        public long getLimit() { return limit; }
        public long getResetTime() { return resetTime; }

        public static QuotaBuilder newBuilder() {
            return new QuotaBuilder();
        }

        @Override
        void writeTo(CodedOutputStream out) throws IOException {
            write(out, 1, usage);
            write(out, 2, delta);
            write(out, 3, limit);
            write(out, 4, resetTime);
        }

        @Override
        boolean readField(int field, CodedInputStream in) throws IOException {
            switch (field) {
                case 1: usage = in.readInt64(); return true;
                case 2: delta = in.readInt64(); return true;
                case 3: limit = in.readInt64(); return true;
                case 4: resetTime = in.readInt64(); return true;
                default: return false;
            }
        }

        public static class QuotaBuilder {
            private final Quota msg = new Quota();

            public QuotaBuilder setUsage(long v) { msg.usage = v; return this; }
            public QuotaBuilder setDelta(long v) { msg.delta = v; return this; }
            public QuotaBuilder setLimit(long v) { msg.limit = v; return this; }
            public QuotaBuilder setResetTime(long v) { msg.resetTime = v; return this; }

            public Quota build() {
                return msg;
            }
        }
    }

    public static class Range extends Message {
        long offset;
        long length;

        public long getOffset() { return offset; }
        public long getLength() { return length; }

        public static Builder newBuilder() {
            return new Builder();
        }

        @Override
        void writeTo(CodedOutputStream out) throws IOException {
            write(out, 1, offset);
            write(out, 2, length);
        }

        @Override
        boolean readField(int field, CodedInputStream in) throws IOException {
            switch (field) {
                case 1: offset = in.readInt64(); return true;
                case 2: length = in.readInt64(); return true;
                default: return false;
            }
        }

        public static class Builder {
            private final Range msg = new Range();

            public Builder setOffset(long v) { msg.offset = v; return this; }
            public Builder setLength(long v) { msg.length = v; return this; }

            public Range build() {
                return msg;
            }
        }
    }

    /**
     * One screen block: index, pdu id, flags, position, cache index, data size and its rect.
     */
    public static class UsageStats extends Message {
        long blockIndex;
        long pduId;
        long flags;
        long position;
        long cacheIndex;
        long dataSize;
        Quota detail;

        public long getBlockIndex() { return blockIndex; }
        public long getPduId() { return pduId; }
        public long getFlags() { return flags; }
        public long getPosition() { return position; }
        public long getCacheIndex() { return cacheIndex; }
        public long getDataSize() { return dataSize; }
        public Quota getDetail() { return detail; }

        public static Builder newBuilder() {
            return new Builder();
        }

        @Override
        void writeTo(CodedOutputStream out) throws IOException {
            write(out, 1, blockIndex);
            write(out, 2, pduId);
            write(out, 3, flags);
            write(out, 4, position);
            write(out, 5, cacheIndex);
            write(out, 6, dataSize);
            write(out, 7, detail);
        }

        @Override
        boolean readField(int field, CodedInputStream in) throws IOException {
            switch (field) {
                case 1: blockIndex = in.readInt64(); return true;
                case 2: pduId = in.readInt64(); return true;
                case 3: flags = in.readInt64(); return true;
                case 4: position = in.readInt64(); return true;
                case 5: cacheIndex = in.readInt64(); return true;
                case 6: dataSize = in.readInt64(); return true;
                case 7: detail = new Quota().mergeFrom(in.readByteArray()); return true;
                default: return false;
            }
        }

        public static class Builder {
            private final UsageStats msg = new UsageStats();

            public Builder setBlockIndex(long v) { msg.blockIndex = v; return this; }
            public Builder setPduId(long v) { msg.pduId = v; return this; }
            public Builder setFlags(long v) { msg.flags = v; return this; }
            public Builder setPosition(long v) { msg.position = v; return this; }
            public Builder setCacheIndex(long v) { msg.cacheIndex = v; return this; }
            public Builder setDataSize(long v) { msg.dataSize = v; return this; }
            public Builder setDetail(Quota v) { msg.detail = v; return this; }
            public Builder setDetail(Quota.QuotaBuilder v) { msg.detail = v.build(); return this; }

            public UsageStats build() {
                return msg;
            }
        }
    }

    /**
     * One monitor: index, primary flag, id, device name and its rect.
     */
    public static class ItemInfo extends Message {
        long size;
        long count;
        long version;
        String name;
        Quota details;

        public long getCount() { return count; }
        public long getVersion() { return version; }
        public String getName() { return name == null ? "" : name; }
        public Quota getDetails() { return details; }

        public static ItemInfoBuilder newBuilder() {
            return new ItemInfoBuilder();
        }

        @Override
        void writeTo(CodedOutputStream out) throws IOException {
            write(out, 1, size);
            write(out, 2, count);
            write(out, 3, version);
            write(out, 4, name);
            write(out, 5, details);
        }

        @Override
        boolean readField(int field, CodedInputStream in) throws IOException {
            switch (field) {
                case 1: size = in.readInt64(); return true;
                case 2: count = in.readInt64(); return true;
                case 3: version = in.readInt64(); return true;
                case 4: name = in.readString(); return true;
                case 5: details = new Quota().mergeFrom(in.readByteArray()); return true;
                default: return false;
            }
        }

        public static class ItemInfoBuilder {
            private final ItemInfo msg = new ItemInfo();

            public ItemInfoBuilder setSize(long v) { msg.size = v; return this; }
            public ItemInfoBuilder setCount(long v) { msg.count = v; return this; }
            public ItemInfoBuilder setVersion(long v) { msg.version = v; return this; }
            public ItemInfoBuilder setName(String v) { msg.name = v; return this; }
            public ItemInfoBuilder setDetails(Quota v) { msg.details = v; return this; }

            public ItemInfo build() {
                return msg;
            }
        }
    }

    /**
     * The sharing info: sharing id, desktop flag, shared rect and the monitors.
     */
    public static class BinderSummary extends Message {
        long count;
        long limit;
        Quota quota;
        final List<ItemInfo> records = new ArrayList<>();

        public Quota getQuota() { return quota; }
        public int getRecordCount() { return records.size(); }
        public ItemInfo getRecord(int index) { return records.get(index); }

        public static BinderSummaryBuilder newBuilder() {
            return new BinderSummaryBuilder();
        }

        @Override
        void writeTo(CodedOutputStream out) throws IOException {
            write(out, 1, count);
            write(out, 2, limit);
            write(out, 3, quota);
            for (ItemInfo record : records) {
                write(out, 4, record);
            }
        }

        @Override
        boolean readField(int field, CodedInputStream in) throws IOException {
            switch (field) {
                case 1: count = in.readInt64(); return true;
                case 2: limit = in.readInt64(); return true;
                case 3: quota = new Quota().mergeFrom(in.readByteArray()); return true;
                case 4: records.add(new ItemInfo().<ItemInfo>mergeFrom(in.readByteArray())); return true;
                default: return false;
            }
        }

        public static class BinderSummaryBuilder {
            private final BinderSummary msg = new BinderSummary();

            public BinderSummaryBuilder setCount(long v) { msg.count = v; return this; }
            public BinderSummaryBuilder setLimit(long v) { msg.limit = v; return this; }
            public BinderSummaryBuilder setQuota(Quota v) { msg.quota = v; return this; }
            public BinderSummaryBuilder addRecord(ItemInfo v) { msg.records.add(v); return this; }

            public BinderSummary build() {
                return msg;
            }
        }
    }

    public static class CachedImage extends Message {
        CacheType format;
        long version;
        ByteString data = ByteString.EMPTY;

        public CacheType getFormat() { return format; }
        public long getVersion() { return version; }
        public ByteString getData() { return data; }

        public static CachedImageBuilder newBuilder() {
            return new CachedImageBuilder();
        }

        @Override
        void writeTo(CodedOutputStream out) throws IOException {
            if (format != null) {
                out.writeEnum(1, format.getNumber());
            }
            write(out, 2, version);
            out.writeBytes(3, data);
        }

        @Override
        boolean readField(int field, CodedInputStream in) throws IOException {
            switch (field) {
                case 1: format = CacheType.forNumber(in.readEnum()); return true;
                case 2: version = in.readInt64(); return true;
                case 3: data = in.readBytes(); return true;
                default: return false;
            }
        }

        public static class CachedImageBuilder {
            private final CachedImage msg = new CachedImage();

            public CachedImageBuilder setFormat(CacheType v) { msg.format = v; return this; }
            public CachedImageBuilder setVersion(long v) { msg.version = v; return this; }
            public CachedImageBuilder setData(ByteString v) { msg.data = v; return this; }

            public CachedImage build() {
                return msg;
            }
        }
    }

    /**
     * One cache: cache index, pdu id and its images.
     */
    public static class CachedImageList extends Message {
        long total;
        long offset;
        final List<CachedImage> images = new ArrayList<>();

        public long getTotal() { return total; }
        public long getOffset() { return offset; }
        public int getImagesCount() { return images.size(); }
        public CachedImage getImages(int index) { return images.get(index); }
        public CachedImage get(int index) { return images.get(index); }

        public static CachedImageListBuilder newBuilder() {
            return new CachedImageListBuilder();
        }

        @Override
        void writeTo(CodedOutputStream out) throws IOException {
            write(out, 1, total);
            write(out, 2, offset);
            for (CachedImage image : images) {
                write(out, 3, image);
            }
        }

        @Override
        boolean readField(int field, CodedInputStream in) throws IOException {
            switch (field) {
                case 1: total = in.readInt64(); return true;
                case 2: offset = in.readInt64(); return true;
                case 3: images.add(new CachedImage().<CachedImage>mergeFrom(in.readByteArray())); return true;
                default: return false;
            }
        }

        public static class CachedImageListBuilder {
            private final CachedImageList msg = new CachedImageList();

            public CachedImageListBuilder setTotal(long v) { msg.total = v; return this; }
            public CachedImageListBuilder setOffset(long v) { msg.offset = v; return this; }
            public CachedImageListBuilder addImages(CachedImage v) { msg.images.add(v); return this; }

            public CachedImageList build() {
                return msg;
            }
        }
    }

    /**
     * The remote mouse: x, y, buttons, the monitor zone and the pointer position.
     */
    public static class Page2 extends Message {
        long pageNumber;
        long pageCount;
        long version;
        Quota zone;
        Range range;

        public long getPageNumber() { return pageNumber; }
        public long getPageCount() { return pageCount; }
        public long getVersion() { return version; }
        public Quota getZone() { return zone; }
        public Range getRange() { return range == null ? new Range() : range; }

        @Override
        void writeTo(CodedOutputStream out) throws IOException {
            write(out, 1, pageNumber);
            write(out, 2, pageCount);
            write(out, 3, version);
            write(out, 4, zone);
            write(out, 5, range);
        }

        @Override
        boolean readField(int field, CodedInputStream in) throws IOException {
            switch (field) {
                case 1: pageNumber = in.readInt64(); return true;
                case 2: pageCount = in.readInt64(); return true;
                case 3: version = in.readInt64(); return true;
                case 4: zone = new Quota().mergeFrom(in.readByteArray()); return true;
                case 5: range = new Range().mergeFrom(in.readByteArray()); return true;
                default: return false;
            }
        }
    }

    /**
     * An annotation: event, color, fill color, stroke width and its points.
     */
    public static class Report extends Message {
        long count;
        long min;
        long max;
        long sum;
        final List<Range> items = new ArrayList<>();

        public static ReportBuilder newBuilder() {
            return new ReportBuilder();
        }

        @Override
        void writeTo(CodedOutputStream out) throws IOException {
            write(out, 1, count);
            write(out, 2, min);
            write(out, 3, max);
            write(out, 4, sum);
            for (Range item : items) {
                write(out, 5, item);
            }
        }

        @Override
        boolean readField(int field, CodedInputStream in) throws IOException {
            switch (field) {
                case 1: count = in.readInt64(); return true;
                case 2: min = in.readInt64(); return true;
                case 3: max = in.readInt64(); return true;
                case 4: sum = in.readInt64(); return true;
                case 5: items.add(new Range().<Range>mergeFrom(in.readByteArray())); return true;
                default: return false;
            }
        }

        public static class ReportBuilder {
            private final Report msg = new Report();

            public ReportBuilder setCount(long v) { msg.count = v; return this; }
            public ReportBuilder setMin(long v) { msg.min = v; return this; }
            public ReportBuilder setMax(long v) { msg.max = v; return this; }
            public ReportBuilder setSum(long v) { msg.sum = v; return this; }
            public ReportBuilder addItems(Range v) { msg.items.add(v); return this; }

            public Report build() {
                return msg;
            }
        }
    }

    /**
     * A command to the sharing side: type, two texts and an optional annotation.
     */
    public static class MouseInfo extends Message {
        long type;
        String text;
        String text2;
        Report annotation;

        public static MouseInfoBuilder newBuilder() {
            return new MouseInfoBuilder();
        }

        @Override
        void writeTo(CodedOutputStream out) throws IOException {
            write(out, 1, type);
            write(out, 2, text);
            write(out, 3, text2);
            write(out, 4, annotation);
        }

        @Override
        boolean readField(int field, CodedInputStream in) throws IOException {
            switch (field) {
                case 1: type = in.readInt64(); return true;
                case 2: text = in.readString(); return true;
                case 3: text2 = in.readString(); return true;
                case 4: annotation = new Report().mergeFrom(in.readByteArray()); return true;
                default: return false;
            }
        }

        public static class MouseInfoBuilder {
            private final MouseInfo msg = new MouseInfo();

            public MouseInfoBuilder setType(long v) { msg.type = v; return this; }
            public MouseInfoBuilder setText(String v) { msg.text = v; return this; }
            public MouseInfoBuilder setText2(String v) { msg.text2 = v; return this; }
            public MouseInfoBuilder setAnnotation(Report v) { msg.annotation = v; return this; }

            public MouseInfo build() {
                return msg;
            }
        }
    }

    /**
     * The envelope of every request and reply: type, status code, DS id, token and the parts.
     */
    public static class DataMessage extends Message {
        DataType type = DataType.DS_DATA_NONE;
        StatusCode code = StatusCode.DS_CODE_SUCCESS;
        String dsid;
        String token;
        BinderSummary meta;
        final List<CachedImageList> items = new ArrayList<>();
        final List<UsageStats> keyframes = new ArrayList<>();
        Page2 cache;
        MouseInfo mouseInfo;

        public DataType getType() { return type; }
        public StatusCode getCode() { return code; }
        public boolean hasMeta() { return meta != null; }
        public BinderSummary getMeta() { return meta; }
        public int getItemCount() { return items.size(); }
        public CachedImageList getItem(int index) { return items.get(index); }
        public int getSubItemCount() { return keyframes.size(); }
        public UsageStats getKeyframe(int index) { return keyframes.get(index); }
        public boolean hasCache() { return cache != null; }
        public Page2 getCache() { return cache; }

        public static DataMessageBuilder createBuilder() {
            return new DataMessageBuilder();
        }

        public static DataMessage fromBytes(byte[] data) throws InvalidProtocolBufferException {
            return new DataMessage().mergeFrom(data);
        }

        @Override
        void writeTo(CodedOutputStream out) throws IOException {
            out.writeEnum(1, type.ordinal());
            out.writeEnum(2, code.ordinal());
            write(out, 3, dsid);
            write(out, 4, token);
            write(out, 5, meta);
            for (CachedImageList item : items) {
                write(out, 6, item);
            }
            for (UsageStats keyframe : keyframes) {
                write(out, 7, keyframe);
            }
            write(out, 8, cache);
            write(out, 9, mouseInfo);
        }

        @Override
        boolean readField(int field, CodedInputStream in) throws IOException {
            switch (field) {
                case 1: type = DataType.forNumber(in.readEnum()); return true;
                case 2: code = StatusCode.forNumber(in.readEnum()); return true;
                case 3: dsid = in.readString(); return true;
                case 4: token = in.readString(); return true;
                case 5: meta = new BinderSummary().mergeFrom(in.readByteArray()); return true;
                case 6: items.add(new CachedImageList().<CachedImageList>mergeFrom(in.readByteArray())); return true;
                case 7: keyframes.add(new UsageStats().<UsageStats>mergeFrom(in.readByteArray())); return true;
                case 8: cache = new Page2().mergeFrom(in.readByteArray()); return true;
                case 9: mouseInfo = new MouseInfo().mergeFrom(in.readByteArray()); return true;
                default: return false;
            }
        }

        public static class DataMessageBuilder {
            private final DataMessage msg = new DataMessage();

            public DataMessageBuilder setType(DataType v) { msg.type = v; return this; }
            public DataMessageBuilder setDsid(String v) { msg.dsid = v; return this; }
            public DataMessageBuilder setToken(String v) { msg.token = v; return this; }
            public DataMessageBuilder setSharingInfo(BinderSummary v) { msg.meta = v; return this; }
            public DataMessageBuilder addItem(CachedImageList v) { msg.items.add(v); return this; }
            public DataMessageBuilder addKeyframe(UsageStats v) { msg.keyframes.add(v); return this; }
            public DataMessageBuilder setMouseInfo(MouseInfo v) { msg.mouseInfo = v; return this; }

            public DataMessage build() {
                return msg;
            }
        }
    }
}
