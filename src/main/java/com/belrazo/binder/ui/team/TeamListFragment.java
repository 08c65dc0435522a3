/*
 * Shows the user's teams in a searchable list, with a header row for creating a new team. It
 * builds a TeamListPresenter in onCreate, attaches it once the list and adapter exist, and
 * detaches it in onDestroyView. The presenter feeds the first load through onContactsSelected and
 * later changes through addMembers, removeMembers and updateMembers. The invite_type argument sets
 * the mode: 0 means browsing, where tapping a team opens its profile, and any other value means
 * selection, where taps toggle check marks that the presenter posts on the event bus. Several
 * InviteContactsView methods do nothing here.
 */
package com.belrazo.binder.ui.team;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.CheckableMember;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.ContactItem;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserGroup;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.base.ActionBarCallback;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseSupportFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.common.StackFragment;
import com.belrazo.binder.ui.contacts.InviteContactsView;
import com.belrazo.binder.ui.invitation.InvitationActivity;
import com.belrazo.binder.ui.feed.TeamDetailsFragment;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.util.ViewRecycler;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.SortableItem;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.ClearableEditText;

import java.util.List;

import org.parceler.Parcels;

/**
 * Team List
 */
public class TeamListFragment extends BaseSupportFragment implements View.OnClickListener, AdapterView.OnItemClickListener, ActionBarProvider, InviteContactsView, TeamListAdapter.SelectionListener {
    private static final String TAG = TeamListFragment.class.getSimpleName();

    private TeamListAdapter teamAdapter;

    /**
     * Read from the invite_type argument, and 0 when that is absent. A nonzero value turns on
     * selection mode and, for some values, limits which teams are listed.
     */
    private int inviteType;
    private TeamListView presenter;

    public interface TeamProfileArgsListener {
        public void onTeamProfileRequested(Bundle args);
    }

    public interface TeamsChangedListener {
        public void onTeamsLoaded(List<EntityBase> teams);
    }

    /**
     * When set, profile requests go to this listener instead of launching a new activity.
     */
    private TeamProfileArgsListener profileListener;
    private TeamsChangedListener teamsListener;

    public void setProfileArgsListener(TeamProfileArgsListener listener) {
        this.profileListener = listener;
    }

    public void setTeamsListener(TeamsChangedListener teamsListener) {
        this.teamsListener = teamsListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inviteType = getInviteType();
        presenter = new TeamListPresenter();
        // bindModel has to run before attachView, which throws if the presenter has no interactor
        // yet.
        presenter.bindModel(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_team_list, container, false);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View addTeamView = inflater.inflate(R.layout.row_add_team, null);
        addTeamView.setOnClickListener(this);
        // The header is added before setAdapter, which ListView requires on older platform
        // versions, and it shifts every team row down by one position.
        getListView().addHeaderView(addTeamView);

        teamAdapter = new TeamListAdapter(getActivity());
        teamAdapter.setSelectionListener(this);
        // Selection mode has to be known before rows bind, since bindView reads it to choose
        // checkbox or accessory.
        teamAdapter.setItemSelectable(isSelectMode());
        getListView().setAdapter(teamAdapter);
        getListView().setOnItemClickListener(this);

        ClearableEditText searchView = (ClearableEditText) view.findViewById(R.id.search_query);
        searchView.setOnEventListener(new ClearableEditText.OnEventListener() {
            @Override
            public void onClear() {
            }

            @Override
            public void onTextChanged(String newText) {
                if (teamAdapter != null) {
                    // Each text change sets the adapter's filter text and reruns the filter.
                    teamAdapter.setFilterPrefix(newText);
                    teamAdapter.refreshFilter();
                }
            }
        });
        if (presenter != null) {
            // Attached last because attaching starts the team fetch, whose result is written
            // through teamAdapter.
            presenter.attachView(this);
        }
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            // Detaching clears the presenter's view, so late callbacks from the fetch or the
            // manager are dropped instead of reaching a destroyed view.
            presenter.detachView();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (teamAdapter != null) {
            // Releases the row views that TeamListAdapter registered in newView.
            ViewRecycler.recycleTrackedViews(teamAdapter);
            teamAdapter = null;
        }
        super.onDestroy();
    }

