package com.belrazo.binder.ui.app;

import android.content.Context;

import com.c.a.h_2;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.ui.filebrowser.ThumbnailLoader;

import java.io.InputStream;

public class MXGlideModule implements com.c.a.e.c_2 {

    @Override
    public void a(Context context, com.c.a.d_2 builder) {
        // Glide keeps its request on target views under this tag id
        com.c.a.g.a.i.a(R.id.glide_tag_id);
    }

    @Override
    public void a(Context context, h_2 glide) {
        // Page2 and ThumbnailLoader each get the factory whose loader opens their thumbnail file
        // as an InputStream.
        glide.a(Page2.class, InputStream.class, new PageModelLoader.PageModelLoaderFactory());
        glide.a(ThumbnailLoader.class, InputStream.class,
                new TaskModelLoader.TaskModelLoaderFactory());
    }
}
