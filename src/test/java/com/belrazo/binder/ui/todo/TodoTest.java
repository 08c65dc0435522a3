package com.belrazo.binder.ui.todo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.Todo2;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.UserBinderManager;
import com.belrazo.binder.model.viewmodel.InviteesVO;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.conversation.BinderActivity;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.vo.UserBinderViewItem;
import com.prisavik.apps.msc.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class TodoTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Activity open() {
        Intent next = shadowOf(app).getNextStartedActivity();
        try {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Signs in on the sign-in screen and opens the main screen it leads to. */
    private MainActivity signIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(com.prisavik.apps.msc.R.id.edt_email)).setText("alice@portal.example");
        ((EditText) login.findViewById(com.prisavik.apps.msc.R.id.edt_password)).setText("alice-pass-1");
        login.findViewById(com.prisavik.apps.msc.R.id.button_login).performClick();
        idle();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        idle();
        return main;
    }

    /** A conversation with Bob, opened as the app opens one (a tap on it in a list or a push). */
    private BinderActivity openConversation(MainActivity main) {
        final Userboard[] created = new Userboard[1];
        InviteesVO invitees = new InviteesVO();
        invitees.setEmails(Collections.singletonList("bob@portal.example"));
        new UserBinderManager().createBinder2(invitees, true, new AsyncCallbacks.Callback<Userboard>() {
            @Override
            public void onCompleted(Userboard value) {
                created[0] = value;
            }

            @Override
            public void onError(int errorCode, String message) {
            }
        });
        idle();
        UserBinderViewItem vo = new UserBinderViewItem();
        vo.fromUserBinder(created[0]);
        Navigator.navigateToBinder(main, vo);
        Intent next = shadowOf(app).getNextStartedActivity();
        BinderActivity binder = Robolectric.buildActivity(BinderActivity.class, next).setup().get();
        idle();
        return binder;
    }

    @Test
    public void createsCompletesAndCommentsOnATodoInAConversation() {
        BinderActivity binder = openConversation(signIn());
        binder.findViewById(R.id.btn_todo).performClick();
        idle();

        View tab = binder.findViewById(R.id.todo_container);
        ((EditText) tab.findViewById(R.id.et_input)).setText("Send the draft");
        tab.findViewById(R.id.btn_send).performClick();
        idle();

        ListView list = (ListView) tab.findViewById(android.R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Send the draft", ((Todo2) list.getAdapter().getItem(0)).getName());

        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
        View detail = binder.findViewById(R.id.todo_details);
        assertEquals(View.VISIBLE, detail.getVisibility());
        assertEquals("Send the draft", ((TextView) detail.findViewById(R.id.title_text)).getText().toString());

        detail.findViewById(R.id.tv_add_comment).performClick();
        Activity comments = open();
        ((EditText) comments.findViewById(R.id.edt_send_comment)).setText("Draft is in the files");
        comments.findViewById(R.id.btn_send).performClick();
        idle();
        ListView feed = (ListView) comments.findViewById(android.R.id.list);
        assertEquals(1, feed.getAdapter().getCount());

        detail.findViewById(R.id.tv_set_assignee).performClick();
        Activity assignees = open();
        ListView members = (ListView) assignees.findViewById(android.R.id.list);
        for (int i = 0; i < members.getAdapter().getCount(); i++) {
            Object member = members.getAdapter().getItem(i);
            if (member instanceof Contact && "Bob".equals(((Contact) member).getFirstName())) {
                members.performItemClick(members.getChildAt(i), i, 0);
            }
        }
        idle();
        assertTrue(assignees.isFinishing());
        assertEquals("Bob", ((Todo2) list.getAdapter().getItem(0)).getAssignee().getFirstName());

        detail.findViewById(R.id.chk_task_completed).performClick();
        idle();
        assertNull(list.getAdapter().getItem(0));
        assertEquals(1, list.getAdapter().getCount());
    }
}