    @Override
    public void onContactsSelected(List<EntityBase> userTeams) {
        if (null != userTeams) {
            // Notifications stay off during the loop, so the list redraws once after sorting
            // instead of once per team.
            teamAdapter.setNotifyOnChange(false);
            if (isSelectMode()) {
            }

            for (EntityBase team : userTeams) {
                boolean needAdded = false;
                // For invite types 3, 5, 7 and 8, only UserGroup entries whose type is not 0 are
                // listed; for any other type, every entry is listed.
                if (inviteType == 3 || inviteType == 5 || inviteType == 7 || inviteType == 8) {
                    if (team instanceof UserGroup) {
                        if (((UserGroup) team).getType() != 0) {
                            needAdded = true;
                        }
                    }
                } else {
                    needAdded = true;
                }
                if (needAdded) {
                    SortableItem contact = SortableItem.wrap(team);
                    if (null != contact) {
                        teamAdapter.addTeam(contact);
                    }
                }
            }
            teamAdapter.sortItems();
            teamAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void addMembers(List<EntityBase> items) {
        if (null != items && !items.isEmpty() && null != teamAdapter) {
            teamAdapter.setNotifyOnChange(false);
            for (EntityBase item : items) {
                SortableItem contact = SortableItem.wrap(item);
                if (null != contact) {
                    teamAdapter.addTeam(contact);
                }
            }
            teamAdapter.sortItems();
            // Reruns the filter when search text is present, so the visible list is rebuilt with
            // that text applied.
            if (!TextUtils.isEmpty(teamAdapter.getFilterPrefix())) {
                teamAdapter.refreshFilter();
            }
            teamAdapter.notifyDataSetChanged();
            // Scrolls to the first added team, shifted by one for the header row and kept within
            // the list count, which includes the header. With 5 items and index 4, position
            // becomes 5, which is below 6, so it scrolls to 5.
            EntityBase firstTeam = items.get(0);
            int position = teamAdapter.indexOfTeam(firstTeam);
            if (position != -1) {
                if (++position < getListView().getCount()) {
                    getListView().smoothScrollToPosition(position);
                } else {
                    getListView().smoothScrollToPosition(position - 1);
                }
            }
        }
    }

    @Override
    public void startAudioCall(Contact contact) {
        // do nothing
    }

    @Override
    public void updateMembers(List<EntityBase> item) {
        // Nothing is added or removed; the rows are only redrawn.
        if (null != item && !item.isEmpty() && null != teamAdapter) {
            teamAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void removeMembers(List<EntityBase> items) {
        if (null != items && !items.isEmpty() && null != teamAdapter) {
            // Removals are batched the same way, with one redraw at the end.
            teamAdapter.setNotifyOnChange(false);
            for (EntityBase team : items) {
                teamAdapter.removeTeam(team);
            }
            teamAdapter.notifyDataSetChanged();
        }
        // The listener receives the same list even when it is null or empty, since this call sits
        // outside the check above.
        if (teamsListener != null) {
            teamsListener.onTeamsLoaded(items);
        }
    }

    @Override
    public void showContact(ContactItem item) {
        // do nothing
    }

    @Override
    public void showTeamMembers(List<CheckableMember> item) {
        // do nothing
    }

    @Override
    public void showInviteStatus(boolean contactExist, String errorMessage) {
        // do nothing
    }

    @Override
    public void showInviteError(int message) {
        // do nothing
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Clicks on the header row land here, and CreateTeamFragment.start opens the create
        // screen.
        if (id == R.id.add_team) {
            CreateTeamFragment.start(getActivity());
        } else if (id == R.id.btn_left_text) {
            goBack();
        } else if (id == R.id.btn_right_text) {
            UiUtils.hideKeyboard(BinderAppDelegate.getAppContext(), v);
            // Hosts that implement InvitationCallback receive this fragment's arguments; other
            // hosts get nothing beyond the hidden keyboard.
            if (getActivity() instanceof InvitationActivity.InvitationCallback) {
                ((InvitationActivity.InvitationCallback)getActivity()).onFragmentAction(getArguments());
            }
        }
    }

    protected void goBack() {
        Fragment parent = getParentFragment();
        // A fragment nested in a StackFragment is popped from that stack, otherwise from the
        // activity; TeamListRootFragment replaces this with finishing the activity.
        if (parent instanceof StackFragment) {
            ((StackFragment) parent).popFragment();
        } else {
            UiUtils2.popFragment(getActivity());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        UiUtils.hideKeyboard(getActivity(), view);
        if (null == teamAdapter) {
            return;
        }
        // The list's own adapter accounts for the header row, whose item is not a SortableItem, so
        // header taps fall through the check below.
        Object data = parent.getAdapter().getItem(position);
        if (data instanceof SortableItem) {
            SortableItem item = ((SortableItem) data);
            if (isSelectMode()) {
                onTeamItemClicked(item);
            } else {
                // Browse mode requires every row to wrap a UserGroup.
                openTeamProfile((UserGroup) item.getObject());
            }
        }
    }

    @Override
    public ActionBarCallback provideActionBar(final boolean isRootView) {
        return new ActionBarCallback() {
            @Override
            public void attachActionBar(ActionBarView actionbar) {
                actionbar.setTitle(R.string.Teams);
                actionbar.setLeftBackText(R.string.Back);
                // The right button stays visible only in selection mode, where it hands the
                // arguments to the host.
                if (!isSelectMode()) {
                    actionbar.hideRight();
                }
            }
        };
    }

    private int getInviteType() {
        return getArguments() != null ? getArguments().getInt("invite_type", 0) : 0;
    }

    private void openTeamProfile(UserGroup team) {
        EntityVO teamVO = new EntityVO();
        teamVO.setObjectId(team.getObjectId());
        teamVO.setItemId(team.getItemId());
        Bundle args = new Bundle();
        args.putParcelable("vo", Parcels.wrap(teamVO));
        args.putBoolean("is_team_owner", team.isOwner());
        args.putString("team_name", team.getName());
        // Passes on the start_direct_message flag, which is false when there are no arguments.
        args.putBoolean("start_direct_message", getArguments() != null && getArguments().getBoolean("start_direct_message"));
        if (profileListener != null) {
            profileListener.onTeamProfileRequested(args);
        } else {
            // Without a listener, the profile opens in the activity class that Navigator returns
            // for 8, tagged "team_profile_fragment".
            UiUtils2.startActivityWithTagAndBack(getActivity(), Navigator.getActivityClass(8),
                    TeamDetailsFragment.class.getName(), args, "team_profile_fragment", false);
        }
    }

    private void onTeamItemClicked(SortableItem item) {
        // The check mark is flipped first, so the state read next is the new one: a row going from
        // unchecked to checked reports onTeamChecked.
        toggleChecked(item);
        if (presenter != null) {
            boolean checked = item.isChecked();
            if (checked) {
                presenter.onTeamChecked(item);
            } else {
                presenter.onTeamUnchecked(item);
            }
        }
    }

    private void toggleChecked(SortableItem<?> child) {
        if (null == teamAdapter) {
            return;
        }
        if (null == child) {
            return;
        }
        boolean checked = child.isChecked();
        child.setChecked(!checked);
        teamAdapter.notifyDataSetChanged();
    }

    private boolean isSelectMode() {
        return inviteType != 0;
    }

    @Override
    public void addItem(SortableItem item) {
        // The item itself is not added; in selection mode the rows are only redrawn so a changed
        // check state shows.
        if (inviteType != 0 && teamAdapter != null) {
            teamAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showInviteResult(boolean contactExist, SortableItem<?> contact) {
        // do nothing
    }
}
