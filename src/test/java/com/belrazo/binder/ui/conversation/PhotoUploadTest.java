package com.belrazo.binder.ui.conversation;

import static com.belrazo.binder.ui.conversation.ConversationSteps.asAlice;
import static com.belrazo.binder.ui.conversation.ConversationSteps.conversationWith;
import static com.belrazo.binder.ui.conversation.ConversationSteps.idle;
import static com.belrazo.binder.ui.conversation.ConversationSteps.idleUntil;
import static com.belrazo.binder.ui.conversation.ConversationSteps.nextStarted;
import static com.belrazo.binder.ui.conversation.ConversationSteps.openFirstConversation;
import static com.belrazo.binder.ui.conversation.ConversationSteps.tap;
import static com.belrazo.binder.ui.conversation.ConversationSteps.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.ui.home.MainActivity;
import com.prisavik.apps.msc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/** Job 18: a photo picked from the gallery through the chat's add menu is posted as a page. */
@RunWith(RobolectricTestRunner.class)
public class PhotoUploadTest {

    @Test
    public void postsAPhotoPickedFromTheGallery() throws Exception {
        MainActivity main = asAlice();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Userboard conversation = conversationWith("bob@portal.example");
        BinderActivity screen = openFirstConversation(main);
        screen.findViewById(R.id.iv_addbutton).performClick();
        idle();
        tap(screen.findViewById(R.id.layout_chat_buttons), "Gallery");
        PopupMenu source = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(source).getOnMenuItemClickListener().onMenuItemClick(source.getMenu().findItem(R.id.photo));
        Intent pick = nextStarted();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        File photo = new File(screen.getCacheDir(), "beach.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        final ListView chat = (ListView) screen.findViewById(R.id.lv_chat_content_list);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return chat.getChildCount() > 1;
            }
        });

        assertEquals("Alice Archer", text(chat.getChildAt(0), R.id.tv_actor_name));
        Feed posted = conversation.getInnerBinder().getLastFeed();
        Page2 page = posted.getFirstPage();
        assertEquals(40, page.getWidth());
        assertEquals(30, page.getHeight());
    }
}
