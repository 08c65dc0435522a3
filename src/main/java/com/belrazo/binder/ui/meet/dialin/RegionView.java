/*
 * View contract through which the region presenter hands over the list of dial-in entries.
 */
package com.belrazo.binder.ui.meet.dialin;

import com.belrazo.binder.ui.base.BaseView;
import com.belrazo.meetsdk.MeetSdk;

import java.util.List;

public interface RegionView extends BaseView {

    void showNumbers(List<MeetSdk.SessionInfo> dialInNumbers);
}
