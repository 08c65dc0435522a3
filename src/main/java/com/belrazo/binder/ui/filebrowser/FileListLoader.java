/*
 * Lists one folder through a DownloadApi and reports to a Listener. With a Synchronous api, start
 * runs listFiles on an AsyncTask background thread and hands the files, or the RequestException's
 * message, to the listener on the main thread. With an Asynchronous api it calls listFiles on the
 * calling thread and keeps any error message itself; the returned list is not used here. A null
 * api makes start do nothing, and cancel only affects the AsyncTask.
 */
package com.belrazo.binder.ui.filebrowser;

import android.os.AsyncTask;

import java.util.ArrayList;

public class FileListLoader {


	private DownloadApi api;
	private String requestPath;
	private Object entry;
	private Listener listener;
	private String errorMessage;
	private AsyncTask<Void, Long, Boolean> task = null;
	/**
	 * Written on the background thread and read in onPostExecute, which AsyncTask runs after
	 * doInBackground returns.
	 */
	ArrayList<FileEntry> files = new ArrayList<>();


	public FileListLoader(DownloadApi api, String requestPath, Object entry, Listener listener) {
		this.api = api;
		this.requestPath = requestPath;
		this.listener = listener;
		this.entry = entry;
	}

	public interface Listener {
		void onFilesLoaded(ArrayList<FileEntry> files);

		void onError(String msg);
	}


	public void start() {
		if (api != null) {
			if (api.getMode() == DownloadApi.ExecutionMode.Synchronous) {
				task = new AsyncTask<Void, Long, Boolean>() {
					@Override
					protected Boolean doInBackground(Void[] params) {
						return loadFiles(params);
					}

					@Override
					protected void onPostExecute(Boolean result) {
						deliverResult(result);
					}

					// Runs instead of onPostExecute after a cancel, reporting the text Cancel.
					@Override
					protected void onCancelled(Boolean result) {
						if (listener != null) {
							listener.onError("Cancel");
						}
					}

					protected Boolean loadFiles(Void... params) {
						Boolean success;
						try {
							files = FileListLoader.this.api.listFiles(requestPath, entry);
							success = true;
						} catch (RequestException e) {
							errorMessage = e.getMessage();
							success = false;
						}
						return success;
					}

					protected void deliverResult(Boolean success) {
						if (listener != null) {
							if (isCancelled()) {
								listener.onError("Cancel");
							}
							if (success) {
								listener.onFilesLoaded(files);
							} else {
								listener.onError(errorMessage);
							}
						}
					}
				};
				task.execute();
			} else if (api.getMode() == DownloadApi.ExecutionMode.Asynchronous) {
				try {
					api.listFiles(requestPath, entry);
				} catch (RequestException e) {
					errorMessage = e.getMessage();
				}
			}
		}
	}

	public void cancel(boolean mayInterruptIfRunning) {
		if (task != null) {
			task.cancel(mayInterruptIfRunning);
		}
	}
}
