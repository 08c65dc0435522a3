package com.belrazo.binder.ui.fileimport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.SignedIn;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.event.TaggedRequest;
import com.belrazo.binder.ui.util.UiUtils2;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The local storage screen lists this device's shared storage and hands the picked file to the
 * screen that opened it (a TaggedRequest 123 on the bus, as ConversationPresenter and
 * MeetActionHandler take it).
 */
@RunWith(RobolectricTestRunner.class)
public class LocalStorageTest {
    private final List<TaggedRequest> posted = new ArrayList<>();

    @Subscribe
    public void onRequest(TaggedRequest request) {
        posted.add(request);
    }

    @Test
    public void listsLocalFolderAndHandsChosenFileOn() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        new File(root, "Documents").mkdirs();
        File report = new File(root, "report.pdf");
        FileOutputStream out = new FileOutputStream(report);
        out.write(new byte[]{'%', 'P', 'D', 'F'});
        out.close();

        Application app = RuntimeEnvironment.getApplication();
        Bundle args = new Bundle();
        args.putString("REQUEST_FROM", "CHAT");
        UiUtils2.startActivityWithFragmentName(app, MXStackActivity.class, FileImportFragment.class.getName(), args);
        MXStackActivity activity = SignedIn.next(MXStackActivity.class);

        Fragment screen = activity.getSupportFragmentManager().getFragments().get(0);
        ListView list = (ListView) screen.getView();
        assertEquals("Documents/", list.getAdapter().getItem(0).toString());
        int row = -1;
        for (int i = 0; i < list.getCount(); i++) {
            if ("report.pdf".equals(list.getAdapter().getItem(i).toString())) {
                row = i;
            }
        }
        assertTrue(row >= 0);

        TextView right = (TextView) activity.findViewById(R.id.btn_right_text);
        assertEquals(app.getString(R.string.Cancel), right.getText().toString());
        shadowOf(list).performItemClick(row);
        assertEquals(app.getString(R.string.Import), right.getText().toString());

        BusProvider.getBus().register(this);
        try {
            right.performClick();
        } finally {
            BusProvider.getBus().unregister(this);
        }
        assertEquals(1, posted.size());
        assertEquals(123, posted.get(0).getId());
        assertEquals("CHAT", posted.get(0).getArguments().getString("REQUEST_FROM"));
        @SuppressWarnings("unchecked")
        List<String> paths = (List<String>) posted.get(0).getTag();
        assertEquals(report.getAbsolutePath(), paths.get(0));
        assertTrue(activity.isFinishing());
    }
}
