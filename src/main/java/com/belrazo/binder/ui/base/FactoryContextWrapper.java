/*
 * Wraps an activity's base context so that layout inflation and resource lookups go through
 * branding classes. A LayoutInflater fetched through it gets a BrandingLayoutFactory. If the
 * inflater already has a different Factory2, it is first cloned into this context, since an
 * inflater's factory can be set only once. Resources are wrapped once in BrandedResources and then
 * reused.
 */
package com.belrazo.binder.ui.base;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.support.v4.view.LayoutInflaterCompat;
import android.support.v4.view.LayoutInflaterFactory;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;

public class FactoryContextWrapper extends ContextWrapper {
    private AppCompatActivity activity;
    /**
     * Created on the first getResources call and returned on every later call.
     */
    private Resources resources;

    public static FactoryContextWrapper wrap(Context base, AppCompatActivity activity) {
        return new FactoryContextWrapper(base, activity);
    }

    public FactoryContextWrapper(Context base, AppCompatActivity activity) {
        super(base);
        this.activity = activity;
    }

    @Override
    public Object getSystemService(String name) {
        Object service = null;
        if (name.equals(Context.LAYOUT_INFLATER_SERVICE)) {
            LayoutInflater inflater = (LayoutInflater) super.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            service = inflater;
            // An inflater that already carries the branding factory is returned unchanged, so a
            // factory is never added twice.
            if (inflater.getFactory2() != null) {
                if (inflater.getFactory2() instanceof BrandingLayoutFactory) {
                    return service;
                }
                service = inflater.cloneInContext(this);
                inflater = (LayoutInflater) service;
            }
            LayoutInflaterFactory factory = new BrandingLayoutFactory(activity);
            // This is reached with either the original inflater, when it had no Factory2, or the
            // fresh clone.
            LayoutInflaterCompat.setFactory(inflater, factory);
        } else {
            service = super.getSystemService(name);
        }
        return service;
    }

    @Override
    public Resources getResources() {
        if (resources == null) {
            resources = new BrandedResources(super.getResources());
        }
        return resources;
    }
}
