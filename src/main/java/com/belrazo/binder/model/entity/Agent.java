/*
 * Exposes an agent's name, OS type, online and passcode flags and agent id, each read by key from
 * the inherited property store on every call.
 */
package com.belrazo.binder.model.entity;

public class Agent extends Folder3 {
    @Override
    public String getName() { return super.getString("name"); }

    public int getOsType() { return super.getInt("os_type"); }

    public boolean isOnline() { return super.getBoolean("is_online"); }

    public boolean hasPasscode() { return super.getBoolean("has_passcode"); }

    public String getAgentId() { return super.getString("agent_id"); }
}
