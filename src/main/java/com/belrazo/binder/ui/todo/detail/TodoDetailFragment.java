package com.belrazo.binder.ui.todo.detail;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import app.state.FragmentStateHelper;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.ChatMessage;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.Todo2;
import com.belrazo.binder.model.entity.TodoReference;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.base.ActionBarCallback;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.PresenterFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.feature2.FeatureFlags;
import com.belrazo.binder.ui.filelist.SelectFilesFragment;
import com.belrazo.binder.ui.selectbinder.ForwardBinderFragment;
import com.belrazo.binder.ui.todo.detail.activity.TaskCommentsFragment;
import com.belrazo.binder.ui.todo.detail.assignee.AssigneeListFragment;
import com.belrazo.binder.ui.todo.detail.comment.TaskCommentEditFragment;
import com.belrazo.binder.ui.util.BinderUiUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.vo.SortableItem;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.DateTimePickerListener;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.sdk.chat.ChatClientTodoEx;
import com.belrazo.util.Log;
import com.rockerhieu.emojicon.EmojiconTextView;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.londatiga.android.ActionItem;
import com.bumptech.glide.Glide;
import com.baoyz.actionsheet.ActionSheet;

/**
 * One instance handles clicks, editor actions, action sheet choices, attachment clicks and
 * presenter callbacks, so every click path shares the same fields.
 */
