/*
 * A profile fragment whose action bar shows the Profile title with a Close text on the right and
 * no left control. It builds its contact as a Team from the view object's ids.
 */
package com.belrazo.binder.ui.feed;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.Team;
import com.belrazo.binder.ui.base.ActionBarCallback;
import com.belrazo.binder.ui.binderselect.ProfileBaseFragment;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.widget.ActionBarView;

public class ProfilePage extends ProfileBaseFragment {

    @Override
    public ActionBarCallback provideActionBar(boolean rootView) {
        return new ActionBarCallback() {

            @Override
            public void attachActionBar(ActionBarView actionbar) {
                actionbar.setTitle(R.string.Profile);
                actionbar.hideLeft();
                actionbar.setRightText(R.string.Close);

            }
        };
    }

    @Override
    protected Contact toContact(EntityVO vo) {
        // The object id and item id go to the Team constructor in that order; a null view object
        // gives a null contact.
        return vo != null ? new Team(vo.getObjectId(), vo.getItemId()) : null;
    }
}
