package com.belrazo.binder.ui.branding;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.SignedIn;
import com.belrazo.binder.ui.home.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The org's branding settings colour the main screen; without an org the app's own colours stay. */
@RunWith(RobolectricTestRunner.class)
public class BrandingTest {

    private static int headerColor(MainActivity main) {
        Drawable background = main.findViewById(R.id.header_view).getBackground();
        return ((ColorDrawable) background).getColor();
    }

    @Test
    public void orgMemberSeesTheOrgsNavigationBarColour() {
        MainActivity main = SignedIn.main("erin@portal.example", "erin-pass-5");
        assertEquals(0xFF1B5E20, headerColor(main));
    }

    @Test
    public void userWithoutAnOrgKeepsTheAppColour() {
        MainActivity main = SignedIn.alice();
        assertEquals(ContextCompat.getColor(main, R.color.mxColorNavBg), headerColor(main));
    }
}
