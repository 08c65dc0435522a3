package com.belrazo.binder.ui.selectbinder;

import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.util.Log;

/**
 * This is the forward binder fragment
 */

public class ForwardBinderFragment extends SelectBinderFragment {
    /**
     * Picker variant where tapping a binder with enough access closes the screen and posts the
     * forward action on the event bus, instead of opening a folder, page or file picker.
     */
    private static final String TAG = "forward_binder_fragment";

    @Override
    protected boolean isBinderSelectable(Userboard binder) {
        // Returning false hides every row's accessory arrow; tap handling checks access on its own
        // in selectBinder.
        return false;
    }

    @Override
    protected void selectBinder(Userboard binder) {
        // Viewers, meaning access type below 200, are ignored. The activity is finished first, and
        // then postBinderAction reads "action_id" from this fragment's arguments, which therefore
        // must be set.
        if (!super.hasEnoughAccess(binder)) {
            Log.w(TAG, "onBoardSelected(), you're viewer!");
            return;
        }

        UiUtils2.finishWithTransition(getActivity());

        if (presenter != null) {
            presenter.postBinderAction(binder, getArguments());
        }
    }
}
