/*
 * Presenter for the option settings screen, bound to a MainComponentProvider, that also saves
 * chosen entries.
 */
package com.belrazo.binder.ui.appmenu;

import com.belrazo.binder.ui.app.MainComponentProvider;
import com.belrazo.binder.ui.base.Presenter;
import com.belrazo.binder.ui.vo.StatusItem;

import java.util.List;

public interface AppListPresenter extends Presenter<AppListView, MainComponentProvider> {

    void saveEntries(List<StatusItem> activeEntries);
}
