/*
 * Shows global search results as a tree of rows under two section headers, Contacts and Binders,
 * built from TreeNode objects. Two backing lists feed the displayed list. items holds contact
 * nodes and allItems holds binder-tree nodes at every depth, and each node's parentId links it to
 * its parent. rebuild empties the displayed rows, adds both headers, appends the contact section's
 * children, then inserts the binder header's descendants below it. expandChildren walks down
 * through every child whose isExpanded flag is set. newView inflates a layout and a ViewHolder
 * chosen by itemType, and bindView fills that holder from the node's data. Callers fill the lists
 * returned by getItems and getAllItems before calling rebuild or sortItems.
 */
package com.belrazo.binder.ui.search.global;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.ContactItem;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.Team;
import com.belrazo.binder.model.entity.Todo2;
import com.belrazo.binder.model.entity.UserGroup;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.ui.common.ObjectListAdapter;
import com.belrazo.binder.ui.util.ImageLoader;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.util.ViewRecycler;
import com.belrazo.binder.ui.vo.SortableItem;
import com.belrazo.binder.ui.vo.TreeNode;
import com.belrazo.binder.ui.widget.BinderCoverContainer;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GlobalSearchAdapter extends ObjectListAdapter<TreeNode> {

    private static final String TAG = GlobalSearchAdapter.class.getSimpleName();

    /**
     * Passed as the first constructor argument of the two section nodes. getItemViewType does not
     * use these values; it reports itemType's value instead.
     */
    private final int contactViewType = 1;
    private final int binderViewType = 2;

    /**
     * The two header nodes are created once in the constructor and re-added by every rebuild.
     * Because the same instances are reused, getPosition can find them after a rebuild.
     */
    private TreeNode contactSection;
    private TreeNode binderSection;
    private boolean sectionsVisible = true;
    /**
     * Contact result nodes. Only those whose parentId equals contactSection's id are shown, in
     * list order, so sortItems changes their display order.
     */
    private List<TreeNode> items;
    /**
     * Binder-tree nodes at every depth. Where each node is shown depends on getParentId and on
     * whether its ancestors are expanded.
     */
    private List<TreeNode> allItems;

    /**
     * Set by the owner. The expand-icon click handler does nothing while this is null.
     */
    private OnItemClickListener itemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public GlobalSearchAdapter(Context context) {
        super(context);

        items = new ArrayList<>();
        allItems = new ArrayList<>();
        createSections();
    }

    public int getContactViewType() {
        return contactViewType;
    }

    public int getBinderViewType() {
        return binderViewType;
    }

    /**
     * Counts the backing lists, not the displayed rows, and adds 3. For example, 4 contacts and 10
     * binder-tree nodes give 17.
     */
    public int getTotalCount() {
        return items.size() + 3 + allItems.size();
    }

    /**
     * Returns the live list rather than a copy, so a caller's changes show up on the next rebuild.
     */
    public List<TreeNode> getAllItems() {
        return allItems;
    }

    public List<TreeNode> getItems() {
        return items;
    }

    public TreeNode getContactSection() {
        return contactSection;
    }

    public TreeNode getBinderSection() {
        return binderSection;
    }

    /**
     * Appends each direct contact child to the end of the displayed list with a level one deeper
     * than the header. Nodes that are already shown are left in place, then the contact section is
     * marked ItemLoaded.
     */
    public void expandContacts() {
        int nextLevel = contactSection.getLevel() + 1;
        for (TreeNode item : items) {
            if (item.getParentId() == contactSection.getId()) {
                item.setLevel(nextLevel);
                // A position of -1 means the node is not displayed, so repeated calls never add a
                // row twice.
                if (this.getPosition(item) == -1) {
                    this.add(item);
                }
            }
        }
        contactSection.loadState = TreeNode.LoadState.ItemLoaded;
    }

    /**
     * Covers only the binder header's direct children: it appends them at the end without
     * recursing into expanded nodes and without changing the section's load state.
     */
    public void expandBinders() {
        int curLevel = binderSection.getLevel();
        int myId = binderSection.getId();

        int nextLevel = curLevel + 1;
        for (TreeNode item : allItems) {
            if (item.getParentId() == myId) {
                item.setLevel(nextLevel);
                if (this.getPosition(item) == -1) {
                    this.add(item);
                }
            }
        }
    }

    /**
     * The header's position is read at call time, so its descendants are inserted directly under
     * wherever the header currently sits.
     */
    public void expandBinderSection() {
        int curPosition = this.getPosition(binderSection);
        expandChildren(curPosition, binderSection.getLevel(), binderSection.getId());
    }

    /**
     * Inserts myId's direct children from allItems, in list order, directly below curPosition, and
     * recurses into each child whose isExpanded flag is set. The return value is the number of
     * rows inserted, so the next sibling lands after all of them. Example with the parent at 5 and
     * children A (expanded, with A1 and A2) and B: A goes to 6, the recursion puts A1 at 7 and A2
     * at 8 and returns 2, B goes to 9, and the call returns 4. A curPosition of -1 makes the
     * inserts start at 0.
     */
    private int expandChildren(int curPosition, int curLevel, int myId) {

        int nextLevel = curLevel + 1;

        int indexExpanded = 0;
        for (TreeNode item : allItems) {
            if (item.getParentId() == myId) {
                item.setLevel(nextLevel);

                // A child that is already shown keeps its row and does not move the insert point,
                // but its own children are still expanded below that existing row.
                int pos = this.getPosition(item);
                if (pos == -1) {
                    indexExpanded++;
                    this.insertItem(curPosition + indexExpanded, item);
                    pos = curPosition + indexExpanded;
                }

                if (item.isExpanded()) {
                    indexExpanded += expandChildren(pos, nextLevel, item.getId());
                }
            }
        }

        return indexExpanded;
    }

    /**
     * The caller decides which children open further: grandchildren are inserted only where a
     * child's isExpanded flag is already set.
     */
    public void expandItem(TreeNode curItem) {
        int curPosition = this.getPosition(curItem);
        int curLevel = curItem.getLevel();
        expandChildren(curPosition, curLevel, curItem.getId());
    }

    /**
     * Uses getContext, so it must run after super(context) in the constructor.
     */
    private void createSections() {

        contactSection = new TreeNode(getContactViewType(), getContext().getString(R.string.Contacts), false, false, 0, 0, true);
        // ItemNone gives the headers the empty layout in newView, and bindView binds nothing for
        // them.
        contactSection.itemType = TreeNode.ItemType.ItemNone;
        contactSection.sectionType = TreeNode.SectionType.SectionContact;

        binderSection = new TreeNode(getBinderViewType(), getContext().getString(R.string.Binders), false, true, 0, 0, true);
        binderSection.itemType = TreeNode.ItemType.ItemNone;
        binderSection.sectionType = TreeNode.SectionType.SectionBinder;
    }

    /**
     * Removes rows from the displayed list only; the parameter hides the items field. The backing
     * lists keep these nodes, so the next rebuild shows them again.
     */
    public void removeItems(List<TreeNode> items) {
        for (TreeNode item : items) {
            this.remove(item);
        }
    }

    /**
     * Starts from an empty display, so the rows match the backing lists. The adapter is notified
     * once, after all adds and inserts.
     */
    public void rebuild() {
        this.clear();

        // Marks only the binder header as loading; expandContacts marks the contact header
        // ItemLoaded.
        this.binderSection.loadState = TreeNode.LoadState.ItemLoading;

        this.add(contactSection);
        this.add(binderSection);

        expandContacts();

        expandBinderSection();

        this.notifyDataSetChanged();
    }

    /**
     * Swaps the argument order for the base class's insert(item, index).
     */
    public void insertItem(int index, TreeNode item) {
        this.insert(item, index);
    }

    /**
     * Clears the displayed rows and both backing lists without notifying. The header nodes live
     * only in fields, so the next rebuild re-adds them.
     */
    public void clearItems() {
        super.clear();
        allItems.clear();
        items.clear();
    }

    /**
     * Sorts the backing contact list in place, then rebuilds so the display takes on the new
     * order.
     */
    public void sortItems() {
        Collections.sort(items, contactComparator);
        rebuild();
    }

    /**
     * Orders binder nodes newest first. Nodes of mixed item types, or nodes that are not
     * ItemBinder, compare as 0.
     */
    private Comparator<TreeNode> binderComparator = new Comparator<TreeNode>() {
        @Override
        public int compare(TreeNode b1, TreeNode b2) {
            return compareBinders(b1, b2);
        }
        public int compareBinders(final TreeNode u1, final TreeNode u2) {
            int compared = 0;

            if (u1.itemType != u2.itemType) {
                return compared;
            }

            if (u1.itemType != u2.itemType || u1.itemType != TreeNode.ItemType.ItemBinder) {
                return compared;
            }

            Userboard b1 = (Userboard) u1.data;
            Userboard b2 = (Userboard) u2.data;

            long t1, t2;
            // A last-feed timestamp of 0 or less falls back to the board's updated time.
            if (b1.getLastFeedTimestamp() > 0) {
                t1 = b1.getLastFeedTimestamp();
            } else {
                t1 = b1.getUpdatedTime();
            }

            if (b2.getLastFeedTimestamp() > 0) {
                t2 = b2.getLastFeedTimestamp();
            } else {
                t2 = b2.getUpdatedTime();
            }

            // Descending order: if t1=100 and t2=200 the result is 1, so the second board sorts
            // first.
            if (t1 < t2) {
                return 1;
            } else if (t1 > t2) {
                return -1;
            } else {
                return compared;
            }
        }
    };

    private Comparator<TreeNode> contactComparator = new Comparator<TreeNode>() {
        @Override
        public int compare(TreeNode u1, TreeNode u2) {
            return compareContacts(u1, u2);
        }

        // Returns 0, keeping the current order, for nodes of different item types, non-contact
        // nodes, unlike data classes, or an empty name on either side. An empty display name falls
        // back to email. Names sort in ascending order, ignoring case: "alice" comes before "Bob".
        public int compareContacts(final TreeNode u1, final TreeNode u2) {
            String s1 = null, s2 = null;
            int compared = 0;

            if (u1.itemType != u2.itemType) {
                return compared;
            }

            if (u1.itemType != u2.itemType || u1.itemType != TreeNode.ItemType.ItemContact) {
                return compared;
            }

            if (u1.data instanceof UserGroup && u2.data instanceof UserGroup) {
                UserGroup c1 = (UserGroup) u1.data;
                UserGroup c2 = (UserGroup) u2.data;
                s1 = c1.getName();
                s2 = c2.getName();
            } else if (u1.data instanceof ContactItem && u2.data instanceof ContactItem) {
                ContactItem c1 = (ContactItem) u1.data;
                ContactItem c2 = (ContactItem) u2.data;
                s1 = c1.getDisplayName();
                if (TextUtils.isEmpty(s1)) {
                    s1 = c1.getEmail();
                }
                s2 = c2.getDisplayName();
                if (TextUtils.isEmpty(s2)) {
                    s2 = c2.getEmail();
                }
            } else if (u1.data instanceof Team && u2.data instanceof Team) {
                Team c1 = (Team) u1.data;
                Team c2 = (Team) u2.data;
                s1 = c1.getDisplayName();
                if (TextUtils.isEmpty(s1)) {
                    s1 = c1.getEmail();
                }
                s2 = c2.getDisplayName();
                if (TextUtils.isEmpty(s2)) {
                    s2 = c2.getEmail();
                }
            }
            if (!TextUtils.isEmpty(s1) && !TextUtils.isEmpty(s2)) {
                compared = s1.compareToIgnoreCase(s2);
            }
            return compared;
        }
    };

    @Override
    protected void bindView(View convertView, Context context, int position) {
        // The holder comes from the tag that newView set. The expand icon's tag is updated to the
        // current node on every bind, so a click resolves the node shown now and not the one the
        // view was created for.
        TreeNode item = getItem(position);

        Log.d(TAG, "bindView position=" + position + " type=" + item.itemType);

        // newView returns null for item types its switch does not inflate, and this guard skips
        // binding for them. ItemNone and ItemBinderSearchRoot reach the default case and bind
        // nothing.
        if (convertView != null) {
            ViewHolder holder = (ViewHolder) convertView.getTag();

            if (holder.expandIcon != null) {
                holder.expandIcon.setTag(item);
            }

            switch (item.itemType) {
                case ItemContact:
                    bindContact(item, holder);
                    break;
                case ItemBinder:
                    bindBinder(item, holder);
                    break;
                case ItemBinderFeed:
                    bindFeed(item, holder);
                    break;
                case ItemBinderTodo:
                    bindTodo(item, holder);
                    break;
                case ItemBinderPage:
                    bindPage(item, holder);
                    break;
                case ItemBinderUser:
                    bindUser(item, holder);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Which branch runs depends on the data class. A UserGroup row shows the team avatar, the Team
     * label and the Members string followed by the member count in parentheses. A ContactItem row
     * shows the picture or initials, the email and a division-department line. A plain Contact row
     * shows the picture or initials and the email, and a Team subclass adds its team name as the
     * status.
     */
    private void bindContact(TreeNode item, ViewHolder holder) {
        ContactItem c = null;
        UserGroup t = null;
        Contact u = null;

        if (item.data instanceof ContactItem) {
            c = (ContactItem) item.data;
        } else if (item.data instanceof UserGroup) {
            t = (UserGroup) item.data;
        } else if (item.data instanceof Contact) {
            u = (Contact) item.data;
        }

        holder.titleView.setText(item.getTitle());
        if (t != null) {

            holder.avatarView.setAvatarPictureResource(R.drawable.mx_team_avatar);
            holder.emailView.setText(R.string.Team);
            String status = getContext().getString(R.string.Members) + "(" + String.valueOf(t.getMembersCount()) + ")";
            holder.statusView.setText(status);
            holder.statusView.setVisibility(View.VISIBLE);
        } else if (c != null) {

            String avatarPath = c.getPicture2x();
            holder.avatarView.setAvatarOrInitial(avatarPath, NameUtils.getNameInitials(c));
            holder.emailView.setText(c.getEmail());
            // The text is always set, but the line is hidden only when division and department are
            // both empty.
            holder.statusView.setText("(" + c.getDivision() + "-" + c.getDepartment() + ")");
            if (TextUtils.isEmpty(c.getDivision()) && TextUtils.isEmpty(c.getDepartment())) {
                holder.statusView.setVisibility(View.GONE);
            } else {
                holder.statusView.setVisibility(View.VISIBLE);
            }
        } else if (u != null) {

            String avatarPath = u.getPicture2x();
            holder.avatarView.setAvatarOrInitial(avatarPath, NameUtils.getNameInitials(u));
            holder.emailView.setText(u.getEmail());

            if (u instanceof Team) {
                String teamName = ((Team) u).getTeamName();
                holder.statusView.setText("(" + teamName + ")");
                if (!TextUtils.isEmpty(teamName)) {
                    holder.statusView.setVisibility(View.VISIBLE);
                } else {
                    holder.statusView.setVisibility(View.GONE);
                }
            }
        }
    }

    private void bindBinder(TreeNode item, ViewHolder holder) {
        holder.titleView.setText(item.getTitle());

        Userboard binder = (Userboard) item.data;
        if (holder.coverContainer != null) {
            holder.coverContainer.setBinder(binder);
        }

        // A binder that is ready to load or already loaded shows the expand icon in its expanded
        // or collapsed drawable. A loading binder shows only the spinner, and any other state
        // shows neither.
        if (item.isItemReadyToLoad() || item.isItemLoaded()) {
            holder.expandIcon.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.GONE);
            if (item.isExpanded()) {
                holder.expandIcon.setImageResource(R.drawable.search_expand);
            } else {
                holder.expandIcon.setImageResource(R.drawable.search_collapse);
            }

            // A loaded binder with no children has nothing to expand, so its icon is hidden.
            if (item.isItemLoaded() && !item.hasChild()) {
                holder.expandIcon.setVisibility(View.GONE);
            }
        } else if (item.isItemLoading()) {
            holder.expandIcon.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.VISIBLE);
        } else {
            holder.expandIcon.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
        }
    }

    private void bindFeed(TreeNode item, ViewHolder holder) {

        Feed feed = (Feed) item.data;

        if (holder.titleView != null && feed.getComment() != null) {
            holder.titleView.setText(item.getTitle());

            // When the title view is an EditText, the first occurrence of the search key in the
            // title is selected to mark the match, and the cursor is hidden.
            if (holder.titleView instanceof EditText) {
                int start = item.getTitle().indexOf(item.key);
                if (start != -1) {
                    EditText edt = (EditText) holder.titleView;
                    edt.setSelection(start, start + item.key.length());
                    edt.setCursorVisible(false);
                }
            }
        }

        // Feed and page rows inflate the same detail layout; a feed row shows the actor's avatar
        // instead of the page cover.
        holder.pageCoverView.setVisibility(View.GONE);
        holder.avatarView.setVisibility(View.VISIBLE);

        String path = "";
        BinderMember actor = null;
        if (feed != null) {
            actor = feed.getActor();
        }
        // Without an actor the avatar gets an empty path.
        if (actor != null) {
            path = actor.getPicture();
        }
        holder.avatarView.setAvatar(path, SortableItem.getFullName(actor));
    }

    private void bindUser(TreeNode item, ViewHolder holder) {

        BinderMember user = (BinderMember) item.data;

        holder.avatarView.setVisibility(View.VISIBLE);

        String path = user.getPicture();
        holder.avatarView.setAvatar(path, SortableItem.getFullName(user));

        // The title falls back to the email when the first name is empty.
        if (!TextUtils.isEmpty(user.getFirstName())) {
            holder.titleView.setText(user.getFirstName());
        } else {
            holder.titleView.setText(user.getEmail());
        }

        holder.emailView.setText(user.getEmail());
    }

    private void bindPage(TreeNode item, ViewHolder holder) {

        Page2 page = (Page2) item.data;

        String path = page.getThumbnailPath();

        // Shows the placeholder drawable while the thumbnail loads or when the path gives nothing.
        // The cover itself starts hidden from createHolder, so it is made visible here.
        ImageLoader.loadImageWithPlaceholder(holder.pageCoverView, path, R.drawable.search_page);

        holder.pageCoverView.setVisibility(View.VISIBLE);
        holder.titleView.setText(item.getTitle());
    }

    private void bindTodo(TreeNode item, ViewHolder holder) {

        Todo2 todo = (Todo2) item.data;

        holder.titleView.setText(todo.getName());
    }

    @Override
    protected View newView(Context context, int position, android.view.ViewGroup parent, int resource) {
        // The layout depends only on itemType, which matches getItemViewType, so a recycled view
        // always has the holder fields its type needs.
        TreeNode item = getItem(position);

        Log.d(TAG, "newView position=" + position + " type=" + item.itemType);

        View convertView = null;

        switch (item.itemType) {
            case ItemNone:
                // Inflating with a null parent means the root's layout_ attributes in the XML are
                // not applied.
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_item_null, null);
                break;
            case ItemContact:
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_searchresult_contact, null);
                break;
            case ItemBinder:
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_searchresult_binder, null);
                break;
            case ItemBinderFeed:
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_searchresult_binder_detail, null);
                break;
            case ItemBinderTodo:
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_searchresult_binder_todo, null);
                break;
            case ItemBinderPage:
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_searchresult_binder_detail, null);
                break;
            case ItemBinderUser:
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_searchresult_binder_user, null);
                break;
            case ItemBinderSearchRoot:
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_item_null, null);
                break;
            default:
                break;
        }

        if (convertView != null) {
            ViewHolder holder = createHolder(item.itemType, convertView);
            convertView.setTag(holder);

            if (holder.expandIcon != null) {
                // The listener reads the node from the icon's tag at click time and reports that
                // node's current position. A node that is no longer displayed (position -1) is
                // ignored.
                holder.expandIcon.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        TreeNode item = (TreeNode)view.getTag();
                        int position = getPosition(item);
                        if (itemClickListener != null && position >= 0) {
                            itemClickListener.onItemClick(view, position);
                        }
                    }
                });
            }
        }

        ViewRecycler.trackView(this, convertView);

        return convertView;
    }

    private ViewHolder createHolder(TreeNode.ItemType type, View convertView) {
        ViewHolder holder = new ViewHolder();

        // Looked up before the switch, so every holder gets a title view, or null where the layout
        // has none.
        holder.titleView = (TextView) convertView.findViewById(R.id.tv_display_name);

        switch (type) {
            case ItemContact:
                holder.avatarView = (MXAvatarImageView) convertView.findViewById(R.id.iv_avatar);
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_display_name);
                holder.statusView = (TextView) convertView.findViewById(R.id.tv_status);
                holder.emailView = (TextView) convertView.findViewById(R.id.tv_email);
                break;
            case ItemBinder:
                holder.coverContainer = (BinderCoverContainer) convertView.findViewById(R.id.avatar_container);
                holder.expandIcon = (ImageView) convertView.findViewById(R.id.iv_expand);
                // The expand icon and spinner start hidden; bindBinder picks which one to show
                // from the node's load state.
                holder.expandIcon.setVisibility(View.GONE);
                holder.progressBar = (ProgressBar)convertView.findViewById(R.id.pb_loading);
                holder.progressBar.setVisibility(View.GONE);
                break;
            case ItemBinderFeed:
                holder.spaceView = convertView.findViewById(R.id.v_space);
                holder.avatarView = (MXAvatarImageView) convertView.findViewById(R.id.iv_avatar);
                holder.pageCoverView = (ImageView) convertView.findViewById(R.id.iv_page_cover);
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_display_name);
                break;
            case ItemBinderTodo:
                holder.spaceView = convertView.findViewById(R.id.v_space);
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_display_name);
                break;
            case ItemBinderPage:
                holder.spaceView = convertView.findViewById(R.id.v_space);
                holder.pageCoverView = (ImageView) convertView.findViewById(R.id.iv_page_cover);
                holder.avatarView = (MXAvatarImageView) convertView.findViewById(R.id.iv_avatar);
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_display_name);
                // Page rows get a spacer width of UiUtils2.dpToPx for 30 and start with avatar and
                // cover hidden; bindPage then shows the cover.
                ViewGroup.LayoutParams lps = holder.spaceView.getLayoutParams();
                lps.width = UiUtils2.dpToPx(getContext(), 30.0F);

                holder.spaceView.setLayoutParams(lps);
                holder.avatarView.setVisibility(View.GONE);
                holder.pageCoverView.setVisibility(View.GONE);
                break;
            case ItemBinderUser:
                holder.spaceView = convertView.findViewById(R.id.v_space);
                holder.avatarView = (MXAvatarImageView) convertView.findViewById(R.id.iv_avatar);
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_display_name);
                holder.emailView = (TextView) convertView.findViewById(R.id.tv_email);
                break;
            default:
                break;
        }

        return holder;
    }

    @Override
    public int getViewTypeCount() {
        // ListView requires every getItemViewType result to fall between 0 and this count minus
        // one, so every other ItemType value must stay below ItemMaxId's value.
        return TreeNode.ItemType.ItemMaxId.getValue();
    }

    @Override
    public int getItemViewType(int position) {
        // Using the itemType value means rows of different item types never share a recycled view,
        // even page and feed rows that use the same layout.
        int type = getItem(position).itemType.getValue();
        Log.d(TAG, "getItemViewType position=" + position + " type=" + type);
        return type;
    }


    /**
     * createHolder fills only the fields the row's item type needs and leaves the rest null. Each
     * bind method reads the fields its own type fills.
     */
    class ViewHolder {
        View spaceView;
        MXAvatarImageView avatarView;
        BinderCoverContainer coverContainer;
        ImageView expandIcon;
        ImageView pageCoverView;
        TextView titleView;
        TextView statusView;
        TextView emailView;
        ProgressBar progressBar;
    }

    /**
     * Called with the clicked expand icon and the node's current position in the displayed list.
     */
    public interface OnItemClickListener {
        void onItemClick(final View view, final int position);
    }
}
