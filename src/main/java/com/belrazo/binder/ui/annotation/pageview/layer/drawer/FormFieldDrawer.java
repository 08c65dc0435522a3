/*
 * Places a form field on the page and then lets the user move, resize or fill it. setViewport
 * builds the field from signFieldType at a scaled size, then either fills it at once or opens the
 * select context menu. Touch events then go to handleTouch (placing and dragging) or
 * handleTouchSelect (filling), chosen by the sign stage read from AnnotationSettings on every
 * event. Filling goes through applyFieldValue, which uses the stored signature or initials path,
 * stamps the current date, toggles the checkbox or starts text drawing, and then refreshes
 * pageControl's editable state. All handlers write into the shared result object and report
 * redraws through notifyChange and drawCallback.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.belrazo.binder.ui.annotation.model.AnnotationSettings;
import com.belrazo.binder.ui.page.file.PageFileUtils;
import com.syvilor.element.SignCheckbox;
import com.syvilor.element.SignDateElement;
import com.syvilor.element.SignatureStamp;
import com.syvilor.element.SvgImage;
import com.syvilor.element.SvgSignInitials;
import com.syvilor.element.TextBox;
import com.syvilor.element.TextElement;
import com.belrazo.util.Log;

import java.util.Date;
import org.apache.commons.io.FilenameUtils;

/**
 * Places and fills form fields. In setViewport, signFieldType 60, 70, 80, 90 and 100 create
 * SignatureStamp, SvgSignInitials, SignDateElement, TextBox and SignCheckbox. The switches below
 * cast by the same getSignFieldType numbers.
 */
public class FormFieldDrawer extends BaseDrawer {
    private static final String TAG = FormFieldDrawer.class.getSimpleName();
    /**
     * -1 means no down point has been recorded yet; ACTION_MOVE ignores every move until a down
     * stores a real point.
     */
    private PointF touchDownPoint = new PointF(-1, -1);
    private PointF currentPoint = new PointF();
    /**
     * True while a press may drag the whole field; ACTION_MOVE moves the field only while this is
     * set.
     */
    private boolean isTouchingElement = false;
    /**
     * True while a resize handle is being dragged; the next ACTION_UP clears it and returns before
     * any other up handling.
     */
    private boolean isDraggingHandle = false;
    /**
     * Set once a move passes the 10 px threshold and cleared on each down; ACTION_UP outside the
     * field calls onDrawFinished only while this is still false, so a drag that ends outside does
     * not close the field.
     */
    private boolean hasMoved = false;
    @Override
    public TouchResult onTouchEvent(MotionEvent event) {
        // The stage is read again on every event, so a change in AnnotationSettings switches the
        // handler even in the middle of a gesture. Stage 4 shares the stage 1 handler, and any
        // other stage returns null instead of a result.
        if (AnnotationSettings.getInstance().getSignStage() == 1 || isReadOnlyMode()) {
            return handleTouch(event);
        } else if (AnnotationSettings.getInstance().getSignStage() == 2) {
            return handleTouchSelect(event);
        } else {
            return null;
        }
    }

