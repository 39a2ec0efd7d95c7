/*
 * Encrypts and decrypts strings with one AES key per install. key() makes or loads that key once
 * and caches it in a static field, encrypt puts a fresh random IV in front of each cipher text,
 * and decrypt splits the IV back off. The overloads without a Context read
 * AppContextUtils.appContext, so it must be set before they run.
 */
package com.torvinor.support.base.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-GCM encryption of data the SDK stores on the device (queued reports, account fields).
 * The key is made at random on first use and kept in the app's private preferences.
 * Output: Base64 of the 12-byte IV followed by the cipher text.
 */
public class AESUtils {
    private static final String PREFS = "combo_sdk_crypto";
    private static final String KEY_NAME = "aes_key";
    /**
     * The decoded key, filled by the first key() call and reused for the rest of the process.
     */
    private static byte[] key;

    private static synchronized byte[] key(Context context) {
        if (key == null) {
            SharedPreferences sp = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String stored = sp.getString(KEY_NAME, null);
            // On first use the key is 16 random bytes (AES-128), stored as Base64. apply() writes
            // to disk later, but the static cache serves this process in the meantime.
            if (stored == null) {
                byte[] fresh = new byte[16];
                new SecureRandom().nextBytes(fresh);
                stored = Base64.encodeToString(fresh, Base64.NO_WRAP);
                sp.edit().putString(KEY_NAME, stored).apply();
            }
            key = Base64.decode(stored, Base64.NO_WRAP);
        }
        return key;
    }

    public static String encrypt(String plain) {
        return encrypt(AppContextUtils.INSTANCE.getAppContext(), plain);
    }

    public static String decrypt(String encrypted) {
        return decrypt(AppContextUtils.INSTANCE.getAppContext(), encrypted);
    }

    public static String encrypt(Context context, String plain) {
        try {
            byte[] iv = new byte[12];
            // A new IV on every call, so the same text encrypts differently each time.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key(context), "AES"), new GCMParameterSpec(128, iv));
            // For "abc", the cipher text is 3 bytes plus the 16-byte GCM tag, 19 bytes in all.
            // With the IV that makes 31 bytes, which Base64 turns into 44 characters.
            byte[] body = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[iv.length + body.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(body, 0, out, iv.length, body.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure, a null plain text included, surfaces as an unchecked exception.
            throw new IllegalStateException("encrypt failed", e);
        }
    }

    /** Returns "" when the text can't be decrypted with this install's key. */
    public static String decrypt(Context context, String encrypted) {
        try {
            byte[] in = Base64.decode(encrypted, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The first 12 bytes are the IV. Input shorter than 12 bytes, a changed byte or
            // another install's key fails here or in doFinal, and the method returns "".
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key(context), "AES"), new GCMParameterSpec(128, in, 0, 12));
            return new String(cipher.doFinal(in, 12, in.length - 12), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
