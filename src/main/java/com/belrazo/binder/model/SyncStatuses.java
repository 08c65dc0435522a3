/*
 * Groups the SyncState enum, whose four states begin with NONE.
 */
package com.belrazo.binder.model;

public interface SyncStatuses {

    enum SyncState {
        NONE,
        READY,
        UPTODATE,
        MEET_UPTODATE,
    }
}
