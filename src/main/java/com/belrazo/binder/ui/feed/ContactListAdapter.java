/*
 * Lists teams in a ListView with letter section headers, a role tag, a subtitle, an avatar and a
 * call button, and filters them by a case-insensitive substring of the team name. newView inflates
 * a row once and stores a ViewHolder in the row's tag. bindView fills that holder for each
 * position and stores the row's Team on the call button. sortItems orders rows by the letter from
 * getSortLetter, and the section methods scan that order so only the first row of each letter
 * shows a header. Filtering keeps a full snapshot in allValues and swaps objects for the matching
 * subset.
 */
package com.belrazo.binder.ui.feed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.callback.FeatureChecks;
import com.belrazo.binder.model.entity.Team;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.base.FilterableArrayAdapter;
import com.belrazo.binder.ui.util.ImageLoader;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.ViewRecycler;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.sdk.chat.ChatClient;
import com.belrazo.sdk.chat.impl.ChatClientImpl;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class ContactListAdapter extends FilterableArrayAdapter implements SectionIndexer {

    /**
     * Read only in bindView; when true, each row passes a null picture URL to the avatar views.
     */
    private boolean hideAvatars = false;

    /**
     * Fallback receiver for call-button taps, used only when the chat client has no meet action
     * listener registered; if it is null as well, a tap does nothing.
     */
    private ContactCallListener listener;

    @Override
    protected boolean matches(Object value) {
        // Every item must be a Team, or this cast throws.
        return matchesFilter((Team) value);
    }

    /**
     * Removal goes through removeByIdentity, which matches by reference only.
     */
    @Override
    public void remove(Object object) {
        removeByIdentity((Team) object);
    }

    public ContactListAdapter(Context context, ContactCallListener listner) {
        super(context);
        this.listener = listner;
    }

    /**
     * Scans in display order and removes only the first item that is the same reference. An equal
     * but distinct Team, or one that is absent, leaves the list unchanged. The break stops the
     * loop right after getCount shrinks.
     */
    public void removeByIdentity(Team object) {
        for (int i = 0; i < this.getCount(); i++) {
            if (object == this.getItem(i)) {
                super.remove(this.getItem(i));
                break;
            }
        }
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        Team user = (Team) getItem(position);
        ViewHolder holder = (ViewHolder) view.getTag();

        String title = user.getTeamName();
        // A null or empty team name falls back to the email.
        if (TextUtils.isEmpty(title)) {
            title = user.getEmail();
        }
        // Both flags give the Team_Owner and Me labels together. One flag gives just that label,
        // and neither hides the view so a recycled row keeps no old label.
        if (user.isMyself() && user.isOwner2()) {
            holder.roleView.setVisibility(View.VISIBLE);
            holder.roleView.setText(String.format("(%s,%s)",
                    BinderAppDelegate.getBrandedString(R.string.Team_Owner),
                    BinderAppDelegate.getBrandedString(R.string.Me)));
        } else if (user.isOwner2() || user.isMyself()) {
            holder.roleView.setVisibility(View.VISIBLE);
            holder.roleView
                    .setText(String.format(
                            "(%s)",
                            user.isMyself() ? BinderAppDelegate.getBrandedString(R.string.Me)
                                    : BinderAppDelegate
                                            .getBrandedString(R.string.Team_Owner)));
        } else {
            holder.roleView.setVisibility(View.GONE);
        }
        holder.titleView.setText(title);
        holder.statusView.setVisibility(View.GONE);

        holder.avatarView.setShapeType(0);

        String url = null;
        // While hideAvatars is true, url stays null.
        if (!hideAvatars) {
            url = user.getPicture();
        }

        ImageLoader.loadAvatar(holder.avatarView.getAvatarView(), url);

        holder.avatarView.setAvatarOrInitial(url, NameUtils.getNameInitials(user));
        holder.avatarView.setIndicatorVisible(user.isOnline()
                && FeatureChecks.isMeetCollaborationAllowed());

        // The single click listener made in newView reads the contact from this tag, so a recycled
        // row calls whoever it currently shows.
        holder.callButton.setTag(user);
        // The user's own row gets no call button.
        holder.callButton.setVisibility(user.isMyself() ? View.GONE : View.VISIBLE);

        bindSectionHeader(user, holder, position);

        String orgName = user.getGroupName();
        String jobTitle = user.getTitle();
        // Precedence: "org | title" when both are set, else whichever one is set, else the email.
        // For example, org "Sales" with no job title gives "Sales".
        String subTitle = null;
        if (!TextUtils.isEmpty(orgName) && !TextUtils.isEmpty(jobTitle)) {
            subTitle = String.format("%s | %s", orgName, jobTitle);
        } else if (!TextUtils.isEmpty(orgName)) {
            subTitle = orgName;
        } else if (!TextUtils.isEmpty(jobTitle)) {
            subTitle = jobTitle;
        } else {
            subTitle = user.getEmail();
        }
        // The email can also be empty, so the line is hidden rather than left blank.
        if (!TextUtils.isEmpty(subTitle)) {
            holder.subtitleView.setVisibility(View.VISIBLE);
            holder.subtitleView.setText(subTitle);
        } else {
            holder.subtitleView.setVisibility(View.GONE);
        }

    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int resource) {
        final ViewHolder holder = new ViewHolder();
        // Inflated with a null root, so the inflater does not apply the layout root's layout_*
        // attributes.
        View view = LayoutInflater.from(context).inflate(R.layout.people_list_item, null);
        holder.sectionView = (TextView) view.findViewById(R.id.catalog);
        holder.titleView = (TextView) view.findViewById(R.id.tv_title);
        holder.roleView = (TextView) view.findViewById(R.id.tv_title_role);
        holder.subtitleView = (TextView) view.findViewById(R.id.tv_subtitle);
        holder.avatarView = (MXAvatarImageView) view.findViewById(R.id.user_avatar);
        holder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        holder.statusView = (TextView) view.findViewById(R.id.tv_status);
        holder.statusView.setVisibility(View.GONE);
        holder.callButton = (ImageButton) view.findViewById(R.id.btn_call);
        // One listener per inflated row; it reads the Team from the tag at click time instead of
        // capturing it, so it stays correct after rebinding.
        holder.callButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                final Team contact = (Team) view.getTag();

                // A meet action listener registered on the chat client takes precedence and
                // receives the contact's group id and user id; the adapter's own listener is used
                // only without it.
                if (ChatClientImpl.getInstance().getUserProfileMeetActionListener() != null) {
                    ChatClientImpl.getInstance().getUserProfileMeetActionListener()
                            .onAction(view,
                                    new ChatClient.UserProfileData(contact.getGroupId(),
                                            contact.getUserId2()));
                } else {
                    if (listener != null) {
                        listener.onCallContact(contact);
                    }
                }
            }
        });

        ViewRecycler.trackView(this, view);

        // bindView casts this tag back to ViewHolder, so every view it binds must come from
        // newView.
        view.setTag(holder);
        return view;
    }

    @Override
    public Object[] getSections() {
        // Nothing to return
        return null;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Linear scan for the first item whose upper-cased sort letter equals sectionIndex as a
        // char code. For example, section 66 ('B') returns the index of the first "B…" team, or -1
        // if there is none.
        int count = super.getCount();

        for (int i = 0; i < count; i++) {
            Team user = (Team) super.getItem(i);
            String letter = getSortLetter(user.getTeamName());
            char firstChar = letter.toUpperCase().charAt(0);
            if (firstChar == sectionIndex) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // The section number is the char code of the sort letter, not an index into getSections.
        // For example, "alice" gives "A", which is 65.
        Team user = (Team) super.getItem(position);
        String letter = getSortLetter(user.getTeamName());
        return letter.charAt(0);
    }

    /**
     * Orders by sort letter only. A name that is exactly "@" comes first, and "#" (empty or
     * non-letter names) comes last. Other letters compare as strings, and names sharing a letter
     * compare equal, so they are not ordered further.
     */
    private Comparator<Team> sortComparator = new Comparator<Team>() {
        public int compare(Team lhs, Team rhs) {
            int ret = 0;

            String lhsLetter = getSortLetter(lhs.getTeamName());
            String rhsLetter = getSortLetter(rhs.getTeamName());
            boolean lhsAt = "@".equals(lhs.getTeamName());
            boolean rhsAt = "@".equals(rhs.getTeamName());

            // @ in the first
            if (lhsAt != rhsAt) {
                ret = lhsAt ? -1 : 1;
            } else if (lhsLetter.equals(rhsLetter)) {
                ret = 0;
            } else if (lhsLetter.equals("#")) {
                ret = 1;
            } else if (rhsLetter.equals("#")) {
                ret = -1;
            } else {
                ret = getSortLetter(lhs.getTeamName()).compareTo(getSortLetter(rhs.getTeamName()));
                if (ret == 0) {
                    ret = getSortLetter(lhs.getTeamName()).compareToIgnoreCase(getSortLetter(rhs.getTeamName()));
                }
            }

            return ret;
        }
    };

    /**
     * Section headers depend on this order, because bindSectionHeader assumes rows with the same
     * letter sit together.
     */
    public void sortItems() {
        super.sort(sortComparator);
    }

    /**
     * Maps a name to its index letter. Empty gives "#", and a Latin letter gives its upper case
     * ("bob" gives "B"). A character in the CJK range gives its pinyin initial from NameUtils, and
     * anything else, such as a digit, gives "#".
     */
    private String getSortLetter(String str) {
        if (TextUtils.isEmpty(str)) {
            return "#";
        }
        // Only the first character counts; upper-casing it first lets lower-case letters pass
        // [A-Z].
        String initial = str.substring(0, 1).toUpperCase();
        // a-z A-Z
        if (initial.matches("[A-Z]")) {
            return initial.toUpperCase();
        }
        // 中文
        else if (initial.matches("[\u4e00-\u9fa5]+")) {
            return NameUtils.getPinyinInitial(initial);
        } else {
            return "#";
        }
    }

    /**
     * Shows the header only on the first row of its letter. For "Adam", "Alice", "Bob", positions
     * 0 and 2 show "A" and "B", while position 1 hides it. Each bind rescans the list through
     * getPositionForSection.
     */
    private void bindSectionHeader(Team user, ViewHolder holder, int position) {
        int section = getSectionForPosition(position);
        if (position == getPositionForSection(section)) {
            holder.sectionView.setVisibility(View.VISIBLE);
            holder.sectionView.setText(getSortLetter(user.getTeamName()));
        } else {
            holder.sectionView.setVisibility(View.GONE);
        }
    }

    @Override
    public Filter getFilter() {
        // Created lazily on the first call and reused afterwards.
        if (filter == null) {
            filter = new ContactFilter();
        }
        return filter;
    }

    /**
     * Null teams never match, and with an empty filterPrefix every other team matches. Otherwise
     * an unnamed team fails, and a named one needs the filter as a substring anywhere in its name:
     * "ob" matches "Bob".
     */
    protected boolean matchesFilter(Team user) {
        if (user == null) {
            return false;
        }

        if (TextUtils.isEmpty(filterPrefix)) {
            return true;
        }

        String name = user.getTeamName();
        if (TextUtils.isEmpty(name)) {
            return false;
        }

        // Both sides are lowered with Locale.ENGLISH, so the result does not vary with the device
        // locale.
        final String prefix = filterPrefix.toString().toLowerCase(Locale.ENGLISH);

        return name.toLowerCase(Locale.ENGLISH).indexOf(prefix) != -1;
    }

    /**
     * As with any Filter, performFiltering runs on a worker thread and publishResults on the UI
     * thread; lock guards the copies taken of the shared lists.
     */
    private class ContactFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            // The first filtering snapshots the full list into allValues, so each later filter
            // starts from the unfiltered items rather than the current subset.
            if (allValues == null) {
                synchronized (lock) {
                    allValues = new ArrayList<Object>(objects);
                }
            }

            // An empty constraint restores a copy of every item.
            if (TextUtils.isEmpty(constraint)) {
                ArrayList<Team> all;

                synchronized (lock) {
                    all = new ArrayList<Team>(allValues);
                }

                results.values = all;
                results.count = all.size();

                return results;
            } else {
                String prefixString = constraint.toString().toLowerCase();

                ArrayList<Team> values;

                // Copies under the lock, then matches on the copy, so the lock is not held while
                // matching.
                synchronized (lock) {
                    values = new ArrayList<Team>(allValues);
                }

                final int count = values.size();
                final ArrayList<Team> newValues = new ArrayList<Team>();

                for (int i = 0; i < count; i++) {
                    final Team value = values.get(i);

                    if (matchesFilter(value)) {
                        newValues.add(value);
                    }
                }

                results.values = newValues;
                results.count = newValues.size();

                return results;
            }
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces the backing list with the result, while allValues stays the source for the
            // next filter.
            objects = (List<Object>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                // An empty result invalidates the data set instead of reporting a change.
                notifyDataSetInvalidated();
            }
        }

    }

    /**
     * Holds the child views looked up once in newView, so bindView avoids repeated findViewById
     * calls.
     */
    private static class ViewHolder {
        TextView sectionView;
        TextView titleView;
        TextView subtitleView;
        TextView roleView;
        MXAvatarImageView avatarView;
        TextView statusView;
        CheckBox checkBox;
        ImageButton callButton;
    }

    /**
     * Receives the Team of the tapped row when no chat-client meet listener handles the tap.
     */
    public interface ContactCallListener {
        void onCallContact(Team contact);
    }
}
