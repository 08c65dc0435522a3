/*
 * Keeps the invite screen's invitee selection and turns it into requests. Items enter
 * selectedContacts from bus events and from addInvitees, and later from pendingContacts, which
 * mergePendingContacts folds in when invitees are collected or built. Removals go through
 * removeContact. bindModel must run first, since it creates the services, wraps the current user
 * and registers on the bus; destroy undoes the registration. Additions and removals are reported
 * to the attached InviteView when there is one, and several actions just post the selection on a
 * bus for other components.
 */
package com.belrazo.binder.ui.invitation;

import android.os.Bundle;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.CheckableMember;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserGroup;
import com.belrazo.binder.model.service.BinderListService;
import com.belrazo.binder.model.service.BinderService;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.MemberApi;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.service.TeamManager;
import com.belrazo.binder.model.service.TeamManager2;
import com.belrazo.binder.model.viewmodel.InviteesVO;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.event.TaggedRequest;
import com.belrazo.binder.ui.meet.EventBus;
import com.belrazo.binder.ui.vo.ContactInfo2;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.InviteeInfo;
import com.belrazo.binder.ui.vo.SortableItem;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
public class InvitePresenterImpl implements InvitePresenter {

    private static final String TAG = InvitePresenterImpl.class.getSimpleName();

    /**
     * Gives access to the profile service singleton; bindModel takes userInteractor from it.
     */
    BinderService getSession() {
        return MyProfileInteractorImpl.getInstance();
    }

    private BinderService userInteractor;

    private InviteView view;

    /**
     * Created in bindModel and used only by createTeam; destroy refreshes it and clears it, after
     * which createTeam does nothing.
     */
    private BinderListService inviteInteractor;

    /**
     * The owner, wrapped once at bind time. collectInvitees always puts its view model first, and
     * buildInvitees(false) adds its email or subtitle.
     */
    private SortableItem currentUser;

    private String pendingTeamName;

    /**
     * The current selection, in insertion order. Duplicates are checked on the bus add path and by
     * indexOf during merging, but addInvitees appends without any check.
     */
    private List<SortableItem<?>> selectedContacts = new ArrayList<>();

    /**
     * Filled by addBinderMembers and never cleared, so every merge checks it again against the
     * selection.
     */
    private List<SortableItem<?>> pendingContacts = new ArrayList<>();

    @Override
    public void bindModel(Void data) {
        // Registering on the bus is what starts delivery to onSubscribeEvent. collectInvitees and
        // buildInvitees read currentUser, so this must run before them.
        inviteInteractor = new TeamManager2();
        userInteractor = getSession();
        currentUser = SortableItem.wrap(userInteractor.getOwner());
        BusProvider.getBus().register(this);
    }

    @Override
    public void destroy() {
        // Unregistering first stops further events; the team service is then refreshed before it
        // is dropped.
        BusProvider.getBus().unregister(this);
        if(inviteInteractor != null) {
            inviteInteractor.refresh();
            inviteInteractor = null;
        }
        userInteractor = null;
    }

