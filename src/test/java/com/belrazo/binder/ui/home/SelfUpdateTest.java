package com.belrazo.binder.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.belrazo.binder.ServerConfigProvider;
import com.belrazo.binder.ui.SignedIn;
import com.belrazo.binder.ui.app.AppConfig;
import com.belrazo.binder.ui.app.AppConfigProvider;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** The main screen asks the domain for a newer version and downloads it on request. */
@RunWith(RobolectricTestRunner.class)
public class SelfUpdateTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;

    /** Serves the domain's version file on this machine and points the app's domain setting at it. */
    private void serveVersion(final String json) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/client/android/version.txt", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = json.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        final String domain = "http://127.0.0.1:" + server.getAddress().getPort();
        final AppConfig fixed = new ServerConfigProvider().getProvider();
        final AppConfig local = (AppConfig) Proxy.newProxyInstance(AppConfig.class.getClassLoader(),
                new Class<?>[]{AppConfig.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        return "getDomainUrl".equals(method.getName()) ? domain : method.invoke(fixed, args);
                    }
                });
        BinderAppDelegate.getInstance().setBizServerFactory(new AppConfigProvider() {
            @Override
            public AppConfig getProvider() {
                return local;
            }
        });
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
    }

    private DialogFragment awaitDialog(MainActivity main, String tag) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            SignedIn.idle();
            DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
            if (dialog != null) {
                return dialog;
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** The device's download provider, which the app checks before it offers or starts a download. */
    public static void installDownloadProvider() {
        PackageInfo provider = new PackageInfo();
        provider.packageName = "com.android.providers.downloads";
        provider.applicationInfo = new ApplicationInfo();
        provider.applicationInfo.packageName = provider.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(provider);
    }

    @Test
    public void offersANewerVersionAndDownloadsIt() throws Exception {
        serveVersion("{\"version\":\"4.0.100\",\"name\":\"app-4.0.100.apk\"}");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        installDownloadProvider();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = SignedIn.alice();
        DialogFragment offer = awaitDialog(main, "normal_upgrading_dlg");
        ((AlertDialog) offer.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SignedIn.idle();

        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(0));
        assertEquals(server.getAddress().getPort(), request.getUri().getPort());
        assertEquals("/client/android/app-4.0.100.apk", request.getUri().getPath());
        assertEquals("application/vnd.android.package-archive", request.getMimeType().toString());
    }

    /** The app is 4.0.21: 4.0.9 is older and is not offered. */
    @Test
    public void doesNotOfferAnOlderVersion() throws Exception {
        serveVersion("{\"version\":\"4.0.9\",\"name\":\"app-4.0.9.apk\"}");
        assertNull(awaitDialog(SignedIn.alice(), "normal_upgrading_dlg"));
    }
}
