/*
 * List adapter for categories that classes each item as pinned, archived, default or ordinary.
 * That class sets both the sort order after setCategories and the way bindView labels the row. The
 * selected category is drawn in the branding colour and every other row in dark gray. Rows are
 * inflated from timeline_filter_item with a ViewHolder stored in the view tag, which bindView
 * reads back.
 */
package com.belrazo.binder.ui.category;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Category2;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.common.ObjectListAdapter;
import com.belrazo.binder.ui.util.CategoryUtils;

import java.util.Comparator;
import java.util.List;

public class CategoryFilterAdapter extends ObjectListAdapter<Category2> {
    /**
     * When true, setCategories drops archived and pinned categories.
     */
    private boolean onlyCategory = false;
    private Category2 selectedCategory = null;
    /**
     * Orders by view type: pinned (0), then archived (1), default (2) and ordinary (3). For a
     * default and an ordinary category it yields 2 - 3 = -1, so the default one comes first. Each
     * item's type is found through its current position in the adapter.
     */
    private Comparator<? super Category2> categoryComparator = new Comparator<Category2>() {
        @Override
        public int compare(Category2 lhs, Category2 rhs) {
            return getItemViewType(getPosition(lhs)) - getItemViewType(getPosition(rhs));
        }
    };

    /**
     * Read once from the branding manager when the adapter is built.
     */
    private final int highlightColor;

    public CategoryFilterAdapter(Context context, boolean onlyCategory) {
        super(context);
        this.onlyCategory = onlyCategory;
        highlightColor = BrandingManager.getInstance().getBrandingColor();
    }

    @Override
    public int getViewTypeCount() {
        return 7;
    }

    @Override
    public int getItemViewType(int position) {
        // The checks run in this order, so an item that is both pinned and archived gets type 0.
        return getItem(position).isPinnedCategory() ? 0 : getItem(position).isArchivedCategory()
                ? 1 : getItem(position).isDefaultCategory() ? 2 : 3;
    }

    @Override
    protected void bindView(View convertView, Context context, int position) {
        Category2 category = super.getItem(position);
        ViewHolder holder = (ViewHolder) convertView.getTag();
        // This adapter never uses the icon and hides it on every bind, recycled rows included.
        holder.icon.setVisibility(View.GONE);
        int textColor = BinderAppDelegate.getColor(R.color.mxDarkgray);
        if (isSelected(category)) {
            textColor = highlightColor;
        }

        if (category != null) {
            switch (getItemViewType(position)) {
                case 0:
                    // Pinned rows show the name followed by the branded Business label in
                    // parentheses.
                    holder.name.setText(
                            category.getName() + "(" + BinderAppDelegate.getBrandedString(R.string.Business) + ")");
                    holder.name.setTextColor(textColor);

                    holder.count.setText(String.valueOf(category.getCount()));
                    holder.count.setTextColor(textColor);
                    break;
                case 1:
                    holder.name.setTextColor(textColor);
                    holder.name.setText(category.getName());

                    holder.count.setText(String.valueOf(category.getCount()));
                    holder.count.setTextColor(textColor);
                    break;
                case 2:
                    holder.name.setTextColor(textColor);
                    // The default category shows a fixed label instead of its own name.
                    holder.name.setText(R.string.Default_Category);

                    holder.count.setText(String.valueOf(category.getCount()));
                    holder.count.setTextColor(textColor);
                    break;
                case 3:
                    holder.name.setTextColor(textColor);
                    holder.name.setText(category.getName());

                    holder.count.setText(String.valueOf(category.getCount()));
                    holder.count.setTextColor(textColor);
                    break;
            }

        }
    }

    /**
     * False when nothing is selected; otherwise CategoryUtils decides whether the two are the same
     * category.
     */
    private boolean isSelected(Category2 category) {
        return (selectedCategory == null) ? false : CategoryUtils
                .isSameCategory(selectedCategory, category);
    }

    public void setSelectedCategory(Category2 selectCategory) {
        selectedCategory = selectCategory;
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int resource) {
        // Ignores the resource argument and always inflates the filter item layout.
        View convertView = inflater.inflate(R.layout.timeline_filter_item, null);
        CategoryFilterAdapter.ViewHolder holder = new CategoryFilterAdapter.ViewHolder(convertView);
        convertView.setTag(holder);

        return convertView;
    }

    /**
     * Adds to the adapter's current items without clearing them first, then resorts the whole
     * list.
     */
    public void setCategories(List<Category2> categories) {
        if (onlyCategory) {
            for (Category2 category : categories) {
                if (!category.isArchivedCategory() && !category.isPinnedCategory()) {
                    super.add(category);
                }
            }
        } else {
            super.addAll(categories);
        }
        super.sort(categoryComparator);
    }

    private class ViewHolder {
        private final ImageView icon;
        private final TextView name;
        private final TextView count;

        public ViewHolder(View itemView) {
            icon = (ImageView) itemView.findViewById(R.id.filter_icon);
            name = (TextView) itemView.findViewById(R.id.filter_name);
            count = (TextView) itemView.findViewById(R.id.filter_num);
        }
    }
}
