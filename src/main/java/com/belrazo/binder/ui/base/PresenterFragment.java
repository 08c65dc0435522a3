package com.belrazo.binder.ui.base;

/**
 * A fragment driven by a presenter. The subclass creates the presenter and attaches itself as its
 * view; the presenter is detached with the fragment's views and destroyed with the fragment.
 *
 * @param <P> the presenter type
 */
public abstract class PresenterFragment<P extends Presenter> extends BaseFragment2 {
    protected P presenter;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null) {
            presenter.detachView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.destroy();
        }
    }
}
