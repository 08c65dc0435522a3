/*
 * Shows a binder's meeting options: a topic field, audio and video switches, and a grid of members
 * and invitees that can be checked, then either starts a meeting now or passes the selection to a
 * schedule screen. onCreate builds the presenter from the "UserBinderVO" argument and creates the
 * adapter. onViewCreated wires the views and attaches this fragment to the presenter, which then
 * pushes the topic, members and editability back through the MeetOptionView callbacks. Checked
 * state lives in the adapter's SortableItem entries, while the selectAll field tracks what a
 * double tap applies. Starting goes through startNow, which may first ask for media permissions
 * and resume from onRequestPermissionsResult.
 */
package com.belrazo.binder.ui.conversation.meetoption;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.belrazo.binder.R;
import com.belrazo.binder.callback.FeatureChecks;
import com.belrazo.binder.callback.MeetUiSettings;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.CheckableMember;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.ContactItem;
import com.belrazo.binder.model.entity.UserGroup;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.base.PresenterFragment;
import com.belrazo.binder.ui.calendar.MeetScheduleFragment;
import com.belrazo.binder.ui.common.Constants;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.feature2.FeatureFlags;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.util.UsageLimits;
import com.belrazo.binder.ui.vo.ContactInfo2;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.GenericVO;
import com.belrazo.binder.ui.vo.InviteeInfo;
import com.belrazo.binder.ui.vo.MemberVO;
import com.belrazo.binder.ui.vo.SortableItem;
import com.belrazo.binder.ui.vo.UserBinderViewItem;
import com.belrazo.binder.ui.vo.UserContactVO;
import com.belrazo.binder.ui.vo.UserTeamVO;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;
import icepick.Icepick;

