package com.belrazo.binder.ui.todo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.SdkProvider;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.Todo2;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.TodoManager;
import com.belrazo.binder.model.service.TodoServiceImpl;
import com.belrazo.binder.model.service.UserBinderManager;
import com.belrazo.binder.ui.SignedIn;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.conversation.BinderActivity;
import com.belrazo.binder.ui.conversation.ConversationSteps;
import com.belrazo.binder.ui.filepicker.filelist.FileListAdapter;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.meet.ring.MeetRingTest;
import com.belrazo.binder.ui.vo.UserBinderViewItem;
import com.belrazo.host.CoreStore;
import com.mobeta.android.dslv.DragSortListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TodoTest {
    private Userboard conversation;

    /** A conversation with Bob, opened as the app opens one (a tap on it in a list or a push). */
    private BinderActivity openConversation(MainActivity main) {
        conversation = ConversationSteps.conversationWith("bob@portal.example");
        UserBinderViewItem vo = new UserBinderViewItem();
        vo.fromUserBinder(conversation);
        Navigator.navigateToBinder(main, vo);
        return SignedIn.next(BinderActivity.class);
    }


    /** A todo made in a conversation and assigned to its owner, who is signed in; completed, too, when asked. */
    private void addMyTodo(Userboard board, String name, boolean completed) {
        final Todo2[] todo = new Todo2[1];
        TodoServiceImpl todos = new TodoServiceImpl();
        todos.init(board.getInnerBinder(), null);
        todos.createTodo(name, null, new AsyncCallbacks.Callback<Todo2>() {
            @Override
            public void onCompleted(Todo2 value) {
                todo[0] = value;
            }

            @Override
            public void onError(int errorCode, String message) {
            }
        });
        SignedIn.idle();
        TodoManager actions = new TodoManager();
        actions.subscribeTodo(todo[0], null);
        actions.assignTo(board.getInnerBinder().getOwner(), null);
        if (completed) {
            actions.markCompleted(true, null);
        }
        SignedIn.idle();
    }

    @Test
    public void createsCompletesAndCommentsOnATodoInAConversation() {
        BinderActivity binder = openConversation(SignedIn.alice());
        binder.findViewById(R.id.btn_todo).performClick();
        SignedIn.idle();

        View tab = binder.findViewById(R.id.todo_container);
        for (String title : new String[]{"   ", "Send the draft"}) {
            ((EditText) tab.findViewById(R.id.et_input)).setText(title);
            tab.findViewById(R.id.btn_send).performClick();
            SignedIn.idle();
        }

        ListView list = (ListView) tab.findViewById(android.R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Send the draft", ((Todo2) list.getAdapter().getItem(0)).getName());

        list.performItemClick(list.getChildAt(0), 0, 0);
        SignedIn.idle();
        View detail = binder.findViewById(R.id.todo_details);
        assertEquals(View.VISIBLE, detail.getVisibility());
        assertEquals("Send the draft", ((TextView) detail.findViewById(R.id.title_text)).getText().toString());

        detail.findViewById(R.id.tv_add_comment).performClick();
        Activity comments = SignedIn.next(MXStackActivity.class);
        ((EditText) comments.findViewById(R.id.edt_send_comment)).setText("Draft is in the files");
        comments.findViewById(R.id.btn_send).performClick();
        SignedIn.idle();
        ListView feed = (ListView) comments.findViewById(android.R.id.list);
        assertEquals(1, feed.getAdapter().getCount());
        String shown = ((TextView) feed.getAdapter().getView(0, null, feed).findViewById(R.id.tv_comment_content)).getText().toString();
        assertTrue(shown, shown.endsWith("Draft is in the files"));

        detail.findViewById(R.id.tv_set_assignee).performClick();
        Activity assignees = SignedIn.next(MXStackActivity.class);
        ListView members = (ListView) assignees.findViewById(android.R.id.list);
        for (int i = 0; i < members.getAdapter().getCount(); i++) {
            Object member = members.getAdapter().getItem(i);
            if (member instanceof Contact && "Bob".equals(((Contact) member).getFirstName())) {
                members.performItemClick(members.getChildAt(i), i, 0);
            }
        }
        SignedIn.idle();
        assertTrue(assignees.isFinishing());
        assertEquals("Bob", ((Todo2) list.getAdapter().getItem(0)).getAssignee().getFirstName());

        detail.findViewById(R.id.chk_task_completed).performClick();
        SignedIn.idle();
        assertNull(list.getAdapter().getItem(0));
        assertEquals(1, list.getAdapter().getCount());

        Map<String, Object> stored = CoreStore.stored(conversation.getBoardId(), "todos").get(0);
        assertEquals("Send the draft", stored.get("name"));
        assertEquals(true, stored.get("is_completed"));
        for (Map<String, Object> member : CoreStore.stored(conversation.getBoardId(), "users")) {
            assertEquals("Bob".equals(member.get("first_name")), member.get("id").equals(stored.get("assignee")));
        }
        assertEquals("Draft is in the files",
                CoreStore.stored(conversation.getBoardId(), "todo_activities").get(0).get("text"));
    }

    /** Opens the conversation's todo tab and the detail of its first todo. */
    private static View openFirstTodo(BinderActivity binder) {
        binder.findViewById(R.id.btn_todo).performClick();
        SignedIn.idle();
        ListView list = (ListView) binder.findViewById(R.id.todo_container).findViewById(android.R.id.list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        SignedIn.idle();
        return binder.findViewById(R.id.todo_details);
    }

    @Test
    public void attachesFilesOfTheConversationToATodo() {
        BinderActivity binder = openConversation(SignedIn.alice());
        for (String name : new String[]{"Floorplan", "Budget"}) {
            MeetRingTest.send(SdkProvider.getInstance(), "CREATE_FILE", conversation.getBoardId(), "type", "whiteboard", "name", name);
        }
        addMyTodo(conversation, "Sign the lease", false);
        ListView attachments = (ListView) openFirstTodo(binder).findViewById(R.id.details_content);
        attachments.getAdapter().getView(attachments.getHeaderViewsCount(), null, attachments).performClick();

        Activity picker = SignedIn.next(Navigator.getActivityClass(8));
        RecyclerView files = (RecyclerView) picker.findViewById(R.id.recyclerView);
        files.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        files.layout(0, 0, 480, 800);
        for (int i = 0; i < files.getAdapter().getItemCount(); i++) {
            if (((FileListAdapter) files.getAdapter()).getItem(i).getEntity() instanceof BinderFile) {
                files.findViewHolderForAdapterPosition(i).itemView.performClick();
            }
        }
        picker.findViewById(R.id.btn_right_text).performClick();
        SignedIn.idle();

        assertEquals(2, ((HeaderViewListAdapter) attachments.getAdapter()).getWrappedAdapter().getCount() - 1);
    }

    @Test
    public void listsMyOpenTodosOfEveryConversation() {
        MainActivity main = SignedIn.alice();
        addMyTodo(ConversationSteps.conversationWith("bob@portal.example"), "Old task", true);
        Userboard second = ConversationSteps.conversationWith("bob@portal.example");
        addMyTodo(second, "Book the room", false);
        addMyTodo(second, "Call the printer", true);

        main.findViewById(R.id.btn_todo).performClick();
        Activity mine = SignedIn.next(MyTodoActivity.class);
        ListView list = (ListView) mine.findViewById(android.R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Book the room", ((Todo2) list.getAdapter().getItem(0)).getName());
        assertNull(list.getAdapter().getItem(1));

        list.performItemClick(list.getChildAt(0), 0, 0);
        SignedIn.idle();
        View detail = mine.findViewById(R.id.todo_details);
        assertEquals(View.VISIBLE, detail.getVisibility());
        assertEquals("Book the room", ((TextView) detail.findViewById(R.id.title_text)).getText().toString());
    }

    private static String names(ListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.append(i == 0 ? "" : ",").append(((Todo2) list.getAdapter().getItem(i)).getName());
        }
        return out.toString();
    }

    @Test
    public void reordersByDragAndFiltersByName() {
        BinderActivity binder = openConversation(SignedIn.alice());
        binder.findViewById(R.id.btn_todo).performClick();
        SignedIn.idle();
        View tab = binder.findViewById(R.id.todo_container);
        for (String name : new String[]{"Alpha", "Bravo", "Charlie"}) {
            ((EditText) tab.findViewById(R.id.et_input)).setText(name);
            tab.findViewById(R.id.btn_send).performClick();
            SignedIn.idle();
        }
        DragSortListView list = (DragSortListView) tab.findViewById(android.R.id.list);
        assertEquals("Alpha,Bravo,Charlie", names(list));

        // Dropped on the first row: before it. Dropped on the last row: to the end.
        list.moveItem(2, 0);
        SignedIn.idle();
        assertEquals("Charlie,Alpha,Bravo", names(list));
        list.moveItem(1, 2);
        SignedIn.idle();
        assertEquals("Charlie,Bravo,Alpha", names(list));

        ((EditText) tab.findViewById(R.id.et_search)).setText("AR");
        SignedIn.idle();
        assertEquals("Charlie", names(list));
    }

    @Test
    public void showsTheCoresRefusalWhenTheConversationIsGone() {
        BinderActivity binder = openConversation(SignedIn.alice());
        binder.findViewById(R.id.btn_todo).performClick();
        SignedIn.idle();
        new UserBinderManager().deleteBinder(conversation, null);
        SignedIn.idle();

        View tab = binder.findViewById(R.id.todo_container);
        ((EditText) tab.findViewById(R.id.et_input)).setText("Too late");
        tab.findViewById(R.id.btn_send).performClick();
        SignedIn.idle();
        assertEquals("board not found", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) tab.findViewById(R.id.et_input)).getText().toString());
    }

    private static void confirmPicker(Activity activity, String tag) {
        android.app.DialogFragment picker = (android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        picker.getDialog().findViewById(R.id.ok).performClick();
        SignedIn.idle();
    }

    @Test
    public void setsADueDateAndAReminderThroughThePickers() {
        BinderActivity binder = openConversation(SignedIn.alice());
        addMyTodo(conversation, "Renew the lease", false);
        View detail = openFirstTodo(binder);

        detail.findViewById(R.id.tv_task_due_date).performClick();
        SignedIn.idle();
        confirmPicker(binder, "Datepickerdialog");
        detail.findViewById(R.id.tv_reminder_me).performClick();
        SignedIn.idle();
        confirmPicker(binder, "Datepickerdialog");
        confirmPicker(binder, "Timepickerdialog");

        // The detail stays open on the todo whose reminder was set.
        assertFalse(binder.getSupportFragmentManager().findFragmentByTag("binder_fragment")
                .getChildFragmentManager().findFragmentByTag("todo_detail_fragment_tag").isHidden());
        Map<String, Object> stored = CoreStore.stored(conversation.getBoardId(), "todos").get(0);
        assertTrue(((Number) stored.get("due_date")).longValue() > 0);
        assertTrue(((Number) stored.get("my_reminder_time")).longValue() > 0);
        assertNotEquals(binder.getString(R.string.Remind_me),
                ((TextView) detail.findViewById(R.id.tv_reminder_me)).getText().toString());
        assertNotEquals(binder.getString(R.string.Set_due_date),
                ((TextView) detail.findViewById(R.id.tv_task_due_date)).getText().toString());
    }
}