    private TouchResult handleTouch(MotionEvent event) {
        // Only consumed is cleared per event; changed keeps its previous value unless a branch
        // below sets it.
        result.consumed = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                hasMoved = false;
                if (element != null) {
                    // Handles are tested before the body, so a press on a handle starts a resize
                    // rather than a move.
                    if (element.selectHandle(new PointF(event.getX(), event.getY()))) {
                        isDraggingHandle = true;
                        isTouchingElement = false;
                        result.consumed = true;
                        break;
                    } else if (element.contains(event.getX(), event.getY())) {
                        element.setCacheEnabled(true);
                        isTouchingElement = true;
                        isDraggingHandle = false;
                        result.changed = true;
                        notifyChange();
                        updatePoint(touchDownPoint, event);
                        result.consumed = true;
                        break;
                    }
                    else{
                        result.consumed = true;
                    }
                    if (selectCallback.hitTest(event.getX(), event.getY())) {
                        result.consumed = true;
                        isTouchingElement = true;
                        isDraggingHandle = false;
                        result.changed = true;
                        updatePoint(touchDownPoint, event);
                        notifyChange();
                        break;
                    }
                    // With no hit, the press still counts as the start of a drag, except on a text
                    // box (type 90) while drawCallback reports it can draw; then the press is left
                    // to text entry and changed is cleared.
                    isTouchingElement = true;
                    if (element.getSignFieldType() == 90 && drawCallback.isDrawable()) {
                        isTouchingElement = false;
                        result.changed = false;
                    }
                    updatePoint(touchDownPoint, event);
                } else {
                    isTouchingElement = false;
                    isDraggingHandle = false;
                    result.changed = false;
                    // With no current field, the hit test may select one, so element is checked
                    // again right after it.
                    selectCallback.hitTest(event.getX(), event.getY());
                    if (element != null) {
                        result.consumed = true;
                        isTouchingElement = true;
                        isDraggingHandle = false;
                        result.changed = true;
                        updatePoint(touchDownPoint, event);
                        notifyChange();
                        break;
                    }
                    result.consumed = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isDraggingHandle) {
                    isDraggingHandle = false;
                    result.changed = true;
                    break;
                }
                // Lifting outside the field without having dragged it ends the field session
                // through onDrawFinished.
                if ((element != null) && !element.getBounds().contains(event.getX(), event.getY())) {
                    if (!hasMoved) {
                        drawCallback.onDrawFinished();
                    }
                }
                // A tap that did not start on the field stores the lift point and hit-tests it, so
                // a tap elsewhere can select another field.
                if (isInside(event) && !isTouchingElement) {
                    currentPoint.x = event.getX();
                    currentPoint.y = event.getY();
                    selectCallback.hitTest(event.getX(), event.getY());
                }
                if (element != null) {
                    result.changed = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: after a down at (100,100), a move to (105,108) does nothing because
                // neither offset exceeds 10. A move to (112,104) moves the field by (12,4) and
                // makes (112,104) the new reference, so every later step must again exceed 10 px.
                if (isTouchingElement && event.getPointerCount() == 1 && touchDownPoint.x != -1) {
                    if ((element != null)
                            && ((Math.abs(event.getX() - touchDownPoint.x) > 10) || (Math
                            .abs(event.getY() - touchDownPoint.y) > 10))) {
                        hasMoved = true;
                        element.move((event.getX() - touchDownPoint.x),
                                (event.getY() - touchDownPoint.y));
                        updatePoint(touchDownPoint, event);
                        result.changed = false;
                        notifyChange();
                    }
                }
                // Handle drags are applied only while the finger stays inside the drawing area.
                if ((element != null) && isDraggingHandle && isInside(event)) {
                    element.dragHandle(event.getX(), event.getY());
                    result.changed = false;
                    notifyChange();
                }
                break;
        }

        return result;
    }

    private TouchResult handleTouchSelect(MotionEvent event) {
        // In the filling stage every event is consumed, and only ACTION_UP does any work.
        result.consumed = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                if (element != null && element.containsPoint(new PointF(event.getX(), event.getY()))) {
                    // A checkbox toggles on every tap; any other field is filled only while
                    // isFilled is false, so a second tap leaves it unchanged.
                    if (element.getSignFieldType() == 100) {
                        applyFieldValue();
                    } else if (!element.isFilled()) {
                        applyFieldValue();
                    }
                    break;
                }
                // A tap outside the current field hit-tests for another field and fills that one
                // at once; only when nothing is hit does the current session finish.
                if (selectCallback.hitTest(event.getX(), event.getY()) && element != null) {
                    int signFieldType = element.getSignFieldType();
                    applyFieldValue();
                    // For a text box, applyFieldValue only starts text drawing, so no second hit
                    // test runs and changed stays false.
                    if (signFieldType != 90) {
                        selectCallback.hitTest(event.getX(), event.getY());
                        result.changed = true;
                    } else {
                        result.changed = false;
                    }
                } else {
                    drawCallback.onDrawFinished();
                }
                break;
        }

