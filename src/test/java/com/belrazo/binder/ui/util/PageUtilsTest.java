package com.belrazo.binder.ui.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.belrazo.binder.model.entity.Element;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.ui.files.PageListSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PageUtilsTest {

    @Test
    public void aWhiteboardPageTurnedAQuarterIsRenderedTurned() {
        Page2 page = new Page2() {
            @Override
            public int getPageType() {
                return 0;
            }

            @Override
            public long getWidth() {
                return 200;
            }

            @Override
            public long getHeight() {
                return 100;
            }

            @Override
            public long getRotate() {
                return 90;
            }
        };
        PageListSource noElements = new PageListSource() {
            @Override
            public List<Element> getPages(Page2 p) {
                return new ArrayList<Element>();
            }
        };

        Bitmap bitmap = PageUtils.renderPage(noElements, page, true);

        // shown as the page view shows it: 100 wide, 200 tall
        assertEquals(100, bitmap.getWidth());
        assertEquals(200, bitmap.getHeight());
    }
}
