package com.belrazo.binder.ui.app;

import android.text.TextUtils;

import com.c.a.g_2;
import com.belrazo.binder.ui.filebrowser.ThumbnailLoader;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the file path produced by a ThumbnailLoader. The opened stream is kept in a field so a()
 * can close it.
 */
public class TaskStreamFetcher implements com.c.a.c.a.b_2<InputStream> {
    private final ThumbnailLoader task;
    private InputStream stream;

    public TaskStreamFetcher(ThumbnailLoader task) {
        this.task = task;
    }

    @Override
    public void a(g_2 priority, com.c.a.c.a.b_2.a_2<? super InputStream> callback) {
        if (task != null) {
            task.loadThumbnail(new ThumbnailLoader.ThumbnailListener() {
                @Override
                public void onLoaded(String filePath) {
                    // An empty path sends nothing to the callback. If the file cannot be opened,
                    // the callback receives the stream field as it stands, which is null on first
                    // use.
                    if (!TextUtils.isEmpty(filePath)) {
                        try {
                            stream = new FileInputStream(filePath);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }

                        if (callback != null) {
                            callback.a(stream);
                        }
                    }
                }

                @Override
                public void onFailed(String id, int errorCode, String errorMessage) {
                    if (callback != null) {
                        // A failure reaches the callback as a new com.c.a.c.b.o built from the
                        // loader's error message.
                        callback.a(new com.c.a.c.b.o(errorMessage));
                    }
                }
            });
        }
    }

    @Override
    public void a() {
        try {
            if (stream != null)
                stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void b() {
        // ignored
    }

    @Override
    public Class<InputStream> d() {
        return InputStream.class;
    }

    @Override
    public com.c.a.c.a_2 c() {
        return com.c.a.c.a_2.LOCAL;
    }
}
