package com.belrazo.binder.ui.call.uc.dialpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.EditText;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.SignedIn;
import com.belrazo.binder.ui.call.uc.UCCallActivity;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.contacts.ContactCache;
import com.belrazo.binder.ui.contacts.EmailContactsView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Proxy;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The dial pad, opened the way the call log opens it: keys typed, then the dial button, which
 * places the call on the UC call screen; and its list of the phone's contacts.
 */
@RunWith(RobolectricTestRunner.class)
public class DialpadTest {

    @Test
    public void typedNumberIsCalledOnTheCallScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SignedIn.idle();
        SignedIn.withService("alice@portal.example", "alice-pass-1");
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);

        Intent intent = new Intent(app, MXStackActivity.class)
                .putExtra("primary_fragment_clazz", DialpadFragment.class.getName());
        MXStackActivity activity = Robolectric.buildActivity(MXStackActivity.class, intent).setup().get();
        for (int id : new int[]{R.id.five, R.id.five, R.id.one}) {
            View key = activity.findViewById(id);
            key.setPressed(true);
            key.setPressed(false);
        }
        assertEquals("551", ((EditText) activity.findViewById(R.id.digits)).getText().toString());

        activity.findViewById(R.id.dialpad_floating_action_button).performClick();
        SignedIn.idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(UCCallActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("551", started.getStringExtra("call_peer_number"));
    }

    /**
     * The phone's contacts: three people with a number each. The number query for the first one
     * waits until the test lets it go, so the screen can be closed while that row is read.
     */
    public static class Phones extends ContentProvider {
        static final CountDownLatch reading = new CountDownLatch(1);
        static final CountDownLatch closed = new CountDownLatch(1);

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            if (args == null) {
                MatrixCursor all = new MatrixCursor(new String[]{Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.HAS_PHONE_NUMBER});
                all.addRow(new Object[]{1, "Ann", "555-0101", 1});
                all.addRow(new Object[]{2, "Ben", "555-0102", 1});
                all.addRow(new Object[]{3, "Cal", "555-0103", 1});
                return all;
            }
            if ("1".equals(args[0])) {
                reading.countDown();
                while (closed.getCount() > 0) {
                    try {
                        closed.await();
                    } catch (InterruptedException e) {
                        // The task is cancelled while this row is read; the row still comes back.
                    }
                }
            }
            MatrixCursor one = new MatrixCursor(new String[]{Phone.NUMBER});
            one.addRow(new Object[]{"555-010" + args[0]});
            return one;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void closingTheContactsStopsReadingThePhoneContacts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(Phones.class, ContactsContract.AUTHORITY);
        ContactCache.getInstance().clear();
        ExecutorService background = Executors.newSingleThreadExecutor();
        ShadowPausedAsyncTask.overrideExecutor(background);

        // The dial pad's contact list reads the loaded cursor; the screen closes while the first
        // row is read, and the cursor stays open, as the loader keeps it across a rotation.
        PhoneContactsPresenter presenter = new PhoneContactsPresenter(app);
        presenter.bindModel(null);
        presenter.attachView((EmailContactsView) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{EmailContactsView.class}, (proxy, method, args) -> null));
        Cursor contacts = app.getContentResolver().query(Phone.CONTENT_URI, null, null, null, null);
        presenter.onLoadFinished(null, contacts);
        assertTrue(Phones.reading.await(10, TimeUnit.SECONDS));
        presenter.destroy();
        Phones.closed.countDown();
        background.shutdown();
        assertTrue(background.awaitTermination(10, TimeUnit.SECONDS));
        SignedIn.idle();

        // Only the row being read when the screen closed reaches the cache.
        assertEquals(1, ContactCache.getInstance().getContacts().size());
    }
}
