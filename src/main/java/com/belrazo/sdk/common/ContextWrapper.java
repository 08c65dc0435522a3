/*
 * Creates a new FactoryContextWrapper around a base context and an AppCompatActivity on each call,
 * holding no state of its own.
 */
package com.belrazo.sdk.common;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import com.belrazo.binder.ui.base.FactoryContextWrapper;

public class ContextWrapper {

    public static FactoryContextWrapper wrap(Context base, AppCompatActivity appCompatActivity) {
        return new FactoryContextWrapper(base,appCompatActivity);
    }
}
