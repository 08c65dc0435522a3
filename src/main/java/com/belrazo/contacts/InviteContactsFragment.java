/*
 * Shows a searchable list of contacts that a GoogleContactsPresenter delivers, with a fast-scroll
 * index. Depending on the fragment arguments, a tap on a contact selects it, opens a direct chat,
 * or returns a phone number. onCreate reads the invite type and builds and binds the presenter.
 * onViewCreated wires the search box, adapter, list and index, then attaches this view to the
 * presenter, and onDestroyView detaches it again. The presenter calls back through showContacts,
 * syncContactChecked, requestAccountChoice, launchIntent and showContactAdded. The chosen Google
 * account name is stored in the "googleAccount" preferences, so later visits skip the account
 * chooser.
 */
package com.belrazo.contacts;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.prisavik.apps.msc.R;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.ContactItem;
import com.belrazo.binder.model.viewmodel.InviteesVO;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.base.ActionBarCallback;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.common.StackFragment;
import com.belrazo.binder.ui.contacts.ContactListAdapter2;
import com.belrazo.binder.ui.contacts.StartChatFragment;
import com.belrazo.binder.ui.invitation.InvitationActivity;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.util.ViewRecycler;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.InviteeInfo;
import com.belrazo.binder.ui.vo.SortableItem;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.indexFastScrollView.IndexFastScrollSectionView;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

import org.apache.commons.lang3.StringUtils;
/**
 * A fragment listing contacts loaded from a Google account.
 */
