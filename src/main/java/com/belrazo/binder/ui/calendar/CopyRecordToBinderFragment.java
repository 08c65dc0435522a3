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
    protected void onBinderSelected(Userboard binder) {
        if(!super.canEdit(binder)) {
            Log.w("copy_record_to_binder_fragment", "onBoardSelected(), you're viewer!");
            return;
        }
        UiUtils2.finishWithTransition(getActivity());
        if(this.selectListener != null) {
            this.selectListener.onSelected(binder, this.getArguments());
        }

    }
}
