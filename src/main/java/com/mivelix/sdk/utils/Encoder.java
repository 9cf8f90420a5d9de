package com.mivelix.sdk.utils;

import android.util.Base64;

import com.mivelix.sdk.Utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encodes records for the analytics server. The server decodes and checks them with the same
 * rules:
 * <ul>
 * <li>Key: the first 16 bytes of SHA-256 over the app's secret (UTF-8).</li>
 * <li>Bytes (getDataBytes): a random 16-byte IV, followed by the record's UTF-8 text encrypted
 * with AES/CBC/PKCS5Padding under that key and IV.</li>
 * <li>String (getDataString): those bytes in Base64, with no line breaks.</li>
 * <li>Hash (GetHashString(text, rounds)): SHA-256 over the UTF-8 text, then SHA-256 over the
 * digest, for the given number of rounds in all; bytesToHex writes it as lowercase hex.</li>
 * </ul>
 */
public class Encoder {

	private static final SecureRandom sRandom = new SecureRandom();

	private Encoder() {}

	public static byte[] getDataBytes(String text) {
		try {
			byte[] iv = new byte[16];
			sRandom.nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, getKey(), new IvParameterSpec(iv));
			byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
			byte[] result = new byte[iv.length + encrypted.length];
			System.arraycopy(iv, 0, result, 0, iv.length);
			System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
			return result;
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String getDataString(String text) {
		return Base64.encodeToString(getDataBytes(text), Base64.NO_WRAP);
	}

	public static byte[] GetHashString(String text, int rounds) {
		byte[] digest = text.getBytes(StandardCharsets.UTF_8);
		for (int i = 0; i < rounds; i++) {
			digest = sha256(digest);
		}
		return digest;
	}

	public static String bytesToHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	private static SecretKeySpec getKey() {
		byte[] key = new byte[16];
		System.arraycopy(sha256(Utils.getSecret().getBytes(StandardCharsets.UTF_8)), 0, key, 0, 16);
		return new SecretKeySpec(key, "AES");
	}

	private static byte[] sha256(byte[] data) {
		try {
			return MessageDigest.getInstance("SHA-256").digest(data);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
