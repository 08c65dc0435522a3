/*
 * Shows the remote mouse cursor as an ImageView child inside a FrameLayout, placed with layout
 * margins and a direct layout call. The image view is built in the constructor but only attached
 * on the first setCursor or moveCursor, and hideCursor detaches it again; cursorShown records
 * whether it is attached, so addView and removeView run once per show and hide. setCursorPos
 * stores an unscaled position that onLayout multiplies by scaleFactor and passes to moveCursor, so
 * the cursor follows relayouts and scale changes.
 */
package com.belrazo.meetsdk.screenshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class CursorView extends FrameLayout {
    /**
     * True while cursorImage is a child of this layout; it stops a second addView, which would
     * throw IllegalStateException because a view can have only one parent.
     */
    private boolean cursorShown = false;

    private ImageView cursorImage;
    private Bitmap cursorBitmap;
    /**
     * Position in unscaled content coordinates; it is scaled only in onLayout.
     */
    private Point cursorPos = new Point();
    private float scaleFactor = 1f;

    /**
     * One params object that setCursor and moveCursor change in place and then apply to
     * cursorImage again.
     */
    FrameLayout.LayoutParams cursorParams = new FrameLayout.LayoutParams
            (FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

    protected void initImageView(Context context){
        cursorImage = new ImageView(context);
        cursorParams.leftMargin = 10;
        cursorParams.topMargin = 10;
        cursorImage.setLayoutParams(cursorParams);
        cursorShown = false;
    }

    /**
     * Recycles the previous bitmap before storing the new one, so a caller must not keep drawing a
     * bitmap it passed in earlier. Size goes back to WRAP_CONTENT so the image takes the new
     * bitmap's size until moveCursor sets a scaled one.
     */
    public void setCursor(Bitmap bmp){
        if (cursorBitmap != null && !cursorBitmap.isRecycled())
            cursorBitmap.recycle();
        cursorBitmap = null;
        cursorBitmap = bmp;

        cursorParams.height = LayoutParams.WRAP_CONTENT;
        cursorParams.width = LayoutParams.WRAP_CONTENT;
        if (!cursorShown) {
            cursorImage.setLayoutParams(cursorParams);
            addView(cursorImage);
            cursorShown = true;
        }
        cursorImage.setImageBitmap(cursorBitmap);
        cursorImage.setLayoutParams(cursorParams);
    }

    /**
     * Expects x and y already scaled. The size is the bitmap size times scaleFactor, for example
     * 32×32 at 1.5 gives 48×48. Calling layout directly moves the image at once, without waiting
     * for a layout pass.
     */
    public void moveCursor(int x, int y){
        cursorParams.leftMargin = x;
        cursorParams.topMargin = y;

        if (cursorBitmap != null) {
            cursorParams.width = (int) (cursorBitmap.getWidth() * scaleFactor);
            cursorParams.height = (int) (cursorBitmap.getHeight() * scaleFactor);

        }

        if (!cursorShown) {
            cursorImage.setLayoutParams(cursorParams);
            addView(cursorImage);
            cursorShown = true;
        }

        cursorImage.layout(x, y,
                x + cursorParams.width, y + cursorParams.height);
    }

    public void setScaleFactor(float scale){
        scaleFactor = scale;
    }

    public void setCursorPos(Point p){
        cursorPos.set(p.x, p.y);
    }

    public void hideCursor(){
        if (cursorShown) {
            removeView(cursorImage);
            cursorShown = false;
        }
    }

    public CursorView(Context context) {
        super(context);
        initImageView(context);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Example: a stored position of (100, 40) at scale 0.5 is laid out at (50, 20).
        int targetX = (int) (cursorPos.x * scaleFactor);
        int targetY = (int) (cursorPos.y * scaleFactor);
        if (cursorShown)
            moveCursor(targetX, targetY);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
