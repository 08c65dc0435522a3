/*
 * Backs a timeline filter list whose rows are three fixed pseudo-categories (all, favorites,
 * unread) followed by the user's own categories, each row shown with an icon, a name and a count.
 * addAll rebuilds the whole list: it puts the three fixed items in, drops default and pinned
 * categories, and sorts with categoryComparator so the fixed items stay in front. updateCounts
 * fills in the counts for the fixed rows from a binder list, while every other row shows its
 * category's own count. getItemViewType sorts each item into one of seven row kinds, and bindView
 * switches on that kind. setSelectedCategory picks the row drawn in the branding colour; the
 * change shows on the next bind.
 */
package com.belrazo.binder.ui.timeline.filter;

import android.content.Context;
import android.graphics.ColorFilter;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Category2;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.common.ObjectListAdapter;
import com.belrazo.binder.ui.util.NameUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

public class TimelineFilterAdapter extends ObjectListAdapter<Category2> {

    /**
     * These shared sentinels are told apart by reference identity (==) in the comparator,
     * getItemViewType and bindView, never by their fields. Because they are static, every adapter
     * instance uses the same three objects.
     */
    public static final Category2 allItem = new Category2();
    public static final Category2 favoritesItem = new Category2();
    public static final Category2 unreadItem = new Category2();

    static {
        // Each sentinel gets a fresh random item id once per class load, and all three get the
        // same fixed object id.
        allItem.setItemId(UUID.randomUUID().toString());
        allItem.setObjectId("mock");

        favoritesItem.setItemId(UUID.randomUUID().toString());
        favoritesItem.setObjectId("mock");

        unreadItem.setItemId(UUID.randomUUID().toString());
        unreadItem.setObjectId("mock");
    }

    /**
     * Counts for the three fixed rows; they stay zero until updateCounts runs with a non-null
     * list.
     */
    private int allCount = 0;
    private int favoritesCount = 0;
    private int unreadCount = 0;
    /**
     * The sentinels come first, in the order all, favorites, unread, because identity is checked
     * before any name comparison. Two ordinary categories are compared by name.
     */
    private Comparator<Category2> categoryComparator = new Comparator() {

        @Override
        public int compare(Object o, Object o2) {
            return compareCategories((Category2) o, (Category2) o2);
        }

        public int compareCategories(Category2 lhs, Category2 rhs) {
            //"All" category show at first always
            if (lhs == allItem) {
                return -1;
            } else if (rhs == allItem) {
                return 1;
            } else if (lhs == favoritesItem) {
                return -1;
            } else if (rhs == favoritesItem) {
                return 1;
            } else if (lhs == unreadItem) {
                return -1;
            } else if (rhs == unreadItem) {
                return 1;
            }

            // compareToIgnoreCase is called on name1, so an ordinary category that reaches this
            // point needs a non-null name.
            String name1 = lhs.getName();
            String name2 = rhs.getName();

            // A name containing Chinese characters, as judged by NameUtils.containsChinese, sorts
            // after a name without them. When both names have them or both lack them,
            // compareToIgnoreCase decides, so "apple" comes before "Banana".
            if (NameUtils.containsChinese(name1) && !NameUtils.containsChinese(name2)) {
                return 1;
            } else if (NameUtils.containsChinese(name2) && !NameUtils.containsChinese(name1)) {
                return -1;
            } else {
                return name1.compareToIgnoreCase(name2);
            }
        }
    };
    /**
     * The branding colour and filter are read once, at construction, so rows keep whatever
     * branding BrandingManager held when the adapter was created.
     */
    private final ColorFilter selectedColorFilter =
            BrandingManager.getInstance().getBrandingColorFilter();
    private final int selectedColor = BrandingManager.getInstance().getBrandingColor();

    private Category2 selectedCategory;

    public TimelineFilterAdapter(Context context) {
        super(context);
    }

    /**
     * A null list leaves all three counts unchanged. One binder can add to both favorites and
     * unread. Example: for binders A (favorite, 2 unread), B and C (neither), the counts are all
     * 3, favorites 1, unread 1. No notify is sent, so visible rows show the new counts only after
     * the next rebind.
     */
    public void updateCounts(List<Userboard> binders) {
        if (binders == null) {
            return;
        }

        favoritesCount = 0;
        unreadCount = 0;
        for (Userboard b : binders) {
            if (b.isFavorite()) {
                favoritesCount++;
            }
            if (b.getFeedUnreadCount() > 0) {
                unreadCount++;
            }
        }

        allCount = binders.size();
    }

    @Override
    public void addAll(Collection<? extends Category2> collection) {
        // Notification is switched off so that clear, the adds and the sort do not each redraw the
        // list; the single notifyDataSetChanged at the end publishes the finished list.
        super.setNotifyOnChange(false);
        super.clear();
        super.add(allItem);
        super.add(favoritesItem);
        super.add(unreadItem);
        super.addAll(getVisibleCategories(collection));
        // The sort keeps the sentinels in front and orders the remaining categories by name,
        // whatever order the incoming collection had.
        sort(categoryComparator);
        super.notifyDataSetChanged();
    }

