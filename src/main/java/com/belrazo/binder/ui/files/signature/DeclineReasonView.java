/*
 * View callback used when the file being declined has been deleted.
 */
package com.belrazo.binder.ui.files.signature;

import com.belrazo.binder.ui.base.BaseView;

public interface DeclineReasonView extends BaseView {

    void showFileDeleted();
}
