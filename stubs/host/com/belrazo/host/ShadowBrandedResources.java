package com.belrazo.host;

import android.content.res.Resources;

import com.belrazo.binder.ui.base.BrandedResources;

import java.lang.reflect.Field;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;

/**
 * Host adjustment, not app logic: Resources(AssetManager, DisplayMetrics, Configuration), which
 * BrandedResources builds on, inflates drawables by class through the system class loader. On a
 * device that loader holds the framework; under Robolectric it doesn't, so the branded resources
 * take the loader the app's own classes come from.
 */
@Implements(BrandedResources.class)
public class ShadowBrandedResources extends ShadowResources {

    @RealObject
    private BrandedResources realResources;

    @Implementation
    protected void __constructor__(Resources base) throws ReflectiveOperationException {
        Field loader = Resources.class.getDeclaredField("mClassLoader");
        loader.setAccessible(true);
        loader.set(realResources, BrandedResources.class.getClassLoader());
    }
}
