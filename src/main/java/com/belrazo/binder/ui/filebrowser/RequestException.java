/*
 * Checked exception that DownloadApi.listFiles throws when a listing request fails.
 */
package com.belrazo.binder.ui.filebrowser;

public class RequestException extends Exception {

	public RequestException() {

	}


	public RequestException(String message) {
		super(message);
	}
}
