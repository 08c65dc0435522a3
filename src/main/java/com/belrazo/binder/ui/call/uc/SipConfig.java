/*
 * Holds the SIP account settings read from a JSON string. fromJson fills every field from
 * same-named capitalized keys and returns an object even when the input cannot be parsed.
 */
package com.belrazo.binder.ui.call.uc;

import org.json.JSONException;
import org.json.JSONObject;

public class SipConfig {

    String sipGtwyAddr;
    String sipProxyAddr;
    String sipProxyTran;

    String sipProxyPort;
    String sipUserName;
    String sipPassword;
    String sipAuthName;
    String sipNumber;
    String workPhoneNumber;

    boolean sipMultiReg;


    private SipConfig() {
    }

    /**
     * Missing keys become empty strings through optString, and SipMultiReg defaults to false.
     * Parsing only fails in the JSONObject constructor, because the opt calls do not throw. On
     * malformed input the error is printed and an object with all strings null and sipMultiReg
     * false is returned.
     */
    public static SipConfig fromJson(String jsonString) {
        SipConfig config = new SipConfig();
        try {
            JSONObject json = new JSONObject(jsonString);
            config.setSipGtwyAddr(json.optString("SipGtwyAddr"));
            config.setSipProxyAddr(json.optString("SipProxyAddr"));
            config.setSipProxyTran(json.optString("SipProxyTran"));
            config.setSipProxyPort(json.optString("SipProxyPort"));

            config.setSipUserName(json.optString("SipUserName"));
            config.setSipPassword(json.optString("SipPassword"));
            config.setSipAuthName(json.optString("SipAuthName"));
            config.setSipNumber(json.optString("SipNumber"));

            config.setWorkPhoneNumber(json.optString("WorkPhoneNumber"));
            config.setSipMultiReg(json.optBoolean("SipMultiReg", false));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return config;
    }

    public String getSipGtwyAddr() {
        return sipGtwyAddr;
    }

    public void setSipGtwyAddr(String sipGtwyAddr) {
        this.sipGtwyAddr = sipGtwyAddr;
    }

    public void setSipProxyAddr(String sipProxyAddr) {
        this.sipProxyAddr = sipProxyAddr;
    }

    public void setSipProxyTran(String sipProxyTran) {
        this.sipProxyTran = sipProxyTran;
    }

    public void setSipProxyPort(String sipProxyPort) {
        this.sipProxyPort = sipProxyPort;
    }

    public void setSipUserName(String sipUserName) {
        this.sipUserName = sipUserName;
    }

    public void setSipPassword(String sipPassword) {
        this.sipPassword = sipPassword;
    }

    public void setSipAuthName(String sipAuthName) {
        this.sipAuthName = sipAuthName;
    }

    public void setSipNumber(String sipNumber) {
        this.sipNumber = sipNumber;
    }

    public void setWorkPhoneNumber(String workPhoneNumber) {
        this.workPhoneNumber = workPhoneNumber;
    }

    /**
     * Set from the SipMultiReg key; it is false unless the JSON explicitly says otherwise.
     */
    public void setSipMultiReg(boolean supportMultipleDev) {
        this.sipMultiReg = supportMultipleDev;
    }
}
