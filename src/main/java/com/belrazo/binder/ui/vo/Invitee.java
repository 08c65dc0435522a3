/*
 * Holds one selected invitee of any type and answers display questions by checking the object's
 * runtime class. Contact, UserGroup, OrgUnit, ContactInfo2 and InviteeInfo each get their own
 * handling, with empty strings, zero or false for null or unknown objects. toInvitees builds these
 * wrappers from view objects, turning user, team and group-unit objects into entities first.
 */
package com.belrazo.binder.ui.vo;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.OrgUnit;
import com.belrazo.binder.model.entity.UserGroup;
import com.belrazo.binder.ui.util.NameUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a selected object. It can be a Contact, a UserGroup, an OrgUnit, a ContactInfo2 or an
 * InviteeInfo.
 */
public class Invitee<T> {
    /**
     * The generic type does not limit behaviour; every getter tests instanceof at run time.
     */
    private T object;
    private boolean orgMember;

    public T getObject() {
        return object;
    }

    public void setObject(T object) {
        this.object = object;
    }

    public boolean getOrgMember() {
        return orgMember;
    }

    public void setOrgMember(boolean orgMember) {
        this.orgMember = orgMember;
    }

    /**
     * A Contact is named through NameUtils.getActorName. Any unrecognised type falls back to
     * toString(), and null gives "".
     */
    public String getName() {
        if (object == null) {
            return "";
        } else if (object instanceof Contact) {
            return NameUtils.getActorName((Contact) object);
        } else if (object instanceof UserGroup) {
            return ((UserGroup) object).getName();
        } else if (object instanceof OrgUnit) {
            return ((OrgUnit) object).getName();
        } else if (object instanceof ContactInfo2) {
            return ((ContactInfo2) object).getName();
        } else if (object instanceof InviteeInfo) {
            return ((InviteeInfo) object).getName();
        }
        return object.toString();
    }

    /**
     * Only Contact, ContactInfo2 and InviteeInfo carry an email; groups, org units, other classes
     * and null give an empty string.
     */
    public String getEmail() {
        if (object instanceof Contact) {
            return ((Contact) object).getEmail();
        } else if (object instanceof ContactInfo2) {
            return ((ContactInfo2) object).getEmail();
        } else if (object instanceof InviteeInfo) {
            return ((InviteeInfo) object).getEmail();
        }
        return "";
    }

    /**
     * Only a Contact has a phone number; every other case returns "".
     */
    public String getPhoneNumber() {
        if (object instanceof Contact) {
            return ((Contact) object).getPhoneNumber();
        }
        return "";
    }

    /**
     * True only for a Contact whose isMyself() is true; every other case, including null, is false.
     */
    public boolean isActive() {

        if (object != null && object instanceof Contact) {
            return ((Contact) object).isMyself();
        }
        return false;
    }

    /**
     * When the Contact's picture is empty, the 2x picture is returned instead, whatever it holds.
     * Non-contacts and null give "".
     */
    public String getPicture() {
        if (object == null) {
            return "";
        } else if (object instanceof Contact) {
            Contact user = (Contact) object;
            String image = user.getPicture();
            if (TextUtils.isEmpty(image)) {
                image = user.getPicture2x();
            }
            return image;
        }
        return "";
    }

    /**
     * Codes: 0 for null or an unknown type, 1 ContactInfo2, 2 InviteeInfo, 3 Contact, 5 OrgUnit, 7
     * UserGroup.
     */
    public int getType() {
        int type = 0;//none type
        if (object != null) {
            if (object instanceof Contact) {
                type = 3;
            } else if (object instanceof UserGroup) {
                type = 7;
            } else if (object instanceof OrgUnit) {
                type = 5;
            } else if (object instanceof ContactInfo2) {
                type = 1;
            } else if (object instanceof InviteeInfo) {
                type = 2;
            }
        }

        return type;
    }

    /**
     * Differs from getName only for a Contact, which uses NameUtils.getUserName instead of
     * getActorName.
     */
    public String getDisplayName() {
        if (object == null) {
            return "";
        } else if (object instanceof Contact) {
            return NameUtils.getUserName((Contact) object);
        } else if (object instanceof UserGroup) {
            return ((UserGroup) object).getName();
        } else if (object instanceof OrgUnit) {
            return ((OrgUnit) object).getName();
        } else if (object instanceof ContactInfo2) {
            return ((ContactInfo2) object).getName();
        } else if (object instanceof InviteeInfo) {
            return ((InviteeInfo) object).getName();
        }
        return object.toString();
    }

    /**
     * Types other than Contact fall back to getName, so a group's first name is its whole name.
     */
    public String getFirstName() {
        if (object instanceof Contact) {
            return ((Contact) object).getFirstName();
        }
        return getName();
    }

    /**
     * A Contact gives getUserId2(); every other type, and null, gives "".
     */
    public String getUserId() {
        if (object instanceof Contact) {
            return ((Contact) object).getUserId2();
        }
        return "";
    }

    /**
     * The current user (see isActive()) stays on the invitee list.
     */
    public boolean isRemovable() {
        return !isActive();
    }

    /**
     * True only when the wrapped object is a UserGroup.
     */
    public boolean isTeam() {
        if (object != null && object instanceof UserGroup) {
            return true;
        }
        return false;
    }

    /**
     * Uses the first UTF-16 unit of getDisplayName. "alice" gives "A". A CJK ideograph such as "中"
     * gives NameUtils.getPinyinInitial("中"). Digits, accented Latin letters and empty names give
     * "#".
     */
    public String getSortLetter() {
        final String displayName = getDisplayName();
        String sortLetter;
        if (TextUtils.isEmpty(displayName)) {
            sortLetter = "#";
        } else {
            String first = displayName.substring(0, 1).toUpperCase();
            if (first.matches("[A-Z]")) {
                sortLetter = first.toUpperCase();
            } else if (first.matches("[\u4e00-\u9FA5]+")) {
                sortLetter = NameUtils.getPinyinInitial(first);
            } else {
                sortLetter = "#";
            }
        }
        return sortLetter;
    }

    /**
     * Returns null for null input and otherwise one Invitee per element, in order. Unrecognised
     * elements still produce an Invitee with a null object, which reports type 0 and an empty
     * name.
     */
    public static List<Invitee> toInvitees(List<Object> vos) {
        if (vos == null) {
            return null;
        }

        List<Invitee> allSelectedItems = new ArrayList<>();
        for (Object vo : vos) {
            Invitee invitee = new Invitee();
            if (vo instanceof UserObjectVO) {
                invitee.setObject(((UserObjectVO) vo).toUser());
            } else if (vo instanceof UserTeamVO) {
                invitee.setObject(((UserTeamVO) vo).toTeam());
            } else if (vo instanceof BizGroupUnitVO) {
                invitee.setObject(((BizGroupUnitVO) vo).toGroupUnit());
            } else if (vo instanceof ContactInfo2) {
                invitee.setObject(vo);
            } else if (vo instanceof InviteeInfo) {
                invitee.setObject(vo);
            }
            allSelectedItems.add(invitee);
        }
        return allSelectedItems;
    }
}
