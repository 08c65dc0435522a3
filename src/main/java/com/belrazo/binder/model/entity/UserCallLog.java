/*
 * Wraps a call-log record read by key from the core. The call id and session key are cached once
 * they are non-empty, while every other getter rereads its property on each call. Equality rests
 * on the call id alone.
 */
package com.belrazo.binder.model.entity;

import org.apache.commons.lang3.StringUtils;

public class UserCallLog extends EntityBase {

    //cached properties
    private String callId;
    private String sessionKey;

    public String getCallId() {
        // A null or empty cached value is fetched again on each call, so caching starts only once
        // the core returns a non-empty id.
        if(StringUtils.isEmpty(callId)) {
            callId = super.getString("call_id");
        }
        return callId;
    }

    public boolean isActiveCall() {
        int state = getStatus();
        // Only the five status codes listed count as active; for example, status 240 gives true,
        // while 250 or 0 gives false.
        return state == 200 || state == 210 || state == 220 || state == 230 || state == 240;
    }

    public int getType() {
        return super.getInt("type");
    }

    public int getStatus() {
        return super.getInt("status");
    }


    public long getStartTime() {
        return super.getLong("start_time");
    }

    public long getEndTime() {
        return super.getLong("end_time");
    }

    public long getCreatedTime() {
        return super.getLong("created_time");
    }

    public String getBoardId() {
        return super.getString("board_id");
    }

    public String getSessionKey() {
        if(StringUtils.isEmpty(sessionKey)) {
            sessionKey = super.getString("session_key");
        }
        return sessionKey;
    }

    public int getClientType() {
        return super.getInt("client_type");
    }

    public String getPeerUserId() {
        return super.getString("peer_user_id");
    }

    public String getPeerFirstName() {
        return super.getString("peer_first_name");
    }

    public String getPeerLastName() {
        return super.getString("peer_last_name");
    }

    public String getPeerSipAddress() {
        return super.getString("peer_sip_address");
    }

    public int getPeerClientType() {
        return super.getInt("peer_client_type");
    }

    public long getSequence() {
        return super.getLong("sequence");
    }

    @Override
    public boolean equals(Object obj) {
        boolean result;
        if(this == obj) {
            result = true;
        } else if(obj == null || getClass() != obj.getClass()) {
            result = false;
        } else {
            UserCallLog other = (UserCallLog) obj;
            // Two logs whose call ids are both null compare equal, since StringUtils.equals treats
            // two nulls as equal.
            result = StringUtils.equals(getCallId(), other.getCallId());
        }
        return result;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("UserCallLog{");
        sb.append("sequence='").append(getSequence()).append('\'');
        // The output labels the session key as meetId and the status as callState.
        sb.append(", meetId='").append(getSessionKey()).append('\'');
        sb.append(", callState='").append(getStatus()).append('\'');
        sb.append(", callType='").append(getType()).append('\'');
        sb.append(", clientType='").append(getClientType()).append('\'');
        sb.append(", peerClientType='").append(getPeerClientType()).append('\'');
        sb.append(", peerUserId='").append(getPeerUserId()).append('\'');
        sb.append('}');
        return sb.toString();
    }

}
