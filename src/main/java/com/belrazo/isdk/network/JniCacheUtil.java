/*
 * Static HMAC-SHA256 and HMAC-SHA1 signing with Base64 output, each passing the string and secret
 * straight to HmacUtils.
 */
package com.belrazo.isdk.network;

import com.belrazo.isdk.common.HmacUtils;

public class JniCacheUtil {
    public static String hmac_sha256_base64(String signatureString, String secret)
    {
        return HmacUtils.hmacSha256Base64(signatureString, secret);
    }
    public static String hmac_sha1_base64(String signatureString, String secret)
    {
        return HmacUtils.hmacSha1Base64(signatureString, secret);
    }
}
