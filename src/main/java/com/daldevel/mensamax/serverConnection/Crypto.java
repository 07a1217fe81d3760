/*
 * Encrypts and decrypts web service text with AES-128 in CBC mode with PKCS5 padding. The key and
 * IV are derived once in the constructor, and each call builds a new Cipher from them.
 */
package com.daldevel.mensamax.serverConnection;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Verschlüsselung der Anfragen und Antworten des Webservices: AES/CBC mit Schlüssel und IV aus dem
 * SHA-256-Hash des Schlüsseltextes, als Base64-Text.
 */
public class Crypto {
	private final SecretKeySpec key;
	private final IvParameterSpec iv;

	public Crypto(String schluessel) {
		try {
			// The key text is hashed as UTF-8. The 32-byte hash splits into the AES key (bytes
			// 0–15) and the IV (bytes 16–31).
			byte[] hash = MessageDigest.getInstance("SHA-256").digest(schluessel.getBytes(StandardCharsets.UTF_8));
			this.key = new SecretKeySpec(Arrays.copyOfRange(hash, 0, 16), "AES");
			this.iv = new IvParameterSpec(Arrays.copyOfRange(hash, 16, 32));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	public String encrypt(String text) {
		// Base64.DEFAULT inserts line breaks into long output, and decrypt accepts them.
		return Base64.encodeToString(run(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8)), Base64.DEFAULT);
	}

	public String decrypt(String text) {
		return new String(run(Cipher.DECRYPT_MODE, Base64.decode(text, Base64.DEFAULT)), StandardCharsets.UTF_8);
	}

	private byte[] run(int modus, byte[] daten) {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(modus, key, iv);
			return cipher.doFinal(daten);
		} catch (GeneralSecurityException e) {
			// A wrong key, bad padding, or input whose length is not a multiple of 16 bytes when
			// decrypting all surface here as IllegalArgumentException.
			throw new IllegalArgumentException(e);
		}
	}
}
