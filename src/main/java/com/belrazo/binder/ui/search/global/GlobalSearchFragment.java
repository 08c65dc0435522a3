package com.belrazo.binder.ui.search.global;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.Todo2;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.model.viewmodel.InviteesVO;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.event.TaggedRequest;
import com.belrazo.binder.ui.feature2.FeatureFlags;
import com.belrazo.binder.ui.search.SearchResultBaseFragment;
import com.belrazo.binder.ui.util.BinderUiUtils;
import com.belrazo.binder.ui.util.PageUtils;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.util.UsageLimits;
import com.belrazo.binder.ui.vo.TreeNode;
import com.belrazo.sdk.chat.ChatClient;
import com.belrazo.sdk.chat.impl.ChatClientImpl;
import com.belrazo.sdk.chat.impl.DataMapper;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GlobalSearchFragment extends SearchResultBaseFragment implements GlobalSearchView, GlobalSearchAdapter.OnItemClickListener {

    private static final String TAG = GlobalSearchFragment.class.getSimpleName();
    private GlobalSearchPresenter presenter;
    private GlobalSearchAdapter resultAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialize presenter
        presenter = new GlobalSearchPresenterImpl();
        presenter.bindModel(null);
    }

    @Override
    public void onDestroy() {
        if (presenter != null)
            presenter.destroy();
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstance) {
        super.onViewCreated(view, savedInstance);
        // The presenter is attached only after the adapter is set, since every presenter callback
        // below writes to resultAdapter.
        resultAdapter = new GlobalSearchAdapter(getActivity());
        resultAdapter.setOnItemClickListener(this);
        getListView().setAdapter(resultAdapter);
        if (presenter != null) {
            presenter.attachView(this);
        }
    }


    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        TreeNode item = resultAdapter.getItem(position);
        switch (item.itemType) {
            case ItemBinder:
                if (item.isExpanded()) {
                    openBinderChat((Userboard) item.data);
                } else {
                    onItemClick(v, position);
                }
                break;
            case ItemBinderPage:
                openBinderPage((Userboard) item.parent.data, (Page2) item.data);
                break;
            case ItemBinderTodo:
                openTodo((Userboard) item.parent.data, (Todo2) item.data);
                break;
            case ItemBinderFeed:
                Feed binderFeed = (Feed) item.data;
                // A feed over the object feed limit is ignored without opening anything.
                if (!UsageLimits.isObjectFeedLimitReached(binderFeed)) {
                    openFeed(binderFeed);
                }
                break;
            case ItemBinderUser:
                BinderMember user = (BinderMember) item.data;
                if (presenter != null) {
                    presenter.openUserChat(user.getEmail(), user.getItemId());
                }
                break;
        }
    }

    @Override
    public void onBinderSearchSuccess(List<Userboard> binders, String displayKey, boolean isSyncToServer) {
        // With isSyncToServer true, nodes for binders already listed are kept and only new binders
        // are appended, so repeated results add no duplicate rows. Every binder in this call is
        // reset to ready-to-load, so the next expand of one without children requests its content.
        // Otherwise the list is rebuilt from scratch.
        if (isSyncToServer) {

            List<TreeNode> bindersSection = resultAdapter.getAllItems();

            // New ids continue from the adapter's total count. With a total of 10, three new
            // binders get ids 10, 11 and 12.
            int id = resultAdapter.getTotalCount();
            int parentId = resultAdapter.getBinderViewType();
            int nextLevel = resultAdapter.getBinderSection().getLevel() + 1;

            for (Userboard binder : binders) {
                TreeNode item = findBinderResult(binder);
                if (item == null) {
                    item = new TreeNode(id, BinderUiUtils.getUserBinderTitle(binder), true, false,
                            parentId, nextLevel, false);
                    item.data = binder;
                    item.itemType = TreeNode.ItemType.ItemBinder;
                    item.sectionType = TreeNode.SectionType.SectionBinder;
                    bindersSection.add(item);
                    id++;
                }
                item.loadState = TreeNode.LoadState.ItemReadyToLoad;
            }
            resultAdapter.getBinderSection().loadState = TreeNode.LoadState.ItemLoaded;
            // The count covers every node in the list from getAllItems, not only the binders from
            // this call.
            resultAdapter.getBinderSection().setChildCount(bindersSection.size());
            resultAdapter.expandBinders();
            resultAdapter.notifyDataSetChanged();
        } else {
            resultAdapter.clearItems();
            populateBinders(binders);
            resultAdapter.rebuild();
        }
        // Both branches post tagged request 154 on the bus, carrying the binder section's child
        // count.
        TaggedRequest event = new TaggedRequest(154);
        event.setTag(Integer.valueOf(resultAdapter.getBinderSection().getChildCount()));
        BusProvider.getBus().post(event);
    }

    @Override
    public void onSearchFailed(int code, String message, String keyword) {

    }

    @Override
    public void onBoardSearchSuccess(List<Feed> feeds, List<Page2> pages, List<Todo2> todos,
                                     Userboard binder, String displayKey) {
        Log.d(TAG, "onBoardSearchRequestSuccess(), feeds={}, pages={}, todos={}, keyword={}", feeds.size(), pages.size(), todos.size(), displayKey);
        TreeNode result = findBinderResult(binder);
        // Results for a binder that is no longer listed, or that arrive after the fragment is
        // detached, are dropped. The isAdded check also guards getString below.
        if (result == null || !isAdded()) {
            return;
        }
        result.loadState = TreeNode.LoadState.ItemLoaded;


        int nextLevel = result.getLevel() + 1;
        int parentId = result.getId();

        List<TreeNode> childItems = new ArrayList<>();

        // add children items
        int id = resultAdapter.getTotalCount();
        if (FeatureFlags.getInstance().isEnabled(R.bool.enable_search_feed)) {
            for (Feed feed : feeds) {
                // Each feed needs both an actor and a comment. Display name X and comment text Y
                // give the title "X: Y".
                String msg = feed.getActor().getDisplayName() + ": " + feed.getComment().getText();
                TreeNode resultItem = new TreeNode(id, msg, true, false, parentId, nextLevel, false);
                resultItem.data = feed;
                resultItem.sectionType = TreeNode.SectionType.SectionBinder;
                resultItem.itemType = TreeNode.ItemType.ItemBinderFeed;
                resultItem.loadState = TreeNode.LoadState.ItemLoaded;
                resultItem.setExpanded(true);
                resultItem.key = displayKey;
                resultItem.parent = result;
                childItems.add(resultItem);
                id++;
            }
        }

        if (FeatureFlags.getInstance().isEnabled(R.bool.enable_search_page)) {
            for (Page2 page : pages) {
                TreeNode resultItem = new TreeNode(id, page.getName(), true, false, parentId, nextLevel, false);
                resultItem.parent = result;
                resultItem.data = page;
                resultItem.sectionType = TreeNode.SectionType.SectionBinder;
                resultItem.itemType = TreeNode.ItemType.ItemBinderPage;
                resultItem.loadState = TreeNode.LoadState.ItemLoaded;
                resultItem.key = displayKey;
                String pageString = getString(R.string.Page);
                // The " %1$d" placeholder is removed so the resource serves as a bare label. For a
                // resource "Page %1$d" and file name "a.pdf", pageIndex is "Page a.pdf". Text
                // without that exact placeholder is used unchanged.
                pageString = pageString.replace(" %1$d", "");

                String pageIndex = String.format("%1$s %2$s", pageString, PageUtils.getFileName(page));
                // The title prefers the page name, then the original resource name, and otherwise
                // falls back to the label and file name alone.
                if (!TextUtils.isEmpty(page.getName())) {
                    resultItem.setTitle(String.format("%1$s: %2$s", pageIndex, page.getName()));
                } else {
                    if (!TextUtils.isEmpty(page.getOriginalResourceName())) {
                        resultItem.setTitle(String.format("%1$s: %2$s", pageIndex, page.getOriginalResourceName()));
                    } else {
                        resultItem.setTitle(pageIndex);
                    }
                }
                childItems.add(resultItem);
                id++;
            }
        }

        if (FeatureFlags.getInstance().isEnabled(R.bool.enable_search_todo)) {
            for (Todo2 todo : todos) {
                TreeNode resultItem = new TreeNode(id, todo.getName(), true, false, parentId, nextLevel, false);
                resultItem.parent = result;
                resultItem.data = todo;
                resultItem.sectionType = TreeNode.SectionType.SectionBinder;
                resultItem.itemType = TreeNode.ItemType.ItemBinderTodo;
                resultItem.loadState = TreeNode.LoadState.ItemLoaded;
                resultItem.key = displayKey;
                childItems.add(resultItem);
                id++;
            }
        }

        // Members are matched here against the key with matchesKeyword, first by display name and
        // then by email when the email is non-empty. Either match builds the same node, titled
        // with the display name, so each member is added at most once. binder.getInnerBinder()
        // must be non-null when this flag is on.
        if (FeatureFlags.getInstance().isEnabled(R.bool.enable_search_member)) {
            for (BinderMember user : binder.getInnerBinder().getMembers()) {
                if (matchesKeyword(user.getDisplayName(), displayKey)) {
                    TreeNode resultItem = new TreeNode(id, user.getDisplayName(), true, false, parentId, nextLevel, false);
                    resultItem.parent = result;
                    resultItem.data = user;
                    resultItem.sectionType = TreeNode.SectionType.SectionBinder;
                    resultItem.itemType = TreeNode.ItemType.ItemBinderUser;
                    resultItem.loadState = TreeNode.LoadState.ItemLoaded;
                    childItems.add(resultItem);
                    id++;
                } else if (!TextUtils.isEmpty(user.getEmail()) && matchesKeyword(user.getEmail(), displayKey)) {
                    TreeNode resultItem = new TreeNode(id, user.getDisplayName(), true, false, parentId, nextLevel, false);
                    resultItem.parent = result;
                    resultItem.data = user;
                    resultItem.sectionType = TreeNode.SectionType.SectionBinder;
                    resultItem.itemType = TreeNode.ItemType.ItemBinderUser;
                    resultItem.loadState = TreeNode.LoadState.ItemLoaded;
                    childItems.add(resultItem);
                    id++;
                }
            }
        }

        // The binder's child count comes from this call's results. The children are appended to
        // the adapter's backing list, and expandBinderSection then inserts them as rows.
        result.setChildCount(childItems.size());
        resultAdapter.getAllItems().addAll(childItems);
        resultAdapter.expandBinderSection();
        resultAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBinderSearchFailed(int code, String error, Userboard binder, String keyword) {
        Log.w(TAG, "onBinderSearchRequestFailed(), code={}, message={}, keyword={}", code, error, keyword);

    }

    @Override
    public void onItemClick(View v, int position) {
        TreeNode item = resultAdapter.getItem(position);
        if (!item.hasChild()) {
            if (item.isItemReadyToLoad()) {
                item.loadState = TreeNode.LoadState.ItemLoading;
                if (presenter != null) {
                    presenter.loadBinderContent((Userboard) item.data);
                }
            } else if (item.isItemLoading()) {
                return;
            }
        }
        // expand or collapse children
        if (item.isExpanded()) {

            // Collapsing removes every following row with a deeper level and stops at the first
            // row at the same or a shallower level. For example, a level-1 node followed by rows
            // at levels 2, 2, 3 and 1 removes the first three.
            item.setExpanded(false);
            TreeNode element = resultAdapter.getItem(position);
            List<TreeNode> subtree = new ArrayList<TreeNode>();
            for (int i = position + 1; i < resultAdapter.getCount(); i++) {
                if (element.getLevel() >= resultAdapter.getItem(i).getLevel()) {
                    break;
                }
                subtree.add(resultAdapter.getItem(i));
            }
            resultAdapter.removeItems(subtree);
            resultAdapter.notifyDataSetChanged();
        } else {
            TreeNode curItem = resultAdapter.getItem(position);
            curItem.setExpanded(true);
            resultAdapter.expandItem(curItem);
            resultAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Empties the backing list and adds one node per binder, with consecutive ids from the
     * adapter's total count. No load state is set here.
     */
    private void populateBinders(List<Userboard> binders) {

        List<TreeNode> binderSection = resultAdapter.getAllItems();
        binderSection.clear();

        int id = resultAdapter.getTotalCount();
        int parentId = resultAdapter.getBinderViewType();
        int nextLevel = resultAdapter.getBinderSection().getLevel() + 1;

        for (Userboard binder : binders) {
            TreeNode item = new TreeNode(id, BinderUiUtils.getUserBinderTitle(binder), true, false,
                    parentId, nextLevel, false);
            item.data = binder;
            item.itemType = TreeNode.ItemType.ItemBinder;
            item.sectionType = TreeNode.SectionType.SectionBinder;
            binderSection.add(item);
            id++;
        }
        if (resultAdapter.getBinderSection() != null) {
            resultAdapter.getBinderSection().setChildCount(binderSection.size());
        }

    }

    /**
     * Linear scan of the backing list for the first node whose Userboard data equals the binder by
     * equals. Nodes holding other data are skipped, and null is returned when nothing matches.
     */
    protected TreeNode findBinderResult(Userboard binder) {
        List<TreeNode> results = resultAdapter.getAllItems();
        for (TreeNode item : results) {
            if (item.data instanceof Userboard) {
                if (binder.equals(item.data)) {
                    return item;
                }
            }
        }
        return null;
    }


    /**
     * An open-chat listener registered on the chat client takes priority and receives the binder
     * mapped to a Chat. Without one, it navigates straight to the binder screen.
     */
    private void openBinderChat(Userboard binder) {
        ActionListener<Chat> listener = ChatClientImpl.getInstance().getOpenChatActionListener();
        if (listener != null) {
            listener.onAction(null, DataMapper.mapUserBinderToChat(binder));
        } else {
            Navigator.navigateToUserBinder(getActivity(), binder);
        }
    }

    private void openFeed(Feed feed) {
        // Posts tagged request 156 carrying the feed. Opening it is left to whatever subscribes on
        // the bus.
        TaggedRequest event = new TaggedRequest(156);
        event.setTag(feed);
        BusProvider.getBus().post(event);
    }

    private void openBinderPage(Userboard binder, Page2 page) {
        // A null binder only logs a warning. Otherwise a Binder2 holding just the board id is
        // built for navigation, and the host activity is then finished.
        if (binder == null) {
            Log.w(TAG, "openBinderToPage(), binder is null");
        } else {
            Binder2 binderObject = new Binder2();
            binderObject.setObjectId(binder.getBoardId());
            Navigator.navigateToPageView(getActivity(), binderObject, page);
            finishHost();
        }
    }


    private void finishHost() {
        // getActivity is dereferenced, so the fragment must still be attached. The keyboard is
        // hidden before the activity finishes.
        FragmentActivity activity = getActivity();
        UiUtils2.hideKeyboard(activity);
        activity.finish();
    }

    private void openTodo(Userboard binder, Todo2 todo) {
        ActionListener<ChatClient.FeedData> listener = ChatClientImpl.getInstance().getOpenFeedActionListener();
        if (todo == null || listener == null) {
            Navigator.navigateToSearchResult(getActivity(), binder, binder.getBoardId(), 2, null, todo);
        } else {
            Chat chat = DataMapper.mapUserBinderToChat(binder);
            listener.onAction(null, new ChatClient.FeedData(chat, todo.getItemId()));
        }
    }

    @Override
    public void onInvitees(InviteesVO inviteesVO) {
        // Opens a new private chat with the invitees that the presenter supplies.
        Navigator.navigateToNewPrivateChat(getActivity(), inviteesVO);
    }

}
