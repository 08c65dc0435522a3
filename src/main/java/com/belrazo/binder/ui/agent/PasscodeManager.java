/*
 * Caches passcodes by agent id in one static list shared by every instance, so a passcode stays
 * usable across browsers for five minutes after it was last saved, refreshed or checked.
 * savePasscode creates the list and writes entries; the read and update methods return early until
 * the list exists. Each entry also records whether the last listing with it succeeded, which
 * isPasscodeUnlocked reports and AgentFileBrowser uses to decide whether to prompt.
 */
package com.belrazo.binder.ui.agent;

import com.belrazo.binder.model.entity.Agent;
import com.belrazo.binder.model.service.AgentService;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class PasscodeManager {
    /**
     * Created lazily by savePasscode; savePasscode and markPasscodeChecked keep at most one entry
     * per agent id.
     */
    private static List<AgentPasscode> passcodes = null;

    private final static String TAG = PasscodeManager.class.getSimpleName();

    private Agent agent;

    private AgentService interactor;

    public PasscodeManager(Agent agent, AgentService interactor) {
        this.agent = agent;
        this.interactor = interactor;
    }

    /**
     * For an agent with a passcode: if no cached passcode is still valid, the agent is cleared on
     * the service, its cache entry dropped and true returned; otherwise the cached passcode is
     * sent again, its age reset and false returned. Agents without a passcode return false with no
     * service call.
     */
    public boolean unlockAgent() {
        boolean result = false;
        if (agent.hasPasscode()) {
            String passcode = getValidPasscode();
            if (agent != null) {
                if (StringUtils.isEmpty(passcode)) {
                    interactor.clearAgent(agent);

                    savePasscode(null);

                    result = true;
                } else {
                    interactor.setPasscode(agent, passcode);

                    refreshTimestamp();
                }
            } else {
                interactor.clearAgent(agent);

                savePasscode(null);

                result = true;
            }
        }
        return result;
    }

    public String getValidPasscode() {
        String passcode = null;

        if (null == passcodes || null == agent) {
            return passcode;
        }

        if (!agent.hasPasscode()) {
            return passcode;
        }

        AgentPasscode passcodeEntry = findPasscodeEntry();
        if (null == passcodeEntry) {
            return passcode;
        }
        // Example: an entry saved at time 0 and not touched since is returned at 299 s but not at
        // 301 s, since 301000 ms exceeds 5 * 60 * 1000 = 300000 ms.
        long timestamp = passcodeEntry.getTimestamp();
        long currentTimemills = System.currentTimeMillis();

        Log.d(TAG, (currentTimemills - timestamp) + " millsencond past since last operation");

        // a cached passcode stays valid for five minutes
        if (currentTimemills - timestamp <= 5 * 60 * 1000) {
            passcode = passcodeEntry.getPasscode();
        }

        return passcode;
    }

    /**
     * Linear search by agent id where the first match wins; passcodes must already exist, since
     * iterating a null list throws.
     */
    public AgentPasscode findPasscodeEntry() {
        AgentPasscode agentPasscode = null;

        String agentId = agent.getAgentId();
        for (AgentPasscode passcodeObj : passcodes) {
            if (passcodeObj.getAgentId().equals(agentId)) {
                agentPasscode = passcodeObj;
                break;
            }
        }
        return agentPasscode;
    }

    public void savePasscode(String passcode) {
        if (null == agent) {
            return;
        }

        if (!agent.hasPasscode()) {
            return;
        }

        if (null == passcodes) {
            passcodes = new ArrayList<AgentPasscode>();
        }

        AgentPasscode passcodeEntry = null;

        String agentId = agent.getAgentId();

        passcodeEntry = findPasscodeEntry();

        // An empty or null passcode removes the agent's entry instead of storing it.
        if (StringUtils.isEmpty(passcode)) {
            if (passcodeEntry != null) {
                passcodes.remove(passcodeEntry);
            }
        } else {
            // An existing entry is updated in place and keeps its correct flag; a new one starts
            // with the flag false.
            if (passcodeEntry == null) {
                passcodeEntry = new AgentPasscode();
            }
            passcodeEntry.setAgentId(agentId);
            passcodeEntry.setPasscode(passcode);
            passcodeEntry.setTimestamp(System.currentTimeMillis());
            // AgentPasscode does not override equals, so contains compares by reference and only a
            // newly created entry is added.
            if (!passcodes.contains(passcodeEntry)) {
                passcodes.add(passcodeEntry);
            }
        }
    }

    public void refreshTimestamp() {
        if (null == passcodes || null == agent) {
            return;
        }

        if (!agent.hasPasscode()) {
            return;
        }

        AgentPasscode passcodeEntry = findPasscodeEntry();
        // A missing entry stays missing; this only extends a passcode already cached.
        if (passcodeEntry != null) {
            passcodeEntry.setTimestamp(System.currentTimeMillis());
        }
    }

    public void markPasscodeChecked(boolean correctPasscode) {
        if (null == passcodes || null == agent) {
            return;
        }

        if (!agent.hasPasscode()) {
            return;
        }

        AgentPasscode passcodeEntry = findPasscodeEntry();
        if (passcodeEntry != null) {
            // The entry is replaced by a copy rather than changed, and the copy takes the current
            // time, so marking also restarts the five-minute window.
            AgentPasscode newPasscodeEntry = new AgentPasscode();
            newPasscodeEntry.setAgentId(passcodeEntry.getAgentId());
            newPasscodeEntry.setTimestamp(System.currentTimeMillis());
            newPasscodeEntry.setPasscode(passcodeEntry.getPasscode());
            newPasscodeEntry.setCorrectPasscode(correctPasscode);

            passcodes.remove(passcodeEntry);
            passcodes.add(newPasscodeEntry);
        }
    }

    public boolean isPasscodeUnlocked() {
        boolean result = false;

        // An agent without a passcode reads as unlocked, whether or not any passcode has been
        // cached.
        if (null != agent && !agent.hasPasscode()) {
            return true;
        }

        if (null == passcodes || null == agent) {
            return result;
        }

        // For an agent with a passcode the answer is the last mark from markPasscodeChecked, so a
        // newly saved passcode reads false until a listing succeeds.
        AgentPasscode passcodeEntry = findPasscodeEntry();
        if (null != passcodeEntry) {
            result = passcodeEntry.isCorrectPasscode();
        }

        return result;
    }
}
