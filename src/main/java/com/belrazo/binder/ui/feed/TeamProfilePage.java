/*
 * A team details screen that sets the action bar title to the team name, hides the left control
 * and shows a right action image only in one case. It also dismisses any progress indicator on
 * destroy.
 */
package com.belrazo.binder.ui.feed;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserGroup;
import com.belrazo.binder.ui.common.ProgressHelper;

/**
 * Client UI for Team profile page
 */

public class TeamProfilePage extends TeamDetailsFragment {

    @Override
    public void showTeam(UserGroup team) {
        if (actionBar != null) {
            actionBar.setTitle(team.getName());
            actionBar.hideLeft();

            // The right image appears only when the type is 10 and the page is not read-only;
            // every other case hides it.
            if (team.getType() == 10 && !readOnly) {
                actionBar.setRightImage(R.drawable.file_action);
            } else {
                actionBar.hideRight();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ProgressHelper.dismiss2();
    }

}
