package com.belrazo.binder.ui.annotation.pageview.layer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Matrix;
import android.view.MotionEvent;

import com.belrazo.binder.ui.annotation.model.AnnotationTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DrawLayerTest {

    /** The highlighter and the pen claim a stroke on the page and let a touch beside it pass. */
    @Test
    public void aFreehandStrokeIsClaimedOnThePageOnly() {
        for (AnnotationTool tool : new AnnotationTool[]{AnnotationTool.Highlight, AnnotationTool.Points}) {
            DrawLayer layer = new DrawLayer(RuntimeEnvironment.getApplication());
            layer.setPageSize(200, 100);
            layer.onMatrixChanged(new Matrix());
            layer.setShapeDrawTool(tool);

            assertTrue(tool + " down", layer.handleTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0)));
            assertTrue(tool + " move", layer.handleTouch(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 40, 0)));
            assertFalse(tool + " beside", layer.handleTouch(MotionEvent.obtain(0, 20, MotionEvent.ACTION_DOWN, 300, 150, 0)));
        }
    }
}
