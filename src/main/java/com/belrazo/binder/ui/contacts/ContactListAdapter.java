/*
 * Shows a sortable, filterable list of people, departments and teams, each wrapped in a
 * SortableItem whose type code picks both the row layout in newView and the binding branch in
 * ViewHolder.bind. Binding also works out each item's sort letter and shows a letter header only
 * on the first row of its section, using getSectionForPosition and getPositionForSection, which
 * also serve the fast-scroll index. ContactFilter narrows the allValues snapshot by filterType and
 * matchesPrefix off the UI thread. publishResults then swaps in the visible list and re-sorts it
 * with CONTACT_COMPARATOR. Call-button taps go to the chat client's meet action listener or, when
 * none is set, to the ContactSelectListener.
 */
package com.belrazo.binder.ui.contacts;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.callback.FeatureChecks;
import com.belrazo.binder.model.entity.CheckableMember;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserGroup;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.base.FilterableArrayAdapter;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.ViewRecycler;
import com.belrazo.binder.ui.vo.SortableItem;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.binder.ui.widget.indexFastScrollView.util.SectionMatcher;
import com.belrazo.sdk.chat.ChatClient;
import com.belrazo.sdk.chat.impl.ChatClientImpl;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
/**
 * List adapter for contacts, departments and teams with a section index.
 */
public class ContactListAdapter extends FilterableArrayAdapter<SortableItem> implements View.OnClickListener, SectionIndexer {

    private final static String TAG = ContactListAdapter.class.getSimpleName();

    /**
     * When true, person and team rows show a checkbox bound to the item's checked state; person
     * rows then hide the call button and team rows hide the accessory icon.
     */
    private boolean itemSelectable;

    /**
     * Lets member rows (type 4) replace their subtitle with the Pending string; see bind.
     */
    private boolean showPendingStatus;

    /**
     * Read by ContactFilter on each run. PHONE keeps Contact-backed items only if they have some
     * phone number, TEAM keeps only UserGroup-backed items, and NONE keeps everything.
     */
    private FilterType filterType = FilterType.NONE;

    /**
     * One character per fast-scroll section, 27 in all; getSectionForPosition numbers A as 0
     * through Z as 25 and everything else as 26, the '#'.
     */
    private String sectionLetters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";

    /**
     * While true, bind gives the avatar an empty string in place of the contact's picture path.
     */
    private boolean scrolling = false;

    /**
     * Section headers are drawn only when both this and showSectionHeader are true; otherwise bind
     * hides the catalog view.
     */
    private boolean sortEnabled = true;

    private boolean showSectionHeader = true;

    /**
     * Receives call-button taps when the chat client has no meet action listener; it may be null,
     * and onClick checks for that.
     */
    private ContactSelectListener listener;

    public ContactListAdapter(Context context, FilterType filterType, ContactSelectListener listener) {
        super(context);
        this.filterType = filterType;
        this.listener = listener;
    }

    public FilterType getFilterType() {
        return filterType;
    }

    public void setFilterType(FilterType filterType) {
        this.filterType = filterType;
        // refreshFilter is called after the mode is stored, since ContactFilter reads filterType
        // only when it runs.
        refreshFilter();
    }

    public void setItemSelectable(boolean itemSelectable) {
        // Like the other flag setters here, this takes effect on the next bind; no redraw is
        // requested.
        this.itemSelectable = itemSelectable;
    }

    public void setShowPendingStatus(boolean show) {
        this.showPendingStatus = show;
    }

    /**
     * When false, person subtitles leave out the organization (group) name and fall back to the
     * title or the email.
     */
    private boolean showOrgName = true;

    public void setShowOrgName(boolean show) {
        this.showOrgName = show;
    }

    public void sortItems() {
        // Sorts in place through the base adapter, then clears the display name on every item in
        // both the visible list and the allValues snapshot. Either list may be null, for example
        // allValues before the first filter run.
        super.sort(CONTACT_COMPARATOR);

        if (objects != null) {
            for (SortableItem ci : objects) {
                ci.setDisplayName(null);
            }
        }

        if (allValues != null) {
            for (SortableItem ci : allValues) {
                ci.setDisplayName(null);
            }
        }
    }

