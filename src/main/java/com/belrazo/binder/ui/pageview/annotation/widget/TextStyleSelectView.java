/*
 * Shows a horizontal toolbar for text annotations with font, bold, italic, size-down, size-up,
 * color swatch, alignment and Done controls, and forwards each change to a TextStyleListener. It
 * keeps the current bold, italic, alignment, font and colors. setTextTagData and the individual
 * setters load these from an annotation, and the buttons change them. The font and color buttons
 * open Tooltip popups holding a FontPickerView or TextColorPicker, whose callbacks update this
 * state and repaint the swatch. Open popups are dismissed when the view is detached, and every
 * click is ignored while no listener is set.
 */
package com.belrazo.binder.ui.pageview.annotation.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.annotation.model.TextTagData;

import org.apache.commons.lang3.ArrayUtils;
import com.coderhour.tooltip.Tooltip;
/**
 * Text style panel
 *
 */

public class TextStyleSelectView extends LinearLayout implements View.OnClickListener {
    /**
     * Defines the order in which the alignment button cycles, with wrap-around from "end" back to
     * "start".
     */
    private static final String[] ALIGNMENTS = {"start", "center", "end"};

    private ImageButton fontButton;
    private ImageButton boldButton;
    private ImageButton italicButton;
    private ImageButton sizeDownButton;
    private ImageButton sizeUpButton;
    private ImageButton alignButton;
    private ColorSwatchView colorButton;
    private Button doneButton;

    private TextStyleListener listener;
    private String align = "center";
    private boolean bold = false;
    private boolean italic = false;
    private String fontName;
    private int fontColor;
    /**
     * Integer.MIN_VALUE means no outline. The swatch then draws no stroke.
     */
    private int outlineColor = Integer.MIN_VALUE;

    private Tooltip fontPopup;
    private Tooltip colorPopup;

    public TextStyleSelectView(Context context) {
        super(context);
        init();
    }

    public TextStyleSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private ImageButton createStyleButton(int res, int resBackground, LinearLayout.LayoutParams params){
        ImageButton btn = new ImageButton(getContext());
        btn.setImageDrawable(ContextCompat.getDrawable(getContext(), res));
        btn.setBackgroundResource(resBackground);
        btn.setOnClickListener(this);
        addView(btn, params);
        return btn;
    }

    public void init() {
        setBackgroundResource(R.drawable.general_toolbar_bg);
        TypedValue outValue = new TypedValue();
        // Resolves the theme's selectable-item background to a resource id. The buttons use it as
        // their background.
        getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(10, 0, 10, 0);
        params.gravity = Gravity.CENTER_VERTICAL;

        fontButton = createStyleButton(R.drawable.text_font, outValue.resourceId, params);
        boldButton = createStyleButton(R.drawable.text_font_bold, outValue.resourceId, params);
        italicButton = createStyleButton(R.drawable.text_font_italic, outValue.resourceId, params);
        sizeDownButton = createStyleButton(R.drawable.text_font_small, outValue.resourceId, params);
        sizeUpButton = createStyleButton(R.drawable.text_font_bigger, outValue.resourceId, params);

        // The color control is a ColorSwatchView so it can show the font color as its fill and the
        // outline color as its stroke. It shows red until setFontColor is called.
        colorButton = new ColorSwatchView(getContext());
        colorButton.setFilledColor(Color.RED);
        colorButton.setOnClickListener(this);
        LinearLayout.LayoutParams paramsForColorBtn = new LinearLayout.LayoutParams(56, 56);
        paramsForColorBtn.setMargins(10, 0, 10, 0);
        paramsForColorBtn.gravity = Gravity.CENTER_VERTICAL;
        addView(colorButton, paramsForColorBtn);

        alignButton = createStyleButton(R.drawable.text_center_selected, outValue.resourceId, params);

        // The weighted Space takes all leftover width, which pushes Done to the right end.
        final android.support.v4.widget.Space space = new android.support.v4.widget.Space(getContext());
        LinearLayout.LayoutParams spaceParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
        addView(space, spaceParams);

        doneButton = new Button(getContext());
        doneButton.setText(R.string.Done);
        doneButton.setOnClickListener(this);
        doneButton.setBackgroundResource(outValue.resourceId);
        addView(doneButton, params);
    }

