/*
 * Fills the pages tab with the same two-phase handling as the messages tab, building one child row
 * per matching page under the binder node.
 */
package com.belrazo.binder.ui.search.binder;

import android.text.TextUtils;
import android.view.View;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.Todo2;
import com.belrazo.binder.ui.util.PageUtils;
import com.belrazo.binder.ui.vo.TreeNode;

import java.util.ArrayList;
import java.util.List;

public class PageSearchFragment extends BinderSearchResultFragment {

    @Override
    public void showSearchResults(List<Feed> feeds, List<Page2> pages, List<Todo2> todos, Binder2 binder, String keyword, boolean isSyncToServer) {
        if(isSyncToServer) {
            TreeNode searchItem = findBinderItem(binder);
            // Skipped entirely when the node is missing or pages is null.
            if (searchItem != null && pages != null) {
                searchItem.loadState = TreeNode.LoadState.ItemLoaded;
                int childLevel = searchItem.getLevel() + 1;
                int parentId = searchItem.getId();
                List<TreeNode> childs = new ArrayList<TreeNode>();

                // Ids continue from the adapter's adjusted count, one per page.
                int id = resultAdapter.getAdjustedCount();
                for (Page2 page : pages) {
                    // The title given here is replaced by setTitle below.
                    TreeNode item = new TreeNode(id, page.getName(), true, false, parentId, childLevel, false);
                    item.parent = searchItem;
                    item.data = page;
                    item.sectionType = TreeNode.SectionType.SectionBinder;
                    item.itemType = TreeNode.ItemType.ItemBinderPage;
                    item.loadState = TreeNode.LoadState.ItemLoaded;
                    item.key = keyword;
                    // Drops a space and %1$d placeholder from the Page string so it can serve as a
                    // bare label before the file name.
                    String searchPage = getString(R.string.Page).replace(" %1$d", "");
                    String title = String.format("%1$s %2$s", searchPage, PageUtils.getFileName(page));
                    // The page name is preferred, then the original resource name; e.g. with the
                    // label Page, file name a.pdf and name Intro the title is Page a.pdf: Intro,
                    // and with neither name only Page a.pdf remains.
                    if (!TextUtils.isEmpty(page.getName())) {
                        title = String.format("%1$s: %2$s", title, page.getName());
                        item.setTitle(title);
                    } else if (!TextUtils.isEmpty(page.getOriginalResourceName())) {
                        title = String.format("%1$s: %2$s", title, page.getOriginalResourceName());
                        item.setTitle(title);
                    } else {
                        item.setTitle(title);
                    }
                    childs.add(item);
                    id++;
                }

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
            // An empty keyword clears the list and hides the progress without adding a root node;
            // otherwise the root holds the binder and shows loading until the server results
            // arrive.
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
