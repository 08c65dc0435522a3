package com.belrazo.binder.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.SignedIn;
import com.belrazo.binder.ui.adapter.MenuItem2;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.host.CoreStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

/** Settings tab: the profile editor behind the profile header. */
@RunWith(RobolectricTestRunner.class)
public class ProfileSettingsTest {

    private static MXStackActivity openEditor(MainActivity main) {
        main.findViewById(R.id.btn_settings).performClick();
        SignedIn.idle();
        main.findViewById(R.id.layout_my_profile_header).performClick();
        return SignedIn.next(MXStackActivity.class);
    }

    @Test
    public void savesNameEmailAndTitleAndTheSettingsTabShowsThem() {
        MainActivity main = SignedIn.alice();
        MXStackActivity editor = openEditor(main);
        assertEquals("Alice", ((EditText) editor.findViewById(R.id.edt_first_name)).getText().toString());
        ((EditText) editor.findViewById(R.id.edt_first_name)).setText("Alicia");
        ((EditText) editor.findViewById(R.id.edit_profile_email)).setText("alicia@portal.example");
        ((EditText) editor.findViewById(R.id.edt_position_name)).setText("Art director");
        editor.findViewById(R.id.btn_right_text).performClick();
        SignedIn.idle();

        Map<String, Object> me = CoreStore.stored("U1001");
        assertEquals("Alicia", me.get("first_name"));
        assertEquals("Archer", me.get("last_name"));
        assertEquals("alicia@portal.example", me.get("email"));
        assertEquals("Art director", me.get("title"));
        assertTrue(editor.isFinishing());
        // The core tells the signed-in user's subscription; the settings tab shows the new profile.
        assertEquals("Alicia Archer", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("Art director", ((TextView) main.findViewById(R.id.tv_org)).getText().toString());
    }

    @Test
    public void sendsFeedbackFromHelpAndSupport() {
        MainActivity main = SignedIn.alice();
        main.findViewById(R.id.btn_settings).performClick();
        SignedIn.idle();
        ListView list = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof SettingsFragment) {
                list = ((SettingsFragment) f).getListView();
            }
        }
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof MenuItem2 && ((MenuItem2) item).getItemId() == Menu.FIRST + 2) {
                list.performItemClick(null, i, i);
            }
        }
        SignedIn.idle();
        AlertDialog choices = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView options = choices.getListView();
        for (int i = 0; i < options.getCount(); i++) {
            if (main.getString(R.string.Submit_Feedback).equals(options.getItemAtPosition(i))) {
                options.performItemClick(null, i, options.getAdapter().getItemId(i));
            }
        }
        MXStackActivity feedback = SignedIn.next(MXStackActivity.class);
        ((EditText) feedback.findViewById(R.id.et_details)).setText("Great app\nThanks");
        feedback.findViewById(R.id.btn_right_text).performClick();
        SignedIn.idle();

        List<Map<String, Object>> sent = CoreStore.stored("U1001", "feedback");
        assertEquals(1, sent.size());
        assertEquals("Individual-ANDROID-Product Feedback", sent.get(0).get("subject"));
        assertTrue(((String) sent.get(0).get("message")).startsWith("Great app<br />Thanks<br />"));
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void keepsTheEditorOpenAndSendsNothingWhenTheEmailIsCleared() {
        MXStackActivity editor = openEditor(SignedIn.alice());
        ((EditText) editor.findViewById(R.id.edt_first_name)).setText("Alicia");
        ((EditText) editor.findViewById(R.id.edit_profile_email)).setText("");
        editor.findViewById(R.id.btn_right_text).performClick();
        SignedIn.idle();

        assertEquals("Alice", CoreStore.stored("U1001").get("first_name"));
        assertFalse(editor.isFinishing());
    }
}
