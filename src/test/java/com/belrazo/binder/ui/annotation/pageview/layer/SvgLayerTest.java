package com.belrazo.binder.ui.annotation.pageview.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

import com.belrazo.binder.ui.annotation.model.AnnotationSettings;
import com.belrazo.binder.ui.annotation.model.AnnotationTool;
import com.syvilor.element.PolylineShape;
import com.syvilor.element.RectShape2;
import com.syvilor.element.SignCheckbox;
import com.syvilor.element.SvgElement;
import com.syvilor.element.SvgLine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SvgLayerTest {

    private static final String RECT_SVG = "<svg width=\"200\" height=\"100\">"
            + "<rect x=\"5\" y=\"5\" width=\"20\" height=\"10\" style=\"stroke:#ff0000;fill:none\"/></svg>";
    private static final String LINE_SVG = "<svg width=\"200\" height=\"100\">"
            + "<line x1=\"0\" y1=\"0\" x2=\"50\" y2=\"40\" style=\"stroke:#0000ff\"/></svg>";

    /** Records what the layer paints, so the test sees every element's draw call. */
    private static class RecordingCanvas extends Canvas {
        final List<String> calls = new ArrayList<String>();

        @Override
        public void drawPath(Path path, Paint paint) {
            calls.add("path");
        }

        @Override
        public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
            calls.add("line");
        }
    }

    @Test
    public void svgPageIsParsedPlacedByTheDisplayMatrixAndDrawn() {
        SvgLayer layer = new SvgLayer(RuntimeEnvironment.getApplication());
        Matrix matrix = new Matrix();
        matrix.setScale(2f, 2f);
        matrix.postTranslate(10f, 20f);
        layer.onMatrixChanged(matrix);

        layer.addTaggedSvg("rect-1", 0, RECT_SVG);
        layer.addTaggedSvg("line-1", 0, LINE_SVG);

        assertTrue(layer.getElementById("line-1") instanceof SvgLine);
        SvgElement element = layer.getElementById("rect-1");
        assertTrue(element instanceof RectShape2);
        RectShape2 rect = (RectShape2) element;
        // page (5,5) 20x10 shown at scale 2 moved by (10,20)
        assertEquals(20f, rect.getX(), 0.01f);
        assertEquals(30f, rect.getY(), 0.01f);
        assertEquals(40f, rect.getWidth(), 0.01f);
        assertEquals(20f, rect.getHeight(), 0.01f);

        RecordingCanvas canvas = new RecordingCanvas();
        layer.draw(canvas);
        assertEquals(2, canvas.calls.size());

        // a removal pushed by the server takes the element off the page
        layer.removeElement("rect-1", true);
        assertNull(layer.getElementById("rect-1"));
        canvas.calls.clear();
        layer.draw(canvas);
        assertEquals(1, canvas.calls.size());
    }

    @Test
    public void aPolylineStaysWhereTheServerPutItHoweverOftenItIsDrawn() {
        SvgLayer layer = new SvgLayer(RuntimeEnvironment.getApplication());
        Matrix matrix = new Matrix();
        matrix.setTranslate(10f, 20f);
        layer.onMatrixChanged(matrix);
        layer.addTaggedSvg("poly-1", 0, "<svg width=\"200\" height=\"100\">"
                + "<polyline points=\"5,5 40,30\" style=\"stroke:#ff0000;fill:none\"/></svg>");

        layer.draw(new RecordingCanvas());
        layer.draw(new RecordingCanvas());

        // page (5,5) shown moved by (10,20)
        PolylineShape polyline = (PolylineShape) layer.getElementById("poly-1");
        assertEquals(15f, polyline.getPoints().get(0).x, 0.01f);
        assertEquals(25f, polyline.getPoints().get(0).y, 0.01f);
    }

    @Test
    public void whileSigningACheckboxWithNoRecordedSigneeIsDrawnAndPicked() {
        AnnotationSettings.getInstance().clearCheckStates();
        AnnotationSettings.getInstance().setSignStage(2);
        try {
            SvgLayer layer = new SvgLayer(RuntimeEnvironment.getApplication());
            layer.onMatrixChanged(new Matrix());
            layer.addTaggedSvg("box-1", 100, "<svg width=\"200\" height=\"100\">"
                    + "<image x=\"5\" y=\"5\" width=\"20\" height=\"20\" xlink:href=\"box.png\" sign-checkbox-value=\"0\"/></svg>");

            layer.draw(new RecordingCanvas());
            SvgElement picked = layer.findElementAt(15f, 15f, AnnotationTool.Sign);
            assertTrue(picked instanceof SignCheckbox);
            assertEquals("box-1", picked.getUniqueId());
        } finally {
            AnnotationSettings.getInstance().setSignStage(0);
        }
    }

    @Test
    public void aTextWithAnAmpersandInAnAttributeIsWrittenBackAsWellFormedMarkup() {
        SvgLayer layer = new SvgLayer(RuntimeEnvironment.getApplication());
        layer.onMatrixChanged(new Matrix());
        layer.addTaggedSvg("text-1", 0, "<svg width=\"200\" height=\"100\">"
                + "<textArea x=\"5\" y=\"5\" width=\"80\" height=\"20\" style=\"fill:#000000\" title=\"Q&amp;A\">Hi</textArea></svg>");

        String tag = layer.getElementById("text-1").toSvg();
        assertTrue(tag, tag.contains(" title=\"Q&amp;A\" "));
    }

    @Test
    public void aPolylineIsScaledWithThePageWhenZoomed() {
        SvgLayer layer = new SvgLayer(RuntimeEnvironment.getApplication());
        Matrix matrix = new Matrix();
        matrix.setScale(2f, 2f);
        layer.onMatrixChanged(matrix);
        layer.addTaggedSvg("poly-1", 0, "<svg width=\"200\" height=\"100\">"
                + "<polyline points=\"5,5 40,30\" style=\"stroke:#ff0000;fill:none\"/></svg>");

        // page (40,30) shown at scale 2
        PolylineShape polyline = (PolylineShape) layer.getElementById("poly-1");
        assertEquals(80f, polyline.getPoints().get(1).x, 0.01f);
        assertEquals(60f, polyline.getPoints().get(1).y, 0.01f);
    }
}
