/*
 * View side of the status screen, with one callback for when the shown file is deleted.
 */
package com.belrazo.binder.ui.files.signature;

import com.belrazo.binder.ui.base.BaseView;

public interface SignStatusView extends BaseView {

    void showFileDeleted();
}
