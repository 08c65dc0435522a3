/*
 * Passes every write straight to the wrapped stream, then reports the running byte count and the
 * fixed expected total to a callback. DropboxFileProvider uses it to turn a Dropbox download into
 * progress updates. The count is kept per instance and only grows.
 */
package com.belrazo.binder.ui.dropbox;

import java.io.IOException;
import java.io.OutputStream;

public class ProgressOutputStream extends OutputStream {
    private OutputStream out;
    private ProgressCallback listener;
    private long written;
    private long total;

    public ProgressOutputStream(long total, OutputStream out, ProgressCallback listener){
        this.out = out;
        this.listener = listener;
        this.written = 0;
        this.total = total;
    }

    @Override
    public void write(byte[] buffer, int offset, int count) throws IOException {
        out.write(buffer, offset, count);
        // Progress adds count, not the buffer length, so a write of 100 bytes at offset 10 of a
        // 1024-byte buffer adds 100.
        reportProgress(count);
    }

    @Override
    public void write(byte[] bytes) throws IOException {
        out.write(bytes);
        reportProgress(bytes.length);
    }

    @Override
    public void write(int oneByte) throws IOException {
        // A failure reaches the caller, and no progress is reported for that byte.
        out.write(oneByte);
        reportProgress(1);
    }

    /**
     * written is not capped at total, so a stream longer than its stated size reports progress
     * above total. The listener must not be null, since it is called on every write.
     */
    private void reportProgress(int count) {
        written += count;
        listener.onProgress(written, total);
    }

    public interface ProgressCallback {
        void onProgress(long downloaded, long total);
    }
}
