/*
 * Page view for an audio or video page that shows a background image, a loading layer and a play
 * button, and hands its work to a MediaPresenterImpl. On attach, the page object held in the
 * view's tag goes to the presenter. The presenter then drives showLoading, updateProgress,
 * hideLoading and showBackground. A tap on the play button asks the presenter to play, and the
 * presenter calls back requestVideoPlay or requestAudioPlay, which post events on the shared bus
 * instead of playing anything here.
 */
package com.belrazo.binder.ui.page.media;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.ui.event.BusEvent;
import com.belrazo.binder.ui.event.DefaultBusProvider;
import com.belrazo.binder.ui.page.BasePageView;
import com.belrazo.binder.ui.page.layer.ActionLayer;
import com.belrazo.binder.ui.page.layer.BackgroundLayer;

import java.util.HashMap;
import java.util.Map;

public class MediaPage extends BasePageView implements View.OnClickListener, MediaView {
    private BackgroundLayer backgroundLayer;
    private ActionLayer actionLayer;
    private ImageButton playButton;

    private MediaPresenter presenter;

    public MediaPage(Context context) {
        super(context);
        initViews();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_media_page;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Object object = super.getTag();
        // The page must reach the presenter before attachView, since MediaPresenterImpl.attachView
        // throws IllegalStateException when no page is set.
        if (object instanceof Page2) {
            presenter.setPage((Page2)object);
        }
        presenter.attachView(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_play:
                if (presenter != null) {
                    presenter.play();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void showBackground(String url) {
        if (backgroundLayer != null) {
            backgroundLayer.setImageURI(Uri.parse(url));
        }
    }

    @Override
    public void showLoading() {
        if (actionLayer != null) {
            actionLayer.show();
        }
    }

    @Override
    public void hideLoading() {
        if (actionLayer != null) {
            actionLayer.hide();
        }
    }

    @Override
    public void updateProgress(int progress, int max) {
        if (actionLayer != null) {
            actionLayer.setProgress(progress, max);
        }
    }

    @Override
    public void requestVideoPlay(String url, String fileName) {
        Map<String, String> map = new HashMap<>();
        map.put("url", url);
        map.put("fileName", fileName);
        // Posts event code 502 with both values in a map under the keys "url" and "fileName".
        BusEvent busEvent = BusEvent.obtain(this, 502, map);
        DefaultBusProvider.getBus().post(busEvent);
    }

    @Override
    public void requestAudioPlay(String filePath) {
        // Event code 503 carries the path string itself rather than a map.
        BusEvent busEvent = BusEvent.obtain(this, 503, filePath);
        DefaultBusProvider.getBus().post(busEvent);
    }

    protected void initViews() {
        backgroundLayer = (BackgroundLayer)super.findViewById(R.id.background);

        actionLayer = (ActionLayer)super.findViewById(R.id.top);
        playButton = (ImageButton)super.findViewById(R.id.btn_play);
        playButton.setOnClickListener(this);

        // One presenter lives for the whole view, so the background url it caches after a download
        // is reused on later attaches.
        presenter = new MediaPresenterImpl();
    }
}
