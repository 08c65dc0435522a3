/*
 * Shows the device's phone contacts in a searchable list with an index bar and, when opened with
 * "select_callee" set to true, returns a chosen phone number to the calling activity. onCreate
 * builds a PhoneContactsPresenter bound to the loader manager; onViewCreated attaches this
 * fragment as its view and either loads contacts at once or first asks for READ_CONTACTS, loading
 * when request 108 is granted. The presenter delivers contacts through showContacts, which fills
 * the adapter and reveals the index bar. Each search text change reruns the adapter's filter. A
 * row tap offers a menu when the contact has more than one distinct number, then returns the
 * number under "selected_contact_number".
 */
package com.belrazo.binder.ui.call.uc.dialpad;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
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

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.ContactItem;
import com.belrazo.binder.model.viewmodel.InviteesVO;
import com.belrazo.binder.ui.base.ActionBarCallback;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.contacts.ContactListAdapter2;
import com.belrazo.binder.ui.contacts.EmailContactsView;
import com.belrazo.binder.ui.contacts.InviteContactsPresenter;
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

import org.apache.commons.lang3.StringUtils;
public class DialpadContactsFragment extends BaseFragment2 implements TextWatcher, View.OnClickListener,
        AdapterView.OnItemClickListener, ActionBarProvider, EmailContactsView, ContactListAdapter2.OnContactClickListener, Observer {

    private final static String TAG = DialpadContactsFragment.class.getSimpleName();

    private ListView listView;
    private DialpadSearchAdapter adapter;
    private EditText searchQuery;
    private IndexFastScrollSectionView fastScrollSectionView;

    private List<Object> items = null;
    private InviteContactsPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter lives from onCreate to onDestroy and keeps the application context, not
        // the activity.
        Context context = BinderAppDelegate.getAppContext();
        presenter = new PhoneContactsPresenter(context);
        // bindModel registers the presenter on the event bus and keeps the loader manager; it must
        // run before loadContacts, which needs that manager to start the load.
        presenter.bindModel(getLoaderManager());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (adapter != null) {
            ViewRecycler.recycleTrackedViews(adapter);
            adapter = null;
        }

        if (presenter != null) {
            presenter.destroy();
            presenter = null;
        }

    }

    @Override
    public void update(Observable observable, Object data) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_people_list, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        searchQuery = (EditText) view.findViewById(R.id.search_query);
        searchQuery.setHint(R.string.Search);
        searchQuery.addTextChangedListener(this);

        adapter = new DialpadSearchAdapter(getActivity());
        listView = (ListView) view.findViewById(android.R.id.list);
        listView.setAdapter(adapter);
        listView.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
            }
        });
        listView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
        listView.setItemsCanFocus(true);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int lastScrollState;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Idle or touch scrolling clears the fling flag and rebinds the visible rows; only
                // a fling sets the flag, and the rows are not rebound until the fling ends.
                lastScrollState = scrollState;
                if (lastScrollState == SCROLL_STATE_IDLE || lastScrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    adapter.setFlinging(false);
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.setFlinging(true);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        fastScrollSectionView = (IndexFastScrollSectionView) view.findViewById(R.id.fast_scroll_section_view);
        fastScrollSectionView.setListview(listView);
        fastScrollSectionView.setAdapter(adapter);
        // The index bar stays hidden until showContacts receives at least one contact.
        fastScrollSectionView.setVisibility(View.GONE);

        // The view is attached before any load starts, because with a cached list loadContacts
        // calls showContacts on the attached view right away and skips it when no view is set.
        presenter.attachView(this);
        if (UiUtils.lacksPermission(getActivity(), Manifest.permission.READ_CONTACTS)) {
            Log.i(TAG, "Request <READ_CONTACTS> permission");
            // The request code 108 is matched in onRequestPermissionsResult, which starts the load
            // only when the first result is a grant.
            super.requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 108);
        } else {
            presenter.loadContacts();
        }
    }

    @Override
    public void onDestroyView() {
        // Only the view link is cut here; the presenter stays until onDestroy. detachView also
        // clears the presenter's context, and a load task already running then returns an empty
        // list.
        super.onDestroyView();

        if (presenter != null) {
            presenter.detachView();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 108:
                // A denial, or an empty result from a cancelled dialog, leaves the list empty with
                // no new request.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (presenter != null) {
                        presenter.loadContacts();
                    }
                }
                break;
        }
    }

    @Override
    public void showContacts(List<SortableItem<ContactInfo2>> contacts) {
        // A null or empty list leaves both the adapter and the hidden index bar unchanged.
        if (contacts == null || contacts.isEmpty()) return;
        if (fastScrollSectionView != null) {
            fastScrollSectionView.setVisibility(View.VISIBLE);
        }
        adapter.addAll(contacts);
        // The adapter is refreshed after the new contacts are added so the list redraws with them.
        adapter.refresh();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_right_text) {
            UiUtils2.finishWithTransition(getActivity());
        }
    }

    @Override
    public void showContact(ContactItem contact) {
        String email = contact.getEmail();
        InviteesVO inviteesVO = new InviteesVO();
        List<String> emails = new ArrayList<>();
        emails.add(email.toString());
        inviteesVO.setEmails(emails);
        Navigator.navigateToNewPrivateChat(getActivity(), inviteesVO);
        UiUtils2.dismissProgress(getActivity());
    }

    @Override
    public void showError(int error) {
        UiUtils2.dismissProgress(getActivity());
    }

    @Override
    public void updateItem(SortableItem sortableItem) {
    }

    @Override
    public ActionBarCallback provideActionBar(boolean isRoot) {
        return new ActionBarCallback() {
            @Override
            public void attachActionBar(ActionBarView actionbar) {
                actionbar.setTitle(R.string.Mobile_Contacts);
                actionbar.setRightText(R.string.Close);
            }
        };
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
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
        // The keyboard is hidden first, and only rows backed by a SortableItem go on to the
        // contact handling.
        UiUtils.hideKeyboard(getActivity(), view);
        if (adapter != null) {
            Object data = parent.getAdapter().getItem(position);
            if (data instanceof SortableItem<?>) {
                SortableItem<?> contactInfo = (SortableItem<?>) data;
                onContactClicked(contactInfo, view);
            }
        }
    }

    @Override
    public void onContactClick(SortableItem c) {
        if (c != null) {
            String email = c.getEmail();
            // Contacts without an email are ignored. That email is passed as the first argument of
            // inviteByEmail.
            if (TextUtils.isEmpty(email)) return;
            if (presenter != null) {
                presenter.inviteByEmail(email, c.getDisplayName(), null);
            }
        }
    }

    private void onContactClicked(SortableItem<?> contactInfo, View view) {
        // Outside select-callee mode a row tap only hides the keyboard.
        if (isSelectCalleeMode()) {
            showPhoneNumberMenu(contactInfo, view);
        }
    }

    private boolean isSelectCalleeMode() {
        // Missing arguments or a missing "select_callee" key both mean false.
        return getArguments() != null ? getArguments().getBoolean("select_callee", false) : false;
    }

    /**
     * Gathers the mobile, work and extension numbers, skipping empty ones and repeats. With two or
     * more distinct numbers a popup lists them (item ids 1, 2, 3) and the picked title is
     * returned. Otherwise the first non-empty number, in the order mobile, work, extension, is
     * returned. For example, if mobile and work hold the same number and the extension is empty,
     * the list has one entry, no menu opens, and the mobile number is returned at once. If all
     * three are empty, returnPhoneNumber cancels.
     */
    private void showPhoneNumberMenu(SortableItem contactInfo, View anchor) {
        if (contactInfo != null) {
            String mobileNumber = contactInfo.getPhone();
            String workPhoneNumber = contactInfo.getWorkPhoneNumber();
            String extPhoneNumber = contactInfo.getExtensionPhoneNumber();
            List<String> phoneNumbers = new ArrayList<>();
            if (!TextUtils.isEmpty(mobileNumber) && !phoneNumbers.contains(mobileNumber)) {
                phoneNumbers.add(mobileNumber);
            }
            if (!TextUtils.isEmpty(workPhoneNumber) && !phoneNumbers.contains(workPhoneNumber)) {
                phoneNumbers.add(workPhoneNumber);
            }
            if (!TextUtils.isEmpty(extPhoneNumber) && !phoneNumbers.contains(extPhoneNumber)) {
                phoneNumbers.add(extPhoneNumber);
            }
            if (phoneNumbers.size() > 1) {
                PopupMenu popupMenu = new PopupMenu(getContext(), anchor);
                if (!StringUtils.isEmpty(mobileNumber)) {
                    popupMenu.getMenu().add(Menu.NONE, 1, Menu.NONE, mobileNumber);
                }
                // The menu repeats the equality checks so that a number shared by two fields
                // appears only once.
                if (!StringUtils.isEmpty(workPhoneNumber) && !workPhoneNumber.equals(mobileNumber)) {
                    popupMenu.getMenu().add(Menu.NONE, 2, Menu.NONE, workPhoneNumber);
                }
                if (!StringUtils.isEmpty(extPhoneNumber) && !extPhoneNumber.equals(mobileNumber)
                        && !extPhoneNumber.equals(workPhoneNumber)) {
                    popupMenu.getMenu().add(Menu.NONE, 3, Menu.NONE, extPhoneNumber);
                }
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // The item title is the phone number itself, so no map from item id to
                        // number is needed.
                        String selectedNumber = item.getTitle().toString();
                        returnPhoneNumber(selectedNumber);
                        return true;
                    }
                });
                popupMenu.show();
            } else {
                if (!StringUtils.isEmpty(mobileNumber)) {
                    returnPhoneNumber(mobileNumber);
                } else if (!StringUtils.isEmpty(workPhoneNumber)) {
                    returnPhoneNumber(workPhoneNumber);
                } else {
                    returnPhoneNumber(extPhoneNumber);
                }
            }
        }
    }

    private void returnPhoneNumber(String phoneNumber) {
        // A non-empty number finishes with RESULT_OK; an empty or null one finishes with
        // RESULT_CANCELED and no data.
        if (!TextUtils.isEmpty(phoneNumber)) {
            Intent intent = new Intent();
            intent.putExtra("selected_contact_number", phoneNumber);
            UiUtils2.setResultAndFinishNoTransition(getActivity(), Activity.RESULT_OK, intent);
        } else {
            UiUtils2.setResultAndFinishNoTransition(getActivity(), Activity.RESULT_CANCELED, null);
        }
    }
}
