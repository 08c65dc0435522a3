/*
 * Runs the contacts tab as a stack of child fragments whose base is an InviteFragment list tagged
 * "contacts", with the invite, directory, teams and bots screens pushed on top when the child
 * lists ask for them. In two-pane layouts, profile requests replace whatever sits in
 * R.id.right_layout, and the right action bar is configured from that new fragment. onViewCreated
 * re-attaches this instance as listener to the child fragments it finds in the child manager,
 * because listener references are not part of saved fragment state. When the contacts or teams
 * lists report entities that match the entity shown on the right by object id and item id, the
 * right pane is cleared on a later main-loop turn.
 */
package com.belrazo.binder.ui.contacts;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.R;
import com.belrazo.binder.model.service.BinderService;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.base.ActionBarCallback;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.binderselect.ReadOnlyProfileFragment;
import com.belrazo.binder.ui.botlist.BotListFragment;
import com.belrazo.binder.ui.common.StackFragment;
import com.belrazo.binder.ui.feed.ProfileRootPage;
import com.belrazo.binder.ui.feed.TeamDetailsFragment;
import com.belrazo.binder.ui.feed.TeamProfilePage;
import com.belrazo.binder.ui.team.TeamListFragment;
import com.belrazo.binder.ui.util.FragmentUtils;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.widget.ActionBarView;

import java.util.List;

import org.parceler.Parcels;

public class ContactsTabFragment extends StackFragment implements DirectoryFragment.ArgumentsListener, PeopleListFragment.PeopleListListener, TeamDetailsFragment.ProfileRequestListener, TeamListFragment.TeamProfileArgsListener, TeamListFragment.TeamsChangedListener {
    /**
     * clearRightPane posts through this handler, so the removal runs after the list callback that
     * triggered it has returned rather than inside it.
     */
    private Handler handler = new Handler();
    private PeopleListFragment contactsFragment;
    /**
     * Null if the inflated layout has no right action bar; updateActionBar checks for that before
     * each use.
     */
    private ActionBarView rightActionBar;

