package com.belrazo.binder.ui.annotation.pageview.layer.drawer.signature;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.belrazo.binder.ui.annotation.pageview.layer.drawer.signature.BezierCurve.SignaturePoint;
import com.belrazo.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Captures touch strokes and draws them onto a backing bitmap as cubic Bezier segments whose width
 * falls as drawing speed rises. pendingPoints holds the stroke in progress and committedPoints
 * holds finished strokes, which are used for cropping and redrawing.
 */
public class SignatureView extends View {
    boolean cleared;
    private Bitmap bitmap;
    private Canvas canvas;
    private int strokeColor = Color.BLACK;
    private Paint paint;
    /**
     * Index in pendingPoints where the next undrawn segment begins. It moves on by 3 because each
     * segment's end point is the next segment's start point.
     */
    private int segmentStart = 0;
    private ArrayList<SignaturePoint> committedPoints = new ArrayList();
    private ArrayList<SignaturePoint> pendingPoints = new ArrayList<SignaturePoint>();
    private SignatureModel model;
    private String tempFolder;

    /**
     * Current width of the stroke
     */
    private float strokeWidth = 15.0f;

    /**
     * Width of the last mark drawn on the canvas
     */
    private float lastWidth = clampWidth(strokeWidth);

    /**
     * Velocity of the last mark drawn on the canvas
     */
    private float lastVelocity = 3.0f;
    private float lastY, lastX;

    public SignatureView(Context context) {
        this(context, null);
    }

