/*
 * Hosts the global search screen. onCreate sets the search layout and adds a GlobalSearchScreen
 * fragment to content_frame only when none is there. A fragment that the FragmentManager restores
 * after recreation is therefore reused rather than added twice. createIntent builds the explicit
 * intent that starts this activity.
 */
package com.belrazo.binder.ui.search.global;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.BaseActivity;

public class GlobalSearchActivity extends BaseActivity {
    private static final String TAG = GlobalSearchActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);
        GlobalSearchScreen fragment = (GlobalSearchScreen) getSupportFragmentManager()
                .findFragmentById(R.id.content_frame);
        if (fragment == null) {
            fragment = new GlobalSearchScreen();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_frame, fragment).commit();
        }
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, GlobalSearchActivity.class);
    }
}
