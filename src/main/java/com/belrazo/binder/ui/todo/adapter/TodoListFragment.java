package com.belrazo.binder.ui.todo.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Todo2;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.ui.base.PresenterSupportFragment;
import com.belrazo.binder.ui.todo.detail.TodoDetailFragment.TodoLoadListener;
import com.belrazo.binder.ui.util.ClipboardUtils;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.vo.UserBinderViewItem;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class TodoListFragment extends PresenterSupportFragment<TodoListPresenter> implements
        TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener, PopupMenu.OnMenuItemClickListener,
        TodoListAdapter.OnTaskActionListener, TodoListView {

    private static final String TAG = TodoListFragment.class.getSimpleName();
    private TodoListAdapter todoAdapter;
    private EditText searchEditText = null;
    /**
     * Set by onItemClick to the last tapped task.
     */
    private Todo2 selectedTodo;
    /**
     * May stay null, in which case showTodoDetail does nothing.
     */
    private TodoLoadListener openTodoListener;
    /**
     * CUSTOMIZE stands for the user's manual order; the sort menu and drops change it.
     */
    private SortType sortType = SortType.CUSTOMIZE;

    private Handler handler = new Handler();
    private Userboard binder;

    /**
     * Called when a drag ends; nothing happens if the item lands where it started or the adapter
     * does not exist yet. When another sort is active, sortType is first reset to CUSTOMIZE and
     * applyCustomOrder rebuilds the adapter's contents, so moveItem works on the rebuilt list.
     */
    private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            if (from != to && todoAdapter != null) {
                if (to > from) {
                    int shiftedTo = to + 1;
                }
                if (sortType != SortType.CUSTOMIZE) {
                    sortType = SortType.CUSTOMIZE;
                    applyCustomOrder();
                    todoAdapter.moveItem(from, to);
                } else {
                    todoAdapter.moveItem(from, to);
                }
            }
        }
    };

    /**
     * Forwards the adapter's checkbox callback to the presenter; the fragment does not change the
     * item itself.
     */
    @Override
    public void onTaskChecked(Todo2 task, boolean checked) {
        presenter.setTaskChecked(task, checked);
    }

    @Override
    public void onTaskStarred(Todo2 task, boolean checked) {
        presenter.setTaskFlagged(task, checked);
    }

    /**
     * Scrolls the list so the given position is selected.
     */
    @Override
    public void onCountChanged(int position) {
        getListView().setSelection(position);
    }

    /**
     * Passes the moved task and the task given as its successor to the presenter, which persists
     * the new order.
     */
    @Override
    public void onTaskMoved(Todo2 moveTodo, Todo2 nextTodo) {
        presenter.reorderTodo(moveTodo, nextTodo);
    }

    /**
     * Each value matches the item order and index in the sort popup: onMenuItemClick maps
     * menuItem.getOrder() through fromValue, and onClick checks menus.getItem(getValue()).
     */
    public enum SortType {
        PRIORITY(0), DUE_DATE(1), ALPHABETICALLY(2), ASSIGNEE(3), CUSTOMIZE(4);

        private int value;

        SortType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Linear scan over the constants; an unknown value such as 9 falls back to CUSTOMIZE
         * rather than null.
         */
        public static SortType fromValue(int index) {
            SortType[] sortTypes = SortType.values();
            for (SortType sortType : sortTypes) {
                if (sortType.value == index) {
                    return sortType;
                }
            }
            return CUSTOMIZE;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter lives as long as the fragment and is attached to the list later; the
        // fragment registers itself as its task action listener.
        todoAdapter = new TodoListAdapter(getActivity(), true, 0, this);
        todoAdapter.setCanReorder(true);
        binder = null;
        // The board comes from a Parceler-wrapped "UserBinderVO" argument; if it is absent, binder
        // stays null.
        if (getArguments() != null && getArguments().getParcelable("UserBinderVO") != null) {
            binder = ((UserBinderViewItem) Parcels.unwrap(getArguments().getParcelable(
                    "UserBinderVO"))).toUserBinder();
        }
        if (binder == null) {
            presenter = new TodoListPresenterImpl();
        } else {
            presenter = new TodoListPresenterImpl2();
            todoAdapter.setReadOnly(!binder.hasFullAccess());
        }
        // init receives null when no board argument was given.
        presenter.init(binder);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Defaults to true when there are no arguments or the key is missing.
     */
    private boolean isLazyLoadingEnabled() {
        boolean enabled = true;
        if (getArguments() != null) {
            enabled = getArguments().getBoolean("lazy_loading_enabled", true);
        }
        return enabled;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // contentView is a field of the base class.
        contentView = inflater.inflate(R.layout.fragment_board_task_list, container, false);
        return contentView;
    }

    /**
     * Limits where drags may start and clamps the floating row so it stays on its own side of the
     * row at index getTaskCount(). position records the row being dragged so onDragFloatView knows
     * which side applies.
     */
    public class TodoDragController extends DragSortController {

        private int position;
        /**
         * Stays -1 until the first onDragFloatView call records the float view's height.
         */
        private int floatViewHeight = -1;

        DragSortListView listView;

        public TodoDragController(DragSortListView dslv) {
            super(dslv);
            listView = dslv;
        }

        @Override
        public int startDragPosition(MotionEvent ev) {
            // Returning -1 stops the drag. For example, with 5 tasks a touch on row 5 returns -1.
            int res = super.dragHandleHitPosition(ev);
            if (res == todoAdapter.getTaskCount()) {
                res = -1;
            } else {
                int width = listView.getWidth();
                // Touches at or beyond the list's right edge do not start a drag.
                if ((int) ev.getX() >= width) {
                    res = -1;
                }
            }
            return res;
        }

        @Override
        public View onCreateFloatView(int position) {
            this.position = position;
            // Returning null when the adapter says the row cannot be dragged means no float view
            // is created.
            return !todoAdapter.canDrag(position)?null:super.onCreateFloatView(position);
        }

        /**
         * Nothing is released here.
         */
        @Override
        public void onDestroyFloatView(View floatView) {
            // Nothing to release.
        }

        @Override
        public void onDragFloatView(View floatView, Point floatPoint, Point touchPoint) {
            int first = listView.getFirstVisiblePosition();
            int lvDivHeight = listView.getDividerHeight();

            if (floatViewHeight == -1) {
                floatViewHeight = floatView.getHeight();
            }
            // The row at index getTaskCount() is converted to a child index by subtracting the
            // first visible position. It is null when that row is off screen, and then no clamping
            // happens.
            View div = listView.getChildAt(todoAdapter.getTaskCount() - first);

            if (div != null) {
                // Rows dragged from below that boundary cannot float above its bottom plus the
                // divider. Rows from above cannot sink past its top minus the divider and the
                // float height. For example, top 400, divider 2 and height 60 give a limit of 338,
                // so y 350 becomes 338.
                if (position > todoAdapter.getTaskCount()) {
                    int limit = div.getBottom() + lvDivHeight;

                    if (floatPoint.y < limit) {
                        floatPoint.y = limit;
                    }
                } else {

                    int limit = div.getTop() - lvDivHeight - floatView.getHeight();

                    if (floatPoint.y > limit) {
                        floatPoint.y = limit;
                    }
                }
            }
        }
    }

    /**
     * Drags start on a long press of the R.id.main_relative_layout handle, with the selected-cell
     * color as the float background.
     */
    public DragSortController createDragController(DragSortListView dslv) {
        DragSortController controller = new TodoDragController(dslv);
        controller.setDragHandleId(R.id.main_relative_layout);
        controller.setSortEnabled(true);
        controller.setBackgroundColor(getResources().getColor(R.color.list_cell_selected));
        controller.setDragInitMode(DragSortController.ON_LONG_PRESS);

        return controller;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only full-access boards get the empty view shown and registered.
        if(binder!=null && binder.hasFullAccess()) {
            RelativeLayout empty_view = (RelativeLayout) view.findViewById(R.id.empty_view);
            empty_view.setVisibility(View.VISIBLE);
            getListView().setEmptyView(empty_view);
        }
        getListView().setOnItemClickListener(this);

        ((DragSortListView) getListView()).setDropListener(dropListener);
        // The same controller is both float view manager and touch listener, so it sees the
        // touches whose drag positions it decides.
        DragSortController controller = createDragController(
                (DragSortListView) getListView());
        ((DragSortListView) getListView()).setFloatViewManager(controller);
        ((DragSortListView) getListView()).setOnTouchListener(controller);
        ((DragSortListView) getListView()).setDragEnabled(true);

        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any scroll movement hides the keyboard opened by the search field.
                if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    UiUtils2.hideSoftKeyboard(getActivity(), searchEditText);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });

        searchEditText = (EditText) view.findViewById(R.id.et_search);
        searchEditText.addTextChangedListener(this);
        // If the page is already visible, attach now; otherwise setUserVisibleHint attaches it
        // later.
        if (super.getUserVisibleHint()) {
            attachAdapter();
        }
        presenter.attachView(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        getListView().requestFocus();
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // The item's order picks the sort type through fromValue; returning false leaves the click
        // unconsumed.
        sortType = SortType.fromValue(menuItem.getOrder());
        applySortType(sortType);
        return false;
    }

    private void applySortType(SortType type) {
        this.sortType = type;
        if (todoAdapter != null) {
            todoAdapter.setSortType(type);
        }
    }

    /**
     * Only acts under lazy loading: visible pages get the adapter and hidden pages drop it.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isLazyLoadingEnabled()) {
            if (isVisibleToUser) {
                attachAdapter();
            } else {
                detachAdapter();
            }
        }
    }

    private void attachAdapter() {
        Log.d(TAG, "onVisible(), begin");
        ListAdapter adapter = getListAdapter();
        // Sets the adapter only when none is attached, so repeated visibility calls do not reset
        // the list.
        if (adapter == null) {
            super.setListAdapter(todoAdapter);
        }
        Log.d(TAG, "onVisible(), end");
    }

    private void detachAdapter() {
        Log.d(TAG, "onInvisible(), begin");
        super.setListAdapter(null);
        Log.d(TAG, "onInvisible(), end");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With eager loading, the adapter is attached once here instead of on visibility changes.
        if (!isLazyLoadingEnabled()) { // eager loading
            setListAdapter(todoAdapter);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the task from the list adapter at the clicked position, highlights it, then asks
        // the presenter to open it.
        selectedTodo = (Todo2) getListAdapter().getItem(position);
        todoAdapter.setSelectedPosition(position);
        presenter.openTodo(selectedTodo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Only group 7 items are handled here; a position past the adapter's count is consumed
        // without action.
        if (item.getGroupId() == 7) {
            AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            if (menuInfo.position >= getListAdapter().getCount()) {
                return true;
            }
            Todo2 todoItem = (Todo2) getListAdapter().getItem(menuInfo.position);
            // Order 1 copies the task name and shows a toast; other orders do nothing.
            switch (item.getOrder()) {
                case 1:
                    if (todoItem != null) {
                        ClipboardUtils.copyToClipboard(getActivity(), todoItem.getName());
                        UiUtils2.showCenteredToast(getActivity(),
                                getString(R.string.Copied_Successfully));
                    }
                    break;
                default:
                    break;
            }

        }
        return super.onContextItemSelected(item);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_sort) {
            PopupMenu popup = new PopupMenu(getActivity(), v);
            popup.setOnMenuItemClickListener(this);
            MenuInflater inflater = popup.getMenuInflater();
            Menu menus = popup.getMenu();
            inflater.inflate(R.menu.menu_todo_sort, menus);
            // Custom order has no checked entry; other types check the item at their value, for
            // example DUE_DATE checks item 1.
            if (sortType != SortType.CUSTOMIZE) {
                menus.getItem(sortType.getValue()).setChecked(true);
            }
            popup.show();

        }

    }

    /**
     * Copies the tasks into a new list before clearing the adapter, then re-adds them in that
     * order.
     */
    private void applyCustomOrder() {
        final List<Todo2> orderedTodo = new ArrayList<>();
        orderedTodo.addAll(todoAdapter.getTasks());
        todoAdapter.clear();
        todoAdapter.addAll(orderedTodo);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    /**
     * Each text change filters the adapter by the whole current text.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (todoAdapter != null) {
            todoAdapter.getFilter().filter(s.toString());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * A null list leaves the adapter empty; the list is then re-sorted and redrawn.
     */
    @Override
    public void setTodoList(List<Todo2> todoList) {
        todoAdapter.clear();
        if (todoList != null) {
            todoAdapter.addAll(todoList);
        }
        todoAdapter.sort();
        todoAdapter.notifyDataSetChanged();
    }

    /**
     * Null or empty lists are ignored; otherwise the new tasks are added, then the list is
     * re-sorted and redrawn.
     */
    @Override
    public void addTodos(List<Todo2> createdTodoList) {
        if (createdTodoList == null || createdTodoList.isEmpty()) {
            return;
        }

        todoAdapter.addAll(createdTodoList);
        todoAdapter.sort();
        todoAdapter.notifyDataSetChanged();
    }

    /**
     * Each updated task is removed and the whole list re-added, then the list is re-sorted, so
     * changed tasks move to their sorted place.
     */
    @Override
    public void updateTodos(List<Todo2> updatedTodoList) {
        if (updatedTodoList == null || updatedTodoList.isEmpty()) {
            return;
        }

        for(Todo2 todo : updatedTodoList) {
            todoAdapter.remove(todo);
        }
        todoAdapter.addAll(updatedTodoList);
        todoAdapter.sort();
        todoAdapter.notifyDataSetChanged();
    }

    /**
     * Removes the tasks and redraws without re-sorting.
     */
    @Override
    public void removeTodos(List<Todo2> deletedTodoList) {
        if (deletedTodoList == null || deletedTodoList.isEmpty()) {
            return;
        }

        for (Todo2 todo : deletedTodoList) {
            todoAdapter.remove(todo);
        }
        todoAdapter.notifyDataSetChanged();
    }

    public void setOnOpenTodoListener(TodoLoadListener onOpenTodoListener) {
        this.openTodoListener = onOpenTodoListener;
    }

    @Override
    public void showTodoDetail(Todo2 task) {
        if (openTodoListener != null) {
            openTodoListener.showTodo(task);
        }
    }

    /**
     * An OK result for request 256 finishes the host activity; everything else goes to the base
     * class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == 256) {
            getActivity().finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

}