    /**
     * Caches a row's child views. newView fills only those its layout has, so department rows
     * leave subtitle, call button, checkbox and status null, and team rows leave call button and
     * status null.
     */
    private class ViewHolder {
        TextView catalogView;
        TextView nameView;
        TextView subtitleView;
        MXAvatarImageView avatarView;
        ImageButton callButton;
        CheckBox checkBox;
        TextView statusView;
        ImageView disclosureView;
        ImageView accessoryView;

        /**
         * Fills the row by the item's type code (7 team, 3 or 4 person, 5 department), then sets
         * the section header. The holder must come from newView for the same type, because each
         * branch touches only the views that layout provides.
         */
        public void bind(SortableItem contactInfo, int position) {
            int type = contactInfo.getType();
            switch (type) {
                case 7: // team
                    UserGroup team = (UserGroup) contactInfo.getObject();
                    String teamName = team.getName();
                    if (team.isOwner()) {
                        // Example: an owned team named Design shows as Design followed by the
                        // branded Owned string in parentheses.
                        teamName += " (" + BinderAppDelegate.getBrandedString(R.string.Owned) + ")";
                    }
                    nameView.setText(teamName);
                    subtitleView.setText(team.getMembersCount() + " " + BinderAppDelegate.getBrandedString(R.string.Members));
                    avatarView.setShapeType(0);
                    avatarView.setAvatarPictureResource(R.drawable.mx_team_avatar);
                    checkBox.setVisibility(itemSelectable ? View.VISIBLE : View.GONE);
                    checkBox.setChecked(contactInfo.isChecked());
                    accessoryView.setVisibility(itemSelectable ? View.GONE : View.VISIBLE);
                    break;
                case 3: // user
                case 4: // member
                    Contact contact = contactInfo.getUser();
                    nameView.setText(NameUtils.getUserName(contact));

                    avatarView.setShapeType(0);
                    avatarView.setAvatarOrInitial(
                            (scrolling ? "" : contact.getPicture2x()), NameUtils.getNameInitials(contact));

                    // The avatar indicator shows only for contacts that are owners, and only while
                    // FeatureChecks allows meet collaboration.
                    avatarView.setIndicatorVisible((contact.isOwner() && FeatureChecks.isMeetCollaborationAllowed()));
                    // The call button appears only outside selection mode, for a contact with a
                    // non-empty userId2 whose isMyself is false.
                    callButton.setVisibility((!itemSelectable && !StringUtils.isEmpty(contact.getUserId2()) && !contact.isMyself()) ? View.VISIBLE : View.GONE);
                    // onClick reads this tag back to learn which item's button was tapped.
                    callButton.setTag(contactInfo);

                    checkBox.setVisibility(itemSelectable ? View.VISIBLE : View.GONE);
                    checkBox.setChecked(contactInfo.isChecked());
                    // statusView stays hidden here; the pending state is shown through the
                    // subtitle instead.
                    statusView.setVisibility(View.GONE);
                    String subtitle = contact.getGroupName();
                    String title = contact.getTitle();
                    // The subtitle is chosen in this order: organization and title joined (Sales
                    // and Manager give Sales | Manager), organization alone, title alone, then
                    // email.
                    if (showOrgName && !TextUtils.isEmpty(subtitle) && !TextUtils.isEmpty(title)) {
                        subtitle = String.format("%s | %s", subtitle, title);
                    } else if (showOrgName && !TextUtils.isEmpty(subtitle)) {
                        // keep the organization name
                    } else if (!TextUtils.isEmpty(title)) {
                        subtitle = title;
                    } else {
                        subtitle = contact.getEmail();
                    }
                    boolean isAddressbook = (type == 4);
                    if (showPendingStatus && isAddressbook) {
                        boolean isPending = false;
                        if (contact instanceof CheckableMember) {
                            // A CheckableMember whose isAccepted returns true gets the Pending
                            // string as its subtitle; any other contact keeps the subtitle chosen
                            // above.
                            isPending = ((CheckableMember) contact).isAccepted();
                        }
                        if (!isPending) {
                            // keep the subtitle
                        } else {
                            subtitle = BinderAppDelegate.getBrandedString(R.string.Pending);
                        }
                    }
                    // An empty result, such as a contact with no organization shown, no title and
                    // no email, hides the subtitle row entirely.
                    if (!TextUtils.isEmpty(subtitle)) {
                        subtitleView.setVisibility(View.VISIBLE);
                        subtitleView.setText(subtitle);
                    } else {
                        subtitleView.setVisibility(View.GONE);
                    }
                    break;

                case 5: // department or organization
                    // Department rows set only the name and avatar, since their layout has no
                    // subtitle or checkbox.
                    nameView.setText(contactInfo.getDisplayName());
                    avatarView.setAvatarPictureResource(R.drawable.business_directory);
                    break;
            }

            // set section letter
            if (sortEnabled && showSectionHeader) {
                // The header letter comes from the current display name, so it is recomputed on
                // every bind.
                String sortForDisplay = contactInfo.getDisplayName();
                bindSectionLetter(sortForDisplay, contactInfo, position);
            } else {
                catalogView.setVisibility(View.GONE);
            }
        }

