/*
 * Connects the participant view to the MeetManager singleton and to event-bus traffic. bindModel
 * registers for events and destroy unregisters. attachView pushes the current participants to the
 * view and caches the host and self rosters, which detachView leaves in place. Event handlers and
 * async callbacks check the view for null, so anything arriving after detachView is dropped. User
 * actions such as mute, host and presenter changes, re-invite, reclaiming host and leaving audio
 * are forwarded to MeetManager. Host controls are shown only when checkSameUser completes for the
 * cached host and self.
 */
package com.belrazo.binder.ui.meet.participant;

import com.belrazo.binder.model.entity.Roster;
import com.belrazo.binder.model.entity.UserGroup;
import com.belrazo.binder.ui.meet.EventBus;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.meetsdk.Callback;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.meetsdk.MeetMember;
import com.belrazo.meetsdk.NetworkQualityMonitor;
import com.belrazo.meetsdk.audio.AudioProviderImpl;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
public class RosterPresenter implements ParticipantPresenter {
    private static final String TAG = RosterPresenter.class.getSimpleName();
    /**
     * Null outside the attachView/detachView window; every use checks it first.
     */
    private ParticipantView view;
    /**
     * Assigned only in attachView and never refreshed by later events. refreshHostControls
     * therefore works from the rosters seen at attach time.
     */
    private Roster myRoster = null;
    private Roster hostRoster = null;

    @Override
    public void bindModel(Void viewData) {
        // The argument is ignored. Registration here must be paired with destroy, or the bus keeps
        // delivering events to this presenter.
        EventBus.register(this);
    }

    @Override
    public void destroy() {
        EventBus.unregister(this);
    }

