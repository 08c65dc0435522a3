/*
 * Shows a list of Page2 items as a grid of thumbnails in a RecyclerView found among this view's
 * inflated children. The grid and its PageAdapter are set up in onFinishInflate, so the listener
 * and page setters reach the adapter only after inflation and are ignored before it.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.ui.files.PageAdapter;

import java.util.List;

public class MultiPagesContainer extends FrameLayout {
    public MultiPagesContainer(Context context) {
        super(context);
    }

    public MultiPagesContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiPagesContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inflated children must include a RecyclerView with the id recycler_pages; the column
        // count comes from an integer resource.
        recyclerView = (RecyclerView) super.findViewById(R.id.recycler_pages);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), getContext().getResources().getInteger(R.integer.pages_thumb_grid_columns));
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Every item takes one column, so pages fill each row one per column.
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        pageAdapter = new PageAdapter();
        recyclerView.setAdapter(pageAdapter);
    }

    public void setOnPreviewClickListener(PageAdapter.PageListener listener) {
        if (pageAdapter != null) {
            pageAdapter.setListener(listener);
        }
    }

    public void setListItems(List<Page2> pages) {
        if (pageAdapter != null) {
            pageAdapter.setPages(pages);
        }
    }

    private RecyclerView recyclerView;
    private PageAdapter pageAdapter;
}
