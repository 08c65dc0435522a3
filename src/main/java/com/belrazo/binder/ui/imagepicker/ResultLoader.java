package com.belrazo.binder.ui.imagepicker;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Keeps the last result in pendingData so that onStartLoading() can hand it out again without reloading.
 */
public abstract class ResultLoader<D> extends AsyncTaskLoader<D> {
    // holds the last loaded data
    private D pendingData;

    public ResultLoader(Context context) {
        super(context);
    }

    @Override
    public void deliverResult(D data) {
        // data arriving after a reset is released
        if (isReset() && data != null) {
            releaseData(data);
        }
        // keep the data; it is passed on only while the loader is started
        pendingData = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    // hook for releasing resources held by the data; nothing to release
    private void releaseData(D data) {
    }

    @Override
    protected void onStartLoading() {
        if (pendingData != null) {
            // hand out the data loaded before
            deliverResult(pendingData);
        }
        if (takeContentChanged() || pendingData == null) {
            // load again when the content changed or nothing was loaded yet
            forceLoad();
        }
    }

    // Go on with loading of data
    @Override
    public void forceLoad() {
        super.forceLoad();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(D data) {
        super.onCanceled(data);
        releaseData(data);
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        // With pendingData cleared, the next onStartLoading() call loads again, because it reloads whenever
        // pendingData is null.
        if (pendingData != null) {
            releaseData(pendingData);
            pendingData = null;
        }
    }
}
