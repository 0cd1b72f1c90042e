package com.vellario.android.famy.international;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The encryption the app applies to the texts it posts or keeps: locations ("lat/lng/time"),
 * phone numbers, tokens, device passwords and invite links.
 *
 * AES-256 in CBC mode with PKCS#5 padding. The AES key is the SHA-256 digest of the UTF-8 key
 * text; the 16-byte IV is the start of the SHA-256 digest of the key and the text, so one text
 * always gives one cipher text (the device password checks compare cipher texts). The IV is put
 * in front of the cipher text, and the whole is Base64 encoded (standard alphabet, no line
 * breaks), so the result can be posted as a form field. The server decrypts the same way.
 *
 * Neither method throws: a failure gives "", which the readers take as "no value".
 */
final class Crypto {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;

	private Crypto() {
	}

	static String encrypt(String key, String plain) {
		try {
			byte[] iv = new byte[IV_LENGTH];
			// The IV is the first 16 of the 32 digest bytes. The same key and text give the same
			// IV, so the output is repeatable; any change in the text changes the IV.
			System.arraycopy(MessageDigest.getInstance("SHA-256").digest((key + plain).getBytes("UTF-8")), 0, iv, 0, IV_LENGTH);

			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, makeKey(key), new IvParameterSpec(iv));
			byte[] encrypted = cipher.doFinal(plain.getBytes("UTF-8"));

			byte[] out = new byte[IV_LENGTH + encrypted.length];
			System.arraycopy(iv, 0, out, 0, IV_LENGTH);
			System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
			// A 5-byte text pads to one 16-byte block, so IV plus block is 32 bytes, or 44 Base64
			// characters.
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (Exception e) {
			FamyCommonUtil.setLog("Crypto.encrypt : " + e.getMessage());
			return "";
		}
	}

	static String decrypt(String key, String cipherText) {
		try {
			// Text that is not Base64 throws and ends as "".
			byte[] in = Base64.decode(cipherText, Base64.DEFAULT);
			// The IV alone or less holds no cipher text and gives "" without decrypting.
			if (in.length <= IV_LENGTH) return "";

			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, makeKey(key), new IvParameterSpec(in, 0, IV_LENGTH));
			// With another key the padding check almost always fails, which also ends as "".
			byte[] decrypted = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
			return new String(decrypted, "UTF-8");
		} catch (Exception e) {
			FamyCommonUtil.setLog("Crypto.decrypt : " + e.getMessage());
			return "";
		}
	}

	private static SecretKeySpec makeKey(String key) throws Exception {
		// The 32-byte digest makes the key AES-256 whatever the length of the key text.
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
		return new SecretKeySpec(digest, "AES");
	}
}
