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

import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.conversation.BinderActivity;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.invitation.InviteActivity;
import com.prisavik.apps.msc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 12: start a conversation from the list's "+" menu, invite by address, review, create. */
@RunWith(RobolectricTestRunner.class)
public class CreateConversationTest {

    @Test
    public void createsAConversationWithAnInvitedAddressAndOpensIt() {
        MainActivity main = asAlice();
        main.findViewById(R.id.create_conversation_button).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_add_group_conversation).performClick();

        InviteActivity invite = open(InviteActivity.class, nextStarted());
        ((TextView) invite.findViewById(R.id.search_query)).setText("bob@portal.example");
        idle();
        ListView people = (ListView) invite.findViewById(android.R.id.list);
        people.performItemClick(people.getChildAt(0), 0, 0);
        idle();
        assertEquals("bob@portal.example", text(invite, R.id.tv_name));
        invite.findViewById(R.id.btn_right_text).performClick();

        MXStackActivity review = open(MXStackActivity.class, nextStarted());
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
}
