/*
 * Encrypts text with AES/CBC/PKCS5Padding into a Base64 string and decrypts such strings back,
 * taking the key and IV as strings from two native methods on every call. Both directions return
 * an empty string unless the key is exactly 16 characters long. decrypt also turns every other
 * failure into an empty string, while encrypt passes cipher exceptions on to its caller.
 */
package com.mitano.userplatform.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtils {

    public static native String getKey(Context context);

    public static native String getIv(Context context);

    static {
        // Runs when the class initializes, before any native method can be called; if the library
        // cannot be loaded, class initialization fails.
        System.loadLibrary("AesEncryptLib");
    }

    public static String encrypt(String jsonStr, Context context) throws InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        String aesKey = getKey(context);

        if (TextUtils.isEmpty(aesKey)) {
            return "";
        }

        if (aesKey.length() != 16) {
            return "";
        }

        byte[] raw = aesKey.getBytes();
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The IV length is not checked here; CBC needs 16 bytes, and any other length makes init
        // throw InvalidAlgorithmParameterException out of encrypt.
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(getIv(context).getBytes()));
        byte[] encrypted = cipher.doFinal(jsonStr.getBytes());
        // Base64.DEFAULT wraps long output with line breaks and ends it with one; decrypt decodes
        // with the same flag, which accepts them.
        return new String(Base64.encode(encrypted, Base64.DEFAULT));
    }

    public static String decrypt(String encrypted, Context context) {
        Cipher cipher;
        byte[] encryptedBytes;

        try {
            String aesKey = getKey(context);

            if (TextUtils.isEmpty(aesKey)) {
                return "";
            }

            if (aesKey.length() != 16) {
                return "";
            }

            byte[] raw = aesKey.getBytes("UTF-8");
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

            cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(getIv(context).getBytes()));
            // Malformed Base64 input throws here and is caught below, so the result is an empty
            // string.
            encryptedBytes = Base64.decode(encrypted, Base64.DEFAULT);
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }

        // A failing final step is not logged
        try {
            byte[] original = cipher.doFinal(encryptedBytes);
            return new String(original);
        } catch (Exception ex) {
            return "";
        }
    }
}
