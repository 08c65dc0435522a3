/*
 * Preview variant that sends the save and share buttons to the presenter with the current
 * clipInfo, while play and discard fall through to the base class. Without a presenter, both
 * buttons do nothing.
 */
package com.belrazo.binder.ui.pageview.clip;

import android.os.Bundle;
import android.view.View;

import com.belrazo.binder.R;

public class ClipPreviewSaveFragment extends ClipPreviewFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.clip_save_button) {
            onSaveClicked();
        } else if (id == R.id.clip_share_button) {
            onShareClicked();
        } else {
            super.onClick(v);
        }
    }

    private void onSaveClicked() {
        if (presenter != null) {
            presenter.saveClip(clipInfo);
        }
    }

    private void onShareClicked() {
        if (presenter != null) {
            presenter.shareClip(clipInfo);
        }
    }
}