public class MeetOptionFragment extends PresenterFragment<MeetOptionPresenter> implements
        View.OnClickListener, AdapterView.OnItemClickListener,
        EditMeetTopicDialog.TopicListener, MeetOptionView {

    private EditText topicEdit;
    private GridView gridView;
    private MeetMemberListAdapter adapter;
    /**
     * Receives touches from the grid's touch listener and reports double taps to
     * DoubleTapListener.
     */
    private GestureDetector gestureDetector = new GestureDetector(getActivity(), new DoubleTapListener());
    private TextView doubleTapHint;
    private Button startButton;
    private Button scheduleButton;
    private SwitchCompat videoSwitch;
    private SwitchCompat audioSwitch;
    private TextView noPrivilegeInfo;

    /**
     * Starts true. A double tap flips it, addMembers uses it as the checked state of new members,
     * and toggleInvitee clears or sets it as items change.
     */
    boolean selectAll = true;

    /**
     * Set from the topic field in onSaveInstanceState just before Icepick saves state.
     */
    String savedTopic = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored first, so fields handled by Icepick hold their saved values before the rest of
        // setup runs.
        Icepick.restoreInstanceState(this, savedInstanceState);

        // The "UserBinderVO" argument is required; it is unwrapped with Parceler and converted to
        // the Userboard the presenter binds to.
        UserBinderViewItem parcelableUserBinderItem = Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
        presenter = new MeetOptionPresenterImpl();
        // bindModel registers the presenter on the event bus and creates its binder controller, so
        // this has to happen before attachView in onViewCreated.
        presenter.bindModel(parcelableUserBinderItem.toUserBinder());

        adapter = new MeetMemberListAdapter(BinderAppDelegate.getAppContext());
        // Keeps the double-tap hint text in step with the selection each time the adapter notifies
        // a change.
        adapter.registerDataSetObserver(adapterObserver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The observer is detached and the adapter dropped; later view callbacks from the
        // presenter check adapter for null and then do nothing.
        if (adapter != null) {
            adapter.unregisterDataSetObserver(adapterObserver);
            adapter = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_meet_option, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        noPrivilegeInfo = (TextView) view.findViewById(R.id.no_privilege_info_tv);
        noPrivilegeInfo.setText(BinderAppDelegate.getBrandedString(R.string.uh_oh_you_are_viewer_only_member_you_have_no_privilege_to_host_meeting));

        videoSwitch = (SwitchCompat)view.findViewById(R.id.switch_video_on);
        audioSwitch = (SwitchCompat)view.findViewById(R.id.switch_audio_on);
        // The video switch is shown only when chat is allowed, and it starts checked only when
        // clip screen is allowed.
        videoSwitch.setVisibility(FeatureChecks.isChatAllowed()?View.VISIBLE:View.GONE);
        videoSwitch.setChecked(FeatureChecks.isClipScreenAllowed());
        gridView = (GridView) view.findViewById(android.R.id.list);
        float density = UiUtils2.getDisplayDensity(BinderAppDelegate.getAppContext());
        // The column width converts the first thumbSize92 entry from dp to pixels by multiplying
        // by the display density; tablets and phones use the same entry.
        int colWidth = 0;
        if (UiUtils.isTablet(BinderAppDelegate.getAppContext())) {
            colWidth = (int) (Constants.thumbSize92[0] * density);
        } else {
            colWidth = (int) (Constants.thumbSize92[0] * density);
        }
        gridView.setColumnWidth(colWidth);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);

        scheduleButton = (Button)view.findViewById(R.id.btn_schedule_meet);
        scheduleButton.setOnClickListener(this);

        startButton = (Button) view.findViewById(R.id.btn_start_meet);
        startButton.setOnClickListener(this);

        // DoubleTapListener returns false, so the touch is not reported as consumed and the grid's
        // own item clicks still run.
        gridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return gestureDetector.onTouchEvent(motionEvent);
            }
        });

        topicEdit = (EditText) view.findViewById(R.id.et_meet_topic);
        doubleTapHint = (TextView) view.findViewById(R.id.tv_double_tap);

        // After the fragment is recreated, an edit-topic dialog may still be showing under the
        // "editTopic" tag, so its listener is pointed at this new instance.
        if (savedInstanceState != null) {
            EditMeetTopicDialog topicDialog = (EditMeetTopicDialog) getFragmentManager().findFragmentByTag("editTopic");
            if (topicDialog != null) {
                topicDialog.setTopicListener(this);
            }

        }

        // Attaching calls setTopic and starts loading the binder, so it must come after topicEdit
        // and the grid are set up.
        if (presenter != null) {
            presenter.attachView(this);
        }
        // Media switch rows are removed entirely when their feature is not allowed; isVideoOn and
        // isAudioOn then read them as off.
        if(!FeatureChecks.isChatAllowed())
            view.findViewById(R.id.switch_video_container).setVisibility(View.GONE);
        if(!FeatureChecks.isParticipantControlAllowed())
            view.findViewById(R.id.switch_audio_container).setVisibility(View.GONE);

    }

    @Override
    public void setMembers(List<BinderMember> data) {
        if (adapter != null) {
            // Automatic notifying is turned off so that each add does not redraw; a single
            // notifyDataSetChanged follows once the list is built.
            adapter.setNotifyOnChange(false);
            if (data != null) {
                adapter.clear();
                for (BinderMember member : data) {
                    if (!member.isChecked() && member.isHidden()) {
                        continue;
                    }
                    SortableItem<BinderMember> item = new SortableItem<BinderMember>(member);
                    if (!adapter.containsUser(item)) {
                        adapter.add(item);
                    }
                }
                adapter.sortItems();
            }
            adapter.selectAll();
            adapter.notifyDataSetChanged();
            if (scheduleButton != null) {
                // The schedule button appears only when the enable_schedule_meet flag is on, while
                // the start button always appears once members are set.
                scheduleButton.setVisibility(FeatureFlags.getInstance().isEnabled(R.bool.enable_schedule_meet) ? View.VISIBLE : View.GONE);
            }
            if (startButton != null) {
                startButton.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public void setTopic(String topic) {
        // A null or empty topic leaves the current text untouched.
        if (!TextUtils.isEmpty(topic)) {
            topicEdit.setText(topic);
        }
    }

    @Override
    public void addInvitees(List<SortableItem<?>> data) {
        if (adapter != null) {
            if (data != null) {
                for (SortableItem<?> item : data) {
                    SortableItem<?> clone = (SortableItem<?>) item.clone();
                    clone.setChecked(true);
                    if (!adapter.containsUser(clone)) {
                        adapter.add(clone);
                    }
                }
            }
            adapter.sortItems();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void addMembers(List<BinderMember> list) {
        if (adapter != null && list != null) {
            Log.d("meet_option_fragment", "notifyItemsAdded");
            adapter.setNotifyOnChange(false);
            for (BinderMember member : list) {
                if (!member.isChecked() && member.isHidden()) {
                    continue;
                }
                SortableItem<BinderMember> item = new SortableItem<BinderMember>(member);
                item.setChecked(selectAll);
                if (!adapter.containsUser(item)) {
                    adapter.add(item);
                }
            }
            adapter.sortItems();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void refreshMembers(List<BinderMember> list) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void removeMembers(List<BinderMember> list) {
        if (adapter != null && list != null) {
            for (BinderMember member : list) {
                adapter.removeUser(member);
            }
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Collects the permissions for each medium that is switched on, then requests the whole list
     * once: with code 104 if the microphone is missing, otherwise with code 110 if the camera is
     * missing. Returns true when a request went out, so the caller waits for the result. For
     * example, with audio and video on, the microphone granted and the camera missing, both
     * permissions are requested under 110.
     */
    private boolean requestMediaPermissions() {
        boolean isRequesting = false;

        List<String> permissions = new ArrayList<>();
        if(isAudioOn()){
            permissions.add(Manifest.permission.RECORD_AUDIO);
        }
        if(isVideoOn()){
            permissions.add(Manifest.permission.CAMERA);
        }

        if (isAudioOn() && UiUtils.lacksPermission(BinderAppDelegate.getAppContext(), Manifest.permission.RECORD_AUDIO)) {
            Log.i("meet_option_fragment", "Request RECORD_AUDIO permission.");
            super.requestPermissions(permissions.toArray(new String[]{}), 104);
            isRequesting = true;
        } else if(isVideoOn() && UiUtils.lacksPermission(BinderAppDelegate.getAppContext(), Manifest.permission.CAMERA)){
            Log.i("meet_option_fragment", "Request RECORD_AUDIO permission.");
            super.requestPermissions(permissions.toArray(new String[]{}), 110);
            isRequesting = true;
        }

        return isRequesting;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // Only the first result is checked before startNow is retried, and startNow checks both
        // permissions again. In the example above the first entry is RECORD_AUDIO, which is
        // already granted, so startNow runs again and finds the camera still missing if it was
        // denied.
        switch (requestCode) {
            case 104: {
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    startNow();
                }
                break;
            }
            case 110: {
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    startNow();
                }
                break;
            }
        }
    }

    @Override
    public void onMeetStarted(String meetSessionKey) {
        if (MeetUiSettings.getOnStartMeetListener() != null) {

        }
        // Opens the live meeting screen with no extra argument, whatever the session key.
        Navigator.navigateToLiveMeet(getContext(), null);
    }

    /**
     * A hidden switch counts as off even when it is checked, which matters because the video
     * switch's checked state and its visibility come from different feature checks.
     */
    private boolean isVideoOn(){
        return videoSwitch.getVisibility() != View.GONE && videoSwitch.isChecked();
    }

    private boolean isAudioOn(){
        return audioSwitch.getVisibility() != View.GONE && audioSwitch.isChecked();
    }

    @Override
    public void setEditable(boolean isEditor) {
        if (rootView != null) {
            ((ViewSwitcher) rootView).setDisplayedChild(isEditor ? 1 : 0);
        }
    }

    @Override
    public void onTopicSet(String topic) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        savedTopic = topicEdit.getText().toString();
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        // Each branch is picked by the clicked view's id.
        if (R.id.btn_left_text == id) { // Cancel the edit
            closeScreen();
        } else if (R.id.btn_start_meet == id) {
            startNow();
        } else if (R.id.btn_schedule_meet == id) { // Schedule the meeting
            scheduleMeet();
        }
    }

    private DataSetObserver adapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // The hint offers "unselect all" while every item is checked and "select all"
            // otherwise.
            if (adapter != null && adapter.isAllSelected()) {
                doubleTapHint.setText(R.string.Double_tap_to_unselect_all);
            } else {
                doubleTapHint.setText(R.string.Double_tap_to_select_all);
            }
        }

        @Override
        public void onInvalidated() {

        }
    };

    /**
     * Applies the current selectAll value to every item in the adapter.
     */
    private void refreshSelectAll() {
        if (adapter != null) {
            if (selectAll) {
                adapter.selectAll();
            } else {
                adapter.deselectAll();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Object clicked = adapterView.getAdapter().getItem(i);
        // INVITE_ITEM is compared by identity, as the adapter's fixed invite cell. Invitees chosen
        // elsewhere come back through the presenter's tag 117 event and addInvitees.
        if (clicked == MeetMemberListAdapter.INVITE_ITEM) {
            openInviteScreen();
        } else if (clicked instanceof SortableItem) {
            SortableItem<?> child = (SortableItem<?>) clicked;
            toggleInvitee(child);
        }
    }

    private void openInviteScreen() {
        Bundle bundle = new Bundle();
        bundle.putInt("invite_type", 8);
        UiUtils2.startActivityWithArgs(getActivity(), Navigator.getActivityClass(3), bundle);
    }

    /**
     * Unchecking any item clears selectAll, and checking one sets it only when everything is now
     * checked. For example, with three items all checked, unchecking one sets it to false, and
     * checking that item again sets it back to true.
     */
    private void toggleInvitee(SortableItem<?> child) {
        if (adapter != null && child != null) {
            boolean isChecked = child.isChecked();
            child.setChecked(!isChecked);
            if (!child.isChecked()) {
                selectAll = false;
            } else if (adapter.isAllSelected()) {
                selectAll = true;
            }
            adapter.notifyDataSetChanged();
        }
    }

    public class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Flips the mode and applies it to every item, so two double taps in a row end where
            // they started.
            selectAll = !selectAll;
            refreshSelectAll();
            return false;
        }
    }

    private void closeScreen() {
        UiUtils2.finishWithTransition(getActivity());
    }

    /**
     * Schedule the meeting if the user click the 'Schedule' button;
     */
    private void scheduleMeet() {
        // With no adapter, items stays null and nothing happens. Otherwise the selection must pass
        // the session user limit first.
        List<SortableItem<?>> items = null;
        if (adapter != null) {
            items = adapter.getSelectedItems();
            // Check via validation if contacts size is exceeded.
            boolean isExceeded = UsageLimits.isSessionUsersExceeded(true, items.size());
            if (isExceeded)
                return;
        }

        if (items != null) {
            ArrayList<EntityVO> voList = new ArrayList<EntityVO>();
            ArrayList<ContactInfo2> local = new ArrayList<ContactInfo2>();
            ArrayList<InviteeInfo> google = new ArrayList<InviteeInfo>();

            // The first instanceof branch that matches decides how an invitee is sent: as an
            // id-based VO, as a local contact, or as an InviteeInfo. Objects matching none of the
            // branches are left out.
            for (SortableItem<?> item : items) {
                Object invitee = item.getObject();
                if (invitee instanceof ContactItem) {
                    UserContactVO vo = new UserContactVO();
                    vo.setObjectId(((Contact)invitee).getObjectId());
                    vo.setItemId(((Contact) invitee).getItemId());
                    voList.add(vo);
                } else if (invitee instanceof BinderMember) {
                    MemberVO vo = new MemberVO();
                    vo.setObjectId(((Contact)invitee).getObjectId());
                    vo.setItemId(((Contact) invitee).getItemId());
                    voList.add(vo);
                } else if (invitee instanceof UserGroup) {
                    UserTeamVO vo = new UserTeamVO();
                    vo.setObjectId(((UserGroup)invitee).getObjectId());
                    vo.setItemId(((UserGroup) invitee).getItemId());
                    voList.add(vo);
                } else if (invitee instanceof CheckableMember) {
                    GenericVO vo = new GenericVO();
                    vo.setObjectId(((CheckableMember)invitee).getObjectId());
                    vo.setItemId(((CheckableMember) invitee).getItemId());
                    voList.add(vo);
                } else if (invitee instanceof ContactInfo2) {
                    local.add((ContactInfo2) invitee);
                } else if (invitee instanceof InviteeInfo) {
                    google.add((InviteeInfo) invitee);
                }
            }

            Bundle bundle = new Bundle();
            bundle.putInt("schedule_type", 1);
            // The original binder id is passed only when every item is selected; a partial
            // selection sends null.
            bundle.putString("original_binder_id",
                    adapter != null && adapter.isAllSelected() ? getOriginalBinderId() : null);
            bundle.putBoolean("invitation_feature_enabled", false);
            bundle.putParcelable("invitees", Parcels.wrap(voList));
            bundle.putParcelable("local_invitees",
                    Parcels.wrap(local));
            bundle.putParcelable("google_invitees",
                    Parcels.wrap(google));
            String topic = null;
            if (topicEdit != null) {
                topic = topicEdit.getText().toString();
            }
            bundle.putString("input_topic", topic);
            UiUtils2.startActivityWithFragmentClass(getActivity(), Navigator.getActivityClass(8),
                    MeetScheduleFragment.class, bundle);
            // This screen finishes right after the schedule screen is launched.
            UiUtils2.finishWithTransition(getActivity());
        }
    }

    private void startNow() {
        // When permissions were requested, onRequestPermissionsResult calls this method again once
        // the user answers.
        if (requestMediaPermissions()) // Wait for the result if permissions were requested
            return;
        if (adapter == null) {
            Log.w("meet_option_fragment", "onStartNowPressed(), <mAdapter> cannot be null!");
        } else {
            int inviteesCnt = adapter.getSelectedItems().size();
            // This local hides the field of the same name. It is true only when everything is
            // selected and at least one item exists, so an empty grid never counts as all
            // selected.
            boolean selectAll = adapter.isAllSelected() && inviteesCnt > 0;
            // Check via validation if contacts size is exceeded.
            boolean isExceeded = UsageLimits.isSessionUsersExceeded(true, inviteesCnt);
            if (isExceeded)
                return;

            // Memorize the audio: ON/OFF and video: ON/OFF
            boolean isAudioOn = isAudioOn();
            boolean isVideoOn = isVideoOn();
            // The chosen media flags are stored before the meeting starts, so they are in place
            // when the meeting opens.
            MeetManager.getInstance().setDefaultMediaFlags(isAudioOn, isVideoOn);

            if (presenter != null) {
                presenter.startMeet(topicEdit.getText().toString(), adapter.getSelectedItems(), selectAll);
            }
        }
    }

    private String getOriginalBinderId() {
        // Reads the same required argument as onCreate, and returns the board id of that binder.
        UserBinderViewItem parcelableUserBinderItem = Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
        Userboard userBinder = parcelableUserBinderItem.toUserBinder();
        return userBinder.getBoardId();
    }

}
