/*
 * Shows the list of recent calls and the screens around it, driven by a presenter through the
 * CallLogView callbacks. The presenter lives from onCreate to onDestroy but holds this view only
 * between onCreateViewLazy and onDestroyView. Lists the presenter pushes go through loadCallLogs.
 * There, a background task resolves each call's peer user; then, on the main thread, the adapter
 * merges the calls, keeps the newest entry per call, sorts them newest first and shows at most 30
 * rows. Taps dial a call once record-audio permission is held, open the dialpad or a callee
 * picker, or open the peer's profile.
 */
package com.belrazo.binder.ui.call.uc.logs;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.Team;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.base.BaseFragment;
import com.belrazo.binder.ui.binderselect.ContactProfileFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.feed.ProfilePage;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.util.ViewRecycler;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.sdk.chat.impl.ChatClientImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.common.model.UserModelHelper;
import com.belrazo.sdk.meet.model.Call;
import com.belrazo.sdk.meet.model.CallModelHelper;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.parceler.Parcels;

import org.apache.commons.lang3.StringUtils;

public class CallLogFragment extends BaseFragment
        implements View.OnClickListener, AdapterView.OnItemClickListener, CallLogView {
    private static final String TAG = CallLogFragment.class.getSimpleName();

    private ListView listView;
    private View retryView;
    private View noCallsView;
    /**
     * callLogListView and listView are looked up by the same id. The first is used for visibility
     * and the context menu, the second for the adapter and item clicks.
     */
    private ListView callLogListView;
    private TextView pickContactButton;
    private CallLogActionBarView actionBarView;
    private CallLogAdapter adapter;
    private CallLogPresenter presenter;
    /**
     * Holds the visibility hint stored by saveVisibleHint. onVisibilityChanged refreshes only when
     * the current hint differs from it.
     */
    private boolean wasVisible;
    private CallLogsListener logsListener;
    /**
     * Holds a call tapped while the record-audio permission was missing, kept until
     * onRequestPermissionsResult sees a grant.
     */
    private Call pendingCall;
    /**
     * set listener which is use for listen the opened profile page.
     * @param callLogsListener : listener that receives the profile page arguments
     */
    public void setCallLogsListener(CallLogsListener callLogsListener) {
        logsListener =  callLogsListener;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presenter is started here, but it gets the view only in onCreateViewLazy and loses it in
        // onDestroyView. That is why view callbacks check for null.
        presenter = new CallLogPresenter2();
        presenter.start(null);
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);

        super.inflateContentLayout(R.layout.fragment_tab_call_logs);

        noCallsView = findViewById(R.id.noRecentCalls);
        retryView = findViewById(R.id.retryUCCall);
        callLogListView = (ListView) findViewById(R.id.calllog_list);
        // Registering this fragment as the context-menu creator makes a long press on a row call
        // onCreateContextMenu below.
        callLogListView.setOnCreateContextMenuListener(this);
        pickContactButton = (TextView) findViewById(R.id.pickAnContact);
        pickContactButton.setOnClickListener(this);

        actionBarView = (CallLogActionBarView) findViewById(R.id.navigation_bar);
        actionBarView.setTitle(R.string.Recents);
        actionBarView.setLeftImage(R.drawable.tel_contacts);
        actionBarView.setRightImage(R.drawable.tel_keypad_top);
        // One listener serves the whole bar; onClick sorts the clicks by button id.
        actionBarView.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.calllog_list);
        adapter = new CallLogAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // Attaching last means any callback the presenter fires at once finds every view field
        // already set.
        presenter.attachView(this);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (adapter == null) {
            super.onCreateContextMenu(menu, v, menuInfo);
            return;
        }
        // The menu info carries the position of the long-pressed row, which is used to check that
        // a call exists there before Remove is offered.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position;
        Call log = adapter.getCallAt(position);
        if (log == null) {
            super.onCreateContextMenu(menu, v, menuInfo);
            return;
        }
        // Group 17 and item 100 are matched again in onContextItemSelected; this is the only item
        // added.
        menu.add(17, 100, 0, R.string.Remove);

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Only the Remove item is handled. The call at the menu's position is handed to the
        // presenter to delete; the adapter is not changed here.
        if (item.getGroupId() == 17 && item.getItemId() == 100) {
            AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

            if (adapter != null) {
                Call log = adapter.getCallAt(menuInfo.position);
                if (presenter != null) {
                    presenter.deleteLog(log);
                }
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Call call = (Call) parent.getItemAtPosition(position);
        // 104: record audio permission request
        if (!UiUtils.checkRecordAudioPermission(getActivity(), this, 104)) {
            pendingCall = call;
        } else if (presenter != null) {
            presenter.dialCall(call);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Nulling the presenter makes the null checks in the click, menu and permission handlers
        // skip their work after destroy.
        if (presenter != null) {
            presenter.destroy();
            presenter = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (presenter != null) {
            // Only the view is dropped; the presenter itself lives on until onDestroy.
            presenter.detachView();
        }
    }

    @Override
    protected void onVisibilityChanged() {
        super.onVisibilityChanged();

        // Example: stored hint false, current hint true, so the list is emptied and the logs are
        // fetched again. Going from true to false does the same. Equal values do nothing.
        if (wasVisible != getUserVisibleHint() && presenter != null) {
            if (adapter != null) {
                adapter.clearCallLogs();
            }

            presenter.refreshLogs();
        }
    }

    @Override
    protected void saveVisibleHint() {
        super.saveVisibleHint();

        wasVisible = getUserVisibleHint();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 104:
                // The pending call is dialed and cleared only when the first result is a grant. An
                // empty result array or a denial leaves it as it is.
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (pendingCall != null) {
                        if (presenter != null) {
                            presenter.dialCall(pendingCall);
                        }
                        pendingCall = null;
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The right image opens the dialpad with no number. The right text empties the list at
        // once and asks the presenter to clear all logs. The left image and the pick button open
        // the two callee pickers, whose results come back to onActivityResult.
        if (id == R.id.btn_right_image) {
            Navigator.navigateToDialpad(getActivity(), null);
        } else if (id == R.id.btn_right_text) {
            if (adapter != null) {
                adapter.clearCallLogs();
            }

            if (presenter != null) {
                presenter.clearAllLogs();
            }
        } else if (id == R.id.btn_left_image) {
            selectCallee();
        } else if (id == R.id.pickAnContact) {
            openContactPicker();
        }
    }

    private void openContactPicker() {
        Navigator.navigateToSelectBelrazoCallee(getContext(), this);
    }

    private void selectCallee() {
        Navigator.navigateToSelectCallee(getContext(), this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 121: select callee request
        if (requestCode == 121) {
            if (resultCode == Activity.RESULT_OK) {
                // Results other than RESULT_OK are ignored.
                handleContactResult(data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void handleContactResult(Intent data) {
        if (data != null) {
            Bundle args = new Bundle();
            // The picker returns the number as selected_contact_number; the dialpad receives it as
            // contact_number.
            args.putString("contact_number", data.getStringExtra("selected_contact_number"));
            Navigator.navigateToDialpad(getActivity(), args);
        }
    }

    @Override
    public void showDisconnectedEmpty() {
        // Empty state: the retry view is hidden, the no-calls message shows with its pick button,
        // the adapter is emptied, and the header is restored with both sides shown. updateAdapter
        // also lands here when a merge leaves the adapter empty.
        retryView.setVisibility(View.GONE);
        noCallsView.setVisibility(View.VISIBLE);
        pickContactButton.setVisibility(View.VISIBLE);
        adapter.clearCallLogs();
        callLogListView.setVisibility(View.GONE);
        actionBarView.showLeftView();
        actionBarView.setRightImage(R.drawable.tel_keypad_top);
    }

    @Override
    public void showConnectFailed() {
        Log.i(TAG, "showRetry");
        // Retry state: the list and empty views are hidden, and both header sides are made
        // invisible so only the title remains.
        retryView.setVisibility(View.VISIBLE);
        noCallsView.setVisibility(View.GONE);
        callLogListView.setVisibility(View.GONE);
        actionBarView.hideLeftView();
        actionBarView.hideRightView();
    }

    @Override
    public void showEmptyCallLogs() {
        // Runs the same steps as showDisconnectedEmpty.
        retryView.setVisibility(View.GONE);
        noCallsView.setVisibility(View.VISIBLE);
        pickContactButton.setVisibility(View.VISIBLE);
        adapter.clearCallLogs();
        callLogListView.setVisibility(View.GONE);
        actionBarView.showLeftView();
        actionBarView.setRightImage(R.drawable.tel_keypad_top);
    }

    @Override
    public void showCallLogs(List<Call> callLogs) {
        // The calls are merged in the background with the progress bar shown, while the list view
        // is switched on at once. When the merge finishes, updateAdapter picks the list or the
        // empty state from the adapter's contents.
        loadCallLogs(callLogs, true);

        showCallLogsView();
    }

    private void showCallLogsView() {
        actionBarView.setLeftImage(R.drawable.tel_contacts);
        retryView.setVisibility(View.GONE);
        noCallsView.setVisibility(View.GONE);
        callLogListView.setVisibility(View.VISIBLE);
        actionBarView.setRightImage(R.drawable.tel_keypad_top);
    }

    /**
     * showLoading is true only for full lists from showCallLogs; added or updated calls merge
     * without the progress bar.
     */
    private void loadCallLogs(final List<Call> callLogs, final boolean showLoading) {
        AsyncTask<List<Call>, Void, Void> task = new AsyncTask<List<Call>, Void, Void>() {
            @Override
            protected void onPreExecute() {
                if (showLoading) {
                    showProgress();
                }
            }

            @Override
            protected Void doInBackground(List<Call>... params) {
                // Peer lookups run on a pool thread, off the main thread.
                return resolvePeers(params);
            }

            protected Void resolvePeers(List<Call>... params) {
                if (params != null && params.length > 0) {
                    // Only the first argument is used; executeOnExecutor below passes exactly one
                    // list.
                    for (Call c : params[0]) {
                        resolvePeer(c);
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // onPostExecute runs on the main thread, so the adapter and the views are touched
                // there.
                updateAdapter(aVoid);
            }

            protected void updateAdapter(Void aVoid) {
                if (adapter != null) {
                    // The merge uses the callLogs captured from loadCallLogs, the same list the
                    // background step resolved.
                    adapter.mergeCallLogs(callLogs);
                    adapter.notifyDataSetChanged();

                    // An adapter that is still empty after merging, for example when an empty list
                    // was passed and nothing was stored, shows the empty state instead of the
                    // list.
                    if (adapter.isEmpty()) {
                        showDisconnectedEmpty();
                    } else {
                        showCallLogsView();
                    }
                }

                if (showLoading) {
                    hideProgress();
                }
            }
        };
        // THREAD_POOL_EXECUTOR lets several loads run at once, so merges may finish in any order.
        // Because mergeCallLogs keeps the entry with the later created time, the result is the
        // same either way when the times differ.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, callLogs);
    }

    @Override
    public void showSipNotConfigured() {
        Log.i(TAG, "showNoUCConfiguration");
        // Shows the same screen as showConnectFailed: the retry view, with both header sides
        // hidden.
        retryView.setVisibility(View.VISIBLE);
        noCallsView.setVisibility(View.GONE);
        callLogListView.setVisibility(View.GONE);
        actionBarView.hideLeftView();
        actionBarView.hideRightView();
    }

    @Override
    public void addCallLogs(List<Call> calls) {
        // Null or empty lists are skipped, so no task starts. Updates go through the same merge as
        // additions, which replaces older copies of the same call.
        if (calls != null && !calls.isEmpty()) {
            loadCallLogs(calls, false);
        }
    }

    @Override
    public void updateCallLogs(List<Call> calls) {
        if (calls != null && !calls.isEmpty()) {
            loadCallLogs(calls, false);
        }
    }

    @Override
    public void removeCallLogs(List<Call> calls) {
        // Removal matches with equals, not with isSame as merging does. It needs no peer lookup,
        // so it runs directly.
        if (adapter != null) {
            adapter.removeCallLogs(calls);
        }
    }

    @Override
    public void callContact(User peer) {
        if (peer == null) {
            Log.w(TAG, "navigateToAudioCall: no peer user");
            return;
        }

        if (MeetManager.getInstance().checkMeetPreconditions(null) != null) {
            // Not ready to call at the moment
            return;
        }

        Log.i(TAG, "navigateToAudioCall: peer={}", peer);
        Bundle args = new Bundle();
        // The peer user travels as a parcelable under call_peer_user; callNumber passes
        // call_peer_number instead.
        args.putParcelable("call_peer_user", peer);
        Navigator.navigateToUCCall(getActivity(), null, args);
    }

    @Override
    public void callNumber(String sipNumber) {
        if (MeetManager.getInstance().checkMeetPreconditions(null) != null) {
            // Not ready to call at the moment
            return;
        }

        Log.i(TAG, "navigateToPBXCall: sipNumber={}", sipNumber);
        Bundle args = new Bundle();
        args.putString("call_peer_number", sipNumber);
        Navigator.navigateToUCCall(getContext(), null, args);
    }

    private void resolvePeer(Call call) {
        // Resolve peer in non-UI thread
        if (!CallModelHelper.isCacheEnabled(call)) {
            String peerUserId = call.getPeerUserId();
            User peer = null;
            if (!TextUtils.isEmpty(peerUserId)) {
                peer = ChatClientImpl.getInstance().getContactWithUserId(peerUserId);
            } else {
                peer = ChatClientImpl.getInstance().getContactWithNumber(call.getPeerSipNumber());
            }
            CallModelHelper.setPeer(call, peer);
        }
    }

    private class CallLogAdapter extends BaseAdapter {
        /**
         * Orders newest first: for created times 200 and 100, compare(200, 100) returns -1, so 200
         * sorts ahead.
         */
        private Comparator<Call> comparator = new Comparator<Call>() {

            @Override
            public int compare(Call arg1, Call arg2) {
                long timestamp1 = arg1.getCreatedTime();
                long timestamp2 = arg2.getCreatedTime();

                return timestamp1 < timestamp2 ? 1 : (timestamp1 > timestamp2 ? -1 : 0);
            }

        };

        /**
         * The backing list is locked on itself in getCallAt and in the merge, remove, clear and
         * sort methods.
         */
        private ArrayList<Call> callLogs;

        public CallLogAdapter() {
            callLogs = new ArrayList<Call>();
        }

        @Override
        public int getCount() {
            int count = callLogs.size();
            // At most 30 rows are shown; entries beyond that stay in the list but are never bound.
            // Example: 45 stored calls give a count of 30.
            return count > 30 ? 30 : count;
        }

        @Override
        public Object getItem(int position) {
            return getCallAt(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so an id changes when the list is re-sorted.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Recycled rows already carry a ViewHolder from createItemView; new rows are built
            // first, and every row is then rebound.
            if (view == null) {
                view = createItemView(parent);
            }
            bindView(view, position);

            return view;
        }

        public Call getCallAt(int position) {
            synchronized (callLogs) {
                // Like ArrayList.get, this throws for a position outside the list.
                return callLogs.get(position);
            }
        }

        public void clearCallLogs() {
            synchronized (callLogs) {
                callLogs.clear();
            }

            // Notifying after the lock is released redraws the list, which is now empty.
            notifyDataSetChanged();
        }

        public void mergeCallLogs(List<Call> calls) {
            if (calls == null) {
                return;
            }

            synchronized (callLogs) {
                for (Call c : calls) {
                    // Remove older entries of the same call
                    boolean found = false;
                    boolean forceMerged = false;
                    Iterator<Call> iterator = callLogs.iterator();
                    while (iterator.hasNext()) {
                        Call item = iterator.next();
                        if (item != null && item.isSame(c)) {
                            found = true;
                            if (item.getCreatedTime() < c.getCreatedTime()) {
                                iterator.remove();
                                forceMerged = true;
                            }
                        }
                    }

                    if (found && !forceMerged) {
                        continue;
                    }

                    callLogs.add(c);
                }

                // Sorting happens once, after all additions; the caller notifies the list view.
                sortCallLogs();
            }
        }

        public void removeCallLogs(List<Call> calls) {
            if (calls == null) {
                return;
            }

            synchronized (callLogs) {
                for (Call c : calls) {
                    // Remove equal calls
                    Iterator<Call> iterator = callLogs.iterator();
                    while (iterator.hasNext()) {
                        Call item = iterator.next();
                        if (item != null && item.equals(c)) {
                            iterator.remove();
                        }
                    }
                }

                // Unlike mergeCallLogs, this notifies the list view itself.
                notifyDataSetChanged();
            }
        }

        private void bindView(View view, int position) {
            Call callLog = getCallAt(position);
            ViewHolder holder = (ViewHolder) view.getTag();
            String peerName = callLog.getPeerName();
            if (!TextUtils.isEmpty(peerName)) {
                holder.nameText.setText(peerName);
            } else {
                holder.nameText.setText(R.string.Unknown);
            }

            // A name counts as available only when it is non-empty and not a phone number, so a
            // name that is just a number gets a label on the second line.
            boolean isNameAvailable = !PhoneNumberUtils.isGlobalPhoneNumber(peerName) && !TextUtils.isEmpty(peerName);
            String number = callLog.getPeerSipNumber();
            String peerUserId = callLog.getPeerUserId();

            User contact = callLog.getPeer();
            holder.contactIcon.setTag(contact);
            holder.contactIcon.setVisibility(contact != null ? View.VISIBLE : View.GONE);
            // Second line: a call with a user id and no number shows nothing. A number matching
            // the contact's extension, work or mobile field shows that field's label when no real
            // name is shown, or the number itself when one is, followed by the time. An unmatched
            // number shows only the time. With no contact, the number is added only beside a real
            // name.
            if (!TextUtils.isEmpty(peerUserId) && TextUtils.isEmpty(number)) {
                holder.timeText.setText("");
            } else if (!TextUtils.isEmpty(number)) {
                if (contact != null) {
                    Contact userObject = UserModelHelper.getUserObject(contact);
                    if (StringUtils.equals(userObject.getExtensionPhoneNumber(), number)) {
                        holder.timeText.setText(String.format("%s, %s",
                                (!isNameAvailable ? BinderAppDelegate.getBrandedString(R.string.Phone_Ext) : number),
                                formatTime(callLog.getCreatedTime())));
                    } else if (StringUtils.equals(userObject.getWorkPhoneNumber(), number)) {
                        holder.timeText.setText(String.format("%s, %s",
                                (!isNameAvailable ? BinderAppDelegate.getBrandedString(R.string.Work_phone) : number),
                                formatTime(callLog.getCreatedTime())));
                    }  else if (StringUtils.equals(userObject.getPhoneNumber(), number)) {
                        holder.timeText.setText(String.format("%s, %s",
                                (!isNameAvailable ? BinderAppDelegate.getBrandedString(R.string.UC_Mobile) : number),
                                formatTime(callLog.getCreatedTime())));
                    } else {
                        holder.timeText.setText(formatTime(callLog.getCreatedTime()));
                    }
                } else  {
                    if (isNameAvailable) {
                        holder.timeText.setText(String.format("%s, %s", number,
                                formatTime(callLog.getCreatedTime())));
                    } else {
                        holder.timeText.setText(formatTime(callLog.getCreatedTime()));
                    }
                }
            } else {
                holder.timeText.setText(formatTime(callLog.getCreatedTime()));
            }

            // INVISIBLE keeps the icon's space, so rows line up whether or not a call is outgoing.
            if (callLog.isOutgoing()) {
                holder.callTypeIcon.setVisibility(View.VISIBLE);
            } else {
                holder.callTypeIcon.setVisibility(View.INVISIBLE);
            }
            if (callLog.isMissedIncomingCall()) {
                // Both colors are set on every bind because rows are recycled and would otherwise
                // keep the red of a missed call.
                holder.nameText.setTextColor(Color.RED);
            } else {
                holder.nameText.setTextColor(Color.BLACK);
            }
        }

        private String formatTime(long timeStamp) {
            // Today's calls show a 12-hour time with AM/PM; older ones show a numeric date with
            // the year.
            if (DateUtils.isToday(timeStamp)) {
                return DateUtils.formatDateTime(getContext(),
                        timeStamp, DateUtils.FORMAT_CAP_AMPM | DateUtils.FORMAT_12HOUR | DateUtils.FORMAT_SHOW_TIME);
            } else {
                return DateUtils.formatDateTime(getContext(),
                        timeStamp, DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
            }
        }

        private void sortCallLogs() {
            synchronized (callLogs) {
                Collections.sort(callLogs, comparator);
            }
        }

        /**
         * Private helper method used to create a new row view from the
         * calllog_item layout.
         *
         * @param parent
         *            The parent of the view to be made.
         */
        private View createItemView(ViewGroup parent) {
            // Creating a layout inflater to inflate the view we made in our
            // xml.
            LayoutInflater inflater = LayoutInflater
                    .from(parent.getContext());

            // Instantiating our views so we can set them later.
            View view = inflater.inflate(R.layout.calllog_item, null);
            // The holder caches the row's four views and is stored in the view's tag for bindView.
            ViewHolder holder = new ViewHolder();

            // Getting references to the row's views
            holder.callTypeIcon = (ImageView) view.findViewById(R.id.iv_outcall);
            holder.nameText = (TextView) view.findViewById(R.id.tv_contactnum);
            holder.timeText = (TextView) view.findViewById(R.id.tv_calltime);
            holder.contactIcon = (ImageView) view.findViewById(R.id.iv_contact_button_type);
            // The listener is created once per row but reads the User from the icon's tag, which
            // bindView sets for the position now shown, so a recycled row opens the right profile.
            holder.contactIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    User contact = (User) view.getTag();
                    if (contact != null) {
                        Contact peer = UserModelHelper.getUserObject(contact);
                        Bundle args = new Bundle();
                        EntityVO value = new EntityVO();
                        value.setObjectId(peer.getObjectId());
                        value.setItemId(peer.getItemId());
                        // The profile gets an EntityVO with the contact's object and item ids,
                        // wrapped with Parceler under the key vo.
                        args.putParcelable("vo", Parcels.wrap(value));

                        // A registered CallLogsListener receives the arguments and no activity is
                        // started. Otherwise a Team opens ProfilePage and any other contact opens
                        // ContactProfileFragment.
                        if (logsListener != null) {
                            logsListener.onProfileArgs(args);
                        } else if (peer instanceof Team) {
                            UiUtils2.startActivityWithTag(getActivity(), Navigator.getActivityClass(8), ProfilePage.class.getName(),
                                    args, "member_profile_fragment");
                        } else {
                            UiUtils2.startActivityWithTag(getActivity(), Navigator.getActivityClass(8), ContactProfileFragment.class.getName(),
                                    args, "member_profile_fragment");
                        }

                    }
                }
            });
            // Pack view with holder
            view.setTag(holder);
            ViewRecycler.trackView(this, view);

            return view;
        }

        private class ViewHolder {
            ImageView callTypeIcon;
            TextView nameText;
            TextView timeText;
            ImageView contactIcon;
        }
    }

    /**
     * Lets a host receive the profile arguments from the contact icon instead of this fragment
     * starting a profile activity.
     */
    public interface CallLogsListener {
        void onProfileArgs(Bundle args);
    }
}
