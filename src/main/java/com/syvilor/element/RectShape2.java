/*
 * Models an SVG rect from its top-left corner, size and corner radius, and keeps an Android Path
 * for drawing and an SVG text string in step with those numbers. updatePath and toSvg clamp the
 * corner radius the same way from the current size. scale, move and dragHandle each change the
 * fields and then rebuild the path. getHandles supplies the corner handles that dragHandle resizes
 * from, keeping the opposite corner fixed.
 */
package com.syvilor.element;

import android.annotation.SuppressLint;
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

/**
 * SVG rect element with optional rounded corners.
 */
@SuppressLint("DefaultLocale")
public class RectShape2 extends SvgElement {
    /**
     * Top-left corner of the rectangle.
     */
    private float x, y;
    private float width;
    private float height;
    /**
     * Only rx sets the drawn radius. ry is used just to decide whether toSvg writes radius
     * attributes, and both of those attributes get the clamped rx.
     */
    private float rx;   //roundness
    private float ry;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public void copyFrom(SvgElement another) {
        super.copyFrom(another);
        RectShape2 tmp = (RectShape2) another;
        this.x = tmp.x;
        this.y = tmp.y;
        this.width = tmp.width;
        this.height = tmp.height;
        this.rx = tmp.rx;
        this.ry = tmp.ry;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getRx() {
        return rx;
    }

    public void setRx(float rx) {
        this.rx = rx;
    }

    public float getRy() {
        return ry;
    }

    public void setRy(float ry) {
        this.ry = ry;
    }

    @Override
    public ElementType getType() {
        return ElementType.svgRect;
    }

    @Override
    public String getStyleAttribute() {
        // Builds a single style attribute. Colours are written as rgb with the alpha channel
        // dropped, and a null colour becomes none.
        StringBuffer result = new StringBuffer();

        String stroke = "none";
        if (getStrokeColor() != null) {
            int red, green, blue;
            red = Color.red(getStrokeColor());
            green = Color.green(getStrokeColor());
            blue = Color.blue(getStrokeColor());
            stroke = String.format(Locale.US, "rgb(%d,%d,%d)", red, green, blue);
        }

        String fill = "none";
        if (getFillColor() != null) {
            int red, green, blue;
            red = Color.red(getFillColor());
            green = Color.green(getFillColor());
            blue = Color.blue(getFillColor());
            fill = String.format(Locale.US, "rgb(%d,%d,%d)", red, green, blue);
        }

        // Maps a 0 to 255 opacity to 0 to 1; for example, 128 is written as 0.501961 with %f.
        double opacity = getOpacity() * 1.0d / 255;
        // A positive width is truncated but kept at least 1, so 2.7 gives 2 and 0.4 gives 1, while
        // zero or a negative width gives 0.
        int strokeWidth = getStrokeWidth() > 0 ? Math.max(1, (int) getStrokeWidth()) : 0;
        // Any cap other than ROUND, including SQUARE, is written as butt.
        String strokeCpa = getStrokeCap() == Paint.Cap.ROUND ? "round" : "butt";
        String strokeJoin = "round";
        // The miter limit simply takes the truncated stroke width, at least 1.
        int miterLimit = Math.max(1, (int) getStrokeWidth());
        String styleTemplate = "style=\"fill:%s;stroke:%s;stroke-opacity:%f;stroke-width:%d;stroke-linecap:%s;stroke-linejoin:%s;stroke-miterlimit:%d;\"";
        result.append(String.format(Locale.US, styleTemplate, fill, stroke, opacity,
                strokeWidth, strokeCpa, strokeJoin, miterLimit
        ));

        return result.toString();
    }

    @Override
    public String toSvg() {
        String result = "";

        RectF rectF = new RectF();
        rectF.top = getY();
        rectF.bottom = getY() + getHeight();
        rectF.left = getX();
        rectF.right = getX() + getWidth();
        // The radius limit is half the shorter side minus 1. A 40 by 20 rect gives 9, so rx 15 is
        // written as 9, and a negative result becomes 0.
        float minRadios = Math.min(rectF.height(), rectF.width()) / 2f - 1f;

        float realRx = getRx();
        realRx = Math.min(realRx, minRadios);
        if (realRx <= 0) realRx = 0;

        // Radius attributes are left out only when both rx and ry are zero. All numbers are
        // truncated to int.
        if (rx == 0 && ry == 0) {
            result = String.format(Locale.US, "<rect x=\"%d\" y=\"%d\"  width=\"%d\" height=\"%d\" %s/>",
                    (int) x, (int) y, (int) width, (int) height, getStyleAttribute());
        } else {
            result = String.format(Locale.US, "<rect x=\"%d\" y=\"%d\" rx=\"%d\" ry=\"%d\"  width=\"%d\" height=\"%d\" %s/>",
                    (int) x, (int) y, (int) realRx, (int) realRx, (int) width, (int) height, getStyleAttribute());
        }
        return result;
    }

    @Override
    public void updatePath() {
        if (path == null) path = new Path();
        else path.rewind();

        RectF rectF = new RectF();
        rectF.top = getY();
        rectF.bottom = getY() + getHeight();
        rectF.left = getX();
        rectF.right = getX() + getWidth();

        float minRadios = Math.min(rectF.height(), rectF.width()) / 2f - 1f;
        float realRx = getRx();
        realRx = Math.min(realRx, minRadios);
        if (realRx <= 0) realRx = 0;

        // Uses the same clamped radius on both axes as toSvg, so the drawn corners match the
        // exported ones; a radius of 0 gives sharp corners.
        path.addRoundRect(rectF, realRx, realRx, Path.Direction.CW);

        setPath(path);
    }

    @Override
    public void draw(Canvas canvas) {
        if (!isDrawable()) return;

        if (path == null) updatePath();

        // Only the stroke is drawn here; no fill paint is used.
        Paint paint = createStrokePaint();
        if (paint != null) canvas.drawPath(path, paint);
    }

    @Override
    public void scale(float factor) {
        super.scale(factor);
        // Position is scaled about (0,0) along with size and radii, so the rect shifts as well as
        // grows.
        this.x *= factor;
        this.y *= factor;
        this.rx *= factor;
        this.ry *= factor;
        this.width *= factor;
        this.height *= factor;

        updatePath();
    }

    @Override
    public void move(float dx, float dy) {
        this.x += dx;
        this.y += dy;

        updatePath();
    }

    @Override
    public List<PointF> getHandles() {
        // Corners are listed as top-left, bottom-left, top-right, bottom-right; dragHandle matches
        // against these exact values.
        List<PointF> handles = new ArrayList<PointF>();

        handles.add(new PointF(x, y));
        handles.add(new PointF(x, y + height));
        handles.add(new PointF(x + width, y));
        handles.add(new PointF(x + width, y + height));

        return handles;
    }

    @Override
    public void dragHandle(float x, float y) {
        // The dragged corner is found by an exact float match with selectedHandle, and the
        // opposite corner stays fixed. With x=10, y=10, width 100 and height 50, dragging the
        // top-left handle to (20,5) gives width 90, height 55 and origin (20,5), so the right edge
        // stays at 110 and the bottom at 60. Nothing is clamped, so dragging past the opposite
        // edge leaves a negative width or height.
        if (selectedHandle.x == this.x && selectedHandle.y == this.y) {
            this.width = this.width + selectedHandle.x - x;
            this.height = this.height + selectedHandle.y - y;

            this.x = x;
            this.y = y;
        }
        else if (selectedHandle.x == this.x && selectedHandle.y == this.y + height) {
            this.width = this.width + selectedHandle.x - x;
            this.height = this.height - selectedHandle.y + y;

            this.x = x;
        }
        else if (selectedHandle.x == this.x + width && selectedHandle.y == this.y) {
            this.width = this.width - selectedHandle.x + x;
            this.height = this.height + selectedHandle.y - y;

            this.y = y;
        }
        else if (selectedHandle.x == this.x + width && selectedHandle.y == this.y + height) {
            this.width = this.width - selectedHandle.x + x;
            this.height = this.height - selectedHandle.y + y;

        }

        updatePath();
        // selectedHandle follows the pointer so the next call matches the corner at its new place.
        // If no corner matched, only this update and the path rebuild happen.
        selectedHandle.x = x;
        selectedHandle.y = y;
    }

    @Override
    public AnnotationTool getShapeType() {
        return AnnotationTool.Rect;
    }
}
