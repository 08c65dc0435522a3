/*
 * Builds a pen settings panel in code: a vertical layout holding one horizontal row with a size
 * label and a seek bar. The seek bar runs from 0 to 19, which maps to pen sizes 1 to 20. Moves
 * made by the user are reported to a PenPanelListener, while setStrokeWidth moves the bar without
 * a report. onClick handles swatch clicks by clearing all eight swatches and selecting the one
 * clicked.
 */
package com.belrazo.binder.ui.pageview.annotation.signature;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belrazo.binder.R;

public class ColorPenPanel extends LinearLayout implements android.view.View.OnClickListener,
        android.widget.SeekBar.OnSeekBarChangeListener {
    /**
     * Eight opaque ARGB preset colours.
     */
    public static final int PRESET_COLORS[] = new int[] {
            0xff202020, // dark gray
            0xff333366, // dark blue gray
            0xffff0000, // red
            0xff0066de, // blue
            0xffff9900, // orange
            0xff00cc00, // green
            0xffffff00, // yellow
            0xff8b00ff // purple
    };

    private TextView penSizeLabel;
    private SeekBar penSizeSeekBar;
    /**
     * The size row, created by createPenSizeRow.
     */
    LinearLayout contentLayout;

    /**
     * Receives colour and size changes. When it is null, changes only update the label.
     */
    private PenPanelListener listener;

    private ColorSwatchView colorSwatch1;

    private ColorSwatchView colorSwatch2;

    private ColorSwatchView colorSwatch3;

    private ColorSwatchView colorSwatch4;

    private ColorSwatchView colorSwatch5;

    private ColorSwatchView colorSwatch6;

    private ColorSwatchView colorSwatch7;

    private ColorSwatchView colorSwatch8;

    public void setOnPanelListener(PenPanelListener listener) {
        this.listener = listener;
    }

    public ColorPenPanel(Context context) {
        super(context);
        init();
    }

    public ColorPenPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ColorPenPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);

        // Must come first, because it creates contentLayout, which the next line adds.
        createPenSizeRow();

        this.addView(contentLayout);

        LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The margins are raw pixels: 20 above and 20 below the row.
        lps.setMargins(0, 20, 0, 20);
        contentLayout.setLayoutParams(lps);
    }

    private void createPenSizeRow() {
        contentLayout = new LinearLayout(getContext());
        contentLayout.setOrientation(LinearLayout.HORIZONTAL);
        penSizeLabel = new TextView(getContext());
        // Placeholder text. The first setStrokeWidth call or progress change replaces it with the
        // formatted Pen_Size string.
        penSizeLabel.setText("Pen Size:");
        contentLayout.addView(penSizeLabel);
        LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lps.gravity = Gravity.CENTER_VERTICAL;
        lps.setMargins(20, 0, 20, 0);
        penSizeLabel.setLayoutParams(lps);

        penSizeSeekBar = new SeekBar(getContext());
        LinearLayout.LayoutParams seekBarParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        penSizeSeekBar.setLayoutParams(seekBarParams);
        penSizeSeekBar.setOnSeekBarChangeListener(this);
        contentLayout.addView(penSizeSeekBar);
        // A maximum of 19 gives progress from 0 to 19, which becomes pen sizes 1 to 20.
        penSizeSeekBar.setMax(19);
    }

    /**
     * When the value changes, setProgress reports it with fromUser false, so the listener is not
     * called. The progress is the size less one, as onProgressChanged adds 1.
     */
    public void setStrokeWidth(int defaultSize) {
        // Null checks guard against calls before the views exist. Example: defaultSize 5 sets
        // progress 4 and the label shows size 5.
        if(penSizeSeekBar != null)
            penSizeSeekBar.setProgress(defaultSize - 1);
        if(penSizeLabel != null)
            penSizeLabel.setText(getContext().getString(R.string.Pen_Size, defaultSize));
    }

    public void setSelectedColor(int defaultColor) {
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public void onClick(View v) {
        // Clears all eight swatches so that at most one stays selected.
        colorSwatch1.setSelected(false);
        colorSwatch2.setSelected(false);
        colorSwatch3.setSelected(false);

        colorSwatch4.setSelected(false);
        colorSwatch5.setSelected(false);
        colorSwatch6.setSelected(false);

        colorSwatch7.setSelected(false);
        colorSwatch8.setSelected(false);

        // Without a listener the click only clears the selection, and the clicked swatch is not
        // marked.
        if (listener != null) {
            ColorSwatchView btn = (ColorSwatchView) v;
            listener.onColorSelected(btn.getFilledColor());
            btn.setSelected(true);
        }
    }

    public interface PenPanelListener {
        public void onColorSelected(int color);

        public void onPenSizeChanged(int penSize);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress from 0 to 19 becomes a size from 1 to 20; for example, progress 9 is size 10.
        int penSize = progress + 1;
        // Only drags by the user reach the listener, but the label updates on every change.
        if (listener != null && fromUser) {
            listener.onPenSizeChanged(penSize);
        }
        if(penSizeLabel != null)
            penSizeLabel.setText(getContext().getString(R.string.Pen_Size, penSize));

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
