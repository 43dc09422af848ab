/*
 * Encrypts and decrypts the text exchanged with the login service using AES in CBC mode with PKCS5
 * padding. The AES key is the 16-byte MD5 digest of the UTF-8 secret text, so any secret string
 * yields an AES-128 key. The output is Base64, without line breaks, of a fresh random 16-byte IV
 * followed by the ciphertext.
 */
package com.calbedor.ids;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 与登录服务交换的数据加解密：AES/CBC，密钥为密钥文本的MD5，密文为 Base64(IV + 密文)
 */
public class Encrypt {
    private static final String CIPHER = "AES/CBC/PKCS5Padding";

    private static SecretKeySpec key(String secretKey) throws GeneralSecurityException {
        return new SecretKeySpec(MessageDigest.getInstance("MD5").digest(secretKey.getBytes(StandardCharsets.UTF_8)), "AES");
    }

    public static String Encrypt(String text, String secretKey) {
        try {
            // A new random IV on each call makes the same text encrypt differently every time;
            // Decrypt reads the IV back from the first 16 bytes.
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.ENCRYPT_MODE, key(secretKey), new IvParameterSpec(iv));
            byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            // Example: a 5-byte text pads to one 16-byte block, so out is 16 + 16 = 32 bytes and
            // the Base64 text is 44 characters.
            byte[] out = new byte[iv.length + sealed.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(sealed, 0, out, iv.length, sealed.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String Decrypt(String text, String secretKey) {
        try {
            byte[] in = Base64.decode(text, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(CIPHER);
            // Bytes 0 to 15 are the IV and the rest is the ciphertext; a padding failure, as with
            // a different secret, is rethrown as IllegalArgumentException.
            cipher.init(Cipher.DECRYPT_MODE, key(secretKey), new IvParameterSpec(in, 0, 16));
            return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("Not data of this secret key", e);
        }
    }
}
