package com.belrazo.binder.ui.pageview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.model.SdkProvider;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.FeedUploadInteractorImpl;
import com.belrazo.binder.model.service.LoginServiceImpl;
import com.belrazo.binder.model.service.UserBinderManager;
import com.belrazo.binder.model.viewmodel.InviteesVO;
import com.belrazo.binder.ui.annotation.pageview.AnnotationView;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.feature2.FeatureFlags;
import com.belrazo.binder.ui.page.PageFragment;
import com.belrazo.isdk.BelrazoSdk;
import com.belrazo.isdk.SdkConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PagerActivityTest {
    private final List<Object> results = new ArrayList<>();

    private <T> AsyncCallbacks.Callback<T> collect() {
        return new AsyncCallbacks.Callback<T>() {
            @Override
            public void onCompleted(T value) {
                results.add(value);
            }

            @Override
            public void onError(int errorCode, String message) {
                results.add("error " + errorCode);
            }
        };
    }

    private Object last() {
        shadowOf(Looper.getMainLooper()).idle();
        return results.get(results.size() - 1);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void opensTheWhiteboardPageOfAFileInItsAnnotationView() {
        // the parts of the application start (BinderApplication.initApp) that the screen reads
        Application app = RuntimeEnvironment.getApplication();
        FeatureFlags.getInstance().setContext(app);
        BinderAppDelegate.getInstance().setApplication(app);
        BelrazoSdk sdk = SdkProvider.getInstance();
        sdk.reset();
        SdkConfig config = new SdkConfig();
        config.cachePath = RuntimeEnvironment.getApplication().getCacheDir().getAbsolutePath();
        config.domainUrl = "https://portal.example";
        sdk.init3(config);
        shadowOf(Looper.getMainLooper()).idle();
        new LoginServiceImpl().loginWithEmail2("alice@portal.example", "alice-pass-1", this.<Void>collect());
        last();

        InviteesVO invitees = new InviteesVO();
        invitees.setEmails(Collections.singletonList("bob@portal.example"));
        new UserBinderManager().createBinder2(invitees, true, this.<Userboard>collect());
        Binder2 binder = ((Userboard) last()).getInnerBinder();
        FeedUploadInteractorImpl upload = new FeedUploadInteractorImpl();
        upload.setBinder(binder);
        upload.createWhiteboardFile2(null, 600, 800, "board", this.<BinderFile>collect());
        Object file = last();
        assertTrue(String.valueOf(file), file instanceof BinderFile);
        Page2 page = ((BinderFile) file).getFirstPage();

        Intent intent = PagerActivity.newIntent(RuntimeEnvironment.getApplication(), binder, page);
        PagerActivity activity = Robolectric.buildActivity(PagerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        PageViewFragment fragment = (PageViewFragment) activity.getSupportFragmentManager().findFragmentByTag("PageView");
        assertNotNull(fragment);
        PageFragment current = fragment.getCurrentPage();
        assertNotNull(current);
        // the pager holds the file, whose first page is the one shown
        assertEquals(((BinderFile) file).getItemId(), current.getEntity().getItemId());
        assertNotNull(find(current.getView(), AnnotationView.class));
    }
}
