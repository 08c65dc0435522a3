package com.belrazo.binder.ui.search.binder;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.Todo2;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.ui.common.ObjectListAdapter;
import com.belrazo.binder.ui.util.ImageLoader;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.util.ViewRecycler;
import com.belrazo.binder.ui.vo.TreeNode;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class BinderSearchAdapter extends ObjectListAdapter<TreeNode> {

    private static final String TAG = BinderSearchAdapter.class.getSimpleName();
    /**
     * Backing list of every result node, whether shown or not. expandChildren reads parent ids
     * from it to decide what to insert into the displayed list. getItems returns this same list,
     * so callers change it in place.
     */
    private List<TreeNode> items;
    /**
     * Top node of the tree, built once in the constructor and reused for every search. Its id is
     * the parent id that top-level results must carry to be placed under it.
     */
    private TreeNode rootItem;

    /**
     * Orders binder nodes newest first. It uses the last feed timestamp when that is positive and
     * otherwise the updated time. Nodes of different types, or of any type other than ItemBinder,
     * compare as 0.
     */
    private Comparator<TreeNode> itemComparator = new Comparator<TreeNode>() {
        @Override
        public int compare(TreeNode a, TreeNode b) {
            return compareItems(a, b);
        }

        public int compareItems(TreeNode a, TreeNode b) {
            int result = 0;
            if (a.itemType != b.itemType) {
                return 0;
            }
            if (a.itemType == b.itemType && a.itemType == TreeNode.ItemType.ItemBinder) {
                Userboard binderA = (Userboard) a.data;
                Userboard binderB = (Userboard) b.data;
                long timeA = 0;
                if (binderA.getLastFeedTimestamp() > 0) {
                    timeA = binderA.getLastFeedTimestamp();
                } else {
                    timeA = binderA.getUpdatedTime();
                }
                long timeB = 0;
                if (binderB.getLastFeedTimestamp() > 0) {
                    timeB = binderB.getLastFeedTimestamp();
                } else {
                    timeB = binderB.getUpdatedTime();
                }
                // A later time sorts earlier. For example, A with feed time 0 and updated time 500
                // against B with feed time 300 gives 500 > 300, so the result is -1 and A comes
                // before B. Equal times give 0.
                if (timeA < timeB) {
                    result = 1;
                } else if (timeA > timeB) {
                    result = -1;
                }
            }
            return result;
        }
    };


    public TreeNode getRootItem() {
        return rootItem;
    }

    /**
     * Used as the root node's id, the first TreeNode constructor argument. So expandChildren only
     * places nodes under the root when their parent id equals this value.
     */
    public int getRootType() {
        return 2;
    }

    public List<TreeNode> getItems() {
        return items;
    }

    public BinderSearchAdapter(Context context) {
        // The backing list is created before initRootItem, so both exist before any add or expand
        // call.
        super(context);
        items = new ArrayList<>();
        initRootItem();
    }

    private void initRootItem() {
        // The root has parent id 0 and level 0. expandChildren therefore gives the root's children
        // level 1.
        rootItem = new TreeNode(getRootType(), "", false, false, 0, 0, true);
        rootItem.itemType = TreeNode.ItemType.ItemBinderSearchRoot;
        rootItem.sectionType = TreeNode.SectionType.SectionBinder;
    }

    // add root
    public void addRootItem() {
        // Clearing first makes the root the only row in the displayed list and the only entry in
        // the backing list. Right after that, the expand call finds no node with the root's id as
        // parent, so it inserts nothing until results are appended later.
        clearResults();
        add(rootItem);
        items.add(rootItem);
        expandRootItem();
        notifyDataSetChanged();
    }

    public void expandRootItem() {
        // Children are inserted right after this position. If the root is not displayed, the -1
        // that expandChildren treats as "not shown" makes insertion start at index 0.
        int curPosition = getPosition(rootItem);
        expandChildren(curPosition, rootItem.getLevel(), rootItem.getId());
    }


    public void insertAt(int index, TreeNode item) {
        // The base insert takes the item first and the index second.
        insert(item, index);
    }

    public void clearResults() {
        super.clear();
        items.clear();
    }

    public int getAdjustedCount() {
        // Backing-list size plus three. Callers use it as the first id for new nodes, so with the
        // root and four results stored it returns 8.
        return items.size() + 3;
    }


    @Override
    protected void bindView(View convertView, Context context, int position) {
        // The item is read and logged before the null check, so position must be valid even when
        // there is no view to bind.
        TreeNode item = getItem(position);
        Log.d(TAG, "bindView position=" + position + " type=" + item.itemType);
        if (convertView == null) {
            return;
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();

        // Root and ItemNone rows use an empty layout and need no binding, so they reach the
        // default branch.
        switch (item.itemType) {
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

    @Override
    protected View newView(final Context context, final int position, ViewGroup parent, final int resource) {
        TreeNode item = getItem(position);
        Log.d(TAG, "newView position=" + position + " type=" + item.itemType);
        View convertView = null;
        // Feed and page rows share the detail layout, and createHolder adjusts it for each type.
        // Any type not listed leaves convertView null, and that null is returned.
        switch (item.itemType) {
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
            case ItemNone:
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_item_null, null);
                break;
            default:
                break;
        }
        if (convertView != null) {
            // The holder is stored as the row's tag so bindView can read it without looking the
            // views up again.
            ViewHolder holder = createHolder(item.itemType, convertView);
            convertView.setTag(holder);
            if (holder.rowImage != null) {
                holder.rowImage.setTag(item);

                holder.rowImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        TreeNode item = (TreeNode) v.getTag();
                        getPosition(item);
                    }
                });
            }
        }
        ViewRecycler.trackView(this, convertView);
        return convertView;
    }

    private ViewHolder createHolder(TreeNode.ItemType type, View convertView) {
        ViewHolder holder = new ViewHolder();
        // displayName is looked up for every type, including the empty layouts. Where the layout
        // has no such id, findViewById returns null and the field stays null.
        holder.displayName = (TextView) convertView.findViewById(R.id.tv_display_name);

        switch (type) {
            case ItemBinderFeed:
                holder.spaceView = convertView.findViewById(R.id.v_space);
                holder.avatarView = (MXAvatarImageView) convertView.findViewById(R.id.iv_avatar);
                holder.pageCover = (ImageView) convertView.findViewById(R.id.iv_page_cover);
                holder.displayName = (TextView) convertView.findViewById(R.id.tv_display_name);
                break;
            case ItemBinderTodo:
                holder.spaceView = convertView.findViewById(R.id.v_space);
                holder.displayName = (TextView) convertView.findViewById(R.id.tv_display_name);
                break;
            case ItemBinderPage:
                holder.spaceView = convertView.findViewById(R.id.v_space);
                holder.pageCover = (ImageView) convertView.findViewById(R.id.iv_page_cover);
                holder.avatarView = (MXAvatarImageView) convertView.findViewById(R.id.iv_avatar);
                holder.displayName = (TextView) convertView.findViewById(R.id.tv_display_name);
                // Page rows get a 30dp indent instead of 5dp and start with avatar and cover
                // hidden. bindPage later shows the cover. The detail layout must contain v_space,
                // iv_avatar and iv_page_cover, or these calls throw NullPointerException.
                ViewGroup.LayoutParams lps = holder.spaceView.getLayoutParams();
                lps.width = UiUtils2.dpToPx(getContext(), 30.0F);
                holder.spaceView.setLayoutParams(lps);
                holder.avatarView.setVisibility(View.GONE);
                holder.pageCover.setVisibility(View.GONE);
                break;
            case ItemBinderUser:
                holder.spaceView = convertView.findViewById(R.id.v_space);
                holder.avatarView = (MXAvatarImageView) convertView.findViewById(R.id.iv_avatar);
                holder.displayName = (TextView) convertView.findViewById(R.id.tv_display_name);
                holder.emailView = (TextView) convertView.findViewById(R.id.tv_email);
                break;
            default:
                break;
        }
        // Every row type that has a space view, except pages, gets a 5dp indent.
        if (holder.spaceView != null && type != TreeNode.ItemType.ItemBinderPage) {
            ViewGroup.LayoutParams lps = holder.spaceView.getLayoutParams();
            lps.width = UiUtils2.dpToPx(getContext(), 5.0F);
            holder.spaceView.setLayoutParams(lps);
        }
        return holder;
    }

    @Override
    public int getViewTypeCount() {
        // Android requires every getItemViewType result to lie in 0 to count-1. So each ItemType
        // used in this list must have a value below ItemMaxId's.
        return TreeNode.ItemType.ItemMaxId.getValue();
    }


    @Override
    public int getItemViewType(int position) {
        int type = getItem(position).itemType.getValue();
        Log.d(TAG, "getItemViewType position=" + position + " type=" + type);
        return type;
    }

    private void bindFeed(TreeNode item, ViewHolder holder) {
        Feed feed = (Feed) item.data;
        // When the row's text view is an EditText, the first match of the search key inside the
        // title is selected and the cursor is hidden. For example, title "Ann: hello world" with
        // key "world" selects 11 to 16. No match leaves the text unselected.
        if (holder.displayName != null && feed.getComment() != null) {
            holder.displayName.setText(item.getTitle());
            if (holder.displayName instanceof EditText) {
                int start = item.getTitle().indexOf(item.key);
                if (start != -1) {
                    EditText edt = (EditText) holder.displayName;
                    edt.setSelection(start, start + item.key.length());
                    edt.setCursorVisible(false);
                }
            }
        }
        // Feed rows always show the actor avatar and never the page cover.
        holder.pageCover.setVisibility(View.GONE);
        holder.avatarView.setVisibility(View.VISIBLE);
        // With no feed or no actor, the avatar gets an empty path, and initials are requested for
        // a null member.
        String path = "";
        BinderMember actor = null;
        if (feed != null) {
            actor = feed.getActor();
        }
        if (actor != null) {
            path = actor.getPicture();
        }
        holder.avatarView.setAvatar(path, NameUtils.getNameInitials(actor));
    }

    private void bindTodo(TreeNode item, ViewHolder holder) {
        Todo2 todo = (Todo2) item.data;
        holder.displayName.setText(todo.getName());
    }

    private void bindPage(TreeNode item, ViewHolder holder) {
        Page2 page = (Page2) item.data;
        String path = page.getThumbnailPath();
        // Loads the thumbnail into the cover, with the search_page drawable as placeholder, and
        // makes the cover visible, undoing the GONE set in createHolder.
        ImageLoader.loadImageWithPlaceholder(holder.pageCover, path, R.drawable.search_page);
        holder.pageCover.setVisibility(View.VISIBLE);
        holder.displayName.setText(item.getTitle());

    }

    private void bindUser(TreeNode item, ViewHolder holder) {
        BinderMember user = (BinderMember) item.data;
        holder.avatarView.setVisibility(View.VISIBLE);
        String path = user.getPicture();
        holder.avatarView.setAvatar(path, NameUtils.getNameInitials(user));
        // An empty display name falls back to the email, so the email can appear on both the name
        // line and the email line.
        if (!TextUtils.isEmpty(user.getDisplayName())) {
            holder.displayName.setText(user.getDisplayName());
        } else {
            holder.displayName.setText(user.getEmail());
        }
        holder.emailView.setText(user.getEmail());
    }

    /**
     * Recursively inserts, depth-first, every backing-list node whose parent id is myId, placing
     * them right after curPosition and setting their level to curLevel + 1. It returns how many
     * rows it inserted, so the caller can offset the next sibling. For example, root at 0 with
     * children A (expanded, child A1) and B: A goes to 1, A1 to 2 (recursion returns 1), B to 3,
     * and the call returns 3.
     */
    private int expandChildren(int curPosition, int curLevel, int myId) {
        int indexExpanded = 0;
        int nextLevel = curLevel + 1;
        for (TreeNode item : items) {
            if (item.getParentId() == myId) {
                item.setLevel(nextLevel);
                // -1 means the node is not in the displayed list yet. A node already shown keeps
                // its row and does not add to the count.
                int pos = getPosition(item);
                if (pos == -1) {
                    indexExpanded++;
                    insertAt(curPosition + indexExpanded, item);
                    pos = curPosition + indexExpanded;
                }
                // Only expanded nodes have their own children walked. Adding the subtree's count
                // keeps the next sibling after all of this node's inserted descendants.
                if (item.isExpanded()) {
                    indexExpanded += expandChildren(pos, nextLevel, item.getId());
                }
            }
        }
        return indexExpanded;
    }

    /**
     * Cached row views for one row. A field stays null when the layout or the type setup in
     * createHolder does not assign it.
     */
    class ViewHolder {
        View spaceView;
        MXAvatarImageView avatarView;
        ImageView pageCover;
        TextView displayName;
        TextView emailView;
        ImageView rowImage;
    }
}
