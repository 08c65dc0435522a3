/*
 * Backs the bot picker: it loads every bot through the profile service, keeps the list of checked
 * bots, and turns bots into an InviteesVO of user ids. bindModel must come before attachView,
 * because attachView only fetches when the service is set. After each change to the selection, the
 * view is asked to show or hide its Add button. The view then receives either a result for
 * multi-select or a single invitee for direct chat.
 */
package com.belrazo.binder.ui.botlist;

import com.belrazo.binder.model.entity.CheckableMember;
import com.belrazo.binder.model.service.BinderService;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.viewmodel.InviteesVO;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class BotListPresenterImpl implements BotListPresenter {
    private final static String TAG = BotListPresenterImpl.class.getSimpleName();
    private BotListView view;
    private BinderService memberApi;
    /**
     * Kept in the order the bots were checked, which is also the order of the ids in the result.
     */
    private List<CheckableMember> selectedMembers = new ArrayList<CheckableMember>();

    @Override
    public void bindModel(Void data) {
        memberApi = MyProfileInteractorImpl.getInstance();
    }

    @Override
    public void destroy() {

    }

    @Override
    public void attachView(BotListView view) {
        this.view = view;

        // Load members.
        if (memberApi != null) {
            memberApi.fetchAllBots(new AsyncCallbacks.Callback<List<CheckableMember>>() {
                @Override
                public void onCompleted(List<CheckableMember> members) {
                    onMembersLoaded(members);
                }

                @Override
                public void onError(int errorCode, String message) {
                    // Load failures are only logged, so the list simply stays empty.
                    Log.e(TAG, "errorCode=" + errorCode + " ,message==" + message);
                }

                public void onMembersLoaded(List<CheckableMember> members) {
                    // The view is read when the fetch completes, not when it starts, so a null
                    // view at that point drops the result.
                    if (BotListPresenterImpl.this.view != null) {
                        BotListPresenterImpl.this.view.showMembers(members);
                    }
                }
            });
        }
    }

    @Override
    public void detachView() {

    }

    @Override
    public void selectMember(CheckableMember item) {
        selectedMembers.add(item);
        updateConfirmEnabled();
    }

    @Override
    public void deselectMember(CheckableMember item) {
        // Removes the first element equal to the item, as List.remove(Object) does.
        selectedMembers.remove(item);
        updateConfirmEnabled();
    }

    private void updateConfirmEnabled() {
        if (view != null) {
            // Example: checking A and B gives size 2 and the button shows; unchecking both brings
            // size back to 0 and hides it again.
            if (selectedMembers.size() > 0) {
                view.setAddButtonVisible(true);
            } else {
                view.setAddButtonVisible(false);
            }
        }
    }

    @Override
    public void inviteSelected() {
        // With no checked bots nothing is returned and the picker stays open.
        if (selectedMembers.size() > 0) {
            InviteesVO inviteesVO = new InviteesVO();
            List<String> userIds = new ArrayList<>();
            inviteesVO.setUserIds(userIds);
            for (CheckableMember bizGroupMember : selectedMembers) {
                userIds.add(bizGroupMember.getUserId2());
            }
            if (view != null) {
                view.returnInvitees(inviteesVO);
            }
        }
    }

    @Override
    public void inviteMember(CheckableMember item) {
        // Builds a one-id invitee list straight from the tapped bot, without touching the checked
        // selection.
        InviteesVO invitees = new InviteesVO();
        List<String> userIds = new ArrayList<>();
        userIds.add(item.getUserId2());
        invitees.setUserIds(userIds);
        if (view != null) {
            view.showInvitees(invitees);
        }
    }
}
