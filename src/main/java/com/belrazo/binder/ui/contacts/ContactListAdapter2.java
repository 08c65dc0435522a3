/*
 * Backs a contact list whose rows wrap either ContactInfo2 or InviteeInfo in SortableItem, showing
 * name, email, an initials avatar, and either a selection checkbox or an invite button.
 * setContacts clears and refills through add, which routes to addItem to drop nulls and repeated
 * instances. sort orders the rows with mComparator, and bindView uses the SectionIndexer methods
 * to show a letter header only on the first row of each section. getFilter supplies a
 * ContactFilter that narrows the shown objects by name or email through matchesFilter, and taps on
 * an invite button reach the OnContactClickListener with that row's item.
 */
package com.belrazo.binder.ui.contacts;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.base.FilterableArrayAdapter;
import com.belrazo.binder.ui.branding.widget.BrandingTextView;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.ViewRecycler;
import com.belrazo.binder.ui.vo.ContactInfo2;
import com.belrazo.binder.ui.vo.InviteeInfo;
import com.belrazo.binder.ui.vo.SortableItem;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.binder.ui.widget.indexFastScrollView.util.SectionMatcher;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class ContactListAdapter2 extends FilterableArrayAdapter<SortableItem<?>> implements
        View.OnClickListener, SectionIndexer {
    /**
     * Chooses between selection mode (checkbox shown, invite button hidden) and invite mode. It is
     * read only in bindItem, so rows already on screen keep the old mode until they are rebound.
     */
    private boolean mItemSelectable;
    private OnContactClickListener mListener;
    /**
     * Section labels in index order: positions 0 to 25 are A to Z, and 26 is '#', the catch-all
     * that getSectionForPosition returns for any other first letter.
     */
    private String mSectionLetters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";
    private boolean mIsScrolling = false;

    public ContactListAdapter2(Context context) {
        super(context);
    }

    /**
     * Reorders the current items in place with mComparator; call it after setContacts, since
     * bindView's section headers rely on the rows of one section being adjacent.
     */
    public void sort() {
        super.sort(mComparator);
    }

    /**
     * Replaces the shown contacts with the given ones.
     */
    public void setContacts(List<? extends SortableItem<?>> contacts) {
        // Items are dropped first so the list is replaced rather than merged; a null list leaves
        // it empty.
        clear();
        if (contacts != null) {
            addAll(contacts);
        }
    }

    public void setListener(OnContactClickListener listener) {
        mListener = listener;
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        SortableItem<?> item = super.getItem(position);
        ViewHolder holder = (ViewHolder) view.getTag();

        bindItem(view, item);
        int section = getSectionForPosition(position);

        // A header shows only on the row that getPositionForSection reports as the first of its
        // section, e.g. the first 'B' row of a sorted list. Every other row hides it, so a
        // recycled view does not keep a stale header.
        if (position == getPositionForSection(section)) {
            holder.sectionView.setVisibility(View.VISIBLE);
            holder.sectionView.setText(item.getSortLetters());
        } else {
            holder.sectionView.setVisibility(View.GONE);
        }
    }

    private void bindItem(View view, SortableItem item) {
        ViewHolder holder = (ViewHolder) view.getTag();
        String displayName = item.getDisplayName();

        holder.titleView.setText(displayName);
        // Rows without an email hide the subtitle line instead of showing it empty.
        if (TextUtils.isEmpty(item.getEmail())) {
            holder.subtitleView.setVisibility(View.GONE);
        } else {
            holder.subtitleView.setVisibility(View.VISIBLE);
            holder.subtitleView.setText(item.getEmail());
        }

        // No picture URL is passed, so the avatar always shows initials derived from the display
        // name.
        holder.avatarView.setAvatar(null, NameUtils.getInitials(displayName, null));
        holder.avatarView.setIndicatorVisible(false);

        holder.checkBox.setVisibility(mItemSelectable ? View.VISIBLE : View.GONE);
        holder.checkBox.setChecked(item.isChecked());

        // Only ContactInfo2 and InviteeInfo payloads carry an invited flag; any other payload
        // counts as not invited.
        boolean isInvited = false;
        Object contact = item.getObject();
        if (contact instanceof ContactInfo2) {
            isInvited = ((ContactInfo2) contact).isInvited();
        } else if (contact instanceof InviteeInfo) {
            isInvited = ((InviteeInfo) contact).isInvited();
        }
        // The invite button is shown only outside selection mode, and it stays disabled once the
        // contact is invited.
        holder.inviteView.setVisibility(mItemSelectable == false ? View.VISIBLE : View.GONE);
        holder.inviteView.setEnabled(isInvited == false);
        if (isInvited) {
            holder.inviteView.setText(R.string.Invited);
        } else {
            holder.inviteView.setText("+ " + BinderAppDelegate.getBrandedString(R.string.INVITE));
        }
        // The item is stored on the button so onClick can recover which row was tapped, since one
        // listener serves every row.
        holder.inviteView.setTag(item);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int trackId) {
        // Each inflated row gets a ViewHolder in its tag, so bindView and bindItem look up the
        // child views once per inflation rather than on every bind.
        View view = LayoutInflater.from(context).inflate(R.layout.non_belrazo_contact_list_item,
                null);
        ViewHolder holder = new ViewHolder();
        holder.sectionView = (TextView) view.findViewById(R.id.catalog);
        holder.titleView = (TextView) view.findViewById(R.id.tv_title);
        holder.subtitleView = (TextView) view.findViewById(R.id.tv_subtitle);
        holder.avatarView = (MXAvatarImageView) view.findViewById(R.id.user_avatar);
        holder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        holder.inviteView = (BrandingTextView) view.findViewById(R.id.invite_text);
        // The adapter itself handles invite taps; the listener is set once here, and the per-row
        // item arrives through the tag set in bindItem.
        holder.inviteView.setOnClickListener(this);
        view.setTag(holder);
        ViewRecycler.trackView(this, view);
        return view;
    }

    @Override
    public Filter getFilter() {
        // Created once and reused, so every filter request goes through the same ContactFilter.
        if (filter == null) {
            filter = new ContactFilter();
        }
        return filter;
    }

    public void setItemSelectable(boolean selectable) {
        mItemSelectable = selectable;
    }

    @Override
    protected boolean matches(SortableItem item) {
        return matchesFilter(item);
    }

    /**
     * Matches when the inherited filterPrefix is empty, or when the prefix occurs anywhere in the
     * display name or, failing that, in the email, ignoring case; e.g. prefix "an" matches "Dana".
     * A null item never matches, and an item with an empty display name never matches a non-empty
     * prefix, even if its email would.
     */
    protected boolean matchesFilter(SortableItem item) {
        boolean result = false;
        if (item == null) {
            return result;
        }
        if (TextUtils.isEmpty(filterPrefix)) {
            result = true;
        } else {
            String targerText = item.getDisplayName();
            if (TextUtils.isEmpty(targerText)) {
                return result;
            } else {
                // Both sides are lowercased with Locale.ENGLISH so the match does not depend on
                // the device locale's case rules.
                String prefixString = filterPrefix.toString().toLowerCase(Locale.ENGLISH);
                int start = targerText.toLowerCase(Locale.ENGLISH).indexOf(prefixString);
                if (start != -1) {
                    return true;
                } else {
                    String email = item.getEmail();
                    if (TextUtils.isEmpty(email)) {
                        return result;
                    } else {
                        if (email.toLowerCase(Locale.ENGLISH).indexOf(prefixString) != -1) {
                            return true;
                        }
                    }
                }
            }
        }
        return result;
    }

    @Override
    public void add(SortableItem item) {
        addItem(item);
    }

    /**
     * Duplicates are found by reference (==), not equals, so two distinct objects for the same
     * contact are both kept. The linear scan makes each add O(n), and a setContacts of n items
     * O(n²).
     */
    public void addItem(SortableItem item) {
        if (item == null) {
            return;
        }
        for (int i = 0; i < getCount(); i++) {
            SortableItem<?> fi = getItem(i);
            if (fi == item) {
                return;
            }
        }
        super.add(item);
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        // Only invite-button clicks carry a SortableItem tag; the item is forwarded as it is, and
        // nothing happens without a listener.
        if (tag instanceof SortableItem<?>) {
            if (mListener != null) {
                mListener.onContactClick((SortableItem<ContactInfo2>) tag);
            }
        }
    }

    /**
     * orders items by sort letters, then by display name
     */
    private Comparator<SortableItem> mComparator = new Comparator<SortableItem>() {
        @Override
        public int compare(SortableItem item1, SortableItem item2) {
            return compareItems(item1, item2);
        }

        public int compareItems(SortableItem item1, SortableItem item2) {
            int result;

            // Equal sort letters fall back to a case-insensitive name compare. Otherwise '@' sorts
            // before every other letter and '#' after every other letter, checked in that order,
            // so '@' against '#' gives -1 and 'B' against '#' gives -1.
            if (item1.getSortLetters().equals(item2.getSortLetters())) {
                result = item1.getDisplayName().compareToIgnoreCase(item2.getDisplayName());
            } else if (item1.getSortLetters().equals("@") || item2.getSortLetters().equals("#")) {
                result = -1;
            } else if (item1.getSortLetters().equals("#") || item2.getSortLetters().equals("@")) {
                result = 1;
            } else {
                // The remaining letters compare by code point, e.g. 'B' before 'C'.
                result = item1.getSortLetters().compareTo(item2.getSortLetters());
                if (result == 0) {
                    result = item1.getDisplayName().compareToIgnoreCase(item2.getDisplayName());
                }
            }
            return result;
        }
    };

    @Override
    public Object[] getSections() {
        // Builds one single-character label per entry of mSectionLetters, so index i here is
        // section i in getSectionForPosition and getPositionForSection.
        String[] sections = new String[mSectionLetters.length()];
        for (int i = 0; i < mSectionLetters.length(); i++) {
            sections[i] = String.valueOf(mSectionLetters.charAt(i));
        }
        return sections;
    }

    /**
     * get the list position for a specific section
     */
    @Override
    public int getPositionForSection(int section) {
        // Searches from the requested section back toward 'A' and returns the first row that
        // SectionMatcher pairs with that section's letter. A section with no rows therefore maps
        // to the nearest earlier section that has one, at the cost of up to 27 full scans of the
        // list.
        for (int i = section; i >= 0; i--) {
            for (int j = 0; j < getCount(); j++) {
                String sortStr = super.getItem(j)
                        .getSortLetters();
                char firstChar = sortStr.toUpperCase().charAt(0);
                // For the '#' section, a first character that SectionMatcher pairs with any digit
                // from 0 to 9 also counts.
                if (i == mSectionLetters.length() - 1) {
                    for (int n = 0; n <= 9; n++) {
                        if (SectionMatcher.matches(String.valueOf(firstChar),
                                String.valueOf(n))) {
                            return j;
                        }
                    }
                }
                if (SectionMatcher.matches(
                        String.valueOf(firstChar),
                        String.valueOf(mSectionLetters.charAt(i)))) {
                    return j;
                }
            }
        }
        // Reached only when no section at or before the requested one has a row, including the
        // case of an empty list.
        return 0;
    }

    /**
     * get the section for a specific position
     */
    @Override
    public int getSectionForPosition(int position) {
        SortableItem<?> item = super.getItem(position);
        char[] c = item.getSortLetters().toCharArray();
        // Uppercase A to Z map to 0 to 25 by subtracting 'A' (65), e.g. "C" gives 2; anything
        // else, lowercase letters included, falls into 26 ('#'). Expects non-empty sort letters,
        // since c[0] is read unchecked.
        if (c[0] >= 'A' && c[0] <= 'Z') {
            return c[0] - 65;
        }
        return 26;
    }

    private static class ViewHolder {
        TextView sectionView;
        TextView titleView;
        TextView subtitleView;
        MXAvatarImageView avatarView;
        CheckBox checkBox;
        public BrandingTextView inviteView;
    }

    private class ContactFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // The first filter run snapshots the inherited objects list as allValues under lock,
            // so later runs filter that full set rather than a previously filtered result.
            if (allValues == null) {
                synchronized (lock) {
                    allValues = new ArrayList<SortableItem<?>>(objects);
                }
            }

            // An empty prefix returns a copy of every item. Copies are taken under lock, and
            // filtering then works on the copy outside the lock.
            if (TextUtils.isEmpty(prefix)) {
                ArrayList<SortableItem> list;
                synchronized (lock) {
                    list = new ArrayList<SortableItem>(allValues);
                }
                results.values = list;
                results.count = list.size();
            } else {
                prefix.toString().toLowerCase();

                ArrayList<SortableItem> values;
                synchronized (lock) {
                    values = new ArrayList<SortableItem>(allValues);
                }

                final int count = values.size();
                final ArrayList<SortableItem> newValues = new ArrayList<SortableItem>();

                for (int i = 0; i < count; i++) {
                    final SortableItem<?> value = values.get(i);

                    // matchesFilter reads the inherited filterPrefix field, not the prefix
                    // argument passed to this method.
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
            // noinspection unchecked
            objects = (List<SortableItem<?>>) results.values;
            // The filtered list replaces the shown objects; an empty result invalidates the data
            // set instead of only signalling a change.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }

    }

    /**
     * Receives the SortableItem whose invite button was tapped.
     */
    public interface OnContactClickListener {
        void onContactClick(SortableItem<ContactInfo2> item);
    }

    public void setScrolling(boolean isScrolling) {
        this.mIsScrolling = isScrolling;
    }
}
