/*
 * Shows the member requests of one binder and lets the user approve or deny them one at a time or
 * all at once. onCreate creates the presenter, starts it with the UserBinderViewItem unwrapped
 * from the arguments and reads the binder title used in row texts; onViewCreated builds the
 * adapter and only then attaches the view, so loaded requests find an adapter to fill. The
 * presenter pushes feeds in through showRequests, appendRequests and refreshRequests, and row
 * buttons or the action-bar menu send feeds back through the presenter. Each row is drawn by
 * ViewHolder.bind from the feed's type and status.
 */
package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.base.ActionBarCallback;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.PresenterFragment;
import com.belrazo.binder.ui.branding.widget.BrandingButton;
import com.belrazo.binder.ui.common.ObjectListAdapter;
import com.belrazo.binder.ui.util.BinderUiUtils;
import com.belrazo.binder.ui.util.FeedTextUtils;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.vo.UserBinderViewItem;
import com.belrazo.binder.ui.widget.ActionBarView;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

import org.apache.commons.lang3.StringUtils;
public class MemberRequestsFragment extends PresenterFragment<MemberRequestsPresenter>
        implements View.OnClickListener, ActionBarProvider, MemberRequestsView {
    /**
     * Holds the Feed objects behind the list; null until onViewCreated, which is why the view
     * callbacks check it.
     */
    private FeedAdapter adapter;
    private ListView feedListView;
    /**
     * Inserted into every row message; kept non-null from onCreate on.
     */
    private String binderName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenter = new MemberRequestsPresenterImpl();

        UserBinderViewItem userBinderViewItem = null;
        Bundle bundle = super.getArguments();
        if (bundle != null) {
            Parcelable parcelable = bundle.getParcelable("UserBinderVO");
            userBinderViewItem = Parcels.unwrap(parcelable);
        }
        // With no arguments or no wrapped item the presenter is never started.
        if (userBinderViewItem != null) {
            presenter.start(userBinderViewItem);
        }
        Binder2 binder = presenter.getBinder();
        binderName = BinderUiUtils.getBinderTitle(binder);
        // An empty string stands in for a missing title so row formatting never receives null.
        if (binderName == null) {
            binderName = "";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_member_requests, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        feedListView = (ListView) view.findViewById(android.R.id.list);
        adapter = new FeedAdapter(getContext());
        feedListView.setAdapter(adapter);

        // Attaching last matters: the presenter loads requests on attach and delivers them to
        // showRequests, which does nothing while the adapter is null.
        presenter.attachView(this);
    }

    @Override
    public ActionBarCallback provideActionBar(boolean isRootView) {
        return new ActionBarCallback() {
            @Override
            public void attachActionBar(ActionBarView actionbar) {
                actionbar.setTitle(R.string.FR_Member_Requests);
                actionbar.setLeftBackText(R.string.Back);
                actionbar.setRightImage(R.drawable.button_more);
            }
        };
    }

    @Override
    public synchronized void showRequests(List<Feed> feeds) {
        if (adapter != null && feeds != null) {
            // Change notifications are off while adding, so the list redraws once at the end
            // instead of per feed. Feeds with any status other than 10 are skipped, e.g. three
            // feeds with statuses 10, 20 and 10 add two rows.
            adapter.setNotifyOnChange(false);
            for (Feed feed : feeds) {
                // 10: request still pending
                if (feed.getStatus() == 10) {
                    adapter.add(feed);
                }
            }
            adapter.setNotifyOnChange(true);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public synchronized void appendRequests(List<Feed> feeds) {
        if (adapter != null) {
            // Unlike showRequests, adds every feed without the status filter; bind then draws
            // approved or rejected ones without buttons.
            adapter.addAll(feeds);
        }
    }

    @Override
    public void closeScreen() {
        UiUtils2.finishWithTransition(getActivity());
    }

    @Override
    public synchronized void refreshRequests(List<Feed> feeds) {
        if (adapter != null) {
            // The passed list is not used; existing rows are redrawn from the Feed objects the
            // adapter already holds.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the ids of the action bar's left text and right image buttons set up in
        // provideActionBar.
        int id = view.getId();
        if (id == R.id.btn_left_text) {
            closeScreen();
        } else if (id == R.id.btn_right_image) {
            showActionMenu(view);
        }
    }

    private void showActionMenu(View v) {
        PopupMenu alert = new PopupMenu(getContext(), v);
        alert.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                // Item id 0 is Approve All and 1 is Deny All, matching the ids used when the items
                // are added below.
                switch (id) {
                case 0:
                    approveAll();
                    break;

                case 1:
                    denyAll();
                    break;
                }
                return false;
            }
        });

        alert.getMenu().add(0, 0, 0, R.string.FR_Approve_All);
        alert.getMenu().add(0, 1, 0, R.string.FR_Deny_All);
        alert.show();
    }

    private synchronized void denyAll() {
        // Collects only rows still at status 10 from the adapter; with no adapter or no pending
        // rows an empty list goes to the presenter, which then does nothing.
        List<Feed> feeds = new ArrayList<Feed>();
        if (adapter != null) {
            int count = adapter.getCount();
            for (int i = 0; i < count; ++i) {
                Feed feed = adapter.getItem(i);
                if (feed != null) {
                    if (feed.getStatus() == 10) {
                        feeds.add(feed);
                    }
                }
            }
        }

        if (presenter != null) {
            presenter.denyAllRequests(feeds);
        }
    }

    private synchronized void approveAll() {
        // Same collection as denyAll, handed to approveAllRequests instead.
        List<Feed> feeds = new ArrayList<Feed>();
        if (adapter != null) {
            int count = adapter.getCount();
            for (int i = 0; i < count; ++i) {
                Feed feed = adapter.getItem(i);
                if (feed != null) {
                    if (feed.getStatus() == 10) {
                        feeds.add(feed);
                    }
                }
            }
        }

        if (presenter != null) {
            presenter.approveAllRequests(feeds);
        }
    }

    /**
     * newView stores a ViewHolder in the row's tag and bindView reads it back, so rows from this
     * adapter always carry one.
     */
    private class FeedAdapter extends ObjectListAdapter<Feed> {
        public FeedAdapter(Context context) {
            super(context);
        }

        @Override
        protected void bindView(View view, Context context, int position) {
            Feed item = getItem(position);
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            viewHolder.bind(item);
        }

        @Override
        protected View newView(Context context, int pos, ViewGroup parent, int flag) {
            ViewHolder viewHolder = new ViewHolder();

            // Inflated with a null parent, so the row is created without attaching to the list.
            View view = LayoutInflater.from(context).inflate(R.layout.item_member_requests, null);
            viewHolder.contentView = (TextView) view.findViewById(R.id.tv_content);
            viewHolder.approveButton = (BrandingButton) view.findViewById(R.id.btn_approve);
            viewHolder.denyButton = (Button) view.findViewById(R.id.btn_deny);

            view.setTag(viewHolder);
            return view;
        }

        private class ViewHolder implements View.OnClickListener {
            TextView contentView;
            BrandingButton approveButton;
            Button denyButton;

            void bind(Feed feed) {
                if (feed == null) {
                    return;
                }

                // effector is the feed's summary name, userNames the affected users joined with ",
                // ", and noticedUserName the owner delegate's display name or an empty string.
                String effector = FeedTextUtils.getFeedSummaryName(feed);
                String userNames = StringUtils.join(FeedTextUtils.getEffectUserFullNames(feed), ", ");
                String noticedUserName = "";
                BinderMember binderMember = feed.getOwnerDelegate();
                if (binderMember != null) {
                    noticedUserName = NameUtils.getMemberDisplayName(binderMember);
                }
                if (StringUtils.isEmpty(noticedUserName)) {
                    noticedUserName = "";
                }
                int actType = feed.getType();
                // status 10: pending, 20: approved, 30: rejected
                switch (actType) {
                // Type 1100 uses the invite strings and 1110 the removal strings; both share the
                // same status branches. Pending texts take three format arguments, approved and
                // rejected texts add noticedUserName as a fourth.
                case 1100:
                    int stat = feed.getStatus();
                    switch (stat) {
                    case 10:
                        contentView.setText(BinderAppDelegate.getFormattedString(
                                R.string.FR_invite_approve_request,
                                new Object[]{effector, userNames, binderName}));
                        approveButton.setVisibility(View.VISIBLE);
                        // The feed rides in the button's tag so onClick knows which request was
                        // pressed; e.g. pressing approve on a type 1100, status 10 row calls
                        // approveRequest with that feed.
                        approveButton.setTag(feed);
                        approveButton.setOnClickListener(this);
                        denyButton.setVisibility(View.VISIBLE);
                        denyButton.setTag(feed);
                        denyButton.setOnClickListener(this);
                        break;
                    case 20:
                        contentView.setText(BinderAppDelegate.getFormattedString(
                                R.string.FR_invite_approved,
                                new Object[]{effector, userNames, binderName, noticedUserName}));
                        approveButton.setVisibility(View.GONE);
                        denyButton.setVisibility(View.GONE);
                        break;
                    case 30:
                        contentView.setText(BinderAppDelegate.getFormattedString(
                                R.string.FR_invite_rejected,
                                new Object[]{effector, userNames, binderName, noticedUserName}));
                        approveButton.setVisibility(View.GONE);
                        denyButton.setVisibility(View.GONE);
                        break;
                    }
                    break;
                case 1110:
                    stat = feed.getStatus();
                    switch (stat) {
                    case 10:
                        contentView.setText(BinderAppDelegate.getFormattedString(
                                R.string.FR_Msg_remove_approval,
                                new Object[]{effector, userNames, binderName}));
                        approveButton.setVisibility(View.VISIBLE);
                        approveButton.setTag(feed);
                        approveButton.setOnClickListener(this);
                        denyButton.setVisibility(View.VISIBLE);
                        denyButton.setTag(feed);
                        denyButton.setOnClickListener(this);
                        break;
                    case 20:
                        contentView.setText(BinderAppDelegate.getFormattedString(
                                R.string.FR_remove_approved,
                                new Object[]{effector, userNames, binderName, noticedUserName}));
                        approveButton.setVisibility(View.GONE);
                        denyButton.setVisibility(View.GONE);
                        break;
                    case 30:
                        contentView.setText(BinderAppDelegate.getFormattedString(
                                R.string.FR_remove_rejected,
                                new Object[]{effector, userNames, binderName, noticedUserName}));
                        approveButton.setVisibility(View.GONE);
                        denyButton.setVisibility(View.GONE);
                        break;
                    }
                    break;
                }
            }

            @Override
            public void onClick(View v) {
                // The same listener serves both buttons, so the button id decides approve or deny.
                int id = v.getId();
                if (id == R.id.btn_approve) {
                    approveRequest((Feed) v.getTag());
                } else if (id == R.id.btn_deny) {
                    denyRequest((Feed) v.getTag());
                }
            }
        }
    }

    /**
     * Guards against a null presenter; the status change itself is done by the presenter.
     */
    private void denyRequest(Feed feed) {
        if (presenter != null) {
            presenter.denyRequest(feed);
        }
    }

    private void approveRequest(Feed feed) {
        if (presenter != null) {
            presenter.approveRequest(feed);
        }
    }
}
