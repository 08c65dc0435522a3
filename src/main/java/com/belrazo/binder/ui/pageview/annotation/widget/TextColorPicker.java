/*
 * Builds popup content for text colors. It has a label, a ColorPalette for the text color, an
 * outline row with a switch, and a second ColorPalette for the outline color. Integer.MIN_VALUE as
 * outline color means the outline is off. The switch reports that value and detaches the outline
 * palette's listener, so taps there report nothing. fontColor and outlineColor hold the current
 * choices, and each change is forwarded to the TextColorListener.
 */
package com.belrazo.binder.ui.pageview.annotation.widget;

import android.content.Context;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.belrazo.binder.R;

/**
 * A widget to set Text font color
 *
 */

public class TextColorPicker extends LinearLayout {

    public interface TextColorListener {
        void onTextColorChanged(int color);

        void onOutlineColorChanged(int color);
    }

    private int fontColor;
    /**
     * Holds Integer.MIN_VALUE while the outline is switched off.
     */
    private int outlineColor;

    private TextColorListener listener;

    public TextColorPicker(Context context, int fontColor, int outlineColor) {
        super(context);
        this.fontColor = fontColor;
        this.outlineColor = outlineColor;

        setPadding(20, 0, 20, 0);
        buildLayout();
    }

    /**
     * Views are added in this order: text label, text palette, the outline label with its switch,
     * and finally the outline palette.
     */
    public void buildLayout() {
        setOrientation(VERTICAL);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        TextView tvTextColor = new TextView(getContext());
        tvTextColor.setText(R.string.Text_Color);
        addView(tvTextColor, params);

        final ColorPalette cpTextColor = new ColorPalette(getContext());
        cpTextColor.setPadding(0, 10, 0, 10);
        cpTextColor.setSelectedColor(fontColor);

        final ColorPalette cpOutlineColor = new ColorPalette(getContext());
        cpOutlineColor.setPadding(0, 10, 0, 10);
        // When the outline starts off, the outline palette gets no listener and no highlight. Taps
        // on it then only clear its row until the switch is turned on.
        if (outlineColor != Integer.MIN_VALUE) {
            cpOutlineColor.setOnPanelListener(outlinePaletteListener);
            cpOutlineColor.setSelectedColor(outlineColor);
        }

        addView(cpTextColor, params);

        cpTextColor.setOnPanelListener(new ColorPalette.ColorPaletteListener() {
            @Override
            public void onColorSelected(int newColor) {
                fontColor = newColor;
                if (listener != null) {
                    listener.onTextColorChanged(newColor);
                }
            }
        });

        LinearLayout linearLayout = new LinearLayout(getContext());
        TextView tvOutlineColor = new TextView(getContext());
        tvOutlineColor.setText(R.string.Text_Outline);
        linearLayout.setOrientation(HORIZONTAL);
        linearLayout.addView(tvOutlineColor, params);

        Switch switchOutline = new Switch(getContext());
        // The switch starts on exactly when a real outline color was passed in.
        switchOutline.setChecked(outlineColor != Integer.MIN_VALUE);
        linearLayout.addView(switchOutline, params);
        switchOutline.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning off resets the color, clears the highlight and detaches the listener.
                // Turning on only reattaches it, so the report below still carries
                // Integer.MIN_VALUE until a swatch is tapped.
                if (!isChecked) {
                    outlineColor = Integer.MIN_VALUE;
                    cpOutlineColor.clearSelection();
                    cpOutlineColor.setOnPanelListener(null);
                } else {
                    cpOutlineColor.setOnPanelListener(outlinePaletteListener);
                }

                if (listener != null) {
                    listener.onOutlineColorChanged(outlineColor);
                }
            }
        });

        addView(linearLayout, params);
        addView(cpOutlineColor, params);
    }

    public void setListener(TextColorListener listener) {
        this.listener = listener;
    }

    /**
     * Instance field initialisers run before the constructor body, so this listener already exists
     * when buildLayout reads it.
     */
    private ColorPalette.ColorPaletteListener outlinePaletteListener =
            new ColorPalette.ColorPaletteListener() {
                @Override
                public void onColorSelected(int newColor) {
                    outlineColor = newColor;
                    if (listener != null) {
                        listener.onOutlineColorChanged(newColor);
                    }
                }
            };
}
