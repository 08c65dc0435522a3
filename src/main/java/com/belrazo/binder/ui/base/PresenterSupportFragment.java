package com.belrazo.binder.ui.base;

/**
 * A list screen driven by a presenter. The subclass creates the presenter and attaches itself as
 * its view; the presenter is detached with the fragment's views and destroyed with the fragment.
 *
 * @param <P> the presenter type
 */
public abstract class PresenterSupportFragment<P extends Presenter> extends BaseSupportFragment {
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
