/*
 * Holds teams wrapped in SortableItem and draws each as a row with name, member count, avatar and
 * either a checkbox or an accessory image. Items are kept unique by the wrapped object's equals
 * and ordered by sortItems, with "@" entries first and "#" entries last. A section header letter
 * appears on the first row of each letter group. Searching replaces the visible list with the
 * teams whose display name contains the adapter's filter text, ignoring case. Callers add in bulk
 * with notifications off, then sort and notify once.
 */
package com.belrazo.binder.ui.team;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserGroup;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.base.FilterableArrayAdapter;
import com.belrazo.binder.ui.util.ViewRecycler;
import com.belrazo.binder.ui.vo.SortableItem;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class TeamListAdapter extends FilterableArrayAdapter implements SectionIndexer {

    private static final String TAG = TeamListAdapter.class.getSimpleName();

    /**
     * When true, rows show a checkbox for picking teams; when false, they show the accessory
     * image. It is read at bind time, so it should be set before rows are drawn.
     */
    private boolean itemSelectable;

    public interface SelectionListener {
    }

    /**
     * Orders "@" before everything and "#" after everything, then by sort letters, then by team
     * name ignoring case. For letters "B", "@", "#", "A" the result is "@", "A", "B", "#".
     */
    private Comparator<SortableItem> sortComparator = new Comparator<SortableItem>() {
        @Override
        public int compare(SortableItem o1, SortableItem o2) {
            return compareItems(o1, o2);
        }

        public int compareItems(SortableItem o1, SortableItem o2) {
            int result = 0;
            if ((o1.getSortLetters().equals("@") && !o2.getSortLetters().equals("@"))
                    || (o2.getSortLetters().equals("#") && !o1.getSortLetters().equals("#"))) {
                result = -1;
            } else if ((o1.getSortLetters().equals("#") && !o2.getSortLetters().equals("#"))
                    || (o2.getSortLetters().equals("@") && !o1.getSortLetters().equals("@"))) {
                result = 1;
            } else {
                result = o1.getSortLetters().compareTo(o2.getSortLetters());
                if (result == 0) {
                    // Ties on letters fall back to the name, which requires every wrapped object
                    // to be a UserGroup; any other type fails the cast.
                    result = ((UserGroup) o1.getObject()).getName().compareToIgnoreCase(((UserGroup) o2.getObject()).getName());
                }
            }
            return result;
        }
    };
    private SelectionListener selectionListener;

    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    @Override
    protected boolean matches(Object object) {
        return matchesFilter((SortableItem) object);
    }

    @Override
    public void add(Object object) {
        addTeam((SortableItem) object);
    }

    private static class ViewHolder {
        TextView catalog;
        TextView title;
        TextView subtitle;
        ImageView indicator;
        MXAvatarImageView avatar;
        CheckBox checkBox;
        ImageView accessory;
    }

    public TeamListAdapter(Context context) {
        super(context);
    }

    /**
     * Linear scan, so adding n teams one at a time costs about n squared equals checks. It calls
     * super.add directly because calling add here would come straight back into this method
     * without end.
     */
    public void addTeam(SortableItem object) {
        for (int i = 0; i < getCount(); i++) {
            SortableItem item = (SortableItem) getItem(i);
            if (item.getObject().equals(object.getObject())) {
                Log.d(TAG, "add: has the item");
                return;
            }
        }
        super.add(object);
    }

    /**
     * Searches only the current list, which is the filtered one while a search is active, and
     * returns -1 when the object is absent.
     */
    public int indexOfTeam(EntityBase object) {
        for (int i = 0; i < getCount(); i++) {
            SortableItem item = (SortableItem) getItem(i);
            if (item.getObject().equals(object)) {
                Log.d(TAG, "add: has the item");
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void bindView(View convertView, Context context, int position) {
        ViewHolder holder = (ViewHolder) convertView.getTag();
        SortableItem teamGroup = (SortableItem) getItem(position);
        UserGroup team = (UserGroup) teamGroup.getObject();
        String groupName = team.getName();
        // For a team the user owns, the name is followed by the branded "Owned" label in
        // parentheses.
        if (team.isOwner()) {
            groupName += " (" + BinderAppDelegate.getBrandedString(R.string.Owned) + ")";
        }
        holder.title.setText(groupName);
        holder.subtitle.setText(team.getMembersCount() + " " + BinderAppDelegate.getBrandedString(R.string.Members));
        holder.avatar.setShapeType(0);
        holder.avatar.setAvatarPictureResource(R.drawable.mx_team_avatar);
        // Checkbox and accessory are never visible together: selection mode shows the checkbox and
        // browse mode shows the accessory.
        holder.checkBox.setVisibility(itemSelectable ? View.VISIBLE : View.GONE);
        holder.checkBox.setChecked(teamGroup.isChecked());
        holder.accessory.setVisibility(itemSelectable ? View.GONE : View.VISIBLE);
        updateSectionHeader(teamGroup, holder, position);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int resource) {
        ViewHolder holder = new ViewHolder();
        // Inflated without a parent and registered with ViewRecycler, so TeamListFragment can
        // release it later through recycleTrackedViews.
        View convertView = LayoutInflater.from(context).inflate(R.layout.team_list_item, null);
        holder.catalog = (TextView) convertView.findViewById(R.id.catalog);
        holder.title = (TextView) convertView.findViewById(R.id.tv_title);
        holder.subtitle = (TextView) convertView.findViewById(R.id.tv_subtitle);
        holder.indicator = (ImageView) convertView.findViewById(R.id.iv_indicator);
        holder.avatar = (MXAvatarImageView) convertView.findViewById(R.id.team_avatar);
        holder.avatar.setBorder(1, 0xFFDDDDDD);
        holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
        holder.accessory = (ImageView) convertView.findViewById(R.id.iv_accessory);
        ViewRecycler.trackView(this, convertView);
        convertView.setTag(holder);
        return convertView;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    /**
     * 根据列表的悬停头信息,获得其所在位置
     */
    @Override
    public int getPositionForSection(int sectionIndex) {
        // Returns the first row whose sort letters, upper-cased, start with the character whose
        // code is sectionIndex, or -1 when no row does.
        for (int i = 0; i < super.getCount(); i++) {
            SortableItem userGroup = (SortableItem) super.getItem(i);
            String sortStr = userGroup.getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == sectionIndex) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        SortableItem userGroup = (SortableItem) super.getItem(position);
        // The section is the first character of the sort letters as a char code, so "A" gives 65.
        return userGroup.getSortLetters().charAt(0);
    }

    public void sortItems() {
        // The sorted order keeps each letter group contiguous, which the section headers depend
        // on.
        super.sort(sortComparator);
    }

    private void updateSectionHeader(SortableItem item, ViewHolder holder, int position) {
        int section = getSectionForPosition(position);
        // Shows the header only on the first row of its group. With rows "A", "A", "B", rows 0 and
        // 2 get headers and row 1 does not.
        if (position == getPositionForSection(section)) {
            holder.catalog.setVisibility(View.VISIBLE);
            holder.catalog.setText(item.getSortLetters());
        } else {
            holder.catalog.setVisibility(View.GONE);
        }
    }

    @Override
    public Filter getFilter() {
        // Created on first use and reused afterwards through the inherited field.
        if (filter == null) {
            filter = new TeamFilter();
        }
        return filter;
    }

    /**
     * Matches anywhere in the display name, not only at its start, ignoring case under English
     * rules, so the filter "ale" matches "Sales". A null item never matches, an item with no name
     * never matches a non-empty filter, and an empty filter matches everything.
     */
    protected boolean matchesFilter(SortableItem teamGroup) {
        boolean result = false;
        if (teamGroup != null) {
            if (TextUtils.isEmpty(filterPrefix)) {
                result = true;
            } else {
                String name = teamGroup.getDisplayName();
                if (!TextUtils.isEmpty(name)) {
                    String prefix = filterPrefix.toString().toLowerCase(Locale.ENGLISH);
                    if (name.toLowerCase(Locale.ENGLISH).indexOf(prefix) != -1) {
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    private class TeamFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            // While allValues is still null, the current list is copied into it, and filtering
            // then works from allValues rather than from what is on screen.
            if (allValues == null) {
                synchronized (lock) {
                    allValues = new ArrayList<Object>(objects);
                }
            }
            // Empty text restores a copy of the whole of allValues.
            if (TextUtils.isEmpty(prefix)) {
                ArrayList<SortableItem> list;
                synchronized (lock) {
                    list = new ArrayList<SortableItem>(allValues);
                }
                results.values = list;
                results.count = list.size();
            } else {
                String prefixString = prefix.toString().toLowerCase();
                ArrayList<SortableItem> values;
                synchronized (lock) {
                    values = new ArrayList<SortableItem>(allValues);
                }

                // The list is copied under the lock first, so the loop runs without holding it.
                // Each item is tested by matchesFilter, which reads the adapter's filterPrefix,
                // not the prefix passed in here.
                final int count = values.size();
                final ArrayList<SortableItem<?>> newValues = new ArrayList<SortableItem<?>>();

                for (int i = 0; i < count; i++) {
                    final SortableItem<?> value = (SortableItem) values.get(i);
                    if (matchesFilter(value)) {
                        newValues.add(value);
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The adapter now shows the filtered list; an empty result invalidates the data set
            // instead of only signalling a change.
            objects = (List<Object>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

    public void setItemSelectable(boolean itemSelectable) {
        this.itemSelectable = itemSelectable;
    }

    /**
     * Compares by reference, unlike addTeam's equals, and removes at most the first match.
     */
    public void removeTeam(EntityBase team) {
        for (int i = 0; i < getCount(); i++) {
            SortableItem teamItem = (SortableItem) getItem(i);
            if (teamItem.getObject() == team) {
                super.remove(getItem(i));
                break;
            }
        }
    }
}
