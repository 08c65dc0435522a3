/*
 * Abstract fragment that shows a binder's or conversation's settings: name header, member rows
 * with invite and see-all entries, bot rows, and a settings table whose adapter a subclass
 * supplies. onCreate unwraps the parcelled UserBinderViewItem from the arguments into userBinder
 * and binds a ConversationSettingsPresenter to it. onViewCreated looks up the views, attaches the
 * presenter, asks it to refresh members and registers with the event bus. The view callbacks
 * (showMembers, showBotMembers, showBinderSummary, resetView) then fill the screen. Row clicks run
 * through onMemberClick to either a profile page or a popup menu whose choices become presenter
 * calls, and onDestroyView unregisters and drops the presenter.
 */
package com.belrazo.binder.ui.conversation.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.callback.MeetUiSettings;
import com.belrazo.binder.model.entity.Category2;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserGroup;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.viewmodel.InviteesVO;
import com.belrazo.binder.ui.adapter.BotListAdapter;
import com.belrazo.binder.ui.adapter.MemberListAdapter;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.base.ActionBarCallback;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseActivity;
import com.belrazo.binder.ui.base.PresenterFragment;
import com.belrazo.binder.ui.botlist.BotListFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.feature2.FeatureFlags;
import com.belrazo.binder.ui.binderselect.ProfileFragment;
import com.belrazo.binder.ui.feed.TeamDetailsFragment;
import com.belrazo.binder.ui.util.BinderUiUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.MemberVO;
import com.belrazo.binder.ui.vo.UserBinderViewItem;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.BinderCoverContainer;
import com.belrazo.binder.ui.widget.ListViewLayout;
import com.belrazo.binder.ui.widget.uitableview.listener.OnCellClickListener;
import com.belrazo.binder.ui.widget.uitableview.item.IndexPath;
import com.belrazo.sdk.chat.impl.ChatClientImpl;
import com.belrazo.sdk.chat.impl.ChatSessionImpl;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.model.User;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

/**
 * Subclasses supply createSettingsAdapter and getInviteType. The presenter is cast to
 * ConversationSettingsDataProvider in several places, so any presenter assigned here must
 * implement that type as well.
 */
