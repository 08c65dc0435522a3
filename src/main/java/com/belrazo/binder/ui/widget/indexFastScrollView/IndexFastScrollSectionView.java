package com.belrazo.binder.ui.widget.indexFastScrollView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.belrazo.binder.R;

/**
 * Vertical index of the adapter's sections ("A".."Z", "#"). Touching or dragging over a letter
 * jumps the list to the first row of that section.
 */
public class IndexFastScrollSectionView extends View {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ListView listView;
    private SectionIndexer indexer;
    private int touchedSection = -1;

    public IndexFastScrollSectionView(Context context) {
        super(context);
        init();
    }

    public IndexFastScrollSectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(getResources().getColor(R.color.mxColorPrimary));
    }

    public void setListview(ListView listView) {
        this.listView = listView;
    }

    public void setAdapter(SectionIndexer indexer) {
        this.indexer = indexer;
        invalidate();
    }

    private Object[] getSections() {
        Object[] sections = indexer == null ? null : indexer.getSections();
        return sections == null ? new Object[0] : sections;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        super.onMeasure(MeasureSpec.makeMeasureSpec(resolveSize(width, widthMeasureSpec), MeasureSpec.EXACTLY), heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Object[] sections = getSections();
        if (sections.length == 0) {
            return;
        }
        float cellHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) sections.length;
        float x = getWidth() / 2f;
        float offset = -(textPaint.descent() + textPaint.ascent()) / 2;
        for (int i = 0; i < sections.length; i++) {
            textPaint.setFakeBoldText(i == touchedSection);
            float y = getPaddingTop() + cellHeight * i + cellHeight / 2 + offset;
            canvas.drawText(String.valueOf(sections[i]), x, y, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Object[] sections = getSections();
        if (sections.length == 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE: {
                float cellHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) sections.length;
                int section = (int) ((event.getY() - getPaddingTop()) / cellHeight);
                section = Math.max(0, Math.min(sections.length - 1, section));
                if (section != touchedSection) {
                    touchedSection = section;
                    if (listView != null) {
                        listView.setSelection(indexer.getPositionForSection(section) + listView.getHeaderViewsCount());
                    }
                    invalidate();
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchedSection = -1;
                invalidate();
                return true;
            default:
                return true;
        }
    }
}
