package com.belrazo.binder.ui.conversation;

import static com.belrazo.binder.ui.conversation.ConversationSteps.asAlice;
import static com.belrazo.binder.ui.conversation.ConversationSteps.conversationWith;
import static com.belrazo.binder.ui.conversation.ConversationSteps.idle;
import static com.belrazo.binder.ui.conversation.ConversationSteps.idleUntil;
import static com.belrazo.binder.ui.conversation.ConversationSteps.nextStarted;
import static com.belrazo.binder.ui.conversation.ConversationSteps.open;
import static com.belrazo.binder.ui.conversation.ConversationSteps.openFirstConversation;
import static com.belrazo.binder.ui.conversation.ConversationSteps.tap;
import static com.belrazo.binder.ui.conversation.ConversationSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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
import com.belrazo.binder.ui.SignedIn;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.pageview.PagerActivity;
import com.belrazo.binder.ui.settings.SignOutTest;
import com.belrazo.host.CoreStore;
import com.prisavik.apps.msc.R;
import com.prisavik.apps.msc.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/** Job 18: a photo or a video picked from the gallery through the chat's add menu is posted as a page, and a photo's card opens it. */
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

        // the photo's card opens the photo in the page viewer, for Alice and then for Bob in his chat
        chat.getChildAt(0).findViewById(R.id.layout_info_container).performClick();
        assertTrue(open(PagerActivity.class, nextStarted()).findViewById(R.id.annotation_view).isShown());
        SignOutTest.signOut(main);
        SignedIn.signIn(SignedIn.next(LoginActivity.class), "bob@portal.example", "bob-pass-2");
        screen = openFirstConversation(SignedIn.next(MainActivity.class));
        final ListView bobs = (ListView) screen.findViewById(R.id.lv_chat_content_list);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return bobs.getChildCount() > 1;
            }
        });
        // Alice's photo, the list's last row before its footer
        int row = bobs.getCount() - bobs.getFooterViewsCount() - 1 - bobs.getFirstVisiblePosition();
        bobs.getChildAt(row).findViewById(R.id.layout_info_container).performClick();
        assertTrue(open(PagerActivity.class, nextStarted()).findViewById(R.id.annotation_view).isShown());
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
