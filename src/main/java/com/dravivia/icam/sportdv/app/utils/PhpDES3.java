package com.dravivia.icam.sportdv.app.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * Triple-DES for text the web service encrypts on its side (PHP's mcrypt/openssl "des-ede3"):
 * ECB mode with PKCS5 padding, under the first 24 bytes of the key, the cipher text in Base64.
 * The key is set once with setPasswordCryptKey (MainFragActivity passes an md5 hex string).
 */
public class PhpDES3 {
    /**
     * The key is shared by every caller and must be set before decode runs.
     */
    private static String passwordCryptKey = "";

    public static void setPasswordCryptKey(String key) {
        passwordCryptKey = key;
    }

    /** Decrypts Base64 cipher text to UTF-8 text; throws when the key or the text is wrong. */
    public static String decode(String encryptText) throws Exception {
        // DESedeKeySpec uses the first 24 bytes and throws InvalidKeyException when there are
        // fewer; a 32-character md5 hex string is long enough.
        DESedeKeySpec spec = new DESedeKeySpec(passwordCryptKey.getBytes(StandardCharsets.UTF_8));
        // With ECB and PKCS5 padding, a wrong key usually shows up as a BadPaddingException from
        // doFinal.
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DESede").generateSecret(spec));
        // DEFAULT decoding accepts line breaks in the text.
        byte[] plain = cipher.doFinal(Base64.decode(encryptText, Base64.DEFAULT));
        return new String(plain, StandardCharsets.UTF_8);
    }
}
