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

public class BinderSearchUpdater extends BinderSearchResultFragment {

    @Override
    public void showSearchResults(List<Feed> feeds, List<Page2> pages, List<Todo2> todos, Binder2 userBinder,
                                  final String displayKey, boolean isFromSyncServer) {
        if (isFromSyncServer) {
            TreeNode boardItem = findBinderItem(userBinder);
            if (boardItem == null || todos == null) {
                return;
            }
            boardItem.loadState = TreeNode.LoadState.ItemLoaded;
            int nextLevel = boardItem.getLevel() + 1;
            int parentId = boardItem.getId();

            List<TreeNode> childItems = new ArrayList<>();

            // add children items
            int id = resultAdapter.getAdjustedCount();

            for (Todo2 todo : todos) {
                TreeNode resultItem = new TreeNode(id, todo.getName(), true, false, parentId, nextLevel, false);
                resultItem.parent = boardItem;
                resultItem.data = todo;
                resultItem.sectionType = TreeNode.SectionType.SectionBinder;
                resultItem.itemType = TreeNode.ItemType.ItemBinderTodo;
                resultItem.loadState = TreeNode.LoadState.ItemLoaded;
                resultItem.key = displayKey;
                childItems.add(resultItem);
                id++;
            }


            boardItem.setChildCount(childItems.size());

            List<TreeNode> bindersSection = resultAdapter.getItems();
            bindersSection.addAll(childItems);

            resultAdapter.getRootItem().loadState = TreeNode.LoadState.ItemLoaded;

            resultAdapter.expandRootItem();
            resultAdapter.notifyDataSetChanged();
            progressBar.setVisibility(View.GONE);
        } else {
            resultAdapter.clearResults();
            // An empty key clears the list and hides the progress bar without adding a root.
            if (TextUtils.isEmpty(displayKey)) {
                resultAdapter.notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);

            } else {
                // addRootItem clears again and re-adds the root. The binder is kept on the root,
                // which stays in the loading state until the server-side call marks it loaded.
                resultAdapter.addRootItem();
                resultAdapter.getRootItem().data = userBinder;
                resultAdapter.getRootItem().loadState = TreeNode.LoadState.ItemLoading;
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }
}
