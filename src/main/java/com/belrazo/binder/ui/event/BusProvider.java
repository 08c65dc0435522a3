package com.belrazo.binder.ui.event;

import com.squareup.a.b_2;
import com.squareup.a.i;

public final class BusProvider {
    private final static b_2 bus = new b_2(i.a);

    public static b_2 getBus() {
        return bus;
    }
}
