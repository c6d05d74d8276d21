/*
 * Encrypts and decrypts strings with AES, passing text around as uppercase hexadecimal. encrypt
 * uses the password's platform-default bytes directly as the key, runs AES over the content bytes
 * and hex-encodes the result. decrypt reverses this: it hex-decodes, decrypts with the same
 * password bytes and rebuilds a string. A round trip only works when both sides use the same
 * password and the same default charset. encryptToHex and decryptFromHex only hex-encode and
 * hex-decode, with no cipher step.
 */
package com.dalvelix.express.common.util;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

	/**
	 * Indexed by a 4-bit value, so each nibble from 0 to 15 maps to exactly one digit.
	 */
	private static final String HEX_CHARS = "0123456789ABCDEF";

	/**
	 * 加密
	 * 
	 * @param password
	 *            加密密码
	 * @param content
	 *            需要加密的内容
	 */
	public static String encrypt(String password, String content) throws Exception {
		return bytesToHex(encryptBytes(password.getBytes(), content.getBytes()));
	}

	/**
	 * 解密
	 * 
	 * @param password
	 *            解密密钥
	 * @param content
	 *            待解密内容
	 */
	public static String decrypt(String password, String content) throws Exception {
		byte[] rs = decryptBytes(password.getBytes(), hexToBytes(content));
		return new String(rs);
	}

	private static byte[] generateKey(byte[] content) throws Exception {
		KeyGenerator keyGen = KeyGenerator.getInstance("AES");
		SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
		random.setSeed(content);
		keyGen.init(128, random);
		return keyGen.generateKey().getEncoded();
	}

	/**
	 * 加密
	 * 
	 * @param key
	 *            加密密码
	 * @param content
	 *            需要加密的内容
	 */
	private static byte[] encryptBytes(byte[] key, byte[] content) throws Exception {
		// SecretKeySpec uses the key bytes as given, so their length must be a valid AES key size
		// of 16, 24 or 32 bytes, or cipher.init throws; the 16-character password in main gives 16
		// bytes.
		SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
		return cipher.doFinal(content);
	}

	/**
	 * 解密
	 * 
	 * @param key
	 *            解密密钥
	 * @param content
	 *            待解密内容
	 */
	private static byte[] decryptBytes(byte[] key, byte[] content) throws Exception {
		SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
		return cipher.doFinal(content);
	}

	public static String encryptToHex(String str) {
		byte[] rs = str.getBytes();
		return bytesToHex(rs);
	}

	public static String decryptFromHex(String content) {
		byte[] rs = hexToBytes(content);
		return new String(rs);
	}

	/**
	 * Reads two characters per byte, and length rounds down, so an odd trailing character is
	 * ignored: "ABC" gives the single byte 0xAB. byteValue wraps values above 127, so "FF" becomes
	 * -1.
	 */
	public static byte[] hexToBytes(String hexString) {
		int length = hexString.length() / 2;
		byte[] bytArr = new byte[length];
		for (int index = 0; index < length; ++index) {
			bytArr[index] = Integer.valueOf(hexString.substring(2 * index, 2 * index + 2), 16).byteValue();
		}
		return bytArr;
	}

	public static String bytesToHex(byte[] bytes) {
		// A null array gives an empty string rather than an exception.
		if (bytes == null)
			return "";
		StringBuffer sb = new StringBuffer(bytes.length * 2);

		for (int i = 0; i < bytes.length; ++i) {
			appendHexByte(sb, bytes[i]);
		}

		return sb.toString();
	}

	private static void appendHexByte(StringBuffer sb, byte b) {
		// b >> 4 sign-extends a negative byte, but masking with 15 keeps only the high nibble, so
		// -1 (0xFF) still gives "FF".
		sb.append(HEX_CHARS.charAt(b >> 4 & 15)).append(HEX_CHARS.charAt(b & 15));
	}

	public static void main(String[] args) throws Exception {
		String content = "1452776162";
		System.out.println("原文: " + content);

		String password = "1234567890123456";
		String encryptResult = encrypt(password, content);
		System.out.println("加密后: " + encryptResult);

		String decryptResult = decrypt(password, encryptResult);
		System.out.println("解密后: " + decryptResult);
	}
}
