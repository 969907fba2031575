package net.ralrera.framework.communication;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;
import org.apache.commons.lang3.ArrayUtils;

/**
 * AES (CBC, PKCS5 padding) keyed by the 32-character passphrase. Each text gets a random IV in
 * front of its cipher text; the whole is written as Base64 (URL-safe when urlSafe, so it fits a
 * query string) or, without base64, as hex.
 */
public class Encryptor {
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;

	private final SecretKeySpec key;
	private final boolean base64;
	private final boolean urlSafe;

	public Encryptor(String passphrase, boolean base64, boolean urlSafe) {
		this.key = new SecretKeySpec(passphrase.getBytes(StandardCharsets.UTF_8), "AES");
		this.base64 = base64;
		this.urlSafe = urlSafe;
	}

	public String encrypt(String text) throws Exception {
		byte[] iv = new byte[IV_LENGTH];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
		byte[] data = ArrayUtils.addAll(iv, cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		if (!base64) {
			return Hex.encodeHexString(data);
		}
		return urlSafe ? Base64.encodeBase64URLSafeString(data) : Base64.encodeBase64String(data);
	}

	/**
	 * Trailing NUL characters are ignored, such as the rest of a fixed-size datagram buffer.
	 */
	public String decrypt(String text) throws Exception {
		String trimmed = text.replaceAll("\u0000+$", "").trim();
		byte[] data = base64 ? Base64.decodeBase64(trimmed) : Hex.decodeHex(trimmed);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(data, 0, IV_LENGTH));
		return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH),
				StandardCharsets.UTF_8);
	}
}
