/*
 * Shows a searchable contact list in a ListView, topped by a stack of optional header rows
 * (organization directory, bots, teams, an invite header and a header section) that are built in
 * onCreateViewLazy and ordered and attached in setupListViews. The arguments bundle sets the mode.
 * invite_type 0 browses, and any other value makes items checkable for inviting.
 * start_direct_message opens chats. select_callee returns a phone number as the activity result. A
 * ContactListPresenter is created in onCreate and attached as the view once the adapter exists;
 * the overridden view methods then add, remove, refresh or re-check adapter items. Each navigation
 * action goes to a PeopleListListener when one is set, and otherwise opens the target screen
 * directly. The fragment is registered on the EventBus from onCreate until onDestroy.
 */
package com.belrazo.binder.ui.contacts;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.CheckableMember;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.ContactItem;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserGroup;
import com.belrazo.binder.model.service.BinderService;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.viewmodel.InviteesVO;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.app.MainComponentProvider;
import com.belrazo.binder.ui.base.BaseFragment;
import com.belrazo.binder.ui.binderselect.ContactProfileFragment;
import com.belrazo.binder.ui.botlist.BotListFragment;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.branding.widget.BrandingTextView;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.contacts2.ContactView;
import com.belrazo.binder.ui.contacts2.ViewGroupFactory;
import com.belrazo.binder.ui.feature2.FeatureFlags;
import com.belrazo.binder.ui.feed.TeamDetailsFragment;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.team.TeamListFragment;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.vo.ContactInfo2;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.InviteeInfo;
import com.belrazo.binder.ui.vo.SortableItem;
import com.belrazo.binder.ui.widget.ClearableEditText;
import com.belrazo.binder.ui.widget.RoundedImageView;
import com.belrazo.binder.ui.widget.indexFastScrollView.IndexFastScrollSectionView;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.sdk.chat.impl.ChatClientImpl;
import com.belrazo.sdk.common.Command;
import com.belrazo.sdk.common.model.User;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.parceler.Parcels;

import org.apache.commons.lang3.StringUtils;
/**
 * Shows the people list.
 */
