package com.belrazo.binder.ui.app;

import android.text.TextUtils;

import com.c.a.g_2;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Page2;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Same pattern as TaskStreamFetcher, but the path comes from Page2.fetchThumbnail.
 */
public class PageStreamFetcher implements com.c.a.c.a.b_2<InputStream> {
    private final Page2 page;
    private InputStream stream;

    public PageStreamFetcher(Page2 page) {
        this.page = page;
    }

    @Override
    public void a(g_2 priority, com.c.a.c.a.b_2.a_2<? super InputStream> callback) {
        if (page != null) {
            page.fetchThumbnail(new EntityBase.ChangeListener() {
                @Override
                public void onStringChanged(String id, String filePath) {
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
                public void onIntChanged(String id, int errorCode, String errorMessage) {
                    if (callback != null) {
                        callback.a(new com.c.a.c.b.o(errorMessage));
                    }
                }

                @Override
                public void onLongChanged(String id, long value1, long value2) {
                    // ignored
                }
            });
        }
    }

    @Override
    public void a() {
        // Closes the stream only if one was opened; a close error is printed and dropped.
        try {
            if (stream != null) stream.close();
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
