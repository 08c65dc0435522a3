/*
 * Callbacks the dial-in presenter uses to fill the screen, and to get call permission and a
 * Context before placing a call.
 */
package com.belrazo.binder.ui.meet.dialin;

import android.content.Context;

import com.belrazo.binder.ui.base.BaseView;
import com.belrazo.meetsdk.Callback;

public interface DialInView extends BaseView {

    void showMeetId(String sessionKey);

    void showLocation(String location, String number);

    void showParticipantNumber(String participantNum);

    Context getContext();

    void requestCallPermission(Callback<Void> callback);
}
