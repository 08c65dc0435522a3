package com.belrazo.binder.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * A part of a screen that follows its fragment's lifecycle and works with the screen's presenter.
 *
 * @param <P> the presenter of the screen
 * @param <F> the fragment it follows
 */
public interface FragmentLifecycle<P, F> {

    void attachPresenter(P presenter);

    void onCreated(F fragment, Bundle savedInstanceState);

    void onAttached(F fragment);

    void onViewCreated(F fragment, View view, Bundle savedInstanceState);

    void onActivityResult(F fragment, int requestCode, int resultCode, Intent data);

    void onDetached(F fragment);
}
