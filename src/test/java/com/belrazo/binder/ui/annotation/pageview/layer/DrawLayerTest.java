package com.belrazo.binder.ui.annotation.pageview.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.belrazo.binder.ui.annotation.model.AnnotationTool;
import com.syvilor.element.TextElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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

    /** Records the text element's highlight and the placing of its words, in paint order. */
    private static class RecordingCanvas extends Canvas {
        final List<String> calls = new ArrayList<String>();

        @Override
        public void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
            calls.add("highlight");
        }

        @Override
        public void translate(float dx, float dy) {
            calls.add("words");
        }
    }

    /** A text picked for editing shows its words; once a touch edits it, its highlight lies under them. */
    @Test
    public void aPickedTextShowsItsWordsAboveItsHighlight() {
        DrawLayer layer = new DrawLayer(RuntimeEnvironment.getApplication());
        layer.setPageSize(200, 100);
        layer.onMatrixChanged(new Matrix());
        layer.setShapeDrawTool(AnnotationTool.Text);
        TextElement text = new TextElement();
        text.setContents("Hi");
        text.setX(20);
        text.setY(20);
        text.setWidth(80);
        text.setHeight(20);
        layer.editSelectedElement(text);

        RecordingCanvas canvas = new RecordingCanvas();
        layer.draw(canvas);
        assertEquals(Arrays.asList("words"), canvas.calls);

        layer.handleTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 40, 30, 0));
        canvas.calls.clear();
        layer.draw(canvas);
        assertEquals(Arrays.asList("highlight", "words"), canvas.calls);
    }
}
