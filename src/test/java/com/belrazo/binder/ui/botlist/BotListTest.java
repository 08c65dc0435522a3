package com.belrazo.binder.ui.botlist;

import static com.belrazo.binder.ui.conversation.ConversationSteps.idle;
import static com.belrazo.binder.ui.conversation.ConversationSteps.nextStarted;
import static com.belrazo.binder.ui.conversation.ConversationSteps.tap;
import static com.belrazo.binder.ui.conversation.ConversationSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.SignedIn;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.contacts.ContactsFragment2;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.host.CoreStore;
import com.prisavik.apps.msc.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Job 21, bots: from the direct-message contacts, the Bots row lists the org's bots; a tap starts a chat. */
@RunWith(RobolectricTestRunner.class)
public class BotListTest {

    @Test
    public void startsAChatWithABotOfTheOrg() {
        SignedIn.signIn(Robolectric.buildActivity(LoginActivity.class).setup().get(),
                "frank@portal.example", "frank-pass-6");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, nextStarted()).setup();
        idle();
        MXStackActivity contacts = openDirectMessageContacts(main.get());

        tap(contacts.getWindow().getDecorView(), "Bots");
        MXStackActivity bots = SignedIn.next(MXStackActivity.class);
        ListView list = (ListView) bots.findViewById(android.R.id.list);
        assertEquals(1, list.getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Help Bot", text(row, R.id.tv_title));

        list.performItemClick(row, 0, list.getItemIdAtPosition(0));
        main.newIntent(nextStarted());
        idle();

        List<Object> chats = new ArrayList<>();
        for (Map<String, Object> userboard : CoreStore.stored("U1006", "boards")) {
            List<Object> members = new ArrayList<>();
            for (Map<String, Object> member : CoreStore.stored(String.valueOf(userboard.get("board_id")), "users")) {
                members.add(member.get("user_id"));
            }
            chats.add(members);
        }
        assertTrue(chats.toString(), chats.size() == 1 && ((List<?>) chats.get(0)).contains("U1901"));
    }

    @Test
    public void aUserOutsideAnyOrgIsOfferedNoBots() {
        MXStackActivity contacts = openDirectMessageContacts(SignedIn.alice());

        assertTrue(findShown(contacts.getWindow().getDecorView(), "Contacts"));
        assertFalse(findShown(contacts.getWindow().getDecorView(), "Bots"));
    }

    /** The contacts screen that the timeline's "direct message" item opens. */
    private static MXStackActivity openDirectMessageContacts(MainActivity main) {
        Bundle args = new Bundle();
        args.putBoolean("start_direct_message", true);
        UiUtils2.startActivityWithFragmentName(main, MXStackActivity.class, ContactsFragment2.class.getName(), args);
        return SignedIn.next(MXStackActivity.class);
    }

    private static boolean findShown(View view, String shown) {
        if (view instanceof TextView && shown.equals(((TextView) view).getText().toString())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (findShown(((ViewGroup) view).getChildAt(i), shown)) {
                return true;
            }
        }
        return false;
    }
}
