package com.belrazo.binder.ui.chat;

import static com.belrazo.binder.ui.conversation.ConversationSteps.asAlice;
import static com.belrazo.binder.ui.conversation.ConversationSteps.idle;
import static com.belrazo.binder.ui.conversation.ConversationSteps.nextStarted;
import static com.belrazo.binder.ui.conversation.ConversationSteps.open;
import static com.belrazo.binder.ui.conversation.ConversationSteps.openFirstConversation;
import static com.belrazo.binder.ui.conversation.ConversationSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.conversation.BinderActivity;
import com.belrazo.host.CoreStore;
import com.belrazo.sdk.SecondDevice;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.Map;

/** Job 15: an owner delegate decides the invites a member sent, from the conversation's member requests. */
@RunWith(RobolectricTestRunner.class)
public class MemberRequestsTest {
    private String board;
    private MXStackActivity requests;

    @Test
    public void delegateApprovesAMembersPendingInvite() {
        ListView list = openRequests("carol@portal.example");
        View row = list.getAdapter().getView(0, null, list);
        String pending = text(row, R.id.tv_content);
        assertTrue(pending, pending.contains("Bob") && pending.contains("Carol Cole") && pending.contains("Review"));

        row.findViewById(R.id.btn_approve).performClick();
        idle();

        assertEquals(200, member("carol@portal.example").get("access_type"));
        assertEquals(20, CoreStore.stored(board, "delegate_feeds").get(0).get("status"));
        row = list.getAdapter().getView(0, null, list);
        assertEquals(View.GONE, row.findViewById(R.id.btn_approve).getVisibility());
    }

    @Test
    public void denyAllFromTheMenuRejectsEveryPendingInviteAndAddsNoOne() {
        ListView list = openRequests("carol@portal.example", "guest@elsewhere.example");
        assertEquals(2, list.getCount());

        requests.findViewById(R.id.btn_right_image).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(1));
        idle();

        for (Map<String, Object> feed : CoreStore.stored(board, "delegate_feeds")) {
            assertEquals(30, feed.get("status"));
        }
        assertEquals(null, member("carol@portal.example"));
        assertEquals(null, member("guest@elsewhere.example"));
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.btn_deny).getVisibility());
    }

    /**
     * Frank, whose org holds members' invites for approval, makes Alice his delegate; Bob invites
     * the given people one by one; Alice opens the requests from the conversation's notice.
     */
    private ListView openRequests(String... invitees) {
        SecondDevice frank = new SecondDevice("frank@portal.example", "frank-pass-6");
        board = frank.send("CREATE_BOARD", null, "name", "Review").getString("board_id");
        frank.send("BOARD_INVITE", board, "user_ids", new JSONArray().put("U1001").put("U1002"));
        frank.sendToItem("BOARD_SET_OWNER_DELEGATE", board, member("alice@portal.example").get("id").toString(),
                "is_owner_delegate", true);
        new SecondDevice("alice@portal.example", "alice-pass-1").send("ACCEPT_BOARD", null, "id", board);
        SecondDevice bob = new SecondDevice("bob@portal.example", "bob-pass-2");
        bob.send("ACCEPT_BOARD", null, "id", board);
        for (String invitee : invitees) {
            bob.send("BOARD_INVITE", board, "emails", new JSONArray().put(invitee));
        }
        assertEquals(null, member(invitees[0]));

        BinderActivity conversation = openFirstConversation(asAlice());
        View holder = conversation.findViewById(R.id.pending_invites_holder);
        assertEquals(View.VISIBLE, holder.getVisibility());
        holder.performClick();
        requests = open(MXStackActivity.class, nextStarted());
        return (ListView) requests.findViewById(android.R.id.list);
    }

    private Map<String, Object> member(String email) {
        for (Map<String, Object> member : CoreStore.stored(board, "users")) {
            if (email.equals(member.get("email"))) {
                return member;
            }
        }
        return null;
    }
}