    public SignatureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SignatureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFocusable(true);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(strokeColor);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);

        lastY = Float.NaN;
        lastX = Float.NaN;
        // Field initializers have already run, so lastWidth starts at clampWidth(15) = 15 while
        // later segments use 5 / velocity.
        strokeWidth = 5.0f;

    }

    /**
     * Get current stroke color. Default color is black.
     *
     * @return color
     */
    public int getStrokeColor() {
        return this.strokeColor;
    }

    /**
     * Set stroke color
     *
     * @param color the color of the stroke
     */
    public void setStrokeColor(int color) {
        this.strokeColor = color;
        redrawAll();
    }

    /**
     * Set stroke width
     *
     * @param width the width of the stroke
     */
    public void setStrokeWidth(float width) {
        this.strokeWidth = width;
        redrawAll();
    }

    /**
     * Get current stroke width.
     *
     * @return width
     */
    public float getStrokeWidth() {
        return this.strokeWidth;
    }

    /**
     * Returns the internal list itself, so a caller's changes affect cropping and redrawing.
     */
    public ArrayList<SignaturePoint> getAllPoints() {
        return committedPoints;
    }

    public void clear() {
        // Until the first segment has been drawn there is no canvas, so nothing is cleared, not
        // even the point lists.
        if (null == canvas) {
            return;
        }
        committedPoints.clear();
        pendingPoints.clear();
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        cleared = true;
        invalidate();
    }

    /**
     * when this view is detached from window
     */
    @Override
    protected void onDetachedFromWindow() {
        if (null != bitmap) {
            bitmap.recycle();
            bitmap = null;
            canvas = null;
        }
        super.onDetachedFromWindow();
    }

    public Bitmap getSignatureBitmap() {
        if (null == bitmap) {
            return null;
        }
        // Only committed points count, so a stroke still in progress is not part of the crop.
        RectF validRect = getValidRect();
        if ((validRect != null) && (!validRect.isEmpty())) {
            return Bitmap.createBitmap(bitmap, (int) validRect.left, (int) validRect.top, (int) validRect.width(), (int) validRect.height());
        } else {
            // There is no any point in canvas.
            return null;
        }
    }

    /**
     * get valid rect of the signature
     */
    private RectF getValidRect() {
        // Bounding box of committed points, padded by 10 px on each side and clamped to the bitmap.
        // For example, x from 5 to 100 in a 200 px wide bitmap gives left 0 and right 110. Returns
        // null when there are no committed points.
        if (committedPoints.size() == 0) {
            return null;
        }
        float minX = getWidth();
        float maxX = 0.0f;
        float minY = getHeight();
        float maxY = 0.0f;
        for (SignaturePoint p : committedPoints) {
            if (minX > p.x) {
                minX = p.x;
            }
            if (maxX < p.x) {
                maxX = p.x;
            }
            if (minY > p.y) {
                minY = p.y;
            }
            if (maxY < p.y) {
                maxY = p.y;
            }
        }
        minX -= 10;
        maxX += 10;
        minY -= 10;
        maxY += 10;
        if (minX < 0) {
            minX = 0;
        }
        if (maxX > bitmap.getWidth()) {
            maxX = bitmap.getWidth();
        }
        if (minY < 0) {
            minY = 0;
        }
        if (maxY > bitmap.getHeight()) {
            maxY = bitmap.getHeight();
        }
        return new RectF(minX, minY, maxX, maxY);
    }

    /**
     * Clears the current bitmap and re-draws all committed points
     */
    private void redrawAll() {
        // Replays every committed point through addPoint so that widths and color are recomputed
        // with the current settings. The copy is needed because clear() empties committedPoints.
        ArrayList<SignaturePoint> tmp = new ArrayList<SignaturePoint>();
        tmp.addAll(committedPoints);
        clear();
        // Cleared explicitly because clear() does nothing while no canvas exists.
        committedPoints.clear();
        for (SignaturePoint p : tmp) {
            // The end flag is read from the replayed point, so the stroke is flushed even if
            // addPoint drops the point as a duplicate.
            boolean isEndPoint = p.isEnd();
            addPoint(p);
            if (isEndPoint) {
                committedPoints.addAll(pendingPoints);
                pendingPoints.clear();
                segmentStart = 0;
            }
        }
    }

    /**
     * Attempts to draw a new curve segment from the current segment start index
     */
    private void drawSegment() {
        // A segment needs four points starting at segmentStart.
        if (pendingPoints.size() >= 4 && segmentStart + 4 <= pendingPoints.size()) {
            final SignaturePoint p0 = pendingPoints.get(segmentStart);
            final SignaturePoint p1 = pendingPoints.get(segmentStart + 1);
            final SignaturePoint p2 = pendingPoints.get(segmentStart + 2);
            final SignaturePoint p3 = pendingPoints.get(segmentStart + 3);

            final BezierCurve curve = new BezierCurve(p0, p1, p2, p3);
            curve.setColor(strokeColor);

            // Speed is averaged with the previous segment's speed to smooth width changes. For
            // example, a speed of 2 with lastVelocity 3 gives 2.5, and 5 / 2.5 gives a width of 2.
            final float velocity = (0.5f * p3.velocity(p0)) + (0.5f * lastVelocity);
            // Faster strokes come out thinner. A speed of zero gives infinity, which is clamped to
            // 20.
            final float newWidth = clampWidth(strokeWidth / velocity);

            drawCurve(curve, lastWidth, newWidth);

            invalidate();

            lastVelocity = velocity;
            lastWidth = newWidth;

            segmentStart += 3;

            // Only a fully drawn segment marks the view as no longer cleared.
            cleared = false;
        } else if (pendingPoints.size() > 0) {
            // If there are not enough points to complete a segment, just render the first point for now
            final SignaturePoint p0 = pendingPoints.get(0);
            final SignaturePoint p1 = pendingPoints.get(0);
            final SignaturePoint p2 = p0;
            final SignaturePoint p3 = p1;
            final BezierCurve curve = new BezierCurve(p0, p1, p2, p3);
            final float newWidth = clampWidth(strokeWidth / p1.velocity(p0));
            drawCurve(curve, lastWidth, newWidth);
            invalidate();
        }
    }

    /**
     * Renders a curve onto the backing bitmap, creating the bitmap on first use
     *
     * @param curve     a curve to draw
     * @param lastWidth width of the previous segment's end point
     * @param newWidth  width of the current segment's end point
     */
    private void drawCurve(BezierCurve curve, float lastWidth, float newWidth) {
        // Before layout the curve is dropped. onDraw later replays committed points once a bitmap
        // is needed.
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        if (bitmap == null) {
            // The bitmap is sized to the view at its first draw.
            bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
        }
        curve.draw(canvas, paint, lastWidth, newWidth);
    }

    private void addPoint(SignaturePoint newPoint) {
        if (pendingPoints.size() > 0) {
            SignaturePoint lastPoint = pendingPoints.get(pendingPoints.size() - 1);
            // A point is kept only if it both moved and has a different time from the last one.
            // The time check keeps consecutive velocity denominators from being zero.
            if ((lastPoint.x != newPoint.x || lastPoint.y != newPoint.y) && lastPoint.time != newPoint.time) {
                pendingPoints.add(newPoint);
            }
        } else {
            pendingPoints.add(newPoint);
        }
        // Runs even when the point was dropped.
        drawSegment();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, null);
        } else if (committedPoints.size() > 0) {
            // Rebuilds the bitmap from committed points, for example after detaching recycled it.
            redrawAll();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // if this view's height is high, reduce to aspect 16/9
        int newHeight = (int) ((width * 9.0f) / 16);
        if (newHeight < height) {
            height = newHeight;
        }

        setMeasuredDimension(width, height);
    }

    public boolean beginStroke(MotionEvent ev) {

        Log.d("MXSignatureView", "onTouchBegin totalPoints=" + pendingPoints.size());
        lastX = ev.getX();
        lastY = ev.getY();
        addPoint(new SignaturePoint(lastX, lastY, ev.getEventTime(), true, false));
        // Keeps scrolling parents from taking the gesture mid-stroke. endStroke releases this, and
        // the view must have a parent.
        getParent().requestDisallowInterceptTouchEvent(true);

        return true;
    }

    public boolean moveStroke(MotionEvent ev) {
        // A new point arrived, not lifted
        drawSegment();
        // Batched samples are added first, in time order, so the curve follows the full path.
        for (int i = 0; i < ev.getHistorySize(); i++) {
            addPoint(new SignaturePoint(ev.getHistoricalX(i), ev.getHistoricalY(i), ev.getHistoricalEventTime(i), false, false));
        }
        addPoint(new SignaturePoint(ev.getX(), ev.getY(), ev.getEventTime(), false, false));
        return true;

    }

    /**
     * Pads the stroke so the pending count is 3k+1 and every point ends up in a complete segment.
     * With 6 points, groupCnt becomes 2 and 7 are expected, so 1 point is missing. A single point
     * is padded to 4.
     */
    public boolean endStroke(MotionEvent ev) {
        // The drawing session ended
        int totalPoints = pendingPoints.size();
        // total == segment * 3 + 1

        int groupCnt = (totalPoints - 1) / 3;
        if (totalPoints > groupCnt * 3 + 1) {
            groupCnt++;
        }
        // count the missing points
        int expectPoints = groupCnt * 3 + 1;
        if (totalPoints == 1) {
            expectPoints = 4;
        }
        int missPoints = expectPoints - pendingPoints.size();
        Log.d("MXSignatureView", "onTouchEnd totalPoints=" + totalPoints + " missPoints=" + missPoints + " expectedPoints=" + expectPoints);
        if (missPoints == 0) {
            SignaturePoint endPoint = pendingPoints.get(totalPoints - 1);
            endPoint.markEnd();
        } else {
            for (int i = 0; i < missPoints; i++) {
                boolean isEnd = (i == missPoints - 1);
                // Each padding point is offset by 1 px and 1 ms so addPoint's duplicate check
                // accepts it. The last one carries the end flag that redrawAll relies on.
                addPoint(new SignaturePoint(ev.getX() + i + 1, ev.getY() + i + 1, ev.getEventTime() + i + 1, false, isEnd));
            }
        }

        lastY = 0;
        lastX = 0;

        // lastWidth and lastVelocity are not reset, so the next stroke starts from this one's
        // width.
        committedPoints.addAll(pendingPoints);
        pendingPoints.clear();
        segmentStart = 0;

        getParent().requestDisallowInterceptTouchEvent(false);
        return true;
    }

    /**
     * Ensure that the stroke width falls within the allowable bounds
     *
     * @param width the width to be clamped
     * @return clamped width
     */
    private float clampWidth(float width) {
        // Keeps widths within [1, 20]. NaN passes through unchanged because both comparisons are
        // false.
        if (width > 20f) {
            width = 20f;
        }

        if (width < 1.0f) {
            width = 1.0f;
        }

        return width;
    }

    /**
     * Requires init() to have run. Returns true whenever committed points exist, even if cropping
     * produced no file, and false if writing the file fails.
     */
    public boolean saveToFile() {
        if (committedPoints.size() == 0) {
            return false;
        }
        // Crop the drawn area into a bitmap
        Bitmap bmpRet = getSignatureBitmap();

        if (null != bmpRet) {
            // save bitmap as a png file in the temp folder
            final String fileName = tempFolder + String.valueOf(System.currentTimeMillis()) + ".png";
            File fSignature = new File(fileName);
            boolean written = false;
            try {
                if (!fSignature.exists()) {
                    fSignature.createNewFile();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try (FileOutputStream out = new FileOutputStream(fSignature)) {
                written = bmpRet.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (!bmpRet.isRecycled()) {
                bmpRet.recycle();
            }
            if (!written) {
                fSignature.delete();
                return false;
            }
            model.saveImage(fileName);
        }
        return true;
    }

    public void init(String tempFolder, String userid, boolean isInitials) {
        this.tempFolder = tempFolder;
        model = new SignatureModel(tempFolder, userid, isInitials);
        // Zero means the cache held no width, so the current width is kept.
        if (0 != model.getStrokeWidth()) {
            setStrokeWidth(model.getStrokeWidth());
        }
    }

    /**
     * Copies the current signature image to a new temp file and returns its path
     */
    public String getSignatureImageFile() {
        return model.exportImage();
    }
}
