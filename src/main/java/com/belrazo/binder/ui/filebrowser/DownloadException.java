/*
 * Checked exception that downloadFileWithProgress throws; DownloadTask records the entry's name as
 * the error.
 */
package com.belrazo.binder.ui.filebrowser;

public class DownloadException extends Exception {

    public DownloadException() {
    }

    public DownloadException(String msg) {
        super(msg);
    }
}
