/*
 * Shows a horizontal row of eight fixed color swatches, reports taps to a listener and highlights
 * at most one swatch. Each swatch is built from PALETTE_COLORS and also indexed by its color in a
 * map. This lets setSelectedColor highlight a known color and ignore any other. Both
 * setSelectedColor and a tap clear every swatch first, which keeps the selection exclusive.
 */
package com.belrazo.binder.ui.pageview.annotation.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * A widget to display color palette
 *
 */
public class ColorPalette extends LinearLayout implements View.OnClickListener {

    public static final int[] PALETTE_COLORS =
            {0xff202020, 0xff333366, 0xffff0000, 0xff0066de, 0xffff9900,
            0xff00cc00, 0xffffff00, 0xff8b00ff};
    private ColorPaletteListener listener;

    private ColorSwatchView swatch7, swatch6, swatch5, swatch4, swatch3, swatch2, swatch1, swatch0;

    /**
     * Keys are ARGB ints. A color outside PALETTE_COLORS has no entry, so selecting it highlights
     * nothing.
     */
    private Map<Integer, ColorSwatchView> swatchByColor = new HashMap<Integer, ColorSwatchView>(8);

    public ColorPalette(Context context) {
        super(context);
        initLayout();
    }

    public void setOnPanelListener(ColorPaletteListener listener) {
        this.listener = listener;
    }

    private void initLayout() {
        setOrientation(HORIZONTAL);

        addSwatches();
    }

    private ColorSwatchView createSwatch(int color, LinearLayout.LayoutParams lps) {
        ColorSwatchView btn = new ColorSwatchView(getContext());
        btn.setFilledColor(color);
        btn.setOnClickListener(this);
        addView(btn, lps);
        swatchByColor.put(color, btn);
        return btn;
    }

    private void addSwatches() {
        // Swatches are 56 by 56 pixels with 5-pixel margins. Weight 1 lets them share any extra
        // width equally.
        LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(56, 56);
        lps.setMargins(5, 5, 5, 5);
        lps.weight = 1;

        // Swatches are added from the last color to the first. PALETTE_COLORS[7] is therefore
        // leftmost and PALETTE_COLORS[0] is at the right end.
        swatch7 = createSwatch(PALETTE_COLORS[7], lps);
        swatch6 = createSwatch(PALETTE_COLORS[6], lps);
        swatch5 = createSwatch(PALETTE_COLORS[5], lps);
        swatch4 = createSwatch(PALETTE_COLORS[4], lps);
        swatch3 = createSwatch(PALETTE_COLORS[3], lps);
        swatch2 = createSwatch(PALETTE_COLORS[2], lps);
        swatch1 = createSwatch(PALETTE_COLORS[1], lps);
        swatch0 = createSwatch(PALETTE_COLORS[0], lps);
    }

    public void setSelectedColor(int defaultColor) {
        clearSelection();

        if (swatchByColor.containsKey(defaultColor)) {
            swatchByColor.get(defaultColor).setSelected(true);
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    public void clearSelection() {
        swatch7.setSelected(false);
        swatch6.setSelected(false);
        swatch5.setSelected(false);
        swatch4.setSelected(false);
        swatch3.setSelected(false);
        swatch2.setSelected(false);
        swatch1.setSelected(false);
        swatch0.setSelected(false);
    }

    @Override
    public void onClick(View v) {
        // With no listener set, a tap still clears the row but selects nothing. TextColorPicker
        // relies on this to make its outline row inert while the outline is off.
        clearSelection();

        if (listener != null) {
            ColorSwatchView btn = (ColorSwatchView) v;
            // The listener is told of the color before the tapped swatch is highlighted.
            listener.onColorSelected(btn.getFilledColor());
            btn.setSelected(true);
        }
    }

    public interface ColorPaletteListener {
        public void onColorSelected(int newColor);
    }
}
