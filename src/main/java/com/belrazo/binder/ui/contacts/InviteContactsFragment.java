/*
 * Shows device contacts so the user can invite them, or pick a phone number to call. In onCreate
 * the arguments give the invite type, and the presenter is bound to the loader manager. In
 * onViewCreated the fragment attaches itself as the presenter's view and loads contacts once
 * READ_CONTACTS is granted. Loaded contacts come back through showContacts and are sorted into
 * ContactListAdapter2 with a fast-scroll index. Any non-zero invite type makes the list
 * multi-select: taps toggle rows and push add or remove calls to the presenter, which reports
 * changes back through updateItem. Typing filters the list and, when the add-contact flag is on,
 * shows a header row that invites the typed text as an email.
 */
package com.belrazo.binder.ui.contacts;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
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
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.ContactItem;
import com.belrazo.binder.model.viewmodel.InviteesVO;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.base.ActionBarCallback;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.binder.ui.branding.widget.BrandingTextView;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.common.StackFragment;
import com.belrazo.binder.ui.feature2.FeatureFlags;
import com.belrazo.binder.ui.invitation.InvitationActivity;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.util.ViewRecycler;
import com.belrazo.binder.ui.vo.ContactInfo2;
import com.belrazo.binder.ui.vo.SortableItem;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.indexFastScrollView.IndexFastScrollSectionView;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.parceler.Parcels;

