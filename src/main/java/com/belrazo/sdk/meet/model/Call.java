/*
 * Wraps one UserCallLog as a call record, reading fields from it on demand and caching some of
 * them, and resolves the peer on the other end of the call. The peer is looked up by user id or,
 * failing that, by the number parsed from the SIP address, and the result feeds getPeerName,
 * fetchPeerAvatar and isSame. CallModelHelper can preset the peer through assignPeer, which sets
 * the cached flag and stops any further lookups. Only the log's item id and object id cross a
 * Parcel, and equality and hash come from the log alone.
 */
package com.belrazo.sdk.meet.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.UserCallLog;
import com.belrazo.binder.model.util.NameFormatter;
import com.belrazo.binder.ui.util.SipAddressUtil;
import com.belrazo.sdk.chat.impl.ChatClientImpl;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.common.model.UserModelHelper;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;
public class Call implements Parcelable {
    private static final String TAG = Call.class.getSimpleName();
    private UserCallLog callLog;
    /**
     * The time fields use 0 to mean not yet read, so a log whose real value is 0 is read again on
     * every call.
     */
    private long createdTime;
    private long startTime;
    private long endTime;
    /**
     * Null means not yet read. Once read, the value is kept, even if it is an empty string.
     */
    private String peerUserId;
    private String peerSipAddress;
    /**
     * Parsed lazily from the SIP address by whichever of getPeerName, getPeerSipNumber or
     * getPeerSipAddressText runs first, and reused after that.
     */
    private SipAddressUtil.SipAddress peerSipInfo;

    private User peerUser;
    private Contact peerContact;
    /**
     * Set only by assignPeer. Once it is true, getPeer never looks the peer up again, even if the
     * assigned peer was null.
     */
    private boolean cached;

    public Call(UserCallLog callLog) {
        this.callLog = callLog;
    }

    public static final Creator<Call> CREATOR = new Creator<Call>() {
        @Override
        public Call createFromParcel(Parcel source) {
            // Reads in the order writeToParcel writes, item id then object id. Both must be
            // non-empty for either one to be set, otherwise the new Call wraps a blank log.
            String accountId = source.readString();
            String callId = source.readString();
            UserCallLog callLog = new UserCallLog();
            if (!StringUtils.isEmpty(accountId) && !StringUtils.isEmpty(callId)) {
                callLog.setItemId(accountId);
                callLog.setObjectId(callId);
            }
            return new Call(callLog);
        }

        @Override
        public Call[] newArray(int size) {
            return new Call[size];
        }
    };

    public long getId() {
        return callLog.getSequence();
    }

    public boolean isOutgoing() {
        // The log type values 10 and 20 are compared as they stand, so any other type makes both
        // isOutgoing and isIncoming false.
        return callLog.getType() == 10;
    }

    public boolean isIncoming() {
        return callLog.getType() == 20;
    }

    public boolean isMissedIncomingCall() {
        // Only incoming calls that ended as NO_ANSWER, CANCELED or DECLINED count as missed. An
        // incoming call that ENDED or FAILED does not.
        return isIncoming() && (getState() == CallState.NO_ANSWER || getState() == CallState.CANCELED || getState() == CallState.DECLINED);
    }

    public int getClientType() {
        return callLog.getClientType();
    }

    public String getMeetBinderId() {
        return callLog.getBoardId();
    }

    public String getMeetId() {
        return callLog.getSessionKey();
    }

    public String getPeerUserId() {
        if (peerUserId == null) {
            peerUserId = callLog.getPeerUserId();
        }
        return peerUserId;
    }

    public CallClientType getPeerClientType() {
        // An unrecognised peer client value maps to INVALID instead of throwing.
        return CallClientType.valueOf(callLog.getPeerClientType());
    }

    public String getPeerSipAddress() {
        if (peerSipAddress == null) {
            peerSipAddress = callLog.getPeerSipAddress();
        }
        return peerSipAddress;
    }

    public long getStartTime() {
        if (startTime == 0) {
            startTime = callLog.getStartTime();
        }
        return startTime;
    }

    public long getEndTime() {
        if (endTime == 0) {
            endTime = callLog.getEndTime();
        }
        return endTime;
    }

    /**
     * getPeer runs first so that the lookup happens before the check. With no peer, the callback
     * gets -3000 and no avatar is fetched.
     */
    public void fetchPeerAvatar(AsyncCallbacks.Callback<String> callback) {
        getPeer();
        if (peerUser != null) {
            peerUser.fetchAvatar(callback);
        } else {
            if (null != callback) {
                callback.onError(-3000, "No peer user");
            }
        }
    }

    public User getPeer() {
        // The lookup prefers the peer user id and falls back to a lookup by SIP number when that
        // id is empty. The contact is then derived from whatever user was found, which may be
        // null.
        if (peerUser == null && !cached) {
            String peerUserId = getPeerUserId();
            if (!TextUtils.isEmpty(peerUserId)) {
                peerUser = ChatClientImpl.getInstance().getContactWithUserId(peerUserId);
            } else {
                peerUser = ChatClientImpl.getInstance().getContactWithNumber(getPeerSipNumber());
            }
        }

        if (peerContact == null && !cached) {
            peerContact = UserModelHelper.getUserObject(peerUser);
        }

        return peerUser;
    }

    /**
     * Package-private, so only code in this package, such as CallModelHelper, can preset the peer.
     * It sets cached so that getPeer keeps this value.
     */
    void assignPeer(User peer) {
        peerUser = peer;
        peerContact = UserModelHelper.getUserObject(peerUser);

        cached = true;
    }

    boolean isCacheEnabled() {
        return cached;
    }

