/*
 * A view that shows a signature or initials file path, or null.
 */
package com.belrazo.binder.ui.pageview.annotation.signature;

import com.belrazo.binder.ui.base.BaseView;

public interface SignatureView2 extends BaseView {
    void showSignatureFile(String path);
}
