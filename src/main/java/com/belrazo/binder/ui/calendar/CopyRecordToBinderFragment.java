/*
 * A binder picker in which no binder shows as selectable. Picking a binder the user has enough
 * access to closes the screen and passes the binder and the fragment's arguments to the
 * presenter's binder action.
 */
package com.belrazo.binder.ui.calendar;

import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.ui.selectbinder.SelectBinderFragment;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.util.Log;

public class CopyRecordToBinderFragment extends SelectBinderFragment {
    @Override
    protected boolean isBinderSelectable(Userboard binder) {
        return false;
    }

    @Override
    protected void selectBinder(Userboard binder) {
        // Without enough access, only a warning is logged and the screen stays open.
        if(!super.hasEnoughAccess(binder)) {
            Log.w("copy_record_to_binder_fragment", "onBoardSelected(), you're viewer!");
            return;
        }
        UiUtils2.finishWithTransition(getActivity());
        if(this.presenter != null) {
            this.presenter.postBinderAction(binder, this.getArguments());
        }

    }
}
