/*
 * Creates an organization and then invites members, as two chained async calls, while pushing
 * invitee selections from the event bus to the view. bindModel registers with the bus and destroy
 * unregisters; in between, TaggedRequest events with id 138 deliver the chosen list to
 * showInvitees. createOrg2 creates the org under the free plan code, and only when that succeeds
 * does inviteMembers send the invitees as emails, user ids and team ids; success there triggers
 * onInvited. Each callback checks the view because detachView can clear it while requests are in
 * flight.
 */
package com.belrazo.binder.ui.billing;

import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.UserGroup;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.viewmodel.InviteesVO;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.event.TaggedRequest;
import com.belrazo.binder.ui.vo.SortableItem;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
public class CreateOrgPresenterImpl implements CreateOrgPresenter {
    private static final String TAG = CreateOrgPresenterImpl.class.getSimpleName();

    private CreateOrgView view;

    @Override
    public void bindModel(Void aVoid) {
        // Pairs with the unregister in destroy; bus events reach onSubscribeEvent only between the
        // two.
        BusProvider.getBus().register(this);
    }

    @Override
    public void destroy() {
        BusProvider.getBus().unregister(this);
    }

    @Override
    public void attachView(CreateOrgView createOrgView) {
        this.view = createOrgView;
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    @Subscribe
    public void onSubscribeEvent(TaggedRequest request) {
        int type = request.getId();
        // 138: request carrying the selected invitees
        if (type == 138) {
            List<SortableItem<?>> invitees = (List<SortableItem<?>>) request.getSource();
            if (view != null) {
                view.showInvitees(invitees);
            }
        }
    }

    @Override
    public void createOrg2(String orgName, final List<SortableItem<?>> invitees) {
        // An empty or null name is logged and ignored, with no progress shown and no request sent.
        if (StringUtils.isEmpty(orgName)) {
            Log.w(TAG, "createOrg(), <orgName> cannot be empty!");
        } else {
            if (view != null) {
                view.showProgress();
            }
            // The invite list is captured through the final parameter and used only after creation
            // succeeds.
            MyProfileInteractorImpl.getInstance().addMemberWithRole(orgName, "belrazo-business-free", new AsyncCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    Log.d(TAG, "createOrg(), success");
                    if (view != null) {
                        // Progress is hidden here and shown again at once by inviteMembers.
                        view.hideProgress();
                    }
                    inviteMembers(invitees);
                }

                @Override
                public void onError(int errorCode, String message) {
                    // If creation fails, no invitations are sent.
                    Log.e(TAG, "createOrg(), errorCode={}, message={}", errorCode, message);
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        }
    }

    private void inviteMembers(List<SortableItem<?>> invitees) {
        if (view != null) {
            view.showProgress();
        }

        InviteesVO inviteList = buildInviteesVO(invitees);

        MyProfileInteractorImpl.getInstance().invite(inviteList, new AsyncCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.d(TAG, "inviteOrgMembers(), success");
                if (view != null) {
                    view.hideProgress();
                    // onInvited runs only when a view is attached, so a detached screen is not
                    // closed.
                    view.onInvited();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "inviteOrgMembers(), errorCode={}, message={}", errorCode, message);
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    /**
     * A null list gives a VO with no lists set. Otherwise each item goes to exactly one bucket: a
     * non-empty email goes to emails and skips the rest, a Contact goes to userIds and a UserGroup
     * to teamIds; e.g. a Contact item that has an email is invited by email only. Items with no
     * email and neither type are dropped.
     */
    private InviteesVO buildInviteesVO(List<SortableItem<?>> inviteeList) {
        InviteesVO inviteesVO = new InviteesVO();
        if (inviteeList != null) {
            List<String> emails = new ArrayList<String>();
            List<String> userIds = new ArrayList<String>();
            List<String> teamIds = new ArrayList<String>();
            inviteesVO.setEmails(emails);
            inviteesVO.setUserIds(userIds);
            inviteesVO.setTeamIds(teamIds);

            for (SortableItem<?> contactInfo : inviteeList) {
                if (!StringUtils.isEmpty(contactInfo.getEmail())) {
                    emails.add(contactInfo.getEmail());
                    continue;
                }
                Object userObj = contactInfo.getObject();
                if (userObj instanceof Contact) {
                    userIds.add(((Contact) userObj).getUserId2());
                }
                if (userObj instanceof UserGroup) {
                    teamIds.add(((UserGroup) userObj).getId());
                }
            }
        }
        return inviteesVO;
    }
}
