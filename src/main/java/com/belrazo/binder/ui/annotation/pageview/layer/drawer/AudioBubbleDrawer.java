/*
 * Creates and moves one audio bubble group. Any release while no bubble is held, or a release
 * outside the bubble without a drag, builds BubbleTagData from the current text style and asks
 * pageControl to create an audio bubble. updateBubble later fills the element with the chosen
 * image, bubble text area and audio path. The last press point is kept in startPoint and becomes
 * the image position in updateBubble. While a bubble is held, a press inside it starts a drag, and
 * the scale and rotate hooks forward to it.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.TextTagData;
import com.belrazo.util.Log;
import com.syvilor.element.BubbleGroup;
import com.syvilor.element.SvgElement;
import com.syvilor.element.SvgImage;

public class AudioBubbleDrawer extends BaseDrawer<BubbleGroup> {
    /**
     * Last press location; updateBubble places the image here.
     */
    private PointF startPoint = new PointF();
    private PointF lastPoint = new PointF(-1, -1);
    private PointF tapPoint = new PointF();
    /**
     * True after a press inside the bubble or after setElement; while true, a release outside the
     * bubble does not request a new one.
     */
    private boolean dragged = false;

    @Override
    public void setElement(SvgElement svgElement) {
        super.setElement(svgElement);
        dragged = true;
    }

    @Override
    public TouchResult onTouchEvent(MotionEvent event) {
        result.consumed = false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                updatePoint(startPoint, event);
                if (element != null && element.getBounds().contains(event.getX(), event.getY())) {
                    element.setCacheEnabled(true);
                    dragged = true;
                    result.changed = true;
                    notifyChange();
                    updatePoint(lastPoint, event);
                } else {
                    dragged = false;
                    result.changed = false;
                }
                break;

            case MotionEvent.ACTION_UP:
                if (element != null
                        && !element.getBounds().contains(event.getX(), event.getY())) {
                    // A release outside the bubble finishes it through drawCallback, even after a
                    // drag that ended there.
                    drawCallback.onDrawFinished();
                }
                // A plain tap inside the drawable area is recorded and offered to selectCallback
                // for hit testing.
                if (isInside(event) && !dragged) {
                    tapPoint.x = event.getX();
                    tapPoint.y = event.getY();
                    selectCallback.hitTest(event.getX(), event.getY());
                }
                if (element == null || (!element.getBounds().contains(event.getX(), event.getY())
                        && !dragged)) {
                    BubbleTagData tagData = new BubbleTagData(true);
                    // With no text style set, a default of black text, no outline and size 50 is
                    // stored in textTagData, and later requests reuse it.
                    if (textTagData == null) { // use default setting
                        textTagData = new TextTagData();
                        textTagData.fontColor = Color.BLACK;
                        textTagData.outlineColor = null;
                        textTagData.fontSize = 50;
                    }
                    if (textTagData != null) {
                        tagData.fontName = textTagData.fontName;
                        // Bubble text is always centered; the other style fields are copied from
                        // textTagData.
                        tagData.textAlign = "center";
                        tagData.isFontBold = textTagData.isFontBold;
                        tagData.isFontItalic = textTagData.isFontItalic;
                        tagData.outlineColor = textTagData.outlineColor;
                        tagData.outlineWidth = textTagData.outlineWidth;
                        tagData.fontColor = textTagData.fontColor;
                        tagData.fontSize = textTagData.fontSize;
                    }
                    pageControl.createAudioBubble(tagData);
                }
                if (element != null) {
                    result.changed = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // lastPoint stays at -1 until a press on the bubble records it, so earlier moves
                // are ignored. Each move shifts the bubble by the delta since the previous event:
                // lastPoint (100, 100) and a move to (110, 95) shift it by (10, -5).
                if (dragged
                        && event.getPointerCount() == 1
                        && lastPoint.x != -1) {
                    element.move(event.getX() - lastPoint.x, event.getY() - lastPoint.y);
                    updatePoint(lastPoint, event);
                    result.changed = false;
                    notifyChange();
                }

                break;
        }

        return result;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (element != null) {
            element.render(canvas);
        }
    }

    @Override
    public boolean hasElement() {
        return element != null;
    }

    @Override
    public boolean onScale(float scaleFactor, float focusX, float focusY, float deltaFactor) {
        // Requires a held element; the bubble scales by the cumulative scaleFactor.
        element.scale(scaleFactor);
        return true;
    }

    @Override
    public boolean onRotate(int degree) {
        // Subtracts degree from the current rotation, so 30 with degree 10 gives 20.
        element.setRotation(element.getRotation() - degree);
        return true;
    }

    @Override
    public boolean isTextEditable() {
        return true;
    }

    /**
     * With no element, a new BubbleGroup gets a fresh tag id, the current style and a center at
     * (0, 0). With an element, a change of resIndex or isFlip gets a new tag id and reports the
     * old unique id as removed through selectCallback; otherwise the id is kept.
     */
    public void updateBubble(BubbleTagData bubbleTagData, String imageRes, int width, int height) {
        Log.d("AudioBubbleDrawer", "updateBubble() called with: bubbleTagData = [" + bubbleTagData + "], backgroundFileName = [" + imageRes + "], width = [" + width + "], height = [" + height + "]");
        if (element == null) {
            element = new BubbleGroup();
            bubbleTagData.generateTagId();
            element.setSvgId(bubbleTagData.tagId);
            applyStyle(element);
            element.setCenter(new PointF(0, 0));
        } else {
            BubbleTagData oldData = element.toTagData();
            if (oldData.resIndex != bubbleTagData.resIndex || oldData.isFlip != bubbleTagData.isFlip) {
                bubbleTagData.generateTagId();
                selectCallback.onElementRemoved(element.getUniqueId());
                element.setSvgId(bubbleTagData.tagId);
            }
        }
        element.setImage(imageRes, startPoint, width, height);

        // Requires setImage to have added an SvgImage child; its center anchors the bubble text
        // area.
        SvgImage imageElement = (SvgImage) element.findElement(SvgImage.class);
        PointF centerPt = new PointF(imageElement.getX() + imageElement.getWidth() / 2,
                imageElement.getY() + imageElement.getHeight() / 2);
        // A bubble gets a text area 40 narrower than the image. A tag that is neither bubble nor
        // voice gets a zero-size area, and a voice-only tag gets none.
        if (bubbleTagData.isBubble) {
            element.setBubble(bubbleTagData, centerPt, width - 40, height);
        }
        if(!bubbleTagData.isBubble && !bubbleTagData.isVoice) {
            element.setBubble(bubbleTagData, centerPt, 0, 0);
        }

        element.setAudio(bubbleTagData.voicePath);
    }
}
