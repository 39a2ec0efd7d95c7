/*
 * Wraps four native string ciphers, AES and RC4, each with an encrypt and a decrypt direction,
 * behind Base64 text conversions. Encryption sends the source bytes to native code as single-line
 * Base64, then re-encodes the Base64 that native code returns into line-wrapped form. Decryption
 * strips those line breaks, gets Base64 back from native code and reads the decoded bytes as
 * UTF-8. The Unsafe methods let every failure propagate, while the Safe methods catch any
 * Throwable, print it and return an empty string.
 */
package com.landaren.astrolabe.crypto;

import android.util.Base64;

public class CryptoUtils {
    static {
        // A load failure is only printed, so the class still initializes. Any later native call
        // then throws UnsatisfiedLinkError, which Unsafe callers receive and Safe methods turn
        // into an empty string.
        try {
            System.loadLibrary("astrolabe-crypto");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private static native String AESEncryptNative(String test);

    private static native String AESDecryptNative(String test);

    private static native String RC4EncryptNative(String test);

    private static native String RC4DecryptNative(String test);

    public static String RC4EncryptUnSafe(String src) {
        // getBytes uses the platform default charset, which is UTF-8 on Android, so it matches the
        // UTF-8 read in the decrypt methods.
        String encrypt = RC4EncryptNative(Base64.encodeToString(src.getBytes(), Base64.NO_WRAP));
        byte[] decoded = Base64.decode(encrypt.getBytes(), Base64.NO_WRAP);
        // DEFAULT wraps lines at 76 characters and ends with a newline. For example, a 100-byte
        // ciphertext becomes 136 Base64 characters, written as 76 characters, a newline, 60
        // characters and a newline.
        return Base64.encodeToString(decoded, Base64.DEFAULT);
    }

    public static String RC4DecryptUnSafe(String src) throws Throwable {
        // Removing every newline undoes the wrapping added by the encrypt methods, so their output
        // can be passed back unchanged. A reply that is not valid Base64 makes Base64.decode throw
        // IllegalArgumentException.
        byte[] data = Base64.decode(RC4DecryptNative(src.replace("\n", "")).getBytes(), Base64.NO_WRAP);
        return new String(data, "UTF-8");
    }

    public static String AESEncryptUnSafe(String src) {
        String encrypt = AESEncryptNative(Base64.encodeToString(src.getBytes(), Base64.NO_WRAP));
        byte[] decoded = Base64.decode(encrypt.getBytes(), Base64.NO_WRAP);
        return Base64.encodeToString(decoded, Base64.DEFAULT);
    }

    public static String AESDecryptUnSafe(String src) throws Throwable {
        byte[] data = Base64.decode(AESDecryptNative(src.replace("\n", "")).getBytes(), Base64.NO_WRAP);
        return new String(data, "UTF-8");
    }

    public static String RC4EncryptSafe(String src) {
        try {
            String encrypted = RC4EncryptNative(Base64.encodeToString(src.getBytes(), Base64.NO_WRAP));
            byte[] decoded = Base64.decode(encrypted.getBytes(), Base64.NO_WRAP);
            return Base64.encodeToString(decoded, Base64.DEFAULT);
        } catch (Throwable e) {
            e.printStackTrace();
            // Callers cannot tell a failure from a genuinely empty result. A missing native
            // library, a null native reply or malformed Base64 all end here.
            return "";
        }
    }

    public static String RC4DecryptSafe(String src) {
        try {
            String decrypted = RC4DecryptNative(src.replace("\n", ""));
            byte[] src_byte = Base64.decode(decrypted.getBytes(), Base64.NO_WRAP);
            return new String(src_byte, "UTF-8");
        } catch (Throwable e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String AESEncryptSafe(String src) {
        try {
            String encrypted = AESEncryptNative(Base64.encodeToString(src.getBytes(), Base64.NO_WRAP));
            byte[] decoded = Base64.decode(encrypted.getBytes(), Base64.NO_WRAP);
            return Base64.encodeToString(decoded, Base64.DEFAULT);
        } catch (Throwable e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String AESDecryptSafe(String src) {
        try {
            String decrypted = AESDecryptNative(src.replace("\n", ""));
            byte[] src_byte = Base64.decode(decrypted.getBytes(), Base64.NO_WRAP);
            return new String(src_byte, "UTF-8");
        } catch (Throwable e) {
            e.printStackTrace();
            return "";
        }
    }
}
