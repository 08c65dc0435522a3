package com.belrazo.binder.ui.lifecycle;

import android.support.v4.app.Fragment;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Keeps track of the fragments that are alive, from onCreate to onDestroy. The fragments are held
 * weakly, so one that is never unregistered is not kept alive.
 */
public class FragmentRegistry {
    private static final FragmentRegistry INSTANCE = new FragmentRegistry();

    private final Set<Fragment> fragments =
            Collections.newSetFromMap(new WeakHashMap<Fragment, Boolean>());

    public static FragmentRegistry getInstance() {
        return INSTANCE;
    }

    public synchronized void register(Fragment fragment) {
        fragments.add(fragment);
    }

    public synchronized void unregister(Fragment fragment) {
        fragments.remove(fragment);
    }
}
