/*
 * Marker view contract for the web note screen; it declares no methods.
 */
package com.belrazo.binder.ui.webnote;

import com.belrazo.binder.ui.base.BaseView;

public interface WebNoteView extends BaseView {

}
