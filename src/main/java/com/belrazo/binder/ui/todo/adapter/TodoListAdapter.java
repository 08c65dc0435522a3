package com.belrazo.binder.ui.todo.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.Todo2;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.base.FilterableDynamicArrayAdapter;
import com.belrazo.binder.ui.todo.adapter.TodoListFragment.SortType;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.util.ViewRecycler;
import com.belrazo.binder.ui.vo.SortableItem;
import com.belrazo.binder.ui.widget.MXAvatarImageView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

public class TodoListAdapter extends FilterableDynamicArrayAdapter<Todo2> implements Filterable {

    private static final String TAG = TodoListAdapter.class.getSimpleName();
    private final LayoutInflater inflater;
    /**
     * Task rows in display order, rebuilt from the sorted items by rebuildVisibleTasks. It stays
     * empty when isList is false, and labelHeadings does too, so such an adapter reports no rows.
     */
    private final List<Todo2> visibleTasks;
    private final Context context;
    private boolean showLabels,
            showDates;
    /**
     * When false, rebuildVisibleTasks and rebuildLabels both leave their collections empty.
     */
    private boolean isList;
    private int filterId;
    private boolean dragDisabled = false;
    /**
     * Set through setCanReorder, and canDrag requires it.
     */
    private boolean canReorder = false;
    /**
     * Chooses the ordering inside each completion group of taskComparator. moveItem sets it back
     * to CUSTOMIZE.
     */
    private SortType sortType = SortType.CUSTOMIZE;
    private boolean readOnly = false;
    /**
     * Adapter position, headings counted, whose row gets the selected background. -1 means no row
     * is selected.
     */
    private int selectedPosition = -1;
    /**
     * Number of completed tasks, set by rebuildLabels. It is 0 when there are none or when isList
     * is false.
     */
    private int completedCount;
    //------------------- select all
    private final View.OnClickListener onSelectAllClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Clicking the heading toggles whether completed tasks appear as rows, which expands
            // or collapses the completed section. visibleTasks.size() is read after
            // notifyDataSetChanged has rebuilt it, so on expanding the reported count already
            // includes the completed tasks.
            selectAll = !selectAll;
            notifyDataSetChanged();

