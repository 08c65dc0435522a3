package com.belrazo.binder.ui;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belrazo.binder.model.service.AsyncCallbacks;

import java.util.ArrayList;
import java.util.List;

/** Collects what the app's callbacks report, for tests that call its services and API directly. */
public final class Results {
    private final List<Object> values = new ArrayList<>();

    public <T> AsyncCallbacks.Callback<T> collect() {
        return new AsyncCallbacks.Callback<T>() {
            @Override
            public void onCompleted(T value) {
                values.add(value);
            }

            @Override
            public void onError(int errorCode, String message) {
                values.add("error " + errorCode);
            }
        };
    }

    /** The latest result, once the main looper has run what is queued. */
    public Object last() {
        shadowOf(Looper.getMainLooper()).idle();
        return values.get(values.size() - 1);
    }
}
