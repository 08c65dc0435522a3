package com.belrazo.binder.ui.call.uc.dialpad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.SignedIn;
import com.belrazo.binder.ui.call.uc.UCCallActivity;
import com.belrazo.binder.ui.common.MXStackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The dial pad, opened the way the call log opens it: keys typed, then the dial button, which
 * places the call on the UC call screen.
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
}
