/*
 * Shows the user's binders as a filterable list, with a category filter overlay, an add menu and a
 * network indicator in the header. onCreate builds the presenter and list adapter before
 * onViewCreated wires the views and attaches the fragment to the presenter, so the view callbacks
 * (showBinders, showUpdatedBinders and the rest) always find an adapter and list. A
 * DataSetObserver on the adapter reruns updateFilterUi after each change, so the header logo,
 * label and dropdown arrow follow the list contents. The filter opens in two steps: a header click
 * asks the presenter, showCategories fills and shows the overlay, and onFilterItemSelected applies
 * the choice. selectedCategory, selectedBoardId and binderToLeave carry state between these
 * callbacks and the confirm dialog.
 */
package com.belrazo.binder.ui.timeline;

import android.database.DataSetObserver;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AbsListView.RecyclerListener;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belrazo.binder.R;
import com.belrazo.binder.callback.MeetUiSettings;
import com.belrazo.binder.model.entity.Category2;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.viewmodel.InviteesVO;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.base.PresenterFragment;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.calendar.JoinMeetFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.common.ProgressHelper;
import com.belrazo.binder.ui.contacts.ContactsFragment2;
import com.belrazo.binder.ui.conversation.settings.ConversationSettingsFragment;
import com.belrazo.binder.ui.conversation.settings.ConversationSettingsFragment2;
import com.belrazo.binder.ui.conversation.settings.BinderSettingsFragment;
import com.belrazo.binder.ui.feature2.FeatureFlags;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.notification.NotificationUtils;
import com.belrazo.binder.ui.timeline.filter.TimelineFilterAdapter;
import com.belrazo.binder.ui.util.BinderUiUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.ProductionLogSender;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.util.ViewRecycler;
import com.belrazo.binder.ui.vo.UserBinderViewItem;
import com.belrazo.util.Log;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.parceler.Parcels;

import app.state.FragmentStateHelper;
import uk.co.chrisjenx.calligraphy.CalligraphyUtils;

/**
 * a list fragment to display all the binders/chat
 *
 */
