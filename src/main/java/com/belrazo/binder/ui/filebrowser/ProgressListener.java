/*
 * Byte-progress callback for one download; DownloadTask turns it into a percent.
 */
package com.belrazo.binder.ui.filebrowser;

public interface ProgressListener {

    public void onProgress(long current, long total);
}