    public static ContactsTabFragment newInstance() {
        ContactsTabFragment fragment = new ContactsTabFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in the inherited rootView field rather than in a local.
        rootView = inflater.inflate(R.layout.fragment_tab_contacts, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The main action bar is hidden whenever an InviteFragment is on top of the child back
        // stack; onBackStackChanged applies the same rule. The right bar is then re-synced from
        // the current right-pane fragment, or reset when the pane is empty.
        Fragment rightFragment = FragmentUtils.findFragmentById(getChildFragmentManager(), R.id.right_layout);
        actionBar.setVisibility(isTopFragmentInstance(InviteFragment.class) ? View.GONE : View.VISIBLE);
        updateActionBar(rightFragment);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // actionBar is an inherited field, so it is assigned here before onResume or
        // onBackStackChanged read it.
        this.actionBar = (ActionBarView) view.findViewById(R.id.action_bar);
        this.rightActionBar = (ActionBarView) view.findViewById(R.id.right_action_bar); //right pane action bar
        // Looking the list up by tag reuses a fragment restored by the child manager instead of
        // stacking a second copy.
        this.contactsFragment = (PeopleListFragment) FragmentUtils.findFragmentByTag(getChildFragmentManager(), "contacts");
        if (contactsFragment == null) {
            BinderService interactor = MyProfileInteractorImpl.getInstance();
            // The list is built from the profile singleton's org membership and org name, and it
            // is held as a PeopleListFragment so setListener and the visibility forwarding can
            // reach it.
            contactsFragment = (PeopleListFragment) InviteFragment.newInstance(interactor.isOrgMember(), interactor.getOrgName());
            // Starts hidden; setUserVisibleHint on this tab passes the real visibility down later.
            contactsFragment.setUserVisibleHint(false);
            super.showFragment(contactsFragment, "contacts");
        }

        if (UiUtils.isTwoPanes(getContext())) {
            // Only in two-pane mode does the contacts list report back here, so only there do its
            // selections lead into the right pane.
            contactsFragment.setListener(this);
            TeamListFragment teamsFragment = (TeamListFragment) FragmentUtils.findFragmentByTag(getChildFragmentManager(), "teams");
            if (teamsFragment != null) {
                teamsFragment.setTeamsListener(this);
                teamsFragment.setProfileArgsListener(this);
            }

            // A right-pane fragment restored after recreation has lost its listener, so it is
            // re-attached according to its type.
            Fragment rightFragment = FragmentUtils.findFragmentById(getChildFragmentManager(), R.id.right_layout);
            if (rightFragment instanceof TeamProfilePage) {
                ((TeamProfilePage) rightFragment).setProfileListener(this);
            } else if (rightFragment instanceof DirectoryFragment) {
                ((DirectoryFragment) rightFragment).setListener(this);
            }
        } else {
            // In single-pane mode any fragment restored into the right pane is dropped, because
            // the listeners that fill that pane are attached only in two-pane mode.
            FragmentUtils.removeFragmentById(getChildFragmentManager(), R.id.right_layout);
        }
    }


    @Override
    public void onInviteRequested(Bundle args) {
        InviteContactsFragment fragment = (InviteContactsFragment) Fragment.instantiate(getContext(), InviteContactsFragment.class.getName(), args);
        super.showFragment(fragment, "mobile");
    }

    @Override
    public void onDirectChatRequested(Bundle args) {
        // The listener is set before the fragment is pushed, so its requests reach this tab from
        // its first callback.
        DirectoryFragment fragment = (DirectoryFragment) Fragment.instantiate(getContext(), DirectoryFragment.class.getName(), args);
        fragment.setListener(this);
        super.showFragment(fragment, "biz");
    }

    //handle other requests

    @Override
    public void onMemberProfileRequested(Bundle args) {
        // Every right-pane request uses the tag "profile" and replaces the pane's content, so at
        // most one profile is shown at a time. The right action bar is updated from the new
        // fragment before the replacement is committed.
        ReadOnlyProfileFragment fragment = (ReadOnlyProfileFragment) Fragment.instantiate(getContext(), ReadOnlyProfileFragment.class.getName(), args);
        updateActionBar(fragment);
        super.replaceFragment(fragment, "profile", R.id.right_layout);
    }

    @Override
    public void accept(Bundle args) {
        ReadOnlyProfileFragment fragment = (ReadOnlyProfileFragment) Fragment.instantiate(getContext(), ReadOnlyProfileFragment.class.getName(), args);
        updateActionBar(fragment);
        super.replaceFragment(fragment, "profile", R.id.right_layout);
    }

    @Override
    public void onTeamProfileRequested(Bundle args) {
        // Team profiles get this tab as their profile listener, so member profiles opened from a
        // team also land in the right pane.
        TeamProfilePage fragment = (TeamProfilePage) Fragment.instantiate(getContext(), TeamProfilePage.class.getName(), args);
        fragment.setProfileListener(this);
        updateActionBar(fragment);
        super.replaceFragment(fragment, "profile", R.id.right_layout);
    }


    @Override
    public void openProfile(Bundle args) {
        ProfileRootPage fragment = (ProfileRootPage) Fragment.instantiate(getContext(), ProfileRootPage.class.getName(), args);
        updateActionBar(fragment);
        super.replaceFragment(fragment, "profile", R.id.right_layout);
    }

    @Override
    public void onContactsSelected(List<EntityBase> entities) {
        //first get right fragment
        if (entities != null) {
            // Compares each selected entity with the EntityVO stored under "vo" in the right
            // fragment's arguments. For example, if the right pane shows objectId "A" and itemId
            // "B" and the list holds an entity with that same pair, the pane is cleared once.
            // TextUtils.equals treats two nulls as equal, so entities with no item id are matched
            // on object id alone.
            Fragment rightFragment = getChildFragmentManager().findFragmentById(R.id.right_layout);
            if (rightFragment != null) {
                Bundle args = rightFragment.getArguments();
                EntityVO vo = null;
                if (args != null) {
                    Parcelable parcelable = args.getParcelable("vo");
                    vo = Parcels.unwrap(parcelable);
                }
                for (EntityBase entityBase : entities) {
                    // With no "vo" argument nothing can match, and the loop runs without effect.
                    if (entityBase != null && vo != null) {
                        if (TextUtils.equals(entityBase.getObjectId(), vo.getObjectId()) && TextUtils.equals(entityBase.getItemId(), vo.getItemId())) {
                            clearRightPane();
                            break;
                        }
                    }
                }
            }

        }
    }

    @Override
    public void onTeamsLoaded(List<EntityBase> teams) {
        //first get right fragment
        if (teams != null) {
            // Same matching as onContactsSelected, applied to the list of teams that has just
            // loaded.
            Fragment rightFragment = getChildFragmentManager().findFragmentById(R.id.right_layout);
            if (rightFragment == null) {
                return;
            }
            Bundle args = rightFragment.getArguments();
            EntityVO vo = null;
            if (args != null) {
                Parcelable parcelable = args.getParcelable("vo");
                vo = Parcels.unwrap(parcelable);
            }
            for (EntityBase entityBase : teams) {
                if (entityBase != null && vo != null) {
                    if (TextUtils.equals(entityBase.getObjectId(), vo.getObjectId()) && TextUtils.equals(entityBase.getItemId(), vo.getItemId())) {
                        clearRightPane();
                        break;
                    }
                }
            }
        }
    }

    /**
     * A null fragment resets the right bar to an empty title with both side buttons hidden.
     * Otherwise the fragment becomes the bar's click listener if it implements one, and an
     * ActionBarProvider's configuration from provideActionBar(true) is applied. Fragments that are
     * not providers leave the bar's previous title and buttons in place.
     */
    private void updateActionBar(Fragment fragment) {
        if (fragment == null) {
            if (rightActionBar == null) return;
            rightActionBar.setTitle("");
            rightActionBar.hideLeft();
            rightActionBar.hideRight();
        } else {
            if(rightActionBar != null && fragment instanceof View.OnClickListener) {
                rightActionBar.setOnClickListener((View.OnClickListener)fragment);
            }
            if (!(fragment instanceof ActionBarProvider)) {
                return;
            }
            ActionBarCallback configuration = ((ActionBarProvider) fragment).provideActionBar(true);
            if (configuration != null){
                if(rightActionBar != null) {
                    rightActionBar.setActionBarConfiguration(configuration);
                }
            }
        }
    }

    private void clearRightPane() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The action bar is reset after the removal, so it no longer shows the controls of
                // the removed profile.
                FragmentUtils.removeFragmentById(getChildFragmentManager(), R.id.right_layout);
                updateActionBar(null);
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The base list's visibility follows the tab's, since the list was created with its hint
        // set to false.
        if (contactsFragment != null) {
            contactsFragment.setUserVisibleHint(isVisibleToUser);
        }
    }

    @Override
    public void onBackStackChanged() {
        super.onBackStackChanged();
        actionBar.setVisibility(isTopFragmentInstance(InviteFragment.class) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onTeamsRequested(Bundle arguments) {
        // Every teams list reports team changes here, but it routes profile requests to the right
        // pane only in two-pane layouts.
        TeamListFragment fragment = (TeamListFragment) Fragment.instantiate(getContext(), TeamListFragment.class.getName(), arguments);
        fragment.setTeamsListener(this);
        if(UiUtils.isTwoPanes(getContext())) {
            fragment.setProfileArgsListener(this);
        }
        super.showFragment(fragment, "teams");
    }

    @Override
    public void onBotsRequested(Bundle arguments) {
        BotListFragment fragment = (BotListFragment) Fragment.instantiate(getContext(), BotListFragment.class.getName(), arguments);
        // Bots are pushed onto the stack with no listener attached.
        super.showFragment(fragment,"bots");
    }
}
