/*
 * Lists the people and teams of one binder so the user can pick a signer, then closes the screen.
 * onCreate builds a Binder2 holding only the id from the "binder_id" argument and binds it to
 * SignerListPresenterImpl. onViewCreated installs the adapter and only then attaches the view, so
 * the presenter can push rows through showSigners. Rows for viewers, and for entries with no
 * matching binder member, are disabled; team rows are shown but taps on them are ignored. A chosen
 * contact goes to presenter.selectSigner before the activity finishes.
 */
package com.belrazo.binder.ui.pageview.chooser;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Space;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.CheckableMember;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.Team;
import com.belrazo.binder.model.entity.UserGroup;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.base.ActionBarCallback;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseSupportFragment;
import com.belrazo.binder.ui.util.BinderUiUtils;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.vo.SortableItem;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.MXAvatarImageView;

import java.util.ArrayList;
import java.util.List;

public class SignerListFragment extends BaseSupportFragment implements View.OnClickListener
        , ActionBarProvider, SignerListView {

    private SignerListAdapter adapter;
    private String binderId;
    private Binder2 binder;
    private SignerListPresenter presenter;
    /**
     * Shared by every row; getView binds a row only when its type equals this value.
     */
    private static int itemViewType = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments must be non-null and carry "binder_id"; the Binder2 built from it holds
        // just that id, for the presenter and for member lookups in the adapter.
        binderId = getArguments().getString("binder_id");
        binder = new Binder2();
        binder.setObjectId(binderId);
        presenter = new SignerListPresenterImpl();
        presenter.bindModel(binder);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.choose_signer_list, container, false);
        return contentView;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstance) {
        super.onViewCreated(v, savedInstance);
        adapter = new SignerListAdapter();
        // The adapter must exist before attachView below, because showSigners writes into it.
        this.getListView().setAdapter(adapter);

        presenter.attachView(this);
    }

    @Override
    public ActionBarCallback provideActionBar(boolean isRootScreen) {
        return new ActionBarCallback() {
            @Override
            public void attachActionBar(ActionBarView actionbar) {
                // Only a right-side Close button is shown; its click is handled in onClick.
                actionbar.hideLeft();
                actionbar.setRightText(R.string.Close);
                actionbar.setTitle(getString(R.string.Select_Signer).toUpperCase());
            }
        };
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Each row's item is a Contact, as placed there by showSigners.
        Contact userObject = (Contact) l.getAdapter().getItem(position);
        // Team members are listed for context but cannot be picked as signers.
        if (userObject instanceof BinderMember && ((BinderMember)userObject).isTeam()) {
            return;
        }
        if (userObject != null) {
            presenter.selectSigner(userObject);
            // Closes right after handing the choice to the presenter, so one tap both selects and
            // leaves the screen.
            closeActivity();
        }
    }

    /**
     * True only for a BinderMember whose isTeam() reports true; any other Contact type counts as
     * not a team.
     */
    private boolean isTeam(Contact userObject) {
        boolean team = false;
        if (userObject instanceof BinderMember) {
            BinderMember member = (BinderMember) userObject;
            team = member.isTeam() || member.isTeam();
        }
        return team;
    }

    /**
     * CheckableMember rows other than teams and groups, and Team rows, get a real avatar and a
     * visible spacer.
     */
    private boolean isContactUser(Contact userObject) {
        return (userObject instanceof CheckableMember && !isTeam(userObject)) || userObject instanceof Team;
    }
    private void closeActivity() {
        UiUtils2.finishWithTransition(getActivity());
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btn_right_text) {
            closeActivity();
        } else if (viewId == R.id.btn_left_text) {
            UiUtils2.popFragment(getActivity());
        }
    }

    @Override
    public void showSigners(List<Contact> users) {
        adapter.clear();
        adapter.addMembers(users);
        adapter.notifyDataSetChanged();
    }

    private class SignerListAdapter extends BaseAdapter {
        private List<Contact> members = new ArrayList<>();
        public void clear() {
            members.clear();
        }
        public void addMembers(List<Contact> newMembers) {
            members.addAll(newMembers);
        }

        @Override
        public int getCount() {
            return members.size();
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return members == null ? null : members.get(position);
        }

        /**
         * A row is tappable only if it resolves to a BinderMember that is not a viewer.
         * BinderMember items are used directly and Team items are looked up among the binder's
         * members. Any other Contact type gets no member and is disabled.
         */
        @Override
        public boolean isEnabled(int position) {
            Contact object = (Contact) getItem(position);
            BinderMember item = null;
            if (object instanceof BinderMember) {
                item = (BinderMember)object;
            } else if (object instanceof Team) {
                item = BinderUiUtils.findMemberUser(binder, object);
            }
            return item != null && !item.isViewer();
        }

        @Override
        public int getItemViewType(int position) {
            return itemViewType;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SignerViewHolder holder = null;
            // Reuses a recycled row only if its tag is a SignerViewHolder; otherwise inflates a
            // fresh row and stores its holder in the tag.
            if (convertView != null && convertView.getTag() instanceof SignerViewHolder) {
                holder = (SignerViewHolder) convertView.getTag();
            } else {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(R.layout.row_signee_select_list, null);
                holder = new SignerViewHolder(convertView);
                convertView.setTag(holder);
            }

            if (getItemViewType(position) == itemViewType) {
                Object object = getItem(position);
                Contact userObject = (Contact)object;
                holder.bind(userObject);
            }
            return convertView;
        }
    }

    /**
     * Caches a row's child views and the layout's default text colors, so bind can restore them on
     * a row that an earlier item greyed out.
     */
    private class SignerViewHolder {
        public MXAvatarImageView avatarView;
        public TextView titleView;
        public TextView subtitleView;
        public TextView statusView;
        public Space spacer;
        private ColorStateList titleColors;
        private ColorStateList subtitleColors;

        public SignerViewHolder(View convertView) {
            avatarView = (MXAvatarImageView) convertView.findViewById(R.id.iv_avatar);
            avatarView.setBorder(1, Color.parseColor("#ffdddddd"));
            titleView = (TextView) convertView.findViewById(R.id.tv_title);
            subtitleView = (TextView) convertView.findViewById(R.id.tv_subtitle);
            spacer = (Space) convertView.findViewById(R.id.spacer);
            statusView = (TextView)convertView.findViewById(R.id.tv_status);
            // Captured once here, before any bind changes them; bind resets the title and subtitle
            // to these at the start of its status step.
            titleColors = titleView.getTextColors();
            subtitleColors = subtitleView.getTextColors();
        }

        public void bind(Contact userObject) {
            String title = userObject.getDisplayName();
            // Team members show the team name instead of their display name.
            if (isTeam(userObject)) {
                title = ((BinderMember)userObject).getTeamName();
            }
            StringBuffer subtitle = new StringBuffer(10);
            boolean isTeam = false; // user or team
            String path = userObject.getPicture();
            // Contact users get their own picture with the spacer shown. Teams get the fixed team
            // drawable, and other BinderMember rows their own picture, both with the spacer
            // hidden. A Contact that is none of these leaves the avatar unchanged.
            if (isContactUser(userObject)) {
                avatarView.setAvatar(path, SortableItem.getFullName(userObject));
                spacer.setVisibility(View.VISIBLE);
            } else {
                if (isTeam(userObject)) {
                    isTeam = true;
                    avatarView.setAvatarPictureResource(R.drawable.mx_team_avatar);
                } else {
                    if (userObject instanceof BinderMember) {
                        avatarView.setAvatar(path, SortableItem.getFullName(userObject));
                    }
                }
                spacer.setVisibility(View.GONE);
            }

            titleView.setText(title);
            // For a team member, the subtitle is the plural member count of its group; for
            // example, a group of 3 uses the "team_members" plural for 3. A team member with no
            // group gets an empty subtitle.
            if (isTeam && userObject instanceof BinderMember) {
                UserGroup team = ((BinderMember)userObject).getGroup();
                if (team != null) {
                    subtitle.append(BinderAppDelegate.getQuantityString(R.plurals.team_members, team.getMembersCount(),
                            team.getMembersCount()));
                }
            } else {
                subtitle.append(userObject.getDisplayTitle());
            }
            subtitleView.setText(subtitle.toString());

            // set status text
            BinderMember item = null;
            if (userObject instanceof BinderMember) {
                item = (BinderMember)userObject;
            } else if (userObject instanceof Team) {
                item = BinderUiUtils.findMemberUser(binder, userObject);
            }
            // Reset first because rows are recycled; without this, a normal row reused from a
            // read-only one would stay grey.
            titleView.setTextColor(titleColors);
            subtitleView.setTextColor(subtitleColors);
            // Viewer status wins over pending. A viewer row reads READ_ONLY with greyed text, a
            // member with status 10 reads Pending in normal colors, and every other row hides the
            // status label.
            if (item != null && item.isViewer()) {
                statusView.setVisibility(View.VISIBLE);
                statusView.setText(R.string.READ_ONLY);
                titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.mxCommon5));
                subtitleView.setTextColor(ContextCompat.getColor(getContext(), R.color.mxCommon5));
            } else if (item != null && item.getMemberStatus() == 10) {
                statusView.setVisibility(View.VISIBLE);
                statusView.setText(R.string.Pending);
            } else {
                statusView.setVisibility(View.GONE);
            }
        }
    }
}
