/*
 * Fetches a thumbnail for one FileEntry in the way the api's fallback mode selects. A null api
 * fails at once with code -1. In Synchronous mode the file is downloaded on the calling thread to
 * the folder plus "/thumb" plus its name, and that path is recorded as thumbnailPath and reported.
 * In Asynchronous mode the api gets a callback whose messages become onLoaded and whose status
 * becomes onFailed; any other mode calls nothing.
 */
package com.belrazo.binder.ui.filebrowser;

public class ThumbnailLoader {

	private DownloadApi api;
	private FileEntry file;
	private String folder;


	public interface ThumbnailListener {
		void onLoaded(String pathOrUrl);

		void onFailed(String requestId, int errorCode, String errorMessage);
	}


	public ThumbnailLoader(DownloadApi api, FileEntry item, String appFolder) {
		this.api = api;
		this.file = item;
		this.folder = appFolder;
	}

	public void loadThumbnail(final ThumbnailListener listener) {
		if (api == null) {
			if (listener != null) {
				listener.onFailed(null, -1, "Api is null");
			}
		} else if (api.getFallbackMode() == DownloadApi.ExecutionMode.Synchronous) {
			// Example: folder /cache and name a.jpg give /cache/thumba.jpg, with no separator
			// after thumb.
			String dest = folder + "/thumb" + file.name;
			try {
				api.downloadFile(file, dest, null);
				file.thumbnailPath = dest;
			} catch (DownloadException2 e) {
				if (listener != null) {
					listener.onFailed(null, -1, e.getMessage());
				}
				return;
			}
			if (listener != null) {
				listener.onLoaded(file.thumbnailPath);
			}
		} else if (api.getFallbackMode() == DownloadApi.ExecutionMode.Asynchronous) {
			try {
				api.downloadFile(file, null, new DownloadApi.DownloadCallback() {
					@Override
					public void onMessage(String id, String path) {
						listener.onLoaded(path);
					}

					@Override
					public void onStatus(String id, int state, String message) {
						listener.onFailed(id, state, message);
					}

					@Override
					public void onProgress(String id, long current, long total) {
					}
				});
			} catch (DownloadException2 e) {
				listener.onFailed(null, -1, e.getMessage());
			}
		}
	}
}
