package com.belrazo.binder.ui.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.UserGroup;
import com.belrazo.binder.ui.SignedIn;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.contacts.ContactsTest;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.invitation.InviteActivity;
import com.belrazo.binder.ui.vo.SortableItem;
import com.belrazo.host.CoreStore;
import com.belrazo.sdk.SecondDevice;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TeamsTest {

    static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void tap(View view) {
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        SignedIn.idle();
    }

    @Test
    public void createsATeamWithAContactAndRemovesTheMemberFromItsDetails() {
        MainActivity main = SignedIn.alice();
        View tab = ContactsTest.addContact(main, "bob@portal.example");
        tap(withText(tab, "Teams"));
        MXStackActivity teams = SignedIn.next(MXStackActivity.class);
        teams.findViewById(R.id.add_team).performClick();
        MXStackActivity create = SignedIn.next(MXStackActivity.class);
        ((EditText) create.findViewById(R.id.et_topic)).setText("  Design ");
        create.findViewById(R.id.btn_right_text).performClick();
        InviteActivity invite = SignedIn.next(InviteActivity.class);
        ListView list = (ListView) invite.findViewById(android.R.id.list);
        list.performItemClick(null, 1, 0);
        SignedIn.idle();
        invite.findViewById(R.id.btn_right_text).performClick();
        SignedIn.idle();
        assertTrue(invite.isFinishing());
        List<Map<String, Object>> groups = CoreStore.stored("U1001", "groups");
        assertEquals(1, groups.size());
        String team = (String) groups.get(0).get("id");
        assertEquals("Design", CoreStore.stored(team).get("name"));
        assertEquals(2, CoreStore.stored(team, "group_users").size());

        ListView teamList = (ListView) teams.findViewById(android.R.id.list);
        assertNotNull(withText(teamList, "2 Members"));
        teamList.performItemClick(null, 1, 0);
        MXStackActivity details = SignedIn.next(MXStackActivity.class);
        assertEquals("Design", ((TextView) details.findViewById(R.id.tv_title)).getText().toString());
        final ListView members = (ListView) details.findViewById(android.R.id.list);
        assertEquals(3, members.getCount());

        // The owner removes Bob through the member's context menu.
        int bob = 0;
        for (int i = 1; i < members.getCount(); i++) {
            if ("U1002".equals(((Contact) members.getItemAtPosition(i)).getUserId2())) {
                bob = i;
            }
        }
        final int position = bob;
        RoboMenuItem remove = new RoboMenuItem(R.string.Remove) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(members, position, 0);
            }
        };
        remove.setGroupId(9);
        details.getSupportFragmentManager().getFragments().get(0).onContextItemSelected(remove);
        SignedIn.idle();
        assertEquals(1, CoreStore.stored(team, "group_users").size());
        assertEquals(2, members.getCount());
        assertTrue(CoreStore.stored("U1002", "groups").isEmpty());
    }

    @Test
    public void leavesAnotherOwnersTeam() {
        SecondDevice carol = new SecondDevice("carol@portal.example", "carol-pass-3");
        String team = carol.send("CREATE_TEAM", null, "name", "Ops").getString("team_id");
        carol.send("GROUP_ADD_MEMBER", team, "user_ids", new JSONArray().put("U1001"));
        MainActivity main = SignedIn.alice();
        main.findViewById(R.id.btn_contacts).performClick();
        SignedIn.idle();
        tap(withText(main.findViewById(R.id.layout_stack), "Teams"));
        MXStackActivity teams = SignedIn.next(MXStackActivity.class);
        ((ListView) teams.findViewById(android.R.id.list)).performItemClick(null, 1, 0);
        MXStackActivity details = SignedIn.next(MXStackActivity.class);

        details.findViewById(R.id.btn_right_text).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.string.Leave_this_team));
        SignedIn.idle();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        SignedIn.idle();
        assertTrue(CoreStore.stored("U1001", "groups").isEmpty());
        assertEquals(1, CoreStore.stored(team, "group_users").size());
    }

    @Test
    public void listsTeamsWhoseNamesStartWithADigitInNameOrder() {
        SecondDevice carol = new SecondDevice("carol@portal.example", "carol-pass-3");
        for (String name : new String[]{"1 Ops", "2 Dev"}) {
            String team = carol.send("CREATE_TEAM", null, "name", name).getString("team_id");
            carol.send("GROUP_ADD_MEMBER", team, "user_ids", new JSONArray().put("U1001"));
        }
        MainActivity main = SignedIn.alice();
        main.findViewById(R.id.btn_contacts).performClick();
        SignedIn.idle();
        tap(withText(main.findViewById(R.id.layout_stack), "Teams"));
        ListView teams = (ListView) SignedIn.next(MXStackActivity.class).findViewById(android.R.id.list);
        assertEquals("1 Ops", ((UserGroup) ((SortableItem) teams.getItemAtPosition(1)).getObject()).getName());
        assertEquals("2 Dev", ((UserGroup) ((SortableItem) teams.getItemAtPosition(2)).getObject()).getName());
    }
}
