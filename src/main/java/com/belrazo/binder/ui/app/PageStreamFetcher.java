/*
 * Glide data fetcher that asks a Page2 to download its thumbnail and hands Glide an open stream on
 * the resulting local file. The result arrives through the page's change listener: a non-empty
 * path that opens leads to onDataReady, while an empty path, an unopenable file, a download
 * failure or a null page lead to onLoadFailed.
 */
package com.belrazo.binder.ui.app;

import android.text.TextUtils;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.engine.GlideException;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Page2;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Same pattern as TaskStreamFetcher, but the path comes from Page2.downloadThumbnail, which
 * requests the page's thumbnail_path property.
 */
public class PageStreamFetcher implements DataFetcher<InputStream> {
    private final Page2 page;
    /**
     * Set only once a file opens; it stays null when loading fails, and cleanup() then has nothing
     * to close.
     */
    private InputStream stream;

    public PageStreamFetcher(Page2 page) {
        this.page = page;
    }

    @Override
    public void loadData(Priority priority, DataFetcher.DataCallback<? super InputStream> callback) {
        // A null page fails at once, without starting a download.
        if (page != null) {
            page.downloadThumbnail(new EntityBase.ChangeListener() {
                @Override
                public void onPropertyLoaded(String id, String filePath) {
                    if (!TextUtils.isEmpty(filePath)) {
                        try {
                            stream = new FileInputStream(filePath);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            if (callback != null) {
                                callback.onLoadFailed(e);
                            }
                            // Returning here means a failed open never also reports data ready.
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
                public void onPropertyFailed(String id, int errorCode, String errorMessage) {
                    if (callback != null) {
                        callback.onLoadFailed(new GlideException(errorMessage));
                    }
                }

                @Override
                public void onPropertyProgress(String id, long value1, long value2) {
                    // ignored
                }
            });
        } else if (callback != null) {
            callback.onLoadFailed(new GlideException("No page"));
        }
    }

    @Override
    public void cleanup() {
        try {
            // Close errors are printed and not rethrown.
            if (stream != null) stream.close();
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
        // Reported as local data because the stream reads a file already on disk.
        return DataSource.LOCAL;
    }
}
