package com.ixderex.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decodes the data encoding of the vendor server: Base64 text of AES/CBC/PKCS5Padding ciphertext
 * under a fixed key and IV; the plain text is UTF-8.
 */
public class EasyAES {

    private static final String KEY = "vendorDataKey016";
    private static final String IV = "vendorDataIv0016";

    // getCutList / getCutData replies
    public static String dencryptStringNew(String text) throws Exception {
        return decrypt(text);
    }

    // the PLT data of getModelData
    public static String dencryptStringOld(String text) throws Exception {
        return decrypt(text);
    }

    private static String decrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"),
                new IvParameterSpec(IV.getBytes("UTF-8")));
        return new String(cipher.doFinal(Base64.decode(text.trim(), Base64.DEFAULT)), "UTF-8");
    }
}
