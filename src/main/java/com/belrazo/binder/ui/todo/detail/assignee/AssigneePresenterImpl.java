package com.belrazo.binder.ui.todo.detail.assignee;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.Team;
import com.belrazo.binder.model.entity.Todo2;
import com.belrazo.binder.model.entity.UserGroup;
import com.belrazo.binder.model.service.BinderController;
import com.belrazo.binder.model.service.BinderApi;
import com.belrazo.binder.model.service.TodoManager;
import com.belrazo.binder.ui.base.BasePresenter;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The presenter for AssigneeListFragment
 */

public class AssigneePresenterImpl extends BasePresenter<AssigneeView, Binder2> implements BinderController.BinderListener,
        AssignPresenter {

    private static final String TAG = AssigneePresenterImpl.class.getSimpleName();
    private Binder2 binder;

    /**
     * Returns a new interactor on every call.
     */
    BinderApi createInteractor() {
        return new TodoManager();
    }

    @Override
    public void bindModel(Binder2 data) {
        this.binder = data;
    }

    @Override
    public void attachView(AssigneeView view) {
        super.attachView(view);
        loadAssignees();
    }

    /**
     * Builds the row list. Null members and members with role 100 are dropped. A checked member is
     * followed by the non-null Team entries of its team's getMembers().
     */
    private void loadAssignees()
    {
        List<Contact> userObjectList = new ArrayList<>();

        // it.remove() deletes dropped entries from the list that getMembers returned, not just
        // from the rows. For members [A checked with team entries T1 and T2, null, B with role
        // 100, C], the rows become [A, T1, T2, C].
        List<BinderMember> members = binder.getMembers();
        if(members != null) {
            Iterator<BinderMember> it = members.iterator();
            while (it.hasNext()) {
                BinderMember user = it.next();
                if(user == null || user.getRole() == 100) {
                    it.remove();
                } else {
                    if (user.isChecked()) {
                        userObjectList.add(user);

                        UserGroup team = user.getGroup();

                        if (team != null) {
                            List<Team> teamMembers = team.getMembers();
                            if (teamMembers != null) {
                                for (Team t : teamMembers) {
                                    if (t != null) {
                                        userObjectList.add(t);
                                    }
                                }
                            }
                        }
                    } else {
                        userObjectList.add(user);
                    }
                }
            }
        }
        // If no view is attached, the list is built but not shown.
        if(view != null) {
            view.showMembers(userObjectList);
        }
    }

    @Override
    public void assignTo(Todo2 binderTodo, Contact userObject) {
        Log.i(TAG, "assignTo called with: binderTodo = {}, userObject = {}", binderTodo, userObject);
        // Within this class, hideProgress is called only from onBinderLoadSuccess.
        showProgress();
        BinderApi interactor = createInteractor();
        // subscribeTodo runs before assignTo on the same interactor. Only the update
        // gets a result callback.
        interactor.subscribeTodo(binderTodo, null);
        // A null contact, coming from the "No one" row, is passed through as is.
        interactor.assignTo(userObject, createCallback(Void.class, TAG));
    }

    @Override
    public void onBinderUpToDate() {

    }

    @Override
    public void onBinderUpToDateFailed(int error_code, String message) {

    }

    @Override
    public void onBinderLoadSuccess(boolean full) {
        hideProgress();
        // The full flag is ignored; any successful load rebuilds the list.
        loadAssignees();
    }

    @Override
    public void onBinderLoadFailed(int error_code, String message) {

    }

    @Override
    public void onBinderMembersCreated(List<BinderMember> members) {
        // The members argument is ignored; the list is rebuilt from the binder.
        this.loadAssignees();
    }

    @Override
    public void onBinderMembersUpdated(List<BinderMember> members) {
        this.loadAssignees();
    }

    @Override
    public void onBinderMembersDeleted(List<BinderMember> members) {
        this.loadAssignees();
    }

    @Override
    public void onBinderThumbnailUpdated() {

    }

    @Override
    public void onBinderUpdated() {

    }

    @Override
    public void onBinderDeleted() {

    }

    @Override
    public void onBinderMemberTyping(BinderMember boardUser, long time) {
        // no ops
    }
}
