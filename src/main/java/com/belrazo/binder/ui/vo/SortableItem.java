/*
 * Wraps contacts, org units, members, teams, contact infos and invitees as list rows that sort by
 * one initial letter. Each wrap factory stores a type code and derives sortLetters from the first
 * character of a name: A–Z kept upper case, a character in U+4E00–U+9FA5 mapped through
 * NameUtils.getPinyinInitial, anything else or an empty name giving "#". Accessors branch on the
 * runtime class of the wrapped object and fall back to "" or null for other classes.
 * getDisplayName computes once and caches; clone is shallow.
 */
package com.belrazo.binder.ui.vo;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.CheckableMember;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.OrgUnit;
import com.belrazo.binder.model.entity.Roster;
import com.belrazo.binder.model.entity.UserGroup;
import com.belrazo.binder.ui.util.NameUtils;

/**
 * 通用的可拼音排序的列表项目数据包装类
 */
public class SortableItem<T> implements Cloneable {
    /**
     * Set by the factories: 1 ContactInfo2, 2 InviteeInfo, 3 Contact, 4 CheckableMember, 5
     * OrgUnit, 7 UserGroup; the constructor alone leaves it 0.
     */
    private int type;

    private String sortLetters;
    private boolean checked;

    private T userObject;

    private String displayName;

    public SortableItem(T userObject) {
        setObject(userObject);
    }

    /**
     * Dispatches on the runtime class of the entity. Contact is tested first, then OrgUnit, then
     * UserGroup; null or any other class returns null, so members, contact infos and invitees need
     * their own factories.
     */
    public static SortableItem wrap(EntityBase contact) {
        SortableItem result = null;
        if (contact != null) {
            if (contact instanceof Contact) {
                result = wrapUser((Contact) contact);
            } else if (contact instanceof OrgUnit) {
                result = wrapUnit((OrgUnit) contact);
            } else if (contact instanceof UserGroup) {
                result = wrapTeam((UserGroup) contact);
            }
        }
        return result;
    }

    public static SortableItem<Contact> wrapUser(Contact contact) {
        SortableItem<Contact> wrapper = new SortableItem<Contact>(contact);

        // Only this factory falls back to the email when the display name is empty.
        String displayName = contact.getDisplayName();
        if (TextUtils.isEmpty(displayName)) {
            displayName = contact.getEmail();
        }

        if (TextUtils.isEmpty(displayName)) {
            wrapper.setSortLetters("#");
        } else {
            // Takes one UTF-16 unit and upper-cases it before matching, so "alice" gives "A",
            // while "é" becomes "É", which is outside A–Z and gives "#"; a character outside the
            // BMP leaves a lone surrogate and also gives "#".
            String sortString = displayName.substring(0, 1).toUpperCase();

            if (sortString.matches("[A-Z]")) {
                wrapper.setSortLetters(sortString.toUpperCase());
            } else if (sortString.matches("[\\u4E00-\\u9FA5]+")) {
                wrapper.setSortLetters(NameUtils.getPinyinInitial(sortString));
            } else {
                wrapper.setSortLetters("#");
            }
        }

        wrapper.setType(3);
        return wrapper;
    }

    public static SortableItem<OrgUnit> wrapUnit(OrgUnit unit) {
        SortableItem<OrgUnit> wrapper = new SortableItem<OrgUnit>(unit);
        // Same letter rule keyed on the unit name with no fallback; a null unit throws.
        String displayName = unit.getName();

        if (TextUtils.isEmpty(displayName)) {
            wrapper.setSortLetters("#");
        } else {
            String sortString = displayName.substring(0, 1).toUpperCase();

            if (sortString.matches("[A-Z]")) {
                wrapper.setSortLetters(sortString.toUpperCase());
            } else if (sortString.matches("[\\u4E00-\\u9FA5]+")) {
                wrapper.setSortLetters(NameUtils.getPinyinInitial(sortString));
            } else {
                wrapper.setSortLetters("#");
            }
        }

        wrapper.setType(5);
        return wrapper;
    }

    public static SortableItem<CheckableMember> wrapMember(CheckableMember member) {
        SortableItem<CheckableMember> wrapper = new SortableItem<CheckableMember>(member);
        // Same rule keyed on the member's display name, with type 4.
        String displayName = member.getDisplayName();

        if (TextUtils.isEmpty(displayName)) {
            wrapper.setSortLetters("#");
        } else {
            String sortString = displayName.substring(0, 1).toUpperCase();

            if (sortString.matches("[A-Z]")) {
                wrapper.setSortLetters(sortString.toUpperCase());
            } else if (sortString.matches("[\\u4E00-\\u9FA5]+")) {
                wrapper.setSortLetters(NameUtils.getPinyinInitial(sortString));
            } else {
                wrapper.setSortLetters("#");
            }
        }

        wrapper.setType(4);
        return wrapper;
    }

