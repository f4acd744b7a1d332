package com.ralnevio.secure;

import android.content.Context;
import android.os.Bundle;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.TreeSet;

/**
 * The "bt" signature of a request: the MD5 hex of its parameters as key=value pairs, sorted by key
 * and joined with '&'.
 */
public class A {

	public static String gbt(Context context, Bundle args) {
		StringBuilder text = new StringBuilder();
		for (String key : new TreeSet<String>(args.keySet())) {
			if (text.length() > 0) {
				text.append('&');
			}
			Object value = args.get(key);
			text.append(key).append('=').append(value == null ? "" : value);
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
