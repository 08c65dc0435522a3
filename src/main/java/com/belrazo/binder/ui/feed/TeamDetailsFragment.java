/*
 * Shows a team's member list with a search box, and lets the user act on the team and its members.
 * An editable owner also gets an add-member header row, long-press actions on members and a
 * rename/delete menu, while other users get a leave action. onCreate reads the arguments and binds
 * a TeamDetailsPresenterImpl to the team ids in the wrapped EntityVO. onViewCreated then builds
 * the list and attaches this fragment as the presenter's BinderItemView, which starts the member
 * fetch. The presenter answers through showItems, showTeam and the member-change methods, and
 * dialog buttons come back through onPositive and onNegative, which tell dialogs apart by tag.
 */
package com.belrazo.binder.ui.feed;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.Team;
import com.belrazo.binder.model.entity.UserGroup;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.base.ActionBarCallback;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseSupportFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.contacts.StartChatFragment;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.sdk.common.model.User;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import org.parceler.Parcels;

import org.apache.commons.lang3.StringUtils;
/**
 * The fragment to showing the workspace members.
 */
public class TeamDetailsFragment extends BaseSupportFragment implements TextWatcher,
        View.OnClickListener, AdapterView.OnItemClickListener, ActionBarProvider,
        ContactListAdapter.ContactCallListener, BinderItemView {

    /**
     * Argument keys read from getArguments(). ARG_READ_ONLY also keys the saved-state value, and
     * ARG_TEAM_VO also keys the EntityVO passed on to a member profile or a direct chat.
     */
    public static final String ARG_TEAM_NAME = "team_name";
    public static final String ARG_IS_TEAM_OWNER = "is_team_owner";
    /**
     * When true, showItems keeps only members that have at least one phone number.
     */
    public static final String ARG_SELECT_CALLEE = "select_callee";
    /**
     * When true, tapping a member starts a direct chat instead of opening the profile.
     */
    public static final String ARG_START_DIRECT_MESSAGE = "start_direct_message";
    public static final String ARG_READ_ONLY = "read_only";
    public static final String ARG_TEAM_VO = "vo";

    /**
     * Dialog and screen tags. getCustomView, onPositive and onNegative compare against these to
     * tell dialogs apart.
     */
    private static final String FRAGMENT_MEMBER_PROFILE = "member_profile_fragment";
    private static final String FRAGMENT_DIALOGUE_CHANGE_TEAM_NAME = "change_name_dialog";
    private static final String FRAGMENT_DIALOGUE_TEAM_NOT_EMPTY = "team_not_empty_dialog";
    private static final String FRAGMENT_DIALOGUE_DELETE_TEAM_CONFIRM = "delete_team_confirm_dialog";
    private static final String FRAGMENT_DIALOGUE_LEAVE_TEAM_CONFIRM = "leave_team_confirm_dialog";
    private static final String FRAGMENT_START_CHAT = "start_chat_fragment";

    /**
     * Lets a host open a member profile itself. When none is set, openMemberProfile starts a
     * separate activity instead.
     */
    public interface ProfileRequestListener {
        void openProfile(Bundle args);
    }

    /**
     * Set from the arguments on a fresh start and restored from saved state afterwards, so it
     * survives recreation.
     */
    protected boolean readOnly;
    private boolean isOwner;
    /**
     * The action bar title. It starts as the argument, may be filled from the team in showTeam and
     * is replaced on rename. It also prefills the rename box and builds the leave-confirmation
     * message.
     */
    private String teamName;

    /**
     * Stays null until the host calls the callback returned by provideActionBar. showTeam does
     * nothing while it is null.
     */
    protected ActionBarView actionBar;
    private EditText searchEditText;
    private ContactListAdapter adapter;
    /**
     * Created in onCreate, attached in onViewCreated, detached in onDestroyView and destroyed in
     * onDestroy, so it outlives each view.
     */
    private TeamDetailsPresenter presenter;
    private ProfileRequestListener profileListener;

    public void setProfileListener(ProfileRequestListener listener) {
        profileListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isOwner = isTeamOwnerArgument();
        teamName = getTeamNameArgument();

        // Binding must happen before onViewCreated attaches the view, because attachView fetches
        // members only once bindModel has created the team service.
        presenter = new TeamDetailsPresenterImpl();
        // getArguments() is dereferenced directly here, so this fragment must be created with
        // arguments holding ARG_TEAM_VO.
        EntityVO data = Parcels.unwrap(getArguments().getParcelable(ARG_TEAM_VO));
        presenter.bindModel(data);

        // On recreation the saved value takes precedence over the arguments.
        if (savedInstanceState == null) {
            readOnly = isReadOnlyArgument();
        } else {
            readOnly = savedInstanceState.getBoolean(ARG_READ_ONLY, false);
        }
    }

    private boolean isReadOnlyArgument() {
        Bundle arg = getArguments();
        return arg != null ? arg.getBoolean(ARG_READ_ONLY, false) : false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Written before super so the flag is in the bundle that onCreate later receives.
        outState.putBoolean(ARG_READ_ONLY, readOnly);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        // Tearing down here, not in onDestroyView, keeps the presenter's subscriptions for the
        // fragment's whole life. View callbacks already stop at detachView.
        if (presenter != null) {
            presenter.destroy();
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_team_details, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        searchEditText = (EditText) view.findViewById(R.id.search_query);
        // Each keystroke reaches onTextChanged, which filters the adapter.
        searchEditText.addTextChangedListener(this);

        // The header exists only for an editable owner. It is added before setAdapter, which older
        // ListView versions require.
        if (!readOnly && isOwner) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View addTeamMemberView = inflater.inflate(R.layout.row_add_team_member, null);
            // Clicks on the header reach onClick, where the add_team_member branch opens the
            // invite screen.
            addTeamMemberView.setOnClickListener(this);
            getListView().addHeaderView(addTeamMemberView);
        }

        // The adapter gets this fragment as its call listener, so a row's call action comes back
        // through onCallContact.
        adapter = new ContactListAdapter(getActivity(), this);
        getListView().setAdapter(adapter);
        getListView().setOnItemClickListener(this);
        // A long press builds the owner actions in contextMenuListener, and the choice returns to
        // onContextItemSelected.
        getListView().setOnCreateContextMenuListener(contextMenuListener);
        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        if (presenter != null) {
            // Attaching shows progress and fetches members, and the result arrives in showItems.
            presenter.attachView(this);
        }
    }

    @Override
    public void onResume() {
        // Pushes the team to showTeam, which sets the title only if the action bar is already
        // attached.
        if (presenter != null) {
            presenter.resume();
        }
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            // After this, presenter callbacks find no view and skip UI work, so late results never
            // reach the destroyed list.
            presenter.detachView();
        }

        super.onDestroyView();
    }

    @Override
    public void showItems(List<Team> items) {
        // A null list leaves the current rows untouched.
        if (items != null) {
            adapter.clear();
            // With notification off, the adds don't each redraw the list. A single
            // notifyDataSetChanged follows the sort.
            adapter.setNotifyOnChange(false);

            // In callee-selection mode, a member whose phone, work and extension numbers are all
            // empty is dropped. For example, a member with only an extension number is kept.
            if (isSelectCallee()) {
                List<Team> calleeList = new ArrayList<>();
                for (Team item : items) {
                    if (TextUtils.isEmpty(item.getPhoneNumber()) &&
                            TextUtils.isEmpty(item.getWorkPhoneNumber()) &&
                            TextUtils.isEmpty(item.getExtensionPhoneNumber())) {
                        continue;
                    }
                    calleeList.add(item);
                }
                adapter.addAll(calleeList);
            } else {
                adapter.addAll(items);
            }
            adapter.sortItems();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The title comes from the team-name argument, or from the rename result. team.getName() is
     * used instead when StringUtils.isEmpty(title) holds. The right action button appears only for
     * type 10 in editable mode.
     */
    @Override
    public void showTeam(UserGroup team) {
        if (actionBar != null) {
            String title = teamName;
            if (StringUtils.isEmpty(title)) {
                title = team.getName();
                // Cached so the rename box and the leave confirmation use the same name as the
                // title.
                teamName = title;
            }
            actionBar.setTitle(title);
            actionBar.setLeftBackText(R.string.Back);
            if (team.getType() == 10 && !readOnly) {
                actionBar.setRightImage(R.drawable.file_action);
            } else {
                actionBar.hideRight();
            }
        }
    }

    @Override
    public void onTeamRenamed(UserGroup team) {
        // teamName is set before showTeam runs, so the new name replaces whatever title was shown
        // before.
        teamName = team.getName();
        showTeam(team);
    }

    @Override
    public void showRenameError(int errorCode) {
    }

    @Override
    public void showTeamNotEmpty() {
        // Shown when deleteTeam finds other members. It has only an OK button, and onPositive
        // matches nothing for its tag.
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessageRes(R.string.Team_has_other_members);
        builder.setPositiveButtonTextRes(R.string.OK);
        showDialog(builder.create(), FRAGMENT_DIALOGUE_TEAM_NOT_EMPTY);
    }

    @Override
    public void confirmDeleteTeam(UserGroup team) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessage(getString(R.string.Delete_this_team) + ":" + team.getName() + "?");
        // Passing this as the listener routes Delete to onPositive under the delete-confirm tag.
        // Cancel gets no listener.
        builder.setPositiveButtonRes(R.string.Delete, this);
        builder.setNegativeButtonTextRes(R.string.Cancel);
        showDialog(builder.create(), FRAGMENT_DIALOGUE_DELETE_TEAM_CONFIRM);
    }

    @Override
    public void onTeamDeleted() {
        goBack();
    }

    @Override
    public void showDeleteError(int errorCode) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessageRes(R.string.Failure);
        builder.setPositiveButtonTextRes(R.string.OK);
        // Shown without a tag, so OK triggers none of onPositive's actions.
        showDialog(builder.create(), null);
    }

    @Override
    public void onTeamLeft() {
        goBack();
    }

    @Override
    public void showLeaveError(int errorCode) {
    }

    @Override
    public void addMembers(List<Team> items) {
        // Appends the new members and re-sorts. When a search prefix is active, the filter is
        // reapplied so the new rows respect it.
        if (items != null && adapter != null) {
            adapter.setNotifyOnChange(false);
            adapter.addAll(items);
            adapter.sortItems();
            adapter.notifyDataSetChanged();
            if (!TextUtils.isEmpty(adapter.getFilterPrefix())) {
                adapter.refreshFilter();
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void refreshMembers(List<Team> items) {
        // Re-sorts and redraws the rows already held, reapplying any active search filter.
        if (items != null && adapter != null) {
            adapter.setNotifyOnChange(false);
            adapter.sortItems();
            adapter.notifyDataSetChanged();
            if (!TextUtils.isEmpty(adapter.getFilterPrefix())) {
                adapter.refreshFilter();
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Each item is passed to the adapter's removeByIdentity before one re-sort and refresh.
     */
    @Override
    public void updateItems(List<Team> items) {
        if (items != null && adapter != null) {
            adapter.setNotifyOnChange(false);
            for (Team item : items) {
                adapter.removeByIdentity(item);
            }
            adapter.sortItems();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void startAudioCall(Contact peer) {
        // The call starts only when MeetManager reports no precondition error; otherwise nothing
        // happens.
        MeetError err = MeetManager.getInstance().checkMeetPreconditions(null);
        if (null == err) {
            Bundle args = new Bundle();
            // The peer is wrapped as a User under the call_peer_user key.
            args.putParcelable("call_peer_user", new User(peer));
            Navigator.navigateToAudioCall(getContext(), null, args);
        }
    }

    @Override
    public ActionBarCallback provideActionBar(boolean isRootView) {
        // Until the host calls attachActionBar, actionBar stays null and showTeam skips its work.
        return new ActionBarCallback() {
            @Override
            public void attachActionBar(ActionBarView _actionBar) {
                actionBar = _actionBar;
            }
        };
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        UiUtils.hideKeyboard(getActivity(), view);

        if (adapter != null) {
            // The item is read from the list's own adapter, because the position counts the header
            // row when there is one. The header's item is not a Team, so a tap on it falls through
            // here and only onClick handles it.
            Object data = parent.getAdapter().getItem(position);

            if (data instanceof Team) {
                Team member = (Team) data;
                if (member != null) {
                    // Direct-message mode opens a chat; otherwise the member's profile opens.
                    if (isStartDirectMessage()) {
                        startDirectChat(member);
                    } else {
                        openMemberProfile(member);
                    }
                }
            }
        }

    }

    private void openMemberProfile(Team member) {
        if (member != null) {
            // Only the member's object and item ids are wrapped, under ARG_TEAM_VO.
            Bundle args = new Bundle();
            EntityVO value = new EntityVO();
            value.setObjectId(member.getObjectId());
            value.setItemId(member.getItemId());
            args.putParcelable(ARG_TEAM_VO, Parcels.wrap(value));
            if (profileListener != null) {
                profileListener.openProfile(args);
            } else {
                // Without a listener, the profile opens in its own activity, tagged
                // FRAGMENT_MEMBER_PROFILE.
                UiUtils2.startActivityWithTag(getActivity(), Navigator.getActivityClass(8), ProfilePage.class.getName(), args, FRAGMENT_MEMBER_PROFILE);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (adapter != null) {
            // Each change sets the whole query as the prefix and refilters. Clearing the box sets
            // an empty prefix, which addMembers and refreshMembers treat as no filter.
            adapter.setFilterPrefix(s.toString());
            adapter.refreshFilter();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onClick(View v) {
        // Routes the action bar's back and right buttons and the add-member header by view id.
        int id = v.getId();
        if (id == R.id.btn_left_text) {
            goBack();
        } else if (id == R.id.btn_right_text || id == R.id.btn_right_image) {
            showTeamPopupMenu(v);
        } else if (id == R.id.add_team_member) {
            inviteMembers();
        }
    }

    private void inviteMembers() {
        Bundle args = new Bundle();
        args.putInt("invite_type", 14);
        UiUtils2.startActivityWithBack(getActivity(), Navigator.getActivityClass(3), null, args, true);
    }

    /**
     * On tablets, setGravity(Gravity.RIGHT) is invoked through reflection on PopupMenu's private mPopup field.
     * If one of the caught reflection errors occurs, it is printed and the menu opens with its
     * default placement.
     */
    private void showTeamPopupMenu(View view) {
        PopupMenu popupMenu = new PopupMenu(getActivity(), view);
        // The menu's entries depend on ownership (see populateTeamMenu).
        populateTeamMenu(popupMenu.getMenu());

        if (UiUtils.isTablet(getActivity())) {
            try {
                Field fMenuHelper = PopupMenu.class.getDeclaredField("mPopup");
                fMenuHelper.setAccessible(true);
                Object menuHelper = fMenuHelper.get(popupMenu);
                Class[] argTypes = new Class[]{int.class};
                menuHelper.getClass().getDeclaredMethod("setGravity", argTypes).invoke(menuHelper, Gravity.RIGHT);
            } catch (NoSuchElementException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Item ids are the string resource ids that populateTeamMenu used, so they are
                // compared against those ids.
                int id = item.getItemId();
                if (id == R.string.Change_Team_Name) {
                    showChangeNameDialog();
                } else if (R.string.Delete_this_team == id) {
                    deleteTeam();
                } else if (R.string.Leave_this_team == id) {
                    showLeaveTeamDialog();
                }
                // The click is reported as unhandled even though its action has already run.
                return false;
            }
        });
        popupMenu.show();
    }

    /**
     * Entries are offered only to an editable owner, and never on myself or on a member whose
     * isOwner2 is true. Group 9 marks them so that onContextItemSelected handles only these.
     */
    View.OnCreateContextMenuListener contextMenuListener = new View.OnCreateContextMenuListener() {
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            if (!readOnly && isOwner) {
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
                // The ListView's getItemAtPosition accounts for the header row, so info.position
                // maps to the long-pressed member.
                Team member = (Team) getListView().getItemAtPosition(info.position);
                if (!member.isMyself() && !member.isOwner2()) {
                    menu.add(9, R.string.Set_As_Team_Owner, 0, getString(R.string.Set_As_Team_Owner));
                    menu.add(9, R.string.Remove, 0, getString(R.string.Remove));
                }
            }
        }
    };

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getGroupId() == 9) {
            int id = item.getItemId();
            if (id == R.string.Set_As_Team_Owner) {
                setOwnerFromMenu(item);
            } else if (id == R.string.Remove) {
                removeMemberFromMenu(item);
            }
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public View getCustomView(AlertDialogFragment dialog) {
        String tag = dialog.getTag();
        View view;
        // Only the rename dialog gets a custom view: an edit box prefilled with the current name
        // and fully selected, so typing replaces it.
        if (FRAGMENT_DIALOGUE_CHANGE_TEAM_NAME.equals(tag)) {
            LayoutInflater inflater = BinderAppDelegate.getLayoutInflater();
            EditText text = (EditText) inflater.inflate(R.layout.dialog_custom_view_edittext, null);
            view = text;
            if (!TextUtils.isEmpty(teamName)) {
                text.setText(teamName);
                text.selectAll();
            }
        } else {
            view = super.getCustomView(dialog);
        }
        return view;
    }

    @Override
    public void onPositive(AlertDialogFragment dialog) {
        String tag = dialog.getTag();
        if (FRAGMENT_DIALOGUE_CHANGE_TEAM_NAME.equals(tag)) {
            // The edit box is looked up by R.id.edit_text in the shown dialog, so the inflated
            // layout must carry that id.
            EditText etName = (EditText) dialog.getDialog().findViewById(R.id.edit_text);
            String newName = etName.getText().toString();
            // Blank or whitespace-only names are ignored, and the rest are trimmed. For example, "
            // Ops " is sent as "Ops".
            if (!TextUtils.isEmpty(newName) && !TextUtils.isEmpty(newName.trim())) {
                if (presenter != null) {
                    presenter.renameTeam(newName.trim());
                }
            }
        } else if (FRAGMENT_DIALOGUE_DELETE_TEAM_CONFIRM.equals(tag)) {
            if (presenter != null) {
                // This dialog appears only after deleteTeam has found at most one member.
                presenter.confirmDeleteTeam();
            }
        } else if (FRAGMENT_DIALOGUE_LEAVE_TEAM_CONFIRM.equals(tag)) {
            if (presenter != null) {
                // Leaving runs only after the user confirms.
                presenter.leaveTeam();
            }
        }
    }

    @Override
    public void onNegative(AlertDialogFragment dialog) {
        final String tag = dialog.getTag();
        if (FRAGMENT_DIALOGUE_CHANGE_TEAM_NAME.equals(tag)) {
            // After a rename is cancelled, the keyboard is brought back to the search box, posted
            // with a 150 ms delay.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    UiUtils.showKeyboard(getContext(), searchEditText);
                }
            }, 150);
        }
    }

    @Override
    public void onCallContact(Team member) {
        if (presenter != null) {
            // The presenter checks the member and hands it back to startAudioCall.
            presenter.startCall(member);
        }
    }

    private void removeMemberFromMenu(MenuItem item) {
        // The menu info carries the long-pressed row's position.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        Team member = (Team) getListView().getItemAtPosition(info.position);
        removeMember(member);
    }

    /**
     * Removal is sent through the presenter's removeMember.
     */
    private void removeMember(Team member) {
        if (presenter != null) {
            presenter.removeMember(member);
        }
    }

    private void setOwnerFromMenu(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // Same position lookup as in removeMemberFromMenu.
        Team member = (Team) getListView().getItemAtPosition(info.position);
        setTeamOwner(member);
    }

    private void setTeamOwner(Team member) {
        if (presenter != null) {
            presenter.setTeamOwner(member);
        }
    }

    private boolean isTeamOwnerArgument() {
        Bundle arg = getArguments();
        return arg != null ? arg.getBoolean(ARG_IS_TEAM_OWNER, false) : false;
    }

    /**
     * May be null. showTeam then falls back to the team's own name.
     */
    private String getTeamNameArgument() {
        Bundle arg = getArguments();
        return arg != null ? arg.getString(ARG_TEAM_NAME) : null;
    }

    private void showChangeNameDialog() {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setInverseBackground(false);
        // The dialog asks this fragment's getCustomView for its content. Rename and Cancel both
        // report to this fragment's onPositive and onNegative.
        builder.setCustomView(this);
        builder.setTitleRes(R.string.Change_Team_Name);
        builder.setPositiveButtonRes(R.string.Rename, this);
        builder.setNegativeButtonRes(R.string.Cancel, this);
        showDialog(builder.create(), FRAGMENT_DIALOGUE_CHANGE_TEAM_NAME);
    }

    private void deleteTeam() {
        // This call only checks the member count. The actual deletion waits for confirmation in
        // onPositive.
        if (presenter != null) {
            presenter.deleteTeam();
        }
    }

    private void populateTeamMenu(Menu menu) {
        // Owners can rename or delete, and everyone else can only leave. Each item's id is also
        // its title resource.
        if (isOwner) {
            menu.add(0, R.string.Change_Team_Name, 0, R.string.Change_Team_Name);
            menu.add(0, R.string.Delete_this_team, 0, R.string.Delete_this_team);
        } else {
            menu.add(0, R.string.Leave_this_team, 0, R.string.Leave_this_team);
        }
    }

    private void showLeaveTeamDialog() {
        // When no team name is known, no leave dialog is shown.
        if (!TextUtils.isEmpty(teamName)) {
            String message = getString(R.string.Leave_this_team) + ":" + teamName + "?";
            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
            builder.setMessage(message);
            builder.setPositiveButtonRes(R.string.Leave, this);
            builder.setNegativeButtonTextRes(R.string.Cancel);
            showDialog(builder.create(), FRAGMENT_DIALOGUE_LEAVE_TEAM_CONFIRM);
        }
    }

    private void goBack() {
        UiUtils2.finishWithTransition(getActivity());
    }

    /**
     * Read from the arguments on every call rather than cached. Missing arguments mean false.
     */
    private boolean isStartDirectMessage() {
        return getArguments() != null ? getArguments().getBoolean(ARG_START_DIRECT_MESSAGE, false) : false;
    }

    /**
     * My own member entry never opens a direct chat.
     */
    private void startDirectChat(Team member) {
        if (member != null && !member.isMyself()) {
            Bundle args = new Bundle();
            EntityVO value = new EntityVO();
            value.setObjectId(member.getObjectId());
            value.setItemId(member.getItemId());
            args.putParcelable(ARG_TEAM_VO, Parcels.wrap(value));
            UiUtils2.showFragmentWithTag(getActivity(), StartChatFragment.class, args, false, FRAGMENT_START_CHAT);
        }
    }

    /**
     * Missing arguments mean false. Like isStartDirectMessage, it is read on every call.
     */
    private boolean isSelectCallee() {
        return getArguments() != null ? getArguments().getBoolean(ARG_SELECT_CALLEE, false) : false;
    }

}
