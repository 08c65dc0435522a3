/*
 * Shows how to join the current meeting by phone: the dial-in number and its location, the meeting
 * ID and the participant number, with a Close button. A DialInPresenterImpl is created in onCreate
 * and lives until onDestroy. It is attached in onViewCreated, once the views are found, and pushes
 * the first values back through the DialInView methods; it is detached in onDestroyView. Tapping
 * the location opens RegionSelectFragment for a result that replaces the location and number.
 * Tapping the number asks for confirmation, then the presenter builds the call and asks this
 * fragment for call-phone permission, whose answer resumes it through permissionCallback.
 */
package com.belrazo.binder.ui.meet.dialin;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.base.ActionBarCallback;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.isdk.common.StringUtil;
import com.belrazo.meetsdk.Callback;

import org.apache.commons.lang3.StringUtils;
public class DialInFragment extends BaseFragment2 implements View.OnClickListener, ActionBarProvider, DialInView {

    private static final String TAG = DialInFragment.class.getSimpleName();

    /**
     * Request codes that tell the permission reply and the region-picker result apart from other
     * requests.
     */
    private static final int REQUEST_PERMISSION_CALL_PHONE = 114;
    private static final int SELECT_REGION_REQ = 11;

    private TextView locationView;
    private TextView numberView;
    private TextView meetIdView;
    private TextView participantNumberView;
    private TextView infoView;
    private DialInPresenter presenter;

    /**
     * Pending continuation from requestCallPermission, held until onRequestPermissionsResult runs
     * and then cleared.
     */
    private Callback<Void> permissionCallback;

    @Override
    public ActionBarCallback provideActionBar(boolean isRootView) {

        return new ActionBarCallback() {
            @Override
            public void attachActionBar(ActionBarView actionbar) {
                actionbar.setTitle(R.string.Dial_in);
                actionbar.hideLeft();
                actionbar.setRightText(R.string.Close);
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance, so it outlives view re-creation; only its link to
        // the view follows the view lifecycle.
        presenter = new DialInPresenterImpl();
        presenter.init(null);
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.destroy();
            presenter = null;
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_dial_in, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rootView.findViewById(R.id.layout_location).setOnClickListener(this);
        locationView = (TextView) rootView.findViewById(R.id.tv_location);
        numberView = (TextView) rootView.findViewById(R.id.tv_number);
        numberView.setOnClickListener(this);
        meetIdView = (TextView) rootView.findViewById(R.id.tv_meet_id);
        participantNumberView = (TextView) rootView.findViewById(R.id.tv_participant_number);
        infoView = (TextView) rootView.findViewById(R.id.tv_meet_info);
        infoView.setText(BinderAppDelegate.getBrandedString(R.string.information));

        // Attach only after every view field is set, because attachView at once calls
        // showLocation, showMeetId and showParticipantNumber on this fragment.
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroyView();
    }

    @Override
    public void showMeetId(String sessionKey) {
        if (meetIdView != null && !StringUtil.isNullOrEmpty(sessionKey)) {
            // Inserts a space after every full group of three characters: "1234567" becomes "123
            // 456 7", and "123456789" becomes "123 456 789 " with a trailing space. A null or
            // empty key leaves the old text.
            meetIdView.setText(sessionKey.replaceAll("(.{3})", "$1 "));
        }
    }

    @Override
    public void showParticipantNumber(String participantNum) {
        // An empty or null value keeps whatever the view already shows.
        if (participantNumberView != null && !StringUtils.isEmpty(participantNum)) {
            participantNumberView.setText(participantNum);
        }
    }

    @Override
    public void requestCallPermission(Callback<Void> callback) {
        // The callback runs at once only when the permission is already granted and a callback is
        // supplied. In every other case the callback, possibly null, is stored and the system
        // prompt is shown, replacing any earlier pending callback.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) ==
                PackageManager.PERMISSION_GRANTED && callback != null) {
            callback.onCompleted(null);
        } else {
            permissionCallback = callback;
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.CALL_PHONE},
                    REQUEST_PERMISSION_CALL_PHONE);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        switch (viewId) {
            case R.id.btn_right_text: {
                close();
                break;
            }
            case R.id.layout_location: {
                Bundle args = new Bundle();
                if (locationView != null) {
                    // The current choice is passed so the region list can mark the matching row;
                    // RegionSelectFragment reads these same keys.
                    args.putString("extra_key_location", locationView.getText().toString());
                    args.putString("extra_key_number", numberView.getText().toString());
                }
                UiUtils2.startActivityForResultFromFragmentWithTag(getActivity(), this,
                        SELECT_REGION_REQ,
                        Navigator.getActivityClass(8),
                        RegionSelectFragment.class.getName(), args, null);
                break;
            }
            case R.id.tv_number:
                confirmDial(v);
                break;
        }
    }

    private void close() {
        UiUtils2.finishWithTransition(getActivity());
    }

    /**
     * Reads the number from the tapped TextView and, if it is not empty, shows a confirmation
     * whose second line names this app by its package-manager label. Only Confirm passes the
     * number to the presenter; Cancel does nothing.
     */
    public void confirmDial(final View v) {
        if (v != null) {
            final String number = ((TextView) v).getText().toString();
            if (!StringUtils.isEmpty(number)) {
                final PackageManager packageManager = BinderAppDelegate.getAppContext()
                        .getPackageManager();
                String applicationName = packageManager
                        .getApplicationLabel(
                                BinderAppDelegate.getAppContext().getApplicationInfo())
                        .toString();
                String message = getString(R.string.Dial_confirm) + "\n" + String.format(
                        getString(R.string.Dial_return), applicationName);
                MXAlertDialog.showConfirm(getActivity(), null, message, R.string.Dial,
                        new MXAlertDialog.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                if (presenter != null) {
                                    presenter.dial(number);
                                }
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION_CALL_PHONE: {
                // Continues the call only when the first result is a grant; a denial or an empty
                // result array drops the callback without calling it.
                if (permissionCallback != null && grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permissionCallback.onCompleted(null);
                }
                // Cleared on every outcome so a later request never fires a stale callback.
                permissionCallback = null;
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker returns a code other than RESULT_OK and leaves the current choice
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case SELECT_REGION_REQ: {
                    // Keys match those RegionSelectFragment.onItemClick puts in the result bundle.
                    String location = (String) data.getExtras().get("extra_key_location");
                    String number = (String) data.getExtras().get("extra_key_number");
                    showLocation(location, number);
                    break;
                }
                default:
                    break;
            }
        }
    }

    @Override
    public void showLocation(String location, String number) {
        // Each value is applied on its own, so an empty location or number keeps its current text
        // while the other still updates.
        if (locationView != null && !StringUtils.isEmpty(location)) {
            locationView.setText(location);
        }
        if (numberView != null && !StringUtils.isEmpty(number)) {
            numberView.setText(number);
        }
    }
}
