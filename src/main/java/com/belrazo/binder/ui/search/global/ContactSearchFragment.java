/*
 * Shows contact search results as a list: contacts, teams and organization members pushed by a
 * ResourceInteractor presenter that the fragment creates in onCreate, attaches in onViewCreated,
 * detaches in onDestroyView and destroys in onDestroy. Each result becomes a TreeNode appended to
 * the adapter's item list. Then the contact section's child count is refreshed, a TaggedRequest
 * with code 155 carrying that count goes on the bus, and the adapter re-sorts. A click dispatches
 * on the node's data type: contacts open a profile, teams open team details, and members go
 * through the presenter's openUserChat, which answers through onInvitees with a new private chat.
 */
package com.belrazo.binder.ui.search.global;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.belrazo.binder.model.entity.CheckableMember;
import com.belrazo.binder.model.entity.ContactItem;
import com.belrazo.binder.model.entity.UserGroup;
import com.belrazo.binder.model.viewmodel.InviteesVO;
import com.belrazo.binder.ui.binderselect.ContactProfileFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.event.TaggedRequest;
import com.belrazo.binder.ui.search.SearchResultBaseFragment;
import com.belrazo.binder.ui.feed.TeamDetailsFragment;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.TreeNode;

import java.util.List;

import org.parceler.Parcels;

public class ContactSearchFragment extends SearchResultBaseFragment implements ContactSearchView {

