package com.belrazo.binder.ui.binderselect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.SignedIn;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.contacts.ContactsTest;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.host.CoreStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ContactProfileTest {

    @Test
    public void opensAContactFromTheListAndStartsAChatWithThem() {
        MainActivity main = SignedIn.alice();
        View tab = ContactsTest.addContact(main, "bob@portal.example");
        ListView list = (ListView) tab.findViewById(android.R.id.list);
        list.performItemClick(null, 1, 0);
        MXStackActivity profile = SignedIn.next(MXStackActivity.class);
        assertEquals("Bob Baker", ((TextView) profile.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("bob@portal.example", ((TextView) profile.findViewById(R.id.tv_email)).getText().toString());

        profile.findViewById(R.id.btn_message).performClick();
        SignedIn.idle();
        // MainActivity is single-top: the request reaches the running one through onNewIntent.
        Intent request = shadowOf(profile).getNextStartedActivity();
        ReflectionHelpers.callInstanceMethod(main, "onNewIntent", ClassParameter.from(Intent.class, request));
        SignedIn.idle();

        List<Map<String, Object>> boards = CoreStore.stored("U1001", "boards");
        assertEquals(1, boards.size());
        assertEquals(true, boards.get(0).get("isconversation"));
        boolean withBob = false;
        for (Map<String, Object> member : CoreStore.stored((String) boards.get(0).get("board_id"), "users")) {
            withBob |= "U1002".equals(member.get("user_id"));
        }
        assertTrue(withBob);
        assertEquals("com.belrazo.action.OPEN_BINDER", shadowOf(main).getNextStartedActivity().getAction());
    }
}
