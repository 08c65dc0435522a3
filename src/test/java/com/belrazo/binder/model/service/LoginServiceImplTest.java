package com.belrazo.binder.model.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.belrazo.binder.model.SdkProvider;
import com.belrazo.binder.ui.SignedIn;
import com.belrazo.host.CoreStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginServiceImplTest {
    private final StringBuilder result = new StringBuilder();

    private final AsyncCallbacks.Callback<Void> callback = new AsyncCallbacks.Callback<Void>() {
        @Override
        public void onCompleted(Void value) {
            result.append("ok");
        }

        @Override
        public void onError(int errorCode, String message) {
            result.append(errorCode);
        }
    };

    @Before
    public void setUp() {
        SignedIn.startSdk();
    }

    @Test
    public void signsInWithAnAccountOfTheCore() {
        LoginServiceImpl login = new LoginServiceImpl();
        assertFalse(login.isLoggedIn());

        login.loginWithEmail("alice@portal.example", "alice-pass-1", callback);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("ok", result.toString());
        assertTrue(login.isLoggedIn());
        assertEquals("U1001", SdkProvider.getSdk().getUserId());
    }

    @Test
    public void refusesWrongPasswordAndUnknownAddress() {
        LoginServiceImpl login = new LoginServiceImpl();
        login.loginWithEmail("alice@portal.example", "wrong", callback);
        result.append(',');
        login.loginWithEmail("nobody@portal.example", "alice-pass-1", callback);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("401,3000", result.toString());
        assertFalse(login.isLoggedIn());
    }

    @Test
    public void registersANewAccountBesideThePresetOnes() {
        new LoginServiceImpl().register("nina@portal.example", "Nina", "North", "nina-pass-7", "UTC", callback);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("ok", result.toString());
        assertEquals("nina@portal.example", CoreStore.stored(SdkProvider.getSdk().getUserId()).get("email"));
        assertEquals("alice@portal.example", CoreStore.stored("U1001").get("email"));
    }
}
