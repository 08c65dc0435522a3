package com.belrazo.binder.ui.pageview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.SignedIn;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.pageview.annotation.signature.SignatureFragment;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.host.CoreStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The personal signature: Alice draws it on the signature pad and Done keeps it in her profile. */
@RunWith(RobolectricTestRunner.class)
public class SignatureFragmentTest {

    @Test
    public void drawsMySignatureAndDoneSavesItToMyProfile() throws Exception {
        MainActivity main = SignedIn.alice();
        UiUtils2.startActivityWithFragmentClass(main, Navigator.getActivityClass(8), SignatureFragment.class, null);
        Activity pad = SignedIn.next(Navigator.getActivityClass(8));

        // the pen-size slider runs 0-19 for sizes 1-20, so the thumb sits at the pen's size less one
        ViewGroup penPanel = (ViewGroup) pad.findViewById(R.id.mx_colorpanel);
        SeekBar penSize = (SeekBar) ((ViewGroup) penPanel.getChildAt(0)).getChildAt(1);
        assertEquals("Pen Size: 12", ((TextView) ((ViewGroup) penPanel.getChildAt(0)).getChildAt(0)).getText());
        assertEquals(11, penSize.getProgress());

        // with nothing saved the flipper shows the pad alone
        View draw = pad.findViewById(R.id.mxv_draw);
        assertTrue(draw.isShown());
        assertTrue(!pad.findViewById(R.id.iv_signature).isShown());
        // written wholly low on the pad, which keeps its size once the "sign here" prompt hides
        long t = SystemClock.uptimeMillis();
        draw.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 150, 0));
        draw.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 40, 162, 0));
        draw.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 80, 170, 0));
        SignedIn.idle();
        pad.findViewById(R.id.btn_right_text).performClick();
        SignedIn.idle();

        assertTrue(pad.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pad).getResultCode());
        String path = shadowOf(pad).getResultIntent().getStringExtra("KEY_SIGN_FILE_PATH");
        assertTrue(new File(path).isFile());
        assertEquals(path, CoreStore.stored("U1001").get("signature"));
        assertEquals(true, CoreStore.stored("U1001").get("has_signature"));
    }
}
