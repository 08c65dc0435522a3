/*
 * Drives the directory screen with a stack of ListState pages. The bottom page is the root, each
 * opened org unit pushes a page, and each new search pushes a search page over the page it started
 * from. Members are fetched from OrgUnitService in batches of 200, with units fetched alongside.
 * An async result is dropped unless its page is still on top; otherwise it is appended to that
 * page and sent to the view through showData. bindModel must run before attachView, because
 * attachView loads the root and every loader returns early without a model.
 */
package com.belrazo.binder.ui.contacts;

import com.belrazo.binder.model.entity.CheckableMember;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.OrgUnit;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.OrgUnitService;
import com.belrazo.binder.model.service.OrgUnitServiceImpl;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.event.TaggedRequest;
import com.belrazo.binder.ui.vo.ListState;
import com.belrazo.binder.ui.vo.SortableItem;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Stack;

public class DirectoryPresenterImpl implements DirectoryPresenter {
    private static final String TAG = DirectoryPresenterImpl.class.getSimpleName();
    /**
     * This is null while detached, and every view call checks it first.
     */
    private DirectoryView view;
    private OrgUnitService model;
    /**
     * The top page is what the view shows; a size of 1 means the root is showing.
     */
    private Stack<ListState> pageStack;
    private boolean exclude;

    public DirectoryPresenterImpl() {
        pageStack = new Stack<>();
    }

    @Override
    public void bindModel(Void intent) {
        // Bus registration lets onSubscribeEvent receive requests; destroy undoes it.
        BusProvider.getBus().register(this);
        model = new OrgUnitServiceImpl();
    }

    @Override
    public void provideActionBar(boolean exclude) {
        this.exclude = exclude;
    }

