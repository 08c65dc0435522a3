/*
 * File browser screen that gets its DownloadApi from the current FileSourceRegistry source and
 * finishes its activity with RESULT_OK once downloads succeed.
 */
package com.belrazo.binder.ui.filebrowser;

import android.app.Activity;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.util.UiUtils;

import java.util.List;

public class FileBrowserFragment extends FileListFragment {

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onSuccess(List<String> paths) {
        UiUtils.lockOrientation(false, getActivity());
        // DownloadTask's asynchronous flow passes null paths; in that case the list is redrawn
        // before the activity finishes.
        if (paths == null) {
            adapter.notifyDataSetChanged();
        }

        UiUtils2.setResultAndFinishNoTransition(getActivity(), android.app.Activity.RESULT_OK, null);
    }

    @Override
    protected void attachApi(Activity activity) {
        // When no source is current, api is left unchanged, and init runs only if some api is set.
        if (FileSourceRegistry.getCurrent() != null) {
            api = FileSourceRegistry.getCurrent().createFileProvider(this);
        }
        if (api != null) {
            api.init(activity);
        }
    }

    @Override
    protected void onStateChanged() {
        if (actionBar != null) {
            actionBar.setLeftBackText(R.string.Back);
        }
    }
}
