/*
 * Favorites list opened inside the search screen's child stack. Before super.onViewCreated sets up
 * the list, it inflates its own action bar with a back button bound to this fragment and a title.
 * Its onClick replaces the parent's, so only back is handled, and back pops the stack.
 */
package com.belrazo.binder.ui.search;

import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.belrazo.binder.R;

public class FavoritedItemsFragment extends FavoriteListFragment {
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ViewStub stubActionbar = (ViewStub) view.findViewById(R.id.stub_actionbar);
        View actionbar = stubActionbar.inflate();
        View btnBack = actionbar.findViewById(R.id.btn_left_text);
        btnBack.setOnClickListener(this);
        TextView tvTitle = (TextView) actionbar.findViewById(R.id.tv_title);
        tvTitle.setText(R.string.Favorited_Items);

        // The action bar is inflated before the superclass sets up the list and attaches the
        // presenter.
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_left_text) {
            goBack();
        }
    }

    private void goBack() {
        // Pops the manager that holds this fragment, which is the child manager used by
        // SearchBaseFragment.openFavorites.
        getFragmentManager().popBackStack();
    }
}
