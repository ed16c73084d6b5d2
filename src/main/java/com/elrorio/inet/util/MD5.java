package com.elrorio.inet.util;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

/**
 * MD5 digests as lower-case hex strings: of a text (APOP), or keyed with HMAC-MD5 (CRAM-MD5, RFC 2195).
 */
public class MD5 {
    private final String hash;

    /** The MD5 digest of the text. */
    public MD5(String text) {
        try {
            hash = toHex(MessageDigest.getInstance("MD5").digest(text.getBytes("ISO-8859-1")));
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    /** The MD5 digest of the data. */
    public MD5(byte[] data) {
        try {
            hash = toHex(MessageDigest.getInstance("MD5").digest(data));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    /** The HMAC-MD5 of the challenge, keyed with the given key. */
    public MD5(String challenge, String key) {
        try {
            Mac mac = Mac.getInstance("HmacMD5");
            mac.init(new SecretKeySpec(key.getBytes("ISO-8859-1"), "HmacMD5"));
            hash = toHex(mac.doFinal(challenge.getBytes("ISO-8859-1")));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e.getMessage());
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    public String getHash() {
        return hash;
    }

    private static String toHex(byte[] bytes) {
        StringBuffer sb = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            sb.append(Character.forDigit((bytes[i] >> 4) & 0x0F, 16)).append(Character.forDigit(bytes[i] & 0x0F, 16));
        }
        return sb.toString();
    }
}
