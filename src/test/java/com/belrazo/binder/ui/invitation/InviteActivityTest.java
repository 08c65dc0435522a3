package com.belrazo.binder.ui.invitation;

import static com.belrazo.binder.ui.conversation.ConversationSteps.asAlice;
import static com.belrazo.binder.ui.conversation.ConversationSteps.conversationWith;
import static com.belrazo.binder.ui.conversation.ConversationSteps.idle;
import static com.belrazo.binder.ui.conversation.ConversationSteps.nextStarted;
import static com.belrazo.binder.ui.conversation.ConversationSteps.open;
import static com.belrazo.binder.ui.conversation.ConversationSteps.openFirstConversation;
import static com.belrazo.binder.ui.conversation.ConversationSteps.tap;
import static com.belrazo.binder.ui.conversation.ConversationSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.conversation.BinderActivity;
import com.belrazo.binder.ui.home.MainActivity;
import com.prisavik.apps.msc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Job 14: invite someone into a group conversation from its settings. */
@RunWith(RobolectricTestRunner.class)
public class InviteActivityTest {

    @Test
    public void invitesAnAddressIntoTheConversation() {
        MainActivity main = asAlice();
        Userboard conversation = conversationWith("bob@portal.example", "carol@portal.example");
        BinderActivity screen = openFirstConversation(main);
        assertEquals("3 members", text(screen, R.id.tv_members_count));
        screen.findViewById(R.id.layout_title).performClick();
        MXStackActivity settings = open(MXStackActivity.class, nextStarted());

        tap(settings.getWindow().getDecorView(), "Invite");
        Intent request = nextStarted();
        InviteActivity invite = open(InviteActivity.class, request);
        pick(invite, "dave@portal.example");
        invite.findViewById(R.id.btn_right_text).performClick();
        assertTrue(invite.isFinishing());

        ShadowActivity picked = shadowOf(invite);
        shadowOf(settings).receiveResult(request, picked.getResultCode(), picked.getResultIntent());
        idle();
        assertEquals(4, conversation.getTotalMembers());
        assertEquals("Members (4)", text(settings, R.id.tv_members_count));
        assertEquals("4 members", text(screen, R.id.tv_members_count));
    }

    @Test
    public void invitingIntoAOneToOneChatReviewsEachMemberOnce() {
        MainActivity main = asAlice();
        conversationWith("dave@portal.example");
        openFirstConversation(main).findViewById(R.id.layout_title).performClick();
        MXStackActivity settings = open(MXStackActivity.class, nextStarted());

        tap(settings.getWindow().getDecorView(), "Invite");
        InviteActivity invite = open(InviteActivity.class, nextStarted());
        pick(invite, "frank@portal.example");
        pick(invite, "erin@portal.example");
        invite.findViewById(R.id.btn_right_text).performClick();

        MXStackActivity review = open(MXStackActivity.class, nextStarted());
        assertEquals("4 members", text(review, R.id.tv_member_count));
    }

    public static void pick(InviteActivity invite, String email) {
        ((TextView) invite.findViewById(R.id.search_query)).setText(email);
        idle();
        ListView people = (ListView) invite.findViewById(android.R.id.list);
        people.performItemClick(people.getChildAt(0), 0, 0);
        idle();
    }
}