    @Override
    public void attachView(InviteView view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    @Subscribe
    public void onSubscribeEvent(TaggedRequest event) {
        // Events are told apart by their integer id: 102 adds the source item, 103 removes it, 164
        // stores the source string in pendingTeamName, and any other id is ignored.
        int id = event.getId();
        switch (id) {
            case 102:
                SortableItem invitee = (SortableItem)event.getSource();
                Object addedObject = invitee.getObject();
                // An add is ignored if a matching item is already selected. Entities match with
                // equals, ContactInfo2 and InviteeInfo match by email, and items of different
                // kinds never match. For example, a second ContactInfo2 with the same email as one
                // already selected returns here without touching the view.
                for (int i = 0; i < selectedContacts.size(); i++) {
                    Object selectedObject = selectedContacts.get(i).getObject();
                    if (addedObject instanceof EntityBase && selectedObject instanceof EntityBase) {
                        if (addedObject.equals(selectedObject)) return;
                    } else if (addedObject instanceof ContactInfo2 && selectedObject instanceof ContactInfo2) {
                        if (((ContactInfo2) addedObject).getEmail().equals(((ContactInfo2) selectedObject).getEmail())) {
                            return;
                        }
                    } else if (addedObject instanceof InviteeInfo && selectedObject instanceof InviteeInfo) {
                        if (((InviteeInfo) addedObject).getEmail().equals(((InviteeInfo) selectedObject).getEmail())) {
                            return;
                        }
                    }
                }

                if (invitee != null) {
                    selectedContacts.add(invitee);
                }
                // The action is shown as soon as at least one invitee is selected.
                if (view != null) {
                    view.onInviteeAdded(invitee);
                    view.setActionVisible(!selectedContacts.isEmpty());
                }
                break;
            case 103:
                // removeContact also unchecks the item and posts an id-104 event; the view is told
                // about the removal here as well.
                invitee = (SortableItem)event.getSource();
                removeContact(invitee);
                if (view != null) {
                    view.onInviteeRemoved(invitee);
                    view.setActionVisible(!selectedContacts.isEmpty());
                }
                break;
            case 164:
                pendingTeamName = (String)event.getSource();
                break;
            default:
                break;
        }
    }

    @Override
    public void removeContact(SortableItem contact) {
        // Removal by equals is tried first. Only if it finds nothing does a scan remove every
        // selected item of the same kind whose item id (for entities) or email matches. The
        // matches are separate objects from the one passed in, so each is reported to the view on
        // its own.
        if (contact != null) {
            if (!selectedContacts.remove(contact)) {
                Object removedObject = contact.getObject();
                // The loop runs backwards so that remove(i) never shifts items not yet visited;
                // with matches at indexes 1 and 3, index 3 goes first and index 1 is still valid.
                for (int i = selectedContacts.size() - 1; i >= 0; i--) {
                    Object selectedObject = selectedContacts.get(i).getObject();
                    if (removedObject instanceof EntityBase && selectedObject instanceof EntityBase) {
                        if (((EntityBase) removedObject).getItemId().equals(((EntityBase) selectedObject).getItemId())) {
                            if (view != null) {
                                view.onInviteeRemoved(selectedContacts.get(i));
                            }
                            selectedContacts.remove(i);
                        }
                    } else if (removedObject instanceof ContactInfo2 && selectedObject instanceof ContactInfo2) {
                        if (((ContactInfo2) removedObject).getEmail().equals(((ContactInfo2) selectedObject).getEmail())) {
                            if (view != null) {
                                view.onInviteeRemoved(selectedContacts.get(i));
                            }
                            selectedContacts.remove(i);
                        }
                    } else if (removedObject instanceof InviteeInfo && selectedObject instanceof InviteeInfo) {
                        if (((InviteeInfo) removedObject).getEmail().equals(((InviteeInfo) selectedObject).getEmail())) {
                            if (view != null) {
                                view.onInviteeRemoved(selectedContacts.get(i));
                            }
                            selectedContacts.remove(i);
                        }
                    }
                }
            }

            // Whether or not anything was removed, the item is unchecked and posted with id 104 so
            // that other bus subscribers learn of the removal.
            TaggedRequest evt = new TaggedRequest(contact, 104);
            contact.setChecked(false);
            BusProvider.getBus().post(evt);
        }

        // This runs even for a null contact and refreshes the action's visibility.
        if (view != null) {
            view.setActionVisible(!selectedContacts.isEmpty());
        }
    }

    @Override
    public void createTeam(String teamName) {
        // Progress is shown and fetchBinder is called with the name. On success the view gets
        // onTeamCreated, and an id-143 event is posted even when no view is attached; on error
        // only the view is told.
        if(inviteInteractor != null) {
            if (view != null) {
                view.showProgress();
            }
            inviteInteractor.fetchBinder(teamName, new AsyncCallbacks.Callback<UserGroup>() {
                @Override
                public void onCompleted(UserGroup response) {
                    if (view != null) {
                        view.hideProgress();
                        view.onTeamCreated(response);
                    }

                    TaggedRequest evt = new TaggedRequest(143);
                    BusProvider.getBus().post(evt);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    if (view != null) {
                        view.hideProgress();
                        view.onTeamCreateFailed(errorCode);
                    }
                }
            });
        }
    }

    @Override
    public void inviteMembersToTeam(UserGroup team) {
        // An empty selection skips the request and reports success at once, so the screen still
        // closes.
        if (!selectedContacts.isEmpty()) {
            // A new TeamManager is bound to the team for this single request.
            MemberApi interactor = new TeamManager();
            interactor.bindTeam(team, null);

            InviteesVO invitees = new InviteesVO();
            List<String> emails = new ArrayList<>();
            List<String> userIds = new ArrayList<>();
            invitees.setEmails(emails);
            invitees.setUserIds(userIds);
            // Pending contacts are not merged here. Each selected item gives its email if it has
            // one, otherwise a Contact gives its user id; items with neither, such as teams, are
            // left out.
            for (SortableItem<?> contact : selectedContacts) {
                if (!StringUtils.isEmpty(contact.getEmail())) {
                    emails.add(contact.getEmail());
                    continue;
                }

                Object member = contact.getObject();
                if (member instanceof Contact) {
                    userIds.add(((Contact) member).getUserId2());
                }
            }

            if (view != null) {
                view.showProgress();
            }
            interactor.addMembers(invitees, new AsyncCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    if (view != null) {
                        view.hideProgress();
                        view.onInvitesSent();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    if (view != null) {
                        view.hideProgress();
                        view.onInviteFailed(errorCode);
                    }
                }
            });
        } else {
            Log.w(TAG, "inviteMembers(), no invitees");
            if (view != null) {
                view.onInvitesSent();
            }
        }
    }

