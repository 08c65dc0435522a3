package com.belrazo.meetsdk.proxy;

import android.util.Base64;

import java.nio.charset.Charset;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC over the bytes of the given key and initial vector (16 characters each for AES-128).
 * Plain text is padded with zero bytes to the block size, so decrypted text may end in zeros.
 */
public class CredentialCipher {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final SecretKeySpec key;
    private final IvParameterSpec iv;

    public CredentialCipher(String key, String iv) {
        this.key = new SecretKeySpec(key.getBytes(UTF8), "AES");
        this.iv = new IvParameterSpec(iv.getBytes(UTF8));
    }

    public byte[] encrypt(String text) throws Exception {
        byte[] plain = text.getBytes(UTF8);
        int size = (plain.length + 15) / 16 * 16;
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key, iv);
        return cipher.doFinal(Arrays.copyOf(plain, size));
    }

    // Takes the Base64 form written by toBase64.
    public byte[] decode(String base64) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, key, iv);
        return cipher.doFinal(Base64.decode(base64, Base64.NO_WRAP));
    }

    public static String toBase64(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
