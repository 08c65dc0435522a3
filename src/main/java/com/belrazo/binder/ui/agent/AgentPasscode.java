/*
 * Cached passcode for one agent, held in PasscodeManager's shared list.
 */
package com.belrazo.binder.ui.agent;

public class AgentPasscode {
    private String agentId;

    private String passcode;

    /**
     * Milliseconds since the epoch at the last save, refresh or check; PasscodeManager treats the
     * passcode as expired five minutes later.
     */
    private long timestamp;

    /**
     * Set through PasscodeManager.markPasscodeChecked; false until then.
     */
    private boolean correctPasscode;

    public boolean isCorrectPasscode() {
        return correctPasscode;
    }

    public void setCorrectPasscode(boolean correctPasscode) {
        this.correctPasscode = correctPasscode;
    }

    public String getAgentId() {
        return agentId;
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    public String getPasscode() {
        return passcode;
    }

    public void setPasscode(String passcode) {
        this.passcode = passcode;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
