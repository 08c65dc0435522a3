/*
 * Shows an organisation directory as a list and hands navigation, paging and search to a
 * DirectoryPresenter. The fragment creates that presenter in onCreate, attaches its view in
 * onViewCreated, and releases it in onDestroyView and onDestroy. The presenter sends ListState
 * pages back through showData, which refills the adapter, switches pull-to-load-more, and updates
 * the title and search box. Tapped org units open a sub-directory. For other rows, fragment
 * arguments choose the action: toggle an invite selection, open a chat, return a phone number as
 * the activity result, or open a profile.
 */
package com.belrazo.binder.ui.contacts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.base.ActionBarCallback;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseActivity;
import com.belrazo.binder.ui.base.BaseSupportFragment;
import com.belrazo.binder.ui.binderselect.ContactProfileFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.common.ProgressHelper;
import com.belrazo.binder.ui.common.StackFragment;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.invitation.InvitationActivity;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.ListState;
import com.belrazo.binder.ui.vo.SortableItem;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.ClearableEditText;
import com.belrazo.binder.ui.widget.RefreshLayout;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.sdk.common.model.User;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

import org.apache.commons.lang3.StringUtils;
/**
 * The fragment is also registered on the event bus from onAttach until onDetach.
 */
public class DirectoryFragment extends BaseSupportFragment implements View.OnClickListener,
        BaseActivity.BackPressHandler, ActionBarProvider, DirectoryView,
        ContactListAdapter.ContactSelectListener {
    /**
     * This is set when the action bar callback attaches. Until then it is null, and updateTitle
     * does nothing.
     */
    protected ActionBarView actionBar;
    protected DirectoryPresenter presenter;

    private static final String TAG = DirectoryFragment.class.getSimpleName();
    /**
     * Read from the arguments in onAttach; any non-zero value puts the screen in invite mode.
     */
    private int inviteType;

    private ContactListAdapter adapter;
    private RefreshLayout refreshLayout;
    private ClearableEditText searchEdit;
    /**
     * When set, member profile arguments go to this listener instead of starting a profile
     * activity.
     */
    private ArgumentsListener listener;

    public void setListener(ArgumentsListener lsnr) {
        this.listener = lsnr;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created before any view exists. bindModel(null) registers it on the bus
        // and creates its service, but nothing loads until attachView.
        presenter = new DirectoryPresenterImpl();
        presenter.bindModel(null);
        // The adapter lives as long as the fragment, so a recreated view reuses it. It reports
        // contact actions back to this fragment as its ContactSelectListener.
        adapter = new ContactListAdapter(getActivity(), ContactListAdapter.FilterType.NONE, this);
        adapter.setShowPendingStatus(true);
        adapter.setShowOrgName(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_biz_directory, container, false);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupRefreshLayout(view);

        searchEdit = (ClearableEditText) view.findViewById(R.id.search_query);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the box, for example with its clear button, makes the presenter leave
                // search. Typing does not search until the keyboard's search action fires.
                if (s.length() == 0 && presenter != null) {
                    presenter.clearSearch();
                }
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action starts a search. Load-more is switched off first, and
                // stays off until showData turns it back on from the new page's state.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (refreshLayout != null) {
                        refreshLayout.setLoadMoreEnable(false);
                    }
                    String keywords = searchEdit.getText().toString();
                    if (presenter != null) {
                        presenter.search(keywords);
                    }
                    return true;
                }
                return false;
            }
        });

        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (adapter != null) {
                    // The adapter's scrolling flag is true while the list moves. When the list
                    // goes idle the flag is cleared and a redraw is posted, so rows drawn during
                    // the scroll are bound again with the flag off.
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        adapter.setScrolling(false);
                        getListView().post(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        adapter.setScrolling(true);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        getListView().setAdapter(adapter);

        // attachView starts loading the root page at once, so it runs last, after the list,
        // adapter and refresh layout are ready for showData.
        if (presenter != null)
            presenter.attachView(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // destroy unregisters the presenter from the bus and drops its service.
        if (presenter != null)
            presenter.destroy();
    }

    @Override
    public void onDestroyView() {
        // The view is detached before the widgets go away, so late async results see a null view
        // and skip drawing.
        if (presenter != null)
            presenter.detachView();
        super.onDestroyView();
    }

    private void setupRefreshLayout(View view) {
        refreshLayout = (RefreshLayout) view.findViewById(R.id.swipe_container);
        refreshLayout.setChildView(getListView());
        refreshLayout.setColorSchemeResources(R.color.light_blue, R.color.holo_green_light, R.color.holo_orange_light, R.color.holo_purple);
        refreshLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                if (presenter != null) {
                    // Reading the current search text lets paging continue the same query the page
                    // was loaded with.
                    String keywords = searchEdit.getText().toString();
                    presenter.loadMore(keywords);
                }
            }
        });
        // Pull-to-refresh stays off for the fragment's lifetime. Load-more stays off until a page
        // reports that more rows exist.
        refreshLayout.setEnabled(false);
        refreshLayout.setLoadMoreEnable(false);
    }

    @Override
    public void onClick(View view) {
        int vid = view.getId();
        // The left text acts like the hardware back button. The right text hides the keyboard and
        // passes this fragment's arguments to the activity, if the activity implements
        // InvitationCallback.
        if (vid == R.id.btn_left_text) {
            handleBackPress();
        } else if (vid == R.id.btn_right_text) {
            UiUtils.hideKeyboard(BinderAppDelegate.getAppContext(), view);
            if (getActivity() instanceof InvitationActivity.InvitationCallback) {
                ((InvitationActivity.InvitationCallback) getActivity()).onFragmentAction(getArguments());
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // inviteType is read here so it is ready before provideActionBar and showData check invite
        // mode.
        inviteType = readInviteType();
        BusProvider.getBus().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        BusProvider.getBus().unregister(this);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Taps are ignored while a progress indicator is showing.
        if (ProgressHelper.isShowing()) {
            Log.w(TAG, "data is loading, can not click item.");
            return;
        }

        Object clicked = l.getAdapter().getItem(position);
        // Any row object that is not a SortableItem is ignored.
        if (!(clicked instanceof SortableItem)) return;

        SortableItem<?> item = (SortableItem<?>) clicked;
        // type 5 is an org unit, which opens as a sub-directory
        if (item.getType() == 5) {
            openGroup(item);
        } else if (isInviteMode()) {
            toggleSelection(item);
        } else if (isStartDirectMessage()) {
            startDirectChat(item);
        } else if (isSelectCallee()) {
            showPhoneMenu(item, v);
        } else {
            openMemberProfile(item);
        }
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////
    // from ContactSelectListener
    @Override
    public void selectItem(SortableItem item) {
        // The presenter calls this when a bus request with id 104 arrives. Only in invite mode
        // does it redraw the checked states.
        if (inviteType != 0 && adapter != null) adapter.notifyDataSetChanged();
    }

    @Override
    public void startCall(Contact peer) {
        MeetError err = MeetManager.getInstance().checkMeetPreconditions(null);
        // When the meeting preconditions return an error, the call is silently not started.
        if (err != null) {
            return;
        }
        Bundle args = new Bundle();
        args.putParcelable("call_peer_user", new User(peer));
        Navigator.navigateToAudioCall(getContext(), null, args);
    }

    @Override
    public ActionBarCallback provideActionBar(final boolean isRootView) {
        return new ActionBarCallback() {
            @Override
            public void attachActionBar(ActionBarView actionbar) {
                // The reference is kept so later showData calls can retitle the bar.
                DirectoryFragment.this.actionBar = actionbar;
                actionbar.setLeftBackText(R.string.Back);
                // A null title shows Invite in invite mode, or Business Directory otherwise, until
                // the first page supplies its own title.
                updateTitle(null, isRootView);
                // The right button is kept only in invite mode, where onClick hands the arguments
                // to the activity.
                if (!isInviteMode()) {
                    actionbar.hideRight();
                }
            }
        };
    }

    /**
     * Invite mode overrides any page title. Otherwise a title like "Sales" is shown as is, and a
     * null or empty title falls back to Business Directory.
     */
    protected void updateTitle(String title, boolean isRoot) {
        if (actionBar != null) {
            if (isInviteMode()) {
                actionBar.setTitle(R.string.Invite);
            } else if (TextUtils.isEmpty(title)) {
                actionBar.setTitle(R.string.Business_Directory);
            } else {
                actionBar.setTitle(title);
            }
        }
    }

    private boolean isInviteMode() {
        return (inviteType != 0);
    }

    @Override
    public boolean handleBackPress() {
        // Back is always consumed. The presenter decides whether to pop one of its pages or call
        // goBack to leave the screen.
        if (presenter != null)
            presenter.onBack();
        return true;
    }

    @Override
    public void goBack() {
        // When nested in a StackFragment, the fragment pops itself from that stack; otherwise it
        // pops from the activity.
        Fragment fragment = getParentFragment();
        if (fragment instanceof StackFragment) {
            ((StackFragment)fragment).popFragment();
        } else {
            UiUtils2.popFragment(getActivity());
        }
    }

    private void openMemberProfile(SortableItem<?> item) {
        Contact contact = item.getUser();
        // Items with no user do nothing.
        if (contact != null) {
            Bundle args = new Bundle();
            EntityVO entity = new EntityVO();
            entity.setObjectId(contact.getObjectId());
            entity.setItemId(contact.getItemId());
            // Only the object id and item id are passed, wrapped with Parceler under "vo". The
            // profile is told not to offer removing the contact.
            args.putParcelable("vo", Parcels.wrap(entity));
            args.putBoolean("show_remove_from_contacts", false);
            if (listener != null) {
                listener.accept(args);
            } else {
                // With no listener, ContactProfileFragment opens in the activity class that
                // Navigator returns, under the tag member_profile_fragment.
                UiUtils2.startActivityWithTag(getActivity(), Navigator.getActivityClass(8), ContactProfileFragment.class.getName(), args, "member_profile_fragment");
            }
        }
    }

    private int readInviteType() {
        // With no arguments or no invite_type key, this returns 0, which means not invite mode.
        return (getArguments() != null) ? getArguments().getInt("invite_type", 0) : 0;
    }

    private void toggleSelection(SortableItem<?> item) {
        // The checked flag is flipped first, so the presenter is told the new state. The presenter
        // then posts a select or deselect request on the bus.
        toggleChecked(item);
        if (presenter != null) {
            if (item.isChecked()) {
                presenter.selectItem(item);
            } else {
                presenter.deselectItem(item);
            }
        }
    }

    private void toggleChecked(SortableItem<?> child) {
        if (adapter != null && child != null) {
            boolean checked = child.isChecked();
            child.setChecked(!checked);
            adapter.notifyDataSetChanged();
        }
    }

    private void openGroup(SortableItem<?> group) {
        // Load-more is turned off while the sub-directory loads; showData sets it again from the
        // new page.
        refreshLayout.setLoadMoreEnable(false);

        if (presenter != null) {
            presenter.openGroup(group);
        }
    }

    @Override
    public void showData(ListState info, boolean isRoot) {
        // A null state leaves the list, title and search box unchanged.
        if (info == null) return;

        if (adapter != null) {
            // The list is cleared and refilled from the page's full data each time, because the
            // presenter appends each batch to the page before calling this.
            adapter.clear();
            List<SortableItem<?>> contacts = info.getListData();
            // In callee mode only items with a mobile, work or extension number are kept. For
            // example, an item with only a work number stays, and one with none is dropped.
            if (isSelectCallee()) {
                List<SortableItem<?>> list = new ArrayList<>();
                for (SortableItem item : contacts) {
                    if (!TextUtils.isEmpty(item.getPhone()) || !TextUtils.isEmpty(item.getWorkPhoneNumber()) || !TextUtils.isEmpty(item.getExtensionPhoneNumber())) {
                        list.add(item);
                    }
                }
                adapter.addAll(list);
            } else {
                adapter.addAll(contacts);
            }

            // Local sorting is turned on only when the page requests it.
            if (info.isSorting()) {
                adapter.sortItems();
                adapter.setSortEnabled(true);
            } else {
                adapter.setSortEnabled(false);
            }
            // Rows are selectable only in invite mode.
            adapter.setItemSelectable(isInviteMode());
            adapter.notifyDataSetChanged();
        }
        if (refreshLayout != null) {
            refreshLayout.setLoadMoreEnable(info.isLoadMoreEnable());
            // The load-more spinner is stopped, and load-more is enabled only if the page says
            // more rows may exist.
            refreshLayout.setLoading(false);
        }

        updateTitle(info.getTitle(), isRoot);
        // Rewriting the box restores a page's keywords when returning to it. Setting empty text
        // also fires the watcher's clearSearch, which does nothing unless the page on top is a
        // search page.
        setSearchText(info.getKeywords());
    }

    @Override
    public void onContactSelected(SortableItem contact) {
        // The presenter starts a call only when the item wraps a Contact.
        if (presenter != null) {
            presenter.callContact(contact);
        }
    }

    private void setSearchText(String keywords) {
        if (searchEdit != null) {
            searchEdit.setText(keywords);
        }
    }

    private boolean isStartDirectMessage() {
        // Defaults to false when there are no arguments or the key is absent.
        return (getArguments() != null) ? getArguments().getBoolean("start_direct_message", false) : false;
    }

    private void startDirectChat(SortableItem item) {
        Contact user = item.getUser();
        if (user != null) {
            Bundle arg = new Bundle();
            EntityVO entityVO = new EntityVO();
            entityVO.setObjectId(user.getObjectId());
            entityVO.setItemId(user.getItemId());
            arg.putParcelable("vo", Parcels.wrap(entityVO));
            // The chat screen gets the member's object and item ids under "vo", under the tag
            // start_chat_fragment.
            UiUtils2.showFragmentWithTag(getActivity(), StartChatFragment.class, arg, false,"start_chat_fragment");
        }
    }

    private boolean isSelectCallee() {
        return (getArguments() != null) ? getArguments().getBoolean("select_callee", false) : false;
    }

    private void showPhoneMenu(SortableItem item, View view) {
        if (item == null) return;
        String mobilePhone = item.getPhone();
        String workPhone = item.getWorkPhoneNumber();
        String extPhone = item.getExtensionPhoneNumber();
        List<String> phoneList = new ArrayList<>();
        // Duplicates are skipped. If the mobile and work numbers are the same string, only one
        // entry is added, so no menu appears and the mobile number is returned.
        if (!TextUtils.isEmpty(mobilePhone) && !phoneList.contains(mobilePhone)) {
            phoneList.add(mobilePhone);
        }
        if (!TextUtils.isEmpty(workPhone) && !phoneList.contains(workPhone)) {
            phoneList.add(workPhone);
        }
        if (!TextUtils.isEmpty(extPhone) && !phoneList.contains(extPhone)) {
            phoneList.add(extPhone);
        }

        // Two or more distinct numbers show a menu. Otherwise the first non-empty number is
        // returned, in the order mobile, work, extension. If all three are empty, the extension
        // value is passed and the result is cancelled.
        if (phoneList.size() > 1) {
            PopupMenu popupMenu = new PopupMenu(getContext(), view);
            for (String phone : phoneList) {
                popupMenu.getMenu().add(Menu.NONE, Menu.NONE, Menu.NONE, phone);
            }
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    // The menu item's title is the number itself.
                    returnPhoneNumber(menuItem.getTitle().toString());
                    return true;
                }
            });
            popupMenu.show();
        } else if (!StringUtils.isEmpty(mobilePhone)) {
            returnPhoneNumber(mobilePhone);
        } else if (!StringUtils.isEmpty(workPhone)) {
            returnPhoneNumber(workPhone);
        } else {
            returnPhoneNumber(extPhone);
        }
    }

    private void returnPhoneNumber(String phoneNumber) {
        // A non-empty number finishes with RESULT_OK and the number under
        // "selected_contact_number". Otherwise the activity finishes with RESULT_CANCELED and no
        // data.
        if (!TextUtils.isEmpty(phoneNumber)) {
            Intent data = new Intent();
            data.putExtra("selected_contact_number", phoneNumber);
            UiUtils2.setResultAndFinishNoTransition(getActivity(), Activity.RESULT_OK, data);
        } else {
            UiUtils2.setResultAndFinishNoTransition(getActivity(), Activity.RESULT_CANCELED, null);
        }
    }

    /**
     * Lets a host take member profile arguments instead of this fragment starting the profile
     * activity.
     */
    public interface ArgumentsListener {
        void accept(Bundle arguments);
    }
}
