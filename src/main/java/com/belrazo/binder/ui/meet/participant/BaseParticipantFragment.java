/*
 * Shows the meeting's participants in an AbsListView backed by a RosterAdapter that each subclass
 * supplies, and turns a tap on a row into a context menu of meeting actions. A RosterPresenter
 * created in onCreate outlives the view: it is attached in onViewCreated once the adapter exists,
 * detached in onDestroyView and destroyed in onDestroy. In between, it pushes roster changes back
 * through the ParticipantView callbacks, which batch adapter edits, re-sort and redraw once. Menu
 * items are built by addRosterMenuItems under a group id, and onContextItemSelected maps group 13
 * item ids 0 to 7 back to presenter calls, an event or invite callbacks.
 */
package com.belrazo.binder.ui.meet.participant;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.belrazo.binder.R;
import com.belrazo.binder.callback.FeatureChecks;
import com.belrazo.binder.callback.MeetUiSettings;
import com.belrazo.binder.model.entity.Roster;
import com.belrazo.binder.ui.base.ActionBarCallback;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.feature2.FeatureFlags;
import com.belrazo.binder.ui.meet.EventBus;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.util.ViewRecycler;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.meetsdk.MeetMember;
import com.belrazo.meetsdk.NetworkQualityMonitor;
import com.belrazo.sdk.meet.impl.MeetClientImpl;
import com.belrazo.util.Log;

import java.util.List;

/**
 * Base class of Participant List fragment
 */
