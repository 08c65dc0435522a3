/*
 * Presenter for the mentions screen, taking any entity as its model.
 */
package com.belrazo.binder.ui.search;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.base.Presenter;

public interface MentionedMePresenter extends Presenter<MentionedMeView, EntityBase> {

}
