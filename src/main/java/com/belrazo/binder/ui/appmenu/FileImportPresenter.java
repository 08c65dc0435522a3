package com.belrazo.binder.ui.appmenu;

import com.belrazo.binder.ui.base.Presenter;

/**
 * Presenter interface for FileImport component.
 *
 */
public interface FileImportPresenter extends Presenter<AddItemView, String> {
}
