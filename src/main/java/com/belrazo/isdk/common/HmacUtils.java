package com.belrazo.isdk.common;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC of a UTF-8 string under a UTF-8 secret, as Base64 text without line breaks. A null input
 * or an unavailable algorithm gives null.
 */
public class HmacUtils {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static String hmacSha256Base64(String data, String secret) {
        return hmacBase64("HmacSHA256", data, secret);
    }

    public static String hmacSha1Base64(String data, String secret) {
        return hmacBase64("HmacSHA1", data, secret);
    }

    private static String hmacBase64(String algorithm, String data, String secret) {
        if (data == null || secret == null) {
            return null;
        }
        try {
            Mac mac = Mac.getInstance(algorithm);
            mac.init(new SecretKeySpec(secret.getBytes(UTF8), algorithm));
            return Base64.encodeToString(mac.doFinal(data.getBytes(UTF8)), Base64.NO_WRAP);
        } catch (Exception e) {
            LogFacade.error("HmacUtils", "hmac failed: " + e);
            return null;
        }
    }
}