public class TimelineFragment extends PresenterFragment<TimelinePresenter>
        implements OnClickListener, OnLongClickListener, OnItemClickListener, TimelineListAdapter.BinderActionListener, BinderListView, Observer {

    private static final String TAG = TimelineFragment.class.getSimpleName();

    private ListView listView;
    /**
     * Created in onCreate and set to null in onDestroy, which is why most methods check it for
     * null first.
     */
    private TimelineListAdapter adapter;
    // The binder the open leave/delete confirm dialog is about.
    private Userboard binderToLeave;
    /**
     * Kept in a field so onDestroy can unregister the same instance that onCreate registered.
     */
    private DataSetObserver dataSetObserver;

    /**
     * Set by selectBoard on tablets and applied again in onViewCreated, so the highlighted row
     * survives a rebuilt view.
     */
    public String selectedBoardId;

    private TextView filterText;

    private View headerView;
    private ViewFlipper networkFlipper;
    private ImageView logoImage;

    private ImageButton createConversationButton;
    private ImageButton globalSearchButton;

    private ListView filterListView;
    /**
     * Receives per-category counts in showBinders and showCategories, and the category rows each
     * time the overlay opens.
     */
    private TimelineFilterAdapter filterAdapter;
    /**
     * Overlay that holds filterListView; its visibility is the open or closed state of the filter,
     * read by onClick, showCategories and updateDropdownArrow.
     */
    private ViewGroup filterLayout;

    private ImageView dropdownIcon;

    /**
     * Built on the first showAddMenu call and reused afterwards; each of its items dismisses it in
     * onClick before acting.
     */
    private PopupWindow addMenuPopup;

    private View emptyView;

    private Handler handler = new Handler();

    /**
     * Starts at the filter's "all" item and is replaced on every filter choice; it labels the
     * header for filter type 3 and marks the current row when the overlay reopens.
     */
    private Category2 selectedCategory = TimelineFilterAdapter.allItem;

    //for no network warning
    private int lastConnectionStatus = 0;

    /**
     * Returns whatever the adapter reports as its first available binder, not the one in
     * selectedBoardId; null when there is no adapter.
     */
    public Userboard getSelectedBinder() {
        if (adapter == null) {
            return null;
        }

        return adapter.getFirstAvailableBinder();
    }

    /**
     * Tablet only; on phones this returns at once. An id the adapter cannot find changes nothing.
     */
    public void selectBoard(String boardId) {
        if (!UiUtils.isTablet(getActivity())) {
            return;
        }
        if (adapter != null) {
            Userboard board = adapter.findBinderById(boardId);
            final int pos = adapter.indexOf(board);
            if (board != null) {
                //the adapter information isn't updated, it seems we need wait a while
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listView != null) {
                            if (pos >= listView.getFirstVisiblePosition() &&
                                    pos <= listView.getLastVisiblePosition()) {
                                listView.setItemChecked(pos, true);
                            } else
                                listView.setSelection(pos);
                        }
                    }
                });
                // The id is kept here for onViewCreated and is also given to the adapter, then a
                // redraw is forced so the new selection shows.
                selectedBoardId = boardId;
                adapter.setSelectedBinderId(boardId);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void showInvitees(InviteesVO invitees) {
        // Prompts the user to leave a message for the host, handing the invitees to the shared
        // dialog in MainActivity.
        String message = getActivity().getString(R.string.do_you_want_to_leave_a_message_for_the_host);
        MainActivity.showLeaveMessageDialog(getActivity(), message, invitees);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // Restores the state written by FragmentStateHelper.saveInstanceState in onSaveInstanceState, before
        // the presenter and adapters are built.
        FragmentStateHelper.restoreInstanceState(this, savedInstanceState);

        presenter = new BinderListPresenter();
        // The presenter's model type is Void, so null is the only value that can be bound.
        presenter.bindModel(null);
        // The presenter is also passed as BinderInfoProvider, so BinderListPresenter must
        // implement that interface or this cast throws.
        adapter = new TimelineListAdapter(getActivity(), (BinderInfoProvider) presenter, presenter);

        adapter.setActionListener(this);

        // Both callbacks rerun updateFilterUi, so any commit, notify or invalidate on the adapter
        // updates the header.
        dataSetObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                updateFilterUi();
            }

            @Override
            public void onInvalidated() {
                updateFilterUi();
            }
        };
        adapter.registerDataSetObserver(dataSetObserver);

        filterAdapter = new TimelineFilterAdapter(getActivity());

        Log.d(TAG, "onCreate done");
    }

    @Override
    public void onDestroy() {
        // The observer is removed and tracked views are recycled before the adapter is dropped;
        // afterwards the null-guarded callbacks do nothing.
        super.onDestroy();
        if (adapter != null) {
            adapter.unregisterDataSetObserver(dataSetObserver);
            ViewRecycler.recycleTrackedViews(adapter);
            adapter = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is a field of the base class, not of this fragment.
        rootView = inflater.inflate(R.layout.fragment_timeline_list, container, false);
        return rootView;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Needs onCreate to have run first, because it reads adapter and selectedCategory and
        // attaches the view to presenter.
        super.onViewCreated(view, savedInstanceState);

        headerView = view.findViewById(R.id.header_view);
        if (BrandingManager.getInstance().isNavbarCustomized()) {
            // The layout background is cleared first, so only the brand navigation color remains.
            headerView.setBackgroundDrawable(null);
            headerView.setBackgroundColor(BrandingManager.getInstance().getNavBgColor());
        }

        logoImage = (ImageView) view.findViewById(R.id.iv_logo);

        networkFlipper = (ViewFlipper) view.findViewById(R.id.flipper_network);
        // Child 2 is the one showConnectionStatus picks for status 1, so the indicator starts in
        // that state.
        networkFlipper.setDisplayedChild(2);

        ImageView ivNetworkIndicator = (ImageView) view.findViewById(R.id.iv_network_indicator);
        if (ivNetworkIndicator != null) {
            ivNetworkIndicator.setOnLongClickListener(this);
        }

        createConversationButton = (ImageButton) view.findViewById(R.id.create_conversation_button);
        createConversationButton.setOnLongClickListener(this);
        createConversationButton.setOnClickListener(this);

        globalSearchButton = (ImageButton) view.findViewById(R.id.global_search_button);
        // Hidden in two-pane layouts, shown otherwise.
        globalSearchButton.setVisibility(UiUtils.isTwoPanes(getContext()) ? View.GONE : View.VISIBLE);
        globalSearchButton.setOnClickListener(this);

        filterText = (TextView) view.findViewById(R.id.binder_filter);
        CalligraphyUtils.applyFontToTextView(getActivity(), filterText, "fonts/ProximaNova-Bold.otf");
        filterText.setOnClickListener(this);
        if (adapter != null) {
            // Restores the header label for the adapter's current filter using the same
            // type-to-label mapping that onFilterItemSelected writes; type 3 uses the category
            // name, or the default-category text for the default category.
            switch (adapter.getFilterType()) {
                case 0:
                    filterText.setText(R.string.All);
                    break;
                case 1:
                    filterText.setText(R.string.Favorites);
                    break;
                case 2:
                    filterText.setText(R.string.Unread);
                    break;
                case 3:
                    if (selectedCategory != null) {
                        if (selectedCategory.isDefaultCategory()) {
                            filterText.setText(R.string.Default_Category);
                        } else {
                            filterText.setText(selectedCategory.getName());
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        dropdownIcon = (ImageView) view.findViewById(R.id.iv_binder_dropdown);
        dropdownIcon.setOnClickListener(this);

        //binder filter list view
        filterListView = (ListView) view.findViewById(R.id.filter_list);
        filterListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onFilterItemSelected(parent, view, position, id);
            }
        });

        filterLayout = (ViewGroup) view.findViewById(R.id.filter_layout);
        // A tap on the overlay closes it, detaches its adapter and turns the arrow back by 180
        // degrees.
        filterLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                filterLayout.setVisibility(View.GONE);
                filterListView.setAdapter(null);
                if (dropdownIcon != null) {
                    dropdownIcon.animate().rotationBy(-180).start();
                }
            }
        });

        listView = (ListView) view.findViewById(android.R.id.list);
        emptyView = view.findViewById(R.id.empty);

        listView.setOnCreateContextMenuListener(this);
        listView.setRecyclerListener(new RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
            }
        });
        listView.setSelector(R.drawable.time_line_list_selector);
        listView.setOnItemClickListener(this);
        // While a scroll is in progress the adapter is flagged as scrolling; when scrolling
        // becomes idle the flag is cleared and notifyDataSetChanged redraws the visible rows
        // without it.
        listView.setOnScrollListener(new OnScrollListener() {
            private int lastScrollState;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                lastScrollState = scrollState;

                if (lastScrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                    adapter.setScrolling(false);
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.setScrolling(true);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }

        });

        listView.setAdapter(adapter);

        if (UiUtils.isTablet(getActivity())) {
        }

        // Attached only after listView exists, because showBinders calls listView.setEmptyView.
        if (presenter != null) {
            presenter.attachView(this);
        }

        // Runs once the views are found, since it writes to filterText and dropdownIcon.
        updateFilterUi();

        if (UiUtils.isTablet(getActivity()) &&
                selectedBoardId != null) {
            adapter.setSelectedBinderId(selectedBoardId);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
        if (listView != null && adapter != null) {
            AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
            int position = info.position;

            Userboard binder = adapter.getItem(position);
            if (binder != null && !binder.isPending() && binder.getAccessType() != 10) {
                menu.setHeaderTitle(BinderUiUtils.getUserBinderTitle(binder));
                if (binder.getFeedUnreadCount() > 0) {
                    menu.add(16, 3, 0, R.string.Mark_As_Read);
                }
                // Each title reflects the current state, and handleContextMenuItem sends the
                // opposite value.
                menu.add(16, 5, 0, binder.isFavorite() ? R.string.Unfavorite : R.string.Favorite);
                menu.add(16, 6, 0, binder.isNotificationOff()
                        ? R.string.notification_on : R.string.notification_off);
                menu.add(16, 4, 0, R.string.Settings);
            } else {
                super.onCreateContextMenu(menu, v, menuInfo);
            }
        } else {
            super.onCreateContextMenu(menu, v, menuInfo);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restoreInstanceState call in onCreate.
        FragmentStateHelper.saveInstanceState(this, outState);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Only group-16 items are handled here; super is still called for every item and its
        // result is returned.
        if (item.getGroupId() == 16) {
            handleContextMenuItem(item);
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
    }

    @Override
    public void showBinders(List<Userboard> items) {
        if (filterAdapter != null) {
            filterAdapter.updateCounts(items);
        }

        if (adapter != null) {
            // With notify-on-change off, clear and addAll do not each trigger a redraw.
            adapter.setNotifyOnChange(false);
            adapter.clear();
            adapter.addAll(items);
            adapter.commitChanges();
        }
        listView.setEmptyView(emptyView);
    }

    @Override
    public void showCreatedBinders(List<Userboard> items) {
        if (adapter != null && items != null && !items.isEmpty()) {
            adapter.setNotifyOnChange(false);
            adapter.addAll(items);
            adapter.commitChanges();
        }
    }

    @Override
    public void showUpdatedBinders(List<Userboard> items) {
        if (adapter != null) {
            if (items != null && !items.isEmpty()) {
                adapter.setNotifyOnChange(false);

                for (Userboard item : items) {
                    adapter.remove(item); //avoid duplicated item in the case of addAll
                }
                adapter.addAll(items);
            }
            adapter.commitChanges();
        }
    }

    @Override
    public void showDeletedBinders(List<Userboard> items) {
        if (adapter != null && items != null && !items.isEmpty()) {
            adapter.setNotifyOnChange(false);

            for (Userboard item : items) {
                adapter.remove(item);
            }

            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (adapter != null) {
            Userboard userBinder = adapter.getItem(position);
            if (presenter != null) {
                presenter.selectBinder(userBinder);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.create_conversation_button) {
            showAddMenu(v);
        } else if (id == R.id.iv_binder_dropdown || id == R.id.binder_filter) {
            // An open overlay is closed here directly. Otherwise the presenter is asked, and
            // opening happens in showCategories(List).
            if (filterLayout != null && filterLayout.getVisibility() == View.VISIBLE) {
                filterLayout.setVisibility(View.GONE);
                updateFilterUi();
            } else {
                presenter.toggleBinderFilter();
            }
        } else if (id == R.id.global_search_button) {
            Navigator.navigateToGlobalSearch(getActivity());
        } else if (id == R.id.item_add_group_conversation) {
            addMenuPopup.dismiss();
            startGroupConversation();
        } else if (id == R.id.item_add_direct_message) {
            addMenuPopup.dismiss();
            startDirectMessage();
        } else if (id == R.id.item_meet_now) {
            addMenuPopup.dismiss();
            startMeetNow();
        }
    }

    @Override
    public void update(Observable observable, Object data) {
    }

    @Override
    public boolean onLongClick(View v) {
        int id = v.getId();
        boolean handled = false;
        if (id == R.id.create_conversation_button || id == R.id.iv_network_indicator) {
            sendProductionLogs();
            handled = true;
        }
        return handled;
    }

    @Override
    public void showAcceptedBinder(Userboard userBinder) {
        if (MeetUiSettings.getOpenChatEventListener() != null &&
                userBinder != null) {
            final Bundle args = new Bundle();

            if (UiUtils.isTablet(getActivity()) &&
                    TextUtils.equals(userBinder.getItemId(), selectedBoardId)) {
                args.putInt("@BELRAZO_BINDER_TARGET_VIEW@", -1);
            } else {
                args.putInt("@BELRAZO_BINDER_TARGET_VIEW@", 0);
            }

            UserBinderViewItem vo = new UserBinderViewItem();
            vo.fromUserBinder(userBinder);
            args.putParcelable("UserBinderVO", Parcels.wrap(vo));

            MeetUiSettings.getOpenChatEventListener().onBundleCallback(userBinder.getItemId(), args);
        }
    }

    @Override
    public void showMeetBinder(Userboard meet) {
    }

    @Override
    public void showBinderSettings(Userboard userBinder) {
        Bundle args = BinderSettingsFragment.createArguments(userBinder);
        if (userBinder.isConversation()) {
            UiUtils2.startActivityWithTag(getActivity(), Navigator.getActivityClass(8),
                    ConversationSettingsFragment2.class.getName(), args, "conversation_settings");
        } else {
            UiUtils2.startActivityWithTag(getActivity(), Navigator.getActivityClass(8),
                    ConversationSettingsFragment.class.getName(), args, "binder_settings");
        }
    }

    /**
     * For AlertDialogFragment.onPositive()
     */
    @Override
    public void onPositive(AlertDialogFragment dialog) {
        // Acts only for the delete dialog's tag while a binder is pending, then clears it so a
        // repeated callback cannot leave twice.
        if ("delete_confirm_dlg".equals(dialog.getTag()) && binderToLeave != null) {
            presenter.leaveBinder(binderToLeave);
            binderToLeave = null;
        }
    }

    @Override
    public void onNegative(AlertDialogFragment dialog) {
        // Clears the pending binder whatever the dialog's tag.
        binderToLeave = null;
    }

    /**
     * For BinderListView#showConnectionStatus()
     */
    @Override
    public void showConnectionStatus(int connectionStatus) {
        switch (connectionStatus) {
            case 1:
                networkFlipper.setDisplayedChild(2);
                lastConnectionStatus = 1;
                break;
            case 2:
                networkFlipper.setDisplayedChild(1);
                if (lastConnectionStatus != 2 &&
                        FeatureFlags.getInstance().isEnabled(R.bool.enable_no_network_warning)) {
                    MXAlertDialog.showMessage(getContext(), getString(R.string.no_network_warning), null);
                }
                lastConnectionStatus = 2;
                break;
            case 3:
                networkFlipper.setDisplayedChild(0);
                break;
            default:
                break;
        }
    }


    /**
     * Each case reads the row position from the item's menu info and takes that binder from the
     * adapter. Ids 0 and 1 open the leave/delete confirmation; the others call the matching
     * presenter action.
     */
    private void handleContextMenuItem(MenuItem item) {
        AdapterContextMenuInfo info;
        switch (item.getItemId()) {
            case 0: //leave
            case 1: //delete
                info = (AdapterContextMenuInfo) item.getMenuInfo();
                if (adapter != null) {
                    Userboard binder = adapter.getItem(info.position);
                    showDeleteConfirmDialog(binder);
                }
                break;
            case 3: //mark as read
                info = (AdapterContextMenuInfo) item.getMenuInfo();
                if (adapter != null) {
                    Userboard binder = adapter.getItem(info.position);
                    if (presenter != null) {
                        // After marking read, the binder's system notification is removed as well.
                        presenter.markAsRead(binder);
                        // cancel notification
                        NotificationUtils.cancelBinderNotification(binder.getItemId());
                    }
                }
                break;
            case 4: //settings
                info = (AdapterContextMenuInfo) item.getMenuInfo();
                if (adapter != null) {
                    Userboard binder = adapter.getItem(info.position);
                    if (presenter != null) {
                        presenter.showSettings(binder);
                    }
                }
                break;
            case 5: //fav/unfav
                info = (AdapterContextMenuInfo) item.getMenuInfo();
                if (adapter != null) {
                    Userboard binder = adapter.getItem(info.position);
                    if (presenter != null) {
                        presenter.setBinderFavorite(binder, !binder.isFavorite());
                    }
                }
                break;
            case 6: //on /off notification
                info = (AdapterContextMenuInfo) item.getMenuInfo();
                if (adapter != null) {
                    Userboard binder = adapter.getItem(info.position);
                    if (presenter != null) {
                        presenter.setBinderNotification(binder, !binder.isNotificationOff());
                    }
                }
                break;
            default:
                break;
        }
    }

    private void showDeleteConfirmDialog(Userboard binder) {
        // Stored before the dialog opens so onPositive knows which binder to leave.
        binderToLeave = binder;
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        int btnTextResId = 0;

        String message;
        // Owners get delete wording and a Delete button, others get leave wording and a Leave
        // button; only a positive button is set, with this fragment as its listener.
        if (binder.isOwner()) {
            message = BinderAppDelegate.getBrandedString(R.string.This_chat_will_be_ended_and_the_history_will_be_permanently_deleted_for_all_members_Do_you_want_to_continue);
            btnTextResId = R.string.Delete;
        } else {
            message = BinderAppDelegate.getBrandedString(R.string.Do_you_want_to_leave_chat);
            btnTextResId = R.string.Leave;
        }
        builder.setMessage(message);
        builder.setPositiveButtonRes(btnTextResId, this);
        AlertDialogFragment dlg = builder.create();

        // This tag is the one onPositive checks.
        dlg.show(getFragmentManager(), "delete_confirm_dlg");
    }

    @Override
    public void showCategories(List<Category2> categories) {
        if (adapter == null) {
            Log.e(TAG, "binderFilterPressed(), adapter is null");
            return;
        }

        if (filterLayout != null) {
            if (filterLayout.getVisibility() == View.GONE) {
                if (filterAdapter != null) {
                    if (adapter.getFilteredBinders() != null) {
                        filterAdapter.updateCounts(adapter.getFilteredBinders());
                    } else {
                        filterAdapter.updateCounts(adapter.getBinders());
                    }
                    filterAdapter.setSelectedCategory(selectedCategory);
                    filterAdapter.addAll(categories);
                }
                filterListView.setAdapter(filterAdapter);
                filterLayout.setVisibility(View.VISIBLE);
            } else {
                filterLayout.setVisibility(View.GONE);
            }

        }
        updateFilterUi();
    }

    private void onFilterItemSelected(AdapterView<?> parent, View view, int position,
                                      long id) {
        if (filterLayout != null) {
            filterLayout.setVisibility(View.GONE);
        }
        Category2 category = (Category2) parent.getItemAtPosition(position);
        selectedCategory = category;
        int itemType = parent.getAdapter().getItemViewType(position);
        switch (itemType) {
            case 0:
                filterText.setText(R.string.All);
                adapter.setFilterType(0);
                break;
            case 1:
                filterText.setText(R.string.Favorites);
                adapter.setFilterType(1);
                break;
            case 2:
                filterText.setText(R.string.Unread);
                adapter.setFilterType(2);
                break;
            case 3:
            case 4:
            case 6:
                selectCategory(category);
                filterText.setText(category.getName());
                adapter.setFilterType(3);
                break;
            case 5:
                selectCategory(category);
                filterText.setText(R.string.Default_Category);
                adapter.setFilterType(3);
                break;
            default:
                break;
        }
        updateFilterUi();
    }

    private void selectCategory(Category2 category) {
        selectedCategory = category;
        adapter.setUserCategory(category);
    }

    /**
     * An empty adapter with filter 0 shows a blank label with the logo and no dropdown. An empty
     * adapter with another filter keeps its label but still hides the dropdown. A non-empty
     * adapter shows the dropdown, and "All" when the filter is 0. The label is clickable only
     * while the dropdown shows.
     */
    private void updateFilterUi() {
        int filterType = adapter.getFilterType();
        boolean bShowDropdown = false;
        boolean bShowLogo = false;
        if (adapter == null || adapter.isEmpty()) {
            if (filterType == 0) {
                filterText.setText("");
                bShowLogo = true;
            }
        } else {
            bShowDropdown = true;
            if (filterType == 0) {
                filterText.setText(R.string.All);
            }
        }
        filterText.setClickable(bShowDropdown);

        if (bShowLogo) {
            filterText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_belrazo_logo_gray, 0, 0, 0);
        } else {
            filterText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        dropdownIcon.setVisibility(bShowDropdown ? View.VISIBLE : View.GONE);

        if (bShowDropdown) {
            updateDropdownArrow();
        }
    }

    private void updateDropdownArrow() {
        // Sets an absolute rotation of 180 while the overlay is visible and 0 otherwise, which
        // brings the arrow back in line after the relative turn made by the overlay tap.
        boolean isShowing = false;
        if (filterLayout != null) {
            isShowing = (filterLayout.getVisibility() == View.VISIBLE);
        }
        if (dropdownIcon != null) {
            dropdownIcon.setVisibility(View.VISIBLE);
            dropdownIcon.animate().rotation(isShowing ? 180 : 0).start();
        }
    }

    private void sendProductionLogs() {

        // The body lists the branded app name, a fixed version string and build number, the device
        // model and the OS release.
        String productName = BinderAppDelegate.getBrandedString(R.string.belrazo_app_name);
        String productVersion = "4.0.23";
        int productBuildNumber = 171106;
        String osVersion = Build.VERSION.RELEASE;
        String deviceName = Build.MODEL;

        // The timestamp uses the device's default locale and time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss.SSS");
        String subject = "Acme Production Logs At: " +
                formatter.format(System.currentTimeMillis());

        StringBuilder sb = new StringBuilder();
        sb.append(String.format("Product Name: [%s]\n", productName));
        sb.append(String.format("Product Version: [%s]\n", productVersion));
        sb.append(String.format("Product Build Number: [%s]\n", productBuildNumber));
        sb.append(String.format("Device: [%s]\n", deviceName));
        sb.append(String.format("OS Version: [%s]\n", osVersion));

        ProductionLogSender.send(getActivity(), subject, sb.toString());
    }


    @Override
    public void onStartClicked(Userboard meet) {
        MeetManager.getInstance().startScheduledMeet(meet, new MeetManager.MeetStartCallback() {
            @Override
            public void onMeetStarted(String meetId) {
                // navigate to the live meet.
                Bundle args = new Bundle();
                Navigator.navigateToLiveMeet(getContext(), args);
                ProgressHelper.dismiss2();
            }

            @Override
            public void onMeetStartFailed(int errCode, String errMsg) {
                ProgressHelper.dismiss2();
            }
        });

        ProgressHelper.show(getContext());
    }

    @Override
    public void onJoinClicked(Userboard userBinder) {
        // Opens meet settings for the binder and leaves the rest to BinderUiUtils.
        BinderUiUtils.openMeetSettings(getActivity(), userBinder);
    }

    @Override
    public void onReturnClicked(Userboard meet) {
        Log.i(TAG, "onReturnMeet");

        // Leaves the floating meet view.
        UiUtils2.exitFloating();
    }

    /**
     * The popup is built once, as a focusable window, with its three items wired to onClick. The
     * window is dimmed to half alpha each time it is shown, and the dismiss listener sets it back
     * to full.
     */
    private void showAddMenu(View anchor) {
        if (addMenuPopup == null) {

            LayoutInflater inflater = getActivity().getLayoutInflater();
            View popWindowView = inflater.inflate(R.layout.layout_time_line_add_menu, null);

            addMenuPopup = new PopupWindow(popWindowView,
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // A background is set because PopupWindow needs one on older platform versions for
            // outside taps to dismiss it.
            addMenuPopup.setBackgroundDrawable(new ColorDrawable(0));

            View btnGroupConversation = popWindowView.findViewById(R.id.item_add_group_conversation);
            btnGroupConversation.setOnClickListener(this);

            View btnDirectMessage = popWindowView.findViewById(R.id.item_add_direct_message);
            btnDirectMessage.setOnClickListener(this);

            View btnMeetNow = popWindowView.findViewById(R.id.item_meet_now);
            btnMeetNow.setOnClickListener(this);

            addMenuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    UiUtils.setWindowAlpha(getActivity(), 1.0f);
                }
            });
        }

        UiUtils.setWindowAlpha(getActivity(), 0.5f);
        addMenuPopup.showAsDropDown(anchor);
    }


    private void startGroupConversation() {
        Bundle args = new Bundle();
        // Opens navigator activity class 3 with invite type 1.
        args.putInt("invite_type", 1);
        UiUtils2.startActivityWithArgs(getActivity(), Navigator.getActivityClass(3),
                args);
    }

    private void startMeetNow() {
        Bundle args = new Bundle();
        // Opens the join-meet screen in meet type 1 through navigator activity class 8.
        args.putInt(JoinMeetFragment.ARG_MEET_TYPE, 1);
        UiUtils2.startActivityWithTag(getActivity(), Navigator.getActivityClass(8),
                JoinMeetFragment.class.getName(), args, JoinMeetFragment.TAG);
    }

    private void startDirectMessage() {
        Bundle args = new Bundle();
        // The contacts screen receives the direct-message flag together with the user's
        // organization membership and organization name.
        args.putBoolean("start_direct_message", true);
        args.putBoolean("is_org_member", MyProfileInteractorImpl.getInstance().isOrgMember());
        args.putString("org_name", MyProfileInteractorImpl.getInstance().getOrgName());
        UiUtils2.startActivityWithFragmentName(getActivity(),
                Navigator.getActivityClass(8),
                ContactsFragment2.class.getName(), args);
    }
}
