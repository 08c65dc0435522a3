/*
 * Writes the samples of one track as a single box: an 8-byte header holding the total size and the
 * four-character type, then each sample's bytes in list order. The samples come from the map in
 * the shared PerTrackSampleOutput, looked up by this box's track.
 */
package com.welsaza.streaming;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.IsoTypeWriter;
import com.mp4parser.streaming.WriteOnlyBox;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class PerTrackSampleDataBox extends WriteOnlyBox {
    final PerTrackSampleOutput output;
    private final StreamingTrack streamingTrack;

    public long getSize() {
        long contentSize = 8L;

        StreamingSample streamingSample;
        // The update clause adds each sample's remaining bytes; if the map has no list for this
        // track, get yields null and iteration throws.
        for (Iterator<StreamingSample> iterator = this.output.samplesByTrack.get(this.streamingTrack).iterator(); iterator.hasNext(); contentSize += streamingSample.getContent().remaining()) {
            streamingSample = iterator.next();
        }

        return contentSize;
    }

    public void getBox(WritableByteChannel writableByteChannel) throws IOException {
        List<ByteBuffer> bufs = new ArrayList<>();
        long contentSize = 8L;

        // Buffers are gathered before writing because the header's size must be known first; the
        // total matches getSize while no buffer positions have moved.
        for (Iterator<StreamingSample> iterator = this.output.samplesByTrack.get(this.streamingTrack).iterator(); iterator.hasNext(); ) {
            StreamingSample streamingSample = iterator.next();
            ByteBuffer content = streamingSample.getContent();
            bufs.add(content);
            contentSize += content.remaining();
        }

        // 8-byte box header: size followed by the four-character type
        ByteBuffer bb = ByteBuffer.allocate(8);
        // The size includes the header, so samples of 100 and 50 bytes give 158.
        IsoTypeWriter.writeUInt32(bb, contentSize);
        bb.put(IsoFile.fourCCtoBytes(this.getType()));
        ((Buffer) bb).rewind();
        writableByteChannel.write(bb);
        Iterator<ByteBuffer> bufIterator = bufs.iterator();

        while (bufIterator.hasNext()) {
            ByteBuffer buf = bufIterator.next();
            writableByteChannel.write(buf);
        }

    }

    PerTrackSampleDataBox(PerTrackSampleOutput output, String type, StreamingTrack streamingTrack) {
        super(type);
        this.output = output;
        this.streamingTrack = streamingTrack;
    }
}
