/*
 * Fills the messages tab. On the reset call it clears the list and, for a non-empty keyword, adds
 * a loading root node holding the binder. On the server call it appends one child row per matching
 * feed under that node and marks everything loaded.
 */
package com.belrazo.binder.ui.search.binder;

import android.text.TextUtils;
import android.view.View;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.Todo2;
import com.belrazo.binder.ui.vo.TreeNode;

import java.util.ArrayList;
import java.util.List;

public class FeedSearchFragment extends BinderSearchResultFragment {

    @Override
    public void showSearchResults(List<Feed> feeds, List<Page2> pages, List<Todo2> todos, Binder2 binder, String keyword, boolean isSyncToServer) {
        if(isSyncToServer) {
            TreeNode searchItem = findBinderItem(binder);
            // With no matching node or a null list nothing changes, including the progress bar.
            if (searchItem != null && feeds != null) {
                searchItem.loadState = TreeNode.LoadState.ItemLoaded;
                int childLevel = searchItem.getLevel() + 1;
                int parentId = searchItem.getId();
                List<TreeNode> childs = new ArrayList<TreeNode>();

                // Child ids continue after the adapter's adjusted count, e.g. a count of 1 and
                // three feeds give ids 1, 2 and 3.
                int id = resultAdapter.getAdjustedCount();
                for (Feed feed : feeds) {
                    String userName = null;
                    if(feed.getActor() != null) {
                        userName = feed.getActor().getDisplayName();
                    }
                    // A missing actor or comment becomes an empty string, so the title keeps its
                    // colon form; a feed with no comment shows the actor name, a colon and nothing
                    // after.
                    if(userName == null) {
                        userName = "";
                    }
                    String content = null;
                    if(feed.getComment() != null) {
                        content = feed.getComment().getText();
                    }
                    if(content == null) {
                        content = "";
                    }
                    String title = String.format("%s: %s", userName, content);
                    TreeNode item = new TreeNode(id, title, true, false, parentId, childLevel, false);
                    item.data = feed;
                    item.sectionType = TreeNode.SectionType.SectionBinder;
                    item.itemType = TreeNode.ItemType.ItemBinderFeed;
                    item.loadState = TreeNode.LoadState.ItemLoaded;
                    item.setExpanded(true);
                    item.key = keyword;
                    item.parent = searchItem;
                    childs.add(item);
                    id++;
                }
                // The node's child count and the appended rows must agree; the children go at the
                // end of the flat item list.
                searchItem.setChildCount(childs.size());
                List<TreeNode> items = resultAdapter.getItems();
                items.addAll(childs);
                resultAdapter.getRootItem().loadState = TreeNode.LoadState.ItemLoaded;
                resultAdapter.expandRootItem();
                resultAdapter.notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);
            }
        } else {
            resultAdapter.clearResults();
            // An empty keyword leaves the list empty with no root node, so nothing shows loading.
            if(TextUtils.isEmpty(keyword)) {
                resultAdapter.notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);
            } else {
                resultAdapter.addRootItem();
                resultAdapter.getRootItem().data = binder;
                resultAdapter.getRootItem().loadState = TreeNode.LoadState.ItemLoading;
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }
}
