package com.jalvotra.hotel.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DataEncryption {

	/**
	 * The request's token: a SHA-256 hash of the salt, the key and the data, in URL-safe Base64
	 * with no line breaks. An empty key (a guest who never signed in) still gives a token.
	 */
	public String hashData(String data, String key, String salt) throws NoSuchAlgorithmException {
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		digest.update(salt.getBytes(StandardCharsets.UTF_8));
		digest.update(key.getBytes(StandardCharsets.UTF_8));
		byte[] hash = digest.digest(data.getBytes(StandardCharsets.UTF_8));
		return Base64.encodeToString(hash, Base64.NO_WRAP | Base64.URL_SAFE);
	}
}