public abstract class BaseParticipantFragment extends BaseFragment2 implements View.OnClickListener, AdapterView.OnItemClickListener, ActionBarProvider,
        ParticipantView {
    private static final String TAG = BaseParticipantFragment.class.getSimpleName();
    /**
     * Each subclass casts this to GridView or ListView; it is null until onViewCreated runs.
     */
    protected AbsListView listView;
    private RosterAdapter adapter;

    /**
     * Created in onCreate and cleared in onDestroy, so most uses check it for null; it holds the
     * view only between attachView and detachView.
     */
    private ParticipantPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // bind business logic for fragment.
        presenter = new RosterPresenter();
        presenter.bindModel(null);
    }

    @Override
    public void onDestroy() {
        // Recycling runs while the adapter reference is still set; afterwards the adapter is
        // dropped, so roster callbacks that check it find null and do nothing.
        ViewRecycler.recycleTrackedViews(adapter);
        adapter = null;
        if (presenter != null) {
            presenter.destroy();
            presenter = null;
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // A plain tap opens the same context menu as a long press on the row, so every roster
        // action can be reached by tapping.
        parent.showContextMenuForChild(v);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Called before listView is looked up, and the adapter exists before attachView, so any
        // roster callback the presenter makes on attaching already has a list to fill.
        adapter = createAdapter();
        listView = (AbsListView) view.findViewById(android.R.id.list);
        listView.setAdapter(adapter);
        // The fragment is only the default context menu listener; both subclasses replace it with
        // their own listener right after this method returns.
        listView.setOnCreateContextMenuListener(this);

        listView.setOnItemClickListener(this);

        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    public void onDestroyView() {
        // Only the view link is dropped here; the presenter itself lives on until onDestroy.
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroyView();
    }

    @Override
    public void showRosters(List<MeetMember> rosters) {
        // A null or empty list leaves the adapter untouched; otherwise each member is cast to
        // Roster (a non-Roster member throws ClassCastException), added with per-add notification
        // off, sorted once and redrawn with a single notifyDataSetChanged.
        if (rosters != null && !rosters.isEmpty()) {
            adapter.setNotifyOnChange(false);
            for (MeetMember roster : rosters) {
                adapter.add((Roster) roster);
            }
            adapter.sort();
            adapter.setNotifyOnChange(true);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRosterEntered(Roster rosterInfo) {
        // A null roster is only logged; otherwise the newcomer is added and the whole list
        // re-sorted before one redraw, so it lands at its sorted position rather than at the end.
        if (rosterInfo == null) {
            Log.w(TAG, "onUserRosterEnter(), roster is null");
        } else {
            if (adapter != null) {
                adapter.setNotifyOnChange(false);
                adapter.add(rosterInfo);
                adapter.sort();
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onRosterUpdated(Roster rosterInfo) {
        if (rosterInfo == null) {
            Log.w(TAG, "onUserRosterUpdated(), roster is null");
        } else {
            if (adapter != null) {
                adapter.setNotifyOnChange(false);
                // Rows are matched by ssrc: an unknown ssrc is handled as a new participant and
                // added then sorted, while a known one keeps its existing entry and the list is
                // only redrawn.
                Roster oldRoster = adapter.findBySsrc(rosterInfo.getSsrc());
                if (oldRoster == null) {
                    adapter.add(rosterInfo);
                    adapter.sort();
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onRosterLeft(Roster roster) {
        if (adapter != null) {
            adapter.remove(roster);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Runs only while the fragment itself is the context menu listener; the subclass listeners
        // are the ones that add menu items.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position;

        Roster roster = (Roster) listView.getItemAtPosition(position);
    }

    /**
     * Adds each action that applies to roster with an item id matching a case in
     * onContextItemSelected, under groupID so that method recognizes it; both subclasses pass 13.
     * For example, a host in audio pressing an online attendee who is in audio, unmuted and not
     * presenter gets Make Host (if the flag is on), Make Presenter, Mute All and Mute.
     */
    protected void addRosterMenuItems(ContextMenu contextMenu, Roster roster, int groupID) {
        if (roster == null || !hasRosterActions(roster)) {
            return;
        }

        Roster.InviteResponse responseState = roster.getInviteResponse();
        // Re-invite is offered for someone offline who never answered the invitation, whatever the
        // viewer's role.
        if (!roster.isOnlineStatus() && responseState == Roster.InviteResponse.NO_RESPONSE) {
            // re-invite participants
            contextMenu.add(groupID, 6, 0, R.string.Invite_again);
        }

        // The viewer's role comes from MeetManager here, while hasRosterActions reads it from the
        // viewer's own roster.
        boolean isHost = MeetManager.getInstance().isHost();
        boolean isPresenter = MeetManager.getInstance().isPresenter();

        // Host and presenter actions need an online roster; an ordinary attendee falls to the else
        // branch, where only their own row gets mute, unmute, leave or join audio items.
        if (isHost || isPresenter) {
            if (roster.isOnlineStatus()) {
                if (isHost && !roster.isHost2()) {
                    if (FeatureFlags.getInstance().isEnabled(R.bool.enable_make_host)) {
                        // Make Host
                        contextMenu.add(groupID, 7, 0, R.string.make_host);
                    }
                }

                if (!roster.isPresenter()) {
                    // Make Presenter
                    contextMenu.add(groupID, 1, 0, R.string.Make_Presenter);
                }

                // Mute All depends on the viewer's own VoIP session, not on the pressed roster.
                Roster me = MeetManager.getInstance().getMyRoster();
                if (me != null && me.isInVoipSession()) {
                    // Mute All
                    contextMenu.add(groupID, 2, 0, R.string.Mute_All);
                }

                if (roster.isInVoipSession() && !roster.isVoipMuted()) {
                    // Mute others
                    contextMenu.add(groupID, 0, 0, R.string.Mute);
                }

                // On your own row, Unmute appears when muted and Leave Audio whenever you are in
                // VoIP; outside VoIP, Join Audio needs a participant-control or telephony check
                // and no phone session.
                if (roster.isMyself()) {
                    // Leave Audio and unmute audio
                    if (roster.isInVoipSession()) {
                        if (roster.isVoipMuted()) {
                            contextMenu.add(groupID, 5, 0, R.string.Unmute);
                        }
                        // Leave Audio
                        contextMenu.add(groupID, 3, 0, R.string.Leave_Audio);
                    } else if ((FeatureChecks.isParticipantControlAllowed() || FeatureChecks.isTelephonyEnabledForMeet()) && !roster.isInTelephonySession()) {
                        // Join Audio
                        contextMenu.add(groupID, 4, 0, R.string.Join_Audio);
                    }
                } else {
                    // For someone else, Unmute goes to a host when the video-for-attendee check
                    // passes or to a presenter when the unmute-for-presenter check passes, and
                    // only if that person is muted.
                    if ((isHost && FeatureChecks.isVideoForAttendeeAllowed() || isPresenter && FeatureChecks.isUnmuteForPresenterAllowed()) &&
                            roster.isVoipMuted()) {
                        contextMenu.add(groupID, 5, 0, R.string.Unmute);
                    }
                }
            }
        } else {
            if (roster.isMyself()) {
                // Leave Audio and unmute audio
                if (roster.isInVoipSession()) {
                    // An attendee's own Unmute needs the participants-list check, while Mute and
                    // Leave Audio need none.
                    if (roster.isVoipMuted()) {
                        if (FeatureChecks.isParticipantsListAllowed()) {
                            contextMenu.add(groupID, 5, 0, R.string.Unmute);
                        }
                    } else {
                        // Mute me
                        contextMenu.add(groupID, 0, 0, R.string.Mute);
                    }
                    // Leave Audio
                    contextMenu.add(groupID, 3, 0, R.string.Leave_Audio);
                } else if (!roster.isInTelephonySession() && (FeatureChecks.isParticipantControlAllowed() || FeatureChecks.isTelephonyEnabledForMeet())) {
                    // Join Audio
                    contextMenu.add(groupID, 4, 0, R.string.Join_Audio);
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Starts true so items handled by the switch report the selection as consumed.
        boolean ret = true;
        int groupId = item.getGroupId();
        // Only group 13, the group both subclasses use for roster items, is handled here; other
        // groups and unknown item ids go to the superclass.
        if (groupId != 13) { // not from my action
            ret = super.onContextItemSelected(item);
        } else {
            // The menu info belongs to the row whose menu was opened, so the handlers below read
            // its position to find the target roster.
            AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            int id = item.getItemId();
            switch (id) {
                case 0:
                    toggleMute(menuInfo);
                    break;
                case 1:
                    makePresenter(menuInfo);
                    break;
                case 2:
                    muteAll();
                    break;
                case 3:
                    leaveAudio();
                    break;
                case 4: {
                    // Join Audio
                    EventBus.StartEvent se = new EventBus.StartEvent(4097);
                    // Join Audio is posted on the EventBus as a start event instead of going to
                    // the presenter.
                    EventBus.post(se);
                    break;
                }
                case 5:
                    // unmute Audio
                    unmuteParticipant(menuInfo);
                    break;
                case 6:
                    // invite again
                    inviteAgain(menuInfo);
                    break;
                case 7:
                    makeHost(menuInfo);
                    break;
                default:
                    ret = super.onContextItemSelected(item);
                    break;
            }
        }
        return ret;
    }

    /**
     * The left action bar text is "Cancel". closeScreen closes the screen.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Mute All and Reclaim Host are footer buttons whose listeners are set by
        // ListParticipantFragment; the add-contact image comes from the action bar built in
        // provideActionBar.
        if (id == R.id.btn_left_text) {
            closeScreen();
        } else if (R.id.btn_right_image == id) {
            inviteParticipants();
        } else if (R.id.btn_mute_all == id) {
            muteAll();
        } else if (R.id.btn_reclaim_host == id) {
            reclaimHost();
        }
    }

    @Override
    public ActionBarCallback provideActionBar(boolean isRootView) {
        // A new callback is returned on each call; it sets the title, Cancel on the left and the
        // add-contact image on the right before the checks below may hide that image.
        return new ActionBarCallback() {
            @Override
            public void attachActionBar(ActionBarView view) {
                view.setTitle(R.string.Participants);
                view.setLeftText(R.string.Cancel);
                view.setRightImage(R.drawable.add_contact_button);
                // Either check can hide the image: it goes when tap-to-switch is not allowed, and
                // also for an attendee when meeting recording is not handled.
                if (!FeatureChecks.isTapToSwitchAllowed()) {
                    view.hideRight();
                }
                MeetManager meetManager = MeetManager.getInstance();
                boolean isAttendee = meetManager.isAttendee();
                if (!FeatureChecks.isMeetRecordingHandled() && isAttendee) {
                    view.hideRight();
                }
            }
        };
    }

    @Override
    public void onRolesChanged() {
        // A role change can move rows in the sort order, so the list is re-sorted and redrawn
        // once.
        if (adapter != null) {
            adapter.setNotifyOnChange(false);
            adapter.sort();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onInviteSent() {
        UiUtils2.showShortToastRes(
                getContext(),
                R.string.Invitation_has_been_sent);
    }

    /**
     * user click "invite" button.
     */
    protected void inviteParticipants() {
        // Three invite routes are tried in order: the session's invite member listener if one is
        // set, then the app's meet invite callback with meeting id and URL, and otherwise an
        // in-app activity opened with an invite_type argument.
        String meetUrl = MeetManager.getInstance().getMeetUrl();
        String meetId = MeetManager.getInstance().getMeetId();
        MeetClientImpl meetClient = MeetClientImpl.getInstance();
        if (meetClient.getMeetSession() != null && meetClient.getMeetSession().getInviteMemberActionListener() != null) {
            meetClient.getMeetSession().getInviteMemberActionListener().onAction(null, null);
        } else if (MeetUiSettings.getMeetInviteCallback() != null) {
            MeetUiSettings.getMeetInviteCallback().onInvite(meetId, meetUrl, null);
        } else {
            Bundle args = new Bundle();
            args.putInt("invite_type", 5);
            UiUtils2.startActivityWithArgs(
                    getActivity(),
                    Navigator.getActivityClass(3),
                    args);
        }
    }

    private void closeScreen() {
        UiUtils2.finishWithTransition(getActivity());
    }

    /**
     * The Mute All menu item and the footer button both end in this one presenter call.
     */
    private void muteAll() {
        if (presenter != null) {
            presenter.muteAll();
        }
    }

    private void reclaimHost() {
        if (presenter != null) {
            presenter.reclaimHost();
        }
    }

    private void toggleMute(AdapterView.AdapterContextMenuInfo info) {
        // The row is read at the menu's position when the item is chosen; your own row mutes you
        // through muteSelf and any other row goes to muteRoster.
        Roster roster = (Roster) listView.getItemAtPosition(info.position);
        if (presenter != null) {
            if (roster.isMyself()) {
                presenter.muteSelf();
            } else {
                presenter.muteRoster(roster);
            }
        }
    }

    private void unmuteParticipant(AdapterView.AdapterContextMenuInfo info) {
        Roster roster = (Roster) listView.getItemAtPosition(info.position);
        // Unmuting someone else repeats, against your own roster, the role checks used when the
        // menu was built.
        Roster myRoster = MeetManager.getInstance().getMyRoster();
        if (presenter != null) {
            if (roster.isMyself()) {
                presenter.unmuteSelf();
            } else if ((myRoster.isHost2() && FeatureChecks.isVideoForAttendeeAllowed()) ||
                    (myRoster.isPresenter() && FeatureChecks.isUnmuteForPresenterAllowed())) {
                presenter.unmuteRoster(roster);
            }
        }
    }

    private void makeHost(AdapterView.AdapterContextMenuInfo info) {
        Roster roster = (Roster) listView.getItemAtPosition(info.position);
        if (roster != null) {
            presenter.makeHost(roster);
        }
    }

    private void makePresenter(AdapterView.AdapterContextMenuInfo info) {
        Roster roster = (Roster) listView.getItemAtPosition(info.position);
        if (presenter != null) {
            presenter.makePresenter(roster);
        }
    }

    private void inviteAgain(AdapterView.AdapterContextMenuInfo info) {
        // When a re-invite callback is configured it receives the meeting id and URL plus the
        // roster's group and unique ids under KEY_ORG_ID and KEY_UNIQUE_ID; otherwise the
        // presenter sends the re-invite.
        Roster roster = (Roster) listView.getItemAtPosition(info.position);
        if (MeetUiSettings.getReInviteToMeetCallback() != null) {
            String meetUrl = MeetManager.getInstance().getMeetUrl();
            String meetId = MeetManager.getInstance().getMeetId();
            String orgID = roster.getGroupId();
            String uniqueID = roster.getUniqueId();

            Bundle args = new Bundle();
            args.putString("KEY_ORG_ID", orgID);
            args.putString("KEY_UNIQUE_ID", uniqueID);

            MeetUiSettings.getReInviteToMeetCallback().onInvite(meetId, meetUrl, args);
            Log.i(TAG, "Reinvite to meet: meetId = {}, meetUrl = {}, orgId = {}, uniqueId = {}", meetId, meetUrl, orgID, uniqueID);
        } else {
            if (presenter != null) {
                presenter.inviteAgain(roster);
            }
        }
    }

    private void leaveAudio() {
        if (presenter != null) {
            presenter.leaveAudio();
        }
    }

    /**
     * Sets a flag for each possible action and returns true when any is set, so rows with nothing
     * to offer get no menu. Going offline clears every flag except self mute, so an offline roster
     * with NO_RESPONSE returns true through canReInvite alone. Without the viewer's own roster the
     * result is false.
     */
    private boolean hasRosterActions(Roster roster) {
        boolean ret = false;
        Roster myRoster = MeetManager.getInstance().getMyRoster();
        if (roster != null && myRoster != null) {
            boolean canBeAssignHost = false;
            boolean canBeAssignPresenter = false;
            boolean canBeMuteOther = false;
            boolean canBeMuteUnMuteSelf = false;
            boolean canBeMuteAll = false;
            boolean canLeaveAudio = false;
            boolean canJoinAudio = false;
            boolean canReInvite = false;

            boolean bHost = myRoster.isHost2();
            boolean bPresenter = myRoster.isPresenter();
            boolean isMe = roster.isMyself();

            if (myRoster != null && myRoster.isInVoipSession() && isMe) {
                canBeMuteUnMuteSelf = true;
            }

            if (bHost || bPresenter) {
                if (bHost && !roster.isHost2()) {
                    canBeAssignHost = true;
                }
                if (!roster.isPresenter()) {
                    canBeAssignPresenter = true;
                }
                if (roster.isInVoipSession() && !roster.isVoipMuted() && !isMe && myRoster != null && myRoster.isInVoipSession()) {
                    canBeMuteOther = true;
                }
                if (myRoster != null && myRoster.isInVoipSession()) {
                    canBeMuteAll = true;
                }
            }

            if (isMe && myRoster != null && myRoster.isInVoipSession()) {
                canLeaveAudio = true;
            }

            if (isMe && myRoster != null && !myRoster.isInVoipSession()) {
                canJoinAudio = true;
            }

            if (roster != null && !roster.isOnlineStatus()) {
                canBeAssignHost = false;
                canBeAssignPresenter = false;
                canBeMuteAll = false;
                canLeaveAudio = false;
                canJoinAudio = false;
                canBeMuteOther = false;

                // re-invite participants
                Roster.InviteResponse responseState = roster.getInviteResponse();
                if (responseState == Roster.InviteResponse.NO_RESPONSE) {
                    canReInvite = true;
                }
            }

            ret = canBeAssignHost || canBeAssignPresenter || canBeMuteOther || canBeMuteUnMuteSelf || canBeMuteAll || canLeaveAudio || canJoinAudio || canReInvite;

        }

        return ret;
    }

    /**
     * True only for a host or presenter who is in audio by VoIP or telephony; a presenter joined
     * only by phone qualifies. With no own roster the result is false.
     */
    protected boolean canShowMuteAll() {
        boolean ret = false;
        Roster myRoster = MeetManager.getInstance().getMyRoster();
        if (myRoster != null) {
            if (myRoster.isHost2() || myRoster.isPresenter()) {
                if (myRoster.isInVoipSession() || myRoster.isInTelephonySession()) {
                    ret = true;
                }
            }
        }
        return ret;
    }

    /**
     * Does nothing here; ListParticipantFragment overrides it to show or hide its footer buttons.
     */
    @Override
    public void setHostControlsVisible(boolean showReclaimHost) {

    }

    @Override
    public void updateAudioStates(List<NetworkQualityMonitor.NetworkQualityEntry> qosOfParticipants) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * This and refreshHostControls only forward to the presenter when one exists;
     * ListParticipantFragment calls them as its view is built and when a host roster changes.
     */
    protected void updateHostControls(Roster roster) {
        if (presenter != null) {
            presenter.updateHostControls(roster);
        }
    }

    protected void refreshHostControls() {
        if (presenter != null) {
            presenter.refreshHostControls();
        }
    }

    /**
     * Called once per view from onViewCreated, before listView is assigned.
     */
    protected abstract RosterAdapter createAdapter();
}