    public static SortableItem<UserGroup> wrapTeam(UserGroup team) {
        SortableItem<UserGroup> wrapper = new SortableItem<UserGroup>(team);
        // Same rule keyed on the team name, with type 7.
        String displayName = team.getName();

        if (TextUtils.isEmpty(displayName)) {
            wrapper.setSortLetters("#");
        } else {
            String sortString = displayName.substring(0, 1).toUpperCase();

            if (sortString.matches("[A-Z]")) {
                wrapper.setSortLetters(sortString.toUpperCase());
            } else if (sortString.matches("[\\u4E00-\\u9FA5]+")) {
                wrapper.setSortLetters(NameUtils.getPinyinInitial(sortString));
            } else {
                wrapper.setSortLetters("#");
            }
        }

        wrapper.setType(7);
        return wrapper;
    }

    public static SortableItem<ContactInfo2> wrapContact(ContactInfo2 contact) {
        SortableItem<ContactInfo2> wrapper = new SortableItem<ContactInfo2>(contact);
        // Same rule keyed on the ContactInfo2 name, with type 1.
        String displayName = contact.getName();

        if (TextUtils.isEmpty(displayName)) {
            wrapper.setSortLetters("#");
        } else {
            String sortString = displayName.substring(0, 1).toUpperCase();

            if (sortString.matches("[A-Z]")) {
                wrapper.setSortLetters(sortString.toUpperCase());
            } else if (sortString.matches("[\\u4E00-\\u9FA5]+")) {
                wrapper.setSortLetters(NameUtils.getPinyinInitial(sortString));
            } else {
                wrapper.setSortLetters("#");
            }
        }

        wrapper.setType(1);
        return wrapper;
    }

    public static SortableItem<InviteeInfo> wrapInvitee(InviteeInfo contact) {
        SortableItem<InviteeInfo> wrapper = new SortableItem<InviteeInfo>(contact);
        // Same rule keyed on the invitee name, with type 2.
        String displayName = contact.getName();

        if (TextUtils.isEmpty(displayName)) {
            wrapper.setSortLetters("#");
        } else {
            String sortString = displayName.substring(0, 1).toUpperCase();

            if (sortString.matches("[A-Z]")) {
                wrapper.setSortLetters(sortString.toUpperCase());
            } else if (sortString.matches("[\\u4E00-\\u9FA5]+")) {
                wrapper.setSortLetters(NameUtils.getPinyinInitial(sortString));
            } else {
                wrapper.setSortLetters("#");
            }
        }

        wrapper.setType(2);
        return wrapper;
    }

    public static String getFullName(Contact user) {
        String fullName = null;
        if (user != null) {
            String fn = user.getFirstName();
            String ln = user.getLastName();

            // With both names empty, the email is passed as the first name and null as the last;
            // the result is whatever NameUtils.getInitials builds through joinName, and a null
            // user gives null.
            if (TextUtils.isEmpty(fn) && TextUtils.isEmpty(ln)) {
                fullName = joinName(user.getEmail(), null);
            } else {
                fullName = joinName(fn, ln);
            }
        }
        return fullName;
    }

    public static String getFullName(Roster user) {
        String fullName = null;
        if (user != null) {
            String fn = user.getFirstName();
            String ln = user.getLastName();

            // Same rule as the Contact overload, applied to a Roster.
            if (TextUtils.isEmpty(fn) && TextUtils.isEmpty(ln)) {
                fullName = joinName(user.getEmail(), null);
            } else {
                fullName = joinName(fn, ln);
            }
        }
        return fullName;
    }

