package com.belrazo.binder.ui.util;

import android.text.TextUtils;

/**
 * Reads SIP addresses of the forms {@code "Name" <sip:number@domain>}, {@code Name <sip:number@domain>},
 * {@code sip:number@domain} and a bare number.
 */
public class SipAddressUtil {

    public static class SipAddress {
        /** The name before the address, without quotes; "" when there is none. */
        public String displayName = "";
        /** The user part: a phone number or a SIP user name. */
        public String number = "";
        /** The host part; "" when the address has none. */
        public String domain = "";

        /**
         * "sip:number@domain", or just the number when there is no domain.
         */
        public String getFullAddress() {
            if (TextUtils.isEmpty(domain)) {
                return number;
            }
            return "sip:" + number + "@" + domain;
        }
    }

    /**
     * Never returns null; a null or empty address gives empty fields.
     */
    public static SipAddress parse(String address) {
        SipAddress result = new SipAddress();
        if (TextUtils.isEmpty(address)) {
            return result;
        }
        String uri = address.trim();
        int open = uri.indexOf('<');
        int close = uri.lastIndexOf('>');
        if (open >= 0 && close > open) {
            String name = uri.substring(0, open).trim();
            if (name.length() >= 2 && name.startsWith("\"") && name.endsWith("\"")) {
                name = name.substring(1, name.length() - 1).trim();
            }
            result.displayName = name;
            uri = uri.substring(open + 1, close).trim();
        }
        if (uri.regionMatches(true, 0, "sips:", 0, 5)) {
            uri = uri.substring(5);
        } else if (uri.regionMatches(true, 0, "sip:", 0, 4)) {
            uri = uri.substring(4);
        }
        int params = uri.indexOf(';');
        if (params >= 0) {
            uri = uri.substring(0, params);
        }
        int at = uri.indexOf('@');
        if (at >= 0) {
            result.number = uri.substring(0, at);
            result.domain = uri.substring(at + 1);
        } else {
            result.number = uri;
        }
        return result;
    }

    /**
     * The name to show for an address without a display name: its number, else the full address.
     */
    public static String getDisplayName(SipAddress address) {
        if (address == null) {
            return "";
        }
        if (!TextUtils.isEmpty(address.displayName)) {
            return address.displayName;
        }
        if (!TextUtils.isEmpty(address.number)) {
            return address.number;
        }
        return address.getFullAddress();
    }

    /**
     * True for a dialable number: an optional leading "+" and at least three digits, with spaces,
     * dots, dashes and brackets allowed between them.
     */
    public static boolean isPhoneNumber(String number) {
        if (TextUtils.isEmpty(number)) {
            return false;
        }
        String digits = number.trim().replaceAll("[\\s.()\\-]", "");
        return digits.matches("\\+?[0-9]{3,}");
    }
}
