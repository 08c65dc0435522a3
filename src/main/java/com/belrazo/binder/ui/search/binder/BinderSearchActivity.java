/*
 * Hosts the binder search screen: it places one BinderSearchFragment in the content frame and
 * hands it the launching intent's extras as arguments, while createIntent builds that intent with
 * the binder's ids under the "entity" key the fragment reads back.
 */
package com.belrazo.binder.ui.search.binder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.ui.base.BaseActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.vo.BinderObjectVO;

import org.parceler.Parcels;

public class BinderSearchActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        BinderSearchFragment searchFragment = (BinderSearchFragment) getSupportFragmentManager().findFragmentById(
                R.id.content_frame);

        // A fragment already in the frame was restored by the fragment manager after recreation,
        // so adding another here would stack a second copy.
        if (searchFragment == null) {
            Bundle fragArgs = null;
            Intent intent = getIntent();
            if (intent != null) {
                fragArgs = new Bundle();
                fragArgs.putAll(intent.getExtras());
            }

            searchFragment = new BinderSearchFragment();
            searchFragment.setArguments(fragArgs);

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_frame, searchFragment).commit();
        }
    }

    /**
     * Only the item id and object id travel in the intent; the fragment turns the unwrapped value
     * back into a Binder2 through toBinderObject.
     */
    public static Intent createIntent(Context context, Binder2 binder) {
        Intent intent = new Intent(context, Navigator.getActivityClass(1));
        BinderObjectVO vo = new BinderObjectVO();
        vo.setItemId(binder.getItemId());
        vo.setObjectId(binder.getObjectId());
        intent.putExtra("entity", Parcels.wrap(vo));
        return intent;
    }
}
