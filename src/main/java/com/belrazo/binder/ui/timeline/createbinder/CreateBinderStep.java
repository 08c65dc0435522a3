/*
 * Presenter contract for the topic step: Back and Next actions.
 */
package com.belrazo.binder.ui.timeline.createbinder;

import com.belrazo.binder.ui.base.Presenter;

/**
 * Enter Binder Topic
 *
 */
public interface CreateBinderStep extends Presenter<CreateBinderView, Void> {

    void goPrev();
    void goNext();

}
