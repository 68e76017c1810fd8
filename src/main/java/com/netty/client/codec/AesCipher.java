/*
 * Process-wide singleton holding the client's AES session state: a session id, a 16-byte random
 * key generated on demand, and a fixed default key. Encryption and decryption both use
 * AES/CBC/PKCS5Padding, building a new Cipher on each call, with the chosen key bytes also used as
 * the IV. generateRandomKey must run before encrypt or decrypt, because both read randomKey, which
 * starts out null.
 */
package com.netty.client.codec;

import java.security.SecureRandom;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加密
 */
public class AesCipher {
	private static volatile AesCipher instance;
	private volatile byte[] randomKey;
	// placeholder: replace with the real 16-byte default key
	private byte[] defaultKey = new byte[16];
	/**
	 * Starts at -1, the value resetSessionId restores, so -1 marks that no session is assigned.
	 */
	private AtomicInteger sessionId = new AtomicInteger(-1);
	private final SecureRandom secureRandom = new SecureRandom();
	private AesCipher() {

	}
	public static AesCipher getInstance() {
		if (instance == null) {
			synchronized (AesCipher.class) {
				if (instance == null) {
					instance = new AesCipher();
				}
			}
		}
		return instance;
	}
	
	
	public void setSessionId(int sessionId) {
		this.sessionId.set(sessionId);
	}

	public int getSessionId() {
		return sessionId.get();
	}
	
	public void resetSessionId() {
		setSessionId(-1);
	}
	
	public byte[] generateRandomKey() {
		// Each call assigns a new array, so the new key replaces the old one for all later encrypt
		// and decrypt calls, and the caller gets that same array.
		randomKey = new byte[16];
		for (int i = 0; i < randomKey.length; i++) {
			// nextInt(256) returns 0..255, and the byte cast maps 128..255 to -128..-1, so every
			// byte value can occur.
			randomKey[i] = (byte) secureRandom.nextInt(256);
		}
		return randomKey;
	}
	/**
	 * Encrypts with the default key.
	 */
	public byte[] encryptDefault(byte[] content) {
		return encryptAes(content, defaultKey);
	}
	/**
	 * Encrypts with the random key.
	 */
	public byte[] encrypt(byte[] content) {
		return encryptAes(content, randomKey);
	}

	private byte[] encryptAes(byte[] content, byte[] key) {
		byte[] encryptedText = null;
		try {
			SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(key));
			encryptedText = cipher.doFinal(content);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encryptedText;
	}
	/**
	 * Decrypts with the random key.
	 */
	public byte[] decrypt(byte[] content) {
		return decryptAes(content, randomKey);
	}

	private byte[] decryptAes(byte[] content, byte[] key) {
		byte[] decryptedText = null;
		try {
			SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(key));
			decryptedText = cipher.doFinal(content);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return decryptedText;
	}
}
