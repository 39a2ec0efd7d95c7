/*
 * Wraps four native cipher routines behind String-in, String-out helpers, with Base64 as the
 * exchange format on both sides. Encrypt methods Base64-encode the plaintext bytes without line
 * breaks and pass that to native code. They treat its result as Base64, decode it and re-encode it
 * with Base64.DEFAULT, which adds line breaks. Decrypt methods strip those newlines, call native
 * code and read its Base64 result as UTF-8. Each helper catches any exception, including one from
 * a null argument, prints it and returns an empty string. The static initializer loads the native
 * library before any native call can run.
 */
package com.torvinor.support.base.utils;

import android.content.Context;
import android.util.Base64;

import com.getkeepsafe.relinker.ReLinker;
import com.landaRen.support.utils.LogUtils;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

public class CryptoUtils {
    public static RuntimeDirector m__m;

    public CryptoUtils() {
    }

    public static String RC4Encrypt(String plainText) {
        RuntimeDirector m = m__m;
        if (m != null && m.isRedirect(0)) {
            return (String) m.invocationDispatch(0, (Object) null, new Object[]{plainText});
        }

        try {
            // Uses the platform default charset here, while the matching decrypt reads the bytes
            // back as UTF-8.
            plainText = Base64.encodeToString(plainText.getBytes(), Base64.NO_WRAP);
            byte[] cipherText = Base64.decode(RC4EncryptNative(plainText).getBytes(), Base64.NO_WRAP);
            String cipherStr = Base64.encodeToString(cipherText, Base64.DEFAULT);
            return cipherStr;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String RC4Decrypt(String keyStr) {
        RuntimeDirector m = m__m;
        if (m != null && m.isRedirect(1)) {
            return (String) m.invocationDispatch(1, (Object) null, new Object[]{keyStr});
        }

        try {
            // Removing newlines undoes the line breaks Base64.DEFAULT inserted on the encrypt
            // side.
            byte[] plainText = Base64.decode(RC4DecryptNative(keyStr.replace("\n", "")).getBytes(), Base64.NO_WRAP);
            return new String(plainText, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Same pipeline as RC4Encrypt, but through the AES native routine and redirect index 2.
     */
    public static String AESEncrypt(String key) {
        RuntimeDirector m = m__m;
        if (m != null && m.isRedirect(2)) {
            return (String) m.invocationDispatch(2, (Object) null, new Object[]{key});
        }

        try {
            key = Base64.encodeToString(key.getBytes(), Base64.NO_WRAP);
            byte[] cipherText = Base64.decode(AESEncryptNative(key).getBytes(), Base64.NO_WRAP);
            String cipherStr = Base64.encodeToString(cipherText, Base64.DEFAULT);
            return cipherStr;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String AESDecrypt(String key) {
        RuntimeDirector m = m__m;
        if (m != null && m.isRedirect(3)) {
            return (String) m.invocationDispatch(3, (Object) null, new Object[]{key});
        }

        try {
            byte[] plainText = Base64.decode(AESDecryptNative(key.replace("\n", "")).getBytes(), Base64.NO_WRAP);
            return new String(plainText, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private static native String RC4EncryptNative(String input);

    private static native String RC4DecryptNative(String input);

    private static native String AESEncryptNative(String input);

    private static native String AESDecryptNative(String input);

    static {
        ReLinker.Logger logger = new ReLinker.Logger() {
            public static RuntimeDirector m__m;

            public void log(String logInfo) {
                RuntimeDirector m = m__m;
                if (m != null && m.isRedirect(0)) {
                    m.invocationDispatch(0, this, new Object[]{logInfo});
                } else {
                    LogUtils.i("relinker: " + logInfo);
                }
            }
        };
        // With an application context, ReLinker loads the library and logs its progress through
        // LogUtils; without one, System.loadLibrary loads it with no logging.
        Context context = AppContextUtils.INSTANCE.getAppContext();
        if (context != null) {
            ReLinker.log(logger).loadLibrary(context, "MHYComboCrypto");
        } else {
            System.loadLibrary("MHYComboCrypto");
        }

    }
}