@SuppressWarnings("rawtypes")
public class PeopleListFragment extends BaseFragment
        implements View.OnClickListener, AdapterView.OnItemClickListener,
                   ContactListAdapter.ContactSelectListener, InviteContactsView {

    /**
     * Log tag, used when a search arrives after the list view is gone.
     */
    private static final String TAG = PeopleListFragment.class.getSimpleName();

    private IndexFastScrollSectionView fastScrollView;
    /**
     * Vertical container holding the optional header rows; it is attached to the list as one
     * header and detached while a search is typed or the team filter is active.
     */
    private LinearLayout headerContainer = null;
    private ClearableEditText searchQuery;
    private ListView contactListView;
    private ContactListAdapter contactAdapter;

    private ContactListPresenter presenter;
    /**
     * True while inviteEmailRow is attached as a list header; it keeps add and remove calls paired
     * and tells onItemClick how to treat position 0.
     */
    private boolean inviteRowShown;
    /**
     * Mirrors whether headerContainer is currently a list header, so it is added or removed at
     * most once per state change; adding it twice would duplicate the header.
     */
    private boolean headerAttached;
    /**
     * Last item checked in invite mode, set by handleItemSelection.
     */
    private SortableItem selectedItem;
    private View inviteEmailRow;
    private View teamsRow;
    private View orgDirectoryRow;
    private View botsRow;
    private ImageView filterArrow;
    private TextView filterLabel;
    private ViewGroup filterLayout;
    private View addContactsButton;
    /**
     * Copied from the invite_type argument. Zero means browse mode; any other value is invite
     * mode. Values 13, 14 and 15 also suppress the teams row, and 15 additionally restores and
     * tracks invitedMembers.
     */
    private int inviteType;
    /**
     * Only filled when inviteType is 15. Holds EntityVO, ContactInfo2 or InviteeInfo entries and
     * is written back to the arguments after every change.
     */
    private List<Object> invitedMembers = null;

    private boolean isOrgMember;

    /**
     * View created by headerFactory, added last inside headerContainer.
     */
    private View headerSectionView;
    private ContactView headerFactory;
    private ViewGroupFactory headerViewsProvider;
    private PeopleListListener listener;
    /**
     * View created by secondaryHeaderFactory; clicking it asks to open the invite screen.
     */
    private View inviteHeaderView;
    /**
     * Bar inside the inflated layout, tinted with the branding nav color and hidden until
     * setHeaderVisible(true).
     */
    private ViewGroup headerContainerView;
    private ContactView secondaryHeaderFactory;
    /**
     * Number and callee kept while the record-audio permission request with code 123 is pending,
     * then replayed from onRequestPermissionsResult.
     */
    private String pendingPhoneNumber;
    private Contact pendingCallee;

    /**
     * Lets a host handle navigation instead of this fragment starting screens itself; each click
     * handler calls the listener when it is set and otherwise uses its own fallback.
     */
    public interface PeopleListListener {
        void onContactsSelected(List<EntityBase> members);

        void onInviteRequested(Bundle args);

        void onMemberProfileRequested(Bundle args);

        void onTeamProfileRequested(Bundle args);

        void onDirectChatRequested(Bundle args);

        void onTeamsRequested(Bundle args);

        void onBotsRequested(Bundle args);
    }

    /**
     * Creates the browse-mode list (invite type 0).
     */
    public static Fragment newInstance() {
        return newInstance(0);
    }

    /**
     * The profile interactor's state is read once, at creation: is_org_member from isOrgMember() and
     * org_name from getOrgName(). Later changes arrive through showInviteStatus.
     */
    public static Fragment newInstance(int inviteType) {
        PeopleListFragment fragment = new PeopleListFragment();
        Bundle args = new Bundle();
        BinderService interactor = MyProfileInteractorImpl.getInstance();
        args.putBoolean("is_org_member", interactor.isOrgMember());
        args.putString("org_name", interactor.getOrgName());
        args.putInt("invite_type", inviteType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read first, because the header rows built in onCreateViewLazy and the adapter's
        // selectable mode both branch on it.
        inviteType = getInviteType();
        if (inviteType == 15) {
            // newInstance does not put this key, so for type 15 it has to be added to the
            // arguments by whoever creates the fragment.
            invitedMembers = Parcels.unwrap(
                    super.getArguments().getParcelable("extra_invited_members"));
        }
        isOrgMember = isOrgMember();

        presenter = new ContactListPresenterImpl();
        // The factory may be null; then all three header providers stay null and their header
        // views are skipped.
        MainComponentProvider factory = BinderAppDelegate.getInstance().getPushFactory();
        presenter.start(null);

        if(factory != null) {
            this.headerFactory = factory.getHeaderFactory();
            this.secondaryHeaderFactory = factory.getSecondaryHeaderFactory();
            this.headerViewsProvider = factory.getHeaderViewsProvider();
        }
        // Needed for onCommand; paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onContactSelected(SortableItem contact) {
        // Only items wrapping a Contact start a call through the presenter; null items and other
        // payloads are ignored.
        if (contact != null) {
            Object o = contact.getObject();
            if (o instanceof Contact) {
                startCall((Contact)o);
            }
        }
    }

    public void setListener(PeopleListListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreateViewLazy(Bundle savedState) {
        super.onCreateViewLazy(savedState);
        super.inflateContentLayout(R.layout.fragment_people_list);

        // "header" is the section at the top of the contacts pages.  we create it here
        // and add it to the listview, but we store the individual views for later.
        headerContainer = new LinearLayout(getActivity());
        headerContainer.setOrientation(LinearLayout.VERTICAL);

        if(this.secondaryHeaderFactory != null) {
            inviteHeaderView = this.secondaryHeaderFactory.createView(this, layoutInflater);
        }

        if (this.headerFactory != null) {
            headerSectionView = headerFactory.createView(this, layoutInflater);
        }

        // Always inflated; it becomes a list header only while the search text is non-empty and
        // the add-contact flag is on.
        inviteEmailRow = layoutInflater.inflate(R.layout.row_type_email, null);
        BrandingTextView inviteText = (BrandingTextView) inviteEmailRow.findViewById(R.id.invite_text);
        inviteText.setText("+ " + BinderAppDelegate.getBrandedString(R.string.INVITE));
        // +Invite
        if ((inviteType != 13) &&
            (inviteType != 14) &&
            (inviteType != 15) && !isSelectCallee()) {
            if (FeatureFlags.getInstance().isEnabled(R.bool.enable_teams)) {
                teamsRow = layoutInflater.inflate(R.layout.item_other_contact_list, null);
            }
        }
        // The organization row needs both the is_org_member argument and the enable_org flag; its
        // title falls back to the generic directory label when the org name is empty.
        if (isOrgMember && FeatureFlags.getInstance().isEnabled(R.bool.enable_org)) {
            orgDirectoryRow = layoutInflater.inflate(R.layout.item_other_contact_list, null);
            RoundedImageView ivLogo = (RoundedImageView) orgDirectoryRow.findViewById(R.id.iv_logo);
            ivLogo.setBackgroundResource(R.drawable.contacts_cell_business);
            TextView tvTitle = (TextView) orgDirectoryRow.findViewById(R.id.tv_title);
            String orgName = getOrgName();
            if (!TextUtils.isEmpty(orgName)) {
                tvTitle.setText(orgName);
            } else {
                tvTitle.setText(R.string.Business_Directory);
            }
        }
        setupListViews();

    }

    @Override
    public void onDestroy() {
        // The presenter is released and set to null; later callbacks check for null before using
        // it.
        super.onDestroy();
        if (presenter != null) {
            presenter.destroy();
            presenter = null;
        }
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onCommand(Command command) {
        // For command 2003 in invite mode, converts the checked Contact items to User objects and
        // reports them to ChatClientImpl. Items wrapping other types are skipped, so three checked
        // items with one ContactInfo2 yield two users. No reply is sent outside invite mode or
        // when the selection list is null.
        if (command.what == 2003) {
            if (isInviteMode() && contactAdapter != null) {
                List<SortableItem> items = contactAdapter.getSelectedItems();
                if (items != null) {
                    List<User> users = new ArrayList<User>();
                    for(SortableItem item: items) {
                        Object member = item.getObject();
                        if(member instanceof Contact) {
                            User user = new User((Contact)member);
                            users.add(user);
                        }
                    }
                    ChatClientImpl.getInstance().onCommandSuccess(2003, users);
                }
            }
        }
    }

    /**
     * Wires the search box, the header stack, the adapter, the fast-scroll index and the filter
     * controls, then attaches the presenter. The addView order sets the on-screen order of the
     * rows: organization directory, bots, teams, invite header, header section.
     */
    private void setupListViews() {
        // bindViews runs before the rows are placed, so the factory-built views are set up by the
        // time they show.
        if(secondaryHeaderFactory != null) {
            secondaryHeaderFactory.bindViews();
        }

        if(headerFactory != null) {
            headerFactory.bindViews();
        }

        searchQuery = (ClearableEditText) super.findViewById(R.id.search_query);
        // The hint mentions email invites only when typing an address can produce the invite row,
        // which uses the same flag.
        if (FeatureFlags.getInstance().isEnabled(R.bool.enable_add_contact)) {
            searchQuery.setHint(getString(R.string.Search_or_type_email_to_invite));
        } else {
            searchQuery.setHint(getString(R.string.Search));
        }
        searchQuery.setOnEventListener(new ClearableEditText.OnEventListener() {
            @Override
            public void onTextChanged(String text) {
                onSearchTextChanged(text);
            }
            @Override
            public void onClear() {
            }
        });

        contactListView = (ListView) super.findViewById(android.R.id.list);
        // Lets focusable children inside the rows take focus while item clicks still reach
        // onItemClick.
        contactListView.setItemsCanFocus(true);
        contactListView.setOnItemClickListener(this);

        if (orgDirectoryRow != null) {
            orgDirectoryRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hides the keyboard that may still be open from the search box before leaving
                    // the list.
                    UiUtils.hideKeyboard(BinderAppDelegate.getAppContext(), v);
                    if (listener != null) {
                        listener.onDirectChatRequested(getArguments());
                    } else {
                        openDirectory(getArguments());
                    }
                }
            });
            headerContainer.addView(orgDirectoryRow);
        }

        // shouldShowBots returns false in this class, so the bots row is only added when a
        // subclass overrides it.
        if (shouldShowBots() && headerContainer != null) {
            addBotsRow();
        }

        if (teamsRow != null) {
            RoundedImageView ivLogo = (RoundedImageView) teamsRow.findViewById(R.id.iv_logo);
            ivLogo.setBackgroundResource(R.drawable.contacts_cell_team);
            TextView tvTitle = (TextView) teamsRow.findViewById(R.id.tv_title);
            tvTitle.setText(R.string.Teams);

            teamsRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UiUtils.hideKeyboard(BinderAppDelegate.getAppContext(), v);
                    if (listener != null) {
                        listener.onTeamsRequested(getArguments());
                    } else {
                        openTeams(getArguments());
                    }
                }
            });

            headerContainer.addView(teamsRow);
        }

        if (inviteHeaderView != null) {
            inviteHeaderView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onInviteRequested(getArguments());
                    } else {
                        openInvite(getArguments());
                    }
                }
            });
            headerContainer.addView(inviteHeaderView);
        }

        if (headerSectionView != null) {
            headerContainer.addView(headerSectionView);
        }

        // Added even when no rows were created; later header toggling relies on this one container
        // object.
        contactListView.addHeaderView(headerContainer);

        // Provider header groups are added after headerContainer, so they appear below it.
        // Searching and the team filter do not remove them.
        if (this.headerViewsProvider != null) {
            ViewGroup[] headViews = this.headerViewsProvider.createViewGroups(getContext());
            if(headViews != null) {
                for (ViewGroup headView : headViews) {
                    contactListView.addHeaderView(headView);
                }
            }
        }

        // Matches the addHeaderView call above, so the first empty search does not attach the
        // container a second time.
        headerAttached = true;

        // In callee selection the adapter filters to PHONE, which is why later refreshes call
        // refreshFilter in that mode.
        contactAdapter = new ContactListAdapter(
                getActivity(), isSelectCallee() ? ContactListAdapter.FilterType.PHONE : ContactListAdapter.FilterType.NONE, this);
        contactAdapter.setItemSelectable(isInviteMode());
        contactListView.setAdapter(contactAdapter);

        fastScrollView = (IndexFastScrollSectionView) super.findViewById(R.id.fast_scroll_section_view);
        fastScrollView.setListview(contactListView);
        fastScrollView.setAdapter(contactAdapter);

        // The header bar starts hidden; subclasses can show it through setHeaderVisible.
        headerContainerView = (ViewGroup)findViewById(R.id.header_view);
        headerContainerView.setBackgroundColor(BrandingManager.getInstance().getNavBgColor());
        headerContainerView.setVisibility(View.GONE);

        addContactsButton = findViewById(R.id.add_contacts);
        addContactsButton.setOnClickListener(this);

        filterLayout = (ViewGroup) findViewById(R.id.filter_layout);

        filterLayout.setOnClickListener(this);

        filterLabel = (TextView) findViewById(R.id.binder_filter);

        filterArrow = (ImageView) findViewById(R.id.iv_binder_dropdown);
        filterArrow.setVisibility(View.GONE);
        findViewById(R.id.filtertype_all).setOnClickListener(this);
        findViewById(R.id.filtertype_team).setOnClickListener(this);

        // Attached only after contactAdapter exists, because the view callbacks use the adapter
        // without first checking it for null.
        presenter.attachView(this);

        // Pending requests are loaded in browse mode only.
        if (inviteType == 0 && presenter != null) {
            presenter.loadPendingRequests();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.binder_filter || id == R.id.iv_binder_dropdown) {
            // Both branches end in resetFilter, which rotates the arrow to match. Visible becomes
            // GONE with the arrow at 0 degrees; GONE becomes VISIBLE with the arrow at 180.
            if (filterLayout != null && filterLayout.getVisibility() == View.VISIBLE) {
                filterLayout.setVisibility(View.GONE);
                resetFilter();
            } else {
                if (filterLayout != null) {
                    filterLayout.setVisibility(
                            filterLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
                resetFilter();
            }
        } else if (id == R.id.filter_layout) {
            // Tapping the open overlay closes it and turns the arrow back by 180 degrees relative
            // to its current angle.
            filterLayout.setVisibility(View.GONE);
            if (this.filterArrow != null) {
                filterArrow.animate().rotationBy(-180).start();
            }
        } else if (id == R.id.filtertype_team) {
            // The team view hides the header rows. onSearchTextChanged checks for the TEAM filter
            // so that clearing the search does not bring them back.
            if (this.headerContainer != null && headerAttached) {
                contactListView.removeHeaderView(this.headerContainer);
                headerAttached = false;
            }
            contactAdapter.setFilterType(ContactListAdapter.FilterType.TEAM);
            if (filterLabel != null) {
                filterLabel.setText(R.string.Teams);
            }
            if (filterLayout != null) {
                filterLayout.setVisibility(View.GONE);
            }
            resetFilter();
        } else if (id == R.id.filtertype_all) {
            // Returning to all contacts re-attaches the header rows only if they were detached.
            if (this.headerContainer != null && !headerAttached) {
                contactListView.addHeaderView(this.headerContainer);
                headerAttached = true;
            }
            contactAdapter.setFilterType(ContactListAdapter.FilterType.NONE);
            if (filterLabel != null) {
                filterLabel.setText(R.string.All_Contacts);
            }
            if (filterLayout != null) {
                filterLayout.setVisibility(View.GONE);
            }
            resetFilter();
        } else if (id == R.id.add_contacts) {
            showInviteDialog();
        }
    }

    protected void setHeaderVisible(boolean visible) {
        if(headerContainerView != null) {
            headerContainerView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void resetFilter() {
        // Clears any drawable on the filter label, then sets the arrow's rotation from the current
        // dropdown visibility.
        this.contactAdapter.getFilterType();
        filterLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        updateFilterArrow();
    }

    private void updateFilterArrow() {
        boolean bExpanded = false;
        if (filterLayout != null) {
            // Uses an absolute rotation, unlike the relative rotationBy in onClick, so calling it
            // repeatedly gives the same angle.
            bExpanded =  (filterLayout.getVisibility() == View.VISIBLE ? true : false);
        }
        if(filterArrow != null) {
                filterArrow.setVisibility(View.VISIBLE);
                filterArrow.animate().rotation(bExpanded? 180 : 0).start();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Hides the keyboard on any click, including clicks the method then ignores.
        UiUtils.hideKeyboard(getActivity(), view);
        if (contactAdapter == null) {
            return;
        }
        // While the invite row is shown, a click at position 0 is handled as that row. The typed
        // text is read from tv_title and invited only if it matches the email pattern.
        if (position == 0 && (inviteEmailRow != null) && inviteRowShown) {
            TextView title = (TextView) view.findViewById(R.id.tv_title);
            String email = title.getText().toString().trim();
            if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                title.setTag(email);
                inviteEmailContact(title);
            }
        } else {
            // Goes through the parent's adapter, which counts header positions, so header rows
            // give no SortableItem and are ignored here.
            Object object = parent.getAdapter().getItem(position);
            if (object instanceof SortableItem) {
                // Routing order: invite mode toggles the check, direct-message mode opens a chat
                // or team, and otherwise the item opens a profile or, in callee selection, the
                // phone choice.
                if (isInviteMode()) {
                    handleItemSelection((SortableItem) object);
                } else if (isStartDirectMessage()) {
                    Object profile = ((SortableItem) object).getObject();
                    if (profile instanceof ContactItem) {
                        openChat((SortableItem) object);
                    } else if (profile instanceof UserGroup) {
                        openTeamProfile((SortableItem) object);
                    }
                } else {
                    Object profile = ((SortableItem) object).getObject();
                    if (profile instanceof ContactItem) {
                        if (isSelectCallee()) {
                            showPhoneMenu((SortableItem) object, view);
                        } else {
                            openMemberProfile((SortableItem) object);
                        }
                    } else if (profile instanceof UserGroup) {
                        openTeamProfile((SortableItem) object);
                    }
                }
            }
        }
    }

    /**
     * Forwards start_direct_message and select_callee so that team details continue in the same
     * mode as this list.
     */
    private void openTeamProfile(SortableItem object) {
        UserGroup team = (UserGroup) object.getObject();
        EntityVO value = new EntityVO();
        value.setObjectId(team.getObjectId());
        value.setItemId(team.getItemId());
        Bundle args = new Bundle();
        args.putParcelable("vo", Parcels.wrap(value));
        args.putBoolean("is_team_owner", team.isOwner());
        args.putString("team_name", team.getName());
        args.putBoolean("start_direct_message", getArguments().getBoolean("start_direct_message"));
        args.putBoolean("select_callee", isSelectCallee());

        if (listener != null) {
            listener.onTeamProfileRequested(args);
        } else {
            UiUtils2.startActivityWithTagAndBack(getActivity(), Navigator.getActivityClass(8), TeamDetailsFragment.class.getName(), args, "team_profile_fragment", false);
        }
    }

    /**
     * Collects distinct non-empty numbers in the order personal, work, extension. A popup is shown
     * only when two or more remain; a single number is returned at once.
     */
    private void showPhoneMenu(SortableItem object, View anchorView) {
        if (object != null) {
            String phoneNumber = object.getPhone();
            String workPhoneNumber = object.getWorkPhoneNumber();
            String extPhoneNumber = object.getExtensionPhoneNumber();
            List<String> phoneNumbers = new ArrayList<>();
            if (!TextUtils.isEmpty(phoneNumber) && !phoneNumbers.contains(phoneNumber)) {
                phoneNumbers.add(phoneNumber);
            }
            if (!TextUtils.isEmpty(workPhoneNumber) && !phoneNumbers.contains(workPhoneNumber)) {
                phoneNumbers.add(workPhoneNumber);
            }
            // The extension is offered only when getAvatar() is non-empty and equal to the name
            // from MyProfileInteractorImpl.
            boolean bOrgMember = !TextUtils.isEmpty(object.getAvatar())
                    && TextUtils.equals(object.getAvatar(), MyProfileInteractorImpl.getInstance().getName());
            if (!TextUtils.isEmpty(extPhoneNumber) && !phoneNumbers.contains(extPhoneNumber) && bOrgMember) {
                phoneNumbers.add(extPhoneNumber);
            }
            // Example: personal "100", work "100", extension "7" with no avatar match gives the
            // list ["100"], so returnPhoneNumber("100") runs without a popup.
            if (phoneNumbers.size() > 1) {
                PopupMenu popup = new PopupMenu(getContext(), anchorView);
                for (String number : phoneNumbers) {
                    popup.getMenu().add(Menu.NONE, Menu.NONE, Menu.NONE, number);
                }
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        returnPhoneNumber(item.getTitle().toString());
                        return true;
                    }
                });
                popup.show();
            } else if (!StringUtils.isEmpty(phoneNumber)) {
                returnPhoneNumber(phoneNumber);
            } else if (!StringUtils.isEmpty(workPhoneNumber)) {
                returnPhoneNumber(workPhoneNumber);
            } else if (!phoneNumbers.isEmpty()) {
                returnPhoneNumber(phoneNumbers.get(0));
            } else {
                // With no number at all, returnPhoneNumber(null) finishes the activity as
                // cancelled.
                returnPhoneNumber(null);
            }
        }
    }

    private void returnPhoneNumber(String phoneNumber) {
        // Finishes the hosting activity: RESULT_OK with selected_contact_number when a number
        // exists, otherwise RESULT_CANCELED with no data.
        if (!TextUtils.isEmpty(phoneNumber)) {
            Intent data = new Intent();
            data.putExtra("selected_contact_number", phoneNumber);
            UiUtils2.setResultAndFinishNoTransition(getActivity(), Activity.RESULT_OK, data);
        } else {
            UiUtils2.setResultAndFinishNoTransition(getActivity(), Activity.RESULT_CANCELED, null);
        }
    }

    private void openChat(SortableItem contactInfo) {
        // Items that carry no user open nothing.
        Contact contact = contactInfo.getUser();
        if (contact != null) {
            Bundle args = new Bundle();
            EntityVO value = new EntityVO();
            value.setObjectId(contact.getObjectId());
            value.setItemId(contact.getItemId());
            args.putParcelable("vo", Parcels.wrap(value));
            UiUtils2.showFragmentWithTag(getActivity(), StartChatFragment.class, args, false, "start_chat_fragment");
        }
    }

    @Override
    public void onContactsSelected(List<EntityBase> contacts) {
        // Adds the incoming contacts as one batch: change notifications are off while adding, the
        // list is sorted once, and a single refresh follows.
        synchronized (this) {
            if (contacts != null) {
                contactAdapter.setNotifyOnChange(false);
                for (EntityBase contact: contacts) {
                    // My own contact, and contacts whose type is 100, are never added to the list.
                    if (contact instanceof Contact && !((Contact) contact).isMyself() && ((Contact) contact).getType() != 100) {
                        SortableItem wrapped = SortableItem.wrap(contact);
                        if (wrapped != null) {
                            // Items already in invitedMembers are checked before they are shown.
                            markInvited(contact, wrapped);
                            contactAdapter.addItem(wrapped);
                        }
                    }
                }
                contactAdapter.sortItems();
                // Callee selection calls refreshFilter so the PHONE filter is applied to the new
                // items; otherwise a plain notify is enough.
                if (isSelectCallee()) {
                    contactAdapter.refreshFilter();
                } else {
                    contactAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void addMembers(List<EntityBase> contacts) {
        synchronized (this) {
            // Notifications stay off until the sort finishes, so the list is not redrawn for each
            // item added.
            contactAdapter.setNotifyOnChange(false);
            if (contacts != null) {
                for (EntityBase contact : contacts) {
                    SortableItem wrapped = SortableItem.wrap(contact);
                    if (contact != null) {
                        contactAdapter.addItem(wrapped);
                    }
                }
                contactAdapter.sortItems();
            }
            // A plain notify is enough only when there is no search prefix and no phone filter;
            // otherwise refreshFilter re-runs the filter over the new data.
            if (TextUtils.isEmpty(this.contactAdapter.getFilterPrefix()) && !isSelectCallee()) {
                contactAdapter.notifyDataSetChanged();
            } else {
                contactAdapter.refreshFilter();
            }
        }
    }

    @Override
    public void updateMembers(List<EntityBase> contacts) {
        // Only refreshes the display; the list argument just has to be non-null and is not
        // otherwise read.
        if (contacts != null && contactAdapter != null) {
            if (TextUtils.isEmpty(this.contactAdapter.getFilterPrefix()) && !isSelectCallee()) {
                contactAdapter.notifyDataSetChanged();
            } else {
                contactAdapter.refreshFilter();
            }
        }
    }

    @Override
    public void removeMembers(List<EntityBase> contacts) {
        synchronized (this) {
            if (contactAdapter != null) {
                if (contacts != null) {
                    for (EntityBase contact : contacts) {
                        // Items are matched by their wrapped object and removed; the remaining
                        // items are re-sorted before the refresh.
                        contactAdapter.removeByUserObject(contact);
                    }
                    contactAdapter.sortItems();
                }
                if (TextUtils.isEmpty(this.contactAdapter.getFilterPrefix()) && !isSelectCallee()) {
                    contactAdapter.notifyDataSetChanged();
                } else {
                    contactAdapter.refreshFilter();
                }
                // The removed list is then passed on to the listener's onContactsSelected.
                if (listener != null) {
                    listener.onContactsSelected(contacts);
                }
            }
        }
    }

    @Override
    public void showContact(ContactItem contact) {
        // Opens a new private chat whose only invitee is this contact's email.
        String email = contact.getEmail();
        InviteesVO inviteesVO = new InviteesVO();
        List<String> emails = new ArrayList<String>();
        emails.add(email);
        inviteesVO.setEmails(emails);
        Navigator.navigateToNewPrivateChat(getActivity(), inviteesVO);
    }

    @Override
    public void showInviteError(int errorCode) {

    }

    @Override
    public void addItem(SortableItem contact) {

        if (inviteType != 0) {
            if (contactAdapter != null) {
                // For type 15, every adapter item whose Contact has the same itemId takes the new
                // checked state. The scan visits all adapter positions.
                if (inviteType == 15) {
                    int contactCount = contactAdapter.getCount();
                    for (int k = 0; k< contactCount; k++) {
                            Object newContact = contact.getObject();
                            Object oldContact = contactAdapter.getItem(k).getObject();
                            if (newContact instanceof Contact && oldContact instanceof Contact) {
                                if (((Contact) newContact).getItemId().equals(((Contact) oldContact).getItemId())) {
                                    contactAdapter.getItem(k).setChecked(contact.isChecked());
                                }
                            }
                        }
                    }
                // Runs for any non-zero invite type, even when no item matched.
                contactAdapter.notifyDataSetChanged();
            }
        }
        if (contact != null) {
            showInviteResult(contact.isChecked(), contact);
        }
    }

    /**
     * Fallback used when no listener is set; protected, so subclasses can open a different screen.
     */
    protected void openInvite(Bundle args) {
        UiUtils2.showFragment(getActivity(), InviteContactsFragment.class, args, true);
    }

    protected void openTeams(Bundle args) {
        Fragment target = Fragment.instantiate(getActivity(), TeamListFragment.class.getName());
        UiUtils2.showFragmentInstance(getActivity(), target, args, true);
    }

    protected void openDirectory(Bundle args) {
        Fragment target = Fragment.instantiate(getActivity(), DirectoryFragment.class.getName());
        UiUtils2.showFragmentInstance(getActivity(), target, args, true);
    }

    private void openMemberProfile(SortableItem object) {
        Contact profile = object.getUser();
        if (profile != null) {
            Bundle args = new Bundle();
            EntityVO value = new EntityVO();
            value.setObjectId(profile.getObjectId());
            value.setItemId(profile.getItemId());
            args.putParcelable("vo", Parcels.wrap(value));
            // Profiles opened from this list offer removal from contacts.
            args.putBoolean("show_remove_from_contacts", true);
            if (listener != null) {
                listener.onMemberProfileRequested(args);
            } else {
                UiUtils2.startActivityWithTag(getActivity(), Navigator.getActivityClass(8), ContactProfileFragment.class.getName(), args, "member_profile_fragment");
            }
        }
    }

    private int getInviteType() {
        // Each argument getter returns its default when the fragment has no arguments.
        return (getArguments() != null) ? getArguments().getInt("invite_type", 0) : 0;
    }

    private boolean isStartDirectMessage() {
        return (getArguments() != null) ? getArguments().getBoolean("start_direct_message", false) : false;
    }

    private boolean isSelectCallee() {
        return (getArguments() != null) ? getArguments().getBoolean("select_callee", false) : false;
    }

    private boolean isOrgMember() {
        return (getArguments() != null) ? getArguments().getBoolean("is_org_member", false) : false;
    }

    private String getOrgName() {
        return (getArguments() == null) ? null : getArguments().getString("org_name");
    }

    /**
     * Called on every text change from the search box; the new text becomes the adapter's filter
     * prefix.
     */
    private void onSearchTextChanged(String s) {
        if (contactListView == null) {
            Log.i(TAG, "mListView is destroyed");
            return;
        }
        // An empty search shows the header rows again and hides the invite row;
        // a non-empty search hides the header rows and shows the invite-by-email row.
        if (TextUtils.isEmpty(s)) {
            if (null != inviteEmailRow && inviteRowShown) {
                contactListView.removeHeaderView(inviteEmailRow);
                inviteRowShown = false;
            }
            // The TEAM filter keeps the header rows detached even when the search is empty.
            if (contactAdapter.getFilterType() != ContactListAdapter.FilterType.TEAM && this.headerContainer != null && !headerAttached) {
                contactListView.addHeaderView(this.headerContainer);
                headerAttached = true;
            }
        } else {
            if (this.headerContainer != null && headerAttached) {
                contactListView.removeHeaderView(this.headerContainer);
                headerAttached = false;
            }
            if (inviteEmailRow != null && FeatureFlags.getInstance().isEnabled(R.bool.enable_add_contact)) {
                TextView title = (TextView) inviteEmailRow.findViewById(R.id.tv_title);
                title.setText(s);
                TextView inviteText = (TextView) inviteEmailRow.findViewById(R.id.invite_text);
                // The invite action is enabled only for text that matches the email pattern. The
                // tag is updated on every keystroke, so a click reads the current text.
                inviteText.setEnabled(Patterns.EMAIL_ADDRESS.matcher(s).matches());
                inviteText.setTag(s);
                if (!inviteRowShown) {
                    // The click handler is set only when the row is about to be attached; while
                    // the row stays up, the tag update above is enough.
                    inviteText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isInviteMode()) {
                                inviteEmailContact(v);
                            } else {
                                selectEmailContact(v);
                            }
                        }
                    });
                }
                if (!inviteRowShown) {
                    contactListView.addHeaderView(inviteEmailRow);
                    inviteRowShown = true;
                }
            }
        }
        if (this.contactAdapter != null) {
            // The filter is reapplied after the header changes, whether the text is empty or not.
            this.contactAdapter.setFilterPrefix(s.toString());
            this.contactAdapter.refreshFilter();
        }
        if (isInviteMode()) {

        }
    }

    private boolean isInviteMode() {
        // Any non-zero invite type counts as invite mode.
        return inviteType != 0;
    }

    private void inviteEmailContact(View v) {
        // The view's tag carries the typed email, set either in onSearchTextChanged or in
        // onItemClick.
        CharSequence emailAddress = (CharSequence) v.getTag();
        if (!TextUtils.isEmpty(emailAddress)) {
            // Clearing the search removes the invite row and restores the headers through the
            // text-change handling.
            searchQuery.setText("");
        }
        if (presenter != null) {
            // The new invitee uses the email as its name as well, and is passed to the presenter
            // as a selected contact.
            ContactInfo2 newContact = new ContactInfo2();
            newContact.setName(emailAddress.toString());
            newContact.setEmail(emailAddress.toString());
            SortableItem<ContactInfo2> wrapped = SortableItem.wrapContact(newContact);
            presenter.addContact(wrapped);
        }
    }

    private void selectEmailContact(View v) {
        CharSequence emailAddress = (CharSequence) v.getTag();
        // Outside invite mode, an email is invited through the presenter instead of being added to
        // a selection.
        if (!TextUtils.isEmpty(emailAddress) && presenter != null) {
            presenter.inviteByEmail(emailAddress.toString());
        }
    }

    private void handleItemSelection(SortableItem item) {
        // Toggles the check first, so the presenter is told to add or remove the item based on its
        // new state.
        toggleChecked(item);
        if (this.presenter != null) {
            if (item.isChecked()) {
                presenter.addContact(item);
                selectedItem = item;
            } else {
                presenter.removeContact(item);
            }
        }
    }

    private void toggleChecked(SortableItem child) {
        if (contactAdapter != null &&child != null) {
            boolean checked = child.isChecked();
            child.setChecked(!checked);
            // The adapter is redrawn immediately so the checkbox reflects the toggle.
            contactAdapter.notifyDataSetChanged();
        }

    }

    private void markInvited(EntityBase contact, SortableItem child) {
        // Checks the item when any EntityVO entry has the same itemId. ContactInfo2 and
        // InviteeInfo entries are not compared here.
        if (invitedMembers != null) {
            for (Object invitedMember : invitedMembers) {
                if (invitedMember instanceof EntityVO) {
                    if (contact.getItemId().equals(((EntityVO) invitedMember).getItemId())) {
                        child.setChecked(true);
                    }
                }
            }
        }
    }

    @Override
    public void showInviteResult(boolean isAdd, SortableItem selectedInvite) {
        if (invitedMembers != null) {
            if (!isAdd) {
                //Removed selected Item
                for (Object member : invitedMembers) {
                    Object selectedItem = selectedInvite.getObject();
                    if (member instanceof EntityVO && selectedItem instanceof Contact) {
                        if (((Contact) selectedItem).getItemId().equals(((EntityVO) member).getItemId())) {
                            invitedMembers.remove(member);
                            break;
                        }
                    } else if (member instanceof ContactInfo2 && selectedItem instanceof ContactInfo2) {
                        if (((ContactInfo2) selectedItem).getEmail().equals(((ContactInfo2) member).getEmail())) {
                            invitedMembers.remove(member);
                            break;
                        }
                    } else if (member instanceof InviteeInfo && selectedItem instanceof InviteeInfo) {
                        if (((InviteeInfo) selectedItem).getEmail().equals(((InviteeInfo) member).getEmail())) {
                            invitedMembers.remove(member);
                            break;
                        }
                    }
                }
            } else {
                Object selectedItem = selectedInvite.getObject();
                // A Contact is stored as an EntityVO holding only its object and item ids;
                // ContactInfo2 and InviteeInfo entries are stored as they are. Other types add
                // nothing.
                if (selectedItem instanceof Contact) {
                    EntityVO entity = new EntityVO();
                    entity.setObjectId(((Contact) selectedItem).getObjectId());
                    entity.setItemId(((Contact) selectedItem).getItemId());
                    invitedMembers.add(entity);
                } else if (selectedItem instanceof ContactInfo2 || selectedItem instanceof InviteeInfo) {
                    invitedMembers.add(selectedItem);
                }
            }
            // Rewrites the arguments so that a recreated fragment restores the current list in
            // onCreate.
            getArguments().remove("extra_invited_members");
            getArguments().putParcelable("extra_invited_members", Parcels.wrap(invitedMembers));
        }
    }

    @Override
    public void showInviteStatus(boolean isOrgMember, String orgName) {
        if (isOrgMember && FeatureFlags.getInstance().isEnabled(R.bool.enable_org)) {
            // A row created here is placed at index 0, above any bots, teams or invite rows
            // already in the container.
            if (orgDirectoryRow == null && layoutInflater != null) {
                orgDirectoryRow = layoutInflater.inflate(R.layout.item_other_contact_list, null);
                if (headerContainer != null && orgDirectoryRow != null) {
                    orgDirectoryRow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UiUtils.hideKeyboard(BinderAppDelegate.getAppContext(), v);
                            if (listener != null) {
                                listener.onDirectChatRequested(getArguments());
                            } else {
                                openDirectory(getArguments());
                            }
                        }
                    });
                    headerContainer.addView(orgDirectoryRow, 0);
                }
            }
            if (orgDirectoryRow != null) {
                RoundedImageView ivLogo = (RoundedImageView) orgDirectoryRow.findViewById(R.id.iv_logo);
                ivLogo.setBackgroundResource(R.drawable.contacts_cell_business);
                TextView tvTitle = (TextView) orgDirectoryRow.findViewById(R.id.tv_title);
                // An empty org name falls back to the generic directory label, as at creation.
                if (!TextUtils.isEmpty(orgName)) {
                    tvTitle.setText(orgName);
                } else {
                    tvTitle.setText(R.string.Business_Directory);
                }
            }
        } else {
            // Without membership or the enable_org flag the row is removed and the field cleared,
            // so a later positive status builds it again.
            if (orgDirectoryRow != null && headerContainer != null) {
                headerContainer.removeView(orgDirectoryRow);
            }
            orgDirectoryRow = null;
        }
    }

    @Override
    public void startAudioCall(Contact peer) {
        // The call screen opens only when checkMeetPreconditions returns null; otherwise nothing
        // happens here.
        MeetError err = MeetManager.getInstance().checkMeetPreconditions(null);
        if (err == null) {
            Bundle args = new Bundle();
            args.putParcelable("call_peer_user", new User(peer));
            Navigator.navigateToAudioCall(getContext(), null, args);
        }
    }

    /**
     * Callback for the result from requesting permissions. This method
     * is invoked for every call on {@link #requestPermissions(String[], int)}.
     * <p>
     * <strong>Note:</strong> It is possible that the permissions request interaction
     * with the user is interrupted. In this case you will receive empty permissions
     * and results arrays which should be treated as a cancellation.
     * </p>
     *
     * @param requestCode  The request code passed in {@link #requestPermissions(String[], int)}.
     * @param permissions  The requested permissions. Never null.
     * @param grantResults The grant results for the corresponding permissions
     *                     which is either {@link PackageManager#PERMISSION_GRANTED}
     *                     or {@link PackageManager#PERMISSION_DENIED}. Never null.
     * @see #requestPermissions(String[], int)
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 123:
                // Only request 123 is handled. On a grant the stored call is retried and the
                // pending values are cleared; on a denial or an empty result they stay as they
                // were.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && !TextUtils.isEmpty(pendingPhoneNumber)) {
                    startCallIfPermitted(pendingCallee, pendingPhoneNumber);
                    pendingPhoneNumber = null;
                    pendingCallee = null;
                }
                break;
            default:
                break;
        }
    }

    private void startCallIfPermitted(Contact callee, String phoneNumber) {
        // The check is given this fragment and code 123, which onRequestPermissionsResult matches.
        // Without permission the call is stored for the retry; with it the presenter places the
        // call.
        if (!UiUtils.checkRecordAudioPermission(getActivity(), this, 123)) {
            pendingPhoneNumber = phoneNumber;
            pendingCallee = callee;
        } else {
            presenter.makeCall(callee, phoneNumber);
        }
    }

    private void startCall(Contact callee) {
        // The presenter takes the call from here, and nothing happens once it has been destroyed.
        if (presenter != null) {
            presenter.startCall(callee);
        }
    }

    @Override
    public void onPositive(AlertDialogFragment dialog) {
        // Only the invite dialog is handled, identified by the tag it was shown with.
        String tag = dialog.getTag();
        if ("invite_contacts_dialog".equals(tag)) {
            EditText emailEt = (EditText)dialog.getDialog().findViewById(R.id.edit_email);
            String email =  emailEt.getText().toString();
            // An empty field is ignored. A malformed address opens the invalid-email dialog, and a
            // valid one is invited through the presenter; the keyboard is hidden in every case.
            if (!TextUtils.isEmpty(email)) {
                    if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                        showInvalidEmailDialog(email);
                    } else {
                        if (!TextUtils.isEmpty(email) && presenter != null) {
                            presenter.inviteByEmail(email.toString());
                        }
                    }
            }
            UiUtils2.hideSoftKeyboard(getActivity(), emailEt);
        }
    }

    @Override
    public View getCustomView(AlertDialogFragment dialog) {
        String tag = dialog.getTag();
        // Supplies the email input layout for the invite dialog only; other dialogs get no custom
        // view.
        if ("invite_contacts_dialog".equals(tag)) {
            return LayoutInflater.from(getContext()).inflate(R.layout.invite_contacts_by_email, null, false);
        }
        return null;
    }

    private void showInviteDialog() {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        // This fragment supplies both the custom view and the button callbacks, and the tag routes
        // them back here.
        builder.setCustomView(this);
        builder.setPositiveButtonRes(R.string.Done, this);
        builder.setNegativeButtonRes(R.string.Cancel, this);
        super.showDialog(builder.create(), "invite_contacts_dialog");
    }

    private void showInvalidEmailDialog(String invalidEmail) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setTitleRes(R.string.Invite_contacts_with_email_to_start_chat);
        // The rejected address is included in the message text.
        builder.setMessage(getString(R.string.Invite_with_invalid_email, invalidEmail));
        builder.setPositiveButtonTextRes(R.string.OK);
        super.showDialog(builder.create(), "invalid_invite_email_dialog");
    }

    @Override
    public void showTeamMembers(List<CheckableMember> members) {
        // Removes the bots row when the member list is null or empty; a non-empty list leaves the
        // header as it is.
        if (members == null) {
            if (botsRow != null) {
                headerContainer.removeView(botsRow);
            }
        } else {
            if (members.size() == 0 && botsRow != null) {
                headerContainer.removeView(botsRow);
            }
        }
    }

    private void addBotsRow() {
        // Inflated into headerContainer, after the organization row and before teams, because of
        // where setupListViews calls it.
        botsRow = layoutInflater.inflate(R.layout.item_other_contact_list, null);
        RoundedImageView ivLogo = (RoundedImageView) botsRow.findViewById(R.id.iv_logo);
        ivLogo.setBackgroundResource(R.drawable.bot_default_avatar);
        TextView tvTitle = (TextView) botsRow.findViewById(R.id.tv_title);
        tvTitle.setText(R.string.Bots);
        botsRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                // The bot list is opened with key_chat_with_bot set, either through the listener
                // or in a new activity.
                args.putBoolean("key_chat_with_bot", true);
                if (listener != null) {
                    listener.onBotsRequested(args);
                } else {
                    UiUtils2.startActivityWithFragmentName(BinderAppDelegate.getAppContext(),
                            Navigator.getActivityClass(8), BotListFragment.class.getName(), args);
                }
            }
        });
        headerContainer.addView(botsRow);
    }

    /**
     * Returns false here, so the bots row appears only in a subclass that overrides this.
     */
    public boolean shouldShowBots() {
        return false;
    }
}