    public Contact getUser() {
        return userObject instanceof Contact ? (Contact) userObject : null;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public static String joinName(String firstName, String lastName) {
        return NameUtils.getInitials(firstName, lastName);
    }

    public String getDisplayName() {
        // Once a non-null name is cached it is returned even after setObject swaps the wrapped
        // object; call setDisplayName(null) to force a recompute. A branch that yields null leaves
        // nothing cached, so the next call recomputes.
        if (displayName != null) {
            return displayName;
        }

        if (userObject == null) {
            // A null object caches the empty string.
            displayName = "";
            return displayName;
        }

        if (userObject instanceof Contact) {
            displayName = NameUtils.getUserName((Contact) userObject);
        } else if (userObject instanceof UserGroup) {
            displayName = ((UserGroup) userObject).getName();
        } else if (userObject instanceof OrgUnit) {
            displayName = ((OrgUnit) userObject).getName();
        } else if (userObject instanceof ContactInfo2) {
            displayName = ((ContactInfo2) userObject).getName();
        } else if (userObject instanceof InviteeInfo) {
            displayName = ((InviteeInfo) userObject).getName();
        } else {
            // Classes without a branch use toString.
            displayName = userObject.toString();
        }
        return displayName;
    }

    public String getEmail() {
        // Returns "" for classes that carry no email, unlike getUserId and getOrgId, which return
        // null.
        return userObject instanceof Contact ? ((Contact) userObject).getEmail() :
                userObject instanceof ContactInfo2 ? ((ContactInfo2) userObject).getEmail() :
                        userObject instanceof InviteeInfo ? ((InviteeInfo) userObject).getEmail() : "";
    }

    public String getPhone() {
        return userObject instanceof Contact ? ((Contact) userObject).getPhoneNumber() :
                userObject instanceof ContactInfo2 ? ((ContactInfo2) userObject).getPhoneNum() : "";
    }

    public String getWorkPhone() {
        // Returns the same value as getWorkPhoneNumber.
        return userObject instanceof Contact ? ((Contact) userObject).getWorkPhoneNumber() : "";
    }

    public String getMobilePhone() {
        // Reads the extension number, the same value getExtensionPhoneNumber returns.
        return userObject instanceof Contact ? ((Contact) userObject).getExtensionPhoneNumber() : "";
    }

    public String getUserId() {
        return userObject instanceof Contact ? ((Contact) userObject).getUserId2() : null;
    }

    public String getOrgId() {
        return userObject instanceof Contact ? ((Contact) userObject).getOrgId() : null;
    }

    public String getWorkPhoneNumber() {
        return userObject instanceof Contact ? ((Contact) userObject).getWorkPhoneNumber() :
                "";
    }

    public String getExtensionPhoneNumber() {
        return userObject instanceof Contact ? ((Contact) userObject).getExtensionPhoneNumber() : "";
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean isChecked) {
        this.checked = isChecked;
    }

    public T getObject() {
        return userObject;
    }

    public void setObject(T userObject) {
        this.userObject = userObject;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public static String pinyinOf(String inputString) {
        return NameUtils.getPinyinInitial(inputString);
    }

    public Object toViewModel() {
        // Contact, UserGroup and OrgUnit get a fresh view object on every call; ContactInfo2 and
        // InviteeInfo are returned as the wrapped instance; other classes and null give null.
        Object viewModel = null;

        if (null != userObject) {
            if (userObject instanceof Contact) {
                UserObjectVO userObjectVO = new UserObjectVO();
                viewModel = userObjectVO;
                userObjectVO.fromUser((Contact) userObject);
            } else if (userObject instanceof UserGroup) {
                UserTeamVO userTeamVO = new UserTeamVO();
                viewModel = userTeamVO;
                userTeamVO.fromTeam((UserGroup) userObject);
            } else if (userObject instanceof OrgUnit) {
                BizGroupUnitVO groupUnitVO = new BizGroupUnitVO();
                viewModel = groupUnitVO;
                groupUnitVO.copyFromGroupUnit((OrgUnit) userObject);
            } else if (userObject instanceof ContactInfo2) {
                viewModel = userObject;
            } else if (userObject instanceof InviteeInfo) {
                viewModel = userObject;
            }
        }
        return viewModel;
    }

    /**
     * 根据类型返回不同的副标题信息
     */
    public String getSubtitle() {
        if (userObject == null) {
            return null;
        } else if (userObject instanceof BinderMember && ((BinderMember) userObject).isMyself()) {
            return ((BinderMember) userObject).getDisplayName();
        } else if (userObject instanceof Contact) {
            //联系人展示userId2
            return ((Contact) userObject).getUserId2();
        } else if (userObject instanceof UserGroup) {
            // Teams show their description; any other class gets null.
            return ((UserGroup) userObject).getDescription();
        }
        return null;
    }

    public String getGroupId() {
        String groupId = null;
        if (userObject instanceof Contact) {
            groupId = ((Contact) userObject).getUniqueId();
        }
        return groupId;
    }

    public String getAvatar() {
        String avatar = null;
        if (userObject instanceof Contact) {
            avatar = ((Contact) userObject).getPicture2x();
        }
        return avatar;
    }

    public boolean isRegistered() {
        boolean registered = false;
        if (userObject instanceof Contact) {
            // True only for a wrapped Contact whose isMyself is true; every other class gives
            // false.
            registered = ((Contact) userObject).isMyself();
        }
        return registered;
    }

    @Override
    public Object clone() {
        Object copy = null;
        try {
            // Shallow copy: the clone shares the wrapped object. Because the class implements
            // Cloneable the catch is not reached in practice, and null is returned only if it
            // were.
            copy = super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return copy;
    }
}
