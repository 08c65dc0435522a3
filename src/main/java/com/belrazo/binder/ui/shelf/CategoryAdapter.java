/*
 * Shows Category2 items as rows that hold only the category name. newView inflates the row, stores
 * a CategoryViewHolder in its tag and registers the row with ViewRecycler. bindView reads that tag
 * back and fills in the name, so every row passed to bindView must have come from newView.
 */
package com.belrazo.binder.ui.shelf;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Category2;
import com.belrazo.binder.ui.common.ObjectListAdapter;
import com.belrazo.binder.ui.util.ViewRecycler;

/**
 * Adaptor for a list of Categories
 */
public class CategoryAdapter extends ObjectListAdapter<Category2> {
    
    /**
     * ViewHolder for a Category
     */
    public class CategoryViewHolder {
        public TextView nameView;
        
        public void bind(Context context, Category2 category, int position) {
            // A null category leaves the row's previous name in place.
            if (category != null) {
                this.nameView.setText(category.getName());
            }
        }
    }
    
    public CategoryAdapter(Context context) {
        super(context);
    }
    
    /*
     * (non-Javadoc)
     * @see com.belrazo.binder.ui.common.ObjectListAdapter#bindView(android.view.View, android.content.Context, int)
     */
    @Override
    protected void bindView(View view, Context context, int position) {
        Category2 category = getItem(position);
        // The cast relies on the holder set in newView; a row without that tag would give a null
        // holder here.
        CategoryViewHolder holder = (CategoryViewHolder) view.getTag();
        holder.bind(context, category, position);
    }
    
    /*
     * (non-Javadoc)
     * @see com.belrazo.binder.ui.common.ObjectListAdapter#newView(android.content.Context,
     * int, android.view.ViewGroup, int)
     */
    @Override
    protected View newView(Context context, int position, ViewGroup parent, int type) {
        CategoryViewHolder holder = new CategoryViewHolder();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.row_category_mgr, null);
        holder.nameView = (TextView) view.findViewById(R.id.tv_binder_name);
        if (view != null) {
            view.setTag(holder);
        }
        ViewRecycler.trackView(this, view);
        return view;
    }
}
