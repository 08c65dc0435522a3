/*
 * Wraps a UserGroup as a parcelable team. The constructor copies the id and name, turns each group
 * member into a User, and picks the first member flagged as owner. Only the item and object ids
 * cross a Parcel; readTeam rebuilds a bare UserGroup from them and runs the same constructor, so
 * name, members and owner are derived again from that entity.
 */
package com.belrazo.sdk.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.belrazo.binder.model.entity.UserGroup;

import java.util.ArrayList;
import java.util.List;

public class Team implements Parcelable {

    private final String teamId;
    private final String teamName;
    private final List<User> members;
    private final User owner;
    private final UserGroup entity;

    public Team(UserGroup userTeam) {
        this.entity = userTeam;
        this.teamId = entity.getId();
        this.teamName = entity.getName();
        // Members are loaded only after entity is assigned above, because loadMembers and
        // findOwner both read that field.
        this.members = loadMembers();
        this.owner = findOwner();
    }

    public String getTeamId() {
        return teamId;
    }

    public List<User> getMembers() {
        return members;
    }

    public User getOwner() {
        return owner;
    }

    public String getTeamName() {
        return teamName;
    }

    /**
     * One new User per member, in the order getMembers returns them.
     */
    private List<User> loadMembers() {
        List<User> users = new ArrayList<>();
        if (entity != null) {
            List<com.belrazo.binder.model.entity.Team> teamMembers = entity.getMembers();
            for (com.belrazo.binder.model.entity.Team teamMember : teamMembers) {
                User user = new User(teamMember);
                users.add(user);
            }
        }
        return users;
    }

    private User findOwner() {
        List<com.belrazo.binder.model.entity.Team> teamMembers = entity.getMembers();
        // Returns a new User for the first member whose isOwner2 is true, or null if none is. This
        // is a separate object from the matching entry in members, though User.equals still finds
        // them equal since both wrap the same contact.
        for (com.belrazo.binder.model.entity.Team teamMember : teamMembers) {
            if (teamMember.isOwner2()) {
                return new User(teamMember);
            }
        }
        return null;
    }

    public static final Parcelable.Creator<Team> CREATOR = new Parcelable.Creator() {

        @Override
        public Team createFromParcel(Parcel source) {
            return readTeam(source);
        }

        @Override
        public Team[] newArray(int size) {
            return newTeamArray(size);
        }

        public Team readTeam(Parcel source) {
            String id = source.readString();
            String objectId = source.readString();
            UserGroup object = new UserGroup();
            object.setItemId(id);
            object.setObjectId(objectId);
            return new Team(object);
        }

        public Team[] newTeamArray(int size) {
            return new Team[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the item id and then the object id; readTeam must read them in this same order.
        dest.writeString(entity.getItemId());
        dest.writeString(entity.getObjectId());
    }
}
