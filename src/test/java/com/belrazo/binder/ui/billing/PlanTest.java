package com.belrazo.binder.ui.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.Menu;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.SignedIn;
import com.belrazo.binder.ui.adapter.MenuItem2;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.settings.SignOutTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The plan: settings show the free plan the core reports; the plan screen offers no paid plan it doesn't. */
@RunWith(RobolectricTestRunner.class)
public class PlanTest {
    @Test
    public void showsThePlanTheCoreReports() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = SignedIn.alice();
        MenuItem2 plan = SignOutTest.tapSetting(main, Menu.FIRST);
        assertEquals(app.getString(R.string.individual_free), plan.getSubtitle().toString());

        BillingActivity billing = SignedIn.next(BillingActivity.class);
        assertEquals(0, ((RadioGroup) billing.findViewById(R.id.radio_group_pack)).getChildCount());
        assertEquals("", ((TextView) billing.findViewById(R.id.tv_your_plan)).getText().toString());
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the main screen started beside it (its permission request)
        }
        billing.findViewById(R.id.btn_create).performClick();
        SignedIn.idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