        /**
         * Stores the item's sort letter, then shows the header only if this row is the first
         * position of its section.
         */
        private void bindSectionLetter(String sortForDisplay, SortableItem contactInfo, int position) {
            if (!TextUtils.isEmpty(sortForDisplay)) {
                // Only the first character counts, upper-cased: Bob gives B, while a name starting
                // with a digit or an accented letter such as É gives #.
                String sortString = sortForDisplay.substring(0, 1).toUpperCase();
                if (sortString.matches("[A-Z]")) {
                    contactInfo.setSortLetters(sortString.toUpperCase());
                } else if (sortString.matches("[\u4e00-\u9fa5]+")) {
                    // A first character in the common CJK ideograph range is replaced by the
                    // letters SortableItem.pinyinOf returns for it.
                    contactInfo.setSortLetters(SortableItem.pinyinOf(sortString));
                } else {
                    contactInfo.setSortLetters("#");
                }
            } else {
                contactInfo.setSortLetters("#");
            }

            // getPositionForSection reads the sort letters of every item, so each must already be
            // non-empty. Example: with Adam, Bob and Bill in that order, Bill is in section 1, and
            // if SectionMatcher matches B with B the first position found is Bob's, so Bill gets
            // no header.
            int section = getSectionForPosition(position);
            int position2Section = getPositionForSection(section);
            if (position == position2Section) {
                catalogView.setVisibility(View.VISIBLE);
                catalogView.setText(contactInfo.getSortLetters());
            } else {
                catalogView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected boolean matches(SortableItem value) {
        return matchesPrefix(value);
    }

    /**
     * Overridden so every add passes through addItem's duplicate check.
     */
    @Override
    public void add(SortableItem object) {
        addItem(object);
    }

    @Override
    public int getItemViewType(int position) {
        // Person types map to view type 0 and departments to 1. Any other type, including team 7,
        // returns -1, which Android's AdapterView treats as a type to ignore, so those rows are
        // not recycled.
        int userViewType = 0;
        int departmentViewType = 1;
        int viewType = -1;

        int type = getItem(position).getType();
        switch (type) {
            case 3:
            case 4:
                viewType = userViewType;
                break;
            case 5:
                viewType = departmentViewType;
                break;
        }
        return viewType;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the count of non-negative values getItemViewType returns.
        return 2;
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        // The holder was set as the tag in newView; bind relies on it matching this item's type.
        SortableItem contactInfo = super.getItem(position);
        ViewHolder tag = (ViewHolder) view.getTag();
        tag.bind(contactInfo, position);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int map) {
        ViewHolder tag = new ViewHolder();
        SortableItem contactInfo = getItem(position);
        int type = contactInfo.getType();

        View view;
        switch (type) {
            case 5: // department or organization
                view = LayoutInflater.from(context).inflate(
                        R.layout.people_list_division_department_item, null);
                tag.catalogView = (TextView) view.findViewById(R.id.catalog);
                tag.nameView = (TextView) view.findViewById(R.id.tv_title);
                tag.avatarView = (MXAvatarImageView) view.findViewById(R.id.user_avatar);
                tag.disclosureView = (ImageView) view.findViewById(R.id.iv_disclosure);
                tag.disclosureView.setOnClickListener(null);
                break;
            case 7: // team
                view = LayoutInflater.from(context).inflate(R.layout.team_list_item, null);
                tag.catalogView = (TextView) view.findViewById(R.id.catalog);
                tag.nameView = (TextView) view.findViewById(R.id.tv_title);
                tag.subtitleView = (TextView) view.findViewById(R.id.tv_subtitle);
                tag.disclosureView = (ImageView) view.findViewById(R.id.iv_indicator);
                tag.avatarView = (MXAvatarImageView) view.findViewById(R.id.team_avatar);
                tag.avatarView.setBorder(1, 0xFFDDDDDD);
                tag.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
                tag.accessoryView = (ImageView) view.findViewById(R.id.iv_accessory);
                break;
            default:
                view = LayoutInflater.from(context).inflate(R.layout.people_list_item, null);
                tag.catalogView = (TextView) view.findViewById(R.id.catalog);
                tag.nameView = (TextView) view.findViewById(R.id.tv_title);
                tag.subtitleView = (TextView) view.findViewById(R.id.tv_subtitle);
                tag.avatarView = (MXAvatarImageView) view.findViewById(R.id.user_avatar);
                tag.callButton = (ImageButton) view.findViewById(R.id.btn_call);
                // One listener, this adapter, serves every row's call button; the row's item
                // travels in the button tag set by bind.
                tag.callButton.setOnClickListener(this);
                tag.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
                tag.statusView = (TextView) view.findViewById(R.id.tv_status);
                // The status text is set once here, because bind only changes the view's
                // visibility.
                tag.statusView.setText(R.string.Pending);
                break;
        }
        ViewRecycler.trackView(this, view);
        view.setTag(tag);
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_call: {
                SortableItem contactInfo = (SortableItem) view.getTag();
                // A meet action listener on the chat client takes priority and receives the item's
                // org and user ids. Only when none is set does the ContactSelectListener get the
                // item itself.
                if (ChatClientImpl.getInstance().getUserProfileMeetActionListener() != null) {
                    ChatClientImpl.getInstance().getUserProfileMeetActionListener().onAction(view, new ChatClient.UserProfileData(contactInfo.getOrgId(), contactInfo.getUserId()));
                } else {
                    if (listener != null) {
                        listener.onContactSelected(contactInfo);
                    }
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public Object[] getSections() {
        // Builds one single-character string per section letter, in the same order
        // getSectionForPosition numbers them.
        String[] sections = new String[sectionLetters.length()];
        for (int i = 0; i < sectionLetters.length(); i++) {
            sections[i] = String.valueOf(sectionLetters.charAt(i));
        }
        return sections;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Searches from the requested section downward. If no item matches that section, the
        // nearest lower section with a match is used, and 0 is returned when none match. Each call
        // may scan every item once per section, and bind calls it for each row it draws.
        for (int i = sectionIndex; i >= 0; i--) {
            for (int position = 0; position < getCount(); position++) {
                SortableItem contactInfo = super.getItem(position);
                String sortStr = contactInfo.getSortLetters();
                char firstChar = sortStr.toUpperCase().charAt(0);
                if (i == 0) {
                    // For numeric section
                    for (int j = 0; j <= 9; j++) {
                        if (SectionMatcher.isMatch(
                                String.valueOf(firstChar),
                                String.valueOf(j))) {
                            return position;
                        }
                    }
                } else {
                    if (SectionMatcher.isMatch(
                            String.valueOf(firstChar),
                            String.valueOf(sectionLetters.charAt(i)))) {
                        return position;
                    }
                }
            }
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Reads only the first character of the sort letters: A to Z give 0 to 25, and anything
        // else, including # and lowercase letters, gives 26.
        SortableItem contactInfo = super.getItem(position);
        char index = contactInfo.getSortLetters().charAt(0);
        if (index >= 'A' && index <= 'Z') {
            return index - 'A';
        }
        return 26;
    }

    @Override
    public Filter getFilter() {
        // Created once and reused, so every filter run works on the same allValues snapshot.
        if (filter == null) {
            filter = new ContactFilter();
        }
        return filter;
    }

    /**
     * A substring test against the filterPrefix field, not a strict prefix test. For example, Jo
     * matches Mary Jones, since jo is found at index 5 of mary jones. A null item never matches,
     * and an empty prefix matches everything.
     */
    protected boolean matchesPrefix(SortableItem ci) {
        if (ci == null) {
            return false;
        } else if (TextUtils.isEmpty(filterPrefix)) {
            return true;
        }

        // Email and phone are only checked when the name is present but does not match
        String name = ci.getDisplayName();
        if (!TextUtils.isEmpty(name)) {
            final String prefixString = filterPrefix.toString().toLowerCase(Locale.ENGLISH);
            final int namePos = name.toLowerCase(Locale.ENGLISH).indexOf(prefixString);
            if (namePos != -1) {
                return true;
            }

            String email = ci.getEmail();
            if (!TextUtils.isEmpty(email)) {
                final int emailPos = email.toLowerCase(Locale.ENGLISH).indexOf(prefixString);
                if (emailPos != -1) {
                    return true;
                }

                // The phone is searched only when the email is non-empty and did not match, and it
                // is compared without lower-casing.
                String phone = ci.getPhone();
                if (!TextUtils.isEmpty(phone)) {
                    final int phonePos = phone.indexOf(prefixString);
                    return phonePos != -1;
                }
            }
        }
        return false;
    }

    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    public void setSortEnabled(boolean sort) {
        this.sortEnabled = sort;
    }

    /**
     * Adds the specified contact at the end of the list unless it is already there.
     *
     * @param contact The contact to add at the end of the list.
     */
    public void addItem(SortableItem contact) {
        // Duplicates are detected by reference, not equals, by scanning each position up to
        // getCount, so every add costs one pass over the list. A null contact is ignored.
        if (contact != null) {
            // Skip contacts that are already in the list
            for (int i = 0; i < getCount(); i++) {
                SortableItem ci = super.getItem(i);
                if (ci == contact) {
                    return;
                }
            }

            // This must be super.add, because this.add is overridden to call addItem and would
            // recurse.
            super.add(contact);
        }
    }

    /*
     * Remove an item with the specified user
     */
    public void removeByUserObject(EntityBase entity) {
        if (entity == null) {
            return;
        }

        // Matches the wrapped object by reference and removes only the first item holding it.
        for (int i = 0; i < getCount(); i++) {
            SortableItem contact = super.getItem(i);
            Object userObject = contact.getObject();
            if (userObject == entity) {
                remove(contact);
                return;
            }
        }
    }

    public enum FilterType {NONE, PHONE, TEAM}

    /**
     * The comparator used to sort contacts by their sort letters, then by display name.
     * "@" entries come first and "#" entries come last.
     */
    private static Comparator<SortableItem> CONTACT_COMPARATOR = new Comparator<SortableItem>() {
        @Override
        public int compare(SortableItem lOi, SortableItem rOi) {
            return compareItems(lOi, rOi);
        }

        // Null display names compare as empty strings. Otherwise @ on the left or # on the right
        // gives -1, and # on the left or @ on the right gives 1; for example, @ against # gives
        // -1. Sort letters must be non-null.
        public int compareItems(SortableItem lOi, SortableItem rOi) {
            int ret;
            // Both entries share the same special letter: order them by name.
            if ((lOi.getSortLetters().equals("@") || rOi.getSortLetters().equals("#")) &&
                    (lOi.getSortLetters().equals("#") || rOi.getSortLetters().equals("@"))) {
                String lName = lOi.getDisplayName();
                String rName = rOi.getDisplayName();

                if (lName == null) {
                    lName = "";
                }

                if (rName == null) {
                    rName = "";
                }
                ret = lName.compareToIgnoreCase(rName);
            } else if (lOi.getSortLetters().equals("@") || rOi.getSortLetters().equals("#")) {
                ret = -1; // always above
            } else if (lOi.getSortLetters().equals("#") || rOi.getSortLetters().equals("@")) {
                ret = 1; // always below
            } else {
                // Plain letters compare with String.compareTo, then by name ignoring case; for
                // example, A/adam sorts before A/Alice because d comes before l.
                ret = lOi.getSortLetters().compareTo(rOi.getSortLetters());

                if (ret == 0) {
                    String lName = lOi.getDisplayName();
                    String rName = rOi.getDisplayName();

                    if (lName == null) {
                        lName = "";
                    }

                    if (rName == null) {
                        rName = "";
                    }
                    ret = lName.compareToIgnoreCase(rName);
                }
            }
            return ret;
        }
    };

    /**
     * performFiltering runs on the Filter's worker thread, so it copies allValues under lock and
     * builds new lists instead of changing shared ones. publishResults then runs on the UI thread.
     */
    private class ContactFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // Snapshot the original values on first filtering
            if (allValues == null) {
                synchronized (lock) {
                    allValues = new ArrayList<>(objects);
                }
            }

            if ((prefix == null) || (prefix.length() == 0)) {
                ArrayList<SortableItem> list;
                synchronized (lock) {
                    list = new ArrayList<>(allValues);
                }

                final int count = list.size();
                final ArrayList<SortableItem> newValues = new ArrayList<>();

                for (int i = 0; i < count; i++) {
                    final SortableItem value = list.get(i);

                    // With an empty prefix, PHONE mode keeps a Contact-backed item if any of its
                    // phone, work phone or mobile phone is non-empty. Items not backed by a
                    // Contact pass through unfiltered.
                    if (filterType == FilterType.PHONE && value.getObject() instanceof Contact) {
                        String phone = value.getPhone();
                        if (!TextUtils.isEmpty(phone)) {
                            newValues.add(value);
                        } else {
                            String workPhone = value.getWorkPhone();
                            if (!TextUtils.isEmpty(workPhone)) {
                                newValues.add(value);
                            } else {
                                String mobilePhone = value.getMobilePhone();
                                if (!TextUtils.isEmpty(mobilePhone)) {
                                    newValues.add(value);
                                }
                            }
                        }
                    } else if (filterType == FilterType.TEAM && !(value.getObject() instanceof UserGroup)) {
                        // teams only
                    } else {
                        newValues.add(value);
                    }
                }
                results.values = newValues;
                results.count = newValues.size();
            } else {
                final String prefixString = prefix.toString().toLowerCase();

                final ArrayList<SortableItem> values;
                synchronized (lock) {
                    values = new ArrayList<>(allValues);
                }

                final int count = values.size();
                final ArrayList<SortableItem> newValues = new ArrayList<>();

                for (int i = 0; i < count; i++) {
                    final SortableItem value = values.get(i);
                    // With a prefix, Contact-backed items in PHONE mode must both match and have
                    // some phone. Other items are kept on a match unless TEAM mode rejects them as
                    // not backed by a UserGroup.
                    if (filterType == FilterType.PHONE && value.getObject() instanceof Contact) {
                        if (!matchesPrefix(value)) {
                            continue;
                        }
                        String phone = value.getPhone();
                        if (!TextUtils.isEmpty(phone)) {
                            newValues.add(value);
                        } else {
                            String workPhone = value.getWorkPhone();
                            if (!TextUtils.isEmpty(workPhone)) {
                                newValues.add(value);
                            } else {
                                String mobilePhone = value.getMobilePhone();
                                if (!TextUtils.isEmpty(mobilePhone)) {
                                    newValues.add(value);
                                }
                            }
                        }
                    } else if (filterType == FilterType.TEAM && !(value.getObject() instanceof UserGroup)) {
                        // teams only
                    } else if (matchesPrefix(value)) {
                        newValues.add(value);
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The result list replaces the visible list outright, while allValues keeps the
            // snapshot.
            objects = (List<SortableItem>) results.values;

            // An empty result invalidates the data set instead of sorting and refreshing an empty
            // list.
            if (results.count > 0) {
                sortItems();
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

    /**
     * Called with the tapped item when a call button is pressed and no meet action listener is set
     * on the chat client.
     */
    public interface ContactSelectListener {

        void onContactSelected(SortableItem contactInfo);
    }


    /**
     * @return the selected items
     */
    public List<SortableItem> getSelectedItems() {

        List<SortableItem> selected = new ArrayList<SortableItem>();

        // Walks positions 0 to getCount() - 1 under the same lock the filter uses for its copies,
        // skipping null items.
        synchronized (lock) {
            for (int index = 0; index < getCount(); ++index) {
                SortableItem contact = super.getItem(index);
                if (null != contact && contact.isChecked()) {
                    selected.add(contact);
                }
            }
        }

        return selected;
    }
}
