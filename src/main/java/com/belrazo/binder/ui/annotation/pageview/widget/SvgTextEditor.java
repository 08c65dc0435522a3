/*
 * Editable text field bound to a TextElement: refresh() copies the element's colour, pixel font
 * size, typeface and contents into the view, and every text change writes the contents back into
 * the element, along with the measured size for ordinary field types, before calling the draw
 * callback. Drawing works like StrokedTextView, painting an optional outline from the element's
 * stroke settings before the fill colour.
 */
package com.belrazo.binder.ui.annotation.pageview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.belrazo.binder.ui.annotation.pageview.layer.callback.DrawCallback;
import com.belrazo.binder.ui.page.file.PageFileUtils;
import com.syvilor.element.TextBox;
import com.syvilor.element.TextElement;

/**
 * class holds EditText
 *
 **/
public class SvgTextEditor extends EditText {

    private TextElement textElement;
    private DrawCallback layerCallback;

    public SvgTextEditor(Context context, TextElement element, DrawCallback callback) {
        super(context);
        this.textElement = element;
        this.layerCallback = callback;
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        setPadding(0, 0, 0, 0);
        setText(element.getContents());
    }

    public void refresh() {
        this.setTextColor(textElement.getFillColor());
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, textElement.getFontSize());
        this.setTypeface(textElement.getTypeface());
        this.setText(textElement.getContents());
        // The selection is set in a posted runnable, which runs on a later pass of the UI thread
        // after setText above; for contents of length 12 the caret lands at index 12, the end of
        // the text.
        post(new Runnable() {
            @Override
            public void run() {
                setSelection(getText().length());
            }
        });
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);

        // The field is still null if this runs from the EditText constructor before the fields are
        // assigned, so the guard skips any write-back then.
        if (textElement != null) {
            // update the new width/height
            if (!TextUtils.isEmpty(getText())
                    && !PageFileUtils.isSpecialType(textElement.getSignFieldType())) {
                // measure(0, 0) passes UNSPECIFIED specs, so the measured size is the text's
                // natural size, and 50 px of width is added on top; a measured 120 px becomes 170.
                // Empty text and special sign-field types keep their existing size.
                measure(0, 0);
                textElement.setWidth(getMeasuredWidth() + 50);
                textElement.setHeight(getMeasuredHeight());
            }

            // A null getText() leaves the element with an empty string rather than null.
            String textString = "";
            if (getText() != null) {
                textString = getText().toString();
            }

            textElement.setContents(textString);
            // The cast relies on a sign field type of 90 appearing only on TextBox elements.
            if (textElement.getSignFieldType() == 90) {
                ((TextBox) textElement).fitWidthToText();
            }
            // Called after every change, including the setText in the constructor and in
            // refresh(), since textElement is already set by then.
            layerCallback.onDrawCancelled();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final Paint paint = getPaint();

        // The paint size is taken from the element in pixels on every frame, matching refresh(),
        // which uses COMPLEX_UNIT_PX.
        paint.setTextSize(textElement.getFontSize());
        // draw stroke
        if (textElement.getStrokeColor() != null
                && textElement.getStrokeColor() != Integer.MIN_VALUE
                && textElement.getStrokeWidth() > 0) {
            // Reached only with a non-null stroke colour other than Integer.MIN_VALUE and a
            // positive stroke width; otherwise only the fill pass below draws.
            setTextColor(textElement.getStrokeColor());
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(textElement.getStrokeWidth());
            super.onDraw(canvas);
        }

        // draw fill color
        setTextColor(textElement.getFillColor());
        paint.setStyle(Paint.Style.FILL);
        // The stroke width is reset to 0 so the fill pass does not reuse the outline pass's width
        // on the shared paint.
        paint.setStrokeWidth(0);
        super.onDraw(canvas);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Makes the soft keyboard show a Done action for this field.
        outAttrs.imeOptions = EditorInfo.IME_ACTION_DONE;
        return super.onCreateInputConnection(outAttrs);
    }
}
