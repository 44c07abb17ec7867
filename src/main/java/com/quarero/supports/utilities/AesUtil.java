/*
 * Turns user names and passwords into Base64 AES ciphertext and back, with one static key shared
 * by every call. User names are encrypted in ECB mode. A password is encrypted in CBC mode, and
 * its IV is the first 16 bytes of the ECB-encrypted user name, so the same user name must be given
 * to decrypt it. The public methods return null on null input or any cipher failure instead of
 * throwing. Two private helpers set up the cipher for either mode.
 */
package com.quarero.supports.utilities;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {

	/**
	 * The 16 bytes make this an AES-128 key, used by both helpers. Changing it makes values stored
	 * earlier undecryptable, and decodeAES then returns null.
	 */
	public static byte[] keyByte = new byte[] { 0x00, 0x01,
			0x02, 0x03,

			0x04, 0x05, 0x06, 0x07,

			0x08, 0x09, 0x0a, 0x0b,

			0x0c, 0x0d, 0x0e, 0x0f };

	public static String encryptUserName(String decriptedUserName) {
		String encryptedUserName = null;
		if (decriptedUserName != null) {
			// encodeAES returns null on failure, which leaves the result null.
			byte[] sEncrptedUser = encodeAES(decriptedUserName,
					"AES/ECB/PKCS5Padding", null);
			try {
				if (sEncrptedUser != null) {
					encryptedUserName = (Base64.encodeToString(sEncrptedUser,
							Base64.DEFAULT));
				}
			} catch (Exception sExeption) {

			}

		}
		return encryptedUserName;
	}

	public static String decryptUserName(String encryptedUserName) {
		String decryptedUserName = null;
		if (encryptedUserName != null) {
			byte[] sUncrptedUser = decodeAES(encryptedUserName,
					"AES/ECB/PKCS5Padding", null);

			try {
				if (sUncrptedUser != null) {
					// This uses the platform default charset, which matches getBytes in encodeAES.
					decryptedUserName = new String(sUncrptedUser);
				}
			} catch (Exception sExeption) {

			}

		}
		return decryptedUserName;
	}

	public static String encryptPassword(String decryptedUserName,
			String decriptedPassword) {
		String encryptedPassword = null;
		if (decriptedPassword != null && decryptedUserName != null) {

			byte[] sEncrptedUser = encodeAES(decryptedUserName,
					"AES/ECB/PKCS5Padding", null);
			if (sEncrptedUser != null) {
				try {
					// The IV is the first block of the encrypted user name
					byte[] clone = new byte[16];
					// PKCS5 padding makes ECB output at least one full block, so the 16-byte copy
					// cannot run short. An empty name still yields 16 bytes, and "bob" yields
					// exactly 16, all used as the IV.
					System.arraycopy(sEncrptedUser, 0, clone, 0, 16);
					byte[] sEncrptedPassword = encodeAES(decriptedPassword,
							"AES/CBC/PKCS5Padding", new IvParameterSpec(clone));
					if (sEncrptedPassword != null) {
						encryptedPassword = (Base64.encodeToString(
								sEncrptedPassword, Base64.DEFAULT));

					}

				} catch (Exception sExeption) {

				}

			}

		}
		return encryptedPassword;
	}

	public static String decryptPassword(String decryptedUserName,
			String encryptedPassword) {
		String actualPassword = null;
		if (encryptedPassword != null && decryptedUserName != null) {

			// The IV is rebuilt from the user name rather than stored. A different name gives a
			// different IV, which garbles the first 16 plaintext bytes or fails the padding check
			// and yields null.
			byte[] sEncrptedUser = encodeAES(decryptedUserName,
					"AES/ECB/PKCS5Padding", null);
			if (sEncrptedUser != null) {
				try {
					// The IV is the first block of the encrypted user name
					byte[] clone = new byte[16];
					System.arraycopy(sEncrptedUser, 0, clone, 0, 16);
					byte[] sUncrptedPassword = decodeAES(encryptedPassword,
							"AES/CBC/PKCS5Padding", new IvParameterSpec(clone));
					if (sUncrptedPassword != null) {
						actualPassword = new String(sUncrptedPassword);
					}

				} catch (Exception sExeption) {
					sExeption.printStackTrace();
				}

			}

		}
		return actualPassword;
	}

	private static byte[] encodeAES(String encrypt, String sMode,
			IvParameterSpec sIv) {
		try {
			SecretKeySpec skeySpec = new SecretKeySpec(keyByte, "AES");
			// Instantiate the cipher
			Cipher cipher = Cipher.getInstance(sMode);
			// Only CBC takes the IV; for ECB, sIv is ignored and may be null.
			if (sMode.contains("CBC")) {
				cipher.init(Cipher.ENCRYPT_MODE, skeySpec, sIv);
			} else {
				cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
			}
			byte[] encrypted = cipher.doFinal(encrypt.getBytes());
			return encrypted;
		} catch (Exception ex) {
			try {
				ex.printStackTrace();
			} catch (Exception e) {
			}

		}
		return null;
	}

	private static byte[] decodeAES(String encrypted, String sMode,
			IvParameterSpec sIv) {
		try {

			SecretKeySpec skeySpec = new SecretKeySpec(keyByte, "AES");

			Cipher cipher = Cipher.getInstance(sMode);
			if (sMode.contains("CBC")) {
				cipher.init(Cipher.DECRYPT_MODE, skeySpec, sIv);
			} else {
				cipher.init(Cipher.DECRYPT_MODE, skeySpec);
			}
			// Malformed Base64 throws IllegalArgumentException, which is caught below and gives
			// null.
			byte[] original = cipher.doFinal(Base64.decode(encrypted,
					Base64.DEFAULT));
			return original;
		} catch (Exception ex) {
			try {
				ex.printStackTrace();
			} catch (Exception e) {
			}
		}
		return null;
	}

}
