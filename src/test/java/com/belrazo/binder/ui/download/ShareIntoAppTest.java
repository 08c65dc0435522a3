package com.belrazo.binder.ui.download;

import static com.belrazo.binder.ui.conversation.ConversationSteps.asAlice;
import static com.belrazo.binder.ui.conversation.ConversationSteps.conversationWith;
import static com.belrazo.binder.ui.conversation.ConversationSteps.idle;
import static com.belrazo.binder.ui.conversation.ConversationSteps.nextStarted;
import static com.belrazo.binder.ui.conversation.ConversationSteps.open;
import static com.belrazo.binder.ui.conversation.ConversationSteps.text;
import static com.belrazo.binder.ui.conversation.ConversationSteps.toMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.conversation.BinderActivity;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.splash.SplashActivity;
import com.belrazo.host.CoreStore;
import com.prisavik.apps.msc.R;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Job 17: text shared into the app lands as a file in the conversation picked for it; a file of
 * the app's own data is not taken in.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareIntoAppTest {

    @Test
    public void sharedTextBecomesAFileOfThePickedConversation() throws Exception {
        MainActivity main = asAlice();
        Userboard board = conversationWith("bob@portal.example");
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, "Meeting moved to 10:00");
        BinderActivity chat = shareInto(main, share);
        ShadowActivity.PermissionsRequest ask = shadowOf(chat).getLastRequestedPermission();
        assertEquals("android.permission.READ_EXTERNAL_STORAGE", ask.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ask.requestedPermissions);
        chat.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle();

        List<Map<String, Object>> files = CoreStore.stored(board.getBoardId(), "files");
        assertEquals(1, files.size());
        String name = (String) files.get(0).get("name");
        assertTrue(name, name.startsWith("share") && name.endsWith(".txt"));
    }

    /** Hands the share to the main screen, picks the only conversation and opens it. */
    private static BinderActivity shareInto(MainActivity main, Intent share) {
        toMain(share);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(9, request.requestCode);
        MXStackActivity picker = open(MXStackActivity.class, request.intent);
        ListView binders = (ListView) picker.getSupportFragmentManager().getFragments().get(0).getView();
        assertEquals(1, binders.getCount());
        String shown = ((TextView) binders.getChildAt(0)).getText().toString();
        assertEquals("Bob Baker", shown);
        assertEquals(text(((ListView) main.findViewById(android.R.id.list)).getChildAt(0), R.id.text2), shown);
        binders.performItemClick(binders.getChildAt(0), 0, 0);
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, result);
        idle();
        return open(BinderActivity.class, nextStarted());
    }

    @Test
    public void twoFilesSharedThroughTheLauncherLandInThePickedConversation() throws Exception {
        MainActivity main = asAlice();
        Userboard board = conversationWith("bob@portal.example");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");
        ArrayList<Uri> streams = new ArrayList<>();
        for (String name : new String[]{"rates.csv", "offer.pdf"}) {
            File file = new File(Environment.getExternalStorageDirectory(), name);
            FileUtils.write(file, name);
            streams.add(Uri.fromFile(file));
        }
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE);
        share.setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        share.setType("*/*");
        share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams);
        Robolectric.buildActivity(SplashActivity.class, share).setup();

        shareInto(main, nextStarted());
        idle();
        List<Map<String, Object>> files = CoreStore.stored(board.getBoardId(), "files");
        assertEquals(2, files.size());
    }

    @Test
    public void aFileOfTheAppsOwnDataIsNotTakenIn() throws Exception {
        MainActivity main = asAlice();
        File own = new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir, "shared_prefs/../secret.png");
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        share.setType("image/png");
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(own));
        toMain(share);

        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(main).getNextStartedActivityForResult()) != null) {
            assertFalse(started.intent.toString(), started.intent.toString().contains(MXStackActivity.class.getName()));
        }
        assertNull(BinderAppDelegate.getInstance().getPendingUris());
    }
}
