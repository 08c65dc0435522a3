package com.belrazo.binder.ui.timeline.createbinder;

import static com.belrazo.binder.ui.conversation.ConversationSteps.asAlice;
import static com.belrazo.binder.ui.conversation.ConversationSteps.idle;
import static com.belrazo.binder.ui.conversation.ConversationSteps.nextStarted;
import static com.belrazo.binder.ui.conversation.ConversationSteps.open;
import static com.belrazo.binder.ui.conversation.ConversationSteps.text;
import static com.belrazo.binder.ui.conversation.ConversationSteps.toMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.conversation.BinderActivity;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.invitation.InviteActivity;
import com.linearlistview.LinearListView;
import com.prisavik.apps.msc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 12: start a conversation from the list's "+" menu, invite by address, review, create. */
@RunWith(RobolectricTestRunner.class)
public class CreateConversationTest {

    /** From the list's "+" menu to the review screen, inviting each address. */
    private static void setTopic(MXStackActivity review, String topic) {
        review.findViewById(R.id.row_topic).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText(topic);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static MXStackActivity review(MainActivity main, String... emails) {
        main.findViewById(R.id.create_conversation_button).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_add_group_conversation).performClick();

        InviteActivity invite = open(InviteActivity.class, nextStarted());
        for (String email : emails) {
            ((TextView) invite.findViewById(R.id.search_query)).setText(email);
            idle();
            ListView people = (ListView) invite.findViewById(android.R.id.list);
            people.performItemClick(people.getChildAt(0), 0, 0);
            idle();
            assertEquals(email, text(invite, R.id.tv_name));
        }
        invite.findViewById(R.id.btn_right_text).performClick();
        return open(MXStackActivity.class, nextStarted());
    }

    @Test
    public void createsAConversationWithAnInvitedAddressAndOpensIt() {
        MainActivity main = asAlice();
        MXStackActivity review = review(main, "bob@portal.example");
        assertEquals("2 members", text(review, R.id.tv_member_count));
        review.findViewById(R.id.btn_right_text).performClick();

        toMain(nextStarted());
        toMain(nextStarted());
        BinderActivity conversation = open(BinderActivity.class, nextStarted());
        assertEquals("Bob Baker", text(conversation, R.id.tv_title));

        ListView list = (ListView) main.findViewById(android.R.id.list);
        assertEquals(1, list.getCount());
        Userboard created = (Userboard) list.getItemAtPosition(0);
        assertTrue(created.isConversation());
        assertEquals(2, created.getTotalMembers());
    }

    @Test
    public void createsANamedGroupConversationInTheDefaultCategory() {
        MainActivity main = asAlice();
        MXStackActivity review = review(main, "bob@portal.example", "carol@portal.example");
        assertEquals("3 members", text(review, R.id.tv_member_count));
        setTopic(review, "Launch Plan");
        assertEquals("Launch Plan", text(review, R.id.tv_topic));
        review.findViewById(R.id.btn_right_text).performClick();

        toMain(nextStarted());
        ListView list = (ListView) main.findViewById(android.R.id.list);
        assertEquals(1, list.getCount());
        Userboard created = (Userboard) list.getItemAtPosition(0);
        assertEquals("Launch Plan", created.getName());
        assertEquals(3, created.getTotalMembers());
        assertTrue(created.getCategory().isDefaultCategory());
    }

    @Test
    public void keepsATopicThatIsConfirmedAgainUnchanged() {
        MainActivity main = asAlice();
        MXStackActivity review = review(main, "bob@portal.example", "carol@portal.example");
        setTopic(review, "Launch Plan");
        setTopic(review, "Launch Plan");
        review.findViewById(R.id.btn_right_text).performClick();

        toMain(nextStarted());
        Userboard created = (Userboard) ((ListView) main.findViewById(android.R.id.list)).getItemAtPosition(0);
        assertEquals("Launch Plan", created.getName());
    }

    @Test
    public void countsTheMembersLeftAfterAnInviteeIsRemoved() {
        MXStackActivity review = review(asAlice(), "bob@portal.example", "carol@portal.example");
        LinearListView members = (LinearListView) review.findViewById(R.id.member_list);
        members.getChildAt(members.getChildCount() - 1).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, members.getChildCount());
        assertEquals("2 members", text(review, R.id.tv_member_count));
    }
}