    public void setListener(TextStyleListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(final View view) {
        // With no listener, no state changes either, so bold and italic do not toggle and no popup
        // opens.
        if (listener == null) {
            return;
        }

        if (view == fontButton) {
            // An open font popup is dismissed before a new one replaces it, so at most one stays
            // on screen.
            if (fontPopup != null && fontPopup.isShowing()) {
                fontPopup.dismiss();
            }

            final FontPickerView popupWindowView = new FontPickerView(getContext(), fontName);
            fontPopup = new Tooltip(popupWindowView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            popupWindowView.setListener(new FontPickerView.FontSelectListener() {
                @Override
                public void onFontSelected(String fontName) {
                    Log.d("TextStyleSelectView", "onFont() called with: " + "fontName = [" + fontName + "]");
                    // fontName is updated only when a listener is present; otherwise the popup
                    // also stays open.
                    if (listener != null) {
                        TextStyleSelectView.this.fontName = fontName;
                        listener.onFontChanged(fontName);
                        fontPopup.dismiss();
                    }
                }
            });

            // The popup is shown over the window's decor view, which needs getContext() to be an
            // Activity for the cast to succeed.
            fontPopup.setPosition(1)
                    .setAnchorView(fontButton)
                    .setDismissOnTouchOutside(true)
                    .setBubbleColorRes(R.color.mxGray)
                    .show(((Activity) getContext()).getWindow().getDecorView());
        } else if (view == boldButton) {
            bold = !bold;
            updateBoldIcon();
            listener.onBoldChanged(bold);
        } else if (view == italicButton) {
            italic = !italic;
            updateItalicIcon();
            listener.onItalicChanged(italic);
        } else if (view == colorButton) {
            if (colorPopup != null && colorPopup.isShowing()) {
                colorPopup.dismiss();
            }

            // The picker is seeded with the current colors so its palettes highlight them and its
            // outline switch matches.
            final TextColorPicker popupWindowView = new TextColorPicker(getContext(), fontColor, outlineColor);
            popupWindowView.setListener(new TextColorPicker.TextColorListener() {
                @Override
                public void onTextColorChanged(int color) {
                    // The swatch repaints even without a listener, but fontColor is stored only
                    // when one is set.
                    colorButton.setFilledColor(color);
                    if (listener != null) {
                        fontColor = color;
                        listener.onFontColorChanged(color);
                    }
                }

                @Override
                public void onOutlineColorChanged(int color) {
                    if (color != Integer.MIN_VALUE) {
                        colorButton.setSelected(true);
                        colorButton.setStrokeColor(color);
                    } else {
                        colorButton.setSelected(false);
                    }
                    if (listener != null) {
                        outlineColor = color;
                        listener.onOutlineColorChanged(color);
                    }
                }
            });

            colorPopup = new Tooltip(popupWindowView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
                    .setPosition(4)
                    .setAnchorView(colorButton)
                    .setDismissOnTouchOutside(true)
                    .setBubbleColorRes(R.color.mxGray);
            colorPopup.show(((Activity) getContext()).getWindow().getDecorView());
        } else if (view == alignButton) {
            // For example, "center" at index 1 becomes "end", and "end" at the last index wraps to
            // "start". An alignment not in the array gives -1, which becomes 0, or "start".
            int current = ArrayUtils.indexOf(ALIGNMENTS, align);
            if (current == ALIGNMENTS.length - 1) {
                current = 0;
            } else {
                current++;
            }

            align = ALIGNMENTS[current];
            updateAlignIcon();
            listener.onAlignChanged(align);
        } else if (view == doneButton) {
            listener.onDone();
        } else if (view == sizeDownButton) {
            listener.onFontSmaller();
        } else if (view == sizeUpButton) {
            listener.onFontBigger();
        }
    }

    private void updateBoldIcon() {
        boldButton.setImageDrawable(ContextCompat.getDrawable(getContext(),
                bold ? R.drawable.text_font_bold_selected : R.drawable.text_font_bold));
    }

    private void updateItalicIcon() {
        italicButton.setImageDrawable(ContextCompat.getDrawable(getContext(),
                italic ? R.drawable.text_font_italic_selected : R.drawable.text_font_italic));
    }

    private void updateAlignIcon() {
        // default is center alignment
        int res = R.drawable.text_center_selected;
        // The match ignores case. Any other value, including "center", shows the center icon.
        if ("start".equalsIgnoreCase(align)) {
            res = R.drawable.text_left_selected;
        } else if ("end".equalsIgnoreCase(align)) {
            res = R.drawable.text_right_selected;
        }
        alignButton.setImageDrawable(ContextCompat.getDrawable(getContext(), res));
    }

    /**
     * The setters update state and icons without notifying the listener, so loading a tag does not
     * echo changes back.
     */
    public void setBold(boolean bold) {
        this.bold = bold;
        updateBoldIcon();
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
        updateItalicIcon();
    }

    public void setAlign(String align) {
        this.align = align;
        updateAlignIcon();
    }

    public void setFontColor(int fontColor) {
        this.fontColor = fontColor;
        colorButton.setFilledColor(this.fontColor);
    }

    public void setOutlineColor(int outlineColor) {
        this.outlineColor = outlineColor;
        if (this.outlineColor != Integer.MIN_VALUE) {
            colorButton.setSelected(true);
            colorButton.setStrokeColor(this.outlineColor);
        } else {
            colorButton.setSelected(false);
        }
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public void setTextTagData(TextTagData textTagData) {
        // This assumes textTagData is not null. Its fields are applied through the same setters
        // the buttons' state relies on.
        setBold(textTagData.isFontBold);
        setItalic(textTagData.isFontItalic);
        setAlign(textTagData.textAlign);
        setFontName(textTagData.fontName);
        setFontColor(textTagData.fontColor);
        // A null outline color leaves the previous outline state and swatch stroke as they were.
        if (textTagData.outlineColor != null) {
            setOutlineColor(textTagData.outlineColor);
        }
    }

    public void hideAlignButton() {
        alignButton.setVisibility(GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Both popups are anchored to this view, so any still showing are closed when it leaves
        // the window.
        if (fontPopup != null && fontPopup.isShowing()) {
            fontPopup.dismiss();
        }
        if (colorPopup != null && colorPopup.isShowing()) {
            colorPopup.dismiss();
        }
    }

    public interface TextStyleListener {
        void onDone();

        void onFontColorChanged(int color);

        void onFontChanged(String fontName);

        void onFontSmaller();

        void onOutlineColorChanged(int color);

        void onAlignChanged(String align);

        void onItalicChanged(boolean italic);

        void onFontBigger();

        void onBoldChanged(boolean bold);
    }
}
