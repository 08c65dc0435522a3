package com.belrazo.binder.ui.conversation.settings;

import static com.belrazo.binder.ui.conversation.ConversationSteps.asAlice;
import static com.belrazo.binder.ui.conversation.ConversationSteps.conversationWith;
import static com.belrazo.binder.ui.conversation.ConversationSteps.idle;
import static com.belrazo.binder.ui.conversation.ConversationSteps.nextStarted;
import static com.belrazo.binder.ui.conversation.ConversationSteps.open;
import static com.belrazo.binder.ui.conversation.ConversationSteps.openFirstConversation;
import static com.belrazo.binder.ui.conversation.ConversationSteps.tap;
import static com.belrazo.binder.ui.conversation.ConversationSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.conversation.BinderActivity;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.host.CoreStore;
import com.prisavik.apps.msc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** Job 13: a conversation's settings: its members, removing one, notifications off, and deleting it. */
@RunWith(RobolectricTestRunner.class)
public class ConversationSettingsTest {

    @Test
    public void turnsNotificationsOffAndDeletesTheConversation() {
        MainActivity main = asAlice();
        Userboard conversation = conversationWith("bob@portal.example");
        BinderActivity screen = openFirstConversation(main);
        screen.findViewById(R.id.layout_title).performClick();
        MXStackActivity settings = open(MXStackActivity.class, nextStarted());

        View root = settings.getWindow().getDecorView();
        assertEquals("Members (2)", text(settings, R.id.tv_members_count));
        assertEquals(View.GONE, settings.findViewById(R.id.layout_binder_name).getVisibility());
        assertFalse(conversation.isNotificationOff());
        tap(root, "Nothing");
        assertTrue(conversation.isNotificationOff());

        assertEquals("Delete", text(settings, R.id.tv_delete_binder));
        settings.findViewById(R.id.tv_delete_binder).performClick();
        idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(android.R.id.button1).performClick();
        idle();
        assertTrue(settings.isFinishing());
        assertTrue(screen.isFinishing());
        assertEquals(0, ((ListView) main.findViewById(android.R.id.list)).getCount());
    }

    @Test
    public void removesAMember() {
        MainActivity main = asAlice();
        conversationWith("bob@portal.example", "carol@portal.example", "dave@portal.example");
        BinderActivity screen = openFirstConversation(main);
        screen.findViewById(R.id.layout_title).performClick();
        MXStackActivity settings = open(MXStackActivity.class, nextStarted());
        assertEquals(1, CoreStore.stored("U1003", "boards").size());

        tap(settings.getWindow().getDecorView(), "Carol Cole");
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.string.Remove));
        idle();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        idle();
        assertTrue(CoreStore.stored("U1003", "boards").isEmpty());
        assertEquals("Members (3)", text(settings, R.id.tv_members_count));

        settings.finish();
        screen.findViewById(R.id.layout_title).performClick();
        assertEquals("Members (3)", text(open(MXStackActivity.class, nextStarted()), R.id.tv_members_count));
    }
}