        return result;
    }

    private void applyFieldValue() {
        // Each cast below relies on the element having been created in setViewport for the same
        // type number.
        switch (element.getSignFieldType()) {
            case 60:
                String filePath = pageControl.getSignaturePath();
                // With a stored signature, the field gets the local path and a file name forced to
                // a png extension. With none, the signature editor opens and the field stays
                // unfilled.
                if (!TextUtils.isEmpty(filePath)) {
                    ((SignatureStamp) element).setLocalPath(filePath);
                    ((SignatureStamp) element).setHref(PageFileUtils.ensurePngExtension(FilenameUtils.getName(filePath)));
                    element.setCacheEnabled(true);
                    drawCallback.onDrawFinished();
                    notifyChange();
                } else {
                    pageControl.editSignature();
                }
                break;
            case 70:
                // Same flow as the signature case, using the initials path and the initials
                // editor.
                String initialsPath = pageControl.getInitialsPath();
                if (!TextUtils.isEmpty(initialsPath)) {
                    ((SvgSignInitials) element).setLocalPath(initialsPath);
                    ((SvgSignInitials) element).setHref(PageFileUtils.ensurePngExtension(FilenameUtils.getName(initialsPath)));
                    element.setCacheEnabled(true);
                    drawCallback.onDrawFinished();
                    notifyChange();
                } else {
                    pageControl.editInitials();
                }
                break;
            case 90:
                drawCallback.onDrawStart();
                break;
            case 80:
                ((SignDateElement) element).setContents(pageControl.formatDate(new Date()));
                drawCallback.onDrawFinished();
                notifyChange();
                break;
            case 100:
                // Checked is set to the opposite of what isChecked returns.
                if (((SignCheckbox) element).isChecked()) {
                    ((SignCheckbox) element).setChecked(false);
                } else
                    ((SignCheckbox) element).setChecked(true);
                drawCallback.onDrawFinished();
                notifyChange();
                break;
            default:
                break;
        }
        // Runs after every case, including unknown types, so the editable state always follows the
        // callback.
        pageControl.setEditable(selectCallback.canEdit());
    }

    /**
     * Valid only while element is a SignatureStamp. Unlike applyFieldValue, the file name is used
     * as is, without a forced png extension, and no redraw is requested.
     */
    public void setFieldPath(String path) {
        ((SignatureStamp) element).setLocalPath(path);
        ((SignatureStamp) element).setHref((FilenameUtils.getName(path)));
        element.setCacheEnabled(true);
    }

    @Override
    public void setViewport(int x, int y, int width, int height) {
        // An unknown type is only logged and leaves element as it was.
        switch (signFieldType) {
            case 60:
                element = new SignatureStamp();
                break;
            case 70:
                element = new SvgSignInitials();
                break;
            case 80:
                element = new SignDateElement();
                break;
            case 90:
                element = new TextBox();
                break;
            case 100:
                element = new SignCheckbox();
                break;
            default:
                Log.e(TAG, "addSignField: unknown fieldType: {}", signFieldType);
                break;
        }
        // Only width, height and font size are scaled; x and y are used as given. Example: at
        // scale 1.5, width 101 becomes 151 (151.5 truncated) and font size 12 becomes 18.
        int w = (int) (width * drawCallback.getScale());
        int h = (int) (height * drawCallback.getScale());
        float fontSize = 12 * drawCallback.getScale();
        // The geometry is applied through whichever of the two base types the new field is an
        // instance of, and the element then clamps itself to its scope.
        if (element instanceof SvgImage) {
            ((SvgImage) element).setX(x);
            ((SvgImage) element).setY(y);
            ((SvgImage) element).setWidth(w);
            ((SvgImage) element).setHeight(h);
            ((SvgImage) element).clampToScope();
        }
        if (element instanceof TextElement) {
            ((TextElement) element).setX(x);
            ((TextElement) element).setY(y);
            ((TextElement) element).setWidth(w);
            ((TextElement) element).setHeight(h);
            ((TextElement) element).setFontSize(fontSize);
            ((TextElement) element).clampToScope();
            // Text-based fields get a stroke width of 0, so no outline is drawn.
            element.setStrokeWidth(0);
        }
        // A new checkbox always starts unchecked.
        if (element.getSignFieldType() == 100) {
            ((SignCheckbox) element).setChecked(false);
        }
        // reset runs only after the geometry is set, and the effect font size and path are
        // refreshed before the first redraw.
        if (element != null) {
            element.reset();
            if (element.getEffect() != null) {
                element.getEffect().setFontSize(fontSize);
            }
            element.updatePath();
            notifyChange();
            drawCallback.onDrawCancelled();
        }
        // In stage 4 the new field is filled right away; in other stages the select context menu
        // opens at the field's bounds instead.
        if (isReadOnlyMode()) {
            applyFieldValue();
        } else {
            pageControl.showSelectContextMenu(element.getBounds(), element.getShapeType(), false);
        }
        pageControl.setEditable(selectCallback.canEdit());
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (element != null) {
            element.render(canvas);
        }
    }

    @Override
    public boolean isTextEditable() {
        return true;
    }

    /**
     * Stage 4 routes touches to handleTouch and makes setViewport fill each field as soon as it is
     * placed.
     */
    private boolean isReadOnlyMode() {
        return AnnotationSettings.getInstance().getSignStage() == 4;
    }

    @Override
    public boolean hasElement(){
        return (element == null);
    }
}