import org.apache.commons.lang3.StringUtils;
public class InviteContactsFragment extends com.belrazo.binder.ui.base.BaseFragment2 implements
        TextWatcher,
        View.OnClickListener,
        AdapterView.OnItemClickListener,
        ActionBarProvider,
        EmailContactsView, ContactListAdapter2.OnContactClickListener, Observer {
    private static final String TAG = InviteContactsFragment.class.getSimpleName();

    private EditText searchEditText;
    private ListView listView;
    private ContactListAdapter2 adapter;
    /**
     * Header row offering to invite whatever is typed; it is only inflated when the add-contact
     * feature flag is on, so it can stay null.
     */
    private View emailHeaderView;
    /**
     * True while emailHeaderView is attached as a list header, so it is added or removed only once
     * per change between empty and non-empty search text; it is written to the saved instance
     * state.
     */
    private boolean emailViewAdded;
    private InviteContactsPresenter presenter;
    private IndexFastScrollSectionView sectionView;

    /**
     * Read from the invite_type argument in onCreate. 0 is the single-select add-contacts mode and
     * any other value turns on multi-select; 11 and 15 get extra handling.
     */
    private int inviteType;

    /**
     * Set only for invite type 15; contacts whose email matches an entry here are pre-checked when
     * they load. It stays null for every other type.
     */
    private List<Object> invitedMembers = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        inviteType = getInviteType();
        // getInviteType returned 15, so arguments exist here; Parcels.unwrap turns the stored
        // parcel back into the list of invited members.
        if (inviteType == 15) {
            Parcelable parcelable = super.getArguments().getParcelable("extra_invited_members");
            invitedMembers = Parcels.unwrap(parcelable);
        }

        // The presenter is built and bound before any view exists; the view is attached later, in
        // onViewCreated, before any load starts.
        presenter = new EmailContactsPresenter(BinderAppDelegate.getAppContext());
        presenter.bindModel(getLoaderManager());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("type_email_view_added", emailViewAdded);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            // Releases the views the adapter tracked and drops the reference, so later callbacks
            // that check adapter for null, such as onTextChanged, onItemClick and updateItem, skip
            // their adapter work.
            ViewRecycler.recycleTrackedViews(adapter);
            adapter = null;
        }
    }

    protected int getInviteType() {
        // Missing arguments or a missing key both give 0, the single-select mode.
        return getArguments() != null ? getArguments().getInt("invite_type", 0) : 0;
    }

    @Override
    public android.view.View onCreateView(LayoutInflater inflater,
                                          ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_people_list, container, false);
        // Without the add-contact flag emailHeaderView stays null, and typed text only filters the
        // list.
        if (FeatureFlags.getInstance().isEnabled(R.bool.enable_add_contact)) {
            emailHeaderView = inflater.inflate(R.layout.row_type_email, null);
            ((BrandingTextView) emailHeaderView.findViewById(R.id.invite_text)).setText("+ " +  BinderAppDelegate.getBrandedString(R.string.INVITE));
        }
        return rootView;
    }

    @Override
    public void onViewCreated(android.view.View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        searchEditText = (EditText) view.findViewById(R.id.search_query);
        if (!FeatureFlags.getInstance().isEnabled(R.bool.enable_add_contact)) {
            searchEditText.setHint(R.string.Search);
        } else {
            searchEditText.setHint(R.string.Search_or_type_email_to_invite);
        }
        searchEditText.addTextChangedListener(this);
        adapter = new ContactListAdapter2(getActivity());
        adapter.setListener(this);
        // Rows are checkable for every non-zero invite type; the list's choice mode below follows
        // the same rule.
        adapter.setItemSelectable(isMultiSelect());
        listView = (ListView) view.findViewById(android.R.id.list);
        listView.setAdapter(adapter);
        listView.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(android.view.View view) {
            }
        });
        if (isMultiSelect()) {
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        } else {
            listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        }
        listView.setItemsCanFocus(true);
        listView.setOnItemClickListener(this);
        // Only a fling, which falls to the default branch, marks the adapter as scrolling. Going
        // idle or to touch scrolling clears the flag and redraws the rows.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int lastScrollState;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                lastScrollState = scrollState;
                switch (lastScrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        adapter.setScrolling(false);
                        adapter.notifyDataSetChanged();
                        break;
                    default:
                        adapter.setScrolling(true);
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // The index bar is wired to the list and adapter but hidden until showContacts receives a
        // non-empty list.
        sectionView = (IndexFastScrollSectionView) view.findViewById(R.id.fast_scroll_section_view);
        sectionView.setListview(listView);
        sectionView.setAdapter(adapter);
        sectionView.setVisibility(View.GONE);

        // The view must be attached before loadContacts so the presenter has a target. Without
        // READ_CONTACTS the load waits for onRequestPermissionsResult with request code 108.
        presenter.attachView(this);
        if (UiUtils.lacksPermission(getActivity(), Manifest.permission.READ_CONTACTS)) {
            Log.i(TAG, "Request <READ_CONTACTS> permission");
            super.requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 108);
        } else {
            presenter.loadContacts();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 108:
                // Loads only when the first result is granted. A denial or an empty result array
                // leaves the list empty and the index hidden.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // get local contacts
                    if (presenter != null) {
                        presenter.loadContacts();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void showContacts(List<SortableItem<ContactInfo2>> contacts) {
        // A null or empty result changes nothing, so whatever the adapter already holds stays
        // shown.
        if (contacts != null && !contacts.isEmpty()) {
            if (sectionView != null) {
                sectionView.setVisibility(View.VISIBLE);
            }
            // Each contact is checked against the already-invited members before the list goes to
            // the adapter and is sorted.
            for (SortableItem<?> contact : contacts) {
                markInvitee(contact);
            }
            adapter.setContacts(contacts);
            adapter.sort();
        }
    }

    @Override
    public void onClick(android.view.View v) {
        int id = v.getId();
        if (id == R.id.btn_left_text) {
            // Type 11 ends the whole activity, matching its Skip label; every other type goes back
            // one step.
            if (inviteType == 11) {
                UiUtils2.finishWithTransition(getActivity());
            } else {
                goBack();
            }
        } else if (id == R.id.btn_right_text) {
            UiUtils.hideKeyboard(BinderAppDelegate.getAppContext(), v);

            // The right button is the confirm action. It passes the fragment's arguments to the
            // host activity only if that activity implements InvitationCallback; otherwise the tap
            // just hides the keyboard.
            if (getActivity() instanceof InvitationActivity.InvitationCallback) {
                ((InvitationActivity.InvitationCallback) getActivity()).onFragmentAction(getArguments());
            }
        }

    }

    protected void goBack() {
        // Pops from the enclosing StackFragment when nested in one, else from the activity's own
        // fragment stack.
        Fragment parent = getParentFragment();
        if (parent instanceof StackFragment) {
            ((StackFragment) parent).popFragment();
        } else {
            UiUtils2.popFragment(getActivity());
        }
    }

    @Override
    public ActionBarCallback provideActionBar(boolean needBack) {
        return new ActionBarCallback() {
            @Override
            public void attachActionBar(ActionBarView actionbar) {
                // The type is read again from the arguments here. Types with no case, such as 6 or
                // 9, keep the empty title.
                String title = "";
                int inviteType = getInviteType();
                switch (inviteType){
                    case 0:
                        title = getString(R.string.Add_Contacts);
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

                actionbar.setTitle(title);
                // Type 11 shows Skip, which onClick turns into finishing the activity; other types
                // show Back, which pops a fragment.
                if (inviteType == 11) {
                    actionbar.setLeftText(R.string.Skip);
                } else {
                    actionbar.setLeftBackText(R.string.Back);
                }

                // In type 0, the single-select mode, there is nothing to confirm, so the right
                // button is hidden.
                if (!isMultiSelect()) {
                    actionbar.hideRight();
                }
            }
        };
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (listView != null) {
            // Clearing the search removes the email header. Non-empty text copies into the header,
            // and its invite button is enabled only when the text matches Patterns.EMAIL_ADDRESS;
            // for example, "ann@" stays disabled until a domain is typed.
            if (TextUtils.isEmpty(s)) {
                // hide empty row;
                if (emailHeaderView != null && emailViewAdded) {
                    listView.removeHeaderView(emailHeaderView);
                    emailViewAdded = false;
                }
            } else {
                // show email row;
                if (emailHeaderView != null) {
                    TextView tvTitle = (TextView) emailHeaderView.findViewById(R.id.tv_title);
                    tvTitle.setText(s);

                    TextView tvInvite = (TextView) emailHeaderView.findViewById(R.id.invite_text);
                    tvInvite.setEnabled(Patterns.EMAIL_ADDRESS.matcher(s).matches());
                    // The typed text is kept as the tag because both click handlers read the email
                    // from the clicked view's tag.
                    tvInvite.setTag(s);
                    if (!emailViewAdded) {
                        // In multi-select mode the typed email is added to the selection; in type
                        // 0 it starts a private chat right away.
                        tvInvite.setOnClickListener(new android.view.View.OnClickListener() {
                            @Override
                            public void onClick(android.view.View v) {
                                if (isMultiSelect()) {
                                    inviteByEmail(v);
                                } else {
                                    sendEmailInvite(v);
                                }
                            }
                        });
                    }
                    if (!emailViewAdded) {
                        // If adding a header to a list that already has an adapter throws, the
                        // adapter is detached, the header added, and the adapter set again, so the
                        // header still appears.
                        try {
                            listView.addHeaderView(emailHeaderView);
                            emailViewAdded = true;
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                            listView.setAdapter(null);
                            listView.addHeaderView(emailHeaderView);
                            listView.setAdapter(adapter);
                            emailViewAdded = true;
                        }
                    }
                }
            }
        }

        if (adapter != null) {
            // Every change resets the filter, including clearing; empty text gives an empty
            // prefix, so the filter is rebuilt from an empty prefix.
            adapter.setFilterPrefix(s.toString());
            adapter.refreshFilter();
        }

        if (isMultiSelect()) {
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    //////////////////////////////onClick Methods/////////////////////////////////
    private void inviteByEmail(android.view.View v) {
        // Builds a contact whose name and email are both the typed text and adds it to the
        // presenter's selection. It then clears the search box, which through onTextChanged
        // removes the header and resets the filter.
        CharSequence email = (CharSequence) v.getTag();
        if (!TextUtils.isEmpty(email)) {
            if (presenter != null) {
                ContactInfo2 contact = new ContactInfo2();
                contact.setName(email.toString());
                contact.setEmail(email.toString());
                SortableItem<ContactInfo2> wrapper = SortableItem.wrapContact(contact);
                presenter.addContact(wrapper);
            }
            searchEditText.setText("");
        }
    }

    /**
     * Single-select path: no selection is kept, and a new private chat opens with just this one
     * email as the invitee.
     */
    private void sendEmailInvite(android.view.View v) {
        CharSequence email = (CharSequence)v.getTag();
        if (!TextUtils.isEmpty(email)){
            InviteesVO inviteesVO = new InviteesVO();
            List<String> emails = new ArrayList<>();
            emails.add(email.toString());
            inviteesVO.setEmails(emails);
            Navigator.navigateToNewPrivateChat(getActivity(), inviteesVO);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, android.view.View view, int i, long l) {
        UiUtils.hideKeyboard(getActivity(), view);

        if (adapter == null) {
            return;
        }

        // Position 0 is the email header only while it is attached. Other rows are read through
        // adapterView.getAdapter(), which accounts for the header offset, rather than through
        // adapter.
        if (i == 0 && emailHeaderView != null && emailViewAdded) {
            TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
            // The title is trimmed before matching. When it matches, it is put on the title view's
            // tag, because inviteByEmail reads the email from the tag.
            String s = tvTitle.getText().toString().trim();
            if (Patterns.EMAIL_ADDRESS.matcher(s).matches()) {
                tvTitle.setTag(s);
                inviteByEmail(tvTitle);
            }
        } else {
            Object data = adapterView.getAdapter().getItem(i);
            if (data instanceof SortableItem) {
                SortableItem item = (SortableItem) data;
                // Multi-select toggles the row. In type 0 a tap is handed to onContactTapped,
                // which may offer a phone number.
                if (isMultiSelect()) {
                    toggleContact(item);
                } else {
                    onContactTapped(item, view);
                }
            }
        }
    }

    @Override
    public void onContactClick(SortableItem c) {
        if (c != null) {
            String email = c.getEmail();
            // Rows without an email are ignored. The display name is passed as the first name, with
            // no last name.
            if (!TextUtils.isEmpty(email) && presenter != null) {
                presenter.inviteByEmail(email, c.getDisplayName(), null);
            }
        }
    }

    private void onContactTapped(SortableItem item, android.view.View view) {
        // Only acts when the select_callee argument is true; otherwise a tap in single-select mode
        // does nothing.
        if (isSelectCallee()) {
            showPhoneMenu(item, view);
        }
    }

    private void toggleContact(SortableItem child) {
        // The checked state is flipped first, so the new state decides whether the presenter adds
        // or removes the contact.
        flipCheckState(child);
        if (presenter != null) {
            if(child.isChecked()) {
               presenter.addContact(child);
            } else {
               presenter.removeContact(child);
            }
        }
    }

    private boolean isMultiSelect() {
        // Every non-zero type counts as multi-select, including 11 and 15.
        return inviteType != 0;
    }


    private void flipCheckState(SortableItem child) {
        // Skipped for a null item or after onDestroy has cleared the adapter; otherwise the list
        // is redrawn to show the new check state.
        if (adapter != null && child != null) {
            boolean isSelected = child.isChecked();
            child.setChecked(!isSelected);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showContact(ContactItem contact) {
        // Presenter callback for a resolved contact. It opens a new private chat with that
        // contact's email and dismisses any progress dialog on the activity.
        String email = contact.getEmail();
        InviteesVO inviteesVO = new InviteesVO();
        List<String> emails = new ArrayList<>();
        emails.add(email.toString());
        inviteesVO.setEmails(emails);
        Navigator.navigateToNewPrivateChat(getActivity(), inviteesVO);
        UiUtils2.dismissProgress(getActivity());
    }

    @Override
    public void showError(int errorCode) {
        // The error code is not inspected; only the progress dialog is dismissed.
        UiUtils2.dismissProgress(getActivity());
    }

    @Override
    public void updateItem(SortableItem c) {
        // Mirrors a presenter-side selection change onto the adapter row with the same email. Only
        // the first matching row is updated, and rows that do not hold ContactInfo2 are skipped.
        // In type 0 it does nothing.
        if (inviteType != 0 && adapter != null) {
            int count = adapter.getCount();
            for (int i = 0; i < count; i++) {
                Object updatedObject = c.getObject();
                Object rowObject = adapter.getItem(i).getObject();
                if (updatedObject instanceof ContactInfo2 && rowObject instanceof ContactInfo2) {
                    if (((ContactInfo2)updatedObject).getEmail()
                            .equals(((ContactInfo2) rowObject).getEmail())) {
                        adapter.getItem(i).setChecked(c.isChecked());
                        break;
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    private void markInvitee(SortableItem<?> contact) {
        // A match only ever sets the row checked; nothing here unchecks it, and every invitee is
        // compared even after a match.
        if (invitedMembers != null) {
            for (Object invitee : invitedMembers) {
                if (invitee instanceof ContactInfo2) {
                    if (((ContactInfo2) contact.getObject()).getEmail()
                                                            .equals(((ContactInfo2) invitee).getEmail())){
                        contact.setChecked(true);
                    }
                }
            }
        }
    }

    private boolean isSelectCallee() {
        return getArguments() != null ? getArguments().getBoolean("select_callee", false) : false;
    }

    private void showPhoneMenu(SortableItem item, android.view.View anchor) {
        if (item == null) {
            return;
        }

        // Collects the distinct non-empty numbers in the order mobile, work, extension. For
        // example, mobile and work both "555" give one entry.
        String phoneNumber = item.getPhone();
        String workPhoneNumber = item.getWorkPhoneNumber();
        String extPhoneNumber = item.getExtensionPhoneNumber();
        List<String> numbers = new ArrayList<>();
        if (!TextUtils.isEmpty(phoneNumber)){
            if (!numbers.contains(phoneNumber)) {
                numbers.add(phoneNumber);
            }
        }

        if  (!TextUtils.isEmpty(workPhoneNumber)){
            if (!numbers.contains(workPhoneNumber)) {
                numbers.add(workPhoneNumber);
            }
        }

        if (!TextUtils.isEmpty(extPhoneNumber)) {
            if (!numbers.contains(extPhoneNumber)){
                numbers.add(extPhoneNumber);
            }
        }

        // With two or more distinct numbers a popup lets the user pick one. Menu ids start at 1,
        // but the chosen item's title text is what is returned.
        if (numbers.size() > 1) {
            PopupMenu popupMenu = new PopupMenu(getContext(),anchor);
            // one entry per distinct, non-empty number
            for (int index = 0; index < numbers.size(); index++) {
                popupMenu.getMenu().add(Menu.NONE, index + 1, Menu.NONE, numbers.get(index));
            }

            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    String selectedNumber = item.getTitle().toString();
                    returnPhoneNumber(selectedNumber);
                    return  true;
                }
            });
            popupMenu.show();
        } else if (!StringUtils.isEmpty(phoneNumber)){
            returnPhoneNumber(phoneNumber);
        } else if (!StringUtils.isEmpty(workPhoneNumber)) {
            returnPhoneNumber(workPhoneNumber);
        } else if (!StringUtils.isEmpty(extPhoneNumber)) {
            returnPhoneNumber(extPhoneNumber);
        } else {
            returnPhoneNumber(null);
        }
    }

    private void returnPhoneNumber(String phoneNumber) {
        // A non-empty number finishes the activity with RESULT_OK and the number under
        // selected_contact_number. Otherwise it finishes with RESULT_CANCELED and no data.
        if (!TextUtils.isEmpty(phoneNumber)) {
            Intent data = new Intent();
            data.putExtra("selected_contact_number", phoneNumber);
            UiUtils2.setResultAndFinishNoTransition(getActivity(), Activity.RESULT_OK, data);
        } else {
            UiUtils2.setResultAndFinishNoTransition(getActivity(), Activity.RESULT_CANCELED, null);
        }
    }

    @Override
    public void update(Observable observable, Object o) {

    }
}
