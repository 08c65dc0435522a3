package com.belrazo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.belrazo.binder.callback.StatusListener;
import com.belrazo.binder.ui.conversation.BinderActivity;
import com.belrazo.host.CoreStore;
import com.belrazo.sdk.MXSDKConfig.MXProfileInfo;
import com.belrazo.sdk.MXSDKConfig.MXUserIdentityType;
import com.belrazo.sdk.MXSDKConfig.MXUserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The legacy manager-style API as a host app calls it: set up the user, then chats through MXChatManager. */
@RunWith(RobolectricTestRunner.class)
public class MXAccountManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Object> results = new ArrayList<>();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MXAccountManager.MXAccountLinkListener linked() {
        return new MXAccountManager.MXAccountLinkListener() {
            @Override
            public void onLinkAccountDone(boolean isSuccess) {
                results.add(isSuccess);
            }
        };
    }

    private final MXChatManager.OnCreateChatListener created = new MXChatManager.OnCreateChatListener() {
        @Override
        public void onCreateChatSuccess(String binderId) {
            results.add(binderId);
        }

        @Override
        public void onCreateChatFailed(int resultCode, String errMsg) {
            results.add("error " + resultCode);
        }
    };

    private final MXChatManager.OnOpenChatListener opened = new MXChatManager.OnOpenChatListener() {
        @Override
        public void onOpenChatSuccess() {
            results.add("opened");
        }

        @Override
        public void onOpenChatFailed(int resultCode, String errMsg) {
            results.add("error " + resultCode);
        }
    };

    private Object last() {
        idle();
        return results.get(results.size() - 1);
    }

    @Test
    public void setsUpUserCreatesAndOpensChatThenUnlinks() throws Exception {
        MXAccountManager accounts = MXAccountManager.createInstance(app, "portal-client", "portal-secret", false);
        assertTrue(accounts.isInitialized());
        assertTrue(accounts.setupUser(new MXUserInfo("alice", MXUserIdentityType.IdentityUniqueId),
                new MXProfileInfo("Alicia", "Archer", (String) null), null, "device-7", linked()));
        assertEquals(true, last());
        assertTrue(accounts.isLinked());
        assertEquals("U1001", accounts.getMyUserID());
        assertEquals("Alicia", CoreStore.stored("U1001").get("first_name"));
        assertEquals("device-7", CoreStore.stored("U1001").get("device_token"));

        MXChatManager chats = MXChatManager.getInstance();
        chats.createChat("Plan", Collections.singletonList("bob"), created);
        String binderId = (String) last();
        assertEquals("Plan", CoreStore.stored(binderId).get("name"));
        assertEquals("bob", CoreStore.stored(binderId, "users").get(1).get("unique_id"));
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(BinderActivity.class.getName(), shown.getComponent().getClassName());

        chats.openChat(binderId, MXChatManager.TAB_FILES, opened);
        assertEquals("opened", last());
        assertEquals(MXChatManager.TAB_FILES, shadowOf(app).getNextStartedActivity().getIntExtra("arg_jump_to_tab", -1));

        final List<MXUserInfo> unlinked = new ArrayList<>();
        accounts.unlinkAccount(new MXAccountManager.MXAccountUnlinkListener() {
            @Override
            public void onUnlinkAccountDone(MXUserInfo oldAccount) {
                unlinked.add(oldAccount);
            }
        });
        idle();
        assertEquals("alice", unlinked.get(0).userIdentity);
        assertFalse(accounts.isLinked());
    }

    @Test
    public void startsMeetInvitingBobThenEndsItThroughTheManager() throws Exception {
        MXAccountManager accounts = MXAccountManager.createInstance(app, "portal-client", "portal-secret", false);
        accounts.setupUser(new MXUserInfo("alice", MXUserIdentityType.IdentityUniqueId), null, null, null, linked());
        assertEquals(true, last());

        MXChatManager chats = MXChatManager.getInstance();
        MXChatManager.OnStartMeetListener started = new MXChatManager.OnStartMeetListener() {
            @Override
            public void onStartMeetFailed(int resultCode, String errMsg) {
                results.add("error " + resultCode);
            }

            @Override
            public void onStartMeetDone(String meetId, String meetUrl) {
                results.add(meetId);
            }
        };
        chats.startMeetForFragment("Sync", null, Collections.singletonList("bob"), started);
        String meetId = (String) last();
        assertEquals(meetId, chats.getMeetId());
        assertTrue(chats.isAMeetingInProgress());
        assertTrue(chats.isHost());
        try {
            chats.startMeetForFragment("Again", null, null, started);
            fail("a second meet started");
        } catch (MXSDKException.MeetIsInProgress expected) {
        }

        StatusListener ended = new StatusListener() {
            @Override
            public void onStatusCode(int code, String status) {
                results.add("error " + code);
            }

            @Override
            public void onStatus(String status) {
                results.add(status);
            }
        };
        chats.endMeet(ended);
        assertEquals(meetId, last());
        assertFalse(chats.isAMeetingInProgress());
        chats.endMeet(ended);
        assertEquals("error 203", last());
    }

    @Test
    public void refusesUnknownUserAndBadChatIds() throws Exception {
        MXAccountManager accounts = MXAccountManager.createInstance(app, "portal-client", "portal-secret", false);
        assertTrue(accounts.setupUser(new MXUserInfo("mallory", MXUserIdentityType.IdentityUniqueId), null, null, null, linked()));
        assertEquals(false, last());
        assertFalse(accounts.isLinked());
        assertEquals(null, accounts.getMyUserID());

        accounts.setupUser(new MXUserInfo("alice", MXUserIdentityType.IdentityUniqueId), null, null, null, linked());
        assertEquals(true, last());
        MXChatManager chats = MXChatManager.getInstance();
        assertEquals(50402, chats.deleteChat(""));
        assertEquals(50401, chats.deleteChat("B404"));
        chats.openChat("B404", opened);
        assertEquals("error 50102", last());
    }
}
