/*
 * Encrypts and decrypts text with AES under a key derived from a key string, producing a Base64
 * string that can go into a form. Both directions build their Cipher through cipher(), so they
 * derive the same key the same way. decrypt takes the first 16 decoded bytes as the IV and the
 * rest as ciphertext.
 */
package com.jalbevel.crypto;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 서버와 주고받는 데이터의 AES 암복호화.
 * AES/CBC/PKCS5Padding, 키는 키 문자열(UTF-8)의 SHA-256, 결과는 IV(16바이트) + 암호문을
 * URL-safe Base64(패딩 없음)로 적은 문자열 (폼 본문에 그대로 실린다).
 */
public class AesCipher {
    private static final int BASE64_FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

    public static String encrypt(String text, String key) throws UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        byte[] iv = new byte[16];
        // A fresh random IV each call, so the same text encrypts differently every time.
        new SecureRandom().nextBytes(iv);
        byte[] body = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(text.getBytes("UTF-8"));

        // copyOf extends the IV with zeros to the full length, and arraycopy fills those bytes
        // with the ciphertext. For example, 5 bytes of text pad to 16, giving 32 bytes in total
        // and 43 Base64 characters.
        byte[] out = Arrays.copyOf(iv, iv.length + body.length);
        System.arraycopy(body, 0, out, iv.length, body.length);
        return Base64.encodeToString(out, BASE64_FLAGS);
    }

    public static String decrypt(String text, String key) throws UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        byte[] in = Base64.decode(text, BASE64_FLAGS);
        // The input must decode to at least 16 bytes followed by whole cipher blocks; otherwise
        // decoding or doFinal throws.
        byte[] plain = cipher(Cipher.DECRYPT_MODE, key, Arrays.copyOf(in, 16)).doFinal(in, 16, in.length - 16);
        return new String(plain, "UTF-8");
    }

    private static Cipher cipher(int mode, String key, byte[] iv) throws UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException {
        // SHA-256 always yields 32 bytes, so any key string gives an AES-256 key; it is derived
        // again on every call.
        byte[] aesKey = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}