    /**
     * Builds the list for the review screen: pending members are merged in, the owner's view model
     * goes first, then each item follows except CheckableMember objects that are checked.
     */
    private ArrayList<Object> collectInvitees() {
        ArrayList<Object> inviteeList = new ArrayList<>();

        List<SortableItem<?>> contacts = mergePendingContacts();
        inviteeList.add(currentUser.toViewModel());
        for (SortableItem<?> contactInfo : contacts) {
            if (contactInfo.getObject() instanceof CheckableMember && ((CheckableMember) contactInfo.getObject()).isChecked() ) {
                continue;
            }

            inviteeList.add(contactInfo.toViewModel());
        }
        return inviteeList;
    }

    @Override
    public InviteesVO buildInvitees(boolean bInvite) {
        InviteesVO invitees = new InviteesVO();
        List<String> emails = new ArrayList<>();
        List<String> userIds = new ArrayList<>();
        List<String> teamIds = new ArrayList<>();
        List<String> uniqueIds = new ArrayList<>();
        invitees.setEmails(emails);
        invitees.setUserIds(userIds);
        invitees.setTeamIds(teamIds);
        invitees.setUniqueIds(uniqueIds);

        List<SortableItem<?>> contacts = mergePendingContacts();
        if (!bInvite) {
            if (!TextUtils.isEmpty(currentUser.getEmail())) {
                emails.add(currentUser.getEmail());
            } else {
                userIds.add(currentUser.getSubtitle());
            }
        }

        for (SortableItem<?> contactInfo : contacts) {
            if (!StringUtils.isEmpty(contactInfo.getEmail())) {
                emails.add(contactInfo.getEmail());
                continue;
            }

            Object member = contactInfo.getObject();
            if (member instanceof Contact) {
                userIds.add(((Contact) member).getUserId2());
            }
            if (member instanceof UserGroup) {
                teamIds.add(((UserGroup) member).getId());
            }
        }

        return invitees;
    }

    @Override
    public void sendInvites() {
        // Expects an attached view, and sends the owner-inclusive build alongside the view models.
        view.openInviteeList(collectInvitees(), buildInvitees(false));
    }

    @Override
    public void addScheduleInvitees() {
        // Pending contacts are not merged here. selectedContacts is the event source, and the id
        // tells subscribers which action this is; the posting methods below work the same way.
        TaggedRequest evt = new TaggedRequest(selectedContacts, 105);
        BusProvider.getBus().post(evt);
    }