    @Override
    public void attachView(DirectoryView v) {
        view = v;
        // Every attach reloads from scratch, so a recreated view starts again at the root.
        loadRoot();
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void destroy() {
        if (model != null) {
            model = null;
        }
        BusProvider.getBus().unregister(this);
    }

    private void loadRoot() {
        if (model == null) return;
        if (view != null) view.showProgress();

        pageStack.clear();
        final ListState page = new ListState();
        pageStack.push(page);

        // Units and members are requested at the same time. Each result appends to the page it was
        // requested for, only while that page is still on top, then redraws.
        model.retrieveRootUnits(new AsyncCallbacks.Callback() {
            @Override
            public void onCompleted(Object response) {
                // If another page was pushed before the root units arrived, this result is
                // discarded.
                if (page != pageStack.peek()) return;
                handleRootUnits((Collection<OrgUnit>) response);
            }

            public void handleRootUnits(Collection<OrgUnit> response) {
                List<OrgUnit> dataList = new ArrayList<>(response);
                showUnits(dataList);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {

            }
        });

        // Root members are requested with no unit, from the new page's start offset.
        loadMembers(null, pageStack.peek().getStart());
    }

    @Override
    public void loadMore(String keywords) {
        // The last member in the list is taken, and its sequence becomes the next start offset.
        List<SortableItem<?>> listData = pageStack.peek().getListData();
        CheckableMember user = null;
        // The scan runs backwards past unit rows. For example, with [unitA, m1 seq 40, m2 seq 57,
        // unitB], m2 is found and the next start becomes 57.
        for (int i = listData.size() - 1; i >= 0 && user == null; i--) {
            if (listData.get(i).getObject() instanceof CheckableMember) {
                user = (CheckableMember) listData.get(i).getObject();
            }
        }
        // A page with no members loads nothing more.
        if (user == null) return;
        long start = user.getSequence();
        pageStack.peek().setStart((int) start);

        // Search pages page through keyword results; other pages page through plain members.
        if (pageStack.peek().isSearching()) {
            loadMembersByKeyword(pageStack.peek().getGroupUnit(), pageStack.peek().getStart(), keywords);
        } else {
            loadMembers(pageStack.peek().getGroupUnit(), pageStack.peek().getStart());
        }
    }

    @Override
    public void openGroup(SortableItem<?> item) {
        ListState page = new ListState();
        // The page is pushed before anything loads, so both the sub-units and the members append
        // to it.
        pageStack.push(page);

        OrgUnit cGroupUnit = (OrgUnit) item.getObject();
        pageStack.peek().setGroupUnit(cGroupUnit);

        // Sub-units come straight from the unit and show at once, while members arrive later.
        List<OrgUnit> subGroups = cGroupUnit.loadOrgUnits();

        showUnits(subGroups);

        loadMembers(cGroupUnit, pageStack.peek().getStart());

        String title = cGroupUnit.getName();

        // The title is stored on the page and is shown by the next showData, when the members
        // arrive.
        pageStack.peek().setTitle(title);
    }

    private void loadMembers(OrgUnit cGroupUnit, int start) {
        if (model == null) return;
        if (view != null) view.showProgress();

        final ListState page = pageStack.peek();

        // Members are fetched in batches of 200 from the start offset.
        model.retrieveGroupMembers(cGroupUnit, start, 200,
                new AsyncCallbacks.Callback() {
                    @Override
                    public void onCompleted(Object response) {
                        if (page != pageStack.peek()) return;
                        handleMembers((List<CheckableMember>) response);
                    }

                    public void handleMembers(List<CheckableMember> response) {
                        showMembers(response);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        Log.e(TAG, "retrieveGroupMembers failed: " + errorCode + " " + errorMsg);
                        // On failure the progress indicator is hidden and the page keeps what it
                        // had.
                        if (view != null) view.hideProgress();
                    }
                }
        );
    }

    private void loadMembersByKeyword(OrgUnit cGroupUnit, int start, String keywords) {
        if (model == null) return;
        if (view != null) view.showProgress();

        final ListState page = pageStack.peek();

        model.searchGroupMembers(cGroupUnit, keywords, start, 200, new AsyncCallbacks.Callback() {
            @Override
            public void onCompleted(Object response) {
                if (page != pageStack.peek()) return;
                handleMembers((List<CheckableMember>) response);
            }

            public void handleMembers(List<CheckableMember> response) {
                showMembers(response);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "searchGroupMembers failed: " + errorCode + " " + errorMsg);
                if (view != null) view.hideProgress();
            }
        });
    }

    private void loadUnits(OrgUnit parentUnit, String keywords) {
        if (model == null) return;
        if (view != null) view.showProgress();

        final ListState page = pageStack.peek();

        model.searchGroupUnits(parentUnit, keywords, new AsyncCallbacks.Callback() {
            @Override
            public void onCompleted(Object response) {
                if (page != pageStack.peek()) return;
                handleUnits((List<OrgUnit>) response);
            }

            public void handleUnits(List<OrgUnit> response) {
                showUnits(response);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {

            }
        });
    }

    private void showUnits(List<OrgUnit> list) {
        // A null or empty list adds nothing and does not redraw or hide progress.
        if (list == null || list.isEmpty()) return;

        List<SortableItem<?>> dataList = new ArrayList<>();

        for (OrgUnit unit : list) {
            if (unit != null) {
                SortableItem<OrgUnit> wrapper = SortableItem.wrapUnit(unit);
                dataList.add(wrapper);
            }
        }
        pageStack.peek().appendListData(dataList);

        if (view != null) {
            view.hideProgress();
            boolean isRoot = (pageStack.size() == 1);
            view.showData(pageStack.peek(), isRoot);
        }
    }

    private void showMembers(List<CheckableMember> response) {
        if (response == null) return;

        boolean loadMoreEnable = false;

        if (response != null && !response.isEmpty()) {
            List<SortableItem<?>> dataList = new ArrayList<>();
            for (CheckableMember user : response) {
                if (user != null) {
                    SortableItem<CheckableMember> wrapper = SortableItem.wrapMember(user);
                    dataList.add(wrapper);
                }
            }
            pageStack.peek().appendListData(dataList);
            // A full batch of 200 means more rows may exist. For example, 200 turns load-more on
            // and 150 turns it off; an empty response also leaves it off.
            loadMoreEnable = (response.size() >= 200) ? true : false;
            // Local sorting is used only when the whole result came in the first batch. For
            // example, 150 members from start 0 are sorted, while a paged list keeps the service's
            // order.
            if ((pageStack.peek().getStart() == 0) &&
                    (response.size() < 200)) {
                pageStack.peek().setSorting(true);
            } else {
                pageStack.peek().setSorting(false);
            }
        }
        pageStack.peek().setLoadMoreEnable(loadMoreEnable);

        if (view != null) {
            view.hideProgress();
            boolean isRoot = (pageStack.size() == 1);
            view.showData(pageStack.peek(), isRoot);
        }
    }

    @Override
    public void search(String keywords) {
        if (model == null) {
            return;
        }
        // If the top page is not already a search page, a new search page is pushed that keeps the
        // current unit. Repeating a search instead reuses the top page, clearing its data and
        // restarting at offset 0.
        boolean save = false;
        if (!pageStack.peek().isSearching()) {
            save = true;
        }

        OrgUnit unit = pageStack.peek().getGroupUnit();

        if (save) {
            ListState page = new ListState();
            pageStack.push(page);

            pageStack.peek().setLoadMoreEnable(false);
            pageStack.peek().setSearching(true);
            pageStack.peek().setGroupUnit(unit);
        } else {
            pageStack.peek().clearListData();
            pageStack.peek().setStart(0);
        }

        pageStack.peek().setKeywords(keywords);

        unit = pageStack.peek().getGroupUnit();
        // Units and members are searched at the same time, and each result appends to the search
        // page.
        loadUnits(unit, keywords);
        loadMembersByKeyword(unit, pageStack.peek().getStart(), keywords);

        if (save) {
            // The title is set only when the search page is created: the unit's name, or an empty
            // string at the root, which the screen shows as its default title.
            pageStack.peek().setTitle((unit != null) ? unit.getName() : "");
        }
    }

    @Override
    public void clearSearch() {
        // Only the search page is popped, returning to the page the search started from.
        if (pageStack != null && pageStack.peek().isSearching()) {
            popPage(false);
        }
    }

    @Override
    public void onBack() {
        if (pageStack != null) {
            // With one page, or with a search on top of the root, back leaves the screen.
            // Otherwise popPage(true) runs; for example, [root, groupA, search] pops both search
            // and groupA and shows root.
            if (!pageStack.isEmpty() && pageStack.size() == 1) {
                if (view != null) {
                    view.goBack();
                }
            } else if (!pageStack.isEmpty() && pageStack.size() == 2 && pageStack.peek().isSearching()) {
                if (view != null) {
                    view.goBack();
                }
            } else {
                popPage(true);
            }
        } else {
            Log.e(TAG, "onBack(), mPageInfoStack is null");
        }
    }

    private void popPage(boolean isBack) {
        if (pageStack != null && !pageStack.isEmpty()) {
            // When backing out of a search, the search page and the page beneath it are both
            // removed.
            if (pageStack.peek().isSearching() && isBack) {
                pageStack.pop();
            }
            pageStack.pop();
            if (view != null) {
                boolean isRoot = (pageStack.size() == 1);
                view.showData(pageStack.peek(), isRoot);
            }
        }
    }

    @Override
    public void selectItem(SortableItem info) {
        // Selection goes out as request 102 and deselection as 103; the fragment hears back only
        // through request 104.
        TaggedRequest event = new TaggedRequest(info, 102);
        BusProvider.getBus().post(event);
    }

    @Override
    public void deselectItem(SortableItem info) {
        TaggedRequest event = new TaggedRequest(info, 103);
        BusProvider.getBus().post(event);
    }

    @Override
    public void callContact(SortableItem info) {
        // Only items that wrap a Contact start a call.
        if (view != null && info != null && info.getObject() instanceof Contact) {
            view.startCall((Contact) info.getObject());
        }
    }

    @Subscribe
    public void onSubscribeEvent(TaggedRequest event) {
        int id = event.getId();
        switch (id) {
            // Request 104 passes its item to the view for a selection redraw; all other ids are
            // ignored.
            case 104:
                SortableItem info = (SortableItem) event.getSource();
                if (view != null) {
                    view.selectItem(info);
                }
                break;
            default:
                break;
        }
    }
}