            if (selectAll) {
                if (taskActionListener != null) {
                    taskActionListener.onCountChanged(visibleTasks.size());
                }
            }
        }
    };
    /**
     * May be null. Every callback site in this class checks it first.
     */
    private OnTaskActionListener taskActionListener = null;
    /**
     * When false, only open tasks are rows, but the heading still shows the completed count. When
     * true, the completed tasks follow the heading.
     */
    private boolean selectAll = false;
    /**
     * The tag holds the position in visibleTasks, but the task is looked up in items. The two
     * agree: visibleTasks keeps the sorted order of items, open tasks come first in both, and with
     * selectAll on the two lists are equal. The bounds check drops clicks whose stored position
     * falls outside items.
     */
    private final View.OnClickListener checkChangeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            boolean isChecked = ((CompoundButton) view).isChecked();
            int position = (Integer) view.getTag();

            if (taskActionListener != null) {
                if (position >= 0 && position < items.size()) {
                    taskActionListener.onTaskChecked(items.get(position), isChecked);
                }
                // A completed task is sorted into the completed section, so its adapter position
                // changes and the old highlight would land on some other row. Nothing redraws
                // here.
                if (isChecked) {
                    selectedPosition = -1;
                }
            }
        }
    };
    /**
     * Uses the same tag-to-items lookup as the check listener and only reports the new starred
     * state.
     */
    private final View.OnClickListener starChangeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            boolean isChecked = ((CompoundButton) view).isChecked();
            int position = (Integer) view.getTag();

            if (taskActionListener != null) {
                if (position >= 0 && position < items.size()) {
                    taskActionListener.onTaskStarred(items.get(position), isChecked);
                }
            }
        }
    };
    /**
     * Completed tasks always sort after open ones. Within each group sortType picks the key, and
     * most ties fall back to compareByCreatedTime.
     */
    private Comparator<Todo2> taskComparator = new Comparator<Todo2>() {
        @Override
        public int compare(Todo2 task, Todo2 task2) {
            return compareTodos(task, task2);
        }

        public int compareTodos(Todo2 lhs, Todo2 rhs) {
            if (lhs.isCompleted() != rhs.isCompleted()) {
                if (lhs.isCompleted()) {
                    return 1; // completed should be after enabled
                } else {
                    return -1;
                }
            } else {
                switch (sortType) {
                    case PRIORITY:
                        // Marked tasks come first. Marked is the state the star checkbox shows.
                        if (lhs.isMarked() != rhs.isMarked()) {
                            if (lhs.isMarked()) {
                                return -1;
                            } else {
                                return 1;
                            }
                        } else {
                            return compareByCreatedTime(lhs, rhs);
                        }
                    case DUE_DATE:
                        // A due date of 0 means none, and such tasks go last. Among dated tasks
                        // the later date sorts first. For example, due 500 against due 300 gives
                        // -1, so the 500 task leads, and due 300 against 0 gives -1.
                        if (lhs.getDueDate() != rhs.getDueDate()) {
                            long lDuDate = lhs.getDueDate();
                            long rDuDate = rhs.getDueDate();
                            if (lDuDate != 0) {
                                if (rDuDate != 0) {
                                    if (lDuDate > rDuDate) {
                                        return -1;
                                    } else if (lDuDate == rDuDate) {
                                        return 0;
                                    } else {
                                        return 1;
                                    }
                                } else {
                                    return -1;
                                }

                            } else {
                                return 1;
                            }
                        } else {
                            return compareByCreatedTime(lhs, rhs);
                        }
                    case ALPHABETICALLY:
                        // Names that differ only in case count as equal and go to the created-time
                        // tie-break.
                        if (!lhs.getName().equalsIgnoreCase(rhs.getName())) {
                            return lhs.getName().compareToIgnoreCase(rhs.getName());
                        } else {
                            return compareByCreatedTime(lhs, rhs);
                        }
                    case ASSIGNEE:
                        // Assignees are compared as references first. A task without an assignee
                        // goes after one with an assignee, and two assigned tasks are ordered by
                        // display name, ignoring case.
                        if (lhs.getAssignee() != rhs.getAssignee()) {
                            if (lhs.getAssignee() != null) {
                                if (rhs.getAssignee() != null) {
                                    return lhs.getAssignee().getDisplayName()
                                            .compareToIgnoreCase(rhs.getAssignee().getDisplayName());
                                } else {
                                    return -1;
                                }
                            } else {
                                return 1;
                            }
                        } else {
                            return compareByCreatedTime(lhs, rhs);
                        }
                    case CUSTOMIZE:
                        // Ascending order number.
                        if (lhs.getOrderNumber() != rhs.getOrderNumber()) {
                            if (lhs.getOrderNumber() < rhs.getOrderNumber()) {
                                return -1;
                            } else {
                                return 1;
                            }
                        } else {
                            return compareByCreatedTime(lhs, rhs);
                        }
                    // Same ordering as PRIORITY, for any SortType constant not listed above.
                    default:
                        if (lhs.isMarked() != rhs.isMarked()) {
                            if (lhs.isMarked()) {
                                return -1;
                            } else {
                                return 1;
                            }
                        } else {
                            return compareByCreatedTime(lhs, rhs);
                        }
                }
            }
        }

        // The larger created time sorts first. For example, times 200 and 100 give -1, so the 200
        // task is placed first.
        private int compareByCreatedTime(Todo2 lhs, Todo2 rhs) {
            return lhs.getCreatedTime() == rhs.getCreatedTime() ? 0 :
                    lhs.getCreatedTime() > rhs.getCreatedTime() ? -1 : 1;
        }
    };
    /**
     * performFiltering runs on the Filter's worker thread and publishResults runs on the main
     * thread.
     */
    private Filter taskFilter = new Filter() {

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
            // items is replaced here on the main thread. Goes through the overridden
            // notifyDataSetChanged, so filtered items are re-sorted and headings rebuilt.
            synchronized (items) {
                items.clear();
                items.addAll((List<Todo2>) results.values);
            }
            notifyDataSetChanged();
        }

        @Override
        protected FilterResults performFiltering(CharSequence orig) {

            final FilterResults results = new FilterResults();

            // Collects matches from allItems into a new list under the same lock
            // notifyDataSetChanged uses. items is left alone until publishResults.
            List<Todo2> filtered = new ArrayList<Todo2>();
            synchronized (items) {
                for (int i = 0; i < allItems.size(); i++) {
                    Todo2 binderTodo = allItems.get(i);
                    // Reads from allItems rather than items, so each query searches the full set
                    // instead of narrowing the previous result.
                    if (matchesQuery(binderTodo, orig.toString())) {
                        filtered.add(binderTodo);
                    }
                }
            }
            results.count = filtered.size();
            results.values = filtered;

            return results;
        }

    };
    private int hiddenCount;
    /**
     * Heading rows keyed by adapter position. Each value is a pair of texts, of which bindView
     * shows the first. rebuildLabels adds at most one entry.
     */
    private TreeMap<Integer, Pair<String, String>> labelHeadings;

    /**
     * Falls back to the application context when none is given, and passes that same context to
     * the base class and keeps it for inflating and resources. It runs the same sort-and-rebuild
     * sequence as notifyDataSetChanged, without the lock or the base notification.
     */
    public TodoListAdapter(Context context, boolean isList, int filterId, OnTaskActionListener listener) {

        super(context != null ? context : BinderAppDelegate.getAppContext());
        this.context = context != null ? context : BinderAppDelegate.getAppContext();
        this.showLabels = false;
        this.showDates = false;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.visibleTasks = new ArrayList<Todo2>();
        this.isList = isList;
        this.filterId = filterId;
        this.taskActionListener = listener;
        this.completedCount = 0;
        this.hiddenCount = 0;
        this.labelHeadings = new TreeMap<Integer, Pair<String, String>>();
        sort();
        rebuildVisibleTasks();
        rebuildLabels();
    }

    /**
     * The base class's matching hook, using the same rule as taskFilter.
     */
    @Override
    public boolean matches(Todo2 item, String query) {
        return matchesQuery(item, query);
    }

    /**
     * Returns null for a heading position, because it goes through getTodoAt.
     */
    @Override
    public Todo2 getItem(int position) {
        return getTodoAt(position);
    }

    /**
     * Takes an adapter position with headings counted, which is what bindView compares against.
     */
    public void setSelectedPosition(int itemPosition) {
        selectedPosition = itemPosition;
        notifyDataSetChanged();
    }

    /**
     * Takes effect on the next bind. Nothing is redrawn here.
     */
    public void setReadOnly(boolean isReadOnly) {
        this.readOnly = isReadOnly;
    }

    /**
     * Must run after sort(). Open tasks keep the order they have in items, which the click
     * listeners' index lookup depends on.
     */
    public void rebuildVisibleTasks() {
        visibleTasks.clear();

        if (isList) {
            // With selectAll on, completed tasks become rows as well, after the open ones.
            if (selectAll) {
                visibleTasks.addAll(items);
            } else {
                for (Todo2 task : items) {
                    if (task != null) {
                        if (!task.isCompleted()) {
                            visibleTasks.add(task);
                        }
                    }
                }
            }
        }
    }

    /**
     * Keys the heading at the index of the first completed task. That index equals the heading's
     * adapter position because only open tasks, and no other heading, come before it.
     */
    public void rebuildLabels() {
        labelHeadings.clear();

        completedCount = 0;

        //add a completed label?
        int size = 0;
        if (isList) {
            size = items.size();
        }
        // The heading key does not depend on selectAll. With selectAll off, the heading comes
        // right after the open tasks and is the last row.
        for (int i = 0; i < size; i++) {
            if (items.get(i).isCompleted()) {
                // Only works because sort() has already placed every completed task after all
                // open ones, so the first completed index splits the list. With 10 items and the
                // first completed at 7, completedCount is 3 and the heading is keyed at adapter
                // position 7, right after the 7 open tasks.
                completedCount = size - i;
                Resources r = context.getResources();
                String label = r.getQuantityString(R.plurals.label_completed_tasks_heading,
                        completedCount, completedCount);
                labelHeadings.put(i, new Pair<String, String>(label, label));
                break;
            }
        }
    }

    public int getCompletedCount() {
        return completedCount;
    }

    /**
     * Case-insensitive substring test on the task name. For example, constraint "BUY" matches "buy
     * milk". Tasks with a null or empty name never match.
     */
    public boolean matchesQuery(Todo2 object, String constraint) {
        Todo2 task = object;
        String name = task.getName();

        if (TextUtils.isEmpty(name)) {
            return false;
        }
        return name.toLowerCase().contains(constraint.toLowerCase());
    }

    /**
     * Supplies taskComparator to the base class.
     */
    @Override
    protected Comparator<? super Todo2> getComparator() {
        return taskComparator;
    }

    /**
     * Rows are the visible tasks plus the headings. For example, 7 open and 3 completed with
     * selectAll off gives 7 + 1 = 8.
     */
    @Override
    public int getCount() {
        return visibleTasks.size() + labelHeadings.size();
    }

    /**
     * Maps an adapter position to a task in visibleTasks, or returns null for a heading. With the
     * heading at 7 and selectAll on, position 9 maps to data position 8.
     */
    public Todo2 getTodoAt(int position) {
        if (labelHeadings.containsKey(position)) { //labels
            return null;
        }

        return visibleTasks.get(toDataPosition(position));
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * 2 marks a heading row and 0 a task row. newView and bindView switch on these same values.
     */
    @Override
    public int getItemViewType(int position) {
        if (labelHeadings.containsKey(position)) {
            return 2;
        }

        return 0;
    }

    /**
     * Subtracts the number of headings keyed at or before the position. For a heading position
     * this also counts that heading (heading at 7 gives 6 for position 7), so callers test for
     * headings first.
     */
    public int toDataPosition(int position) {
        int dataPosition = position;
        int headingsBelowTheDataPosition = 0;
        int headingCount = labelHeadings.size();
        if (headingCount > 0) {
            for (int i : labelHeadings.keySet()) {
                if (i <= dataPosition) {
                    headingsBelowTheDataPosition++;
                }
            }
        }

        return dataPosition - headingsBelowTheDataPosition;
    }

    /**
     * The selection background applies only to task rows. Most view properties are set in both
     * branches of each test, because recycled views keep state from the row they showed before.
     */
    @Override
    protected void bindView(View view, Context context, int position) {
        TaskViewHolder viewHolder;
        int TYPE = getItemViewType(position);
        LabelViewHolder labelViewHolder;
        if (TYPE != 2) {
            if (position == selectedPosition) {
                view.setBackgroundColor(context.getResources().getColor(R.color.list_cell_selected));
            } else {
                view.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        switch (TYPE) {
            case 0:

                viewHolder = null;
                if (view.getTag() instanceof TaskViewHolder) {
                    viewHolder = (TaskViewHolder) view.getTag();
                }
                if (viewHolder != null) {
                    Todo2 binderTodo = getTodoAt(position);
                    if (binderTodo != null) {
                        int dataPosition = toDataPosition(position);
                        // The listeners receive the data position, not the adapter position.
                        viewHolder.checkBox.setTag(dataPosition);
                        viewHolder.starCheckBox.setTag(dataPosition);

                        boolean isCompleted = binderTodo.isCompleted();
                        viewHolder.checkBox.setChecked(isCompleted);
                        // Completed tasks cannot be starred. Read-only disables the star and the
                        // checkbox whatever the task's state.
                        viewHolder.starCheckBox.setClickable(!isCompleted);
                        if (readOnly) {
                            viewHolder.starCheckBox.setEnabled(false);
                        } else {
                            viewHolder.starCheckBox.setEnabled(!isCompleted);
                        }
                        viewHolder.starCheckBox.setChecked(binderTodo.isMarked());
                        viewHolder.checkBox.setEnabled(!readOnly);

                        String binderTodoName = binderTodo.getName();
                        if (TextUtils.isEmpty(binderTodoName)) {
                            viewHolder.titleView.setText(R.string.Unknown);
                        } else {
                            viewHolder.titleView.setText(binderTodoName);
                        }

                        if (isCompleted) {
                            viewHolder.titleView.setTextColor(BinderAppDelegate.getColor(R.color.textview_text_disabled));
                        } else {
                            viewHolder.titleView.setTextColor(BinderAppDelegate.getColor(R.color.text_tasklist_title));
                        }

                        if (binderTodo.getDueDate() == 0) // no duedate
                        {
                            viewHolder.subtitleView.setVisibility(View.GONE);
                        } else {
                            viewHolder.subtitleView.setVisibility(View.VISIBLE);
                        }

                        if (binderTodo.hasReferences()) {
                            viewHolder.attachmentIcon.setVisibility(View.GONE);
                        } else {
                            viewHolder.attachmentIcon.setVisibility(View.VISIBLE);
                        }

                        if (binderTodo.getCommentCount() <= 0) {
                            viewHolder.commentIcon.setVisibility(View.GONE);
                        } else {
                            viewHolder.commentIcon.setVisibility(View.VISIBLE);
                            viewHolder.commentIcon.setEnabled(!isCompleted);
                        }

                        // 0 means no due date. Otherwise the date is shown relative to now and
                        // coloured by getDueDateColor.
                        long duedate = binderTodo.getDueDate();
                        if (duedate == 0) {
                            viewHolder.subtitleView.setVisibility(View.GONE);
                        } else {
                            viewHolder.subtitleView.setText(UiUtils.formatRelativeDate(
                                    BinderAppDelegate
                                            .getAppContext(), duedate));
                            int color = getDueDateColor(duedate);
                            viewHolder.subtitleView.setTextColor(color);
                        }

                        if (binderTodo.hasReferences()) {
                            viewHolder.attachmentIcon.setVisibility(View.VISIBLE);
                            viewHolder.attachmentIcon.setEnabled(!isCompleted);
                        } else {
                            viewHolder.attachmentIcon.setVisibility(View.GONE);
                        }
                        BinderMember assignee = binderTodo.getAssignee();
                        // An assignee with an empty item id is treated as no assignee. Team
                        // assignees get a fixed team picture, and others get their picture and
                        // full name.
                        if (assignee != null && !TextUtils.isEmpty(assignee.getItemId())) {
                            if (assignee.isTeam()) {
                                viewHolder.assigneeAvatar
                                        .setAvatarPictureResource(R.drawable.mx_team_avatar);
                            } else {
                                String avatarThumb = assignee.getPicture();
                                viewHolder.assigneeAvatar.setAvatar(avatarThumb,
                                        SortableItem.getFullName(assignee));
                            }
                            viewHolder.assigneeAvatar.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.assigneeAvatar.setAvatarPictureResource(0);
                            viewHolder.assigneeAvatar.setVisibility(View.GONE);
                        }


                        // The strike-through flag is OR-ed in or masked out rather than assigned,
                        // so the view's other paint flags are kept.
                        if (isCompleted) {
                            viewHolder.titleView
                                    .setPaintFlags(viewHolder.titleView.getPaintFlags()
                                            | Paint.STRIKE_THRU_TEXT_FLAG);
                        } else {
                            viewHolder.titleView
                                    .setPaintFlags(viewHolder.titleView.getPaintFlags()
                                            & ~Paint.STRIKE_THRU_TEXT_FLAG);
                        }

                        // Completed rows are disabled as a whole.
                        view.setEnabled(!isCompleted);
                    }
                }
                break;

            // Heading row. In list mode, clicking the section toggles selectAll, and the indicator
            // checkbox mirrors its current state.
            case 2:
                labelViewHolder = null;
                if (view.getTag() instanceof LabelViewHolder) {
                    labelViewHolder = (LabelViewHolder) view.getTag();
                }

                if (labelHeadings.get(position) != null && labelViewHolder != null) {
                    labelViewHolder.labelView.setText(labelHeadings.get(position).first);

                    if (isList) {
                        labelViewHolder.sectionView.setOnClickListener(onSelectAllClickListener);
                        labelViewHolder.indicatorCheckBox.setChecked(selectAll);
                    }
                }
                break;

            default:
                break;
        }

    }

    /**
     * Inflates a layout by view type and keeps a holder in the tag for bindView. Only task rows
     * are registered with ViewRecycler.
     */
    @Override
    protected View newView(Context context, int position, ViewGroup parent, int resource) {
        View view = null;

        int TYPE = getItemViewType(position);

        switch (TYPE) {
            case 0:
                view = inflater.inflate(R.layout.task_listitem, null);
                TaskViewHolder viewHolder = new TaskViewHolder(
                        view, checkChangeListener, starChangeListener);
                view.setTag(viewHolder);
                ViewRecycler.trackView(this, view);
                break;

            case 2:
                view = inflater.inflate(R.layout.task_label_listitem, parent, false);
                LabelViewHolder labelViewHolder = new LabelViewHolder(view);
                view.setTag(labelViewHolder);
                break;

            default:
                break;
        }

        return view;
    }

    /**
     * ListView requires every getItemViewType value to be below this count, so 3 covers the values
     * 0 and 2.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * Uses text_overdue_red only for a date that is in the past and not today. Earlier today, and
     * any future date, gets text_taskdetails_blue_text. For example, a due time two hours ago
     * today is blue, and yesterday is red.
     */
    private int getDueDateColor(long date) {
        return !DateUtils.isToday(date) && date < System.currentTimeMillis()
                ? context.getResources().getColor(R.color.text_overdue_red)
                : context.getResources().getColor(R.color.text_taskdetails_blue_text);

    }

    /**
     * The order matters: sorting comes first because both rebuilds read the sorted items, and
     * getCount reads the rebuilt collections. Holding the items lock keeps taskFilter's scan,
     * which takes the same lock, from running in the middle of a rebuild.
     */
    @Override
    public void notifyDataSetChanged() {
        synchronized (items) {
            sort();
            rebuildVisibleTasks();
            rebuildLabels();
        }

        super.notifyDataSetChanged();
    }

    /**
     * setSortType alone only stores the type. This method also re-sorts and redraws.
     */
    public void changeSortType(SortType type) {
        setSortType(type);
        notifyDataSetChanged();
    }

    public void setSortType(SortType type) {
        sortType = type;
    }

    /**
     * Yields the open task count by removing the heading and, when the section is expanded, the
     * completed rows. With 7 open and 3 completed, off gives 8 - 1 = 7 and on gives 11 - 3 - 1 =
     * 7. With no completed tasks there is no heading, so getCount already equals the task count.
     */
    public int getTaskCount() {
        return getCompletedCount() == 0 ? getCount() : (selectAll ? getCount() - getCompletedCount()
                - 1 : getCount() - 1);
    }

    @Override
    public void filter(String constraint) {
        super.filter(constraint);
    }

    /**
     * Returns the live items list itself. Rows do not reflect changes to it until
     * notifyDataSetChanged rebuilds visibleTasks.
     */
    public List<Todo2> getTasks() {
        return this.items;
    }

    public void setCanReorder(boolean canReorder) {
        this.canReorder = canReorder;
    }

    /**
     * Sets CUSTOMIZE without re-sorting and reports the moved task together with the task it will
     * precede, or null when it is dropped last. When moving down, the tasks in between shift up,
     * so for 7 open tasks moving 2 to 5 reports items[6], while moving 5 to 2 reports items[2].
     */
    public void moveItem(int oldPosition, int newPosition) {
        sortType = SortType.CUSTOMIZE;
        if (items.size() > 0 && oldPosition >= 0 && oldPosition < getTaskCount() && newPosition >= 0
                && newPosition < getTaskCount()) {
            Todo2 moving = items.get(oldPosition);
            int nextPosition = newPosition > oldPosition ? newPosition + 1 : newPosition;
            Todo2 next = newPosition < (getTaskCount() - 1) ? items.get(nextPosition) : null;
            if (taskActionListener != null) {
                taskActionListener.onTaskMoved(moving, next);
            }
        }
    }

    /**
     * Only open tasks can be dragged, and only while reordering is allowed. Headings return false
     * because getTodoAt gives null for them.
     */
    public boolean canDrag(int position) {
        Todo2 task = getTodoAt(position);
        return task != null && canReorder && !task.isCompleted() && !dragDisabled;
    }

    @Override
    public Filter getFilter() {
        return taskFilter;
    }

    /**
     * Views of a heading row, looked up once when newView inflates it.
     */
    static class LabelViewHolder {
        public View sectionView;
        public TextView labelView;
        public CheckBox indicatorCheckBox;

        public LabelViewHolder(View view) {
            this.sectionView = view.findViewById(R.id.task_label_section);
            this.labelView = (TextView) view.findViewById(R.id.task_label);
            this.indicatorCheckBox = (CheckBox) view.findViewById(R.id.task_label_indicator);
        }
    }

    /**
     * Listeners are attached once here. At click time each row is identified by the tag bindView
     * sets, so recycled views need no new listeners.
     */
    static class TaskViewHolder {
        public CheckBox checkBox,
                starCheckBox;
        public TextView titleView, subtitleView;
        public ImageView attachmentIcon,
                commentIcon,
                dragHandle;
        public MXAvatarImageView assigneeAvatar;
        public RelativeLayout mainLayout;

        public TaskViewHolder(View view, View.OnClickListener checkListener,
                              View.OnClickListener starListener) {
            checkBox = (CheckBox) view
                    .findViewById(R.id.task_checkbox);
            starCheckBox = (CheckBox) view.findViewById(R.id.task_starred_checkbox);
            titleView = (TextView) view.findViewById(R.id.task_title_textview);
            subtitleView = (TextView) view.findViewById(R.id.task_subtitle_textview);
            attachmentIcon = (ImageView) view.findViewById(R.id.task_attachment_imageview);
            commentIcon = (ImageView) view.findViewById(R.id.task_comment_imageview);
            assigneeAvatar = (MXAvatarImageView) view.findViewById(R.id.task_assign_placeholder);
            checkBox.setOnClickListener(checkListener);
            starCheckBox.setOnClickListener(starListener);
            dragHandle = (ImageView) view.findViewById(R.id.drag_move_imageview);
            mainLayout = (RelativeLayout) view.findViewById(R.id.main_relative_layout);
        }
    }

    /**
     * onCountChanged receives the full row count when the completed section expands. onTaskMoved's
     * second argument is null when the task is moved to the end.
     */
    public interface OnTaskActionListener {
        public void onCountChanged(int allTasksCount);

        public void onTaskMoved(Todo2 moving, Todo2 to);

        public void onTaskChecked(Todo2 task, boolean isChecked);

        public void onTaskStarred(Todo2 task, boolean isStarred);
    }


}
