/*
 * Holds default server endpoints, an email domain, and a few keywords and switches as static
 * values.
 */
package com.belrazo.binder;

public class SDKConstant {

    //RSC
    public final static String GH_RSC_SERVER_CN = "https://rscn.teamspace.example";
    public final static String GH_RSC_SERVER_US = "https://rsc.teamspace.example";

    /**
     * Apart from the two final GH_RSC values, every field is a public non-final static, so any
     * code can reassign it at runtime.
     */
    public static String SANDBOX_BOARD_DOMAIN_URL = "https://sandbox.platform.example";
    public static String SANDBOX_BOARD_DOMAIN_WSS = "wss://sandbox.platform.example:443";

    // Board Server
    public static String BOARD_DOMAIN_URL = "https://www.platform.example";
    public static String BOARD_DOMAIN_WSS = "wss://wss.platform.example:443";


    /**
     * The MX board values equal the plain BOARD ones.
     */
    public static String MX_BOARD_DOMAIN_URL = "https://www.platform.example";
    public static String MX_BOARD_DOMAIN_WSS = "wss://wss.platform.example:443";

    public static String GH_BOARD_DOMAIN_URL = "https://www.teamspace.example";
    public static String GH_BOARD_DOMAIN_WSS = "wss://wss.teamspace.example:443";

    // RSC Server
    public static String RSC_SERVER_CN = "https://rscn.platform.example";
    public static String RSC_SERVER_US = "https://rsc.platform.example";

    public static String BELRAZO_BINDER_EMAIL_DOMAIN = "mail.platform.example";
    public static String GROUP_BOARD_UNREAD_SUFFIX = "Board_";

    public static String KEYWORD_BELRAZO = "platform";

    /**
     * Defaults to false; ServerConfig.isCrossDCEnabled also returns false, and nothing links the
     * two.
     */
    public static boolean CROSSDC_ENABLED = false;

}
