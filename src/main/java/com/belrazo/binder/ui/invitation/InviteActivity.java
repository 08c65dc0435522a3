/*
 * Runs the invite screen. It reads its launch arguments, shows a strip of chosen invitees above an
 * invitation fragment, and sends that fragment's action to a presenter operation chosen by the
 * invite type. The presenter is created in onCreate and attached with this activity as its
 * InviteView, so its onInviteeAdded, onInviteeRemoved and setActionVisible callbacks keep the
 * strip and the fragment's action in step with its selection. Taps on avatars in the strip go to
 * the presenter's removeContact. Most actions hand the selection to the presenter and then finish;
 * invite type 1 and team creation instead wait for presenter callbacks.
 */
package com.belrazo.binder.ui.invitation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserGroup;
import com.belrazo.binder.model.service.BinderService;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.viewmodel.InviteesVO;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.timeline.createbinder.ReviewBinderFragment;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.binder.ui.vo.SortableItem;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class InviteActivity extends MXStackActivity implements InvitedMembersView.OnMemberClickListener, InviteView, InvitationActivity.InvitationCallback {
    /**
     * Read from the "invite_type" argument, defaulting to 2, but it stays 0 when the intent
     * carries no argument bundle; onFragmentAction switches on it.
     */
    private int inviteType;
    private InvitedMembersView membersView;
    /**
     * Set by initPrimaryFragment, either newly built or found by tag after recreation; it is null
     * until then, which is why setActionVisible checks it.
     */
    private InvitationActivity inviteFragment;
    private InvitePresenter presenter;
    /**
     * Unwrapped from "extra_invited_members" only for invite type 15; onCreate seeds it into the
     * presenter and onResume uses it to show the action.
     */
    private List extraInvitedMembers = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The invite type and the members to preload come from the same "primary_fragment_args"
        // bundle that initPrimaryFragment hands to the fragment.
        Intent intent = super.getIntent();
        BinderObjectVO binderObjectVO = null;
        if (intent != null) {
            Bundle args = intent.getBundleExtra("primary_fragment_args");
            if (args != null) {
                inviteType = args.getInt("invite_type", 2);
                binderObjectVO = Parcels.unwrap(args.getParcelable("invite_add_existing_members_by_binder_object_vo"));
                if (inviteType == 15) {
                    extraInvitedMembers = Parcels.unwrap(args.getParcelable("extra_invited_members"));
                }
            }
        }

        // The strip must exist before the presenter is attached, because addInvitees below calls
        // back onInviteeAdded, which writes to membersView.
        stubView.setLayoutResource(R.layout.invited_members_view);
        membersView = (InvitedMembersView) stubView.inflate();
        membersView.setOnMemberViewListener(this);

        // bindModel(null) creates the presenter's services and registers it on the bus; attachView
        // follows so that callbacks reach this activity.
        presenter = new InvitePresenterImpl();
        presenter.bindModel(null);
        presenter.attachView(this);

        // Binder members are only queued as pending contacts, so they get no avatar here; they
        // join the selection when invitees are collected or built.
        if (binderObjectVO != null) {
            presenter.addBinderMembers(binderObjectVO.toBinderObject());
        }

        if (extraInvitedMembers != null) {
            presenter.addInvitees(extraInvitedMembers);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // addInvitees does not change the action's visibility, so for a non-empty type-15 preload
        // the action is turned on here each time the screen resumes.
        if (inviteType == 15 && extraInvitedMembers != null && extraInvitedMembers.size() > 0) {
            setActionVisible(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void initPrimaryFragment(Bundle savedInstanceState) {
        // On first creation the fragment gets the launch arguments plus org membership and org
        // name; after recreation the fragment manager has already restored it, so it is only
        // looked up by the same tag, which avoids adding a second copy.
        if (savedInstanceState == null) {
            Bundle args = null;
            Intent intent = super.getIntent();
            if (intent != null) {
                args = intent.getBundleExtra("primary_fragment_args");
            }
            // An empty bundle is used when the intent has none, so the org values can still be
            // added.
            if (args == null) {
                args = new Bundle();
            }
            BinderService interactor = MyProfileInteractorImpl.getInstance();
            args.putBoolean("is_org_member", interactor.isOrgMember());
            args.putString("org_name", interactor.getOrgName());

            inviteFragment = (InvitationActivity) Fragment.instantiate(this, InvitationActivity.class.getName(), args);
            super.showFragment(inviteFragment, "invite_fragment");
        } else {
            inviteFragment = (InvitationActivity) super.findFragmentByTag("invite_fragment");
        }
    }


    @Override
    protected void onDestroy() {
        // Detaching before destroy means any presenter callback still in flight finds a null view
        // instead of this finishing activity.
        if (presenter != null) {
            presenter.detachView();
            presenter.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onInviteeAdded(SortableItem invitee) {
        if (membersView != null) {
            membersView.addMember(invitee);
        }
    }

    @Override
    public void onInviteeRemoved(SortableItem invitee) {
        if (membersView != null) {
            membersView.removeMember(invitee);
        }
    }

    @Override
    public void onFragmentAction(Bundle args) {
        // Types not listed, including the default 2, do nothing. Type 9 rereads the launch bundle,
        // while type 13 takes the team name from the fragment's args, which gives a null name when
        // args is null.
        switch (inviteType) {
            case 1:
                presenter.sendInvites();
                break;
            case 4:
            case 10:
                returnInvitees();
                break;
            case 5:
                onStartMeetInvite();
                break;
            case 7:
                onAddScheduleInvitees();
                break;
            case 8:
                onAddMeetInvitees();
                break;
            case 9:
                onEmailPublicLink(super.getIntent().getBundleExtra("primary_fragment_args"));
                break;

            case 13:
                if (presenter != null) {
                    String teamName = null;
                    if (args != null) {
                        teamName = args.getString("team_name");
                    }
                    presenter.createTeam(teamName);
                }
                break;
            case 14:
                onInviteToTeam();
                break;
            case 15:
                onOpenTeamPicker();
                break;
            case 16:
                onSetupMembers();
                break;
            case 18:
                onInviteToCall();
                break;
            case 20:
                onAddJoinMeetInvitees();
                break;
            default:
                break;
        }
    }

    @Override
    public void setActionVisible(boolean bShown) {
        if (inviteFragment != null) {
            inviteFragment.setActionVisible(bShown);
        }
    }

    @Override
    public void onTeamCreated(UserGroup team) {
        // This is the second step of type 13: the current selection is added to the new team, and
        // onInvitesSent then closes the screen.
        if (presenter != null) {
            presenter.inviteMembersToTeam(team);
        }
    }

    @Override
    public void onTeamCreateFailed(int errorCode) {
        UiUtils2.showToast(this, getString(R.string.Created_team_failed));
    }

    @Override
    public void onInvitesSent() {
        UiUtils2.finishWithTransition(this);
    }

    @Override
    public void onInviteFailed(int errorCode) {

    }

    @Override
    public void onMemberClick(SortableItem contact) {
        // The strip has already removed the tapped avatar; the presenter drops the item and hides
        // the action once the selection is empty.
        if (presenter != null) {
            presenter.removeContact(contact);
        }
    }

    @Override
    public void openInviteeList(ArrayList<Object> invitees, InviteesVO inviteesVO) {
        // The view models are wrapped with Parceler and the InviteesVO goes in as a Parcelable.
        // ReviewBinderFragment then opens in a separate activity while this screen stays open.
        Bundle args = new Bundle();
        args.putParcelable("invitees", Parcels.wrap(invitees));
        args.putParcelable("invitee_vo", inviteesVO);
        UiUtils2.startActivityWithFragmentClass(this, Navigator.getActivityClass(8), ReviewBinderFragment.class, args);
    }

    /**
     * This and the similar helpers below ask the presenter to pass the selection on to other
     * components, then finish the screen even when there is no presenter.
     */
    private void onAddScheduleInvitees() {
        if (presenter != null) {
            presenter.addScheduleInvitees();
        }
        closeActivity();
    }

    private void onSetupMembers() {
        if (presenter != null) {
            presenter.openEmailInvite();
        }
        closeActivity();
    }

    private void onInviteToCall() {
        if (presenter != null) {
            presenter.inviteToCall();
        }
        closeActivity();
    }

    private void onEmailPublicLink(Bundle args) {
        if (presenter != null) {
            presenter.emailPublicLink(args);
        }
        closeActivity();
    }

    public void closeActivity() {
        UiUtils2.finishWithTransition(this);
    }

    private void returnInvitees() {
        // Used for types 4 and 10. buildInvitees(true) leaves out the current user, and the result
        // is returned as RESULT_OK under InviteesVO.TAG; the result intent stays null when there
        // is no presenter.
        Intent resultIntent = null;
        if (presenter != null) {
            InviteesVO inviteesVO = presenter.buildInvitees(true);
            resultIntent = new Intent();
            resultIntent.putExtra(InviteesVO.TAG, inviteesVO);
        }
        UiUtils2.setResultAndFinishNoTransition(this, super.RESULT_OK, resultIntent);
    }

    private void onAddJoinMeetInvitees() {
        if (presenter != null) {
            presenter.addJoinMeetInvitees();
        }
        closeActivity();
    }

    private void onAddMeetInvitees() {
        if (presenter != null) {
            presenter.addMeetInvitees();
        }
        closeActivity();
    }

    private void onStartMeetInvite() {
        if (presenter != null) {
            presenter.startMeetInvite();
        }
        closeActivity();
    }

    private void onOpenTeamPicker() {
        if (presenter != null) {
            presenter.openLink();
        }
        closeActivity();
    }

    private void onInviteToTeam() {
        if (presenter != null) {
            presenter.inviteToTeam();
        }
        closeActivity();
    }
}
