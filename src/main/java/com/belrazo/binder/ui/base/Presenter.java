package com.belrazo.binder.ui.base;

/**
 * A screen's presenter. The view is attached once the screen's views exist and detached when they
 * go; destroy releases what the presenter holds. The model is what the presenter works on.
 * initialize, start and init are the names some screens use for bindModel, and cleanup the name
 * some use for destroy.
 *
 * @param <V> the view the presenter drives
 * @param <M> the model it is bound to
 */
public interface Presenter<V, M> {

    void attachView(V view);

    void detachView();

    void destroy();

    default void bindModel(M model) {
    }

    default void initialize(M model) {
        bindModel(model);
    }

    default void start(M model) {
        bindModel(model);
    }

    default void init(M model) {
        bindModel(model);
    }

    default void cleanup() {
        destroy();
    }
}