public class TodoDetailFragment extends PresenterFragment<TodoDetailPresenter> implements View.OnClickListener,
        TextView.OnEditorActionListener,
        ActionSheet.ActionSheetListener,
        ActionBarProvider,
        AttachmentsAdapter.FileClickListener,
        TodoDetailView {
    private static final String TAG = TodoDetailFragment.class.getSimpleName();

    /**
     * Set in onCreate from the arguments, or replaced later by showTodo; nearly every binding and
     * click path reads it.
     */
    private Todo2 todo;
    /**
     * When the fragment is re-created, onCreate skips the arguments, so these keep whatever
     * FragmentStateHelper restored just before; clearIds resets them to null.
     */
    String todoId;
    String todoObjectId;
    String binderId;
    private Binder2 binder;

    /**
     * Starts true and is replaced by binder.isOpenAccess() in onCreate and showTodo; it gates
     * editing, the context menu Delete entry and the Move option.
     */
    private boolean canWrite = true;

    private MXAvatarImageView senderAvatar;
    private TextView senderName;
    private EmojiconTextView activityDescription;
    private TextView activitiesCount;
    private TextView createDate;

    private TextView taskNote;
    private TextView deleteDescription;
    private TextView deleteTopic;
    private TextView copyOrMoveView;

    private View deleteItem;

    private CheckBox completedCheck;
    private CheckBox favoriteCheck;

    private View addComment;

    private ListView listView;

    private EditText titleEdit;
    private TextView titleText;

    private View headerView;
    private View footerView;

    private TextView dueDate;
    private TextView reminderMe;

    private MXAvatarImageView assigneeAvatar;
    private TextView assigneeName;

    private AttachmentsAdapter adapter;

    /**
     * Notified by closeDetail after any pending title edit has been committed.
     */
    private ChatClientTodoEx.TodoDetailActionListener actionListener;

    /**
     * Only reached through onCreateAnimation, and only when a non-zero animation resource is
     * supplied: onEnterStart fires when an enter animation starts, onExitEnd when an exit
     * animation ends.
     */
    public interface HideAnimationCallback {
        public void onEnterStart();

        public void onExitEnd();
    }

    public void setActionListener(ChatClientTodoEx.TodoDetailActionListener listener) {
        this.actionListener = listener;
    }

    private HideAnimationCallback hideCallback;

    /**
     * If set and its dialog is showing, onStop dismisses that dialog before the fragment stops.
     */
    protected DateTimePickerListener dateTimePickerListener;

    public interface TodoLoadListener {
        void showTodo(final Todo2 todo);
    }

    /**
     * Applies the edit rules to every view that exists; the null checks let it run before
     * onViewCreated has found the views. Most controls need canWrite and an open item. The
     * completion checkbox and the delete controls need only canWrite, so a completed item can
     * still be reopened or deleted.
     */
    private void updateEditableState() {
        if (titleText != null) {
            titleText.setEnabled(canWrite && !todo.isCompleted());
        }
        if (titleEdit != null) {
            titleEdit.setEnabled(canWrite && !todo.isCompleted());
        }
        if (assigneeAvatar != null) {
            assigneeAvatar.setEnabled(canWrite && !todo.isCompleted());
        }
        if (assigneeName != null) {
            assigneeName.setEnabled(canWrite && !todo.isCompleted());
        }
        if (reminderMe != null) {
            reminderMe.setEnabled(canWrite && !todo.isCompleted());
        }
        if (completedCheck != null) {
            completedCheck.setEnabled(canWrite);
        }
        if (favoriteCheck != null) {
            favoriteCheck.setEnabled(canWrite && !todo.isCompleted());
        }
        if (dueDate != null) {
            dueDate.setEnabled(canWrite && !todo.isCompleted());
        }
        // The adapter's read-only flag follows canWrite alone, and the notify redraws existing
        // rows with the new flag.
        if (adapter != null) {
            adapter.setReadOnly(!canWrite);
            adapter.notifyDataSetChanged();
        }
        if (deleteItem != null) {
            deleteItem.setEnabled(canWrite);
        }
        if (deleteTopic != null) {
            deleteTopic.setEnabled(canWrite);
        }
        if (deleteDescription != null) {
            deleteDescription.setEnabled(canWrite);
        }
        if (addComment != null) {
            // The add-comment control is hidden rather than disabled, so read-only users do not
            // see it.
            addComment.setVisibility(canWrite ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // State is restored before the argument check below, so a re-created fragment keeps its
        // restored ids instead of reading the arguments again.
        FragmentStateHelper.restoreInstanceState(this, savedInstanceState);
        Log.d(TAG, "onCreate");

        // The arguments are read only on first creation.
        if (savedInstanceState == null && getArguments() != null) {
            todoId = getArguments().getString("todo_id", null);
            binderId = getArguments().getString("binder_id", null);
            todoObjectId = getArguments().getString("todo_object_id", null);
        }

        if (!TextUtils.isEmpty(todoId) && binderId != null) {
            todo = new Todo2();
            todo.setItemId(todoId);
            todo.setObjectId(todoObjectId);
            binder = new Binder2();
            binder.setObjectId(binderId);
            canWrite = binder.isOpenAccess();
        }

        // The presenter is created and bound to the model here, but it is attached to the view
        // only in onViewCreated, after all fields have been found.
        presenter = new TodoDetailPresenterImpl();
        presenter.bindModel(todo);
        presenter.setStartFromTag(getStartFromTag());
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        FragmentStateHelper.saveInstanceState(this, savedInstanceState);
    }

    @Override
    public void onStop() {
        // Any open picker dialog is dismissed before the fragment stops.
        if (dateTimePickerListener != null && dateTimePickerListener.isDialogShowing()) {
            dateTimePickerListener.dismissDialog();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applies the enabled state each time the fragment returns to the foreground; it is
        // skipped when no item exists yet.
        if (todo != null) {
            updateEditableState();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_task_details, container, false);
        return rootView;
    }

    public void setHideAnimationCallback(HideAnimationCallback callback) {
        this.hideCallback = callback;
    }

    @Override
    public Animation onCreateAnimation(int transit, final boolean enter, int nextAnim) {
        // A nextAnim of zero or less means no animation resource, so null is returned and no
        // callback fires.
        Animation anim = (nextAnim <= 0) ? null : AnimationUtils.loadAnimation(getActivity(),
                nextAnim);
        if (anim != null) {
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if (enter && hideCallback != null) {
                        hideCallback.onEnterStart();
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (!enter && hideCallback != null) {
                        hideCallback.onExitEnd();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        return anim;
    }

    /**
     * All view fields are found first because presenter.attachView and showTaskDetails at the end
     * bind data into them.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        listView = (ListView) view.findViewById(R.id.details_content);
        // When a row is scrapped, any Glide load into its thumbnail is cleared, so a late image
        // cannot land on the recycled view.
        listView.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                Object tag = view.getTag();
                if (tag instanceof AttachmentsAdapter.FileViewHolder) {
                    AttachmentsAdapter.FileViewHolder holder = (AttachmentsAdapter.FileViewHolder) tag;
                    Glide.with(BinderAppDelegate.getAppContext()).clear(holder.thumbnailView);
                }
            }
        });
        listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // Group 2 / item 0 is the pair that onContextItemSelected matches; it is offered
                // only for an open item the user can write.
                if (!todo.isCompleted() && canWrite) {
                    menu.add(2, 0, 0, R.string.Delete);
                }
            }
        });

        // The header is inflated without a parent and added before setAdapter. It becomes list
        // position 0, which shifts adapter indexes by one.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.task_detailview_header, null);

        assigneeName = (TextView) headerView.findViewById(R.id.tv_set_assignee);
        assigneeAvatar = (MXAvatarImageView) headerView.findViewById(R.id.riv_assignee_avatar);
        assigneeAvatar.setBorder(1, 0xFFdddddd);
        assigneeName.setOnClickListener(this);

        dueDate = (TextView) headerView.findViewById(R.id.tv_task_due_date);
        dueDate.setOnClickListener(this);
        // Long-press offers Remove, which sends 0 as the due date; bindDueDate treats 0 as "no due
        // date" and makes the view long-clickable only while a date is set.
        dueDate.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                PopupMenu popupMenu = new PopupMenu(getContext(), dueDate);
                popupMenu.getMenu().add(R.string.Remove);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        presenter.setDueDate(0L);
                        return true;
                    }
                });
                popupMenu.show();
                return true;
            }
        });

        reminderMe = (TextView) headerView.findViewById(R.id.tv_reminder_me);
        reminderMe.setOnClickListener(this);
        // Same removal pattern for the reminder: 0 clears it, and bindReminder shows the Remind_me
        // text for 0.
        reminderMe.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                PopupMenu popupMenu = new PopupMenu(getContext(), reminderMe);
                popupMenu.getMenu().add(R.string.Remove);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        presenter.setRemindMe(0L);
                        return true;
                    }
                });
                popupMenu.show();
                return true;
            }
        });

        listView.addHeaderView(headerView);

        addComment = view.findViewById(R.id.tv_add_comment);
        addComment.setOnClickListener(this);

        View lastCommentContainer = view.findViewById(R.id.last_comment_container);
        lastCommentContainer.setOnClickListener(this);

        titleText = (TextView) view.findViewById(R.id.title_text);
        titleText.setOnClickListener(this);

        titleEdit = (EditText) view.findViewById(R.id.title_edit);
        titleEdit.setOnEditorActionListener(this);

        // listview footer view
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.task_detailview_footer, null);
        // The footer is selectable, and its position lies past the adapter's items, which the
        // range check in onContextItemSelected relies on.
        listView.addFooterView(footerView, "FOOTER", true);
        deleteDescription = (TextView) footerView.findViewById(R.id.tv_delete_description);

        deleteTopic = (TextView) footerView.findViewById(R.id.tv_delete_topic);
        deleteItem = footerView.findViewById(R.id.delete_item);
        deleteItem.setOnClickListener(this);

        taskNote = (TextView) footerView.findViewById(R.id.tv_task_note);
        taskNote.setOnClickListener(this);

        copyOrMoveView = (TextView) footerView.findViewById(R.id.tv_task_copy_or_move);
        copyOrMoveView.setOnClickListener(this);

        completedCheck = (CheckBox) view.findViewById(R.id.chk_task_completed);
        favoriteCheck = (CheckBox) view.findViewById(R.id.chk_task_favorite);
        favoriteCheck.setOnClickListener(this);
        completedCheck.setOnClickListener(this);

        senderAvatar = (MXAvatarImageView) view.findViewById(R.id.iv_sender_avatar);
        senderName = (TextView) view.findViewById(R.id.tv_sender_name);
        activityDescription = (EmojiconTextView) view.findViewById(R.id.tv_activity_description);
        createDate = (TextView) view.findViewById(R.id.tv_create_date);
        activitiesCount = (TextView) view.findViewById(R.id.tv_activities_number);

        // The adapter lives in a field, so a re-created view reuses the existing instance and its
        // items.
        if (adapter == null) {
            adapter = new AttachmentsAdapter(this);
        }

        if (listView != null) {
            listView.setAdapter(adapter);
        }
        presenter.attachView(this);
        // Binding is skipped when there is no item; showTodo binds later.
        if (todo != null) {
            showTaskDetails();
        }
        // An action sheet that the fragment manager restored under the tag set in
        // showCopyOrMoveMenu is dismissed rather than left showing.
        Fragment sheet = getFragmentManager().findFragmentByTag("action_sheet");
        if (sheet instanceof ActionSheet) {
            ((ActionSheet) sheet).dismiss();
        }
    }

    /**
     * A null feed leaves all views unchanged. An empty name or description also keeps the previous
     * text rather than clearing it.
     */
    private void showLastFeed(Feed feed) {
        if (feed != null) {
            BinderMember sender = feed.getActor();
            String path = null;
            if (sender != null) {
                path = sender.getPicture();
            }
            if (senderAvatar != null) {
                senderAvatar.setAvatar(path, SortableItem.getFullName(sender));
            }
            String name = NameUtils.getActorName(sender);
            if (!TextUtils.isEmpty(name) && senderName != null) {
                senderName.setText(name);
            }
            // For feed type 605 the text is taken from the feed's comment message; every other
            // type uses BinderUiUtils.getFeedDescription.
            if (feed.getType() == 605) {
                ChatMessage message = feed.getComment();
                if (message != null) {
                    String description = message.getText();
                    if (!TextUtils.isEmpty(description) && activityDescription != null) {
                        activityDescription.setText(description);
                    }
                }
            } else {
                String description = BinderUiUtils.getFeedDescription(feed);
                if (!TextUtils.isEmpty(description) && activityDescription != null) {
                    activityDescription.setText(description);
                }
            }
            if (createDate != null) {
                createDate.setText(UiUtils.formatRelativeDateTime(BinderAppDelegate.getAppContext(), feed.getTimestamp()));
            }
        }
    }

    @Override
    public ActionBarCallback provideActionBar(boolean isRootView) {
        // Sets the right button text to Close; onClick closes the screen when it receives the
        // btn_right_text id.
        return new ActionBarCallback() {
            @Override
            public void attachActionBar(ActionBarView actionbar) {
                actionbar.setRightText(R.string.Close);
            }
        };
    }

    /**
     * Commits any open title edit first. The calendar is seeded with the current due date, or with
     * now when none is set. Only year, month and day are replaced, so the time of day comes from
     * the seed: with no due date, the current clock time is kept.
     */
    public void showDueDatePicker() {
        if (todo == null || todo.isCompleted())
            return;

        commitTitleEdit();

        final Calendar calendar = Calendar.getInstance();
        if (todo.getDueDate() > 0) {
            calendar.setTimeInMillis(todo.getDueDate());
        }

        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                calendar.set(year, monthOfYear, dayOfMonth);
                presenter.setDueDate(calendar.getTimeInMillis());
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show(getActivity().getFragmentManager(), "Datepickerdialog");
    }

    /**
     * Chains a date dialog and then a time dialog on one shared calendar. Only hour and minute are
     * set, so seconds come from the seed: seeded from now at 10:15:42 and picking 14:30 yields
     * 14:30:42. The false argument selects 12-hour mode.
     */
    public void showReminderPicker() {
        if (todo.isCompleted())
            return;

        commitTitleEdit();

        final Calendar calendar = Calendar.getInstance();
        if (todo.getMyReminderTime() > 0) {
            calendar.setTimeInMillis(todo.getMyReminderTime());
        }
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                calendar.set(year, monthOfYear, dayOfMonth);

                TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {
                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        calendar.set(Calendar.MINUTE, minute);
                        presenter.setRemindMe(calendar.getTimeInMillis());
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
                timePickerDialog.setThemeDark(false);
                timePickerDialog.setTimeInterval(1, 5);
                timePickerDialog.show(getActivity().getFragmentManager(), "Timepickerdialog");
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show(getActivity().getFragmentManager(), "Datepickerdialog");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getGroupId() == 2) {
            int id = item.getItemId();
            switch (id) {
                case 0: {
                    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

                    // Subtracts one for the header row: the first attachment at list position 1
                    // becomes index 0. The header (-1) and the footer (count) fall outside the
                    // range and are ignored.
                    int dataPosition = info.position - 1; // The first is header
                    Log.d(TAG, "onContextItemSelected try to delete dataPostion=" + dataPosition);
                    if (dataPosition >= 0 && dataPosition < adapter.getCount()) {
                        TodoReference reference = (TodoReference) adapter.getItem(dataPosition);
                        // The chosen reference is handed to presenter.moveTodo. The method returns
                        // super's result whether or not an item matched.
                        presenter.moveTodo(reference);
                    }
                    break;
                }
                default:
                    break;
            }
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Uses the same three keys that onCreate reads, so another screen built on them can locate
     * this item and binder.
     */
    private Bundle createArgs() {
        Bundle bundle = new Bundle();
        bundle.putString("todo_id", todo.getItemId());
        bundle.putString("todo_object_id", todo.getObjectId());
        bundle.putString("binder_id", todo.getBinderId());
        return bundle;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Runs for every click, so an open title edit is saved and closed before any other action
        // proceeds.
        commitTitleEdit();
        if (R.id.btn_right_text == id) {
            closeScreen();
        } else if (R.id.tv_add_comment == id || R.id.last_comment_container == id) {
            Bundle bundle = createArgs();
            // Opening from the add-comment link asks the comments screen to show the keyboard;
            // opening from the last-comment area does not.
            if (id == R.id.tv_add_comment) {
                bundle.putBoolean("openKeyboard", true);
            } else {
                bundle.putBoolean("openKeyboard", false);
            }
            UiUtils2.startActivityWithFragmentName(getActivity(),
                    Navigator.getActivityClass(8),
                    TaskCommentsFragment.class.getName(),
                    bundle);
        } else if (R.id.tv_set_assignee == id) {
            // Assignment is ignored for a completed item.
            if (!todo.isCompleted())
                UiUtils2.startActivityWithFragmentName(getActivity(),
                        Navigator.getActivityClass(8),
                        AssigneeListFragment.class.getName(),
                        createArgs());
        } else if (R.id.chk_task_completed == id) {
            // Sends the checkbox's new state; the view is rebound when the presenter calls
            // showTodo.
            presenter.completeTodo(completedCheck.isChecked());
        } else if (R.id.chk_task_favorite == id) {
            presenter.flagTodo(favoriteCheck.isChecked());
        } else if (R.id.delete_item == id) {
            presenter.onDeleteClick();
        } else if (R.id.tv_reminder_me == id) {
            showReminderPicker();
        } else if (R.id.tv_task_due_date == id) {
            showDueDatePicker();
        } else if (R.id.title_text == id) {
            startTitleEdit();
        } else if (R.id.tv_task_note == id) {
            UiUtils2.startActivityWithFragmentName(getActivity(),
                    Navigator.getActivityClass(8),
                    TaskCommentEditFragment.class.getName(),
                    createArgs());
        } else if (R.id.tv_task_copy_or_move == id) {
            showCopyOrMoveMenu(v);
        }
    }

    /**
     * Copy (id 0) is always offered, and Move (id 1) only with write access. Phones with the
     * action sheet flag get an ActionSheet, whose choice arrives in onOtherButtonClick; other
     * devices get a PopupMenu. Both paths end in onCopyOrMoveSelected with the same ids.
     */
    private void showCopyOrMoveMenu(View anchor) {
        ArrayList<ActionItem> items = new ArrayList<>();
        items.add(new ActionItem(0, R.string.Copy_to));
        if (canWrite) {
            items.add(new ActionItem(1, R.string.Move_to));
        }

        if (!UiUtils.isTablet(BinderAppDelegate.getAppContext())
                && FeatureFlags.getInstance().isEnabled(R.bool.enable_action_sheet)) {
            ActionSheet.Builder builder = ActionSheet.createBuilder(getActivity(), getFragmentManager());
            builder.setCancelButtonTitle(BinderAppDelegate.getBrandedString(R.string.Cancel));
            builder.setCancelableOnTouchOutside(true);
            builder.setListener(this);
            builder.setOtherButtonItems(items);
            builder.setTag("action_sheet");
            builder.show();
        } else {
            PopupMenu popup = new PopupMenu(getActivity(), anchor);
            for (int i = 0; i < items.size(); i++) {
                ActionItem item = items.get(i);
                popup.getMenu().add(0, item.getActionId(), 0, item.getTitleResId());
            }

            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    onCopyOrMoveSelected(item.getItemId());
                    // Returning false does not stop the choice, because onCopyOrMoveSelected has
                    // already been called.
                    return false;
                }
            });
            popup.show();
        }
    }

    protected void closeScreen() {
        UiUtils2.closeFragment(getActivity(), this);
    }


    private void showTaskDetails() {
        Log.d(TAG, "showTaskDetails");
        if (null != todo) {
            bindTask(todo);
        }
    }

    /**
     * Fills the whole screen from the item and finishes with updateEditableState, which can
     * disable further controls when canWrite is false.
     */
    private void bindTask(Todo2 task) {
        if (null != task) {
            String name = task.getName();
            if (titleText != null) {
                if (!TextUtils.isEmpty(name)) {
                    titleText.setText(name);
                }

                if (task.isCompleted()) {
                    // Strike-through is added with OR and removed with AND-NOT, so the other paint
                    // flags are kept.
                    titleText.setPaintFlags(titleText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    titleText.setPaintFlags(titleText.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                }
            }

            if (titleEdit != null) {
                // An empty name puts the Unknown string in the edit field, while the title text
                // keeps its previous value.
                if (TextUtils.isEmpty(name)) {
                    titleEdit.setText(R.string.Unknown);
                } else {
                    titleEdit.setText(name);
                }
            }

            if (adapter == null) {
                adapter = new AttachmentsAdapter(this);
            }

            if (listView != null) {
                listView.setAdapter(adapter);
            }
            adapter.setItems(todo.fetchReferences());

            bindCreatedBy(task);
            bindDueDate(task);
            bindReminder(task.getMyReminderTime());
            bindNote(task);

            assigneeName.setVisibility(View.GONE);
            BinderMember member = task.getAssignee();
            // An assignee counts only if it has a non-empty item id. Teams get the team avatar
            // resource and the team name; members get their picture and display name; no assignee
            // shows Assign_to with the avatar hidden.
            if (member != null && !TextUtils.isEmpty(member.getItemId())) {
                assigneeAvatar.setVisibility(View.GONE);
                if (member.isTeam()) {
                    assigneeAvatar.setAvatarPictureResource(R.drawable.mx_team_avatar);
                    assigneeName.setText(member.getTeamName());
                } else {
                    String path = null;
                    if (member != null) {
                        path = member.getPicture();
                    }
                    assigneeAvatar.setAvatar(path, SortableItem.getFullName(member));

                    assigneeName.setText(member.getDisplayName());
                }
                assigneeAvatar.setVisibility(View.VISIBLE);
            } else {
                assigneeName.setText(R.string.Assign_to);
                assigneeAvatar.setAvatarPictureResource(0);
                assigneeAvatar.setVisibility(View.GONE);
            }
            assigneeName.setVisibility(View.VISIBLE);
            assigneeName.setEnabled(!todo.isCompleted());

            completedCheck.setChecked(task.isCompleted());
            Log.d(TAG, "task.isCompleted()=" + task.isCompleted());
            favoriteCheck.setChecked(task.isMarked());
            // This enabled state is re-evaluated by updateEditableState below, which also requires
            // canWrite.
            favoriteCheck.setEnabled(!task.isCompleted());

            updateEditableState();
        }
    }

    private void bindNote(Todo2 task) {
        if (null != task) {
            String note = task.getNote();
            if (null != taskNote) {
                taskNote.setText(note);
            }
        }
    }

    private void bindCreatedBy(Todo2 task) {
        // The time is always formatted, but the text is replaced only when a creator exists;
        // otherwise the previous text stays visible.
        String createTime = UiUtils.formatSmartDateTime(BinderAppDelegate.getAppContext(), task.getCreatedTime(), false);
        if (task.getCreator() != null) {
            deleteDescription.setText(BinderAppDelegate.getFormattedString(R.string.Created_by, NameUtils.getActorName(task.getCreator()), createTime));
        }
        deleteDescription.setVisibility(View.VISIBLE);
    }

    private void bindDueDate(Todo2 todo) {
        if (dueDate != null) {
            // 0 means no due date and shows the Set_due_date prompt. Long-press removal is allowed
            // only when a date is set and the item is open.
            if (todo.getDueDate() != 0) {
                String dueTimeString = UiUtils.formatRelativeDate(BinderAppDelegate.getAppContext(), todo.getDueDate());
                dueDate.setText(dueTimeString);
            } else {
                dueDate.setText(R.string.Set_due_date);
            }
            dueDate.setVisibility(View.GONE);
            dueDate.setVisibility(View.VISIBLE);
            dueDate.setEnabled(!todo.isCompleted());
            dueDate.setLongClickable(!todo.isCompleted() && todo.getDueDate() != 0);
        }
    }

    private void bindReminder(long time) {
        if (reminderMe != null) {
            // 0 means no reminder. The view is long-clickable whenever a reminder is set.
            if (time != 0) {
                reminderMe.setText(UiUtils.formatRelativeDateTime(BinderAppDelegate.getAppContext(), time));
            } else {
                reminderMe.setText(R.string.Remind_me);
            }
            reminderMe.setVisibility(View.GONE);
            reminderMe.setVisibility(View.VISIBLE);
            reminderMe.setEnabled(!todo.isCompleted());
            reminderMe.setLongClickable(time != 0);
        }
    }

    @Override
    public void onAddFileClick(View v) {
        // File adding is ignored when there is no item or it is completed; the selection screen
        // receives the binder id and the start tag.
        if (todo == null || todo.isCompleted()) {
            return;
        }

        Bundle args = new Bundle();
        args.putInt("action_id", 113);
        args.putString("binder_id", binderId);
        args.putInt("arg_start_from_tag", getStartFromTag());

        UiUtils2.startActivityWithFragmentClass(
                getActivity(),
                Navigator.getActivityClass(8),
                SelectFilesFragment.class,
                args);
    }

    @Override
    public boolean isReadOnly() {
        // True only for a completed item; false when no item is loaded. Write access is passed to
        // the adapter separately through setReadOnly.
        return todo != null ? todo.isCompleted() : false;
    }

    @Override
    public void onPageClick(Page2 page) {
        Log.d(TAG, "onItemClicked: page = {}", page);
        // A fresh Binder2 carrying only binderId replaces the binder field before navigating.
        binder = new Binder2();
        binder.setObjectId(binderId);
        Navigator.navigateToPageView(getActivity(), binder, page);
    }

    @Override
    public void onFileClick(BinderFile targetFile) {
        Log.d(TAG, "onItemClicked: file = {}", targetFile);
        binder = new Binder2();
        binder.setObjectId(binderId);
        Navigator.navigateToPageView(getActivity(), binder, targetFile);
    }

    /**
     * A hidden title text means an edit is in progress, because startTitleEdit hides it. The edit
     * field is hidden before saveTitle runs, so even empty input closes the editor: saveTitle then
     * does nothing, and the old title reappears.
     */
    private void commitTitleEdit() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        if (titleText != null &&
                titleText.getVisibility() == View.GONE) {
            if (titleEdit != null) {
                titleEdit.setVisibility(View.GONE);
                saveTitle();
            }
            titleText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Ignored for completed items. The cursor is placed at the end of the text and the keyboard is
     * shown.
     */
    public void startTitleEdit() {
        if (todo.isCompleted())
            return;

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        if (titleText != null) {
            titleText.setVisibility(View.GONE);
        }

        if (titleEdit != null) {
            titleEdit.setVisibility(View.VISIBLE);
            titleEdit.requestFocus();
            titleEdit.setSelection(titleEdit.getText().length());
            UiUtils2.showSoftKeyboard(getActivity().getBaseContext(), titleEdit);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning false lets the default editor action also run after the save.
        if (UiUtils2.isEnterKey(actionId, event)) {
            saveTitle();
        }
        return false;
    }

    /**
     * Input is trimmed, and the presenter is called only when the text differs from the current
     * name; an unchanged title still closes the editor. An empty or blank input leaves the editor
     * open and the name unchanged.
     */
    private void saveTitle() {
        if (titleEdit != null) {
            String newName = titleEdit.getText().toString().trim();
            String curName = todo.getName();
            if (!TextUtils.isEmpty(newName)) {
                if (!TextUtils.equals(curName, newName)) {
                    presenter.updateName(newName);
                }
                titleEdit.setVisibility(View.GONE);
                titleText.setVisibility(View.VISIBLE);
                UiUtils2.hideSoftKeyboard(titleEdit.getContext(), titleEdit);
            }
        }
    }

    @Override
    public void onOtherButtonClick(ActionSheet context, int actionId) {
        // Action sheet button ids are the ActionItem ids from showCopyOrMoveMenu.
        onCopyOrMoveSelected(actionId);
    }

    @Override
    public void onDismiss(ActionSheet context, boolean isCancel) {

    }


    private void onCopyOrMoveSelected(int actionId) {
        // Id 1 selects move mode; any other id, including 0 for Copy, selects copy.
        presenter.setMoveMode(actionId == 1);
    }

    @Override
    public void confirmDelete() {
        // Only the confirm path deletes, and only if a presenter exists; cancel does nothing.
        MXAlertDialog.showConfirm(BinderAppDelegate.getAppContext(),
                null,
                BinderAppDelegate.getBrandedString(R.string.Do_you_want_to_delete_the_to_do_item),
                R.string.Delete,
                new MXAlertDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        if (presenter != null) {
                            presenter.deleteTodo();
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    @Override
    public void showTodo(Todo2 binderTodo) {
        todo = binderTodo;
        todoId = todo.getItemId();
        todoObjectId = todo.getObjectId();
        binderId = todo.getBinderId();
        binder = new Binder2();
        binder.setObjectId(binderId);
        canWrite = binder.isOpenAccess();
        showTaskDetails();
    }

    @Override
    public void showActivities(List<TodoReference> data) {
        // Replaces the adapter's rows with the given references.
        adapter.setItems(data);
    }

    @Override
    public void showFeed(Feed lastFeed, int activityCount) {
        showLastFeed(lastFeed);
        // The count fills both the plural selector and the format argument.
        activitiesCount.setText(BinderAppDelegate.getQuantityString(R.plurals.activities, activityCount, activityCount));
    }

    @Override
    public void closeDetail() {
        // Commits any open title edit before notifying the listener.
        commitTitleEdit();
        if (actionListener != null) {
            actionListener.onClose();
        }
    }

    @Override
    public void pickTargetBinder() {
        Bundle args = new Bundle();
        args.putInt("action_id", 110);
        args.putInt("arg_start_from_tag", getStartFromTag());
        // The target list opens without the current binder, so the item cannot be sent to the
        // binder it is already in.
        args.putBoolean("show_current_binder", false);

        UiUtils2.startActivityWithFragmentClass(
                getActivity(),
                Navigator.getActivityClass(8),
                ForwardBinderFragment.class,
                args);
    }

    @Override
    public void showForwarded() {
        Toast.makeText(getActivity(), R.string.Forwarded_successfully, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showMoved() {
        Toast.makeText(getActivity(), R.string.Move_successfully, Toast.LENGTH_LONG).show();
    }

    @Override
    public void clearIds() {
        todoId = null;
        todoObjectId = null;
        binderId = null;
    }

    private int getStartFromTag() {
        // Requires non-null arguments; Bundle.getInt returns 0 when the key is absent.
        return getArguments().getInt("arg_start_from_tag");
    }

}
