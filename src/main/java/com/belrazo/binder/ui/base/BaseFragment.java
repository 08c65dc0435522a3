package com.belrazo.binder.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A tab fragment whose content can be built lazily. Its view is a container; the content is built
 * in onCreateViewLazy, at once or, with the "intent_boolean_lazyLoad" argument, only when the
 * fragment first becomes visible to the user. Visibility changes are reported through
 * onVisibilityChanged, followed by saveVisibleHint.
 */
public abstract class BaseFragment extends BaseFragment2 {
    private static final String ARG_LAZY_LOAD = "intent_boolean_lazyLoad";

    protected LayoutInflater layoutInflater;
    private FrameLayout container;
    private Bundle savedState;
    private boolean contentCreated;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        layoutInflater = inflater;
        savedState = savedInstanceState;
        container = new FrameLayout(inflater.getContext());
        Bundle args = getArguments();
        boolean lazyLoad = args != null && args.getBoolean(ARG_LAZY_LOAD, false);
        if (!lazyLoad || getUserVisibleHint()) {
            createContent();
        }
        return container;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && container != null && !contentCreated) {
            createContent();
        } else if (contentCreated) {
            onVisibilityChanged();
            saveVisibleHint();
        }
    }

    private void createContent() {
        contentCreated = true;
        onCreateViewLazy(savedState);
        onVisibilityChanged();
        saveVisibleHint();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentCreated = false;
        container = null;
    }

    /**
     * Builds the content, usually through inflateContentLayout and findViewById.
     */
    protected void onCreateViewLazy(Bundle savedState) {
    }

    protected void onVisibilityChanged() {
    }

    protected void saveVisibleHint() {
    }

    /**
     * Inflates the layout as the fragment's content, replacing any earlier content.
     */
    protected void inflateContentLayout(int layoutResId) {
        View content = layoutInflater.inflate(layoutResId, container, false);
        container.removeAllViews();
        container.addView(content);
    }

    public View findViewById(int id) {
        return container != null ? container.findViewById(id) : null;
    }
}
