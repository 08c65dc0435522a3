package com.belrazo.binder.ui.app;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Proxy;

import com.belrazo.binder.ui.SignedIn;
import com.belrazo.host.CoreStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

/** A proxy the device switches to reaches the core's connection. */
@RunWith(RobolectricTestRunner.class)
public class ProxyTest {
    private final ProxySelector system = ProxySelector.getDefault();

    @After
    public void tearDown() {
        ProxySelector.setDefault(system);
    }

    @Test
    public void reconnectsThroughTheProxyTheDeviceSwitchesTo() {
        SignedIn.alice();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<java.net.Proxy> select(URI uri) {
                return Collections.singletonList(new java.net.Proxy(java.net.Proxy.Type.HTTP,
                        InetSocketAddress.createUnresolved("proxy.portal.example", 3128)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Proxy.PROXY_CHANGE_ACTION));
        SignedIn.idle();

        assertEquals("proxy.portal.example:3128", CoreStore.stored("$core").get("proxy"));
    }
}
