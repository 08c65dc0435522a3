/*
 * Category picker that runs as a pushed fragment instead of its own activity. Choosing or creating
 * a category pops the fragment off the back stack instead of finishing the activity. The action
 * bar gets a Back text on the left, and tapping it pops the fragment. Other clicks fall through to
 * the parent, so the create image still opens the create dialog. A picked or created category is
 * posted on the shared bus as a TaggedRequest with tag 130, the same request the parent posts.
 */
package com.belrazo.binder.ui.category;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Category2;
import com.belrazo.binder.ui.base.ActionBarCallback;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.event.TaggedRequest;
import com.belrazo.binder.ui.feature2.FeatureFlags;
import com.belrazo.binder.ui.widget.ActionBarView;

public class CategoriesBackFragment extends CategoriesFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public ActionBarCallback provideActionBar(boolean isRootView) {
        return new ActionBarCallback() {

            @Override
            public void attachActionBar(ActionBarView actionbar) {
                actionbar.setTitle(R.string.Categories);
                actionbar.setLeftBackText(R.string.Back);
                // Only the right image is offered, under the same flag that enables the parent's
                // long-press menu. With the flag off, the right side is hidden, so there is no
                // Close text as the parent has.
                if (FeatureFlags.getInstance()
                        .isEnabled(R.bool.enable_edit_category)) {
                    actionbar.setRightImage(R.drawable.create_conversation);
                } else {
                    actionbar.hideRight();
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Back text pops this fragment; every other id, including the create image, goes to the
        // parent handler.
        if (R.id.btn_left_text == id) {
            popFragment();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The pop is requested before the request is posted.
        popFragment();

        if (categoryAdapter != null) {
            Category2 category2 = categoryAdapter.getItem(position);
            TaggedRequest request = new TaggedRequest(category2, 130);
            BusProvider.getBus().post(request);
        }
    }

    @Override
    public void onCategoryCreated(Category2 category) {
        // Pops on every kind of device, where the parent finishes only on phones. The request is
        // posted only while the adapter exists.
        popFragment();

        if (categoryAdapter != null) {
            TaggedRequest request = new TaggedRequest(category, 130);
            BusProvider.getBus().post(request);
        }

    }

    @Override
    public void onError(int errorCode, String message) {
        // A create the server refused is reported; the presenter has already hidden the progress.
        showError(message);
    }
}