    /**
     * Keeps only categories that are neither default nor pinned. The input must be non-null,
     * because it is iterated directly.
     */
    private List<Category2> getVisibleCategories(Collection<? extends Category2> categories) {
        List<Category2> result = new ArrayList<>();
        for (Category2 category : categories) {
            if (!category.isDefaultCategory() && !category.isPinnedCategory()) {
                result.add(category);
            }
        }
        return result;
    }

    @Override
    public int getViewTypeCount() {
        // Seven kinds, matching the values 0 to 6 that getItemViewType returns.
        return 7;
    }

    @Override
    public int getItemViewType(int position) {
        final Category2 item = getItem(position);
        // The checks run in order, so an item that is both pinned and archived is type 3. Identity
        // checks come first, so the sentinels never reach the flag checks.
        return (item == allItem) ? 0 :
                (item == favoritesItem) ? 1 :
                        (item == unreadItem) ? 2 :
                                item.isPinnedCategory() ? 3 :
                                        item.isArchivedCategory() ? 4 :
                                                item.isDefaultCategory() ? 5 :
                                                        6;
    }

    private int getTextColor(Context context, Category2 category) {
        return isSelected(category) ? selectedColor
                : ContextCompat.getColor(context, R.color.mxDarkgray);
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        final Category2 category = super.getItem(position);
        // When the item at this position is null, the recycled view is left exactly as it was last
        // drawn.
        if (category != null) {
            final FilterViewHolder holder = (FilterViewHolder) view.getTag();
            // Colours and visibility are reset on every bind, because views are reused across rows
            // of different kinds.
            holder.nameView.setTextColor(getTextColor(context, category));
            holder.countView.setTextColor(getTextColor(context, category));
            holder.iconView.setVisibility(View.GONE);
            view.setVisibility(View.VISIBLE);

            int count = 0;
            // Type 3 adds a localised suffix in parentheses after the name, for example "Sales(" +
            // Business string + ")". Type 5 shows a fixed string instead of the category name. The
            // fixed rows take their counts from updateCounts; all other rows take the category's
            // count.
            switch (getItemViewType(position)) {
                case 0:
                    holder.iconView.setImageResource(R.drawable.common_timeline);
                    holder.nameView.setText(R.string.All);
                    count = allCount;
                    break;
                case 1:
                    holder.iconView.setImageResource(R.drawable.common_dropdown_favorite);
                    holder.nameView.setText(R.string.Favorites);
                    count = favoritesCount;
                    break;
                case 2:
                    holder.iconView.setImageResource(R.drawable.common_dropdown_unread);
                    holder.nameView.setText(R.string.Unread);
                    count = unreadCount;
                    break;
                case 3:
                    holder.iconView.setImageResource(R.drawable.common_dropdown_team);
                    holder.nameView.setText(category.getName()
                            + "(" + view.getResources().getString(R.string.Business) + ")");
                    count = category.getCount();
                    break;
                case 4:
                    holder.iconView.setImageResource(R.drawable.common_dropdown_team);
                    holder.nameView.setText(category.getName());
                    count = category.getCount();
                    break;
                case 5:
                    holder.iconView.setImageResource(R.drawable.common_dropdown_category);
                    holder.nameView.setText(R.string.Default_Category);
                    count = category.getCount();
                    break;
                case 6:
                    holder.iconView.setImageResource(R.drawable.common_dropdown_category);
                    holder.nameView.setText(category.getName());
                    count = category.getCount();
                    break;
                default:
                    break;
            }
            holder.iconView.setColorFilter(isSelected(category) ? selectedColorFilter : null);
            // A zero count is made invisible rather than gone, so the space it takes in the row is
            // kept.
            holder.countView.setVisibility((count == 0) ? View.INVISIBLE : View.VISIBLE);
            holder.countView.setText(String.valueOf(count));
        }
    }

    /**
     * Selection uses equals, unlike the identity checks elsewhere, and no row is selected while
     * selectedCategory is null.
     */
    private boolean isSelected(Category2 category) {
        return selectedCategory != null && selectedCategory.equals(category);

    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int viewType) {
        final FilterViewHolder holder = new FilterViewHolder();
        View view = LayoutInflater.from(context)
                .inflate(R.layout.timeline_filter_item, null);
        holder.iconView = (ImageView)view.findViewById(R.id.filter_icon);
        holder.nameView = (TextView)view.findViewById(R.id.filter_name);
        holder.countView = (TextView)view.findViewById(R.id.filter_num);
        if (view != null) {
            view.setTag(holder);
        }
        return view;
    }

    /**
     * Only stores the choice; row colours change only after a rebind.
     */
    public void setSelectedCategory(Category2 category) {
        this.selectedCategory = category;
    }

    private static class FilterViewHolder {
        public ImageView iconView;
        public TextView nameView;
        public TextView countView;
    }
}
