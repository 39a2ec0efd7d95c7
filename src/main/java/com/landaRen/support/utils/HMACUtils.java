/*
 * Computes an HMAC-SHA256 of a UTF-8 string with a UTF-8 key.
 */
package com.landaRen.support.utils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** HMAC signatures as lower-case hex. */
public class HMACUtils {
    public static String sha256HMAC(String data, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] digest = mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Each byte gives two hex digits, so the result is 64 characters long.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any failure, including null data or a null key, is rethrown as an unchecked
            // exception.
            throw new IllegalStateException(e);
        }
    }
}
