/*
 * Carries invitee identifiers as five string lists plus a map from org keys to string lists, and
 * moves them through an Android Parcel. writeToParcel writes the five lists and then the map in a
 * fixed order. The Parcel constructor, reached through CREATOR, reads them back in that same
 * order, so the two sequences must change together. The public no-argument constructor leaves
 * every field null until a setter runs.
 */
package com.belrazo.binder.model.viewmodel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InviteesVO implements Parcelable {
	public static String TAG = "InviteesVO";

	public static final Parcelable.Creator<InviteesVO> CREATOR;

	private List<String> emails;
	private List<String> userIds;
	private List<String> teamIds;
	private List<String> uniqueIds;
	private List<String> facebookIds;
	private Map<String, List<String>> orgIds;

	public InviteesVO() {
	}

	public List<String> getEmails() {
		return emails;
	}

	public void setEmails(List<String> emails) {
		this.emails = emails;
	}

	public List<String> getUserIds() {
		return userIds;
	}

	public void setUserIds(List<String> userIds) {
		this.userIds = userIds;
	}

	public List<String> getTeamIds() {
		return teamIds;
	}

	public void setTeamIds(List<String> teamIds) {
		this.teamIds = teamIds;
	}

    public List<String> getUniqueIds() {
        return uniqueIds;
    }

    public void setUniqueIds(List<String> uniqueIds) {
        this.uniqueIds = uniqueIds;
    }

	/**
	 * readStringList fills a list that already exists, so each list is created first; inside a
	 * constructor the fields are still null, so every check here is true.
	 */
	public InviteesVO(Parcel in) {

		if (emails == null) {
			emails = new ArrayList<String>();
		}
		if (userIds == null) {
			userIds = new ArrayList<String>();
		}
		if (teamIds == null) {
			teamIds = new ArrayList<String>();
		}
		if (uniqueIds == null) {
			uniqueIds = new ArrayList<String>();
		}
		if (facebookIds == null) {
			facebookIds = new ArrayList<String>();
		}
		if (orgIds == null) {
			orgIds = new HashMap<String, List<String>>();
		}
		in.readStringList(emails);
		in.readStringList(userIds);
		in.readStringList(teamIds);
		in.readStringList(uniqueIds);
		in.readStringList(facebookIds);
		// readHashMap returns its own map, which replaces the empty one created above.
		orgIds = in.readHashMap(HashMap.class.getClassLoader());

	}

	static {
		// Android looks up this static CREATOR field to rebuild instances from a Parcel.
		CREATOR = new Parcelable.Creator<InviteesVO>() {

			@Override
			public InviteesVO createFromParcel(Parcel source) {
				return new InviteesVO(source);
			}

			@Override
			public InviteesVO[] newArray(int size) {
				return new InviteesVO[size];
			}

		};
	}

	public Map<String, List<String>> getOrgIds() {
		return orgIds;
	}

	public void setOrgIds(Map<String, List<String>> orgIds) {
		this.orgIds = orgIds;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Keep this write order matched to the reads in the Parcel constructor, because the values
		// are read back by position.
		dest.writeStringList(emails);
		dest.writeStringList(userIds);
		dest.writeStringList(teamIds);
		dest.writeStringList(uniqueIds);
		dest.writeStringList(facebookIds);
		dest.writeMap(orgIds);

	}

	@Override
	public String toString() {
		return "InviteesVO{" +
				"mEmails=" + emails +
				", mUserIds=" + userIds +
				", mTeamIds=" + teamIds +
				", mUniqueIds=" + uniqueIds +
				", mFacebookIds=" + facebookIds +
				'}';
	}
}