    @Override
    public void addJoinMeetInvitees() {
        TaggedRequest evt = new TaggedRequest(selectedContacts, 166);
        BusProvider.getBus().post(evt);
    }

    @Override
    public void openEmailInvite() {
        TaggedRequest evt = new TaggedRequest(selectedContacts, 151);
        BusProvider.getBus().post(evt);
    }

    @Override
    public void inviteToCall() {
        TaggedRequest evt = new TaggedRequest(selectedContacts, 161);
        BusProvider.getBus().post(evt);
    }

    @Override
    public void emailPublicLink(Bundle args) {
        // The caller's bundle travels on the event through setArguments.
        TaggedRequest evt = new TaggedRequest(selectedContacts, 112);
        evt.setArguments(args);
        BusProvider.getBus().post(evt);
    }

    /**
     * Null contacts are ignored; duplicates are kept here and filtered out only when merged.
     */
    public void addPendingContact(SortableItem<?> contact) {
        if (contact != null && pendingContacts != null) {
            pendingContacts.add(contact);
        }
    }

    @Override
    public void addBinderMembers(Binder2 binderObject) {
        List<BinderMember> members = binderObject.getMembers();
        // Null and deleted members are skipped, and so is the current user, whom collectInvitees
        // and buildInvitees add themselves.
        for (BinderMember member : members) {
            if (member == null || member.isDeleted() || member.isMyself()) {
                continue;
            }
            addPendingContact(new SortableItem(member));
        }
    }

    @Override
    public void addMeetInvitees() {
        TaggedRequest evt = new TaggedRequest(selectedContacts, 117);
        BusProvider.getBus().post(evt);
    }

    @Override
    public void startMeetInvite() {
        // Unlike the other actions, this one posts through the meet EventBus instead of
        // BusProvider's bus.
        TaggedRequest evt = new TaggedRequest(selectedContacts, 137);
        EventBus.post(evt);
    }

    @Override
    public void openLink() {
        TaggedRequest evt = new TaggedRequest(selectedContacts, 138);
        BusProvider.getBus().post(evt);
    }

    @Override
    public void inviteToTeam() {
        TaggedRequest evt = new TaggedRequest(selectedContacts, 144);
        BusProvider.getBus().post(evt);
    }

    /**
     * Appends each pending item that indexOf (equals) does not find and returns selectedContacts
     * itself. The merge is therefore permanent, the view is not told about the added items, and a
     * second call adds nothing.
     */
    private List<SortableItem<?>> mergePendingContacts() {
        if (pendingContacts != null) {
            for (SortableItem<?> contact : pendingContacts) {
                if (selectedContacts.indexOf(contact) == -1) {
                    selectedContacts.add(contact);
                }
            }
        }
        return selectedContacts;
    }

    @Override
    public void addInvitees(List<Object> inviteeList) {
        // Each object is converted by its type. An EntityVO becomes a bare Contact carrying only
        // its object and item ids, ContactInfo2 and InviteeInfo are wrapped directly, and other
        // types are skipped. Action visibility is left as it was.
        for (Object object : inviteeList) {
            if (object instanceof EntityVO) {
                Contact userObject = new Contact();
                userObject.setObjectId(((EntityVO) object).getObjectId());
                userObject.setItemId(((EntityVO) object).getItemId());
                SortableItem<?> contact = SortableItem.wrapUser(userObject);
                selectedContacts.add(contact);
                if (view != null) {
                    view.onInviteeAdded(contact);
                }
            } else if (object instanceof ContactInfo2) {
                SortableItem<?> contact = SortableItem.wrapContact((ContactInfo2) object);
                selectedContacts.add(contact);
                if (view != null) {
                    view.onInviteeAdded(contact);
                }
            } else if (object instanceof InviteeInfo) {
                SortableItem<?> contact = SortableItem.wrapInvitee((InviteeInfo)object);
                selectedContacts.add(contact);
                if (view != null) {
                    view.onInviteeAdded(contact);
                }
            }
        }
    }
}
