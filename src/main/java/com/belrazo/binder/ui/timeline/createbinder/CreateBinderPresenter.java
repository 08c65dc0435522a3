/*
 * Presenter for the topic step: Back and Next only log and call the attached view's navigateBack
 * or goToCoverChooser, so attachView must run first.
 */
package com.belrazo.binder.ui.timeline.createbinder;

import com.belrazo.binder.ui.base.BasePresenter;
import com.belrazo.util.Log;

public class CreateBinderPresenter extends BasePresenter<CreateBinderView, Void> implements CreateBinderStep {

    private static final String TAG = CreateBinderPresenter.class.getSimpleName();

    @Override
    public void goPrev() {
        Log.i(TAG, "onPrev");
        view.navigateBack();
    }

    @Override
    public void goNext() {
        Log.i(TAG, "onNext");
        view.goToCoverChooser();
    }

    /**
     * No model is bound because the model type is Void.
     */
    @Override
    public void bindModel(Void model) {

    }

    @Override
    public void attachView(CreateBinderView view) {
        super.attachView(view);
    }

}
