/*
 * Fills the dial-in screen from MeetManager and turns a chosen number into a phone call.
 * attachView pushes the first dial-in entry, the meeting ID and, when a roster exists, the
 * participant number. dial builds a tel: URI and starts the call only after the view reports call
 * permission.
 */
package com.belrazo.binder.ui.meet.dialin;

import android.content.Intent;
import android.net.Uri;

import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.meetsdk.Callback;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.meetsdk.MeetSdk;
import com.belrazo.util.Log;

import java.util.List;

public class DialInPresenterImpl implements DialInPresenter {

    private final static String TAG = DialInPresenterImpl.class.getSimpleName();

    private DialInView view;

    @Override
    public void bindModel(Void data) {

    }

    @Override
    public void destroy() {

    }

    @Override
    public void attachView(DialInView view) {
        this.view = view;

        // The first entry is the default: its sessionUrl fills the location and its sessionName
        // the number, the same pairing RegionSelectFragment returns.
        List<MeetSdk.SessionInfo> numbers = MeetManager.getInstance().getDialInNumbers();
        if (!numbers.isEmpty()) {
            view.showLocation(numbers.get(0).sessionUrl, numbers.get(0).sessionName);
        }
        view.showMeetId(MeetManager.getInstance().getMeetId());
        if (MeetManager.getInstance().getMyRoster() != null)
            view.showParticipantNumber(String.valueOf(MeetManager.getInstance().getMyRoster().getParticipantNumber()));
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void dial(String number) {
        // Encoded as %23 because a raw # in a URI would start a fragment and cut off the rest of
        // the number.
        String hash = Uri.encode("#");
        StringBuilder sb = new StringBuilder();
        // Commas are dialer pauses, so the meeting ID and participant number are sent as tones
        // after the call connects. For example, number 5550100, meeting 123456789 and participant
        // 42 give 5550100,,,123456789%23,,42%23. Without a roster the participant part is left
        // out.
        sb.append(number).append(",,,")
                .append(MeetManager.getInstance().getMeetId()).append(hash);
        if (MeetManager.getInstance().getMyRoster() != null)
            sb.append(",,").append(MeetManager.getInstance().getMyRoster().getParticipantNumber()).append(hash);
        String resolvedNumber = sb.toString();

        Log.d(TAG, "Call " + resolvedNumber);
        final Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + resolvedNumber));
        // Lets the call start from any Context, not only an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Without an attached view no permission can be requested and the call is not placed.
        if (view != null) {
            view.requestCallPermission(new Callback<Void>() {
                @Override
                public void onCompleted(Void Void) {
                    view.getContext().startActivity(intent);
                }

                @Override
                public void onFailed(MeetError meetError) {

                }
            });
        }
    }
}
