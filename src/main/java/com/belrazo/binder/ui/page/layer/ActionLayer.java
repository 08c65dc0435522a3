/*
 * A FrameLayout that inflates layout_top_layer into itself and keeps the progress bar found there.
 * show and hide switch the bar's visibility, and setProgress sets its range and value. Every
 * constructor calls initView, so progressBar is looked up before any other method can run.
 */
package com.belrazo.binder.ui.page.layer;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.belrazo.binder.R;

public class ActionLayer extends FrameLayout {

    private ProgressBar progressBar;

    public ActionLayer(Context context) {
        super(context);
        initView();
    }

    public ActionLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ActionLayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ActionLayer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    public void show() {
        progressBar.setVisibility(VISIBLE);
    }

    public void hide() {
        // INVISIBLE keeps the bar's space in the layout, unlike GONE.
        progressBar.setVisibility(INVISIBLE);
    }

    public void setProgress(int progress, int max) {
        // ProgressBar clamps progress to its max, so the max is set first; otherwise progress 150
        // with a new max of 200 could be cut to an older, smaller max.
        progressBar.setMax(max);
        progressBar.setProgress(progress);
    }

    private void initView() {
        // Inflating with this view as the root adds the layout's children to this layout; if
        // R.id.progress is missing from it, progressBar stays null.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_top_layer, this);
        progressBar = (ProgressBar) findViewById(R.id.progress);
    }
}