public abstract class BinderSettingsFragment extends
        PresenterFragment<ConversationSettingsView>
        implements View.OnClickListener, BaseActivity.BackStackListener, ActionBarProvider, ConversationSettingsView2, OnCellClickListener {

    private static final String TAG = BinderSettingsFragment.class.getSimpleName();
    protected LinearLayout membersContainer;
    protected LinearLayout botsContainer;
    protected MemberListAdapter membersAdapter;
    protected BotListAdapter botsAdapter;
    protected ListViewLayout tableView;
    /**
     * Read from the "binder_option_src" argument in onCreate; it is 0 when the key is absent and 1
     * when the arguments come from createArguments.
     */
    protected int optionSource;
    protected TextView binderNameView;
    protected TextView binderDescView;
    protected BinderCoverContainer coverContainer;
    protected RelativeLayout nameLayout;
    protected TextView membersCountView;
    protected TextView botsCountView;
    protected TextView duplicateBinderView;
    protected TextView deleteBinderView;
    protected ImageView arrowView;
    protected View dividerView;
    /**
     * Built anew by each resetView call; until then showBinderSummary does nothing.
     */
    private BinderSettingsAdapter settingsAdapter;
    /**
     * Upper bound on real member rows shown before a see-all entry is added; with 8 members only 5
     * are drawn up front.
     */
    private final int maxShownMembers = 5;
    /**
     * Shared by member rows and bot rows; onMemberClick tells them apart by the holder type stored
     * in the view tag.
     */
    private View.OnClickListener memberClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            onMemberClick(v);
        }
    };
    protected Category2 category = null;
    protected Userboard userBinder;
    /**
     * Set by setPlanVisible; when false and there are no bots, showBotMembers returns before
     * building anything.
     */
    private boolean hasBots = true;
    /**
     * Last list passed to showBotMembers, kept so setPlanVisible can tell whether the bot section
     * is empty.
     */
    private List<BinderMember> bots = new ArrayList<>();

    /**
     * Puts the option source 1 and the parcelled binder under "vo", the same key that onCreate and
     * getBinderVO unwrap.
     */
    public static Bundle createArguments(Userboard binder) {
        Bundle args = new Bundle();
        args.putInt("binder_option_src", 1);
        UserBinderViewItem vo = new UserBinderViewItem();
        vo.fromUserBinder(binder);
        args.putParcelable("vo", Parcels.wrap(vo));
        return args;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            optionSource = getArguments().getInt("binder_option_src", 0);
            Object vo = Parcels.unwrap(getArguments().getParcelable("vo"));
            if (vo instanceof UserBinderViewItem) {
                userBinder = ((UserBinderViewItem)vo).toUserBinder();
                category = userBinder.getCategory();
            }
        }
        membersAdapter = new MemberListAdapter(BinderAppDelegate.getInstance().getApplication());
        botsAdapter = new BotListAdapter(BinderAppDelegate.getInstance().getApplication());
        presenter = new ConversationSettingsPresenter();
        presenter.bindModel(getBinderVO());
    }

    @Override
    public void close() {
        UiUtils2.finishWithTransition(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in rootView, declared outside this class.
        rootView = inflater.inflate(R.layout.fragment_binder_options, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        nameLayout = view.findViewById(R.id.layout_binder_name);
        nameLayout.setOnClickListener(this);
        binderNameView = view.findViewById(R.id.tv_binder_name);
        binderDescView = view.findViewById(R.id.tv_binder_des);
        coverContainer = view.findViewById(R.id.binder_cover);
        membersCountView = view.findViewById(R.id.tv_members_count);
        botsCountView = view.findViewById(R.id.tv_bot_count);
        duplicateBinderView = view.findViewById(R.id.tv_duplicate_binder);
        duplicateBinderView.setOnClickListener(this);
        deleteBinderView = view.findViewById(R.id.tv_delete_binder);
        deleteBinderView.setOnClickListener(this);
        arrowView = view.findViewById(R.id.iv_arrow);
        dividerView = view.findViewById(R.id.divider_view);

        // Replaces the adapter built in onCreate, so a view recreated after onDestroyView starts
        // from a fresh member adapter; the bot adapter is not rebuilt.
        membersAdapter = new MemberListAdapter(BinderAppDelegate.getInstance().getApplication());
        membersContainer = view.findViewById(R.id.layout_members);

        botsContainer = view.findViewById(R.id.layout_bots);
        tableView = view.findViewById(R.id.tableView);
        tableView.setOnCellClickListener(this);
        // The presenter is created in onCreate and nulled in onDestroyView. A view recreated
        // without onCreate therefore builds a new presenter here.
        if (presenter == null) {
            presenter = new ConversationSettingsPresenter();
            presenter.bindModel(getBinderVO());
        }
        if (presenter != null) {
            // The view is attached before refreshMembers, so member callbacks triggered by the
            // refresh can reach this fragment.
            presenter.attachView(this);
            presenter.refreshMembers();
        }
        // Paired with the unregister in onDestroyView, so registration follows the view's lifetime
        // rather than the fragment's.
        BusProvider.getBus().register(this);
    }

    @Override
    public void resetView() {
        // Every call installs a new adapter, discarding any category name set earlier by
        // showBinderSummary.
        settingsAdapter = createSettingsAdapter();
        tableView.setAdapter(settingsAdapter);
        if (presenter != null) {
            // The same isBinderOwner check gates editing in onClick, so the arrow shows only when
            // the name row opens the editor.
            boolean isOwner = ((ConversationSettingsDataProvider) presenter).isBinderOwner();
            arrowView.setVisibility(isOwner ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void showMembers(List<BinderMember> members, boolean canInvite) {
        if (membersAdapter != null) {
            membersAdapter.clear();
            UiUtils.recycleViewTree(membersContainer);
            if (userBinder != null && userBinder.isConversation()) {
                membersAdapter.setMemberType(0);
                // 对于个人聊天, 支持直接邀请
                canInvite = canInvite && FeatureFlags.getInstance().isEnabled(R.bool.enable_invite_for_individual_chat);
            } else {
                membersAdapter.setMemberType(1);
            }
            if (members != null) {
                membersAdapter.addAll(members);
                int size = members.size();
                int shownCount = 0;
                if (canInvite) {
                    membersAdapter.add(MemberListAdapter.ACTION_BAR_ITEM);
                    shownCount += 1;
                }

                // Worked example: 8 members with invite allowed gives adapter items 8 + invite +
                // see-all = 10, and shownCount = 1 + 5 = 6. showMembers(6) then draws positions
                // 0..5 and, since 6 < 9, also position 9.
                if (size > maxShownMembers) {
                    membersAdapter.add(MemberListAdapter.SEE_ALL_ITEM);
                    size = maxShownMembers;
                }

                shownCount += size;
                membersAdapter.sortMembers();
                showMembers(shownCount);
                if (membersCountView != null) {
                    membersCountView.setText(getString(R.string.Members_x, members.size()));
                }
            }
        }
    }

    @Override
    public void showEmailAddress(String email) {
        EmailAddressFragment fragment = new EmailAddressFragment();
        Bundle params = new Bundle();
        params.putString("binder_email", email);
        UiUtils2.showFragmentInstance(getActivity(), fragment, params, true);
    }

    @Override
    public void onCellClick(View view, IndexPath indexPath) {
    }

    @Override
    public void onDestroyView() {
        BusProvider.getBus().unregister(this);
        if (presenter != null) {
            presenter.destroy();
            presenter = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 124:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    InviteesVO vo = data.getParcelableExtra(InviteesVO.TAG);
                    if (presenter != null) {
                        presenter.inviteMembers(vo, false);
                    }
                }

                break;
            case 130:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    InviteesVO vo = data.getParcelableExtra(InviteesVO.TAG);
                    if (presenter != null) {
                        presenter.inviteMembers(vo, true);
                    }
                }

                break;
            default:
                break;
        }
    }

    @Override
    public ActionBarCallback provideActionBar(boolean isRootView) {
        return new ActionBarCallback() {

            @Override
            public void attachActionBar(ActionBarView actionbar) {
                actionbar.hideLeft();
                actionbar.setLeftText(R.string.Close);
                if (userBinder != null)
                    actionbar.setTitle(BinderUiUtils.getUserBinderTitle(userBinder));
            }
        };
    }

    @Override
    public void onChanged() {
        if (presenter != null)
            presenter.finishView();
    }

    /**
     * Bot rows are checked first by their holder type: the add-bot entry opens the bot picker, and
     * any other bot goes through the same handling as a member. Any other tag is read as a
     * MemberViewHolder, whose invite and see-all entries map to onInviteClick and showAllMembers.
     */
    protected void onMemberClick(View view) {
        if (botsContainer != null && view.getTag() instanceof BotListAdapter.BotViewHolder) {
            BotListAdapter.BotViewHolder holder = (BotListAdapter.BotViewHolder)view.getTag();
            if (holder != null) {
                if (holder.bot == BotListAdapter.ADD_BOT_ITEM) {
                    onBotInviteClick(view);
                    return;
                } else if (botsAdapter != null) {
                    BinderMember member = holder.bot;
                    if (member != null) {
                        handleMemberClick(view, member);
                        return;
                    }
                }
            }
        }
        if (membersContainer != null) {
            MemberListAdapter.MemberViewHolder holder = (MemberListAdapter.MemberViewHolder)view
                    .getTag();
            if (holder != null) {
                if (holder.member == MemberListAdapter.ACTION_BAR_ITEM) {
                    onInviteClick(view);
                } else if (holder.member == MemberListAdapter.SEE_ALL_ITEM) {
                    showAllMembers();
                } else if (membersAdapter != null) {
                    BinderMember member = holder.member;
                    if (member != null) {
                        handleMemberClick(view, member);
                    }
                }
            }
        }
    }

    /**
     * Worked example: for an online member who is the owner or the current user, or when the
     * current user lacks full access, the profile opens directly, except for status 100, which
     * then does nothing. In every other case, for instance any offline member, the popup menu
     * built by buildMemberMenu is shown.
     */
    private void handleMemberClick(View view, BinderMember member) {
        if (member != null) {
            boolean enabled = userBinder != null && userBinder.hasFullAccess();
            if (member.isOnline() && (member.isOwner() || member.isMyself() || !enabled)) {
                if (member.getMemberStatus() != 100) {
                    showMemberProfile(member);
                }
            } else {
                showMemberMenu(view, member);
            }
        }
    }

    /**
     * A host-supplied invite listener takes precedence and ends the method. Otherwise the built-in
     * picker opens only if the presenter reports canShowMembers and does not handle the invite
     * itself. The picker gets the subclass invite type and the binder's restricted flag as
     * "org_member_only", and its result returns under request code 124.
     */
    protected void onInviteClick(View view) {
        ActionListener<Void> clickListener = ChatClientImpl.getInstance()
                .getInviteToChatActionListener();
        if (clickListener != null) {
            Log.i(TAG, "clickOnInvite: callback to third-party.");
            clickListener.onAction(view, null);
            return;
        }
        if (presenter != null && ((ConversationSettingsDataProvider) presenter).canShowMembers() && !presenter.delegateInvite()) {
            Bundle args = new Bundle();
            args.putInt("invite_type", getInviteType());
            args.putBoolean("org_member_only", userBinder.isRestricted());
            UiUtils2.startActivityForResultFromFragment(getActivity(), this,
                    124,
                    Navigator.getActivityClass(3), null, args);
        }
    }

    /**
     * Opens BotListFragment in activity class 8 with empty arguments; the chosen bots come back
     * through onActivityResult under request code 130.
     */
    protected void onBotInviteClick(View v) {
        if (presenter != null) {
            Bundle args = new Bundle();
            UiUtils2.startActivityForResultFromFragment(getActivity(), this,
                    130,
                    Navigator.getActivityClass(8),
                    BotListFragment.class.getName(), args);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_right_text) {
            UiUtils.hideKeyboard(BinderAppDelegate.getInstance().getApplication(), v);
            onDoneClick();
        } else if (id == R.id.tv_duplicate_binder) {
            if (checkCanCopyOrShare(getActivity())) {
                duplicateBinder();
            }
        } else if (id == R.id.tv_delete_binder) {
            deleteBinder();
        } else if (id == R.id.layout_binder_name) {
            boolean isOwner = true;
            if (presenter != null)
                isOwner = ((ConversationSettingsDataProvider) presenter).isBinderOwner();
            if (isOwner) {
                editBinderInfo();
            }
        }
    }

    /**
     * The editor receives a fresh snapshot of userBinder under "vo", and the fragment is tagged
     * "binder_info_edit_fragment".
     */
    private void editBinderInfo() {
        BinderInfoEditFragment fragment = new BinderInfoEditFragment();
        Bundle params = new Bundle();
        UserBinderViewItem vo = new UserBinderViewItem();
        vo.fromUserBinder(userBinder);
        params.putParcelable("vo", Parcels.wrap(vo));
        UiUtils2.showFragmentInstanceWithTag(getActivity(), fragment, params, true,
                "binder_info_edit_fragment");
    }

    /**
     * Any confirmation step is left to the presenter.
     */
    protected void deleteBinder() {
        if (presenter != null)
            presenter.confirmDeleteBinder();
    }

    /**
     * Only a user without full access is closed out here; with full access the method does
     * nothing.
     */
    protected void onDoneClick() {
        if (!userBinder.hasFullAccess()) {
            close();
        }
    }

    /**
     * Returns null when there are no arguments. Each call unwraps the parcel again.
     */
    private UserBinderViewItem getBinderVO() {
        return getArguments() == null ? null
                : Parcels.unwrap(getArguments()
                        .getParcelable("vo"));
    }

    /**
     * Passing count - 1 draws every position except the final one. With 10 items, showMembers(9)
     * adds positions 0..8, and the extra branch is skipped because 9 < 9 is false.
     */
    private void showAllMembers() {
        if (membersAdapter != null && membersContainer != null) {
            int size = membersAdapter.getCount();
            showMembers(size - 1);
        }
    }

    /**
     * Removes all rows, tells the adapter which position is the last drawn, adds positions
     * 0..total-1, and then adds the final adapter position on its own when it falls past that
     * range. Example: 10 items with total 6 gives rows 0..5 plus row 9.
     */
    private void showMembers(int total) {
        if (membersAdapter != null && membersContainer != null) {
            membersContainer.removeAllViews();
            int size = membersAdapter.getCount(); // include the last position item
            membersAdapter.setLastPosition(total - 1);
            for (int i = 0; i < total; i++) {
                addMemberView(i);
            }
            if (total < (size - 1)) {
                addMemberView(size - 1);
            }
        }
    }

    /**
     * Out-of-range indexes are skipped silently, which covers a total larger than the item count
     * and the size - 1 index of an empty adapter. Each row is built fresh with no convertView and
     * appended after the existing children.
     */
    private void addMemberView(int index) {

        if (membersAdapter != null) {
            int size = membersAdapter.getCount();
            if (index < 0 || index >= size) {
                return;
            }
            View view = membersAdapter.getView(index, null, membersContainer);
            view.setOnClickListener(memberClickListener);
            membersContainer.addView(view, membersContainer.getChildCount());
        }
    }

    @Override
    public void showBinderSummary(Category2 category) {
        if (settingsAdapter != null) {
            this.category = category;
            settingsAdapter.setCategoryName(BinderUiUtils.getBinderCategoryName(category));
            if (tableView != null) {
                tableView.notifyDataChanged();
            }
        }
    }

    /**
     * The menu is anchored to the tapped row. Item ids are the string resource ids themselves,
     * which onMenuClick compares against. The click handler returns false.
     */
    private void showMemberMenu(View view, BinderMember member) {
        PopupMenu popupMenu = new PopupMenu(getActivity(), view);
        Menu menu = popupMenu.getMenu();
        buildMemberMenu(menu, member);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                onMenuClick(item.getItemId(), member);
                return false;
            }
        });
        popupMenu.show();
    }

    /**
     * Maps the string-resource item ids to actions. Profile is the id even when the label reads
     * Team Profile.
     */
    private void onMenuClick(int id, BinderMember member) {
        if (id == R.string.Profile) {
            showMemberProfile(member);
        } else if (R.string.Make_Viewer == id) {
            makeViewer(member);
        } else if (R.string.Make_Editor == id) {
            makeEditor(member);
        } else if (R.string.Remove == id) {
            confirmRemoveMember(member);
        } else if (id == R.string.Reinvite) {
            reinvite(member);
        } else if (R.string.FR_Make_Delegate == id) {
            makeDelegate(member);
        }
    }

    @Override
    public void onPositive(AlertDialogFragment dialogFragment) {
        String tag = dialogFragment.getTag();
        if ("remove_member_dlg".equals(tag)) {
            Bundle params = dialogFragment.getArguments();
            if (params != null) {
                Object vo = Parcels.unwrap(params.getParcelable("entity"));
                if (vo instanceof MemberVO) {
                    BinderMember member = ((MemberVO) vo).toMember();
                    if (presenter != null)
                        presenter.removeMember(member);
                }
            }
        }
    }

    /**
     * The dialog stores the member's item and object ids as a MemberVO under "entity", with this
     * fragment as the listener for both buttons. onPositive matches the same tag and key, so the
     * two must stay in step.
     */
    private void confirmRemoveMember(BinderMember member) {
        if (member != null) {
            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
            String message = BinderAppDelegate.getFormattedString(R.string.Msg_remove_member,
                    NameUtils.getMemberName(member));
            builder.setMessage(message);
            builder.setPositiveButtonRes(R.string.YES, this);
            builder.setNegativeButtonRes(R.string.NO, this);
            MemberVO vo = new MemberVO();
            vo.setItemId(member.getItemId());
            vo.setObjectId(member.getObjectId());
            Bundle params = new Bundle();
            params.putParcelable("entity", Parcels.wrap(vo));
            builder.addArguments(params);
            super.showDialog(builder.create(), "remove_member_dlg");
        }
    }

    private void makeViewer(BinderMember member) {
        if (presenter != null)
            presenter.makeViewer(member);
    }

    /**
     * Status 100 offers only Remove. Otherwise Profile comes first, and role items appear only
     * outside a chat or in a chat with more than 2 members. Example: in a 2-member chat an online
     * pending viewer gets Profile, Reinvite and Remove. Owners see Make Editor and Make Viewer on
     * editors. Regular members and viewers get Make Viewer or Make Editor, plus Make Delegate when
     * the owner's org allows delegates and the member is not a team.
     */
    private void buildMemberMenu(Menu menu, BinderMember member) {
        if (member != null) {
            if (member.getMemberStatus() == 100) {
                menu.add(Menu.NONE, R.string.Remove, Menu.NONE, R.string.Remove);
            } else {
                int resId;
                UserGroup team = member.getGroup();
                if (team != null) {
                    resId = R.string.Team_Profile;
                } else {
                    resId = R.string.Profile;
                }
                menu.add(Menu.NONE, R.string.Profile, Menu.NONE, resId);

                boolean isPending = member != null
                        && member.getMemberStatus() == 10;
                boolean isOwner = false;
                if (presenter != null)
                    isOwner = ((ConversationSettingsDataProvider) presenter).isBinderOwner();

                boolean isChat = userBinder.isConversation();
                if (!isChat || userBinder.getTotalMembers() > 2) {
                    if (member.isEditor()) {
                        if (isOwner) {
                            menu.add(Menu.NONE, R.string.Make_Editor, Menu.NONE,
                                    R.string.Make_Editor);
                            menu.add(Menu.NONE, R.string.Make_Viewer, Menu.NONE,
                                    R.string.Make_Viewer);
                        }
                    } else if (member.isRegular()) {

                        if (isOwner && MyProfileInteractorImpl.getInstance().orgHasBoardOwnerDelegate() // pin 授权才能增加
                                && !member.isTeam()) { // team 之间不能代理
                            menu.add(Menu.NONE, R.string.FR_Make_Delegate, Menu.NONE,
                                    R.string.FR_Make_Delegate);
                        }
                        menu.add(Menu.NONE, R.string.Make_Viewer, Menu.NONE, R.string.Make_Viewer);
                    } else if (member.isViewer()) {

                        if (isOwner && MyProfileInteractorImpl.getInstance().orgHasBoardOwnerDelegate() // pin 授权才能增加
                                && !member.isTeam()) { // team 之间不能代理
                            menu.add(Menu.NONE, R.string.FR_Make_Delegate, Menu.NONE,
                                    R.string.FR_Make_Delegate);
                        }
                        menu.add(Menu.NONE, R.string.Make_Editor, Menu.NONE, R.string.Make_Editor);
                    }
                }

                // Status 10 is treated as pending and adds Reinvite.
                if (isPending) {
                    menu.add(Menu.NONE, R.string.Reinvite, Menu.NONE, R.string.Reinvite);
                }
                // Viewer即使非owner, 也支持remove member
                if (isOwner || !member.isEditor()) {
                    menu.add(Menu.NONE, R.string.Remove, Menu.NONE, R.string.Remove);
                }
            }
        }
    }

    private void reinvite(BinderMember member) {
        if (presenter != null)
            presenter.reinviteMember(member);
    }

    /**
     * Make_Editor is also offered to editors. For an editor it maps to setMemberDelegate(false),
     * otherwise to makeEditor.
     */
    private void makeEditor(BinderMember member) {
        if (presenter != null) {
            if (member.isEditor()) {
                presenter.setMemberDelegate(member, false);
            } else {
                presenter.makeEditor(member);
            }
        }
    }

    /**
     * Counterpart of makeEditor on an editor, which calls setMemberDelegate with false.
     */
    private void makeDelegate(BinderMember member) {
        if (presenter != null) {
            presenter.setMemberDelegate(member, true);
        }
    }

    /**
     * Runs when there is no presenter or delegateMemberProfile is false. Both external callbacks
     * may fire, and the built-in page opens only if neither handled it and the feature flag is on.
     */
    private void showMemberProfile(BinderMember member) {
        if (presenter == null || !presenter.delegateMemberProfile(member)) {
            boolean isProcessed = false;
            if (MeetUiSettings.getUserProfileCallback() != null) {
                MeetUiSettings.getUserProfileCallback().onProfileEvent(member.getUserId2(), null);
                isProcessed = true;
            }
            ChatSessionImpl session = ChatClientImpl.getInstance().getChatSession();
            if (session != null && session.getMemberProfileActionListener() != null) {
                session.getMemberProfileActionListener().onAction(null, new User(member));
                isProcessed = true;
            }
            if (!isProcessed && FeatureFlags.getInstance().isEnabled(R.bool.enable_user_profile_page)) {
                Bundle args = new Bundle();
                // Team members open TeamDetailsFragment read-only under the team's own ids; if the
                // member has no group, nothing opens.
                if (member.isTeam()) {
                    UserGroup team = member.getGroup();
                    if (team != null) {
                        EntityVO vo = new EntityVO();
                        vo.setObjectId(team.getObjectId());
                        vo.setItemId(team.getItemId());
                        args.putParcelable("vo", Parcels.wrap(vo));
                        args.putBoolean("read_only", true);
                        UiUtils2.startActivityWithTagAndBack(getActivity(), Navigator.getActivityClass(
                                8), TeamDetailsFragment.class.getName(), args, "team_profile_fragment", false);
                    }
                } else {
                    // Other members open ProfileFragment with the member's ids and the subclass
                    // invite type.
                    EntityVO vo = new EntityVO();
                    vo.setObjectId(member.getObjectId());
                    vo.setItemId(member.getItemId());
                    args.putParcelable("vo", Parcels.wrap(vo));
                    args.putInt("invite_type", getInviteType());
                    UiUtils2.startActivityWithFragmentName(getActivity(), Navigator
                            .getActivityClass(8), ProfileFragment.class.getName(),
                            args);
                }
            }
        }
    }
    @Override
    public void onBinderDuplicated() {
        // Confirms a finished duplicate with a short branded toast.
        UiUtils2.showShortToast(BinderAppDelegate.getAppContext(),
                BinderAppDelegate.getBrandedString(R.string.Copy_Done));
    }
    @Override
    public void showNoDelegateWarning() {
        Navigator.navigateToTimeline(getContext(), null);
    }
    @Override
    public void showOwnerDelegateRequired() {
        Log.i(TAG, "onInviteSentSuccess");
    }
    @Override
    public void showError(int code, String errorMsg) {
        Log.e(TAG, "onInviteSentFailed: errorCode={}, message={}", code, errorMsg);
    }
    @Override
    public void hideOwnerDelegateRequired() {
        UiUtils2.showLongToastRes(getContext(), R.string.FR_Tip_invite_sent);
    }

    /**
     * Copy and share need full access. Without it an alert names the binder and the method returns
     * false, so the caller stops.
     */
    public boolean checkCanCopyOrShare(Context context) {
        if (!userBinder.hasFullAccess()) {
            String msg = context.getString(R.string.You_do_not_have_required_privileges_to_change_copy_or_share_the_binder, getBinderName());
            MXAlertDialog.showMessage(context, msg, null);
            return false;
        }
        return true;
    }

    /**
     * Called on every resetView, so it should return a new adapter each time.
     */
    protected abstract BinderSettingsAdapter createSettingsAdapter();

    public String getBinderName() {
        return BinderUiUtils.getUserBinderTitle(userBinder);
    }

    /**
     * Sent as "invite_type" both to the invite picker and to the member profile page.
     */
    protected abstract int getInviteType() ;

    /**
     * The title is built from the raw binder name through a format string, and the call is skipped
     * when the result is empty.
     */
    public void duplicateBinder() {
        String title = getString(R.string._s_Copy, userBinder.getName());
        if (presenter != null && !TextUtils.isEmpty(title)) {
            presenter.duplicateBinder(title);
        }
    }

    @Override
    public void showBotMembers(List<BinderMember> members, boolean isFree) {
        bots = members;
        if (!hasBots && members.size() <= 0) {
            return;
        }
        if (null != botsAdapter) {
            botsAdapter.clear();
            UiUtils.recycleViewTree(botsContainer);
            // Unlike the member section, the old rows are removed here directly rather than in a
            // separate draw step.
            botsContainer.removeAllViews();
            if (null != botsCountView) {
                botsCountView.setVisibility(View.VISIBLE);
                botsContainer.setVisibility(View.VISIBLE);
                botsCountView.setText(getString(R.string.BOTS_x, members.size()).toUpperCase());
            }
            List<BinderMember> data = new ArrayList<>();
            if (!userBinder.isConversation() && userBinder.hasFullAccess()
                    && userBinder.getInnerBinderOwner().getDisplayName().equals(MyProfileInteractorImpl.getInstance().getName())) {
                data.add(BotListAdapter.ADD_BOT_ITEM);
            }
            data.addAll(members);
            botsAdapter.addAll(data);
            if (data.size() == 0) {
                dividerView.setVisibility(View.VISIBLE);
             } else {
                dividerView.setVisibility(View.GONE);
            }
            for (int i = 0; i < data.size(); i++ ) {
                View view = botsAdapter.getView(i, null, botsContainer);
                view.setOnClickListener(memberClickListener);
                botsContainer.addView(view, botsContainer.getChildCount());
            }

        }
    }

    @Override
    public void setPlanVisible(boolean isVisible) {
        hasBots = isVisible;
        if(!hasBots && botsContainer != null && bots.size() == 0) {
            botsCountView.setVisibility(View.GONE);
            botsContainer.setVisibility(View.GONE);
        }
    }
}
