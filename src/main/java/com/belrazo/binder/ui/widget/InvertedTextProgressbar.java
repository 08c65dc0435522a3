package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.belrazo.binder.R;

/**
 * Horizontal bar filled from the left in proportion to the progress, with the value written over
 * it ("12/30"). The text is drawn with the text paint over the empty part and with the inverted
 * paint over the filled part, so it stays readable where the fill passes under it.
 */
public class InvertedTextProgressbar extends View {
    private final Paint trackPaint = new Paint();
    private final Paint fillPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textInvertedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int minProgress;
    private long maxProgress = 100;
    private long progress;

    public InvertedTextProgressbar(Context context) {
        super(context);
        init();
    }

    public InvertedTextProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        trackPaint.setColor(getResources().getColor(R.color.mxCommon3));
        fillPaint.setColor(getResources().getColor(R.color.mxColorPrimary));
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
        textPaint.setTextSize(textSize);
        textPaint.setColor(getResources().getColor(R.color.mxCommon9));
        textInvertedPaint.setTextSize(textSize);
        textInvertedPaint.setColor(0xFFFFFFFF);
        setMinimumHeight((int) (textSize * 1.8f));
    }

    public Paint getTextPaint() {
        return textPaint;
    }

    public Paint getTextInvertedPaint() {
        return textInvertedPaint;
    }

    public void setMinProgress(int minProgress) {
        this.minProgress = minProgress;
        invalidate();
    }

    public void setMaxProgress(long maxProgress) {
        this.maxProgress = maxProgress;
        invalidate();
    }

    public void setProgress(long progress) {
        this.progress = progress;
        invalidate();
    }

    private String getProgressText() {
        return maxProgress > 0 ? progress + "/" + maxProgress : String.valueOf(progress);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        long range = maxProgress - minProgress;
        float ratio = range <= 0 ? 0 : Math.max(0, Math.min(1, (progress - minProgress) / (float) range));
        int fillRight = Math.round(width * ratio);

        canvas.drawRect(fillRight, 0, width, height, trackPaint);
        canvas.drawRect(0, 0, fillRight, height, fillPaint);

        String text = getProgressText();
        float x;
        Paint.Align align = textPaint.getTextAlign();
        if (align == Paint.Align.RIGHT) {
            x = width - getPaddingRight();
        } else if (align == Paint.Align.CENTER) {
            x = width / 2f;
        } else {
            x = getPaddingLeft();
        }
        float y = height / 2f - (textPaint.descent() + textPaint.ascent()) / 2;

        int save = canvas.save();
        canvas.clipRect(fillRight, 0, width, height);
        canvas.drawText(text, x, y, textPaint);
        canvas.restoreToCount(save);

        save = canvas.save();
        canvas.clipRect(0, 0, fillRight, height);
        canvas.drawText(text, x, y, textInvertedPaint);
        canvas.restoreToCount(save);
    }
}