public class InviteContactsFragment extends BaseFragment2 implements TextWatcher, View.OnClickListener,
        AdapterView.OnItemClickListener, GoogleContactsView, ActionBarProvider, ContactListAdapter2.OnContactClickListener {

    /**
     * Request codes for startActivityForResult, matched in onActivityResult. launchIntent tags
     * every intent the presenter hands over with RC_REQUEST_PERMISSIONS, while the runtime
     * GET_ACCOUNTS permission request uses the separate code 128.
     */
    private static final int RC_REQUEST_GET_ACCOUNT = 1000;
    private static final int RC_REQUEST_PERMISSIONS = 1001;
    private static final int RC_REQUEST_GET_AUTHENTICATION = 1002;

    private ListView listView;
    private InviteContactsPresenter presenter;
    private ContactListAdapter2 adapter;
    private IndexFastScrollSectionView sectionView;
    private int inviteType;
    /**
     * Holds the members that are already invited. It is filled only when the invite type is 15 and
     * stays null otherwise, in which case markInvitees checks nothing.
     */
    private List<Object> invitedMembers = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept in a field because isSelectMode, onClick and syncContactChecked read it, whereas
        // the action bar callback reads the arguments again each time.
        inviteType = getInviteType();
        if (inviteType == 15) {
            // Must be loaded before the first showContacts call so that markInvitees can pre-check
            // these members as their rows arrive.
            invitedMembers = Parcels.unwrap(getArguments().getParcelable("extra_invited_members"));
        }
        // The presenter is built with the application context, and bindModel gets null because the
        // presenter's model type parameter is Void.
        presenter = new GoogleContactsPresenter(BinderAppDelegate.getAppContext());
        presenter.bindModel(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // adapter is null if no view was ever created. Otherwise its tracked views are recycled
        // and the reference is dropped.
        if(adapter != null) {
            ViewRecycler.recycleTrackedViews(adapter);
            adapter = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("invite_type", inviteType);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void showContacts(List<SortableItem<InviteeInfo>> contactItems) {
        // A null or empty batch leaves both the list and the fast-scroll index untouched, so the
        // index stays GONE until the first non-empty batch arrives.
        if (contactItems == null || contactItems.isEmpty())
            return;

        if (sectionView != null) {
            sectionView.setVisibility(View.VISIBLE);
        }

        // Rows whose email matches an already invited member are checked before they reach the
        // adapter, so they show as selected on first draw.
        for (SortableItem<InviteeInfo> contactItem : contactItems) {
            markInvitees(contactItem);
        }
        // Change notification is switched off so that addAll and sort do not each trigger a
        // redraw. The single notifyDataSetChanged after sorting shows only the final order.
        adapter.setNotifyOnChange(false);
        adapter.addAll(contactItems);
        adapter.sort();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showLoadError() {
        UiUtils2.showLongToastRes(BinderAppDelegate.getAppContext(), R.string.There_is_a_problem_connecting_to_the_network_Please_check_your_network_connectivity_and_try_again);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_people_list, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EditText searchView = (EditText) view.findViewById(R.id.search_query);
        // Each edit in the search box reaches onTextChanged, which refilters the adapter.
        searchView.addTextChangedListener(this);

        adapter = new ContactListAdapter2(getActivity());
        adapter.setListener(this);
        // Checkboxes are enabled only in select mode, which is any invite type other than 0.
        adapter.setItemSelectable(isSelectMode());

        listView = (ListView) view.findViewById(android.R.id.list);
        listView.setAdapter(adapter);
        listView.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
            }
        });
        // Multiple choice matches select mode, where several contacts can be checked at once.
        // Invite type 0 allows no choice.
        if (isSelectMode()) {
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        } else {
            listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        }
        listView.setItemsCanFocus(true);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        sectionView = (IndexFastScrollSectionView) view.findViewById(R.id.fast_scroll_section_view);
        sectionView.setListview(listView);
        sectionView.setAdapter(adapter);
        // The index stays hidden until showContacts has rows for it.
        sectionView.setVisibility(View.GONE);

        // Let the adapter know while the list is flinging
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            private int lastScrollState;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                lastScrollState = scrollState;
                // Of the three standard scroll states, only SCROLL_STATE_FLING passes this test,
                // so touch scrolling is handled the same way as idle. When a fling ends, the
                // adapter is told scrolling has stopped and the visible rows are redrawn.
                if (lastScrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastScrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    adapter.setScrolling(true);
                } else {
                    adapter.setScrolling(false);
                    adapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // Attaching happens last because the presenter's callbacks, such as showContacts, use the
        // adapter and the index view created above.
        if (presenter != null)
            presenter.attachView(this);
    }

    @Override
    public void onDestroyView() {
        // The view is detached before super tears it down, so the presenter has no view reference
        // once the views are gone.
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.btn_left_text) {
            // With invite types 11 and 0, the left button finishes the whole activity. Every other
            // type goes through goBack, which a subclass may override to finish instead.
            if (inviteType == 11 || inviteType == 0) {
                UiUtils2.finishWithTransition(getActivity());
            } else {
                goBack();
            }
        } else if (id == R.id.btn_right_text) {
            // The keyboard is hidden first. The fragment's own arguments are then passed to the
            // host activity, but only if that activity implements InvitationCallback; otherwise
            // the button does nothing.
            UiUtils.hideKeyboard(BinderAppDelegate.getAppContext(), v);
            if (getActivity() instanceof InvitationActivity.InvitationCallback) {
                ((InvitationActivity.InvitationCallback) getActivity()).onFragmentAction(getArguments());
            }
        }
    }

    /**
     * When this fragment is nested in a StackFragment, it is popped from that parent's stack.
     * Otherwise it is popped from the activity's fragment stack.
     */
    protected void goBack() {
        Fragment fragment = getParentFragment();
        if (fragment instanceof StackFragment) {
            ((StackFragment) fragment).popFragment();
        } else {
            UiUtils2.popFragment(getActivity());
        }
    }

    @Override
    public ActionBarCallback provideActionBar(boolean isRootView) {
        return new ActionBarCallback() {
            @Override
            public void attachActionBar(ActionBarView actionBarView) {
                // Invite types that are not listed below, such as 6 or 9, keep this empty title.
                String title = "";
                int inviteType = getInviteType();
                switch (inviteType) {
                    case 0:
                        title = getString(com.belrazo.binder.R.string.Google_contacts);
                        break;
                    case 1:
                    case 2:
                    case 12:
                    case 14:
                        title = getString(R.string.Invite);
                        break;
                    case 3:
                    case 5:
                    case 7:
                    case 8:
                        title = getString(R.string.Invite_to_Meet);
                        break;
                    case 4:
                        title = getString(R.string.Invite_to_Binder);
                        break;
                    case 10:
                        title = getString(R.string.Invite_to_Chat);
                        break;
                    case 11:
                        title = getString(R.string.Invite_Contact_by_Email);
                        break;
                    case 13:
                        title = getString(R.string.Add_Team_Members);
                        break;
                    case 15:
                        title = getString(R.string.Invite);
                        break;
                    default:
                        break;
                }

                actionBarView.setTitle(title);

                // Only invite type 11 gets a Skip label on the left; every other type gets a Back
                // label.
                if (inviteType == 11) {
                    actionBarView.setLeftText(R.string.Skip);
                } else {
                    actionBarView.setLeftBackText(R.string.Back);
                }
                // Invite type 0 is the only non-select mode, so only in select mode is the right
                // button left showing.
                if (!isSelectMode()) {
                    actionBarView.hideRight();
                }
            }
        };
    }

    /**
     * Does nothing when the adapter or the item is null. Otherwise it flips the checked flag on
     * the item itself and redraws the whole list.
     */
    private void toggleChecked(SortableItem contactItem) {
        if (adapter != null && contactItem != null) {
            boolean isChecked = contactItem.isChecked();
            contactItem.setChecked(!isChecked);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every keystroke replaces the filter prefix with the full current text and reapplies the
        // filter, so clearing the box passes an empty prefix.
        if (adapter != null) {
            adapter.setFilterPrefix(s.toString());
            adapter.refreshFilter();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        UiUtils.hideKeyboard(getActivity(), view);
        if (adapter != null) {
            // The item is taken from the parent's adapter by position, and anything that is not a
            // SortableItem is ignored.
            Object item = parent.getAdapter().getItem(position);
            if (item instanceof SortableItem) {
                SortableItem contactItem = (SortableItem) item;
                if (isSelectMode()) {
                    onContactSelected(contactItem);
                } else if (isDirectMessage()) {
                    startDirectChat(contactItem);
                } else {
                    handleItemClick(contactItem, view);
                }
            }
        }
    }

    @Override
    public void onContactClick(SortableItem contactItem) {
        if(contactItem != null) {
            String email = contactItem.getEmail();
            // An invite is sent only when the contact has a non-empty email. The display name goes
            // along, and the photo URL is always null.
            if (!TextUtils.isEmpty(email) && presenter != null) {
                presenter.inviteByEmail(email, contactItem.getDisplayName(), null);
            }
        }
    }

    private void handleItemClick(SortableItem contactItem, View view) {
        if (shouldSelectCallee()) {
            showPhoneMenu(contactItem, view);
        }
    }

    private void onContactSelected(SortableItem contactItem) {
        // The item is toggled first and its new state is read afterwards. So a row that was
        // unchecked is reported as added, and a row that was checked is reported as removed.
        toggleChecked(contactItem);
        if (presenter != null) {
            boolean isChecked = contactItem.isChecked();
            if (isChecked) {
                presenter.onContactAdded(contactItem);
            } else {
                presenter.onContactRemoved(contactItem);
            }
        }

    }

    private boolean isSelectMode() {
        // Every value other than 0, including negative ones, counts as select mode.
        return inviteType != 0;
    }

    private int getInviteType() {
        // Falls back to 0 when there are no arguments or no "invite_type" key, which gives the
        // non-select mode.
        if (getArguments() != null) {
            return getArguments().getInt("invite_type", 0);
        }
        return 0;
    }

    private boolean isDirectMessage() {
        if (getArguments() != null) {
            return getArguments().getBoolean("start_direct_message", false);
        }
        return false;
    }

    private void startDirectChat(SortableItem contactItem) {
        Contact userInfo = contactItem.getUser();
        // No chat opens when the contact has no user record. Otherwise a new EntityVO carries the
        // user's object id and item id to StartChatFragment.
        if (userInfo != null) {
            Bundle extras = new Bundle();
            EntityVO entityVO = new EntityVO();
            entityVO.setObjectId(userInfo.getObjectId());
            entityVO.setItemId(userInfo.getItemId());
            extras.putParcelable("vo", Parcels.wrap(entityVO));

            UiUtils2.showFragmentWithTag(getActivity(), StartChatFragment.class, extras, false, "start_chat_fragment");
        }
    }

    @Override
    public void syncContactChecked(SortableItem contactItem) {
        // Nothing happens in invite type 0. Otherwise the loop finds the first adapter row whose
        // InviteeInfo email equals the incoming item's email, copies the checked state onto it and
        // stops; rows holding any other object type are skipped. The list is redrawn even when no
        // row matched.
        if (inviteType != 0 && adapter != null){
            int count = adapter.getCount();
            for (int i = 0; i < count; ++i) {
                Object object1 = contactItem.getObject();
                Object object2 = adapter.getItem(i).getObject();
                if (object1 instanceof InviteeInfo && object2 instanceof InviteeInfo) {
                    if (((InviteeInfo)object1).getEmail().equals(((InviteeInfo) object2).getEmail())) {
                        adapter.getItem(i).setChecked(contactItem.isChecked());
                        break;
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Only ever sets a row to checked and never clears it, so the result does not depend on the
     * order of invitedMembers.
     */
    private void markInvitees(SortableItem contactItem) {
        if (invitedMembers != null) {
            for(Object member : invitedMembers) {
                if (member instanceof InviteeInfo && ((InviteeInfo)contactItem.getObject()).getEmail().equals(((InviteeInfo) member).getEmail())) {
                    contactItem.setChecked(true);
                }
            }
        }
    }

    private boolean shouldSelectCallee() {
        if (getArguments() != null) {
            return getArguments().getBoolean("select_callee", false);
        }
        return false;
    }

    /**
     * For example, with cell "111", work "111" and extension "222", the distinct list is
     * ["111","222"]. Its size is 2, so a popup shows "111" as item 1 and "222" as item 3, and work
     * is skipped because it equals cell. With a single distinct number, that number is returned at
     * once.
     */
    private void showPhoneMenu(SortableItem contactItem, View anchorView) {
        if (contactItem != null) {
            // The three numbers come from getPhone, getWorkPhoneNumber and getExtensionPhoneNumber.
            String cellPhone = contactItem.getPhone();
            String workPhone = contactItem.getWorkPhoneNumber();
            String extPhone = contactItem.getExtensionPhoneNumber();

            // The list counts the distinct non-empty numbers and is used only to choose between
            // showing a popup and returning a number directly.
            List<String> seperatePhoneNumbers = new ArrayList<>();
            if (!TextUtils.isEmpty(cellPhone) && !seperatePhoneNumbers.contains(cellPhone)) {
                seperatePhoneNumbers.add(cellPhone);
            }
            if (!TextUtils.isEmpty(workPhone) && !seperatePhoneNumbers.contains(workPhone)) {
                seperatePhoneNumbers.add(workPhone);
            }
            if (!TextUtils.isEmpty(extPhone) && !seperatePhoneNumbers.contains(extPhone)) {
                seperatePhoneNumbers.add(extPhone);
            }
            if (seperatePhoneNumbers.size() > 1) {
                // The click handler returns the tapped item's title, so the ids 1 to 3 only keep
                // the entries apart.
                PopupMenu popup = new PopupMenu(getContext(), anchorView);
                if (!StringUtils.isEmpty(cellPhone)) {
                    popup.getMenu().add(Menu.NONE, 1, 0, cellPhone);
                }
                if (!StringUtils.isEmpty(workPhone) && !workPhone.equals(cellPhone)) {
                    popup.getMenu().add(Menu.NONE, 2, 0, workPhone);
                }
                if (!StringUtils.isEmpty(extPhone) && !extPhone.equals(cellPhone)
                        && !extPhone.equals(workPhone)) {
                    popup.getMenu().add(Menu.NONE, 3, 0, extPhone);
                }
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        callNumber(item.getTitle().toString());
                        return true;
                    }
                });
                popup.show();
            } else if (!StringUtils.isEmpty(cellPhone)) {
                callNumber(cellPhone);
            } else if (!StringUtils.isEmpty(workPhone)) {
                callNumber(workPhone);
            } else if (!StringUtils.isEmpty(extPhone)) {
                callNumber(extPhone);
            } else {
                callNumber(null);
            }
        }
    }

    private void callNumber(String selectedNumber) {
        // Either way the activity finishes without a transition. A non-empty number comes back as
        // RESULT_OK with the "selected_contact_number" extra, and an empty or null one as
        // RESULT_CANCELED with no data.
        if (!TextUtils.isEmpty(selectedNumber)) {
            Intent intent = new Intent();
            intent.putExtra("selected_contact_number", selectedNumber);
            UiUtils2.setResultAndFinishNoTransition(getActivity(), Activity.RESULT_OK, intent);
        } else {
            UiUtils2.setResultAndFinishNoTransition(getActivity(), Activity.RESULT_CANCELED, null);
        }
    }

    @Override
    public void requestAccountChoice() {
        // When GET_ACCOUNTS is granted, a saved account name is reused and the account is
        // refreshed; if no name is saved, the account chooser opens. Without the permission it is
        // requested with code 128, and onRequestPermissionsResult calls this method again once it
        // is granted.
        if (!UiUtils.lacksPermission(getActivity(), Manifest.permission.GET_ACCOUNTS)) {
            SharedPreferences settings =
                    getActivity().getSharedPreferences("googleAccount", Context.MODE_PRIVATE);
            String accountName = settings.getString("accountName", null);
            if (accountName != null) {
                presenter.getAccountCredential().setSelectedAccountName(accountName);
                presenter.refreshAccount();
            } else {
                startActivityForResult(presenter.getAccountCredential().newChooseAccountIntent(), RC_REQUEST_GET_ACCOUNT);
            }
        } else {
            super.requestPermissions(new String[]{Manifest.permission.GET_ACCOUNTS}, 128);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case RC_REQUEST_GET_ACCOUNT:
                // The chosen name is saved with commit, which writes synchronously, and is then
                // set on the credential before refreshing. From then on, requestAccountChoice
                // skips the chooser.
                if (resultCode == Activity.RESULT_OK &&
                        data != null && data.getExtras() != null) {
                    String accountName =
                            data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    if (accountName != null) {
                        SharedPreferences settings =
                                getActivity().getSharedPreferences("googleAccount", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("accountName", accountName);
                        editor.commit();
                        presenter.getAccountCredential().setSelectedAccountName(accountName);
                        presenter.refreshAccount();
                    }
                }
                break;
            case RC_REQUEST_PERMISSIONS:
                // Every intent started through launchIntent comes back here. Only RESULT_OK
                // refreshes the account; any other result is ignored.
                if (resultCode == Activity.RESULT_OK) {
                    presenter.refreshAccount();
                }
                break;
            case RC_REQUEST_GET_AUTHENTICATION:
                if (resultCode == Activity.RESULT_OK) {
                    presenter.refreshAccount();
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 128:
                // If the permission is denied or the result array is empty, nothing further
                // happens.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestAccountChoice();
                }
                break;
        }
    }

    @Override
    public void launchIntent(Intent intent) {
        // Whatever the presenter asks to launch returns under RC_REQUEST_PERMISSIONS, and
        // onActivityResult then refreshes the account on success.
        startActivityForResult(intent, RC_REQUEST_PERMISSIONS);
    }

    @Override
    public void showContactAdded(ContactItem contactItem) {
        // Opens a new private chat whose only invitee is the added contact's email, then dismisses
        // the progress indicator.
        String email = contactItem.getEmail();
        InviteesVO inviteesVO = new InviteesVO();
        List<String> stringList = new ArrayList<>();
        stringList.add(email.toString());
        inviteesVO.setEmails(stringList);
        Navigator.navigateToNewPrivateChat(getActivity(), inviteesVO);
        UiUtils2.dismissProgress(getActivity());
    }

    @Override
    public void showAddError(int errorCode) {
        UiUtils2.dismissProgress(getActivity());
    }
}
