package com.belrazo.binder.ui.app;

import android.text.TextUtils;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.engine.GlideException;
import com.belrazo.binder.ui.filebrowser.ThumbnailLoader;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the file path produced by a ThumbnailLoader. The opened stream is kept in a field so cleanup()
 * can close it.
 */
public class TaskStreamFetcher implements DataFetcher<InputStream> {
    private final ThumbnailLoader task;
    private InputStream stream;

    public TaskStreamFetcher(ThumbnailLoader task) {
        this.task = task;
    }

    @Override
    public void loadData(Priority priority, DataFetcher.DataCallback<? super InputStream> callback) {
        if (task != null) {
            task.loadThumbnail(new ThumbnailLoader.ThumbnailListener() {
                @Override
                public void onLoaded(String filePath) {
                    // An empty path, or a file that cannot be opened, is reported to the callback
                    // as a failure.
                    if (!TextUtils.isEmpty(filePath)) {
                        try {
                            stream = new FileInputStream(filePath);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            if (callback != null) {
                                callback.onLoadFailed(e);
                            }
                            return;
                        }

                        if (callback != null) {
                            callback.onDataReady(stream);
                        }
                    } else if (callback != null) {
                        callback.onLoadFailed(new GlideException("Empty thumbnail path"));
                    }
                }

                @Override
                public void onFailed(String id, int errorCode, String errorMessage) {
                    if (callback != null) {
                        // A failure reaches the callback as a new GlideException built from the
                        // loader's error message.
                        callback.onLoadFailed(new GlideException(errorMessage));
                    }
                }
            });
        }
    }

    @Override
    public void cleanup() {
        try {
            if (stream != null)
                stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void cancel() {
        // ignored
    }

    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @Override
    public DataSource getDataSource() {
        return DataSource.LOCAL;
    }
}
