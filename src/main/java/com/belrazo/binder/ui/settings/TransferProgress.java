/*
 * A MenuItem2 carrying transfer progress as item counts, completed out of total, and as byte
 * counts, done out of total. All four values are read-only here.
 */
package com.belrazo.binder.ui.settings;

import com.belrazo.binder.ui.adapter.MenuItem2;

public class TransferProgress extends MenuItem2 {
    private int completedCount;
    private int totalCount;
    /**
     * Byte counts are long, so totals above the int limit of about 2 GB still fit.
     */
    private long bytesDone;
    private long bytesTotal;

    public int getCompletedCount() {
        return completedCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public long getBytesDone() {
        return bytesDone;
    }

    public long getBytesTotal() {
        return bytesTotal;
    }
}
