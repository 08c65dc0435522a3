/*
 * Hosts a ShelfFragment in the categories container. When the container already holds a fragment,
 * as after the activity is recreated, that fragment is reused. Otherwise a new ShelfFragment is
 * added, with its back option taken from the showBack intent extra and defaulting to false.
 */
package com.belrazo.binder.ui.shelf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.BaseActivity;
import com.belrazo.binder.ui.util.FragmentUtils;

public class CategoriesActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setContentView(R.layout.activity_categories);

        Fragment fragment = FragmentUtils.findFragmentById(this.getSupportFragmentManager(), R.id.categories_fragment);
        if (fragment == null) {
            Intent intent = super.getIntent();
            if (intent != null) {
                fragment = ShelfFragment.newInstance(intent.getBooleanExtra("showBack", false));
            } else {
                fragment = ShelfFragment.newInstance(false);
            }
            FragmentUtils.addFragmentWithArgs(this.getSupportFragmentManager(), fragment, null, R.id.categories_fragment);
        }
    }
    
}
