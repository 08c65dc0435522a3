/*
 * An ellipse defined by a center and two radii. updatePath turns these into an oval Path, draw
 * strokes it, and toSvg writes them as an ellipse tag with an inline style. The four corners of
 * its bounding box act as handles, and dragging one resizes the ellipse while the opposite corner
 * stays fixed. move and dragHandle rebuild the path straight away; scale changes the numbers
 * without rebuilding it.
 */
package com.syvilor.element;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.belrazo.binder.ui.annotation.model.AnnotationTool;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SvgEllipse extends SvgElement {
    private float centerX;
    private float centerY;
    private float radiusX;
    private float radiusY;

    @Override
    public void copyFrom(SvgElement another) {
        super.copyFrom(another);
        // The cast requires the source to be an SvgEllipse. SvgElement.clone calls this override,
        // so clone also copies the center and radii.
        SvgEllipse tmp = (SvgEllipse) another;
        this.centerX = tmp.centerX;
        this.centerY = tmp.centerY;
        this.radiusX = tmp.radiusX;
        this.radiusY = tmp.radiusY;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public float getCenterX() {
        return centerX;
    }

    public void setCenterX(float centerX) {
        this.centerX = centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public void setCenterY(float centerY) {
        this.centerY = centerY;
    }

    public float getRadiusX() {
        return radiusX;
    }

    public void setRadiusX(float radiusX) {
        this.radiusX = radiusX;
    }

    public float getRadiusY() {
        return radiusY;
    }

    public void setRadiusY(float radiusY) {
        this.radiusY = radiusY;
    }

    @Override
    public ElementType getType() {
        return ElementType.svgEllipse;
    }

    public String getStyleAttribute() {
        StringBuffer sb = new StringBuffer();

        // Colors are written as rgb() without alpha, and a missing color becomes none.
        String colorStroke = "none";
        Integer colorInt = getStrokeColor();
        if (colorInt != null) {
            int colorR = Color.red(colorInt);
            int colorG = Color.green(colorInt);
            int colorB = Color.blue(colorInt);
            colorStroke = String.format(Locale.US, "rgb(%d,%d,%d)", colorR, colorG, colorB);
        }

        String colorFill = "none";
        if (getFillColor() != null) {
            int colorR = Color.red(getFillColor());
            int colorG = Color.green(getFillColor());
            int colorB = Color.blue(getFillColor());
            colorFill = String.format(Locale.US, "rgb(%d,%d,%d)", colorR, colorG, colorB);
        }

        // Example: opacity 127 and strokeWidth 3.7 give stroke-opacity 0.498039 and stroke-width
        // 3. A width between 0 and 1 is written as 1, and a zero or negative width as 0. Any cap
        // other than ROUND is written as butt, and the miter limit reuses the width with a floor
        // of 1.
        String style = String.format(Locale.US,
                "style=\"fill:%s;stroke:%s;stroke-opacity:%f;stroke-width:%d;stroke-linecap:%s;stroke-linejoin:%s;stroke-miterlimit:%d;\"",
                colorFill, colorStroke, getOpacity() * 1.0 / 255, getStrokeWidth() > 0 ? Math.max(1, (int) getStrokeWidth()) : 0, (getStrokeCap() == Paint.Cap.ROUND) ? "round" : "butt", "round", Math.max(1, (int) getStrokeWidth()));
        sb.append(style);
        return sb.toString();
    }

    public String toSvg() {
        StringBuffer sb = new StringBuffer();

        sb.append("<ellipse ");
        // %.0f rounds to whole units, so a center of 10.6 is written as 11.
        sb.append(String.format(Locale.US, "cx=\"%.0f\" cy=\"%.0f\" ", centerX, centerY));
        sb.append(String.format(Locale.US, "rx=\"%.0f\" ry=\"%.0f\" ", radiusX, radiusY));
        sb.append(getStyleAttribute());
        sb.append(" />");
        return sb.toString();
    }

    @Override
    public void updatePath() {
        // Reuses the existing Path by rewinding it instead of allocating a new one on each update.
        if (path == null) {
            path = new Path();
        } else {
            path.rewind();
        }
        // Example: center (50,40) with radii (20,10) gives left 30, top 30, right 70, bottom 50.
        RectF rectF = new RectF();
        rectF.top = getCenterY() - getRadiusY();
        rectF.bottom = getCenterY() + getRadiusY();
        rectF.left = getCenterX() - getRadiusX();
        rectF.right = getCenterX() + getRadiusX();
        path.addOval(rectF, Path.Direction.CCW);
        // setPath refreshes the cached bounds. The path is already non-null, so getBounds does not
        // call back into this method.
        setPath(path);
    }

    @Override
    public void draw(Canvas canvas) {
        if (isDrawable()) {
            if (path == null) {
                updatePath();
            }
            // Only the outline is drawn; a fill color is not painted here. If no stroke color
            // resolves, nothing is drawn.
            Paint strokePaint = createStrokePaint();
            if (strokePaint != null) {
                canvas.drawPath(path, strokePaint);
            }
        }
    }

    @Override
    public void scale(float scale) {
        // The path is not rebuilt here, and draw only rebuilds a null path, so the old outline
        // stays until updatePath or refresh runs.
        super.scale(scale);
        centerX *= scale;
        centerY *= scale;
        radiusX *= scale;
        radiusY *= scale;
    }

    @Override
    public void move(float dx, float dy) {
        centerX += dx;
        centerY += dy;
        updatePath();
    }

    @Override
    public List<PointF> getHandles() {
        // Creates new PointF objects on each call, in the order top-left, bottom-left,
        // bottom-right, top-right. selectHandle keeps one of them, and dragHandle then edits it.
        List<PointF> handles = new ArrayList<>(4);
        handles.add(new PointF(centerX - radiusX, centerY - radiusY)); // top-left
        handles.add(new PointF(centerX - radiusX, centerY + radiusY)); // bottom-left
        handles.add(new PointF(centerX + radiusX, centerY + radiusY)); // bottom-right
        handles.add(new PointF(centerX + radiusX, centerY - radiusY)); // top-right
        return handles;
    }

    @Override
    public void dragHandle(float x, float y) {
        // selectedHandle must be non-null. It is matched against the current corners by exact
        // float equality, so it must come from handles of the current geometry. If no corner
        // matches, only the path is rebuilt.
        float left = centerX - radiusX;
        float top = centerY - radiusY;
        float right = centerX + radiusX;
        float bottom = centerY + radiusY;
        if (selectedHandle.x == left && selectedHandle.y == top) {
            // The opposite corner stays fixed. Example: center (50,50) with radii (20,10),
            // dragging top-left to (10,20), gives center (40,40) and radii (30,20).
            centerX = (x + right) / 2;
            centerY = (y + bottom) / 2;
            radiusX = Math.abs(x - right) / 2;
            radiusY = Math.abs(y - bottom) / 2;
            // The handle moves to the corner under the touch point, so it still equals a corner on
            // the next drag. Example: dragging to x 90 past a right edge of 70 makes it the
            // right-hand corner, and later drags take the right-hand branches.
            selectedHandle.x = x <= right ? centerX - radiusX : centerX + radiusX;
            selectedHandle.y = y <= bottom ? centerY - radiusY : centerY + radiusY; // top-left
        } else if (selectedHandle.x == left && selectedHandle.y == bottom) {
            centerX = (x + right) / 2;
            centerY = (y + top) / 2;
            radiusX = Math.abs((x - right) / 2);
            radiusY = Math.abs((y - top) / 2);
            selectedHandle.x = x <= right ? centerX - radiusX : centerX + radiusX;
            selectedHandle.y = y >= top ? centerY + radiusY : centerY - radiusY; // bottom-left
        } else if (selectedHandle.x == right && selectedHandle.y == bottom) {
            centerX = (x + left) / 2;
            centerY = (y + top) / 2;
            radiusX = Math.abs((x - left) / 2);
            radiusY = Math.abs((y - top) / 2);
            selectedHandle.x = x >= left ? centerX + radiusX : centerX - radiusX;
            selectedHandle.y = y >= top ? centerY + radiusY : centerY - radiusY; // bottom-right
        } else if (selectedHandle.x == right && selectedHandle.y == top) {
            centerX = (x + left) / 2;
            centerY = (y + bottom) / 2;
            radiusX = Math.abs((x - left) / 2);
            radiusY = Math.abs((y - bottom) / 2);
            selectedHandle.x = x >= left ? centerX + radiusX : centerX - radiusX;
            selectedHandle.y = y <= bottom ? centerY - radiusY : centerY + radiusY; // top-right
        }
        updatePath();
    }

    @Override
    public AnnotationTool getShapeType() {
        return AnnotationTool.Ellipse;
    }

}
