package com.belrazo.binder.ui.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ListView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.SignedIn;
import com.belrazo.binder.ui.adapter.MenuItem2;
import com.belrazo.binder.ui.common.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Settings: the Vibrate switch, which new messages' notifications follow. */
@RunWith(RobolectricTestRunner.class)
public class VibrateTest {

    /** Scrolls the list to the given row and returns the switch shown on screen, or null. */
    private static SwitchCompat scrollTo(ListView list, int position) {
        list.setSelection(position);
        SignedIn.idle();
        SwitchCompat shown = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View toggle = list.getChildAt(i).findViewById(R.id.btn_switch);
            if (toggle != null && toggle.getVisibility() == View.VISIBLE) {
                shown = (SwitchCompat) toggle;
            }
        }
        return shown;
    }

    @Test
    public void vibrateTurnedOffStaysOffWhenTheListIsScrolled() {
        ListView list = SignOutTest.settingsList(SignedIn.alice());
        int vibrate = 0;
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof MenuItem2 && ((MenuItem2) item).getWidgetType() == MenuItem2.CellWidgetType.Switch) {
                vibrate = i;
            }
        }
        SwitchCompat toggle = scrollTo(list, vibrate);
        assertTrue(toggle.isChecked());
        toggle.performClick();
        assertFalse(PreferenceUtils.getBoolean("KEY_VIBRATE", true));

        scrollTo(list, list.getCount() - 1);
        scrollTo(list, 0);
        assertFalse(scrollTo(list, vibrate).isChecked());
        assertFalse(PreferenceUtils.getBoolean("KEY_VIBRATE", true));
    }
}
