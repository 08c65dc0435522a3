/*
 * Writes every sample of a SampleListOutput as one box: an 8-byte size-and-type header, then each
 * sample's bytes in list order.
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

/**
 * Box whose body is all samples of SampleListOutput in list order, after an 8-byte header.
 */
class SampleListDataBox extends WriteOnlyBox {
    final SampleListOutput output;

    public long getSize() {
        long contentSize = 8L;

        StreamingSample streamingSample;
        // Starts at 8 for the header and adds each sample's remaining bytes in the update clause,
        // so an empty list yields 8.
        for (Iterator<StreamingSample> iterator = this.output.samples.iterator(); iterator.hasNext(); contentSize += streamingSample.getContent().remaining()) {
            streamingSample = iterator.next();
        }

        return contentSize;
    }

    public void getBox(WritableByteChannel writableByteChannel) throws IOException {
        List<ByteBuffer> bufs = new ArrayList<>();
        long contentSize = 8L;

        // Collects the buffers first so the header size is known before any byte is written.
        for (Iterator<StreamingSample> iterator = this.output.samples.iterator(); iterator.hasNext(); ) {
            StreamingSample streamingSample = iterator.next();
            ByteBuffer sampleContent = streamingSample.getContent();
            bufs.add(sampleContent);
            contentSize += sampleContent.remaining();
        }

        // 8-byte box header: size followed by the four-character type
        ByteBuffer bb = ByteBuffer.allocate(8);
        // Written as an unsigned 32-bit value, so samples of 10, 20 and 30 bytes give 68.
        IsoTypeWriter.writeUInt32(bb, contentSize);
        bb.put(IsoFile.fourCCtoBytes(this.getType()));
        ((Buffer) bb).rewind();
        writableByteChannel.write(bb);
        Iterator<ByteBuffer> bufIterator = bufs.iterator();

        while (bufIterator.hasNext()) {
            ByteBuffer buf = bufIterator.next();
            // Each sample's bytes follow the header directly; the total written equals getSize
            // only if no buffer positions changed after getSize was called.
            writableByteChannel.write(buf);
        }

    }

    SampleListDataBox(SampleListOutput output, String type) {
        super(type);
        this.output = output;
    }
}
