/*
 * Callbacks the meeting options presenter uses to update its screen: setting, adding, refreshing
 * and removing members, adding invitees, setting the topic and editability, and reporting a
 * started meeting.
 */
package com.belrazo.binder.ui.conversation.meetoption;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.ui.base.BaseView;
import com.belrazo.binder.ui.vo.SortableItem;

import java.util.List;

public interface MeetOptionView extends BaseView {

    void setMembers(List<BinderMember> memberList);

    void setEditable(boolean isEditable);

    void addInvitees(List<SortableItem<?>> dataList);

    void setTopic(String itemTitle);

    void addMembers(List<BinderMember> members);

    void onMeetStarted(String meetSessionKey);

    void refreshMembers(List<BinderMember> members);

    void removeMembers(List<BinderMember> members);

}
