package com.belrazo.binder.ui.bbcode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Plays a YouTube video full screen in YouTube's embedded web player.
 */
public class YoutubePlayActivity extends Activity {
    private static final String EXTRA_VIDEO_ID = "video_id";

    private WebView webView;

    public static void start(Context context, String videoId) {
        Intent intent = new Intent(context, YoutubePlayActivity.class);
        intent.putExtra(EXTRA_VIDEO_ID, videoId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        setContentView(webView);
        String videoId = getIntent().getStringExtra(EXTRA_VIDEO_ID);
        webView.loadUrl("https://www.youtube.com/embed/" + videoId + "?autoplay=1");
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