    private GlobalSearchAdapter adapter;
    private ResourceInteractor presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // bindModel creates the search service and registers the presenter on the event bus, so
        // QueryHolder events start searches from here on, even before a view is attached; it must
        // run before any search.
        presenter = new ResourceInteractorImpl();
        presenter.bindModel(null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstance) {
        super.onViewCreated(view, savedInstance);

        // The adapter must exist before attachView, because attachView re-runs the last non-empty
        // keyword at once and the show methods read this adapter directly.
        adapter = new GlobalSearchAdapter(getActivity());
        getListView().setAdapter(adapter);

        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    public void onDestroyView() {
        // Detaching before the view goes away makes the presenter's later callbacks see a null
        // view and drop their results; the presenter keeps its keyword, so the next attachView
        // re-runs the search.
        if (presenter != null) {
            presenter.detachView();
        }

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // destroy unregisters the presenter from the bus, so no further QueryHolder events reach
        // it.
        if (presenter != null) {
            presenter.destroy();
        }

        super.onDestroy();
    }

    @Override
    public void showContacts(List<ContactItem> contacts, String keyword) {
        addContacts(contacts);
    }

    @Override
    public void showTeams(List<UserGroup> teams, String keyword) {
        addTeams(teams);
    }

    @Override
    public void showMembers(List<CheckableMember> members) {
        // New nodes are added straight into the list returned by getItems(), and each incoming
        // member is compared with equals against every existing node's data, so one already listed
        // is skipped; with nodes holding A and B and members B and C, only a node for C is added.
        List<TreeNode> contactSection = adapter.getItems();

        for (CheckableMember newItem : members) {
            boolean exist = false;

            for (TreeNode existItem : contactSection) {
                if (newItem.equals(existItem.data)) {
                    exist = true;
                    break;
                }
            }

            if (!exist) {
                // Each node takes its id from adapter.getTotalCount() when it is built and sits
                // one level below the binder section, e.g. level 1 when that section is at level
                // 0.
                int id = adapter.getTotalCount();
                int type = adapter.getContactViewType();
                int level = adapter.getBinderSection().getLevel() + 1;

                TreeNode node = new TreeNode(id,
                        newItem.getDisplayName(),
                        true,
                        false,
                        type, level, false);

                node.data = newItem;
                // All three result kinds are tagged ItemContact, so onListItemClick reaches the
                // same case and tells them apart by the class of data.
                node.itemType = TreeNode.ItemType.ItemContact;
                node.sectionType = TreeNode.SectionType.SectionContact;
                contactSection.add(node);
                id++;
            }
        }

        // The child count is set to the size of the whole item list, not to the number of nodes
        // just added.
        if (adapter.getContactSection() != null) {
            adapter.getContactSection().setChildCount(contactSection.size());
        }

        TaggedRequest associate = new TaggedRequest(155);
        associate.setTag(adapter.getContactSection().getChildCount());
        BusProvider.getBus().post(associate);
        adapter.sortItems();
    }


    @Override
    public void clearResults() {
        // Guards against a call that arrives before onViewCreated has created the adapter.
        if (adapter != null) {
            adapter.clearItems();
        }
    }

    /**
     * Same duplicate-skipping append as showMembers, for contacts titled by display name.
     */
    private void addContacts(List<ContactItem> contacts) {
        List<TreeNode> contactSection = adapter.getItems();

        for (ContactItem newItem : contacts) {
            boolean exist = false;

            for (TreeNode existItem : contactSection) {
                if (newItem.equals(existItem.data)) {
                    exist = true;
                    break;
                }
            }

            if (!exist) {
                int id = adapter.getTotalCount();
                int type = adapter.getContactViewType();
                int level = adapter.getBinderSection().getLevel() + 1;

                TreeNode node = new TreeNode(id,
                        newItem.getDisplayName(),
                        true,
                        false,
                        type, level, false);

                node.data = newItem;
                node.itemType = TreeNode.ItemType.ItemContact;
                node.sectionType = TreeNode.SectionType.SectionContact;
                contactSection.add(node);
                id++;
            }
        }


        if (adapter.getContactSection() != null) {
            adapter.getContactSection().setChildCount(contactSection.size());
        }

        TaggedRequest associate = new TaggedRequest(155);
        associate.setTag(adapter.getContactSection().getChildCount());
        BusProvider.getBus().post(associate);
        adapter.sortItems();
    }

    /**
     * Unlike contacts and members, teams are appended without looking for an existing equal node,
     * so the same team delivered twice gets two nodes; each is titled by the team name.
     */
    private void addTeams(List<UserGroup> teams) {
        List<TreeNode> contactSection = adapter.getItems();

        for (UserGroup newItem : teams) {
            int id = adapter.getTotalCount();
            int type = adapter.getContactViewType();
            int level = adapter.getBinderSection().getLevel() + 1;

            TreeNode node = new TreeNode(id,
                    newItem.getName(),
                    true,
                    false,
                    type, level, false);

            node.data = newItem;
            node.itemType = TreeNode.ItemType.ItemContact;
            node.sectionType = TreeNode.SectionType.SectionContact;
            contactSection.add(node);
            id++;
        }


        if (adapter.getContactSection() != null) {
            adapter.getContactSection().setChildCount(contactSection.size());
        }

        TaggedRequest associate = new TaggedRequest(155);
        associate.setTag(adapter.getContactSection().getChildCount());
        BusProvider.getBus().post(associate);
        adapter.sortItems();
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);

        // Only ItemContact nodes react; the data's class picks the action, and data of any other
        // class does nothing.
        TreeNode item = adapter.getItem(position);

        switch (item.itemType) {
            case ItemContact:
                if (item.data instanceof ContactItem) {
                    ContactItem contact = (ContactItem) item.data;
                    showContactProfile(contact);
                } else if (item.data instanceof UserGroup) {
                    UserGroup team = (UserGroup) item.data;
                    openTeamProfile(team);
                } else if (item.data instanceof CheckableMember) {
                    CheckableMember checkableMember = (CheckableMember) item.data;
                    if (presenter != null) {
                        // The presenter builds invitees from the member's email, or from its item
                        // id when the email is empty, and hands them back through onInvitees.
                        presenter.openUserChat(checkableMember.getEmail(), checkableMember.getItemId());
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onInvitees(InviteesVO invitees) {
        Navigator.navigateToNewPrivateChat(getActivity(), invitees);
    }

    /**
     * A null contact is ignored. The target screen gets the contact's object and item ids in an
     * EntityVO wrapped with Parceler under key vo, plus show_right_btn_as_normal set to true, and
     * hosts ContactProfileFragment under the tag member_profile_fragment.
     */
    private void showContactProfile(ContactItem userContact) {
        if (userContact != null) {
            Bundle args = new Bundle();
            EntityVO vo = new EntityVO();
            vo.setObjectId(userContact.getObjectId());
            vo.setItemId(userContact.getItemId());
            args.putParcelable("vo", Parcels.wrap(vo));
            args.putBoolean("show_right_btn_as_normal", true);

            Class clazz = Navigator.getActivityClass(8);
            UiUtils2.startActivityWithTag(getActivity(),
                    clazz,
                    ContactProfileFragment.class.getName(),
                    args,
                    "member_profile_fragment");
        }
    }

    /**
     * Besides the EntityVO, the screen gets the team's owner flag and name, and
     * TeamDetailsFragment is started with the tag team_profile_fragment through the back-enabled
     * variant with false as its last argument.
     */
    private void openTeamProfile(UserGroup team) {
        EntityVO vo = new EntityVO();
        vo.setObjectId(team.getObjectId());
        vo.setItemId(team.getItemId());

        Bundle args = new Bundle();
        args.putParcelable("vo", Parcels.wrap(vo));
        args.putBoolean("is_team_owner", team.isOwner());
        args.putString("team_name", team.getName());
        Class clazz = Navigator.getActivityClass(8);
        UiUtils2.startActivityWithTagAndBack(getActivity(),
                clazz,
                TeamDetailsFragment.class.getName(),
                args,
                "team_profile_fragment",
                false);
    }

}
