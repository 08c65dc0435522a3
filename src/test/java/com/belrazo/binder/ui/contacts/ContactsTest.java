package com.belrazo.binder.ui.contacts;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.SignedIn;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.conversation.ConversationSteps;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.host.CoreStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    /** On the Contacts tab, types an address in the search field and taps the invite link. */
    public static View addContact(MainActivity main, String email) {
        main.findViewById(R.id.btn_contacts).performClick();
        SignedIn.idle();
        View tab = main.findViewById(R.id.layout_stack);
        EditText search = (EditText) tab.findViewById(R.id.search_query);
        search.setText(email);
        SignedIn.idle();
        tab.findViewById(R.id.invite_text).performClick();
        SignedIn.idle();
        search.setText("");
        SignedIn.idle();
        return tab;
    }

    @Test
    public void addsAContactByEmailAndListsIt() {
        View tab = addContact(SignedIn.alice(), "bob@portal.example");

        List<Map<String, Object>> contacts = CoreStore.stored("U1001", "contacts");
        assertEquals(1, contacts.size());
        assertEquals("U1002", contacts.get(0).get("user_id"));
        ListView list = (ListView) tab.findViewById(android.R.id.list);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Bob Baker", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void opensTheOrgDirectoryAndAProfileInIt() {
        MainActivity main = SignedIn.main("erin@portal.example", "erin-pass-5");
        main.findViewById(R.id.btn_contacts).performClick();
        SignedIn.idle();
        ConversationSteps.tap(main.getWindow().getDecorView(), "Portal Support");
        MXStackActivity directory = SignedIn.next(MXStackActivity.class);

        ListView people = (ListView) directory.findViewById(android.R.id.list);
        assertEquals(1, people.getCount());
        people.performItemClick(null, 0, 0);
        MXStackActivity profile = SignedIn.next(MXStackActivity.class);
        assertEquals("Erin Evans", ((TextView) profile.findViewById(R.id.tv_name)).getText().toString());
    }
}
