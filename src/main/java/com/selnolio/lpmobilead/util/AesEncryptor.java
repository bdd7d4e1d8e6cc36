/*
 * Encrypts a UTF-8 string with AES using the key's UTF-8 bytes and returns unpadded Base64 on a
 * single line.
 */
package com.selnolio.lpmobilead.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AesEncryptor {
	public static String encrypt(String value, String key) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			SecretKey keySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
			cipher.init(Cipher.ENCRYPT_MODE, keySpec);

			byte[] result = cipher.doFinal(value.getBytes("UTF-8"));

			return Base64.encodeToString(result, Base64.NO_PADDING | Base64.NO_WRAP);
		} catch (Exception e) {
			// Any failure, such as a key whose byte length AES does not accept, yields null.
			return null;
		}
	}
}