    private Contact getPeerContact() {
        getPeer();
        return peerContact;
    }

    /**
     * The name is resolved in this order: the peer contact's formatted name, when a user id or SIP
     * number exists and a contact was found; then the first and last names stored in the log; then
     * the parsed SIP display name; then SipAddressUtil's derived display name; and finally an
     * empty string.
     */
    public String getPeerName() {
        String name = "";
        String peerUserId = getPeerUserId();
        if (!StringUtils.isEmpty(peerUserId)) {
            Contact contact = getPeerContact();
            if (contact != null) {
                name = NameFormatter.formatDisplayName(contact.getFirstName(), contact.getLastName(), contact.getEmail(), "");
                return name;
            }
        } else {
            String phoneNumber = getPeerSipNumber();
            if (!StringUtils.isEmpty(phoneNumber)) {
                Contact contact = getPeerContact();
                if (contact != null) {
                    name = NameFormatter.formatDisplayName(contact.getFirstName(), contact.getLastName(), contact.getEmail(), "");
                    return name;
                }
            }
        }
        name = NameFormatter.formatDisplayName(callLog.getPeerFirstName(), callLog.getPeerLastName(), null, "");

        if (StringUtils.isEmpty(name)) {
            if (peerSipInfo == null) {
                peerSipInfo = SipAddressUtil.parse(getPeerSipAddress());
            }
            name = peerSipInfo.displayName;
            if (StringUtils.isEmpty(name)) {
                name = SipAddressUtil.getDisplayName(peerSipInfo);
                if (StringUtils.isEmpty(name)) {
                    name = "";
                }
            }
        }
        return name;
    }

    public String getPeerSipNumber() {
        if (peerSipInfo == null) {
            peerSipInfo = SipAddressUtil.parse(getPeerSipAddress());
        }
        return peerSipInfo.number;
    }

    private String getPeerSipAddressText() {
        if (peerSipInfo == null) {
            peerSipInfo = SipAddressUtil.parse(getPeerSipAddress());
        }
        return peerSipInfo.getFullAddress();
    }

    public CallState getState() {
        return CallState.valueOf(callLog.getStatus());
    }

    /**
     * Two calls match when they reach the same peer. That means equal user ids, or one side's user
     * id equal to the contact user id resolved from the other side's phone number, or both phone
     * numbers resolving to contacts with the same user id. Otherwise the full SIP address texts
     * are compared, and an empty address never matches.
     */
    public boolean isSame(Call call) {
        if (this == call) return true;
        if (call == null || getClass() != call.getClass()) return false;

        String leftPeerUserId = getPeerUserId();
        String rightPeerUserId = call.getPeerUserId();
        if (!StringUtils.isEmpty(leftPeerUserId)) {
            if (!StringUtils.isEmpty(rightPeerUserId)) {
                if (StringUtils.equals(leftPeerUserId, rightPeerUserId)) return true;
            } else {
                String rightPhoneNumber = call.getPeerSipNumber();
                if (SipAddressUtil.isPhoneNumber(rightPhoneNumber)) {
                    Contact rightPeerContact = call.getPeerContact();
                    // For example, a call logged with user id U matches a call logged only by a
                    // phone number whose contact has user id U.
                    if (rightPeerContact != null && StringUtils.equals(leftPeerUserId, rightPeerContact.getUserId2())) {
                        return true;
                    }
                }
            }
        } else {
            if (!StringUtils.isEmpty(rightPeerUserId)) {
                String leftPhoneNumber = getPeerSipNumber();
                if (SipAddressUtil.isPhoneNumber(leftPhoneNumber)) {

                    Contact leftPeerContact = getPeerContact();
                    if (leftPeerContact != null && StringUtils.equals(leftPeerContact.getUserId2(), rightPeerUserId)) {
                        return true;
                    }
                }
            } else {
                String leftPhoneNumber = getPeerSipNumber();
                String rightPhoneNumber = call.getPeerSipNumber();
                if (SipAddressUtil.isPhoneNumber(leftPhoneNumber) && SipAddressUtil.isPhoneNumber(rightPhoneNumber)) {

                    Contact leftPeerContact = getPeerContact();
                    Contact rightPeerContact = call.getPeerContact();
                    if (leftPeerContact != null && rightPeerContact != null && StringUtils.equals(leftPeerContact.getUserId2(), rightPeerContact.getUserId2())) {
                        return true;
                    }
                }
            }
        }

        String leftContactAddress = getPeerSipAddressText();
        String rightContactAddress = call.getPeerSipAddressText();

        return !StringUtils.isEmpty(leftContactAddress) && StringUtils.equals(leftContactAddress, rightContactAddress);
    }

    UserCallLog getCallLog() {
        return callLog;
    }

    @Override
    public String toString() {
        return "Call{mCallLog=" + callLog + ", contactAddress=" + getPeerSipAddressText() + "}";
    }

    public void setEventListener(CallEventListener listener) {
        Log.i(TAG, "setEventListener() called with EventListener = {}", listener);
    }

    public long getCreatedTime() {
        if (createdTime == 0) {
            createdTime = callLog.getCreatedTime();
        }
        return createdTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the two ids are written. Times, the peer and the cache flag are not carried across
        // a Parcel.
        if (callLog != null) {
            dest.writeString(callLog.getItemId());
            dest.writeString(callLog.getObjectId());
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Call call = (Call) o;

        // Both equality and hashCode delegate to the log, so Call objects over equal logs are
        // equal even when their cached peers differ. isSame is the peer-based comparison.
        return callLog.equals(call.callLog);
    }

    @Override
    public int hashCode() {
        return callLog.hashCode();
    }

    interface CallEventListener {

    }
}