    @Override
    public void attachView(ParticipantView view) {
        this.view = view;
        // The view gets the whole list first. The loop then stores the member with isHost2() as
        // hostRoster and the one with isMyself() as myRoster. If several match, the last one in list
        // order wins. Every MeetMember is cast to Roster, so any other type throws
        // ClassCastException.
        List<MeetMember> rosters = MeetManager.getInstance().getParticipants();
        view.showRosters(rosters);
        for (MeetMember roster : rosters) {
            if(((Roster)roster).isHost2()) {
                hostRoster = (Roster)roster;
            }
            if(roster.isMyself()) {
                myRoster = (Roster)roster;
            }
        }
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Subscribe
    public void onSubscribeEvent(EventBus.UserEvent event) {
        // Ids 1025, 1026 and 1027 forward event.meet to the entered, updated and left callbacks.
        // Any id without a case is ignored.
        int id = event.getId();
        switch (id) {
        case 1025:
            if (view != null) {
                view.onRosterEntered(event.meet);
            }
            break;
        case 1026:
            if (view != null) {
                view.onRosterUpdated(event.meet);
            }
            break;
        case 1027:
            if (view != null) {
                view.onRosterLeft(event.meet);
            }
            break;
        // 1028 and 1034 have the same effect: both re-sort the rows.
        case 1028:
            if (view != null) {
                view.onRolesChanged();
            }
            break;
        case 1034:
            if (view != null) {
                view.onRolesChanged();
            }
            break;
        }
    }

    @Subscribe
    public void onAudioEvent(EventBus.StopEvent event) {
        int id = event.getId();
        // Only id 1797 is handled. A tag that is not a List throws ClassCastException at the cast,
        // and element types are not checked at this point.
        switch (id) {
            case 1797:
                if (view != null) {
                    view.updateAudioStates((List<NetworkQualityMonitor.NetworkQualityEntry>)event.getTag());
                }
                break;
        }
    }

    @Override
    public void muteRoster(Roster roster) {
        // Does nothing unless a meet is in progress. The single roster is wrapped in a list
        // because mutePeers takes a list, and no callback is passed.
        if (MeetManager.getInstance().isMeetInProgress()) {
            List<MeetMember> rosters = new ArrayList<MeetMember>();
            rosters.add(roster);
            MeetManager.getInstance().mutePeers(rosters, null);
        }
    }

    @Override
    public void muteSelf() {
        Log.i(TAG, "muteMyself()");
        // muteSelf skips a null provider. unmuteSelf instead casts to AudioProviderImpl, so a
        // provider of any other type throws ClassCastException there.
        if ( MeetManager.getInstance().getVoipProvider() != null) {
            MeetManager.getInstance().getVoipProvider().mute(null);
        }
    }

    @Override
    public void unmuteSelf(){
        AudioProviderImpl impl = (AudioProviderImpl) MeetManager.getInstance().getVoipProvider();
        if (impl != null) {
            impl.unmute(null);
        }
    }

    @Override
    public void unmuteRoster(Roster roster) {
        if (MeetManager.getInstance().isMeetInProgress()) {
            List<MeetMember> rosters = new ArrayList<MeetMember>();
            rosters.add(roster);
            MeetManager.getInstance().unmutePeers(rosters, null);
        }
    }

    @Override
    public void makeHost(Roster roster) {
        MeetManager.getInstance().setHostTo(roster);
    }

    @Override
    public void makePresenter(Roster roster) {
        MeetManager.getInstance().setPresenterTo(roster);
    }

    /**
     * Exactly one identifier is sent per roster. Non-team rosters use email first, then unique id,
     * then user id; teams use the group id. For example, an empty email with unique id "u1" gives
     * uniqueIds ["u1"] and three empty lists. With no usable id, only a warning is logged.
     */
    @Override
    public void inviteAgain(Roster roster) {
        if (roster == null) {
            Log.w(TAG, "reInvite(), <roster> cannot be null!");
            return;
        }

        String email = roster.getEmail();
        String userid = roster.getUserId();
        String uniqueId = roster.getUniqueId2();

        List<String> emailList = new ArrayList<String>();
        List<String> userIds = new ArrayList<String>();
        List<String> uniqueIds = new ArrayList<String>();
        List<String> groupIds = new ArrayList<String>();

        if (!roster.isTeam()) {
            if (!StringUtils.isEmpty(email)) {
                emailList.add(email);
            } else if (!StringUtils.isEmpty(uniqueId)) {
                uniqueIds.add(uniqueId);
            } else if (!StringUtils.isEmpty(userid)) {
                userIds.add(userid);
            }
        } else {
            UserGroup team = roster.getTeam();
            if (team != null && !StringUtils.isEmpty(team.getId())) {
                groupIds.add(team.getId());
            }
        }

        if (emailList.size() > 0 || userIds.size() > 0 || groupIds.size() > 0 || uniqueIds.size() >0) {
            MeetManager.getInstance().inviteParticipants(emailList, userIds, uniqueIds, groupIds, null, null, new Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    if (view != null) {
                        view.onInviteSent();
                    }
                }

                @Override
                public void onFailed(MeetError error) {
                    Log.e(TAG, "invite(), errorCode={}, message={}", error.getCode(), error.getMessage());
                }
            });
        } else {
            Log.w(TAG, "reInvite(), invalid parameters!");
        }
    }

    @Override
    public void reclaimHost() {
        // Success needs no action. Failure is logged and its message is shown on the view, if one
        // is attached.
        MeetManager.getInstance().reclaimHost(new Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
            }

            @Override
            public void onFailed(MeetError error) {
                Log.e(TAG, "reclaimHost(), errorCode={}, message={}", error.getCode(), error.getMessage());
                if (view != null) {
                    view.showError(error.getMessage());
                }
            }
        });
    }

    @Override
    public void muteAll() {
        // This local copy shadows the cached field and reads the current roster from MeetManager.
        // muteAll runs only while the user is in VoIP and a meet is in progress.
        Roster myRoster =  MeetManager.getInstance().getMyRoster();
        if (myRoster != null && myRoster.isInVoipSession()) {
            if (MeetManager.getInstance().isMeetInProgress()) {
                MeetManager.getInstance().muteAll();
            }
        }
    }

    @Override
    public void leaveAudio(){
        MeetManager.getInstance().leaveAudio();
    }
    @Override
    public void refreshHostControls (){
        // Uses hostRoster as cached by attachView, which may be null if no host was found then.
        updateHostControls(hostRoster);
    }

    @Override
    public void updateHostControls(Roster host) {
        // Does nothing while either roster is null. When host.isMyself() is true, host controls
        // are hidden. Otherwise checkSameUser decides: completion shows the controls and failure
        // hides them.
        if(host != null && myRoster != null) {
            if (host.isMyself()) {
                if (view != null) {
                    view.setHostControlsVisible(false);
                }
            } else {
                MeetManager.getInstance().checkSameUser(host, myRoster , new Callback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        if (view != null) {
                            view.setHostControlsVisible(true);
                        }
                    }

                    @Override
                    public void onFailed(MeetError meetError) {
                        if (view != null) {
                            view.setHostControlsVisible(false);
                        }
                    }
                });
            }
        }
    }
}
