package com.torvinor.support.base.utils;

import android.content.Context;
import android.util.Base64;

import com.landaRen.support.utils.PreferenceTools;
import com.torvinor.openapi.ComboApplication;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES for the values the SDK keeps on the device, with this install's own key (made at first use
 * and kept in the SDK's preferences). The same text always gives the same cipher text, so a
 * stored value can be looked up by its encrypted form. Returns null where it fails. Any context
 * of the app will do (none: the app's).
 */
public final class AESUtils {
    private static final String KEY = "aes_key";
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    private AESUtils() {
    }

    /** text encrypted, as Base64. */
    public static String encrypt(Context context, String text) {
        try {
            byte[] bytes = cipher(context, Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    /** The text of what encrypt gave. */
    public static String decrypt(Context context, String encrypted) {
        try {
            byte[] bytes = cipher(context, Cipher.DECRYPT_MODE).doFinal(Base64.decode(encrypted, Base64.NO_WRAP));
            return new String(bytes, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    private static Cipher cipher(Context context, int mode) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(key(context != null ? context.getApplicationContext() : ComboApplication.getContext()), "AES"));
        return cipher;
    }

    private static synchronized byte[] key(Context context) {
        String key = PreferenceTools.getString(context, KEY);
        if (key == null) {
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            key = Base64.encodeToString(bytes, Base64.NO_WRAP);
            PreferenceTools.saveString(context, KEY, key);
        }
        return Base64.decode(key, Base64.NO_WRAP);
    }
}
