package com.belrazo.binder.ui.todo.detail.assignee;

import android.os.Bundle;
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
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.Team;
import com.belrazo.binder.ui.base.ActionBarCallback;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.todo.detail.BaseTodoDetailFragment2;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.vo.SortableItem;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.MXAvatarImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment to show board members which can be assigned as a todo's assignee.
 */
public class AssigneeListFragment extends BaseTodoDetailFragment2<AssignPresenter>
        implements View.OnClickListener, ActionBarProvider, AssigneeView {

    /**
     * View type
     */
    private static int VIEW_TYPE_HEADER = 0;
    /**
     * Position 0 uses VIEW_TYPE_HEADER and every later row uses VIEW_TYPE_ITEM, which matches the
     * count of 2 the adapter reports.
     */
    private static int VIEW_TYPE_ITEM = 1;

    /**
     * Member list adapter
     */
    private MembersAdapter memberAdapter;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presenter is created after super.onCreate so that binder already exists when it is
        // bound.
        presenter = new AssigneePresenterImpl();
        presenter.bindModel(binder);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // contentView is a base-class field; the layout is inflated without being attached to the
        // container.
        contentView = inflater.inflate(R.layout.fragment_assignee_list, container, false);
        return contentView;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstance) {
        super.onViewCreated(v, savedInstance);

        memberAdapter = new MembersAdapter();
        this.getListView().setAdapter(memberAdapter);

        // attachView loads the members at once and calls showMembers, so memberAdapter must be set
        // before this call.
        presenter.attachView(this);
    }

    @Override
    public ActionBarCallback provideActionBar(boolean isRootView) {
        return new ActionBarCallback() {
            @Override
            public void attachActionBar(ActionBarView actionbar) {
                actionbar.hideLeft();
                actionbar.setRightText(R.string.Close);
                actionbar.setTitle(R.string.Assign_to);
            }
        };
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Position 0 returns null from getItem, which lands in the null branch and unassigns. A
        // contact that is neither a BinderMember, a Team nor null is ignored.
        Contact userObject = (Contact) l.getAdapter().getItem(position);
        if (userObject instanceof BinderMember) {
            // Members for which isViewer is true are ignored: the click neither
            // assigns nor closes the page.
            if(!isViewer((BinderMember)userObject)) {
                presenter.assignTo(binderTodo, userObject);
                closePage();
            }
        } else if (userObject instanceof Team) {
            presenter.assignTo(binderTodo, userObject);
            closePage();
        } else if (userObject == null) {
            presenter.assignTo(binderTodo, null);
            closePage();
        }
    }

    /**
     * The page is finished right after assignTo is requested, not when its callback arrives.
     */
    private void closePage() {
        UiUtils2.finishWithTransition(getActivity());
    }

    /**
     * btn_right_text finishes the activity with a transition, and btn_left_text pops only this
     * fragment. Any other id is ignored.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.btn_right_text) {
            closePage();
        } else if (viewId == R.id.btn_left_text) {
            UiUtils2.popFragment(getActivity());
        }
    }

    /**
     * Replaces the rows each time the presenter rebuilds its list.
     */
    @Override
    public void showMembers(List<Contact> members) {
        memberAdapter.clearMembers();
        memberAdapter.addMembers(members);
        memberAdapter.notifyDataSetChanged();
    }

    /**
     * True only for a BinderMember that is checked or accepted. Such rows show the team name, and
     * when they are not assignable they also get the team avatar and no subtitle.
     */
    private boolean isRestrictedUser(Contact userObject)
    {
        boolean isRestricted = false;
        if (userObject instanceof BinderMember)
        {
            BinderMember member = (BinderMember) userObject;
            if (member.isChecked() || member.isAccepted())
            {
                isRestricted = true;
            }
        }
        return isRestricted;
    }

    /**
     * Assignable rows get the contact's own avatar and a visible spacer.
     */
    private boolean isAssignable(Contact userObject)
    {
        return (userObject instanceof CheckableMember || userObject instanceof Team);
    }

    private boolean isViewer(BinderMember boardUser)
    {
        return boardUser != null && boardUser.isViewer();
    }

    /**
     * Adapter with a leading "No one" row followed by the assignable members.
     */
    private class MembersAdapter extends BaseAdapter {

        private List<Contact> members;

        public MembersAdapter() {
            this.members = new ArrayList<>();
        }

        public void clearMembers() {
            members.clear();

        }

        public void addMembers(List<Contact> members) {
            this.members.addAll(members);
        }

        @Override
        public int getCount() {
            // The extra row is "No one", so an empty member list still gives a count of 1.
            return members.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // Position p maps to members.get(p - 1); for example, position 3 reads index 2.
            return members == null || position == 0 ? null : members.get(position - 1);
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? VIEW_TYPE_HEADER: VIEW_TYPE_ITEM;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewgroup) {
            MemberViewHolder holder;
            // Both row types share row_participant_list, so a view recycled from either type can
            // be reused.
            if (convertView != null && convertView.getTag() instanceof MemberViewHolder) {
                holder = (MemberViewHolder) convertView.getTag();
            } else {
                LayoutInflater inflater = LayoutInflater.from(viewgroup.getContext());
                convertView = inflater.inflate(R.layout.row_participant_list, null);
                holder = new MemberViewHolder(convertView);
                convertView.setTag(holder);
            }

            if (getItemViewType(position) == VIEW_TYPE_ITEM) {
                // Bind the participant information according to position
                Contact userObject =  (Contact) getItem(position);
                holder.bind(userObject);
            } else {
                // Bind "No one" for unassigned
                holder.bindNoOne();
            }

            return convertView;
        }

    }

    private class MemberViewHolder {
        public MXAvatarImageView avatar;
        public TextView title;
        public TextView subtitle;
        public Space spacer;

        public MemberViewHolder(View convertView) {
            avatar = (MXAvatarImageView) convertView.findViewById(R.id.iv_avatar);
            avatar.setBorder(1, 0xFFDDDDDD);
            title = (TextView) convertView.findViewById(R.id.tv_title);
            subtitle = (TextView) convertView.findViewById(R.id.tv_subtitle);
            // The indicator is hidden on every row.
            convertView.findViewById(R.id.iv_indicator).setVisibility(View.GONE);
            spacer = (Space) convertView.findViewById(R.id.spacer);
        }

        public void bind(Contact userObject) {
            // For example, a checked member that is not a CheckableMember shows its team name, the
            // team avatar and no subtitle, with the spacer gone. The " (Viewer)" suffix is added
            // only in the non-assignable branch.
            String displayName = userObject.getDisplayName();
            if (isRestrictedUser(userObject)) {
                displayName = ((BinderMember)userObject).getTeamName();
            }
            StringBuffer email = new StringBuffer(10);
            boolean isTeam = false;
            String path = userObject.getPicture();
            if (isAssignable(userObject)) {
                avatar.setAvatar(path, SortableItem.getFullName(userObject));

                spacer.setVisibility(View.VISIBLE);
            } else {
                if (isRestrictedUser(userObject))
                {
                    isTeam = true;
                    avatar.setAvatarPictureResource(R.drawable.mx_team_avatar);
                } else if (userObject instanceof BinderMember) {
                    avatar.setAvatar(path, SortableItem.getFullName(userObject));
                }

                if (userObject instanceof BinderMember && isViewer((BinderMember)userObject))
                {
                    displayName  = displayName + " (" + getString(R.string.Viewer) + ")";
                }
                spacer.setVisibility(View.GONE);

            }

            title.setText(displayName);
            // Team-style rows hide the subtitle; all other rows show getDisplayTitle.
            if (isTeam) {
                subtitle.setVisibility(View.GONE);
            } else {
                subtitle.setVisibility(View.VISIBLE);
                email.append(userObject.getDisplayTitle());
                subtitle.setText(email.toString());
            }

        }

        public void bindNoOne() {
            // Sets the image through getAvatarView() rather than setAvatar.
            avatar.getAvatarView().setImageResource(R.drawable.todo_no_one);
            title.setText(R.string.No_one);
            subtitle.setVisibility(View.GONE);
        }
    }

}
