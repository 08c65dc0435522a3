/*
 * Checked exception thrown by DownloadApi.downloadFile when a download fails.
 */
package com.belrazo.binder.ui.filebrowser;

public class DownloadException2 extends Exception {


	public DownloadException2() {

	}

	public DownloadException2(String message) {
		super(message);
	}
}
