package com.belrazo.binder.ui.imagepicker;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Keeps the last result in pendingData so that i() can hand it out again without reloading.
 */
public abstract class ResultLoader<D> extends AsyncTaskLoader<D> {
    // holds the last loaded data
    private D pendingData;

    public ResultLoader(Context context) {
        super(context);
    }

    @Override
    public void b(D data) {
        // data arriving after a reset is released
        if (p() && data != null) {
            deliverPendingData(data);
        }
        // keep the data; it is passed on only while the loader is started
        pendingData = data;
        if (n()) {
            super.b(data);
        }
    }

    // hook for releasing resources held by the data; nothing to release
    private void deliverPendingData(D data) {
    }

    @Override
    protected void i() {
        if (pendingData != null) {
            // hand out the data loaded before
            b(pendingData);
        }
        if (v() || pendingData == null) {
            // load again when the content changed or nothing was loaded yet
            s();
        }
    }

    // Go on with loading of data
    @Override
    public void s() {
        super.s();
    }

    @Override
    protected void j() {
        r();
    }

    @Override
    public void a(D data) {
        super.a(data);
        deliverPendingData(data);
    }

    @Override
    protected void k() {
        super.k();
        j();
        // With pendingData cleared, the next i() call loads again, because it reloads whenever
        // pendingData is null.
        if (pendingData != null) {
            deliverPendingData(pendingData);
            pendingData = null;
        }
    }
}
