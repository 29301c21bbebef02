package com.landevik.util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Message Encrypted Utility
 */
public class CryptoUtil {

	/**
	 * Encrypted
	 * @param clearContent Clear content
	 * @param messagePassword Password
	 */
	public static byte[] encrypt(byte[] clearContent, String messagePassword)throws Exception {
		byte[] key = generationKey(messagePassword);
		SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
		return cipher.doFinal(clearContent);
	}
	
	/**
	 * Decrypt
	 * @param encryptContent Encrypt
	 * @param messagePassword Password
	 */
	public static byte[] decrypt(byte[] encryptContent,
			String messagePassword) throws Exception {
		byte[] key = generationKey(messagePassword);
		SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, skeySpec);
		return cipher.doFinal(encryptContent);
	}

	/**
	 * Build a 16 bytes key from the password, padded with '#'
	 */
	public static byte[] generationKey(String messagePassword) {
		byte[] key = new byte[16];
		byte[] password = messagePassword.getBytes();
		int i = 0;
		for (; i < 16 && i < password.length; i++) {
			key[i] = password[i];
		}
		for (i = password.length; i < 16; i++) {
			key[i] = '#';
		}
		return key;
	}
}
