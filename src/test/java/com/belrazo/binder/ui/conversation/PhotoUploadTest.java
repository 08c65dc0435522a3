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
import com.belrazo.host.CoreStore;
import com.prisavik.apps.msc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/** Job 18: a photo or a video picked from the gallery through the chat's add menu is posted as a page. */
@RunWith(RobolectricTestRunner.class)
public class PhotoUploadTest {

    @Test
    public void postsAPhotoPickedFromTheGallery() throws Exception {
        MainActivity main = asAlice();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Userboard conversation = conversationWith("bob@portal.example");
        BinderActivity screen = openFirstConversation(main);
        Intent pick = pickFromGallery(screen, R.id.photo);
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

    @Test
    public void postsAVideoPickedFromTheGalleryAsAVideoPage() throws Exception {
        MainActivity main = asAlice();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final Userboard conversation = conversationWith("bob@portal.example");
        BinderActivity screen = openFirstConversation(main);
        Intent pick = pickFromGallery(screen, R.id.video);

        File video = new File(screen.getCacheDir(), "walk.mp4");
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !CoreStore.stored(conversation.getBoardId(), "pages").isEmpty();
            }
        });

        assertEquals(30, CoreStore.stored(conversation.getBoardId(), "pages").get(0).get("page_type"));
    }

    /** Opens the chat's add menu, its Gallery source and the given kind; returns the picker it starts. */
    private static Intent pickFromGallery(BinderActivity screen, int kind) {
        screen.findViewById(R.id.iv_addbutton).performClick();
        idle();
        tap(screen.findViewById(R.id.layout_chat_buttons), "Gallery");
        PopupMenu source = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(source).getOnMenuItemClickListener().onMenuItemClick(source.getMenu().findItem(kind));
        return nextStarted();
    }
}
