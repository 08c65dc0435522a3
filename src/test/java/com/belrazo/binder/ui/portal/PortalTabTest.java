package com.belrazo.binder.ui.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.SignedIn;
import com.belrazo.binder.ui.home.HomePagerAdapter;
import com.belrazo.binder.ui.home.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PortalTabTest {

    @Test
    public void portalTabShowsThePortalPageAndKeepsLinksInIt() {
        MainActivity main = SignedIn.alice();
        main.findViewById(R.id.btn_portal).performClick();
        SignedIn.idle();

        assertEquals(HomePagerAdapter.portalTabIndex, ((ViewPager) main.findViewById(R.id.tabContent)).getCurrentItem());
        View bar = main.findViewById(R.id.navigation_bar);
        assertEquals("Portal", ((TextView) bar.findViewById(R.id.tv_title)).getText().toString());
        WebView web = (WebView) main.findViewById(R.id.webview);
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertNotNull(shadowOf(web).getLastLoadedUrl());

        // A link followed in the page loads in the same view.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://portal.example/news"));
        assertEquals("https://portal.example/news", shadowOf(web).getLastLoadedUrl());
    }
}
