/*
 * Connects an InviteContactsView to the contact and profile services. bindModel creates the
 * contact interactor, subscribes to profile changes and registers on the Otto bus, and it must run
 * before attachView, which loads all contacts into the view. Contact changes pushed by the service
 * reach the view as member adds, updates and removals. Invitee adds and removals are posted as
 * tagged bus events and come back through onSubscribeEvent. Each callback checks the view first,
 * because detachView clears it while requests may still be running; destroy releases both services
 * and unregisters from the bus.
 */
package com.belrazo.binder.ui.contacts;

import com.belrazo.binder.model.SdkProvider;
import com.belrazo.binder.model.entity.CheckableMember;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.ContactItem;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.service.BinderService;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.ContactManager;
import com.belrazo.binder.model.service.ContactService2;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.service.PropertyEntry;
import com.belrazo.binder.model.viewmodel.ContactInfoVO;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.event.TaggedRequest;
import com.belrazo.binder.ui.vo.SortableItem;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import com.squareup.otto.Subscribe;
public class ContactListPresenterImpl implements
        BinderService.BinderListener,
        ContactService2.ContactListener,
        ContactListPresenter {
    private static final String TAG = ContactListPresenterImpl.class.getSimpleName();
    private InviteContactsView view;
    private ContactService2 interactor;
    private BinderService profileInteractor;

    @Override
    public void bindModel(Void model) {
        // This must run before attachView and inviteByEmail: attachView skips loading while
        // interactor is null, and inviteByEmail throws.
        this.interactor = new ContactManager();
        this.interactor.init(SdkProvider.getSdk(), this);
        this.profileInteractor = MyProfileInteractorImpl.getInstance();
        this.profileInteractor.addDownloadListener(this);
        // Registering lets onSubscribeEvent receive TaggedRequest events, including the ones
        // addContact and removeContact post.
        BusProvider.getBus().register(this);
    }

    @Override
    public void attachView(InviteContactsView view) {
        this.view = view;
        if (interactor != null) {
            // Errors are ignored, so on failure the view gets no contacts at all.
            interactor.retrieveContacts(new AsyncCallbacks.Callback() {
                @Override
                public void onCompleted(Object response) {
                    // The response is cast unchecked to a collection of ContactItem; any other
                    // type fails with ClassCastException inside the callback.
                    handleContacts((Collection<ContactItem>) response);
                }

                public void handleContacts(Collection<ContactItem> response) {
                    // Checked again because the view may have been detached before the load
                    // finished.
                    if (ContactListPresenterImpl.this.view != null) {
                        ArrayList<EntityBase> contacts = new ArrayList<>();
                        contacts.addAll(response);
                        ContactListPresenterImpl.this.view.onContactsSelected(contacts);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                }
            });
        }
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    @Override
    public void destroy() {
        if (interactor != null) {
            interactor.release();
            interactor = null;
        }
        if (profileInteractor != null) {
            profileInteractor.archive(this);
            profileInteractor = null;
        }
        // Otto throws IllegalArgumentException when an object that is not registered is
        // unregistered, so destroy must follow bindModel.
        BusProvider.getBus().unregister(this);
    }

    @Override
    public void inviteByEmail(String email) {
        // Called before bindModel or after destroy, this throws rather than silently dropping the
        // invite.
        if (interactor == null) {
            throw new IllegalStateException("mInteractor must not be null");
        }

        if (view != null) {
            // Progress is hidden again on both the success and the error path below.
            view.showProgress();
        }
        ContactInfoVO contactInfo = new ContactInfoVO();
        contactInfo.setEmail(email);
        interactor.addContact(contactInfo, new AsyncCallbacks.Callback() {
            @Override
            public void onCompleted(Object response) {
                onContactAdded((ContactItem) response);
            }

            public void onContactAdded(ContactItem response) {
                if (view != null) {
                    view.hideProgress();
                    view.showContact(response);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (view != null) {
                    view.hideProgress();
                    view.showInviteError(errorCode);
                }
            }
        });
    }

    @Subscribe
    public void onSubscribeEvent(TaggedRequest event) {
        // Event ids: 102 means an invitee was added, 103 that one was removed, and 104 carries an
        // item to append to the view; other ids are ignored. Each source is cast to SortableItem.
        switch (event.getId()) {
            case 102: {
                SortableItem invitee = (SortableItem) event.getSource();
                if (view != null) {
                    view.showInviteResult(true, invitee);
                }
                break;
            }
            case 103: {
                SortableItem invitee = (SortableItem) event.getSource();
                if (view != null) {
                    view.showInviteResult(false, invitee);
                }
                break;
            }
            case 104: {
                SortableItem si = (SortableItem) event.getSource();
                if (view != null) {
                    view.addItem(si);
                }
                break;
            }
        }
    }

    @Override
    public void addContact(SortableItem invitee) {
        // Posts to the bus instead of updating the view directly, so every subscriber, this
        // presenter included, sees the change.
        TaggedRequest evt = new TaggedRequest(invitee, 102);
        BusProvider.getBus().post(evt);
    }

    @Override
    public void removeContact(SortableItem invitee) {
        TaggedRequest evt = new TaggedRequest(invitee, 103);
        BusProvider.getBus().post(evt);
    }

    @Override
    public void startCall(Contact contact) {

        if (contact == null) {
            Log.w(TAG, "startMeet: obj is null!");
            return;
        }

        if (view != null) {
            view.startAudioCall(contact);
        }
    }

    @Override
    public void makeCall(Contact callee, String phoneNumber) {
        if (callee == null) {
            Log.w(TAG, "makeCall: callee is not null!");
            return;
        }
        if (StringUtils.isEmpty(phoneNumber)) {
            Log.w(TAG, "make call failed for the num is null");
            return;
        }
    }

    @Override
    public void onStarted() {

    }

    @Override
    public void onStopped() {

    }

    @Override
    public void onChanged() {
        // profileInteractor is read without a null check, so this relies on bindModel having set
        // it.
        if (view != null) {
            view.showInviteStatus(profileInteractor.isOrgMember(), profileInteractor.getOrgName());
        }
    }

    @Override
    public void onItemAdded(PropertyEntry tag) {

    }

    @Override
    public void onContactsAdded(List<ContactItem> response) {
        if (view != null) {
            view.addMembers(toUserObjects(response));
        }
    }

    @Override
    public void onContactsUpdated(List<ContactItem> response) {
        if (view != null) {
            view.updateMembers(toUserObjects(response));
        }
    }

    @Override
    public void onContactsDeleted(List<ContactItem> response) {
        if (view != null) {
            view.removeMembers(toUserObjects(response));
        }
    }

    /**
     * Widens ContactItem to EntityBase in a new list sized to the input; a null input throws
     * NullPointerException.
     */
    private List<EntityBase> toUserObjects(List<ContactItem> from) {
        List<EntityBase> userObjects = new ArrayList<>(from.size());
        userObjects.addAll(from);
        return userObjects;
    }

    @Override
    public void loadPendingRequests() {
        // Uses the profile singleton directly rather than profileInteractor, so it does not depend
        // on bindModel.
        MyProfileInteractorImpl.getInstance().fetchAllBots(new AsyncCallbacks.Callback() {
            @Override
            public void onCompleted(Object response) {
                onPendingRequestsLoaded((List<CheckableMember>) response);
            }

            public void onPendingRequestsLoaded(List<CheckableMember> response) {
                // A null success response leaves the view untouched, while an error passes null to
                // showTeamMembers.
                if (response != null && view != null) {
                    view.showTeamMembers(response);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (view != null) {
                    view.showTeamMembers(null);
                }
                Log.i(TAG, "errorCode=" + errorCode + " ,message==" + errorMsg);
            }
        });
    }
}
